package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

public class QUserToDoListTable extends QIdTable<QUserToDoListTable> {
  private static final long serialVersionUID = 1L;
  public static final String TABLE_NAME = "User_ToDo_List";
  /**
   * Shared instance. foreignKeys builds separate instances of the linked tables on each call.
   */
  public static final QUserToDoListTable TABLE = new QUserToDoListTable();


  /**
   * An ID of the Doc Version.
   */
  public final ObjectIDColumn docVersionID = objectIDColumn("Doc_Version_ID").build();

  /**
   * An ID of the User the ToDo is associated with.
   */
  public final ObjectIDColumn userID = objectIDColumn("User_ID").nullable().build();

  /**
   * An ID of the Project the ToDo is associated with.
   */
  public final ObjectIDColumn projectID = objectIDColumn("Project_ID").build();

  /**
   * Date of the latest approval of the action associated with the ToDo.
   */
  public final TimestampColumn approvedDate = timestampColumn("Approved_date").nullable().build();

  /**
   * Flag indicating whether the corresponding action has been approved by all approvers in the chain.
   */
  public final BooleanColumn isApprovalMade = booleanColumn("Is_Approval_Made").defaultValue(false).build();

  /**
   * An ID of the Group that was the recipient of the action associated with the ToDo.
   */
  public final ObjectIDColumn groupID = objectIDColumn("Group_ID").nullable().build();

  /**
   * An ID of the User who should approve the action.<br/>
   * The ID of the User who was supposed to approve/reject the action associated with the ToDo.
   */
  public final ObjectIDColumn approverId = objectIDColumn("Approver_Id").nullable().build();

  /**
   * An ID of the Group who should approve the action.<br/>
   * The ID of the Group who was supposed to approve/reject the action associated with the ToDo.
   */
  public final ObjectIDColumn approverGroupId = objectIDColumn("Approver_Group_Id").nullable().build();

  /**
   * An ID of the User who forwarded the action to a group to be approved.<br/>
   * The ID of the User who forwarded the corresponding action.
   */
  public final ObjectIDColumn forwardedApproverID = objectIDColumn("Forwarded_Approver_ID").nullable().build();

  /**
   * ID of the StageApproversTable.
   */
  public final ObjectIDColumn stageApproverID = objectIDColumn("Stage_Approver_ID").nullable().build();

  @Override
  protected IntColumn getSiteIndex(QSitesTable sites) {
    return sites.lastUserTodoIndex;
  }

  @Override
  public List<QLink> foreignKeys() {
    QDocVersionTable docVersion = new QDocVersionTable();
    QUsersTable users = new QUsersTable();
    QProjectsTable projects = new QProjectsTable();
    QGroupsTable groups = new QGroupsTable();
    QForwardedActionsTable forwardedActions = new QForwardedActionsTable();
    QStageApproversTable stageApprovers = new QStageApproversTable();

    return List.of(
        QLink.hardLink(docVersionID, docVersion).build(),
        QLink.hardLink(userID, users).build(),
        QLink.hardLink(projectID, projects).build(),
        QLink.hardLink(groupID, groups).build(),
        QLink.hardLink(approverId, groups).build(),
        QLink.hardLink(approverGroupId, groups).build(),
        QLink.hardLink(forwardedApproverID, forwardedActions).build(),
        QLink.hardLink(stageApproverID, stageApprovers).build()
    );
  }

  public Optional<QDataList> defaultData() {
    // No seed rows, so the table starts empty.
    return Optional.empty();
  }

  public List<QIndex> indices() {
    return List.of(
        QIndex.builder("index_102_02_02").columns(deleted, userID, isApprovalMade, groupID).build(),
        QIndex.builder("index_102_02_03").columns(docVersionID).build(),
        QIndex.builder("index_102_02_00").columns(deleted, docVersionID).build(),
        QIndex.builder("index_102_02_01").columns(deleted, isApprovalMade, groupID).build(),
        QIndex.builder("todo_user_index").columns(userID, groupID).build(),
        QIndex.builder("todo_index").columns(projectID, docVersionID, userID, groupID, approverId, approverGroupId, forwardedApproverID).unique().build(),
        QIndex.builder("index_102_02_04").columns(deleted, groupID).build(),
        QIndex.builder("todo_project_index").columns(projectID).build(),
        QIndex.builder("index_102_02_05").columns(deleted, projectID, groupID).build()
    );
  }

  /**
   * Aliased variant, for when the table appears more than once in a query.
   */
  public QUserToDoListTable(String alias) {
    super(QUserToDoListTable.class, alias, TABLE_NAME);
  }

  public QUserToDoListTable() {
    super(QUserToDoListTable.class, TABLE_NAME);
  }
}
