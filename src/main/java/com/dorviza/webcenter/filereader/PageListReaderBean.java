/*
 * Serves a generated page list PDF of a document version as a download, in chunks. Both open
 * variants first check DOWNLOAD permission on the version. They refuse with
 * PAGELIST_CANNOT_DOWNLOAD_PROCESS_ONGOING when the version's DocTask has one fixed status ID.
 * Otherwise they ask PageListTMBean for a local temp file, which is stored in pagelist. The
 * configuration variant also records that file's size as the content length. read from
 * GenericReaderBean then streams the file, and close deletes it after closing the stream.
 */
package com.dorviza.webcenter.filereader;

import com.dorviza.webcenter.document.dto.DownloadConfiguration;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.exceptions.PageListErrorTags;
import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.src.root.DocTask;
import com.dorviza.webcenter.src.root.DocTaskMgrDB;
import com.dorviza.webcenter.src.root.PageListTMBean;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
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

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

@Stateful(name = "PageListReader")
@StatefulTimeout(value = 240, unit = TimeUnit.SECONDS)
@LocalBean
@Remote(PageListReader.class)
@TransactionManagement(value = TransactionManagementType.BEAN)
public class PageListReaderBean extends GenericReaderBean implements PageListReader
{
    /**
     * When pagelist is generated, it must be stored on disk while reading it from
     * elnview, hence like a read tempFile.
     */
    private TempFile pagelist;

    @EJB
    private PageListTMBean pagelistbean;

    /**
     * Open a reader
     *
     * @param userName identity of the user
     * @param config     downloadInformation
     */
    @WCRUser
    @Override
    public DownloadConfiguration open(String userName, DownloadConfiguration config) {
        return EjbSetup.withContext((ctx, setupUtil) -> {
            // The version ID is taken from config, so config and its version must be non-null
            // here.
            setupUtil.validateDocVersionCombined(userName, config.getVersion().getObjectID(), Permission.DOWNLOAD);

            DocTaskMgrDB docTaskMgrDB = new DocTaskMgrDB();
            DocTask docTask = docTaskMgrDB.findByDocVersionID(ctx, config.getVersion().getObjectID());

            // The status comparison ignores case, and a version with no DocTask at all passes this
            // check.
            if(docTask!=null && docTask.getStatusID().equalsIgnoreCase("00001_0000000002"))
                throw new WebCenterRemoteException(PageListErrorTags.PAGELIST_CANNOT_DOWNLOAD_PROCESS_ONGOING);

            pagelist = pagelistbean.downloadPDFLocal(ctx, config.getVersion().getObjectID());
            // Setting the content length from the generated file tells the caller how many bytes
            // the read calls will deliver in total.
            config.setContentLength(pagelist.size());

            return config;
        });
    }

    @WCRUser
    @Override
    public void open(String userName, String docVersionID)
    {
        // A malformed ID is rejected before any context is set up or any permission is checked.
        if (!IdGenerator.isIDFormat(docVersionID)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
                    "Invalid Document version ID parameter");
        }
        EjbSetup.withContextNoReturn((ctx, setupUtil) -> {
            setupUtil.validateDocVersionCombined(userName, docVersionID, Permission.DOWNLOAD);

            DocTaskMgrDB docTaskMgrDB = new DocTaskMgrDB();
            DocTask docTask = docTaskMgrDB.findByDocVersionID(ctx, docVersionID);

            if(docTask!=null && docTask.getStatusID().equalsIgnoreCase("00001_0000000002"))
                throw new WebCenterRemoteException(PageListErrorTags.PAGELIST_CANNOT_DOWNLOAD_PROCESS_ONGOING);

            pagelist = pagelistbean.downloadPDFLocal(ctx, docVersionID);
        });
    }

    /**
     * Opens the inputstream and returns it. Remember to close the Reader since the stream is still opened
     *
     * @return the inputstream of the file
     */
    @Override
    protected InputStream getInputStream() throws FileDoesNotExistException
    {
        // Called lazily by GenericReaderBean on the first read, so one of the open methods must
        // have set pagelist before that.
        return this.pagelist.openInputStream();
    }

    /**
     * Close the reader.
     */
    @Remove
    @Override
    public void close() throws WebCenterRemoteException
    {
        // The stream is closed first so the file is no longer being read when it is deleted.
        super.close();
        if (pagelist != null) {
            pagelist.delete();
        }
    }
}
