package com.dorviza.webcenter.structuredcontent;

import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.DocVersion;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface StructuredContentTM
{
    String JNDI_NAME = "StructuredContentTM";

    // constants
    public enum InDesignOperation
    {
        EXTRACT_XML, EXPORT_PDF, APPLY_CONTENT, APPLY_CONTENT_EXPORT_PDF
    }

    // for Fonto
    /**
     * Retrieves the selected or latest structured content (SC) document from the version pool. The SC document should be the viewer document of
     * the original WF document that is being opened in the editor (by the lib), i.e. with the same fileUrl. It is on this one that the properties
     * (tag elements, template, ...) are stored
     *
     * @param userId user id for filtering on preferred language
     * @param projectId project id in which to search for the doc
     * @param scDocUrl file url of the original WF document (not the SC document !)
     */
    public StructuredContentDocumentFonto getSCDocumentForFonto(String userId, String projectId, String scDocUrl);

    /**
     * Retrieves the selected or latest structured content (SC) document from the version pool and checks whether it's corrupt 
     * (then it creates it just-in-time). The SC document should be the viewer document of
     * the original WF document that is being opened in the editor (by the lib), i.e. with the same fileUrl. It is on this one that the properties
     * (tag elements, template, ...) are stored
     *
     * @param userId user id for filtering on preferred language
     * @param projectId project id in which to search for the doc
     * @param scDocUrl file url of the original WF document (not the SC document !)
     */
    public StructuredContentDocumentFonto getSCDocumentForFontoJIT(String userId, String projectId, String scDocUrl);
    
    public  HashMap<String,StructuredContentDocumentFonto> getSCDocumentsForFonto(String userId, String projectId, String uuids);

    public List<StructuredContentDocumentFonto> getSCDocumentStateForFonto(String projectId, List<String> uuidList, String languageCode);


    /**
     * Creates a new version of the Word document and associated data on the version pool, or creates a new document in the specified location when
     * the passed version pool string is null
     *
     * @param userId user id for filtering on preferred language
     * @param projectId project id in which to search for the doc
     * @param scDocUrl file url of the original WF document (not the SC document !)
     * @param content the content of the SC doc
     * @param languageCode The language code of the document
     * @return null if the save operation could be done succesfully, or an error string if it could not
     */
    public StructuredContentDocumentFonto saveStructuredContentDocument(String userId, String projectId, String scDocUrl, String content, String languageCode);

    /**
     * By deep copy ! (custom structured content properties of the CO document should be copied too, including the folder mapping !)
     * 
     * Can only be an open file
     * 
     * @param scDocId
     */
    public String createStructuredContentDocumentByDeepCopy(String userId, String projectId, String scDocId);

    /**
     * Also administrator can only lock (as the mapping is checked !)
     * 
     * @param userId
     * @param scDocId
     * @param isLock if true, items should be locked, if false then items should be unlocked
     */
    public String lockStructuredContentDocument(String userId, String scDocId, boolean isLock);

    /**
     * Load SC Folders from CPLUGIN to check
     * @param projectId
     */
    public List<String> loadStructuredContentCPluginFolders(String projectId);
    /**
     * Get the (SC) text content of a certain revision
     * The fonto document uuid param is added to a global session map together with this version id, so it can be used by CKSourceAdapter to save changes under right doc
     * @param documentId
     * @param docVersionId
     * @return the text content of the revision
     */
    public String getContentOfSCDocumentRevByDocVerId(String documentId, String docVersionId, String languageCode);

    /**
     * Get the (SC) text (XML) contents of multiple revisions
     * @param documentId
     * @param docVersionIds
     * @return a map of document content maps, per document: {word: <word text content>, html: <html text content>}
     */
    public Map<String, XMLContentForFonto> getContentOfSCDocumentRevsByDocVerIds(String documentId, List<String> docVersionIds, String languageCode);

    public FontoAnnotation loadFontoAnnotationByRevisionId(String userId, String annotationId, ReadOnlyFontoEditorState fes);

    public FontoAnnotation loadAnnotationByIdOfDocTillVersion(String documentId, String annotationId, String docVersionId, ReadOnlyFontoEditorState fes);

    /**
     * Loads all annotations of document version and older
     *
     * @param documentId document id
     * @param docVersion doc version id
     * @param fes editor state
     * @return list of all document annotations
     */
    public List<FontoAnnotation> loadAllAnnotationsOfDocTillVersion(String documentId, DocVersion docVersion, ReadOnlyFontoEditorState fes);

    /**
     * Will only save on current doc version level.
     *
     * @param userId
     * @param fontoAnnotation
     */
    public FontoAnnotation saveFontoAnnotation(String userId, FontoAnnotation fontoAnnotation);

    /**
     * Saves the given annotation into a multi-revision annotation. For this the main revision in a path has to be retrieved and an annotation of the last revision has to be provided that was downloaded by the user and has the same annotation id.
     * 
     * @param userId user id
     * @param fontoAnnotation original annotation to save
     * @param isReOpeningComment true if it should be added to an existing reply
     *
     * @return newly saved annotation
     */
    public FontoAnnotation saveFontoAnnotation(String userId, FontoAnnotation fontoAnnotation, boolean isReOpeningComment);

    /**
     * Saves the given annotation reply into an annotation. For this the main revision in a path has to be retrieved and a reply has to be provided that was downloaded by the user and has the same annotation id.
     * 
     * @param userId user id
     * @param annotationId id of the annotation to save the reply in
     * @param docVersionId doc version id
     * @param fontoAnnotationReply reply
     *
     * @return newly saved annotation with reply
     */
    public Pair<FontoAnnotation, FontoAnnotationReply> saveFontoAnnotationReply(String userId, String annotationId, String docVersionId,
        FontoAnnotationReply fontoAnnotationReply);

    /**
     * Copy-locals a WF doc & creates a mapping
     *
     * @param userId user id
     * @param projectIds list of project ids
     * @param fes editor state
     * @param intent copy local intent
     * @return Internally a tree object is constructed with all copylocal information necessary for WebLauncher2 to be able to create the correct hierarchy locally.
     */
    public Map<String,String> copyLocal(String userId, List<String> projectIds, ReadOnlyFontoEditorState fes, StructuredContentMgr.CopyLocalIntent intent);

    /**
     * Gets the select document version's text as (DITA type) XML content
     *
     * @param documentId document id
     * @param docTypeTag doctype tag
     * @param metadataRootName must be 'metadata', use existing keydef&lt;h!> string value if available in tuv, then try to find existing referent keydef from baseline (origin/blocks/docmaster must have keydef elements) instead of creating a new keydef, otherwise use some pre-defined key
     * @param possibleValues true if the possible values should be included in the attributes of the keyrefs (only available from viewer)
     * @return contents of the doc version to this version id
     */
    public String getDITACompatibleTextContentXMLStringForFonto(String userId, String projectId, String documentId, String docTypeTag, String
        metadataRootName, boolean possibleValues);

    /**
     * Gets all version hps until the version hp (including) to the current (latest) version hp. But will ignore revision branches from the input hp.
     *
     * @param docVersion Doc version
     * @return List of hps of all document versions until the given version hp
     */
    Set<String> getDocVerIdsForHistory(DocVersion docVersion);

    TempFile exportStructuredContent(String userId, DocVersion docVersion) throws IOException;
    
    /**
     * @param userId
     * @param docVersionId
     * @param fes
     * @return ordered list of ChunkStructuredContentKey objects, eg. [{id:'987654', language:'en_US', document_uuid:'unique-tuv-uuid', schema:'XLIFF'}]
     * Ordered list of ChunkStructuredContentKey objects such as:
     * [{
                id:'987654',
                document_uuid:'unique-tuv-uuid',
                language:'en_US',
                schema:'XLIFF',
                segmentIds:[<set objects with segment ids, language, organization id, checksum & match key>]
            }]
     */
    List<StructuredContentKey> getPossibleKeys(String userId, String docVersionId, ReadOnlyFontoEditorState fes);

    /**
     * If a unique entity reference can be found, it will be added as a special attribute on the root element (required by Adobe's library
     *
     * @param userId user id for priviledges
     * @param scDocId the id of one of the records for the structured content document (schema document)
     * @return SCKey of document if the reference could be found, otherwise null
     */
    public String getUniqueDocRefAttribute(String userId, String projectId, String scDocId);

    /**
     * @param xml
     * @param docType
     * @return string without !DOCTYPE tag to prevent errors in InDesign on applying the XML content
     */
    String addDocTypeToXML(String xml, String docType);

    /**
     * After saveContent, any workflow updates should be done
     * @param userId
     * @param projectId
     * @param scDocId
     * @param documentName
     */
    public void updateMasterSource(String userId, String projectId, String scDocId, String documentName);

    /**
     * When an InDesign link has been checked in, it will receive the 'check_in' POST message from IC (remote InDesign plugin)
     * It will process both the ICable images (which should be jpeg's with a specific doc version ID after metadata) and the XML content 
     * @param userId
     * @param projectId
     * @param content the XML string
     * @param parameters with the images String value : '<doc version id>' 
     * @param langCodes
     * @param operation
     * @return the images list as ZIP stream (byte[])
     * @throws Exception
     */
    public byte[] getICXML(String userId, String projectId, byte[] content, Map<String, String> parameters, List<String> langCodes, String operation) throws Exception;

}
