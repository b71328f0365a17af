/*
 * Reads the business tables linked to the given forms by joining TFR_HORIZON_FORM_TABLE with
 * TF_HORIZON_TABLE for the current tenant, returning each link together with its table's
 * DBIDENTIFIER. The form ids are bound as parameters in the order given.
 */
package com.evtetec.template.form.dao.impl;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.evtetec.core.HorizonCore;
import com.evtetec.db.Access;
import com.evtetec.template.form.dao.ITableRelationsDao;
import com.evtetec.template.form.entity.TableRelations;
import com.evtetec.template.util.FormSqlUtil;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class TableRelationsDaoImpl implements ITableRelationsDao {
    /**
     * 根据FormIDS批量查询业务表
     *
     * @param formIds 表单IDS
     * @return 业务表
     */
    @Override
    public List<TableRelations> getTableRelations(String... formIds) {
        // A null array fails fast with NullPointerException before any SQL is built; an empty
        // array is not rejected here.
        Preconditions.checkNotNull(formIds);
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("SELECT T.ID,T.FORMID,T.RTABLENAME ,T.RFIELDNAME,T.TABLEID, A.DBIDENTIFIER FROM TFR_HORIZON_FORM_TABLE T, TF_HORIZON_TABLE A WHERE T.TABLEID = A.ID AND ");
        // The condition is sized by the number of ids, and the ids are then bound in the same
        // order.
        sqlBuilder.append(FormSqlUtil.inSql("T.FORMID", formIds.length));

        List<String> lstConditions = Lists.newArrayList(formIds);
        String identifier = HorizonCore.TENANT_IDENTIFIER.value();

        return Access.getMultiObject(sqlBuilder.toString(), lstConditions, TableRelations.class,identifier);
    }
}
