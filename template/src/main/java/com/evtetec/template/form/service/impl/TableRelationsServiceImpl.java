/*
 * Groups the related-table rows by form id and gives the current tenant code as data source to any
 * row that has none. When the DAO returns nothing, an empty map is returned rather than null, so
 * callers can test isEmpty directly.
 */
package com.evtetec.template.form.service.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.evtetec.core.HorizonCore;
import com.evtetec.template.form.dao.ITableRelationsDao;
import com.evtetec.template.form.entity.TableRelations;
import com.evtetec.template.form.service.ITableRelationsService;
import com.evtetec.utils.StringUtil;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>Description: 多关联表接口实现类</p>
 */
@Service
public class TableRelationsServiceImpl implements ITableRelationsService {
	@Autowired
	protected ITableRelationsDao tableRelationsDao;

	@Override
	public Map<String, List<TableRelations>> getTableRelations(String... formIds) {

		// 获得多关联表的内容
		List<TableRelations> tableRelLists = tableRelationsDao.getTableRelations(formIds);
		Map<String, List<TableRelations>> tableRelMap = Maps.newHashMap();
		if(null==tableRelLists||tableRelLists.isEmpty()){
			return tableRelMap;
		}
		for (TableRelations relations : tableRelLists) {
			
			String identifier = relations.getDbidentifier();
			// A relation without a data source identifier uses the current tenant code.
			if(!StringUtil.hasValue(identifier)){
				relations.setDbidentifier(HorizonCore.TENANT_CODE.value());
			}
			String formId = relations.getFormid();
			// Gets or creates the list for the form id; rows for a form keep the DAO's order.
			List<TableRelations> tbrList = tableRelMap.get(formId);
			tbrList = (null == tbrList) ? Lists.<TableRelations>newArrayList() : tbrList;
			tbrList.add(relations);
			tableRelMap.put(formId, tbrList);
		}

		return tableRelMap;
	}


}
