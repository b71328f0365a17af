/* Stand-in for the workflow engine (a host that is not rebuilt here): opens and submits a step over HTTP and
 * calls every IFlowOtherOperateService bean as the engine does. */
package com.evtetec.workflow.support.engine;

import com.evtetec.db.Access;
import com.evtetec.wf.bean.WorkParaBean;
import com.evtetec.wf.tools.JSONUtil;
import com.evtetec.workflow.support.model.FlowForm;
import com.evtetec.workflow.support.model.FlowNode;
import com.evtetec.workflow.support.model.FlowResult;
import com.evtetec.workflow.support.service.IFlowOtherOperateService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.BeanFactoryUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ExtendedModelMap;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

import static org.springframework.web.util.HtmlUtils.htmlEscape;

@Controller
@RequestMapping("/workflow")
public class WorkflowEngineController {

	@Autowired
	private ApplicationContext context;

	/**
	 * Opens a step: formId (comma-separated for several forms), dataId (the work's row, absent for a new one),
	 * workId, trackId, formAuthId and formButton of the step. Shows what the hooks put into the model, or the
	 * flow message.
	 */
	@RequestMapping("/open.wf")
	public void open(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String dataId = request.getParameter("dataId");
		String formIdList = request.getParameter("formId");
		List<FlowForm> flowForms = new ArrayList<>();
		for (String formId : formIdList == null ? new String[0] : formIdList.split(",")) {
			FlowForm flowForm = new FlowForm();
			flowForm.setFormId(formId);
			flowForm.setFormDataId(dataId);
			flowForm.setFormAuthId(request.getParameter("formAuthId"));
			flowForm.setFormButton(request.getParameter("formButton"));
			flowForms.add(flowForm);
		}
		FlowNode flowNode = new FlowNode();
		flowNode.setTrackId(request.getParameter("trackId"));
		FlowResult flowResult = new FlowResult();
		flowResult.setWorkId(request.getParameter("workId"));
		flowResult.setFlowNode(flowNode);
		flowResult.setHasForm(String.valueOf(!flowForms.isEmpty()));
		flowResult.setFlowForms(flowForms);
		Model model = new ExtendedModelMap();
		model.addAttribute("dataId", dataId);
		for (IFlowOtherOperateService hook : hooks()) {
			hook.afterOpenExecute(model, flowResult);
		}

		StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>workflow step</title></head><body>\n");
		if (flowResult.getFlowMsg() != null) {
			html.append("<p id=\"flowMsg\">").append(htmlEscape(flowResult.getFlowMsg())).append("</p>\n");
		} else {
			Map<String, Object> attrs = model.asMap();
			Map<?, ?> bodys = (Map<?, ?>) attrs.get("bodys");
			// the bodies carry FORMID, {formId}_TABLENAME, {formId}_ID and USER_ID; the engine adds the work's row:
			// the given one, or a new id for a new work (the forms insert under it)
			String workData = dataId == null || dataId.isEmpty() ? Access.getUUID() : dataId;
			html.append("<form method=\"post\" action=\"submit.wf\">\n");
			for (FlowForm flowForm : flowForms) {
				Object body = bodys == null ? null : bodys.get(flowForm.getFormId());
				if (body != null) {
					html.append(hidden(flowForm.getFormId() + "_WORKFLOW_DATA", workData));
					html.append(body).append('\n');
				}
			}
			html.append("<input type=\"submit\" value=\"submit\">\n</form>\n");
			html.append("<p>isSecretLevel: ").append(attrs.get("isSecretLevel")).append("</p>\n");
			if (attrs.get("historyRecords") != null) {
				html.append("<pre id=\"historyRecords\">").append(htmlEscape(attrs.get("historyRecords").toString())).append("</pre>\n");
			}
			if (attrs.get("scripts") != null) {
				html.append("<script>").append(attrs.get("scripts")).append("</script>\n");
			}
		}
		html.append("</body></html>");
		response.setContentType("text/html;charset=utf-8");
		response.getWriter().print(html);
	}

	/**
	 * Submits a step with its posted fields: collects the forms' SQL through the hooks, runs it per database
	 * identifier and answers the result with each form's {formId}_ID.
	 */
	@SuppressWarnings("unchecked")
	@ResponseBody
	@RequestMapping(value = "/submit.wf", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
	public String submit(HttpServletRequest request) {
		WorkParaBean workParaBean = new WorkParaBean();
		boolean result = true;
		for (IFlowOtherOperateService hook : hooks()) {
			result = result && hook.beforeSubmitFormExecute(request, workParaBean);
		}
		Map<String, Map<String, List<Object>>> innerForm = (Map<String, Map<String, List<Object>>>) workParaBean.getOtherPara("innerForm");
		if (result && innerForm != null) {
			for (Map.Entry<String, Map<String, List<Object>>> entry : innerForm.entrySet()) {
				result = Access.executeMultiUpdate(entry.getValue(), entry.getKey());
				if (!result) {
					break;
				}
			}
		}
		Map<String, Object> answer = new LinkedHashMap<>();
		answer.put("result", result);
		String[] formIds = request.getParameterValues("FORMID");
		for (String formId : formIds == null ? new String[0] : formIds) {
			answer.put(formId + "_ID", workParaBean.getOtherPara(formId + "_ID"));
		}
		return JSONUtil.toJson(answer);
	}

	private Collection<IFlowOtherOperateService> hooks() {
		return BeanFactoryUtils.beansOfTypeIncludingAncestors(context, IFlowOtherOperateService.class).values();
	}

	private static String hidden(String name, String value) {
		return "<input type=\"hidden\" name=\"" + htmlEscape(name) + "\" value=\"" + htmlEscape(value == null ? "" : value) + "\">\n";
	}
}
