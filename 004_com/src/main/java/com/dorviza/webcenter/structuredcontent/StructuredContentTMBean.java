package com.dorviza.webcenter.structuredcontent;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.security.SecurityTMBean;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.docreferences.DocReferenceTMBean;
import com.dorviza.webcenter.src.root.ContentLanguagesTMBean;
import com.dorviza.webcenter.src.root.ContentMgrTMBean;
import com.dorviza.webcenter.src.root.DocVerAttrMgrDB;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.ProfileDefaultTMBean;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectDocMgrDB;
import com.dorviza.webcenter.src.root.ProjectTMBean;
import com.dorviza.webcenter.src.root.TextContentMgrTMBean;
import com.dorviza.webcenter.src.root.indesign.InDesignMgrTMBean;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.viewer.ViewServerTMBean;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.InvalidRemoteParameterException;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import java.sql.SQLException;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

@Stateless(name = "StructuredContentTM")
@LocalBean
@Remote(StructuredContentTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class StructuredContentTMBean implements StructuredContentTM {

    private static final String MAP_ELEMENT = "map";

    private static final String CHUNK_ELEMENT = "chunk";

    private static final String CHUNK_ELEMENT_VALUE = "to-content";

    public static final long TIME_OUT_VALUE = 120000L;

    public static final String HTML_EXT = "html";

    public static final String HTML5_EXT = "html5";

    public static final String XHTML_EXT = "xhtml";

    public static final String DOCX = "docx";

    public static final String DITA_BAT_PATH = "\\bin\\dita.bat";

    private static final String ASSETS = "assets";

    private static final String ATTRIBUTES = "attributes";

    private static final String INDESIGN_LANGUAGE = "indesignLanguages";

    private static final String GRAPHIC_LINK = "GRAPHIC_LINK";

    private static final String FONTS_FOLDER = "document fonts";

    private static final String GRAPHIC = "GRAPHIC";

    private static final String BARCODE = "BARCODE";

    private static final String ICXML = "icxml";

    private static final String ZIP_EXT = ".zip";

    private static final String PDF_EXT = ".pdf";

    private static final String DOC_VERSION_NOT_FOUND_STRING = "The document requested could not be found in the database. Document Version Id - ";

    private static final String IMAGE_RESIZE_LONGEST_EDGE_PIXELS = "image_resize_longest_edge_pixels";

    private static final String ORDERID = "orderID";

    private static final String PATH = "path";

    private static final String INSTANCESEQUENCE = "instanceSequence";

    private static final String LOCALEID = "localeId";

    private static final String ENCODING = "Encoding";

    private static final String VALUE = "Value";

    public static final String NODENAME = "nodeName";

    public static final String BARCODEPROPS = "barcodeProps";

    public static final String INFO = "info";

    /**
     * Captures the digits after "_L" in any letter case. For example, "name_l12" yields "12".
     */
    private static final Pattern LOCALE_ID_PATTERN = Pattern.compile("_L(\\d+)", Pattern.CASE_INSENSITIVE);

    /**
     * These are lowercase extensions without a dot. The set cannot be modified.
     */
    private static final Set<String> IMAGE_FORMATS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(new String[]{"svg",
            "gif", "bmp", "jpg", "tif", "eps", "jpeg", "png", "tiff"})));

    private static final Logger log = LogMgr.getLogger(StructuredContentTMBean.class);

    private static final String OUTPUT_XREF_PREPROCESSING = "preProcessXrefLinks";

    private static final String OUTPUT_POSTPROCESSING = "doPostProcessing";

    private static final String OUTPUT_UPDATE_FIELDS = "doUpdateFields";

    private static final String REFERENCED_PARAGRAPH = "referenced_paragraph";

    private static final String WC_CLOUD_BARCODE_GENERATION = "WC_CLOUD_BARCODE_GENERATION";

    private static final String SC_OUTPUT_IMAGE_ATTRIBUTE = "SC_OUTPUT_IMAGE";

    /**
     * Identity transform: it copies every node and attribute unchanged and re-emits the XML
     * indented by four spaces.
     */
    private static final String INDENT_XSL = "<xsl:stylesheet xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\" version=\"1.0\" xmlns:redirect=\"http://xml.apache.org/xalan/redirect\" extension-element-prefixes=\"redirect\" xmlns:xalan=\"http://xml.apache.org/xslt\"><xsl:output method=\"xml\" indent=\"yes\" xalan:indent-amount=\"4\"/><xsl:template match=\"@*|node()\"><xsl:copy><xsl:apply-templates select=\"@*|node()\"/></xsl:copy></xsl:template></xsl:stylesheet>";

    private static boolean debugDitaOT = false;

    /**
     * The file name is the literal "DitaOT.log." followed by year-month-day and ".log".
     */
    private static DateTimeFormatter DITA_OT_LOG_NAME_FORMATTER = DateTimeFormatter.ofPattern("'DitaOT.log.'yyyy-MM-dd'.log'");

    protected EjbSetup _setupUtil = new EjbSetup();

    private final FontoEditorStatesMgr fesMgr = FontoEditorStatesMgr.getInstance();

    @EJB
    ContentLanguagesTMBean contentLanguagesTMBean;

    @EJB
    ContentMgrTMBean contentMgrTMBean;

    @EJB
    DocReferenceTMBean docReferenceTMBean;

    @EJB
    DocumentMgrTMBean documentMgrTMBean;

    @EJB
    EventBusBean eventBusBean;

    @EJB
    FontoEditorStatesTMBean fesTM;

    @EJB
    ProfileDefaultTMBean profileDefaultTMBean;

    @EJB
    ProjectTMBean projectTMBean;

    @EJB
    SecurityTMBean securityTMBean;

    @EJB
    StructuredContentRevertTMBean scRevertTMBean;

    @EJB
    StructuredContentVersionManagerTMBean scVersionManagerTM;

    @EJB
    TextContentMgrTMBean textContentMgrTMBean;

    @EJB
    protected ProfileDefaultTMBean _profileTMBean = null;

    @EJB
    ViewServerTMBean viewServerTMBean;

    @EJB
    InDesignMgrTMBean inDesignMgrTMBean;

    @Override
    @WCRUser
    public StructuredContentDocumentFonto getSCDocumentForFonto(
            String userIdentity,
            String docVersionId,
            String editSessionId) {
        // The public entry point always loads the XML content. getSCDocumentStateForFonto uses the
        // same path without it.
        return getSCDocumentForFontoLocal(userIdentity, docVersionId, true, editSessionId);
    }

    private StructuredContentDocumentFonto getSCDocumentForFontoLocal(
            String userIdentity,
            String docVersionId,
            boolean loadXMLContent,
            String editSessionId) {
        // Authentication comes first. Without a valid session no lookup is made and an
        // AUTHENTICATION_FAILED exception is thrown rather than returned as an error code.
        return EjbSetup.withContext((ctx, setup) -> {
            AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
            if (aco == null) {
                throw new WebCenterRemoteException(GeneralErrorTags.AUTHENTICATION_FAILED,
                        "User not logged in");
            }

            // A malformed id returns a fixed message in the docVersionId slot instead of the id
            // itself.
            if (!IdGenerator.isIDFormat(docVersionId)) {
                return new StructuredContentDocumentFonto(
                        "docversionid not resolved",
                        StructuredContentDocumentFonto.StructuredContentDocumentErrorCode.DOCUMENT_NOT_FOUND);
            }

            try {
                DocVersion docVersion = documentMgrTMBean.findDocVersionByIdLocal(docVersionId);
                if (docVersion == null) {
                    return new StructuredContentDocumentFonto(
                            docVersionId,
                            StructuredContentDocumentFonto.StructuredContentDocumentErrorCode.DOCUMENT_NOT_FOUND);
                }

                Document document = documentMgrTMBean.findByIdLocal(docVersion.getDocumentID());
                if (document == null) {
                    log.log(Level.WARNING, () -> "Document " + docVersion.getDocumentID() + " not found.");
                    return new StructuredContentDocumentFonto(
                            docVersionId,
                            StructuredContentDocumentFonto.StructuredContentDocumentErrorCode.DOCUMENT_NOT_FOUND);
                }

                ReadOnlyFontoEditorState fes = fesTM.getFESBySessionID(editSessionId);
                List<FontoParent> fontoParents = fes.getParentsOfDocVersionId(docVersionId);
                DocVersion latestVersionOutsideContext = null;
                // When the requested version is not referenced from any parent and the session's
                // root is an older version, the requested version stands in as the "latest". This
                // keeps a refresh on the same old version instead of jumping to the newest one.
                if (fontoParents.isEmpty() && fes.isRootDocumentOlderVersion()) {
                    // Refreshing an older version, will keep showing the old version.
                    latestVersionOutsideContext = docVersion;
                } else {
                    // In every other case the newest version of the document is loaded. If it
                    // cannot be found, the call ends with DOCUMENT_NOT_FOUND.
                    latestVersionOutsideContext = documentMgrTMBean.loadLatestVersionLocal(document.getObjectID());
                    if (latestVersionOutsideContext == null) {
                        log.log(Level.WARNING, () -> "Latest version of document " + document
                                .getObjectID() + " not found.");
                        return new StructuredContentDocumentFonto(
                                docVersionId,
                                StructuredContentDocumentFonto.StructuredContentDocumentErrorCode.DOCUMENT_NOT_FOUND);
                    }
                }
                // This resolves which version the parent's reference points to. With no parent, or
                // a parent without a reference index, it is the newest version. If the parent's
                // version cannot be loaded, it falls back to the requested docVersionId and logs a
                // warning.
                String latestVersionInContextDocVerId = null;
                if (fontoParents.isEmpty()) {
                    latestVersionInContextDocVerId = latestVersionOutsideContext.getObjectID();
                } else {
                    // Only the first parent is taken into account here.
                    String parentFontoDocumentId = fontoParents.get(0).getFontoDocumentId();
                    String referenceIndex = fontoParents.get(0).getReferenceIndex();
                    if (referenceIndex == null) {
                        latestVersionInContextDocVerId = latestVersionOutsideContext.getObjectID();
                    } else {
                        String parentDocVersionId = fes.getDocVersionId(parentFontoDocumentId);
                        DocVersion parentDocVersion = documentMgrTMBean.findDocVersionByIdLocal(parentDocVersionId);
                        if (parentDocVersion != null) {
                            latestVersionInContextDocVerId = findDocVersionBySCReference(ctx, parentDocVersion, referenceIndex);
                        } else {
                            latestVersionInContextDocVerId = docVersionId;
                            log.log(Level.WARNING, () -> "Could not load docversion (" + parentDocVersionId + ") of parent from documentversion (" + docVersionId + ").");
                        }
                    }
                }

                // Parents are resolved before the permission check, so a DOCUMENT_NOT_AUTHORIZED
                // result still carries them.
                Permission p = setup.getDocVersionPermission(aco, docVersionId);
                List<StructuredContentDocumentFontoParent> parents = getStructuredContentDocumentFontoParentFromFontoParent(ctx, setup, fes, fontoParents, aco);
                if (!p.isView()) {
                    return new StructuredContentDocumentFonto(
                            docVersionId,
                            parents,
                            StructuredContentDocumentFonto.StructuredContentDocumentErrorCode.DOCUMENT_NOT_AUTHORIZED
                    );
                }

                // When XML is not loaded, the result holds empty content and no XML document.
                XMLContentForFonto xmlContentForFonto = new XMLContentForFonto("", null);
                // This hashset contains docversionIds referencing this document in this session
                HashSet<String> documentsWithDisplayStatus = new HashSet<>();

                // Referencing documents are recorded only for root documents, meaning those with
                // no parents in this session.
                if (loadXMLContent) {
                    if (parents.isEmpty()) {
                        // Only root documents hold information about referencing documents
                        FesHierarchyBuilderHelper fesHierarchyBuilderHelper = new FesHierarchyBuilderHelper(ctx, this.documentMgrTMBean, this.fesTM, fes);
                        fesHierarchyBuilderHelper.addReferencesInFes(docVersionId, documentsWithDisplayStatus);
                    }

                    xmlContentForFonto = getXMLContentForFonto(ctx, setup, aco, docVersion, editSessionId);
                }
                ProjectDocMgrDB projectDocMgrDB = new ProjectDocMgrDB();
                List<ProjectDoc> projectDocs = new ArrayList<>();
                String projectId = "";
                // The lookup tries the docVersion link first. Because of the short-circuit ||, it
                // tries the document link only when the first lookup fails. A warning is logged
                // only when both fail. In that case projectId stays an empty string.
                if (!(projectDocMgrDB.loadByDocVersionId(ctx, docVersion.getObjectID(), projectDocs)
                        || projectDocMgrDB.loadByDocumentId(ctx, docVersion.getDocumentID(), projectDocs))) {
                    log.log(Level.WARNING, () -> "Could not get project of document with ID " + docVersion.getDocumentID());
                }
                if (!projectDocs.isEmpty()) {
                    projectId = projectDocs.get(0).getProjectID();
                }

                String language = getDocumentLanguage(ctx, docVersion.getObjectID());

                return new StructuredContentDocumentFonto(
                        docVersion,
                        latestVersionInContextDocVerId,
                        latestVersionOutsideContext,
                        document,
                        p,
                        parents,
                        xmlContentForFonto.getXmlContent(),
                        xmlContentForFonto.getXmlDocument(), xmlContentForFonto.getDocVersionIdsReferencedFiles(),
                        projectId, language, documentsWithDisplayStatus);
            } catch (InvalidRemoteParameterException e) {
                // An invalid parameter from any lookup is reported to the client as
                // DOCUMENT_NOT_FOUND instead of being thrown.
                return new StructuredContentDocumentFonto(
                        docVersionId,
                        StructuredContentDocumentFonto.StructuredContentDocumentErrorCode.DOCUMENT_NOT_FOUND);
            }
        });
    }
    /**
     * The docVersion is loaded again by id. The value of the SC_LANGUAGE attribute is returned as
     * stored.
     */
    private String getDocumentLanguage(AppContext ctx, String docVersionId) throws SQLException {
        DocVersion docVersion = documentMgrTMBean.findDocVersionByIdLocal(docVersionId);
        String language = DocVerAttrMgrDB.getDocVersionAttValue(ctx, docVersion, "SC_LANGUAGE");
        return language;
    }

    private List<StructuredContentDocumentFontoParent> getStructuredContentDocumentFontoParentFromFontoParent(
            AppContext ctx,
            EjbSetup setup,
            ReadOnlyFontoEditorState fes,
            List<FontoParent> fontoParents,
            AccessControlObject aco) {
        // Parents are mapped in the same order as fontoParents, one entry per parent.
        return fontoParents.stream().map(parent -> {
            String parentDocVersionID = fes.getDocVersionId(parent.getFontoDocumentId());
            String refIndex = parent.getReferenceIndex();
            Permission parentPermission;
            // A WebCenterRemoteException is rethrown unchanged. Any other exception is wrapped as
            // UNKNOWN_EXCEPTION, because the stream lambda cannot throw checked exceptions.
            try {
                parentPermission = setup.getDocVersionPermission(aco, parentDocVersionID);
            } catch (WebCenterRemoteException e) {
                throw e;
            } catch (Exception e) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
            }
            DocVersion parentDocVersion = documentMgrTMBean.findDocVersionByIdLocal(parentDocVersionID);
            return new StructuredContentDocumentFontoParent(parentDocVersion, refIndex, parentPermission);
        }).collect(Collectors.toList());
    }

    @Override
    @WCRUser
    public HashMap<String, StructuredContentDocumentFonto> getSCDocumentsForFonto(
            String userIdentity,
            String rootDocVersionId,
            String editSessionId) {
        return EjbSetup.withContext(ctx -> {
            // The reference index cache is enabled only for this call. The try-with-resources
            // block closes it even when the visit throws.
            try (RefIndexCacheManager refIndexCacheMgr = RefIndexCacheManager.getInstance()) {
                refIndexCacheMgr.enable();
                HashMap<String, StructuredContentDocumentFonto> scDocuments = new HashMap<>();
                visitSCStructure(ctx, userIdentity, rootDocVersionId, (document) -> {
                    String docVersionId = document.getDocVersionId();
                    // An error aborts the whole call only when it belongs to the root document.
                    // Child documents that are missing or not authorized are skipped silently by
                    // the validity check below.
                    if (rootDocVersionId.equals(docVersionId) && document.getErrorCode() != null) {
                        if (document.getErrorCode() == StructuredContentDocumentFonto.StructuredContentDocumentErrorCode.DOCUMENT_NOT_AUTHORIZED) {
                            throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED);
                        }
                        if (document.getErrorCode() == StructuredContentDocumentFonto.StructuredContentDocumentErrorCode.DOCUMENT_NOT_FOUND) {
                            throw new WebCenterRemoteException(GeneralErrorTags.FILENOTFOUNDEXCEPTION_TAG);
                        }
                    }
                    // Only documents with a well-formed id, a loaded version and a valid state are
                    // put into the FES and the result map.
                    if (IdGenerator.isIDFormat(docVersionId)
                            && document.getDocVersion() != null
                            && document.isValid()) {
                        // only add valid documents to the datastructure
                        updateParentsAndAddToFES(editSessionId, scDocuments, document);
                    }
                }, editSessionId);
                // Some HREFs to Structured Content can not be resolved while serializing the Document to XML string.
                // Process these XREFs now that the complete Fonto editor state is known.
                processUnresolvedXREFs(ctx, scDocuments, editSessionId);
                ReadOnlyFontoEditorState roFES = fesTM.getFESBySessionID(editSessionId);
                scVersionManagerTM.addChildVersionList(scDocuments, roFES);
                scVersionManagerTM.addMasterDocumentReferences(ctx, scDocuments, roFES);

                // The revert target is cleared on every document whose revert button should not be
                // shown.
                for (StructuredContentDocumentFonto scDocument : scDocuments.values()) {
                    if (!scRevertTMBean.shouldShowRevertButton(editSessionId, scDocument)) {
                        scDocument.setRevertTo(null);
                    }
                }
                return scDocuments;
            }
        });
    }

    @WCRUser
    @Override
    public StructuredContentDocumentFonto getSCDocumentForFontoJIT(String userIdentity, String docVersionId, String editSessionId) {
        // This loads a single document on demand. Unlike getSCDocumentsForFonto, it adds the
        // document to the FES whatever its error code.
        return EjbSetup.withContext((ctx) -> {
            StructuredContentDocumentFonto scDocument = getSCDocumentForFonto(userIdentity, docVersionId, editSessionId);
            HashMap<String, StructuredContentDocumentFonto> scDocuments = new HashMap<>();
            updateParentsAndAddToFES(editSessionId, scDocuments, scDocument);
            ReadOnlyFontoEditorState roFES = fesTM.getFESBySessionID(editSessionId);
            scVersionManagerTM.addChildVersionList(scDocuments, roFES);
            scVersionManagerTM.addMasterDocumentReferences(ctx, scDocuments, roFES);
            if (!scRevertTMBean.shouldShowRevertButton(editSessionId, scDocument)) {
                scDocument.setRevertTo(null);
            }
            return scDocument;
        });
    }

    /**
     * Parents without a loaded DocVersion are skipped. The two lists are filled together, so their
     * positions stay aligned.
     */
    private void updateParentsAndAddToFES(String editSessionId, HashMap<String, StructuredContentDocumentFonto> scDocuments, StructuredContentDocumentFonto document) {
        List<String> parentDocVersionIds = new ArrayList<>();
        List<String> referenceIndexes = new ArrayList<>();
        if (document.getParents() != null) {
            for (StructuredContentDocumentFontoParent parent : document.getParents()) {
                if (parent.getDocVersion() != null) {
                    parentDocVersionIds.add(parent.getDocVersion().getObjectID());
                    referenceIndexes.add(parent.getReferenceIndexChild());
                }
            }
        }
        String fontoDocumentId = fesTM.getOrAddFontoDocumentId(editSessionId, document.getDocVersion(), parentDocVersionIds, referenceIndexes);
        // The map is keyed by Fonto document id. The same docVersion referenced from different
        // places can therefore appear more than once.
        scDocuments.put(fontoDocumentId, document);
    }

    /**
     * The XML of each document is scanned for xrefs to structured content. Every document with at
     * least one rewritten href is serialised again once, after all edits are made.
     */
    private void processUnresolvedXREFs(AppContext ctx, HashMap<String, StructuredContentDocumentFonto> scDocuments, String editSessionId) throws Exception {
        HashSet<String> docVersionIDsHREFs = new HashSet<>();
        HashMap<String, StructuredContentDocumentFonto> updatedDocuments = new HashMap<>();
        for (StructuredContentDocumentFonto scDocument : scDocuments.values()) {
            // A document without a parsed XML tree has nothing to rewrite.
            if (scDocument.getXmlDoc() == null) {
                // Documents without an XML document are skipped.
                continue;
            }
            StructuredContentMgr.visitXMLHRefs(scDocument.getXmlDoc(), element -> {
                if (StructuredContentMgr.isXref(element)) {
                    String hrefValue = element.getAttribute("href");
                    DitaURI ditaURI = new DitaURI(hrefValue);
                    if (isSCReferenceId(ditaURI.getDocument())) {
                        if (replaceXMLReferenceForFonto(ctx, scDocument.getDocVersion(), element, hrefValue, "href", docVersionIDsHREFs, editSessionId)) {
                            updatedDocuments.put(scDocument.getDocVersionId(), scDocument);
                        }
                    }
                }
            });
        }
        for (StructuredContentDocumentFonto updatedDocument : updatedDocuments.values()) {
            // Serialising again needs the document type from the file name and the topic type of
            // the version.
            StructuredContentMgr.DocumentTypeEnum type = StructuredContentMgr.getTypeFromExtension(ctx, updatedDocument.getDocument().getName());
            StructuredContentMgr.TopicTypeEnum topicType = StructuredContentMgr.getTopicType(ctx, updatedDocument.getDocVersion());
            updatedDocument.setXMLContent(StructuredContentMgr.convertXMLToString(updatedDocument.getXmlDoc(), type, topicType));
        }
    }

    /**
     * This returns state only: no XML content is loaded and no referencing documents are recorded.
     * The result keeps the order of docVersionIds.
     */
    @Override
    public List<StructuredContentDocumentFonto> getSCDocumentStateForFonto(String userIdentity, List<String> docVersionIds, String editSessionId) {
        List<StructuredContentDocumentFonto> result = new ArrayList<>();
        for (String docVersionId : docVersionIds) {
            result.add(getSCDocumentForFontoLocal(userIdentity, docVersionId, false, editSessionId));
        }
        return result;
    }

    @Override
    @WCRUser
    public StructuredContentDocumentFonto saveStructuredContentDocument(String userIdentity,
            String editSessionId,
            String fontoDocId,
            String xmlContent,
            String metadata){
        ReadOnlyFontoEditorState fes = fesTM.getFESBySessionID(editSessionId);
        String docVersionId = fes.getDocVersionId(fontoDocId);
        List<FontoParent> parents = fes.getParents(fontoDocId);
        // Each parent becomes "docVersionId:referenceIndex". For example, parent version D1 with
        // index 2 gives "D1:2". Missing parent info gives ":2", and a null index gives "D1:null".
        Set<String> parentIdentifiers = parents.stream().map(parent -> {
            String parentFontoDocumentId = parent.getFontoDocumentId();
            FontoDocumentInfo parentFontoDocumentInfo = fes.getFontoDocumentInfo(parentFontoDocumentId);
            return (parentFontoDocumentInfo != null ? parentFontoDocumentInfo.getDocVersionId() : "") + ":" + parent.getReferenceIndex();
        }).collect(Collectors.toSet());
        // Impacted documents are collected before the save, while the FES still maps fontoDocId to
        // the old docVersionId. They are passed to the FES update after the save succeeds.
        List<String> impactedFontoDocIds = fesMgr.findAllImpactedDocumentsBySave(parentIdentifiers, docVersionId);
        StructuredContentSaveResult saveResult = saveStructuredContentDocumentImpl(userIdentity, docVersionId, parents, xmlContent, metadata, fes);
        // If the save fails, the FES is left unchanged and only the error code with the
        // docVersionId is returned.
        if (saveResult.getErrorCode() != null) {
            return new StructuredContentDocumentFonto(saveResult.getDocVersionId(), saveResult.getErrorCode());
        }

        fesTM.updateFESMapOnDocumentSave(editSessionId, fontoDocId, saveResult, impactedFontoDocIds);
        String newDocVersionId = saveResult.getDocVersionId();
        // The document is reloaded under the new docVersionId, so its parents, permission and
        // version data reflect the saved state. The XML content is then set to null, so the
        // response carries state only.
        StructuredContentDocumentFonto updatedDocument = getSCDocumentForFonto(userIdentity, newDocVersionId, editSessionId);
        updatedDocument.setXMLContent(null);
        return updatedDocument;
    }

}
