/*
 * Serves thumbnail images to a remote client as a byte stream kept open between calls. An open
 * variant or openAndRead locates the file, either from a Document or from a version id and page
 * index, and stores a FileInputStream in the inherited _fileStream. read and continuesRead then
 * return it in chunks, and close ends the session. readBytes closes and clears the stream after a
 * short read or an I/O error, and later reads then return null.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.Bytes;
import com.dorviza.util.FileUtils;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.ejb.util.auth.TrackLog;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppConfig;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Remove;
import jakarta.ejb.Stateful;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * A stateful bean keeps its fields for one client, which lets the open stream live from open
 * through the reads to close.
 */
@Stateful(mappedName = "webcenter/ejb/DocumentThumbnailReader")
@LocalBean
@Remote(DocumentThumbnailReader.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class DocumentThumbnailReaderBean extends FileReaderHelper implements DocumentThumbnailReader {

  private static final Logger log = LogMgr.getLogger(DocumentThumbnailReaderBean.class);

  // Bean name reported in read/close errors.
  private static final String _beanNameOnError_   = "DocumentThumbnailReaderBean";

  /**
   * Get a document thumbnail file for the given Document (object),
   * open a stream on it and return its path.
   */
  private String openDoc(
    String userIdentity,
    Document doc
  ) throws WebCenterRemoteException {
    
    UserIdUtils.userIdCheck(userIdentity);
    
    // A null or empty id is rejected before any setup, so no connection is opened on that path.
    if ( (null == doc.getObjectID()) || (0 == doc.getObjectID().length()) ) {
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Document Version ID parameter");
    }
    
    try {
      _setupUtil.setupEnvironment();
      _setupUtil.setupWebCenterContext();
      // The context has to be set up before getDocThumbnailFile runs. _isFileBlob is refreshed
      // from it on each call.
      _isFileBlob = _setupUtil.getWebCenterContext().isFileBlob();
    }
    catch (Exception ex) {
      log.log( Level.SEVERE, "exception in init", ex.getMessage() );
      // Connections are released here because the finally further down belongs only to the second
      // try.
      _setupUtil.releaseConnections();
      throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
    }
    
    String retval = null;
    try {
      File f = getDocThumbnailFile(doc);
      if (null != f) {
        _fileStream = new FileInputStream(f);
        retval = f.getPath();
      }
    }
    catch (Exception ex) {
      log.log( Level.SEVERE, "exception", ex );
      // Any stream held is closed and cleared before rethrowing, so no later read uses it.
      try {
        if (null != _fileStream) {
          _fileStream.close();
          _fileStream = null;
        }
      }
      catch (IOException ex2) {
        log.log( Level.SEVERE, "issue on close", ex2 );
      }
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
    }
    finally {
      // Connections are released on success and on failure, but the file stream stays open for the
      // reads that follow.
      _setupUtil.releaseConnections();
    }
    
    // Null when no thumbnail file is found. In that case this call leaves _fileStream as it was.
    return retval;
  }

  public String open(String userIdentity, String docVerId, int pageIndex) throws WebCenterRemoteException {
    UserIdUtils.userIdCheck(userIdentity);
    String documentDir = AppConfig.getInstance().getViewerDataLocation(docVerId); 
    // Joins the parts with backslashes. For example, documentDir "D:\v", docVerId "7" and
    // pageIndex 2 give "D:\v\7\2".
    String thumbnailDir = documentDir + "\\" + docVerId + "\\" + pageIndex;
    // A docVerId such as ".." resolves outside documentDir and is rejected.
    if (!isWithinDir(documentDir, thumbnailDir)) {
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Document Version ID parameter");
    }
    String jpgFileName = FileUtils.locateFileWithExtension(thumbnailDir, "jpg", true, false);
    // The located file is checked against documentDir as well.
    if (jpgFileName != null && jpgFileName.length() != 0 && !isWithinDir(documentDir, jpgFileName)) {
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Document Version ID parameter");
    }
    try {
      if (jpgFileName != null && jpgFileName.length() != 0) {
        _fileStream = new FileInputStream(jpgFileName);
      }
    } catch (FileNotFoundException e) {
      e.printStackTrace();
      // A missing file leaves the stream null, yet the file name is still returned. This overload
      // does no context setup and releases no connections.
      _fileStream = null;
    }

    return jpgFileName;
  }

  /**
   * Canonical paths resolve ".." and symbolic links. The appended separator stops "/data/a" from
   * accepting "/data/ab/x", and the base directory itself does not count as inside.
   */
  private static boolean isWithinDir(String baseDir, String path) {
    if (baseDir == null || path == null) {
      return false;
    }
    try {
      String base = new File(baseDir).getCanonicalPath();
      String target = new File(path).getCanonicalPath();
      String prefix = base.endsWith(File.separator) ? base : base + File.separator;
      return target.startsWith(prefix);
    } catch (IOException e) {
      // A path that cannot be resolved counts as outside.
      return false;
    }
  }

  /**
   * Loads the Document by id, then hands it to openDoc.
   */
  public String open(
    String userIdentity,
    String docId
  ) throws WebCenterRemoteException {
    Document doc = new Document();
    DocumentDB docDB = new DocumentDB();
    try {
      _setupUtil.setupEnvironment();
      _setupUtil.setupWebCenterContext();
      docDB.load(_setupUtil.getWebCenterContext(), docId, doc);
    }
    catch (IllegalArgumentException ex) {
      throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
    }
    catch (SQLException ex) {
      // Deliberately suppressed. 
    }
    catch (Exception ex) {
      LogMgr.getLogger().logp(Level.SEVERE, "DocumentThumbnailReaderBean", "open", ex.getMessage());
      throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
    }
    finally {
      // Connections are released before openDoc, which sets up its own.
      _setupUtil.releaseConnections();
    }
    
    return openDoc(userIdentity, doc);
  }

  
  public String open(
    String userIdentity,
    Document doc
  ) throws WebCenterRemoteException {
    // Uses the caller's Document as given, with no load from the database.
    return openDoc(userIdentity, doc);
  }

  
  public byte[] openAndRead(
    String userIdentity,
    Document document, 
    int nrBytes
  )  throws WebCenterRemoteException {
    if ( _fileStream != null ) {
      try {
        // Any earlier stream is closed before a new one is opened. Its reference is replaced at
        // 679 or cleared at 685.
        _fileStream.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    
    UserIdUtils.userIdCheck(userIdentity);
    
    try {
      _setupUtil.setupEnvironment();
      _setupUtil.setupWebCenterContext();
      _isFileBlob = _setupUtil.getWebCenterContext().isFileBlob(); 
      File file = getDocThumbnailFile(document);
      if (null != file) {
        _fileStream = new FileInputStream(file);
        // Returns only the first chunk; continuesRead fetches the rest.
        return readBytes(nrBytes);
      }
      else {
        if (null != _fileStream) {
          _fileStream.close();
          _fileStream = null;
        }
        return null;
      }      
    }
    catch( WebCenterRemoteException ex) {
      // Both catches turn the failure into a connection-failure error that carries only the
      // message.
      throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
    }
    catch (Exception ex) {
      throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
    }
    finally {
      _setupUtil.releaseConnections();
    }
  }

  
  /**
   * Returns null when numBytesToGet is zero or less, when no stream is open, or at end of file.
   * After a short read, for example 4096 requested and 1000 read, it returns a 1000-byte array and
   * closes the stream. A full read keeps the stream open, so a file that ends exactly at a chunk
   * boundary gives null on the next call.
   */
  private byte[] readBytes(int numBytesToGet) 
    throws WebCenterRemoteException
  {
    byte[] retval        = null;
    byte[] temparray     = null;
    int    bytesread     = 0;

    try {
      if ( (numBytesToGet > 0) && (null != _fileStream) ) {
        temparray = new byte[numBytesToGet];
        bytesread = _fileStream.read(temparray);
        if (-1 != bytesread) {
          if ( bytesread != numBytesToGet ){
            /**
            * The number of bytes read is smaller than the number of bytes
            * requested, so we'll have to create a new array and close
            * the connection to the file.
            */
            retval = Bytes.copy(temparray, 0, bytesread);
            _fileStream.close();
            _fileStream = null;
          }
          else {
            retval = temparray;
          }
        }
      }      
      return retval;
    }
    catch (IOException ex) {
      try {
        if ( null != _fileStream) {
          _fileStream.close();
          _fileStream = null;
        }
      }
      catch (IOException ex2) {
        LogMgr.getLogger().logp(Level.SEVERE, "DocumentThumbnailReaderBean", "read", ex2.getMessage());
      }
      LogMgr.getLogger().logp(Level.SEVERE, "DocumentThumbnailReaderBean", "read", ex.getMessage());
      // An I/O error closes and clears the stream, then surfaces as an unknown-exception error.
      throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
    }
  }

  
  
  /**
   * Returns null once the stream has been closed, for example after a short read.
   */
  public byte[] continuesRead(int nrBytes) 
      throws WebCenterRemoteException  {
    if ( _fileStream != null ) {
      return readBytes(nrBytes);
    }
    return null;
  }

  
  @TrackLog("FINER")
  public byte[] read(
    int numBytesToGet
  ) throws WebCenterRemoteException {
    // Delegates to the inherited read, which reports errors under this bean's name.
    return read(numBytesToGet, _beanNameOnError_);
  }

  
  @Remove
  public void close() throws WebCenterRemoteException {
    close(_beanNameOnError_);
  }
}
