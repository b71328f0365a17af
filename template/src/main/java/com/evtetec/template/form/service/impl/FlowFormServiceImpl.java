/*
 * Builds the rendering payload for the forms of a workflow step and merges field history into the
 * data gathered on submit. getFormList splits the step's form descriptors into ids plus per-form
 * data, field-auth and button-auth maps. getAnalysisFlowForm then uses them to load the forms,
 * apply defaults and open events, restrict fields and buttons, query data and parse each template.
 * Its result carries "forms", "bodys", "scripts", "historyEnable", "isSecretLevel" and, when
 * found, "historyRecords". getFormDataAndSql gathers submitted data and SQL and, with history on,
 * folds in what the history service saves.
 */
package com.evtetec.template.form.service.impl;

import com.evtetec.api.model.RoleModel;
import com.evtetec.api.role.IRoleApi;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.evtetec.core.HorizonCore;
import com.evtetec.profile.AppConfig;
import com.evtetec.template.data.service.IFormDataDefaultService;
import com.evtetec.template.data.service.IFormDataService;
import com.evtetec.template.data.service.IFormQueryDataService;
import com.evtetec.template.form.entity.FieldModify;
import com.evtetec.template.form.entity.Form;
import com.evtetec.template.form.entity.FormButton;
import com.evtetec.template.form.entity.FormField;
import com.evtetec.template.form.service.IButtonAuthService;
import com.evtetec.template.form.service.IFlowFormService;
import com.evtetec.template.form.service.IFormEventService;
import com.evtetec.template.form.service.IFormFieldAuthService;
import com.evtetec.template.form.service.IFormFieldModifyService;
import com.evtetec.template.form.service.IFormService;
import com.evtetec.template.form.service.ITemplateParseService;
import com.evtetec.template.util.FormStaticVar;
import com.evtetec.template.util.HtmlFormHapper;
import com.evtetec.wf.tools.JSONUtil;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FlowFormServiceImpl implements IFlowFormService {
	@Autowired
	private IFormService formService;
	@Autowired
	private IFormFieldAuthService formFieldAuthService;
	@Autowired
	private ITemplateParseService templateParseService;
	@Autowired
	private IFormQueryDataService formQueryDataService;
	@Autowired
	private IFormDataService formDataService;
	@Autowired
	private IFormDataDefaultService formDataDefaultService;
	@Autowired
	private IFormEventService formEventService;
	@Autowired
	private IButtonAuthService buttonAuthService;
	@Autowired
	private IRoleApi roleApi;
	@Autowired
	private IFormFieldModifyService formFieldModifyService;
	@Override
	public Map<String, Object> getAnalysisFlowForm(final List<Map<String, String>> flowForms) {
		Map<String, Object> map = Maps.newHashMap();
		Map<String, Form> formMap = Maps.newHashMap();
		// Stays true unless a form fails the user's secret-level check, and is returned true when
		// no form ids are given.
		boolean isSecretLevel = true;
		Map<String, String> bodyMap = Maps.newHashMap();
		Map<String, String> formDataIdMap = Maps.newHashMap();
		Map<String, String> formFiledAuthIdMap = Maps.newHashMap();
		Map<String, String> formAuthButtonIdsMap = Maps.newHashMap();
		String[] formIds = getFormList(flowForms, formDataIdMap, formFiledAuthIdMap, formAuthButtonIdsMap);
		StringBuilder buildScript = new StringBuilder();
		// With no form descriptors the result holds only "isSecretLevel".
		if (null != formIds && formIds.length > 0) {
			List<Form> forms = formService.multiForms(formIds);
			Form[] formArr = forms.toArray(new Form[forms.size()]);
			// Defaults and query-open events run on all forms together before any per-form step,
			// so the steps below work on forms already changed by them.
			formDataDefaultService.replaceDefaultValue(formArr);
			formEventService.executeFormEvent(FormStaticVar.EVENT_TYPE_QUERYOPEN, null, null, formArr);
			boolean historyEnable= formFieldModifyService.isOpen();
			// Stored as the string "true" or "false", unlike the Boolean isSecretLevel.
			map.put("historyEnable", String.valueOf(historyEnable));
			List<FieldModify> historys = Lists.newArrayList();
			Map<String,String> userData = getUserInfo();
			for (Form form : forms) {
				String formId = form.getId();
				String authId = formFiledAuthIdMap.get(formId);
				// Applied before parsing, so the form placed in dataMap carries the adjusted field
				// modes and display types.
				formFieldAuthService.setWorkflowFormFieldAuth(form, authId);

				List<FormButton> formButtons = form.getFormButtons();
				String authButtonIds = formAuthButtonIdsMap.get(form.getId());
				// A null or blank id string leaves the form with no buttons.
				List<FormButton> authFormButton = buttonAuthService.findAuthFormButton(formButtons, authButtonIds);
				form.setFormButtons(authFormButton);

				List<FormField> fields = form.getFormFields();
				Map<String, FormField> fieldMap = HtmlFormHapper.getMacroFieldsMap(fields);
				String dataId = formDataIdMap.get(form.getId());
				Map<String, Object> formData = formQueryDataService.getFormData(form, dataId);
				// The first form failing the check ends the loop after its data was queried;
				// earlier forms stay in forms, bodys and scripts, while it and later ones are left
				// out.
				if (!form.getCheckUserSecretLevel()) {
					isSecretLevel = false;
					break;
				}
				Map<String, Object> dataMap = Maps.newHashMap();
				dataMap.put("path", HorizonCore.CONTEXT_PATH.value());
				dataMap.put("userInfo", userData);
				dataMap.put("dataId", dataId);
				dataMap.put("formData", formData);
				dataMap.put("form", form);
				dataMap.put("fieldMap", fieldMap);

				// Read again for each form, and the same configuration values go to every
				// template.
				String graphic = AppConfig.get("configuration", "form.graphicType");
				dataMap.put("graphic", graphic);
				String versionSwitch = AppConfig.get("configuration", "attachment.version");
				dataMap.put("attachmentVersion", versionSwitch);
				String content = this.templateParseService.parse(formId, dataMap, true);
			

				bodyMap.put(form.getId(), content);
				// Each script is followed by "\n\r", so two forms give "s1\n\rs2\n\r".
				buildScript.append(form.getJsscript()).append("\n\r");
				formMap.put(form.getId(), form);
				if(historyEnable) {
					/**
					 * 保存到历史记录到信息列表中
					 */
					historys.add(new FieldModify(form.getId(),dataId));
				}
			}
			map.put("forms", formMap);
			map.put("scripts", buildScript.toString());
			map.put("bodys", bodyMap);
			// historyRecords is set only when history is enabled and the lookup returns at least
			// one record; no rendered form (a refused secret level) means nothing to look up.
			if(historyEnable && !historys.isEmpty()) {
				/**
				 * 查询出历史记录
				 */
				List<FieldModify> historyRecords = formFieldModifyService.findModifys(historys);
				if(null != historyRecords && !historyRecords.isEmpty()) {
					
					/**
					 * 将历史记录转换成json字符串
					 */
					map.put("historyRecords", JSONUtil.toJson(historyRecords));
				}
			}
		}
		map.put("isSecretLevel", isSecretLevel);
		return map;
	}

	@Override
	public Map<String, Map<String, List<Object>>> getFormDataAndSql(Map<String, String[]> paraMap) {
		Map<String, Map<String, List<Object>>> sqlMap = Maps.newHashMap();
		String[] formIds = paraMap.get("FORMID");
		// Nothing is gathered unless the request carries at least one FORMID parameter.
		if (null != formIds && formIds.length > 0) {
			sqlMap = formDataService.getFormDataAndSql(paraMap);
			if(formFieldModifyService.isOpen()) {
				/**
				 * 保存字段历史修改信息
				 */
				Map<String,Map<String, List<Object>>> sqlMap2 = formFieldModifyService.save(paraMap);
				if(sqlMap2 != null) {
					// If both maps hold form F1, the history entries go into F1's existing inner
					// map, replacing equal keys; forms only in the history map are added as they
					// are.
					for(String key:sqlMap2.keySet()) {
						Map<String, List<Object>> tempMap =null; 
						if((tempMap = sqlMap.get(key)) != null) {
							/**
							 * 两个map中都存在着某个表单的内容，合并到同一个集合中
							 */
							tempMap.putAll(sqlMap2.get(key));
						}else {
							sqlMap.put(key, sqlMap2.get(key));
						}
					}
				}
			}
		}
		return sqlMap;
	}

	/**
	 * Fills the three maps keyed by form id and returns the ids in input order, or null for a null
	 * or empty list. A repeated form id appears twice in the array, while its map entries hold the
	 * last descriptor's values.
	 */
	private String[] getFormList(List<Map<String, String>> flowForms, Map<String, String> formDataIdMap,
			Map<String, String> formFiledAuthIdMap, Map<String, String> formAuthButtonIdsMap) {
		String[] formIds = null;
		if (null != flowForms && !flowForms.isEmpty()) {
			formIds = new String[flowForms.size()];
			int idx = 0;
			for (Map<String, String> mapForm : flowForms) {
				String formId = mapForm.get("formId");
				String dataId = mapForm.get("formDataId");
				String fieldsAuthId = mapForm.get("formAuthId");// 表单低级授权id
				String buttonIds = mapForm.get("formButton");// 表单按钮权限id集合 如:
																// AA,BB
				formIds[idx] = formId;
				formDataIdMap.put(formId, dataId);
				formFiledAuthIdMap.put(formId, fieldsAuthId);
				formAuthButtonIdsMap.put(formId, buttonIds);
				idx++;
			}
		}
		return formIds;
	}

	/**
	 * 获取有关用户的信息
	 * 
	 * @return
	 */
	private Map<String,String> getUserInfo() {
		String userId = HorizonCore.USER_ID.value();
		String userName = HorizonCore.USER_NAME.value();
		String deptId = HorizonCore.DEPT_ID.value();
		String deptName = HorizonCore.DEPT_NAME.value();
		// Role codes are joined with a trailing ";", e.g. roles A and B give "A;B;".
		List<RoleModel> roleList = roleApi.findRolesByUserId(userId);
		StringBuilder roleCode = new StringBuilder();
		for (RoleModel roleModel : roleList) {
			roleCode.append(roleModel.getRoleCode()).append(";");
		}
		// The attachment-delete switch travels with the user data handed to the template.
		String switchDel = AppConfig.get("configuration", "attachment.delete");
		Map<String,String> map = Maps.newHashMap();
		map.put("user_id", userId);
		map.put("user_name", userName);
		map.put("dept_id", deptId);
		map.put("dept_name", deptName);
		map.put("role_code", roleCode.toString());
		map.put("switchDel", switchDel);
		return map;
	}
}
