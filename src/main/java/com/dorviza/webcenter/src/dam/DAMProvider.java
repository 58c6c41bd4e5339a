package com.dorviza.webcenter.src.dam;

import java.io.Serializable;
import java.util.Properties;

/**
 * Providers are Serializable, so each field of an implementation must be serializable or transient
 * for an instance to serialize.
 */
public interface DAMProvider extends Serializable {

	/**
	 * Typed Object and set through a method call, so this is not a compile-time constant. Other
	 * classes read its value when the interface is initialized instead of copying it into their
	 * own class files, and it cannot serve as a case label. Compare it with equals.
	 */
	public static final Object WF_NODE_CONFIG_HTML = initWfNodeConfigHtml();
	/**
	 * The String keys from here on are compile-time constants that are copied into the classes
	 * that use them, so after changing one, recompile those classes.
	 */
	public static final String WF_NODE_CONFIG_JS = "wfConfigJS";
	
	public static final String DOC_SOURCE_CONFIG_HTML = "docSourceConfigXHTML";
	public static final String DOC_SOURCE_CONFIG_JS = "docSourceConfigJS";
	public static final String DOC_SOURCE_IFRAME_JS = "docSourceIframeJS";

	/**
	 * Static interface methods are not inherited by implementations. Call this as
	 * DAMProvider.initWfNodeConfigHtml(). It returns the same literal on each call.
	 */
	static Object initWfNodeConfigHtml() {
		return "wfConfigHTML";
	}

	/**
	 * Returns the HTML for the configuration form of the provider.
	 */
	String getConfigXHTML() throws Exception;

	/**
	 * Returns the HTML for the configuration form of the provider for an
	 * existing connection.
	 */
	String getConfigXHTML(DAMConnection connection) throws Exception;

	/**
	 * Processes the data received by the form returned by
	 * {@link #getConfigXHTML()} and returns a connection object which can be
	 * passed to {@link #getConfigXHTML(com.dorviza.webcenter.src.dam.DAMConnection)}.
	 *
	 * @param params Parameters contained in the POST request from the config form.
	 * @param connection Object with connection data if one exists. This can be null. The object
	 *        can be modified and has to be returned.
	 */
	DAMConnection processConfigForm(Properties params, DAMConnection connection) throws Exception;

	/**
	 * Tests a connection.
	 *
	 * @param connectionName The name of the connection.
	 * @param connection Connection information.
	 * @return An error message which is displayed if the test failed or null if the connection test succeeded.
	 */
	String testConnection(String connectionName, Properties connection) throws Exception;

	public String getDocumentSourceHandlerConfigurationXHTML(DAMConnection connection) throws Exception;

	public String getDocumentSourceHandlerConfigurationJS(DAMConnection connection) throws Exception;

	public String getDocumentSourceIframeHandlerJS(DAMConnection connection) throws Exception;

	/**
	 * @param connection Existing connection of the DAM system in context.
	 * @return JS supplied as e.g. &lt;script&gt;[path to jscript-file]&lt;/script&gt;.
	 */
	public String getWorkflowNodeConfigurationJS(DAMConnection connection) throws Exception;

	/**
	 * Returns HTML needed on the first page of the node configuration wizard.
	 *
	 * @param connection Existing connection of the DAM system in context.
	 */
	public String getWorkflowNodeConfigurationHTML(DAMConnection connection) throws Exception;

	/**
	 * Returns a Properties object containing information on supported actions.
	 *
	 * Format:
	 * {paramname}_ActionName
	 * {paramname}_ActionName_fobid
	 * {paramname}_ActionName_fobid_msg
	 *
	 * @param damConnection Existing connection of the DAM system in context.
	 */
	Properties getActions(DAMConnection damConnection) throws Exception;

	/**
	 * Generates a download url for a given DAM ID of an asset.
	 *
	 * @param damId DAM ID
	 * @return Fully qualified URL to the download of the asset with the given
	 *         DAM ID.
	 */
	String generateDownloadUrl(DAMConnection damConnection, String damId);

	/**
	 * Retrieves a ROMD XML for a given DAM ID from the DAM system
	 *
	 * @param damId DAMID
	 * @return ROMD in XML format
	 */
	String getROMDFromDAMSystem(DAMConnection damConnection, String damId) throws Exception;

	/**
	 * Retrieves the needed variables via GET-parameters for a given asset-ID.
	 *
	 * @param damID DAM ID of an asset.
	 * @return GET-Parameters for the video viewer.
	 */
	String getViewerVideoData(DAMConnection damConnection, String damID, boolean convertToPDF);

	/**
	 * Gets a video representation URL in a specific format.
	 *
	 * @param mimeType MIME type of the asset.
	 */
	String getVideoUrlForMime(DAMConnection damConnection, String mimeType);

	/**
	 * Gets the URL of a video representation frame as an image.
	 *
	 * @param damID DAM ID of the asset.
	 */
	String getVideoFrameUrlForPage(DAMConnection damConnection, String damID);

	/**
	 * Returns a URL for a frame for a given time.
	 *
	 * @param damID DAM ID of asset.
	 * @param time Time in format hh:mm:ss.
	 */
	String getVideoFrameUrlForTime(DAMConnection damConnection, String damID, String time);

	/**
	 * Transforms a thumbnail url to an absolute path.
	 */
	String transformThumbnailURL(DAMConnection damConnection, String thumbnailURL);
}
