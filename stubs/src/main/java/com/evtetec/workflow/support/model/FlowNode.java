/* Stand-in for the workflow engine's current step (the type of FlowResult.getFlowNode(); the engine is not here). */
package com.evtetec.workflow.support.model;

public class FlowNode {

	private String trackId;

	public String getTrackId() { return trackId; }
	public void setTrackId(String trackId) { this.trackId = trackId; }
}
