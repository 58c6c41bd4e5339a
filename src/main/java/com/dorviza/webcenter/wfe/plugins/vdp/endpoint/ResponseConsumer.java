/*
 * Turns an HTTP response into a result inside EndpointUtils.sendRequest while its client is still
 * open. Any IOException it throws is wrapped there as a 500.
 */
package com.dorviza.webcenter.wfe.plugins.vdp.endpoint;

import com.valvonex.wc.ejb.JaxRSServletException;

import java.io.IOException;

import org.apache.http.client.methods.CloseableHttpResponse;

@FunctionalInterface
public interface ResponseConsumer<T> {
	T accept(CloseableHttpResponse response) throws JaxRSServletException, IOException;
}
