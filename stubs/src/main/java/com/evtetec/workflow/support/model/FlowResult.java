/* Stand-in for the workflow engine's open result com.evtetec.workflow.support.model.FlowResult (the engine is not here). */
package com.evtetec.workflow.support.model;

import java.util.List;

public class FlowResult {

	private String workId;
	private FlowNode flowNode;
	private String openType;
	/** "true" when the step has forms */
	private String hasForm;
	private List<FlowForm> flowForms;
	private String flowMsg;

	public String getWorkId() { return workId; }
	public void setWorkId(String workId) { this.workId = workId; }
	public FlowNode getFlowNode() { return flowNode; }
	public void setFlowNode(FlowNode flowNode) { this.flowNode = flowNode; }
	/** Non-null when the step asks the user to choose the next steps; the stand-in has no such steps. */
	public List<String> getSelectNodes() { return null; }
	public String getOpenType() { return openType; }
	public void setOpenType(String openType) { this.openType = openType; }
	public String getHasForm() { return hasForm; }
	public void setHasForm(String hasForm) { this.hasForm = hasForm; }
	public List<FlowForm> getFlowForms() { return flowForms; }
	public void setFlowForms(List<FlowForm> flowForms) { this.flowForms = flowForms; }
	public String getFlowMsg() { return flowMsg; }
	public void setFlowMsg(String flowMsg) { this.flowMsg = flowMsg; }
}
