/*
 * Defines a reporting view with one row per live, non-template project. The row flattens the
 * project with its status, customer company, customer location, thumbnail file and the project and
 * template it was created from. getQuery pairs each source expression with a column of the
 * generated view table from getTable. Optional references are left-joined, and their missing
 * values are replaced by the string "_NULL_". User names and the duration come from the
 * GET_USER_FULLNAME and GET_BUSINESS_DAYS procedures, so procedureDependencies lists both.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QWcReportsProjectsQView;
import com.dorviza.wcr.db.schemas.definition.table.QCompaniesTable;
import com.dorviza.wcr.db.schemas.definition.table.QFilePointerTable;
import com.dorviza.wcr.db.schemas.definition.table.QGroupsTable;
import com.dorviza.wcr.db.schemas.definition.table.QLocationsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectStatusesTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectsTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;

import java.util.Collections;
import java.util.List;

import static com.dorviza.wcr.db.definition.enums.ProcedureSpecification.GET_BUSINESS_DAYS;
import static com.dorviza.wcr.db.definition.enums.ProcedureSpecification.GET_USER_FULLNAME;

public class WcReportsProjectsQView extends QView {

    @Override
    public QWcReportsProjectsQView getTable() {
        return QWcReportsProjectsQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        QWcReportsProjectsQView q = getTable();
        QProjectsTable projects = new QProjectsTable();
        // The thumbnail table gets its own alias, "projThumb". It is left-joined on thumbnailFPID,
        // so a project without a thumbnail keeps its row with a null projectThumbnailUrl, which is
        // not coalesced.
        QFilePointerTable projThumb = new QFilePointerTable("projThumb");
        // Project statuses are inner-joined, so a project whose statusId has no status row is
        // dropped. isActiveFlag also picks how projectDurationDays is measured. When it equals 2,
        // the business days run from createdDate to modifiedDate; for any other value they run
        // from createdDate to getDate().
        QProjectStatusesTable projectStatuses = new QProjectStatusesTable();
        // Groups is not joined. It is read only inside a correlated subquery for projectManager.
        // When groupPM is 0, the name is GET_USER_FULLNAME of managerId. Otherwise it is the
        // groupName of the group whose id equals managerId, which is null if no group matches.
        QGroupsTable groups = new QGroupsTable();
        // Locations and companies are left-joined on the project's locationId and customerId, so a
        // project without a customer keeps its row, and every customer and location column then
        // reads "_NULL_".
        QLocationsTable locations = new QLocationsTable();
        QCompaniesTable companies = new QCompaniesTable();
        // The projects table is used three times in this query, so these two instances carry the
        // aliases "srcProject" and "srcTemplate" to keep their columns apart from the main
        // projects alias.
        QProjectsTable srcProject = new QProjectsTable("srcProject");
        QProjectsTable srcTemplate = new QProjectsTable("srcTemplate");
        // Each source join puts the deleted check in its on clause. A source project that was
        // later deleted therefore gives "_NULL_" source columns instead of removing the project
        // row. Absent ids are coalesced to "_NULL_", but the matching GET_USER_FULLNAME column is
        // passed the raw, possibly null, id.
        return query()
                .select(list()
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
                        .add(coalesce(projects.categoryId, constant("_NULL_")), q.projectAttrCatID)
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
                        .add(caseBuilder(projectStatuses.isActiveFlag)
                                .when(constant(2))
                                .then(doubleFunction(GET_BUSINESS_DAYS, projects.createdDate, projects.modifiedDate))
                                .otherwise(doubleFunction(GET_BUSINESS_DAYS, projects.createdDate, getDate())), q.projectDurationDays)

                        .add(coalesce(srcProject.id, constant("_NULL_")), q.projectSourceProjectID)
                        .add(coalesce(srcProject.projectName, constant("_NULL_")), q.projectSourceProjectName)
                        .add(coalesce(srcTemplate.id, constant("_NULL_")), q.projectSourceTemplateID)
                        .add(coalesce(srcTemplate.projectName, constant("_NULL_")), q.projectSourceTemplateName)
                        .build())
                .from(projects)
                .join(projectStatuses).on(projects.statusId.eq(projectStatuses.id))
                .leftJoin(companies).on(projects.customerId.eq(companies.id))
                .leftJoin(locations).on(locations.id.eq(projects.locationId))
                .leftJoin(srcProject).on(projects.srcProjectID.eq(srcProject.id)
                        .and(srcProject.deleted.isFalse()))
                .leftJoin(srcTemplate).on(projects.srcTemplateId.eq(srcTemplate.id)
                        .and(srcTemplate.deleted.isFalse()))
                .leftJoin(projThumb).on(projects.thumbnailFPID.eq(projThumb.id))
                .where(projects.deleted.isFalse().and(projects.isTemplate.isFalse()));
    }

    @Override
    public List<TableSpecification> tableDependencies() {
        // Six entries, one for each table the query reads. srcProject and srcTemplate are aliases
        // of PROJECTS and need no entry of their own.
        return List.of(
                TableSpecification.PROJECT_STATUSES,
                TableSpecification.LOCATIONS,
                TableSpecification.FILE_POINTER,
                TableSpecification.COMPANIES,
                TableSpecification.GROUPS,
                TableSpecification.PROJECTS);
    }

    @Override
    public List<ViewSpecification> viewDependencies() {
        return Collections.emptyList();
    }

    @Override
    public List<ProcedureSpecification> procedureDependencies() {
        // Both procedures are called from the select list: GET_USER_FULLNAME for the person names
        // and GET_BUSINESS_DAYS for projectDurationDays.
        return List.of(
                ProcedureSpecification.GET_BUSINESS_DAYS,
                ProcedureSpecification.GET_USER_FULLNAME);
    }

}
