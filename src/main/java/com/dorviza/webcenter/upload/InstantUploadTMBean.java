/*
 * Exposes a chunked upload flow: obtain an upload ID, optionally check or reset chunks, send the
 * chunks, then complete the upload. Every call turns the user identity into an access control
 * object and passes it, with the request, to the file API's instant-upload service inside an
 * EjbSetup context. Completing a wcc or wtc file also runs text-content schema validation on the
 * assembled file.
 */
package com.dorviza.webcenter.upload;

import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.TextContentMgrTMBean;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.textcontent.util.TextContentSchemaValidation;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

@Stateless(name = "InstantUploadTM")
@LocalBean
@Remote(InstantUploadTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class InstantUploadTMBean implements InstantUploadTM {

    @EJB private TextContentMgrTMBean textContentMgrTMBean;

    @WCRUser
    public String getUniqueUploadID(String userIdentity, String docTypeID) {
        return EjbSetup.withContext(ctx -> {
            // Each call creates a new upload folder for the given document type and returns its
            // ID. Later chunk calls refer to that ID.
            return ctx.fileAPI().instantUpload().createNewInstantUploadFolder(getAco(userIdentity), docTypeID).getUploadID();
        });
    }

    @WCRUser
    public void resetUpload(String userIdentity, String uploadID) {
        EjbSetup.withContextNoReturn(ctx -> {
            // This drops the chunks already stored for the upload ID, so the upload can start over
            // under the same ID.
            ctx.fileAPI().instantUpload().clearUploadedChunks(getAco(userIdentity), uploadID);
        });
    }

    @WCRUser
    public boolean uploadChunkExists(String userIdentity, InstantUploadChunk chunk) {
        return EjbSetup.withContext(ctx -> {
            // The client can call this before sending a chunk to skip one that is already stored.
            return ctx.fileAPI().instantUpload().doesChunkExists(getAco(userIdentity), chunk);
        });
    }

    @WCRUser
    public void uploadChunk(String userIdentity, InstantUploadChunk chunk) {
        EjbSetup.withContextNoReturn(ctx -> {
            ctx.fileAPI().instantUpload().uploadChunk(getAco(userIdentity), chunk);
        });
    }

    @WCRUser
    public String uploadCompleted(String userIdentity, InstantUploadCompleted instantUploadCompleted) {
        return EjbSetup.withContext(ctx -> {
            // completeUpload assembles the chunks and returns the ID used below to fetch the
            // result.
            String uploadID = ctx.fileAPI().instantUpload().completeUpload(getAco(userIdentity), instantUploadCompleted);
            String extension = instantUploadCompleted.getExtension();
            // The extension is compared ignoring case, so "WCC" also matches. A null extension
            // throws here.
            if (extension.equalsIgnoreCase("wcc") || extension.equalsIgnoreCase("wtc")) {
                // The identity is authenticated a second time to fetch the assembled file for
                // validation.
                RemoteFile outputFile = getUploadedFileLocal(ctx, getAco(userIdentity), uploadID);
                // Validation runs after completion, so it sees the fully assembled file rather
                // than single chunks.
                TextContentSchemaValidation.validateTextContentAsError(outputFile);
            }
            return uploadID;
        });
    }

    @WCRUser
    public void cleanupUploadedFile(String userIdentity, String id) {
        // Cleanup is the same operation as reset and clears the stored chunks for the ID.
        resetUpload(userIdentity, id);
    }

    /**
     * This takes an access control object that is already resolved, so it does no authentication
     * itself.
     */
    public RemoteFile getUploadedFileLocal(AppContext ctx, AccessControlObject aco, String id) {
        return ctx.fileAPI().instantUpload().getUploadedFile(aco, id);
    }

    private AccessControlObject getAco(String userIdentity) {
        // A null result means the identity was not accepted. It is turned into an
        // AUTHENTICATION_FAILED error, so no file operation runs without an access control object.
        AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
        if (aco == null) {
            throw new WebCenterRemoteException(GeneralErrorTags.AUTHENTICATION_FAILED, "UserIdentity invalid");
        }
        return aco;
    }

}
