/*
 * Template tag for a dynamic sub-table field: it loads the child form named by def, fills its
 * default values, fetches the child rows for the parent data id, decrypts encrypted columns, then
 * adjusts each field's display mode and publishes the fields, the form and the rows under var. Any
 * type other than the table field type ends the tag without rendering the body. The display-mode
 * step changes the loaded form's field objects in place.
 */
package com.evtetec.template.tags;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.evtetec.template.data.service.IFormDataDefaultService;
import com.evtetec.template.data.service.IFormDataService;
import com.evtetec.template.form.entity.Form;
import com.evtetec.template.form.entity.FormField;
import com.evtetec.template.form.service.IFormService;
import com.evtetec.template.util.FormStaticVar;
import com.evtetec.utils.DESEDE;
import com.evtetec.utils.StringUtil;

import freemarker.core.Environment;
import freemarker.template.SimpleCollection;
import freemarker.template.TemplateDirectiveBody;
import freemarker.template.TemplateException;
import freemarker.template.TemplateModel;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.math.NumberUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 动态表标签
 */

@Component("dynamicTableTag")
public class DynamicTableDirective extends BaseDirective {

	@Autowired
	private IFormService formService;
	@Autowired
	private IFormDataService formDataService;
	@Autowired
	private IFormDataDefaultService formDataDefaultService;

	@SuppressWarnings("rawtypes")
	@Override
	public void execute(Environment env, Map params, TemplateModel[] loopVars, TemplateDirectiveBody body)
			throws TemplateException, IOException {
		String var = getAttribute(params, "var");  			//field7
		String type = getAttribute(params, "type");			//类型
		String formId = getAttribute(params, "def");		//表单Id
		String parentId = getAttribute(params, "dataId");	//主表的DATAID
		String displayType = getAttribute(params, "displayType");	//显示方式
		int allownull = NumberUtils.toInt(getAttribute(params, "allownull"));	//是否允许为空 (0 when not given)
		//只处理动态表类型
		if (FormStaticVar.F_FIELD_TABLE != Integer.parseInt(type)) {
			// Non-table types stop here without rendering the body; a missing type has already
			// thrown NumberFormatException in the parse above.
			return;
		}
		// With no formId the body is likewise never rendered.
		if (StringUtil.hasValue(formId)) {
			//根据def等于formid获取子表
			Form form = formService.singleForm(formId);
			//初始化获取的当前值
			List<Map> subFormData = Lists.newArrayList();
			formDataDefaultService.replaceDefaultValue(form);
			if (StringUtil.hasValue(parentId)) {
				List<FormField> formFields = form.getFormFields();
				//留出需要加密的字段
				List<FormField> encryptFields = new LinkedList<>();
				for (FormField formField : formFields) {
					formDataDefaultService.setFileExtensionsAndMaxLength(formField);
					// Only real columns flagged for encryption are decrypted later.
					if (formField.getEncryptflag() == 1 && formField.getIsrealfield() != 0) {
						encryptFields.add(formField);
					}
				}
				//查询子表数据
				subFormData = formDataService.getSubFormData(form, parentId);
				// A null result becomes an empty list so the template always receives a list.
				if (null == subFormData) {
					subFormData = Lists.newArrayList();
				} else {
					if (!encryptFields.isEmpty()) {
						for (Map subFormDatum : subFormData) {
							for (FormField encryptField : encryptFields) {
								// Row keys are lower-case field names; blank values become null
								// and the rest are decrypted with DESEDE.
								String value = (String) subFormDatum.get(encryptField.getField().toLowerCase());
								//解密当前的数据
								value = StringUtil.hasValue(value) ? DESEDE.decryptIt(value) : null;
								//重新赋值
								subFormDatum.put(encryptField.getField().toLowerCase(), value);
							}
						}
					}
				}
			}
			setAllFieldAuth(form.getFormFields(), displayType, allownull);
			List<Map<String, Object>> dataList = Lists.newArrayList();
			Map<String, Object> dataMap = Maps.newHashMap();
			dataMap.put("fields", form.getFormFields());
			dataMap.put("dform", form);
			dataMap.put("dformData", subFormData);
			dataList.add(dataMap);
			env.setGlobalVariable(var, new SimpleCollection(dataList));
			body.render(env.getOut());
		}
	}

	/**
	 * 设置动态表单所有字段的权限
	 *
	 * @param fields
	 * @param authDisplayType
	 * @param allownull
	 */
	private void setAllFieldAuth(List<FormField> fields, String authDisplayType, int allownull) {
		// When the display type is absent or a plain edit, read or hide value, only the PARENTID
		// field is forced hidden and every other field keeps its own setting; the loop stops at
		// the first PARENTID.
		if (authDisplayType == null || authDisplayType.equals(FormStaticVar.FIELD_EDIT)
				|| authDisplayType.equals(FormStaticVar.FIELD_READ)
				|| authDisplayType.equals(FormStaticVar.FIELD_HIDE)) {
			for (FormField formField : fields) {
				if (formField.getField().toUpperCase().equals("PARENTID")) {
					formField.setDisplayType(FormStaticVar.FIELD_HIDE);
					break;
				}
			}
		} else {
			String displayType = "";
			// The dynamic variants map to their plain counterparts and FIELD_NO_EXPORT maps to
			// hidden; an unrecognised value leaves displayType empty, so no field is overridden.
			if (authDisplayType.equals(FormStaticVar.FIELD_EDIT_DYNAMIC)) {
				displayType = FormStaticVar.FIELD_EDIT;
			} else if (authDisplayType.equals(FormStaticVar.FIELD_READ_DYNAMIC)) {
				displayType = FormStaticVar.FIELD_READ;
			} else if (authDisplayType.equals(FormStaticVar.FIELD_HIDE_DYNAMIC) || authDisplayType.equals(FormStaticVar.FIELD_NO_EXPORT)) {
				displayType = FormStaticVar.FIELD_HIDE;
			}
			for (FormField formField : fields) {
				// Fields already hidden stay hidden and keep their allownull; each field's display
				// type must be non-null for this check.
				if (formField.getDisplayType().equals(FormStaticVar.FIELD_HIDE)) {
					continue;
				}
				if (formField.getField().toUpperCase().equals("PARENTID")) {
					formField.setDisplayType(FormStaticVar.FIELD_HIDE);
					continue;
				}
				if (!displayType.equals("")) {
					formField.setDisplayType(displayType);
					// Every overridden field also takes the tag's allownull, which is 0 when the
					// attribute was not given.
					formField.setAllownull(allownull);
				}
			}
		}
	}

}
