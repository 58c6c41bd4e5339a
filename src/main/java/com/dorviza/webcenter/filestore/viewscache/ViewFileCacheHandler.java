/*
 * Responds to Guava cache events for cached view directories. It weighs each entry by the total
 * bytes of the regular files directly inside its directory, and it deletes that directory from
 * disk when the entry leaves. The directory is the value's file, or a subfolder named after the
 * page number when the key has one. Shared stats keep a running weight estimate: weigh subtracts
 * the value's previous estimate before adding the new one, and removal subtracts the last stored
 * estimate.
 */
package com.dorviza.webcenter.filestore.viewscache;

import com.dorviza.util.FileUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.common.cache.RemovalCause;
import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalNotification;
import com.google.common.cache.Weigher;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

class ViewFileCacheHandler implements RemovalListener<ViewFileNTFSCacheKey, ViewFileCacheValue>, Weigher<ViewFileNTFSCacheKey, ViewFileCacheValue> {

    private static final Logger logger = LogMgr.getLogger(ViewFileCacheHandler.class);
    private final ViewFileHandlerStats stats = new ViewFileHandlerStats();

    public ViewFileCacheHandler() {
        //NOOP
    }

    public ViewFileHandlerStats getStats() {
        return stats;
    }

    @Override
    public void onRemoval(RemovalNotification<ViewFileNTFSCacheKey, ViewFileCacheValue> notification) {
        // A REPLACED removal comes from putting a value under a key that already exists, as
        // refreshWeight does, so the files must stay on disk; every other cause deletes them.
        if (notification.getCause() != RemovalCause.REPLACED) {
            final ViewFileNTFSCacheKey key = notification.getKey();
            final ViewFileCacheValue value = notification.getValue();
            // The eviction time is measured from the value's last access, which the cache updates
            // through updateAccess.
            stats.recordEvictionTime(value.getLastAccessTime(), System.currentTimeMillis());
            stats.removeEstimatedWeight(value.getEstimatedWeight());

            final File dir = getActualDir(value, key);

            if (dir.exists()) {
                greedyDeleteFilesInDir(dir);
                // For a page entry the parent folder belongs to the whole document; File.delete
                // removes only an empty directory, so the parent stays while other pages still
                // have folders.
                if (key.pageNumber().isPresent()) {
                    dir.getParentFile().delete(); //only if the files were deleted successfully, delete the containing folder
                }
            }
        }
    }

    /**
     * Deletion counts reach the stats only when at least one file could not be deleted, and the
     * exception then propagates out of onRemoval.
     */
    private void greedyDeleteFilesInDir(File directory) {
        final FileUtils.DirectoryDeletionFeedback feedback = new FileUtils.DirectoryDeletionFeedback().recordFileSize(true);
        FileUtils.deleteDirectory(directory.getAbsolutePath(), feedback);
        if (feedback.getAmountOfFilesFailedToDelete() > 0) {
            stats.addDeletions(feedback);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, String.format("Failed to delete %d files from folder: %s", feedback.getAmountOfFilesFailedToDelete(), directory));
        }
    }

    /**
     * Files.list is not recursive, so subdirectories and their contents add nothing. For example,
     * files of 1000 and 2500 bytes give a weight of 3500.
     */
    @Override
    public int weigh(ViewFileNTFSCacheKey key, ViewFileCacheValue viewDir) {
        final File dir = getActualDir(viewDir, key);

        // The cache weighs an entry as it is inserted, so the loader must have created the
        // directory by then, or the insertion fails.
        if (!dir.exists()) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, String.format("Trying to cache non existing directory: %s for %s", viewDir, key));
        }

        try(final Stream<Path> children = Files.list(dir.toPath())) {
            final int size = (int) children.filter(Files::isRegularFile).mapToLong(value -> {
                try {
                    return Files.size(value);
                } catch (IOException e) {
                    logger.log(Level.SEVERE, String.format("Failed to read size for: %s", value), e);
                    throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, e);
                }
            }).reduce(0L, (acc, val) -> acc + val);
            // Removing the old estimate first means a re-weigh of the same value replaces its
            // share instead of doubling it: a prior 3500 and a new 4000 move the total by +500.
            stats.removeEstimatedWeight(viewDir.getEstimatedWeight());
            viewDir.setEstimatedWeight(size); //ugly side effect, this is to ensure that the removal is handling correctly (changing at beginning and change recorded estimation)
            stats.addEstimatedWeight(size);
            return size;
        } catch (IOException e) {
            logger.log(Level.SEVERE, String.format("Failed to list files for directory: %s", dir), e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, e);
        }
    }

    /**
     * For example, value file views/abc with page 3 resolves to views/abc/3, and with no page it
     * resolves to views/abc.
     */
    private File getActualDir(ViewFileCacheValue viewDir, ViewFileNTFSCacheKey key){
        File dir = viewDir.getFile();
        if (key.pageNumber().isPresent()) {
            dir = new File(dir, key.pageNumber().get() + "");
        }
        return dir;
    }

}
