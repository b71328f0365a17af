package com.evtetec.template.form.service;

import com.evtetec.template.form.entity.FormButton;

import java.util.List;

/**
 * Filters form buttons down to those allowed for the current user or by a given id string.
 */
public interface IButtonAuthService {
	/**
	 * 查询用户有权限的表单按钮集合
	 * @param formButtons
	 * @return
	 */
	List<FormButton> findAuthFormButton(List<FormButton> formButtons);
	
	/**
	 * 查询用户有权限的表单按钮集合
	 * @param formButtons
	 * @param authButtonIds
	 * @return
	 */
	List<FormButton> findAuthFormButton(List<FormButton> formButtons, String authButtonIds);
}
