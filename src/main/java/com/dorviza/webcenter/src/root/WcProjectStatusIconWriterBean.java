package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.ejb.util.auth.TrackLog;
import com.dorviza.webcenter.icons.IconWorkerBean;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.util.logging.Logger;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Remove;
import jakarta.ejb.Stateful;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * This Stateful Session Bean Class executes file access operations for WebCenter related Icons.
 * 
 */
@Stateful(mappedName = "webcenter/ejb/WcProjectStatusIconWriter")
@LocalBean
@Remote(WcProjectStatusIconWriter.class)
@TransactionManagement(value=TransactionManagementType.BEAN)
public class WcProjectStatusIconWriterBean extends FileWriterHelper implements WcProjectStatusIconWriter {

    /**
     * Initialize the log.
     */
    private static final Logger log = LogMgr.getLogger(WcProjectStatusIconWriterBean.class);

    
    /**
     * This name is passed to the worker and to the helper methods for their error reporting.
     */
    private static final String _beanNameOnError = "WcProjectStatusIconWriterBean";

    protected transient String _statusID = null;
    /**
     * Setup utility class to setup Environment
     */
    private EjbSetup _setupUtil = new EjbSetup();

    private boolean fileHasSameContent=false;
    

    public enum IconType {
        TaskType,
        TaskStatus,
        ProjectStatus
    }
    
    //************* EJBs *******************
    
    @EJB
    private IconWorkerBean workerBean;
    
    @EJB
    protected WcStatusesIconsGalleryCacheHelpBean wcStatusesIconsGalleryCacheHelpBean;
   
    @EJB
    protected WcStatusesIconsGalleryReaderBean wcStatusesIconGalleryReaderBean;
    
    
    @Override
    public boolean open( String userIdentity, String fileName) throws WebCenterRemoteException {
        // Validation on parameters
        UserIdUtils.userIdCheck(userIdentity);
        
        // On failure false is returned and _file and _thumbnailFileName keep their previous
        // values. They are set only after a successful open.
        File result = workerBean.open(fileName, _beanNameOnError);
        if (result==null){
            return false;
        }
        _thumbnailFileName = fileName;
        _file = result;
        return true;
    }

    /**
     * Write to the Task (or status) Icon file
     *
     * @param bytesToWrite The buffer to be written
     * @param numberOfBytes The number of bytes to write
     */
    @TrackLog ("FINER")
    @Override
    public void write(byte[] bytesToWrite, int numberOfBytes) throws WebCenterRemoteException {
        
        // Delegates to the helper, which takes the bean name for its error reporting.
        write(bytesToWrite, numberOfBytes, _beanNameOnError);
    }

    @Remove
    @Override
    public String close() throws WebCenterRemoteException {
        // Force cache update.
        wcStatusesIconsGalleryCacheHelpBean.setNewTimestamp();
        return close(_beanNameOnError);
    }

    /**
     * Icons are kept only as files, so there is nothing to write to the database.
     */
    @Override
    protected void writeInDB(AppContext ctx) throws Exception {
        // Nothing to write in the database.
    }
}
