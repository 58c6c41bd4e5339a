package com.dorviza.webcenter.jms;

import com.dorviza.webcenter.shared.ejb.JndiObjectFinder;

import jakarta.jms.Connection;
import jakarta.jms.ConnectionFactory;
import jakarta.jms.JMSException;

public class JMSUtil {
    private static final String CONNECTION_FACTORY = "java:/ConnectionFactory";

    public static ConnectionFactory getConnectionFactory() {
        // Looks up the JMS connection factory bound under this JNDI name.
        return JndiObjectFinder.find(ConnectionFactory.class, 10, 10000L, true, CONNECTION_FACTORY);
    }

    public static Connection createProducerConnection() throws JMSException {
        // The JMS senders' user; the password is read from the system property on every call.
        return getConnectionFactory().createConnection("wcr_jmsinternal_produce", System.getProperty("wcr.jms.produce.password", "CHANGE_ME"));
    }
}
