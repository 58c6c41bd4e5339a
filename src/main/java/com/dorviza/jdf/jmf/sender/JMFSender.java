package com.dorviza.jdf.jmf.sender;

import com.dorviza.webcenter.security.SecureJDFParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.cip4.jdflib.core.JDFDoc;
import org.xml.sax.SAXException;

/**
 * Posts JMF messages to a JMF service over HTTP and reads back its answer.
 */
public class JMFSender {

	private final URL jmfService;
	private JMFSenderConnectionConfigurator connectionConfigurator = new JMFSenderConnectionConfigurator();

	public JMFSender(URL jmfService) {
		this.jmfService = jmfService;
	}

	public void setConnectionConfigurator(JMFSenderConnectionConfigurator connectionConfigurator) {
		this.connectionConfigurator = connectionConfigurator;
	}

	/**
	 * Sends the message and returns the service's answer; an IOException when the service answers
	 * with an HTTP error or with no JMF.
	 */
	public JDFDoc post(JDFDoc jmfDoc) throws IOException, SAXException {
		HttpURLConnection connection = (HttpURLConnection) jmfService.openConnection();
		try {
			connectionConfigurator.configure(connection);
			try (OutputStream out = connection.getOutputStream()) {
				jmfDoc.write2Stream(out, 0, true);
			}
			int status = connection.getResponseCode();
			if (status >= HttpURLConnection.HTTP_BAD_REQUEST) {
				throw new IOException("JMF service " + jmfService + " answered HTTP " + status);
			}
			JDFDoc answer;
			try (InputStream in = connection.getInputStream()) {
				answer = new SecureJDFParser().parseStream(in);
			}
			if (answer == null) {
				throw new IOException("JMF service " + jmfService + " sent no JMF answer");
			}
			return answer;
		} finally {
			connection.disconnect();
		}
	}
}
