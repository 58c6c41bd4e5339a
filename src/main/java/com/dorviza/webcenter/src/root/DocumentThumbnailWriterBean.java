/*
 * Accepts a document thumbnail over several calls on one stateful instance: open checks the
 * arguments and the user's access to the document, then creates an empty temp file in the
 * document's thumbnail directory; write passes each chunk to FileWriterHelper; close ends the
 * session. The fields set in open carry the document ID, the blob mode and any existing blob row
 * across these calls. writeInDB records the thumbnail file name on the document and, when the
 * context stores files as blobs, updates or inserts the image from the temp file. Callers must
 * call open first, then write any number of times, then close.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.FileUtils;
import com.dorviza.webcenter.ejb.util.auth.TrackLog;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Remove;
import jakarta.ejb.Stateful;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

@Stateful(mappedName = "webcenter/ejb/DocumentThumbnailWriter")
@LocalBean
@Remote(DocumentThumbnailWriter.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class DocumentThumbnailWriterBean extends FileWriterHelper implements DocumentThumbnailWriter {

  // Bean name reported in write/close errors.
  private static final String _beanNameOnError_ = "DocumentThumbnailWriterBean";
  
  /**
   * Document ID saved by open and used by writeInDB.
   */
  protected transient String             _docID                     = null;
  /**
   * Blob mode read from the context once in open; when false, writeInDB only sets the thumbnail
   * URL.
   */
  protected transient boolean            _isFileBlob                = false;
  /**
   * Result of the existence lookup in open; it decides whether writeInDB updates a row or inserts
   * one.
   */
  protected transient boolean            _isDocThumbnailBlobExist   = false;
  /**
   * Filled by the existence lookup; writeInDB uses its object ID to update that row.
   */
  protected transient DocumentStorage    _docThumbnailBlobObject    = null;

  
  
  public void open (
    String userIdentity,
    String docID,
    String fileName
  ) throws WebCenterRemoteException {
    
    // Each of the three arguments must be non-null and non-empty, checked before any connection is
    // opened.
    if ( (null == userIdentity) || (0 == userIdentity.length()) ) {
      throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
    }
    if ( (null == docID) || (0 == docID.length()) ) {
      throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid Document ID parameter");
    }
    if ( (null == fileName) || (0 == fileName.length()) ) {
      throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid Thumbnail file name parameter");
    }   
    
    _thumbnailFileName = fileName;
    _docID             = docID;
    
    // If setup or validation fails, connections are released before the error leaves. A
    // WebCenterRemoteException is rethrown unchanged; any other error is logged and becomes
    // CONNECTIONFAILURE_TAG.
    try {
      _setupUtil.setupEnvironment();
      _setupUtil.setupWebCenterContext();
      _setupUtil.validateDocCombined(userIdentity, docID, (short) 3);
    }
    catch (WebCenterRemoteException ex) {
      _setupUtil.releaseConnections();
      throw ex;
    }
    catch (Exception ex) {
      _setupUtil.releaseConnections();
      LogMgr.getLogger().logp(Level.SEVERE, "DocumentThumbnailWriterBean", "open", ex.getMessage());
      throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
    }
    
    try {
      _isFileBlob = _setupUtil.getWebCenterContext().isFileBlob();
      
      Document         doc            = new Document();
      DocumentDB       docDB          = new DocumentDB();
      DocumentStorageDB docStorageDB   = new DocumentStorageDB();
      // load fills doc; if no document is loaded, no temp file is created and open returns without
      // error.
      docDB.load(_setupUtil.getWebCenterContext(), _docID, doc);
      
      if ( doc.isLoaded() ) {        
        File dir = new File(_setupUtil.getWebCenterContext().getDocumentThumbnailsDir(docID));

        // Creates the whole thumbnail directory tree when it is missing, so createTempFile has a
        // directory to write into.
        if ( !dir.exists()) {
          dir.mkdirs();
        }        
        // Temp name begins "dtn_" and ends with the extension taken from the given thumbnail file
        // name.
        _file = File.createTempFile("dtn_", FileUtils.getFileExtension(_thumbnailFileName), dir);
        if ( _isFileBlob ) {
          _docThumbnailBlobObject  = new DocumentStorage();
          _isDocThumbnailBlobExist = docStorageDB.isDocPerspectiveBlobExist( _setupUtil.getWebCenterContext(), _docID, "00001_0000000001", _docThumbnailBlobObject);
        }
      }
    }
    catch (IllegalArgumentException ex) {
      throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
    }
    catch (IOException ex) {
      LogMgr.getLogger().logp(Level.SEVERE, "DocumentThumbnailWriterBean", "open", ex.getMessage());
      throw new WebCenterRemoteException("THUMBNAILCREATIONEXCEPTION_TAG", ex.getMessage());
    }
    catch (Exception ex) {
      LogMgr.getLogger().logp(Level.SEVERE, "DocumentThumbnailWriterBean", "open", ex.getMessage());
      throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
    }
    finally {
      // Runs whether the block above succeeded or threw, so connections are released on every exit
      // from this part.
      _setupUtil.releaseConnections();
    }
  }

  
  @TrackLog("FINER")
  public void write(
    byte[] bytesToWrite,
    int numberOfBytes
  ) throws WebCenterRemoteException {
    // Passes the bean name so FileWriterHelper can include it in write errors.
    write(bytesToWrite, numberOfBytes, _beanNameOnError_);
  }

  
  @Remove
  public String close() throws WebCenterRemoteException {
    return close(_beanNameOnError_);
  }

  
  @Override
  protected void writeInDB(AppContext ctx) throws Exception {
    DocumentDB docDB  = new DocumentDB();
    // The thumbnail URL is set to the given file name before the blob-mode check, so it is
    // recorded in every mode.
    docDB.setThumbnailUrl(ctx, _docID, _thumbnailFileName);
    if (!_isFileBlob){
      return;
    }
    
    DocumentStorageDB docStorageDB  = new DocumentStorageDB();
    // An existing row is overwritten from the temp file. Otherwise a new store ID is drawn for the
    // site and a row is inserted from a stream over the temp file.
    if ( _isDocThumbnailBlobExist ) {
      if ( null != _docThumbnailBlobObject ) {
        docStorageDB.updateImage(ctx, "Document_Storage", "File_Blob", _docThumbnailBlobObject.getObjectID(),    _file);
      }
    }
    else {
      InputStream       thumbFile      = new FileInputStream(_file);
      try {
        String            thumbStoreID   = ctx.getIdGenerator().getNextDocStoreIndex(ctx.getSiteID());
        docStorageDB.insertImage(ctx, "Document_Storage", "Doc_Id", thumbStoreID, _docID, "00001_0000000001",     thumbFile);
      }
      finally {
        // Closes the stream even when ID generation or the insert throws.
        thumbFile.close();
      }
    }
  }
}
