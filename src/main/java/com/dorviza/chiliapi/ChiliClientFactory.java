/*
 * Builds a CXF JAX-WS proxy for ChiliClient at the given address, then attaches a fresh HTTP
 * client policy to the proxy's conduit so timeouts can be set from a system property.
 */
package com.dorviza.chiliapi;

import org.apache.cxf.endpoint.Client;
import org.apache.cxf.frontend.ClientProxy;
import org.apache.cxf.jaxws.JaxWsProxyFactoryBean;
import org.apache.cxf.transport.http.HTTPConduit;
import org.apache.cxf.transports.http.configuration.HTTPClientPolicy;

public class ChiliClientFactory {
	
	/**
	 * Long.getLong falls back to -1 when the property is absent or not a number; CXF reads the
	 * value in milliseconds.
	 */
	private static final long SOAP_TIMEOUT = Long.getLong("com.dorviza.webcenter.chili.soap.timeout", -1);

	public static ChiliClient constructClient(String url){
		
			JaxWsProxyFactoryBean fb = new JaxWsProxyFactoryBean();
			fb.setServiceClass(ChiliClient.class);
			fb.setAddress(url);
			
			ChiliClient cc = (ChiliClient) fb.create();
			Client client = ClientProxy.getClient(cc);
			HTTPConduit http = (HTTPConduit) client.getConduit();
			
			HTTPClientPolicy policy = new HTTPClientPolicy();
			
			// Only a positive value sets both the connect and receive timeouts, so -1 or 0 leaves
			// the policy's own defaults in place.
			if(SOAP_TIMEOUT > 0){
				policy.setConnectionTimeout(SOAP_TIMEOUT);
				policy.setReceiveTimeout(SOAP_TIMEOUT);
			}
			
			http.setClient(policy);
			
			return cc;
	}
	
}
