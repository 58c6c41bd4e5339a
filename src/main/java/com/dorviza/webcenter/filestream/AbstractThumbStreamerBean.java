package com.dorviza.webcenter.filestream;

import com.dorviza.webcenter.filestore.WCRFile;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.AccessControlMgrTMBean;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.EJB;

/**
 * Base class for beans that return thumbnail bytes. Subclasses map an object ID to its thumbnail
 * file.
 */
public abstract class AbstractThumbStreamerBean implements ThumbStreamer {
    /**
     * Upper bound on bytes returned: 1048576. Longer files are cut off at this size without
     * notice.
     */
    final public static int MAX_THUMB_SIZE = 1024*1024;

    private final static Logger log = LogMgr.getLogger(DocThumbStreamerBean.class);
    /**
     * For creation of WebCenter context and for connection closing when done.
     */
    protected EjbSetup _setupUtil = new EjbSetup( );

    @PostConstruct
    public void ejbCreate() throws CreateException {
        try {
            _setupUtil.setupEnvironment( );
        } catch (Exception ex) {
            System.out.println("While creating Bean " + ex.getMessage());
            // Bean creation fails when the environment cannot be set up. The cause's message goes
            // only to standard output.
            throw new CreateException("FileStreamTMBean creation failed");
        }
    }

    @EJB private
    AccessControlMgrTMBean acoBean;


    /**
     * Remote entry point: authenticates the caller before any data is read.
     */
    public byte[] getData(String userIdentity, String docID)
    throws WebCenterRemoteException {
        acoBean.nullSafeAuthenticateWithException(userIdentity);
        return getDataImpl(docID);
    }

    /**
     * Performs no authentication of its own.
     */
    public byte[] getDataLocal(String docID)
    throws WebCenterRemoteException {
        return getDataImpl(docID);
    }

    /**
     * The context is set up on every call, and connections are released in finally, even when
     * loading or reading fails.
     */
    private byte[] getDataImpl(String docID) throws WebCenterRemoteException {
        try {
            _setupUtil.setupWebCenterContext( );
            File f = getThumbnailFile( docID );
            // Beans that stream by kind answer the remote call with their untyped thumbnail.
            if (f == null) {
                return getDataImpl(docID, null).orElse(null);
            }
            // For example, a 3 MiB file gives a 1048576-byte array, and a 2000-byte file gives a
            // 2000-byte array.
            int l = (int)Math.min(f.length(), getMaxThumbSize());
            byte[] out = new byte[l];
            FileInputStream fin = new FileInputStream(f);
            try {
                int localRead;
                // A single read may return fewer bytes than requested, so reading loops until l
                // bytes are filled.
                for (int read = 0; read < l; read+=localRead) {
                    localRead = fin.read(out, read, l - read);
                    // If the file is shorter than its length reported earlier, the buffer is
                    // returned with zero bytes at the end after logging.
                    if (localRead < 0) {
                        log.logp(Level.SEVERE, null,
                                "getData(String userIdentity, String docID)",
                                "File ended unexpectely", new IOException("File ended unexpectely"));
                        return out;
                    }
                }
            }
            finally {
                fin.close( );
            }
            return out;
        } catch (SQLException x) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,
                "SQLException for docID-" + docID, x);
        } catch (IOException x) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG,
                "IOError for docID-" + docID, x);
        } finally {
            _setupUtil.releaseConnections( );
        }

    }


    /**
     * Returns the file reference encapsulating the data.
     *
     * @param id Database ID for related object to be retrieved.
     *
     * @exception IOException  Throws this exception when the conversation
     *                         with the filesystem fails.
     * @exception SQLException Throws this exception when the object can not
     *                         be loaded from the database.
     * @return The thumbnail file.
     */
    /** Upper bound on the bytes returned; a bean streaming larger files (videos) raises it. */
    protected int getMaxThumbSize() {
        return MAX_THUMB_SIZE;
    }

    protected File getThumbnailFile(String id) throws IOException, SQLException {
        return null;
    }

    /**
     * Bytes of the thumbnail of the given kind (a perspective, a frame...), cut off at
     * getMaxThumbSize() like getData; empty when there is none.
     */
    public Optional<byte[]> getDataImpl(String id, String type) throws WebCenterRemoteException {
        return EjbSetup.withContext(ctx -> {
            Optional<? extends WCRFile> file = getThumbnailFile(ctx, id, type);
            if (file.isEmpty()) {
                return Optional.<byte[]>empty();
            }
            try (InputStream in = file.get().openInputStream()) {
                return Optional.of(in.readNBytes(getMaxThumbSize()));
            }
        });
    }

    /**
     * Returns the thumbnail of the given kind of an object; beans that stream by kind override it.
     * Subclasses that override neither this nor getThumbnailFile(String) have no thumbnails.
     */
    protected Optional<? extends WCRFile> getThumbnailFile(AppContext ctx, String id, String type) throws Exception {
        return Optional.empty();
    }
}
