/*
 * Adds a token header and a fixed User-Agent to outgoing requests. Two static helpers set them on
 * Apache HttpClient requests and on java.net.http request builders. The Undertow client
 * negotiation puts them into the WebSocket handshake headers. The User-Agent is built once at
 * class load from the version data and the local hostname.
 */
package com.dorviza.webcenter.websocket;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.util.VersionUtils;

import io.undertow.websockets.client.WebSocketClientNegotiation;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.net.http.HttpRequest;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.client.methods.HttpUriRequest;

public class EskoCloudClientNegotiation extends WebSocketClientNegotiation{
    private static final Logger _logger = LogMgr.getLogger(EskoCloudClientNegotiation.class);
    private static final String ESKO_CLOUD_HEADER = "EskoCloud-Token";
    private static final String USER_AGENT;
	
	static {
		// The build part stays "dev" whenever the build string contains the text "build.string".
		// For example, version 1.2 gives "1.2.dev".
		String build = "dev";
    	if (!VersionUtils.buildString.contains("build.string")) {
    		build = VersionUtils.buildString;
    	}
		String version = VersionUtils.webcenterVersion+ "." + build;
    	String hostname = "unknown";
    	
		// A failed hostname lookup is only logged and leaves "unknown", so class initialisation
		// still succeeds.
		try {
			hostname = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			_logger.log(Level.SEVERE, "Error when setting up hostname in Esko Cloud User-Agent", e);
		}
		
		USER_AGENT = "EskoWebCenter/" + version + " (" +hostname + ")";
    }
	
	/**
	 * The token is added with addHeader, which appends, so a repeat call sends it twice. The
	 * User-Agent uses setHeader, which replaces any existing value.
	 */
	public static void setEskoCloudHeaders(HttpUriRequest req, String token) {
	    req.addHeader(EskoCloudClientNegotiation.ESKO_CLOUD_HEADER, token);
	    req.setHeader("User-Agent", USER_AGENT);
	}
    
    private final String eskoCloudToken;
    
    public EskoCloudClientNegotiation(String eskoCloudToken) {
        // Passing null asks for no subprotocols and no extensions in the handshake.
        super(null, null);
        this.eskoCloudToken = eskoCloudToken;
    }

    public static void setEskoCloudHeaders(HttpRequest.Builder getBuilder, String token) {
		getBuilder.setHeader(EskoCloudClientNegotiation.ESKO_CLOUD_HEADER, token).setHeader("User-Agent", USER_AGENT);
		
	}

    /**
     * Runs before the handshake is sent; put replaces any existing values for both headers.
     */
    @Override
    public void beforeRequest(Map<String, List<String>> headers) {
    	headers.put(ESKO_CLOUD_HEADER, Arrays.asList(this.eskoCloudToken));
    	headers.put("User-Agent", Arrays.asList(USER_AGENT));
    }
}
