/*
 * Stateless EJB that returns a document version's ROMD metadata, either as raw bytes or as a UTF-8
 * string. The public entry points check their input, set up the web center context and, for the
 * byte variants, load the DocVersion from the database. They then call readRomdDataImpl, which
 * gets a path from getMetadataFile and fills it from a stored blob when the file is missing. It
 * opens the inherited _fileStream on that path and reads it with the inherited read helper. Each
 * path releases connections in a finally block, and _fileStream is closed and cleared before the
 * method returns.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import javax.naming.NamingException;

@Stateless(mappedName = "webcenter/ejb/RomdReader")
@LocalBean
@Remote(RomdReader.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class RomdReaderBean extends FileReaderHelper implements RomdReader {
	private static final String _beanNameOnError = "RomdReaderBean";
	/**
	 * Sentinel index that selects the document-level ROMD file instead of a per-index XML file;
	 * getMetadataFile branches on it.
	 */
	private static final int _nonPageListIndex = -1;
	private static final Logger _logger = LogMgr.getLogger(RomdReaderBean.class);
	
	@PostConstruct
	private void init() {
		// A NamingException is rethrown unchecked, so the instance fails to initialise instead of
		// serving requests with an unset environment.
		try {
			_setupUtil.setupEnvironment();
		} catch(NamingException e) {
			_logger.log(Level.SEVERE, "Failed to init " + _beanNameOnError, e);
			throw new RuntimeException(e);
		}
	}
	
	public byte[] readRomdData(String userIdentity, String docVersionId) 
	throws WebCenterRemoteException
	{
		return readRomdData(userIdentity, docVersionId, _nonPageListIndex);
	}
	
	public byte[] readRomdData(String userIdentity, String docVersionId, int index) 
	throws WebCenterRemoteException
	{      
		// Both IDs are checked before any context is set up, so bad input fails with
		// INVALIDPARAMETER_TAG and no connections are touched.
		if (!StringUtils.checkForValue(userIdentity))
		{
			throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
		}
		if (!StringUtils.checkForValue(docVersionId))
		{
			throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid Document Version ID parameter");
		}
		byte[] returnVal = null;
		try {
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateDocVersionCombined(userIdentity, docVersionId, (short) 1);
			DocVersion dv = new DocVersion();
			DocVersionDB dvDB = new DocVersionDB();
			dvDB.load(_setupUtil.getWebCenterContext(), docVersionId, dv);
			returnVal = readRomdDataImpl(_setupUtil.getWebCenterContext(), dv, index);
		}
		catch (WebCenterRemoteException ex)
		{
			// Rethrown unchanged so its tag survives; otherwise the generic Exception catch below
			// would rewrap it as CONNECTIONFAILURE_TAG.
			throw ex;
		}
		catch (SQLException ex)
		{
			throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
		}
		catch (Exception ex)
		{
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
		} finally {
			_setupUtil.releaseConnections();
		}
		return returnVal;
	}

	public String readRomdStringLocal(DocVersion docVersion) throws WebCenterRemoteException {
	      if (docVersion == null)
	      {
	        throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid Document Version parameter");
	      }

	        try {
	        	_setupUtil.setupWebCenterContext();
	            // The literal -1 equals _nonPageListIndex, so this always reads the document-level
	            // ROMD file.
	            byte[] romd = readRomdDataImpl(_setupUtil.getWebCenterContext(), docVersion, -1);
	            // A null result covers both an empty file name and a path that opened no stream;
	            // it is logged and returned rather than thrown.
	            if (romd != null) {
	            	return new String(romd, "UTF-8");
	            } else {
	                _logger.log(Level.SEVERE, "ERROR: Unable to find ROMD for docVersionID:"+docVersion.getObjectID());
	                return null;
	            }
	        }
	        catch (WebCenterRemoteException ex)
	        {
	          throw ex;
	        }
	        catch (Exception ex)
	        {
	          throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
	        } finally {
	        	_setupUtil.releaseConnections();
	        }
	}
	
	  public byte[] readRomdDataImpl(AppContext ctx, DocVersion docVersion, int index)
	    throws WebCenterRemoteException
	  {
	    // Stays 0 when no stream is opened, so it is only used after a stream exists.
	    long fileSize = 0L;
	    try 
	    {
	    	_setupUtil.setupWebCenterContext();
	        DocVersionStorageDB dvStoreDB = new DocVersionStorageDB();
	        _isFileBlob = _setupUtil.getWebCenterContext().isFileBlob();
	        String romdFileName = getMetadataFile(docVersion, index);
	        // An empty path returns null at once; the finally block still releases connections.
	        if (!StringUtils.checkForValue(romdFileName)) {
	        	return null;
	        }
	        	      
	      File file = new File(romdFileName);
	      // An existing path that is not a regular file opens no stream and yields null; the blob
	      // fallback runs only when the path does not exist.
	      if (file.exists()) {
	        if (file.isFile()) {
	          _fileStream = new FileInputStream(romdFileName);
	          fileSize = file.length();
	        }
	      }else if (_isFileBlob) {
	        _docVersionStorageObject = dvStoreDB.findByVersionIDPerspectiveTypeID(_setupUtil.getWebCenterContext(), docVersion.getObjectID(), "00001_0000000008", false);
	        if (_docVersionStorageObject == null || !_docVersionStorageObject.isLoaded()) {
	          _logger.warning("PERSPECTIVE_DOESNOTEXIST_TAG: ROMD file cannot be found.");
	          throw new WebCenterRemoteException("PERSPECTIVE_DOESNOTEXIST_TAG", "ROMD file cannot be found.");
	        }
	        
	        // The blob is written to romdFileName itself, so a later call finds the file on disk
	        // and skips the storage lookup.
	        dvStoreDB.loadBlobIntoFile(_setupUtil.getWebCenterContext(), "Doc_Version_Storage", "File_Blob", _docVersionStorageObject.getObjectID(), romdFileName);
	        _fileStream = new FileInputStream(romdFileName);
	        file = new File(romdFileName);
	        fileSize = file.length();
	      }
	    } catch (WebCenterRemoteException ex) {
	      throw ex;
	    } catch (SQLException ex) {
	      try
	      {
	        // Closes any stream opened before the failure so the shared field does not carry an
	        // open handle into the next call.
	        if (null != _fileStream) {
	          _fileStream.close();
	          _fileStream = null;
	        }
	      } catch (IOException ex2) {
	        _logger.severe(ex2.getMessage());
	      }
	      
	      throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
	    } catch (Exception ex) {
	      try {
	        if (null != _fileStream) {
	          _fileStream.close();
	          _fileStream = null;
	        }
	      } catch (IOException ex2) {
	        _logger.severe(ex2.getMessage());
	      }
	      
	      throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
	    } finally {
	    	_setupUtil.releaseConnections();
	    }
	    
	    // Reading happens after connections are released; for example a 2048-byte file passes 2048
	    // as the length to read.
	    if (_fileStream != null) {
	    	try {
	    		return read((int)fileSize, _beanNameOnError);
	        } finally {
	        	try {
	        		// Closing and nulling in finally leaves the inherited field empty for the next
	        		// call, even when read throws.
	        		if (null != _fileStream) {
	        			_fileStream.close();
	        			_fileStream = null;
	        		}
	        	} catch (IOException ex2) {
	        		_logger.log(Level.SEVERE, "Failed to close ROMD stream", ex2);
	        	}
	        }
	    }
	    
	    return null;
	  }
	  
	  private String getMetadataFile(DocVersion dv, int index) {
		  if(index == _nonPageListIndex){
			  return _setupUtil.getWebCenterContext().getDocVersionROMDFile(dv).getAbsolutePath();
		  } else {
			  // Builds "<viewer data location>\<objectID>\<index>" with backslash separators, e.g.
			  // index 3 gives "...\<objectID>\3", and asks FileUtils for a matching file with the
			  // xml extension.
			  StringBuffer buf=new StringBuffer();
			  buf.append(_setupUtil.getWebCenterContext().getViewerDataLocation(dv.getObjectID())+"\\"+dv.getObjectID());
			  buf.append("\\"+index);
			  return FileUtils.locateFileWithExtension(buf.toString(), "xml", false, false);
		  }
	  }

}
