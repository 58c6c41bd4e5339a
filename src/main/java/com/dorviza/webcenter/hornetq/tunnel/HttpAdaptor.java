package com.dorviza.webcenter.hornetq.tunnel;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * The client's requests to the tunnel servlet of a WebCenter server: each command is a POST to
 * hornetqtunnel.wcr whose body carries the client id or a chunk; an answer other than 200 is
 * refused with an HttpResponseException.
 */
class HttpAdaptor {

	private final String servletUrl;
	private final String key;
	private final CloseableHttpClient client = HttpClients.createDefault();

	HttpAdaptor(String wcrLocation, String key) {
		this.servletUrl = (wcrLocation.endsWith("/") ? wcrLocation : wcrLocation + "/") + WCRTunnelConstants.TUNNELSEVLET;
		this.key = key;
	}

	/** The server's answer to the client id: the user name and password hash it read, swapped. */
	String check(String clientID) throws IOException {
		return new String(post(WCRTunnelConstants.CHECK, null, clientID.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
	}

	/** Opens a connection to the server's message broker; answers its id. */
	String createConnection(String clientID) throws IOException {
		return new String(post(WCRTunnelConstants.CREATE_CONNECTION, null, clientID.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
	}

	/** Sends a chunk up the connection and answers the chunk that comes down. */
	byte[] readWrite(String connectionID, byte[] chunk) throws IOException {
		return post(WCRTunnelConstants.READ_WRITE, connectionID, chunk);
	}

	void close(String connectionID) throws IOException {
		post(WCRTunnelConstants.CLOSE, connectionID, new byte[0]);
	}

	void closeResources() {
		try {
			client.close();
		} catch (IOException e) {
			// nothing is left to release
		}
	}

	private byte[] post(String cmd, String connectionID, byte[] body) throws IOException {
		String url = servletUrl + "?" + WCRTunnelConstants.CMD + "=" + cmd;
		if (connectionID != null) {
			url += "&" + WCRTunnelConstants.CONNECTION_ID + "=" + URLEncoder.encode(connectionID, WCRTunnelConstants.UTF8);
		}
		HttpPost post = new HttpPost(url);
		post.setEntity(new ByteArrayEntity(body));
		return client.execute(post, response -> {
			int status = response.getStatusLine().getStatusCode();
			if (status != 200) {
				throw new HttpResponseException(status, cmd + " refused for " + key + ": " + response.getStatusLine().getReasonPhrase());
			}
			HttpEntity entity = response.getEntity();
			return entity == null ? new byte[0] : EntityUtils.toByteArray(entity);
		});
	}
}
