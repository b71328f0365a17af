/*
 * Template tag that loads dictionary options for a field and turns them into name/value/selected
 * maps for dropdowns, single-select and multi-select fields. The type attribute decides which
 * dictionary column becomes the option value and whether a default match is marked checked or
 * selected. The def attribute lists default values separated by semicolons. When allownewvalue is
 * "1", defaults not found in the dictionary are appended as extra selected options for the
 * dictionary-style types.
 */
package com.evtetec.template.tags;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.evtetec.datasource.util.DataSourceContextHolder;
import com.evtetec.db.DBConfigInfoHelper;
import com.evtetec.template.common.service.IDictService;
import com.evtetec.template.util.FormStaticVar;
import com.evtetec.utils.StringUtil;

import freemarker.core.Environment;
import freemarker.template.SimpleCollection;
import freemarker.template.TemplateDirectiveBody;
import freemarker.template.TemplateException;
import freemarker.template.TemplateModel;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 字典标签
 * 下拉菜单 单选 多选
 */

@Component("dictTag")
public class DictDirective extends BaseDirective {

	@Autowired
	private IDictService dictService;

	@Override
	public void execute(Environment env, @SuppressWarnings("rawtypes") Map params, TemplateModel[] loopVars, TemplateDirectiveBody body)
			throws TemplateException, IOException {
		String dictId = getAttribute(params, "src");//字典ID
		String var = getAttribute(params, "var");//字段编号 field1
		String type = getAttribute(params, "type");//字段类型
		String allownewvalue = getAttribute(params, "allownewvalue");//是否允许新值
		String def = getAttribute(params, "def");//默认值
		List<Map<String, String>> dicts = dictService.getDictInfo(dictId, def, type);
		// Resets the data source type to the default after the dictionary lookup, before anything
		// else queries.
		DataSourceContextHolder.setDataSourceType(DBConfigInfoHelper.getDefaultDatabaseIdentifier());
		//切回默认数据源
		List<Map<String, String>> dataList = setDictDataMap(dicts, def, type, allownewvalue);

		env.setGlobalVariable(var, new SimpleCollection(dataList));
		body.render(env.getOut());
	}

	/**
	 * 为新建字典选项赋值
	 * dicts 字典表所有的name和value
	 */
	private List<Map<String, String>> setDictDataMap(List<Map<String, String>> dicts, String def, String type, String allownewvalue) {
		List<String> defList = splitter(def);
		List<String> dictValueList = Lists.newArrayList();
		List<Map<String, String>> dataList = Lists.newArrayList();
		// An empty type becomes 0 and, unless 0 equals one of the case constants, the id column is
		// used; a non-numeric type throws NumberFormatException.
		int iType = StringUtil.hasValue(type) ? Integer.parseInt(type) : 0;
		if (null != dicts && !dicts.isEmpty()) {
			for (Map<String, String> map : dicts) {
				Map<String, String> data = Maps.newHashMap();
				String isSelected = "";
				String value = null;
				switch (iType) {
				case FormStaticVar.F_FIELD_DICT_NAME:							//下拉菜单
				case FormStaticVar.F_FIELD_OPTION_NAME:							//多选
				case FormStaticVar.F_FIELD_SELECT_NAME:
					value = map.get("dict_name");
					break;
				case FormStaticVar.F_FIELD_DICT_VALUE:
				case FormStaticVar.F_FIELD_OPTION_VALUE:
				case FormStaticVar.F_FIELD_SELECT_VALUE:
				case FormStaticVar.F_FIELD_SECRETLEVEL:
					value = map.get("dict_value");
					break;
				default:
					value = map.get("id");
					break;
				}
				// The decoded value is what gets compared with def and recorded for the new-value
				// check below.
				value = StringUtil.decode(value);
				dictValueList.add(value);
				String name = map.get("dict_name");
				data.put("name", name);
				data.put("value", value);
				// Option-style types mark a matching default as checked and all others as
				// selected; rows that match no default get an empty string.
				if (defList.contains(value)) {
					if (iType == FormStaticVar.F_FIELD_OPTION_NAME
							|| iType == FormStaticVar.F_FIELD_OPTION_VALUE
							|| iType == FormStaticVar.F_FIELD_OPTION_ID) {
						isSelected = "checked";
					} else {
						isSelected = "selected";
					}

				}
				data.put("selected", isSelected);
				dataList.add(data);
			}
		}
		// 是否允许新建字典项 允许
		if (StringUtil.hasValue(allownewvalue) && allownewvalue.equals("1")) {
			switch (iType) {
			case FormStaticVar.F_FIELD_DICT_NAME: 						 //下拉菜单
			case FormStaticVar.F_FIELD_DICT_ID:
			case FormStaticVar.F_FIELD_DICT_VALUE:
				// For example, def "a;b" with only "a" in the dictionary appends {name b, value b,
				// selected} after the dictionary rows; a value repeated in def is appended once
				// per repeat.
				for (String str : defList) {
					if (!dictValueList.contains(str)) {
						Map<String, String> map = Maps.newHashMap();
						map.put("name", str);
						map.put("value", str);
						map.put("selected", "selected");
						dataList.add(map);
					}
				}
				break;
			default:
				break;
			}
		}
		return dataList;
	}
}
