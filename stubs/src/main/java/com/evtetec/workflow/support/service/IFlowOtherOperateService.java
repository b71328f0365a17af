/* Stand-in for the workflow engine's hook interface com.evtetec.workflow.support.service.IFlowOtherOperateService (the engine is not here). */
package com.evtetec.workflow.support.service;

import com.evtetec.wf.bean.WorkParaBean;
import com.evtetec.workflow.support.model.FlowAction;
import com.evtetec.workflow.support.model.FlowResult;

import javax.servlet.http.HttpServletRequest;

import org.springframework.ui.Model;

public interface IFlowOtherOperateService {

	boolean beforeActionExecute(HttpServletRequest request, FlowAction flowAction, WorkParaBean workParaBean);

	boolean afterOpenExecute(Model model, FlowResult flowResult);

	boolean beforeSubmitFormExecute(HttpServletRequest request, WorkParaBean workParaBean);
}
