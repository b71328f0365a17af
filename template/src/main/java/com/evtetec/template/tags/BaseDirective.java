/*
 * Shared helpers for the template directives: reading a tag attribute as a string and splitting a
 * semicolon-separated list.
 */
package com.evtetec.template.tags;

import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.evtetec.utils.StringUtil;

import freemarker.template.TemplateDirectiveModel;
import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;
import freemarker.template.TemplateScalarModel;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 公用方法
 * 
 */
public abstract class BaseDirective implements TemplateDirectiveModel {
	private static final Logger loger = LoggerFactory.getLogger(BaseDirective.class);
	
	/**
	 * 获取标签属性
	 * 
	 * @param params
	 * @param name
	 * @return
	 */
	protected String getAttribute(@SuppressWarnings("rawtypes") Map params, String name) {
		String value = null;
		// Returns null when the attribute is absent or cannot be read as a string; a non-scalar
		// value throws ClassCastException, which is not caught.
		if (params.containsKey(name)) {
			TemplateModel paramValue = (TemplateModel) params.get(name);
			try {
				value = ((TemplateScalarModel) paramValue).getAsString();
			} catch (TemplateModelException e) {
				loger.error("get attribute '{}' error", name, e);
			}
		}

		return value;
	}

	/**
	 * 分割字符串
	 * 
	 * @param value
	 * @return
	 */
	protected List<String> splitter(String value) {
		List<String> results = Lists.newArrayList();
		if (StringUtil.hasValue(value)) {
			value = StringUtil.decode(value);
			Splitter splitter = Splitter.on(";").omitEmptyStrings().trimResults();
			// After decoding, "a; ;b" gives [a, b], since pieces are trimmed and empty ones
			// dropped; a value without content gives an empty list.
			results = splitter.splitToList(value);
		}

		return results;
	}
}
