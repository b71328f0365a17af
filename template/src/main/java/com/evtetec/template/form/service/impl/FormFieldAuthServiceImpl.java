/*
 * Sets each field's map mode, display type and allow-null flag on a workflow form from the current
 * step's auth id. setWorkflowFormFieldAuth records in a thread-local whether the form is graphic.
 * It then either applies one code to every field through setAllFieldAuth or finds the form's
 * matching custom auth and resolves each field through setWorkFlowFieldAuth. Both helpers read
 * that flag, so they must run after it is set. getFieldAuths separately groups stored auths by
 * form id.
 */
package com.evtetec.template.form.service.impl;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.evtetec.template.form.dao.IFieldAuthDao;
import com.evtetec.template.form.entity.FieldAuth;
import com.evtetec.template.form.entity.Form;
import com.evtetec.template.form.entity.FormField;
import com.evtetec.template.form.service.IFormFieldAuthService;
import com.evtetec.template.util.FormStaticVar;
import com.evtetec.utils.StringUtil;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FormFieldAuthServiceImpl implements IFormFieldAuthService {

	@Autowired
	private IFieldAuthDao fieldAuthDao;
	// Per thread, as concurrent calls on this shared service set it for their own forms.
	private final ThreadLocal<Boolean> isGraphicForm = new ThreadLocal<>();
	@Override
	public ListMultimap<String, FieldAuth> getFieldAuths(String... formIds) {
		ListMultimap<String, FieldAuth> result = ArrayListMultimap.create();
		// Auths for several forms come back in one list and are grouped by form id.
		List<FieldAuth> authList = fieldAuthDao.getFieldAuths(formIds);
		if(null != authList && !authList.isEmpty()) {
			for(FieldAuth fieldAuth:authList) {
				result.put(fieldAuth.getFormid(), fieldAuth);
			}
		}
		return result;
	}

	@Override
	public void setWorkflowFormFieldAuth(Form form, String authId) {
		List<FormField> formFields = form.getFormFields();
		// A blank auth id or a form without fields leaves every field as loaded and skips setting
		// the graphic flag.
		if(null == formFields || formFields.isEmpty() || !StringUtil.hasValue(authId)) {
			return;
		}
		// Set before either helper runs, because both hide fields lacking a left position only on
		// graphic forms.
		isGraphicForm.set(form.getUsehtml() == FormStaticVar.FORM_GRAPHIC);
		if(FormStaticVar.WF_ALL_FIELDAUTH_READONLY.equals(authId)) {// 将所有字段全部设为只读
			setAllFieldAuth(formFields, FormStaticVar.FIELD_READ_CODE);
		}else if(FormStaticVar.WF_ALL_FIELDAUTH_EDITABLE.equals(authId)) {//将所有字段全部设为不进行验证的可修改
			setAllFieldAuth(formFields, FormStaticVar.FIELD_EDIT_CODE);
		}else {
			List<FieldAuth> fieldAuthList = form.getFromFieldsAuth();
			//如果没有自定义的表单低级授权则将所有字段设为可编辑
			if(null == fieldAuthList || fieldAuthList.isEmpty()) {
				// A form without custom auths gets every field editable without checks.
				setAllFieldAuth(formFields, FormStaticVar.FIELD_EDIT_CODE);
				return;
			}
			FieldAuth fieldAuth = null;
			for(FieldAuth auth:fieldAuthList) {
				// If no custom auth has this id, the fields are left untouched.
				if(auth.getId().equals(authId)) {
					fieldAuth = auth;
					break;
				}
			}
			if(null != fieldAuth) {
				for(FormField formField:formFields) {
					setWorkFlowFieldAuth(fieldAuth,formField);
				}
			} 
		}
	}

	private void setAllFieldAuth(List<FormField> fields,String authCode) {
		for(FormField formField:fields) {
			// Every field, the id field included, takes the given code as its map mode.
			formField.setMapMode(authCode);
			String displayType = "";
			/**
			 * 判断当前字段是否为ID字段
			 */
			if (formField.getField().toUpperCase().equals(FormStaticVar.SYS_ID)) {
				displayType = FormStaticVar.FIELD_HIDE;
			} else if (this.isGraphicForm.get() && !StringUtil.hasValue(formField.getDivleft())) {
				if (formField.getInputtype() == FormStaticVar.F_FIELD_TABLE) {
					displayType= FormStaticVar.FIELD_HIDE_DYNAMIC;
				} else {
					displayType = FormStaticVar.FIELD_HIDE;
				}
			} else {
				if (authCode.equals(FormStaticVar.FIELD_EDIT_CODE)) {
					if (formField.getInputtype() == FormStaticVar.F_FIELD_TABLE) {
						displayType = FormStaticVar.FIELD_EDIT_DYNAMIC;
					} else {
						displayType = FormStaticVar.FIELD_EDIT;
					}
					// Editable fields get allow-null 1; the read-only path leaves allownull as it
					// was.
					formField.setAllownull(1);
				} else {
					if (formField.getInputtype() == FormStaticVar.F_FIELD_TABLE) {
						displayType = FormStaticVar.FIELD_READ_DYNAMIC;
					} else {
						displayType = FormStaticVar.FIELD_READ;
					}
				}
			}
			formField.setDisplayType(displayType);
		}
	}
	
	private void setWorkFlowFieldAuth(FieldAuth fieldAuth,FormField formField) {
		String displayType = "";
		if (formField.getField().toUpperCase().equals(FormStaticVar.SYS_ID)) {
			displayType = FormStaticVar.FIELD_HIDE;
			formField.setDisplayType(displayType);
		} else {
			/**
			 * 两端加上|，便于按完整字段名匹配
			 */
			String editFields = "|" + fieldAuth.getEditfield() + "|";
			/**
			 * 先判断字段是否为设置为验证可编辑还是不执行验证的可编辑还是只读还是隐藏
			 */
			String checkFields = "|" + fieldAuth.getCheckfield() + "|";
			String readFields = "|" + fieldAuth.getReadfield() + "|";
			String hiddenFields = "|" + fieldAuth.getHiddenfield() + "|";
			// E.g. field "name" on form F1 becomes "|F1_NAME|", which is found in an edit list
			// "F1_NAME|F1_AGE" wrapped to "|F1_NAME|F1_AGE|" but not in "|F1_NAMES|".
			String fieldFullName = "|" + formField.getFormid() + "_" + formField.getField().toUpperCase() + "|";

			String mapMode = "";
			// -1 leaves the field's allow-null setting unchanged; only the edit branch sets it.
			int allownull = -1;
			// Lists are checked in the order edit, read, hidden, so a field in several takes the
			// first; the check list matters only for editable fields.
			if (editFields.contains(fieldFullName)) {
				if (formField.getInputtype() == FormStaticVar.F_FIELD_TABLE) {
					displayType = FormStaticVar.FIELD_EDIT_DYNAMIC;
				} else {
					displayType = FormStaticVar.FIELD_EDIT;
				}
				if (checkFields.contains(fieldFullName)) {// 验证可编辑
					mapMode=FormStaticVar.FIELD_EDIT_CHECK_CODE;
					allownull = 0;
				} else {// 不验证可编辑
					mapMode=FormStaticVar.FIELD_EDIT_CODE;
					allownull = 1;
				}
			} else if (readFields.contains(fieldFullName)) {// 只读
				if (formField.getInputtype() == FormStaticVar.F_FIELD_TABLE) {
					displayType = FormStaticVar.FIELD_READ_DYNAMIC;
				} else {
					displayType = FormStaticVar.FIELD_READ;
				}
				mapMode=FormStaticVar.FIELD_READ_CODE;
			} else if (hiddenFields.contains(fieldFullName)) {// 隐藏
				if (formField.getInputtype() == FormStaticVar.F_FIELD_TABLE) {
					displayType = FormStaticVar.FIELD_HIDE_DYNAMIC;
				} else {
					displayType = FormStaticVar.FIELD_HIDE;
				}
				mapMode = FormStaticVar.FIELD_HIDE_CODE;
			} else {// 不输出到页面
				// Such a field keeps its previous map mode, since mapMode stays empty.
				displayType = FormStaticVar.FIELD_NO_EXPORT;
			}
			if (StringUtil.hasValue(mapMode)) {
				formField.setMapMode(mapMode);
			}
			if (StringUtil.hasValue(displayType)) {
				// On graphic forms a field without a left position is hidden even when the auth
				// made it editable, while its map mode and allow-null still follow the auth.
				if (this.isGraphicForm.get() && !StringUtil.hasValue(formField.getDivleft())) {
					if (formField.getInputtype() == FormStaticVar.F_FIELD_TABLE) {
						displayType = FormStaticVar.FIELD_HIDE_DYNAMIC;
					} else {
						displayType = FormStaticVar.FIELD_HIDE;
					}
				}
				formField.setDisplayType(displayType);
			}
			if (allownull !=-1) {
				formField.setAllownull(allownull);
			}
		}
	}

}
