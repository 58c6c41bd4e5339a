/*
 * Callback contract for a workflow scan: nodes whose type contains "state" go to verifyStateNode,
 * and all others go to verifyWorkflowNode with resources and error-handler context.
 */
package com.dorviza.wf.iterator;

import com.barco.bg.core.server.templatenames.T_TName;

import org.w3c.dom.Element;

public interface WF_IObserver {
	public void verifyWorkflowNode(String inNodeID,
			Element xmlNode,
			Element inResources,
			Element inRecoveryNode,
			boolean inPartOfRecovery,
			WF_TIteratorLogger inLocation,
			T_TName pTname);
		
	public void verifyStateNode(String inNodeID,
			Element xmlNode,
			WF_TIteratorLogger inLocation,
			T_TName pTname);
}
