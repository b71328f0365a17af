/*
 * Loads one record of a dynamic form as a flat map of field values. createSelectSql groups the
 * form's fields by control type with getGroupsFormFieldsByFormId and gives each table a short
 * alias. It builds one SELECT with LEFT JOINs for the form's own data source, plus one
 * single-table SELECT for each related table on another source. getFormData runs the main query by
 * record ID, then uses foreign-key columns from that row to run the other queries. It merges all
 * columns, turns numbers into strings with convertMap, and maps each field to a formid_FIELD key,
 * decrypting flagged fields. The alias map that createSelectSql fills is shared with getFormData
 * so that it can rebuild the column keys.
 */
package com.evtetec.template.data.service.impl;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.evtetec.core.HorizonCore;
import com.evtetec.template.common.service.ISecretValidateService;
import com.evtetec.template.data.dao.IFormDataDao;
import com.evtetec.template.data.service.IFormQueryDataService;
import com.evtetec.template.form.entity.Form;
import com.evtetec.template.form.entity.FormField;
import com.evtetec.template.form.entity.TableRelations;
import com.evtetec.template.util.FormStaticVar;
import com.evtetec.utils.DESEDE;
import com.evtetec.utils.StringUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FormQueryDataServiceImpl implements IFormQueryDataService {
	/**
	 * Runs generated SQL with one ID and returns a row as a column-to-value map; callers check the
	 * result for null or empty.
	 */
	@Autowired
	private IFormDataDao formDataDao;
	@Autowired
	private ISecretValidateService secretLevelApi;


	@Override
	public Map<String, Object> getFormData(Form form, String dataId) {
		// Result keys are formid_FIELD, with the field upper-cased; an empty map means there are
		// no fields or no matching row.
		Map<String, Object> map = Maps.newHashMap();
		List<FormField> formFields = form.getFormFields();// 查询数据值
		if (formFields == null || formFields.isEmpty()) {
			return map;
		}
    // createSelectSql fills this with table name to SQL alias (main table T, others T0, T1 and so
    // on); it is read below to rebuild column keys.
    Map<String, String> tableNameMap = new HashMap<String,String>();
		Map<String, String> sqlMap = createSelectSql(form,tableNameMap);
		String identifier = form.getDbidentifier();
		// The main query is keyed by the form's own identifier. It is absent when the form has no
		// normal field on that source, and then none of the related queries run either.
		String baseSql = sqlMap.get(identifier);
		Map datas = null == baseSql ? null : formDataDao.getData(baseSql, dataId, identifier); // 没有普通字段时无主表查询
		if (null != datas && datas.isEmpty() == false) {
			// The remaining entries are queries for related tables on other data sources, keyed
			// "identifier;relation field".
			sqlMap.remove(identifier); // 有效sql值
			if (null != sqlMap && sqlMap.isEmpty() == false) {
				for (Map.Entry<String, String> entry : sqlMap.entrySet()) {
					String key = entry.getKey();
					String sql = entry.getValue();
					identifier = key.split(";")[0];
					// This is the foreign-key column of the main query: alias T plus the relation
					// field, so CUSTID gives the key tcustid. It is present only if that column is
					// itself a real normal field of the main form.
					String rfieldname = tableNameMap.get(form.getTablename()) + key.split(";")[1];
					Object rDataId = datas.get(rfieldname.toLowerCase());
					if (null == rDataId) {
						continue; // 没有关联数据
					}
					dataId = rDataId.toString();
					Map rDatas = formDataDao.getData(sql, dataId, identifier);
					if (null != rDatas) {
						// Related columns carry their own alias prefix (T0..., T1...), so merging
						// them does not overwrite main-table keys.
						datas.putAll(rDatas);
					}
				}
			}
		}

		if (null == datas || datas.isEmpty()) {
			return map; // 空返回
		}

		// Only numeric types are converted, so the String cast below expects every other value to
		// be a String already or null.
		datas = convertMap(datas); // 将数值类型转换为字符串
		if (formFields != null && formFields.isEmpty() == false) {
			for (FormField formField : formFields) {
				// For example, formid F1 with field name gives the key F1_NAME, while the column
				// key is alias plus field, lower-cased, such as t0name.
				String paraKey = formField.getFormid() + "_" + formField.getField().toUpperCase();// 实际生成的数据名称
				String key = (tableNameMap.get(formField.getTableName()) + formField.getField()).toLowerCase();// 数据库中返回的key
				String value = (String) datas.get(key);
				//解密需要解密的字段
				if(formField.getEncryptflag() == 1 && StringUtil.hasValue(value)) {
				    value = DESEDE.decryptIt(value);
                }
				map.put(paraKey, value);
				// 判断单据内容 是否需要进行密级判别
				if(form.getCheckUserSecretLevel() && StringUtil.hasValue(value)) {
					// 进行密级判别
					if(formField.getInputtype().equals(FormStaticVar.F_FIELD_SECRETLEVEL)) {
						// 取出当前用户ID
						List<String> ids = Lists.newArrayList();
						ids.add(HorizonCore.USER_ID.value());
						// The value must parse as an integer level, or parseInt throws
						// NumberFormatException. Only the current user's ID is passed in.
						ids = secretLevelApi.findUserIdsByLevel(ids, Integer.parseInt(value));
						// 如果list存在表明有权限查看，否则没有权限查看
						form.setCheckUserSecretLevel(ids.isEmpty());
					}
				}

			}
		}
		return map;
	}

	/**
	 * 按控件类型和formid,获取分组
	 * @param formFields
	 * @return
	 */
	protected Map<String,ListMultimap<String, FormField>> getGroupsFormFieldsByFormId(List<FormField> formFields) {
		// The outer key is the control category (opinion, dynamic table, attachment or normal).
		// The inner multimap groups fields by formid and keeps their list order.
		Map<String,ListMultimap<String, FormField>> result = Maps.newHashMap();

		ListMultimap<String, FormField> formFieldsMap = null;
		if(null!=formFields && formFields.isEmpty() ==false) {
			for (FormField formField : formFields) {
				String formId = formField.getFormid();
				String type = null;
				// A switch on a null String throws NullPointerException, so every field needs an
				// input type. F_FIELD_NONE fields get no category and are dropped.
				switch (formField.getInputtype()) {
					case FormStaticVar.F_FIELD_OPINION:
					case FormStaticVar.F_FIELD_TEAM_SIGN://两种控件
						type = FormStaticVar.T_FIELD_OPINION;
						break;
					case FormStaticVar.F_FIELD_TABLE:
						type = FormStaticVar.T_FIELD_DYNAMIC;
						break;
					case FormStaticVar.F_FIELD_ATTACHMENTFLEX:
					case FormStaticVar.F_FIELD_PICFLEX:
						type = FormStaticVar.T_FIELD_ATTACHMENT;
						break;
					case FormStaticVar.F_FIELD_NONE:
						break;
					default:
						type = FormStaticVar.T_FIELD_NORMAL;
				}
				if (StringUtil.hasValue(type)) {
					formFieldsMap = result.get(type);
					// A category seen before reuses its multimap. Multimaps are stored only after
					// a put, so the empty test only matters on first use.
					if(formFieldsMap==null || formFieldsMap.isEmpty() ){
						formFieldsMap = ArrayListMultimap.create();
					}
					formFieldsMap.put(formId, formField);
					result.put(type,formFieldsMap);
				}
			}
		}
		return result;
	}




    /**
     * 创建查询sql语句 @param form
     *
     * @return
     */
    protected Map<String, String> createSelectSql(Form form, Map<String, String> tableNameMap) {

        // The joined main query is keyed by the form's identifier, and each related table on
        // another source is keyed "identifier;relation field".
        Map<String, String> sqlMap = Maps.newHashMap();
        String tableName = form.getTablename();
        // The main alias is always T, and getFormData relies on this to find foreign-key columns.
        tableNameMap.put(tableName, "T");
        String formId = form.getId();
        String dbIdentifier = form.getDbidentifier();

        Map<String,ListMultimap<String, FormField>> formFieldsMap = getGroupsFormFieldsByFormId(form.getFormFields());
        ListMultimap<String, FormField> groupFieldList = formFieldsMap.get(FormStaticVar.T_FIELD_NORMAL);
        List<FormField> formFields = null;

        if (null != groupFieldList && groupFieldList.isEmpty() == false) {
            // Guava's get returns a live view, so related fields added below also go into this
            // group.
            formFields = groupFieldList.get(formId);//本身的字段
        }

        List<TableRelations> tableRelationses = form.getTableRelations(); // 表关系

        if (null != tableRelationses && tableRelationses.isEmpty() == false) {
            for (TableRelations tableRelations : tableRelationses) {
                String rformId = tableRelations.getTableid(); //子表formId
                String rDbIdentifier = tableRelations.getDbidentifier(); //子表dbIdentifier
                String rTableName = tableRelations.getRtablename(); //子表名称

                String rTableNameAs = tableNameMap.get(rTableName);
                if (null==rTableNameAs ||rTableNameAs.equals("")){
                    // Aliases are numbered from the map size minus one, so the first table after T
                    // gets T0 and the next gets T1. A table already mapped keeps its alias.
                    rTableNameAs = "T"+(tableNameMap.size()-1);
                    tableNameMap.put(rTableName,rTableNameAs);
                }

                List<FormField> rFormFields = null == groupFieldList ? null : groupFieldList.get(rformId); //子表的字段名称
                if (null != rFormFields && rFormFields.isEmpty() == false) {
                    // On the same data source, the fields join the main query; on a different
                    // source, a separate query is built.
                    if (rDbIdentifier.equals(dbIdentifier)) {
                        formFields = (null == formFields) ? Lists.<FormField>newArrayList() : formFields;
                        formFields.addAll(rFormFields);
                    } else {
                        StringBuilder builder = new StringBuilder();
                        builder.append("SELECT ");
                        for (FormField formField : rFormFields) {
                            // Fields with isrealfield 0 have no column and are left out.
                            if (formField.getIsrealfield() == 0) {
                                continue;
                            }
                            builder.append(rTableNameAs);
                            builder.append(".");
                            builder.append(formField.getField());
                            // The column alias is table alias plus field, as in T0.NAME T0NAME,
                            // which keeps names from different tables apart.
                            builder.append(" ").append(rTableNameAs).append(formField.getField());
                            builder.append(", ");
                        }
                        // If there is no comma, no real field was added, so no query is stored for
                        // this relation.
                        if (builder.lastIndexOf(",") < 0) {
                            continue; //没有实际字段
                        }
                        builder.deleteCharAt(builder.lastIndexOf(","));
                        builder.append(" FROM  ").append(rTableName).append(" ").append(rTableNameAs)
                                .append(" WHERE ").append(rTableNameAs).append(".ID=?");

                        // Example: SELECT T0.NAME T0NAME FROM CUSTOMER T0 WHERE T0.ID=? stored
                        // under "db2;CUSTID".
                        sqlMap.put(rDbIdentifier + ";" + tableRelations.getRfieldname(), builder.toString());
                    }
                }
            }
        }

        // With no normal field on the main source, no main query is stored, and getFormData then
        // returns an empty map.
        if (null == formFields || formFields.isEmpty()) {
            return sqlMap;
        }

        StringBuilder builder = new StringBuilder();
        builder.append("SELECT ");
        for (FormField formField : formFields) {
            if (formField.getIsrealfield() == 0) {
                continue;
            }
            String tname=formField.getTableName();
            // A field whose table has no alias yet gets the next T<n> here.
            if (tableNameMap.get(tname) == null || tableNameMap.get(tname).equals("")){
                tableNameMap.put(tname, "T"+(tableNameMap.size()-1));
            }
            tname=tableNameMap.get(tname);
            builder.append(tname);
            builder.append(".");
            builder.append(formField.getField());
            builder.append(" ").append(tname).append(formField.getField());
            builder.append(", ");
        }
        // Only the trailing comma is removed; the space left before FROM does no harm.
        builder.deleteCharAt(builder.lastIndexOf(","));

        builder.append(" FROM  ").append(tableName).append(" ").append(tableNameMap.get(tableName));
        if (null != tableRelationses && tableRelationses.isEmpty() == false) {
            for (TableRelations tableRelations : tableRelationses) {
                // Only tables on the main data source are joined; the others already got separate
                // queries.
                if (!tableRelations.getDbidentifier().equals(dbIdentifier)) {
                    continue;
                }
                String rTableName = tableRelations.getRtablename(); // 子表名称
                String rFieldName = tableRelations.getRfieldname(); // 主表中的关联字段名称
                // LEFT JOIN keeps the main row when the related row is missing, and that row's
                // columns then come back null.
                builder.append(" LEFT JOIN ");
                builder.append(rTableName).append(" ").append(tableNameMap.get(rTableName));
                builder.append(" ON ");
                builder.append(tableNameMap.get(rTableName)).append(".ID = ").append(tableNameMap.get(tableName)).append(".")
                        .append(rFieldName);
            }
        }
        builder.append(" WHERE ");
        // Example: SELECT T.CODE TCODE, T0.NAME T0NAME FROM ORDERS T LEFT JOIN CUSTOMER T0 ON
        // T0.ID = T.CUSTID WHERE T.ID=?
        builder.append(tableNameMap.get(tableName)).append(".ID=?");
        sqlMap.put(dbIdentifier, builder.toString());
        return sqlMap;
    }

	/**
	 * 将数值类型转换为字符串
	 *
	 * @param map
	 * @return
	 */
	protected Map convertMap(Map map) {
		// Values are changed in place and the same map is returned; null entries stay null.
		for (Object key : map.keySet()) {
			Object obj = map.get(key);
			String value = null;
			if (obj == null) {
				map.put(key, value);
			} else if (obj instanceof BigDecimal || obj instanceof Integer || obj instanceof Double
					|| obj instanceof Float) {
				// BigDecimal, Integer, Double and Float become their toString text, while other
				// types such as Long or dates stay unchanged.
				value = obj.toString();
				map.put(key, value);
			}
		}
		return map;
	}

}
