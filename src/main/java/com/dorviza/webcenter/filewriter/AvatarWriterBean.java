/*
 * Creates a user avatar in two steps. open makes a blank remote file and an Avatar record that
 * points to it, the inherited writer writes the image bytes into that file through
 * getOutputStream, and getResult runs the base close and returns the record. persistData inserts
 * the record and onPersistFailure deletes the remote file. open must come before any write,
 * because avatarFile and avatar stay null until it has run.
 */
package com.dorviza.webcenter.filewriter;

import com.dorviza.util.FileUtils;
import com.dorviza.webcenter.dal.user.AvatarDB;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.src.root.Avatar;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Remove;
import jakarta.ejb.Stateful;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import jakarta.inject.Inject;

import java.io.FileNotFoundException;
import java.io.OutputStream;

@Stateful(name = "AvatarWriter")
@LocalBean
@Remote(AvatarWriter.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class AvatarWriterBean extends GenericWriterBean implements AvatarWriter {

    /**
     * Passed to createBlankAvatar together with the extension of the uploaded file name.
     */
    private static final String AVATAR_PREFIX = "avt_";

    private Avatar avatar;
    private RemoteFile avatarFile;

    @Inject private AvatarDB avatarDB;

    @WCRUser
    public boolean open(String userIdentity, String userObjectId, String fileName) throws WebCenterRemoteException {
        return EjbSetup.withContext(ctx -> setAvatarBaseValues(userObjectId, fileName, ctx));
    }

    private boolean setAvatarBaseValues(String userObjectId, String fileName, AppContext ctx){
        // The blank file gets the extension of fileName, and the record's file pointer is that
        // file's remote ID, which ties the database row to the stored bytes.
        avatarFile = ctx.fileAPI().createBlankAvatar(AVATAR_PREFIX,FileUtils.getFileExtension(fileName));
        avatar = new Avatar();
        avatar.setUserId(userObjectId);
        avatar.setFileName(fileName);
        avatar.setFilePointerId(avatarFile.getRemoteID());
        return true;
    }

    @Override
    @Remove
    public void close() throws WebCenterRemoteException {
        // Intentionally empty: the writer is closed by getResult().
    }

    @Override
    protected OutputStream getOutputStream() throws FileNotFoundException {
        return avatarFile.openOutputStream();
    }

    @Override
    protected void persistData(AppContext ctx) {
        avatarDB.insert(avatar);
    }

    @Override
    protected void onPersistFailure(AppContext ctx) {
        // Removes the remote file made in open, so no stored file is left behind without its
        // avatar row.
        avatarFile.delete(ctx);
    }

    @Override
    protected void freeResources() {

    }

    /**
     * The record is returned only if the base close returned without an exception.
     */
    public Avatar getResult() throws WebCenterRemoteException {
        super.close();
        return avatar;
    }

}
