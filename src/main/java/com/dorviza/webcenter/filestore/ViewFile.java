/*
 * Represents one view file in a document version by pairing a storage accessor with a pointer.
 * Every read, write, size lookup, move, rename and delete goes through the accessor. Move and
 * rename replace the held pointer with the one the accessor returns. Output streams are wrapped so
 * that closing them, when the accessor asks for local copies, hands the view file cache a callback
 * that copies the stored content into a local file under the document version's view directory.
 */
package com.dorviza.webcenter.filestore;

import com.dorviza.webcenter.filestore.iostreams.ResettableInputStreamWithHashSaving;
import com.dorviza.webcenter.filestore.viewscache.ViewFileNTFSCache;
import com.dorviza.webcenter.log.LogMgr;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;

/**
 * Physical file in the view folder
 */
public class ViewFile extends WCRFile
{
    private final static Logger logger = LogMgr.getLogger(ViewFile.class);

    private final String docVersionID;
    private final Accessor accessor;
    /**
     * Not final because moveTo and renameTo store the pointer the accessor returns, so later
     * reads, writes and getFile use the new location.
     */
    private ViewFilePointer pointer;

    ViewFile(String docVersionID, Accessor accessor, ViewFilePointer pointer)
    {
        this.docVersionID = docVersionID;
        this.accessor = accessor;
        this.pointer = pointer;
    }

    public boolean matches(Predicate<ViewFile> filter)
    {
        return filter.test(this);
    }

    void forceDelete()
    {
        accessor.delete(pointer);
    }

    public ViewFilePointer pointer()
    {
        return pointer;
    }

    void moveTo(ViewPage page) throws IOException
    {
        pointer = accessor.moveViewFile(docVersionID, page, pointer);
    }

    public void renameTo(String newName)
    {
        pointer = accessor.renameViewFile(docVersionID, newName, pointer);
    }

    @Override
    public String toString()
    {
        return String.format("ViewFile <%s,%s>", accessor.toString(), pointer.toString());
    }

    private class DelegateOutputStream extends OutputStream {

        /**
         * The stream opened by the accessor, which receives every write, flush and close.
         */
        private final OutputStream os;

        public DelegateOutputStream(OutputStream os) {
            this.os = os;
        }

        @Override
        public void write(int b) throws IOException {
            os.write(b);
        }

        @Override
        public void write(byte[] b) throws IOException {
            os.write(b);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            os.write(b, off, len);
        }

        @Override
        public void flush() throws IOException {
            os.flush();
        }

        @Override
        public void close() throws IOException {
            // The underlying stream is closed before the pull is scheduled, so a pull copies the
            // finished content rather than a partly written file.
            os.close();
            if (accessor.shouldPullViewFilesToNTFS()) {
                ViewFileNTFSCache.get().refreshWeight(docVersionID, pointer.folder().orElse(null), () -> {
                    try {
                        pullFile();
                    } catch (FileDoesNotExistException e) {
                        // Logged rather than rethrown because the callback is a Runnable and
                        // cannot throw the checked exception.
                        logger.log(Level.SEVERE, String.format("SHOULD NOT HAPPEN - couldn't find viewfile %s after closing output stream", getFile()), e);
                    }
                });
            }
        }
    }

    @Override
    public OutputStream openOutputStream()
    {
        return new DelegateOutputStream(accessor.open(pointer));
    }

    @Override
    public ResettableInputStreamWithHashSaving openInputStream() throws FileDoesNotExistException {
        return accessor.read(pointer);
    }

    @Override
    public String getFileName() {
        return pointer.getName();
    }

    /**
     * Returns the size of the view file.
     * If the pointer holds no size yet, a lookup will be performed in the accessor.
     */
    @Override
    public long size() throws FileDoesNotExistException {
        long size = pointer.size();
        // Zero is treated as "not yet known", so an empty file asks the accessor again on every
        // call. The looked-up size is stored on the shared pointer for later calls.
        if(size == 0L) {
            pointer.size(accessor.size(pointer));
        }
        return pointer.size();
    }

    @Override
    protected File getTempDir() {
        return accessor.getTempDir();
    }

    public URI getURI() throws FileDoesNotExistException {
        return accessor.getURI(pointer);
    }

    public boolean exists() {
        return accessor.exists(pointer);
    }

    void pullFile() throws FileDoesNotExistException {
        // This check also appears in the stream's close, so callers reaching pullFile by another
        // path still get no local copy when it is off.
        if(accessor.shouldPullViewFilesToNTFS()) {
            var destination = getFile();
            var dir = destination.getParentFile();
            // The result of mkdirs is ignored. If the directory cannot be made, the
            // FileOutputStream constructor throws, and the error is reported through the catch
            // below.
            dir.mkdirs();
            try(var is = openInputStream(); OutputStream os = new FileOutputStream(destination)){
                IOUtils.copyLarge(is, os);
            }catch (IOException e){
                // IO failures while copying are rethrown as WebCenterRemoteException with the
                // unknown IO error tag.
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, e);
            }
        }
    }

    File getFile() {
        var viewRoot = accessor.getViewDirectory(docVersionID);
        // A folder number becomes a subdirectory name. For example, folder 3 and name "p1.png"
        // give viewRoot/3/p1.png, and no folder gives viewRoot/p1.png.
        var dir = pointer.folder().map(i -> new File(viewRoot, i+"")).orElse(viewRoot);
        return new File(dir, pointer.getName());
    }

    public String getDocVersionID() {
        return docVersionID;
    }
}
