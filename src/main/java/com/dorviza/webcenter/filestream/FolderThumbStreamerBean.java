/*
 * Serves folder thumbnails along two paths. A thumbnail stored in the file store is read through
 * the typed lookup. Any other thumbnail is read as a file from the shared thumbnail directory.
 * Returning null from the untyped lookup is what makes the base class switch to the typed one.
 */
package com.dorviza.webcenter.filestream;

import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.FolderDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Optional;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * Session Bean implementation class FolderThumbStreamerBean
 */
@Stateless(mappedName = "webcenter/ejb/FolderThumbStreamerStub")

@LocalBean
@Remote({ FolderThumbStreamerStub.class })
@TransactionManagement(TransactionManagementType.BEAN)
public class FolderThumbStreamerBean extends AbstractThumbStreamerBean
        implements FolderThumbStreamerStub {

    final FolderDB projDB = new FolderDB( );

    @Override
    protected File getThumbnailFile(String id) throws IOException, SQLException {
        Folder proj = new Folder( );
        projDB.load(_setupUtil.getWebCenterContext(), id, proj);
        // A thumbnail of the file store is read through its pointer (getThumbnailFile below).
        if (IdGenerator.isIDFormat(proj.getThumbnailRemoteID())) {
            // Null makes the base getDataImpl call the typed lookup with a null type, which loads
            // the folder again.
            return null;
        }
        // Other folder thumbnails resolve against the shared thumbnail directory, not a directory
        // per object.
        return new File(_setupUtil.getWebCenterContext().getThumbnailDir(),proj.getEncodedThumbnailUrl());
    }

    // The type argument is ignored, so every kind resolves to the folder's single thumbnail
    // through the file API of the given context.
    @Override
    protected Optional<RemoteFile> getThumbnailFile(AppContext ctx, String id, String type) throws Exception {
        Folder folder = new Folder();
        // Uses the context passed in rather than _setupUtil, since this path runs inside
        // EjbSetup.withContext.
        projDB.load(ctx, id, folder);
        return ctx.fileAPI().getFolderThumbnailFile(folder);
    }
}
