package com.dorviza.webcenter.src.root;

import com.dorviza.util.Bytes;
import com.dorviza.webcenter.ejb.util.auth.TrackLog;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The FileReaderHelper class is an abstract class with the common
 * functionality required by the file reader beans.
 */
public abstract class FileReaderHelper {
	
   	/**
   	 * Each bean subclass opens _fileStream; read() and close() here then serve every reader in the
   	 * same way.
   	 */
   	private static final Logger log = LogMgr.getLogger(FileReaderHelper.class);
   	
   	/**
   	 * maximum size for the buffer to read in bytes - 20 MB
   	 */
   	public static final int MAX_BUFFER_SIZE = 20971520;
   	
   	/**
   	 * Stream used to read file content
   	 */
   	protected transient InputStream _fileStream = null;
	
	/**
	 * Obtain Application Level System Parameters
	 */
	protected transient EjbSetup _setupUtil = new EjbSetup();
	
	/**
	 * Define if document data files are stored in database, 
	 * true - database, false - file sytem
	 */
	protected boolean _isFileBlob = false;
	
	protected DocumentStorage _docStorageObject = null;

	protected DocVersionStorage _docVersionStorageObject = null;
	

    /**
     * Finalize helper method of the superclass called by the container
     */
	@Override
    protected void finalize() throws Throwable {
        if(_fileStream != null){
            try{
                _fileStream.close();
            }
            catch(Throwable thr){
            }
        }
        super.finalize();
    }


    /**
     * @param numBytesToGet max number of bytes to return per call
     * @param beanNameOnError helps bean reusability
     * @return the max number of bytes or less
     * or null if there is no data 
     * @throws WebCenterRemoteException is thrown if an error occurs
     */
    @TrackLog(value="FINER")
    public byte[] read(int numBytesToGet,String beanNameOnError) throws WebCenterRemoteException
	{
    	byte[] retval = null;
    	byte[] temparray = null;
    	
        int bytesread = 0;        
        
        try
        {
        	// A non-positive size or no open stream gives null, the same result as end of file, so
        	// callers cannot tell these cases apart.
        	if(numBytesToGet > 0 && null != _fileStream) 
        	{
        		// One call may not allocate more than 20971520 bytes (20 * 1024 * 1024, i.e. 20
        		// MB); larger requests fail and close the stream.
        		if (numBytesToGet > MAX_BUFFER_SIZE)
        			throw new IOException("requested bufferd size " + numBytesToGet + " exceeds maximum buffer size " + MAX_BUFFER_SIZE);
        		temparray = new byte[numBytesToGet];
        		// A single read may return fewer bytes than requested before the end is reached;
        		// -1 means end of stream and leaves retval null.
        		bytesread = _fileStream.read(temparray);
        		if (-1 != bytesread)
        		{
	        		// A short read is trimmed so the array length equals the bytes read, e.g. 4096
	        		// requested and 1000 read gives a 1000-byte array.
	        		if (bytesread != numBytesToGet)
	        			retval = Bytes.copy(temparray, 0, bytesread);
	        		else
	        			retval = temparray;
        		}
        	}
           		            		
            return retval;
        }
        catch(IOException ex)
        {
        	log.log(Level.SEVERE, ex.getMessage(), ex);
            // After a failed read the stream is closed and cleared, so later reads return null
            // instead of touching the broken stream.
            try
            {
            	if(null != _fileStream)
            	{
                    _fileStream.close();
                    _fileStream = null;
            	}
            }
            catch(IOException innerex)
            {
            	log.log(Level.SEVERE, innerex.getMessage(), innerex);
            }
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG",ex);
        }
	}


	/**
	 * @param beanNameOnError helps bean reusability
	 * @throws WebCenterRemoteException is thrown if any method fails
	 */
	public void close(String beanNameOnError) throws WebCenterRemoteException {
		try {
			// Calling close twice is harmless because the field is cleared after the first close.
			if(null != _fileStream)
			{
				_fileStream.close();
				_fileStream = null;
			}
			
		} catch (IOException ex) {
			log.log(Level.SEVERE, ex.getMessage(), ex);
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG",ex);
		}
	}


    /**
     * @return number of bytes available in the file stream
     * or 0 if no stream is open
     * @throws IOException is thrown if an error occurs
     */
    public int getFileStreamSize() throws IOException, WebCenterRemoteException 
    {
        if(_fileStream == null) {
            return 0;
        }
        
        // available() only estimates the bytes readable without blocking; it is not guaranteed to
        // be the full file length.
        return _fileStream.available();
    }
	
	
	protected File getDocThumbnailFile(Document doc) throws FileNotFoundException, IOException, SQLException, Exception {		
		return DocumentCadSupport.getDocThumbnailFile(_setupUtil.getWebCenterContext(), doc);
	}
	
	
}
