/*
 * Wraps an existing content-creation node without adding anything to it. The constructor looks up
 * the node's first input LayoutElementProductionParams, its first output RunList and its first
 * input RunList, and getNode returns the wrapped node.
 */
package com.dorviza.jm.nodes;

import com.dorviza.webcenter.log.LogMgr;

import java.util.logging.Logger;

import org.cip4.jdflib.core.JDFResourceLink;
import org.cip4.jdflib.node.JDFNode;
import org.cip4.jdflib.resource.process.JDFLayoutElementProductionParams;
import org.cip4.jdflib.resource.process.JDFRunList;

public class JM_TProductsNode implements JM_INode {
	private static Logger sLogger = LogMgr.getLogger(JM_TProductsNode.class);
	private JDFNode iNode;
	private JDFRunList iInputRunList;
	private JDFRunList iOutputRunList;
	private JDFLayoutElementProductionParams iLayoutElementParams ;

	public JM_TProductsNode(JDFNode contentCreation){
		iNode = contentCreation;
		// Passing false to getInOutLinks yields the resources themselves, and item(0) picks the
		// first one for each name and usage.
		iLayoutElementParams = (JDFLayoutElementProductionParams) contentCreation.getResourceLinkPool().getInOutLinks(JDFResourceLink.EnumUsage.Input, false, "LayoutElementProductionParams", null).item(0);
		iOutputRunList = (JDFRunList) contentCreation.getResourceLinkPool().getInOutLinks(JDFResourceLink.EnumUsage.Output, false, "RunList", null).item(0);
		iInputRunList = (JDFRunList) contentCreation.getResourceLinkPool().getInOutLinks(JDFResourceLink.EnumUsage.Input, false, "RunList", null).item(0);
	}
	
	public JDFNode getNode() {
		return iNode;
	}

}
