/*
 * Builds each form's field list for display. Table fields and stored form-field definitions for
 * all forms are loaded in one pass each and matched on a key of form id, upper-cased field name
 * and table name. Each field is then given its default permission, key hiding, graphic layout,
 * related-table form id and secret-level settings, and is grouped under its form's id. Permission
 * rows come from getFieldDefaultAuths, where map_mode codes are turned into display types.
 * setFormFieldAuth removes each row it applies, so a row is used once. Graphic layout rows are
 * turned into string maps keyed by form id and field id.
 */
package com.evtetec.template.form.service.impl;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Maps;
import com.evtetec.template.form.dao.IFormFieldDao;
import com.evtetec.template.form.dao.ITableFieldDao;
import com.evtetec.template.form.entity.Form;
import com.evtetec.template.form.entity.FormField;
import com.evtetec.template.form.entity.TableRelations;
import com.evtetec.template.form.service.IFormFieldService;
import com.evtetec.template.util.FormStaticVar;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>Description: FormFieldServiceImpl</p>
 */
@Service
public class FormFieldServiceImpl implements IFormFieldService {
	
	@Autowired
	private IFormFieldDao formFieldDao;
	@Autowired
	private ITableFieldDao tableFieldDao;

	@Override
	public ListMultimap<String, FormField> getFormFields(List<Form> forms) {
		ListMultimap<String, FormField> result=ArrayListMultimap.create();
		
		String[] formIds=new String[forms.size()];
		boolean hasGraphicForm=false;
		StringBuilder graphicFormIds = new StringBuilder();
		Map<String, Form> formMap=Maps.newHashMap();
		//得到所有的formid
		int i=0;
		for(Form form:forms){
			formIds[i]=form.getId();
			formMap.put(form.getId(), form);
			// Graphic form ids are joined with ";" and later tested with contains on this string.
			if(form.getUsehtml()==FormStaticVar.FORM_GRAPHIC){
				hasGraphicForm=true;
				graphicFormIds.append(form.getId());
				
				graphicFormIds.append(";");
			}
			i++;
		}
		//表字段
		List<FormField> tableFields = tableFieldDao.getTableFields(formIds);
		
		//表单字段
		List<FormField> formFields = formFieldDao.getFormFields(formIds);
		//获取默认字段权限
		ListMultimap<String, Map<String, String>> formFieldAuths=getFieldDefaultAuths(formIds);


		//图形化表单
		Map<String, Map<String, String>>  graphicFormFieldMap=null;
		if(hasGraphicForm){
			// Layout rows are requested for all ids, and are then looked up per field only for
			// forms marked graphic.
			List<Map> graphicFormFields = formFieldDao.getGraphicFields(formIds);
			graphicFormFieldMap =graphicFormFieldsToMap(graphicFormFields);	
		}
		
		Map<String, FormField>  formFieldMap =formIdJoinerField(formFields);
		//设置formFields权限
		if(tableFields!=null&&!tableFields.isEmpty()){
			for(FormField formField:tableFields){
				String formId=formField.getFormid();
				Form form = formMap.get(formId);
				//获取字段权限
				String field=formId+"_"+formField.getField().toUpperCase()+"_"+formField.getTableName();
				FormField tmpFormField=formFieldMap.get(field);
				//使用新的formfield 对应定义权限
				if(null!=tmpFormField){
					formField=tmpFormField;
				}
				
				// ArrayListMultimap.get returns an empty list for a form with no permission rows,
				// so setFormFieldAuth then changes nothing.
				List<Map<String, String>> formFieldAuth = formFieldAuths.get(formId);
				setFormFieldAuth(formFieldAuth,formField);
				
				//主键 默认隐藏
				if(formField.getField().toUpperCase().equals(FormStaticVar.SYS_ID)){
					formField.setDisplayType(FormStaticVar.FIELD_HIDE);
				}
				//图形化表单表
				if(hasGraphicForm&&graphicFormIds.toString().contains(formId)){
					Map<String, String> map=null;
					if(null!=graphicFormFieldMap&&!graphicFormFieldMap.isEmpty()){
						map=graphicFormFieldMap.get(formId+"_"+formField.getId());
					}
					
					// A field of a graphic form with no layout row is hidden, since it has no
					// position to be drawn at.
					if(null!=map&&!map.isEmpty()){
						formField.setDivtop(map.get("divtop"));
						formField.setDivleft(map.get("divleft"));
						formField.setWidth(map.get("width"));
						formField.setHeight(map.get("height"));
					}else{
						formField.setDisplayType(FormStaticVar.FIELD_HIDE);
					}
				}
				//更新表单中表单单关表对应的formid
				List<TableRelations> tableRelations = form.getTableRelations();
				if(null!=tableRelations&&!tableRelations.isEmpty()){//多关联表需更新其对应的tableid
					for(TableRelations tableRelation:tableRelations){
						if(tableRelation.getRtablename().equals(formField.getTableName())){
							formField.setFormid(tableRelation.getTableid());
						}
					}
				}				
				
				
				//密级
				if(formField.getInputtype()==FormStaticVar.F_FIELD_SECRETLEVEL){
						// Secret-level input fields get a fixed dictionary id and an onchange
						// handler, whatever they were defined with.
						formField.setDictid("HZ2881c33bcb7be8013bcb8f5a3c00fe");
						formField.setOnchange("horizon.form.secretLevel(this)");
				}
				
				// The key is the formId read before the rewrite above, so callers still find
				// related-table fields under the form's own id.
				result.put(formId, formField);
			}
		}
		
		return result;
	}

		/**
		 * 功能描述：字段授权设置，取出字段授权内容，按formid分组
		 * @param formIds
		 * @return ListMultimap<String,Map<String,String>>
		 */
	private ListMultimap<String, Map<String, String>> getFieldDefaultAuths(String... formIds) {
		ListMultimap<String, Map<String, String>> result=ArrayListMultimap.create();
		List<Map<String, String>> defaultAuthList = formFieldDao.getFieldDefaultAuths(formIds);
		for (Map<String, String> map : defaultAuthList) {
			// The translated display type is stored back into each row, so setFormFieldAuth can
			// copy it without translating again.
			String displayType= getDisplayType(map.get("map_mode"));
			map.put("displayType", displayType);
			result.put(map.get("formid"), map);
		}
		return result;
	}


		/**
		 * 功能描述：根据权限模式得到显示方式
		 * @param map_mode
		 * @return String
		 */
	private String getDisplayType(String map_mode) {
		// Null or unknown mode codes give an empty display type.
		String displayType="";
		if(FormStaticVar.FIELD_EDIT_CODE.equals(map_mode)){//编辑
			displayType=FormStaticVar.FIELD_EDIT;
		}else if(FormStaticVar.FIELD_READ_CODE.equals(map_mode)){//只读
			displayType=FormStaticVar.FIELD_READ;
		}else if(FormStaticVar.FIELD_HIDE_CODE.equals(map_mode)){//隐藏
			displayType=FormStaticVar.FIELD_HIDE;
		}
		return displayType;
	}

		/**
		 * 功能描述：设置表单字段权限值
		 * @param  formFieldAuth
		 * @param  formField
		 */
	private void setFormFieldAuth(List<Map<String,String>> formFieldAuth, FormField formField) {
		String formId = formField.getFormid();
		String fieldId = formField.getId();
		for (Map<String, String> map : formFieldAuth) {
			// A row must match both the field's current formid and its id; the first such row sets
			// the map mode and display type.
			if(map.get("formid").equals(formId)&&map.get("fieldid").equals(fieldId)){
				formField.setMapMode(map.get("map_mode"));
				formField.setDisplayType(map.get("displayType"));
				// Removing the row shrinks the list held in formFieldAuths, so later fields search
				// fewer rows; the break right after stops the loop over the changed list.
				formFieldAuth.remove(map);
				break;
			}
		}
	}

	
	
	/**
	 *  功能描述：formid_字段大写_tablename:字段
	 * @param fields
	 * @return Map<String,FormField>
	 */
	private Map<String, FormField> formIdJoinerField(List<FormField> fields) {
		// Insertion order is kept; a later field with the same key replaces the earlier one.
		Map<String, FormField> mapFields = Maps.newLinkedHashMap();
		if(null!=fields&&!fields.isEmpty()){
			for (FormField field : fields) {
				String key = field.getFormid()+"_"+field.getField().toUpperCase();
				key=key+"_"+field.getTableName();
				mapFields.put(key, field);
			}
		}
		return mapFields;
	}
	
	/**
	 * 功能描述：图形化表单数据转换为key-value
	 * @param graphicFormFields
	 * @return Map<String,Map<String,String>>
	 */
	private Map<String, Map<String, String>> graphicFormFieldsToMap(List<Map> graphicFormFields) {
		if(null!=graphicFormFields&&!graphicFormFields.isEmpty()){
			Map<String, Map<String, String>> map=Maps.newHashMap();
			for (Map m : graphicFormFields) {
				// The key flowformid_fieldid matches the formId_fieldId lookup made in
				// getFormFields.
				String key=m.get("flowformid").toString()+"_"+m.get("fieldid").toString();
				map.put(key, convertMap(m));
			}
			return map;
		}
		return null;
	}
	
	
	
	
	
	
	/**
	 * Changes the given map in place: BigDecimal and Integer values become strings and null
	 * becomes "", so layout values can be passed to the String setters.
	 */
	private Map convertMap(Map map){
		for(Object key:map.keySet()){//取得键
			if(map.get(key) instanceof BigDecimal){
				String value=map.get(key).toString();
				map.put(key, value);
			}else if(map.get(key) instanceof Integer){
				String value=map.get(key).toString();
				map.put(key, value);
			}else if (null==map.get(key)) {
				map.put(key, "");
			}
		}
		return map;
	}
	
	
}
