/*
 * Connects to a WebCenter server on another network through a tunnel. The constructor resolves the
 * mode from the version, then calls the internal helper, which opens the tunnel and returns the
 * topic and connection stored in the inherited fields. Closing releases the connection first and
 * then the tunnel.
 */
package com.dorviza.webcenter.client;

import com.dorviza.util.Mode;

import java.io.IOException;
import java.net.URL;

public class WCRApprovalClientDifferentLAN extends ApprovalClient {
    private URL webServerURL;
    private String topicName;
    private String username;
    private String password;
    private String wcrVersion;
    private Mode mode;

	public WCRApprovalClientDifferentLAN(
		URL webServerURL, 
		String topicName, 
		String username,
        String password,
		String wcrVersion
	) {
		super();
		this.webServerURL = webServerURL;
		this.topicName = topicName;
        this.username = username;
        this.password = password;
		// This must run before the lookup because the lookup reads mode. An unsupported version
		// throws here, before any tunnel is opened.
		mode = getMode(wcrVersion);
		performWildflyLookup();
	}

	private void performWildflyLookup() {	
		ApprovalClientJMS approvalClientJMS = WCRApprovalClientDifferentLANInternal.performWildflyLookup(
			webServerURL, 
            username,
            password,
			topicName,
			mode
		);
		topic = approvalClientJMS.getTopic();
		topicConnection = approvalClientJMS.getTopicConnection();
	}

	@Override
	public void close() throws IOException {
		try {
			super.close();
		} finally {
			WCRApprovalClientDifferentLANInternal.closeWildflyTunnel(
				webServerURL, 
				username
			);
		}
	}
	
}
