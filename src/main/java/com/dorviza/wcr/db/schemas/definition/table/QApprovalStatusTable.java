/*
 * Describes the approval_status table for the query layer: each row records a user's approval
 * state on one document version within a project, optionally on behalf of a group. The public
 * column fields feed foreignKeys and indices, which link every reference column to its table and
 * constrain duplicates. No seed rows are defined.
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

public class QApprovalStatusTable extends QIdTable<QApprovalStatusTable> {

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "approval_status";
    /**
     * Shared instance built without an alias; the foreignKeys methods in these files create new
     * table instances rather than using such constants.
     */
    public static final QApprovalStatusTable TABLE = new QApprovalStatusTable();

    public final ObjectIDColumn documentID = objectIDColumn("Document_ID").build();
    public final ObjectIDColumn documentVersionID = objectIDColumn("Document_Version_ID").build();
    public final ObjectIDColumn userID = objectIDColumn("User_ID").build();

    public final ObjectIDColumn projectID = objectIDColumn("Project_ID").build();

    /**
     * Holds an approval_type row id, not a free value: foreignKeys links it to QApprovalTypeTable,
     * whose seeded rows supply the ids.
     */
    public final ObjectIDColumn approvalStatus = objectIDColumn("Approval_Status").build();

    /**
     * Nullable and limited to 256 characters.
     */
    public final StringColumn annotationFile = stringColumn("Annotation_File").size(256).nullable().build();

    /**
     * Nullable; when set it must name a row of the groups table, per the link in foreignKeys.
     */
    public final ObjectIDColumn onBehalfOf = objectIDColumn("On_Behalf_Of").nullable().build();


    @Override
    protected IntColumn getSiteIndex(QSitesTable sites) {
        return sites.lastApprovalStatusIndex;
    }

    @Override
    public List<QLink> foreignKeys() {
        // Fresh table instances are built on each call and serve only as link targets.
        QDocumentsTable documents = new QDocumentsTable();
        QDocVersionTable docVersion = new QDocVersionTable();
        QUsersTable users = new QUsersTable();
        QProjectsTable projects = new QProjectsTable();
        QApprovalTypeTable approvalType= new QApprovalTypeTable();
        QGroupsTable groups = new QGroupsTable();

        // The project link targets projects.id explicitly, while the other five links pass the
        // whole table as the target.
        return List.of(
                QLink.hardLink(documentID, documents).build(),
                QLink.hardLink(documentVersionID, docVersion).build(),
                QLink.hardLink(userID, users).build(),
                QLink.hardLink(projectID, projects.id).build(),
                QLink.hardLink(approvalStatus, approvalType).build(),
                QLink.hardLink(onBehalfOf, groups).build()
        );
    }

    @Override
    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    @Override
    public List<QIndex> indices() {
        // Unique over project, document version, user and onBehalfOf. The same user approving a
        // version once personally and once for a group gives two distinct keys, but a second row
        // with the same four values is rejected.
        return List.of(
                QIndex.builder("docVerApprovalStatusIndex").columns(projectID, documentVersionID, userID, onBehalfOf).unique().build()
        );

    }

    public QApprovalStatusTable(String alias) {
        super(QApprovalStatusTable.class, alias, TABLE_NAME);
    }

    public QApprovalStatusTable() {
        super(QApprovalStatusTable.class, TABLE_NAME);
    }
}
