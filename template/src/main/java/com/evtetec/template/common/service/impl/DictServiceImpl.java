/*
 * Builds dictionary item lists for form controls from two sources: local TS_HORIZON_DICTIONARY
 * entries through IDictDao, and platform dictionaries through IDictionaryApi. getDictInfo picks
 * the source by the dict_type of the entry it looks up, and for the secret-level dictionary it
 * hides levels above the current user's. getRelationData resolves the child options for each
 * parent value of a linked control, either from static children or from a variable dictionary's
 * SQL, and returns them all as one JSON array.
 */
package com.evtetec.template.common.service.impl;

import com.evtetec.api.dict.IDictionaryApi;
import com.evtetec.api.model.DictionaryModel;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.evtetec.core.HorizonCore;
import com.evtetec.template.common.dao.IDictDao;
import com.evtetec.template.common.service.IDictService;
import com.evtetec.template.common.service.ISecretValidateService;
import com.evtetec.template.util.FormStaticVar;
import com.evtetec.utils.StringUtil;
import com.evtetec.utils.json.JsonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * Description: 数据字典Service接口实现<br>
 */
@Service
public class DictServiceImpl implements IDictService {

	/**
	 * 静态数据字典
	 */
	private final String DICT_STATIC = "static";

	/**
	 * 变量数据字典
	 */
	private final String DICT_VARIABLE = "variable";
	/**
	 * 系统数据字典
	 */
	private final String DICT_SYSTEM = "system";

	/**
	 * 密级数据字典
	 */
	private final String DICT_SECRETLEVEL = "SecretLevel";

	@Autowired
	private ISecretValidateService secretLevelApi;

	@Autowired
	private IDictionaryApi dictionaryApi;

	@Resource
	private IDictDao dictDao;

	/**
	 * Lowercase keys, used both to read the DAO's result maps and to build the maps this class
	 * returns.
	 */
	private static final String DICT_VALUE = "dict_value";
	private static final String DICT_NAME = "dict_name";

	// 获取字典项列表
	@Override
	public List<Map<String, String>> getDictInfo(String dictId, String def, String type) {
		List<Map<String, String>> dictListMap = Lists.newArrayList();// 最终输出结果
		List<DictionaryModel> dictionaryModelList = null;
		Map<String, String> mapDict = this.getSingleDictInfoById(dictId);
		String dictType = null;
		// Fallback uses getParamDict's ID-or-value rules on def when a control type is given; without
		// one (getDictInfo.wf) the platform API answers.
		if (null == mapDict && StringUtil.hasValue(type)) {// 按字典ID查不到字典时，按控件类型和默认值查找字典
			mapDict = this.dictDao.getParamDict(Integer.parseInt(type), def);
		}
		// If no entry is found, dictType stays null and the platform API branch below is taken.
		if (null != mapDict && !mapDict.isEmpty()) {
			dictType = mapDict.get("dict_type");
		}
		//自定义字典
		if (DICT_SYSTEM.equals(dictType)) {
			dictListMap = this.dictDao.getDictsInfoById(dictId);// 获取自定义字典
			//过滤密级,防御式操作
			if (null != dictListMap && !dictListMap.isEmpty()) {
				// 验证密级字典项
				if (DICT_SECRETLEVEL.equals(mapDict.get(DICT_VALUE))) {
					int secretLevel = this.secretLevelApi.getSecretLevelByUserId(HorizonCore.USER_ID.value());
					for (int i = 0; i < dictListMap.size(); i++) {
						Map<String, String> m = dictListMap.get(i);
						int level = Integer.parseInt(m.get(DICT_VALUE));
						if (level > secretLevel) {
							dictListMap.remove(i);
							i--;
						}
					}
				}
			}
		} else {
			// 通过dictCode查找平台字典数据
			DictionaryModel dictionaryModel = dictionaryApi.getDictById(dictId);
			// The platform lookup goes by ID, then lists the children by that dictionary's code,
			// copying each child into an id/dict_name/dict_value map.
			if (dictionaryModel != null && dictionaryModel.getDictCode() != null && StringUtil.hasValue(dictionaryModel.getDictCode())) {
				dictionaryModelList = dictionaryApi.findChildrenDictsByCode(dictionaryModel.getDictCode());//查找平台规范字典数据
				if (dictionaryModelList != null && !dictionaryModelList.isEmpty()) {
					for (DictionaryModel dict : dictionaryModelList) {
						Map<String, String> dictMap = new HashMap<String, String>();
						dictMap.put("id", dict.getId());
						dictMap.put(DICT_NAME, dict.getDictName());
						dictMap.put(DICT_VALUE, dict.getDictValue());
						dictListMap.add(dictMap);
					}
				}
			}
		}
		return dictListMap;
	}

	@Override
	public Map<String, String> getSingleDictInfoById(String dictId) {
		return this.dictDao.getSingleDictInfoById(dictId);
	}

	// 获取关联数据
	@Override
	public String getRelationData(List<String> params, String type, String dictId, String connField) {

		List<Map<String, String>> dictData = Lists.newArrayList();
		for (String param : params) {
			List<Map<String, String>> dictListMap = Lists.newArrayList();
			// iType stays 0 when type is empty; type is parsed again for every param.
			int iType = 0;
			if(StringUtil.hasValue(type)){
				iType=Integer.parseInt(type);
			}
			Map<String, String> mapDict = dictDao.getParamDict(iType, param);
			String dictType = "";
			if (null != mapDict && !mapDict.isEmpty()) {
				dictType = mapDict.get("dict_type");
			}
			if (DICT_STATIC.equals(dictType)) {// 静态字典
				// Static children are fetched by parent ID when param is 32 letters or digits and
				// the type is one of the four option/select types. Otherwise they are fetched by
				// parent DICT_VALUE for three of those types; F_FIELD_OPTION_ID with any other
				// param adds nothing.
				if (((FormStaticVar.F_FIELD_OPTION_ID == iType) || (FormStaticVar.F_FIELD_OPTION_VALUE == iType) || (FormStaticVar.F_FIELD_SELECT_ID == iType) || (FormStaticVar.F_FIELD_SELECT_VALUE == iType)) && (param.matches("[a-zA-Z0-9]{32}"))) {
					dictListMap = dictDao.getLowerDictsById(param);

				} else if (((FormStaticVar.F_FIELD_SELECT_VALUE == iType) || (FormStaticVar.F_FIELD_SELECT_ID == iType) || (FormStaticVar.F_FIELD_OPTION_VALUE == iType)) && (!param.matches("[a-zA-Z0-9]{32}"))) {// 当为静态单选，核心控件或者核心控件通过dict_value找子节点
					dictListMap = dictDao.getLowerDictsByCode(param);
				}
			} else {
				// Other dictionary types run the dict_sql of the entry named by dictId, filtered
				// to rows where connField equals param, and then reshape the rows into name/value
				// pairs.
				Map<String, String> dictMap = this.getSingleDictInfoById(dictId);
				if (dictMap != null) {
					List<List<String>> dictList = this.dictDao.getVariDictRelationData(param, connField, dictMap.get("dict_sql"));
					if (null != dictList && !dictList.isEmpty()) {
						for (List<String> dicts : dictList) {
							dictListMap.add(this.getDictMapInfoByDictls(dicts));
						}
					}
					dictListMap = this.setDictDataMap(dictListMap, iType);
				}
			}
			// The results for every param are appended in order to one list before JSON
			// serialization.
			dictData.addAll(dictListMap);
		}
		return JsonUtil.toJson(dictData);
	}

	private List<Map<String, String>> setDictDataMap(List<Map<String, String>> dicts, int type) {
		List<Map<String, String>> dataList = Lists.newArrayList();
		if (null != dicts && !dicts.isEmpty()) {
			for (Map<String, String> map : dicts) {
				Map<String, String> data = Maps.newHashMap();
				String value = null;
				// Value-type controls carry dict_value, and any other type carries the row id.
				// E.g. the row {id1, Name, v1} under F_FIELD_SELECT_VALUE becomes name Name, value
				// v1.
				switch (type) {
				case FormStaticVar.F_FIELD_OPTION_VALUE: // 多选（字典）
				case FormStaticVar.F_FIELD_SELECT_VALUE: // 单选（字典）
					value = map.get(DICT_VALUE);
					break;
				default:
					value = map.get("id");
					break;
				}
				String name = map.get(DICT_NAME);
				data.put("name", name);
				data.put("value", value);
				dataList.add(data);
			}
		}
		return dataList;
	}

	/**
	 * 获取关联字段
	 * 
	 * @param dicts
	 * @param def
	 *            关联控件值(父值)
	 * @param type
	 * @return
	 */
	@SuppressWarnings("unused")
	private String getConnFieldValue(List<List<String>> dicts, String def, String type) {
		String connField = null;
		List<String> defList = Lists.newArrayList();
		if (StringUtil.hasValue(def)) {
			// def holds parent values separated by ;, with empty pieces dropped and whitespace
			// trimmed.
			Splitter splitter = Splitter.on(";").omitEmptyStrings().trimResults();
			defList = splitter.splitToList(def);
		}
		int iType;
		if (null != dicts && !dicts.isEmpty() && StringUtil.hasValue(type)) {
			iType = Integer.parseInt(type);
			for (List<String> list : dicts) {
				// Only rows with at least four columns are checked. The compared value comes from
				// column 2 for value-type controls and from column 0 otherwise, and the first row
				// whose value is in def returns its column 3; the result is null when nothing
				// matches or type is empty.
				if (list.size() >= 4) {
					String value = null;
					switch (iType) {
					case FormStaticVar.F_FIELD_OPTION_VALUE: // 多选（字典）
					case FormStaticVar.F_FIELD_SELECT_VALUE: // 单选（字典）
						value = list.get(2);
						break;
					default:
						value = list.get(0);
						break;
					}
					if (defList.contains(value)) {
						connField = list.get(3);
						break;
					}
				}
			}
		}
		return connField;
	}

	/**
	 * 根据dictList来和装dictMap
	 * 
	 * @param dicts
	 *            字典项列表
	 * @return 和装dictMap {id, dict_name, dict_value}
	 */
	private Map<String, String> getDictMapInfoByDictls(List<String> dicts) {
		Map<String, String> dictMap = new HashMap<String, String>();
		if (null != dicts && !dicts.isEmpty()) {
			// Short rows fill the missing fields from earlier columns: two columns reuse the id as
			// dict_value, one column supplies all three, and an empty or null row yields an empty
			// map.
			if (dicts.size() >= 3) {
				dictMap.put("id", dicts.get(0));
				dictMap.put(DICT_NAME, dicts.get(1));
				dictMap.put(DICT_VALUE, dicts.get(2));
			} else if (dicts.size() == 2) {
				dictMap.put("id", dicts.get(0));
				dictMap.put(DICT_NAME, dicts.get(1));
				dictMap.put(DICT_VALUE, dicts.get(0));
			} else if (dicts.size() == 1) {
				dictMap.put("id", dicts.get(0));
				dictMap.put(DICT_NAME, dicts.get(0));
				dictMap.put(DICT_VALUE, dicts.get(0));
			}
		}
		return dictMap;
	}
}
