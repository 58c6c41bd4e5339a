/*
 * Defines a reporting view with one row per live task in a live, non-template project. Each row
 * combines the task's own dates, status, type, assignee, previous assignee, creator and duration
 * with project columns. The project columns follow those of WcReportsProjectsQView, minus
 * category, duration and source project or template. getQuery pairs each expression with a column
 * of the generated view table from getTable. The dependency overrides report the nine tables read
 * and the two procedures called.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QWcReportsTasksQView;
import com.dorviza.wcr.db.schemas.definition.table.QCompaniesTable;
import com.dorviza.wcr.db.schemas.definition.table.QFilePointerTable;
import com.dorviza.wcr.db.schemas.definition.table.QGroupsTable;
import com.dorviza.wcr.db.schemas.definition.table.QLocationsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectStatusesTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectWCTasksTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectsTable;
import com.dorviza.wcr.db.schemas.definition.table.QWCStatusesTable;
import com.dorviza.wcr.db.schemas.definition.table.QWCTaskTypeTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;

import java.util.Collections;
import java.util.List;

import static com.dorviza.wcr.db.definition.enums.ProcedureSpecification.GET_BUSINESS_DAYS;
import static com.dorviza.wcr.db.definition.enums.ProcedureSpecification.GET_USER_FULLNAME;

public class WcReportsTasksQView extends QView {

    @Override
    public QWcReportsTasksQView getTable() {
        return QWcReportsTasksQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        QWcReportsTasksQView q = getTable();
        // The task table drives the query. It is inner-joined to projects, wCStatuses, wcTaskType
        // and, through the project, projectStatuses, so a task lacking any of those rows is
        // dropped.
        QProjectWCTasksTable projectWcTasks = new QProjectWCTasksTable();
        // Besides supplying the status name and type, taskStatusID picks how taskDurationDays is
        // measured. When it equals the constant "00001_0000000003", the business days run from
        // startedDate to completedDAte. Otherwise they run from startedDate to getDate(), with
        // getDate() standing in for a null startedDate. A task never started therefore gets
        // GET_BUSINESS_DAYS of getDate() to itself.
        QWCStatusesTable wCStatuses = new QWCStatusesTable();
        // Groups is not joined. One instance serves three correlated subqueries: taskAssignee
        // (groupOwner, taskOwnerID), taskPreviousAssignee (previousOwnerGroup, prevOwnerId) and
        // projectManager (groupPM, managerId). For each, a flag of 0 gives GET_USER_FULLNAME of
        // the id. Any other flag gives the groupName of the group with that id, or null if none
        // matches.
        QGroupsTable groups = new QGroupsTable();
        // Task types are inner-joined on taskTypeID and supply taskTypeName and
        // taskTypeDescription.
        QWCTaskTypeTable wcTaskType = new QWCTaskTypeTable();
        QProjectsTable projects = new QProjectsTable();
        // The thumbnail table carries its own alias, "projThumb", and is left-joined. A project
        // without a thumbnail gives a null projectThumbnailUrl without removing the task row.
        QFilePointerTable projThumb = new QFilePointerTable("projThumb");
        QProjectStatusesTable projectStatuses = new QProjectStatusesTable();
        // Locations and companies are left-joined on the project's locationId and customerId.
        // Missing customer data turns every customer and location column into "_NULL_" while the
        // task row stays.
        QLocationsTable locations = new QLocationsTable();
        QCompaniesTable companies = new QCompaniesTable();
        // Most id columns are coalesced to "_NULL_". taskCreatorID, taskCreatorDelegateID,
        // taskTypeID and projectManagerID are selected as they stand and stay SQL null when
        // absent. The where clause drops deleted tasks, tasks of deleted projects and tasks of
        // template projects.
        return query()
                .select(list()
                        .add(projectWcTasks.id, q.taskID)
                        .add(projectWcTasks.taskName, q.taskName)
                        .add(projectWcTasks.taskDescription, q.taskDescription)
                        .add(projectWcTasks.createdDate, q.taskCreatedDate)
                        .add(projectWcTasks.startedDate, q.taskStartedDate)
                        .add(projectWcTasks.completedDAte, q.taskCompletedDate)
                        .add(projectWcTasks.dueDate, q.taskDueDate)
                        .add(projectWcTasks.estimatedDAte, q.taskEstimatedDate)
                        .add(projectWcTasks.lastModified, q.taskModifiedDate)
                        .add(projectWcTasks.leadTime, q.taskLeadTime)
                        .add(projectWcTasks.taskStatusID, q.taskStatusID)
                        .add(wCStatuses.statusName, q.taskStatusName)
                        .add(wCStatuses.statusType, q.taskStatusType)
                        .add(projectWcTasks.groupOwner, q.taskAssigneeIsGroup)
                        .add(coalesce(projectWcTasks.taskOwnerID, constant("_NULL_")), q.taskAssigneeID)
                        .add(caseBuilder(projectWcTasks.groupOwner)
                                .when(constant(0))
                                .then(stringFunction(GET_USER_FULLNAME, projectWcTasks.taskOwnerID))
                                .otherwise(query()
                                                .select(groups.groupName)
                                                .from(groups)
                                                .where(groups.id.eq(projectWcTasks.taskOwnerID))
                                ), q.taskAssignee)
                        .add(coalesce(projectWcTasks.delegateId, constant("_NULL_")), q.taskDelegateID)
                        .add(stringFunction(GET_USER_FULLNAME, projectWcTasks.delegateId), q.taskDelegate)
                        .add(projectWcTasks.previousOwnerGroup, q.taskPreviousAssigneeIsGroup)
                        .add(coalesce(projectWcTasks.prevOwnerId, constant("_NULL_")), q.taskPreviousAssigneeID)
                        .add(caseBuilder(projectWcTasks.previousOwnerGroup)
                                .when(constant(0))
                                .then(stringFunction(GET_USER_FULLNAME, projectWcTasks.prevOwnerId))
                                .otherwise(query()
                                                .select(groups.groupName)
                                                .from(groups)
                                                .where(groups.id.eq(projectWcTasks.prevOwnerId))
                                ), q.taskPreviousAssignee)
                        .add(projectWcTasks.taskCreatorID, q.taskCreatorID)
                        .add(stringFunction(GET_USER_FULLNAME, projectWcTasks.taskCreatorID), q.taskCreator)
                        .add(projectWcTasks.creatorDelegateId, q.taskCreatorDelegateID)
                        .add(stringFunction(GET_USER_FULLNAME, projectWcTasks.creatorDelegateId), q.taskCreatorDelegate)
                        .add(projectWcTasks.taskTypeID, q.taskTypeID)
                        .add(wcTaskType.typeName, q.taskTypeName)
                        .add(wcTaskType.description, q.taskTypeDescription)
                        .add(caseBuilder(projectWcTasks.taskStatusID)
                                .when(constant("00001_0000000003"))
                                .then(doubleFunction(GET_BUSINESS_DAYS, projectWcTasks.startedDate, projectWcTasks.completedDAte))
                                .otherwise(doubleFunction(GET_BUSINESS_DAYS,
                                        coalesce(projectWcTasks.startedDate, getDate()), getDate())), q.taskDurationDays)
                        .add(coalesce(projectWcTasks.masterID, constant("_NULL_")), q.taskMasterID)
                        .add(projectWcTasks.iSWF, q.taskHasWorkflow)
                        .add(projectWcTasks.signedTask, q.taskIsSigned)

                        .add(projects.id, q.projectID)
                        .add(projects.projectName, q.projectName)
                        .add(projects.description, q.projectDescription)
                        .add(projThumb.locationRef, q.projectThumbnailUrl)
                        .add(projects.createdDate, q.projectCreatedDate)
                        .add(coalesce(projects.creatorId, constant("_NULL_")), q.projectCreatorID)
                        .add(stringFunction(GET_USER_FULLNAME, projects.creatorId), q.projectCreator)
                        .add(coalesce(projects.creatorDelegateId, constant("_NULL_")), q.projectCreatorDelegateID)
                        .add(stringFunction(GET_USER_FULLNAME, projects.creatorDelegateId), q.projectCreatorDelegate)
                        .add(projects.modifiedDate, q.projectModifiedDate)
                        .add(projects.dueDate, q.projectDueDate)
                        .add(projects.statusId, q.projectStatusID)
                        .add(projectStatuses.statusName, q.projectStatusName)
                        .add(projectStatuses.isActiveFlag, q.projectIsActive)
                        .add(projects.groupPM, q.projectManagerIsGroup)
                        .add(projects.managerId, q.projectManagerID)
                        .add(caseBuilder(projects.groupPM)
                                .when(constant(0))
                                .then(stringFunction(GET_USER_FULLNAME, projects.managerId))
                                .otherwise(query()
                                                .select(groups.groupName)
                                                .from(groups)
                                                .where(groups.id.eq(projects.managerId))
                                ), q.projectManager)
                        .add(coalesce(projects.salespersonId, constant("_NULL_")), q.projectSalesPersonID)
                        .add(stringFunction(GET_USER_FULLNAME, projects.salespersonId), q.projectSalesPerson)
                        .add(coalesce(projects.customerId, constant("_NULL_")), q.projectCustomerID)
                        .add(coalesce(projects.locationId, constant("_NULL_")), q.projectCustomerLocationID)
                        .add(coalesce(locations.locationName, constant("_NULL_")), q.projectCustomerLocation)
                        .add(coalesce(locations.locationShortName, constant("_NULL_")), q.projectCustomerLocationShort)
                        .add(coalesce(companies.companyName, constant("_NULL_")), q.projectCustomer)
                        .add(coalesce(companies.legalName, constant("_NULL_")), q.projectCustomerLegalName)
                        .build())
                .from(projectWcTasks)
                .join(projects).on(projectWcTasks.projectID.eq(projects.id))
                .join(wCStatuses).on(projectWcTasks.taskStatusID.eq(wCStatuses.id))
                .join(wcTaskType).on(projectWcTasks.taskTypeID.eq(wcTaskType.id))
                .join(projectStatuses).on(projects.statusId.eq(projectStatuses.id))
                .leftJoin(companies).on(projects.customerId.eq(companies.id))
                .leftJoin(locations).on(locations.id.eq(projects.locationId))
                .leftJoin(projThumb).on(projects.thumbnailFPID.eq(projThumb.id))
                .where(projectWcTasks.deleted.isFalse().and(projects.deleted.isFalse())
                        .and(projects.isTemplate.isFalse()));
    }

    @Override
    public List<TableSpecification> tableDependencies() {
        // Nine entries, matching the nine table instances that getQuery declares.
        return List.of(
                TableSpecification.PROJECT_STATUSES,
                TableSpecification.LOCATIONS,
                TableSpecification.FILE_POINTER,
                TableSpecification.COMPANIES,
                TableSpecification.WCTASK_TYPE,
                TableSpecification.GROUPS,
                TableSpecification.WC_STATUSES,
                TableSpecification.PROJECT_TASKS,
                TableSpecification.PROJECTS);
    }

    @Override
    public List<ViewSpecification> viewDependencies() {
        return Collections.emptyList();
    }

    @Override
    public List<ProcedureSpecification> procedureDependencies() {
        // GET_USER_FULLNAME resolves every person name column, and GET_BUSINESS_DAYS computes
        // taskDurationDays.
        return List.of(
                ProcedureSpecification.GET_BUSINESS_DAYS,
                ProcedureSpecification.GET_USER_FULLNAME);
    }

}
