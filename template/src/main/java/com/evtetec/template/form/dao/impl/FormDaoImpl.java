/*
 * Loads form definitions for the current tenant from two tables: ordinary forms in TF_HORIZON_FORM
 * and graphic forms in TF_HORIZON_FORM_GRAPHICS, each joined to TF_HORIZON_TABLE for its database
 * identifier. Both select lists map onto the same Form entity. Single lookups try the ordinary
 * table first and fall back to the graphic one, while multi lookups query both and merge the
 * results in the caller's id order. The class also reads sub-form rows, reads a graphic form's
 * background picture, updates its server path and resolves a form's template path.
 */
package com.evtetec.template.form.dao.impl;

import com.google.common.base.Objects;
import com.google.common.collect.Lists;
import com.evtetec.core.HorizonCore;
import com.evtetec.db.Access;
import com.evtetec.template.form.dao.IFormDao;
import com.evtetec.template.form.entity.Form;
import com.evtetec.template.util.FormSqlUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * <b>function:</b>通用表单DAO
 * @file FormDaoImpl.java
 * @package com.evtetec.template.form.dao.impl
 */
@Repository
public class FormDaoImpl implements IFormDao {


    /**
     * This base query for ordinary forms already ends in its join condition, so callers append "
     * AND ..." rather than a new WHERE.
     */
    private static final String  SELECD_FORM_SQL="SELECT T.ID, T.TABLEID, T.FORM_NO, T.FORM_NAME, T.NOTE" +
            ", T.USEHTML, T.ROWVERSION, T.ISFLOW, T.JSSCRIPT, T.SAVEXSL, T.ISSAVELOCAL, T.ISSUBFORM" +
            ", T.OPENPATH, A.TABLENAME, A.DBIDENTIFIER FROM TF_HORIZON_FORM T, TF_HORIZON_TABLE A WHERE T.TABLEID = A.ID ";

    /**
     * Graphic forms name their columns differently, so FLOWFORMNAME is aliased to form_name and a
     * constant 2 is returned as USEHTML. This lets graphic rows fill the same Form fields as
     * ordinary forms.
     */
    private static final String SELECD_GRAPHIC_FORM_SQL= "SELECT T.ID, T.TABLEID, T.FLOWFORMNO, T.FLOWFORMNAME form_name," +
            "T.TABLENAME, A.DBIDENTIFIER, T.WIDTH, T.HEIGHT, T.FILENAME" +
            ", T.NOTE, T.PRINTSTYLE, T.SERVERPATH, T.ROWVERSION, T.ISFLOW" +
            ", T.JSSCRIPT, T.ISSUBFORM, T.ISSAVELOCAL, T.OPENPATH, 2 USEHTML " +
            "FROM TF_HORIZON_FORM_GRAPHICS T, TF_HORIZON_TABLE A WHERE T.TABLEID = A.ID ";

    /**
     * This query has no WHERE clause; getSubFormInfo appends one.
     */
    private static final String SELECD_SUBFORM_SQL= "SELECT * FROM TFR_HORIZON_FORM_SUB";


    @Override
    public Form getForm(String formId) {
        StringBuilder sqlBuilder=new StringBuilder();
        sqlBuilder.append(SELECD_FORM_SQL);
        sqlBuilder.append(" AND T.ID=?");
        String identifier= HorizonCore.TENANT_IDENTIFIER.value();
        List<String> lstConditions = Lists.newArrayList(formId);
        Form form= Access.getSingleObject(sqlBuilder.toString(),lstConditions, Form.class,identifier);
        // A null result means no ordinary form has this id, so the same condition list is reused
        // against the graphic form table.
        if (null==form){
            sqlBuilder=new StringBuilder();
            sqlBuilder.append(SELECD_GRAPHIC_FORM_SQL);
            sqlBuilder.append(" AND T.ID=?");
            form= Access.getSingleObject(sqlBuilder.toString(),lstConditions, Form.class,identifier);
        }
        // The result is null when neither table has the id.
        return form;
    }

    @Override
    public List<Form> getForms(String... formIds) {
        StringBuilder sqlBuilder=new StringBuilder();
        StringBuilder sqlBuilder2= new StringBuilder();
        sqlBuilder.append(SELECD_FORM_SQL);
        sqlBuilder.append(" AND ");
        sqlBuilder.append(FormSqlUtil.inSql("T.ID",formIds.length));
        sqlBuilder2.append(SELECD_GRAPHIC_FORM_SQL);
        sqlBuilder2.append(" AND ");
        sqlBuilder2.append(FormSqlUtil.inSql("T.ID", formIds.length));


        List<String> lstConditions = Lists.newArrayList(formIds);
        String identifier=HorizonCore.TENANT_IDENTIFIER.value();
        // Both queries bind the same id list because their IN clauses were built from the same
        // number of ids.
        List<Form> resultForms= Access.getMultiObject(sqlBuilder.toString(),lstConditions,Form.class,identifier);
        List<Form> resultForms2= Access.getMultiObject(sqlBuilder2.toString(),lstConditions,Form.class,identifier);
        // A null first result becomes an empty list so the graphic forms can be appended; a null
        // second result adds nothing.
        if (resultForms==null){
            resultForms=new ArrayList<>();
        }
        if (resultForms2!=null){
            resultForms.addAll(resultForms2);
        }
        //排序
        List<Form> forms= Lists.newArrayList();
        // The merged rows are rebuilt in the order of formIds, so ids ["b","a"] with rows [a, b]
        // give [b, a]. A matched row is removed, so an id repeated in formIds yields its form only
        // once. An id present in both tables yields both entries side by side.
        for(String formId:formIds){
            Iterator<Form> iterator=resultForms.iterator();
            while (iterator.hasNext()){
                Form form=iterator.next();
                if (Objects.equal(formId,form.getId())){
                    forms.add(form);
                    iterator.remove();
                }
            }
        }
        return forms;
    }

    @Override
    public List<Map<String, String>> getSubFormInfo(String... formIds) {
        StringBuilder sqlBuilder=new StringBuilder();
        sqlBuilder.append(SELECD_SUBFORM_SQL);
        sqlBuilder.append(" WHERE ");
        // Sub-form rows are filtered on FORMID and returned as plain column maps.
        sqlBuilder.append(FormSqlUtil.inSql("FORMID",formIds.length));
        List<String> lstConditions = Lists.newArrayList(formIds);
        String identifier= HorizonCore.TENANT_IDENTIFIER.value();
        return Access.getMultiMap(sqlBuilder.toString(),lstConditions,identifier);
    }

    @Override
    public List<Form> getFormsByTable(String... tableNames) {
        StringBuilder sqlBuilder=new StringBuilder();
        List<String> lstConditions = Lists.newArrayList(tableNames);
        sqlBuilder.append(SELECD_FORM_SQL);
        sqlBuilder.append(" AND ");
        // Only the ordinary form query is used, so graphic forms are never returned here. The
        // filter is on T.TABLENAME, where T is TF_HORIZON_FORM.
        sqlBuilder.append(FormSqlUtil.inSql("T.TABLENAME",tableNames.length));
        String identifier=HorizonCore.TENANT_IDENTIFIER.value();
        return Access.getMultiObject(sqlBuilder.toString(),lstConditions,Form.class,identifier);
    }

    @Override
    public byte[] getGraphicFBackpic(String formId) {
        String identifier=HorizonCore.TENANT_IDENTIFIER.value();
        // the where clause is passed as text, so quotes in the id are escaped
        return  Access.getBlobContentBytes("TF_HORIZON_FORM_GRAPHICS", "BACKPIC", "ID='" + String.valueOf(formId).replace("'", "''") + "'",identifier);
    }

    @Override
    public boolean updateGraphicFBackpicServerPath(String formId, String serverpath) {
        // Placeholders are filled in list order, so serverpath must be added before formId.
        String sql="UPDATE TF_HORIZON_FORM_GRAPHICS SET SERVERPATH=? WHERE ID=?";
        List<String> lstConditions = Lists.newArrayList();
        lstConditions.add(serverpath);
        lstConditions.add(formId);
        String identifier=HorizonCore.TENANT_IDENTIFIER.value();
        return Access.executeUpdate(sql,lstConditions,identifier);
    }

    @Override
    public String getFormTemplatePath(String formId) {
        // The subquery unions ordinary and graphic form ids with their OPENPATH, and replaces a
        // null or empty OPENPATH with one fixed template id. The result is then joined to
        // TF_HORIZON_TEMPLATE on that id to read TEMPLATE_PATH for the requested form.
        String sql="SELECT A.TEMPLATE_PATH"   +
                " FROM "+
                "( " +
                "SELECT F.ID, "+
                "CASE "+
                "WHEN ( "+
                "F.OPENPATH IS NULL "+
                "OR F.OPENPATH = '' ) THEN 'HZ2882f7535b25c901535b2a945e003c' "+
                "ELSE F.OPENPATH "+
                "END AS OPENPATH "+
                "FROM TF_HORIZON_FORM f "+
                "UNION "+
                "SELECT F.ID, "+
                "CASE "+
                "WHEN (F.OPENPATH IS NULL "+
                "OR F.OPENPATH = '' ) THEN 'HZ2882f7535b25c901535b2a945e003c' "+
                "ELSE F.OPENPATH "+
                "END AS OPENPATH "+
                "FROM TF_HORIZON_FORM_GRAPHICS F "+
                ") "+
                "T "+
                "INNER JOIN TF_HORIZON_TEMPLATE A ON T.OPENPATH = A.ID "+
                "WHERE "+
                "T.ID =?";
        List<String> lstConditions = Lists.newArrayList();
        lstConditions.add(formId);
        String identifier=HorizonCore.TENANT_IDENTIFIER.value();
        Map<String,String> map=Access.getSingleMap(sql, lstConditions,identifier);
        String url=null;
        // The result stays null when no row matches; otherwise the path is read under the
        // lower-case key template_path.
        if(map!=null&&!map.isEmpty()){
            url=map.get("template_path");
        }
        return url;
    }
}
