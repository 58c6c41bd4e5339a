package com.dorviza.wcrsdk.v1;

import com.dorviza.util.StringUtils;
import com.dorviza.wcrsdk.core.data.ObjectID;
import com.dorviza.wcrsdk.v1.data.ContentStreamData;
import com.dorviza.wcrsdk.v1.handler.UploadContentStreamHandlerState;
import com.dorviza.wcrsdk.v1.mixins.ContentStreamReference;
import com.dorviza.wcrsdk.v1.requests.DownloadContentStreamRequest;
import com.dorviza.wcrsdk.v1.requests.UploadContentStreamRequest;
import com.dorviza.wcrsdk.v1.responses.ContentStreamListResponse;
import com.dorviza.wcrsdk.v1.tokens.DownloadContentStreamToken;
import com.dorviza.wcrsdk.v1.tokens.UploadContentStreamToken;
import com.dorviza.webcenter.dal.documentversionsubdata.DocVersionCloudContentStreamDB;
import com.dorviza.webcenter.dao.db.FilePointerDBDao;
import com.dorviza.webcenter.document.dto.ContentStreamDownloadConfiguration;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.enums.PermissionType;
import com.dorviza.webcenter.enums.SDKError;
import com.dorviza.webcenter.filestore.FilePointer;
import com.dorviza.webcenter.jwt.handler.PublicSDKTokenHandler;
import com.dorviza.webcenter.src.documentversionsubdata.DocVersionContentStream;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.util.CustomPermissionContext;
import com.dorviza.webcenter.src.util.LoginContext;

import jakarta.annotation.Nullable;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import jakarta.inject.Inject;

import java.util.Optional;

/**
 * Bean-managed transactions: the container starts no transaction around these methods.
 */
@Stateless(name = "WCRSDK.ContentStreamSDK")
@LocalBean
@Remote(ContentStreamSDK.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class ContentStreamSDKBean extends SDKBean implements ContentStreamSDK {

    @Inject
    private DocumentVersionsSDKBean versionSDK;
    @Inject
    private DocumentsSDKBean documentSDK;
    @Inject
    private DocVersionCloudContentStreamDB contentStreamDB;
    @Inject
    private FilePointerDBDao filepointerDB;
    @Inject
    private PublicSDKTokenHandler tokenHandler;
    @Inject
    private LoginContext loginContext;

    /**
     * Creates an upload handler state for a content stream upload.
     * Checks the upload permission, loads the parent version and creates a UploadContentStreamHandlerState.
     * 
     * @param versionID the ID of the parent document version
     * @param request the upload content stream request parameters
     * @return the upload handler state
     */
    public UploadContentStreamHandlerState getUploadConfiguration(ObjectID versionID, UploadContentStreamRequest request) {
        // The upload permission is checked before the version is loaded, so a caller without it
        // fails before any version lookup.
        checkUploadContentStreamPermission();
        
        // Only VIEW is needed on the parent version; the right to upload comes from
        // checkUploadContentStreamPermission.
        DocVersion version = versionSDK.loadVersion(versionID.id(), PermissionType.VIEW);
        return new UploadContentStreamHandlerState(request, version);
    }

    @Override
    @WCRUser
    public String createUploadToken(ObjectID versionID, UploadContentStreamRequest request, @Nullable Long validityInSeconds) {
        // The upload permission is checked when the token is issued. Redeeming it through
        // getUploadConfiguration(String) only loads the version with VIEW.
        checkUploadContentStreamPermission();
        UploadContentStreamToken tokenPayload = UploadContentStreamToken.of(versionID.id(), request);
        return tokenHandler.createToken(tokenPayload, validityInSeconds);
    }

    @Override
    @WCRUser
    public String createDownloadToken(ObjectID versionID, DownloadContentStreamRequest request, @Nullable Long validityInSeconds) {
        // Nothing is checked here; the VIEW check on the version happens when the token is
        // redeemed through findDownloadConfiguration.
        DownloadContentStreamToken tokenPayload = DownloadContentStreamToken.of(versionID.id(), request);
        return tokenHandler.createToken(tokenPayload, validityInSeconds);
    }

    public UploadContentStreamHandlerState getUploadConfiguration(String webtoken) {
        // The supplier gives the message used when no upload claim can be read from the token.
        UploadContentStreamToken token = tokenHandler.requireTokenClaim(
                webtoken, UploadContentStreamToken.class,
                () -> "No upload options could be read from the request");
        DocVersion version = versionSDK.loadVersion(token.version(), PermissionType.VIEW);
        return new UploadContentStreamHandlerState(token.request(), version);
    }

    @Override
    @WCRUser
    public ContentStreamDownloadConfiguration getDownloadConfiguration(String webtoken) {
        DownloadContentStreamToken token = tokenHandler.requireTokenClaim(
                webtoken, DownloadContentStreamToken.class,
                () -> "No download options could be read from the request");
        // This delegates to the ObjectID overload, so a token for a missing stream fails with
        // FILE_NOT_FOUND, just like a direct call.
        return getDownloadConfiguration(ObjectID.of(token.version()), token.request());
    }

    /**
     * Attempts to recall a download configuration for an existing content stream. If there is a content stream with complete data available,
     * then this method returns the download configuration for it. If there is no such stream, then
     * this method will return an empty result.
     *
     * @param versionID the ID of the parent document version
     * @param request   the download content stream request parameters
     * @return the optional download configuration to use
     */
    public Optional<ContentStreamDownloadConfiguration> findDownloadConfiguration(ObjectID versionID, DownloadContentStreamRequest request) {
        DocVersion version = versionSDK.loadVersion(versionID.id(), PermissionType.VIEW);
        
        // Find the content stream by contentID and optional nodeName
        Optional<DocVersionContentStream> data = find(version, request);
        // No matching stream row gives an empty result.
        if (data.isEmpty())
            return Optional.empty();
        
        // Load the FilePointer using the filePointerID from the content stream data
        Optional<FilePointer> fp = lookupContext.loadByID(data.get().filePointerID(), filepointerDB);
        // A row whose file pointer cannot be loaded also counts as absent, so only streams with
        // complete data are returned.
        if (fp.isEmpty())
            return Optional.empty();
        
        // Load the parent document
        Document document = documentSDK.loadDocument(version.getDocumentID(), null);
        
        // Return the DTO with all components
        return
                Optional.of(new ContentStreamDownloadConfiguration(version, document, data.get(), fp.get()));
    }

    /**
     * Retrieves a download configuration for a content stream with the given content stream ID and optional nodeName. This will throw an
     * exception if there is no such content stream, or it is incomplete. To simply probe and return an empty result, you can
     * call {@link #findDownloadConfiguration(ObjectID, DownloadContentStreamRequest)} instead.
     *
     * @param versionID the ID of the parent document version
     * @param request   the download content stream request parameters
     * @return the download configuration to use
     */
    @Override
    public ContentStreamDownloadConfiguration getDownloadConfiguration(ObjectID versionID, DownloadContentStreamRequest request) {
        // This turns the empty result of findDownloadConfiguration into a FILE_NOT_FOUND error.
        return
                findDownloadConfiguration(versionID, request)
                        .orElseThrow(() -> SDKErrors.of(SDKError.FILE_NOT_FOUND)
                                .withDetails("No such content stream exists")
                        );
    }

    /**
     * Searches for a content stream by document version object, contentID and optional nodeName.
     *
     * @param version          the document version owner
     * @param contentStreamRef a reference to the content stream container
     * @return the optional matching content data
     */
    private Optional<DocVersionContentStream> find(DocVersion version, ContentStreamReference contentStreamRef) {
        // A missing nodeName is passed as null. versionInt is fixed at 0 here, while
        // getDocVersionContentStream takes it from the caller.
        return contentStreamDB.find(version.getObjectID(), contentStreamRef.nodeName().orElse(null), contentStreamRef.contentID(), 0);
    }

    /**
     * Gets the list of content streams for the given version.
     *
     * @param versionID the version to return all streams for
     * @return the list of content stream entities
     */
    @Override
    @WCRUser
    public ContentStreamListResponse getContentStreams(ObjectID versionID) {
        // Each stream is converted with its file hash, which costs one file-pointer lookup per
        // stream.
        DocVersion version = versionSDK.loadVersion(versionID.id(), PermissionType.VIEW);
        return
                ContentStreamListResponse
                        .builder()
                        .streams(contentStreamDB.findForVersion(version.getObjectID())
                                .stream()
                                .map(this::convert)
                                .map(ContentStreamData.Builder::build)
                                .toList()
                        )
                        .build();
    }

    /**
     * Gets the DocVersionContentStream object for the given parameters, or <code>null</code> when there is none.
     */
    @Nullable
    @WCRUser
    public DocVersionContentStream getDocVersionContentStream(ObjectID docVersionID, String nodeName, String contentID, int versionInt) {
        // Returns null, not an empty Optional, when no row matches.
        return contentStreamDB.find(docVersionID.id(), nodeName, contentID, versionInt).orElse(null);
    }

    /**
     * With loadFileHash false, the file-pointer lookup is skipped. When the pointer is not found,
     * the hash stays unset.
     */
    private ContentStreamData.Builder convert(DocVersionContentStream stream, boolean loadFileHash) {
        ContentStreamData.Builder builder =
                ContentStreamData
                        .builder()
                        .lastModified(convertTimeStamp(stream.lastModified()))
                        .documentVersion(stream.documentVersionID())
                        .contentID(stream.contentID())
                        .nodeName(stream.nodeName());

        if (loadFileHash) {
            lookupContext.loadByID(stream.filePointerID(), filepointerDB)
                    .ifPresent(fp -> builder.fileHash(StringUtils.trimValue(fp.getFileHash())));
        }
        return builder;
    }

    private ContentStreamData.Builder convert(DocVersionContentStream stream) {
        return convert(stream, true);
    }


    /**
     * Stores a new row that links the uploaded file's remote ID to the content ID, node name and
     * parent version of the request.
     */
    public ContentStreamData completeUpload(UploadContentStreamHandlerState state) {
        DocVersionContentStream dbData = new DocVersionContentStream();
        dbData.setContentID(state.getRequest().contentID());
        dbData.setDocumentVersionID(state.getVersion().getObjectID());
        dbData.setFilePointerID(state.getFileResult().getRemoteID());
        dbData.setNodeName(state.getRequest().nodeName().orElse(null));

        contentStreamDB.store(dbData);

        // The hash comes from the upload result, so no file pointer has to be reloaded right after
        // storing.
        return
                convert(dbData, false)
                        .fileHash(state.getFileResult().getFileHash())
                        .build()
                ;
    }

    /**
     * Holding the UPLOAD_CONTENT_STREAM elevation is enough. Without it, the caller must pass the
     * admin or WCR bridge validation.
     */
    private void checkUploadContentStreamPermission() {
        if (loginContext.getCustomPermissionContext().hasElevation(CustomPermissionContext.CustomPermissions.UPLOAD_CONTENT_STREAM)) {
            return;
        }
        SDKValidationUtils.validateAdminOrWCRBridge(loginContext, () -> "Insufficient permissions to upload content streams");
    }
}
