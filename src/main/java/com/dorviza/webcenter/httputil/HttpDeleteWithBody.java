package com.dorviza.webcenter.httputil;

import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpPost;

/**
 * Special class that allows us to do a delete with body, this is unfortunately not something the
 * default library supports.
 *
 */
public class HttpDeleteWithBody extends HttpPost {

	public HttpDeleteWithBody(String url) {
		super(url);
	}

	/**
	 * Reporting DELETE makes the request line say DELETE, while HttpPost supplies the body
	 * support.
	 */
	@Override
	public String getMethod() {
		return HttpDelete.METHOD_NAME;
	}
}
