/*
 * Workflow hook that, before a flow form is submitted, puts the gathered form data and SQL and
 * each form's workflow data value into the flow parameters. The action and open hooks do nothing
 * and let the flow continue.
 */
package com.evtetec.template.form.service.impl;

import com.evtetec.template.form.service.IFlowFormService;
import com.evtetec.wf.bean.WorkParaBean;
import com.evtetec.workflow.support.model.FlowAction;
import com.evtetec.workflow.support.model.FlowResult;
import com.evtetec.workflow.support.service.IFlowOtherOperateService;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.ui.Model;

/**
 * 流程表单提交时调用
 * 用于保存流程相关的表单
 *
 */
@Service
public class FlowSubmitFormOperateServiceImpl implements IFlowOtherOperateService {
	@Autowired
	private IFlowFormService flowFormService;
	
	public boolean beforeActionExecute(HttpServletRequest request, FlowAction flowAction,WorkParaBean workParaBean) {
		return true;
	}

	public boolean afterOpenExecute(Model model, FlowResult result) { 
		return true;
	}
	
	/**
	 * 提交表单前，收集表单数据及SQL并放入流程参数中
	 */
	public boolean beforeSubmitFormExecute(HttpServletRequest request,WorkParaBean workParaBean) {
		Map<String, String[]> paraMap = request.getParameterMap();
		Map<String, Map<String, List<Object>>> sqlMap = flowFormService.getFormDataAndSql(paraMap);
		if (null != sqlMap && !sqlMap.isEmpty()) {
			// Stored under "innerForm" only when some form produced data.
			workParaBean.putOtherPara("innerForm", sqlMap);
		}
		String[] formIds = paraMap.get("FORMID");
		if(formIds != null && formIds.length > 0) {
			for(String formId : formIds) {
				// E.g. form F1 puts the first value of request parameter "F1_WORKFLOW_DATA" under
				// key "F1_ID"; forms without that parameter are skipped.
				String key = formId + "_ID";
				String[] arr = paraMap.get(formId + "_WORKFLOW_DATA");
				if(null != arr && arr.length > 0) {
					String val = arr[0];
					workParaBean.putOtherPara(key, val);
				}
			}
		}
		// Returns true in every case, so this hook never stops the submission.
		return true;
	}
}
