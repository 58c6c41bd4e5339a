package com.dorviza.webcenter.structuredcontent;

import com.dorviza.webcenter.src.root.DocVersion;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.List;

import org.json.JSONObject;

/**
 * Manages the (persistent) mapping between Fonto edit/view sessions and Webcenter documents/versions
 *
 */
public interface FontoEditorStatesTM {

    String JNDI_NAME = "FontoEditorStatesTM";

    /**
     * Document edit intent
     */
    enum SessionIntent {
        Edit,
        Review
    }

    /**
     * Update the session map when the document is saved
     * @param documentId document id
     * @param result the result of the save
     * @param docVersionIds list of doc version ids
     */
    public void updateFESMapOnDocumentSave(String prevSessionId, String documentId, StructuredContentSaveResult result, List<String> docVersionIds);


    /**
     * Initialize the library and return a new session identifier for this document
     *
     * @param documentId document id
     * @param docVersionId doc version id
     * @param readOnly true if the document should be opened in read-only mode
     * @param languageCode language code
     * @param intent edit or review session
     * @return session identifier
     * @throws WebCenterRemoteException can happen if the face language doesn't match the document language or if a document other than the one in the local copy is being opened
     */
    public String initializeFontoEditorState(String userId, String projectId, String documentId, String docVersionId, boolean readOnly, String languageCode, SessionIntent intent) throws WebCenterRemoteException;

    /**
     * Get the new document identifier for the given document for Fonto (the remote library must use a distinctive identifier)
     *
     * @param docVersion doc version id
     * @return document identifier
     */

    String getOrAddFontoDocumentId(String sessionId, DocVersion docVersion, List<String> parents, List<String> children);

    /**
     * Get the new document identifier for the given document for Fonto (the remote library must use a distinctive identifier)
     *
     * @param docVersion doc version id
     * @return document identifier
     */
    String getOrAddFontoDocumentId(ReadOnlyFontoEditorState fes, DocVersion docVersion, List<String> parents, List<String> children);



    /**
     * Get the new document identifier for the given document for Fonto (the remote library must use a distinctive identifier)
     *
     * @param docVersion doc version id
     * @return document identifier
     */
    String getOrAddFontoDocumentId(String sessionId, DocVersion docVersion);

    /**
     * Updates/Deletes if an editor session has an extra parent id
     *
     * @param sessionId session in which to update/delete the extra parent id
     * @param docVersion doc version of the FES that should be updated/deleted
     * @param parentId the parent id which should be added to session if different. null if the parent should be ignored
     * @return document identifier
     */
    String getOrAddFontoDocumentIdWithExtraParents(String sessionId, DocVersion docVersion, String parentId);

    /**
     * Retrieve a FES for a session identifier. Will take over stale FES from local session if required
     *
     * @param sessionId session identifier
     * @return the FES
     */
    ReadOnlyFontoEditorState getFESBySessionID(String sessionId);

    /**
     * Get the current JSON state of all editor sessions
     *
     * @return JSON representation of the session map
     */
    JSONObject getJSONState(boolean hide_countries, boolean hide_address);

    JSONObject getJSONUserState(String userId, boolean hide_countries, boolean hide_address);

    boolean closeEditSession(String sessionId);

    boolean closeAllEditSessionsForUser(String userLoginName);

    boolean closeAllEditSessions();

    int countUniqueConcurrentEditors();

    int countUniqueConcurrentReviewers();

    void addAnnotationMappingToExistingDoc(String sessionId, String annotationId, String docVersionId);

    boolean updateLastHeartbeat(String sessionId);

    void updateDocVersionIdAt(String sessionId, String documentId, String docVersionId);

    void updateIsSegmentAt(String sessionId, String documentIdOrSCKey, boolean isSegment);

    void updateLanguageAt(String sessionId, String documentIdOrSCKey, String languageCode);

    /**
     * Gets an existing sessionId for the currently editted root document, which is has the same editor state.
     * It does not yet create a new sessionID if none exists for the root document
     *
     * @param sessionId session in which to update/delete the segment key
     * @param scKey SCKey of the segment that is being added to the session
     *
     * @return sessionId of an existing session or null if none exists yet
     */
    String getRootDocumentProjectId(String sessionId, String scKey);

}
