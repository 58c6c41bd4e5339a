package com.dorviza.webcenter.javascript.api.interfaces;

import com.dorviza.webcenter.javascript.ExposeScripting;

import java.util.Map;

/**
 * Interface of the extended request builder. Once the necessary headers added, the content creator can be choosen using
 * either jsonBody, formDataBody or xmlBody.
 * <p>
 * Once done, one of the execute methods returning a {@link JSExternalApiCallResult} can be used to send the request.
 */
@ExposeScripting
public interface JSExtendedRequestBuilder
{

    /**
     * Sets a query parameter for this request.
     * 
     * @param name Name of the query parameter
     * @param value Value of the query parameter
     * @return The JSExtendedRequestBuilder instance to further prepare the request.
     */
    JSExtendedRequestBuilder queryParameter(String name, Object value);

    /**
     * Sets all known query parameters for this request.
     * 
     * @param queryParameters {@link Map} of the query parameters
     * @return The JSExtendedRequestBuilder instance to further prepare the request.
     */
    JSExtendedRequestBuilder queryParameters(Map<String, Object> queryParameters);

    /**
     * Sets a header for this request.
     * 
     * @param key Key of the header
     * @param value Value of the header
     * @return The JSExtendedRequestBuilder instance to further prepare the request.
     */
    JSExtendedRequestBuilder header(String key, Object value);

    /**
     * Sets all known headers for this request.
     * 
     * @param headers {@link Map} of the headers
     * @return The JSExtendedRequestBuilder instance to further prepare the request.
     */
    JSExtendedRequestBuilder headers(Map<String, Object> headers);

    /**
     * Sets a JSON body for this request and specifies the content type to 'application/json'. The given data is the
     * body stringified and put into the request.
     * <p>
     * Example:
     * 
     * <pre>
     * {
     * 	"jobName" : "Job001",
     * 	"id" : 5.1
     * }
     * </pre>
     * 
     * @param json Object that will be used to create the JSON-body.
     * @return The JSExtendedRequestBuilder instance to further prepare the request.
     */
    JSExtendedRequestBuilder jsonBody(Object json);

    /**
     * Sets a FORM body for this request and specifies the content type to 'multipart/form-data'. Only one level of
     * objects can be added as parameters. Nested elements will simply be stringified.
     * <p>
     * Important: Make sure to not provide this object as a string, e.g.
     * <code>new Object[] {"testParameter", "test"}).dangerouslyStringify()</code>
     * <p>
     * Example:
     * 
     * <pre>
     * formDataBody({
     * 	"testParameter" : "test"
     * })
     * </pre>
     * 
     * @param parameters Object containing the parameters for creating the form data body.
     * @return The JSExtendedRequestBuilder instance to further prepare the request.
     */
    JSExtendedRequestBuilder formDataBody(Map<String, Object> parameters);

    /**
     * Sets a XML body for this request and specifies the content type to 'application/xml' or the content type header
     * that was set already.
     * 
     * @param xml Must follow a correct and well-formed XML-structure:<br>
     *            Example:
     * 
     *            <pre>
     * &lt;JobData version='12.0'&gt;
     *  &lt;Job&gt;
     *   &lt;Name&gt;myJob&lt;/Name&gt;
     *   &lt;RuntimeInformation/&gt;
     *  &lt;/Job&gt;
     * &lt;/JobData&gt;
     * 			</pre>
     * @return The JSExtendedRequestBuilder instance to further prepare the request.
     */
    JSExtendedRequestBuilder xmlBody(String xml);

    /**
     * Sets timeout for this request. If not set, the default-timeout will be used.
     * 
     * @param timeoutInMilliseconds Time until this request times out.
     * @return The JSExtendedRequestBuilder instance to further prepare the request.
     */
    JSExtendedRequestBuilder timeout(Number timeoutInMilliseconds);
}
