/*
 * Declares Project_Docs, placing a specific document version in a project and optionally in one of
 * its folders, along with a template-link flag and a push-through status. foreignKeys ties
 * projectId, folderId, docId and versionId to projects, project folders, documents and document
 * versions. indices declares seven indexes, mostly combining projectId, folderId and the inherited
 * deleted column, and only projdocs is unique.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

public class QProjectDocsTable extends QIdTable<QProjectDocsTable> {

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "Project_Docs";
    public static final QProjectDocsTable TABLE = new QProjectDocsTable();

    public final ObjectIDColumn projectId = objectIDColumn("Project_Id").build();

    /**
     * Nullable, so a document can sit in the project without being placed in a folder.
     */
    public final ObjectIDColumn folderId = objectIDColumn("Folder_Id").nullable().build();

    public final ObjectIDColumn docId = objectIDColumn("Doc_Id").build();

    /**
     * Required, unlike folderId, so every row names an exact document version.
     */
    public final ObjectIDColumn versionId = objectIDColumn("Version_Id").build();

    public final BooleanColumn templateLink = booleanColumn("Template_Link").nullable().build();

    /**
     * Short-typed, defaulting to 0 and also nullable.
     */
    public final ShortColumn pushThroughStatus = shortColumn("PushThroughStatus").defaultValue(0).nullable().build();

    @Override
    protected IntColumn getSiteIndex(final QSitesTable sites) {
        return sites.lastProjDocIndex;
    }

    /**
     * Rebuilds all four target tables on each call; folderId is hard-linked even though it is
     * nullable.
     */
    @Override
    public List<QLink> foreignKeys() {
        final QProjectsTable projects = new QProjectsTable();
        final QProjectFolderTable projectFolder = new QProjectFolderTable();
        final QDocumentsTable documents = new QDocumentsTable();
        final QDocVersionTable docVersion = new QDocVersionTable();

        return List.of(
                QLink.hardLink(projectId, projects).build(),
                QLink.hardLink(folderId, projectFolder).build(),
                QLink.hardLink(docId, documents).build(),
                QLink.hardLink(versionId, docVersion).build());
    }

    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    /**
     * projdocs is unique on (docId, projectId), so project 5 cannot hold document 9 twice, even in
     * two folders or two versions. idx_projectdocs_project keys on (projectId, versionId) and
     * carries folderId and deleted as included, non-key columns. Column order differs between
     * indexes, such as (deleted, projectId, folderId) and (projectId, docId, deleted), so each
     * suits queries filtering on its leading columns.
     */
    public List<QIndex> indices() {
        return List.of(
                QIndex.builder("idx_projectdocs_project").columns(projectId, versionId).includes(folderId, deleted).build(),
                QIndex.builder("projdocs").columns(docId, projectId).unique().build(),
                QIndex.builder("projectdocversion_index").columns(versionId).build(),
                QIndex.builder("index_102_13_00").columns(deleted, projectId, folderId).build(),
                QIndex.builder("projectdocsdeletedindex").columns(deleted).build(),
                QIndex.builder("projdocs2").columns(projectId, docId, deleted).build(),
                QIndex.builder("projdocsdelfolderindex").columns(deleted, folderId).build());
    }

    public QProjectDocsTable(final String alias) {
        super(QProjectDocsTable.class, alias, TABLE_NAME);
    }

    public QProjectDocsTable() {
        super(QProjectDocsTable.class, TABLE_NAME);
    }

}
