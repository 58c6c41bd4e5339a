/*
 * Handles a document uploaded as a zip archive. The client writes the zip into a temp file.
 * getUploadData then parses its meta.xml to learn the data document and the named perspective
 * entries, copies each listed entry into the file store, and assembles a BackendDocArchive from
 * the stored files. Known perspective keys fill dedicated slots, and any other key is kept as an
 * unknown perspective. releaseResources drops only the temp zip, while deleteEverything also
 * removes the stored files. getOutputStream must run before getUploadData, because both zip
 * readers open the temp file it creates.
 */
package com.dorviza.webcenter.filewriter.docupload;

import com.dorviza.util.FileUtils;
import com.dorviza.webcenter.document.BackendDocArchive;
import com.dorviza.webcenter.exceptions.InvalidDocumentArchiveException;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.DocArchive;
import com.dorviza.webcenter.src.util.DocArchiveXmlHandler;
import com.dorviza.webcenter.src.util.XMLParser;
import com.dorviza.webcenter.src.util.XMLParserException;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ArchiveFileUpload implements DocUploadTypeWrapper {
    private static final Logger logger = LogMgr.getLogger(ArchiveFileUpload.class);
    /**
     * Created by getOutputStream, and every later method reads or deletes it, so it must be set
     * first.
     */
    private TempFile tempzip;
    /**
     * Assigned only after every perspective entry has been stored, and deleteEverything uses it to
     * know which stored files to remove.
     */
    private BackendDocArchive docArchive;
    /**
     * Used only when storing the data document entry in getTargetFile.
     */
    private final String docTypeID;

    public ArchiveFileUpload(String docTypeID) {
        this.docTypeID = docTypeID;
    }

    @Override
    public OutputStream getOutputStream(AppContext ctx) {
        this.tempzip = ctx.fileAPI().createTempDocVersionFile(UUID.randomUUID().toString());
        return tempzip.openOutputStream();
    }

    @Override
    public BackendDocArchive getUploadData(AppContext ctx) {
        // Throws before any file is stored when meta.xml or its data doc is missing.
        DocArchive archive = getDocArchiveFromZipFile();
        // TODO: instead of creating a RemoteFile for each entry, we could group files in a common folder on the server and create only one temp file there
        Map<String, RemoteFile> remoteFileMap = generatePerspectiveRemoteFiles(ctx, archive);
        // Each known key is removed as its slot is filled, leaving only unrecognised keys in the
        // map. Keys are matched exactly here, so only lowercase keys from meta.xml reach these
        // slots.
        docArchive = new BackendDocArchive(remoteFileMap.remove("datadoc"), archive.getDataDocName(), archive.getOriginalDiskName());
        docArchive.setROMDFile(remoteFileMap.remove("romd"));
        docArchive.setESVGFile(remoteFileMap.remove("esvg"));
        docArchive.setThumbnailFile(remoteFileMap.remove("thumbnail"));
        docArchive.setTicketFile(remoteFileMap.remove("ticket"));
        docArchive.setPreviewFile(remoteFileMap.remove("preview"));
        // Any key not removed above, for example a perspective keyed layers, is logged at FINE and
        // kept under its own key.
        if (!remoteFileMap.isEmpty()) {
            for (String perspectiveKey : remoteFileMap.keySet()) {
                logger.log(Level.FINE, "Unknown perspective type: " + perspectiveKey);
            }
            docArchive.addUnknownPerspectives(remoteFileMap);
        }
        return docArchive;
    }

    @Override
    public void releaseResources(AppContext ctx) {
        // Remove the temp zip file and the extracted files
        tempzip.deleteTempFolderAndFiles();
    }

    /**
     * Releases the temp zip first, then every stored file; the data file is deleted
     * unconditionally, the optional ones only when present. When reading the archive failed, there
     * is no archive data to delete.
     */
    @Override
    public void deleteEverything(AppContext ctx) {
        releaseResources(ctx);
        if (docArchive == null) {
            return;
        }
        docArchive.getDataFile().delete(ctx);
        docArchive.getESVGFile().ifPresent(remoteFile -> remoteFile.delete(ctx));
        docArchive.getPreviewFile().ifPresent(remoteFile -> remoteFile.delete(ctx));
        docArchive.getROMDFile().ifPresent(remoteFile -> remoteFile.delete(ctx));
        docArchive.getThumbnailFile().ifPresent(remoteFile -> remoteFile.delete(ctx));
        docArchive.getTicketFile().ifPresent(remoteFile -> remoteFile.delete(ctx));
        for (RemoteFile file : docArchive.getUnknownPerspectives().values()) {
            file.delete(ctx);
        }
    }

    private DocArchive getDocArchiveFromZipFile() {
        try (ZipFile zipFile = new ZipFile(tempzip.getFile())) {
            // Entry names include their path, so meta.xml is only found at the archive root.
            final ZipEntry metaEntry = zipFile.getEntry("meta.xml");
            if (metaEntry == null) {
                throw new InvalidDocumentArchiveException("meta file not found in archive");
            }
            // parse the meta.xml
            DocArchive resultingArchive = new DocArchive();
            XMLParser xmlParser = new XMLParser();
            DocArchiveXmlHandler handler = new DocArchiveXmlHandler();
            handler.setArchive(resultingArchive);
            xmlParser.parse(zipFile.getInputStream(metaEntry), handler, false); // DO NOT VALIDATE !!!
            // The handler fills resultingArchive while parsing, and an archive whose metadata
            // names no data doc is rejected.
            if (null == resultingArchive.getDataDoc()) {
                throw new InvalidDocumentArchiveException("data doc file not found in docarchive");
            }
            return resultingArchive;

        } catch (IOException | InvalidDocumentArchiveException | XMLParserException e) {
            // I/O, parser and archive-format failures all surface under the same unknown-exception
            // tag.
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    private Map<String, RemoteFile> generatePerspectiveRemoteFiles(AppContext ctx, DocArchive archive) {
        // Maps each perspective key to the stored copy of its zip entry, reopening the temp zip
        // instead of reusing the one used for parsing.
        Map<String, RemoteFile> perspectives = new HashMap<>();
        try (ZipFile zipFile = new ZipFile(tempzip.getFile())) {
            for (String key : archive.getPerspectives().keySet()) {
                final String entryName = archive.getPerspectives().get(key);
                final String extension = FileUtils.getFileExtension(entryName);
                final ZipEntry zipEntry = zipFile.getEntry(entryName);
                // A perspective listed in meta.xml but absent from the zip aborts the whole
                // upload.
                if (zipEntry == null) {
                    throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                            new InvalidDocumentArchiveException("perspective file not found in archive"));
                }
                final InputStream zipEntryStream = zipFile.getInputStream(zipEntry);
                final RemoteFile targetFile = getTargetFile(ctx, zipEntryStream, key, extension);
                perspectives.put(key, targetFile);
            }
        } catch (IOException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, e);
        }
        return perspectives;
    }

    private RemoteFile getTargetFile(AppContext ctx, InputStream input, String perspectiveName, String extension) {
        // The stored name is a fresh UUID plus the entry's extension, so entry names from the
        // archive are not reused as stored names.
        final String filename = FileUtils.safeExtensionConCat(UUID.randomUUID().toString(), extension);
        // Lowercasing means that keys such as Datadoc or THUMBNAIL pick the same store as their
        // lowercase form. For example, Datadoc goes to the document version store under docTypeID,
        // while esvg, preview and ticket fall through to the generic perspective store.
        switch (perspectiveName.toLowerCase()) {
            case "thumbnail":
                return ctx.fileAPI().saveDocumentThumbnail(input, filename);
            case "datadoc":
                return ctx.fileAPI().saveDocumentVersionFile(docTypeID, input, filename);
            case "romd":
                return ctx.fileAPI().saveROMDFile(input, filename);
            default:
                return ctx.fileAPI().savePerspectiveFile(input, filename);
        }
    }
}
