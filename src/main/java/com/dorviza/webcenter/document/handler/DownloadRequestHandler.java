/*
 * Handles a document download request and returns the configuration built by one of three injected
 * handlers. The request is validated, and the login must have both VIEW and DOWNLOAD permission on
 * the version. The version and its document must then pass the loadedNotDeleted check, and URL
 * documents and versions with PDFForProofing equal to 2 are refused. The perspective comes from
 * the inherited options for the document type, or else from the request. It must match a format
 * the user may download before dispatch. The options object is also marked for proof report calls,
 * and the later normalization reads that mark.
 */
package com.dorviza.webcenter.document.handler;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.doctypes.PerspectiveName;
import com.dorviza.webcenter.document.dto.DownloadConfiguration;
import com.dorviza.webcenter.document.dto.DownloadDocumentRequest;
import com.dorviza.webcenter.downloadformats.DownloadFormat;
import com.dorviza.webcenter.downloadformats.DownloadFormatMgrDB;
import com.dorviza.webcenter.downloadformats.DownloadFormatUtil;
import com.dorviza.webcenter.downloadformats.DownloadUserPermissionMgrTMBean;
import com.dorviza.webcenter.enums.DocumentTypes;
import com.dorviza.webcenter.enums.Perspectives;
import com.dorviza.webcenter.functional.BaseObjectPredicates;
import com.dorviza.webcenter.jsp.DocTypeIdUtils;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.Permission;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.enterprise.context.RequestScoped;
import jakarta.inject.Inject;

import java.util.List;
import java.util.Optional;

@RequestScoped
public class DownloadRequestHandler extends AbstractFileHandler {

    @Inject
    private DownloadPerspectiveHandler perspectiveHandler;

    @Inject
    private DownloadFormatHandler downloadFormathandler;

    @Inject
    private DefaultFileHandler defaultHandler;

    @Inject
    protected DownloadUserPermissionMgrTMBean downloadUserPermissionMgrTM;

    protected DownloadRequestHandler() {
    }

    public DownloadConfiguration handle(DownloadDocumentRequest request) {
        // The request's own validation runs before any permission check or database lookup.
        request.validate();

        // Do a check on this docversion
        if (!documentMgrTM.validateDocumentVersion(loginContext.getLoginID(), request.getDocumentVersionID(),
                Permission.VIEW)) {
           // Each missing permission has its own message key, and VIEW is checked before DOWNLOAD.
           throw WebCenterRemoteException.translate(GeneralErrorTags.PERMISSION_DENIED, "PERM_ERR_VIEW_DOC_VER");
        }
        if (!documentMgrTM.validateDocumentVersion(loginContext.getLoginID(), request.getDocumentVersionID(),
                Permission.DOWNLOAD)) {
            throw WebCenterRemoteException.translate(GeneralErrorTags.PERMISSION_DENIED, "PERM_ERR_DOWNLOAD_DOC_VER");
        }       

        // The version is only loaded after both permission checks have passed.
        DocVersion docVersion = documentMgrTM.findDocVersionById(loginContext.getLoginID(),
                request.getDocumentVersionID());
        // A version that fails loadedNotDeleted stops the request before its document ID is used.
        if (!BaseObjectPredicates.loadedNotDeleted.test(docVersion)) {
            throw WebCenterRemoteException.translate(GeneralErrorTags.UNKNOWN_EXCEPTION, "DBERR_DOCVERSION_NOT_FOUND");
        }

        // The document is found through the version's document ID, not through an ID taken from
        // the request.
        Document document = documentMgrTM.findById(loginContext.getLoginID(), docVersion.getDocumentID());
        if (!BaseObjectPredicates.loadedNotDeleted.test(document)) {
            throw WebCenterRemoteException.translate(GeneralErrorTags.UNKNOWN_EXCEPTION, "DBERR_DOC_NOT_FOUND");
        }

        // Documents for which isUrl() is true are refused with the NO_DOWNLOAD_URL key.
        if (document.isUrl()) {
            throw WebCenterRemoteException.translate(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,
                    "NO_DOWNLOAD_URL");
        }

        // A PDFForProofing value of 2 is refused. The isPagelistDoc case gets the PAGELIST_
        // variant of the message key.
        if (docVersion.getPDFForProofing() == 2) {
            boolean isPagelistDoc = docVersion.getDocTypeID().equals("00001_0000000014");
            throw WebCenterRemoteException.translate(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, isPagelistDoc ? 
                    "PAGELIST_CANNOT_DOWNLOAD_MISSING_SOURCE_PDFS" 
                    : "CANNOT_DOWNLOAD_MISSING_SOURCE_PDFS");
        }

        // ----------------------------------------------------------------
        // check the perspective requested
        // ----------------------------------------------------------------
        String perspective = getPerspective(docVersion, request);
        // The startsWith test means any perspective whose name begins with the proof report name
        // counts. The mark set here makes getNormalizedPerspectiveName return the proof report
        // name and disables the approval stamp.
        if (perspective.startsWith(Perspectives.PROOF_REPORT.getName())) {
            options.get().setAsProofReportCall(true);
            options.get().setDisableApprovalStamp(true);
        }

        // An empty result here leads to the default handler below.
        Optional<String> perspectiveName = DownloadFormatUtil.getActualPerspective(docVersion, document, perspective);

        // Refused with NO_FORMATS_AVAILABLE before any handler is called.
        if (!isDownloadFormatEnabled(docVersion, perspectiveName)) {
            throw WebCenterRemoteException.translate(GeneralErrorTags.PERMISSION_DENIED, "NO_FORMATS_AVAILABLE");
        }

        if (perspectiveName.isPresent()) {
            // We know we have a specified perspective
            DownloadFormat downloadFormat = downloadUserPermissionMgrTM.getDownloadFormatWithPreset(
                    loginContext.getLoginID(),
                    docVersion.getDocTypeID(), perspectiveName.get());

            // A null format means no preset was found for this login, type and perspective. In
            // that case the perspective handler picks a strategy from the type ID, and it throws
            // for types it does not support. Only the format handler receives the request's proof
            // report request.
            if (downloadFormat != null) {
                return downloadFormathandler.handle(downloadFormat, docVersion, document, request.getProofReportRequest());
            }

            // No downloadFormat was found, use selected perspective
            return perspectiveHandler.handle(perspectiveName.get(), docVersion, document);
        } else {
            // No perspective specified, download Original as is
            return defaultHandler.handle(docVersion, document);
        }

    }

    private String getPerspective(DocVersion docVersion, DownloadDocumentRequest request) {
        // An unknown document type ID throws ILLEGALARGUMENTEXCEPTION_TAG, with the ID in the
        // message.
        DocumentTypes doctype = DocumentTypes.getByID(docVersion.getDocTypeID())
                .orElseThrow(() -> new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,
                        "Invalid Document type reference: %s".formatted(docVersion.getDocTypeID())));

        // A perspective set in the options for this type wins. The request's perspective is used
        // only when the options give none.
        return options.get().getPerspective(doctype).orElse(request.getPerspective());
    }

    /**
     * Returns true when no check applies. Otherwise it returns whether the normalized perspective
     * name is among the formats loaded for this login.
     */
    private boolean isDownloadFormatEnabled(DocVersion docVersion, Optional<String> perspectiveName) {
        // Types that isFormatWithDownloadPerspectives rejects are always enabled, and nothing is
        // loaded for them.
        if (!DownloadFormatMgrDB.isFormatWithDownloadPerspectives(docVersion.getDocTypeID())) {
            return true;
        }

        String normalizedPerspectiveName = getNormalizedPerspectiveName(docVersion, perspectiveName);
        // A blank normalized name leaves nothing to match, so the download is allowed.
        if (normalizedPerspectiveName.isBlank()) {
            return true;
        }

        // The available formats depend on the login, the type ID and the original file name.
        List<PerspectiveName> perspectiveList = downloadUserPermissionMgrTM.loadAvailableFormatsByDocType(
                loginContext.getLoginID(),
                docVersion.getDocTypeID(),
                docVersion.getOrigFileName());
        // If checkForValue rejects the list, no format is enabled.
        if (!CollectionUtils.checkForValue(perspectiveList)) {
            return false;
        }

        // The match ignores case, so a normalized name "pdf" would match a full name "PDF".
        Optional<PerspectiveName> perspectiveNameOpt = perspectiveList.stream()
                .filter(perspective -> perspective.getFullName().equalsIgnoreCase(normalizedPerspectiveName))
                .findAny();

        return perspectiveNameOpt.isPresent();
    }

    /**
     * Normalize the perspective name to match the available download formats
     */
    private String getNormalizedPerspectiveName(DocVersion docVersion, Optional<String> perspectiveName){
        // The proof report mark set in handle takes priority over any passed perspective name.
        if (options.get().isProofReportCall()) {
            return Perspectives.PROOF_REPORT.getName();
        } 
        
        // Fallbacks apply only when no perspective was resolved. They are tested in order, and the
        // first match wins.
        if( perspectiveName.isEmpty() ) {
            if (docVersion.getDocTypeID().equalsIgnoreCase("00001_0000000012")) {
                return Perspectives.NATIVE_FORMAT.getName();
            }
    
            if(DocTypeIdUtils.isGraphics(docVersion.getDocTypeID())) {
                return Perspectives.NATIVE_FORMAT.getName();
            }

            // ArtiosCAD documents map to NATIVE, while the other fallbacks map to NATIVE_FORMAT.
            if(DocTypeIdUtils.isArtiosCADDocument(docVersion.getDocTypeID())) {
                return Perspectives.NATIVE.getName();
            }

            if (docVersion.getDocTypeID().equalsIgnoreCase("00001_0000000005")) {
                return Perspectives.NATIVE_FORMAT.getName();
            }
        }

        // An empty string here makes isDownloadFormatEnabled allow the download.
        return perspectiveName.orElse("");
    }

}
