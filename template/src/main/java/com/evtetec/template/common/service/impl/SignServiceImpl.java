/*
 * Produces and reads the signature JSON used by forms. getSign checks the password when the
 * "form.signPassword" setting is "true". It returns a status and, on success, the current user's
 * id, name, time and signature picture. formatSign parses a stored JSON array of signatures and
 * replaces each entry's picture with the one currently on record. The picture service is injected
 * through a setter and may be null.
 */
package com.evtetec.template.common.service.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.evtetec.core.HorizonCore;
import com.evtetec.template.common.service.ISignService;
import com.evtetec.template.common.service.IUserSignPicService;
import com.evtetec.utils.DateUtil;
import com.evtetec.utils.HorizonPorps;
import com.evtetec.utils.StringUtil;
import com.evtetec.utils.json.JsonUtil;

import java.util.List;
import java.util.Map;

public class SignServiceImpl implements ISignService {
	
	private IUserSignPicService iUserSignPicService;

	public void setiUserSignPicService(IUserSignPicService iUserSignPicService) {
		this.iUserSignPicService = iUserSignPicService;
	}

	@Override
	public String getSign(String password) {
		Map<String,Object> map = Maps.newHashMap();
		//是否验证签章密码
		boolean validSign = Boolean.valueOf(HorizonPorps.getConfig("form.signPassword"));
		String status = "success";
		if(validSign){
			if(StringUtil.hasValue(password)){
				// A missing service counts as a wrong password, giving status "error". An empty
				// password gives status "password". Only the "success" status adds the "sign"
				// entry.
				if(null == iUserSignPicService || !iUserSignPicService.validSign(password)){
					status = "error";//密码错误
				}
			}else{
				status = "password";//请输入密码
			}
		}
		map.put("status", status);
		if(status.equals("success")){
			Map<String,String> sign = Maps.newHashMap();
			sign.put("id", HorizonCore.USER_ID.value());
			sign.put("name",HorizonCore.USER_NAME.value());
			sign.put("datetime", DateUtil.getNow());
			//签章的用户ip
			sign.put("ip", "127.0.0.0");
			String pic = "";
			if(null != iUserSignPicService){
				pic = iUserSignPicService.getUserSignPic(HorizonCore.USER_ID.value());
			}
			sign.put("pic", pic);
			
			map.put("sign", sign);
		}
		return JsonUtil.toJson(map);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Map<String, String>> formatSign(String sign) {
		Object[] signArray = JsonUtil.fromJson(sign, Object[].class);
		
		List<Map<String,String>> result = Lists.newArrayList();
		
		for(Object obj : signArray){
			//最后结果保存的sign签章数组信息
			Map<String, String> map = JsonUtil.fromJson(obj.toString(), Map.class);
			//获得用户签名图片
			String pic = null;
			if(null != iUserSignPicService){
				pic = iUserSignPicService.getUserSignPic(map.get("id"));
			}
			// The stored "pic" value is always overwritten, and it becomes null when no picture
			// service is set.
			map.put("pic", pic);
			result.add(map);
		}
		return result;
	}

}
