package com.evtetec.template.common.service;

import java.util.List;

/**
 * 
 * <p>
 * Description:密级校验Service<br>
 */
public interface ISecretValidateService {

	/**
	 * 获取登陆用户的密级
	 * 
	 * @param userId
	 *            用户ID
	 * @return 用户密级
	 */
	int getSecretLevelByUserId(String userId);

	/**
	 * 获取制定密级的数据ID
	 * 
	 * @param ids
	 *            需要过滤的ID集合
	 * @param secretLevel
	 *            密级
	 * @return 需要过滤的密级对应的数据
	 */
	List<String> findUserIdsByLevel(List<String> ids, int secretLevel);
}
