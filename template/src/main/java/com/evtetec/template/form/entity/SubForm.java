/*
 * Form variant whose field and button lists live in fields declared here. Its overriding accessors
 * read and write these, so on a SubForm the inherited lists stay null.
 */
package com.evtetec.template.form.entity;

import java.util.List;

public class SubForm extends Form {
	
	private static final long serialVersionUID = -3263796278330291323L;
	
	/**
	 * These fields have the same names and types as private fields in Form but are separate
	 * storage, so both pairs exist in every SubForm.
	 */
	private List<FormField> formFields;
	private List<FormButton> formButtons;

	@Override
	public List<FormField> getFormFields() {
		return formFields;
	}

	@Override
	public void setFormFields(List<FormField> formFields) {
		this.formFields = formFields;
	}

	@Override
	public List<FormButton> getFormButtons() {
		return formButtons;
	}

	@Override
	public void setFormButtons(List<FormButton> formButtons) {
		this.formButtons = formButtons;
	}

	
	
}
