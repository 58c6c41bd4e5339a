/*
 * Manages chunked uploads on disk, each upload in its own subdirectory of a caller-supplied parent
 * named by an ID. A caller creates or resets that directory, writes numbered chunk files named
 * "<id>.<n>", then completes the upload, which merges chunks 1 through N into a file named after
 * the ID beside them. The merged file can then be fetched or the whole directory deleted. Every
 * method that takes an upload ID first rejects it when FileUtils.pathContainsRelativeSection flags
 * it. Separate helpers build and remove per-user, per-session frontend upload directories.
 */
package com.dorviza.webcenter.upload;

import appx.util.GUID;

import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InstantUploadUtils {
    private static final Logger _logger = LogMgr.getLogger(InstantUploadUtils.class);

    /**
     * Draws GUIDs until one names no existing entry, then creates that directory. If the name
     * appears between the check and the creation, createDirectory fails and the error is thrown
     * rather than the directory being reused.
     */
    public static String createUniqueUploadInDir(File parentDir) throws WebCenterRemoteException {
        String guid;
        File guidDir;
        boolean exists;
        do {
            guid = GUID.getGUID(new Object());
            guidDir = new File(parentDir, guid);
            exists = guidDir.exists();
        } while(exists);
        try {
            Files.createDirectory(guidDir.toPath());
        } catch (IOException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, "Failed to create UID directory " + guid, e);
        }
        return guid;
    }

    /**
     * Removes an existing directory for the ID along with all its chunks, then recreates it empty,
     * so a restarted upload begins with no stale chunks.
     */
    public static void resetUploadInDir(File parentDir, String uploadID) throws WebCenterRemoteException {
        if (FileUtils.pathContainsRelativeSection(uploadID)) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, "ID " + uploadID + " should not denote a path");
        }
        File guidDir = new File(parentDir, uploadID);
        if (guidDir.exists()) {
            cleanupUploadInDir(parentDir, uploadID);
        }
        try {
            Files.createDirectory(guidDir.toPath());
        } catch (IOException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, "Failed to create UID directory " + uploadID, e);
        }
    }

    public static void writeChunkUploadInDir(File parentDir, InstantUploadChunk chunk) throws WebCenterRemoteException {
        String id = chunk.getId();
        if (FileUtils.pathContainsRelativeSection(id)) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, "ID " + id + " should not denote a path");
        }
        File guidDir = new File(parentDir, id);
        if (!guidDir.exists()) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, "UID directory " + id + " does not exist");
        }
        byte[] chunkBytes = chunk.getBytes();
        long chunkNumber = chunk.getChunkNumber();
        try {
            // Example: ID "abc", chunk 3 is written to "abc/abc.3". Guava's Files.write replaces
            // an existing file, so resending a chunk overwrites it.
            com.google.common.io.Files.write(chunkBytes, new File(guidDir, id + "." + chunkNumber));
        } catch (IOException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, "Failed to write chunk " + chunk.getChunkNumber() + " of " + chunk.getId());
        }
    }

    /**
     * Unlike the write, this does not require the upload directory to exist; a missing directory
     * simply yields false. It lets a client skip chunks that are already stored.
     */
    public static boolean existsChunkUploadInDir(File parentDir, InstantUploadChunk chunk) throws WebCenterRemoteException {
        String id = chunk.getId();
        if (FileUtils.pathContainsRelativeSection(id)) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, "ID " + id + " should not denote a path");
        }
        File guidDir = new File(parentDir, id);
        long chunkNumber = chunk.getChunkNumber();
        File chunkFile = new File(guidDir, id + "." + chunkNumber);
        return chunkFile.exists();
    }

    public static String completeUploadInDir(File parentDir, InstantUploadCompleted instantUploadCompleted) throws WebCenterRemoteException {
        String id = instantUploadCompleted.getId();
        if (FileUtils.pathContainsRelativeSection(id)) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, "ID " + id + " should not denote a path");
        }
        File guidDir = new File(parentDir, id);
        if (!guidDir.exists()) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, "UID directory " + id + " does not exist");
        }
        List<File> sourceFiles = new ArrayList<>();
        // Chunks are numbered from 1 through the total, inclusive. The first missing chunk aborts
        // before anything is merged, and a total of 0 passes an empty list to mergeFiles.
        for (long chunkNumber = 1; chunkNumber <= instantUploadCompleted.getTotalNumberOfChunks(); ++chunkNumber) {
            File sourceFile = new File(guidDir, id + "." + chunkNumber);
            if (!sourceFile.exists()) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, "Chunk " + chunkNumber + " does not exist for id " + id);
            }
            sourceFiles.add(sourceFile);
        }
        // The merged file has no extension and sits beside its chunks, for example "abc/abc" next
        // to "abc/abc.1". The returned name is the ID itself.
        String outputName = id;
        File output = new File(guidDir, outputName);
        try {
            FileUtils.mergeFiles(output, sourceFiles);
        } catch (IOException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, "Failed to merge chunks for " + id);
        }
        // Catches a merge that reported no error but left no output file.
        if (!output.exists()) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, "Could not generate output for " + id);
        }
        return outputName;
    }

    /**
     * The short name of the ID picks the directory and the full ID picks the file inside it. For
     * an ID without an extension, as returned by completeUploadInDir, this is "abc/abc".
     */
    public static File getUploadInDir(File parentDir, String id) throws WebCenterRemoteException {
        if (FileUtils.pathContainsRelativeSection(id)) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, "ID " + id + " should not denote a path");
        }
        String guid = FileUtils.getFileShortName(id); // cse7301u5-efb1-467e-a2f4-f919c5a3fb8 -> shortName is without extension, i.e. "cse7301u5-efb1-467e-a2f4-f919c5a3fb8"
        File guidDir = new File(parentDir, guid);

        File file = new File(guidDir, id);
        if (!file.exists()) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, "File " + id + " does not exist");
        }
        return file;
    }

    /**
     * Deletes the whole upload directory, including the chunks and any merged file, resolved by
     * short name just as getUploadInDir does.
     */
    public static void cleanupUploadInDir(File parentDir, String id) throws WebCenterRemoteException {
        if (FileUtils.pathContainsRelativeSection(id)) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, "ID " + id + " should not denote a path");
        }
        String guid = FileUtils.getFileShortName(id); // cse7301u5-efb1-467e-a2f4-f919c5a3fb8 -> shortName is without extension, i.e. "cse7301u5-efb1-467e-a2f4-f919c5a3fb8"
        File guidDir = new File(parentDir, guid);
        FileUtils.deleteDirectory(guidDir);
    }

    /**
     * Builds rootDir/_uploads/<userId>/<sessionId>, creating each level as needed. rootDir must
     * exist and both IDs must pass StringUtils.checkForValue, otherwise an invalid-parameter error
     * is thrown.
     */
    public static File getFrontendUploadDirectory(File rootDir, String userId, String sessionId) throws WebCenterRemoteException {
        if (rootDir == null || !rootDir.exists() || !StringUtils.checkForValue(userId) || !StringUtils.checkForValue(sessionId)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid parameters");
        }

        File uploadsDir = new File(rootDir, "_uploads");
        try {
            // An already existing level is only logged at INFO, so repeated calls for the same
            // user and session reuse the same directories; any other I/O error aborts.
            Files.createDirectory(uploadsDir.toPath());
        } catch (FileAlreadyExistsException e) {
            _logger.log(Level.INFO, "Uploads directory already exists");
        } catch (IOException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, "Failed to create uploads directory", e);
        }

        File userDir = new File(uploadsDir, userId);
        try {
            Files.createDirectory(userDir.toPath());
        } catch (FileAlreadyExistsException e) {
            _logger.log(Level.INFO, "Directory " + userId + " already exists");
        } catch (IOException e) {
           throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, "Failed to create user directory " + userId, e);
        }

        File sessionDir = new File(userDir, sessionId);
        try {
            Files.createDirectory(sessionDir.toPath());
        } catch (FileAlreadyExistsException e) {
            _logger.log(Level.INFO, "Directory " + sessionId + " already exists");
        } catch (IOException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, "Failed to create session directory", e);
        }

        return sessionDir;
    }

    /**
     * A missing directory is a no-op, and any exception during deletion is logged rather than
     * thrown, so a failed cleanup never interrupts the caller.
     */
    public static void cleanupFrontendUploadedFiles(File uploadDir) {
        try{
            if (!uploadDir.exists()){
                return;
            }
            FileUtils.deleteDirectory(uploadDir);
        } catch (Exception e) {
            _logger.log(Level.SEVERE, "Error while doing cleanup of temporary uploaded files", e);
        }
    }
}
