/*
 * Filters a form's buttons down to those the current user may use, returning a new list in input
 * order and an empty list when no buttons are given. One overload asks the permission service for
 * the user's visit-authorised form-button ids. The other takes an id string from the caller, as
 * the workflow form path does, and returns nothing when that string is blank.
 */
package com.evtetec.template.form.service.impl;

import com.google.common.collect.Lists;
import com.evtetec.core.HorizonCore;
import com.evtetec.platform.constants.permission.ResourceAuthEnum;
import com.evtetec.platform.constants.permission.ResourceAuthGroupEnum;
import com.evtetec.platform.permission.service.api.ResourceAuthValidate;
import com.evtetec.template.form.entity.FormButton;
import com.evtetec.template.form.service.IButtonAuthService;
import com.evtetec.utils.StringUtil;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class ButtonAuthServiceImpl implements IButtonAuthService {

	@Override
	public List<FormButton> findAuthFormButton(List<FormButton> formButtons) {
		List<FormButton> buttons = Lists.newArrayList();
		if(formButtons == null || formButtons.isEmpty()) {
			return buttons;
		}
		/**
		 * 获取有访问权限的按钮
		 */
		List<String> authButtons = getAuthFormButtonIds();
		for(FormButton button : formButtons) {
			String id = button.getId();
			// Checked against the id list fetched once above, not once per button.
			if(authButtons.contains(id)) {
				buttons.add(button);
			}
		}
		return buttons;
	}

	@Override
	public List<FormButton> findAuthFormButton(List<FormButton> formButtons, String authButtonIds) {
		List<FormButton> buttons = Lists.newArrayList();
		if(!StringUtil.hasValue(authButtonIds) || formButtons == null || formButtons.isEmpty()) {
			return buttons;
		}
		for(FormButton button : formButtons) {
			String id = button.getId();
			// A button is kept when its id occurs in the string, e.g. "AA,BB" keeps buttons AA and
			// BB.
			if(authButtonIds.contains(id)) {
				buttons.add(button);
			}
		}
		return buttons;
	}
	
	/**
	 * Asks only about the FORMBUTTON resource group with the VISIT right for the logged-in user.
	 */
	private List<String> getAuthFormButtonIds() {
		List<String> formBtn = Lists.newArrayList();
		formBtn.add(ResourceAuthGroupEnum.FORMBUTTON.getCode());
		return ResourceAuthValidate.findUserResourceAuthList(HorizonCore.USER_ID.value(), ResourceAuthEnum.VISIT.getCode(), formBtn);
	}

}
