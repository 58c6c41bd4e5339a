/*
 * Takes an uploaded thumbnail image for a folder and stores it as that folder's thumbnail. open
 * validates the IDs and extension, then loads the folder and checks that the caller has UPDATE
 * permission on the folder's project. It then creates a blank thumbnail file with a normalised
 * extension. The written bytes go to that file. persistData links the file to the folder, and
 * onPersistFailure deletes it.
 */
package com.dorviza.webcenter.filewriter;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.FolderDB;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Remove;
import jakarta.ejb.Stateful;
import jakarta.ejb.StatefulTimeout;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.concurrent.TimeUnit;

@Stateful(name = "FolderThumbnailWriter")
@StatefulTimeout(unit = TimeUnit.SECONDS,value = 240L)
@LocalBean
@Remote(FolderThumbnailWriter.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class FolderThumbnailWriterBean extends GenericWriterBean implements FolderThumbnailWriter {
    private String folderID = null;
    private RemoteFile thumbnailFile;

    @Override
    protected OutputStream getOutputStream() throws FileNotFoundException {
        return thumbnailFile.openOutputStream();
    }

    @WCRUser
    public void open(String userIdentity, String projectID, String folderID, String thumbnailExt) throws WebCenterRemoteException {
        // projectID is only format-checked; the permission check below uses the project the loaded
        // folder belongs to.
        if (!IdGenerator.isIDFormat(projectID)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project ID parameter");
        }
        if (!IdGenerator.isIDFormat(folderID)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Folder ID parameter");
        }
        if (!StringUtils.checkForValue(thumbnailExt)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Thumbnail Extension parameter");
        }
        // The ID is stored before the permission check, so it stays set even if that check throws.
        this.folderID = folderID;
        EjbSetup.withContextNoReturn((ctx, setupUtil) -> {
            Folder folder = new Folder();
            new FolderDB().load(ctx, folderID, folder);
            setupUtil.validateProjectMgrAndGetProject(ctx, userIdentity, folder.getProjectID(), Permission.UPDATE);
            // Adds a leading dot when it is missing, so "png" becomes ".png" and ".jpg" stays
            // ".jpg".
            String extension = (thumbnailExt.charAt(0) == '.') ? thumbnailExt : "." + thumbnailExt;
            // The file name starts with the "ftn_" prefix, while document thumbnails use "dtn_".
            thumbnailFile = ctx.fileAPI().createBlankFolderThumbnail("ftn_", extension);
        });
    }

    @Override
    @Remove
    public void close() {
        super.close();
    }

    @Override
    protected void onPersistFailure(AppContext ctx) {
        // Deletes the thumbnail file created in open.
        thumbnailFile.delete(ctx);
    }

    @Override
    protected void persistData(AppContext ctx) {
        try {
            new FolderDB().setThumbnail(ctx, folderID, thumbnailFile);
        } catch (SQLException e) {
            // Any SQL failure is rethrown as a remote exception under the SQL tag.
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG);
        }
    }

    @Override
    protected void freeResources() {
    }
}
