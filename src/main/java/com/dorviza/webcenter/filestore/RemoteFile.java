package com.dorviza.webcenter.filestore;

import com.dorviza.webcenter.filestore.iostreams.OutputStreamWithHashSaving;
import com.dorviza.webcenter.filestore.iostreams.ResettableInputStreamWithHashSaving;
import com.dorviza.webcenter.src.root.BaseObjectDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URL;
import java.sql.SQLException;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;

/**
 * Persisted Remote file.
 * Will maintain a remote reference, using an Accessor + FilePointer.
 * Use methods in this class to access the remote file.
 */
public class RemoteFile extends WCRFile implements IMigratableLocation<RemoteFile> {

    private final Accessor accessor;
    private final FilePointer filePointer;

    protected RemoteFile(Accessor accessor, FilePointer filePointer) {
        this.accessor     = accessor;
        this.filePointer  = filePointer;
    }

    /**
     * The temp file is created in the accessor's temp directory, since getTempDir is overridden to
     * return accessor.getTempDir().
     */
    public TempFile copyAsTempFile(String fileName) throws FileDoesNotExistException {
        TempFile result = new TempFile(getTempDir(), fileName);
        copyTo(result);
        return result;
    }

    public TempFile copyAsTempFile(String prefix, String suffix) throws FileDoesNotExistException {
        TempFile result = new TempFile(getTempDir(), prefix, suffix);
        copyTo(result);
        return result;
    }

    public String getRemoteID() {
        return this.filePointer.getObjectID();
    }

    /** The hash the file's pointer holds (set when its data was written or read in full). */
    public String getFileHash() {
        return this.filePointer.getFileHash();
    }

    FilePointer getFilePointer() {
        return this.filePointer;
    }

    @Override
    public ResettableInputStreamWithHashSaving openInputStream() throws FileDoesNotExistException {
        return accessor.read(this.filePointer);
    }

    @Override
    public OutputStreamWithHashSaving openOutputStream() {
        return accessor.open(this.filePointer);
    }

    public OutputStreamWithHashSaving openAppendableOutputStream() {
        return accessor.openAppendable(this.filePointer);
    }

    /**
     * Stored content is removed before the file pointer row is destroyed. An SQLException from the
     * destroy is rethrown as WebCenterRemoteException after the content is already gone.
     */
    public void delete(AppContext ctx) {
        try {
            deleteDocumentData();
            BaseObjectDB.destroy(ctx, filePointer.getObjectID(), FilePointerDB.TABLENAME);
        } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
    }

    public void deleteDocumentData() {
        accessor.delete(filePointer);
    }

    @Override
    public String getFileName() {
        return filePointer.getName();
    }

    void setFileName(String name) {
        filePointer.setName(name);

    }

    /**
     * A byte count recorded on the file pointer is returned without asking the accessor. Only when
     * it is absent does accessor.size run, and that call may throw FileDoesNotExistException.
     */
    @Override
    public long size() throws FileDoesNotExistException {
        Optional<Long> size = filePointer.getBytesWritten();
        return size.isPresent() ? size.get() : accessor.size(filePointer);
    }

    public long getModifiedTime() {
        return filePointer.getModTimeStamp().getTime();
    }

    @Override
    public String toString() {
        return "Persisted Remote File accessor<" + accessor.toString() + "> filepointer<" + filePointer.toString() + ">";
    }

    /**
     * Identity is the pair of accessor and file pointer object IDs, not name or location. Two
     * instances loaded separately for the same row are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof RemoteFile)) return false;
        RemoteFile other = (RemoteFile)obj;
        return Objects.equals(this.accessor.getObjectID(), other.accessor.getObjectID()) &&
               Objects.equals(this.filePointer.getObjectID(), other.filePointer.getObjectID());
    }

    /**
     * Hashes the same pair used by equals, so equal files share a hash code.
     */
    @Override
    public int hashCode() {
        return Objects.hash(this.accessor.getObjectID(), this.filePointer.getObjectID());
    }

    @Override
    protected File getTempDir() {
        return accessor.getTempDir();
    }

    public URI getURI() throws FileDoesNotExistException {
        return this.accessor.getURI(filePointer);
    }

    public ReadOnlyTempFile getWorkFile() throws FileDoesNotExistException {
        return new ReadOnlyTempFile(this.accessor, this.filePointer);
    }

    /**
     * Both the pointer's location and the accessor's base location must match. Two different file
     * pointers can therefore report the same location.
     */
    @Override
    public boolean isSameLocation(RemoteFile other) {
        if (!Objects.equals(this.filePointer.getLocation(), other.filePointer.getLocation())) return false;
        if (!this.accessor.baseLocationEquals(other.accessor)) return false;
        return true;
    }

    /**
     * If the accessor supports Direct Downloading the file, provide an Optional with a {@link URL}
     * to that location
     * @param range the byte range to download, or null for the whole file
     * @return An optional with the URL for direct download, or not present if not supported
     * @throws FileDoesNotExistException Remote file does not exist
     */
    public Optional<URL> getDirectDownloadableURL(@Nullable String range) throws FileDoesNotExistException {
        return accessor.getDirectDownloadableURL(filePointer, range);
    }

    /**
     * Can the Accessor generate a URL to which a file can be directly uploaded?
     * @return the generated URL, or empty if not supported
     * @throws UnsupportedEncodingException when failing to determine the correct UTF encoding
     */
    public Optional<URL> getUploadURL() throws UnsupportedEncodingException {
        return accessor.getUploadURL(filePointer);
    }

    /**
     * Removes only the stored content. Unlike delete(ctx), the file pointer row stays in the
     * database.
     */
    @Override
    public void deleteData() {
        deleteDocumentData();
    }

}
