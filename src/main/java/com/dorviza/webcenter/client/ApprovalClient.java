/*
 * Holds a JMS topic and topic connection that subclasses fill in while they are being constructed.
 * It also maps a WebCenter version string to the Wildfly mode that decides how the connection is
 * opened. Callers read both values through the getters and release the connection with close,
 * which subclasses may extend.
 */
package com.dorviza.webcenter.client;

import com.dorviza.util.Mode;

import java.io.Closeable;
import java.io.IOException;

import jakarta.jms.JMSException;
import jakarta.jms.Topic;
import jakarta.jms.TopicConnection;

public class ApprovalClient implements Closeable {
    protected Topic topic;
    protected TopicConnection topicConnection;


	/**
	 * Splits on dots and parses the first two parts as integers. For example, "25.0" gives
	 * WILDFLY_32, "22.3" and "18.1" give WILDFLY_12, and "18.2", "19" or "abc" throw a
	 * RuntimeException. Parts after the second are ignored.
	 */
	protected Mode getMode(String wcrVersion) {
		try {	
			String[] versionParts = wcrVersion.split("\\.");	
			int majorVersion = Integer.parseInt(versionParts[0]);
			Integer minorVersion =  versionParts.length >= 2 ? Integer.parseInt(versionParts[1]) : null;
			if (majorVersion >= 25) {
				return Mode.WILDFLY_32;
			} else if (20 <= majorVersion && majorVersion <= 24) {
				return Mode.WILDFLY_12;
			} else if (majorVersion == 18) {
				if (minorVersion != null && minorVersion == 1) {
					return Mode.WILDFLY_12;
				} else {
					throw new RuntimeException("Unsupported WebCenter version: "+wcrVersion);
				}
			} else {
				throw new RuntimeException("Unsupported WebCenter version: "+wcrVersion);				
			}
		} catch (NumberFormatException e) {
			throw new RuntimeException("Unsupported WebCenter version: "+wcrVersion, e);	
		}
	}

	public Topic getTopic() {
		return topic;
	}

	public TopicConnection getTopicConnection() {
		return topicConnection;
	}

	@Override
	public void close() throws IOException {
		if (topicConnection != null) {
			try {
				topicConnection.close();
			} catch (JMSException e) {
				throw new RuntimeException(e);
			}
		}
	}


	
}
