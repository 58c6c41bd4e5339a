/*
 * Defines the Submitted_Approval_Status table, one row per submitted approval of a document
 * version. Each row holds required document version, document, project and status IDs, plus
 * optional comment, copy source, stage data, submission time and rejection text. foreignKeys uses
 * hard links for the document and approval type, built from fresh table instances. It uses soft
 * links for the project, document version and stage, pointing at those tables' shared TABLE
 * singletons. indices covers copy and version lookups.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TextColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

public class QSubmittedApprovalStatusTable extends QIdTable<QSubmittedApprovalStatusTable> {
    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "Submitted_Approval_Status";
    public static final QSubmittedApprovalStatusTable TABLE = new QSubmittedApprovalStatusTable();

    public final ObjectIDColumn docVersionId = objectIDColumn("DocVersion_Id").build();
    public final ObjectIDColumn docId = objectIDColumn("Doc_Id").build();
    public final ObjectIDColumn projectId = objectIDColumn("Project_Id").build();
    public final ObjectIDColumn approvalStatus = objectIDColumn("Approval_Status").build();
    /**
     * Holds up to 512 characters; copiedFrom and stageName below are limited to 50.
     */
    public final StringColumn approvalComment = stringColumn("Approval_Comment").size(512).nullable().build();
    public final StringColumn copiedFrom = stringColumn("CopiedFrom").size(50).nullable().build();
    public final ObjectIDColumn stageID = objectIDColumn("Stage_ID").nullable().build();
    /**
     * Defaults to the empty string but may still be set to null explicitly.
     */
    public final StringColumn stageName = stringColumn("Stage_Name").size(50).defaultValue("").nullable().build();
    /**
     * Nullable; rows that omit it start at 1.
     */
    public final ShortColumn stageCounter = shortColumn("Stage_Counter").defaultValue(1).nullable().build();
    /**
     * When an insert leaves it out, the column is filled with the current date.
     */
    public final TimestampColumn submittedDate = timestampColumn("Submitted_Date").defaultCurrentDate().nullable().build();
    public final TextColumn reasonsForRejection = textColumn("ReasonsForRejection").nullable().build();

    @Override
    protected IntColumn getSiteIndex(QSitesTable sites) {
        // The base table gets its IntColumn of QSitesTable from here; this table returns
        // lastApprovalCommentIndex.
        return sites.lastApprovalCommentIndex;
    }

    @Override
    public List<QLink> foreignKeys() {
        QDocumentsTable documents = new QDocumentsTable();
        QApprovalTypeTable approvalType = new QApprovalTypeTable();
        // Hard links target fresh instances built on each call, while the soft links target the
        // static TABLE of each referenced table.
        return List.of(
            QLink.hardLink(docId, documents).build(),
            QLink.hardLink(approvalStatus, approvalType).build(),
            QLink.softLink(projectId, QProjectsTable.TABLE).build(),
            QLink.softLink(docVersionId, QDocVersionTable.TABLE).build(),
            QLink.softLink(stageID, QApprovalStageTable.TABLE).build()
        );
    }

    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    public List<QIndex> indices() {
        return List.of(
            QIndex.builder("IX_141_SUBMITTEDAPPROVALST1_6").columns(copiedFrom, docVersionId, docId, projectId, approvalStatus, id).build(),
            QIndex.builder("index_102_12_00").columns(docId).build(),
            QIndex.builder("IX_141_SUBMITTEDAPPROVALST2_6").columns(id, copiedFrom, docVersionId, docId, projectId, approvalStatus).build(),
            QIndex.builder("index_102_12_01").columns(copiedFrom).build(),
            QIndex.builder("submittedstatus_version_index").columns(docVersionId, stageID).build()
        );
    }

    public QSubmittedApprovalStatusTable(String alias) {
        super(QSubmittedApprovalStatusTable.class, alias, TABLE_NAME);
    }

    public QSubmittedApprovalStatusTable() {
        super(QSubmittedApprovalStatusTable.class, TABLE_NAME);
    }
}
