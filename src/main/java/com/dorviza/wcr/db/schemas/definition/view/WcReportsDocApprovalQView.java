/*
 * Defines a reporting view whose rows come from combining each non-deleted project-document link
 * with the versions of that document and the approval records of those versions. getQuery builds
 * one select that starts from the links and inner-joins project, document, version, project
 * status, approval record, approval stage and approval type. It then left-joins the optional
 * customer company, location, folder and the two thumbnail pointers. The selection copies raw
 * columns, replaces many nullable values with the "_NULL_" marker, and calls stored functions for
 * user names, business-day durations and the approved flag. The dependency methods list each table
 * and function the query uses.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QWcReportsDocApprovalQView;
import com.dorviza.wcr.db.schemas.definition.table.QApprovalStageTable;
import com.dorviza.wcr.db.schemas.definition.table.QApprovalTypeTable;
import com.dorviza.wcr.db.schemas.definition.table.QCompaniesTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocVersionApprovalInfoTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocVersionTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocumentsTable;
import com.dorviza.wcr.db.schemas.definition.table.QFilePointerTable;
import com.dorviza.wcr.db.schemas.definition.table.QLocationsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectDocsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectFolderTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectStatusesTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectsTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

import static com.dorviza.wcr.db.definition.enums.ProcedureSpecification.GET_BUSINESS_DAYS;
import static com.dorviza.wcr.db.definition.enums.ProcedureSpecification.GET_USER_FULLNAME;
import static com.dorviza.wcr.db.definition.enums.ProcedureSpecification.IS_APPROVAL_STATUS_APPROVED;
import static com.dorviza.wcr.db.definition.enums.TableSpecification.APPROVAL_STAGE;
import static com.dorviza.wcr.db.definition.enums.TableSpecification.APPROVAL_TYPE;
import static com.dorviza.wcr.db.definition.enums.TableSpecification.COMPANIES;
import static com.dorviza.wcr.db.definition.enums.TableSpecification.DOCUMENTS;
import static com.dorviza.wcr.db.definition.enums.TableSpecification.DOCUMENT_VERSION;
import static com.dorviza.wcr.db.definition.enums.TableSpecification.DOCVERSION_APPROVAL_INFO;
import static com.dorviza.wcr.db.definition.enums.TableSpecification.FILE_POINTER;
import static com.dorviza.wcr.db.definition.enums.TableSpecification.LOCATIONS;
import static com.dorviza.wcr.db.definition.enums.TableSpecification.PROJECTS;
import static com.dorviza.wcr.db.definition.enums.TableSpecification.PROJECT_DOCS;
import static com.dorviza.wcr.db.definition.enums.TableSpecification.PROJECT_FOLDER;
import static com.dorviza.wcr.db.definition.enums.TableSpecification.PROJECT_STATUSES;

public class WcReportsDocApprovalQView extends QView {

    @Override
    public QWcReportsDocApprovalQView getTable() {
        return QWcReportsDocApprovalQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        // q supplies the target view column for each add call; the first argument of add is the
        // expression that fills it.
        QWcReportsDocApprovalQView q = getTable();

        QDocumentsTable documents = new QDocumentsTable();
        // The file-pointer table is joined twice, once for the document thumbnail and once for the
        // project thumbnail, so each instance carries its own name and acts as a separate alias.
        QFilePointerTable docThumb = new QFilePointerTable("docThumb");
        QDocVersionTable docVersion = new QDocVersionTable();
        // Approval type is inner-joined on the version's appStatusID with a deleted filter, so a
        // version whose status id has no live type row drops out of the view.
        QApprovalTypeTable approvalType = new QApprovalTypeTable();

        QProjectsTable projects = new QProjectsTable();
        QFilePointerTable projThumb = new QFilePointerTable("projThumb");
        // Inner-joined on statusId with no deleted check: a project with an unknown status id is
        // dropped, but a deleted status row still matches.
        QProjectStatusesTable projectStatuses = new QProjectStatusesTable();
        // Left-joined, so a project with no locationId, or one that matches nothing, keeps its row
        // and both location name columns read "_NULL_".
        QLocationsTable locations = new QLocationsTable();

        // The deleted filter sits in the ON clause, so a deleted customer company behaves like no
        // customer. companyName and legalName come out as "_NULL_", while projectCustomerID still
        // shows the project's customerId.
        QCompaniesTable companies = new QCompaniesTable();

        // Matched on both folderId and projectId, so a folder id that belongs to another project
        // counts as no folder. With no match the row still appears, with folder ID "_NULL_" and
        // folder name "ROOT".
        QProjectFolderTable projectFolder = new QProjectFolderTable();

        // Only non-deleted records with a null copiedFrom join, so copied approval records add no
        // rows. The duration column uses GET_BUSINESS_DAYS from startedDate to the current date
        // while approvalCycleState is 1, and to lastModified otherwise; a null result becomes 0.
        // For example, a record in state 1 is measured up to now, and one in state 2 up to
        // lastModified, which is also exposed as approvalInfoEndDate.
        QDocVersionApprovalInfoTable docVersionApprovalInfo = new QDocVersionApprovalInfoTable();
        // Inner-joined by stageID with a deleted filter, so an approval record whose stage is
        // deleted drops out; of the stage columns, only stageName falls back to "_NULL_".
        QApprovalStageTable approvalStage = new QApprovalStageTable();

        // The nullable ids are wrapped in coalesce with "_NULL_", but GET_USER_FULLNAME receives
        // the raw id. A version with no delegate therefore shows "_NULL_" in docVersionDelegateID,
        // while docVersionDelegate holds whatever the function returns for null.
        // docVersionIsApproved comes from IS_APPROVAL_STATUS_APPROVED applied to appStatusID.
        QList selection = list()
                .add(documents.id, q.documentID)
                .add(documents.docName, q.documentName)
                .add(documents.description, q.documentDescription)
                .add(constant("..\\").add(docThumb.locationRef), q.documentThumbnailUrl)
                .add(documents.lastVersionIndex, q.documentLastVersionIndex)
                .add(documents.lastRevision, q.documentLastRevision)

                .add(docVersion.id, q.docVersionID)
                .add(docVersion.versionCounter, q.docVersionCounter)
                .add(docVersion.fileSize, q.docVersionFileSize)
                .add(docVersion.createdDate, q.docVersionCreatedDate)
                .add(docVersion.comments, q.docVersionDescription)
                .add(docVersion.authorId, q.docVersionAuthorID)
                .add(stringFunction(GET_USER_FULLNAME, docVersion.authorId), q.docVersionAuthor)
                .add(coalesce(docVersion.delegateId, constant("_NULL_")), q.docVersionDelegateID)
                .add(stringFunction(GET_USER_FULLNAME, docVersion.delegateId), q.docVersionDelegate)
                .add(docVersion.origFileName, q.docVersionOrigFileName)
                .add(docVersion.uploadDocTypeId, q.docVersionUploadDocType)
                .add(docVersion.appStatusID, q.docVersionApprovalStatusId)
                .add(approvalType.typeName, q.docVersionApprovalStatus)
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
                .add(projects.dueDate, q.projectDueDate)
                .add(projects.modifiedDate, q.projectModifiedDate)
                .add(projects.statusId, q.projectStatusID)
                .add(projectStatuses.statusName, q.projectStatusName)
                .add(projectStatuses.isActiveFlag, q.projectIsActive)
                .add(coalesce(projects.customerId, constant("_NULL_")), q.projectCustomerID)
                .add(coalesce(projects.locationId, constant("_NULL_")), q.projectCustomerLocationID)
                .add(coalesce(locations.locationName, constant("_NULL_")), q.projectCustomerLocation)
                .add(coalesce(locations.locationShortName, constant("_NULL_")), q.projectCustomerLocationShort)
                .add(coalesce(companies.companyName, constant("_NULL_")), q.projectCustomer)
                .add(coalesce(companies.legalName, constant("_NULL_")), q.projectCustomerLegalName)
                .add(coalesce(projectFolder.id, constant("_NULL_")), q.projectFolderID)
                .add(coalesce(projectFolder.folderName, constant("ROOT")), q.projectFolderName)

                .add(docVersionApprovalInfo.startedDate, q.approvalInfoStartedDate)
                .add(docVersionApprovalInfo.lastModified, q.approvalInfoEndDate)
                .add(docVersionApprovalInfo.approvalDueDate, q.approvalInfoDueDate)
                .add(docVersionApprovalInfo.approvalState, q.approvalInfoApprovalState)
                .add(caseBuilder()
                        .when(docVersionApprovalInfo.approvalCycleState.eq(1))
                        .then(coalesce(doubleFunction(GET_BUSINESS_DAYS, docVersionApprovalInfo.startedDate, getDate()), constant(0)))
                        .otherwise(coalesce(doubleFunction(GET_BUSINESS_DAYS, docVersionApprovalInfo.startedDate, docVersionApprovalInfo.lastModified), constant(0))), q.approvalInfoDurationDays)
                .add(approvalStage.id, q.approvalStageID)
                .add(approvalStage.approvalRuleID, q.approvalStageApprovalRuleID)
                .add(coalesce(approvalStage.stageName, constant("_NULL_")), q.approvalStageStageName)
                .add(approvalStage.stageCounter, q.approvalStageStageCounter)
                .add(approvalStage.dueDate, q.approvalStageDueDate)
                .add(approvalStage.leadTime, q.approvalStageLeadTime)
                .add(shortFunction(IS_APPROVAL_STATUS_APPROVED, docVersion.appStatusID), q.docVersionIsApproved)
                .build();

        // The link table is the FROM root; its projectId, docId and folderId drive the project,
        // document and folder joins.
        QProjectDocsTable projectDocs = new QProjectDocsTable();

        // Each inner join removes link rows that lack a match: a deleted or template project, a
        // deleted document, a document with no live version, or a version with no qualifying
        // approval record, stage or type. A document never sent for approval does not appear at
        // all, and a document with several versions under approval contributes rows for each of
        // them.
        return query()
                .<QList>select(selection)

                .from(projectDocs)
                .join(projects).on(projects.id.eq(projectDocs.projectId).and(projects.deleted.isFalse()).and(projects.isTemplate.isFalse()))
                .join(documents).on(projectDocs.docId.eq(documents.id).and(documents.deleted.isFalse()))
                .join(docVersion).on(documents.id.eq(docVersion.docId).and(docVersion.deleted.isFalse()))
                .join(projectStatuses).on(projects.statusId.eq(projectStatuses.id))
                .leftJoin(companies).on(projects.customerId.eq(companies.id).and(companies.deleted.isFalse()))
                .join(docVersionApprovalInfo).on(docVersionApprovalInfo.docVerID.eq(docVersion.id).and(docVersionApprovalInfo.deleted.isFalse()).and(docVersionApprovalInfo.copiedFrom.isNull()))
                .join(approvalStage).on(approvalStage.id.eq(docVersionApprovalInfo.stageID).and(approvalStage.deleted.isFalse()))
                .join(approvalType).on(approvalType.id.eq(docVersion.appStatusID).and(approvalType.deleted.isFalse()))
                .leftJoin(locations).on(projects.locationId.eq(locations.id))
                .leftJoin(projectFolder).on(projectFolder.id.eq(projectDocs.folderId).and(projectFolder.projectId.eq(projectDocs.projectId)))
                .leftJoin(docThumb).on(documents.thumbnailFPID.eq(docThumb.id))
                .leftJoin(projThumb).on(projects.thumbnailFPID.eq(projThumb.id))

                .where(projectDocs.deleted.isFalse());
    }

    @Override
    public List<TableSpecification> tableDependencies() {
        // Twelve entries, one per table the query reads; FILE_POINTER is listed once although two
        // aliases of it are joined.
        return List.of(PROJECT_STATUSES, APPROVAL_STAGE, DOCUMENT_VERSION, LOCATIONS, FILE_POINTER, PROJECT_DOCS, COMPANIES, DOCVERSION_APPROVAL_INFO, APPROVAL_TYPE, DOCUMENTS, PROJECT_FOLDER, PROJECTS);
    }

    @Override
    public List<ViewSpecification> viewDependencies() {
        // Empty because the query joins tables only, no views.
        return Collections.emptyList();
    }

    @Override
    public List<ProcedureSpecification> procedureDependencies() {
        // The three stored functions called in the selection: GET_USER_FULLNAME four times,
        // GET_BUSINESS_DAYS in both branches of the case, and IS_APPROVAL_STATUS_APPROVED once.
        return List.of(IS_APPROVAL_STATUS_APPROVED, GET_BUSINESS_DAYS, GET_USER_FULLNAME);
    }
}
