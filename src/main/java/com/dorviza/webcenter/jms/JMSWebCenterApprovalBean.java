/*
 * Publishes one text message per call to the approval topic that the container injects. Each call
 * opens its own producer connection through JMSUtil, creates a non-transacted auto-acknowledge
 * session, sets the selector properties and sends. It then closes the connection, which also
 * closes the session and producer. Every JMS failure is logged and reported as -1 rather than
 * thrown, and success returns 0.
 */
package com.dorviza.webcenter.jms;

import com.dorviza.webcenter.log.LogMgr;

import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.Resource;
import jakarta.ejb.CreateException;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import jakarta.jms.Connection;
import jakarta.jms.JMSException;
import jakarta.jms.MessageProducer;
import jakarta.jms.Session;
import jakarta.jms.TextMessage;
import jakarta.jms.Topic;

/**
 * <p/>
 * JMSWebCenterApprovalBean is a stateless bean that sends JMS Messages to the WebCenterApproval Topic for document-approvals
 */
@Stateless(mappedName = "webcenter/ejb/JMSWebCenterApproval")
@LocalBean @Remote(JMSWebCenterApproval.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class JMSWebCenterApprovalBean implements JMSWebCenterApproval  {

    private static Logger sLogger = Logger.getLogger(JMSWebCenterApprovalBean.class.getName());

    @Resource(mappedName = "java:/topic/WebCenterApprovalTopic")
    private Topic topic;

    public JMSWebCenterApprovalBean() {
    }

    @PostConstruct
    public void ejbCreate() throws CreateException {
    }

    public int sendMessage(String DocVersionID, String sourceID, String msg) {
        // Same as the four-argument form, but no FID property is set.
        return sendMessage(DocVersionID, sourceID, msg, null);
    }

    public int sendMessage(String DocVersionID, String sourceID, String msg, String FID) {
        // send text message to topic
        try {
            // A failure here comes before the inner try and goes straight to the outer handler, so
            // no close is attempted on a connection that was never made.
            Connection connection = JMSUtil.createProducerConnection();
            LogMgr.getLogger().logp(Level.FINEST, "JMSWebCenterApproval", "sendTextMessage", DocVersionID + " " + msg);

            try {
                Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
                MessageProducer messageProducer = session.createProducer(topic);

                TextMessage message = session.createTextMessage(msg);
                // a string to match against the JMSMessageSelector
                message.setStringProperty("DocVersionID", DocVersionID);

                // FID and SourceID are set only when non-null, so messages sent without them carry
                // no such property for selectors to match.
                if (FID != null) {
                    message.setStringProperty("FID", FID);
                }

                // optional source identifier
                if (sourceID != null) {
                    message.setStringProperty("SourceID", sourceID);
                }
                // send message
                messageProducer.send(message);
            }
            catch (JMSException e) {
                LogMgr.getLogger().log(Level.SEVERE, "JMSWebCenterApproval - sendMessage: JMSException occured");
                LogMgr.getLogger().log(Level.SEVERE, "Details : " + e.toString());
                return -1;
            }
            finally {
                // Runs after the inner handler's return too. If close itself throws, the outer
                // handler makes the result -1, even when the send had succeeded.
                connection.close();
            }
        }
        catch (JMSException e) {
            LogMgr.getLogger().log(Level.SEVERE, "JMSWebCenterApproval - sendMessage: JMSException occured");
            LogMgr.getLogger().log(Level.SEVERE, "Details : " + e.toString());
            return -1;
        }
        return 0;
    }
}
