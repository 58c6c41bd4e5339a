/*
 * Stateful bean that writes an avatar file for a user, a workflow action or a similar object. open
 * finds the folder for the given avatar type and object id and opens the named file there. write
 * passes bytes to the inherited writer, and close ends the bean. Calls must come in that order on
 * one bean instance, because the open file is kept in inherited state between calls.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.AvatarType;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.nio.file.Path;
import java.util.logging.Logger;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Remove;
import jakarta.ejb.Stateful;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * Writer used for logo's to users, workflow actions, etc...
 * 
 */

@Stateful(name = "AvatarWriter")
@TransactionManagement(TransactionManagementType.BEAN)
@LocalBean
@Remote(AvatarWriter.class)
public class AvatarWriterBean extends FileWriterHelper implements AvatarWriter {

    private final static Logger log = LogMgr.getLogger(WcProjectStatusIconWriterBean.class);

    @Override
    @WCRUser
    public boolean open(String userIdentity, final AvatarType type, final String objectId, final String filename)
            throws WebCenterRemoteException {
        // The folder lookup and the file opening run inside EjbSetup.withContext, which supplies
        // ctx. On success the lambda returns true.
        return EjbSetup.withContext(ctx -> {
            Path folder = ctx.getAvatarFolder(type, objectId);
            // The opened file is stored in the inherited _file field so that later write and close
            // calls on this same stateful instance can reach it.
            _file = openFile(folder, filename);

            return true;
        });
    }

    @Override
    public void write(byte bytesToWrite[], int numberOfBytes) throws WebCenterRemoteException {
        write(bytesToWrite, numberOfBytes, "");
    }

    @Override
    protected void writeInDB(AppContext wc) throws Exception {
        // do nothing, DB is not used here.
    }

    @Override
    @Remove
    public void close() throws WebCenterRemoteException {
        super.close("");
    }
}
