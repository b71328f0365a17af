/*
 * Loads a form's stored HTML from the htmlcode blob of TF_Horizon_form_html for the current tenant
 * and decodes it as UTF-8, returning an empty string when no content comes back.
 */
package com.evtetec.template.form.dao.impl;

import com.evtetec.core.HorizonCore;
import com.evtetec.db.Access;
import com.evtetec.template.form.dao.IFormHtmlDao;

import java.io.UnsupportedEncodingException;

import org.springframework.stereotype.Repository;

@Repository
public class FormHtmlDao implements IFormHtmlDao{
	@Override
	public String getHtmlCode(String formId) {

		String identifier = HorizonCore.TENANT_IDENTIFIER.value();
		// single quotes are doubled so the id stays inside the SQL string literal
		String conditions = "formid='"+String.valueOf(formId).replace("'", "''")+"' and data_type='HTML'";
		// The condition text is passed inline rather than as bound parameters, which is why the
		// quotes are doubled above.
		byte[] contents = Access.getBlobContentBytes("TF_Horizon_form_html", "htmlcode", conditions,identifier);
		String html="";
		try {
			html = null ==contents?"":new String(contents,"UTF-8");
		} catch (UnsupportedEncodingException e) {

			// On this failure the method still returns, with html left as the empty string.
			e.printStackTrace();
		}
		return html;
	}

}
