/*
 * Builds submitters for the "wctask" type, each holding the engine given to setWFEngine; call it
 * before CreateWorkFlowSubmitter, or submitters get a null engine.
 */
package com.dorviza.webcenter.wfe.submitter;

import com.dorviza.wf.eng.WF_IWorkFlowSubmitter;
import com.dorviza.wf.eng.WF_IWorkFlowSubmitterFactory;
import com.dorviza.wf.eng.WF_TEngine;

public class WFEngineSubmitterFactory implements WF_IWorkFlowSubmitterFactory {
	private WF_TEngine iWFEngine;
	
	public WF_IWorkFlowSubmitter CreateWorkFlowSubmitter() {
		return new WFEngineSubmitter(iWFEngine);
	}

	public void setWFEngine(WF_TEngine eng) {
		iWFEngine = eng;
	}

	public String getType() {
		return "wctask";
	}

}
