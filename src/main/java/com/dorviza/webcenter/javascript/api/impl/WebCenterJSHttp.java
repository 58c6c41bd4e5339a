/*
 * Entry point that scripts use to start HTTP calls, handing out a call builder per request.
 */
package com.dorviza.webcenter.javascript.api.impl;

import com.dorviza.webcenter.enums.ExternalAPIDefinition;
import com.dorviza.webcenter.javascript.api.interfaces.JSAPICallBuilder;
import com.dorviza.webcenter.javascript.api.interfaces.JSHTTP;

public class WebCenterJSHttp implements JSHTTP {

	@Override
	public JSAPICallBuilder externalApi(String name) {
		// Each call creates a fresh builder for the given name, so settings never carry over
		// between calls.
		return new WebCenterJSAPICallbuilder(name);
	}

	@Override
	public JSAPICallBuilder localWebCenter() {
		// calls go through the WebCenter SDK API definition
		return new WebCenterJSAPICallbuilder(ExternalAPIDefinition.WEBCENTER_SDK.getId());
	}

}
