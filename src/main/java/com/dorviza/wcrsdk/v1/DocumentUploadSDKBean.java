/*
 * Stateless EJB that prepares and finishes document uploads into a project. getUploadConfiguration
 * builds an UploadHandlerState by resolving the project, then any existing document, then the
 * document type, then the folder, and each step reads what the earlier steps stored in the state.
 * getLinkConfiguration does the same for a file that already sits in a storage location.
 * completeUpload later takes the ID of the stored version together with that same state and
 * finishes it either as a new document or as a new version: it saves comments, description and
 * source ID, copies attribute values from the previous version, fills page-list data for PDFs and
 * starts view generation. Upload tokens carry a request so the upload can be configured later from
 * the token alone.
 */
package com.dorviza.wcrsdk.v1;

import com.dorviza.util.StringUtils;
import com.dorviza.wcrsdk.core.enums.SDKReferenceType;
import com.dorviza.wcrsdk.v1.data.ProjectDocumentData;
import com.dorviza.wcrsdk.v1.data.Reference;
import com.dorviza.wcrsdk.v1.data.ReferenceLookup;
import com.dorviza.wcrsdk.v1.handler.UploadHandlerState;
import com.dorviza.wcrsdk.v1.mixins.IUploadDocumentRequest;
import com.dorviza.wcrsdk.v1.requests.LinkFileRequest;
import com.dorviza.wcrsdk.v1.requests.UploadDocumentFileOptions;
import com.dorviza.wcrsdk.v1.requests.UploadDocumentRequest;
import com.dorviza.wcrsdk.v1.responses.ProjectDocumentListResponse;
import com.dorviza.webcenter.dao.db.ADBDao;
import com.dorviza.webcenter.dao.db.AccessorDBDao;
import com.dorviza.webcenter.dao.db.DocVersionDBDao;
import com.dorviza.webcenter.dao.db.DocumentDBDao;
import com.dorviza.webcenter.dao.db.ProjectDBDao;
import com.dorviza.webcenter.dao.db.ProjectDocDBDao;
import com.dorviza.webcenter.doctypes.GraphicFileAssets;
import com.dorviza.webcenter.document.dto.UploadConfigurationOptions;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.enums.DocumentTypes;
import com.dorviza.webcenter.enums.PermissionType;
import com.dorviza.webcenter.enums.SDKError;
import com.dorviza.webcenter.filestore.Accessor;
import com.dorviza.webcenter.filestore.FileAPILink;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.functional.FileExtension;
import com.dorviza.webcenter.jwt.handler.PublicSDKTokenHandler;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.PageListDocProperties;
import com.dorviza.webcenter.src.root.PageListDocVersionProperties;
import com.dorviza.webcenter.src.root.PageListTMBean;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.LoginContext;
import com.dorviza.webcenter.src.viewer.ViewerTMBean;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.lowagie.text.pdf.PdfReader;

import jakarta.annotation.Nullable;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import jakarta.inject.Inject;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

@Stateless(name = "WCRSDK.DocumentUploadSDK")
@LocalBean
@Remote(value = {DocumentUploadSDK.class})
@TransactionManagement(value = TransactionManagementType.BEAN)
public class DocumentUploadSDKBean extends SDKBean implements DocumentUploadSDK {
    private static final Logger logger = LogMgr.getLogger(DocumentUploadSDKBean.class);
    @Inject
    private AppContext ctx;
    @Inject
    private DocumentTypeSDKBean documentTypes;
    @Inject
    private DocumentsSDKBean documentSDK;
    @Inject
    private DocumentVersionsSDKBean versionSDK;
    @Inject
    private FolderSDKBean folders;
    @Inject
    private ProjectDBDao projectDB;
    @Inject
    private DocumentDBDao documentDB;
    @Inject
    private DocVersionDBDao docVersionDB;
    @Inject
    private ProjectDocDBDao projectDocDB;
    @Inject
    private AccessorDBDao accessorDB;
    @Inject
    private DocumentTypeAutonamingSDKBean autonaming;
    @Inject
    private PublicSDKTokenHandler tokenHandler;
    @Inject
    private LoginContext loginContext;
    @Inject
    private DocumentMgrTMBean documentMgr;
    @Inject
    private ViewerTMBean viewerTM;

    // Reads the UploadDocumentRequest claim from a signed token; the supplier gives the message
    // used when no request can be read from it.
    public UploadDocumentRequest parseUploadToken(String webtoken) {
        return tokenHandler.requireTokenClaim(webtoken, UploadDocumentRequest.class, () ->
                "No upload options could be read from the request");
    }

    @Override
    @WCRUser
    public String createUploadToken(UploadDocumentRequest request, @Nullable Long validityInSeconds) {
        // Only checks that a document name is present; the value is discarded. A null validity is
        // passed on unchanged to the token handler.
        request.document().flatMap(UploadDocumentFileOptions::name).orElseThrow(() -> SDKErrors
                .of(SDKError.WRONG_PARAM).withDetails("Signed uploads require a " +
                        "document name to be specified in the options object"));
        return tokenHandler.createToken(request, validityInSeconds);
    }

    public UploadHandlerState getUploadConfiguration(IUploadDocumentRequest request, String fileName,
                                                     @Nullable UploadConfigurationOptions options) {
        // A null options argument is replaced by a default instance, so later calls to
        // state.options() never need a null check.
        UploadHandlerState state = new UploadHandlerState(request, fileName, options
                == null ? new UploadConfigurationOptions() :
                options);
        // The order is required: the name lookup in loadExistingDocument uses state.project(),
        // loadDocumentType falls back to the latest version found by loadExistingDocument, and
        // loadFolder and the folder check both depend on whether an existing document was found.
        loadProject(state);
        loadExistingDocument(state);
        loadDocumentType(state);
        loadFolder(state);
        if (!isDocFolderMatching(state)) {
            throw SDKErrors
                    .of(SDKError.DOC_UPLOAD_FAILED)
                    .withDetails("The document is already in the project, and the foldername you specified is not the same " +
                            "as the foldername of the existing document.");
        }
        // PDF page lists need the file bytes because handlePageList reads the page count from
        // them; handleUploadComplete checks the same condition.
        if (state.documentType() == DocumentTypes.PAGE_LIST
                && FileExtension.PDF.isExtensionOf(state.fileName())
        ) {
            state.setRequireFile(true);
        }
        return state;
    }

    private void loadFolder(UploadHandlerState state) {
        // A folder already held in the state is kept. A request without a folder leaves the state
        // without one, and isDocFolderMatching then accepts the upload.
        if (state.folder().isPresent()) {
            return;
        }
        Optional<ReferenceLookup> optionalFolder = state.request().folder();
        if (!optionalFolder.isPresent()) {
            return;
        }

        // The callback is handed to getOrCreateFolder; when it runs, it rejects the upload unless
        // canCreateFolder allows a new folder for this state.
        Folder result = folders.getOrCreateFolder(state.project(), optionalFolder.get(),
                () -> {
                    if (!canCreateFolder(state)) {
                        throw SDKErrors
                                .of(SDKError.DOC_UPLOAD_FAILED)
                                .withDetails("The document is already in the project, and the foldername you specified is not the same " +
                                        "as the foldername of the existing document.");
                    }
                });
        state.setFolder(result);
    }

    // Fails with DOC_UNKNOWN_TYPE when calculateDocumentType finds nothing; getUploadConfiguration
    // ignores the returned value and reads the type from the state.
    private DocumentTypes loadDocumentType(UploadHandlerState state) {
        DocumentTypes documentType = calculateDocumentType(state)
                .orElseThrow(() -> SDKErrors
                        .of(SDKError.DOC_UNKNOWN_TYPE)
                        .withDetails("Cannot get the doctype ID for the document name %s".formatted(state.documentName())));
        state.setDocumentType(documentType);
        return documentType;
    }

    private Project loadProject(UploadHandlerState state) {
        Project project = lookupContext
                .load(state.request().project(), projectDB)
                .orElseThrow(() -> SDKErrors
                        .of(SDKError.PROJ_LOAD_FAILED)
                        .withDetails("If the project does exist, ensure the user can view the project"));
        // The project is loaded first and then checked for VIEW permission; any failure here stops
        // the upload before documents are looked up.
        validator.validateProject(project.getObjectID(), Permission.VIEW);
        state.setProject(project);
        return project;
    }

    private void loadExistingDocument(UploadHandlerState state) {
        // Sources of an existing document, by priority: explicit document ID, then previous
        // version ID, then document name within the project. The first two throw when nothing is
        // found; a name with no match leaves the state empty, so the upload creates a new
        // document.
        Optional<String> docID = state.documentOptions().id();
        if (docID.isPresent()) {
            // validateViewDocument always returns true, so the filter never drops a document; it
            // only runs the permission check inside the chain.
            Document doc = lookupContext.loadByID(docID.get(), documentDB)
                    .filter(this::validateViewDocument)
                    .orElseThrow(() -> SDKErrors
                            .of(SDKError.NO_DOC)
                            .withDetails("Document id: %s".formatted(docID.get())));
            configureExistingDocument(doc, state);
            return;
        }
        Optional<String> versionID = state.documentOptions().previousVersion();
        if (versionID.isPresent()) {
            DocVersion previousDocVersion = versionSDK.loadVersion(versionID.get(), PermissionType.VIEW);
            Document doc = lookupContext
                    .loadByID(previousDocVersion.getDocumentID(), documentDB)
                    .filter(this::validateViewDocument)
                    .orElseThrow(() -> SDKErrors
                            .of(SDKError.NO_DOC));
            configureExistingDocument(doc, state);
            return;
        }
        Optional<String> docName = state.documentOptions().name();
        if (docName.isPresent()) {
            projectDocDB.loadByDocumentName(state.project(), docName.get())
                    .map(ProjectDoc::getDocumentID)
                    .flatMap(id -> lookupContext.loadByID(id, documentDB))
                    .filter(this::validateViewDocument)
                    .ifPresent(doc -> configureExistingDocument(doc, state));
        }
    }

    private void configureExistingDocument(Document doc, UploadHandlerState state) {
        // A matching document is an error unless the options allow creating on it; with isCreate
        // the upload becomes a new version of that document.
        if (!state.documentOptions().isCreate()) {
            throw SDKErrors
                    .of(SDKError.DOC_UPLOAD_FAILED)
                    .withDetails("Document already exists in project, no new version of the document will be created upon request");
        }
        // The latest version is stored with the document because type calculation and attribute
        // copying in handleUploadNewVersionComplete both read it.
        DocVersion latestVersion = documentDB.loadLatestVersion(doc.getObjectID())
                .orElseThrow(() -> SDKErrors
                        .of(SDKError.ILLEGAL_STATE_EXCEPTION)
                        .withDetails("Could not find the latest version for the matching document"));
        state.setExistingDocument(doc, latestVersion);
    }

    // Returns true after validateDocument; any refusal has to come from validateDocument itself.
    private boolean validateViewDocument(Document doc) {
        validator.validateDocument(doc.getObjectID(), Permission.VIEW);
        return true;
    }

    private boolean isDocFolderMatching(UploadHandlerState state) {
        // Nothing to compare when the upload creates a new document or names no folder.
        if (state.existingDocument().isEmpty()) {
            return true;
        }
        if (state.folder().isEmpty()) {
            return true;
        }
        Document doc = state.existingDocument().get();
        // Compares the requested folder's ID with the folder recorded for the document's project
        // entry, found by document name. For example, requested folder F1 against a document filed
        // in F2 gives false and getUploadConfiguration rejects the upload. A document missing from
        // the project throws instead of returning false.
        return projectDocDB.loadByDocumentName(state.project(), doc.getName())
                .map(
                        projDoc ->
                                state.folder().isPresent()
                                        && state.folder().get().getObjectID().equals(projDoc.getFolderID())
                )
                .orElseThrow(() -> SDKErrors
                        .of(SDKError.ILLEGAL_STATE_EXCEPTION)
                        .withDetails("Unexpected error: the document %s is not in the project %s".formatted(doc.getName(), state.project().getName())));
    }

    private boolean canCreateFolder(UploadHandlerState state) {
        // New documents may always get a new folder; for an existing document a folder may be
        // created only when autonaming applies to the state.
        if (state.existingDocument().isEmpty()) {
            return true;
        }
        return autonaming.isAutonamingApplied(state);
    }

    private Optional<DocumentTypes> calculateDocumentType(UploadHandlerState state) {
        // Precedence: explicit type from the options, then the latest version's type unless it is
        // COMPONENT, then the file name, then UNKNOWN_GRAPHICS for views-only uploads, then the
        // existing document's name. For example, with no explicit type, a COMPONENT latest version
        // and file name a.pdf, the type comes from documentTypes.calculateDocumentType("a.pdf",
        // options).
        Optional<DocumentTypes> docType = state.documentOptions()
                .type()
                .flatMap(DocumentTypes::getByID);
        Optional<DocumentTypes> existingDocType = state.latestVersion()
                .flatMap(v -> DocumentTypes.getByID(v.getDocTypeID()))
                .filter(t -> t != DocumentTypes.COMPONENT);
        if (docType.isPresent()) {
            // An explicit type wins even when it differs from the existing one; the change is only
            // logged as a warning.
            existingDocType.ifPresent(existingType -> {
                if (!existingType.equals(docType.get())) {
                    logger.log(Level.WARNING, ("The existing document type %s is being changed to %s while uploading a new version" +
                            " of the document").formatted(existingType.getTypeName(), docType.get().getTypeName()));
                }
            });
            return docType;
        }
        if (existingDocType.isPresent()) {
            return existingDocType;
        }
        if (StringUtils.checkForValue(state.fileName())) {
            return documentTypes.calculateDocumentType(state.fileName(), state.options());
        }
        if (state.options().isViewsOnly()) {
            return Optional.of(DocumentTypes.UNKNOWN_GRAPHICS);
        }
        // Reached only for an empty file name without views-only options; gives empty when there
        // is no existing document either.
        return state
                .existingDocument()
                .flatMap(document -> documentTypes.calculateDocumentType(document.getName(), state.options()));
    }

    private DocVersion onComplete(String versionID, UploadHandlerState state) {
        // Loads the stored version and registers it with lookupContext. The modified flag is
        // cleared so that the callers' isModified checks do not respond to the state the version
        // had on loading.
        DocVersion version = docVersionDB.loadByID(versionID)
                .orElseThrow(() -> SDKErrors.of(SDKError.ILLEGAL_STATE_EXCEPTION));
        lookupContext.put(version, (ADBDao) docVersionDB);
        version.setModified(false);
        state.documentOptions().sourceID().ifPresent(version::setSourceID);
        // The proofing flag is set only when the state asks for it and the version's type is a
        // graphic file type.
        if (state.isPDFforProofing() && GraphicFileAssets.isGraphicFileType(version.getDocTypeID())) {
            version.setPDFForProofing((short) 1);
        }
        return version;
    }

    private ProjectDocumentListResponse handleUploadComplete(DocVersion version, UploadHandlerState state) {
        // Page-list data is written before views are regenerated and before the response is built.
        if (state.documentType() == DocumentTypes.PAGE_LIST
                && FileExtension.PDF.isExtensionOf(state.fileName())
        ) {
            handlePageList(version, state);
        }
        regenerateViewFiles(version, state);
        ProjectDocumentListResponse.Builder builder = ProjectDocumentListResponse.builder();
        // Templates and projects share the project slot of the response and are told apart by the
        // reference type.
        builder.project(Reference
                .builder()
                .id(state.project().getObjectID())
                .name(state.project().getName())
                .type(state.project().isTemplate() ? SDKReferenceType.TEMPLATE : SDKReferenceType.PROJECT)
                .build());
        ProjectDocumentData.Builder docBuilder = ProjectDocumentData.builder();

        // The document is reloaded by the version's document ID so the response also covers a
        // document created during this upload.
        Document document = documentDB.loadByID(version.getDocumentID()).orElseThrow(() -> SDKErrors.of(SDKError.ILLEGAL_STATE_EXCEPTION));
        docBuilder.document(documentSDK.loadDataLocal(document));
        docBuilder.version(versionSDK.loadDataLocal(version, null));
        // The folder is included in the response only when the state holds one.
        state.folder().ifPresent(folder -> docBuilder.folder(Reference.of(folder.getObjectID(), folder.getName())));
        builder.addDocuments(docBuilder.build());
        return builder.build();
    }

    private void regenerateViewFiles(DocVersion version, UploadHandlerState state) {
        // Views are started for OTHER documents that the options mark as viewable by file name,
        // and for any type whose isViewFiles is true. The viewable flag is passed negated as the
        // fourth argument.
        boolean isViewableOther = state.documentType() == DocumentTypes.OTHER && state.options().isViewableOther(state.fileName());
        if (isViewableOther || state.documentType().isViewFiles()) {
            viewerTM.StartViewerTask(
                    loginContext.getLoginID(),
                    version.getObjectID(),
                    state.options().getViewGenerationTicket(),
                    !isViewableOther,
                    state.options().getSupportedDesktopGraphics(),
                    state.options().getDigitalFilmExtensions(),
                    state.options().getViewableOther(),
                    false);
            // After the task starts, older views of the document are trimmed to the number set in
            // the options.
            documentMgr.cleanUpPreviousViews(
                    loginContext.getLoginID(),
                    version.getDocumentID(),
                    state.options().getNumberofViewFilesToKeep());
        }
    }

    private void handlePageList(DocVersion version, UploadHandlerState state) {
        // Fails with DOC_NOT_ACCESSIBLE when the state holds no file bytes, so uploads that reach
        // here must keep the data (see setRequireFile).
        byte[] data = state.fileData().orElseThrow(() -> SDKErrors.of(SDKError.DOC_NOT_ACCESSIBLE));
        // Exceptions raised by the stream and PdfReader inside this block are handled by
        // WebCenterRemoteException.wrapNoReturn.
        WebCenterRemoteException.wrapNoReturn(() -> {
            try (ByteArrayInputStream in = new ByteArrayInputStream(data)) {
                int pageCount = new PdfReader(in).getNumberOfPages();
                int pageListStartIndex = 1;
                PageListTMBean pageListTM = LocalBeanFinder.find(PageListTMBean.class);
                // Document-level properties are reused when present and created otherwise; the
                // page count and binding are overwritten every time. For example, a 12-page PDF
                // gives NrPages 12, binding 0, and a version entry with VersionNrPages 12 at index
                // 1.
                PageListDocProperties pageListDocProperties = pageListTM.loadPageListDocProperties(loginContext.getLoginID(), version.getDocumentID());
                if (pageListDocProperties == null) {
                    pageListDocProperties = new PageListDocProperties();
                }
                pageListDocProperties.setNrPages(pageCount);
                pageListDocProperties.setBinding((short) 0);
                pageListDocProperties.setDocID(version.getDocumentID());
                pageListTM.save(loginContext.getLoginID(), pageListDocProperties);

                // A fresh per-version entry is saved for each completed version, always starting
                // at index 1.
                PageListDocVersionProperties pageListDocVersionProperties = new PageListDocVersionProperties();
                pageListDocVersionProperties.setDocVersionID(version.getObjectID());
                pageListDocVersionProperties.setVersionNrPages(pageCount);
                pageListDocVersionProperties.setIndex(pageListStartIndex);
                pageListTM.save(loginContext.getLoginID(), pageListDocVersionProperties);

            }
        });
    }

    private ProjectDocumentListResponse handleUploadNewDocumentComplete(String versionID, UploadHandlerState state) {
        DocVersion version = onComplete(versionID, state);
        // The version comment is applied only in this new-document path and marks the version as
        // modified, which triggers the save below.
        state.documentOptions().versionComment().ifPresent(version::setComments);
        if (version.isModified()) {
            // Saved with the flag set to true here; the new-version path saves with false.
            documentMgr.save(loginContext.getLoginID(), version, true);
        }
        handleDocumentDescription(version, state);
        return handleUploadComplete(version, state);
    }

    private void handleDocumentDescription(DocVersion version, UploadHandlerState state) {
        // The description is written only when the options carry one that differs from the stored
        // text, which avoids a save when nothing changed.
        state.documentOptions().description().ifPresent(description -> {
            Document document = documentDB.loadByID(version.getDocumentID()).orElseThrow(() -> SDKErrors.of(SDKError.ILLEGAL_STATE_EXCEPTION));
            // The loaded document is registered with lookupContext before it is modified and
            // saved.
            lookupContext.put(document, documentDB);
            if (!description.equals(document.getDescription())) {
                document.setDescription(description);
                documentMgr.save(loginContext.getLoginID(), document);
            }
        });
    }

    public ProjectDocumentListResponse completeUpload(String versionID, UploadHandlerState state) {
        // The existing document found during configuration decides the path, so the same state
        // object must be passed here that getUploadConfiguration returned.
        if (state.existingDocument().isPresent()) {
            return handleUploadNewVersionComplete(versionID, state);
        }
        return handleUploadNewDocumentComplete(versionID, state);
    }

    public FileAPILink getLink(LinkFileRequest request) {
        // A link request without a storage location is refused with NOT_ALLOWED before any lookup.
        Optional<ReferenceLookup> optAccessor = request.accessor();
        if (!optAccessor.isPresent()) {
            throw SDKErrors.of(SDKError.NOT_ALLOWED);
        }

        Accessor accessor = lookupContext.load(optAccessor.get(), accessorDB)
                .orElseThrow(() -> SDKErrors
                        .of(SDKError.NOT_FOUND)
                        .withDetails("The given storage location was not found"));
        // The absolute file path has to lie in the loaded storage location; otherwise NOT_FOUND
        // names that location.
        return accessor.getLocationFromAbsoluteLocation(request.filePath())
                .orElseThrow(() -> SDKErrors
                        .of(SDKError.NOT_FOUND)
                        .withDetails("File could not be found in storage location '%s'".formatted(accessor.getName())));
    }

    public UploadHandlerState getLinkConfiguration(LinkFileRequest request, UploadConfigurationOptions options) {
        FileAPILink link = getLink(request);
        // The link's document name serves as the file name, so type detection and
        // existing-document lookup work as for a normal upload.
        UploadHandlerState state = getUploadConfiguration(request, link.getDocName(), options);
        // The file is resolved with the computed document type ID, so it needs the full
        // configuration first; a null result throws NullPointerException.
        RemoteFile file = link.getFile(ctx, state.documentType().getId());
        Objects.requireNonNull(file);
        state.setLinkedFile(file);
        return state;
    }

    private ProjectDocumentListResponse handleUploadNewVersionComplete(String versionID, UploadHandlerState state) {
        // The previous latest version comes from the state, captured before the new version was
        // stored; without it the state is inconsistent and the call fails.
        DocVersion lastVersion = state.latestVersion().orElseThrow(() -> SDKErrors.of(SDKError.ILLEGAL_STATE_EXCEPTION));
        DocVersion version = onComplete(versionID, state);
        if (version.isModified()) {
            documentMgr.save(loginContext.getLoginID(), version, false);
        }
        handleDocumentDescription(version, state);
        documentMgr.postProcessCheckinActions(loginContext.getLoginID(), state.project().getObjectID(),
                version.getDocumentID(), versionID);

        // Attribute values of the previous version are read before the new version is moved to the
        // previous category.
        List<DocVerAttrValue> lastDocVerAttributeList = documentMgr.loadAttributeByCategory(
                loginContext.getLoginID(), lastVersion.getDocumentID(), lastVersion.getObjectID());

        String catID = lastVersion.getAttributeCategoryID();
        // A blank category ID becomes null before it is passed on to changeDocCategory.
        if (!StringUtils.checkForValue(catID)) {
            catID = null;
        }

        documentMgr.changeDocCategory(loginContext.getLoginID(), versionID, catID, false, true);
        List<DocVerAttrValue> curDocVerAttributeList = documentMgr.loadAttributeByCategory(
                loginContext.getLoginID(), version.getDocumentID(), version.getObjectID());
        if (lastDocVerAttributeList != null && curDocVerAttributeList != null) {
            // Values are matched by attribute ID; duplicate IDs in the previous list make toMap
            // throw IllegalStateException. For example, previous values {A:red, B:5} copied onto
            // new attributes {A, C} update A only, while C keeps its own value.
            Map<String, DocVerAttrValue> map =
                    lastDocVerAttributeList.stream().collect(Collectors.toMap(DocVerAttrValue::getAttributeID, att -> att));
            for (DocVerAttrValue value : curDocVerAttributeList) {
                DocVerAttrValue fromVerAttrValue = map.get(value.getAttributeID());
                if (fromVerAttrValue != null) {
                    value.updateValue(fromVerAttrValue);
                }
            }

            // The category and copied attributes are saved only when both attribute lists were
            // loaded; otherwise the version keeps what changeDocCategory gave it.
            version.setAttributeCategoryID(catID);
            version.getAttributeList().addAll(curDocVerAttributeList);
            documentMgr.save(loginContext.getLoginID(), version);
        }
        return handleUploadComplete(version, state);
    }
}
