/*
 * Serves list-page views: it loads a view with its fields, buttons and groups, fills request
 * values into its SQL fragments, and returns rows, group-tree options, delete or update results,
 * or Excel export rows, mostly as JSON strings. getViewById caches views whose checktype is "1"
 * and hands out deep copies of them, so later edits to the returned view are safe to make. Request
 * values arrive either as String[] maps or as plain object maps, and getParameter reads both.
 * replaceParameter turns |name| placeholders into ? and appends their values in order to a list,
 * so each parameter list must be reset before a fill and then read together with its rewritten
 * fragment. setViewOtherInfo must run before getViewData or getViewDataForExcel, because it writes
 * paging, sorting, search and group values onto the view that is passed to viewDao.
 */
package com.evtetec.template.view.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evtetec.cache.CacheFactory;
import com.evtetec.cache.ICache;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.evtetec.core.HorizonCore;
import com.evtetec.core.context.Context;
import com.evtetec.core.context.ContextFactory;
import com.evtetec.template.util.BeanCopyUtil;
import com.evtetec.template.util.FormSqlUtil;
import com.evtetec.template.util.FormUtil;
import com.evtetec.template.view.dao.IViewButtonDao;
import com.evtetec.template.view.dao.IViewDao;
import com.evtetec.template.view.dao.IViewFieldDao;
import com.evtetec.template.view.dao.IViewGroupDao;
import com.evtetec.template.view.entity.View;
import com.evtetec.template.view.entity.ViewButton;
import com.evtetec.template.view.entity.ViewData;
import com.evtetec.template.view.entity.ViewField;
import com.evtetec.template.view.entity.ViewGroup;
import com.evtetec.template.view.service.IViewService;
import com.evtetec.utils.StringUtil;
import com.evtetec.utils.json.JsonUtil;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service whose four DAOs are injected by field; every method below works on one view at a
 * time and keeps no state between calls.
 */
@Service
public class ViewServiceImpl implements IViewService {

	@Autowired
	private IViewDao viewDao;

	@Autowired
	private IViewFieldDao viewFieldDao;

	@Autowired
	private IViewButtonDao viewButtonDao;

	@Autowired
	private IViewGroupDao viewGroupDao;
	/**
	 * Returns the view as JSON with only the buttons listed in authButtonList kept; an unknown
	 * viewId yields the fixed error JSON.
	 */
	@Override
	public String getViewInfo(String viewId, List<String> authButtonList) {
		String result = "{\"result\":\"error\", \"message\":\"emptyView\"}";
		View view = this.getViewById(viewId);
		if (view != null) {
			// With querying enabled, the advanced-search fields get their input type, dictionary
			// id and select type before serialisation.
			if (view.getEnablequery() == 1) {
				this.setAdvancedSearchFieldsInfo(view);
			}
			// A null or empty list means no button is authorised, so the button list is cleared
			// rather than filtered.
			if (null == authButtonList || authButtonList.isEmpty()) {
				view.setViewButtons(null);
			} else {
				List<ViewButton> viewButtons = view.getViewButtons();
				// Removal goes through the iterator to avoid ConcurrentModificationException; for
				// example buttons b1, b2, b3 with authButtonList [b2] leave only b2.
				Iterator<ViewButton> it = viewButtons.iterator();
				while (it.hasNext()) {
					ViewButton button = it.next();
					if (!authButtonList.contains(button.getId())) {
						it.remove();
					}
				}
			}
			result = JsonUtil.toJson(view);
		}
		return result;
	}

	/**
	 * Resolves the stored template path and swaps its app-path token for the current context path.
	 */
	@Override
	public String getViewTemplatePath(String viewId) {
		String path = "";
		Map<String, String> map = viewDao.getViewTemplatePath(viewId);
		if (map != null && !map.isEmpty()) {
			path = map.get("template_path");
		}
		Context context = ContextFactory.INSTANCE.getContext();
		String apppath = context.getContextPath();
		// The slash-prefixed token is replaced first so that the context path's own leading slash
		// is not doubled: "/|apppath|/list.html" with context "/app" gives "/app/list.html".
		return path.replace("/|apppath|", apppath).replace("|apppath|", apppath);
	}

	/**
	 * An unknown view, or a view with no fields, gives an empty page of data instead of a query.
	 */
	@Override
	public String getViewDataInfo(Map<String, Object> param) {
		String viewId = getParameter(param.get("viewId"));
		final View view = this.getViewById(viewId);
		List<ViewField> viewFields = null == view ? null : view.getViewFields();
		if (null != viewFields && !viewFields.isEmpty()) {
			// Paging, sort, search and group values must be on the view before getViewData builds
			// the query from it.
			this.setViewOtherInfo(view, param);
			final ViewData viewData = this.getViewData(view, param);
			return JsonUtil.toJson(viewData);
		} else {
			return "{\"data\": [], \"total\": 0}";
		}
	}

	/**
	 * Lists the options for one group field; the view's where clause is first rewritten so that
	 * request placeholders become ? with their values in viewWherePara.
	 */
	@Override
	public String getViewSingleGroupOptions(Map<String, String[]> param) {
		final View view = this.getViewById(getParameter(param.get("viewId")));
		if (null == view) {
			return null;
		}
		String viewWhere = view.getViewWhere();
		List<String> viewWherePara = Lists.newArrayList();
		if (StringUtil.hasValue(viewWhere)) {
			viewWhere = this.replaceParameter(viewWhere, param, viewWherePara);
			// 处理系统编号变量
			viewWhere = FormUtil.systemCodeReplaceValue(viewWhere);
			// 处理sessionCode中的编号
			viewWhere = FormUtil.sessionCodeReplaceValue(viewWhere);
			view.setViewWhere(viewWhere);
		}
		Map<String, String> map = Maps.newHashMap();
		map.put("fieldName", getParameter(param.get("fieldName")));
		map.put("viewId", getParameter(param.get("viewId")));
		map.put("dbIdentifier", view.getDbidentifier());
		map.put("viewFrom", view.getViewFrom());
		map.put("viewWhere", viewWhere);
		map.put("viewOrder", view.getViewOrder());
		map.put("viewGroup", view.getViewGroup());
		// viewWherePara is passed with the map so that the ? marks in viewWhere can be bound in
		// order.
		return JsonUtil.toJson(viewGroupDao.getViewSingleGroupOptions(map, viewWherePara));
	}

	/**
	 * Expands one node of the group tree: clicking a folder lists the values of its field, while
	 * clicking a value lists the next level of groups under it.
	 */
	@Override
	public String getViewMultipleGroupOptions(Map<String, String[]> param) {
		final View view = this.getViewById(getParameter(param.get("viewId")));
		if (null == view) {
			return null;
		}
		String viewWhere = view.getViewWhere();
		List<String> viewWherePara = Lists.newArrayList();
		if (StringUtil.hasValue(viewWhere)) {
			viewWhere = this.replaceParameter(viewWhere, param, viewWherePara);
			// 处理系统编号变量
			viewWhere = FormUtil.systemCodeReplaceValue(viewWhere);
			// 处理sessionCode中的编号
			viewWhere = FormUtil.sessionCodeReplaceValue(viewWhere);
			view.setViewWhere(viewWhere);
		}
		Map<String, String> paramMap = Maps.newHashMap();
		paramMap.put("text", getParameter(param.get("text")));
		paramMap.put("groupId", getParameter(param.get("groupId")));
		paramMap.put("fieldName", getParameter(param.get("fieldName")));
		paramMap.put("dataType", getParameter(param.get("dataType")));
		paramMap.put("parentFieldNames", getParameter(param.get("parentFieldNames")));
		paramMap.put("parentTexts", getParameter(param.get("parentTexts")));
		paramMap.put("viewId", getParameter(param.get("viewId")));
		paramMap.put("dbIdentifier", view.getDbidentifier());

		paramMap.put("viewFrom", view.getViewFrom());
		paramMap.put("viewWhere", viewWhere);
		
		// groupOrder is taken from the group whose id matches groupId; if none matches, the key is
		// simply left out.
		for(ViewGroup viewGroup : view.getViewGroups()) {
			if(getParameter(param.get("groupId")).equals(viewGroup.getId())){
				paramMap.put("groupOrder", viewGroup.getDefaultorder());
				break;
			}
		}
		paramMap.put("viewGroup", view.getViewGroup());

		List<Map> result = Lists.newArrayList();
		// getParameter never returns null, so a missing dataType reads as "" and takes the else
		// branch.
		if (paramMap.get("dataType").equals("folder")) {
			result = this.getGroupFieldValue(paramMap, viewWherePara, view.getViewGroups());
		} else {
			List<ViewGroup> viewGroups = view.getViewGroups();
			// A view with no groups returns null, whereas a group with no children gives "[]".
			if (null == viewGroups || viewGroups.isEmpty()) {
				return null;
			}
			List<ViewGroup> childrenViewGroups = Lists.newArrayList();
			for (ViewGroup viewGroup : viewGroups) {
				if (viewGroup.getParentGroupid().equals(paramMap.get("groupId"))) {
					childrenViewGroups.add(viewGroup);
				}
			}
			if (null != childrenViewGroups && !childrenViewGroups.isEmpty()) {
				// Several child groups are returned as folder nodes for the client to open one at
				// a time.
				if (childrenViewGroups.size() > 1) {
					for (ViewGroup viewGroup : childrenViewGroups) {
						Map<String, String> map = Maps.newHashMap();
						map.put("groupId", viewGroup.getId());
						map.put("text", viewGroup.getQueryName());
						map.put("fieldName", viewGroup.getQueryGroup());
						map.put("type", "folder");
						map.put("dataType", "folder");
						result.add(map);
					}
				} else {
					ViewGroup viewGroup = childrenViewGroups.get(0);
					// A single child group is expanded at once, and the clicked field and text are
					// appended to the parent chains: parentFieldNames "a" with fieldName "b"
					// becomes "a;b".
					String parentFieldNames = paramMap.get("fieldName");
					String parentTexts = paramMap.get("text");
					if (StringUtil.hasValue(paramMap.get("parentFieldNames"))) {
						parentFieldNames = paramMap.get("parentFieldNames") + ";" + parentFieldNames;
						parentTexts = paramMap.get("parentTexts") + ";" + parentTexts;
					}
					paramMap.put("parentFieldNames", parentFieldNames);
					paramMap.put("groupOrder", viewGroup.getDefaultorder());
					paramMap.put("parentTexts", parentTexts);
					paramMap.put("groupId", viewGroup.getId());
					paramMap.put("text", viewGroup.getQueryName());
					paramMap.put("fieldName", viewGroup.getQueryGroup());
					result = this.getGroupFieldValue(paramMap, viewWherePara, viewGroups);
				}
			}
		}

		return JsonUtil.toJson(result);
	}

	/**
	 * Builds DELETE statements (type empty or "real") or UPDATE ... set statements (type "soft")
	 * and runs them together through viewDao; any other type returns "error".
	 */
	@Override
	public String deleteData(Map<String, String> param) {
		String result = "";
		String dbIdentifier = param.get("dbIdentifier");
		if (!StringUtil.hasValue(dbIdentifier)) {
			// Without an explicit database identifier, the tenant's own identifier is used.
			dbIdentifier = HorizonCore.TENANT_IDENTIFIER.value();
		}
		String tables = param.get("tables");
		String conditions = param.get("conditions");
		String type = param.get("type");
		String softCondition = param.get("softCondition");
		Map<String, List<String>> sqlMap = Maps.newHashMap();
		StringBuilder sql = new StringBuilder();
		if (!StringUtil.hasValue(type) || type.equals("real")) {
			// Semicolon lists are paired by position: tables "t1;t2" with conditions "id=1" give
			// "id=1" for t1 and no WHERE clause for t2, since split drops trailing empty items.
			if (tables.contains(";")) {
				String[] tableArr = tables.split(";");
				String[] conditionArr = conditions.split(";");
				int len = tableArr.length;
				for (int i = 0; i < len; i++) {
					sql.append("DELETE FROM ");
					sql.append(" ").append(tableArr[i]).append(" ");
					if (conditionArr.length > i && !conditionArr[i].equals("")) {
						sql.append(" WHERE ").append(conditionArr[i]);
					}
					// Statements are the keys of a HashMap with null values, so identical
					// statements collapse into one entry.
					sqlMap.put(sql.toString(), null);
					sql = new StringBuilder();
				}
			} else {
				sql.append("DELETE FROM");
				sql.append(" ").append(tables).append(" ");
				if (!conditions.equals("")) {
					sql.append(" WHERE ").append(conditions);
				}


				sqlMap.put(sql.toString(), null);
			}
			// The DAO's boolean result is mapped to "success" or "error".
			result = viewDao.deleteData(sqlMap, dbIdentifier) ? "success" : "error";
		} else if (type.equals("soft")) {
			if (tables.contains(";")) {
				String[] tableArr = tables.split(";");
				String[] conditionArr = conditions.split(";");
				String[] softConditionArr = softCondition.split(";");
				int len = tableArr.length;
				for (int i = 0; i < len; i++) {
					sql.append("UPDATE ");
					sql.append(" ").append(tableArr[i]).append(" ");
					// Every table needs its own set clause; one missing value makes the result
					// "error" and stops building.
					if (softConditionArr.length > i && !softConditionArr[i].equals("")) {
						sql.append(" set ").append(softConditionArr[i]).append(" ");
					} else {
						result = "error";
						break;
					}
					if (conditionArr.length > i && !conditionArr[i].equals("")) {
						sql.append(" WHERE ").append(conditionArr[i]);
					}
					sqlMap.put(sql.toString(), null);
					sql = new StringBuilder();
				}
			} else {
				sql.append("UPDATE ");
				sql.append(" ").append(tables).append(" ");
				sql.append(" set ").append(softCondition).append(" ");
				if (!conditions.equals("")) {
					sql.append(" WHERE ").append(conditions);
				}
				sqlMap.put(sql.toString(), null);
			}
			// The result is still empty only if every table got a set clause, and only then is the
			// DAO called.
			if (result.equals("")) {
				result = viewDao.deleteData(sqlMap, dbIdentifier) ? "success" : "error";
			}
		} else {
			result = "error";
		}

		return result;
	}

	/**
	 * Returns the export header names, the rows as string arrays, and the view name to use as the
	 * file name.
	 */
	@Override
	public Map<String, Object> getViewExportExcelData(Map<String, String[]> param) {
		Map<String, Object> result = Maps.newHashMap();
		String viewParam = getParameter(param.get("param"));
		// 获取传递过来的参数
		JSONObject jo = JSON.parseObject(viewParam);
		Map map = Maps.newHashMap();
		Iterator keyIterator = jo.keySet().iterator();
		while(keyIterator.hasNext()) {
			Object key = keyIterator.next();
			Object value = jo.get(key);
			map.put(key, value);
		}
		boolean showHideColumn = Boolean.parseBoolean(getParameter(param.get("showHideColumn")));
		// 选中的的行
		String dataIds = getParameter(param.get("dataIds"));
		if (StringUtil.hasValue(dataIds)) {
			map.put("viewExportExcelIds", dataIds);
		}
		// viewId must be present in the JSON; otherwise checkNotNull throws NullPointerException.
		String viewId = (String) Preconditions.checkNotNull(map.get("viewId"));
		final View view = this.getViewById(viewId);
		final List<String> head = Lists.newArrayList();
		final List<String> headCol = Lists.newArrayList();
		List<ViewField> viewFields = view.getViewFields();
		for (ViewField viewField : viewFields) {
			// With showHideColumn false, only fields whose display is 0 are exported.
			if (showHideColumn) {
				head.add(viewField.getFieldName());
				headCol.add(StringUtil.hasValue(viewField.getAsname()) ? viewField.getAsname() : viewField.getFieldname());
			} else {
				if (viewField.getDisplay() == 0) {
					head.add(viewField.getFieldName());
					headCol.add(StringUtil.hasValue(viewField.getAsname()) ? viewField.getAsname() : viewField.getFieldname());
				}
			}

		}

		// 导出Excel默认不进行分页
		map.put("lineNum", "-1");
		// The JSON must also carry a numeric pageStart, because setViewOtherInfo parses it with
		// Integer.parseInt.
		setViewOtherInfo(view, map);
		final ViewData viewData = this.getViewDataForExcel(view, map);
		final List<String[]> content = Lists.newArrayList();
		if (null != viewData.getData() && !viewData.getData().isEmpty()) {
			for (final Map viewDataMap : viewData.getData()) {
				List<Object> values = Lists.newArrayList();
				for (String col : headCol) {
					// Each cell is read by the lowercased last dotted segment of its column, so
					// "t.USER_NAME" reads the row key "user_name".
					values.add(viewDataMap.get(col.split("\\.")[col.split("\\.").length - 1].toLowerCase()));
				}
				content.add(toStringArray(values.toArray()));
			}
		}
		result.put("head", toStringArray(head.toArray()));
		result.put("content", content);
		result.put("fileName", view.getViewName());
		return result;
	}

	/**
	 * Copies the request values the query needs onto the view: search values, group filter values,
	 * paging and sorting.
	 */
	private void setViewOtherInfo(View view, Map param) {
		if (view.getEnablequery() == 1) {
			String simpleSearch = getParameter(param.get("simpleSearch"));
			// A simple-search value takes precedence, and the per-field advanced values are then
			// ignored.
			if (StringUtil.hasValue(simpleSearch)) {
				view.setSimpleSearch(simpleSearch);
			} else {
				for (final ViewField viewField : view.getViewFields()) {
					if (viewField.getIsadvancedsearch() != 1) continue;
					String asName = viewField.getAsname();
					if (!StringUtil.hasValue(asName)) {
						asName = viewField.getFieldname();
						// Without an alias, the parameter name is the last segment of the field
						// name, so "u.name" reads the parameter "name".
						asName = asName.split("\\.")[asName.split("\\.").length -1];
					}
					String searchValue = getParameter(param.get(asName));
					if (StringUtil.hasValue(searchValue)) {
						viewField.setSearchValue(searchValue);
					}
				}
			}

		}
		// Grouping type 1 joins the "<field>_group" values in field order: groupfield "t.a;t.b"
		// with only a_group=x gives "x;".
		if (view.getGrouptype() == 1 && StringUtil.hasValue(view.getGroupfield())) {
			String groupField = view.getGroupfield();
			String[] groupFieldArr = groupField.split(";");
			StringBuilder groupFieldValue = new StringBuilder();
			int iLen = groupFieldArr.length;
			String groupFieldName;
			for (int i = 0; i < iLen; i++) {
				groupFieldName = groupFieldArr[i].split("\\.")[groupFieldArr[i].split("\\.").length -1];
				groupFieldValue.append(getParameter(param.get(groupFieldName + "_group"))).append(";");
			}
			// Drops the separator appended after the last field.
			groupFieldValue.deleteCharAt(groupFieldValue.lastIndexOf(";"));
			view.setGroupFieldValue(groupFieldValue.toString());
		} else if (view.getGrouptype() == 0 && null != view.getViewGroups() && !view.getViewGroups().isEmpty()) {
			String groupFieldName;
			for (final ViewGroup viewGroup : view.getViewGroups()) {
				groupFieldName = viewGroup.getQueryGroup();
				groupFieldName = groupFieldName.split("\\.")[groupFieldName.split("\\.").length -1];
				// Grouping type 0 gives each group its own "<field>_group" value, which is "" when
				// absent.
				viewGroup.setGroupValue(getParameter(param.get(groupFieldName + "_group")));
			}
		}
		// pageStart and lineNum must be numeric strings, because an absent value reads as "" and
		// parseInt then throws NumberFormatException.
		view.setPageStart(Integer.parseInt(getParameter(param.get("pageStart"))));
		view.setLinenum(Integer.parseInt(getParameter(param.get("lineNum"))));
		view.setViewExportExcelIds(getParameter(param.get("viewExportExcelIds")));
		view.setSortColumn(getParameter(param.get("sortColumn")));
		String sortType = getParameter(param.get("sortType"));
		// The view's own sort type is kept unless the request supplies one.
		if (StringUtil.hasValue(sortType)) {
			view.setSortType(sortType);
		}
	}
	/**
	 * 
	 * 获取view group 层次指定节点的每个字段值
	 * 
	 * @param param
	 *              请求参数
	 * @param viewWherePara
	 *              视图where条件中 ? 的参数值
	 * @param viewGroups
	 *              视图分组
	 * @return java.util.List<java.util.Map>
	 */
	protected List<Map> getGroupFieldValue(Map<String, String> param, List<String> viewWherePara, List<ViewGroup> viewGroups) {
		List<Map> result = Lists.newArrayList();
		// Options come back as row maps, and their BigDecimal or Integer values are turned into
		// strings before use.
		List<Map> options = viewGroupDao.getViewSingleGroupOptions(param, viewWherePara);
		if (null != options && !options.isEmpty()) {
			final String fieldName = param.get("fieldName");
			final String groupId = param.get("groupId");
			String type = "item";
			// The nodes are folders, and so can be opened further, when any group names groupId as
			// its parent; otherwise they are leaf items.
			if (null != viewGroups && !viewGroups.isEmpty()) {
				for (final ViewGroup viewGroup : viewGroups) {
					if (viewGroup.getParentGroupid().equals(groupId)) {
						type = "folder";
						break;
					}
				}
			}
			int iLen = options.size();
			Map<String, String> fieldOptionMap;
			for (int i = 0; i < iLen; i++) {
				fieldOptionMap = convertMap(options.get(i));
				Map<String, String> map = Maps.newHashMap();
				// The value is read by the lowercased last segment of the field name, so "T.NAME"
				// reads "name"; it serves as both text and value.
				String text = fieldOptionMap.get(fieldName.toLowerCase().split("\\.")[fieldName.split("\\.").length - 1]);
				map.put("groupId", groupId);
				map.put("text", text);
				map.put("value", text);
				map.put("fieldName", fieldName);
				map.put("type", type);
				map.put("dataType", "item");
				result.add(map);
			}
		}
		return result;
	}

	/**
	 *
	 * 查询视图数据
	 *
	 * @param view
	 *             视图
	 * @param param
	 *             过滤条件
	 * @return com.evtetec.template.view.entity.ViewData
	 */
	protected ViewData getViewData(final View view, Map<String, Object> param) {
		// Unlike getViewDataInfo's own steps, this call fills the advanced-search field info
		// before querying.
		if (view.getEnablequery() == 1) {
			this.setAdvancedSearchFieldsInfo(view);
		}
		String viewWhere = view.getViewWhere();
		String viewFrom = view.getViewFrom();
		String viewOrder = view.getViewOrder();
		String viewGroup = view.getViewGroup();

		// Fresh lists ensure that each ? value lines up with the placeholders rewritten in this
		// call and not with an earlier one.
		view.setViewFromPara(Lists.<String>newArrayList());
		view.setViewWherePara(Lists.<String>newArrayList());
		view.setViewOrderPara(Lists.<String>newArrayList());
		view.setViewGroupPara(Lists.<String>newArrayList());
		if (StringUtil.hasValue(viewFrom)) {
			viewFrom = this.replaceParameter(viewFrom, param, view.getViewFromPara());
		}
		if (StringUtil.hasValue(viewWhere)) {
			viewWhere = this.replaceParameter(viewWhere, param, view.getViewWherePara());
		}
		if (StringUtil.hasValue(viewGroup)) {
			viewGroup = this.replaceParameter(viewGroup, param, view.getViewGroupPara());
		}
		if (StringUtil.hasValue(viewOrder)) {
			viewOrder = this.replaceParameter(viewOrder, param, view.getViewOrderPara());
		}
		// The view passed to viewDao carries the rewritten fragments, whose ? marks match the four
		// parameter lists.
		view.setViewWhere(viewWhere);
		view.setViewFrom(viewFrom);
		view.setViewOrder(viewOrder);
		view.setViewGroup(viewGroup);

		final ViewData viewData = viewDao.getViewData(view);
		final List<Map> data = viewData.getData();
		if (data != null && !data.isEmpty()) {
			// Rows are converted in place, so the returned ViewData holds strings instead of
			// numbers or nulls.
			for (final Map map : viewData.getData()) {
				this.convertMap(map);
			}
		}
		return viewData;
	}

	/**
	 * Same steps as getViewData, except that the rows come from viewDao.getViewDataForExcel.
	 */
	protected ViewData getViewDataForExcel(final View view, Map<String, Object> param) {
		if (view.getEnablequery() == 1) {
			this.setAdvancedSearchFieldsInfo(view);
		}
		String viewWhere = view.getViewWhere();
		String viewFrom = view.getViewFrom();
		String viewOrder = view.getViewOrder();
		String viewGroup = view.getViewGroup();

		view.setViewFromPara(Lists.<String>newArrayList());
		view.setViewWherePara(Lists.<String>newArrayList());
		view.setViewOrderPara(Lists.<String>newArrayList());
		view.setViewGroupPara(Lists.<String>newArrayList());
		if (StringUtil.hasValue(viewFrom)) {
			viewFrom = this.replaceParameter(viewFrom, param, view.getViewFromPara());
		}
		if (StringUtil.hasValue(viewWhere)) {
			viewWhere = this.replaceParameter(viewWhere, param, view.getViewWherePara());
		}
		if (StringUtil.hasValue(viewGroup)) {
			viewGroup = this.replaceParameter(viewGroup, param, view.getViewGroupPara());
		}
		if (StringUtil.hasValue(viewOrder)) {
			viewOrder = this.replaceParameter(viewOrder, param, view.getViewOrderPara());
		}
		view.setViewWhere(viewWhere);
		view.setViewFrom(viewFrom);
		view.setViewOrder(viewOrder);
		view.setViewGroup(viewGroup);

		final ViewData viewData = viewDao.getViewDataForExcel(view);
		if (null != viewData.getData() && !viewData.getData().isEmpty()) {
			for (final Map map : viewData.getData()) {
				convertMap(map);
			}
		}
		return viewData;
	}

	/**
	 *
	 * 把SQL片段中与请求参数同名的|参数名|换成 ?，参数值按出现的顺序加入sqlPara；
	 * 引号内含有|参数名|的字符串整体换成一个 ?，其值为换好后的字符串（如 '%|name|%' 的值为 %张三%）
	 *
	 * @param sql
	 *             SQL片段
	 * @param param
	 *             请求参数
	 * @param sqlPara
	 *             SQL参数值
	 * @return java.lang.String
	 */
	protected String replaceParameter(String sql, Map param, List<String> sqlPara) {
		StringBuffer result = new StringBuffer();
		// 引号内的字符串（'' 为引号本身）或 |参数名|
		Matcher m = Pattern.compile("'((?:[^']|'')*)'|\\|[^|']*\\|").matcher(sql);
		while (m.find()) {
			// A bare placeholder keeps its pipes, while quoted content has doubled quotes undone,
			// because it becomes a bound value.
			String text = null == m.group(1) ? m.group() : m.group(1).replace("''", "'");
			String value = text;
			Iterator it = param.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				// Pattern.quote keeps regex characters in parameter names literal.
				value = FormUtil.replaceStringNotUnix(value, "\\|" + Pattern.quote(entry.getKey().toString()) + "\\|", getParameter(entry.getValue()));
			}
			// Unchanged text means no request parameter matched it, so it is written back as is;
			// quoteReplacement stops $ or \ being read as group references.
			if (value.equals(text)) {
				m.appendReplacement(result, Matcher.quoteReplacement(m.group()));
			} else {
				// Example: "a = |id|" with id=5 becomes "a = ?" and appends "5" to sqlPara.
				m.appendReplacement(result, "?");
				sqlPara.add(value);
			}
		}
		m.appendTail(result);
		return result.toString();
	}

	/**
	 * 
	 * 根据视图id获取视图
	 * 
	 * @param viewId
	 *               视图id
	 * @return com.evtetec.template.view.entity.View
	 */
	protected View getViewById(String viewId) {
		final ICache cache = CacheFactory.getCache();
		// Views are looked up in the cache by viewId alone.
		View view = cache.get(viewId, View.class);
		if (null == view) {
			view = getView(viewId);
			// An unknown id returns null and is not cached.
			if (view == null) {
				return view;
			}
			// Only views with checktype "1" are cached; others are rebuilt from the four DAOs on
			// every call.
			if (Objects.equal("1", view.getChecktype())) {
				cache.put(viewId, view);
			}
		}
		// 缓存中的视图返回深拷贝，避免修改影响缓存
		return Objects.equal("1", view.getChecktype()) ? BeanCopyUtil.deepCopy(view) : view;
	}

	/**
	 * 获取视图 <p>
	 * 获取视图及其对应字段 按钮 以及分组
	 *
	 * @param viewId
	 * @return
	 */
	@Override
	public View getView(String viewId) {
		// The tenant identifier is used for the view and for all three of its child lookups.
		String dbIdentifier = HorizonCore.TENANT_IDENTIFIER.value();
		View view = viewDao.getViewById(viewId, dbIdentifier);
		if (null != view) {
			/* 获取字段信息 */
			view.setViewFields(viewFieldDao.getViewFieldsByViewId(viewId, dbIdentifier));
			/* 获取按钮信息 */
			view.setViewButtons(viewButtonDao.getViewButtonsByViewId(viewId, dbIdentifier));
			/* 分组信息 */
			view.setViewGroups(viewGroupDao.getViewGroupsByViewId(viewId, dbIdentifier));
			// A view's own database identifier is kept; the tenant's is used only when it is
			// blank, and later group and data queries read it.
			if (!StringUtil.hasValue(view.getDbidentifier())) {
				view.setDbidentifier(dbIdentifier);
			}
		}
		return view;
	}

	/**
	 * 
	 * 设置高级查询的字段信息：数据类型，字典等
	 * 
	 * @param view
	 *             视图
	 * @return void
	 */
	protected void setAdvancedSearchFieldsInfo(final View view) {
		String dbIdentifier = HorizonCore.TENANT_IDENTIFIER.value();
		final String viewFrom = view.getViewFrom();
		final List<ViewField> viewFields = view.getViewFields();
		if (StringUtil.hasValue(viewFrom) && viewFields != null && !viewFields.isEmpty()) {
			// Table entries are taken from the from-clause and mapped by upper-cased alias to real
			// table name.
			final List<String> formTables = FormSqlUtil.getTableFromSQL(viewFrom);
			final Map<String, String> formTablesMap = Maps.newHashMap();
			String[] tableArr;
			for (final String table: formTables) {
				tableArr = table.trim().split(" ");
				// "sys_user u" maps U to sys_user; an entry without an alias is skipped, so such
				// fields get no info.
				if (tableArr.length >= 2) {
					formTablesMap.put(tableArr[tableArr.length - 1].toUpperCase(), tableArr[0]);
				}
			}
			final ListMultimap<String, ViewField> viewFieldGroup = this.getTableFieldsByTableAsName(formTablesMap, viewFields);
			if (null != viewFieldGroup && !viewFieldGroup.isEmpty()) {
				final List<Map> fieldInfos = viewFieldDao.getFieldsInfoByTableName(viewFieldGroup, dbIdentifier);
				if (null != fieldInfos && !fieldInfos.isEmpty()) {
					Map<String, String> fieldInfoMap;
					String[] arr;
					Map<String, Map<String, String>> map = Maps.newHashMap();
					for (Map m : fieldInfos) {
						// Keys are "<tablename>_<fieldname>", for example "sys_user_name" for
						// field "u.name".
						m = convertMap(m);
						map.put(m.get("tablename") + "_" + m.get("fieldname"), m);
					}
					for (final ViewField viewField : viewFields) {
						arr = viewField.getFieldname().split("\\.");
						// Only advanced-search fields written as alias.column get type info.
						if (viewField.getIsadvancedsearch() == 1 && arr.length == 2) {
							fieldInfoMap = map.get(formTablesMap.get(arr[0].toUpperCase()) + "_" + arr[1]);
							if (null != fieldInfoMap && !fieldInfoMap.isEmpty()) {
								// inputtype must be numeric, since a null value becomes "" in
								// convertMap and would make parseInt throw.
								viewField.setFieldInputType(Integer.parseInt(fieldInfoMap.get("inputtype")));
								viewField.setDictId(fieldInfoMap.get("dictid"));
								viewField.setSelectType(fieldInfoMap.get("selecttype"));
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 
	 * 根据获取视图中表的数据库字段
	 * 
	 * @param formTablesMap
	 *                      表别名与实际表名的映射
	 * @param viewFields
	 *                      view字段
	 * @return com.google.common.collect.ListMultimap<java.lang.String,com.evtetec.template.view.entity.ViewField>
	 */
	private ListMultimap<String, ViewField> getTableFieldsByTableAsName(final Map<String, String> formTablesMap, final List<ViewField> viewFields) {
		// Groups the advanced-search fields by real table name so that field info can be fetched
		// per table; fields with an unknown alias are dropped.
		final ListMultimap<String, ViewField> multimap = ArrayListMultimap.create();
		String tableName;
		String[] arr;
		for (final ViewField viewField: viewFields) {
			if (viewField.getIsadvancedsearch() == 1) {
				arr = viewField.getFieldname().split("\\.");
				if (arr.length == 2) {
					tableName = formTablesMap.get(arr[0].toUpperCase());
					if (StringUtil.hasValue(tableName)) {
						multimap.put(tableName, viewField);
					}
				}
			}
		}
		return multimap;
	}

	/**
	 * 
	 * 将map value中的BigDecimal、Integer 转为String，null 转为空字符串
	 *
	 * @param map
	 *            要转换的map
	 * @return java.util.Map
	 */
	protected Map convertMap(Map map) {
		// Only existing keys are overwritten, which HashMap does without counting as a structural
		// change, so putting while iterating keySet does not throw there.
		for (final Object key : map.keySet()) {
			if (map.get(key) instanceof BigDecimal) {
				String value = map.get(key).toString();
				map.put(key, value);
			} else if (map.get(key) instanceof Integer) {
				String value = map.get(key).toString();
				map.put(key, value);
			} else {
				if (null == map.get(key)) {
					map.put(key, "");
				}
			}
		}
		// The same map is returned, now changed in place.
		return map;
	}

	/**
	 * 
	 * 获取请求参数值
	 * 
	 * @param obj
	 *            参数对象
	 * @return java.lang.String
	 */
	protected String getParameter(Object obj) {
		String result = "";
		try {
			// A String[] yields its first element, and a null or empty array yields ""; for
			// example {"5","6"} gives "5".
			String[] arr=(String[]) obj;
			result = arr != null && arr.length != 0 ? arr[0] : "";
		} catch (Exception e) {
			// Any other object fails the cast and is read through toString, so Integer 3 gives "3"
			// and null gives "".
			result = obj == null ? "" : obj.toString();
		}
		return result;
	}

	/**
	 * 将Object[]数组转换为String[]数组
	 *
	 * @param objArr
	 *               object 数组
	 * @return java.lang.String[]
	 */
	private String[] toStringArray(Object[] objArr) {
		int objLen = objArr.length;
		String[] strs = new String[objLen];
		Object obj;
		for (int i = 0; i < objLen; i++) {
			obj = objArr[i];
			// Null and empty values become "", and all others use toString.
			strs[i] = null == obj || obj.equals("") ? "" : obj.toString();
		}
		return strs;
	}
}
