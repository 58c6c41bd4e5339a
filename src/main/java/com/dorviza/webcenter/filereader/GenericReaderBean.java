package com.dorviza.webcenter.filereader;

import com.dorviza.webcenter.ejb.util.auth.TrackLog;
import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.log.LogMgr;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Use this as a base class for your concrete implementation for a (partial) Reader.
 * <p>
 * Use this to get a byte array of a certain length from a file on hard disk, this way memory does not get full when
 * someone tries to download a very large file
 */
abstract class GenericReaderBean  implements GenericFileReader
{
    /**
     * The maximum amount of bytes the client may read in each call to {@link #read(int)}.
     */
    public static final int MAX_READER_BUFFER_SIZE = Integer.getInteger("com.dorviza.webcenter.filereaderhelper.buffersize", 20) * 1024 * 1024;
    private static final Logger log = LogMgr.getLogger(GenericReaderBean.class);
    /**
     * Opened lazily on the first read and reused by later reads, so each call continues where the
     * previous one stopped.
     */
    private InputStream input;

    /**
     * In cases where the inputStream is not enough to clean up all the resources, override this method.
     *
     * @throws IOException when freeing the resource fails the implementing method must throw {@link IOException}.
     *                     A generic exception will be thrown by {@link #close()}
     */
    protected void freeResources() throws IOException
    {
        // do nothing here
    }

    /**
     * Implement this method in your subclass.
     *
     * @return the inputstream to the file on hard disk.
     * @throws IOException
     */
    protected abstract InputStream getInputStream() throws IOException, FileDoesNotExistException;

    @TrackLog("FINER")
    public byte[] read(int nrOfBytes)
    {
        final byte buffer[];
        try {
            // The size limit is checked before the stream is opened. With the default of 20, the
            // limit is 20 * 1024 * 1024 = 20,971,520 bytes.
            if (nrOfBytes > MAX_READER_BUFFER_SIZE) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, "requested bufferd size " + nrOfBytes + " exceeds maximum buffer size " + MAX_READER_BUFFER_SIZE);
            }
            // A negative count returns null, the same value as end of stream. A count of 0 returns
            // an empty array.
            if (nrOfBytes < 0) {
                return null;
            }
            if (input == null) {
                input = getInputStream();
            }

            buffer = new byte[nrOfBytes];
            // A single read may return fewer bytes than requested before the end is reached. The
            // result is trimmed, so a short array does not mean end of file; only null does.
            int amountRead = input.read(buffer);
            if (amountRead < 0) {
                return null;
            }
            if (amountRead == nrOfBytes) {
                return buffer;
            }
            return Arrays.copyOfRange(buffer, 0, amountRead);
        } catch (FileDoesNotExistException ex) {
            // Resources are released before rethrowing, so a later read reopens from the start. If
            // close itself fails, its exception propagates instead.
            close();
            throw ex.getAsWCRRemote();
        } catch (IOException ex) {
            close();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, ex);
        }
    }

    public void close() throws WebCenterRemoteException
    {
        // freeResources is attempted even when closing the stream failed, and one combined
        // exception is thrown afterwards.
        boolean didThrowException = false;
        if (input != null) {
            try {
                input.close();
                // Cleared only after a successful close; a failed close keeps the reference.
                input = null;
            } catch (IOException e) {
                log.log(Level.SEVERE, getClass().getName()
                        + " failed to close the inputstream", e);
                didThrowException = true;
            }
        }
        try {
            freeResources();
        } catch (IOException ex) {
            didThrowException = true;
        }
        if (didThrowException) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, "Failed to close some resources, please check the logfile for more details");
        }
    }
}
