package com.dorviza.webcenter.javascript.api.interfaces;

import com.dorviza.webcenter.javascript.ExposeScripting;

/**
 * Outgoing HTTP calls of a script: to a configured external API, or to this WebCenter's SDK.
 */
@ExposeScripting
public interface JSHTTP
{
	public JSAPICallBuilder externalApi(String name);

	public JSAPICallBuilder localWebCenter();
}
