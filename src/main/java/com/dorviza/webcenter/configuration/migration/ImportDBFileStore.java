/*
 * Creates blank remote files for imported folders, projects, documents, document versions and
 * icons through the context's file API, then fills them from local import files. Each create
 * method wraps its result in a present Optional. copyFile streams a local file into a target and
 * deletes the target if copying fails. deleteRemoteFile removes a file from the store after the
 * parent's own handling.
 */
package com.dorviza.webcenter.configuration.migration;

import com.dorviza.webcenter.configuration.migration.data.DocumentVersionURL;
import com.dorviza.webcenter.configuration.migration.data.RemoteFileURL;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.Icon;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.util.AppContext;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.File;
import java.io.FileInputStream;
import java.util.Optional;
import java.util.logging.Level;

@Singleton
public class ImportDBFileStore extends ImportFileStore
{
    @Inject
    AppContext ctx;

    /**
     * Thumbnail names combine a fixed prefix for each kind with the URL's suffix: ftn_ for
     * folders, ptn_ for projects and dtn_ for documents.
     */
    protected Optional<RemoteFile> createFolderThumbnail(Folder folder, RemoteFileURL url)
    {
        return Optional.of(ctx.fileAPI().createBlankFolderThumbnail("ftn_", url.getSuffix()));
    }

    protected Optional<RemoteFile> createProjectThumbnail(Project project, RemoteFileURL url)
    {
        return Optional.of(ctx.fileAPI().createBlankProjectThumbnail("ptn_", url.getSuffix()));
    }

    protected Optional<RemoteFile> createDocumentVersion(DocVersion version, DocumentVersionURL url)
    {
        return Optional.of(ctx.fileAPI().createBlankDocumentVersion(version.getDocTypeID(), url.generateFileName()));
    }

    protected Optional<RemoteFile> createIcon(Icon icon)
    {
        return  Optional.of(ctx.fileAPI().createBlankIcon(icon.getFileName()));
    }

    protected Optional<RemoteFile> createDocumentThumbnail(Document document, RemoteFileURL url)
    {
        return Optional.of(ctx.fileAPI().createBlankDocumentThumbnail("dtn_", url.getSuffix()));
    }

    /**
     * Returns false instead of throwing; on any failure the target is deleted so no file with
     * incomplete contents is left behind.
     */
    protected boolean copyFile(File importFile, RemoteFile target)
    {
        try (FileInputStream in = new FileInputStream(importFile))
        {
            target.copyFrom(in);
            return true;
        } catch (Exception e)
        {
            logger.log(Level.SEVERE, "Couldnt copy file contents", e);
            target.delete(ctx);
            return false;
        }
    }

    /**
     * Runs the parent's handling first, then deletes the file itself through the injected context.
     */
    @Override
    public void deleteRemoteFile(RemoteFile file) {
        super.deleteRemoteFile(file);
        file.delete(ctx);
    }

}
