/*
 * Reads form button rows from TF_HORIZON_FORM_BUTTON in the current tenant's database, either one
 * button by id or every button of a set of forms. Each query binds its values as positional
 * parameters and maps the rows onto FormButton.
 */
package com.evtetec.template.form.dao.impl;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.evtetec.core.HorizonCore;
import com.evtetec.db.Access;
import com.evtetec.template.form.dao.IButtonDao;
import com.evtetec.template.form.entity.FormButton;
import com.evtetec.template.util.FormSqlUtil;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * <b>function:</b>工作流表单按钮dao实现类
 *
 * @file ButtonDaoImpl.java
 * @package com.evtetec.template.form.dao.impl
 */
@Repository
public class ButtonDaoImpl implements IButtonDao {

    @Override
    public FormButton getFormButton(String id) {
        // A null id fails here with a NullPointerException before any query runs.
        Preconditions.checkNotNull(id);

        // The tenant identifier selects the database that the query runs against.
        String identifier = HorizonCore.TENANT_IDENTIFIER.value();
        String sql = "SELECT T.ID,T.TABLEID,T.BUTTON_NAME,T.BUTTON_LINK,T.FUNC,T.SCRIPT,T.BUTTON_ORDER,T.FORMID, T.BUTTON_TYPE" +
                ",T.ROWVERSION,T.BUTTON_HTML,T.BUTTON_ICON " +
                " FROM TF_HORIZON_FORM_BUTTON T" +
                " WHERE T.ID=?";
        List<String> lstConditions = Lists.newArrayList(id);
        return Access.getSingleObject(sql, lstConditions, FormButton.class, identifier);
    }

    /**
     * 依据表单id获取表单按钮(可选,多个)
     *
     * @param formIds
     * @return
     */
    @Override
    public List<FormButton> getFormButtons(String... formIds) {
        Preconditions.checkNotNull(formIds);
        StringBuilder sqlBuilder = new StringBuilder("SELECT T.ID,T.TABLEID,T.BUTTON_NAME,T.BUTTON_LINK,T.FUNC,T.SCRIPT,T.BUTTON_ORDER,T.FORMID,T.BUTTON_TYPE,T.ROWVERSION," +
                "T.BUTTON_HTML,T.BUTTON_ICON " +
                "FROM TF_HORIZON_FORM_BUTTON T WHERE ");
        // inSql is given only the number of form ids, and the ids themselves are bound below in
        // the same order.
        sqlBuilder.append(FormSqlUtil.inSql("T.FORMID", formIds.length));
        // Buttons of all requested forms come back in one list sorted by BUTTON_ORDER alone, not
        // grouped by form.
        sqlBuilder.append(" ORDER BY BUTTON_ORDER");

        // The same array that sized the IN clause supplies its values, so placeholders and
        // parameters always agree in count.
        List<String> lstConditions = Lists.newArrayList(formIds);
        String identifier = HorizonCore.TENANT_IDENTIFIER.value();
        return Access.getMultiObject(sqlBuilder.toString(), lstConditions, FormButton.class, identifier);
    }
}
