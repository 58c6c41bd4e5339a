/*
 * Connects the application to a remote asset server over HTTP, with credentials held in each
 * connection's stored data. Configuration methods read the stored username and password into
 * properties and fill XHTML templates, sometimes embedding attribute and saved-search lists
 * fetched from the server. An upload posts the file with a form parameter map, parses the XML
 * reply, then sends up to two attribute-setting requests before returning the version id. Requests
 * built from query strings go through doSDKCall, which turns I/O failures into the
 * damconnection.wcr.couldnotconnect tag instead of throwing, so callers compare against that
 * string.
 */
package com.dorviza.webcenter.src.dam.webcenter;

import com.dorviza.util.StringUtils;
import com.dorviza.utl.mime.Base64;
import com.dorviza.webcenter.security.SecureXmlProcessingFactoryProvider;
import com.dorviza.webcenter.src.dam.AbstractDAMProvider;
import com.dorviza.webcenter.src.dam.DAMConnection;
import com.dorviza.webcenter.src.dam.DAMDocumentUpload;
import com.dorviza.webcenter.src.dam.DAMDocumentUploadResult;
import com.dorviza.webcenter.src.dam.DAMProvider;
import com.dorviza.webcenter.src.dam.DAMProviderUtils;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.XMLUtils;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.client.utils.URIBuilder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class WebCenterImpl extends AbstractDAMProvider {
	private static final long serialVersionUID = 1L;

	private static final String UTF_8 = "UTF-8";

	/**
	 * Holds the three templates registered in the constructor; getTemplateXHTML looks them up by
	 * name, so the names used at call sites must match the ones registered here.
	 */
	private DAMProviderUtils utils = new DAMProviderUtils();

	public WebCenterImpl() {
		utils.addTemplate("ConfigTemplate", "wcr_config.xml", WebCenterImpl.class);
		utils.addTemplate("MetadataTemplate", "wcr_metadata.xml", WebCenterImpl.class);
		utils.addTemplate("WFNodeTemplate", "wcr_wfnode.xml", WebCenterImpl.class);
	}

	@Override
	public String getConfigXHTML() throws Exception {
		// Passing a null connection makes the form render from empty properties, so both
		// credential fields reach the template as null.
		return getConfigXHTML(null);
	}

	@Override
	public String getConfigXHTML(DAMConnection damConn) throws Exception {
		Properties connProps = null;
		// A missing connection or one without stored data falls back to empty properties rather
		// than failing.
		if ((damConn != null) && (damConn.getData() != null)) {
			connProps = DAMProviderUtils.readData(damConn.getData());
		} else {
			connProps = new Properties();
		}
		Properties templateProps = new Properties();

		addProperty(templateProps, "dam_username", (String) connProps.get("dam_username"));
		addProperty(templateProps, "dam_password", (String) connProps.get("dam_password"));
		return utils.getTemplateXHTML("ConfigTemplate", templateProps);
	}

	@Override
	public DAMConnection processConfigForm(Properties props, DAMConnection damConn) throws Exception {
		// Here damConn must be non-null. The old data is read first and only the two credential
		// keys are overwritten, so any other stored keys survive the write-back.
		Properties connprops = DAMProviderUtils.readData(damConn.getData());
		String username = getRequestProperty(props, "dam_username");
		String password = getRequestProperty(props, "dam_password");
		// Properties extends Hashtable, so if getRequestProperty yields null, put throws
		// NullPointerException.
		connprops.put("dam_username", username);
		connprops.put("dam_password", password);
		damConn.setData(DAMProviderUtils.writeData(connprops));
		return damConn;
	}

	@Override
	public String testConnection(String url, Properties props) throws Exception {
		// A null return means the test passed; any other return is a message tag or server message
		// for the caller to show.
		try {
			// Check for mandatory fields
			String username = getRequestProperty(props, "dam_username");
			String password = getRequestProperty(props, "dam_password");
			if (!StringUtils.checkForValue(username)) {
				return "DAMCONNECTION_USERNAMEISNULL_TAG";
			}
			if (!StringUtils.checkForValue(password)) {
				return "DAMCONNECTION_PASSWORDISNULL_TAG";
			}

			// The username is URL-encoded. The password is Base64-encoded from its default-charset
			// bytes and then URL-encoded, because Base64 output can contain +, / and =, which a
			// query string would misread; for example ab+c= becomes ab%2Bc%3D.
			String composedUrl = url + "/GetNameIDList.jsp?username=" + URLEncoder.encode(username, UTF_8)
					+ "&password=" + URLEncoder.encode(Base64.encodeBytes(password.getBytes()), UTF_8);

			URL obj;
			HttpURLConnection con = null;
			try {
				// openConnection does not contact the server, so an unreachable host usually fails
				// later at getInputStream; the outer catch maps that failure to the same tag.
				obj = new URL(composedUrl);
				con = (HttpURLConnection) obj.openConnection();
			} catch (IOException e) {
				return "damconnection.wcr.couldnotconnect";
			}

			Document xmlDoc;
			// parseInputStream already closes the stream on success; try-with-resources also
			// closes it when parsing throws, and disconnect runs either way.
			try (InputStream in = con.getInputStream()) {
				xmlDoc = parseInputStream(in);
			} finally {
				con.disconnect();
			}

			// Error code 003 is not treated as a connection failure
			if (hasError(xmlDoc)) {
				// When the code element is absent, getErrorCode returns an empty string, which
				// also differs from "003", so the reply's message is returned; that message may
				// itself be empty if the reply has no message element.
				if (!"003".equals(getErrorCode(xmlDoc))) {
					return getMessage(xmlDoc);
				}
			}
			return null;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "An error occurred while WebCenter DAM Connection", e);
			return "damconnection.wcr.couldnotconnect";
		}
	}

	@Override
	public String getDocumentSourceHandlerConfigurationXHTML(DAMConnection damConn) throws Exception {
		Properties connProps = null;
		// Connection exists, reading from db
		if ((damConn != null) && (damConn.getData() != null)) {
			connProps = DAMProviderUtils.readData(damConn.getData());
		} else {
			// Connection doesn't exist, using empty properties
			connProps = new Properties();
		}
		// damConn must be non-null because getAttributes reads its URL, and the stored credentials
		// must be present because they are URL-encoded there. If the server cannot be reached, the
		// couldnotconnect tag comes back as the list text and is embedded as-is.
		String attributes = getAttributes(damConn, connProps);
		String savedSearches = getSavedSearches(damConn, connProps);

		Properties templateProps = new Properties();
		// The raw XML reply is passed first through escapeHTMLChars and then through
		// XMLUtils.encodeXml before it is substituted into the template.
		templateProps.put("attributesXML", XMLUtils.encodeXml(escapeHTMLChars(attributes)));
		templateProps.put("savedsearchesXML", XMLUtils.encodeXml(escapeHTMLChars(savedSearches)));
		return utils.getTemplateXHTML("MetadataTemplate", templateProps);
	}

	@Override
	public String getWorkflowNodeConfigurationHTML(DAMConnection damConn) throws Exception {
		Properties connProps = null;
		// Connection exists, reading from db
		if ((damConn != null) && (damConn.getData() != null)) {
			connProps = DAMProviderUtils.readData(damConn.getData());
		} else {
			// Connection doesn't exist, using empty properties
			connProps = new Properties();
		}
		String attributes = getAttributes(damConn, connProps);

		Properties templateProps = new Properties();
		// Unlike the document source form, the workflow node form gets only the attribute list and
		// no saved searches.
		templateProps.put("attributesXML", XMLUtils.encodeXml(escapeHTMLChars(attributes)));
		return utils.getTemplateXHTML("WFNodeTemplate", templateProps);
	}

	@Override
	protected String getName() {
		// The getActions URLs carry this value as the provider parameter.
		return "WebCenter";
	}

	@Override
	public Properties getActions(DAMConnection damConn) throws Exception {
		// Maps front-end action keys to static script paths and to servlet URLs that carry this
		// provider's name and the connection's object id, so damConn must be non-null.
		Properties p = new Properties();
		p.put("docSourceConfigJS", "/wcr-static/damconnections/Webcenter/DocSourceHandlerPopupWebcenter.js");
		p.put("docSourceIframeJS", "/wcr-static/damconnections/Webcenter/DocSourceIframeHandler.js");
		p.put("wfConfigJS", "/wcr-static/damconnections/Webcenter/WorkflowConfig.js");
		p.put(DAMProvider.WF_NODE_CONFIG_HTML,
				"DamProvider/WorkflowNodeConfig.wcr?type=html&provider=" + getName() + "&damid=" + damConn.getObjectID());
		p.put("docSourceConfigXHTML", "DamProvider/DocSourceHandlerConfig.wcr?type=html&provider=" + getName() + "&damid="
				+ damConn.getObjectID());
		return p;
	}

	/** Uploads the document; its external ID is the ID the upload returns. */
	@Override
	public Optional<DAMDocumentUploadResult> doUpload(AppContext ctx, DAMDocumentUpload doc) throws Exception {
		// The result is the version id read from the reply's document_version_id element; if that
		// element is missing it is null, and the result becomes an empty Optional.
		return Optional.ofNullable(doUpload(doc)).map(DAMDocumentUploadResult::new);
	}

	public String doUpload(DAMDocumentUpload doc) throws Exception {
		Properties connProps = null;
		// Connection exists, reading from db
		if ((doc != null) && (doc.getDAMConnection() != null) && (doc.getDAMConnection().getData() != null)) {
			connProps = DAMProviderUtils.readData(doc.getDAMConnection().getData());
		} else {
			// Connection doesn't exist, using empty properties
			connProps = new Properties();
		}
		Map<String, String> parameters = null;
		Map<String, String> headers = getHeadersMap();
		if (parameters == null) {
			// getParametersMap may throw before any HTTP request is made if the upload mode cannot
			// be decided.
			parameters = getParametersMap(doc);
		}
		InputStream in = null;
		try {
			// Do the HTTP Upload
			in = doHTTPUpload(doc, doc.getDAMConnection().getUrl() + "/UploadDocument.jsp", "datafile", parameters, headers);
			
			// Parse the response of the server
			Document xmlDoc = parseInputStream(in);
			
			// Handle the error
			if (hasError(xmlDoc)) {
				// Unlike testConnection, no error code is exempt here: any error element aborts
				// the upload, with the server's message as the exception text.
				throw new WFEngineNodeExecutionException(getMessage(xmlDoc));
			}
			String documentId = getElementFromXML(xmlDoc, "document_id");
			String docVersionId = getElementFromXML(xmlDoc, "document_version_id");
			String projectId = getElementFromXML(xmlDoc, "project_id");
			// Attributes are set after the upload has already succeeded, so a failure here throws
			// even though the document exists on the server.
			setAttributesToUploadedDocument(doc, docVersionId, documentId, projectId, connProps);
			return docVersionId;
		} catch (MalformedURLException e) {
			logger.log(Level.FINE, "Malformed URL", e);
			throw e;
		} catch (IOException e) {
			throw e;
		} catch (ParserConfigurationException e) {
			throw e;
		} finally {
			// This close covers the paths where parseInputStream threw before it could close the
			// stream itself.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					logger.log(Level.FINE, "Could not close the InputStream when uploading document");
				}
			}
		}
	}

	/**
	 * Receive a xml document and a name and returns the value of the first
	 * element with the given name
	 * @param xmlDoc
	 * @param name
	 * @return the value, or null if not found
	 */
	private String getElementFromXML(Document xmlDoc, String name) {
		NodeList list = xmlDoc.getElementsByTagName(name);
		if (list.getLength() > 0) {
			// The first matching element must have a child node; for a text child, getNodeValue
			// returns its text.
			return list.item(0).getFirstChild().getNodeValue();
		}
		return null;
	}

	/**
	 * Get the error message from the given XML result possibly returned by
	 * WebCenter.
	 *
	 * @param xmlDoc
	 * @return the message, or an empty string if not found
	 */
	private String getMessage(Document xmlDoc) {
		NodeList messages = xmlDoc.getElementsByTagName("message");
		String message = "";
		if (messages.getLength() > 0) {
			// getTextContent joins all descendant text. The lookup covers the whole document, so
			// the first message element in document order is used wherever it is nested.
			message = messages.item(0).getTextContent();
		}
		return message;
	}

	/**
	 * Check if the given XML result contains an error.
	 *
	 * @param xmlDoc
	 * @return true if an error element is present
	 */
	private boolean hasError(Document xmlDoc) {
		NodeList list = xmlDoc.getElementsByTagName("error");
		// The presence of an error element alone counts as an error, whatever it contains.
		return list.getLength() > 0;
	}

	/**
	 * Get the error code for the given XML result possibly returned by
	 * WebCenter.
	 *
	 * @param xmlDoc
	 * @return the code, or an empty string if not found
	 */
	private String getErrorCode(Document xmlDoc) {
		// This is a document-wide lookup, so a code element anywhere in the reply is taken, the
		// first in document order.
		NodeList codeNodes = xmlDoc.getElementsByTagName("code");
		String code = "";
		if (codeNodes.getLength() > 0) {
			code = codeNodes.item(0).getTextContent();
		}
		return code;
	}

	/**
	 * Parses the given InputStream based on SecureXmlProcessingFactoryProvider's
	 * Document Builder instace and returns it as a Document. InputStream is
	 * closed upon successful parsing.
	 */
	private Document parseInputStream(InputStream in)
			throws ParserConfigurationException, SAXException, IOException {
		// A new builder is created for each parse from the factory the provider supplies.
		DocumentBuilderFactory dbf = SecureXmlProcessingFactoryProvider.getDocumentBuilderFactoryInstance();
		DocumentBuilder builder = dbf.newDocumentBuilder();
		Document xmlDoc = builder.parse(in);
		// The stream is closed only when parsing succeeds; on an exception, closing is left to the
		// caller.
		in.close();
		return xmlDoc;
	}

	/**
	 * Gets the HTTP headers for WCR
	 *
	 * @return headers, if any
	 */
	private Map<String, String> getHeadersMap() {
		// Always returns a new, empty map, so uploads send no extra headers.
		return new HashMap<String, String>();
	}

	/**
	 * Gets the HTTP parameters for the WCR upload
	 *
	 * @param doc
	 * @return parameters, if any
	 * @throws JSONException
	 */
	private Map<String, String> getParametersMap(DAMDocumentUpload doc) throws JSONException {
		// doc must be non-null; only missing connection data falls back to empty properties.
		DAMConnection damConn = doc.getDAMConnection();
		Properties connProps = null;
		// Connection exists, reading from db
		if ((damConn != null) && (damConn.getData() != null)) {
			connProps = DAMProviderUtils.readData(damConn.getData());
		} else {
			// Connection doesn't exist, using empty properties
			connProps = new Properties();
		}
		Map<String, String> map = new HashMap<String, String>();
		JSONObject json = doc.getJSONProperties();
		// shouldUploadAsNewVersion either picks the mode or throws. A null JSON object leads only
		// to true or an exception, so json is non-null in the else branch.
		if (shouldUploadAsNewVersion(doc)) {
			if (doc.getExternalDocumentId() == null) {
				throw new WFEngineNodeExecutionException("wferror.noexternaldocumentid");
			}
			// A new version is linked to the previous one through the document's external id.
			map.put("prevdocversionid", doc.getExternalDocumentId());
			if (json != null) {
				// optString with a null default returns null when the key is absent, so a comment
				// is sent only when one is given.
				String comment = json.optString("comment", null);
				if (comment != null) {
					map.put("comment", comment);
				}
			}
		} else {
			// Don't support uploading a document without a project, in that case we
			// throw an exception in shouldUploadAsNewVersion()
			String projectID = getProjectNameFromJSON(json);
			if (projectID != null) {
				map.put("projectname", projectID);
			}
			String description = getProjectDescriptionFromJSON(json);
			if (description != null) {
				map.put("docdescription", description);
			}
			String folder = getProjectFolderFromJSON(json);
			if (folder != null) {
				map.put("folder", folder);
			}
			// Tells the server to create a separate document rather than a new version.
			map.put("createnewdocversion", "false");
		}
		map.put("verbose", "1");
		map.put("username", connProps.getProperty("dam_username"));
		// The stored password must be present. Its Base64 form is built from default-charset
		// bytes, the same way as in the other requests.
		map.put("password", Base64.encodeBytes(connProps.getProperty("dam_password").getBytes()));
		return map;
	}

	private String getProjectFolderFromJSON(JSONObject json) {
		try {
			// A missing key yields null instead of an exception, so the caller simply leaves out
			// that parameter.
			return json.getString("folder");
		} catch (JSONException e) {
			return null;
		}
	}

	private String getProjectDescriptionFromJSON(JSONObject json) {
		try {
			return json.getString("docdescription");
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Returns true if the document should be uploaded as a new doc version
	 * instead of a new document.
	 * 
	 * @param doc
	 * @return
	 * @throws WFEngineNodeExecutionException
	 */
	private boolean shouldUploadAsNewVersion(DAMDocumentUpload doc) throws WFEngineNodeExecutionException {
		JSONObject props = doc.getJSONProperties();
		try {
			// Both the target and the source connection must be non-null. A version upload needs
			// them to be the same connection by object id; for example, source 12, target 12 and
			// external id v7 give true, while target 15 throws noexternaldocumentid.
			String DAMID = doc.getDAMConnection().getObjectID();
			String sourceDAMID = doc.getSourceDAMConnection().getObjectID();

			// if not explicitly present, add as a new version, but only if it
			// comes from this system
			if (props == null) {
				if (DAMID.equals(sourceDAMID) && (doc.getExternalDocumentId() != null)) {
					return true;
				}
				throw new WFEngineNodeExecutionException("wferror.noexternaldocumentid");
			} else {
				// always expect addasnewdocornot to be present on dynamic form
				// based objects
				if (props.has("addasnewdocornot")) {
					// Any value other than addasnewversion means a new document, which only needs
					// the projectname key to exist; its value is not checked here.
					if ("addasnewversion".equals(props.getString("addasnewdocornot"))) {
						// if explicitly specified to update version, but no
						// version available, throw exception
						if (DAMID.equals(sourceDAMID) && (doc.getExternalDocumentId() != null)) {
							return true;
						}
						throw new WFEngineNodeExecutionException("wferror.noexternaldocumentid");
					} else { // as a new document
						if (!props.has("projectname")) {
							throw new WFEngineNodeExecutionException("wferror.noprojectname");
						}
						return false;
					}
				} else {
					// Dynamic-form properties that lack the mode key are treated as a corrupted
					// node, not as a default mode.
					throw new WFEngineNodeExecutionException("wferror.corruptednode");
				}
			}
		} catch (JSONException e) {
			// getString throws JSONException when the mode value cannot be read as a string; that
			// case is also reported as a corrupted node.
			logger.log(Level.SEVERE, "addasnewversion parameter not a string, should not happen!", e);
			throw new WFEngineNodeExecutionException("wferror.corruptednode");
		}
	}

	private String getProjectNameFromJSON(JSONObject json) {
		try {
			return json.getString("projectname");
		} catch (JSONException e) {
			return null;
		}
	}
	/**
	 * Used to set metadata from Webcenter DAMConnection or from WCR based on the mapping in WF node.
	 * @param doc
	 * @param docVersionId
	 * @throws WFEngineNodeExecutionException
	 * @throws UnsupportedEncodingException
	 */
	private void setAttributesToUploadedDocument(DAMDocumentUpload doc, String docVersionId, String documentId,
			String projectId, Properties connProps) throws WFEngineNodeExecutionException, UnsupportedEncodingException {
		try {
			String username = connProps.getProperty("dam_username");
			String password = connProps.getProperty("dam_password");
			// With no JSON properties, no attributes are set and the upload result stands.
			if (doc.getJSONProperties() == null) {
				return;
			}
			// A missing matchAttributeByName or mapping key makes these getters throw
			// JSONException, which the catch below turns into wferror.corruptednode.
			Boolean matchAttributesByName = doc.getJSONProperties().getBoolean("matchAttributeByName");
			JSONArray metadata = doc.getJSONProperties().getJSONArray("mapping");
			Vector<DocVerAttrValue> attributes = doc.getAttributes();
			String baseUrl = doc.getDAMConnection().getUrl() + "/SetAttribute.jsp";
			// The credentials are URL-encoded, but the three ids are inserted as they are.
			// ignoreifnotexist=true is sent with both attribute requests.
			String baseParams = "username=" + URLEncoder.encode(username, UTF_8) + "&password="
					+ URLEncoder.encode(Base64.encodeBytes(password.getBytes()), UTF_8) + "&projectid=" + projectId + "&documentid=" + documentId
					+ "&docversionid=" + docVersionId + "&ignoreifnotexist=true";
			String params = "";
			// Used to set the attributes from the DAMConnection's Metadata. Checks whether in Workflow node, the checkbox (Match by Attribute Name) is selected.
			if (matchAttributesByName && attributes.size() > 0) {
				params = baseParams;
				for (int i = 0; i < attributes.size(); i++) {
					DocVerAttrValue attribute = attributes.get(i);
					params += "&attributename=" + URLEncoder.encode(attribute.getAttribute().getName(), UTF_8)
							+ "&newvalue=" + URLEncoder.encode(attribute.getValueAsString(), UTF_8);
				}
				String response = doSDKCall(baseUrl, params, RequestMethod.POST);
				// A failure is detected either by the couldnotconnect tag or by the substring
				// error appearing anywhere in the reply text.
				if ("damconnection.wcr.couldnotconnect".equals(response) || response.contains("error")) {
					throw new WFEngineNodeExecutionException(response);
				}
			}
			// Used to map attributes from WCR to Webcenter.
			params = baseParams;
			for (int i = 0; i < metadata.length(); i++) {
				JSONObject entry = metadata.getJSONObject(i);
				String externalAttribute = entry.getString("key");
				String value = entry.getString("value");
				params += "&attributeid=" + externalAttribute + "&newvalue=" + URLEncoder.encode(value, UTF_8);
			}
			// The second POST is sent only when the mapping is non-empty. One upload can therefore
			// make both requests, with the name-based one first.
			if (metadata.length() > 0) {
				String response = doSDKCall(baseUrl, params, RequestMethod.POST);
				if ("damconnection.wcr.couldnotconnect".equals(response) || response.contains("error")) {
					throw new WFEngineNodeExecutionException(response);
				}
			}
		} catch (JSONException jex) {
			logger.log(Level.SEVERE, "Error occurred while gathering metadata.", jex);
			throw new WFEngineNodeExecutionException("wferror.corruptednode");
		}
	}
	private String getAttributes(DAMConnection damConn, Properties connProps) throws UnsupportedEncodingException {
		String username = connProps.getProperty("dam_username");
		String password = connProps.getProperty("dam_password");
		// The stored credentials must be present, because URLEncoder.encode rejects a null
		// username and password.getBytes needs a non-null password.
		String url = damConn.getUrl() + "/GetNameIDList.jsp";
		String params = "list=Attributes&filter=*&username=" + URLEncoder.encode(username, UTF_8) + "&password="
				+ URLEncoder.encode(Base64.encodeBytes(password.getBytes()), UTF_8);
		return doSDKCall(url, params, RequestMethod.GET);
	}

	private String getSavedSearches(DAMConnection damConn, Properties connProps) throws UnsupportedEncodingException {
		String username = connProps.getProperty("dam_username");
		String password = connProps.getProperty("dam_password");
		String url = damConn.getUrl() + "/GetSavedSearchList.jsp";
		// Same credential handling as getAttributes; only the endpoint and the format parameter
		// differ.
		String params = "format=globalwithsmartnames&username=" + URLEncoder.encode(username, UTF_8) + "&password="
				+ URLEncoder.encode(Base64.encodeBytes(password.getBytes()), UTF_8);

		return doSDKCall(url, params, RequestMethod.GET);
	}

	private enum RequestMethod {
		GET, POST
	};

	private String doSDKCall(String requestUrl, String urlParameters, RequestMethod requestMethod) {
		HttpURLConnection con = null;
		try {
			// For POST the parameters go in the request body; for GET they are appended after a
			// question mark, so urlParameters must already be URL-encoded.
			URL url = requestMethod.equals(RequestMethod.POST) ?
					new URL(requestUrl) :
					new URL(requestUrl + "?" + urlParameters);
			con = (HttpURLConnection) url.openConnection();

			if (requestMethod.equals(RequestMethod.POST)) {
				byte[] postData = urlParameters.getBytes(StandardCharsets.UTF_8);
				int postDataLength = postData.length;

				con.setDoOutput(true);
				con.setRequestMethod("POST");
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				con.setRequestProperty("charset", "utf-8");
				// Content-Length is the UTF-8 byte count, not the character count; for example, é
				// counts as two bytes.
				con.setRequestProperty("Content-Length", Integer.toString(postDataLength));
				con.setUseCaches(false);

				try (DataOutputStream wr = new DataOutputStream(con.getOutputStream())) {
					wr.write(postData);
				}
			}

			// Reads with the platform default charset. A non-success HTTP status makes
			// getInputStream throw IOException, which ends in the couldnotconnect tag.
			BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
			String inputLine;
			StringBuffer httpresponse = new StringBuffer();

			while ((inputLine = in.readLine()) != null) {
				// readLine strips line terminators, so the reply's lines are joined with no
				// separators.
				httpresponse.append(inputLine);
			}
			in.close();
			con.disconnect();

			return httpresponse.toString();
		} catch (IOException e) {
			logger.log(Level.SEVERE, "An error occurred while WebCenter DAM Connection", e);
			return "damconnection.wcr.couldnotconnect";
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}

	@Override
	public String generateDownloadUrl(DAMConnection damConn, String externalDocumentId) {
		// damConn and its stored data must be present, and the password is needed for the Base64
		// step.
		Properties connprops = DAMProviderUtils.readData(damConn.getData());
		String username = connprops.getProperty("dam_username");
		String password = connprops.getProperty("dam_password");
		try {
			URIBuilder builder = new URIBuilder(damConn.getUrl() + "/Download.jsp");
			builder.addParameter("actionVal", "DoDownloadPerspective");
			builder.addParameter("docVerID", externalDocumentId);
			builder.addParameter("perspectiveName", "");
			builder.addParameter("username", username);
			// URIBuilder percent-encodes parameter values when it builds the string, so unlike the
			// other requests there is no URLEncoder call here.
			builder.addParameter("password", Base64.encodeBytes(password.getBytes()));

			return builder.toString();
		} catch (URISyntaxException e) {
			logger.log(Level.SEVERE, "An error occurred while generating a WebCenter Download URL", e);
		}
		// Reached only when the base URL cannot be parsed, so callers get null instead of an
		// exception.
		return null;
	}

	@Override
	public String getROMDFromDAMSystem(DAMConnection damConn, String externalDocumentId) throws Exception {
		// getProps tolerates missing data, but damConn itself must be non-null because its URL is
		// read next.
		Properties connProps = getProps(damConn);
		String username = connProps.getProperty("dam_username");
		String password = connProps.getProperty("dam_password");
		String baseUrl = damConn.getUrl() + "/DownloadMetaData.jsp";
		String params = "username=" + URLEncoder.encode(username, UTF_8) + "&password="
				+ URLEncoder.encode(Base64.encodeBytes(password.getBytes()), UTF_8) + "&docversionid=" + externalDocumentId;

		String response = doSDKCall(baseUrl, params, RequestMethod.GET);
		// Failure here needs the literal <error> tag, a narrower test than the bare substring used
		// after setting attributes. On success the raw XML reply is returned.
		if ("damconnection.wcr.couldnotconnect".equals(response) || response.contains("<error>")) {
			logger.log(Level.SEVERE, "An error occurred while fetching ROMD Data from external system", response);
			return null;
		}
		return response;
	}

	private Properties getProps(DAMConnection damConn) {
		// Shared fallback: a null connection or one without data gives empty properties.
		return ((damConn != null) && (damConn.getData() != null)) ?
				DAMProviderUtils.readData(damConn.getData()) : new Properties();
	}

	@Override
	public String getViewerVideoData(DAMConnection damConn, String externalDocId, boolean useProxyServlet) {
		// Video is not supported: this method returns an empty string, while the three video URL
		// methods below return null.
		return "";
	}

	@Override
	public String getVideoUrlForMime(DAMConnection damConn, String json) {
		return null;
	}

	@Override
	public String getVideoFrameUrlForPage(DAMConnection damConnection, String dataJson) {
		return null;
	}

	@Override
	public String getVideoFrameUrlForTime(DAMConnection damConnection, String externalDocId, String time) {
		return null;
	}

	@Override
	public String transformThumbnailURL(DAMConnection damConnection, String originalThumbnailURL) {
		// Adds the separator so the credentials form separate parameters; for example,
		// …/thumb?id=5 becomes …/thumb?id=5&username=…&password=…, while a URL that already ends
		// in & gets no second one.
		if (!originalThumbnailURL.endsWith("&")) {
			originalThumbnailURL += "&";
		}
		try {
			Properties connprops = DAMProviderUtils.readData(damConnection.getData());
			String username = connprops.getProperty("dam_username");
			String password = connprops.getProperty("dam_password");
			originalThumbnailURL += "username=" + URLEncoder.encode(username, UTF_8);
			originalThumbnailURL += "&password=" + URLEncoder.encode(Base64.encodeBytes(password.getBytes()), UTF_8);
		} catch (UnsupportedEncodingException e) {
		}
		return originalThumbnailURL;
	}
}
