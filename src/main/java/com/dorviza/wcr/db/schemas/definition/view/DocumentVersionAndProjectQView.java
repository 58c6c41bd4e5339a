/*
 * Defines a view that lists document versions together with their document, any project that links
 * the document, and two computed flags. getQuery builds two subqueries: ListedDocVersion holds
 * every version plus an IsLatestVersionOfRevision flag, and Proj_Latest_DocVer holds each
 * non-deleted project-document link with the version it points at. It then joins them to projects
 * and documents. The inner classes VirtualListedDocVersion and VirtualProjLatestDocVer are paths
 * whose column names mirror the names those subqueries emit, which lets the outer query refer to
 * subquery columns. The outer selection maps every column onto the generated view path that
 * getTable returns.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QDocumentVersionAndProjectQView;
import com.dorviza.wcr.db.schemas.definition.table.QDocVersionTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocumentsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectDocsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectsTable;
import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.DoubleColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

import static com.dorviza.wcr.db.definition.enums.TableSpecification.DOCUMENTS;
import static com.dorviza.wcr.db.definition.enums.TableSpecification.DOCUMENT_VERSION;
import static com.dorviza.wcr.db.definition.enums.TableSpecification.PROJECTS;
import static com.dorviza.wcr.db.definition.enums.TableSpecification.PROJECT_DOCS;
import static com.querydsl.sql.ColumnMetadata.named;

public class DocumentVersionAndProjectQView extends QView {

  @Override
  public QDocumentVersionAndProjectQView getTable() {
    return QDocumentVersionAndProjectQView.TABLE;
  }

  @SuppressWarnings("unchecked")
  @Override
  protected WCRQuery<?> getQuery() {
    QDocumentVersionAndProjectQView q = getTable();

    QProjectsTable projects = new QProjectsTable();
    QDocumentsTable documents = new QDocumentsTable();
    // This alias must equal the one passed to alias(listedDocVersion, ...) below; otherwise the
    // outer query's column references name something the FROM clause never defines.
    VirtualListedDocVersion wListedDocVersion = new VirtualListedDocVersion("ListedDocVersion");
    // The same rule applies here: this alias must match the alias("Proj_Latest_DocVer") used when
    // joining latestDocVer.
    VirtualProjLatestDocVer wProjLatestDocVer = new VirtualProjLatestDocVer("Proj_Latest_DocVer");

    // Columns are grouped by source: p* from projects, d* from documents, v* from the listed
    // version subquery and pfdv* from the project link subquery. The project and pfdv columns come
    // from left joins, so they are null for a version that no project links.
    // pIsDirectlyLinkedIntoVersion is 1 only when the linked version counter equals this row's
    // counter. A project linking version 5 joins rows for versions 3, 4 and 5, and only the
    // version 5 row gets 1. With no link the comparison is null, so the otherwise branch gives 0.
    QList projectSelection = list()
        .add(projects.id, q.pID)
        .add(projects.deleted, q.pDeleted)
        .add(projects.lastModified, q.pLastModified)
        .add(projects.projectName, q.pProjectName)
        .add(projects.managerId, q.pManagerID)
        .add(projects.description, q.pDescription)
        .add(projects.thumbnailUrl, q.pThumbnailUrl)
        .add(projects.thumbnailFPID, q.pThumbnailFPID)
        .add(projects.isTemplate, q.pIsTemplate)
        .add(projects.customerId, q.pCustomerID)
        .add(projects.locationId, q.pLocationID)
        .add(projects.salespersonId, q.pSalespersonID)
        .add(projects.modifiedDate, q.pModifiedDate)
        .add(projects.categoryId, q.pCategoryID)
        .add(projects.createdDate, q.pCreatedDate)
        .add(projects.creatorId, q.pCreatorID)
        .add(projects.creatorDelegateId, q.pCreatorDelegateID)
        .add(projects.statusId, q.pStatusID)
        .add(projects.dueDate, q.pDueDate)
        .add(projects.dueDateAttributeID, q.pDueDateAttributeID)
        .add(projects.dueDateOffset, q.pDueDateOffset)
        .add(projects.groupPM, q.pGroupPM)
        .add(projects.projectPriority, q.pProjectPriority)
        .add(documents.id, q.dID)
        .add(documents.deleted, q.dDeleted)
        .add(documents.lastModified, q.dLastModified)
        .add(documents.docName, q.dDocName)
        .add(documents.description, q.dDescription)
        .add(documents.checkedOwnerId, q.dCheckedOwnerID)
        .add(documents.checkedTS, q.dCheckedTS)
        .add(documents.thumbnailUrl, q.dThumbnailUrl)
        .add(documents.thumbnailFPID, q.dThumbnailFPID)
        .add(documents.lastVersionIndex, q.dLastVersionIndex)
        .add(documents.lastRevision, q.dLastRevision)
        .add(documents.isUrl, q.dIsUrl)
        .add(documents.uRLName, q.dURLName)
        .add(wListedDocVersion.id, q.vID)
        .add(wListedDocVersion.deleted, q.vDeleted)
        .add(wListedDocVersion.lastModified, q.vLastModified)
        .add(wListedDocVersion.docId, q.vDocID)
        .add(wListedDocVersion.encodedName, q.vEncodedName)
        .add(wListedDocVersion.docDataFPID, q.vDocDataFPID)
        .add(wListedDocVersion.comments, q.vComments)
        .add(wListedDocVersion.categoryId, q.vCategoryID)
        .add(wListedDocVersion.authorId, q.vAuthorID)
        .add(wListedDocVersion.delegateId, q.vDelegateID)
        .add(wListedDocVersion.createdDate, q.vCreatedDate)
        .add(wListedDocVersion.romd, q.vRomd)
        .add(wListedDocVersion.rOMDDataFPID, q.vRomdDataFPID)
        .add(wListedDocVersion.versionCounter, q.vVersionCounter)
        .add(wListedDocVersion.revision, q.vRevision)
        .add(wListedDocVersion.view3D, q.vView3D)
        .add(wListedDocVersion.uploadDocTypeId, q.vDocTypeID)
        .add(wListedDocVersion.origFileName, q.vOrigFileName)
        .add(wListedDocVersion.pDFProofing, q.vPDFProofing)
        .add(wListedDocVersion.fileSize, q.vFileSize)
        .add(wListedDocVersion.appStatusID, q.vAppStatusID)
        .add(wListedDocVersion.appCycle, q.vAppCycle)
        .add(wProjLatestDocVer.pFDVId, q.pfdvID)
        .add(wProjLatestDocVer.pFDVDeleted, q.pfdvDeleted)
        .add(wProjLatestDocVer.pFDVLastModified, q.pfdvLastModified)
        .add(wProjLatestDocVer.pFDVProjectId, q.pfdvProjectID)
        .add(wProjLatestDocVer.pFDVFolderId, q.pfdvFolderID)
        .add(wProjLatestDocVer.pFDVDocId, q.pfdvDocID)
        .add(wProjLatestDocVer.pFDVVersionId, q.pfdvVersionID)
        .add(wProjLatestDocVer.pFDVTemplateLink, q.pfdvTemplateLink)
        .add(wListedDocVersion.isLatestVersionOfRevision, q.vIsLatestVersionOfRevision)
        .add(caseBuilder()
                .when(wProjLatestDocVer.vVersionCounter.eq(wListedDocVersion.versionCounter)
                ).then(constant(1))
                .otherwise(constant(0))
            ,q.pIsDirectlyLinkedIntoVersion)
        .build();

    // ListedDocVersion
    QDocVersionTable docVersion = new QDocVersionTable();
    // A second alias of the version table lets the subquery compare each version with its
    // successor in the same document.
    QDocVersionTable nextversion = new QDocVersionTable("nextversion");

    // IsLatestVersionOfRevision is 1 when the next version belongs to another revision or there is
    // no next version. For version 3 at revision 2 followed by version 4 at revision 2,
    // coalesce(2, 3) = 2 equals 2, so the flag is 0. If version 4 is at revision 3, or no version
    // 4 matches and coalesce falls back to 2 + 1 = 3, the flag is 1. The label must match the
    // IsLatestVersionOfRevision column of VirtualListedDocVersion.
    QList listedSelection = list()
        .addAll(docVersion)
        .add(caseBuilder()
            .when(coalesce(nextversion.revision, docVersion.revision.add(1))
              .ne(docVersion.revision))
            .then(constant(1))
            .otherwise(constant(0)),"IsLatestVersionOfRevision")
        .build();

    // The successor is matched on version counter plus one, not on the next existing counter, so a
    // gap in the counters makes a version count as last. The deleted test sits in the left join's
    // ON clause, so a deleted successor is simply not matched and the version is treated as having
    // none, while the version row itself is kept.
    WCRQuery<?> listedDocVersion =  query().select(listedSelection)
        .from(docVersion)
        .leftJoin(nextversion)
        .on(docVersion.docId.eq(nextversion.docId)
            .and(docVersion.versionCounter.add(1).eq(nextversion.versionCounter.getPath()))
            .and(nextversion.deleted.isFalse()));

    // Proj_Latest_DocVer
    QProjectDocsTable projectDocs = new QProjectDocsTable();

    // Each label here must match a column name in VirtualProjLatestDocVer; the outer joins read
    // V_Version_counter, PFDV_Doc_Id and PFDV_Project_Id through it.
    QList latestSelection = list()
        .add(docVersion.versionCounter,"V_Version_counter")
        .add(docVersion.id,"V_Id")
        .add(projectDocs.docId,"PFDV_Doc_Id")
        .add(projectDocs.projectId,"PFDV_Project_Id")
        .add(projectDocs.id,"PFDV_Id")
        .add(projectDocs.deleted,"PFDV_Deleted")
        .add(projectDocs.lastModified,"PFDV_Last_Modified")
        .add(projectDocs.folderId,"PFDV_Folder_Id")
        .add(projectDocs.versionId,"PFDV_Version_Id")
        .add(projectDocs.templateLink,"PFDV_Template_Link")
        .add(docVersion.revision,"Revision")
        .build();

    // The inner join keeps only versions that a non-deleted project link points at through its
    // version id, giving one row per such link together with that version's counter and revision.
    WCRQuery<?> latestDocVer = query().select(latestSelection)
        .from(docVersion)
        .join(projectDocs)
        .on(docVersion.id.eq(projectDocs.versionId)
            .and(projectDocs.deleted.isFalse()));

    // Each listed version joins every link on the same document whose linked version counter is at
    // least its own. One version can therefore appear once per such link, or once with null link
    // and project columns when there is none. The listed version's deleted test is in the left
    // join's ON clause, so a deleted version is still returned, just without link or project data.
    // The final inner join drops rows whose document is missing or deleted.
    return query().select(projectSelection).from(alias(listedDocVersion, "ListedDocVersion"))
        .leftJoin(latestDocVer, alias("Proj_Latest_DocVer"))
        .on(wProjLatestDocVer.pFDVDocId.eq(wListedDocVersion.docId)
            .and(wProjLatestDocVer.vVersionCounter.gte(wListedDocVersion.versionCounter))
            .and(wListedDocVersion.deleted.isFalse()))
        .leftJoin(projects)
        .on(projects.id.eq(wProjLatestDocVer.pFDVProjectId)
            .and(projects.deleted.isFalse()))
        .join(documents)
        .on(wListedDocVersion.docId.eq(documents.id)
            .and(documents.deleted.isFalse()));
  }

  /**
   * Path over the ListedDocVersion subquery. Its column names must equal the names produced by
   * addAll(docVersion) and by the IsLatestVersionOfRevision label, because the outer query refers
   * to these columns by name.
   */
  public final class VirtualListedDocVersion extends WRelationalPath<VirtualListedDocVersion> {

    private static final long serialVersionUID = 1L;

    private static final String TABLE_NAME = "ListedDocVersion";

    public final IntColumn isLatestVersionOfRevision = createIntColumn(named("IsLatestVersionOfRevision"));
    public final ObjectIDColumn id = createObjectIDColumn(named("Id"));
    public final BooleanColumn deleted = createBooleanColumn(named("Deleted"));
    public final TimestampColumn lastModified = createTimestampColumn(named("Last_Modified"));
    public final ObjectIDColumn docId = createObjectIDColumn(named("Doc_Id"));
    public final StringColumn encodedName = createStringColumn(named("Encoded_Name"));
    public final StringColumn comments = createStringColumn(named("Comments"));
    public final ObjectIDColumn categoryId = createObjectIDColumn(named("Category_Id"));
    public final ObjectIDColumn authorId = createObjectIDColumn(named("Author_Id"));
    public final TimestampColumn createdDate = createTimestampColumn(named("Created_Date"));
    public final StringColumn romd = createStringColumn(named("Romd"));
    public final ShortColumn versionCounter = createSmallIntColumn(named("Version_counter"));
    public final ObjectIDColumn uploadDocTypeId = createObjectIDColumn(named("upload_doc_type_id"));
    public final StringColumn origFileName = createStringColumn(named("orig_file_name"));
    public final StringColumn sourceid = createStringColumn(named("sourceid"));
    public final ShortColumn pDFProofing = createSmallIntColumn(named("PDF_proofing"));
    public final DoubleColumn fileSize = createDoubleColumn(named("File_Size"));
    public final ObjectIDColumn appStatusID = createObjectIDColumn(named("App_Status_ID"));
    public final ShortColumn appCycle = createSmallIntColumn(named("App_Cycle"));
    public final ShortColumn revision = createSmallIntColumn(named("Revision"));
    public final BooleanColumn view3D = createBooleanColumn(named("View3D"));
    public final ObjectIDColumn delegateId = createObjectIDColumn(named("Delegate_Id"));
    public final ObjectIDColumn docDataFPID = createObjectIDColumn(named("Doc_Data_FP_ID"));
    public final ObjectIDColumn rOMDDataFPID = createObjectIDColumn(named("ROMD_Data_FP_ID"));

    public VirtualListedDocVersion(String alias) {
      super(VirtualListedDocVersion.class, alias, TABLE_NAME);
    }

    public VirtualListedDocVersion() {
      super(VirtualListedDocVersion.class, TABLE_NAME);
    }

  }

  /**
   * Path over the Proj_Latest_DocVer subquery; each column name mirrors a label in
   * latestSelection.
   */
  public final class VirtualProjLatestDocVer extends WRelationalPath<VirtualProjLatestDocVer> {

    private static final long serialVersionUID = 1L;

    private static final String TABLE_NAME = "Proj_Latest_DocVer";

    public final ShortColumn vVersionCounter = createSmallIntColumn(named("V_Version_counter"));
    public final ObjectIDColumn vId = createObjectIDColumn(named("V_Id"));
    public final ObjectIDColumn pFDVDocId = createObjectIDColumn(named("PFDV_Doc_Id"));
    public final ObjectIDColumn pFDVProjectId = createObjectIDColumn(named("PFDV_Project_Id"));
    public final ObjectIDColumn pFDVId = createObjectIDColumn(named("PFDV_Id"));
    public final BooleanColumn pFDVDeleted = createBooleanColumn(named("PFDV_Deleted"));
    public final TimestampColumn pFDVLastModified = createTimestampColumn(named("PFDV_Last_Modified"));
    public final ObjectIDColumn pFDVFolderId = createObjectIDColumn(named("PFDV_Folder_Id"));
    public final ObjectIDColumn pFDVVersionId = createObjectIDColumn(named("PFDV_Version_Id"));
    public final BooleanColumn pFDVTemplateLink = createBooleanColumn(named("PFDV_Template_Link"));
    public final ShortColumn revision = createSmallIntColumn(named("Revision"));

    public VirtualProjLatestDocVer(String alias) {
      super(VirtualProjLatestDocVer.class, alias, TABLE_NAME);
    }

    public VirtualProjLatestDocVer() {
      super(VirtualProjLatestDocVer.class, TABLE_NAME);
    }

  }

  @Override
  public List<TableSpecification> tableDependencies() {
    // Lists the four base tables read by the query and its two subqueries; the subqueries are
    // built inline, so they add no view dependency.
    return List.of(DOCUMENT_VERSION, PROJECT_DOCS, DOCUMENTS, PROJECTS);
  }

  @Override
  public List<ViewSpecification> viewDependencies() {
    return Collections.emptyList();
  }

  @Override
  public List<ProcedureSpecification> procedureDependencies() {
    return Collections.emptyList();
  }
}
