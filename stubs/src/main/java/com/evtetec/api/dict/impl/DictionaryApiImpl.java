/* Stand-in for the platform's dictionary API (reads TO_HORIZON_PLATFORM_DICT; the platform is not here). */
package com.evtetec.api.dict.impl;

import com.evtetec.api.dict.IDictionaryApi;
import com.evtetec.api.model.DictionaryModel;
import com.evtetec.core.HorizonCore;
import com.evtetec.db.Access;

import java.util.Collections;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class DictionaryApiImpl implements IDictionaryApi {

	@Override
	public DictionaryModel getDictById(String dictId) {
		return Access.getSingleObject("SELECT ID,DICT_CODE,DICT_NAME,DICT_VALUE FROM TO_HORIZON_PLATFORM_DICT WHERE ID=?",
				Collections.singletonList(dictId), DictionaryModel.class, HorizonCore.TENANT_IDENTIFIER.value());
	}

	@Override
	public List<DictionaryModel> findChildrenDictsByCode(String dictCode) {
		String sql = "SELECT C.ID,C.DICT_CODE,C.DICT_NAME,C.DICT_VALUE FROM TO_HORIZON_PLATFORM_DICT C, TO_HORIZON_PLATFORM_DICT P"
				+ " WHERE C.PARENT_ID=P.ID AND P.DICT_CODE=? ORDER BY C.ORDER_NO, C.ID";
		return Access.getMultiObject(sql, Collections.singletonList(dictCode), DictionaryModel.class, HorizonCore.TENANT_IDENTIFIER.value());
	}
}
