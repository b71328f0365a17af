/* Stand-in for the workflow engine's support service com.evtetec.workflow.support.service.IFlowSupportService (the engine is not here). */
package com.evtetec.workflow.support.service;

public interface IFlowSupportService {

	/** Closes the user's step (track) of the work. */
	boolean close(String workId, String trackId, String userId);
}
