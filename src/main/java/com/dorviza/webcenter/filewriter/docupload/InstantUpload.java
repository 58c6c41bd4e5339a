package com.dorviza.webcenter.filewriter.docupload;

import com.dorviza.webcenter.document.BackendDocArchive;
import com.dorviza.webcenter.filestore.RemoteFileDB;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.OutputStream;

/**
 * The bytes arrive beforehand through the instant-upload service, identified by aco and uploadID;
 * this class only picks up the finished file.
 */
public class InstantUpload extends SingleFileUpload {
    private final AccessControlObject aco;
    private final String uploadID;

    public InstantUpload(AppContext ctx, AccessControlObject aco, String uploadID) {
        // With null as docTypeID, getTargetDocTypeID is empty unless the properties carry a valid
        // target doc type ID.
        super(null); // there is no open stream here
        this.aco = aco;
        this.uploadID = uploadID;
    }

    @Override
    public OutputStream getOutputStream(AppContext ctx) {
        // this is pre-operation, we should already have the necessary stream created
        throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "It is not allowed to open the outputstream when using an InstantUpload");
    }

    @Override
    public BackendDocArchive getUploadData(AppContext ctx) {
        // Checked here because super.getUploadData reads uploadProps without a null check.
        if (this.uploadProps == null) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "Upload properties must be set before getting the Upload data of an InstantUpload");
        }
        uploadedFile = ctx.fileAPI().instantUpload().getUploadedFile(aco, uploadID);
        // The file row is inserted before the archive is built from it.
        new RemoteFileDB().insert(ctx, uploadedFile);
        return super.getUploadData(ctx);
    }

    @Override
    public void releaseResources(AppContext ctx) {
        // The uploaded temp file resources should be removed in the backend also
        ctx.fileAPI().instantUpload().releaseFinishedUploadResources(aco, uploadID);
    }

    @Override
    public void deleteEverything(AppContext ctx) {
        // upload resources can be in intermediate state - and could not exists anymore in caches, so, better clean it up before delete store files
        ctx.fileAPI().instantUpload().forceRelease(aco, uploadID);
        // The backend upload is force-released first, then the stored file is deleted.
        super.deleteEverything(ctx);
    }
}
