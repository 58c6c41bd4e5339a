/*
 * Builds the query behind a reporting view that flattens each live document version, in each
 * non-template project it is linked to, into one wide row of document, version, author, project,
 * status, manager, customer, bill-of-materials and folder details. getQuery joins the version to
 * its document, author, project link, project and status with inner joins. It reaches optional
 * data (folder, customer company and location, BOM entry, thumbnails) with left joins, so absent
 * data leaves nulls or placeholders instead of dropping the row. Person names come from the
 * GET_USER_FULLNAME procedure, which procedureDependencies reports alongside the twelve tables
 * read.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QWcReportsDocVersionQView;
import com.dorviza.wcr.db.schemas.definition.table.QCompaniesTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocVersionTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocumentsTable;
import com.dorviza.wcr.db.schemas.definition.table.QFilePointerTable;
import com.dorviza.wcr.db.schemas.definition.table.QGroupsTable;
import com.dorviza.wcr.db.schemas.definition.table.QLocationsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectDocBomTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectDocsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectFolderTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectStatusesTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectsTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;

import java.util.Collections;
import java.util.List;

import static com.dorviza.wcr.db.definition.enums.ProcedureSpecification.GET_USER_FULLNAME;
import static com.dorviza.wcr.db.definition.enums.TableSpecification.COMPANIES;
import static com.dorviza.wcr.db.definition.enums.TableSpecification.DOCUMENTS;
import static com.dorviza.wcr.db.definition.enums.TableSpecification.DOCUMENT_VERSION;
import static com.dorviza.wcr.db.definition.enums.TableSpecification.FILE_POINTER;
import static com.dorviza.wcr.db.definition.enums.TableSpecification.GROUPS;
import static com.dorviza.wcr.db.definition.enums.TableSpecification.LOCATIONS;
import static com.dorviza.wcr.db.definition.enums.TableSpecification.PROJECTS;
import static com.dorviza.wcr.db.definition.enums.TableSpecification.PROJECT_DOCS;
import static com.dorviza.wcr.db.definition.enums.TableSpecification.PROJECT_DOC_BOM;
import static com.dorviza.wcr.db.definition.enums.TableSpecification.PROJECT_FOLDER;
import static com.dorviza.wcr.db.definition.enums.TableSpecification.PROJECT_STATUSES;
import static com.dorviza.wcr.db.definition.enums.TableSpecification.USERS;

public class WcReportsDocVersionQView extends QView {

    /**
     * Prefix concatenated in front of the document thumbnail's locationRef to form
     * documentThumbnailUrl; the project thumbnail column takes locationRef without it.
     */
    private static final String THUMBNAIL_ENTRY = "..\\";

    @Override
    public QWcReportsDocVersionQView getTable() {
        return QWcReportsDocVersionQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        var q = getTable();

        var documents = new QDocumentsTable();
        // The file pointer table is joined twice, for the document thumbnail and the project
        // thumbnail, so each instance gets its own alias to keep the two joins' columns apart.
        var docThumb = new QFilePointerTable("docThumb");
        var docVersion = new QDocVersionTable();
        // Inner-joined on docVersion.authorId, so a version whose author has no users row is left
        // out; only ownerID is read from it.
        var users = new QUsersTable();
        var projects = new QProjectsTable();
        var projThumb = new QFilePointerTable("projThumb");
        var projectStatuses = new QProjectStatusesTable();
        var groups = new QGroupsTable();
        var locations = new QLocationsTable();
        var companies = new QCompaniesTable();
        // Left-joined on the same document, the version's revision and the project, skipping
        // deleted entries, so each version row picks up the BOM line for its own revision; its
        // order, count and details are not coalesced and stay null when nothing matches.
        var projectDocBom = new QProjectDocBomTable();
        // Left-joined on both the link's folderId and its projectId, so a folder row belonging to
        // another project doesn't match; with no match the folder id reads "_NULL_" and the name
        // "ROOT".
        var projectFolder = new QProjectFolderTable();
        // Optional ids and names are wrapped in coalesce with "_NULL_" so a missing value shows as
        // that marker. Author, delegate, creator, creator delegate and salesperson names each call
        // GET_USER_FULLNAME on the matching id. projectManager branches on groupPM: 0 gives the
        // manager user's full name, and any other value runs a subquery for groups.groupName where
        // groups.id equals managerId. For example, groupPM 1 with managerId g7 returns group g7's
        // name.
        var selection = list()
                .add(documents.id, q.documentID)
                .add(documents.docName, q.documentName)
                .add(documents.description, q.documentDescription)
                .add(constant(THUMBNAIL_ENTRY).add(docThumb.locationRef), q.documentThumbnailUrl)
                .add(documents.lastVersionIndex, q.documentLastVersionIndex)
                .add(documents.lastRevision, q.documentLastRevision)
                .add(docVersion.id, q.docVersionID)
                .add(docVersion.versionCounter, q.docVersionCounter)
                .add(docVersion.revision, q.docVersionRevision)
                .add(docVersion.fileSize, q.docVersionFileSize)
                .add(docVersion.createdDate, q.docVersionCreatedDate)
                .add(docVersion.comments, q.docVersionDescription)
                .add(docVersion.authorId, q.docVersionAuthorID)
                .add(stringFunction(GET_USER_FULLNAME, docVersion.authorId), q.docVersionAuthor)
                .add(coalesce(users.ownerID, constant("_NULL_")), q.docVersionAuthorOwnerID)
                .add(coalesce(docVersion.delegateId, constant("_NULL_")), q.docVersionDelegateID)
                .add(stringFunction(GET_USER_FULLNAME, docVersion.delegateId), q.docVersionDelegate)
                .add(docVersion.origFileName, q.docVersionOrigFileName)
                .add(docVersion.uploadDocTypeId, q.docVersionUploadDocType)
                .add(docVersion.appStatusID, q.docVersionApprovalStatusID)
                .add(coalesce(docVersion.categoryId, constant("_NULL_")), q.docVersionAttrCatID)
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
                        .when(constant(0)).then(stringFunction(GET_USER_FULLNAME, projects.managerId))
                        .otherwise(query().select(groups.groupName).from(groups).where(groups.id.eq(projects.managerId))),
                        q.projectManager)
                .add(coalesce(projects.salespersonId, constant("_NULL_")), q.projectSalesPersonID)
                .add(stringFunction(GET_USER_FULLNAME, projects.salespersonId), q.projectSalesPerson)
                .add(coalesce(projects.customerId, constant("_NULL_")), q.projectCustomerID)
                .add(coalesce(projects.locationId, constant("_NULL_")), q.projectCustomerLocationID)
                .add(coalesce(locations.locationName, constant("_NULL_")), q.projectCustomerLocation)
                .add(coalesce(locations.locationShortName, constant("_NULL_")), q.projectCustomerLocationShort)
                .add(coalesce(companies.companyName, constant("_NULL_")), q.projectCustomer)
                .add(coalesce(companies.legalName, constant("_NULL_")), q.projectCustomerLegalName)
                .add(coalesce(projectDocBom.id, constant("_NULL_")), q.projectBOMID)
                .add(projectDocBom.docOrder, q.projectBOMOrder)
                .add(projectDocBom.fractionalCount, q.projectBOMCount)
                .add(projectDocBom.details, q.projectBOMDetails)
                .add(coalesce(projectFolder.id, constant("_NULL_")), q.projectFolderID)
                .add(coalesce(projectFolder.folderName, constant("ROOT")), q.projectFolderName)
                .build();

        // The project link is inner-joined per document, so a document linked to two projects
        // yields two rows for each of its versions.
        var projectDocs = new QProjectDocsTable();

        // The where clause drops deleted versions, documents, links and projects as well as
        // template projects; the left joins below it never remove rows, since none of their
        // columns are tested there.
        return query().select(selection)
                .from(docVersion)
                .join(documents).on(docVersion.docId.eq(documents.id))
                .join(users).on(users.id.eq(docVersion.authorId))
                .join(projectDocs).on(projectDocs.docId.eq(docVersion.docId))
                .join(projects).on(projects.id.eq(projectDocs.projectId))
                .join(projectStatuses).on(projects.statusId.eq(projectStatuses.id))
                .leftJoin(projectFolder).on(projectFolder.id.eq(projectDocs.folderId).and(projectFolder.projectId.eq(projectDocs.projectId)))
                .leftJoin(companies).on(projects.customerId.eq(companies.id))
                .leftJoin(locations).on(locations.id.eq(projects.locationId))
                .leftJoin(projectDocBom).on(docVersion.docId.eq(projectDocBom.docId)
                        .and(docVersion.revision.eq(projectDocBom.revision))
                        .and(projects.id.eq(projectDocBom.projectId))
                        .and(projectDocBom.deleted.isFalse())
                )
                .leftJoin(docThumb).on(documents.thumbnailFPID.eq(docThumb.id))
                .leftJoin(projThumb).on(projects.thumbnailFPID.eq(projThumb.id))
                .where(docVersion.deleted.isFalse()
                        .and(documents.deleted.isFalse())
                        .and(projectDocs.deleted.isFalse())
                        .and(projects.deleted.isFalse())
                        .and(projects.isTemplate.isFalse())
                );
    }

    /**
     * FILE_POINTER appears once although it is joined under two aliases, and GROUPS is read only
     * by the manager subquery.
     */
    @Override
    public List<TableSpecification> tableDependencies() {
        return List.of(
                PROJECT_STATUSES,
                DOCUMENT_VERSION,
                LOCATIONS,
                FILE_POINTER,
                PROJECT_DOCS,
                COMPANIES,
                DOCUMENTS,
                USERS,
                PROJECT_FOLDER,
                PROJECT_DOC_BOM,
                GROUPS,
                PROJECTS
        );
    }

    @Override
    public List<ViewSpecification> viewDependencies() {
        return Collections.emptyList();
    }

    /**
     * GET_USER_FULLNAME is the only procedure called, through each stringFunction in the
     * selection.
     */
    @Override
    public List<ProcedureSpecification> procedureDependencies() {
        return List.of(GET_USER_FULLNAME);
    }
}
