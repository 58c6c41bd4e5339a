/*
 * Opens a tunnel for the web server URL and user through the shared tunnel manager. It then builds
 * an Artemis connection factory on the tunnel's transport configuration and creates the topic and
 * a topic connection. If anything fails after the tunnel is open, the tunnel is closed before the
 * error propagates.
 */
package com.dorviza.webcenter.client;

import com.dorviza.util.Mode;
import com.dorviza.webcenter.hornetq.tunnel.WCRTunnelManager;

import java.io.IOException;
import java.net.URL;

import jakarta.jms.JMSException;

import org.apache.activemq.artemis.api.core.TransportConfiguration;
import org.apache.activemq.artemis.api.jms.ActiveMQJMSClient;
import org.apache.activemq.artemis.api.jms.JMSFactoryType;
import org.apache.activemq.artemis.jms.client.ActiveMQConnectionFactory;

/*
 * Internal wrapper for the Wildfly/ActiveMQ APIs, used when the WebCenter server
 * is reached through a tunnel.
 */
public class WCRApprovalClientDifferentLANInternal {
	
	public static ApprovalClientJMS performWildflyLookup(
		URL webServerURL,
		String username, 
        String password,
		String topicName,
		Mode mode
	) {	
		try {
			TransportConfiguration transportConfig = WCRTunnelManager.instance.initTunnel(
				webServerURL.toString(), 
				username, 
				password
			);
			
			try {
				ActiveMQConnectionFactory connFact = ActiveMQJMSClient.createConnectionFactoryWithoutHA(
					JMSFactoryType.CF, 
					transportConfig
				);
				// 15 second connection TTL and failure check period
				connFact.setConnectionTTL(15000L);
				connFact.setClientFailureCheckPeriod(15000L);
				// WILDFLY_12 connects without credentials, while other modes authenticate with the
				// WCRUser defaults.
				if(mode == Mode.WILDFLY_12) {
			        return new ApprovalClientJMS(
						ActiveMQJMSClient.createTopic(topicName), 
						connFact.createTopicConnection()
					);
				} else {
			        return new ApprovalClientJMS(
						ActiveMQJMSClient.createTopic(topicName), 
						connFact.createTopicConnection(WCRUser.username, WCRUser.password)
					);
				}
			} catch (Exception e) {
				// Closing here keeps a failed connection attempt from leaving the tunnel open.
				// Precise rethrow keeps unchecked exceptions unchanged.
				closeWildflyTunnel(webServerURL, username);
				throw e;
			}
		} catch (IOException | JMSException e) {
			// Checked failures from tunnel setup or connection creation are wrapped in a
			// RuntimeException, so the constructors declare no checked exceptions.
			throw new RuntimeException(e);
		}
	}
	
	public static void closeWildflyTunnel(
		URL webServerURL, 
		String username
	) {
		// Identifies the tunnel by the same URL string and username that performWildflyLookup
		// passed to initTunnel.
		WCRTunnelManager.instance.closeTunnel(webServerURL.toString(), username);
	}
}
