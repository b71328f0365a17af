/*
 * Forwards form-data reads and writes to Access against the database named by dbIdentifier. Both
 * read methods build a one-element condition list that holds only dataId and run selectSql with
 * it. getData returns a single row map, and getDataList returns every matching row.
 */
package com.evtetec.template.data.dao.impl;

import com.google.common.collect.Lists;
import com.evtetec.db.Access;
import com.evtetec.template.data.dao.IFormDataDao;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public class FormDataDaoImpl implements IFormDataDao {

    @Override
    public Map getData(String selectSql, String dataId, String dbIdentifier) {
        List<String> lstConditions = Lists.newArrayList();
        lstConditions.add(dataId);
        return Access.getSingleMap(selectSql, lstConditions, dbIdentifier);
    }

    @Override
    public List<Map> getDataList(String selectSql, String dataId, String dbIdentifier) {
        List<String> lstConditions = Lists.newArrayList();
        lstConditions.add(dataId);
        return Access.getMultiMap(selectSql, lstConditions, dbIdentifier);
    }

    @Override
    public boolean saveData(Map<String, List<Object>> dataMap, String dbIdentifier) {
        // dataMap is handed to Access unchanged, and its boolean result is returned as is.
        return Access.executeMultiUpdate(dataMap, dbIdentifier);
    }

}
