/*
 * Keeps files as plain files under one absolute base directory, resolving every pointer's location
 * relative to it through openFile. Read, write, append, exists, size, URI and delete all go
 * through that one mapping, while view files of a doc version live in a folder derived from the
 * doc version ID, with one numbered subfolder per page next to root-level files. Appending first
 * rereads the existing bytes into a SHA-256 hasher so the returned stream carries on the file's
 * hash. The config is a JSON object whose "UNC" key holds the base path; a new config may not
 * change that path, and audit values report path differences.
 */
package com.dorviza.webcenter.filestore;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.filestore.interfaces.OnDeleteCallBack;
import com.dorviza.webcenter.filestore.iostreams.OutputStreamWithHashSaving;
import com.dorviza.webcenter.filestore.iostreams.ResettableInputStreamWithHashSaving;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.common.hash.Funnel;
import com.google.common.hash.HashCode;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hasher;
import com.google.common.hash.Hashing;
import com.google.common.hash.HashingInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nullable;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

class NTFSAccessor extends Accessor implements OnDeleteCallBack {
    private static final Logger logger = LogMgr.getLogger(NTFSAccessor.class);
    private static final long serialVersionUID = 1L;

    /**
     * JSON key that holds the base directory both in the incoming config and in the stored form
     * built by getDBJSONImpl.
     */
    static final String PATH = "UNC";

    /**
     * Label under which the base path appears in audit trail values.
     */
    static final String PATH_FIELD = "path";

    /**
     * Root for every pointer and view location; the equality checks below compare this File to
     * decide whether two accessors point at the same place.
     */
    protected final File baseDir;

    /**
     * A relative base path throws; that exception is unchecked, so it escapes the IOException
     * catch, while a failure to create the directory tree is only logged and the accessor is still
     * built.
     */
    public NTFSAccessor(TempAccessor tempAccessor, ViewCacheAccessor viewCacheAccessor, JSONObject json) {
        super(tempAccessor, viewCacheAccessor, json);
        this.baseDir = new File(json.getString(PATH));
        try {
            if (baseDir.isAbsolute() == false) {
                throw new WebCenterRemoteException(FileAPIErrorTags.NTFS_BASEDIR_CANNOT_BE_RELATIVE);
            } else {
                Files.createDirectories(baseDir.toPath());
            }
        } catch (IOException e) {
            logger.log(Level.SEVERE, "NTFSAccessor::constructor", e);
        }
    }

    /**
     * Same checks as the other public constructor, but with no view cache accessor.
     */
    public NTFSAccessor(TempAccessor tempAccessor, JSONObject json) {
        super(tempAccessor, null, json);
        this.baseDir = new File(json.getString(PATH));
        try {
            if (baseDir.isAbsolute() == false) {
                throw new WebCenterRemoteException(FileAPIErrorTags.NTFS_BASEDIR_CANNOT_BE_RELATIVE);
            } else {
                Files.createDirectories(baseDir.toPath());
            }
        } catch (IOException e) {
            logger.log(Level.SEVERE, "NTFSAccessor::constructor", e);
        }
    }

    /**
     * Used by fromJson to rebuild an accessor from stored config; it neither checks that the path
     * is absolute nor creates the directory.
     */
    private NTFSAccessor(JSONObject config) {
        super(null, null, config);
        this.baseDir = new File(config.getString(PATH));
    }

    public static NTFSAccessor fromJson(final JSONObject config) {
        return new NTFSAccessor(config);
    }

    @Override
    public void setupForMigration() {
        // Nothing to do yet
    }

    @Override
    protected JSONObject getDBJSONImpl() {
        // Stored as the absolute path, so a reloaded config does not depend on the working
        // directory.
        return new JSONObject().put(PATH, this.baseDir.getAbsolutePath());
    }

    @Override
    ResettableInputStreamWithHashSaving read(IPointer pointer) throws FileDoesNotExistException {
        try {
            var file = openFile(pointer);
            // A missing file is logged with its canonical path and reported as
            // FileDoesNotExistException rather than as an I/O error.
            if (!file.exists()) {
                logger.log(Level.SEVERE, "Could not find the file " + file.getCanonicalPath() + "(accessor:" + getObjectID() + ",IPointer:" + pointer.getObjectID() + ")");
                throw new FileDoesNotExistException();
            } else {
                // The stream receives a supplier that opens a new FileInputStream each time it is
                // called; a pointer that is not a FilePointer is passed as null.
                return new ResettableInputStreamWithHashSaving(FilePointer.tryCast(pointer).orElse(null), () -> new FileInputStream(file));
            }
        } catch (IOException e) {
            // IOException, e.g. from resolving the canonical path, is logged and rethrown as the
            // unchecked unknown-I/O error.
            logError(pointer, e);
            throw new WebCenterRemoteException(FileAPIErrorTags.UNKNOWNIOEXCEPTION_TAG, e);
        }
    }

    @Override
    OutputStreamWithHashSaving openImpl(IPointer pointer) {
        // A null hasher makes open write from the start of the file, replacing any existing
        // content.
        return open(pointer, null);
    }

    @Override
    boolean exists(IPointer pointer) {
        return openFile(pointer).exists();
    }

    @Override
    OutputStreamWithHashSaving openAppendableImpl(IPointer pointer) {
        // A hasher is rebuilt only for a FilePointer that already has a stored file hash; any
        // other pointer gets null, and open then writes without append mode.
        var hasher = FilePointer.tryCast(pointer)
                .filter(fp -> StringUtils.checkForValue(fp.getFileHash()))
                .map(fp -> {
                    //reconstruct the previous hash for this pointer before we append
                    //we must use the same hash type as the original pointer
                    //so the only practical way is
                    // to hold an instance of the previous hasher
                    var hashInstance = Hashing.sha256().newHasher();
                    try (
                            var is = new HashingInputStream(new HashFunction() {

                                @Override
                                public Hasher newHasher(int expectedInputSize) {
                                    throw new UnsupportedOperationException("This method is not implemented - will not be used");
                                }

                                @Override
                                public Hasher newHasher() {
                                    return hashInstance;
                                }

                                @Override
                                public HashCode hashUnencodedChars(CharSequence input) {
                                    throw new UnsupportedOperationException("This method is not implemented - will not be used");
                                }

                                @Override
                                public HashCode hashString(CharSequence input, Charset charset) {

                                    throw new UnsupportedOperationException("This method is not implemented - will not be used");
                                }

                                @Override
                                public <T> HashCode hashObject(T instance, Funnel<? super T> funnel) {

                                    throw new UnsupportedOperationException("This method is not implemented - will not be used");

                                }

                                @Override
                                public HashCode hashLong(long input) {

                                    throw new UnsupportedOperationException("This method is not implemented - will not be used");

                                }

                                @Override
                                public HashCode hashInt(int input) {

                                    throw new UnsupportedOperationException("This method is not implemented - will not be used");

                                }

                                @Override
                                public HashCode hashBytes(byte[] input, int off, int len) {

                                    throw new UnsupportedOperationException("This method is not implemented - will not be used");

                                }

                                @Override
                                public HashCode hashBytes(byte[] input) {
                                    throw new UnsupportedOperationException("This method is not implemented - will not be used");
                                }

                                @Override
                                public HashCode hashBytes(ByteBuffer input) {

                                    throw new UnsupportedOperationException("This method is not implemented - will not be used");

                                }

                                @Override
                                public int bits() {

                                    throw new UnsupportedOperationException("This method is not implemented - will not be used");

                                }
                            }
                                    , new FileInputStream(openFile(pointer)))) {

                        byte[] buffer = new byte[8192];
                        // Reads to end of file, where read returns -1; the bytes are discarded
                        // because only their effect on the hasher matters.
                        while (is.read(buffer) > 0) {
                            //read the whole file to ensure that
                            //the hash instance object field is populated with the hash of the previous file
                        }
                    } catch (IOException e) {
                        throw new WebCenterRemoteException(FileAPIErrorTags.UNKNOWNIOEXCEPTION_TAG, e);
                    }

                    // The hasher now holds the old content, so hashing the appended bytes
                    // continues the hash of the whole file.
                    return hashInstance;
                })
                .orElse(null);
        // Opening for append happens after the read stream above is closed.
        return open(pointer, hasher);
    }

    /**
     * A missing file is created together with its parent folders first. With a hasher the file is
     * opened in append mode and the stream gets the hasher and the current file length; without
     * one the file is truncated.
     */
    private OutputStreamWithHashSaving open(IPointer pointer, @Nullable Hasher hasher) {
        try {
            var file = openFile(pointer);
            if (file.exists() == false) {
                Files.createDirectories(file.getParentFile().toPath());
                Files.createFile(file.toPath());
            }

            if (Objects.isNull(hasher)) {
                return new OutputStreamWithHashSaving(FilePointer.tryCast(pointer).orElse(null), new FileOutputStream(file));
            } else {
                return new OutputStreamWithHashSaving(FilePointer.tryCast(pointer).orElse(null), new FileOutputStream(file, true), hasher, file.length());
            }
        } catch (IOException e) {
            logError(pointer, e);
            throw new WebCenterRemoteException(FileAPIErrorTags.UNKNOWNIOEXCEPTION_TAG, e);
        }
    }


    /**
     * The pointer's location is resolved relative to the base directory.
     */
    File openFile(IPointer pointer) {
        return new File(baseDir, pointer.getLocation());
    }

    @Override
    String getLocation(String IPointerID, String fileName) {
        // The location is the subfolder derived from the pointer ID followed by the file name,
        // joined with the platform separator.
        return new File(new File(IdGenerator.extractSubDir(IPointerID)), fileName).getPath();
    }

    @Override
    public Optional<FileAPILink> getLocationFromAbsoluteLocation(String absoluteLocation) {
        var absoluteFile = new File(absoluteLocation);
        if (absoluteFile.isAbsolute() == false) {
            return Optional.empty();
        }

        if (absoluteFile.isDirectory()) {
            return Optional.empty();
        }

        if (absoluteFile.exists() == false) {
            return Optional.empty();
        }

        // The check compares whole path components of the normalized absolute paths. Only an
        // existing, absolute, non-directory file under the base directory produces a link.
        var basePath = baseDir.toPath().toAbsolutePath().normalize();
        var filePath = absoluteFile.toPath().toAbsolutePath().normalize();
        if (filePath.startsWith(basePath) == false) {
            return Optional.empty();
        }

        // The location is the path relative to the base, e.g. base /data/store and file
        // /data/store/ab/x.pdf give location "ab/x.pdf" and name "x.pdf".
        var p = basePath.relativize(filePath);
        return Optional.of(new FileAPILink(this.getName(), p.toString(), absoluteFile.getName()));
    }

    @Override
    void deleteImpl(IPointer pointer) {
        try {
            var file = openFile(pointer);
            // Deleting a file that does not exist is a no-op, not an error.
            if (file.exists()) {
                Files.delete(file.toPath());
            }
        } catch (IOException e) {
            logError(pointer, e);
            throw new WebCenterRemoteException(FileAPIErrorTags.UNKNOWNIOEXCEPTION_TAG, e);
        }
    }

    @Override
    long size(IPointer pointer) throws FileDoesNotExistException {
        try {
            var file = openFile(pointer);
            // Missing files are handled as in read; otherwise the size is the file length in
            // bytes.
            if (!file.exists()) {
                logger.log(Level.SEVERE, "Could not find the file " + file.getCanonicalPath() + "(accessor:" + getObjectID() + ",IPointer:" + pointer.getObjectID() + ")");
                throw new FileDoesNotExistException();
            } else {
                return file.length();
            }
        } catch (IOException e) {
            logError(pointer, e);
            throw new WebCenterRemoteException(FileAPIErrorTags.UNKNOWNIOEXCEPTION_TAG, e);
        }
    }

    @Deprecated
    String getBaseDirPath() throws IOException {
        // The canonical form resolves "." and ".." and symbolic links, so it may differ from the
        // configured path.
        return this.baseDir.getCanonicalPath();
    }

    @Override
    URI getURI(IPointer pointer) throws FileDoesNotExistException {
        try {
            var file = openFile(pointer);
            // Missing files are handled as in read; otherwise the URI is a file: URI of the
            // resolved path.
            if (!file.exists()) {
                logger.log(Level.SEVERE, "Could not find the file " + file.getCanonicalPath() + "(accessor:" + getObjectID() + ",IPointer:" + pointer.getObjectID() + ")");
                throw new FileDoesNotExistException();
            } else {
                return file.toURI();
            }
        } catch (IOException e) {
            logError(pointer, e);
            throw new WebCenterRemoteException(FileAPIErrorTags.UNKNOWNIOEXCEPTION_TAG, e);
        }
    }

    @Override
    Optional<URL> getDirectDownloadableURL(IPointer pointer, String filename) throws FileDoesNotExistException {
        // This accessor offers no direct download link, so callers always get an empty result.
        return Optional.empty();
    }

    @Override
    Optional<URL> getUploadURLImpl(IPointer pointer) {
        // No upload URL is offered either; uploads have to go through the output streams.
        return Optional.empty();
    }

    @Override
    public String toString() {
        return super.toString() + "," + baseDir.getAbsolutePath();
    }

    @Override
    JSONObject sanitizeDBConfig(JSONObject dbConfig) {
        // The config holds only the base path, so it is returned unchanged.
        return dbConfig;
    }

    @Override
    boolean baseLocationEquals(Accessor other) {
        if (other instanceof NTFSAccessor) {
            var otherNTFS = ((NTFSAccessor) other);
            // File.equals compares path names, not resolved locations, so two spellings of the
            // same directory, e.g. through a link, count as different.
            return Objects.equals(this.baseDir, otherNTFS.baseDir);
        } else {
            return false;
        }
    }


    @Override
    public StorageInformation getStorageInformation() {
        try {
            // A missing base directory is reported as a StorageInformation carrying an
            // IOException; otherwise total and usable space of its volume are given, and any
            // exception on the way is logged and wrapped.
            if (baseDir.exists() == false) {
                return new StorageInformation(new IOException(String.format("Base Directory: %s does not exist", baseDir)));
            } else {
                return new StorageInformation(true, baseDir.getTotalSpace(), baseDir.getUsableSpace());
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "NTFSAccessor::getStorageInformation", e);
            return new StorageInformation(e);
        }
    }

    @Override
    public boolean isConfigAuditTrailEqual(final Accessor other) {
        if (other instanceof NTFSAccessor == false) {
            return false;
        }

        var otherNTFS = ((NTFSAccessor) other);
        // Only the base directory takes part in the audit comparison.
        return Objects.equals(this.baseDir, otherNTFS.baseDir);
    }

    @Override
    public NTFSAccessor createNewAccessorOfSameType(String config) {
        // The new config is parsed by the NTFS accessor type and cast back; any change of base
        // directory is rejected, so only other settings can change.
        var newAccessor = (NTFSAccessor) AccessorType.NTFS.getAccessor(config);
        if (Objects.equals(this.baseDir, newAccessor.baseDir) == false) {
            throw new WebCenterRemoteException(FileAPIErrorTags.UNSUPPORTED_OPERATION, "It is not allowed to change the location for an NTFS accessor");
        }
        return newAccessor;
    }

    @Override
    protected File getViewRootLocation() {
        return baseDir;
    }

    @Override
    protected File getInProgressDir(final String docVersionID) {
        // E.g. doc version ID D gives the folder "D_inProgress" inside the full subfolder path
        // built for D under the base directory.
        return new File(IdGenerator.constructFullPathToSubDir(baseDir.getAbsolutePath(), docVersionID),
                String.format("%s%s", docVersionID, "_inProgress"));
    }

    private File getSourceViewDirectory(final String docVersionID) {
        // The view files as stored: <base>/<subfolder of D>/D for doc version ID D.
        return new File(baseDir, getViewRelativeLocation(docVersionID));
    }

    @Override
    protected File getViewDirectory(final String docVersionID) {
        // A read-only accessor uses the base class's view directory; otherwise views are read from
        // where they are stored.
        if (shouldPullViewFilesToNTFS()) {
            return super.getViewDirectory(docVersionID);
        } else {
            return getSourceViewDirectory(docVersionID);
        }
    }

    @Override
    protected String getViewRelativeLocation(String docVersionID) {
        return new File(IdGenerator.extractSubDir(docVersionID), docVersionID).getPath();
    }

    @Override
    protected List<ViewFilePointer> getViewFilePointers(String docVersionID) {

        // Walks at most two levels: root files become pointers without a page, files in a numeric
        // folder become pointers of that page, e.g. folder "3" with a.png gives page 3. Nested
        // folders are only warned about; a non-numeric folder is logged once per file in it and
        // skipped. A missing view folder gives an empty list.
        var viewDir = getSourceViewDirectory(docVersionID);
        if (viewDir.exists() == false) {
            return Collections.emptyList();
        }

        var result = new ArrayList<ViewFilePointer>();
        for (var rootFile : viewDir.listFiles()) {
            if (rootFile.isDirectory()) {
                var folder = rootFile.getName();
                for (var file : rootFile.listFiles()) {
                    if (file.isDirectory()) {
                        logger.log(Level.WARNING, () -> "Sub directory found in a view page directory of docversion: " + docVersionID);
                    } else {
                        try {
                            // Locations are kept relative to the base directory, matching what
                            // openFile expects.
                            result.add(new ViewFilePointer(Integer.parseInt(folder), file.getName(), baseDir.toPath().relativize(file.toPath()).toString(), file.length()));
                        } catch (NumberFormatException e) {
                            logger.log(Level.SEVERE, () -> String.format("View directory of %s contains a non-numeric subfolder: %s", docVersionID, folder));
                        }
                    }
                }
            } else {
                result.add(new ViewFilePointer(rootFile.getName(), baseDir.toPath().relativize(rootFile.toPath()).toString(), rootFile.length()));
            }
        }

        return result;
    }

    @Override
    protected ViewFilePointer createNewViewFilePointer(String docVersionID, @Nullable ViewPage page, String filename) {
        // New pointers start with size 0; with no page the file sits at the doc version root,
        // otherwise in the page's folder, e.g. D, page 2, f.png gives <subfolder>/D/2/f.png.
        if (page == null) {
            return new ViewFilePointer(filename,
                    new File(getSubLocation(docVersionID), filename).getPath(), 0);
        } else {
            return new ViewFilePointer(page.getPageNumber(), filename,
                    new File(new File(getSubLocation(docVersionID), "" + page.getPageNumber()), filename).getPath(), 0);
        }
    }

    @Override
    protected ViewFilePointer moveViewFileImpl(final String docVersionID, final ViewPage targetPage, final ViewFilePointer pointerToMove) {

        var source = openFile(pointerToMove);
        // The target is the target page's folder in the stored view directory, keeping the file
        // name.
        var target = new File(new File(getSourceViewDirectory(docVersionID), "" + targetPage.getPageNumber()), pointerToMove.getName());

        move("move", source, target);

        var location = new File(new File(getSubLocation(docVersionID), "" + targetPage.getPageNumber()), pointerToMove.getName());
        // The size is copied from the old pointer, not read again from disk.
        return new ViewFilePointer(targetPage.getPageNumber(), pointerToMove.getName(), location.getPath(), pointerToMove.size());
    }

    @Override
    protected ViewFilePointer renameViewFileImpl(final String docVersionID, final String targetName, final ViewFilePointer pointerToRename) {

        var source = openFile(pointerToRename);
        // Renaming stays in the same folder, so the page assignment does not change.
        var target = new File(source.getParentFile(), targetName);

        move("rename", source, target);

        // Rebuilds the relative location: under the page folder when the pointer has one,
        // otherwise at the doc version root.
        String location = new File(getSubLocation(docVersionID), pointerToRename.folder().map(f -> new File("" + f, targetName).getPath()).orElse(targetName)).getPath();

        // If the view file we are renaming is a source file, its relative location parent will be the docversion ID,
        // otherwise, it contains a subfolder indicating the page it refers to.
        return new ViewFilePointer(pointerToRename.folder().orElse(null), targetName, location, pointerToRename.size());
    }

    @Override
    boolean shouldPullViewFilesToNTFS() {
        // In the case the accessor is read-only, we start from a clean state and everything should reside on the NTFS
        return isReadOnly;
    }

    private File getSubLocation(String docVersionID) {
        return new File(IdGenerator.extractSubDir(docVersionID), docVersionID);
    }

    private void move(String label, File source, File target) {
        try {
            // Parent folders are created first; Files.move without options fails if the target
            // already exists, and that failure is logged and rethrown as the unknown-I/O error.
            Files.createDirectories(target.getParentFile().toPath());
            Files.move(source.toPath(), target.toPath());
        } catch (IOException e) {
            logger.log(Level.SEVERE, () -> String.format("%s Failed to %s view file from %s to %s", this.toString(), label, source.toString(), target.toString()));
            throw new WebCenterRemoteException(FileAPIErrorTags.UNKNOWNIOEXCEPTION_TAG, e);
        }
    }

    @Override
    public void onDeletePage(ViewPage page) {
        var viewDir = getSourceViewDirectory(page.getDocVersionID());
        var pageDir = new File(viewDir, "" + page.getPageNumber());
        // Read-only accessors keep their files. Files.delete removes only an empty folder, so a
        // page folder that still holds files makes this throw.
        if (pageDir.exists() && isReadOnly == false) {
            try {
                Files.delete(pageDir.toPath());
            } catch (IOException e) {
                throw new WebCenterRemoteException(FileAPIErrorTags.UNKNOWNIOEXCEPTION_TAG, e);
            }
        }
    }

    @Override
    public void onDeleteRoot(String docVersionID) {
        var viewDir = getSourceViewDirectory(docVersionID);
        // Unlike the page case, the whole view folder is deleted recursively, again only when not
        // read-only.
        if (viewDir.exists() && isReadOnly == false) {
            try {
                FileUtils.deleteDirectory(viewDir);
            } catch (IOException e) {
                throw new WebCenterRemoteException(FileAPIErrorTags.UNKNOWNIOEXCEPTION_TAG, e);
            }
        }
    }

    @Override
    public AccessorAuditTrailValues getAuditTrailConfigVals(@Nullable Accessor oldAccessorState) {
        var vals = new AccessorAuditTrailValues();
        // With an old state of the same type, only a changed base path is recorded as a diff; a
        // different type throws, and with no old state the current path is recorded.
        if (oldAccessorState != null) {
            if (oldAccessorState instanceof NTFSAccessor == false) {
                throw new IllegalStateException("Attempting to compare Accessors of a different Accessor Type - that is not allowed.");
            }
            var oldStateNTFSAccessor = (NTFSAccessor) oldAccessorState;
            if (Objects.equals(this.baseDir, oldStateNTFSAccessor.baseDir) == false) {
                vals.addDiffValue(PATH_FIELD, baseDir.getAbsolutePath(), oldStateNTFSAccessor.baseDir.getAbsolutePath());
            }
        } else {
            vals.addCurrentValue(PATH_FIELD, baseDir.getAbsolutePath());
        }
        return vals;
    }
}
