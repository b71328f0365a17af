/*
 * Declares opinion record access: fetch by data id and any number of field names, fetch by user,
 * and delete by id.
 */
package com.evtetec.template.common.dao;

import com.evtetec.template.common.entity.Opinion;

import java.util.List;

public interface IOpinionDao {
	List<Opinion> getOpinion(String dataId, String... fieldName);
	List<Opinion> getCustomOpinion(String userId);
	boolean deleteOpinion(String opinionId);
}
