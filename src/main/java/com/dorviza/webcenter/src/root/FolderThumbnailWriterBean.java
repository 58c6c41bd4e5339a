/*
 * Receives a folder thumbnail from a remote client in three steps. open validates the arguments,
 * checks that the folder belongs to the given project, checks the caller's manager rights, and
 * creates an empty temp file in the thumbnail directory. write appends chunks to that file through
 * the inherited helper. The inherited close flushes the file and runs writeInDB inside one
 * database transaction. writeInDB depends on the state set by open (_folderID, _project, the blob
 * flags and _file), so open must come before write and close.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.ejb.util.auth.TrackLog;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.logging.Level;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Remove;
import jakarta.ejb.Stateful;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import javax.naming.NamingException;

@Stateful(mappedName="webcenter/ejb/FolderThumbnailWriter")
@LocalBean
@Remote(FolderThumbnailWriter.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class FolderThumbnailWriterBean
extends FileWriterHelper 
implements FolderThumbnailWriter { 

	private static final String _beanNameOnError = "FolderThumbnailWriterBean";
	

	private transient String _folderID = null;
	
	/**
	 * Read from the context in open; when false, writeInDB stops after storing the file name on
	 * the folder.
	 */
	protected transient boolean _isFileBlob = false;
	
	/**
	 * Checked in open only when blob storage is on; it makes writeInDB update the existing storage
	 * row instead of inserting a new one.
	 */
	protected transient boolean _isFolderThumbnailBlobExist = false;

	protected transient FolderThumbnailStorage _folderThumbnailBlobObject = null;
	
	protected Folder _folder = null;
	
	protected Project _project = null;
	


	public void open(String userIdentity, String projectID, String folderID,
			String thumbnailExt) throws WebCenterRemoteException {
        if (null == userIdentity || 0 == userIdentity.length()) {
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG",	"Invalid User Identity parameter");
        }
        if (null == projectID || 0 == projectID.length())
        {
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG",	"Invalid Project ID parameter");
        }
        if (null == folderID || 0 == folderID.length())
        {
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG",	"Invalid Folder ID parameter");
        }
        if (null == thumbnailExt || 0 == thumbnailExt.length()) {
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG",	"Invalid Thumbnail Extension parameter");
        }	
        // Kept for writeInDB, which runs later during close and receives no folder ID of its own.
        this._folderID = folderID;
        
		try {
			_setupUtil.setupEnvironment();
	        _setupUtil.setupWebCenterContext();
	        
	        _folder = new Folder();
	        FolderDB folderDB = new FolderDB();
	        _project = new Project();
	        ProjectDB projectDB = new ProjectDB();
	        
	        folderDB.load(_setupUtil.getWebCenterContext(), folderID, _folder);
	        
	        // A folder from another project is rejected with the same message as a bad folder ID.
	        if (!projectID.equals(_folder.getProjectID()))
	        {
	            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG",	"Invalid Folder ID parameter");
	        }
	        
	        projectDB.load(_setupUtil.getWebCenterContext(), _folder.getProjectID(), _project);
	        

	        _setupUtil.validateProjectMgr(userIdentity, projectID, (short) 3, _project);
	        
			_isFileBlob = _setupUtil.getWebCenterContext().isFileBlob();
			
	        // The blob row lookup is needed only when file contents live in the database.
	        if(_isFileBlob)
	        {
				FolderThumbnailStorageDB storageDB = new FolderThumbnailStorageDB();
		        
				_isFolderThumbnailBlobExist = 
					storageDB.isFolderThumbnailExist(_setupUtil.getWebCenterContext(),_folderID, true);
	        }
		}
        catch (WebCenterRemoteException e) {
        	// Every catch in this block releases connections itself, because the rethrow skips the
        	// second try block and its finally.
        	_setupUtil.releaseConnections();
        	throw e;
		}
        catch (SQLException e) {
        	_setupUtil.releaseConnections();
        	throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", e.getMessage());
		} 
        catch (NamingException e) {
        	_setupUtil.releaseConnections();
        	LogMgr.getLogger().logp(Level.SEVERE, "DocumentThumbnailWriterBean", "open", e.getMessage());
        	throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", e.getMessage());			
		}
        catch (Exception e) {
        	_setupUtil.releaseConnections();
        	LogMgr.getLogger().logp(Level.SEVERE, "DocumentThumbnailWriterBean", "open", e.getMessage());
        	throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", e.getMessage());
		}		

		// Connections are released in the finally below whether or not the temp file is created;
		// close sets up the environment again before writing to the database.
		try {
    		File dir = new File(_setupUtil.getWebCenterContext().getThumbnailDir());
			if(!dir.exists())
			{
				dir.mkdirs();
			}

			// ...... now create temp file for the thumbnail
			StringBuffer buf = new StringBuffer();
			// The extension is normalised to start with a dot, so "png" and ".png" both become
			// ".png". charAt(0) cannot fail because an empty extension was rejected above.
			if ('.' != thumbnailExt.charAt(0))
				buf.append(".");
			buf.append(thumbnailExt);
			
			// The temp file gets a unique name such as ftn_ plus a random part plus the extension.
			// The inherited write opens its stream on the first call.
			_file = File.createTempFile("ftn_", buf.toString(), dir);
			
		} catch (IOException ex) {
			throw new WebCenterRemoteException("THUMBNAILCREATIONEXCEPTION_TAG", ex.getMessage());
		}
		catch (Exception ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "FolderThumbnailWriterBean", "open", ex.getMessage());
			throw new WebCenterRemoteException("THUMBNAILCREATIONEXCEPTION_TAG", ex.getMessage());
		} finally {
			_setupUtil.releaseConnections();
		}
	}
	
	
    @TrackLog(value="FINER")
	public void write(byte[] bytesToWrite, int numberOfBytes) 
	throws WebCenterRemoteException {
       super.write(bytesToWrite, numberOfBytes
                ,_beanNameOnError);
	}

	

    @Remove
	public String close() throws WebCenterRemoteException {
		// Returns the temp file's name, which writeInDB stores as the folder thumbnail. Because of
		// @Remove, the bean instance ends after this call.
		return super.close(_beanNameOnError);
	}
	
    
    /**
     * Method writes thumbnail in database.
     * 
     * @param ctx AppContext object from EjbSetup class 
     * @throws WebCenterRemoteException exception being thrown
     * @throws SQLException exception being thrown
     * @throws IllegalStateException exception being thrown
     * @throws FileNotFoundException exception being thrown
     * @throws IOException exception being thrown
     */
	@Override
	protected void writeInDB(AppContext ctx) throws Exception {
		
		FolderDB folderDB = new FolderDB();
		// Runs before the blob check, so the folder record gets the file name in both storage
		// modes.
		folderDB.setThumbnail(ctx, _folderID, _thumbnailFileName);

		/* if files are not stored as blobs in the database
		   then we are done; _thumbnailFileName has already been set */
		if (!_isFileBlob)
			return;
		
		/* create entry in the db */
		FolderThumbnailStorageDB storageDB = new FolderThumbnailStorageDB();
		
		if(_isFolderThumbnailBlobExist)
		{
			// Reuses the existing storage row. Its URL is updated and its blob is then overwritten
			// with the file's contents.
			FolderThumbnailStorage obj = storageDB.loadFolderThumbnail(ctx, 
					_project.getObjectID(), _folderID, true);
	
        	obj.setThumbnailUrl(_thumbnailFileName);
        	
			storageDB.update(ctx, obj);
			  
			storageDB.updateImage(ctx, "proj_folder_thumbnail_storage", "File_Blob", 
					obj.getObjectID(), _file);
		}
		else
		{
			FolderThumbnailStorage obj = new FolderThumbnailStorage();
			obj.setProjectID(_project.getObjectID());
			obj.setFolderID(_folderID);
        	obj.setThumbnailUrl(_thumbnailFileName);
			
			// No row exists yet, so a new storage ID is taken from the site's ID generator and the
			// row is inserted together with the image.
			String thumbStoreID = ctx.getIdGenerator().getNextProjFolderThumbnailIndex(ctx.getSiteID());
			
			storageDB.insertImage(ctx, thumbStoreID, obj, _file);
		}

	}
}
