/*
 * Saves and loads the child-table (subform) rows that belong to one parent record. For each
 * dynamic-table field, saveSubFormData loads the subform definition and registers a delete of
 * every child row under the parent id. It then reads numbered request parameters row by row,
 * formats each value, and registers one insert per non-empty row plus links for any attachments.
 * Nothing runs here: SQL text and bind lists are collected in dataMap, keyed first by database
 * identifier and then by SQL, for the caller to execute. getSubFormData reads the child rows back
 * by parent id.
 */
package com.evtetec.template.data.service.impl;

import com.google.common.base.Joiner;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.evtetec.core.HorizonCore;
import com.evtetec.db.Access;
import com.evtetec.template.data.dao.IFormDataDao;
import com.evtetec.template.form.entity.Form;
import com.evtetec.template.form.entity.FormField;
import com.evtetec.template.form.service.IFormService;
import com.evtetec.template.util.FormStaticVar;
import com.evtetec.utils.DESEDE;
import com.evtetec.utils.DateUtil;
import com.evtetec.utils.StringUtil;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SubFormDataServiceImpl extends FormDataServiceImpl {

    /**
     * Resolves a subform definition from the id kept in a dynamic-table field's default value.
     */
    @Autowired
    private IFormService formService;
    @Autowired
    private IFormDataDao formDataDao;


    /**
     * 子表实现接口
     *
     * @param dynamicTableList
     */
    @Override
    protected void saveSubFormData(List<FormField> dynamicTableList, Map<String, String[]> paraMap,
                                   Map<String, Map<String, List<Object>>> dataMap, String parentId) {
        if (null == dynamicTableList || dynamicTableList.isEmpty()) {
            return;
        }

        for (FormField formField : dynamicTableList) {
            String formId = formField.getDefaultvalue();//子表单id
            // This is the table-level flag; dataSubFormat encrypts a value only when both this
            // flag and the subform field's own flag are 1.
            boolean encryptFlag = formField.getEncryptflag() == 1;
            Form form = formService.singleForm(formId);
            List<FormField> formFields = form.getFormFields();
            if (null != formFields && formFields.isEmpty() == false) {
                // The delete is registered unconditionally, so if no submitted row holds data,
                // every existing child row for parentId is removed and none is inserted.
                createDeleteSql(formFields.get(0), parentId, form.getDbidentifier(), dataMap);
                setSaveDataConditions(paraMap, dataMap,  formFields, parentId, form.getDbidentifier(), encryptFlag);
            }
        }
    }

    /**
     * 设置子表单值
     *
     * @param paraMap
     * @param dataMap
     */
    private void setSaveDataConditions(Map<String, String[]> paraMap, Map<String, Map<String, List<Object>>> dataMap,
                                       List<FormField> formFields, String parentId, String dbIdentifier, boolean encryptFlag) {
        // Grouping keys use the first field's form id. Fields are split by kind into normal and
        // attachment groups, and each group is a multimap from form id to fields.
        String formId = formFields.get(0).getFormid();
				Map<String, ListMultimap<String, FormField>> subFormFieldsMap = getGroupsFormFieldsByFormId(formFields);
				ListMultimap<String, FormField> groupFieldList = subFormFieldsMap.get(FormStaticVar.T_FIELD_NORMAL);
				List<FormField> subFormFields = null;
				if (null != groupFieldList && groupFieldList.isEmpty() == false) {
						subFormFields = groupFieldList.get(formId);
				}
				// The columns come from the same skip rule as the row loop below, so placeholders
				// and bound values line up; changing one filter without the other misaligns them.
				String dySQL = createInsertSql(subFormFields);
        ListMultimap<String, FormField> groupAttachmentFieldList = subFormFieldsMap.get(FormStaticVar.T_FIELD_ATTACHMENT);
        List<FormField> attachmentFields = null;
        if (null != groupAttachmentFieldList && groupAttachmentFieldList.isEmpty() == false) {
            attachmentFields = groupAttachmentFieldList.get(formId);
        }
       List<Object> conditionList = Lists.newArrayList();
        // Rows are visited from 0 up to the highest index found, inclusive. Indexes missing in
        // between are still visited, and their empty rows are dropped.
        int rowNoMax = getDataTableRows(paraMap, formId)  ;
        for (int k = 0; k <= rowNoMax; k++) {
            // A row is kept if any formatted value is non-empty or any attachment id was sent for
            // it; the values tested already include the defaults that dataSubFormat fills in.
            boolean isNull = true;
            List<Object> conditions = Lists.newArrayList();
            for (FormField formField : subFormFields) {
                String field = formField.getField().toUpperCase();
                if ("PARENTID".equals(field) || FormStaticVar.SYS_ID.equals(field) || ( formField.getIsrealfield()==0 )) {
                    continue;
                }
                // Appends the typed value to conditions in column order and returns the string
                // form used for the emptiness test.
                String val = dataSubFormat (conditions, paraMap, formField, k, encryptFlag);
                if (StringUtil.hasValue(val)) { //不全是空值
                    isNull = false;
                }
                //如果本行有附件，也可以为空
								if(null !=attachmentFields && attachmentFields.size()>0){
										for (FormField attachmentField : attachmentFields) {
												// Attachment ids arrive as formId_FIELD_ID_k; for
												// example, f1_FILE_ID_2 is the FILE attachment of
												// row 2.
												String[] attachmentIds = paraMap.get(formId+"_"+attachmentField.getField().toUpperCase()+"_ID_"+k);
												if (null != attachmentIds && StringUtil.hasValue(attachmentIds[0])) {
														isNull = false;
												}
										}
								}
            }
            if (isNull == false) {
                // ID and PARENTID go last to match the column order from createInsertSql; for
                // example, columns NAME and AGE bind as ["a", 5, newDataId, parentId].
                String newDataId = Access.getUUID();
                conditions.add(newDataId);
                conditions.add(parentId);
                conditionList.add(conditions);

                //处理文件
								if(null !=attachmentFields && attachmentFields.size()>0){
										for (FormField formField : attachmentFields) {
												String field = formField.getField().toUpperCase();
												String attachmentIdColumnName = formId+"_"+field+"_ID_"+k;
												String[] attachmentIdColumnValuesArr =paraMap.get(attachmentIdColumnName);
												String attachmentIdColumnValues = null == attachmentIdColumnValuesArr ? "" : attachmentIdColumnValuesArr[0];
												if(StringUtil.hasValue(attachmentIdColumnValues)){
												    //帮id更新到 ta_horizon_info中object_id.这样子表能和附件关联起来
														uploadFileDataMap(newDataId,attachmentIdColumnValues,dataMap);
												}
										}
								}
            }
        }


        // put replaces any bind list already stored under the same insert SQL in this database's
        // map.
        if(null!=conditionList && conditionList.isEmpty() == false) {
            Map<String, List<Object>> dbmap = super.getDataMapByDB(dbIdentifier, dataMap);
            dbmap.put(dySQL, conditionList);
            dataMap.put(dbIdentifier, dbmap);
        }

    }

    /**
     * 将 子表的id更新到 ta_horizon_info中  object_id
     */
    private void uploadFileDataMap(String objectId,String attachmentIdColumnValues,Map<String, Map<String, List<Object>>> dataMap) {
        //附件列表共用 一个dbidentifier
        String dbIdentifier = HorizonCore.TENANT_IDENTIFIER.value();
        // Attachment links always go to the tenant database, whatever identifier the subform uses.
        Map<String, List<Object>> dbmap = super.getDataMapByDB(dbIdentifier, dataMap);

        String attachmentSql = "UPDATE TA_HORIZON_INFO SET OBJECT_ID=? WHERE ID=?";

        // Links from earlier rows and subforms accumulate in one bind list under this SQL text.
        List<Object> attachmentList = dbmap.get(attachmentSql);
        if(null==attachmentList){
            attachmentList = Lists.<Object>newArrayList();
        }
        // Each ';'-separated id gets its own update; for example, "a1;a2" adds [objectId, a1] and
        // [objectId, a2].
        String[] attachmentIdColumnValueArr = attachmentIdColumnValues.split(";");
        for(String attachmentId:attachmentIdColumnValueArr){
            List<Object> lstConditions = Lists.newArrayList();
            lstConditions.add(objectId);
            lstConditions.add(attachmentId);
            attachmentList.add(lstConditions);
        }

        dbmap.put(attachmentSql,attachmentList);
        dataMap.put(dbIdentifier,dbmap);
    }

    private void createDeleteSql(FormField formField, String parentId, String dbIdentifier,
                                 Map<String, Map<String, List<Object>>> dataMap) {
        // The table name is taken from the first subform field and upper-cased. Here the bind list
        // holds parentId directly rather than a list of rows.
        StringBuilder delSQL = new StringBuilder("DELETE FROM ");
        delSQL.append(formField.getTableName().toUpperCase());
        delSQL.append(" WHERE PARENTID = ?");

        List<Object> conditions = Lists.newArrayList();
        conditions.add(parentId);
        Map<String, List<Object>> map = Maps.newHashMap();
        map.put(delSQL.toString(), conditions);

				Map<String, List<Object>> dbmap = super.getDataMapByDB(dbIdentifier, dataMap);
				dbmap.putAll(map) ;
        dataMap.put(dbIdentifier, dbmap);
    }

    /**
     * 创建插入sql语句
     *
     * @param formFields
     * @return
     */
    private String createInsertSql(List<FormField> formFields) {
        // Example: fields NAME and AGE of table t give INSERT INTO T (NAME,AGE,ID,PARENTID) VALUES
        // (?,?,?,?). PARENTID, the SYS_ID field and non-real fields are skipped in the loop, and
        // ID and PARENTID are re-added last.
        String tableName = formFields.get(0).getTableName(); //子表名字
        StringBuilder builder = new StringBuilder();
        StringBuilder parBuilder = new StringBuilder();

        builder.append("INSERT INTO ").append(tableName.toUpperCase());
        builder.append(" (");

        for (FormField formField : formFields) {
            String field = formField.getField().toUpperCase();
            if( "PARENTID".equals(field) || FormStaticVar.SYS_ID.equals(field) || ( formField.getIsrealfield()==0 ) ) {
								continue;
						}
            builder.append(field).append(",");
            parBuilder.append("?,");
        }
        builder.append("ID,");
        builder.append("PARENTID");
        builder.append(")");

        parBuilder.append("?,?");
        builder.append(" VALUES (").append(parBuilder).append(")");
        return builder.toString();
    }



    /**
     * Counts rows from keys that contain formId_ID, taking the last '_' segment as the row index;
     * for example, f1_ID_0 and f1_ID_2 give 2. With no match the result is 0, so row 0 is still
     * processed. A non-numeric last segment throws NumberFormatException.
     */
    private int getDataTableRows(Map<String, String[]> paraMap, String formId) {
        int rowNoMax = 0; //多少行
        String formKey = formId + "_ID";
        for (Map.Entry<String, String[]> entry : paraMap.entrySet()) {
            String key = entry.getKey();
            if (key.contains(formKey)) {
                String tmp[] = key.split("_");
                if (tmp.length > 2) {
                    String keyNoStr = tmp[tmp.length - 1];
                    int keyNo = Integer.parseInt(keyNoStr);
                    rowNoMax = (keyNo > rowNoMax) ? keyNo : rowNoMax;
                }
            }
        }
        return rowNoMax;
    }


    /**
     * 格式化子表第k行字段的值，并加入参数列表
     */
    private String dataSubFormat(List<Object> conditions, Map<String, String[]> paraMap, FormField formField,
                                 int k, boolean encryptFlag) {
        String formId = formField.getFormid();
        String field = formField.getField().toUpperCase();
        Integer dataType = formField.getDatatype();
        // Example: form f1, field NAME and row 3 read parameter f1_NAME_3. Several values are
        // joined with ';', and nulls are skipped.
        String paraKey = formId + "_" + field + "_" + k;
        String[] vals = paraMap.get(paraKey); //界面控件传输数据
        String val = null != vals ? Joiner.on(";").skipNulls().join(vals) : null;
        // A submitted modified time or modifier is always overwritten. A created time or creator
        // keeps its submitted value and is filled only when empty.
        if(StringUtil.hasValue(val)) {
			if(field.equals(FormStaticVar.SYS_MODIFIED)) {
				val = DateUtil.getNow();
			} else if(field.equals(FormStaticVar.SYS_MODIFICATOR)) {
				val = HorizonCore.USER_ID.value();
			}
        } else {
        		if(field.equals(FormStaticVar.SYS_CREATED) || field.equals(FormStaticVar.SYS_MODIFIED)) {
						//创建时间和修改时间，没值时填充为当前时间
						val = DateUtil.getNow();
						} else if(field.equals(FormStaticVar.SYS_CREATOR) || field.equals(FormStaticVar.SYS_MODIFICATOR)) {
						//创建人和修改人，没值时填充为当前用户
					    val = HorizonCore.USER_ID.value();
				}
        }
        
        
        //加密存储
        if (encryptFlag && formField.getEncryptflag() == 1 && StringUtil.hasValue(val)) {
            val = DESEDE.encryptIt(val);
        }
        // dataType must be non-null, since the switch unboxes it. Number and float types become an
        // Integer or a Float, or null when the value is empty; a non-numeric string throws
        // NumberFormatException.
        switch (dataType) {
            case FormStaticVar.T_FIELD_NUMBER:
                conditions.add(StringUtil.hasValue(val) ? Integer.valueOf(val) : null);
                break;
            case FormStaticVar.T_FIELD_FLOAT:
                conditions.add(StringUtil.hasValue(val) ? Float.valueOf(val) : null);
                break;
            default:
                conditions.add(val);
        }
        return val;

    }

    @Override
    public List<Map> getSubFormData(Form form, String parentId) {
        // parentId is bound once, and the query runs against the subform's own database
        // identifier.
        String selectSql = createSubSelectSql(form);
        return formDataDao.getDataList(selectSql, parentId, form.getDbidentifier());
    }


    /**
     * Example: real fields A and B of table T give SELECT T.A, T.B  FROM  T WHERE T.PARENTID=?. At
     * least one real field is required, because otherwise no comma is found and deleteCharAt(-1)
     * throws. Column prefixes come from each field's table name while FROM uses the form's, so the
     * two must match.
     */
    private String createSubSelectSql(Form form) {
        String tableName = form.getTablename();
        StringBuilder builder = new StringBuilder();

        List<FormField> formFields = form.getFormFields();
        builder.append("SELECT ");
        for (FormField formField : formFields) {
            if(formField.getIsrealfield()==0){continue;}
            builder.append(formField.getTableName());
            builder.append(".");
            builder.append(formField.getField());
            builder.append(", ");
        }
        builder.deleteCharAt(builder.lastIndexOf(","));
        builder.append(" FROM  ").append(tableName);
        builder.append(" WHERE ");
        builder.append(tableName).append(".PARENTID=?");
        return builder.toString();
    }
}
