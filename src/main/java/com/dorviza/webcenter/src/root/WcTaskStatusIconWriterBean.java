package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.ejb.util.auth.TrackLog;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Remove;
import jakarta.ejb.Stateful;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * Repsonsible for writting in status icon file
 */
@Stateful (mappedName= "webcenter/ejb/WcTaskStatusIconWriter")  
@LocalBean
@Remote(WcTaskStatusIconWriter.class)
@TransactionManagement(value=TransactionManagementType.BEAN)
public class WcTaskStatusIconWriterBean extends FileWriterHelper implements WcTaskStatusIconWriter  {
	
	private static final String _beanNameOnError = "WcTaskStatusIconWriterBean";
	
	/** The status whose icon is written */
    protected transient String _statusID = null;    
	
	/**
	 * Contains wc status BS functionality
	 */
	@EJB
	protected WcStatusesIconsGalleryCacheHelpBean wcStatusesIconsGalleryCacheHelpBean;
		
	@Override
	public void open(String userIdentity, String statusID, String fileName) throws WebCenterRemoteException {
		// Identity and both parameters are checked before any environment setup, so bad input
		// throws without opening connections.
		UserIdUtils.userIdCheck(userIdentity);
        
		if (null == statusID || 0 == statusID.length())
			throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid status ID parameter");
		
		if (null == fileName || 0 == fileName.length())
			throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid image file name parameter");
		
		_thumbnailFileName = fileName;
        _statusID = statusID;
        
		// set up environment and check if task management license is available
		// exceptions are thrown to client as anticipated
        try {
        	_setupUtil.setupEnvironment();
        	_setupUtil.setupWebCenterContext();
        } catch (Exception ex) {
        	// set up of connection has occurred, release it
        	_setupUtil.releaseConnections();
        	// release, log, and transform to throwable exception
        	LogMgr.getLogger().logp(Level.SEVERE, _beanNameOnError, "open", ex.getMessage());
        	throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
         }
			
        // The license is checked only after the context exists. A WebCenterRemoteException is
        // rethrown unchanged so the client keeps its original tag, and anything else becomes
        // UNKNOWNEXCEPTION_TAG.
        try {      	
			_setupUtil.validateTaskManagementLicense();
		} catch (WebCenterRemoteException ex) {
			// setup of connection occurred, release it before re-throwing exception
			_setupUtil.releaseConnections();
			// throw exception to client in the anticipated way
			throw ex;
		} catch (Exception ex) {
			// setup of connection occurred, release it before re-throwing exception
			_setupUtil.releaseConnections();
			// transform throwable to remote application exception
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
		}
        
        // Connections opened by the setup calls are released in the finally block whatever happens
        // here; the two blocks above release them themselves because they throw before reaching
        // this point.
        try {
	    	WcStatus status = new WcStatus();
	
	    	WcStatusDB statusDB = new WcStatusDB();
	    	statusDB.load(_setupUtil.getWebCenterContext(), _statusID, status);
	    	
	    	if (status.isLoaded()) {
	    		File dir = new File(_setupUtil.getWebCenterContext().getWcstatusesDir());
				if (!dir.exists()) {
					dir.mkdirs();
				}

				// we have a name of icon file to create
				_file = new File(dir, status.getIconName());
	    	}
        } catch (IllegalArgumentException ex) {
        	throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
        } catch (IOException ex) {
        	LogMgr.getLogger().logp(Level.SEVERE, _beanNameOnError, "open", ex.getMessage());
        	throw new WebCenterRemoteException("THUMBNAILCREATIONEXCEPTION_TAG", ex.getMessage());
        } catch (Exception ex) {
        	LogMgr.getLogger().logp(Level.SEVERE, _beanNameOnError, "open", ex.getMessage());
        	throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
		} finally {
			// release connections
			_setupUtil.releaseConnections();
		}
	}
	
	@TrackLog("FINER")
	@Override
	public void write(byte[] bytesToWrite, int numberOfBytes) throws WebCenterRemoteException {
		write(bytesToWrite, numberOfBytes, _beanNameOnError);
	}
	
	@Remove
	@Override
	public String close() throws WebCenterRemoteException {
		// The cache timestamp is refreshed before the base close runs, so the icon gallery cache
		// sees a new timestamp even if that close then throws.
		wcStatusesIconsGalleryCacheHelpBean.setNewTimestamp();
		return close(_beanNameOnError);
	}

	// A status icon gets no database record, so the bytes written reach only the file.
	@Override
	protected void writeInDB(AppContext ctx) throws Exception {
	}
}
