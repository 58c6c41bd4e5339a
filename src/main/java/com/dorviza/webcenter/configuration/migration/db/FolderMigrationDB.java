/*
 * Adapts FolderMgrDB for migration. Folders are built from EntityTypes.folder, the two-argument
 * update always writes to the Project_Folder table, and setupData decides which folder fields that
 * statement contains.
 */
package com.dorviza.webcenter.configuration.migration.db;

import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.FolderMgrDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import jakarta.enterprise.inject.Vetoed;

import java.sql.SQLException;

@Vetoed
public class FolderMigrationDB extends FolderMgrDB {
    FolderMigrationDB() {
    }

    @Override
    protected Folder makeItem() {
        return EntityTypes.folder.newInstance();
    }

    @Override
    public void update(AppContext ctx, Folder base) throws SQLException, Exception {
        // Fixing the table name here means callers of this update cannot point it at any other
        // table.
        super.update(ctx, "Project_Folder", base);
    }

    @Override
    protected void setupData(SqlUpdateFormatter formatter, Folder folder) {
        formatter.addStringField("FolderName", folder.getName(), false);
        formatter.addStringField("Description", folder.getDescription(), false);
        formatter.addIdField("Project_Id", folder.getProjectID());
        formatter.addStringField("Push_Though_Folder", folder.getLanConfig(), false);
        formatter.addBooleanField("Deleted", folder.isDeleted());
        formatter.addIdField("Thumbnail_FP_ID", folder.getThumbnailRemoteID());
        formatter.addStringField("Thumbnail_Url", folder.getEncodedThumbnailUrl(), false);
    }
}
