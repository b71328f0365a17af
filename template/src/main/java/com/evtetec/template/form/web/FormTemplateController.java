/*
 * Serves form pages over HTTP. The edit/view and print handlers resolve a form id and a data id
 * from request parameters, load the form, apply default values, fetch saved data when a data id is
 * present, and render a template into the response as HTML. Both render handlers start their model
 * from getBaseDataMap. They add user info, data id, form data and macro fields only when the
 * form's secret-level check passes; otherwise the template gets the form and base paths but no
 * data. A third handler forwards to the form's configured template path with formId appended.
 */
package com.evtetec.template.form.web;

import com.evtetec.api.model.RoleModel;
import com.evtetec.api.role.IRoleApi;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.evtetec.core.HorizonCore;
import com.evtetec.core.common.controller.SuperController;
import com.evtetec.datasource.util.DataSourceContextHolder;
import com.evtetec.platform.constants.permission.ResourceAuthEnum;
import com.evtetec.platform.permission.annotation.HRequiresPermissions;
import com.evtetec.profile.AppConfig;
import com.evtetec.template.data.service.IFormDataDefaultService;
import com.evtetec.template.data.service.IFormQueryDataService;
import com.evtetec.template.form.entity.FieldModify;
import com.evtetec.template.form.entity.Form;
import com.evtetec.template.form.entity.FormButton;
import com.evtetec.template.form.entity.FormField;
import com.evtetec.template.form.service.IButtonAuthService;
import com.evtetec.template.form.service.IFormEventService;
import com.evtetec.template.form.service.IFormFieldModifyService;
import com.evtetec.template.form.service.IFormService;
import com.evtetec.template.form.service.ITemplateParseService;
import com.evtetec.template.util.FormStaticVar;
import com.evtetec.template.util.FormUtil;
import com.evtetec.template.util.HtmlFormHapper;
import com.evtetec.utils.HorizonPorps;
import com.evtetec.utils.StringUtil;
import com.evtetec.utils.json.JsonUtil;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * 模版引擎
 * 
 * @ClassName: FormTemplateController
 *  
 */
@Controller
@RequestMapping("/horizon/template")
public class FormTemplateController extends SuperController {

	@Autowired
	private ITemplateParseService templateParseService;
	@Autowired
	private IFormService formService;
	@Autowired
	private IFormQueryDataService formQueryDataService;
	@Autowired
	private IFormEventService formEventService;
	@Autowired
	private IFormDataDefaultService formDataDefaultService;
	@Autowired
	private IButtonAuthService buttonAuthService;
	@Autowired
	private IRoleApi roleApi;

	@Autowired
	private IFormFieldModifyService formFieldModifyService;

	@RequestMapping(value = "/form/default.wf")
	public void formHtml(HttpServletResponse response) throws IOException {
		// req is not declared here, so it comes from SuperController; it is handed to FormUtil
		// before any service call in this handler.
		FormUtil.setRequest(req);
		//获取表单Id
		String formId = req.getParameter("formId");
		// Parameter names are tried as formId, then formid, then FORMID, and the first with a
		// value wins; for example, formid=A with FORMID=B gives A.
		if (!StringUtil.hasValue(formId)) {
			formId = req.getParameter("formid");
			
			if (!StringUtil.hasValue(formId)) {
				formId = req.getParameter("FORMID");
			}

		}
		//获取当前的表单
		Form form = formService.singleForm(formId);
		//获取URL上传入的DATAID
		String dataId = req.getParameter("dataId");
		// The data id uses the same lookup order; an id with no value in all three names means a
		// new record.
		if (!StringUtil.hasValue(dataId)) {
			dataId = req.getParameter("dataid");
			
			if (!StringUtil.hasValue(dataId)) {
				dataId = req.getParameter("DATAID");
			}

		}
		//获取当前表单的所有按钮和字段
		List<FormButton> formButtons = form.getFormButtons();
		List<FormField> formFields = form.getFormFields();
		//获取当前有权限的表单按钮
		List<FormButton> authFormButton = buttonAuthService.findAuthFormButton(formButtons);
		//设置表单按钮为当前权限的按钮
		form.setFormButtons(authFormButton);
		//是否开启历史按钮
		boolean historyEnable = AppConfig.getBoolean("configuration", "form.history");
		Map<String, Object> formData = null;
		List<FieldModify> historys = null;
		//根据URL参数判断数据是否是新建模式 是否有DATAID 有：编辑 查看；没有；新建
		boolean hasDataId = StringUtil.hasValue(dataId);
		// The first flag is true only when there is no data id. printHtml passes true and
		// !hasDataId instead, so the two handlers call the default-value service with different
		// flag pairs.
		formDataDefaultService.replaceDefaultValue(!hasDataId, false, form);
		//如果是编辑或者查看
		if (hasDataId) {
			// The data id is set on the form, and attachment limits are applied, only in the
			// edit/view branch, before the saved data is queried.
			form.setDataid(dataId);
			//获取当前表单的附件扩展名和最大附件长度
			formDataDefaultService.setFileExtensionsAndMaxLength(formFields);
			//将查询到的表单主表值设置到表单字段中
			formData = formQueryDataService.getFormData(form, dataId);
			// History is looked up for this one form and data id only when a data id exists and
			// form.history is on. Without a data id, historyEnable can still reach the template as
			// "true" while historyRecords stays absent.
			if (historyEnable) {
				historys = formFieldModifyService.findModifys(Lists.newArrayList(new FieldModify(formId, dataId)));
			}
		}
		//获取配置文件中的基本路径和配置的图片
		Map<String, Object> dataMap = getBaseDataMap();
		dataMap.put("historyEnable", historyEnable ? "true" : "false");
		//从配置文件取出附件版本号
		dataMap.put("attachmentVersion", AppConfig.get("configuration", "attachment.version"));
		if (historys != null && !historys.isEmpty()) {
			dataMap.put("historyRecords", JsonUtil.toJson(historys));
		}
		//表单打开权限检查前执行表单事件，根据表单事件判断用户
		//是否有权打开这个表单前会执行打开表单前的事件
		if (form.getCheckUserSecretLevel()) {
			//当前条件是QueryOpen 查询打开表单前。
			formEventService.executeFormEvent(FormStaticVar.EVENT_TYPE_QUERYOPEN, null, null, form);
			//查询当前登录人的信息
			Map<String, String> userData = getUserInfo();
			// Unlike getAnalysisFlowForm, which runs QueryOpen on every form before checking the
			// secret level, this handler runs the event only for a form that passes the check.
			dataMap.put("userInfo", userData);
			//存入dataId
			dataMap.put("dataId", dataId);
			//获取到当前的表单内容并放入到html页面
			dataMap.put("formData", formData == null ? Maps.newHashMap() : formData);
			//usehtml 为 1 时取出宏字段
			if (form.getUsehtml() == FormStaticVar.FORM_HTML) {
				List<FormField> fields = form.getFormFields();
				Map<String, FormField> fieldMap = HtmlFormHapper.getMacroFieldsMap(fields);
				//将表单的字段全部放入到 fieldMap中 后期从这里面进行字段取值和默认值
				dataMap.put("fieldMap", fieldMap);
			}

		}
		// The form is put after the secret-level branch, so the template always receives it, even
		// when userInfo and formData are missing.
		dataMap.put("form", form);
		//解析ftl为一个字符串
		String content = templateParseService.parse(formId, dataMap,false);
		//构造页面格式
		response.setContentType("text/html;charset=utf-8");
		// The content type is set before getWriter is called, which is what lets the utf-8 charset
		// apply to the writer.
		response.getWriter().print(content);
	}

	@RequestMapping(value = "/form/print.wf")
	public void printHtml(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// This handler takes the request as a parameter, but getBaseDataMap still reads the
		// inherited req for the context path.
		FormUtil.setRequest(request);
		String formId = request.getParameter("formId");
		String dataId = request.getParameter("dataId");
		if (!StringUtil.hasValue(formId)) {
			formId = request.getParameter("formid");

			if (!StringUtil.hasValue(formId)) {
				formId = request.getParameter("FORMID");

			}
		}

		if (!StringUtil.hasValue(dataId)) {
			dataId = request.getParameter("dataid");

			if (!StringUtil.hasValue(dataId)) {
				dataId = request.getParameter("DATAID");

			}
		}
		Form form = formService.singleForm(formId);
		//设置当前表单为打印模式
		form.setUsehtml(3);
		Map<String, Object> formData = null;
		boolean hasDataId = StringUtil.hasValue(dataId);
		// Print passes true as the first flag whether or not a data id exists, and passes the
		// second flag as true only for a new record.
		formDataDefaultService.replaceDefaultValue(true, !hasDataId, form);
		// Print skips the attachment-limit setup and the history lookup that formHtml does.
		if (hasDataId) {
			formData = formQueryDataService.getFormData(form, dataId);
		}

		Map<String, Object> dataMap = getBaseDataMap();
		//标识这个表单是不能编辑的 不需要附件版本号等
		dataMap.put("attachmentVersion", "false");
		if (form.getCheckUserSecretLevel()) {
			formEventService.executeFormEvent(FormStaticVar.EVENT_TYPE_QUERYOPEN, null, null, form);
			Map<String, String> userData = getUserInfo();
			dataMap.put("userInfo", userData);
			dataMap.put("dataId", dataId);
			dataMap.put("formData", formData == null ? Maps.newHashMap() : formData);
			if (form.getUsehtml() == FormStaticVar.FORM_HTML) {
				List<FormField> fields = form.getFormFields();
				Map<String, FormField> fieldMap = HtmlFormHapper.getMacroFieldsMap(fields);
				dataMap.put("fieldMap", fieldMap);
			}

		}
		dataMap.put("form", form);
		//去掉历史记录
		dataMap.put("historyEnable", "false");
		String content = templateParseService.parse(formId, dataMap,false);
		response.setContentType("text/html;charset=utf-8");
		response.getWriter().print(content);
	}

	/**
	 * The annotation names the formId parameter as the business id and VISIT as the required
	 * resource permission.
	 */
	@RequestMapping(value = "/form/getFormTemplatePath.wf")
	@HRequiresPermissions(bizId = "formId", resource = ResourceAuthEnum.VISIT)
	public String getFormTemplatePath(HttpServletRequest request, HttpServletResponse response) {
		String formId = request.getParameter("formId");
		if (!StringUtil.hasValue(formId)) {
			formId = request.getParameter("formid");

			if (!StringUtil.hasValue(formId)) {
				formId = request.getParameter("FORMID");

			}
		}
		String path = formService.getFormTemplatePath(formId);
		// For example, "/a/b.wf" with form F1 becomes "/a/b.wf?formId=F1", while "/a/b.wf?x=1"
		// becomes "/a/b.wf?x=1&formId=F1".
		if (StringUtil.hasValue(path) && path.contains("?")) {
			path += "&";
		} else {
			path += "?";
		}
		path += "formId=" + formId;
		// The forward: prefix makes Spring MVC dispatch the request server-side to that path
		// instead of resolving a view name.
		return "forward:" + path;
	}

	private Map<String, String> getUserInfo() {
		String userId = HorizonCore.USER_ID.value();
		String userName = HorizonCore.USER_NAME.value();
		String deptId = HorizonCore.DEPT_ID.value();
		String deptName = HorizonCore.DEPT_NAME.value();
		// The data source type is set to the tenant identifier before the role lookup, so the
		// roles are read under the current tenant.
		DataSourceContextHolder.setDataSourceType(HorizonCore.TENANT_IDENTIFIER.value());
        List<RoleModel> roleList = roleApi.findRolesByUserId(userId);
        StringBuilder roleCode = new StringBuilder();
        // Every role code is followed by ";", so the string ends with a separator whenever the
        // user has at least one role.
        for(RoleModel roleModel:roleList){
        	roleCode.append(roleModel.getRoleCode()).append(";");
        }
		// switchDel carries the raw attachment.delete configuration value to the template
		// unchanged.
		String switchDel = AppConfig.get("configuration", "attachment.delete");
		Map<String, String> map = Maps.newHashMap();
		map.put("user_id", userId);
		map.put("user_name", userName);
		map.put("dept_id", deptId);
		map.put("dept_name", deptName);
		map.put("role_code", roleCode.toString());
		map.put("switchDel", switchDel);
		return map;
	}

	private Map<String, Object> getBaseDataMap() {
		Map<String, Object> dataMap = Maps.newHashMap();
		String path = req.getContextPath();
		// The front, assets and URL-prefix values are prefixed with the context path, but
		// urlSuffix is not; for example, context /app with front path /front gives /app/front.
		String frontPath = path + HorizonPorps.getFrontPath();
		String assetsPath = path + HorizonPorps.getAssertPath();
		String urlPrefix = path + HorizonPorps.getUrlPrefix(); 
		String urlSuffix = HorizonPorps.getUrlSuffix();
		String graphic = AppConfig.get("configuration", "form.graphicType");

		dataMap.put("path", path);
		dataMap.put("frontPath", frontPath);
		dataMap.put("assetsPath", assetsPath);
		dataMap.put("urlPrefix", urlPrefix);
		dataMap.put("urlSuffix", urlSuffix);
		dataMap.put("graphic", graphic);
		return dataMap;
	}

}
