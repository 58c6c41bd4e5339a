/*
 * Defines the Stage_Approvers table, where each row belongs to one approval stage through the
 * required stageID. The row may also name a user, a group, or neither, through nullable columns.
 * Approver type, original approver and Active columns carry defaults. foreignKeys links the ID
 * columns to fresh stage, user and group tables, and indices pairs the inherited deleted column
 * with userID and indexes stageID alone.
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

public class QStageApproversTable extends QIdTable<QStageApproversTable> {
    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "Stage_Approvers";
    public static final QStageApproversTable TABLE = new QStageApproversTable();

    public final ObjectIDColumn stageID = objectIDColumn("Stage_ID").build();
    /**
     * Both userID and groupID are nullable, so a row may reference either target, both or none.
     */
    public final ObjectIDColumn userID = objectIDColumn("User_ID").nullable().build();
    public final ObjectIDColumn groupID = objectIDColumn("Group_ID").nullable().build();
    /**
     * Nullable with a default of 0, and the named check constraint admits only 0, 1, 2 and 3, so
     * any other value is rejected.
     */
    public final ShortColumn approverType = shortColumn("Approver_Type").defaultValue(0).restrictValues("check_approver_type", 0, 1, 2, 3).nullable().build();
    public final ObjectIDColumn originalApproverID = objectIDColumn("Original_Approver_ID").nullable().build();
    public final ObjectIDColumn originalApproverGroupID = objectIDColumn("Original_Approver_Group_ID").nullable().build();
    /**
     * Neither this column nor Active is nullable, so their defaults of 0 and 1 fill rows that
     * leave them out.
     */
    public final ShortColumn originalApproverType = shortColumn("Original_Approver_Type").defaultValue(0).build();
    public final ShortColumn active = shortColumn("Active").defaultValue(1).build();

    @Override
    protected IntColumn getSiteIndex(QSitesTable sites) {
        return sites.lastCStageApproverIndex;
    }

    @Override
    public List<QLink> foreignKeys() {
        QApprovalStageTable approvalStage = new QApprovalStageTable();
        QUsersTable users = new QUsersTable();
        QGroupsTable groups = new QGroupsTable();
        // One groups instance is the target of three links: groupID, originalApproverID and
        // originalApproverGroupID; users is the target only of userID.
        return List.of(
            QLink.hardLink(stageID, approvalStage).build(),
            QLink.hardLink(userID, users).build(),
            QLink.hardLink(groupID, groups).build(),
            QLink.hardLink(originalApproverID, groups).build(),
            QLink.hardLink(originalApproverGroupID, groups).build()
        );
    }

    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    public List<QIndex> indices() {
        return List.of(
            QIndex.builder("index_102_20_00").columns(deleted, userID).build(),
            QIndex.builder("approvers_stage_index").columns(stageID).build()
        );
    }

    public QStageApproversTable(String alias) {
        super(QStageApproversTable.class, alias, TABLE_NAME);
    }

    public QStageApproversTable() {
        super(QStageApproversTable.class, TABLE_NAME);
    }
}
