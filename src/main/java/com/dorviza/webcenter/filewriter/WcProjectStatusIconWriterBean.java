/*
 * Stateful bean that writes a project status icon file. open checks the caller's identity and gets
 * the target File from IconWorkerBean; getOutputStream writes to that file; close sets a new
 * gallery cache timestamp before the superclass close. The icon field links open to
 * getOutputStream, so open must have returned true before writing.
 */
package com.dorviza.webcenter.filewriter;

import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.icons.IconWorkerBean;
import com.dorviza.webcenter.src.root.WcStatusesIconsGalleryCacheHelpBean;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Remove;
import jakarta.ejb.Stateful;
import jakarta.ejb.StatefulTimeout;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

@Stateful (name="WcProjectStatusIconWriter")
@StatefulTimeout( unit=TimeUnit.SECONDS, value= 240L )
@LocalBean
@Remote(WcProjectStatusIconWriter.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class WcProjectStatusIconWriterBean extends GenericWriterBean implements WcProjectStatusIconWriter {
    public static enum IconType{ TaskType, TaskStatus, ProjectStatus };

    private File icon;
    
    @EJB
    protected WcStatusesIconsGalleryCacheHelpBean wcStatusesIconsGalleryCacheHelpBean;
    @EJB
    private IconWorkerBean workerBean;

    /** 
     * @see WcProjectStatusIconWriter#open(String, String);
     */
    @Override
    public boolean open(String userIdentity, String fileName ) throws WebCenterRemoteException {
        // The identity check runs before the file is resolved; whatever it throws ends open.
        UserIdUtils.userIdCheck(userIdentity);

        // A null from the worker makes open return false and leaves icon null.
        this.icon = workerBean.open( fileName );
        if(icon == null) {
            return false;
        }
        return true;
    }
    
    @Override
    @Remove
    public void close() {
    	// we execute it here because the file is not yet updated during open()
    	wcStatusesIconsGalleryCacheHelpBean.setNewTimestamp();
        super.close();
    }
    
    @Override
    protected OutputStream getOutputStream() throws FileNotFoundException {
    	// FileOutputStream creates the file or truncates an existing one, so the old icon content
    	// is gone as soon as the stream opens.
    	return new FileOutputStream( icon );
    }
    
    // Left empty: this bean adds no work for a persist failure, for persisting or for freeing
    // resources.
    @Override
    protected void onPersistFailure(AppContext ctx) { }

    @Override
    protected void persistData(AppContext ctx) {  }

    @Override
    protected void freeResources() { }

}
