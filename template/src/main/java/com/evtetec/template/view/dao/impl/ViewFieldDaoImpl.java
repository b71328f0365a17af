/*
 * Runs field lookups as SQL through Access: a view's field rows ordered by FIELD_ORDER, and field
 * metadata built with one query per table name, with the results concatenated in key order.
 */
package com.evtetec.template.view.dao.impl;

import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.evtetec.db.Access;
import com.evtetec.template.view.dao.IViewFieldDao;
import com.evtetec.template.view.entity.ViewField;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public class ViewFieldDaoImpl implements IViewFieldDao {

	@Override
	public List<ViewField> getViewFieldsByViewId(String viewId, String dbIdentifier) {
		String sql = "SELECT * FROM TF_HORIZON_VIEW_FIELD WHERE VIEWID=? ORDER BY FIELD_ORDER";
		List list=Lists.newArrayList();
		list.add(viewId);
		return Access.getMultiObject(sql, list, ViewField.class, dbIdentifier);
	}

	@Override
	public List<Map> getFieldsInfoByTableName(ListMultimap<String, ViewField> viewFieldGroup, String dbIdentifier){
		// Stays null, so the method returns null rather than an empty list when the multimap is
		// null or empty.
		List<Map> fieldList = null;
		if(null != viewFieldGroup && !viewFieldGroup.isEmpty()){			
			fieldList = Lists.newArrayList();			
			for (String tableName : viewFieldGroup.keySet()) {
				StringBuilder sql = new StringBuilder();
				List<String> sqlPara = new ArrayList<String>();				
				sql.append("SELECT T.TABLENAME,TF.FIELDNAME,TF.INPUTTYPE,TF.DICTID,TF.SELECTTYPE FROM TF_HORIZON_TABLE T,TF_HORIZON_TABLE_FIELD TF ");
				sql.append(" WHERE T.ID= TF.TABLEID AND T.TABLENAME = ? ");				
				sqlPara.add(tableName);				
				List<ViewField> viewFields = viewFieldGroup.get(tableName);
				if(null != viewFields && viewFields.size()>0){
					// Limits the table's query to the field names listed under that table.
					sql.append(" AND TF.FIELDNAME IN (");
					for(ViewField viewField : viewFields){
						sql.append("?,");
						// Binds the part after the first dot, so ORDERS.PRICE binds PRICE; a name
						// with no dot throws ArrayIndexOutOfBoundsException.
						sqlPara.add(viewField.getFieldname().split("\\.")[1]);
					}
					// Removes the trailing comma, so three fields give IN (?,?,?).
					sql.deleteCharAt(sql.lastIndexOf(","));
					sql.append(") ");
				}				
				sql.append("ORDER BY TF.FIELD_ORDER");				
				// Each table's rows follow the previous table's rows, each block sorted by
				// FIELD_ORDER.
				fieldList.addAll(Access.getMultiMap(sql.toString(), sqlPara, dbIdentifier));
			}
		}
		return fieldList;
	}
}
