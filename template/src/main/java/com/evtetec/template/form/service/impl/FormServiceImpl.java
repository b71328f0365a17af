/*
 * Assembles complete Form objects from the form tables, with a cache in front. multiForms serves
 * cached forms as copies, loads the missing ids through getForms, and caches copies of loaded
 * forms whose issavelocal is 1; singleForm takes the first result or throws. getForms loads the
 * form rows and attaches sub-form info, table relations, buttons, events, field permissions, data
 * source and HTML code or graphic background. It then attaches fields and merges each parent's
 * sub-forms into it. Sub-forms are built by a recursive getForms call inside getSubFormInfo, so
 * they are complete before merging. copyForm copies a form together with its field and button
 * lists, so cached and returned instances do not share those lists.
 */
package com.evtetec.template.form.service.impl;

import com.evtetec.cache.CacheFactory;
import com.evtetec.cache.ICache;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.evtetec.core.HorizonCore;
import com.evtetec.db.xconnection.InvalidIdentifierException;
import com.evtetec.profile.AppConfig;
import com.evtetec.template.exception.HorizonFormException;
import com.evtetec.template.form.dao.IFormDao;
import com.evtetec.template.form.dao.IFormHtmlDao;
import com.evtetec.template.form.entity.FieldAuth;
import com.evtetec.template.form.entity.Form;
import com.evtetec.template.form.entity.FormButton;
import com.evtetec.template.form.entity.FormEvent;
import com.evtetec.template.form.entity.FormField;
import com.evtetec.template.form.entity.TableRelations;
import com.evtetec.template.form.service.IButtonService;
import com.evtetec.template.form.service.IFormEventService;
import com.evtetec.template.form.service.IFormFieldAuthService;
import com.evtetec.template.form.service.IFormFieldService;
import com.evtetec.template.form.service.IFormService;
import com.evtetec.template.form.service.ITableRelationsService;
import com.evtetec.template.util.FormStaticVar;
import com.evtetec.template.util.FormUtil;
import com.evtetec.utils.StringUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>Description: 表单接口实现类，通过读取表单相关表，组成表单数据结构。</p>
 */
@Service
public class FormServiceImpl implements IFormService{

	/**
	 * 表单dao服务
	 */
	@Autowired
	private IFormDao formDao;
	
	@Autowired
	private IFormHtmlDao formHtmlDao;
	
	/**
	 * 表单按钮服务
	 */
	@Autowired
	private IButtonService buttonService;
	
	/**
	 * 多关联表服务
	 */
	@Autowired
	private ITableRelationsService tableRelService;
	
	@Autowired
	private IFormEventService formEventService;
	@Autowired
	private IFormFieldService formFieldService;
	@Autowired
	private IFormFieldAuthService formFieldAuthService;
	
	@Override
	public Form singleForm(String formId) {
		List<Form> forms = multiForms(formId);
		if(forms!=null&&!forms.isEmpty()){
			return forms.get(0);
		}else{
			// Throws HorizonFormException with code "0002" when no form matches the id.
			throw new HorizonFormException("0002", "没有获得到与 formid="+formId+" 相对应的 表单内容");
		}
	}

	@Override
	public List<Form> multiForms(String... formIds) {
		ICache cache=CacheFactory.getCache();
		
		// A null or empty id list is rejected with InvalidIdentifierException.
		if(formIds==null||formIds.length==0){
		        throw new InvalidIdentifierException("不存在表单ID") ;
		}
		
		List<Form> forms=Lists.newArrayList();
		
		List<Form> localForms=Lists.newArrayList();
		List<String> unLocalFormIds=Lists.newArrayList();
		for(String formId:formIds){
			Form form = cache.get(formId, Form.class);
			if(null!=form){
				// A cached form is returned as a copy, so changes to its fields or buttons do not
				// reach the cached instance.
				localForms.add(copyForm(form));
			}else{
				unLocalFormIds.add(formId);
			}
		}
		
		if(null!=localForms&&!localForms.isEmpty()){
			//如果全部都在本地缓存中
			if(localForms.size()==formIds.length){
				return localForms;
			}
			forms.addAll(localForms);
		}

		if(null!=unLocalFormIds&&!unLocalFormIds.isEmpty()){
			formIds=unLocalFormIds.toArray(new String[0]);
			List<Form> unLocalForms = getForms(formIds);
			//本地缓存
			for(Form form:unLocalForms){
				// Only forms with issavelocal equal to 1 are cached; the cache gets a copy while
				// the caller gets the loaded instance.
				if(form.getIssavelocal()==1){
					cache.put(form.getId(), copyForm(form));
				}
			}
			forms.addAll(unLocalForms);
		}
		
		return forms;
	}
	@Override
	public List<Form> getForms(String... formIds) {
		List<Form> forms=formDao.getForms(formIds);
		
		if(null!=forms&&!forms.isEmpty()){
		
			//获取子表数据
			ListMultimap<String, String> subFormInfoGroup = ArrayListMultimap.create();
			Map<String,Form> subFormMap=Maps.newHashMap();
			// Runs first and calls getForms recursively on the sub-form ids, so nested sub-forms
			// are resolved before this level is merged.
			getSubFormInfo(subFormInfoGroup,subFormMap,formIds);
			
			// 多关联表 关系表
			Map<String, List<TableRelations>> tableRelMap = tableRelService.getTableRelations(formIds);
			// 表单按钮
			ListMultimap<String, FormButton> buttons = buttonService.getFormButtons(formIds);
		
			//表单事件
			ListMultimap<String, FormEvent> formEvents = formEventService.getFormEvents(formIds);
			
			//表单字段权限
			ListMultimap<String, FieldAuth> formFieldsAuth=formFieldAuthService.getFieldAuths(formIds);
			
			// Each attachment is skipped when its lookup is empty for all forms, leaving the
			// loaded value. Buttons get an empty list instead of null when other forms have
			// buttons but this one has none.
			for(Form form:forms){
				String formId = form.getId();
				//多关联表
				if(!tableRelMap.isEmpty())
					form.setTableRelations(tableRelMap.get(formId));
				//表单按钮
				if(!buttons.isEmpty()){
					List<FormButton> formButtons=buttons.get(formId);
					form.setFormButtons(formButtons==null?new ArrayList<FormButton>():formButtons);
				}
				//事件
				if(!formEvents.isEmpty())
					form.setFormEvents(formEvents.get(formId));
				//字段权限
				if(!formFieldsAuth.isEmpty())
					form.setFromFieldsAuth(formFieldsAuth.get(formId));
				//数据源
				if(!StringUtil.hasValue(form.getDbidentifier())){
					// A form without a data source uses the current tenant code.
					form.setDbidentifier(HorizonCore.TENANT_CODE.value());
				}
				
				//如果启用html定义表单
				if(form.getUsehtml()==FormStaticVar.FORM_HTML){
					form.setHtmlCode(formHtmlDao.getHtmlCode(formId));
				}else if(form.getUsehtml()==FormStaticVar.FORM_GRAPHIC){//图形化表单
					// The background picture is rewritten to disk when no server path is stored or
					// the stored file no longer exists under the project path.
					if(!StringUtil.hasValue(form.getServerpath())){
						form.setServerpath(getGraphicFBackpic(formId));
					}else{
						File f = new File(HorizonCore.PROJECT_PATH.value() + form.getServerpath());
						if(!f.exists()){
							form.setServerpath(getGraphicFBackpic(formId));
						}
					}
				}
			}
			
			// Fields are loaded after the loop above because getFormFields reads each form's table
			// relations and usehtml.
			ListMultimap<String, FormField> formFields = formFieldService.getFormFields(forms);
			for(Form form:forms){
				form.setFormFields(formFields.get(form.getId()));
				
				//子表单本身或没有子表单时不合并
				if(form.getIssubform().equals("1")||null==subFormInfoGroup||subFormInfoGroup.isEmpty()||null==subFormMap||subFormMap.isEmpty()){
					// Forms whose issubform is "1" are never merged into, and nothing is merged
					// when no sub-form rows or sub-forms were found.
					continue ;
				}
				List<String> subFormIds = subFormInfoGroup.get(form.getId());
				if(null==subFormIds||subFormIds.isEmpty()){
					continue ;
				}
				//将子表单内容放入主表单中
				List<FormField> fieldList = form.getFormFields();
				List<FormButton> buttonList = form.getFormButtons();
				List<FormEvent> eventList = form.getFormEvents();
				
				for(String subFormId:subFormIds){
					Form subForm = subFormMap.get(subFormId);
					
					if(null==subForm){
						continue ;
					}
					
					//子表单字段内容放到主表单中
					List<FormField> subFormFields = subForm.getFormFields();
					if(null!=subFormFields&&!subFormFields.isEmpty()){
						for(FormField formField:subFormFields){
							// Sub-form fields are re-pointed to the parent's id before being
							// appended, so they are treated as the parent's own fields.
							formField.setFormid(form.getId());
						}
						fieldList.addAll(subFormFields);
						form.setFormFields(fieldList);
					}
					
					
					//子表单按钮内容放到主表单中
					List<FormButton> subFormButtons = subForm.getFormButtons();
					if(null!=subFormButtons&&!subFormButtons.isEmpty()){
						buttonList.addAll(subFormButtons);
						form.setFormButtons(buttonList);
					}
					
					//事件放入主表单中
					List<FormEvent> subFormEvents = subForm.getFormEvents();
					if(null!=subFormEvents&&!subFormEvents.isEmpty()){
						eventList.addAll(subFormEvents);
						form.setFormEvents(eventList);
					}
					
					if(form.getUsehtml()==FormStaticVar.FORM_HTML&&subForm.getUsehtml()==FormStaticVar.FORM_HTML){
						// When both forms use HTML, the placeholder "[SubForm.<id>]" in the
						// parent's HTML is replaced by the sub-form's HTML; for example,
						// "[SubForm.S1]" becomes S1's htmlCode.
						form.setHtmlCode(form.getHtmlCode().replace("[SubForm."+subFormId+"]", subForm.getHtmlCode()));
					}
					
				}
			}
			
		}
		
		
		
		return forms;
	}

	@Override
	public String getFormTemplatePath(String formId) {
		String path=formDao.getFormTemplatePath(formId);
		if(StringUtil.hasValue(path)){
			// The "|apppath|" marker is removed with or without a leading slash:
			// "/|apppath|/tpl/a.html" becomes "/tpl/a.html". A path with no value returns null.
			return path.replace("/|apppath|", "").replace("|apppath|", "");
		}else{
			return null;
		}
		
	}
	
	
	
	private Form copyForm(Form form){
		Form copy=new Form();
		// copyProperties copies references, so only the field and button lists are replaced below
		// with per-element copies; events, relations and other lists stay shared with the source.
		BeanUtils.copyProperties(form,copy);
		
		
		//formfield
		List<FormField> formFields = form.getFormFields();
		// A null or empty list stays as the reference copied above.
		if(null!=formFields&&!formFields.isEmpty()){
			List<FormField> copyFields=Lists.newArrayList();
			for(FormField formField:formFields){
				FormField copyField=new FormField();
				BeanUtils.copyProperties(formField,copyField);
				copyFields.add(copyField);
			}
			copy.setFormFields(copyFields);
		}
		//formbutton
		List<FormButton> formButtons = form.getFormButtons();
		if(null!=formButtons&&!formButtons.isEmpty()){
			List<FormButton> copyButtons=Lists.newArrayList();
			for(FormButton formButton:formButtons){
				FormButton copyButton=new FormButton();
				BeanUtils.copyProperties(formButton,copyButton);
				copyButtons.add(copyButton);
			}
			copy.setFormButtons(copyButtons);
		}
		
		
		return copy;
	}

	
	private void getSubFormInfo(ListMultimap<String, String> subFormInfoGroup,Map<String,Form> subFormMap, String... formIds){
		List<Map<String, String>> subFormInfo = formDao.getSubFormInfo(formIds);
		
		if(null==subFormInfo||subFormInfo.isEmpty()){
			return ;
		}
		
		List<String> subFormIds=new ArrayList<String>();
		for(Map<String,String> map:subFormInfo){
			//全部放到groups中
			String fid = map.get("formid");
			String subformId = map.get("subformid");
			subFormInfoGroup.put(fid, subformId);
			//得到子表单id集合
			if(!subFormIds.contains(subformId)){
				subFormIds.add(subformId);			
			}
		}
		
		if(subFormIds.isEmpty()){
			return ;
		}
		
		//获取子表单的表单信息
		String[] formArr = subFormIds.toArray(new String[subFormIds.size()]);
		// A recursive call: each sub-form gets its own relations, fields and nested sub-forms
		// before it is merged into its parent.
		List<Form> subForms = getForms(formArr);
		if(null!=subForms&&!subForms.isEmpty()){
			for(Form subForm:subForms){
				subFormMap.put(subForm.getId(), subForm);
			}
		}
	}
	
	/**
	 * 获得图形化表单对应的背景图，写入文件并返回相对路径
	 * @param formId
	 * @return 背景图相对路径，无背景图时为空字符串
	 */
	private String getGraphicFBackpic(String formId) {
		   // The file name is the current time in milliseconds with no extension. The configured
		   // "form.graphic" folder and the name are joined with no separator in between, so the
		   // folder value has to end with one.
		   String name=String.valueOf(System.currentTimeMillis());
		   String folder = AppConfig.get("configuration", "form.graphic");
		   File dir = new File(HorizonCore.PROJECT_PATH.value()+ folder);
		   // mkdir creates only the last directory level.
		   if(!dir.exists() && !dir.isDirectory()) { 			     
		         dir.mkdir();  
		   } 
	
	       String filepath_relatively=folder+name;
		   String filepath_absolutely=HorizonCore.PROJECT_PATH.value()+filepath_relatively;
		   byte[] backpic=formDao.getGraphicFBackpic(formId);
		   
		   InputStream is = null; 
		   ByteArrayInputStream bstream = null; 
		   ByteArrayOutputStream bostream = new ByteArrayOutputStream();
		   try {
			   	// With no stored picture the method returns "", and no file is written and no path
			   	// is updated.
			   	if(null ==backpic){
			   		  return "";
			   	}
				is = new ByteArrayInputStream(backpic);
				 if (is != null) { 
					 byte[] b1 = new byte[1024000]; 
					 int readed = -1; 
				     // Copies the stored bytes into a second in-memory stream that is read below.
				     while ((readed = is.read(b1)) >= 0) { 
				    	 bostream.write(b1,0,readed); 
				     } 
				     byte[] b2 = bostream.toByteArray(); 
				     bstream = new ByteArrayInputStream(b2); 		
				 }else{
					 return "";
				 }
			} catch (IOException e1) {
				e1.printStackTrace();
			} 

       try {
       		InputStream inputStream = new BufferedInputStream(bstream);
   			File newfile = new File(filepath_absolutely);
   			OutputStream fo = new BufferedOutputStream(new FileOutputStream(newfile,
   					true));
   			byte[] buffer = new byte[4096];
   			int readed = -1;
   			byte[] buffer_res =null;
   			// Each chunk of up to 4096 bytes goes through FormUtil.hexbyte2byte before being
   			// written; the file is opened in append mode.
   			while ((readed = inputStream.read(buffer)) >= 0) {
   				buffer_res=FormUtil.hexbyte2byte(java.util.Arrays.copyOf(buffer, readed));
   				fo.write(buffer_res, 0, buffer_res.length);
   			}
   			fo.close();
   			inputStream.close();
       	
	   	   } catch (IOException e) {
			e.printStackTrace();
		}
	   	  // The relative path is saved on the form record, so later loads reuse the file while it
	   	  // still exists.
	   	  formDao.updateGraphicFBackpicServerPath(formId, filepath_relatively);
	       return filepath_relatively;
		
		
	}
}
