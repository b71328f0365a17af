/*
 * Renders a FreeMarker template, looked up by form id, into a string using the data map as the
 * model. When isFlow is true, the lookup key is the form id with a "W_" prefix; otherwise it is
 * the plain form id. Template processing errors and output IO errors are both rethrown as
 * HorizonFormException with code "0001".
 */
package com.evtetec.template.form.service.impl;

import com.evtetec.template.core.HorizonFormContext;
import com.evtetec.template.exception.HorizonFormException;
import com.evtetec.template.form.service.ITemplateParseService;

import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TemplateParseServiceImpl implements ITemplateParseService{
	
	@Autowired
	private HorizonFormContext templateContext;

	@Override
	public String parse(String formId, Map<String, Object> dataMap,boolean isFlow) {
		StringWriter stringWriter = new StringWriter();
		BufferedWriter writer = new BufferedWriter(stringWriter);
		Template template = null;
		if(isFlow){//获取流程填报对应的模版
			// For example, formId "A1" with isFlow true looks up the key "W_A1".
			template = templateContext.getTemplate("W_"+formId);
		}else{
			template = templateContext.getTemplate(formId);
		}
		try {
			template.process(dataMap, writer);
			return stringWriter.toString();
		} catch (TemplateException e) {
			throw new HorizonFormException("0001", "获取模版文件异常",e);
		} catch (IOException e) {
			throw new HorizonFormException("0001", "模版文件输出IO异常");
		}finally{
			// The finally block runs whether rendering succeeded or threw. A failure while closing
			// is only printed, so it never replaces the returned string or the exception already
			// thrown.
			try {
				stringWriter.close();
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	

}
