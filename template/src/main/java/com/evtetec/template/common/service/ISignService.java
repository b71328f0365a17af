package com.evtetec.template.common.service;

import java.util.List;
import java.util.Map;

public interface ISignService {
	/**
	 * 通过用户ID获取用户签名URL地址
	 *@param password
	 */
	public String getSign(String password);
	
	/**
	 * 签名数据json格式化
	 *@param signDatas
	 */
	public List<Map<String, String>> formatSign(String signDatas);
}
