/*
 * Serves the thumbnail image of a document, or of one view page of a document version, to remote
 * callers in chunks. Each open variant first releases any stream left by an earlier open, stores
 * the file it finds in thumbnailFile and returns that file's name, or null when there is none.
 * read then pulls bytes through the inherited reader, which gets its stream from getInputStream.
 * openAndRead does the open and the first read in one call, and continuesRead fetches the next
 * chunk. The bean is stateful, so the open file lasts between calls until close removes the
 * instance or 240 idle seconds pass.
 */
package com.dorviza.webcenter.filereader;

import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.filestore.WCRFile;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Remove;
import jakarta.ejb.Stateful;
import jakarta.ejb.StatefulTimeout;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

@Stateful(name="DocumentThumbnailReader")
@StatefulTimeout(unit = TimeUnit.SECONDS, value = 240)
@LocalBean
@Remote(DocumentThumbnailReader.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class DocumentThumbnailReaderBean extends GenericReaderBean implements DocumentThumbnailReader {
	private static final Logger log = LogMgr.getLogger(DocumentThumbnailReaderBean.class);
	/**
	 * Holds the thumbnail found by the latest successful open, or null when that open found none;
	 * read and getInputStream both depend on it.
	 */
	private WCRFile thumbnailFile;


	/**
	 * openDoc wraps any failure from this lookup as UNKNOWN_EXCEPTION, while openAndRead leaves
	 * failures to withContext.
	 */
	private Optional<RemoteFile> getDocThumbnailFile(AppContext ctx, Document doc) throws FileNotFoundException, IOException, SQLException, Exception {
	    return ctx.fileAPI().getDocumentThumbnailFile(doc);
	}

    /**
     * Shared by both document opens. A null or unloaded document is rejected with INVALIDPARAMETER
     * before any lookup, so the current file stays as it was.
     */
    private String openDoc(AppContext ctx, Document doc) throws WebCenterRemoteException {
		if(doc != null && doc.isLoaded()) {
			super.close(); // release any previously opened stream
			try {
                // An empty lookup stores null, so the returned name is null and later reads return
                // null.
                thumbnailFile = getDocThumbnailFile(ctx, doc).orElse(null);
			} catch(Exception e) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "DocumentThumbnailReaderBean::openDoc", e);
			}
			return getThumbnailFileName();
		}
		throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Document parameter");
	}


	/**
	 * Returning null here keeps callers from reaching getInputStream, which would throw
	 * ILLEGALSTATE without a file.
	 */
	@Override
	public byte [ ] read(int bytes)
	{
		if(thumbnailFile == null)
			return null;

	    return super.read(bytes);
	}

	@WCRUser
	public String open(String userIdentity, Document doc) throws WebCenterRemoteException
	{
        return EjbSetup.withContext(ctx -> openDoc(ctx, doc));
	}

	@WCRUser
	public String open(String userIdentity, String docId) throws WebCenterRemoteException
	{
        return EjbSetup.withContext(ctx -> {
            // get the doc
            Document doc = new Document();
            // If the load leaves the document unloaded, openDoc rejects it as an invalid
            // parameter.
            new DocumentDB().load(ctx, docId, doc);
            return openDoc(ctx, doc);
        });
	}

	/**
	 * Opens the thumbnail of one view page of a document version rather than of the document; null
	 * is returned when that page has none.
	 */
	@WCRUser
	public String open(String userIdentity, String docVersionID, int pageIndex) throws WebCenterRemoteException	{
		return EjbSetup.withContext(ctx -> {
            // get the docVersion
            DocVersion dv = new DocVersion();
            new DocVersionDB().load(ctx, docVersionID, dv );

            super.close(); // release any previously opened stream

            thumbnailFile = ctx.fileAPI()
                    .views(dv)
                    .getViewPage(pageIndex)
                    .getThumbnailFile()
                    .orElse(null);
            return getThumbnailFileName();
        });
	}

	/***
	 * Opens the thumbnail of a document and reads its first bytes in one method call.
	 * @param userIdentity identity of the calling user
	 * @param document the document whose thumbnail is read
	 * @param nrBytes number of bytes to read
	 * @return the bytes read, or null if the document has no thumbnail
	 * @throws WebCenterRemoteException if the thumbnail cannot be opened or read
	 */
	@WCRUser
	public byte[] openAndRead(String userIdentity, Document document, int nrBytes) throws WebCenterRemoteException
	{
	    super.close(); // release any previously opened stream

	    return EjbSetup.withContext(ctx -> {
            thumbnailFile = getDocThumbnailFile(ctx, document).orElse(null);
            // Only the first nrBytes come back here; the rest is fetched with continuesRead.
            if (thumbnailFile != null) {
                return read(nrBytes);
            }
            // No thumbnail was found, so the reader is reset again and the caller gets null, the
            // same as from read.
            super.close();
            return null;
        });
	}

	/**
	 * Makes no new lookup; it reads on from the thumbnail that is already open.
	 */
	public byte [ ] continuesRead(int nrBytes) throws WebCenterRemoteException
	{
		return read(nrBytes);
	}


	/**
	 * Supplies the stream to the inherited read. With no thumbnail it throws ILLEGALSTATE, though
	 * read's null check normally stops that case first.
	 */
	@Override
	protected InputStream getInputStream() throws FileDoesNotExistException {
		if (thumbnailFile == null)
			throw new WebCenterRemoteException (GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "Document thumbnail file could not be found");
		return thumbnailFile.openInputStream();
	}

	private String getThumbnailFileName()
	{
		return (thumbnailFile == null ? null : thumbnailFile.getFileName());
	}


    @Override
    @Remove
	public void close() throws WebCenterRemoteException
	{
		super.close();
	}
}
