/*
 * Consumes messages and keeps only a SEVERE log line for each. For a text message it logs subject,
 * recipient and the two flags, and adds the body only when FINER is enabled. Any other message
 * type, or a text message whose fields cannot be read, is logged through its toString instead.
 */
package com.dorviza.webcenter.jms;

import com.dorviza.webcenter.log.LogMgr;

import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.jms.Message;
import jakarta.jms.MessageListener;
import jakarta.jms.TextMessage;

/**
 * Logs every message received by onMessage and otherwise discards it,
 * so the messages are simply removed from the queue.
 *
 */
public class QueueFlusher implements MessageListener {

    private final Logger log = LogMgr.getLogger(getClass());

    public void onMessage(Message message) {
        try {
            if (message instanceof TextMessage) {
                try {
                    TextMessage textMessage = (TextMessage) message;
                    String subject = textMessage.getStringProperty("subject");
                    String body = textMessage.getText();
                    String recipient = textMessage.getStringProperty("recipient");
                    // A missing boolean property reads as false under JMS conversion rules instead
                    // of failing.
                    boolean HTMLOutput = textMessage.getBooleanProperty("output");
                    boolean isTestMail = textMessage.getBooleanProperty("isTestMail");
                    // Log Message
                    StringBuilder sb = new StringBuilder();
                    sb.append("subject=").append(subject).append("; ");
                    sb.append("recipient=").append(recipient).append("; ");
                    sb.append("HTMLOutput=").append(HTMLOutput).append("; ");
                    sb.append("isTestMail=").append(isTestMail).append("; ");
                    if (log.isLoggable(Level.FINER)) {
                        sb.append("body=").append(body).append(";");
                    }
                    log.log(Level.SEVERE, "Message flushed from queue: " + sb.toString());
                    // Returning here stops a readable text message from also being logged by its
                    // toString below.
                    return;
                } catch (Exception e) {
                    // Falls through after logging, so the message is still reported by its
                    // toString.
                    log.log(Level.SEVERE, "error when reading flushed message", e);
                }
            }
            log.log(Level.SEVERE, "Message flushed from queue: " + message.toString());
        } catch (Exception e) {
            log.log(Level.SEVERE,"error when reading flushed message",e);
        }
    }
}
