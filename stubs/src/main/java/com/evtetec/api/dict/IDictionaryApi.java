/* Stand-in for the platform's dictionary API com.evtetec.api.dict.IDictionaryApi (the platform is not here). */
package com.evtetec.api.dict;

import com.evtetec.api.model.DictionaryModel;

import java.util.List;

public interface IDictionaryApi {

	DictionaryModel getDictById(String dictId);

	/** The items under the dictionary with this code, in order. */
	List<DictionaryModel> findChildrenDictsByCode(String dictCode);
}
