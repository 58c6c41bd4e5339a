package com.dorviza.webcenter.javascript.api.interfaces;

import com.dorviza.webcenter.javascript.ExposeScripting;

/**
 * Interface to build requests for external API calls.
 * 
 * After preparing the request using the builder, it can be executed using the option specific to the type of body the
 * response is expected to contain. The available execute methods include executeForTextBody, executeForJsonBody and
 * executeForXMLBody.
 * 
 * Examples of use are shown in the descriptions of the methods of this interface.
 */
@ExposeScripting
public interface JSAPICallBuilder
{

    /**
     * Start building a POST Request that is preloaded with given path.
     * 
     * Basic example:
     * 
     * <pre>
     * var postResult = AEP.callApi("www.example.com/").post("api/JobCreationProxy").jsonBody({
     * 	"key" : "value"
     * }).executeForJsonBody();
     *
     * var statusCode = postResult.getStatusCode();
     * var bodyAsJSON = postResult.getBodyAsJSON();
     * var bodyAsText = postResult.getBodyAsText();
     * var headers = postResult.getHeaders();
     * 
     * </pre>
     * 
     * @param path URL path where the request shall be send to.
     * @return The {@link JSExtendedRequestBuilder} instance to further prepare the request.
     */
    JSExtendedRequestBuilder post(String path);

    /**
     * Start building a POST Request. Intended for web-methods that have the path in the url.
     * 
     * Basic example:
     * 
     * <pre>
     * var postResult = AEP.callApi("www.example.com/api/JobCreationProxy").post().jsonBody({
     * 	"key" : "value"
     * }).executeForJsonBody();
     *
     * var statusCode = postResult.getStatusCode();
     * var bodyAsJSON = postResult.getBodyAsJSON();
     * var bodyAsText = postResult.getBodyAsText();
     * var headers = postResult.getHeaders();
     * 
     * </pre>
     * 
     * @return The {@link JSExtendedRequestBuilder} instance to further prepare the request.
     */
    JSExtendedRequestBuilder post();

    /**
     * Start building a GET Request that is preloaded with given path.
     * 
     * Basic example:
     * 
     * <pre>
     * var postResult = AEP.callApi("www.example.com/").get("api/JobCreationProxy").executeForJsonBody();
     *
     * var statusCode = postResult.getStatusCode();
     * var bodyAsJSON = postResult.getBodyAsJSON();
     * var bodyAsText = postResult.getBodyAsText();
     * var headers = postResult.getHeaders();
     * </pre>
     * 
     * @param path URL path where the request shall be send to.
     * @return The {@link JSRequestBuilder} instance to further prepare the request.
     */
    JSRequestBuilder get(String path);

    /**
     * Start building a GET Request. Intended for web-methods that have the path in the url.
     * 
     * Basic example:
     * 
     * <pre>
     * var postResult = AEP.callApi("www.example.com/api/JobCreationProxy").get().executeForJsonBody();
     *
     * var statusCode = postResult.getStatusCode();
     * var bodyAsJSON = postResult.getBodyAsJSON();
     * var bodyAsText = postResult.getBodyAsText();
     * var headers = postResult.getHeaders();
     * </pre>
     * 
     * @return The {@link JSRequestBuilder} instance to further prepare the request.
     */
    JSRequestBuilder get();

    /**
     * Start building a PUT Request that is preloaded with given path.
     * 
     * Basic example:
     * 
     * <pre>
     * var postResult = AEP.callApi("www.example.com/").put("api/JobCreationProxy").jsonBody({
     * 	"key" : "value"
     * }).executeForJsonBody();
     *
     * var statusCode = postResult.getStatusCode();
     * var bodyAsJSON = postResult.getBodyAsJSON();
     * var bodyAsText = postResult.getBodyAsText();
     * var headers = postResult.getHeaders();
     * 
     * </pre>
     * 
     * @param path URL path where the request shall be send to.
     * @return The {@link JSExtendedRequestBuilder} instance to further prepare the request.
     */
    JSExtendedRequestBuilder put(String path);

    /**
     * Start building a PUT Request.
     * 
     * Basic example:
     * 
     * <pre>
     * var postResult = AEP.callApi("www.example.com/api/JobCreationProxy").put().jsonBody({
     * 	"key" : "value"
     * }).executeForJsonBody();
     *
     * var statusCode = postResult.getStatusCode();
     * var bodyAsJSON = postResult.getBodyAsJSON();
     * var bodyAsText = postResult.getBodyAsText();
     * var headers = postResult.getHeaders();
     * 
     * </pre>
     * 
     * @return The {@link JSExtendedRequestBuilder} instance to further prepare the request.
     */
    JSExtendedRequestBuilder put();

    /**
     * Start building a DELETE Request that is preloaded with given path.
     * 
     * Basic example:
     * 
     * <pre>
     * var postResult = AEP.callApi("www.example.com/").delete("api/JobCreationProxy").jsonBody({
     * 	"key" : "value"
     * }).executeForJsonBody();
     *
     * var statusCode = postResult.getStatusCode();
     * var bodyAsJSON = postResult.getBodyAsJSON();
     * var bodyAsText = postResult.getBodyAsText();
     * var headers = postResult.getHeaders();
     * 
     * </pre>
     * 
     * @param path URL path where the request shall be send to.
     * @return The {@link JSExtendedRequestBuilder} instance to further prepare the request.
     */
    JSExtendedRequestBuilder delete(String path);

    /**
     * Start building a DELETE Request.
     * 
     * Basic example:
     * 
     * <pre>
     * var postResult = AEP.callApi("www.example.com/api/JobCreationProxy").delete().jsonBody({
     * 	"key" : "value"
     * }).executeForJsonBody();
     *
     * var statusCode = postResult.getStatusCode();
     * var bodyAsJSON = postResult.getBodyAsJSON();
     * var bodyAsText = postResult.getBodyAsText();
     * var headers = postResult.getHeaders();
     * 
     * </pre>
     * 
     * @return The {@link JSExtendedRequestBuilder} instance to further prepare the request.
     */
    JSExtendedRequestBuilder delete();

    /**
     * Start building a PATCH Request that is preloaded with given path.
     * 
     * Basic example:
     * 
     * <pre>
     * var postResult = AEP.callApi("www.example.com/").patch("api/JobCreationProxy").jsonBody({
     * 	"key" : "value"
     * }).executeForJsonBody();
     *
     * var statusCode = postResult.getStatusCode();
     * var bodyAsJSON = postResult.getBodyAsJSON();
     * var bodyAsText = postResult.getBodyAsText();
     * var headers = postResult.getHeaders();
     * 
     * </pre>
     * 
     * @param path URL path where the request shall be send to.
     * @return The {@link JSExtendedRequestBuilder} instance to further prepare the request.
     */
    JSExtendedRequestBuilder patch(String path);

    /**
     * Start building a PATCH Request.
     * 
     * Basic example:
     * 
     * <pre>
     * var postResult = AEP.callApi("www.example.com/api/JobCreationProxy").patch().jsonBody({
     * 	"key" : "value"
     * }).executeForJsonBody();
     *
     * var statusCode = postResult.getStatusCode();
     * var bodyAsJSON = postResult.getBodyAsJSON();
     * var bodyAsText = postResult.getBodyAsText();
     * var headers = postResult.getHeaders();
     * 
     * </pre>
     * 
     * @return The {@link JSExtendedRequestBuilder} instance to further prepare the request.
     */
    JSExtendedRequestBuilder patch();
}
