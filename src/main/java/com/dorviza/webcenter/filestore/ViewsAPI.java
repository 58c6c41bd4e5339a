/*
 * Gives access to the stored view files of one document version, the root files and the numbered
 * page folders, through a lazily built ViewDirectory that every call reuses. Reads, copies, moves
 * and deletes go to that directory, and persisting also evicts the NTFS cache entry for the
 * version and records the storage location in the database. A static map shared by all instances
 * records which in-progress directory each document version created, so that any later instance
 * for the same version can delete it. Annotation files also have their own path through the NTFS
 * cache.
 */
package com.dorviza.webcenter.filestore;

import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.filestore.viewscache.ViewFileNTFSCache;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import org.apache.commons.io.FilenameUtils;

public class ViewsAPI implements ViewFileProvider {

    private static final Logger logger = LogMgr.getLogger(ViewsAPI.class);
    /**
     * Keyed by the cleaned document version id and shared across instances; filled only when
     * getInProgressDirectory(true) creates the directory, and emptied for that id by
     * cleanupInProgressDirectory.
     */
    private static final Map<String, File> docVerIdToInProgressDir = new ConcurrentHashMap<>();

    private static final String TEXTSCRAPER_LOCKFILE = "textscraper1.lock";

    public static final String JDF_TICKET_NAME = "taskinfo.jdf";
    public static final String INPROGRESS_SUFFIX = "_inProgress";

    private final AppContext ctx;
    private final String docVersionId;
    private final Accessor accessor;

    private final Supplier<ViewDirectory> viewDirectory;

    public ViewsAPI(AppContext ctx, Accessor accessor, String docVersionID) {
        this.ctx = ctx;
        // The id is passed through safeObjectId once here, so every later path lookup, cache key
        // and database record uses the same cleaned value.
        this.docVersionId = IdGenerator.safeObjectId(docVersionID);
        this.accessor = accessor;
        viewDirectory = initViewDirectory();
    }

    /**
     * Memoized, so the ViewDirectory is built on first use and then shared by all calls on this
     * instance; this runs from the constructor, so an override is called before any subclass
     * fields are set.
     */
    protected Supplier<ViewDirectory> initViewDirectory() {
        return Suppliers.memoize(() -> new ViewDirectory(accessor, docVersionId));
    }

    @Override
    public ViewFile getViewFile(String filename) {
        return viewDirectory.get().getRootViewFile(filename);
    }

    public boolean isMultiPageDocument() {
        return viewDirectory.get().isMultiPageDocument();
    }

    @Override
    public Stream<ViewFile> getViewFiles() {
        return getViewFiles(null);
    }

    @Override
    public Stream<ViewFile> getViewFiles(Predicate<ViewFile> filter) {
        Stream<ViewFile> fileStream = viewDirectory.get().getRootViewFiles();
        if (filter != null) {
            fileStream = fileStream.filter(filter);
        }
        return fileStream;
    }

    @Override
    public Stream<ViewFile> getViewFiles(boolean includePageDirectories) {
        // Root files come first in the stream, followed by the files of each page directory in the
        // order getViewPages gives.
        Stream<ViewFile> rootFiles = getViewFiles();
        if (!includePageDirectories) {
            return rootFiles;
        }
        return Stream.concat(rootFiles, getViewPages().flatMap(ViewPage::getViewFiles));
    }

    public Stream<ViewPage> getViewPages() {
        return viewDirectory.get().getViewPages();
    }

    /**
     * Page indexes start at 1, so zero or a negative index is rejected here before the directory
     * is asked.
     */
    public ViewPage getViewPage(int index) {
        if (index <= 0) {
            throw new IndexOutOfBoundsException();
        }
        return viewDirectory.get().getViewPage(index);
    }

    public boolean exists() {
        return viewDirectory.get().exists();
    }

    public ViewDirectory getDirectory() {
        return viewDirectory.get();
    }

    /**
     * The false argument makes the lookup neither create the in-progress directory nor register it
     * in the static map.
     */
    public void cleanup() {
        ViewDirectory docVersionDir = viewDirectory.get();
        docVersionDir.cleanup();

        // clear in-progress directory if it exists
        File inProgressDir = getInProgressDirectory(false);
        if (inProgressDir.exists()) {
            FileUtils.deleteDirectory(inProgressDir);
        }
    }

    /**
     * Returns the count reported by copyViewFiles, or 0 without copying when there is no target or
     * the target is this same instance.
     */
    public int copyContentTo(ViewsAPI other, @Nullable Predicate<ViewFile> filter) {
        if (other == null || other == this) {
            return 0;
        }

        return viewDirectory.get().copyViewFiles(other.viewDirectory.get(), filter);

    }

    @Override
    public String toString() {
        return super.toString() + ": " + viewDirectory.get();
    }

    public Optional<ViewFile> getThumbnailFile() {
        return getDefaultFile(ViewFilePredicates.jpgExtension);
    }

    /**
     * The root directory is searched first; only when no root file matches is page 1 searched, so
     * the result is empty only when both searches find nothing.
     */
    public Optional<ViewFile> getDefaultFile(Predicate<ViewFile> predicate) {
        Optional<ViewFile> rootThumbnail = getViewFiles(predicate).findFirst();
        if (rootThumbnail.isPresent()) {
            return rootThumbnail;
        }
        return getViewPage(1).getViewFiles(predicate).findFirst();
    }

    /**
     * Created under the accessor's temp directory rather than the view directory.
     */
    public TempFile createTempFile(String filename) {
        return new TempFile(accessor.getTempDir(), filename);
    }

    public TempFile copyToTempFile(ViewFile src) throws FileDoesNotExistException {
        TempFile output = new TempFile(accessor.getTempDir(), src.getFileName());
        src.copyTo(output);
        return output;
    }

    /**
     * The target is always a root view file with the given name, never a file inside a page
     * folder.
     */
    public ViewFile copyToViewFile(TempFile src, String filename) throws FileDoesNotExistException {
        ViewFile output = getViewFile(filename);

        src.copyTo(output);
        return output;
    }

    public void move(ViewFile viewFile, ViewPage firstPage) throws IOException {
        viewDirectory.get().move(viewFile, firstPage);
    }

    @Override
    public void deleteViewFile(ViewFile viewFile) {
        viewDirectory.get().deleteViewFile(viewFile);
    }

    /**
     * The order matters: the files are written first, then the cached NTFS copy for this version
     * is evicted so it no longer serves the old content, and only then is the location record
     * saved.
     */
    public void persist(IPersistableViewFiles input) throws FileNotFoundException, IOException, SQLException, Exception {
        ViewDirectory viewDir = viewDirectory.get();
        viewDir.persist(input);
        ViewFileNTFSCache.get().evict(docVersionId);
        storeLocationInDB();
    }

    /**
     * Saves a record linking the document version to this accessor and to the accessor's relative
     * view location.
     */
    public void storeLocationInDB() throws SQLException, Exception {
        ViewFileLocation location = new ViewFileLocation();
        location.setDocVersionID(docVersionId);
        location.setAccessorID(accessor.getObjectID());
        location.setLocationRef(accessor.getViewRelativeLocation(docVersionId));
        new ViewLocationDB().saveViewFiles(ctx, docVersionId, location);
    }

    /**
     * Creates a TextScraper1 lock file in the view file directory if one does not exist.
     *
     * @return True if the lock file was created
     *         False if a lock file already existed or one could not be created
     */
    public boolean tryCreateTextScraperLock() {
        // Opening an output stream and closing it at once leaves an empty file; having that file
        // means the lock is held.
        ViewFile lockFile = getDirectory().getRootViewFile(TEXTSCRAPER_LOCKFILE);
        if (lockFile.exists()) {
            return false;
        }
        try (OutputStream os = lockFile.openOutputStream()) {
            return true;
        } catch (IOException e) {
            logger.log(Level.SEVERE, "THIS SHOULD NOT HAPPEN", e);
            return false;
        }

    }

    @Deprecated
    public File getInProgressDirectory() {
        return getInProgressDirectory(true);
    }

    @Deprecated
    private File getInProgressDirectory(boolean create) {
        File inProgressDir = accessor.getInProgressDir(docVersionId);
        if (create && !inProgressDir.exists()) {
            inProgressDir.mkdirs();

            // for S3 the temp directory is registered for cleanup instead of the in-progress directory
            if (accessor instanceof S3Accessor) {
                // For S3 the accessor's temp directory is registered instead, so
                // cleanupInProgressDirectory deletes that directory.
                docVerIdToInProgressDir.put(docVersionId, accessor.getTempDir());
            } else {
                docVerIdToInProgressDir.put(docVersionId, inProgressDir);
            }
        }
        return inProgressDir;
    }

    /**
     * Works only if some instance for this version registered a directory; the entry is removed
     * before deleting, so a second call finds nothing and only logs.
     */
    public void cleanupInProgressDirectory() {
        if (!docVerIdToInProgressDir.containsKey(docVersionId)) {
            logger.log(Level.SEVERE, "not clearing in progress directory for ", docVersionId);
            return;
        }
        File inProgressDir = docVerIdToInProgressDir.remove(docVersionId);
        if (inProgressDir != null && inProgressDir.exists() && inProgressDir.isDirectory()) {
            FileUtils.deleteDirectory(inProgressDir);

        } else {
            logger.log(Level.WARNING, "not clearing in progress directory for since it's in the wrong format", docVersionId);
        }
    }

    /**
     * Attempts to get the ViewFile from the cache.
     * Will pull the FILE to NTFS if it does not exist there already.
     *
     * @param file ViewFile to cache.
     * @return NTFS file.
     * @throws FileDoesNotExistException
     */
    @Deprecated
    public File pullToNTFS(ViewFile file) throws FileDoesNotExistException {

        ViewDirectory viewDir = viewDirectory.get();

        /**
         * Try refreshing the cache if an annotation file does not exist.
         */
        if (ViewFilePredicates.annotationFileExtension.test(file) && !file.exists()) {
            // When an annotation file is missing, the cache for the whole version is pulled, using
            // a supplier that makes the local view directory on demand.
            ViewFileNTFSCache.get().pullToNTFS(docVersionId, null, () -> {
                File cacheDir = accessor.getViewDirectory(docVersionId);
                cacheDir.mkdirs();
                return cacheDir;
            });
            File viewDir0 = accessor.getViewDirectory(docVersionId);
            // The local path mirrors the page folder, so a file in folder 3 named a.xfdf maps to
            // viewDir/3/a.xfdf, and a file with no folder sits directly under viewDir.
            return new File(file.pointer().folder().map(f -> new File(viewDir0, f + "")).orElse(viewDir0),
                            file.getFileName());
        }
        return viewDir.pullToNTFS(file);
    }

    @Deprecated
    public ViewerReference relativize(ViewFile file) throws FileDoesNotExistException {
        return new ViewerReference(docVersionId, file);
    }

    @Deprecated
    public void persist(AnnotationFile annotationFile) {

        // Nothing happens for accessors that do not keep local NTFS copies.
        if (accessor.shouldPullViewFilesToNTFS()) {

            File ntfsDir = accessor.getViewDirectory(docVersionId);
            // Local copy path: the page number, when present, becomes a subfolder of the local
            // view directory.
            File cachedFile = new File(annotationFile
                                               .pageNumber()
                                               .map(i -> new File(ntfsDir, i + ""))
                                               .orElse(ntfsDir),
                                       annotationFile.name());

            ViewDirectory viewDir = viewDirectory.get();
            // The matching store file is in the page directory when a page number is given,
            // otherwise in the root.
            ViewFile viewFile = annotationFile
                                        .pageNumber()
                                        .map(i -> viewDir.getViewPage(i).getViewFile(annotationFile.name()))
                                        .orElse(viewDir.getRootViewFile(annotationFile.name()));

            // The local copy decides the outcome: if it exists its bytes overwrite the stored
            // file, and if it is gone the stored file is deleted and the cache weight for that
            // folder is refreshed.
            if (cachedFile.exists()) {
                try (InputStream is = new FileInputStream(cachedFile)) {
                    viewFile.copyFrom(is);
                } catch (IOException e) {
                    // The IOException is wrapped in an unchecked WebCenterRemoteException, because
                    // this method declares no checked exceptions.
                    throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, e);
                }

            } else {
                viewDir.deleteViewFile(viewFile);
                ViewFileNTFSCache.get().refreshWeight(docVersionId, viewFile.pointer().folder().orElse(null), () -> { });
            }
        }
    }

    /**
     * Without a page index, every file in the root and in all pages is searched; with one, only
     * that page's files are searched.
     */
    public String getAnnotationFileName(@Nullable Integer pageIndex, @Nullable String suffix) {
        Stream<ViewFile> viewFiles;
        if (pageIndex == null) {
            viewFiles = getViewFiles(true);
        } else {
            viewFiles = viewDirectory.get().getViewPage(pageIndex).getViewFiles();
        }
        // Takes the base name of the first esvg file or file with a view extension, skipping empty
        // names; with no match the base is "annotation".
        String annotationFileName = viewFiles
                .filter(ViewFilePredicates.esvgFile.or(ViewFilePredicates.hasViewFileExtension))
                .map(vw -> FilenameUtils.removeExtension(vw.getFileName()))
                .filter(StringUtils::checkForValue).findFirst().orElse("annotation");
        if (StringUtils.checkForValue(suffix)) {
            annotationFileName += suffix;
        }
        // Example: if the first match is plan.x and the suffix is _v2 the result is plan_v2.xfdf;
        // with no match and no suffix it is annotation.xfdf.
        annotationFileName += ".xfdf";
        return annotationFileName;
    }
}
