/*
 * Looks up a topic and the XA connection factory by JNDI on a Wildfly server, then opens a topic
 * connection. The connection authenticates with WCRUser credentials unless the mode is WILDFLY_12.
 * The naming context is always closed, whether the lookup succeeds or fails.
 */
package com.dorviza.webcenter.client;

import com.dorviza.util.Mode;

import java.util.Properties;

import jakarta.jms.JMSException;
import jakarta.jms.Topic;
import jakarta.jms.TopicConnectionFactory;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/*
 * Internal wrapper for the Wildfly/ActiveMQ APIs, used when the WebCenter server
 * is reached directly through a JNDI lookup.
 */
public class WCRApprovalClientSameLanInternal {
	
	public static ApprovalClientJMS performWildflyLookup(
		String hostName,
		String topicName,
		Mode mode
	) {
		InitialContext ctx=null;	
		try {
			ctx = new InitialContext(getWildflyJNDIProperties(hostName));
			// Topics are bound under the jms/ prefix, so topicName "approvals" is looked up as
			// "jms/approvals".
			Topic topic = (Topic) ctx.lookup("jms/" + topicName);
			
			TopicConnectionFactory connectionfactory = (TopicConnectionFactory) ctx.lookup("jms/XAConnectionFactory");
			if(mode == Mode.WILDFLY_12) {
		        return new ApprovalClientJMS(
					topic, 
					connectionfactory.createTopicConnection()
				);
			} else {
		        return new ApprovalClientJMS(
					topic, 
					connectionfactory.createTopicConnection(WCRUser.username,WCRUser.password)
				);
			}

		} catch (NamingException | JMSException e) {
			throw new RuntimeException(e);
		} finally {
			// This runs after the returned object is built, so the context is closed only once the
			// connection exists. A failure while closing replaces any earlier exception.
			try {
				if (ctx!=null) {
					ctx.close();
				}
			} catch (NamingException e) {
				throw new RuntimeException(e);
			}		
		}

    }
	
	private static Properties getWildflyJNDIProperties(String hostName) {
        final Properties env = new Properties();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "org.wildfly.naming.client.WildFlyInitialContextFactory");
        env.put("jboss.naming.client.ejb.context", true);
        env.put(Context.SECURITY_PRINCIPAL, WCRUser.username);
        env.put(Context.SECURITY_CREDENTIALS, WCRUser.password);
        env.put(Context.PROVIDER_URL, "http-remoting://" + hostName + ":" + System.getProperty("wcr.jndi.port", "4444"));
        return env;
    }
}
