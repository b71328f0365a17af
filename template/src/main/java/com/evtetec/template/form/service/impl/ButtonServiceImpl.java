/*
 * Loads the buttons for the given form definition IDs through the injected DAO. It groups them
 * into a multimap keyed by each button's form ID, keeping the DAO's order within each group.
 */
package com.evtetec.template.form.service.impl;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.evtetec.template.form.dao.IButtonDao;
import com.evtetec.template.form.entity.FormButton;
import com.evtetec.template.form.service.IButtonService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ButtonServiceImpl implements IButtonService {

	@Autowired
	private IButtonDao buttonDao;

	/**
	 * 获取指定表单定义ID下的所有按钮
	 * 
	 * @param formIds
	 *            表单定义ID数组
	 * @return
	 */
	@Override
	public ListMultimap<String, FormButton> getFormButtons(String... formIds) {
		// A null or empty DAO result returns this empty multimap, never null.
		ListMultimap<String, FormButton> mapFormButtons = ArrayListMultimap.create();
		List<FormButton> formButtons = buttonDao.getFormButtons(formIds);
		if (null != formButtons && !formButtons.isEmpty()) {
			for (FormButton formButton : formButtons) {
				String formId = formButton.getFormid();
				// Duplicate keys accumulate, so buttons A and B of form f1 and C of f2 give
				// f1→[A,B], f2→[C].
				mapFormButtons.put(formId, formButton);
			}
		}
		return mapFormButtons;
	}
}
