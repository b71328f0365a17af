/*
 * Records change history for form fields. A list of changes can be saved as is. A JSON array is
 * first parsed into FieldModify entries and stamped with the modifier, the modifier's name, the
 * current time and the given form and data ids, then saved. The request-map variant writes nothing
 * itself: it stamps the entries, asks the DAO's saveSql for what to run, and returns that under
 * the current tenant code. preferCurrent keeps the client-supplied modifier only when no current
 * user value is set.
 */
package com.evtetec.template.form.service.impl;

import com.google.common.base.Objects;
import com.google.common.collect.Maps;
import com.evtetec.core.HorizonCore;
import com.evtetec.profile.AppConfig;
import com.evtetec.template.form.dao.IFormFieldModifyDao;
import com.evtetec.template.form.entity.FieldModify;
import com.evtetec.template.form.service.IFormFieldModifyService;
import com.evtetec.utils.DateUtil;
import com.evtetec.utils.StringUtil;
import com.evtetec.utils.json.JsonUtil;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>Description: 表单字段修改历史接口实现类</p>
 */
@Service
public class FormFieldModifyServiceImpl implements IFormFieldModifyService {

	@Autowired
	private IFormFieldModifyDao formFieldModifyDao;
	
	@Override
	public void save(List<FieldModify> datas) {
		// A null or empty list returns early, so the DAO is never called with nothing to write.
		if(datas == null || datas.isEmpty()){
			return;
		}
		this.formFieldModifyDao.save(datas);
	}

	@Override
	public void save(String formId,String dataId,String historyJson) {
		List<FieldModify> fieldModifys =JsonUtil.fromJsonArray(historyJson, FieldModify.class);
		//设置修改人账号、名字
		for(FieldModify fieldModify:fieldModifys){
			// The logged-in user wins over the modifier in the JSON; the JSON value survives only
			// when the current user id has no value.
			fieldModify.setModificator(preferCurrent(HorizonCore.USER_ID.value(),fieldModify.getModificator()));
			fieldModify.setModificatorName(preferCurrent(HorizonCore.USER_NAME.value(),fieldModify.getModificatorName()));
			fieldModify.setModified(DateUtil.getNow());
			//设置表单ID
			fieldModify.setFormId(formId);
			fieldModify.setDataId(dataId);
		}
		save(fieldModifys);
		
	}
	
	@Override
	public Map<String,Map<String,List<Object>>> save(Map<String, String[]> paraMap) {
		// Only the first HISTORY value is read; without one the method returns null rather than an
		// empty map.
		String[] historys = paraMap.get("HISTORY");
		if(null!=historys&&historys.length>0){
			String historyJson=historys[0];
			List<FieldModify> fieldModifies =JsonUtil.fromJsonArray(historyJson, FieldModify.class);
			//设置修改人账号、名字
			String[] formIds = paraMap.get("FORMID");
			// For each FORMID the data id is read from the parameter "<formId>_WORKFLOW_DATA". A
			// form without that parameter or without a history entry is skipped, but every parsed
			// entry still reaches saveSql, unmatched ones with their JSON values unchanged.
			for(int i=0,len=formIds.length;i<len;i++){
				String[] dataIds = paraMap.get(formIds[i]+"_WORKFLOW_DATA");
				if(dataIds == null || dataIds.length <=0){
					continue;
				}
				String dataId = dataIds[0];
				// Only the first entry whose formId matches is stamped; later entries for the same
				// form keep their JSON modifier, data id and time.
				FieldModify fieldModify = getFieldModify(formIds[i],fieldModifies);
				if(fieldModify == null){
					continue;
				}
				fieldModify.setModificator(preferCurrent(HorizonCore.USER_ID.value(),fieldModify.getModificator()));
				fieldModify.setModificatorName(preferCurrent(HorizonCore.USER_NAME.value(),fieldModify.getModificatorName()));
				fieldModify.setDataId(dataId);
				fieldModify.setModified(DateUtil.getNow());
			}
			Map<String,List<Object>> map=formFieldModifyDao.saveSql(fieldModifies);

			Map<String,Map<String,List<Object>>> allMap = Maps.newHashMap();
			// The DAO's map is returned as the single value under the current tenant code.
			allMap.put(HorizonCore.TENANT_CODE.value(), map);
			return allMap;
		}
		return null;
	}

	private static String preferCurrent(String current,String supplied){
		return StringUtil.hasValue(current)?current:supplied;
	}

	private FieldModify getFieldModify(String formId,List<FieldModify> fieldModifies){
		for(FieldModify fieldModify:fieldModifies){
			if(Objects.equal(formId,fieldModify.getFormId())){
				return fieldModify;
			}
		}
		return null;
	}
	
	@Override
	public List<FieldModify> findModifys(List<FieldModify> historys) {
		return this.formFieldModifyDao.findModifys(historys);
	}

	@Override
	public boolean isOpen() {
		// Reads the boolean "form.history" from the "configuration" settings.
		return  AppConfig.getBoolean("configuration", "form.history");
	}

}
