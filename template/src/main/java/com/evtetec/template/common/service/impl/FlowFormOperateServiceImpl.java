/*
 * Runs a workflow hook that only acts after a flow is opened; the before-action and before-submit
 * hooks return true without doing anything. After opening, it skips trace nodes of a selection
 * step and flows without forms. Otherwise it turns each remaining FlowForm bean into a string map,
 * stamping it with the model's dataId, and hands the list to the form service for analysis. If the
 * analysis grants access, every returned entry is copied into the model. If it denies access, the
 * current work track is closed and the flow result carries a "no permission to view this flow"
 * message instead.
 */
package com.evtetec.template.common.service.impl;

import com.google.common.base.Objects;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.evtetec.core.HorizonCore;
import com.evtetec.template.form.service.IFlowFormService;
import com.evtetec.utils.StringUtil;
import com.evtetec.wf.bean.WorkParaBean;
import com.evtetec.workflow.support.model.FlowAction;
import com.evtetec.workflow.support.model.FlowForm;
import com.evtetec.workflow.support.model.FlowResult;
import com.evtetec.workflow.support.service.IFlowOtherOperateService;
import com.evtetec.workflow.support.service.IFlowSupportService;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.cglib.beans.BeanMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.ui.Model;

@Service
public class FlowFormOperateServiceImpl implements IFlowOtherOperateService {

	@Autowired
	private IFlowFormService flowFormService;
	@Autowired
	private IFlowSupportService flowSupportService;

	@Override
	public boolean beforeActionExecute(HttpServletRequest req,
			FlowAction flowAction, WorkParaBean workParaBean) {
		return true;
	}

	@Override
	public boolean afterOpenExecute(Model model, FlowResult flowResult) {
		//进行安全保密性判断，如果不成功，该流程标题为”您没有权限查看此流程的信息“
		//判断当前节点是否为选择环节的追溯节点,如果是则直接返回
		boolean choiceTrack = null != flowResult.getSelectNodes() && Objects.equal(flowResult.getOpenType(), "false");
		// hasForm must be the string "true", so null or any other value skips all form handling
		// and the method still returns true.
		if(!choiceTrack && Objects.equal(flowResult.getHasForm(), "true")){
			//有表单
			List<FlowForm> forms = flowResult.getFlowForms();
			if(forms != null && !forms.isEmpty()){
				List<Map<String,String>> formInfos = Lists.newArrayList();
				for(FlowForm flowForm : forms){
					String formId = flowForm.getFormId();
					String formType = flowForm.getFormType();
					//jsp不需要查询
					if(Objects.equal(formType, "JSP") || formId.equals("FlowTrack")){
						continue;
					}
					// If the model has no "dataId" or it is empty, the form keeps whatever
					// formDataId it already had.
					Map<String, Object> dataMap = model.asMap();
					String dataId = (String)dataMap.get("dataId");
					if(StringUtil.hasValue(dataId)){
						flowForm.setFormDataId(dataId);
					}
					formInfos.add(beanToMap(flowForm));
				}
				// If every form was skipped, no analysis runs and no permission decision is made.
				if(!formInfos.isEmpty()){
					//保密性判断如果没有权限值为false
					Map<String, Object> formInfoMap = flowFormService.getAnalysisFlowForm(formInfos);
					// The analysis result must contain "isSecretLevel" as a Boolean, because it is
					// unboxed directly; a missing key would fail here.
					boolean isSecretLevel = (boolean) formInfoMap.get("isSecretLevel");
					if(isSecretLevel){
						//有权限
						//返回值放在model 中进行处理
						for(Map.Entry<String, Object> entry : formInfoMap.entrySet()){
							// All entries are copied, including "isSecretLevel" itself, so the
							// view can read every analysis value by its key.
							model.addAttribute(entry.getKey(), entry.getValue());
						}
					}else{
						//没有权限
						flowSupportService.close(flowResult.getWorkId(), flowResult.getFlowNode().getTrackId(), HorizonCore.USER_ID.value());
						flowResult.setOpenType(null);
						flowResult.setFlowMsg("您没有权限查看此流程的信息");
					}
				}
			}
		}
		return true;
	}

	@Override
	public boolean beforeSubmitFormExecute(HttpServletRequest request,
			WorkParaBean workParaBean) {
		return true;
	}

	/**
	 * 获得bean的参数的map
	 * @param object
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private Map<String,String> beanToMap(Object object){
		BeanMap beanMap = BeanMap.create(object);
		Map<String,String> map = Maps.newHashMap();
		// Every bean property becomes a key. Null property values are kept as null entries rather
		// than dropped.
		if(beanMap != null){
			for(Object key : beanMap.keySet()){
				String value = null;
				Object obj = beanMap.get(key);
				if(obj !=null){
					value = (String) beanMap.get(key);
				}
				map.put(key.toString(), value);
			}
		}
		return map;
	}
}
