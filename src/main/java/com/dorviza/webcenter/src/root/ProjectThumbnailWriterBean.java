package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.ejb.util.auth.TrackLog;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.logging.Level;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Remove;
import jakarta.ejb.Stateful;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import javax.naming.NamingException;

/**
 * Stateful session: open creates the intermediary file, write appends to it, and close stores the
 * file and reindexes the project.
 */
@Stateful (mappedName="webcenter/ejb/ProjectThumbnailWriter")
@LocalBean
@Remote(ProjectThumbnailWriter.class)
@TransactionManagement(value=TransactionManagementType.BEAN)
public class ProjectThumbnailWriterBean extends FileWriterHelper implements ProjectThumbnailWriter {

	private static final String _beanNameOnError = "ProjectThumbnailWriterBean";
	
	// These fields are kept for close and writeInDB, which run in later calls of the same session.
	private String _projectID = null;
	protected boolean _isFileBlob = false;
	protected boolean _isProjectThumbnailBlobExist = false;
	protected transient ProjectThumbnailStorage _projThumbnailBlobObject = null;
	protected ProjectThumbnailStorageDB storageDB = new ProjectThumbnailStorageDB();
	protected Project _project=null;
	
	@EJB
	private IndexModifierBean indexModifier;
	
	/**
	 * Opens a Project Thumbnail Writer session for the given Project and Project 
	 * Thumbnail Extension.  The extension is used to create an intermediary 
	 * Thumbnail file only.
	 * 
	 * @param projectID The ID of the Project for which a Project 
	 * Thumbnail is added.
	 * @param thumbnailExt The desired extension of the Project Thumbnail to write.
	 * @throws WebCenterRemoteException
	 *      If the user does not have the necessary access to the 
	 *      specified Project, or if any other application specific failure occurs.
	 */
	public void open (String userIdentity, String projectID, String thumbnailExt)
		throws WebCenterRemoteException {
		
		if ((null == userIdentity) || (0 == userIdentity.length())) {
			throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", 
				"Invalid User Identity parameter");
		}
		if ((null == projectID) || (0 == projectID.length())) {
			throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", 
				"Invalid Project ID parameter");
		}
		if ((null == thumbnailExt) || (0 == thumbnailExt.length())) {
			throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", 
				"Invalid Thumbnail Extension parameter");
		}
		
		_projectID = projectID;
		try {
			_setupUtil.setupEnvironment();
			_setupUtil.setupWebCenterContext();
			_project = new Project();
			ProjectDB _projectDB = new ProjectDB();
			_projectDB.load(_setupUtil.getWebCenterContext(), projectID, _project);
			// Writing requires project manager rights on this project. A failure throws before any
			// temporary file is created.
			_setupUtil.validateProjectMgr(userIdentity, projectID, (short) 3, _project);
			_isFileBlob=_setupUtil.getWebCenterContext().isFileBlob();
			if(_isFileBlob) {
				// Checked during open so writeInDB can choose between updating the existing
				// storage record and inserting a new one.
				_isProjectThumbnailBlobExist=storageDB.isProjectThumbnailExist(_setupUtil.getWebCenterContext(),projectID,true);
			}
		} catch (WebCenterRemoteException ex) {
			throw ex;
		} catch (SQLException ex) {
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
		} catch (NamingException ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "DocumentThumbnailWriterBean", "open", ex.getMessage());
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
		} catch (Exception ex) {
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
		} finally {
			_setupUtil.releaseConnections(); //don't leave the user connection open!
		}
		
		try {
			File dir = new File( _setupUtil.getWebCenterContext().getThumbnailDir());
			if(!dir.exists()) {
				dir.mkdirs();
			}
			StringBuffer buf = new StringBuffer();
			// Makes sure the suffix has a leading dot, so "png" and ".png" both give names like
			// "ptn_<random>.png".
			if ('.' != thumbnailExt.charAt(0)) {
				buf.append(".");
			}
			buf.append(thumbnailExt);
			// createTempFile picks a unique name, so sessions writing to the same directory do not
			// overwrite each other.
			_file = File.createTempFile("ptn_", buf.toString(), dir);
		} catch (IOException ex) {
			LogMgr.getLogger().logp(Level.SEVERE, _beanNameOnError, "open", ex.getMessage());
			throw new WebCenterRemoteException("THUMBNAILCREATIONEXCEPTION_TAG", ex.getMessage());
		} catch (Exception ex) {
			LogMgr.getLogger().logp(Level.SEVERE, _beanNameOnError, "open", ex.getMessage());
			throw new WebCenterRemoteException("THUMBNAILCREATIONEXCEPTION_TAG", ex.getMessage());
		}
	}

	/**
	 * Writes (up to) the given number of bytes from the given array to the 
	 * intermediary Thumbnail file associated with the current session.
	 * 
	 * @param bytesToWrite A byte array containing the bytes to write.
	 * @param numberOfBytes The number of bytes to write.
	 * @throws WebCenterRemoteException
	 *     On an application specific failure.
	 */
	@TrackLog ("FINER")
	public void write(byte[] bytesToWrite, int numberOfBytes) throws WebCenterRemoteException {
		write(bytesToWrite,numberOfBytes,_beanNameOnError);
	}

	/**
	 * Releases all used resources and updates the search index for the Project.
	 * 
	 * @return The result of closing the intermediary Thumbnail file.
	 * @throws WebCenterRemoteException
	 *      On an application specific failure.
	 */
	@Remove
	public String close() throws WebCenterRemoteException {
		// The file is closed and stored before the search index is updated. Index failures other
		// than IllegalArgumentException are only logged, so close still returns its result.
		String retval = close(_beanNameOnError);
		try {			
			_setupUtil.setupWebCenterContext();
			indexModifier.updateProject(_setupUtil.getWebCenterContext(), _projectID, false, false);
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());			
		}catch(Exception e) {
			LogMgr.getLogger().logp(Level.SEVERE, "ProjectTMBean", "save",e.getMessage());
		}finally {
			_setupUtil.releaseConnections();
		}
        return retval;
	}
	
	@Override
	protected void writeInDB(AppContext ctx) throws Exception{
		ProjectDB projectDB = new ProjectDB();
		projectDB.setProjectThumbnail(ctx,_projectID, _thumbnailFileName);
		if (!_isFileBlob) {
			return;
		}
		if (_isProjectThumbnailBlobExist) {
			ProjectThumbnailStorage obj = storageDB.loadProjectThumbnail(ctx, _projectID, true);
			obj.setThumbnailUrl(_thumbnailFileName);
			storageDB.update(ctx, obj);
			storageDB.updateImage(ctx,"proj_folder_thumbnail_storage","File_Blob",obj.getObjectID(), _file);
		} else {
			ProjectThumbnailStorage obj = new ProjectThumbnailStorage();
			obj.setProjectID(_projectID);
			obj.setThumbnailUrl(_thumbnailFileName);
			String thumbStoreID = ctx.getIdGenerator().getNextProjFolderThumbnailIndex(ctx.getSiteID());
			storageDB.insertImage(ctx,thumbStoreID, obj, _file);			
		}
	}
}
