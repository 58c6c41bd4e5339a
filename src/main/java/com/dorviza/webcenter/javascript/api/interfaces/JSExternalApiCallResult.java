package com.dorviza.webcenter.javascript.api.interfaces;

import com.dorviza.webcenter.javascript.ExposeScripting;

import java.util.Map;

/**
 * Interface of the APICallResult-Object to interpret the received answer.
 */
@ExposeScripting
public interface JSExternalApiCallResult
{
    /**
     * Returns the status code received in the response.
     * 
     * @return The HttpResponse status-code.
     */
    Number getStatusCode();

    /**
     * Returns a list of headers contained in the response.
     * 
     * @return The {@link Map} of headers retreived from the response.
     */
    Map<String, String> getHeaders();

    /**
     * Returns the content of the body json parsed, i.e. the response needs to be parsable.
     * 
     * @return The content of thje body returned by the request in JSON-form.
     */
    Object getBodyAsJSON();

    /**
     * Returns the content of the body formatted as plain text.
     * 
     * @return The text-content of the response.
     */
    String getBodyAsText();

    /**
     * Returns the content of the body formatted as XML-document, i.e. the response needs to be in a correct and
     * well-formed XML-format, otherwise null is returned.
     * 
     * @return Content formatted as XML-document of the response.
     */
    JSXMLDocument getBodyAsXml();
}
