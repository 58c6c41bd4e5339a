/*
 * Base for stored files whose subclasses supply the streams, name, size and temp directory. copyTo
 * and copyFrom stream data with IOUtils.copyLarge, close the streams they open, and log an
 * IOException before rethrowing it as WebCenterRemoteException; a missing source instead surfaces
 * as FileDoesNotExistException.
 */
package com.dorviza.webcenter.filestore;

import com.dorviza.util.FileUtils;
import com.dorviza.webcenter.filestore.interfaces.InputStreamProvider;
import com.dorviza.webcenter.filestore.iostreams.ResettableInputStreamWithHashSaving;
import com.dorviza.webcenter.log.LogMgr;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;

public abstract class WCRFile implements InputStreamProvider {
    private static final Logger logger = LogMgr.getLogger(WCRFile.class);

    /**
     * The source opens first, so a missing source throws before the target's output stream is
     * opened.
     */
    public void copyTo(WCRFile target) throws FileDoesNotExistException {
        try (InputStream in = openInputStream(); OutputStream out = target.openOutputStream()) {
            IOUtils.copyLarge(in, out);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "WCRFile::copy", e);
            throw new WebCenterRemoteException(FileAPIErrorTags.UNKNOWNIOEXCEPTION_TAG, e);
        }
    }

    /**
     * Only the output stream is closed here; the caller still owns and must close in.
     */
    public void copyFrom(InputStream in) {
        try (OutputStream out = openOutputStream()) {
            IOUtils.copyLarge(in, out);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "WCRFile::copyFrom", e);
            throw new WebCenterRemoteException(FileAPIErrorTags.UNKNOWNIOEXCEPTION_TAG, e);
        }
    }
    /**
     * Temporary files go under the subclass's temp directory, which callers cannot choose.
     */
    public TempFile createTempFile(String prefix, String suffix) {
		return new TempFile(getTempDir(), prefix, suffix);
	}

	public TempFile createTempFile(String fileName) { return new TempFile(getTempDir(), fileName); }

    public abstract OutputStream openOutputStream();

    public abstract ResettableInputStreamWithHashSaving openInputStream() throws FileDoesNotExistException;

    public abstract String getFileName();
    
    public String getExtensionWithDot() {
    	return FileUtils.getFileExtension(getFileName());
    }

    public abstract long size() throws FileDoesNotExistException;

    protected abstract File getTempDir();

	@Override
	public abstract String toString();
}
