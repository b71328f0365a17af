/*
 * Turns a submitted form request, a map of parameter names to string arrays, into parameterized
 * SQL grouped by database identifier, and then runs it. Each form loaded from the FORMID values
 * has its fields grouped by kind and by owning form id. Related tables from the form's table
 * relations are built first, and their generated ids go into a shared relation-id map that fills
 * the main table's linking fields. Normal fields become an INSERT or an UPDATE, while opinions,
 * attachments and sub-tables add statements to the same dataMap. saveFormData then runs a pre-save
 * event that can cancel the save, executes each database's statements through the DAO, and on
 * success fires the submit event and records field history.
 */
package com.evtetec.template.data.service.impl;

import com.google.common.base.Joiner;
import com.google.common.base.Objects;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.evtetec.core.HorizonCore;
import com.evtetec.db.Access;
import com.evtetec.template.common.service.IFormAttachmentService;
import com.evtetec.template.common.service.IOpinionService;
import com.evtetec.template.data.dao.IFormDataDao;
import com.evtetec.template.data.service.IFormDataService;
import com.evtetec.template.exception.HorizonFormException;
import com.evtetec.template.form.entity.Form;
import com.evtetec.template.form.entity.FormField;
import com.evtetec.template.form.entity.TableRelations;
import com.evtetec.template.form.service.IFormEventService;
import com.evtetec.template.form.service.IFormFieldModifyService;
import com.evtetec.template.form.service.IFormService;
import com.evtetec.template.util.FormStaticVar;
import com.evtetec.utils.DESEDE;
import com.evtetec.utils.DateUtil;
import com.evtetec.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Abstract, so subclasses must supply saveSubFormData. The shared dataMap maps a database
 * identifier to a map from SQL text to either one parameter list or, once batched, a list of
 * parameter lists.
 */
@Service
public abstract class FormDataServiceImpl implements IFormDataService{

	@Autowired
	private IFormDataDao formDataDao;
	@Autowired
	private IFormService formService;
	@Autowired
	private IOpinionService opinionService;
	@Autowired
	private IFormAttachmentService fileService;
	@Autowired
	private IFormEventService formEventService;
	@Autowired
	private IFormFieldModifyService formFieldModifyService;
	
	@Override
	public Map<String, Object> saveFormData(Map<String, String[]> paraMap) {
		// Holds "dataId" for the last main form processed and "result" for the outcome of the
		// save.
		Map<String,Object> saveResultMap = Maps.newHashMap();
		//同时拼接sql语句并且保存数据
		Map<String, Map<String, List<Object>>> dataMap = Maps.newLinkedHashMap();
		String[] formIds = paraMap.get("FORMID");
		//dataId所属的表单
		String dataFormId = null;
		List<Form> forms = formService.multiForms(formIds);
		if (null != forms && !forms.isEmpty()) {
			for (Form form : forms) {
				String formId = form.getId();
				List<FormField> formFields = form.getFormFields();
				if (null != formFields && !formFields.isEmpty()) {
					//按formId分组
					Map<String, ListMultimap<String, FormField>> formFieldsMap = getGroupsFormFieldsByFormId(formFields);
					if (null != formFieldsMap && !formFieldsMap.isEmpty()) {
						//查询主表关联的表单
						List<TableRelations> tableRelationses = form.getTableRelations();
						
						// When the form has no relations, this map stays empty. dataFormat checks
						// isEmpty before it reads "bool", so that read never happens on a map
						// without the key.
						Map<String, String> rTableRelationIdMap = Maps.newHashMap();
						//rTableRelationIdMap:{"formId_RFIELDNAME":"rTableRelationId",...bool:"true"}
						//如果bool不存在 或者是false，那么没有从表;
						//如果bool是true的话说明有从表
						if (null != tableRelationses && !tableRelationses.isEmpty()) {
							rTableRelationIdMap.put("bool", "false");
							for (TableRelations tableRelation : tableRelationses) {
								String rTableName = tableRelation.getRtablename();
								String rFormId = tableRelation.getTableid();
								// Upper-cased so that the key formId_FIELD matches the paraKey
								// that dataFormat builds from the field's form id and its
								// upper-cased field name.
								String rFiledName = tableRelation.getRfieldname().toUpperCase();
								String rDbIdentifier = tableRelation.getDbidentifier();
									
								// Related tables are built before the main table so their ids
								// exist when the main row's linking field is formatted. The
								// related form's fields must be in formFieldsMap under rFormId;
								// otherwise only a submitted rFormId_ID value, or an empty string,
								// comes back.
								String rDataId = setExecuteSqlAndData(formFieldsMap, paraMap, dataMap, rFormId,
										rTableName, rDbIdentifier, rTableRelationIdMap);
								if(StringUtil.hasValue(rDataId)){
									//保存关联关系：
									rTableRelationIdMap.put(formId + "_" + rFiledName, rDataId); 
									rTableRelationIdMap.put("bool", "true");
								}
							}
						}
						
						// The formId_TABLENAME parameter must be present, because indexing a
						// missing array throws NullPointerException.
						String tableName = paraMap.get(formId + "_TABLENAME")[0];
						//表名只能是表单自身的表
						if (!tableName.equalsIgnoreCase(form.getTablename())) {
							// Thrown while statements are still only being collected, so nothing
							// for this request has reached the DAO yet.
							throw new HorizonFormException("表单 formid=" + formId + " 的表名与表单定义不符");
						}
						String dbIdentifier = form.getDbidentifier();
						String dataId = setExecuteSqlAndData(formFieldsMap, paraMap, dataMap, formId, tableName, dbIdentifier, rTableRelationIdMap);
						// With several forms, both dataId and dataFormId are overwritten, so the
						// last form that has fields wins.
						saveResultMap.put("dataId",dataId);
						dataFormId = formId;
					}
				}
			}
		}
		
		Form[] formArr = forms.toArray(new Form[forms.size()]);
		boolean result = false;
		// One flag per handler. A single false discards the whole dataMap, so nothing is saved and
		// result stays false.
		boolean[] querySaveResult = formEventService.executeFormEvent(FormStaticVar.EVENT_TYPE_QUERYSAVE, paraMap, dataMap, formArr);
		for (boolean save : querySaveResult) {
			if (!save) {
				dataMap = null;
				break;
			}
		}
		if (dataMap != null && !dataMap.isEmpty()) {
			for (Map.Entry<String, Map<String, List<Object>>> entry : dataMap.entrySet()) {
				String dbIdentifier = entry.getKey();
				Map<String, List<Object>> dataMapByDB = entry.getValue();
				// Databases are saved one at a time in the order their buckets were first added. A
				// failure stops the loop, but buckets passed to saveData earlier are not
				// revisited.
				result = formDataDao.saveData(dataMapByDB, dbIdentifier);
				if (!result) {
					break;
				}
			}
			
			// result is also false when dataMap ended up empty, so neither the submit event nor
			// the history save runs then.
			if (result) {
				// The submit event gets null in place of dataMap because the statements have
				// already been executed.
				formEventService.executeFormEvent(FormStaticVar.EVENT_TYPE_ONSUBMIT, paraMap, null, formArr);
				
				//保存字段值修改历史
				if (formFieldModifyService.isOpen()) {
					// Only the first HISTORY value is stored, and it is tied to the last processed
					// form and its data id.
					String[] history = paraMap.get("HISTORY");
					if (null != history && history.length > 0) {
						String dataId = (String)saveResultMap.get("dataId");
						formFieldModifyService.save(dataFormId, dataId, history[0]);
					}
				}
			}
		}
		saveResultMap.put("result",result);
		return saveResultMap;
	}
	
	/**
	 * Repeats the statement-building steps of saveFormData but returns the dataMap without firing
	 * events or saving, so the two bodies must change together.
	 */
	@Override
	public Map<String, Map<String, List<Object>>> getFormDataAndSql(Map<String, String[]> paraMap) {
		Map<String, Map<String, List<Object>>> dataMap = Maps.newLinkedHashMap();
		String[] formIds = paraMap.get("FORMID");
		List<Form> forms = formService.multiForms(formIds);
		if (null != forms && !forms.isEmpty()) {
			for (Form form : forms) {
				String formId = form.getId();
				List<FormField> formFields = form.getFormFields();
				if (null != formFields && !formFields.isEmpty()) {
					//按formId分组
					Map<String, ListMultimap<String, FormField>> formFieldsMap = getGroupsFormFieldsByFormId(formFields);
					if (null != formFieldsMap && !formFieldsMap.isEmpty()) {
						//查询主表关联的表单
						List<TableRelations> tableRelationses = form.getTableRelations();
						
						Map<String, String> rTableRelationIdMap = Maps.newHashMap();
						if (null != tableRelationses && !tableRelationses.isEmpty()) {
							rTableRelationIdMap.put("bool", "false");
							for (TableRelations tableRelation : tableRelationses) {
								String rTableName = tableRelation.getRtablename();
								String rFormId = tableRelation.getTableid();
								String rFiledName = tableRelation.getRfieldname().toUpperCase();
								String rDbIdentifier = tableRelation.getDbidentifier();
									
								String rDataId = setExecuteSqlAndData(formFieldsMap, paraMap, dataMap, rFormId,
										rTableName, rDbIdentifier, rTableRelationIdMap);
								if(StringUtil.hasValue(rDataId)){
									//保存关联关系：
									rTableRelationIdMap.put(formId + "_" + rFiledName, rDataId); 
									rTableRelationIdMap.put("bool", "true");
								}
							}
						}
						
						String tableName = paraMap.get(formId + "_TABLENAME")[0];
						//表名只能是表单自身的表
						if (!tableName.equalsIgnoreCase(form.getTablename())) {
							throw new HorizonFormException("表单 formid=" + formId + " 的表名与表单定义不符");
						}
						String dbIdentifier = form.getDbidentifier();
						setExecuteSqlAndData(formFieldsMap, paraMap, dataMap, formId, tableName, dbIdentifier, rTableRelationIdMap);
					}
				}
			}
		}
		return dataMap;
	}
	
	/**
	 * Builds the statements for one form in a fixed order: normal fields, opinions, attachments,
	 * then sub-tables. Normal fields decide between insert and update and produce the id that the
	 * later groups attach to. For example, with no formId_ID and some normal fields, the insert
	 * creates id X, and the opinion and attachment rows are linked to X.
	 */
	private String setExecuteSqlAndData(Map<String, ListMultimap<String, FormField>> formFieldsMap, Map<String, String[]> paraMap,
			Map<String, Map<String, List<Object>>> dataMap, String formId, String tableName, String dbIdentifier, 
			Map<String, String> rTableRelationIdMap) {
		String[] dataIds = paraMap.get(formId+"_ID");
		// Only the first submitted id is used, and an empty string means a new record.
		String dataId = null==dataIds ? "" : dataIds[0];
		
		//普通
		//normal - listMultiMMap
		ListMultimap<String, FormField> groupFieldList = formFieldsMap.get(FormStaticVar.T_FIELD_NORMAL);
		List<FormField> formFieldList=null;
		if(null!=groupFieldList && !groupFieldList.isEmpty())
			formFieldList = groupFieldList.get(formId);
		if(null!=formFieldList && !formFieldList.isEmpty()){
			// A blank id means the record does not exist yet, so an INSERT is built; otherwise an
			// UPDATE keyed by the submitted ID field.
			if (!StringUtil.hasValue(dataId)) {
				dataId = createInsertSql(formFieldList, tableName, paraMap, dataMap, dbIdentifier, rTableRelationIdMap);
			} else {
				dataId = createUpdateSql(formFieldList, tableName, paraMap, dataMap, dbIdentifier, rTableRelationIdMap);
			}
		}

		//意见
		//opinion - listMultiMMap
		ListMultimap<String, FormField> groupOpinionFieldList = formFieldsMap.get(FormStaticVar.T_FIELD_OPINION);
		List<FormField> opinionList=null;
		if(null!=groupOpinionFieldList && !groupOpinionFieldList.isEmpty())
			opinionList = groupOpinionFieldList.get(formId);
		if(null!=opinionList && !opinionList.isEmpty()){
			// Reached only when no normal fields produced an id. The id generated here is kept in
			// dataId, so attachments and sub-tables reuse it instead of creating another.
			if (!StringUtil.hasValue(dataId)) {
				dataId = getFormDataId(formId, paraMap);
			}
			saveFormOpinion(opinionList, paraMap, dataMap, dataId);
		}
		
		//附件
		//attachment - listMultiMMap
		ListMultimap<String, FormField> groupAttachmentFieldList = formFieldsMap.get(FormStaticVar.T_FIELD_ATTACHMENT);
		List<FormField> attachmentList=null;
		if(null!=groupAttachmentFieldList && !groupAttachmentFieldList.isEmpty())
			attachmentList = groupAttachmentFieldList.get(formId);
		if(null!=attachmentList && !attachmentList.isEmpty()){
			if (!StringUtil.hasValue(dataId)) {
				dataId = getFormDataId(formId, paraMap);
			}
			saveFormUploadFile(attachmentList, paraMap, dataMap, dataId);
		}
		
		//子表
		//dynamicTable - listMultiMMap
		ListMultimap<String, FormField> groupSubFormFieldList = formFieldsMap.get(FormStaticVar.T_FIELD_DYNAMIC);
		List<FormField> subFormList=null;
		if(null!=groupSubFormFieldList && !groupSubFormFieldList.isEmpty())
			subFormList = groupSubFormFieldList.get(formId);
		if(null!=subFormList && !subFormList.isEmpty()){
			if (!StringUtil.hasValue(dataId)) {
				dataId = getFormDataId(formId, paraMap);
			}
			saveSubFormData(subFormList, paraMap, dataMap, dataId);
		}
		
		return dataId;
	} 
	
	/**
	 * 将formfield按类型分组，每组内根据formId分组
	 * @param formFields
	 * @return
	 */
	protected Map<String, ListMultimap<String, FormField>> getGroupsFormFieldsByFormId(List<FormField> formFields){
		// Returns null only when formFields is null. Otherwise the map is keyed by field kind, and
		// each value groups fields by their own formid, so one form's list can hold fields of
		// related forms.
		Map<String, ListMultimap<String, FormField>> result=null;
		ListMultimap<String, FormField> formFieldsMap = null;
		if(null!=formFields){
			result = Maps.newHashMap();
			for (FormField formField : formFields) {
				String formId = formField.getFormid();
				String type=null;
				
				// Both attachment input types fall into one group, and both opinion input types
				// into another. F_FIELD_NONE fields are dropped, and every other input type counts
				// as a normal column.
				switch(formField.getInputtype()){
				case FormStaticVar.F_FIELD_ATTACHMENTFLEX:
				case FormStaticVar.F_FIELD_PICFLEX:
					type=FormStaticVar.T_FIELD_ATTACHMENT;//附件
					break;
				case FormStaticVar.F_FIELD_OPINION:
				case FormStaticVar.F_FIELD_TEAM_SIGN:
					type=FormStaticVar.T_FIELD_OPINION;//意见
					break;
				case FormStaticVar.F_FIELD_TABLE:
					type=FormStaticVar.T_FIELD_DYNAMIC;//子表
					break;
				case FormStaticVar.F_FIELD_NONE:
					type=null;
					break;
				default:
					type=FormStaticVar.T_FIELD_NORMAL;
					break;
				}
				if(StringUtil.hasValue(type)){
					formFieldsMap = result.get(type);
					// The multimap is created on first use for a kind and stored back, so later
					// fields of that kind are added to the same instance.
					if(null==formFieldsMap || formFieldsMap.isEmpty())
						formFieldsMap=ArrayListMultimap.create();
					
					formFieldsMap.put(formId, formField);
					result.put(type, formFieldsMap);
				}
			}
		}
		return result;
	}
	
	/**
	 * 子表数据保存，不同类型子表调用业务逻辑不同，在各自实现中实现
	 * @param subFormList
	 * @param paraMap
	 * @param dataMap
	 * @param dataId
	 */
	protected abstract void saveSubFormData(List<FormField> subFormList, Map<String, 
			String[]> paraMap, Map<String, Map<String, List<Object>>> dataMap,
			String dataId);

	/**
	 * 表单附件数据保存
	 * 
	 * @param attachmentList
	 * @param paraMap
	 * @param dataMap
	 * @param dataId
	 */
	protected void saveFormUploadFile(List<FormField> attachmentList, Map<String, 
			String[]> paraMap, Map<String, Map<String, List<Object>>> dataMap,
			String dataId) {
		// Attachment statements always go to the tenant identifier's database, not to the form's
		// own dbIdentifier.
		String identifier = HorizonCore.TENANT_IDENTIFIER.value();
		Map<String, List<Object>> sysdbMap = getDataMapByDB(identifier, dataMap);
		Map<String, List<Object>> uploadFileDataMap = fileService.uploadFileDataMap(paraMap, attachmentList, dataId);
		if (uploadFileDataMap != null && !uploadFileDataMap.isEmpty()) {
			for (Map.Entry<String, List<Object>> entry : uploadFileDataMap.entrySet()) {
				// When the same SQL text is already queued, the new parameters are appended to the
				// existing list rather than replacing it.
				if(sysdbMap.containsKey(entry.getKey())){
					//如果一样，合并到已有的数据中
					List<Object> newData = entry.getValue();
					List<Object> oldData = sysdbMap.get(entry.getKey());
					oldData.addAll(newData);
					sysdbMap.put(entry.getKey(), oldData);
				}else{
					sysdbMap.put(entry.getKey(), entry.getValue());
				}
			}
		}
		
		// Needed because getDataMapByDB returns a detached new map when the bucket is missing or
		// empty.
		dataMap.put(identifier, sysdbMap);
	}

	/**
	 * 表单意见数据保存
	 * 
	 * @param opinionList
	 * @param paraMap
	 * @param dataMap
	 * @param dataId
	 */
	private void saveFormOpinion(List<FormField> opinionList, Map<String, 
			String[]> paraMap, Map<String, Map<String, List<Object>>> dataMap,
			String dataId) {
		// Like attachments, opinion statements go to the tenant identifier's database.
		String identifier = HorizonCore.TENANT_IDENTIFIER.value();
		Map<String, List<Object>> sysdbMap = getDataMapByDB(identifier, dataMap);
		Map<String, List<Object>> opinionDataMap = opinionService.opinionDataMap(paraMap, opinionList, dataId);
		if (null != opinionDataMap && !opinionDataMap.isEmpty()) {
			for (Map.Entry<String, List<Object>> entry : opinionDataMap.entrySet()) {
				List<Object> opinionParaList = sysdbMap.get(entry.getKey());
				// Merging runs the other way from attachments: the already-queued parameters are
				// appended after the new ones, and putAll then replaces the bucket entry with the
				// combined list.
				if (null != opinionParaList && opinionParaList.size() > 0) {
					entry.getValue().addAll(opinionParaList);
				}
			}
		}
		sysdbMap.putAll(opinionDataMap);
		dataMap.put(identifier, sysdbMap);
	}

	/**
	 * 非datagrid,字段和vals的对应从fieldMap中获取，而datagrid动态列的特性，通过formid+"_"+fieldname组合是
	 * 行唯一的key
	 * 
	 * @param formFields
	 * @param tableName
	 * @param paraMap
	 * @param dataMap
	 * @param dbIdentifier
	 * @param rTableRelationIdMap
	 * @return dataId
	 */
	protected String createInsertSql(List<FormField> formFields, String tableName, Map<String, String[]> paraMap, Map<String, Map<String, List<Object>>> dataMap, String dbIdentifier, Map<String, String> rTableRelationIdMap) {
		// 拼接sql
		String dataId = "";
		// Produces, for example, "INSERT INTO T (A,B,ID) VALUES (?,?,?)" with parameters [a, b,
		// id], where ID is always the last column.
		StringBuilder builder = new StringBuilder();
		StringBuilder parBuilder = new StringBuilder();
		List<Object> conditions = Lists.newArrayList();
		builder.append("INSERT INTO ").append(tableName.toUpperCase());
		builder.append(" (");
		for (FormField formField : formFields) {
			String field = formField.getField().toUpperCase();
			// The ID column is skipped here so it can be appended once at the end, and fields with
			// isrealfield 0 get neither a column nor a parameter.
			if (!FormStaticVar.SYS_ID.equals(field) && formField.getIsrealfield() != 0) {
				builder.append(field).append(",");
				parBuilder.append("?,");
				// 数据获取
				//rTableRelationIdMap:{"formId_RFIELDNAME":"rTableRelationId",...bool:"true"}
				dataFormat(conditions, paraMap, formField, rTableRelationIdMap);
			}
		}
		builder.append("ID");
		parBuilder.append("?");
		// The id is taken from the first field's formid, so the list must not be empty;
		// setExecuteSqlAndData only calls this with a non-empty list.
		dataId = getFormDataId(formFields.get(0).getFormid(), paraMap);
		conditions.add(dataId);
		builder.append(")");
		builder.append(" VALUES (").append(parBuilder).append(")");

		String sql = builder.toString();

		Map<String, List<Object>> dbmap = getDataMapByDB(dbIdentifier, dataMap);

		// dbmap.get(sql) 设置为了list<list<>>相当于执行的bathPrepared
		if (null != dbmap.get(sql) && !dbmap.get(sql).isEmpty()) {
			List<Object> list = Lists.newArrayList();
			if (dbmap.get(sql).get(0) instanceof ArrayList) {
				list = dbmap.get(sql);
			} else {
				list.add(dbmap.get(sql));
			}
			list.add(conditions);
			dbmap.put(sql, list);
		} else {
			// For TA_HORIZON_INFO, a first insert is queued only when the parameter at position 10
			// has text; otherwise this row adds no statement.
			if (Objects.equal(tableName.toUpperCase(), "TA_HORIZON_INFO")) {
				if (StringUtil.hasValue((String) conditions.get(10))) {
					Map<String, List<Object>> map = Maps.newHashMap();
					map.put(sql, conditions);
					dbmap.putAll(map);
				}
			} else {
				Map<String, List<Object>> map = Maps.newHashMap();
				map.put(sql, conditions);
				dbmap.putAll(map);
			}
		}

		dataMap.put(dbIdentifier, dbmap);

		return dataId;
	}
	
	/**
	 * 如果是流程表单重用流程中产生的dataId
	 * @param formId
	 * @param paraMap
	 * @return dataId
	 */
	private String getFormDataId(String formId, Map<String, String[]> paraMap) {
		// A workflow-supplied id in formId_WORKFLOW_DATA is reused as is; otherwise a new one
		// comes from Access.getUUID.
		String dataId = "";
		String[] flowDataIds = paraMap.get(formId+"_WORKFLOW_DATA");
		if(null!=flowDataIds){
			dataId = flowDataIds[0];
		}else{
			dataId = Access.getUUID();
		}
		return dataId;
	}

	/**
	 * 修改的SQL 格式 UPDATE 表名 SET 字段1=?,字段2=? ...字段n=? where ID=?
	 * 
	 * @param formFields
	 * @param tableName
	 * @param paraMap
	 * @param dataMap
	 * @param dbIdentifier
	 * @param rTableRelationIdMap
	 * @return dataId
	 */
	protected String createUpdateSql(List<FormField> formFields, String tableName, Map<String, String[]> paraMap,
			Map<String, Map<String, List<Object>>> dataMap, String dbIdentifier, Map<String, String> rTableRelationIdMap) {
		StringBuilder builder = new StringBuilder();
		// 参数，需要用list存储，因为要保证有顺序
		List<Object> conditions = Lists.newArrayList();
		// 更新条件，数据标识"ID=?" , 放在list末尾
		FormField formIdField = new FormField();
		builder.append("UPDATE ").append(tableName.toUpperCase());
		builder.append(" SET ");
		boolean isUpdate = false;
		for (FormField formField : formFields) {
			String field = formField.getField().toUpperCase();
			if (FormStaticVar.SYS_ID.equals(field)) {
				formIdField = formField;
				continue;
			}
			// Fields with isrealfield 0 get no column in the SET clause.
			if (formField.getIsrealfield() == 0) {
				continue;
			}

			builder.append(field).append("=?,");
			dataFormat(conditions, paraMap, formField, rTableRelationIdMap);
			isUpdate = true;

		}
		// Appends the ID value last and returns it as the data id. This runs even when no column
		// is updated, so an id is still returned in that case.
		String dataId = dataFormat(conditions, paraMap, formIdField, rTableRelationIdMap);

		// With no updatable columns, no statement is queued, and the conditions list holding only
		// the id is dropped.
		if (isUpdate) {
			// Removes the trailing comma. For example, "UPDATE T SET A=?,B=?," becomes "UPDATE T
			// SET A=?,B=? WHERE ID=?" with parameters [a, b, id].
			builder.deleteCharAt(builder.lastIndexOf(","));
			builder.append(" WHERE").append(" ID=?");
			String sql = builder.toString();

			Map<String, List<Object>> dbmap = getDataMapByDB(dbIdentifier, dataMap);

			if (null != dbmap.get(sql) && !dbmap.get(sql).isEmpty()) {
				List<Object> list = Lists.newArrayList();
				if (dbmap.get(sql).get(0) instanceof ArrayList) {
					list = dbmap.get(sql);
				} else {
					list.add(dbmap.get(sql));
				}
				list.add(conditions);
				dbmap.put(sql, list);
			} else {
				Map<String, List<Object>> map = Maps.newHashMap();
				map.put(sql, conditions);
				dbmap.putAll(map);
			}
			dataMap.put(dbIdentifier, dbmap);
		}
		return dataId;
	}

	/**
	 * 数据类型格式化
	 * 
	 * @param conditions
	 * @param paraMap
	 * @param formField
	 * @param rTableRelationIdMap
	 */
	protected String dataFormat(List<Object> conditions, Map<String, String[]> paraMap, FormField formField, Map<String, String> rTableRelationIdMap) {
		// Reads the value from the formid_FIELD parameter and appends exactly one converted value
		// to conditions, so the parameters stay aligned with the placeholders.
		String formId = formField.getFormid();
		String field = formField.getField().toUpperCase();
		Integer dataType = formField.getDatatype();
		int inputType = formField.getInputtype();
		String paraKey = formId + "_" + field;
		String[] vals = paraMap.get(paraKey);
		// Several submitted values are joined with ";" and nulls are skipped; for example,
		// ["x","y"] becomes "x;y".
		String val = (null != vals) ? Joiner.on(";").skipNulls().join(vals) : null;
		if (StringUtil.hasValue(val)) {
			// The modified time and modifier always take the current time and the USER_ID
			// parameter, even when a value was submitted. Creation fields are filled only when
			// left blank.
			if(field.equals(FormStaticVar.SYS_MODIFIED)){
				val = DateUtil.getNow();
			}else if(field.equals(FormStaticVar.SYS_MODIFICATOR)){
				val = paraMap.get("USER_ID")[0];
			}
		}else{
			if(field.equals(FormStaticVar.SYS_CREATED) || field.equals(FormStaticVar.SYS_MODIFIED)){
				val = DateUtil.getNow();
			}else if(field.equals(FormStaticVar.SYS_CREATOR) || field.equals(FormStaticVar.SYS_MODIFICATOR)){
				val = paraMap.get("USER_ID")[0];
			}
		}
		
		// A related table's generated id, when one is recorded under this field's key, replaces
		// whatever value was submitted.
		if(!rTableRelationIdMap.isEmpty() && rTableRelationIdMap.get("bool").equals("true")){
			String relationId = rTableRelationIdMap.get(paraKey);
			if(StringUtil.hasValue(relationId)){
				val = relationId;
			}
		}
		// 加密判断
		if (formField.getEncryptflag() == 1 && StringUtil.hasValue(val)) {
			val = DESEDE.encryptIt(val);
		}
		// 类型转换
		switch (dataType) {
		case FormStaticVar.T_FIELD_NUMBER:
			if(inputType == FormStaticVar.F_FIELD_FLOAT){
				conditions.add(StringUtil.hasValue(val) ? Double.valueOf(val) : null); 
			} else {
				conditions.add(StringUtil.hasValue(val) ? Integer.valueOf(val) : null);
			}
			break;
		case FormStaticVar.T_FIELD_FLOAT:
			conditions.add(StringUtil.hasValue(val) ? Float.valueOf(val) : null);
			break;
		default:
			conditions.add(val);
			break;
		}
		// Returns the final text after substitution and encryption; createUpdateSql uses it as the
		// data id.
		return val;
	}

	/**
	 *返回指定库的表单对应的键值对sql-datalist
	 *@param dbIdentifier 数据库标识
	 *@param dataMap 数据集合 - 键 ：数据库标识  值：数据库标识对应的sql-datalist
	 *@return 返回指定库的表单对应的键值对sql-datalist
	 */
	protected Map<String, List<Object>> getDataMapByDB(String dbIdentifier, Map<String, Map<String, List<Object>>> dataMap) {
		// Returns the stored bucket only when it exists and is non-empty. Otherwise it returns a
		// new LinkedHashMap that is not yet in dataMap, so every caller puts the result back under
		// the identifier.
		Map<String, List<Object>> sysdbMap = Maps.newLinkedHashMap();
		if (dataMap != null && dataMap.get(dbIdentifier) != null && !dataMap.get(dbIdentifier).isEmpty()) {
			sysdbMap = dataMap.get(dbIdentifier);
		}
		return sysdbMap;
	}

}
