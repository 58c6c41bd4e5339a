package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.ejb.util.auth.TrackLog;
import com.dorviza.webcenter.log.LogMgr;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.io.FileInputStream;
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
 * This is the Bean class for the FolderThumbnailReaderBean StatefulBean.
 */
@Stateful(mappedName="webcenter/ejb/FolderThumbnailReader")
@LocalBean
@Remote(FolderThumbnailReader.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class FolderThumbnailReaderBean 
extends FileReaderHelper
implements FolderThumbnailReader {
   	
	private static final String _beanNameOnError="FolderThumbnailReaderBean";
	
    /**
     * holds reference to folder thumbnail storage
     */      
   	private FolderThumbnailStorage _storageObject = null;
    
	
    /**
     * A remote client invokes the open method to prepare them for 
     * the process of reading the file.
     * @param userIdentity the user id for the user accessing the file system
     * @param projectID the project id where the folder resides
     * @param folderId the unique id for the folder whose thumbnail file will be read
     * @return thumbnail file name
     * @throws WebCenterRemoteException this exception is thrown if read() is called without open() having 
     * been called first.  In addition any errors with the file 
     * system can cause this exception
     */
    public String open(String userIdentity,String projectID
    		,String folderId)
                    throws WebCenterRemoteException {

        // Empty strings are rejected the same way as null.
        if (null == userIdentity || 0 == userIdentity.length())
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG",	"Invalid User Identity parameter");
        if (null == projectID || 0 == projectID.length())
        {
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG",	"Invalid Project ID parameter");
        }
        if (null == folderId || 0 == folderId.length())
        {
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG",	"Invalid Folder ID parameter");
        }
                
        try
        {
        	_setupUtil.setupEnvironment();
			_setupUtil.setupWebCenterContext();
			// The project access check comes first; if it fails, the same user may still read a
			// folder of a project template as a project manager.
			_setupUtil.validateProject(userIdentity,projectID,(short) 1);
        }
		catch (WebCenterRemoteException e)
		{
			try
			{
				// Fallback only: when the project is not a template, the original access error is
				// rethrown.
				TemplateDB templateDB = new TemplateDB();
				if(templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(),
						projectID))
				{
					_setupUtil.validateProjectMgr(userIdentity);
				}
				else
				{
					_setupUtil.releaseConnections();
					throw e;
				}
			}
	        catch (WebCenterRemoteException innerE) {
	        	_setupUtil.releaseConnections();
	        	throw innerE;
			}
	        catch (SQLException ex) {
	        	_setupUtil.releaseConnections();
	        	throw e;
			}
	        catch (Exception ex) {
	        	_setupUtil.releaseConnections();
	        	throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG",ex.getMessage());
			}
		}
        catch (SQLException e) {
        	_setupUtil.releaseConnections();
        	LogMgr.getLogger().logp(Level.SEVERE, "FolderThumbnailReaderBean", "open", e.getMessage());
        	throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", e.getMessage());
		} 
        catch (NamingException e) {
        	_setupUtil.releaseConnections();
        	LogMgr.getLogger().logp(Level.SEVERE, "FolderThumbnailReaderBean", "open", e.getMessage());
        	throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", e.getMessage());			
		}
        catch (Exception e) {
        	LogMgr.getLogger().logp(Level.SEVERE, "FolderThumbnailReaderBean", "open", e.getMessage());
        	_setupUtil.releaseConnections();
        	throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", e.getMessage());
		}

        
        String retval = null;
        
        Folder folder = new Folder();
        FolderDB folderDB = new FolderDB();
        FolderThumbnailStorageDB storeDB = new FolderThumbnailStorageDB();
        
        try {

        	// Stored on the inherited field; it decides below whether a missing file can be
        	// restored from the database.
        	_isFileBlob = _setupUtil.getWebCenterContext().isFileBlob();

        	folderDB.load(_setupUtil.getWebCenterContext(), folderId, folder);
        	
        	// The result is null with no stream open when the folder is not loaded, belongs to
        	// another project, or has no thumbnail name.
        	if (folder.isLoaded()
        			&& projectID.equals(folder.getProjectID())
        			&& null != folder.getEncodedThumbnailUrl()
        			&& folder.getEncodedThumbnailUrl().length() > 0
        			) {
        		File dir = new File(_setupUtil.getWebCenterContext().getThumbnailDir());
        		if (!dir.exists())
        		{
        			dir.mkdirs();
        		}

        		// thumbnail file in the thumbnail directory; restored from the database blob if missing
        		File tmpFile = new File(dir, folder.getEncodedThumbnailUrl());
        		if (tmpFile.exists()) {
        			_fileStream = new FileInputStream(tmpFile);
        		} else {
        			// Without blob storage a missing file means there is no thumbnail, so null is
        			// returned.
        			if (!_isFileBlob) {
        				return null;
        			}
        			boolean applyDeletedFlag = true;
        			_storageObject = storeDB.loadFolderThumbnail(_setupUtil.getWebCenterContext()
        					, folder.getProjectID(), folder.getObjectID(), applyDeletedFlag);
        			if (_storageObject != null && _storageObject.isLoaded()) {

        				// The blob is written back to the thumbnail directory under the same name,
        				// so a later open finds the file directly.
        				storeDB.loadBlobIntoFile(_setupUtil.getWebCenterContext(),
        						"proj_folder_thumbnail_storage", "File_Blob"
        						, _storageObject.getObjectID()
        						, tmpFile.getPath());

        				_fileStream = new FileInputStream(tmpFile);
        			} else {
        				return null;
        			}
        		}
        		retval = tmpFile.getName();
        	}          
        	        	        
        	return retval;
        }
        catch (IllegalArgumentException e) {
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", e.getMessage());
		} 
        catch (SQLException e) {
			// A stream opened before the SQL failure is closed, so read() then returns null.
			try {
            	if(null != _fileStream) {
                    _fileStream.close();
                    _fileStream = null;
            	}				
			}
	        catch(IOException innerex)
	        {
	        	LogMgr.getLogger().logp(Level.SEVERE, "FolderThumbnailReaderBean", "open", innerex.getMessage());
	        }
	        LogMgr.getLogger().logp(Level.SEVERE, "FolderThumbnailReaderBean", "open", e.getMessage());
	        throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", e.getMessage());
		}
	    catch (Exception e) {
	    	LogMgr.getLogger().logp(Level.SEVERE, "FolderThumbnailReaderBean", "open", e.getMessage());
	    	throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", e.getMessage());
		} finally {
			// Connections are released on every path, including the early null returns; the file
			// stream stays open for read() until close().
			_setupUtil.releaseConnections();
		}

	}


    /**
     * @param numBytesToGet max number of bytes to return per call
     * @return the max number of bytes or less
     * or null if there is no data 
     * @throws WebCenterRemoteException is thrown if an error occurs
     */
    @TrackLog(value="FINER")
    public byte[] read(int numBytesToGet) throws WebCenterRemoteException
	{
        
        return super.read(numBytesToGet,_beanNameOnError);
	}


	/**
	 * @throws WebCenterRemoteException is thrown if any call throws an exception
	 */
	@Remove
	public void close() throws WebCenterRemoteException {
        // @Remove makes the container discard this stateful bean once close returns, even after a
        // failure.
        super.close(_beanNameOnError);
	}
    
}
