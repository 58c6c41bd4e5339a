/*
 * Deletes one status icon file from the WebCenter statuses directory for an administrator. When
 * the delete succeeds, it tells the gallery cache helper bean to take a new timestamp.
 * removeIconFromFileStore first checks the identity, then sets up the environment and context and
 * validates administrator rights, then confines the target path to the statuses directory before
 * deleting. After setup, connections are released on both the failure and the normal path.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.nio.file.Path;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.EJB;
import jakarta.ejb.EJBException;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * Bean class implementation to delete a status icon file from the file store.
 */
@Stateless(mappedName = "webcenter/ejb/StatusIconFromGalleryRemoverTM")
@LocalBean
@Remote(StatusIconFromGalleryRemoverTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class StatusIconFromGalleryRemoverTMBean implements StatusIconFromGalleryRemoverTM {
	 private static final Logger log = LogMgr.getLogger(StatusIconFromGalleryRemoverTMBean.class);
	 private static final String _beanNameOnError = "StatusIconFromGalleryRemoverTM";
	 protected transient EjbSetup _setupUtil = new EjbSetup();
	 // Notified of a new timestamp whenever an icon is deleted
	 @EJB
	 protected WcStatusesIconsGalleryCacheHelpBean wcStatusesIconsGalleryCacheHelpBean;

	 /**
	   * Instantiates a new StatusIconFromGalleryRemoverTMBean instance
	   */
	 public StatusIconFromGalleryRemoverTMBean() {
	 }

	 /**
	   * PostConstruct method to setup the environment for the instance.
	   *
	   * @throws CreateException
	   */
	 @PostConstruct
	 public void ejbCreate() throws CreateException {
	     // A setup failure is printed to standard output and wrapped in an EJBException rather
	     // than a CreateException.
	     try {
	         _setupUtil.setupEnvironment();
	     } catch (Exception ex) {
	         System.out.println("While creating Bean " + ex.getMessage());
	         throw new EJBException(ex);
	     }
	 }
	 
	 @Override
	 public boolean removeIconFromFileStore(String userIdentity, String targetFile, String frontendDir) throws WebCenterRemoteException {
			boolean deletedInFS = false;
			File fileInFileStore;
			// A null or empty identity is rejected before any connection is opened, so there is
			// nothing to release yet.
			if (null == userIdentity || 0 == userIdentity.length()) {
				throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
			}
			
	        try{
	        	// The environment is set up again on each call, in addition to ejbCreate. Because
	        	// the generic catch below covers validateAdministrator, a rejected administrator
	        	// is also reported with CONNECTIONFAILURE_TAG.
	        	_setupUtil.setupEnvironment();
	            _setupUtil.setupWebCenterContext();
	    		EjbSetup.validateAdministrator(userIdentity);

	        } catch(Exception ex){
	        	// Released here because the finally block of the second try does not yet cover
	        	// this path.
	        	_setupUtil.releaseConnections();
	            log.logp(Level.SEVERE, "StatusIconFromGalleryRemoverTMBean", "removeIconFromFileStore", ex.getMessage());
	            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
	        }
			try {
				String statusesDir = _setupUtil.getWebCenterContext().getWcstatusesDir();
				fileInFileStore =  new File(statusesDir + File.separator + targetFile);
				// Normalizing both paths collapses ".." segments. For example, targetFile
				// "../x.png" ends up outside basePath and is rejected. An empty targetFile
				// resolves to basePath itself and is rejected by the equals check.
				Path basePath = new File(statusesDir + File.separator).toPath().toAbsolutePath().normalize();
				Path filePath = fileInFileStore.toPath().toAbsolutePath().normalize();
				if( ! filePath.startsWith(basePath) || filePath.equals(basePath)){
			 		log.logp(Level.SEVERE, "StatusIconFromGalleryRemoverTMBean", "removeIconFromFileStore", "Icon file to be deleted is not located in the statuses directory");
					throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid target file parameter");
				}
				if( ! fileInFileStore.exists()){
			 		log.logp(Level.SEVERE, "StatusIconFromGalleryRemoverTMBean", "removeIconFromFileStore", "Icon file to be deleted from filestore does not exist");
					throw new WebCenterRemoteException("FILENOTFOUNDEXCEPTION_TAG", "FILENOTFOUNDEXCEPTION_TAG");
				} else {
				    // File.delete reports failure by returning false rather than throwing. In that
				    // case the method returns false and the timestamp is left unchanged.
				    deletedInFS = fileInFileStore.delete();
				    if( deletedInFS ){
				    	wcStatusesIconsGalleryCacheHelpBean.setNewTimestamp();
				    }
				}
				return( deletedInFS );
			} catch (WebCenterRemoteException ex) {
					throw ex;
			} catch (Exception ex) {
			 		log.logp(Level.SEVERE, "StatusIconFromGalleryRemoverTMBean", "removeIconFromFileStore", ex.getMessage());
					throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
			} finally {
				_setupUtil.releaseConnections();
			}		
	 }
}
