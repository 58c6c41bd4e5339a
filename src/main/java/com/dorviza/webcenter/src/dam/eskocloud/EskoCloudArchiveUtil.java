/*
 * Resolves the stored file of a document version and falls back to the Esko Cloud archive when the
 * file store no longer holds it. getFileFromFileStorageOrArchive gets the version's remote file
 * from the file API and probes it by opening a stream. On FileDoesNotExistException it calls
 * downloadFromEskoCloud, which looks up the archived DAM link for the version ID and downloads
 * through EskoCloudArchiveService. The boolean in the returned ArchivedFile is true only when the
 * content came from the archive.
 */
package com.dorviza.webcenter.src.dam.eskocloud;

import com.dorviza.webcenter.filestore.ArchivedFile;
import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.src.dam.DocumentDAMLinkMgrDB;
import com.dorviza.webcenter.src.dam.DocumentDAMLinkView;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Optional;

public class EskoCloudArchiveUtil {

    public static ArchivedFile getFileFromFileStorageOrArchive(AppContext ctx, DocVersion docVersion) {
        RemoteFile result;
        try {
            result = ctx.fileAPI().getDocVersionFile(docVersion);
        } catch (FileDoesNotExistException e) {
            throw e.getAsWCRRemote();
        }

        // Opening the stream is only a probe and try-with-resources closes it at once; a missing
        // store file shows up here as FileDoesNotExistException.
        try (InputStream in = result.openInputStream()) { // check if fileStoreFile exists, if not will retrieve from archive
            return new ArchivedFile(result, false);
        } catch (FileDoesNotExistException e) {
            // result is replaced by the downloaded file; when no archived DAM link exists for the
            // version, the empty Optional turns into an UNKNOWN_EXCEPTION.
            result = downloadFromEskoCloud(ctx, result, docVersion.getObjectID())
                    .orElseThrow(() -> new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Could not find file in the archive"));
            return new ArchivedFile(result, true);
        } catch (IOException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG);
        }
    }

    /**
     * Returns empty when the version has no archived DAM link; SQL failures are wrapped with the
     * SQL exception tag.
     */
    private static Optional<RemoteFile> downloadFromEskoCloud(AppContext ctx, RemoteFile filestoreFile, String docVersionId) {
        try {
            Optional<DocumentDAMLinkView> optDamLinkView = new DocumentDAMLinkMgrDB().findArchivedDocumentByDocVersionID(ctx, docVersionId);

            if (optDamLinkView.isPresent()) {

                DocumentDAMLinkView damLinkView = optDamLinkView.get();
                EskoCloudArchiveService service = new EskoCloudArchiveService();

                return Optional.of(service.downloadArchivedFile(damLinkView.getDocumentDAMLink().getExternalDocId(), damLinkView.getDAMConnection(), filestoreFile));
            }

            return Optional.empty();

        } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
    }
}
