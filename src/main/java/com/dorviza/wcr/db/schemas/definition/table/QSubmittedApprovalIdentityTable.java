/*
 * Defines the Submitted_Approval_Identity table, whose rows each hang off one submitted approval
 * status record and one required user. Optional group, delegate, approver, approver group and
 * forwarded-approver references complete the row. foreignKeys turns those ID columns into hard
 * links to fresh status, user, group and forwarded-action tables. indices orders userID, groupID
 * and the inherited lastModified column two ways and adds single-column indices on the status and
 * user IDs.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

public class QSubmittedApprovalIdentityTable extends QIdTable<QSubmittedApprovalIdentityTable> {
    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "Submitted_Approval_Identity";
    public static final QSubmittedApprovalIdentityTable TABLE = new QSubmittedApprovalIdentityTable();

    public final ObjectIDColumn submittedApprovalStatusID = objectIDColumn("Submitted_Approval_Status_ID").build();
    public final ObjectIDColumn userID = objectIDColumn("User_ID").build();
    public final ObjectIDColumn groupID = objectIDColumn("Group_ID").nullable().build();
    /**
     * Nullable, but an insert that omits it gets -1.
     */
    public final ShortColumn versionPageIndex = shortColumn("Version_Page_Index").defaultValue(-1).nullable().build();
    public final ObjectIDColumn delegateId = objectIDColumn("Delegate_Id").nullable().build();
    /**
     * Not nullable; rows that leave it out get 0.
     */
    public final ShortColumn signedApproval = shortColumn("Signed_Approval").defaultValue(0).build();
    public final ObjectIDColumn approverId = objectIDColumn("Approver_Id").nullable().build();
    public final ObjectIDColumn approverGroupId = objectIDColumn("Approver_Group_Id").nullable().build();
    public final ObjectIDColumn forwardedApproverID = objectIDColumn("Forwarded_Approver_ID").nullable().build();

    @Override
    protected IntColumn getSiteIndex(QSitesTable sites) {
        // The base table gets its IntColumn of QSitesTable from here, and this table returns
        // lastPLUserApprovalSTPIndex.
        return sites.lastPLUserApprovalSTPIndex;
    }

    @Override
    public List<QLink> foreignKeys() {
        QSubmittedApprovalStatusTable submittedApprovalStatus = new QSubmittedApprovalStatusTable();
        QUsersTable users = new QUsersTable();
        QGroupsTable groups = new QGroupsTable();
        QForwardedActionsTable forwardedActions = new QForwardedActionsTable();
        // users is the target of userID and delegateId, groups of groupID, approverId and
        // approverGroupId, and the forwarded-actions table of forwardedApproverID.
        return List.of(
            QLink.hardLink(submittedApprovalStatusID, submittedApprovalStatus).build(),
            QLink.hardLink(userID, users).build(),
            QLink.hardLink(groupID, groups).build(),
            QLink.hardLink(delegateId, users).build(),
            QLink.hardLink(approverId, groups).build(),
            QLink.hardLink(approverGroupId, groups).build(),
            QLink.hardLink(forwardedApproverID, forwardedActions).build()
        );
    }

    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    public List<QIndex> indices() {
        return List.of(
            QIndex.builder("index_102_09_01").columns(userID, groupID, lastModified).build(),
            QIndex.builder("index_102_09_00").columns(userID, lastModified, groupID).build(),
            QIndex.builder("submittedapp_status_index").columns(submittedApprovalStatusID).build(),
            QIndex.builder("submittedapp_user_index").columns(userID).build()
        );
    }

    public QSubmittedApprovalIdentityTable(String alias) {
        super(QSubmittedApprovalIdentityTable.class, alias, TABLE_NAME);
    }

    public QSubmittedApprovalIdentityTable() {
        super(QSubmittedApprovalIdentityTable.class, TABLE_NAME);
    }
}
