/*
 * Declares the workflow engine's error tags as static constants, each built by makeErrorTag from a
 * key equal to its field name and a default English message.
 */
package com.dorviza.webcenter.wfe;

import com.valvonex.wc.ejb.ErrorTag;

/**
 * Error tags of the workflow engine: starting and stopping it, submitting workflows, their
 * signatures and the execution of their nodes.
 */
public class WFEngineErrorTags extends ErrorTag {

	private static final long serialVersionUID = 1L;

	/**
	 * These three tags match the three WFEngineState values: stopped, starting and started.
	 */
	public static final ErrorTag WFENGINE_NOT_STARTED = makeErrorTag("WFENGINE_NOT_STARTED",
			"The Workflow Engine is not started.");

	public static final ErrorTag WFENGINE_NOT_STOPPED = makeErrorTag("WFENGINE_NOT_STOPPED",
			"The Workflow Engine is not stopped.");

	public static final ErrorTag WFENGINE_STILL_STARTING = makeErrorTag("WFENGINE_STILL_STARTING",
			"The Workflow Engine is still starting.");

	/**
	 * Submit and resubmit failures have separate keys, so the message shows whether a first or a
	 * repeated submission failed.
	 */
	public static final ErrorTag WFENGINE_SUBMIT_FAILED = makeErrorTag("WFENGINE_SUBMIT_FAILED",
			"The workflow could not be submitted to the Workflow Engine.");

	public static final ErrorTag WFENGINE_RESUBMIT_FAILED = makeErrorTag("WFENGINE_RESUBMIT_FAILED",
			"The workflow could not be resubmitted to the Workflow Engine.");

	public static final ErrorTag WFENGINE_FIRE_TRIGGERS_FOR_WF_FAILED = makeErrorTag("WFENGINE_FIRE_TRIGGERS_FOR_WF_FAILED",
			"The triggers of the workflow could not be fired.");

	/**
	 * Validation failure means the signature was read but is not valid, while extraction failure
	 * means it could not be read at all, as the two messages state.
	 */
	public static final ErrorTag WFENGINE_SIGNATURE_VALIDATION_FAILED = makeErrorTag("WFENGINE_SIGNATURE_VALIDATION_FAILED",
			"The signature of the workflow is not valid.");

	public static final ErrorTag WFENGINE_SIGNATURE_EXTRACTION_FAILED = makeErrorTag("WFENGINE_SIGNATURE_EXTRACTION_FAILED",
			"The signature of the workflow could not be read.");

	public static final ErrorTag WFENGINE_NODE_EXECUTION_ERROR = makeErrorTag("WFENGINE_NODE_EXECUTION_ERROR",
			"A workflow node could not be executed.");
}
