package com.dorviza.webcenter.jms;

import com.dorviza.webcenter.shared.ejb.JndiObjectFinder;

import jakarta.jms.ConnectionFactory;

public class JMSUtil {
    private static final String CONNECTION_FACTORY = "java:/ConnectionFactory";

    public static ConnectionFactory getConnectionFactory() {
        // Looks up the JMS connection factory bound under this JNDI name.
        return JndiObjectFinder.find(ConnectionFactory.class, 10, 10000L, true, CONNECTION_FACTORY);
    }
}
