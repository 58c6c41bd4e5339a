package com.dorviza.jdf.jmf.sender;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Prepares the HTTP connection a JMFSender posts a JMF message on.
 */
public class JMFSenderConnectionConfigurator {

	public static final String JMF_CONTENT_TYPE = "application/vnd.cip4-jmf+xml";

	/** A POST that sends a JMF message and reads the answer. */
	public void configure(HttpURLConnection connection) throws IOException {
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setDoInput(true);
		connection.setUseCaches(false);
		connection.setRequestProperty("Content-Type", JMF_CONTENT_TYPE);
	}
}
