package com.dorviza.webcenter.javascript.api.interfaces;

import com.dorviza.webcenter.javascript.ExposeScripting;

/**
 * Models the first node of an XML-Document to execute XPath-requests.
 */
@ExposeScripting
public interface JSXMLDocument
{
    /**
     * Executes the given XPath-Expression on this XML-Document.
     * 
     * @param expressionString The XPath-expression as a String.
     * @return All nodes matching this expression as a text-representation.
     */
    String[] xpath(String expressionString);
}
