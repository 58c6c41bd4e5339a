/*
 * Serves project thumbnails by loading the project record and resolving its encoded thumbnail URL
 * against the shared thumbnail directory. It has no typed lookup, so the base class's typed path
 * returns empty for projects.
 */
package com.dorviza.webcenter.filestream;

import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDB;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * Session Bean implementation class ProjectThumbStreamerBean
 */
@Stateless(mappedName = "webcenter/ejb/ProjectThumbStreamerStub")

@LocalBean
@Remote({ ProjectThumbStreamerStub.class })
@TransactionManagement(TransactionManagementType.BEAN)
public class ProjectThumbStreamerBean extends AbstractThumbStreamerBean
        implements ProjectThumbStreamerStub {

    // Held in a field and reused across calls to this stateless bean.
    final ProjectDB projDB = new ProjectDB( );

    @Override
    protected File getThumbnailFile(String id) throws IOException, SQLException {
        Project proj = new Project( );
        projDB.load(_setupUtil.getWebCenterContext(), id, proj);
        // Never returns null, so getData always reads this file, capped at getMaxThumbSize()
        // bytes; a missing file surfaces as an IOException.
        return new File(_setupUtil.getWebCenterContext().getThumbnailDir(),proj.getEncodedThumbnailUrl());
    }

}
