/*
 * Defines a database view that lists every non-deleted task type together with the user row of its
 * creator. getQuery builds two selects over the task-type table. One takes rows whose workflowXML
 * is null and the other rows where it is set, each left-joined to users on creatorID, and the two
 * are combined with UNION ALL. Both selects map the same source columns onto the columns of the
 * shared generated view descriptor and differ only in the constant written to wcttHasWorkflow. The
 * three dependency methods report which tables, views and procedures the query reads.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QWCTaskTypesQView;
import com.dorviza.wcr.db.schemas.definition.table.QUsersTable;
import com.dorviza.wcr.db.schemas.definition.table.QWCTaskTypeTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

/**
 * Both branches of the union fill every view column, so a column added to the view needs an entry
 * at the same position in both selection lists.
 */
public class WCTaskTypesQView extends QView {

    @Override
    public QWCTaskTypesQView getTable() {
        // Returns the static descriptor rather than a new instance, so getQuery's target columns
        // and the table returned to callers are the same object.
        return QWCTaskTypesQView.TABLE;
    }

    /**
     * Returns the two selects combined with no ordering applied, so row order is whatever the
     * database produces.
     */
    @Override
    protected WCRQuery<?> getQuery() {
        // q supplies the target side of each add call: the first argument is the source expression
        // and the second is the view column it fills.
        QWCTaskTypesQView q = getTable();
        // One task-type instance serves both branches; each branch applies its own FROM and WHERE
        // to it.
        QWCTaskTypeTable wctaskType = new QWCTaskTypeTable();
        // This users instance is used only by the first branch; it is replaced before the second
        // selection is built.
        QUsersTable users = new QUsersTable();
        // Column order here must match workflowSelection entry for entry, because UNION ALL pairs
        // columns by position. The two lists differ only in the wcttHasWorkflow value: "0" here
        // and "1" in the other branch.
        QList noWorkflowSelection = list()
                .add(wctaskType.id, q.wcttID)
                .add(wctaskType.deleted, q.wcttDeleted)
                .add(wctaskType.lastModified, q.wcttLastModified)
                .add(wctaskType.typeName, q.wcttTypeName)
                .add(wctaskType.description, q.wcttDescription)
                .add(wctaskType.finishIfCompeleted, q.wcttFinishIfCompleted)
                .add(wctaskType.approximateLength, q.wcttApproximateLength)
                .add(wctaskType.approximateTime, q.wcttApproximateTime)
                .add(wctaskType.creatorID, q.wcttCreatorID)
                .add(wctaskType.properties, q.wcttProperties)
                .add(wctaskType.defDocAttrCatId, q.wcttDefDocAttrCatID)
                .add(wctaskType.defDocFolderName, q.wcttDefDocFolderName)
                .add(wctaskType.documentsPrefs, q.wcttDocumentsPrefs)
                .add(wctaskType.discussionsPrefs, q.wcttDiscussionsPrefs)
                .add(wctaskType.discussionContext, q.wcttDiscussionContext)
                .add(wctaskType.showDocumentDiscussions, q.wcttShowDocumentDiscussions)
                .add(wctaskType.iconURL, q.wcttIconURL)
                .addString("0", q.wcttHasWorkflow)
                .add(wctaskType.restrictAssignees, q.wcttRestrictAssignees)
                .add(wctaskType.mainAssigneeID, q.wcttMainAssigneeID)
                .add(wctaskType.emptySpecCleanProjAttr, q.wcttEmptySpecCleanProjAttr)
                .add(wctaskType.notifyCreator, q.wcttNotifyCreator)
                .add(wctaskType.automaticallyDeleted, q.wcttAutomaticallyDeleted)
                .add(wctaskType.deepValidation, q.wcttDeepValidation)
                .add(wctaskType.dueDateAttributeID, q.wcttDueDateAttributeID)
                .add(wctaskType.dueDateOffset, q.wcttDueDateOffset)
                .add(wctaskType.dueDateEditable, q.wcttDueDateEditable)
                .add(wctaskType.passwdReqOnCompletion, q.wcttPasswdReqOnCompletion)
                .add(wctaskType.dashboardID, q.wcttDashboardID)
                .add(wctaskType.creationDashboardID, q.wcttCreationDashboardID)
                .add(wctaskType.executionDashboardID, q.wcttExecutionDashboardID)
                .add(wctaskType.executionDashboardOpensViewer, q.wcttExecutionDashboardOpensViewer)
                .add(wctaskType.layoutXMLDirty, q.wcttLayoutXMLDirty)
                .add(users.id, q.uID)
                .add(users.deleted, q.uDeleted)
                .add(users.lastModified, q.uLastModified)
                .add(users.userName, q.uUserName)
                .add(users.pwrd, q.uPwrd)
                .add(users.locationId, q.uLocationID)
                .add(users.lastName, q.uLastName)
                .add(users.firstName, q.uFirstName)
                .add(users.email, q.uEmail)
                .add(users.guaranteedAccess, q.uGuaranteedAccess)
                .add(users.phoneNumber, q.uPhoneNumber)
                .add(users.mobileNumber, q.uMobileNumber)
                .add(users.userFunction, q.uFunction)
                .add(users.activeUntil, q.uActiveUntil)
                .add(users.registeredUser, q.uRegisteredUser)
                .add(users.avatarFilename, q.uAvatarFilename)
                .add(users.avatarID, q.uAvatarID)
                .add(users.timezoneId, q.uTimezoneID)
                .add(users.creationDate, q.uCreationDate)
                .build();

        // The left join keeps task types whose creatorID matches no users.id, with every u* column
        // null for those rows. For example, a non-deleted task type with a null workflowXML whose
        // creator has no user row still appears, with wcttHasWorkflow "0" and uID null.
        WCRQuery<?> noWorkflowQuery = query()
                .<QList>select(noWorkflowSelection)
                .from(wctaskType)
                .<QUsersTable>leftJoin(users)
                .on(users.id.eq(wctaskType.creatorID))
                .<QWCTaskTypeTable>where(wctaskType.deleted.isFalse().and(wctaskType.workflowXML.isNull()));

        // Fresh users instance for the second query's join
        users = new QUsersTable();
        // This list is built after users is reassigned, so its u* columns point at the same
        // instance that workflowQuery joins; any change to one selection list must be repeated in
        // the other.
        QList workflowSelection = list()
                .add(wctaskType.id, q.wcttID)
                .add(wctaskType.deleted, q.wcttDeleted)
                .add(wctaskType.lastModified, q.wcttLastModified)
                .add(wctaskType.typeName, q.wcttTypeName)
                .add(wctaskType.description, q.wcttDescription)
                .add(wctaskType.finishIfCompeleted, q.wcttFinishIfCompleted)
                .add(wctaskType.approximateLength, q.wcttApproximateLength)
                .add(wctaskType.approximateTime, q.wcttApproximateTime)
                .add(wctaskType.creatorID, q.wcttCreatorID)
                .add(wctaskType.properties, q.wcttProperties)
                .add(wctaskType.defDocAttrCatId, q.wcttDefDocAttrCatID)
                .add(wctaskType.defDocFolderName, q.wcttDefDocFolderName)
                .add(wctaskType.documentsPrefs, q.wcttDocumentsPrefs)
                .add(wctaskType.discussionsPrefs, q.wcttDiscussionsPrefs)
                .add(wctaskType.discussionContext, q.wcttDiscussionContext)
                .add(wctaskType.showDocumentDiscussions, q.wcttShowDocumentDiscussions)
                .add(wctaskType.iconURL, q.wcttIconURL)
                .addString("1", q.wcttHasWorkflow)
                .add(wctaskType.restrictAssignees, q.wcttRestrictAssignees)
                .add(wctaskType.mainAssigneeID, q.wcttMainAssigneeID)
                .add(wctaskType.emptySpecCleanProjAttr, q.wcttEmptySpecCleanProjAttr)
                .add(wctaskType.notifyCreator, q.wcttNotifyCreator)
                .add(wctaskType.automaticallyDeleted, q.wcttAutomaticallyDeleted)
                .add(wctaskType.deepValidation, q.wcttDeepValidation)
                .add(wctaskType.dueDateAttributeID, q.wcttDueDateAttributeID)
                .add(wctaskType.dueDateOffset, q.wcttDueDateOffset)
                .add(wctaskType.dueDateEditable, q.wcttDueDateEditable)
                .add(wctaskType.passwdReqOnCompletion, q.wcttPasswdReqOnCompletion)
                .add(wctaskType.dashboardID, q.wcttDashboardID)
                .add(wctaskType.creationDashboardID, q.wcttCreationDashboardID)
                .add(wctaskType.executionDashboardID, q.wcttExecutionDashboardID)
                .add(wctaskType.executionDashboardOpensViewer, q.wcttExecutionDashboardOpensViewer)
                .add(wctaskType.layoutXMLDirty, q.wcttLayoutXMLDirty)
                .add(users.id, q.uID)
                .add(users.deleted, q.uDeleted)
                .add(users.lastModified, q.uLastModified)
                .add(users.userName, q.uUserName)
                .add(users.pwrd, q.uPwrd)
                .add(users.locationId, q.uLocationID)
                .add(users.lastName, q.uLastName)
                .add(users.firstName, q.uFirstName)
                .add(users.email, q.uEmail)
                .add(users.guaranteedAccess, q.uGuaranteedAccess)
                .add(users.phoneNumber, q.uPhoneNumber)
                .add(users.mobileNumber, q.uMobileNumber)
                .add(users.userFunction, q.uFunction)
                .add(users.activeUntil, q.uActiveUntil)
                .add(users.registeredUser, q.uRegisteredUser)
                .add(users.avatarFilename, q.uAvatarFilename)
                .add(users.avatarID, q.uAvatarID)
                .add(users.timezoneId, q.uTimezoneID)
                .add(users.creationDate, q.uCreationDate)
                .build();

        // isNotNull is the exact complement of the first branch's isNull under the same deleted
        // filter. Each non-deleted task type therefore lands in exactly one branch, and a deleted
        // one appears in neither.
        WCRQuery<?> workflowQuery = query()
                .<QList>select(workflowSelection)
                .from(wctaskType)
                .<QUsersTable>leftJoin(users)
                .on(users.id.eq(wctaskType.creatorID))
                .<QWCTaskTypeTable>where(wctaskType.deleted.isFalse().and(wctaskType.workflowXML.isNotNull()));

        // UNION ALL keeps every row with no distinct pass.
        return noWorkflowQuery.unionAll(workflowQuery);
    }

    @Override
    public List<TableSpecification> tableDependencies() {
        // Names the two tables both branches read: task types and users.
        return List.of(TableSpecification.WCTASK_TYPE, TableSpecification.USERS);
    }

    @Override
    public List<ViewSpecification> viewDependencies() {
        // Empty because the query reads no other view.
        return Collections.emptyList();
    }

    @Override
    public List<ProcedureSpecification> procedureDependencies() {
        // Empty because neither select calls a stored procedure or function.
        return Collections.emptyList();
    }
}
