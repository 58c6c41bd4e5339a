package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.document.UploadDocProperties;
import com.dorviza.webcenter.ejb.util.auth.TrackLog;
import com.dorviza.webcenter.exceptions.DocAlreadyExistsInProjectException;
import com.dorviza.webcenter.exceptions.NotCheckedOutByUserException;
import com.dorviza.webcenter.exceptions.ObjectDoesNotExistException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppConfig;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.ejb.SessionContext;

/**
 * Base for stateful writer beans: write() streams chunks into _file, and close() records the
 * result through writeInDB inside one database transaction.
 */
public abstract class FileWriterHelper {
	
	private static final Logger log = LogMgr.getLogger(FileWriterHelper.class);

    /**
     * Reference to file. 
     */
    protected transient File _file = null;

    /**
     * Reference to file stream. 
     */
    protected transient FileOutputStream _fileStream = null;

    /**
     * Reference to file name. 
     */
    protected transient String _thumbnailFileName = null;

    /**
     * Reference to session context. 
     */
    protected transient SessionContext _context;
    
    /** 
     * Obtain Application Level System Parameters
     */
    protected EjbSetup _setupUtil = new EjbSetup();
    
    /** 
     * Object storing user data for file upload
     */
    protected transient UploadDocProperties _upldocProperties = null;


    
    /**
     * This method is called to write data to the file system
     * @param bytesToWrite the byte array of bytes to be writen to disk
     * @param numberOfBytes the number bytes in bytesToWrite
     * @throws WebCenterRemoteException this exception is thrown 
     * if the file cannot be written to the file system
     */
    @TrackLog(value="FINER")
    public void write(byte[] bytesToWrite, int numberOfBytes
            ,String beanNameOnError) throws WebCenterRemoteException  {
    	
  
        try {
            // With no _file the data is silently dropped, so a subclass must create the file (open
            // or createFile) before the first write.
            if(null != _file)
            {
				// The output stream is opened lazily on the first write; if write is never called,
				// the file created earlier stays empty.
				if(null == _fileStream)
				{
					_fileStream = new FileOutputStream(_file);
				}
				
				_fileStream.write(bytesToWrite,0,numberOfBytes);
				// Each chunk is flushed, so the bytes already written are on disk even if the bean
				// is never closed.
				_fileStream.flush();
            }
            
        } catch (FileNotFoundException ex) {
            // On failure the partial file is deleted and both references are cleared; later writes
            // are then ignored, and close() keeps the previous _thumbnailFileName.
            if(null != _file)
            {
            	if(_file.exists())
            	{
            		_file.delete();
            	}
                _file = null;
            }

            if(null != _fileStream)
            	_fileStream = null;

            log.log(Level.SEVERE, ex.getMessage(), ex);
            throw new WebCenterRemoteException("THUMBNAILCREATIONEXCEPTION_TAG", ex.getMessage());
        }
        catch (IOException ex)
        {
        	if(null != _fileStream)
        	{
        		try
        		{
        			_fileStream.close();
        		}
        		catch (IOException closeEx)
        		{
        			log.log(Level.SEVERE, closeEx.getMessage(), closeEx);
        		}
        		_fileStream = null;
        	}

        	if(null != _file)
        	{	
        		if(_file.exists())
        		{
        			_file.delete();
        		}
        		_file = null;
        	}
   
        	log.log(Level.SEVERE, ex.getMessage(), ex);
        	throw new WebCenterRemoteException("THUMBNAILCREATIONEXCEPTION_TAG", ex.getMessage());
        }
    }


    /**
     * This method is called to close the file and store it in the database
     * @return thumbnail file name
     * @throws WebCenterRemoteException this exception is thrown 
     * if closing the file or writing to the database fails
     */
    public String close(String beanNameOnError) throws WebCenterRemoteException {
    	// Set by every catch, so the finally block rolls back only when something failed.
    	boolean doRollback = false;
    	
        try {

            _setupUtil.setupEnvironment();
            _setupUtil.setupWebCenterContext();
            
            // commit or roll back the database changes as one unit
            _setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);
            // The stream is flushed and closed before writeInDB, so the file is complete on disk
            // when its content is stored.
            if(null != _file)
            {
              if(null != _fileStream)
              {
                  _fileStream.flush();
                  _fileStream.close();
              }
            	_thumbnailFileName = _file.getName();
            }
            
            // Runs even when no file exists, in which case _thumbnailFileName keeps its earlier
            // value, null unless set before.
            writeInDB(_setupUtil.getWebCenterContext());
            
            _setupUtil.getWebCenterContext().getConnection().commit();
                       
        }
        catch (WebCenterRemoteException ex) {
        	doRollback = true;
        	log.log(Level.SEVERE, ex.getMessage(), ex);
            throw ex;
        } 
        catch (IllegalArgumentException ex) {
        	doRollback = true;
        	log.log(Level.SEVERE, ex.getMessage(), ex);
			throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex);
		} 
        catch (IOException ex) {
        	doRollback = true;
        	log.log(Level.SEVERE, ex.getMessage(), ex);
			throw new WebCenterRemoteException("THUMBNAILCREATIONEXCEPTION_TAG", ex);
		} 
        catch (SQLException ex) {
        	doRollback = true;
        	log.log(Level.SEVERE, ex.getMessage(), ex);
			throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex);
		} 
        catch (ObjectDoesNotExistException ex) {
        	doRollback = true;
        	log.log(Level.SEVERE, ex.getMessage(), ex);
			throw new WebCenterRemoteException("DOCCHECKEDOUTDOESNOTEXISTEXCEPTION_TAG", ex);
		} 
        catch (NotCheckedOutByUserException ex) {
        	doRollback = true;
        	log.log(Level.SEVERE, ex.getMessage(), ex);
			throw new WebCenterRemoteException("CHECKINFAILEDEXCEPTION_TAG", ex);
		} 
        catch (DocAlreadyExistsInProjectException ex) {
        	doRollback = true;
        	log.log(Level.SEVERE, ex.getMessage(), ex);
			throw new WebCenterRemoteException("NAMECONFLICTEXCEPTION_TAG", ex);
		} 
        catch (Exception ex) {
        	doRollback = true;
        	log.log(Level.SEVERE, ex.getMessage(), ex);
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex);
		}	 
		finally
        {
			// Cleared on success and failure alike, so later write calls on this bean are ignored;
			// the file itself stays on disk.
			_file = null;
			if (null != _fileStream)
			{
				try
				{
					_fileStream.close();
				}
				catch (IOException ex)
				{
					log.log(Level.SEVERE, ex.getMessage(), ex);
				}
			}
			_fileStream = null;

			if (doRollback)
			{
            	try
            	{
            		_setupUtil.getWebCenterContext().getConnection().rollback();
            	}
            	
				catch (Exception ex)
				{
					log.log(Level.SEVERE, ex.getMessage(), ex);
				}
			}		

			
            // Connections are released on every path, after any rollback.
            _setupUtil.releaseConnections();
        }
        
        return _thumbnailFileName;
    }


    /**
     * Finalize helper method of the superclass called by the container
     */
	@Override
    protected void finalize() throws Throwable {
        if(_fileStream != null){
            try{
            	log.log(Level.SEVERE, "filestream closed in finalize?");
                _fileStream.close();
            }
            catch(Throwable thr){
            	log.log(Level.SEVERE, thr.getMessage(), thr);
            }
        }
        
        if(_context != null)
            _context = null;
        
        super.finalize();
    }
    
    protected void createFile(boolean useArchive) throws IOException {
    	// A file created earlier is reused, so repeated calls never create a second file.
    	if (_file != null) {
    		return;
    	}
    	// unique local filename
		String prefix;
		String suffix;
		File dir;
		if (useArchive) {
			dir = new File(AppConfig.getInstance().getTempDir());
			prefix = "arch_";
			suffix = ".zip";
		}
		else {
			// Uploads are kept in a tempUploadDocs subdirectory of the document dir; archives go
			// to the temp dir as .zip.
			dir = new File(AppConfig.getInstance().getDocumentDir(), "tempUploadDocs");
			prefix = "upl_";
			suffix = ".tmp";
		}
		if (!dir.exists())
		{
			// The result of mkdirs is not checked; a directory that still cannot be used makes
			// createTempFile below throw IOException.
			dir.mkdirs();
		}				
		// createTempFile makes the name unique and creates an empty file, e.g. upl_<random>.tmp.
		_file = File.createTempFile(prefix, suffix, dir);
    }
    
    /**
     * Method must be implemented in derived class to write thumbnail in database.
     * 
     * @param ctx AppContext object from EjbSetup class
     * @throws WebCenterRemoteException exception being thrown
     * @throws SQLException exception being thrown
     * @throws IllegalStateException exception being thrown
     * @throws FileNotFoundException exception being thrown
     * @throws IOException exception being thrown
     */
    protected abstract void writeInDB(AppContext ctx) throws Exception;
	
}
