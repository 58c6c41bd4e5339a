package com.dorviza.webcenter.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dorviza.wcr.sso.mgmt.AdminLogin;
import com.dorviza.webcenter.hornetq.tunnel.WCRTunnelManager;
import com.dorviza.webcenter.jms.JMSBaseObject;
import com.dorviza.webcenter.jms.JMSUserManager;
import com.dorviza.webcenter.jms.JMSWebCenterApproval;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;

import java.net.URL;

import jakarta.jms.Session;
import jakarta.jms.TextMessage;
import jakarta.jms.TopicSession;
import jakarta.jms.TopicSubscriber;

import org.junit.jupiter.api.Test;

/**
 * Runs against the deployment that wildfly/start.sh brought up: an approval client on another LAN
 * reaches the approval topic through the HTTP tunnel (hornetqtunnel.wcr) as a tunnel user ADMIN
 * saved; the approval it publishes comes back to its subscriber, as does the one the server's
 * approval sender publishes. A wrong tunnel password is refused.
 */
class ApprovalClientTunnelIT {

	private static final String TOPIC = "WebCenterApprovalTopic";

	@Test
	void approvalsTravelThroughTheTunnel() throws Exception {
		String suffix = Long.toString(System.currentTimeMillis());
		JMSBaseObject tunnelUser = new JMSBaseObject();
		tunnelUser.setUserID("approver" + suffix);
		tunnelUser.setPassword(WCRTunnelManager.passHash("pw" + suffix));
		RemoteBeanFinder.findException(JMSUserManager.class).save(AdminLogin.key(), tunnelUser);
		URL server = new URL("http://127.0.0.1:8080/wcr-ear");

		try (WCRApprovalClientDifferentLAN client = new WCRApprovalClientDifferentLAN(server, TOPIC, "approver" + suffix, "pw" + suffix, "25.0")) {
			TopicSession session = client.getTopicConnection().createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
			TopicSubscriber subscriber = session.createSubscriber(client.getTopic(), "DocVersionID = 'dv" + suffix + "'", false);
			client.getTopicConnection().start();

			TextMessage approval = session.createTextMessage("<approved/>");
			approval.setStringProperty("DocVersionID", "dv" + suffix);
			session.createPublisher(client.getTopic()).publish(approval);
			assertEquals("<approved/>", ((TextMessage) subscriber.receive(30_000)).getText());

			assertEquals(0, RemoteBeanFinder.findException(JMSWebCenterApproval.class).sendMessage("dv" + suffix, "it", "<rejected/>"));
			assertEquals("<rejected/>", ((TextMessage) subscriber.receive(30_000)).getText());
		}

		assertThrows(RuntimeException.class, () -> new WCRApprovalClientDifferentLAN(server, TOPIC, "approver" + suffix, "wrong", "25.0"));
	}
}
