/* Stand-in for the workflow engine's action com.evtetec.workflow.support.model.FlowAction (only passed through here; the engine is not here). */
package com.evtetec.workflow.support.model;

public class FlowAction {
}
