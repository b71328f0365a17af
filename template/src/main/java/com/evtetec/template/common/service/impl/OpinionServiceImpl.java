/*
 * Turns submitted opinion fields into SQL-to-parameter batches for the caller to run, and reads
 * stored opinions through the DAO. A field is updated in place only when the request marks it
 * "UPDATE" and its input type is the opinion type; otherwise a new row is inserted. Fields with no
 * submitted text are skipped. The sign-picture service is injected through a setter and may be
 * null, in which case opinions are returned without pictures.
 */
package com.evtetec.template.common.service.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.evtetec.core.HorizonCore;
import com.evtetec.db.Access;
import com.evtetec.template.common.dao.IOpinionDao;
import com.evtetec.template.common.entity.Opinion;
import com.evtetec.template.common.service.IOpinionService;
import com.evtetec.template.common.service.IUserSignPicService;
import com.evtetec.template.exception.HorizonFormException;
import com.evtetec.template.form.entity.FormField;
import com.evtetec.template.util.FormStaticVar;
import com.evtetec.utils.DateUtil;
import com.evtetec.utils.StringUtil;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

public class OpinionServiceImpl implements IOpinionService {
	/**
	 * 引入 用户的签名图片的服务类
	 */
	private IUserSignPicService iUserSignPicService;
	@Autowired
	private IOpinionDao opinionDao;
	
	public void setiUserSignPicService(IUserSignPicService iUserSignPicService) {
		this.iUserSignPicService = iUserSignPicService;
	}

	@Override
	public Map<String, List<Object>> opinionDataMap(
			Map<String, String[]> paraMap,List<FormField> opinionFields, String dataId) {
		
		if(null == opinionFields || opinionFields.isEmpty()){
			return Maps.newHashMap();
		}
		//返回的结果
		Map<String,List<Object>> dataMap = Maps.newHashMap();
		//插入的参数
		List<Object> insertList = Lists.newArrayList();
		//更新的参数
		List<Object> updateList = Lists.newArrayList();
		//循环所有的意见字段
		
		for (FormField formField : opinionFields) {
			String formId = formField.getFormid();
			// The column name is stored upper-cased, so both insert and update rows use the same
			// COLUMN_NAME form.
			String field = formField.getField().toUpperCase();
			//获取表单中的 意见字段的内容
			String[] opinionValues = paraMap.get(formId+"_"+field.toUpperCase());
			
			//如果意见字段为 空或者 Null 跳出本次循环
			String opinionValue = null;
			if(opinionValues != null && opinionValues.length > 0){
				opinionValue = opinionValues[0];
			}
			if(!StringUtil.hasValue(opinionValue)){
				continue;
			}
			List<Object> list = Lists.newArrayList();
			
			String[] updateOpinionArr = paraMap.get(formId+"_"+field.toUpperCase()+"_UPDATEOPINION");
			boolean isUpdateOpinion = false;
			// The companion parameter formId_FIELD_UPDATEOPINION must have "UPDATE" as its first
			// value. Any other value or a missing parameter falls through to an insert.
			if (null != updateOpinionArr && updateOpinionArr.length>0 && updateOpinionArr[0].equals("UPDATE")) {
				isUpdateOpinion = true;
			}
			if (isUpdateOpinion && formField.getInputtype()==FormStaticVar.F_FIELD_OPINION) {
				// These values follow the update placeholders in order: text, save time, data id,
				// column, user id. As a result, only the current user's existing opinion on this
				// field is changed.
				list.add(opinionValue);
				list.add(DateUtil.getNow());
				list.add(dataId);
				list.add(field);
				list.add(HorizonCore.USER_ID.value());

				updateList.add(list);
			}else{
				// There are twelve values in the insert's column order: new UUID, data id, column,
				// text, type "0", empty picture id, user id, user name, time, empty attachment id
				// and name, and status "0".
				list.add(Access.getUUID());
				list.add(dataId);
				list.add(field);
				list.add(opinionValue);
				list.add("0");
				list.add("");
				list.add(HorizonCore.USER_ID.value());
				list.add(HorizonCore.USER_NAME.value());
				list.add(DateUtil.getNow());
				list.add("");
				list.add("");
				list.add("0");
				
				insertList.add(list);
			}
		}
		
		//插入及修改语句
		String insertOpinionSql = " INSERT INTO TZ_OA_OPINION_EXTEND" +
								  " (ID, DATA_ID, COLUMN_NAME, OPINION_TEXT, OPINION_TYPE, OPINION_PICTURE_ID," +
								  " USER_ID, USER_NAME, SAVE_TIME, ATTACHMENT_ID, ATTACHMENT_NAME, STATUS)" +
								  "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		String updateOpinionSql = " UPDATE TZ_OA_OPINION_EXTEND SET OPINION_TEXT=?, SAVE_TIME=? WHERE DATA_ID=? AND COLUMN_NAME=? AND USER_ID=?";
		
		// Only statements that have rows are put into the map, so an all-empty submission returns
		// an empty map.
		if(!insertList.isEmpty()){
			dataMap.put(insertOpinionSql, insertList);
		}
		if (!updateList.isEmpty()) {
			dataMap.put(updateOpinionSql, updateList);
		}
		return dataMap;
	}
	
	@Override
	public List<Opinion> getFormOpinion(String dataId, String field) {
		// Both arguments must be non-empty; otherwise a HorizonFormException is thrown before the
		// DAO is called.
		if(!StringUtil.hasValue(dataId)){
			throw new HorizonFormException("业务数据 ID 为空 \"\" 或 null");
		}
		if(!StringUtil.hasValue(field)){
			throw new HorizonFormException("表单字段 field 为空 \"\" 或 null");
		}
		List<Opinion> opinions = opinionDao.getOpinion(dataId,field);
		// Each opinion's picture is looked up by its own author's user id, not by the current
		// user's id.
		if(null != opinions && !opinions.isEmpty() && null != iUserSignPicService){
			for (Opinion opinion : opinions) {
				//设置用户的签名信息
				opinion.setUserSignPic(iUserSignPicService.getUserSignPic(opinion.getUserId()));
			}
		}
		return opinions;
	}

	@Override
	public List<Opinion> getUserOpinion(String userId) {
		if(!StringUtil.hasValue(userId)){
			throw new HorizonFormException("当前登录用户 USER_ID 为空 \"\" 或 null");
		}
		return opinionDao.getCustomOpinion(userId);
	}

	@Override
	public boolean deleteOpinion(String opinionId) {
		return opinionDao.deleteOpinion(opinionId);
	}
}
