/*
 * Base class for DAM providers that supplies default configuration hooks and shared helpers for
 * subclasses. The configuration-script hooks return empty strings. getActions maps action keys to
 * servlet URLs built from the subclass's getName and the connection's object ID. doHTTPUpload
 * posts a document and its parameters as a multipart request and returns the response body held in
 * memory.
 */
package com.dorviza.webcenter.src.dam;

import com.dorviza.webcenter.log.LogMgr;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;

abstract public class AbstractDAMProvider implements UploadableDAMProvider {
	public static final Logger logger = LogMgr.getLogger(AbstractDAMProvider.class);
	private static final long serialVersionUID = 1L;

	public AbstractDAMProvider() {
	}

	/**
	 * Each of these hooks returns an empty string until a subclass overrides it.
	 */
	@Override
	public String getDocumentSourceHandlerConfigurationJS(DAMConnection damConnection) throws Exception {
		return "";
	}

	@Override
	public String getDocumentSourceHandlerConfigurationXHTML(DAMConnection damConnection) throws Exception {
		return "";
	}

	@Override
	public String getWorkflowNodeConfigurationJS(DAMConnection damConnection) {
		return "";
	}

	@Override
	public String getWorkflowNodeConfigurationHTML(DAMConnection damConnection) throws Exception {
		return "";
	}

	@Override
	public String getDocumentSourceIframeHandlerJS(DAMConnection damConnection) throws Exception {
		return "";
	}

	/**
	 * Every URL carries the provider name and the DAM connection ID. For getName "X" and object ID
	 * "7", the html workflow entry is
	 * DamProvider/WorkflowNodeConfig.wcr?type=html&provider=X&damid=7.
	 */
	@Override
	public Properties getActions(DAMConnection damConnection) throws Exception {
		Properties p = new Properties();

		p.put("docSourceConfigXHTML", "DamProvider/DocSourceHandlerConfig.wcr?type=html&provider=" + getName() + "&damid=" + damConnection.getObjectID());
		p.put("docSourceConfigJS", "DamProvider/DocSourceHandlerConfig.wcr?type=javascript&provider=" + getName() + "&damid=" + damConnection.getObjectID());
		p.put("wfConfigJS", "DamProvider/WorkflowNodeConfig.wcr?type=javascript&provider=" + getName() + "&damid=" + damConnection.getObjectID());
		p.put(DAMProvider.WF_NODE_CONFIG_HTML,
		      "DamProvider/WorkflowNodeConfig.wcr?type=html&provider=" + getName() + "&damid=" + damConnection.getObjectID());
		p.put("docSourceIframeJS", "DamProvider/DocSourceIframeHandler.wcr?provider=" + getName() + "&damid=" + damConnection.getObjectID());

		return p;
	}

	/**
	 * A new client is created and shut down on each call. Headers and parameters must be non-null
	 * maps, because both are iterated directly. The file goes in as the first part under fileKey,
	 * followed by one UTF-8 text part per parameter. The document's input stream is not closed
	 * here.
	 */
	protected InputStream doHTTPUpload(DAMDocumentUpload doc, String url, String fileKey, Map<String, String> parameters, Map<String, String> headers)
	      throws MalformedURLException, IOException {
		HttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

		HttpPost httppost = new HttpPost(url);

		for (Map.Entry<String, String> header : headers.entrySet()) {
			httppost.addHeader(header.getKey(), header.getValue());
		}

		MultipartEntity mpEntity = new MultipartEntity();
		mpEntity.addPart(fileKey, new InputStreamBody(doc.getInputStream(), doc.getName()));

		for (Map.Entry<String, String> entry : parameters.entrySet()) {
			mpEntity.addPart(entry.getKey(), new StringBody(entry.getValue(), StandardCharsets.UTF_8));
		}

		httppost.setEntity(mpEntity);
		HttpResponse response = httpclient.execute(httppost);

		HttpEntity resEntity = response.getEntity();

		if (resEntity != null) {
			// The body is read into memory before the client is shut down.
			try {
				return new ByteArrayInputStream(EntityUtils.toByteArray(resEntity));
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
		}

		// When there is no response entity, the client is shut down and null is returned, so
		// callers must handle a null stream.
		httpclient.getConnectionManager().shutdown();
		return null;
	}

	/**
	 * Properties is a Hashtable and rejects null values, so a null val is stored as the empty
	 * string.
	 */
	protected void addProperty(Properties props, String key, String val) {
		if (val == null) {
			props.put(key, "");
		} else {
			props.put(key, val);
		}
	}

	/**
	 * Each value must be a String array, and only its first element is returned. An absent key
	 * gives null, and an empty array throws ArrayIndexOutOfBoundsException.
	 */
	protected String getRequestProperty(Properties requestParams, String key) {
		return requestParams.containsKey(key) ? ((String[]) requestParams.get(key))[0] : null;
	}

	/**
	 * Every URL that getActions builds includes this name.
	 */
	protected abstract String getName();

	protected String escapeHTMLChars(String input) {
		// Only single quotes are replaced, so "it's" becomes "it&#39s". Null input throws.
		return input.replaceAll("'", "&#39");
	}
}
