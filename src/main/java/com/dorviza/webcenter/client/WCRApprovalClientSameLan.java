/*
 * Connects to a WebCenter server that is reachable directly. The constructor resolves the mode
 * from the version and stores the topic and connection returned by the JNDI-based internal lookup
 * in the inherited fields.
 */
package com.dorviza.webcenter.client;

import com.dorviza.util.Mode;

public class WCRApprovalClientSameLan extends ApprovalClient {
	
	public WCRApprovalClientSameLan(
		String hostName, 
		String topicName,
		String wcrVersion
	) {
		super();
		Mode mode = getMode(wcrVersion);
		performWildflyLookup(hostName, topicName, mode);
	}

	private void performWildflyLookup(String hostName, String topicName, Mode mode) {
		ApprovalClientJMS approvalClientJMS = WCRApprovalClientSameLanInternal.performWildflyLookup(
			hostName,
			topicName,
			mode
		);
		topic = approvalClientJMS.getTopic();
		topicConnection = approvalClientJMS.getTopicConnection();
	}
}
