/*
 * Connects the web center to a MediaBeacon server over HTTP, using an API key kept in the
 * connection's stored properties. The configuration and workflow forms are rendered from three
 * registered templates filled with workspace and field lists, which are fetched as JSON from the
 * server's WCR workflow endpoints. Uploads send the file plus path or version parameters and
 * mapped metadata, and read the new external ID from the reply. Video metadata from the server is
 * turned into XML for the viewer. Proxy and keyframe URLs in that XML carry a URL-encoded JSON
 * blob that getVideoUrlForMime(DAMConnection, String) and getVideoFrameUrlForPage later decode.
 */
package com.dorviza.webcenter.src.dam.mb;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.src.dam.AbstractDAMProvider;
import com.dorviza.webcenter.src.dam.DAMConnection;
import com.dorviza.webcenter.src.dam.DAMDocumentUpload;
import com.dorviza.webcenter.src.dam.DAMDocumentUploadResult;
import com.dorviza.webcenter.src.dam.DAMProvider;
import com.dorviza.webcenter.src.dam.DAMProviderUtils;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.XMLUtils;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter for a MediaBeacon server; every server call adds the "apikey" connection property as a
 * query parameter.
 */
public class MediaBeaconImpl extends AbstractDAMProvider
{
	private static final long	serialVersionUID	= -1685497944912858090L;

	private DAMProviderUtils	utils				= new DAMProviderUtils();

	public MediaBeaconImpl()
	{
		// Registers the templates under the keys that getConfigXHTML,
		// getWorkflowNodeConfigurationHTML and getDocumentSourceHandlerConfigurationXHTML later
		// pass to getTemplateXHTML.
		utils = new DAMProviderUtils();
		utils.addTemplate("ConfigTemplate", "mb_config.xml", MediaBeaconImpl.class);
		utils.addTemplate("MetadataTemplate", "mb_metadata.xml", MediaBeaconImpl.class);
		utils.addTemplate("WFNodeTemplate", "mb_wfnode.xml", MediaBeaconImpl.class);
	}

	@Override
	public String getConfigXHTML() throws Exception
	{
		// With a null connection, getProps yields empty properties, so the form is rendered from
		// an empty set of connection values.
		return getConfigXHTML(null);
	}

	@Override
	public String getConfigXHTML(DAMConnection damConn) throws Exception
	{
		Properties connProps = getProps(damConn);

		Properties templateProps = new Properties();
		// Only the API key is pre-filled; the form field "dam_apikey" is the same name
		// processConfigForm reads back.
		addProperty(templateProps, "dam_apikey", (String) connProps.get("apikey"));

		return utils.getTemplateXHTML("ConfigTemplate", templateProps);
	}

	@Override
	public DAMConnection processConfigForm(Properties props, DAMConnection damConn) throws Exception
	{
		// Starts from the properties already stored on the connection, so other stored keys
		// survive and only "apikey" is overwritten; damConn must not be null because setData is
		// called on it.
		Properties connprops = getProps(damConn);

		String apiKey = getRequestProperty(props, "dam_apikey");
		connprops.put("apikey", apiKey);

		damConn.setData(DAMProviderUtils.writeData(connprops));
		return damConn;
	}

	@Override
	public String testConnection(String url, Properties props) throws Exception
	{
		String apiKey = getRequestProperty(props, "dam_apikey");

		// remove trailing slash from the url
		int index = url.lastIndexOf('/');
		if (index == (url.length() - 1))
		{
			url = url.substring(0, index);
		}

		// call ping method
		String composedUrl = url + "/wf/WCR/ping?apikey=" + apiKey;
		URL obj = new URL(composedUrl);
		HttpURLConnection con = (HttpURLConnection) obj.openConnection();
		con.setRequestMethod("GET");
		// Redirects are not followed, so a 302 (usually a login redirect) shows up as a response
		// code below and is reported as a login failure.
		con.setInstanceFollowRedirects(false);

		// get errorcodes
		if (con.getResponseCode() == 404) return "damconnection.mb.nosuchworkflow";
		// Returns a message key on failure; null means success, as the final checks show.
		if (con.getResponseCode() == 401 || con.getResponseCode() == 302) return "damconnection.mb.couldnotlogin";
		
		// open connection
		BufferedReader in = null;
		try
		{
			in = new BufferedReader(new InputStreamReader(con.getInputStream()));
		}
		catch (IOException e)
		{
			return "damconnection.mb.couldnotconnect";
		}

		StringBuffer httpresponse = new StringBuffer();
		String inputLine;
		while ((inputLine = in.readLine()) != null)
		{
			httpresponse.append(inputLine);
		}
		in.close();
		// Succeeds when the body contains "ok" anywhere; any other body counts as a connection
		// failure.
		if (httpresponse.toString().contains("ok")) return null;
		return "damconnection.mb.couldnotconnect";
	}

	@Override
	protected String getName()
	{
		return "MediaBeacon";
	}

	@Override
	public String getWorkflowNodeConfigurationHTML(DAMConnection damConn) throws Exception
	{
		Properties connProps = getProps(damConn);

		// Any failure comes back as a JSON object with an "error" key instead of an exception, and
		// it is passed to the template as is.
		JSONObject fields = getFields(damConn.getUrl(), connProps);

		Properties templateProps = new Properties();
		// The JSON is escaped before being embedded in the XHTML template, so quotes and angle
		// brackets in field names cannot break the markup.
		templateProps.put("fieldsJSON", escapeHTMLChars(fields.toString()));
		return utils.getTemplateXHTML("WFNodeTemplate", templateProps);
	}

	@Override
	public String getDocumentSourceHandlerConfigurationXHTML(DAMConnection damConn) throws Exception
	{
		Properties connProps = getProps(damConn);

		JSONObject fields = getFields(damConn.getUrl(), connProps);
		// Makes two separate server calls; each can fail on its own and carry its own "error" key.
		JSONObject workspaces = getWorkspaces(damConn.getUrl(), connProps);

		Properties templateProps = new Properties();
		templateProps.put("workspacesJSON", escapeHTMLChars(workspaces.toString()));
		templateProps.put("fieldsJSON", escapeHTMLChars(fields.toString()));

		return utils.getTemplateXHTML("MetadataTemplate", templateProps);
	}

	@Override
	public Properties getActions(DAMConnection damConn) throws Exception
	{
		// Tells the client which scripts and config endpoints to load; the endpoint URLs carry the
		// provider name and the connection object ID so requests come back to this connection.
		Properties p = new Properties();
		p.put("docSourceConfigJS", "/wcr-static/damconnections/MediaBeacon/DocSourceHandlerPopup.js");
		p.put("wfConfigJS", "/wcr-static/damconnections/MediaBeacon/WorkflowConfig.js");
		p.put(DAMProvider.WF_NODE_CONFIG_HTML, "DamProvider/WorkflowNodeConfig.wcr?type=html&provider=" + getName() + "&damid=" + damConn.getObjectID());
		p.put("docSourceConfigXHTML", "DamProvider/DocSourceHandlerConfig.wcr?type=html&provider=" + getName() + "&damid=" + damConn.getObjectID());
		p.put("docSourceIframeJS", "/wcr-static/damconnections/MediaBeacon/DocSourceIframeHandler.js");
		return p;
	}

	/**
	 * Returns the workspace list from the getWorkspaces workflow as returned by callWorkflow,
	 * including its error objects.
	 */
	private JSONObject getWorkspaces(String url, Properties props) throws JSONException, IOException
	{
		String apiKey = props.getProperty("apikey");

		String composedUrl = url + "/wf/WCR/getWorkspaces?apikey=" + apiKey;

		return callWorkflow(composedUrl);
	}

	/**
	 * Returns the field list from the getFields workflow in the same way.
	 */
	private JSONObject getFields(String url, Properties props) throws JSONException, IOException
	{
		String apiKey = props.getProperty("apikey");

		String composedUrl = url + "/wf/WCR/getFields?apikey=" + apiKey;

		return callWorkflow(composedUrl);
	}

	/**
	 * Performs a GET and returns the parsed JSON body; failures come back as a JSON object whose
	 * "error" value is a message key rather than as a thrown exception.
	 */
	private JSONObject callWorkflow(String url) throws JSONException, IOException
	{
		try
		{
			URL obj = new URL(url);
			HttpURLConnection con = (HttpURLConnection) obj.openConnection();
			con.setRequestMethod("GET");
			// 10-second connect and read limits keep a slow server from blocking the request.
			con.setConnectTimeout(10000);
			con.setReadTimeout(10000);

			// A missing workflow on the server answers 404, which is reported as "nosuchworkflow".
			if (con.getResponseCode() == 404) return (new JSONObject()).put("error", "damconnection.mb.nosuchworkflow");
			if (con.getResponseCode() == 401)
			{
				return (new JSONObject()).put("error", "damconnection.mb.couldnotlogin");
			}

			BufferedReader in = null;
			try
			{
				in = new BufferedReader(new InputStreamReader(con.getInputStream()));
			}
			catch (IOException e)
			{
				return (new JSONObject()).put("error", "damconnection.mb.couldnotconnect");
			}

			StringBuffer httpresponse = new StringBuffer();
			String inputLine;
			try
			{
				// The lines are joined without separators, which is harmless for JSON parsing.
				while ((inputLine = in.readLine()) != null)
				{
					httpresponse.append(inputLine);
				}
			}
			finally
			{
				// Closes the reader and disconnects even when reading fails partway; the
				// IOException then reaches the outer catch.
				in.close();
				con.disconnect();
			}
			String response = httpresponse.toString();

			JSONObject responseJSON;
			try
			{
				responseJSON = new JSONObject(response);
			}
			catch (JSONException e)
			{
				// A body that is not JSON is reported as a login failure.
				return (new JSONObject()).put("error", "damconnection.mb.couldnotlogin");
			}

			return responseJSON;
		}
		catch (IOException e)
		{
			return (new JSONObject()).put("error", "damconnection.mb.couldnotconnect");
		}
	}

	/** Uploads the document; its external ID is the ID the upload returns. */
	@Override
	public Optional<DAMDocumentUploadResult> doUpload(AppContext ctx, DAMDocumentUpload doc) throws Exception {
		// A null ID, which doUpload returns for new-version uploads, becomes an empty Optional.
		return Optional.ofNullable(doUpload(doc)).map(DAMDocumentUploadResult::new);
	}

	/**
	 * Returns the new external document ID, or null when the upload was sent as a new version;
	 * throws WFEngineNodeExecutionException for a server-reported error or an unreadable reply.
	 */
	public String doUpload(DAMDocumentUpload doc) throws Exception
	{
		// The API key is read from the target connection only; when that is null, getProps returns
		// empty properties even though the source connection is then used for the URL.
		Properties connProps = getProps(doc.getDAMConnection());

		// get url
		DAMConnection damConn;
		// Prefers the target connection and falls back to the source connection for the server
		// URL.
		if (doc.getDAMConnection() != null)
		{
			damConn = doc.getDAMConnection();
		}
		else if (doc.getSourceDAMConnection() != null)
		{
			damConn = doc.getSourceDAMConnection();
		}
		else
		{
			logger.log(Level.INFO, "No DAM System is defined to upload to");
			throw new WFEngineNodeExecutionException("wferror.noexternaldocumentid");
		}

		// build up header
		Map<String, String> headers = new HashMap<String, String>();

		// create upload URL and parameters
		Map<String, String> parameters = new HashMap<String, String>();

		// only add as new version if the same DAM System as the original
		boolean newVersion = shouldUploadAsNewVersion(doc);

		// "mbid" makes the server version an existing asset, which is only done when target and
		// source have the same object ID and an external ID is known; otherwise the file is placed
		// by path.
		if (newVersion && doc.getDAMConnection() != null && doc.getSourceDAMConnection() != null
				&& StringUtils.checkForValue(doc.getExternalDocumentId()) && doc.getDAMConnection().getObjectID().equals(doc.getSourceDAMConnection().getObjectID()))
		{
			// only add as a new version if it exists
			parameters.put("mbid", doc.getExternalDocumentId());
		}
		else
		{
			// put the path
			String path = doc.getJSONProperties().optString("path");
			if (StringUtils.checkForValue(path))
			{
				parameters.put("path", path);
			}
			else
			{
				// With no "path" property the file goes to the root folder "/".
				parameters.put("path", "/");
			}
			if (newVersion)
			{
				// When a version was requested but the "mbid" route did not apply, the server is
				// asked to add a version to a file already at the path, or else to refuse to
				// overwrite it.
				parameters.put("newVersionIfExists", "true");
			}
			else
			{
				parameters.put("failIfExists", "true");
			}
		}

		// add data
		JSONObject metaData = gatherMetadata(doc);
		// metaData is null only when the document has no JSON properties.
		if (metaData != null)
		{
			parameters.put("metadata", metaData.toString());
		}

		// execute http upload
		InputStream in = null;
		BufferedReader br = null;
		StringBuffer httpresponse = null;
		try
		{
			in = doHTTPUpload(doc, damConn.getUrl() + "/wf/WCR/uploadFile?apikey=" + connProps.getProperty("apikey"), "file", parameters, headers);

			// Get the response
			br = new BufferedReader(new InputStreamReader(in));

			httpresponse = new StringBuffer();
			String inputLine;
			while ((inputLine = br.readLine()) != null)
			{
				httpresponse.append(inputLine);
			}
		}
		finally
		{
			// Both streams are closed even when reading fails.
			if (in != null) in.close();
			if (br != null) br.close();
		}

		// parse response
		try
		{
			String response = httpresponse.toString();

			JSONObject jsonresp = new JSONObject(response);
			// The server answers with "status" and "data"; on error the "data" value becomes the
			// exception message.
			if ("error".equals(jsonresp.get("status")))
			{
				throw new WFEngineNodeExecutionException("" + jsonresp.get("data"));
			}

			if (newVersion) return null;

			JSONObject responseData = jsonresp.getJSONObject("data");
			// The first key of the "data" object is taken as the new asset's ID; for example
			// {"data":{"123":{...}}} yields "123".
			String externalDocId = responseData.keys().next();

			return externalDocId;
		}
		catch (JSONException jex)
		{
			logger.log(Level.SEVERE, "Could not Read server response after upload!", jex);
			throw new WFEngineNodeExecutionException("wferror.corruptednode");
		}
	}

	/**
	 * Builds an object that maps "namespace field" to value from the "mapping" array; returns null
	 * without properties and throws when "mapping" or an entry key is missing.
	 */
	private JSONObject gatherMetadata(DAMDocumentUpload doc) throws WFEngineNodeExecutionException
	{
		JSONObject obj = new JSONObject();
		try
		{
			JSONObject props = doc.getJSONProperties();
			if (props == null) return null;

			JSONArray metadata = props.getJSONArray("mapping");
			for (int i = 0; i < metadata.length(); i++)
			{
				JSONObject entry = metadata.getJSONObject(i);

				String name = entry.getString("namespace") + " " + entry.getString("field");
				String value = entry.getString("value");

				// A "|" marks a multi-value entry: existing commas are escaped as "\," and then
				// each "|" becomes a comma, so "a,b|c" turns into "a\,b,c".
				if (value.contains("|"))
				{
					value = value.replaceAll(",", "\\\\,").replaceAll("\\|", ",");
				}

				obj.put(name, value);
			}

			return obj;
		}
		catch (JSONException jex)
		{
			logger.log(Level.SEVERE, "Error occurred while gathering metadata.", jex);
			throw new WFEngineNodeExecutionException("wferror.corruptednode");
		}
	}

	/**
	 * Returns true only when "addasnewversion" is the string "true"; a missing property or missing
	 * key gives false.
	 */
	private boolean shouldUploadAsNewVersion(DAMDocumentUpload doc) throws WFEngineNodeExecutionException
	{
		JSONObject props = doc.getJSONProperties();

		try
		{
			if (props == null) return false;
			if (!props.has("addasnewversion")) return false;

			return "true".equals(props.getString("addasnewversion"));
		}
		catch (JSONException e)
		{
			logger.log(Level.SEVERE, "addasnewversion parameter not a string, should not happen!", e);
			throw new WFEngineNodeExecutionException("wferror.corruptednode");
		}
	}

	@Override
	public String generateDownloadUrl(DAMConnection damConn, String externalDocumentId)
	{
		Properties connProps = getProps(damConn);

		// force_dload asks the server to send the file as a download.
		String url = damConn.getUrl() + "/servlet/dload/?force_dload=true";
		url = url + "&id=" + externalDocumentId;
		url = url + "&apikey=" + connProps.getProperty("apikey");
		return url;
	}

	@Override
	public String getROMDFromDAMSystem(DAMConnection damConn, String externalDocumentId) throws Exception
	{
		// Returns null when the asset is not a video or the reply cannot be read.
		JSONObject result = getMetadataFromDAMSystem(damConn, externalDocumentId);
		return convertMetaDataToROMD(result);
	}

	private JSONObject getMetadataFromDAMSystem(DAMConnection damConn, String externalDocumentId) throws Exception
	{
		Properties connProps = getProps(damConn);
		String apiKey = connProps.getProperty("apikey");

		String url = damConn.getUrl() + "/wf/WCR/GetVideo?apikey=" + apiKey + "&id=" + externalDocumentId;
		return callWorkflow(url);
	}

	/**
	 * Turns the GetVideo reply into a video metadata XML string, or null when the asset is not a
	 * video or the JSON lacks the keys used.
	 */
	private String convertMetaDataToROMD(JSONObject metadata)
	{
		try
		{
			JSONObject data = metadata.getJSONObject("data");
			boolean isVideo = false;
			if (data != null)
			{
				// Any one of three signals marks a video: isvideo is true, f1container starts with
				// "video" in any case, or video_status is present and not "-1".
				if (data.has("isvideo") && data.getBoolean("isvideo") == true)
				{
					isVideo = true;
				}
				if (data.has("f1container"))
				{
					String f1Container = data.getString("f1container");
					if (f1Container != null && f1Container.toLowerCase().startsWith("video"))
					{
						isVideo = true;
					}
				}
				if (data.has("video_status") && !data.getString("video_status").equals("-1"))
				{
					isVideo = true;
				}
			}

			if (!isVideo) return null;

			StringBuffer sb = new StringBuffer();
			sb.append("<metadata>");
			sb.append("<type>/video/direct-video-url</type>");

			// "size" and "path" are read from the top level of the reply, not from "data"; a
			// missing "size" raises JSONException and so yields null.
			JSONObject size = metadata.getJSONObject("size");
			int width = 0;
			int height = 0;
			if (size != null)
			{
				height = size.getInt("height");
				width = size.getInt("width");
			}

			sb.append("<size>");
			sb.append("<height>" + height + "</height>");
			sb.append("<width>" + width + "</width>");
			sb.append("</size>");

			String path = metadata.has("path") ? metadata.getString("path") : "";
			// The path is XML-encoded because it comes from the server.
			sb.append("<path>" + XMLUtils.encodeXml(path) + "</path>");

			sb.append("</metadata>");
			return sb.toString();
		}
		catch (JSONException jex)
		{
			logger.log(Level.SEVERE, "convertMetaDataToROMD failed", jex);
			return null;
		}
	}

	/**
	 * Method to create the viewer video data XML structure
	 * 
	 * @param metadata
	 * @param damConn
	 * @param useProxyServlet Indicates whether or not the client should access the mediabeacon url directly (using authentication at the mediabeacon side), or whether it should 
	 * 						  go through the localproxy. The localproxy executes the call from the server, and therefore the client doesn't need authentication
	 * @return
	 */
	private String convertViewerToXML(JSONObject metadata, DAMConnection damConn, String externalDocId, boolean useProxyServlet)
	{
		try
		{
			String path = metadata.has("path") ? metadata.getString("path") : "";
			JSONArray transcodings = metadata.getJSONArray("transcodings");

			// With no transcodings there is nothing to play, so null is returned before any XML is
			// built.
			if (transcodings.length() == 0) return null;

			StringBuffer sb = new StringBuffer();
			sb.append("<metadata>");
			sb.append("<type>/video/direct-video-url</type>");

			for (int i = 0; i < transcodings.length(); i++)
			{
				JSONObject transcoding = transcodings.getJSONObject(i);

				String name = transcoding.has("name") ? transcoding.getString("name") : "";
				String mime = transcoding.has("mime") ? transcoding.getString("mime") : "";

				int width = transcoding.getInt("width");
				int height = transcoding.getInt("height");

				// Transcodings with a zero width or height are skipped.
				if (width == 0 || height == 0) continue;

				String url = null;
				
				if (useProxyServlet)
				{
					JSONObject json = new JSONObject();
					
					json.put("externalid", externalDocId);
					json.put("path", path);
					json.put("name", name);
					json.put("mime", mime);
					
					// This data blob is what getVideoUrlForMime(DAMConnection, String) decodes
					// later; its four keys must stay in step with that method.
					url = "damvideoservlet.wcr?damid=" + damConn.getObjectID() + "&data=" + java.net.URLEncoder.encode(json.toString(), "UTF-8");
				}
				else
				{
					url = getVideoUrlForMime(damConn, externalDocId, path, name, mime);
				}
				
				sb.append("<transcoding>");
				sb.append("<url>" + XMLUtils.encodeXml(url) + "</url>");
				sb.append("<mime>" + mime + "</mime>");

				sb.append("<size>");
				sb.append("<width>" + width + "</width>");
				sb.append("<height>" + height + "</height>");
				sb.append("</size>");

				sb.append("</transcoding>");
			}

			JSONObject size = metadata.getJSONObject("size");
			int width = 0;
			int height = 0;
			if (size != null)
			{
				height = size.getInt("height");
				width = size.getInt("width");
			}

			sb.append("<size>");
			sb.append("<height>" + height + "</height>");
			sb.append("<width>" + width + "</width>");
			sb.append("</size>");

			// Keyframe pages are spread over the video's duration from data.duration.
			JSONArray pages = metadata.getJSONArray("pages");
			sb.append("<pages>");
			if (pages != null)
			{
				double durationInSeconds = metadata.getJSONObject("data").getDouble("duration");

				// Rounded up to whole seconds; for example 10 s over 4 pages gives ceil(2.5) = 3.
				double frameDuration = Math.ceil(durationInSeconds / pages.length());
				double timestamp = 0;

				for (int j = 0; j < pages.length(); j++)
				{
					JSONObject json = new JSONObject();

					json.put("externalid", externalDocId);
					json.put("page", j);
					
					// getVideoFrameUrlForPage decodes this blob's "externalid" and "page" keys.
					String url = "damvideokeyframeservlet.wcr?damid=" + damConn.getObjectID() + "&data=" + java.net.URLEncoder.encode(json.toString(), "UTF-8");

					// Inner pages step a whole frame and the first and last step half a frame,
					// capped at the duration; with 10 s and 4 pages the timestamps are 1.5, 4.5,
					// 7.5 and 9.0.
					if (j != (pages.length() - 1) && j != 0)
					{
						timestamp += frameDuration;
					}
					else
					{
						timestamp += frameDuration / 2;
						timestamp = Math.min(timestamp, durationInSeconds);
					}

					sb.append("<page>");
					sb.append("<url>" + XMLUtils.encodeXml(url) + "</url>");
					sb.append("<timestamp>" + XMLUtils.encodeXml("" + timestamp) + "</timestamp>");
					sb.append("</page>");
				}
			}
			sb.append("</pages>");

			sb.append("</metadata>");
			return sb.toString();

		}
		catch (JSONException | UnsupportedEncodingException jex)
		{
			logger.log(Level.SEVERE, "convertViewerToXML failed", jex);
			return null;
		}
	}

	/**
	 * Decodes the connection's stored data into properties; a null connection or data gives an
	 * empty set, so "apikey" lookups then return null.
	 */
	private Properties getProps(DAMConnection damConn)
	{
		if (damConn != null && damConn.getData() != null) return DAMProviderUtils.readData(damConn.getData());

		return new Properties();
	}

	@Override
	public String getViewerVideoData(DAMConnection damConn, String externalDocId, boolean useProxyServlet)
	{
		try
		{
			// Any failure, including network errors, is logged and yields an empty string, while a
			// failed conversion yields null.
			JSONObject result = getMetadataFromDAMSystem(damConn, externalDocId);
			return convertViewerToXML(result, damConn, externalDocId, useProxyServlet);
		}
		catch (Exception e)
		{
			logger.warning(e.toString());
			return "";
		}
	}

	@Override
	public String getVideoUrlForMime(DAMConnection damConn, String json)
	{
		try
		{
			JSONObject jsonObj = new JSONObject(json);
			String externalId = jsonObj.getString("externalid");
			String path = jsonObj.getString("path");
			String name = jsonObj.getString("name");
			String mime = jsonObj.getString("mime");
			return getVideoUrlForMime(damConn, externalId, path, name, mime);
		}
		catch (JSONException e)
		{
			logger.warning(e.toString());
			return "";
		}
	}
	
	private String getVideoUrlForMime(DAMConnection damConn, String externalId, String path, String name, String mime)
	{
		Properties connProps = getProps(damConn);
		String apiKey = connProps.getProperty("apikey");

		// escape spaces in video file names
		String escapedName = name.replaceAll(" ", "+");

		String url = damConn.getUrl() + "/servlet/dload/" + escapedName + "?apikey=" + apiKey + "&force_dload=true" + "&id=" + externalId + "&video=1" + "&mime=" + mime;

		return url;
	}

	@Override
	public String getVideoFrameUrlForPage(DAMConnection damConnection, String dataJson)
	{
		try
		{
			JSONObject jsonObj = new JSONObject(dataJson);
			Properties connProps = getProps(damConnection);

			String url = damConnection.getUrl() + "/servlet/jPageView?type=0";

			url += "&id=" + jsonObj.getString("externalid");
			url += "&apikey=" + connProps.getProperty("apikey");
			url += "&page=" + jsonObj.getInt("page");
			return url;
		}
		catch (JSONException e)
		{
			logger.log(Level.SEVERE, "Failure to decode json string to generate keyframe image url", e);
		}
		return "";
	}

	@Override
	public String getVideoFrameUrlForTime(DAMConnection damConn, String externalDocId, String time)
	{
		try
		{
			Properties connProps = getProps(damConn);
			String apiKey = connProps.getProperty("apikey");

			// Unlike the other URL builders, this one URL-encodes each parameter; any failure is
			// logged and yields null.
			String url = damConn.getUrl() + "/wf/WCR/getVideoThumbnail?apikey=" + URLEncoder.encode(apiKey, "UTF-8") + "&id=" + URLEncoder.encode(externalDocId, "UTF-8") + "&time="
					+ URLEncoder.encode(time, "UTF-8");
			return url;
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, "Failure to generate a thumbnail on mediabeacon", e);
			return null;
		}
	}

	@Override
	public String transformThumbnailURL(DAMConnection damConnection, String originalThumbnailURL)
	{
		// Thumbnail URLs from this server are returned unchanged.
		return originalThumbnailURL;

	}
}
