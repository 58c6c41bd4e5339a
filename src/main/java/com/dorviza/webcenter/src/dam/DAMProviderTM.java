/*
 * Declares provider operations selected by a damType string, mostly together with a session ID and
 * a DAMConnection. They cover configuration markup and form processing, connection testing,
 * actions, handler and workflow-node markup and scripts, upload, download URLs, ROMD retrieval,
 * and video and thumbnail URLs.
 */
package com.dorviza.webcenter.src.dam;

import java.util.Properties;

public interface DAMProviderTM {

    public static final String JNDI_NAME = "webcenter/ejb/DAMProviderTM";


    /**
     * The overload below adds a DAMConnection; both return the markup as a String.
     */
    String getConfigXHTML(String sessionId, String damType) throws Exception;
    String getConfigXHTML(String sessionId, String damType, DAMConnection connection) throws Exception;

    /**
     * Works from a connection ID and Properties instead of a DAMConnection, and reports its
     * outcome as a String.
     */
    String testConnection(String sessionId, String damType, String connectionId, Properties properties) throws Exception;

    /**
     * Returns a DAMConnection derived from the submitted Properties and the passed connection.
     */
    DAMConnection processConfigForm(String sessionId, String damType, Properties properties, DAMConnection connection) throws Exception;
    Properties getActions(String sessionId, String damType, DAMConnection connection) throws Exception;
    String getDocumentSourceHandlerConfigurationXHTML(String sessionId, String damType, DAMConnection connection) throws Exception;
    String getDocumentSourceHandlerConfigurationJS(String sessionId, String damType, DAMConnection connection) throws Exception;
    String getWorkflowNodeConfigurationHTML(String sessionId, String damType, DAMConnection connection) throws Exception;
    String getWorkflowNodeConfigurationJS(String sessionId, String damType, DAMConnection connection) throws Exception;

    String getDocumentSourceIframeHandler(String sessionId, String damType, DAMConnection connection) throws Exception;

    /**
     * The only call here without a session ID or damType; it works from the connection and a list
     * of DAMDocumentUploadImpl.
     */
    void doUpload(DAMConnection connection, java.util.List<DAMDocumentUploadImpl> uploads) throws Exception;

    /**
     * generateDownloadUrl and the video and thumbnail calls declare no checked exception, while
     * getROMDFromDAMSystem declares Exception.
     */
    String generateDownloadUrl(String sessionId, String damType, DAMConnection connection, String assetId);

    String getROMDFromDAMSystem(String sessionId, String damType, DAMConnection connection, String assetId) throws Exception;

    String getViewerVideoData(String sessionId, String damType, DAMConnection connection, String ID);

    String getVideoUrlForMime(String sessionId, String damType, DAMConnection connection, String mime);

    String getVideoFrameUrlForPage(String sessionId, String damType, DAMConnection connection, String ID);

    String getVideoFrameUrlForTime(String sessionId, String damType, DAMConnection connection, String ID, String time);

    String transformThumbnailURL(String sessionId, String damType, DAMConnection connection, String thumbnailUrl);
}
