/*
 * Reads form field definitions for the current tenant by joining table fields, form fields and
 * tables. It then fills each field's display type id, name, value and flag by matching its input
 * type against the full list from IFormDisplayTypeDao. It also returns the default field-to-form
 * mappings and the raw layout rows of graphic forms as column maps. Every lookup filters on a set
 * of form ids bound as positional parameters.
 */
package com.evtetec.template.form.dao.impl;

import com.google.common.base.Objects;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.evtetec.core.HorizonCore;
import com.evtetec.db.Access;
import com.evtetec.template.form.dao.IFormDisplayTypeDao;
import com.evtetec.template.form.dao.IFormFieldDao;
import com.evtetec.template.form.entity.FormDisplayType;
import com.evtetec.template.form.entity.FormField;
import com.evtetec.template.util.FormSqlUtil;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * <b>function:</b>表单字段DAO
 * @file FormFieldDaoImpl.java
 * @package com.evtetec.template.form.dao.impl
 */
@Repository
public class FormFieldDaoImpl implements IFormFieldDao {

    /**
     * This supplies the display type rows that getFormFields matches fields against.
     */
    @Autowired
    private IFormDisplayTypeDao formDisplayTypeDao;

    @Override
    public List<FormField> getFormFields(String... formIds) {
        // All display types are read once per call, before the field query, so matching each field
        // needs no further query.
        List<FormDisplayType> displayTypes=formDisplayTypeDao.getFormDisplayTypes();
        StringBuilder sqlBuilder=new StringBuilder("SELECT");
        // Aliases such as TABLE_NAME, FIELD and INPUTLENGTH map the joined columns onto FormField
        // properties.
        sqlBuilder.append(" T1.ID, T3.TABLENAME as TABLE_NAME, T1.FIELDNAME AS FIELD, T.FIELD_NAME, T1.DATATYPE, T.INPUTTYPE, T1.ISREALFIELD, T.NOTE,");
        sqlBuilder.append(" T.DICTID, T.ALLOWNULL, T.FIELD_ORDER, T.SELECTTYPE, T.DEFAULTVALUE, T1.LENGTH AS INPUTLENGTH, T1.ROWVERSION,");
        sqlBuilder.append(" T1.PARENTFIELD, T.DICTNAME, T.DOCCODERULE, T1.RETURNFUN, T.ONCLICK, T.ONCHANGE, T.ONBLUR,");
        sqlBuilder.append(" T.ALLOWNEWVALUE, T.SIGNFLAG, T.ENCRYPTFLAG, T.DICTLIST, T.SIERALTYPE, T.TXTLINENUM,");
        sqlBuilder.append(" T.ISDEFRELATION, T.RFIELDID, T.FIELDDBSOURCE, T.SQLVALUE, T.RFIELDNAME,T.INPUTTYPE, T.FORMID");
        // Each form field row is joined to its table field definition and that field's table. A
        // form field with no matching table field or table is dropped by these inner joins.
        sqlBuilder.append(" FROM TF_HORIZON_TABLE_FIELD T1 INNER JOIN  TF_HORIZON_FORM_FIELD T");
        sqlBuilder.append(" ON T1. ID = T .FIELDID");//关联关系
        sqlBuilder.append(" INNER JOIN TF_HORIZON_TABLE t3 ON T1.TABLEID = t3.id ");
        sqlBuilder.append(" WHERE ");
        sqlBuilder.append(FormSqlUtil.inSql("T.FORMID",formIds.length));
        List<String> lstConditions = Lists.newArrayList(formIds);
        String identifier= HorizonCore.TENANT_IDENTIFIER.value();
        List<FormField> formFields= Access.getMultiObject(sqlBuilder.toString(),lstConditions,FormField.class,identifier);
        // A null or empty result is returned unchanged, without display type lookups.
        if(formFields!=null && !formFields.isEmpty()){
            FormDisplayType displayType=null;
            Integer inputValue=null;
            for(FormField formField:formFields){
                inputValue=formField.getInputtype();
                // The Integer input type is compared as text: 3 matches value "3" but not "03",
                // and a null input type becomes "null". A field without a matching display type
                // gets an empty one, so its type id, name, value and flag stay null.
                displayType=this.getDisplayType(displayTypes,String.valueOf(inputValue));
                formField.setTypeId(displayType.getId());
                formField.setTypeName(displayType.getName());
                formField.setTypeValue(displayType.getValue());
                formField.setTypeFlag(displayType.getFlag());
            }
        }
        return formFields;
    }

    /**
     * Returns the first display type whose value equals inputType, in list order, so a duplicated
     * value resolves to whichever comes first; an empty one when none matches.
     */
    private FormDisplayType getDisplayType(List<FormDisplayType> displayTypes,String inputType){
        // The filtered collection is a lazy view, so the predicate runs over the display types
        // only when the view is copied below.
        Collection<FormDisplayType> filter=Collections2.filter(displayTypes, new Predicate<FormDisplayType>() {
            @Override
            public boolean apply(FormDisplayType displayType) {
                return Objects.equal(inputType,displayType.getValue());
            }
        });
        List<FormDisplayType> result=Lists.newArrayList(filter);
        // A new empty FormDisplayType is returned instead of null, so getFormFields can call its
        // getters without a null check.
        return result.isEmpty() ? new FormDisplayType() : result.get(0);
    }

    @Override
    public List<Map<String, String>> getFieldDefaultAuths(String... formIds) {
        StringBuilder sqlBuilder=new StringBuilder();
        // Each field-to-form mapping is joined to its table field to add TABLEID. Each map holds
        // FIELDID, TABLEID, FORMID and MAP_MODE.
        sqlBuilder.append(" SELECT T2.FIELDID,T1.TABLEID,T2.FORMID,T2.MAP_MODE FROM TF_HORIZON_TABLE_FIELD T1 INNER JOIN TFR_HORIZON_FIELD_FORM T2 ON T1.ID = T2.FIELDID  WHERE ");
        sqlBuilder.append(FormSqlUtil.inSql("T2.FORMID ",formIds.length));
        List<String> lstConditions = Lists.newArrayList(formIds);
        String identifier=HorizonCore.TENANT_IDENTIFIER.value();
        return Access.getMultiMap(sqlBuilder.toString(),lstConditions,identifier);
    }

    @Override
    public List<Map> getGraphicFields(String... formIds) {
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("SELECT * FROM TF_HORIZON_FORM_GRAPHICS_DIV WHERE ");
        // Graphic form layout rows are matched on FLOWFORMID and returned with all their columns
        // as maps.
        sqlBuilder.append(FormSqlUtil.inSql("FLOWFORMID ", formIds.length));
        List<String> lstConditions = Lists.newArrayList(formIds);
        String identifier = HorizonCore.TENANT_IDENTIFIER.value();
        return Access.getMultiMap(sqlBuilder.toString(), lstConditions, identifier);
    }

}
