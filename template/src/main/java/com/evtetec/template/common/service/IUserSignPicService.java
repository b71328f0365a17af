package com.evtetec.template.common.service;

public interface IUserSignPicService {

	/**
	 * 获取用户的签名文件路径
	 *@param userId
	 */
	public String getUserSignPic(String userId);
	
	/**
	 * 检验当前登录用户的签章密码
	 *@param password
	 */
	public boolean validSign(String password);
}
