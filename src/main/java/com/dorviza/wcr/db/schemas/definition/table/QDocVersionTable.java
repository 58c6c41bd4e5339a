/*
 * Describes the Doc_Version table that the other doc version tables here link to. It links to
 * documents, categories, users and doc types, and points at file pointer rows for its data. It
 * indexes the inherited deleted flag along with its document and doc type columns. Ids come from
 * QIdTable, with getSiteIndex naming lastDocVerIndex on the sites table as the counter column.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

public class QDocVersionTable extends QIdTable<QDocVersionTable> {
    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "Doc_Version";
    public static final QDocVersionTable TABLE = new QDocVersionTable();

    public final com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn docId = objectIDColumn("Doc_Id").build();
    public final com.dorviza.wcr.qdsl.core.columns.StringColumn encodedName = stringColumn("Encoded_Name").size(256).build();
    public final com.dorviza.wcr.qdsl.core.columns.StringColumn comments = stringColumn("Comments").size(256).nullable().build();
    public final com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn categoryId = objectIDColumn("Category_Id").nullable().build();
    public final com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn authorId = objectIDColumn("Author_Id").build();
    public final com.dorviza.wcr.qdsl.core.columns.TimestampColumn createdDate = timestampColumn("Created_Date").defaultCurrentDate().build();
    public final com.dorviza.wcr.qdsl.core.columns.StringColumn romd = stringColumn("Romd").size(256).nullable().build();
    /**
     * Version_counter is a non-null short with no default, so every insert must supply it, and its
     * values are limited to the short range of -32768 to 32767.
     */
    public final com.dorviza.wcr.qdsl.core.columns.ShortColumn versionCounter = shortColumn("Version_counter").build();
    public final com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn uploadDocTypeId = objectIDColumn("upload_doc_type_id").build();
    public final com.dorviza.wcr.qdsl.core.columns.StringColumn origFileName = stringColumn("orig_file_name").size(256).nullable().build();
    public final com.dorviza.wcr.qdsl.core.columns.StringColumn sourceid = stringColumn("sourceid").size(64).nullable().build();
    public final com.dorviza.wcr.qdsl.core.columns.ShortColumn pDFProofing = shortColumn("PDF_proofing").defaultValue(0).build();
    /**
     * File_Size matches the storage table's column: a double defaulting to 0.0 that can still be
     * null.
     */
    public final com.dorviza.wcr.qdsl.core.columns.DoubleColumn fileSize = doubleColumn("File_Size").defaultValue(0.0).nullable().build();
    public final com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn appStatusID = objectIDColumn("App_Status_ID").nullable().build();
    /**
     * App_Cycle starts at -1 while Revision starts at 0, and both may also be set to null.
     */
    public final com.dorviza.wcr.qdsl.core.columns.ShortColumn appCycle = shortColumn("App_Cycle").defaultValue(-1).nullable().build();
    public final com.dorviza.wcr.qdsl.core.columns.ShortColumn revision = shortColumn("Revision").defaultValue(0).nullable().build();
    /**
     * View3D is non-null with no default, so inserts must set it too.
     */
    public final com.dorviza.wcr.qdsl.core.columns.BooleanColumn view3D = booleanColumn("View3D").build();
    public final com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn delegateId = objectIDColumn("Delegate_Id").nullable().build();
    public final com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn docDataFPID = objectIDColumn("Doc_Data_FP_ID").nullable().build();
    public final com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn rOMDDataFPID = objectIDColumn("ROMD_Data_FP_ID").nullable().build();

    @Override
    protected com.dorviza.wcr.qdsl.core.columns.IntColumn getSiteIndex(QSitesTable sites) {
        return sites.lastDocVerIndex;
    }

    @Override
    public List<QLink> foreignKeys() {
        var documents = new QDocumentsTable();
        var categories = new QCategoriesTable();
        // One users instance backs both the author and delegate links, and one file pointer
        // instance backs both file pointer links.
        var users = new QUsersTable();
        var docTypes = new QDocTypesTable();
        var filePointer = new QFilePointerTable();
        return List.of(
            QLink.hardLink(docId, documents).build(),
            QLink.hardLink(categoryId, categories).build(),
            QLink.hardLink(authorId, users).build(),
            QLink.hardLink(uploadDocTypeId, docTypes).build(),
            QLink.hardLink(delegateId, users).build(),
            QLink.softLink(docDataFPID, filePointer).build(),
            QLink.softLink(rOMDDataFPID, filePointer).build()
        );
    }

    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    public List<QIndex> indices() {
        return List.of(
            QIndex.builder("docversiondeletedindex")
                .columns(deleted)
                .build(),
            QIndex.builder("docversion_docid_index")
                .columns(docId)
                .build(),
            QIndex.builder("IX_DELETED_DOC_VERSIONS")
                .columns(deleted)
                .includes(docId, versionCounter, uploadDocTypeId)
                .build(),
            QIndex.builder("index_102_23_00")
                .columns(uploadDocTypeId)
                .build()
        );
    }

    public QDocVersionTable(String alias) {
        super(QDocVersionTable.class, alias, TABLE_NAME);
    }

    public QDocVersionTable() {
        super(QDocVersionTable.class, TABLE_NAME);
    }
}
