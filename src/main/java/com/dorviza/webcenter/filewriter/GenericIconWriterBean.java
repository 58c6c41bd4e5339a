/*
 * Stores an uploaded icon. open obtains a remote file for the given name from the icon worker, and
 * the inherited write streams the bytes into it. getResult then runs the base close, which inserts
 * an icon record for that file and returns the new Icon. The bean's own close only touches the
 * status icon gallery cache and ends the stateful session, so no icon is recorded unless getResult
 * is called before close.
 */
package com.dorviza.webcenter.filewriter;

import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.icons.IconWorkerBean;
import com.dorviza.webcenter.src.root.Icon;
import com.dorviza.webcenter.src.root.IconDB;
import com.dorviza.webcenter.src.root.WcStatusesIconsGalleryCacheHelpBean;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.EJB;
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
import java.util.Optional;
import java.util.concurrent.TimeUnit;

/**
 * Stateful session bean removed after 240 idle seconds and using bean-managed transactions; the
 * base class opens its own transaction through TransactionUtil.
 */
@Stateful(name = "WcProjectStatusIconWriter")
@StatefulTimeout(unit = TimeUnit.SECONDS, value = 240)
@LocalBean
@Remote(GenericIconWriter.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class GenericIconWriterBean extends GenericWriterBean implements GenericIconWriter
{
    private RemoteFile iconRemoteFile;

    private Icon icon;

    private String sourceFilename;

    @EJB
    protected WcStatusesIconsGalleryCacheHelpBean wcStatusesIconsGalleryCacheHelpBean;

    @EJB
    private IconWorkerBean workerBean;

    @WCRUser
    public void open(String userIdentity, String fileName) throws WebCenterRemoteException
    {
        // An empty result means no file asset could be created, and it is reported with the
        // file-not-found tag.
        Optional<RemoteFile> iconRemFileOpt = workerBean.open(fileName);
        if (!iconRemFileOpt.isPresent())
            throw new WebCenterRemoteException(GeneralErrorTags.FILENOTFOUNDEXCEPTION_TAG,
                    "Could not create a new File asset for " + fileName + " icon file.");

        iconRemoteFile = iconRemFileOpt.get();
        sourceFilename = fileName;
    }

    @Override
    @Remove
    public void close()
    {
        // mark the statuses icon gallery cache as updated
        wcStatusesIconsGalleryCacheHelpBean.setNewTimestamp();
    }

    @Override
    protected OutputStream getOutputStream() throws FileNotFoundException
    {
        return iconRemoteFile.openOutputStream();
    }

    @Override
    protected void onPersistFailure(AppContext ctx)
    {
        // nothing
    }

    @Override
    protected void persistData(AppContext ctx)
    {
        try
        {
            // Runs inside the base close's transaction; the icon kept here is what getResult
            // returns, and it stays unset if the insert throws.
            icon = new IconDB(). insertNewIcon(ctx, iconRemoteFile, sourceFilename);
        }
        catch (SQLException e)
        {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
        catch (Exception e)
        {
            // Any other failure is wrapped under the generic unknown-exception tag, after SQL
            // errors have had their own tag.
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    @Override
    protected void freeResources()
    {
        // nothing
    }
    
    public enum IconType {TaskType, TaskStatus, ProjectStatus}

    public Icon getResult()
    {
        // Base close closes the stream, persists through persistData and then calls freeResources,
        // which does nothing here.
        super.close();
        return icon;
    }
}
