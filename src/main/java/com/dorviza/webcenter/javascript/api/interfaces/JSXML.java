package com.dorviza.webcenter.javascript.api.interfaces;

import com.dorviza.webcenter.javascript.ExposeScripting;

/**
 * Parses XML text for a script, which then runs XPath requests on the document.
 */
@ExposeScripting
public interface JSXML
{
	public JSXMLDocument parse(String xml);
}
