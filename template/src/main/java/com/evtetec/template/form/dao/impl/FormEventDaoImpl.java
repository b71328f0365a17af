/*
 * Fetches every event row in TS_HORIZON_EVENT whose OBJID is one of the given form ids and maps it
 * onto FormEvent. The query runs against the current tenant's database.
 */
package com.evtetec.template.form.dao.impl;

import com.google.common.collect.Lists;
import com.evtetec.core.HorizonCore;
import com.evtetec.db.Access;
import com.evtetec.template.form.dao.IFormEventDao;
import com.evtetec.template.form.entity.FormEvent;
import com.evtetec.template.util.FormSqlUtil;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * <b>function:</b>表单事件dao实现类
 * @file FormEventDaoImpl.java
 * @package com.evtetec.template.form.dao.impl
 */
@Repository
public class FormEventDaoImpl implements IFormEventDao {
    @Override
    public List<FormEvent> getFormEvents(String... formIds) {
        StringBuilder sqlBuilder=new StringBuilder();
        sqlBuilder.append("SELECT * FROM TS_HORIZON_EVENT WHERE ");
        // Events are matched on OBJID. The ids are bound below in the given order, one for each
        // placeholder of the IN clause.
        sqlBuilder.append(FormSqlUtil.inSql("OBJID",formIds.length));
        List<String> lstConditions = Lists.newArrayList(formIds);
        String identifier= HorizonCore.TENANT_IDENTIFIER.value();
        return Access.getMultiObject(sqlBuilder.toString(),lstConditions,FormEvent.class,identifier);
    }
}
