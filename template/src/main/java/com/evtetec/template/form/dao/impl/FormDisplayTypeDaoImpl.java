/*
 * Loads the whole table of form display types for the current tenant with no filter.
 * FormFieldDaoImpl matches each field's input type against these rows.
 */
package com.evtetec.template.form.dao.impl;

import com.evtetec.core.HorizonCore;
import com.evtetec.db.Access;
import com.evtetec.template.form.dao.IFormDisplayTypeDao;
import com.evtetec.template.form.entity.FormDisplayType;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * <b>function:</b>表单修改控件dao实现类
 * @file FormDisplayTypeDaoImpl.java
 * @package com.evtetec.template.form.dao.impl
 */
@Repository
public class FormDisplayTypeDaoImpl implements IFormDisplayTypeDao {
    @Override
    public List<FormDisplayType> getFormDisplayTypes() {
        String identifier= HorizonCore.TENANT_IDENTIFIER.value();
        String sql="SELECT T.ID,T.NAME,T.VALUE,T.FLAG FROM TF_HORIZON_DISPLAY_TYPE t ";
        // The query has no placeholders, so null is passed instead of a condition list.
        return Access.getMultiObject(sql,null,FormDisplayType.class,identifier);
    }
}
