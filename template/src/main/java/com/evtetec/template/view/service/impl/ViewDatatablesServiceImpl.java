/*
 * Serves a datatables-style list page. getViewInfo returns the page setup as JSON: columns,
 * permitted buttons and groups. getViewDataInfo answers one paging request with sEcho,
 * recordsTotal, recordsFiltered and data. getViewExportExcelData returns head, content and
 * fileName for an Excel export. Both data paths load the View through the inherited getViewById.
 * setViewOtherInfo then copies the search, grouping, paging, sorting and export parameters onto
 * that View before the inherited data fetch reads them. A column's key is derived the same way in
 * makeDatatablesTitle, setViewOtherInfo, isViewColumn and the export: asname, or else the last dot
 * segment of fieldname.
 */
package com.evtetec.template.view.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.evtetec.template.view.entity.View;
import com.evtetec.template.view.entity.ViewButton;
import com.evtetec.template.view.entity.ViewData;
import com.evtetec.template.view.entity.ViewField;
import com.evtetec.template.view.entity.ViewGroup;
import com.evtetec.template.view.service.IViewService;
import com.evtetec.utils.StringUtil;
import com.evtetec.utils.json.JsonUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * datatables 视图模板服务层接口实现类
 */
@Service
public class ViewDatatablesServiceImpl extends ViewServiceImpl implements
		IViewService {

	/** 
	 * 获取视图信息
	 * 
	 * @param viewId 页面唯一id
	 * @param authButtonList 具有权限的按钮id的集合
	 * @return 视图信息
	 * 
	 * @see IViewService#getViewInfo(String, List)
	 */
	@Override
	public String getViewInfo(String viewId, List<String> authButtonList) {

		// An unknown id returns the fixed emptyView error JSON; StartTest expects exactly this
		// when no viewId is given.
		View view = super.getViewById(viewId);
		if (view == null) {
			return "{\"result\":\"error\", \"message\":\"emptyView\"}";
		}
		// 设置页面高级查询字段相关信息
		if (view.getEnablequery() == 1) {
			// Reached only when enablequery is 1; a null enablequery would throw when unboxed in
			// the test above.
			super.setAdvancedSearchFieldsInfo(view);
		}
		// 根据传过来的按钮id集权限控制结果集
		if (null != authButtonList && !authButtonList.isEmpty()) {
			List<ViewButton> viewButtons = view.getViewButtons();
			// Removing through the iterator avoids a ConcurrentModificationException, and it
			// changes the list held by this View object.
			Iterator<ViewButton> it = viewButtons.iterator();
			while (it.hasNext()) {
				ViewButton button = it.next();
				if (!authButtonList.contains(button.getId())) {
					it.remove();
				}
			}
		} else {// 若按钮id集为空则清空按钮显示
			// With no authorised ids at all, every button is hidden.
			view.setViewButtons(null);
		}

		Map<String, Object> resultMap = Maps.newHashMap();
		// 视图id
		resultMap.put("viewId", view.getId());
		// 视图名称
		resultMap.put("viewName", view.getViewName());
		resultMap.put("viewCheckbox", view.getViewCheckbox());
		// 1单分组0多分组
		resultMap.put("grouptype", view.getGrouptype());
		// 分组条件
		resultMap.put("groupfield", view.getGroupfield());
		// 显示数
		resultMap.put("linenum", view.getLinenum().toString());
		// 是否启用高级查询
		resultMap.put("enablequery", view.getEnablequery().toString());
		// 视图页面自定义js脚本
		resultMap.put("jsscript", view.getJsscript());
		// 数据库标识
		resultMap.put("dbIdentifier", view.getDbidentifier());
		// 表头
		resultMap.put("columns", makeDatatablesTitle(view.getViewFields()));

		// 功能按钮集
		List<ViewButton> viewButtons = view.getViewButtons();
		if (viewButtons != null && !viewButtons.isEmpty()) {
			resultMap.put("buttons", viewButtons);
			// isHaveCheckBox depends only on whether any button survives the filter, not on
			// viewCheckbox.
			resultMap.put("isHaveCheckBox", true);
		} else {
			resultMap.put("buttons", null);
			resultMap.put("isHaveCheckBox", false);
		}

		// 多分组
		if (view.getGrouptype() == 0) {
			// The multipleGroupField key is present only for grouptype 0.
			List<ViewGroup> viewGroups = view.getViewGroups();
			if (viewGroups != null && !viewGroups.isEmpty()) {
				resultMap.put("multipleGroupField", viewGroups);
			} else {
				resultMap.put("multipleGroupField", null);
			}
		}

		return JsonUtil.toJson(resultMap);
	}

	/**
	 * 获取视图数据列表
	 * 
	 * @param param 页面参数集合
	 * 
	 * @return 视图数据列表
	 * 
	 * @see IViewService#getViewDataInfo(Map)
	 */
	@Override
	public String getViewDataInfo(Map<String, Object> param) {
		String viewId = super.getParameter(param.get("viewId"));
		// 获取视图对象
		View view = super.getViewById(viewId);

		String result = "";
		// 判断字段集是否有数据
		List<ViewField> viewFields = null == view ? null : view.getViewFields();
		// A missing view or a view without fields gives an empty page with zero counts, and sEcho
		// is still echoed back.
		if (null != viewFields && !viewFields.isEmpty()) {
			setViewOtherInfo(view, param, false);
			// 获取视图数据
			ViewData viewData = super.getViewData(view, param);

			// Both recordsTotal and recordsFiltered carry the same total.
			result = "{\"sEcho\":\""
					+ super.getParameter(param.get("sEcho"))
					+ "\","
					+ "\"recordsTotal\":"
					+ viewData.getTotal()
					+ ",\"recordsFiltered\":"
					+ viewData.getTotal()
					+ ",\"data\":";
			List<Map> data = viewData.getData();
			if (null == data) {
				// Null data is sent as an empty array, so the client always receives a list.
				result += "[]";
			} else {
				result += JsonUtil.toJson(data);
			}

			result += "}";
		} else {
			result = "{\"sEcho\":\""
					+ super.getParameter(param.get("sEcho"))
					+ "\",\"recordsTotal\":0,\"recordsFiltered\":0,\"data\":[]}";
		}

		return result;
	}

	/**
	 * 导出视图进Excel
	 * 
	 * @param param 页面参数集合
	 * 
	 * @return Excel所需内容
	 * 
	 * @see IViewService#getViewExportExcelData(Map)
	 */
	@Override
	public Map<String, Object> getViewExportExcelData(
			Map<String, String[]> param) {
		Map<String, Object> result = Maps.newHashMap();
		// "param" carries a JSON object with the same keys the list page sends; its entries are
		// copied into a plain map so the shared code can read them.
		String viewParam = super.getParameter(param.get("param"));
		JSONObject jo = JSON.parseObject(viewParam);
		Map map = Maps.newHashMap();
		for (Iterator iter = jo.keySet().iterator(); iter.hasNext();) {
			Object key = iter.next();
			Object value = jo.get(key);
			map.put(key, value);
		}
		// Any value other than "true", in any case, gives false, so hidden columns are exported
		// only on request.
		boolean showHideColumn = Boolean.parseBoolean(super.getParameter(param
				.get("showHideColumn")));
		String dataIds = super.getParameter(param.get("dataIds"));
		// Selected row ids are stored under viewExportExcelIds, which setViewOtherInfo reads when
		// isExport is true.
		if (StringUtil.hasValue(dataIds)) {
			 map.put("viewExportExcelIds", dataIds);
		}
		// 视图id 
		String viewId = (String) Preconditions.checkNotNull(map.get("viewId"));
		// 获取视图对象
		View view = super.getViewById(viewId);

		// Excel表头对象
		List<String> head = Lists.newArrayList();
		// For each header column, this holds the name used to read the row map: asname if set, or
		// else the full fieldname.
		List<String> headCol = Lists.newArrayList();
		// 获取页面展示字段
		List<ViewField> viewFields = view.getViewFields();
		if (null != viewFields && !viewFields.isEmpty()) {
			for (int i = 0; i < viewFields.size(); i++) {
				ViewField viewField = viewFields.get(i);
				// When true, columns with display other than 0 are exported as well.
				if (showHideColumn) {
					head.add(viewField.getFieldName());
					headCol.add(StringUtil.hasValue(viewField.getAsname()) ? viewField
							.getAsname() : viewField.getFieldname());
				} else {
					if (viewField.getDisplay() == 0) {
						head.add(viewField.getFieldName());
						headCol.add(StringUtil.hasValue(viewField.getAsname()) ? viewField
								.getAsname() : viewField.getFieldname());
					}
				}
			}
		}
		// 最大显示记录数为全部
		map.put("iDisplayLength", "-1");
		// 设置视图对象的其它信息
		setViewOtherInfo(view, map, true);
		// 获取视图查询结果
		ViewData viewData = super.getViewDataForExcel(view, map);
		// Excel内容结果集
		List<Object[]> content = Lists.newArrayList();
		// 数据为空判断
		if (null != viewData.getData() && !viewData.getData().isEmpty()) {
			// If there are no rows, content stays empty while the header is still returned.
			for (Map viewDataMap : viewData.getData()) {
				List<Object> values = Lists.newArrayList();
				for (String col : headCol) {
					// The row key is the last dot segment, lower-cased, so "T.USER_NAME" reads
					// "user_name".
					values.add(viewDataMap.get(col.split("\\.")[col.split("\\.").length-1].toLowerCase()));
				}
				// 转成字符串数组
				content.add(toStringArray(values.toArray()));
			}
		}

		// Null captions become empty strings in the header.
		result.put("head", toStringArray(head.toArray()));
		result.put("content", content);
		result.put("fileName", view.getViewName());

		return result;
	}

	/**
	 * 视图页面表头核心代码
	 * 
	 * @param viewFields 表头实体集合
	 * @return 表头集合
	 */
	private List<Map> makeDatatablesTitle(List<ViewField> viewFields) {
		List<Map> result = Lists.newArrayList();
		if (viewFields != null && !viewFields.isEmpty()) {
			for (ViewField viewField : viewFields) {
				Map<String, Object> fieldMap = Maps.newHashMap();
				// 列名
				String mDataProp = viewField.getAsname();
				// Example: fieldname "T.USER_NAME" with no asname gives the key "USER_NAME", which
				// is sent lower-cased as "user_name".
				if (!StringUtil.hasValue(mDataProp)) {
					mDataProp = viewField.getFieldname();
					mDataProp = mDataProp.split("\\.")[mDataProp.split("\\.").length - 1];
				}
				// mDataProp and sName get the same lower-case key, which the client sends back in
				// sColumns.
				fieldMap.put("mDataProp", mDataProp.toLowerCase());
				fieldMap.put("sName", mDataProp.toLowerCase());
				// title
				fieldMap.put("sTitle", viewField.getFieldName());
				// 排序
				fieldMap.put("orderable", viewField.getOrderable() != 0);
				// 对齐方式
				String align = viewField.getAlign();
				// Objects.equal handles a null align, which falls through to right alignment.
				if (Objects.equal(align, "0")) {
					fieldMap.put("sClass", "align-left");
				} else if (Objects.equal(align, "1")) {
					fieldMap.put("sClass", "center");
				} else {
					fieldMap.put("sClass", "align-right");
				}
				String fieldWidth = viewField.getFieldwidth();
				// A null width is not equal to "0", so sWidth is put with a null value.
				if (!Objects.equal(fieldWidth, "0")) {
					fieldMap.put("sWidth", fieldWidth);
				}
				// 是否显示
				fieldMap.put("bVisible", viewField.getDisplay() == 0);

				// 是否搜索
				fieldMap.put("bSearchable", viewField.getIssimplesearch() == 1);
				// bHighSearchable marks the columns that take part in advanced search.
				fieldMap.put("bHighSearchable", viewField.getIsadvancedsearch() == 1);
				// 数据转换
				fieldMap.put("func", viewField.getFunc());
				// 字段类型
				fieldMap.put("dataType", viewField.getFieldInputType());
				// 单选还是多选
				fieldMap.put("selectType", viewField.getSelectType());
				// 字典ID
				fieldMap.put("dictId", viewField.getDictId());
				// 显示多语字符串
				fieldMap.put("replaceTextList", viewField.getReplacetextlist());
				// 多语替换范围
				fieldMap.put("replaceRange",
						viewField.getReplacerange() == 1 ? "row" : "cell");

				result.add(fieldMap);
			}
		}
		return result;
	}

	/**
	 * 设置视图对象的其它信息
	 * 
	 * @param view 页面视图对象
	 * @param param 查询的参数
	 * @param isExport 是否为导出Excel
	 */
	private void setViewOtherInfo(View view, Map param, boolean isExport) {
		// 列值集合
		String sColumns = super.getParameter(param.get("sColumns"));
		// Position i in this list pairs with sSearch_i and with the index in iSortCol_0.
		String[] columns = sColumns.split(",");
		// 是否启用查询
		if (view.getEnablequery() == 1) {
			// A global search value takes precedence; per-column values are read only when it is
			// empty.
			String simpleSearch = super.getParameter(param.get("sSearch"));
			if (StringUtil.hasValue(simpleSearch)) {
				view.setSimpleSearch(simpleSearch);
			} else {
				// 相关项值集
				Map<String, String> map = Maps.newHashMap();

				int length = columns.length;
				for (int i = 0; i < length; i++) {
					String searchValue = super.getParameter(param.get("sSearch_" + i));
					if (StringUtil.hasValue(searchValue)) {
						// The key is the column name as sent. It is later looked up with the
						// lower-cased field key, so the client must send lower-case names, as
						// makeDatatablesTitle emits them.
						map.put(columns[i], searchValue);
					}
				}

				// 判断查询项结果是否为空
				if (!map.isEmpty()) {
					// Only fields with isadvancedsearch 1 receive a search value or an input-type
					// override.
					for (ViewField viewField : view.getViewFields()) {
						// 不进行设置
						if (viewField.getIsadvancedsearch() != 1) {
							continue;
						}
						// 列名
						String asName = viewField.getAsname();
						if (!StringUtil.hasValue(asName)) {
							asName = viewField.getFieldname();
							asName = asName.split("\\.")[asName.split("\\.").length - 1];
						}
						// 字段值
						String searchValue = map.get(asName.toLowerCase());
						if (StringUtil.hasValue(searchValue)) {
							viewField.setSearchValue(searchValue);
						}
						// 字段输入的类型
						String fieldInputType = super.getParameter(param.get(asName.toLowerCase()
								+ "_dataType"));
						// The "<key>_dataType" parameter replaces the default input type 0;
						// non-numeric text would throw NumberFormatException.
						if (StringUtil.hasValue(fieldInputType)) {
							viewField.setFieldInputType(Integer.parseInt(fieldInputType));
						}
					}
				}
			}
		}

		// 是否单分组
		if (view.getGrouptype() == 1 && StringUtil.hasValue(view.getGroupfield())) {
			// Example: groupfield "DEPT;TYPE" reads DEPT_group and TYPE_group, and with values a
			// and b stores "a;b".
			String groupField = view.getGroupfield();
			String[] groupFieldArr = groupField.split(";");
			StringBuilder groupFieldValue = new StringBuilder();
			for (int i = 0, iLen = groupFieldArr.length; i < iLen; i++) {
				groupFieldValue.append(super.getParameter(param.get(groupFieldArr[i] + "_group")))
						.append(";");
			}
			// This drops the trailing ';'. At least one was appended, because groupfield is
			// non-empty here.
			groupFieldValue.deleteCharAt(groupFieldValue.lastIndexOf(";"));
			view.setGroupFieldValue(groupFieldValue.toString());
		} else if (view.getGrouptype() == 0 && null != view.getViewGroups()
				&& !view.getViewGroups().isEmpty()) { // 多分组
			Map<String, String> map = Maps.newHashMap();
			// The names and values are parallel ;-separated lists. The -1 limit keeps empty
			// values, and the values list must have at least as many entries as the names.
			String multipleGroupFields = super.getParameter(param.get("multipleGroupFields"));
			if (StringUtil.hasValue(multipleGroupFields)) {
				String[] multipleGroupFieldArr = multipleGroupFields.split(";");
				String[] multipleGroupFieldValueArr = super.getParameter(
						param.get("multipleGroupFieldValues")).split(";", -1);
				for (int i = 0, iLen = multipleGroupFieldArr.length; i < iLen; i++) {
					map.put(multipleGroupFieldArr[i], multipleGroupFieldValueArr[i]);
				}
			}

			if (!map.isEmpty()) {
				for (ViewGroup viewGroup : view.getViewGroups()) {
					// A group whose queryGroup is not listed gets a null groupValue.
					viewGroup.setGroupValue(map.get(viewGroup.getQueryGroup()));
				}
			}
		}

		// 记录开始位置
		int start = Integer.parseInt(super.getParameter(param.get("iDisplayStart")));
		// 页面记录条数
		int linenum = Integer.parseInt(super.getParameter(param.get("iDisplayLength")));
		// 当前页码
		view.setPageStart(start / linenum + 1);
		// Example: iDisplayStart 20 with length 10 gives page 3. For export the length is -1 and
		// the start is expected to be 0, which gives page 1. A length of 0 would throw
		// ArithmeticException in the division above.
		view.setLinenum(linenum);

		// 导出Excel时记录选中的数据id
		if (isExport) {
			// The export ids are copied only on the export path; the list path leaves this unset.
			view.setViewExportExcelIds(super.getParameter(param.get("viewExportExcelIds")));
		}

		// 排序列赋值
		String iSortCol = super.getParameter(param.get("iSortCol_0"));
		// An empty value means no sort was requested. Otherwise it is an index into sColumns, and
		// an index outside the list would throw.
		if (!iSortCol.equals("")) {
			iSortCol = columns[Integer.parseInt(iSortCol)];
			// Only a name matching a real view column is stored as the sort column.
			if (isViewColumn(view, iSortCol)) {
				view.setSortColumn(iSortCol);
				// 排序
				String sortType = super.getParameter(param.get("sSortDir_0"));
				if ("asc".equalsIgnoreCase(sortType) || "desc".equalsIgnoreCase(sortType)) {
					view.setSortType(sortType);
				}
			}
		}
	}

	/**
	 * 判断列名是否为视图字段的列名
	 * 
	 * @param view 页面视图对象
	 * @param column 列名
	 * @return 是否为视图字段的列名
	 */
	private boolean isViewColumn(View view, String column) {
		// Matches column against each field's key, ignoring case; a null field list or a null
		// column returns false.
		List<ViewField> viewFields = view.getViewFields();
		if (null == viewFields || null == column) {
			return false;
		}
		for (ViewField viewField : viewFields) {
			String name = viewField.getAsname();
			if (!StringUtil.hasValue(name)) {
				name = viewField.getFieldname();
				name = name.split("\\.")[name.split("\\.").length - 1];
			}
			if (name.equalsIgnoreCase(column)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 将Object[]数组转成String数组
	 * 
	 * @param objArr 待转换的数组
	 * @return String[]
	 */
	private String[] toStringArray(Object[] objArr) {
		int objLen = objArr.length;
		String[] strs = new String[objLen];
		for (int i = 0; i < objLen; i++) {
			Object obj = objArr[i];
			// Null and empty-string values become "", and anything else becomes its toString().
			strs[i] = null != obj && !obj.equals("") ? obj.toString() : "";
		}
		return strs;
	}

}
