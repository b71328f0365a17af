/* Stand-in for the workflow engine's support service: records closures in TW_HORIZON_FLOW_CLOSE (the engine is not here). */
package com.evtetec.workflow.support.service.impl;

import com.evtetec.core.HorizonCore;
import com.evtetec.db.Access;
import com.evtetec.utils.DateUtil;
import com.evtetec.workflow.support.service.IFlowSupportService;

import java.util.Arrays;

import org.springframework.stereotype.Service;

@Service
public class FlowSupportServiceImpl implements IFlowSupportService {

	@Override
	public boolean close(String workId, String trackId, String userId) {
		return Access.executeUpdate("INSERT INTO TW_HORIZON_FLOW_CLOSE (WORK_ID,TRACK_ID,USER_ID,CLOSE_TIME) VALUES (?,?,?,?)",
				Arrays.asList(workId, trackId, userId, DateUtil.getNow()), HorizonCore.TENANT_IDENTIFIER.value());
	}
}
