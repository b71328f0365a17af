/*
 * Loads the business fields attached to one or more forms and tags each field with display type
 * metadata. getTableFields first fetches every display type through the injected
 * IFormDisplayTypeDao and indexes them by value with listConvertMap. It then joins field,
 * field-form and table rows filtered on the given form ids, ordered by FIELD_ORDER, under the
 * current tenant. Each field's input type number is looked up as a string key in that index, with
 * the entry keyed "1" as the fallback, and the type id, name, value and flag are copied onto the
 * field.
 */
package com.evtetec.template.form.dao.impl;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.evtetec.core.HorizonCore;
import com.evtetec.db.Access;
import com.evtetec.template.form.dao.IFormDisplayTypeDao;
import com.evtetec.template.form.dao.ITableFieldDao;
import com.evtetec.template.form.entity.FormDisplayType;
import com.evtetec.template.form.entity.FormField;
import com.evtetec.template.util.FormSqlUtil;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class
TableFieldDaoImpl implements ITableFieldDao {

    @Autowired
    private IFormDisplayTypeDao formDisplayTypeDao;

    /**
     * 批量查询与表单相关的业务字段
     *
     * @param formIds 表单IDS
     * @return 业务字段
     */
    @Override
    public List<FormField> getTableFields(String... formIds) {


        // The display types are read before the field query so the lookup map is ready when the
        // results are tagged.
        List<FormDisplayType> displayTypes = formDisplayTypeDao.getFormDisplayTypes();
        Map<String, FormDisplayType> displayTypeMap = listConvertMap(displayTypes);

        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append(" SELECT " +
                "T.ID," +
                "T3.TABLENAME AS TABLE_NAME," +
                "T.FIELDNAME AS FIELD," +
                "T.FIELD_NAME," +
                "T.DATATYPE," +
                "T.INPUTTYPE," +
                "T.DICTID," +
                "T.ALLOWNULL," +
                "T.FIELD_ORDER," +
                "T.SELECTTYPE," +
                "T.DEFAULTVALUE," +
                "T.LENGTH  AS INPUTLENGTH," +
                "T.PARENTFIELD," +
                "T.DICTNAME," +
                "T.DOCCODERULE," +
                "T.RETURNFUN," +
                "T.ONCLICK," +
                "T.ONCHANGE," +
                "T.ONBLUR," +
                "T.ROWVERSION," +
                "T.ALLOWNEWVALUE," +
                "T.SIGNFLAG," +
                "T.ENCRYPTFLAG," +
                "T.DICTLIST," +
                "T.SIERALTYPE," +
                "T.TXTLINENUM," +
                "T.ISREALFIELD," +
                "T.NOTE," +
                "T.ISDEFRELATION, " +
                "T.RFIELDID," +
                "T.FIELDDBSOURCE," +
                "T.SQLVALUE," +
                "T.RFIELDNAME," +
                "T.INPUTTYPE," +
                "T1.FORMID");
        // A field row joins a field-form row only when both the field id and the table id agree;
        // the T3 join supplies the table name.
        sqlBuilder.append(" FROM TF_HORIZON_TABLE_FIELD T INNER JOIN TFR_HORIZON_FIELD_FORM T1 ON T.ID=T1.FIELDID" +
                " AND T.TABLEID=T1.TABLEID INNER JOIN TF_HORIZON_TABLE T3 ON T.TABLEID = T3.ID WHERE ");
        // The condition is sized by formIds.length, and the same ids are bound in the same order
        // below, so the two counts stay equal.
        sqlBuilder.append(FormSqlUtil.inSql("T1.FORMID", formIds.length));
        sqlBuilder.append(" ORDER BY T.FIELD_ORDER");

        String sql = sqlBuilder.toString();
        List<String> lstConditions = Lists.newArrayList(formIds);
        String identifier = HorizonCore.TENANT_IDENTIFIER.value();
        List<FormField> formFields = Access.getMultiObject(sql, lstConditions, FormField.class, identifier);

        //匹配InputType类型
        if (null != formFields && !formFields.isEmpty()) {
            for (FormField formField : formFields) {
                Integer inputValue = formField.getInputtype();
                // The key is the decimal text of the input type, so 3 looks up "3"; a null input
                // type becomes "null", which finds no entry and falls back to "1".
                FormDisplayType displayType = displayTypeMap.get(String.valueOf(inputValue));
                displayType = displayType == null ? displayTypeMap.get("1") : displayType;
                formField.setTypeId(displayType.getId());
                formField.setTypeName(displayType.getName());
                formField.setTypeValue(displayType.getValue());
                formField.setTypeFlag(displayType.getFlag());
            }
        }

        return formFields;
    }

    /**
     * 将List转换为Map
     */
    Map<String, FormDisplayType> listConvertMap(List<FormDisplayType> displayTypes) {
        // Guava's uniqueIndex rejects duplicate keys with IllegalArgumentException, so two display
        // types that share a value make the whole field load fail.
        return Maps.uniqueIndex(displayTypes, new Function<FormDisplayType, String>() {
            @Override
            public String apply(FormDisplayType formDisplayType) {
                return formDisplayType.getValue();
            }
        });
    }

}
