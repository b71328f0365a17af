/*
 * Stores and reads field change history rows in TF_HORIZON_FIELD_HISTORY through the Access
 * helper. save builds its batch with saveSql and passes it to Access.executeMultiUpdate. saveSql
 * maps the single insert statement to one parameter row per entity, and each row gets a newly
 * generated id. The two findModifys overloads read history back either for one form and data id
 * pair, ordered by CREATE_TIME descending, or for several pairs in one query, ordered by MODIFIED
 * descending.
 */
package com.evtetec.template.form.dao.impl;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.evtetec.db.Access;
import com.evtetec.template.form.dao.IFormFieldModifyDao;
import com.evtetec.template.form.entity.FieldModify;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public class FormFieldModifyDaoImpl implements IFormFieldModifyDao{
	
	
	/**
	 * The column order here is shared by the select and the insert, so the values added in saveSql
	 * must follow this same order.
	 */
	private static final String COMMONSQL = "ID,CREATOR,CREATOR_NAME,MODIFICATOR,MODIFICATOR_NAME,DATA_ID,FORM_ID,MODIFIED,HISTORY,CREATED";

	private static final String FINDSQL = "SELECT " + COMMONSQL + " FROM TF_HORIZON_FIELD_HISTORY WHERE FORM_ID=? AND DATA_ID=? ORDER BY CREATE_TIME DESC  ";

	/**
	 * Ten placeholders, one for each column in COMMONSQL.
	 */
	private static final String SAVESQL = "INSERT INTO TF_HORIZON_FIELD_HISTORY( " + COMMONSQL + " ) VALUES(?,?,?,?,?,?,?,?,?,?)";
	

	@Override
	public void save(List<FieldModify> datas) {
		Access.executeMultiUpdate(saveSql(datas));
	}
	
	
	@Override
	public Map<String, List<Object>> saveSql(List<FieldModify> datas){
		
		// Keyed by SQL text with a list of parameter rows, so every entity goes through the same
		// insert; an empty input list still maps SAVESQL to an empty row list.
		Map map=Maps.newHashMap();
		List<List<Object>> lists=Lists.newArrayList();
		
		for (FieldModify modify : datas) {
			List<Object> list=Lists.newArrayList();
			// The ID column gets a fresh value per row and is never taken from the entity.
			list.add(Access.getUUID());
			list.add(modify.getCreator()); 
			list.add(modify.getCreatorName());
			list.add(modify.getModificator());
			list.add(modify.getModificatorName());
			list.add(modify.getDataId());
			list.add(modify.getFormId());
			list.add(modify.getModified());
			list.add(modify.getHistory());
			list.add(modify.getCreated());
			lists.add(list);
		}
		map.put(SAVESQL, lists);
		return map;
	}


	@Override
	public List<FieldModify> findModifys(String formId, String dataId) {
		return Access.getMultiObject(FINDSQL, Lists.newArrayList(formId,dataId), FieldModify.class);
	}
	@Override
	public List<FieldModify> findModifys(List<FieldModify> historys) {

		// One form and data id pair per entry, so only the requested pairs match; for example
		// three entries give three pairs, so six parameters are needed.
		String[] strs=new String[historys.size()];
		Arrays.fill(strs,"(FORM_ID=? AND DATA_ID=?)");
		String pairConditions= Joiner.on(" OR ").join(strs);

		String sql="SELECT "+COMMONSQL+" FROM TF_HORIZON_FIELD_HISTORY WHERE ("+pairConditions+") ORDER BY MODIFIED DESC";
		List<Object> list= Lists.newArrayList();
		int len=historys.size();
		// The form ids are bound first, then each data id goes in after its form id, as the pairs read.
		for (int i = 0; i < len; i++) {
			list.add(historys.get(i).getFormId());
		}
		for (int i = 0; i < len; i++) {
			// Inserting at 2*i+1 interleaves the lists; for forms f0,f1 and data ids d0,d1, the
			// list goes from f0,f1 to f0,d0,f1 and then to f0,d0,f1,d1.
			list.add(2 * i + 1, historys.get(i).getDataId());
		}

		return Access.getMultiObject(sql,list,FieldModify.class);
	}
}
