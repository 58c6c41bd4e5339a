package com.dorviza.webcenter.filestream;

import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.FolderDB;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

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
        // Loads the folder by ID into an empty Folder.
        Folder proj = new Folder( );
        projDB.load(_setupUtil.getWebCenterContext(), id, proj);
        // Folder thumbnails resolve against the shared thumbnail directory, not a directory per
        // object.
        File tmpFile = new File(_setupUtil.getWebCenterContext().getThumbnailDir(),proj.getEncodedThumbnailUrl());
        return tmpFile;
    }

}
