package com.dorviza.webcenter.structuredcontent;

import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.Map;
import java.util.Optional;

public interface StructuredContentVersionManagerTM {

    public static final String JNDI_NAME = "StructuredContentAcceptDocVerTM";
    /**
     * Method will only accept the current changes so that they are taken into account at merge time
     *
     * @param documentId SC document id it is called for
     * @param versionId document version that should be accepted
     * @param languageCode document language code
     */
    public void acceptCurrentContentVersion(String userId, String documentId, String versionId, String languageCode);
    
   /**
    * Method will compare the revision of InDesign content with the WC's version
    * @param documentId SC document id it is called for
    * @param versionId document version that should be accepted
    * @param state Contains the session id used for locking and other mappings
    * @return JSONArray with JSON objects changes containing InDesign's ID, frameType, isText and isImage
    */
   
    public String getVersionData(String userId, String documentId, String versionId, ReadOnlyFontoEditorState state);

    public Optional<StructuredContentAcceptVersionData> getAcceptVersionDataLocal(AppContext ctx, DocVersion referrerDocVersion,
            String refereeDocVersionId, String referenceAttributeName);

    public void addMasterDocumentReferences(AppContext ctx, Map<String, StructuredContentDocumentFonto> scDocuments,
            ReadOnlyFontoEditorState fes);
    
}
