/*
 * Declares Project_Folder, a named folder within a project with an optional description, a
 * thumbnail URL and two optional references. foreignKeys hard-links projectId to projects and
 * soft-links pushThoughFolder and thumbnailFPID to the push-through folders and file pointer
 * tables. indices indexes projectId alone and makes each folder name unique within a project.
 * Project_Docs rows refer to this table through their folderId column.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

public class QProjectFolderTable extends QIdTable<QProjectFolderTable> {

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "Project_Folder";
    public static final QProjectFolderTable TABLE = new QProjectFolderTable();

    public final ObjectIDColumn projectId = objectIDColumn("Project_Id").build();

    /**
     * Required and capped at 50 characters by size(50).
     */
    public final StringColumn folderName = stringColumn("FolderName").size(50).build();

    public final StringColumn description = stringColumn("Description").size(256).nullable().build();

    /**
     * Optional and capped at 256 characters, the same size as the description column.
     */
    public final StringColumn thumbnailUrl = stringColumn("Thumbnail_Url").size(256).nullable().build();

    public final ObjectIDColumn pushThoughFolder = objectIDColumn("Push_Though_Folder").nullable().build();

    public final ObjectIDColumn thumbnailFPID = objectIDColumn("Thumbnail_FP_ID").nullable().build();

    @Override
    protected IntColumn getSiteIndex(final QSitesTable sites) {
        return sites.lastFolderIndex;
    }

    /**
     * The hard link builds a fresh projects table on each call, while both soft links use the
     * shared TABLE instances of their targets.
     */
    @Override
    public List<QLink> foreignKeys() {
        final QProjectsTable projects = new QProjectsTable();

        return List.of(
                QLink.hardLink(projectId, projects).build(),
                QLink.softLink(pushThoughFolder, QPushThroughFoldersTable.TABLE).build(),
                QLink.softLink(thumbnailFPID, QFilePointerTable.TABLE).build());
    }

    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    /**
     * The unique foldername index keys on (folderName, projectId): project 4 cannot have two
     * folders both named Drawings, but projects 4 and 5 can each have one.
     */
    public List<QIndex> indices() {
        return List.of(
                QIndex.builder("projfolder_projectid_index").columns(projectId).build(),
                QIndex.builder("foldername").columns(folderName, projectId).unique().build());
    }

    public QProjectFolderTable(final String alias) {
        super(QProjectFolderTable.class, alias, TABLE_NAME);
    }

    public QProjectFolderTable() {
        super(QProjectFolderTable.class, TABLE_NAME);
    }
}
