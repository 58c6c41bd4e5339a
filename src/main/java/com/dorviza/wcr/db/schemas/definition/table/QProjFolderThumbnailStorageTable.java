/*
 * Describes proj_folder_thumbnail_storage, which holds images for projects and folders: a required
 * thumbnail URL of up to 256 characters and an optional binary file blob. Each row carries a
 * project id, a nullable folder id and an isProject flag, and all three form a non-unique index.
 * It extends the id table base, returns its own sites-table counter column and has no seed rows.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.BinaryColumn;
import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

/**
 *
 * This table is used for project/folder images.
 * It stores the URL of the image and the file blob.
 */
public class QProjFolderThumbnailStorageTable extends QIdTable<QProjFolderThumbnailStorageTable> {

    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "proj_folder_thumbnail_storage";

//==================================================================================================
    public static final QProjFolderThumbnailStorageTable TABLE = new QProjFolderThumbnailStorageTable();
//==================================================================================================

    public final ObjectIDColumn projectId = objectIDColumn("Project_Id").build();
    /**
     * folderId is nullable, so a row for a project alone can leave it empty while still pointing
     * at that project.
     */
    public final ObjectIDColumn folderId = objectIDColumn("Folder_id").nullable().build();
    public final BooleanColumn isProject = booleanColumn("isProject").build();
    public final StringColumn thumbnailUrl = stringColumn("Thumbnail_Url").size(256).build();
    public final BinaryColumn fileBlob = binaryColumn("File_Blob").nullable().build();

    @Override
    protected IntColumn getSiteIndex(QSitesTable sites) {
        return sites.lastProjFolderThumbIndex;
    }

    @Override
    public List<QLink> foreignKeys() {
        // Both links are hard links on new unaliased instances: projectId to projects and folderId
        // to project folders.
        final QProjectsTable projects = new QProjectsTable();
        final QProjectFolderTable projectFolder = new QProjectFolderTable();
        return List.of(
                QLink.hardLink(projectId, projects).build(),
                QLink.hardLink(folderId, projectFolder).build()
        );
    }

    @Override
    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    @Override
    public List<QIndex> indices() {
        // The index is not unique, so nothing here stops two rows with the same project, folder
        // and flag; its column order puts projectId first, which suits queries that filter on the
        // project.
        return List.of(
                QIndex.builder("ProjFolderThumbIndex")
                        .columns(projectId, folderId, isProject)
                        .build()
        );
    }

    public QProjFolderThumbnailStorageTable(final String alias) {
        super(QProjFolderThumbnailStorageTable.class, alias, TABLE_NAME);
    }

    public QProjFolderThumbnailStorageTable() {
        super(QProjFolderThumbnailStorageTable.class, TABLE_NAME);
    }
}
