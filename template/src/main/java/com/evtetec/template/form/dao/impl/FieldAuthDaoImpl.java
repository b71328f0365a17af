/*
 * Fetches the field permission rows for one or more forms from the current tenant's database and
 * maps them onto FieldAuth. These rows hold the editable, checked, hidden and read-only field
 * settings.
 */
package com.evtetec.template.form.dao.impl;

import com.google.common.collect.Lists;
import com.evtetec.core.HorizonCore;
import com.evtetec.db.Access;
import com.evtetec.template.form.dao.IFieldAuthDao;
import com.evtetec.template.form.entity.FieldAuth;
import com.evtetec.template.util.FormSqlUtil;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * <b>function:</b>表单字段权限dao实现类
 * @file FieldAuthDaoImpl.java
 * @package com.evtetec.template.form.dao.impl
 */
@Repository
public class FieldAuthDaoImpl implements IFieldAuthDao {


    @Override
    public List<FieldAuth> getFieldAuths(String... formIds) {
        StringBuilder builder=new StringBuilder();
        builder.append(" SELECT T.ID, T.FORMID, T.TABLEID, T.AUTH_NAME, T.AUTH_CODE, T.EDITFIELD, T.CHECKFIELD, T.HIDDENFIELD, T.READFIELD, T.AUTHFLAG");
        builder.append(" FROM TF_HORIZON_WORKFORM_FIELDAUTH T WHERE ");
        // Only the number of form ids goes into the clause, so a null array throws a
        // NullPointerException here. The ids are bound below in the same order.
        builder.append(FormSqlUtil.inSql("T.FORMID ",formIds.length));
        String sql=builder.toString();

        List<String> lstConditions = Lists.newArrayList(formIds);
        String identifier= HorizonCore.TENANT_IDENTIFIER.value();
        return Access.getMultiObject(sql,lstConditions,FieldAuth.class,identifier);
    }
}
