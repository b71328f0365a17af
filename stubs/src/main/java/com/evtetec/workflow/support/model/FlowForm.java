/* Stand-in for the workflow engine's step form com.evtetec.workflow.support.model.FlowForm (all properties String; the engine is not here). */
package com.evtetec.workflow.support.model;

public class FlowForm {

	private String formId;
	private String formType;
	private String formDataId;
	/** field-auth id, or allreadonly / alleditable */
	private String formAuthId;
	/** comma-separated button ids */
	private String formButton;

	public String getFormId() { return formId; }
	public void setFormId(String formId) { this.formId = formId; }
	public String getFormType() { return formType; }
	public void setFormType(String formType) { this.formType = formType; }
	public String getFormDataId() { return formDataId; }
	public void setFormDataId(String formDataId) { this.formDataId = formDataId; }
	public String getFormAuthId() { return formAuthId; }
	public void setFormAuthId(String formAuthId) { this.formAuthId = formAuthId; }
	public String getFormButton() { return formButton; }
	public void setFormButton(String formButton) { this.formButton = formButton; }
}
