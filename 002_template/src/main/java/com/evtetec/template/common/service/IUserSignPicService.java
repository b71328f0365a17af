package com.evtetec.template.common.service;

public interface IUserSignPicService {

	/**
	 * 获取用户的签名文件路径
	 *@param userId
	 */
	public String getUserSignPic(String userId);
	
	/**
	 * 通过用户ID检验该用户是否含有签名文件
	 *@param userId
	 */
	public boolean validSign(String userId);
}
