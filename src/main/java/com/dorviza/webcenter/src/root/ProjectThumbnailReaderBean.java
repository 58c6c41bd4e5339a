package com.dorviza.webcenter.src.root;

import com.dorviza.util.Bytes;
import com.dorviza.webcenter.ejb.util.auth.TrackLog;
import com.dorviza.webcenter.log.LogMgr;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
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

/**
 * Stateful session bean. The open file stream lives across calls, so open, then read or
 * continuesRead, then close must all come from the same client session.
 */
@Stateful (mappedName="webcenter/ejb/ProjectThumbnailReader")
@LocalBean
@Remote (ProjectThumbnailReader.class)
@TransactionManagement(value=TransactionManagementType.BEAN)
public class ProjectThumbnailReaderBean extends FileReaderHelper implements ProjectThumbnailReader {
	
	private static final String _beanNameOnError = "ProjectThumbnailReaderBean";
	// Set only when getProjectThumbnailFile has to load the thumbnail from database storage.
	private ProjectThumbnailStorage _storageObject = null;
	
	/**
	* Loads the given Project and prepares a session for reading its thumbnail file.
	* 
	* @throws WebCenterRemoteException
	*      On an application specific failure, if the user does not have the 
	*      necessary access rights, etc.
	*/
	public String open (String userIdentity, String projectID)
		throws WebCenterRemoteException {
		
		if ((null == userIdentity) || (0 == userIdentity.length())) {
			throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", 
				"Invalid User Identity parameter");
		}
		if ((null == projectID) || (0 == projectID.length())) {
			throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", 
				"Invalid Project ID parameter");
		}
		
		// load fills this Project in place. The overload below then checks access and opens the
		// file.
		Project project = new Project();
		ProjectDB projectDB = new ProjectDB();
		try {
			_setupUtil.setupEnvironment();
			_setupUtil.setupWebCenterContext();
			projectDB.load(_setupUtil.getWebCenterContext(), projectID, project);
		} catch (NamingException ex) {
			_setupUtil.releaseConnections();
			LogMgr.getLogger().logp(Level.SEVERE, _beanNameOnError, "open", ex.getMessage());

			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
		} catch (Exception x) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", x.getMessage());
		}
		finally {
			_setupUtil.releaseConnections();
		}
		
		// Access checks and stream opening are delegated so both open variants share them. Returns
		// the thumbnail file name, or null when there is no file.
		return open(userIdentity,project);
	}
	
	// Reads the first chunk of a new thumbnail stream. Returns null when the project has no
	// encoded thumbnail URL or no file can be produced.
	public byte[] openAndRead(Project project, int nrBytes) throws WebCenterRemoteException {
		// Any earlier stream is closed first so reading restarts at byte 0. A failing close is
		// only printed, and the field is cleared either way.
		if (_fileStream != null){
			try {
				_fileStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			_fileStream = null;
		}
		
		if (null == project.getEncodedThumbnailUrl()) {
			return null;
		}
		if ( project.getEncodedThumbnailUrl().length() == 0 ) {
			return null;
		}
		
		try {
			_setupUtil.setupEnvironment();
			_setupUtil.setupWebCenterContext();
			// This must be read before getProjectThumbnailFile, which uses it to decide whether a
			// missing file is restored from the database.
			_isFileBlob=_setupUtil.getWebCenterContext().isFileBlob();
			String thumbFileName = getProjectThumbnailFile(project);
			if (thumbFileName == null || thumbFileName.length() <= 0) {
				if (_fileStream != null) {
					_fileStream.close();
					_fileStream = null;
				}
				return null;
			}
			_fileStream = new FileInputStream(thumbFileName);
			return readBytes(nrBytes);
		} catch (WebCenterRemoteException ex) {
			// Both branches report CONNECTIONFAILURE_TAG, so the tag of a caught
			// WebCenterRemoteException is replaced here.
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
		} catch (Exception ex) {
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
		}
		finally {
			_setupUtil.releaseConnections();
		}
	}
	
	// Returns null once the stream has hit end of file or a short read has closed it. The client
	// treats that as the end of the thumbnail.
	public byte[] continuesRead(int nrBytes) throws WebCenterRemoteException {
		if (_fileStream != null) {
			return readBytes(nrBytes);
		}
		return null;
	}
	
	/**
	 * Opens a session for reading a copy of the Project Thumbnail.
	 * 
	 * @return The name of the Project Thumbnail file.
	 * @throws WebCenterRemoteException
	 *      On an application specific failure, if the user does not have the 
	 *      necessary access rights, etc.	 
	 */
	public String open (String userIdentity, Project project) throws WebCenterRemoteException {
		if ((null == userIdentity) || (0 == userIdentity.length())) {
			throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", 
				"Invalid User Identity parameter");
		}
		
		if (null == project) {
			throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", 
				"Invalid Project parameter");
		}
		
		try {
			_setupUtil.setupEnvironment();
			_setupUtil.setupWebCenterContext();
			// Only a loaded project is checked for being a template. An unloaded one is validated
			// as an ordinary project.
			boolean isTemplate = false;
			if (project.isLoaded()) {
				TemplateDB templateDB = new TemplateDB();
				isTemplate = templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(), project.getObjectID());
			}
			if(isTemplate) {
				_setupUtil.validateProjectMgr(userIdentity);
			}
			else {
				_setupUtil.validateProject(userIdentity, project.getObjectID(), (short) 1);
			}
		} catch (WebCenterRemoteException ex) {
			_setupUtil.releaseConnections();
			throw ex;
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			try {
				if (null != _fileStream) {
					_fileStream.close();
					_fileStream = null;
				}
			} catch (IOException ex2) {
				LogMgr.getLogger().logp(Level.SEVERE, _beanNameOnError, "open", ex2.getMessage());
			}
			throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
		} catch (NamingException ex) {
			_setupUtil.releaseConnections();
			LogMgr.getLogger().logp(Level.SEVERE, _beanNameOnError, "open", ex.getMessage());
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
		} catch (Exception x) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", x.getMessage());
		}
		
		//try to load the Thumbnail in a temporary file to be streamed to the client
		String thumbFileName = null;
		try {
			// The context is still set up here, because the validation try above releases
			// connections only on failure.
			_isFileBlob=_setupUtil.getWebCenterContext().isFileBlob();
			if (project.isLoaded()){
				thumbFileName = getProjectThumbnailFile(project);
				// With no file, no stream is opened and the returned name is null.
				if (thumbFileName != null && thumbFileName.length() > 0) {
					if (null != _fileStream) {
						_fileStream.close();
						_fileStream = null;
					}
					_fileStream = new FileInputStream(thumbFileName);
				}			
			}
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
		} catch(Exception ex) {
			try {
				if (null != _fileStream) {
					_fileStream.close();
					_fileStream = null;
				}
			} catch (IOException ex2) {
				LogMgr.getLogger().logp(Level.SEVERE, _beanNameOnError, "open", ex2.getMessage());
			}
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
		} finally {
			_setupUtil.releaseConnections();
		}
		
		//returns the Thumbnail file name to be read
		return thumbFileName;
	}
	
	/**
	 * Reads (up to) the given number of bytes from the file stream associated with the
	 * current ProjectThumbnailReader session.
	 * 
	 * @param numBytesToGet The maximum number of bytes to read.
	 * @return The bytes read.
	 * @throws WebCenterRemoteException
	 *      On an application specific failure.
	 */
	@TrackLog("FINER")
	public byte[] read(int numBytesToGet) throws WebCenterRemoteException {
		return read(numBytesToGet,_beanNameOnError);
	}

	/**
	 * Releases all associated resources and ends the session.
	 * 
	 *  @throws WebCenterRemoteException
	 *      On an application specific failure.
	 */
	@Remove
	public void close() throws WebCenterRemoteException {
		close(_beanNameOnError);
	}
	
	// A full buffer is returned as is. A short read counts as end of file: the bytes read are
	// copied, the stream is closed, and the next call returns null. Example: with 4096 requested
	// and a 10000-byte file, calls return 4096, 4096, 1808 bytes, then null.
	private byte[] readBytes(int numBytesToGet) throws WebCenterRemoteException {
		byte[] retval = null;
		byte[] temparray = null;
		int bytesread = 0;
		
		try {
			// A count of zero or less, or no open stream, returns null without reading.
			if ((0 < numBytesToGet) && (null != _fileStream)) {
				//create a temporary byte array of the requested size to store the bytes
				temparray = new byte[numBytesToGet];
				//read from the File Input Stream
				bytesread = _fileStream.read(temparray);
				//check if any byte(s) was/were actually read
				if (-1 == bytesread) {
					//all bytes were already read from the buffer
					//retval is already initialized to null
				} else if (bytesread != numBytesToGet) {
					// return only the actually read bytes in a newly allocated byte array
					retval = Bytes.copy(temparray, 0, bytesread);
					_fileStream.close(); // close the file stream
					_fileStream = null;
				} else {
					//temparray is filled with the requested number of bytes
					retval = temparray;
				}
			}
		} catch (IOException ex) {
			try {
				if (null != _fileStream) {
					_fileStream.close();
					_fileStream = null;
				}
			} catch (IOException ex2) {
				LogMgr.getLogger().logp(Level.SEVERE, _beanNameOnError, "read", ex2.getMessage());
			}
			LogMgr.getLogger().logp(Level.SEVERE, _beanNameOnError, "read", ex.getMessage());
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
		}
		
		return retval;
	}
	
	// Returns the path of the thumbnail cached in the thumbnail directory. If no file is there and
	// blob storage is on, the stored blob is written to that path first. Returns null when there
	// is no URL, no stored record, or blob storage is off.
	protected String getProjectThumbnailFile(Project project)
		throws FileNotFoundException, IOException, SQLException, Exception {
				
		if (null == project.getEncodedThumbnailUrl()){
			return null;
		}
		if ( project.getEncodedThumbnailUrl().length() == 0 ){
			return null;
		}
		
		ProjectThumbnailStorageDB storeDB = new ProjectThumbnailStorageDB();
		File dir = new File(_setupUtil.getWebCenterContext().getThumbnailDir());
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The encoded URL is used as the file name, so it also serves as the cache key inside the
		// directory.
		File tmpFile=new File(dir,project.getEncodedThumbnailUrl());
		if (tmpFile.exists()) {
			return tmpFile.getPath();
		}
		else if (_isFileBlob) {
			boolean applyDeletedFlag = true;
			_storageObject = storeDB.loadProjectThumbnail(_setupUtil.getWebCenterContext(), project.getObjectID(), applyDeletedFlag);
			if (_storageObject != null && _storageObject.isLoaded()) {
				storeDB.loadBlobIntoFile(_setupUtil.getWebCenterContext(),"proj_folder_thumbnail_storage", "File_Blob", _storageObject.getObjectID(), tmpFile.getPath());
				return tmpFile.getPath();
			}
			return null;
		}
		else{
			return null;
		}
	}

}
