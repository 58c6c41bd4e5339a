/*
 * Declares the schema of the PROJECT_WCTasks table: one row per task of a project, with its type,
 * status, owner, creator, dates, workflow flags and two binary workflow blobs. Each public final
 * field builds one column through the inherited builders, and the overrides supply the per-site
 * index column, the foreign-key links, the indices and the seed rows. Key and other shared columns
 * come from QIdTable, so only task-specific columns are declared here.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.BinaryColumn;
import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class QProjectWCTasksTable extends QIdTable<QProjectWCTasksTable> {
    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "PROJECT_WCTasks";

    /**
     * Shared instance to reference in queries; build a separate aliased instance when the table
     * must appear twice in one query.
     */
    public static final QProjectWCTasksTable TABLE = new QProjectWCTasksTable();

    public final ObjectIDColumn projectID = objectIDColumn("Project_ID").build();
    public final ObjectIDColumn taskTypeID = objectIDColumn("Task_type_ID").build();
    public final StringColumn taskName = stringColumn("Task_Name").size(250).build();
    /**
     * Nullable columns such as this one may be left empty on insert, while columns built without
     * nullable() always need a value.
     */
    public final StringColumn taskDescription = stringColumn("Task_Description").size(800).nullable().build();
    public final ObjectIDColumn taskStatusID = objectIDColumn("Task_Status_ID").build();
    public final ObjectIDColumn taskOwnerID = objectIDColumn("Task_Owner_ID").nullable().build();
    public final ObjectIDColumn taskCreatorID = objectIDColumn("Task_Creator_ID").build();
    public final TimestampColumn dueDate = timestampColumn("Due_Date").build();
    public final TimestampColumn startedDate = timestampColumn("Started_Date").nullable().build();
    /**
     * The column names Estimated_DAte and Completed_DAte keep their mixed case, and queries must
     * match the name given here.
     */
    public final TimestampColumn estimatedDAte = timestampColumn("Estimated_DAte").nullable().build();
    public final TimestampColumn completedDAte = timestampColumn("Completed_DAte").nullable().build();
    public final ObjectIDColumn prevOwnerId = objectIDColumn("prev_owner_id").nullable().build();
    public final TimestampColumn createdDate = timestampColumn("created_date").build();
    public final BooleanColumn overDueNotificationSent = booleanColumn("OverDue_Notification_Sent").build();
    public final BooleanColumn groupOwner = booleanColumn("Group_Owner").build();
    public final BooleanColumn previousOwnerGroup = booleanColumn("Previous_Owner_Group").build();
    /**
     * Unset values default to 0 in the schema, so inserts may leave this column out.
     */
    public final ShortColumn startTaskCondition = shortColumn("Start_Task_Condition").defaultValue(0).build();
    public final BooleanColumn allowManualStart = booleanColumn("Allow_Manual_Start").build();
    public final ObjectIDColumn newProjectStatusID = objectIDColumn("New_Project_Status_ID").nullable().build();
    /**
     * Defaults to -1 rather than 0, so a zero lead time and an unset one stay distinguishable.
     */
    public final IntColumn leadTime = intColumn("Lead_Time").defaultValue(-1).build();
    public final BooleanColumn linkPredecessorsDocs = booleanColumn("Link_Predecessors_Docs").build();
    /**
     * The same two workflow blob columns are also declared on Project_WCTasks_WFData, which links
     * back to this table by id.
     */
    public final BinaryColumn workflowXML = binaryColumn("Workflow_XML").nullable().build();
    public final BinaryColumn wfReportXML = binaryColumn("Wf_Report_XML").nullable().build();
    public final ObjectIDColumn masterID = objectIDColumn("Master_ID").nullable().build();
    public final TimestampColumn overDueNotificationSentAt = timestampColumn("OverDue_Notification_Sent_At").nullable().build();
    public final ObjectIDColumn mainAssigneeID = objectIDColumn("Main_Assignee_ID").nullable().build();
    public final BooleanColumn iSWF = booleanColumn("ISWF").build();
    public final ObjectIDColumn dueDateAttributeID = objectIDColumn("DueDate_Attribute_ID").nullable().build();
    public final IntColumn dueDateOffset = intColumn("DueDate_Offset").defaultValue(0).build();
    public final ObjectIDColumn delegateId = objectIDColumn("Delegate_Id").nullable().build();
    public final ObjectIDColumn creatorDelegateId = objectIDColumn("Creator_Delegate_Id").nullable().build();
    public final BooleanColumn signedTask = booleanColumn("Signed_Task").build();
    public final StringColumn workflowSignature = stringColumn("Workflow_Signature").size(1024).nullable().build();
    
    @Override
    protected IntColumn getSiteIndex(QSitesTable sites) {
        return sites.lastProjWcTaskIndex;
    }
    
    @Override
    public List<QLink> foreignKeys() {
        // Link targets are fresh instances made on each call rather than the shared TABLE
        // constants.
        QProjectsTable projects = new QProjectsTable();
        QWCTaskTypeTable wCTaskType = new QWCTaskTypeTable();
        QWCStatusesTable wCStatuses = new QWCStatusesTable();
        QUsersTable users = new QUsersTable();
        QProjectStatusesTable projectStatuses = new QProjectStatusesTable();
        // A second instance of this same table, used so masterID can reference another task row.
        QProjectWCTasksTable pROJECTWCTasks = new QProjectWCTasksTable();
        QGroupsTable groups = new QGroupsTable();
        QAttributesTable attributes = new QAttributesTable();
        // Only taskOwnerID and prevOwnerId use soft links; every other reference, including the
        // self reference through masterID and the group reference through mainAssigneeID, is a
        // hard link. Users are referenced by five different columns.
        return List.of(
            QLink.hardLink(projectID, projects).build()
            , QLink.hardLink(taskTypeID, wCTaskType).build()
            , QLink.hardLink(taskStatusID, wCStatuses).build()
            , QLink.softLink(taskOwnerID, users).build()
            , QLink.hardLink(taskCreatorID, users).build()
            , QLink.softLink(prevOwnerId, users).build()
            , QLink.hardLink(newProjectStatusID, projectStatuses).build()
            , QLink.hardLink(masterID, pROJECTWCTasks).build()
            , QLink.hardLink(mainAssigneeID, groups).build()
            , QLink.hardLink(dueDateAttributeID, attributes).build()
            , QLink.hardLink(delegateId, users).build()
            , QLink.hardLink(creatorDelegateId, users).build()
        );
    }
    
    @Override
    public Optional<QDataList> defaultData() {
        // No seed rows are inserted for this table.
        return Optional.empty();
    }
    
    @Override
    public List<QIndex> indices() {
    	// No extra indices are declared beyond what the base table provides.
    	return Collections.emptyList();
    }
    
    /**
     * The alias constructor lets the table appear more than once in a query under different names,
     * for example when joining a task to its master task.
     */
    public QProjectWCTasksTable(String alias) {
        super(QProjectWCTasksTable.class, alias, TABLE_NAME);
        
    }
    
    public QProjectWCTasksTable() {
        super(QProjectWCTasksTable.class, TABLE_NAME);
    }
}
