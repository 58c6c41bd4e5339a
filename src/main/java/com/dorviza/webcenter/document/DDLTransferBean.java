/*
 * Streams one document version's file to a remote client in chunks after a download link has been
 * checked. A client calls one of the public open methods. These validate the link parameters
 * through DocumentDownloadLinkBean, resolve the file and keep an open stream in the bean's
 * per-session fields. read then returns successive chunks from that stream until it yields null,
 * and close releases the stream and ends the stateful session. Page-list versions are read from a
 * separate file that close deletes, and CAPE versions through a stream CapePlugin derives from the
 * file.
 */
package com.dorviza.webcenter.document;

import com.dorviza.util.FileUtils;
import com.dorviza.webcenter.doctypes.CapePlugin;
import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.PageListTMBean;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Remove;
import jakarta.ejb.Stateful;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import javax.naming.NamingException;

/**
 * EJB Session Bean that transfers file data chunks for document download links
 * using checksum identity authentication. 
 */
@Stateful(mappedName="webcenter/ejb/DDLTransfer")
@LocalBean
@Remote(DDLTransfer.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class DDLTransferBean implements DDLTransfer {

    /** The internal buffer size to use for data transfer; currently 1 MiB. */
    public static final int BUFFERSIZE = 1024*1024;

    private static final Logger log = LogMgr.getLogger(DDLTransferBean.class);

    /**
     * Supplies the environment, the per-call WebCenter context and its connections; each public
     * open releases those connections before returning, while the opened stream stays in this
     * bean.
     */
    EjbSetup setupUtil = new EjbSetup();

    /**
     * The internal data transfer buffer.
     */
    private final byte[] buffer = new byte[BUFFERSIZE];

    @EJB
    private DocumentDownloadLinkBean ddlbean;
    @EJB
    private PageListTMBean plistBean;
    
    /**
     * Runs once after injection; a naming failure is rethrown unchecked so the bean is not used
     * without its environment.
     */
    @PostConstruct
    private void init() {
        try {
            setupUtil.setupEnvironment();
        } catch (NamingException e) {
            log.log(Level.SEVERE, "failed to create bean ", e);
            throw new RuntimeException(e);
        }
    }

    private final DocumentDB docDB = new DocumentDB();

    /**
     * File will be deleted on close in case of a pagelist.
     */
    private File file; 
    /**
     * Null until a successful open and again after close, which read uses to reject calls that
     * have no input.
     */
    private InputStream inStream = null;
    /**
     * Recomputed by each open from the version's document type and read by close to decide whether
     * the file is deleted.
     */
    private boolean isPagelist = false;
    private boolean isCapeFile = false;
    
    /**
     * Validates a link given by user name, validity, salt and hash, then opens the version. SQL
     * and missing-file failures become remote exceptions, and the finally releases the context
     * connections whether or not the file was opened.
     */
    public Pair<String, String> open(String docVersionId, String userName,  long validity,  String salt, String hash) throws WebCenterRemoteException {        
        try {
            setupUtil.setupWebCenterContext();
            
            DocVersion docversion = ddlbean.validateLocal(docVersionId, userName, validity, salt, hash);
            return(open(docversion));
        } catch (SQLException e) {
            log.log(Level.SEVERE, "sql exception", e);
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", e);
        } catch(FileNotFoundException e) {
            log.log(Level.SEVERE, "file not found exception", e);
            throw new WebCenterRemoteException("IOEXCEPTION_ERROR", "File not found!");
        } finally {
            setupUtil.releaseConnections();
        }
    }

    /**
     * Same flow as the other public open, but the link is validated from an encoded UUID and a
     * hash.
     */
    public Pair<String, String> open(String docVersionId, String uuidEnc,  String hash) throws WebCenterRemoteException {
        try {
            setupUtil.setupWebCenterContext();
            DocVersion docversion = ddlbean.validateLocal(docVersionId, uuidEnc, hash);
            return open(docversion);
        } catch (SQLException e) {
            log.log(Level.SEVERE, "sql exception", e);
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", e);
        } catch(FileNotFoundException e) {
            log.log(Level.SEVERE, "file not found exception", e);
            throw new WebCenterRemoteException("IOEXCEPTION_ERROR", "File not found!");
        } finally {
            setupUtil.releaseConnections();
        }
    }

    /**
     * Returns the document's name and the extension of the file actually opened, so a page-list
     * download reports the extension of the generated file.
     */
    private Pair<String, String> open(DocVersion docVersion)
                    throws SQLException, WebCenterRemoteException, FileNotFoundException {
        AppContext ctx = setupUtil.getWebCenterContext();
        
        // get name
        Document doc = new Document();
        // The document row is loaded only for its name; a false result is reported as an SQL
        // failure before any file is touched.
        if (!docDB.load(ctx, docVersion.getDocumentID(), doc)) {
            String msg = "failed to load document from db";
            log.log(Level.SEVERE, msg);
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", msg);
        }
        // Both flags are compared case-insensitively against fixed document type IDs, and both are
        // reset on every open.
        isPagelist = docVersion.getDocTypeID().equalsIgnoreCase("00001_0000000014");
        isCapeFile = docVersion.getDocTypeID().equalsIgnoreCase("00001_0000000008");
        
        // get file
        final File file;
        if (isPagelist) {
            file = new File(plistBean.downloadPDFLocal(docVersion.getObjectID()));
        } else {
            file = ctx.getDocVersionFile(docVersion);
        }
        // The local final variable lets the anonymous provider below capture the file; the field
        // copy lets close find it later.
        this.file = file;
        if (isCapeFile) {
            // process CAPE file
            try {
                // CapePlugin receives a provider that opens the file when asked, and the stream
                // CapePlugin returns is what read serves.
                inStream = CapePlugin.getDirectNativeClfStream(ctx, new CapePlugin.InputStreamProvider() {
    
                    public InputStream stream(AppContext ctx) throws IOException,SQLException {
                        return new BufferedInputStream(new FileInputStream(file)); 
                    }
                });
            } catch (IOException | FileDoesNotExistException ioe) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ioe);
            }
        } else {
            inStream = new BufferedInputStream(new FileInputStream(file)); 
        }
        
        return new Pair<String, String>(doc.getName(), FileUtils.getFileExtension(file));
    }

    /**
     * Returns one chunk per call: null at end of stream, an empty array for a zero-byte read, a
     * trimmed copy for a partial read, and the internal buffer itself when all 1,048,576 bytes
     * were filled. For a 2,621,440-byte file read in full chunks, the calls return 1,048,576,
     * 1,048,576 and 524,288 bytes, then null.
     */
    public byte[] read() throws WebCenterRemoteException {
        if (inStream == null) {
            String msg = "no input available";
            log.severe(msg);
            throw new WebCenterRemoteException("IOEXCEPTION_ERROR", msg);
        }
        try {
            // read next chunk of data
            final int read = inStream.read(buffer);
            if (read < 0) {
                // return null for EOF (like InputStream)
                return null;
            } else if (read == 0) {
                // zero byte read returns an empty chunk
                return new byte[0];
            } else if (read < buffer.length) {
                // shorter length for last chunk
                return Arrays.copyOf(buffer, read);
            }
            // A full chunk is the shared buffer, not a copy, so its contents are overwritten by
            // the next read.
            return buffer;
        } catch (IOException e) {
            final String msg = "I/O exception";
            log.log(Level.SEVERE, msg, e);
            // The stream is closed before the error is thrown, so a later read fails with "no
            // input available" instead of retrying the stream.
            close();
            throw new WebCenterRemoteException("IOEXCEPTION_ERROR", msg);
        }
    }
    
    /**
     * Reached from a client call, from a failed read and from finalize. inStream is cleared only
     * when closing succeeds.
     */
    @Remove
    public void close() {
        if (inStream != null) {
            try {
                inStream.close();
                inStream = null;
            } catch (Exception e) {
                log.log(Level.SEVERE, "failed to close inputstream", e);
            }
        }
        // Only page-list files are deleted; stored version files, including the file behind a CAPE
        // stream, are left in place.
        if (isPagelist && file != null) {
            try {
                file.delete();
                file = null;
            } catch (Exception e) {
                log.log(Level.SEVERE, "failed to delete pagelist", e);
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        close();
    }
    
}
