/*
 * Builds the user to-do list view as one SQL statement, made of WITH entries that each describe a
 * row set. Five entries compute permission triples from project, folder and role tables. Entry x
 * gathers the to-do rows and resolves group-assigned rows into one row per permitted user. Entry y
 * joins x to document, version, project, approval-info, status and group tables. getQuery
 * registers the entries in dependency order and selects distinct rows from y; the dependency
 * methods list the tables and views those queries read.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QDocFolderGroupPermQView;
import com.dorviza.wcr.db.generated.definition.view.QDocFolderUserPermQView;
import com.dorviza.wcr.db.generated.definition.view.QProjectGroupsUsersQView;
import com.dorviza.wcr.db.generated.definition.view.QUserToDoListQView;
import com.dorviza.wcr.db.schemas.definition.table.QDocVersionApprovalInfoTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocVersionTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocumentsTable;
import com.dorviza.wcr.db.schemas.definition.table.QGroupRolesTable;
import com.dorviza.wcr.db.schemas.definition.table.QGroupsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectDocsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectGroupMembersTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectGroupPermissionsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectStatusesTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectUserMembersTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectUserPermissionsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectsTable;
import com.dorviza.wcr.db.schemas.definition.table.QUserRolesTable;
import com.dorviza.wcr.db.schemas.definition.table.QUserToDoListTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersInGroupTable;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.ABaseCTE;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.Tuple;
import com.querydsl.core.types.Expression;
import com.querydsl.sql.ColumnMetadata;
import com.querydsl.sql.SQLExpressions;

import java.util.Collections;
import java.util.List;

/**
 * View definition whose SQL is assembled from the nested WITH-entry classes below. Each entry
 * class pairs its output columns, as fields, with a select() that fills them by position.
 */
public class UserToDoListQView extends QView {
    /**
     * Returns the generated query type whose columns WithY aliases its output to, so the view's
     * columns are the ones declared there.
     */
    @Override
    public QUserToDoListQView getTable() {
        return QUserToDoListQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        // Each entry is created fresh here. Helper methods in X create their own PMPerm, DocPerm
        // and similar objects, which refer back to these entries by table name.
        PMPerm pmPerm = new PMPerm();
        DocPerm docPerm = new DocPerm();
        DocPerm2 docPerm2 = new DocPerm2();
        PPerm pPerm = new PPerm();
        PPerm2 pPerm2 = new PPerm2();
        X x = new X();
        WithY y = new WithY();

        // Entries are registered before the entries that read them. x's correlated subqueries read
        // the five permission entries, and y reads x. Moving x or y earlier would reference a name
        // not yet defined. DISTINCT collapses identical rows that the union-all branches or the
        // joins can produce.
        return query()
                .with(pmPerm).with(docPerm).with(docPerm2)
                .with(pPerm).with(pPerm2)
                .with(x)
                .with(y)
                .select(SQLExpressions.all).distinct()
                .from(y);
    }


    /**
     * Final entry: one row per resolved to-do item with its version, document, project, group and
     * approval-info data, flattened into the column names of the generated view type.
     */
    public final class WithY extends ABaseCTE {
        private static final long serialVersionUID = 1L;
        private static final String TABLE_NAME = "y";

        public WithY() {
            super(WithY.class, TABLE_NAME);
        }

        @Override
        public WCRQuery<?> select() {
            // Used only as the set of target column names. The alias "y" matches TABLE_NAME, so
            // these columns name this entry's output.
            QUserToDoListQView y = new QUserToDoListQView("y");
            // Refers to the x entry registered in getQuery; no subquery is built here.
            X x = new X();
            QProjectStatusesTable status = new QProjectStatusesTable("status");
            QDocVersionTable docVersion = new QDocVersionTable("DocVersion");
            QDocumentsTable document = new QDocumentsTable("Document");
            QProjectsTable project = new QProjectsTable("project");
            QGroupsTable g = new QGroupsTable("g");
            QDocVersionApprovalInfoTable dvai = new QDocVersionApprovalInfoTable("dvai");

            // The inner joins drop any x row lacking a matching version, project, approval-info
            // row or status. The document join also requires that document's lastVersionIndex to
            // equal this version's counter, so to-do rows for older versions disappear. dvai must
            // match on both version and project. g is a left join so rows without a group survive,
            // and the CASE turns a null isRole into 0. The filter keeps only non-deleted versions,
            // documents and approval rows whose approvalCycleState is 1.
            return query()
                    .select(col(x.id, y.utdID),
                            col(x.deleted, y.utdDeleted),
                            col(x.lastModified, y.utdLastModified),
                            col(x.docVersionID, y.utdDocVersionID),
                            col(x.userID, y.utdUserID),
                            col(x.groupID, y.utdGroupID),
                            col(x.approverID, y.utdApproverID),
                            col(x.approverGroupID, y.utdApproverGroupID),
                            col(x.projectID, y.utdProjectID),
                            col(x.approvedDate, y.utdApprovedDate),
                            col(x.isApprovalMade, y.utdIsApprovalMade),
                            col(x.forwardedApproverID, y.utdForwardedApproverID),
                            col(x.stageApproverID, y.utdStageApproverID),
                            col(status.isActiveFlag, y.utdIsProjectStatusActive),
                            col(docVersion.id, y.vID),
                            col(docVersion.deleted, y.vDeleted),
                            col(docVersion.lastModified, y.vLastModified),
                            col(docVersion.docId, y.vDocID),
                            col(docVersion.encodedName, y.vEncodedName),
                            col(docVersion.docDataFPID, y.vDocDataFPID),
                            col(docVersion.comments, y.vComments),
                            col(docVersion.categoryId, y.vCategoryID),
                            col(docVersion.authorId, y.vAuthorID),
                            col(docVersion.createdDate, y.vCreatedDate),
                            col(docVersion.romd, y.vROMD),
                            col(docVersion.rOMDDataFPID, y.vRomdDataFPID),
                            col(docVersion.versionCounter, y.vVersionCounter),
                            col(docVersion.uploadDocTypeId, y.vDocTypeID),
                            col(docVersion.origFileName, y.vOrigFileName),
                            col(docVersion.pDFProofing, y.vPDFProofing),
                            col(docVersion.fileSize, y.vFileSize),
                            col(docVersion.appStatusID, y.vAppStatusID),
                            col(docVersion.appCycle, y.vAppCycle),
                            col(docVersion.revision, y.vRevision),
                            col(docVersion.view3D, y.vView3D),
                            col(document.docName, y.dDocName),
                            col(document.description, y.dDescription),
                            col(document.thumbnailUrl, y.dThumbnailUrl),
                            col(document.thumbnailFPID, y.dThumbnailFPID),
                            col(project.id, y.pID),
                            col(project.projectName, y.pProjectName),
                            col(project.statusId, y.pStatusID),
                            col(g.groupName, y.gGroupName),
                            expr(caseBuilder().when(g.isRole.isNull()).then(constant(0)).otherwise(g.isRole), y.gIsRole),
                            col(dvai.id, y.dvaiID),
                            col(dvai.stageID, y.dvaiStageID),
                            col(dvai.deleted, y.dvaiDeleted),
                            col(dvai.lastModified, y.dvaiLastModified),
                            col(dvai.approvalCycleState, y.dvaiApprovalCycleState),
                            col(dvai.approvalState, y.dvaiApprovalState),
                            col(dvai.approvalDueDate, y.dvaiApprovalDueDate),
                            col(dvai.overDueNotificationSent, y.dvaiOverDueNotificationSent),
                            col(dvai.overDueNotificationSentAt, y.dvaiODueNotificationSentAt),
                            col(dvai.condApprovalAllowed, y.dvaiCondApprovalAllowed),
                            col(x.pUGRAssignedToGroup, y.pugrAssignedToGroup)
                    ).from(x)
                    .join(docVersion).on(docVersion.id.eq(x.docVersionID))
                    .join(document).on(document.id.eq(docVersion.docId).and(document.lastVersionIndex.eq(docVersion.versionCounter)))
                    .join(project).on(project.id.eq(x.projectID))
                    .join(dvai).on(dvai.docVerID.eq(x.docVersionID).and(dvai.projectID.eq(x.projectID)))
                    .join(status).on(status.id.eq(project.statusId))
                    .leftJoin(g).on(x.groupID.eq(g.id))
                    .where(
                            docVersion.deleted.isFalse()
                                    .and(document.deleted.isFalse())
                                    .and(dvai.deleted.isFalse())
                                    .and(dvai.approvalCycleState.eq(1))
                    );
        }
    }

    /**
     * Pairs (userID, projectID) from PMUser, kept only when the user holds the fixed role id. The
     * role can be held directly through user roles or through the group roles of any group the
     * user belongs to.
     */
    public final class PMPerm extends ABaseCTE {
        private static final long serialVersionUID = 1L;
        private static final String TABLE_NAME = "pm_perm";

        public final ObjectIDColumn userID = createObjectIDColumn(ColumnMetadata.named("userID"));
        public final ObjectIDColumn projectID = createObjectIDColumn(ColumnMetadata.named("projectID"));

        public PMPerm() {
            super(PMPerm.class, TABLE_NAME);
        }

        @Override
        public WCRQuery<?> select() {
            // PMUser is not registered as a WITH entry. Its query is inlined in from() as a
            // derived table aliased pmUser, which is why from() is given both the select and the
            // alias.
            PMUser pmUser = new PMUser();
            QUserRolesTable userRoles = new QUserRolesTable();
            QUsersInGroupTable uig = new QUsersInGroupTable("uig");
            QGroupRolesTable gr = new QGroupRolesTable("gr");
            // The IN list unions the direct-role users with the group-role users. With UNION ALL a
            // user can appear twice, which does not change the IN test.
            return query()
                    .select(col(pmUser.userID, userID), col(pmUser.projectID, projectID))
                    .from(pmUser.select(), pmUser)
                    .where(pmUser.userID.in(
                            query().select(userRoles.userId).from(userRoles)
                                    .where(userRoles.roleId.eq("00001_0000000002").and(userRoles.deleted.isFalse()))
                                    .unionAll(
                                            query().select(uig.userId)
                                                    .from(uig)
                                                    .join(gr).on(uig.groupId.eq(gr.groupId))
                                                    .where(uig.deleted.isFalse()
                                                            .and(gr.roleId.eq("00001_0000000002"))
                                                            .and(gr.deleted.isFalse()))
                                    )
                    ));
        }
    }

    /**
     * Resolves each non-deleted project's managerId to user ids, giving (userID, projectID) pairs.
     */
    public final class PMUser extends ABaseCTE {
        private static final long serialVersionUID = 1L;
        private static final String TABLE_NAME = "pmUser";

        public final ObjectIDColumn userID = createObjectIDColumn(ColumnMetadata.named("userID"));
        public final ObjectIDColumn projectID = createObjectIDColumn(ColumnMetadata.named("projectID"));

        public PMUser() {
            super(PMUser.class, TABLE_NAME);
        }

        @Override
        public WCRQuery<?> select() {
            QProjectsTable p = new QProjectsTable("p");
            QUsersInGroupTable uig = new QUsersInGroupTable("uig");

            // The groupPM flag decides how managerId is read. When false it is taken as a user id
            // as is. When true it is treated as a group id and expanded to every non-deleted
            // member in users-in-group. Example: project P with groupPM true and managerId G,
            // where G has members A and B, yields (A, P) and (B, P).
            return query()
                    .select(col(p.managerId, userID), col(p.id, projectID))
                    .from(p)
                    .where(p.deleted.isFalse().and(p.groupPM.isFalse()))
                    .unionAll(
                            query().select(col(uig.userId, userID), col(p.id, projectID))
                                    .from(p)
                                    .join(uig).on(p.managerId.eq(uig.groupId))
                                    .where(p.deleted.isFalse()
                                            .and(uig.deleted.isFalse())
                                            .and(p.groupPM.isTrue()))
                    );
        }
    }

    /**
     * (userID, projectID, docVerID) triples for project user members and the non-deleted documents
     * of their projects.
     */
    public final class DocPerm extends ABaseCTE {
        private static final long serialVersionUID = 1L;
        private static final String TABLE_NAME = "doc_perm";

        public final ObjectIDColumn userID = createObjectIDColumn(ColumnMetadata.named("userID"));
        public final ObjectIDColumn projectID = createObjectIDColumn(ColumnMetadata.named("projectID"));
        public final ObjectIDColumn docVerID = createObjectIDColumn(ColumnMetadata.named("docVerID"));

        public DocPerm() {
            super(DocPerm.class, TABLE_NAME);
        }

        @Override
        public WCRQuery<?> select() {
            QProjectUserMembersTable pum = new QProjectUserMembersTable("pum");
            QProjectDocsTable pd = new QProjectDocsTable("pd");
            QDocFolderUserPermQView vDfupq = new QDocFolderUserPermQView("dfupq");

            // A member/document pair is kept in two cases. One is when the document sits in a
            // folder (folderId not null). The other is when the member has no roleID and dfupq has
            // no row with prV false for that member, project and version. For example, a document
            // with a null folderId is excluded for a member whose roleID is set.
            return query()
                    .select(col(pum.userId, userID), col(pd.projectId, projectID), col(pd.versionId, docVerID))
                    .from(pd)
                    .join(pum).on(pd.projectId.eq(pum.projectId))
                    .where(pd.deleted.isFalse().and(pum.deleted.isFalse())
                            .and(pd.folderId.isNotNull().or(pum.roleID.isNull().and(query().select(SQLExpressions.all).from(vDfupq)
                                    .where(pum.id.eq(vDfupq.prUserMemberID)
                                            .and(vDfupq.pfdvProjectID.eq(pd.projectId))
                                            .and(vDfupq.pfdvVersionID.eq(pd.versionId))
                                            .and(vDfupq.prV.isFalse())
                                    ).doesNotExist())))
                    );
        }
    }

    /**
     * (userID, projectID, docVerID) triples pairing every user the project-groups-users view lists
     * for a project with each non-deleted, foldered document of that project.
     */
    public final class DocPerm2 extends ABaseCTE {
        private static final long serialVersionUID = 1L;
        private static final String TABLE_NAME = "doc_perm2";

        public final ObjectIDColumn userID = createObjectIDColumn(ColumnMetadata.named("userID"));
        public final ObjectIDColumn projectID = createObjectIDColumn(ColumnMetadata.named("projectID"));
        public final ObjectIDColumn docVerID = createObjectIDColumn(ColumnMetadata.named("docVerID"));

        public DocPerm2() {
            super(DocPerm2.class, TABLE_NAME);
        }

        @Override
        public WCRQuery<?> select() {
            QProjectDocsTable pd = new QProjectDocsTable("pd");
            QProjectGroupsUsersQView vPgu = new QProjectGroupsUsersQView("pgu");

            // No membership or per-folder check applies here. Any user the view lists for the
            // project qualifies for every foldered document in it.
            return query()
                    .select(col(vPgu.uID, userID), col(pd.projectId, projectID), col(pd.versionId, docVerID))
                    .from(pd)
                    .join(vPgu).on(pd.projectId.eq(vPgu.pID))
                    .where(pd.folderId.isNotNull().and(pd.deleted.isFalse()));
        }
    }

    /**
     * (userID, projectID, docVerID) triples from explicit project user permissions, covering each
     * non-deleted document in the permitted project.
     */
    public final class PPerm extends ABaseCTE {
        private static final long serialVersionUID = 1L;
        private static final String TABLE_NAME = "p_perm";

        public final ObjectIDColumn userID = createObjectIDColumn(ColumnMetadata.named("userID"));
        public final ObjectIDColumn projectID = createObjectIDColumn(ColumnMetadata.named("projectID"));
        public final ObjectIDColumn docVerID = createObjectIDColumn(ColumnMetadata.named("docVerID"));

        public PPerm() {
            super(PPerm.class, TABLE_NAME);
        }

        @Override
        public WCRQuery<?> select() {
            QProjectUserPermissionsTable pup = new QProjectUserPermissionsTable("pup");
            QProjectDocsTable pd = new QProjectDocsTable("pd");
            QDocFolderUserPermQView dfup = new QDocFolderUserPermQView("dfup");

            // The NOT EXISTS removes a document for a user when dfup has a row with prV false for
            // that user, project and version. Every other document of the project stays.
            return query()
                    .select(col(pup.userId, userID), col(pup.projectId, projectID), col(pd.versionId, docVerID))
                    .from(pd)
                    .join(pup).on(pd.projectId.eq(pup.projectId))
                    .where(
                            pd.deleted.isFalse().and(pup.deleted.isFalse()).and(
                                    query().select(SQLExpressions.all).from(dfup).where(
                                            dfup.prV.isFalse()
                                                    .and(dfup.pfdvProjectID.eq(pd.projectId))
                                                    .and(dfup.pfdvVersionID.eq(pd.versionId))
                                                    .and(dfup.prUserID.eq(pup.userId))
                                    ).doesNotExist()
                            )
                    );
        }
    }

    /**
     * (userID, projectID, docVerID) triples from project group permissions, expanded to each
     * non-deleted member of the permitted group.
     */
    public final class PPerm2 extends ABaseCTE {
        private static final long serialVersionUID = 1L;
        private static final String TABLE_NAME = "p_perm2";

        public final ObjectIDColumn userID = createObjectIDColumn(ColumnMetadata.named("userID"));
        public final ObjectIDColumn projectID = createObjectIDColumn(ColumnMetadata.named("projectID"));
        public final ObjectIDColumn docVerID = createObjectIDColumn(ColumnMetadata.named("docVerID"));

        public PPerm2() {
            super(PPerm2.class, TABLE_NAME);
        }

        @Override
        public WCRQuery<?> select() {
            QUsersInGroupTable ug = new QUsersInGroupTable("ug");
            QProjectGroupPermissionsTable pgp = new QProjectGroupPermissionsTable("pgp");
            QProjectDocsTable pd = new QProjectDocsTable("pd");
            QDocFolderGroupPermQView vDfgp = new QDocFolderGroupPermQView("dfgp");

            // The exclusion is keyed on the group rather than the user. A dfgp row with prV false
            // for the group, project and version removes that document for every member reached
            // through that group.
            return query()
                    .select(col(ug.userId, userID), col(pgp.projectId, projectID), col(pd.versionId, docVerID))
                    .from(pd)
                    .join(pgp).on(pd.projectId.eq(pgp.projectId))
                    .join(ug).on(pgp.groupId.eq(ug.groupId))
                    .where(pd.deleted.isFalse()
                            .and(pgp.deleted.isFalse())
                            .and(ug.deleted.isFalse())
                            .and(
                                    query().select(SQLExpressions.all).from(vDfgp)
                                            .where(vDfgp.pfdvProjectID.eq(pd.projectId)
                                                    .and(vDfgp.pfdvVersionID.eq(pd.versionId))
                                                    .and(vDfgp.prGroupID.eq(ug.groupId))
                                                    .and(vDfgp.prV.isFalse()))
                                            .doesNotExist()
                            ));
        }
    }

    /**
     * Collects non-deleted to-do rows and resolves each to a concrete user through four union-all
     * branches. All four branches fill the 15 fields below in the same order, as UNION ALL
     * requires.
     */
    public final class X extends ABaseCTE {
        private static final long serialVersionUID = 1L;
        private static final String TABLE_NAME = "x";

        /**
         * ColumnMetadata names here are the output column names of the x entry, and WithY reads
         * them through these fields.
         */
        public final ObjectIDColumn id = createObjectIDColumn(ColumnMetadata.named("Id"));
        public final ShortColumn deleted = createSmallIntColumn(ColumnMetadata.named("Deleted"));
        public final TimestampColumn lastModified = createTimestampColumn(ColumnMetadata.named("Last_Modified"));
        public final ObjectIDColumn docVersionID = createObjectIDColumn(ColumnMetadata.named("Doc_Version_ID"));
        /**
         * Keeps the stored to-do userID unchanged in every branch, while userID holds the user
         * resolved through group or role membership.
         */
        public final ObjectIDColumn unresolvedUserID = createObjectIDColumn(ColumnMetadata.named("Unresolved_User_ID"));
        public final ObjectIDColumn userID = createObjectIDColumn(ColumnMetadata.named("User_ID"));
        public final ObjectIDColumn groupID = createObjectIDColumn(ColumnMetadata.named("Group_ID"));
        public final ObjectIDColumn approverID = createObjectIDColumn(ColumnMetadata.named("Approver_ID"));
        public final ObjectIDColumn approverGroupID = createObjectIDColumn(ColumnMetadata.named("Approver_Group_ID"));
        public final ObjectIDColumn projectID = createObjectIDColumn(ColumnMetadata.named("Project_ID"));
        public final TimestampColumn approvedDate = createTimestampColumn(ColumnMetadata.named("Approved_date"));
        public final ShortColumn isApprovalMade = createSmallIntColumn(ColumnMetadata.named("Is_Approval_Made"));
        public final ObjectIDColumn forwardedApproverID = createObjectIDColumn(ColumnMetadata.named("Forwarded_Approver_ID"));
        public final ObjectIDColumn stageApproverID = createObjectIDColumn(ColumnMetadata.named("Stage_Approver_ID"));
        /**
         * String flag, "0" or "1", set per branch in select(). In q4 it depends on whether the
         * project group member row names an assignee.
         */
        public final StringColumn pUGRAssignedToGroup = createStringColumn(ColumnMetadata.named("PUGR_Assigned_To_Group"));

        public X() {
            super(X.class, TABLE_NAME);
        }

        /**
         * Correlated subquery over pm_perm matching the candidate user and the to-do row's
         * project. The five helpers share this pattern, and only exists() on the result is used.
         * This one checks the project only, while the other four also match the document version.
         */
        private WCRQuery<?> pmPermQuery(QUserToDoListTable utd, ObjectIDColumn userID) {
            PMPerm wPmPerm = new PMPerm();

            return query()
                    .select(SQLExpressions.all).from(wPmPerm)
                    .where(wPmPerm.userID.eq(userID).and(wPmPerm.projectID.eq(utd.projectID)));
        }


        /**
         * Matches doc_perm on the candidate user, the to-do row's project and its document
         * version.
         */
        private WCRQuery<?> docPermQuery(QUserToDoListTable utd, ObjectIDColumn userID) {
            DocPerm wDocPerm = new DocPerm();

            return query()
                    .select(SQLExpressions.all).from(wDocPerm)
                    .where(wDocPerm.userID.eq(userID)
                            .and(wDocPerm.projectID.eq(utd.projectID))
                            .and(wDocPerm.docVerID.eq(utd.docVersionID)));
        }


        /**
         * Matches doc_perm2 on the candidate user, the to-do row's project and its document
         * version.
         */
        private WCRQuery<?> docPerm2Query(QUserToDoListTable utd, ObjectIDColumn userID) {
            DocPerm2 wDocPerm2 = new DocPerm2();

            return query()
                    .select(SQLExpressions.all).from(wDocPerm2)
                    .where(wDocPerm2.userID.eq(userID)
                            .and(wDocPerm2.projectID.eq(utd.projectID))
                            .and(wDocPerm2.docVerID.eq(utd.docVersionID)));
        }


        /**
         * Matches p_perm on the candidate user, the to-do row's project and its document version.
         */
        private WCRQuery<?> pPermQuery(QUserToDoListTable utd, ObjectIDColumn userID) {
            PPerm wPPerm = new PPerm();

            return query()
                    .select(SQLExpressions.all).from(wPPerm)
                    .where(wPPerm.userID.eq(userID).and(wPPerm.projectID.eq(utd.projectID)).and(wPPerm.docVerID.eq(utd.docVersionID)));
        }


        /**
         * Matches p_perm2 on the candidate user, the to-do row's project and its document version.
         */
        private WCRQuery<?> pPerm2Query(QUserToDoListTable utd, ObjectIDColumn userID) {
            PPerm2 wPPerm2 = new PPerm2();

            return query()
                    .select(SQLExpressions.all).from(wPPerm2)
                    .where(wPPerm2.userID.eq(userID).and(wPPerm2.projectID.eq(utd.projectID)).and(wPPerm2.docVerID.eq(utd.docVersionID)));
        }

        /**
         * q2 to q4 share the UTD, UIG, PUM and PGM aliases. Each helper call builds a subquery
         * correlated to those outer aliases, which is why utd and the member's user column are
         * passed in.
         */
        @Override
        public WCRQuery<?> select() {

            QUserToDoListTable utd = new QUserToDoListTable("UTD");
            QUsersInGroupTable uig = new QUsersInGroupTable("UIG");
            QProjectUserMembersTable pum = new QProjectUserMembersTable("PUM");
            QProjectGroupMembersTable pGM = new QProjectGroupMembersTable("PGM");

            // Rows with no groupID are kept once, with the stored userID as the resolved user. No
            // permission check applies to them, and the flag is "0".
            WCRQuery<Tuple> q1 = query()
                    .select(col(utd.id, id),
                            col(utd.deleted, deleted),
                            col(utd.lastModified, lastModified),
                            col(utd.docVersionID, docVersionID),
                            col(utd.userID, unresolvedUserID),
                            col(utd.userID, userID),
                            col(utd.groupID, groupID),
                            col(utd.approverId, approverID),
                            col(utd.approverGroupId, approverGroupID),
                            col(utd.projectID, projectID),
                            col(utd.approvedDate, approvedDate),
                            col(utd.isApprovalMade, isApprovalMade),
                            col(utd.forwardedApproverID, forwardedApproverID),
                            col(utd.stageApproverID, stageApproverID),
                            val("0", pUGRAssignedToGroup)
                    ).from(utd).where(utd.deleted.isFalse().and(utd.groupID.isNull()));

            // A groupID that matches a users-in-group group expands to one row per non-deleted
            // member, flagged "1". The CASE returns 1 as soon as any of the five permission
            // subqueries finds a row, otherwise 0. Comparing it with 1 keeps only members holding
            // at least one permission for this project and version.
            WCRQuery<Tuple> q2 = query()
                    .select(col(utd.id, id),
                            col(utd.deleted, deleted),
                            col(utd.lastModified, lastModified),
                            col(utd.docVersionID, docVersionID),
                            col(utd.userID, unresolvedUserID),
                            col(uig.userId, userID),
                            col(utd.groupID, groupID),
                            col(utd.approverId, approverID),
                            col(utd.approverGroupId, approverGroupID),
                            col(utd.projectID, projectID),
                            col(utd.approvedDate, approvedDate),
                            col(utd.isApprovalMade, isApprovalMade),
                            col(utd.forwardedApproverID, forwardedApproverID),
                            col(utd.stageApproverID, stageApproverID),
                            val("1", pUGRAssignedToGroup)
                    ).from(utd).join(uig).on(utd.groupID.eq(uig.groupId)).where(
                            utd.deleted.isFalse().and(uig.deleted.isFalse())
                                    .and(utd.groupID.isNotNull())
                                    .and(constant(1).eq(
                                            caseBuilder()
                                                    .when(pmPermQuery(utd, uig.userId).exists()).then(1)
                                                    .when(docPermQuery(utd, uig.userId).exists()).then(1)
                                                    .when(docPerm2Query(utd, uig.userId).exists()).then(1)
                                                    .when(pPermQuery(utd, uig.userId).exists()).then(1)
                                                    .when(pPerm2Query(utd, uig.userId).exists()).then(1)
                                                    .otherwise(0)))
                    );

            // A groupID that matches a project user member's roleID in the same project yields
            // that member's user, flagged "0". The same five-way permission check is applied to
            // pum.userId, and members with a null userId are skipped.
            WCRQuery<Tuple> q3 = query()
                    .select(col(utd.id, id),
                            col(utd.deleted, deleted),
                            col(utd.lastModified, lastModified),
                            col(utd.docVersionID, docVersionID),
                            col(utd.userID, unresolvedUserID),
                            col(pum.userId, userID),
                            col(utd.groupID, groupID),
                            col(utd.approverId, approverID),
                            col(utd.approverGroupId, approverGroupID),
                            col(utd.projectID, projectID),
                            col(utd.approvedDate, approvedDate),
                            col(utd.isApprovalMade, isApprovalMade),
                            col(utd.forwardedApproverID, forwardedApproverID),
                            col(utd.stageApproverID, stageApproverID),
                            val("0", pUGRAssignedToGroup)
                    ).from(utd)
                    .join(pum).on(pum.roleID.eq(utd.groupID).and(utd.projectID.eq(pum.projectId)))
                    .where(utd.deleted.isFalse().and(pum.deleted.isFalse()).and((utd.groupID.isNotNull()))
                            .and(pum.userId.isNotNull())
                            .and(constant(1).eq(
                                    caseBuilder()
                                            .when(pmPermQuery(utd, pum.userId).exists()).then(constant(1))
                                            .when(docPermQuery(utd, pum.userId).exists()).then(constant(1))
                                            .when(docPerm2Query(utd, pum.userId).exists()).then(constant(1))
                                            .when(pPermQuery(utd, pum.userId).exists()).then(constant(1))
                                            .when(pPerm2Query(utd, pum.userId).exists()).then(constant(1))
                                            .otherwise(constant(0)))

                            ));

            // A groupID that matches a project group member's roleID in the same project expands
            // through that member's group to its users. The last condition keeps all users when
            // assigneeID is null, or only the named assignee otherwise. Example: group G has
            // members A and B. With assigneeID A, only A's row passes, flagged "0". With
            // assigneeID null, both A and B pass, flagged "1".
            WCRQuery<Tuple> q4 = query()
                    .select(col(utd.id, id),
                            col(utd.deleted, deleted),
                            col(utd.lastModified, lastModified),
                            col(utd.docVersionID, docVersionID),
                            col(utd.userID, unresolvedUserID),
                            col(uig.userId, userID),
                            col(utd.groupID, groupID),
                            col(utd.approverId, approverID),
                            col(utd.approverGroupId, approverGroupID),
                            col(utd.projectID, projectID),
                            col(utd.approvedDate, approvedDate),
                            col(utd.isApprovalMade, isApprovalMade),
                            col(utd.forwardedApproverID, forwardedApproverID),
                            col(utd.stageApproverID, stageApproverID),
                            expr(caseBuilder().when(pGM.assigneeID.isNotNull()).then(constant("0"))
                                    .otherwise(constant("1")), pUGRAssignedToGroup)
                    ).from(utd)
                    .join(pGM).on(utd.groupID.eq(pGM.roleID).and(utd.projectID.eq(pGM.projectId)))
                    .join(uig).on(pGM.groupId.eq(uig.groupId))
                    .where(utd.deleted.isFalse()
                            .and(pGM.deleted.isFalse()).and(uig.deleted.isFalse())
                            .and(utd.groupID.isNotNull())
                            .and(constant(1)
                                    .eq(caseBuilder()
                                            .when(pmPermQuery(utd, uig.userId).exists()).then(constant(1))
                                            .when(docPermQuery(utd, uig.userId).exists()).then(constant(1))
                                            .when(docPerm2Query(utd, uig.userId).exists()).then(constant(1))
                                            .when(pPermQuery(utd, uig.userId).exists()).then(constant(1))
                                            .when(pPerm2Query(utd, uig.userId).exists()).then(constant(1))
                                            .otherwise(constant(0))))
                            .and(pGM.assigneeID.isNull().or(pGM.assigneeID.eq(uig.userId))));

            // UNION ALL keeps duplicates across branches. A user reached through more than one
            // path appears once per path, with that branch's flag.
            return q1.unionAll(q2).unionAll(q3).unionAll(q4);
        }
    }
    /**
     * Lists the 15 tables whose query types appear in this view's WITH entries, including
     * GROUP_ROLES and USER_ROLES, which are read only by PMPerm.
     */
    @Override
    public List<TableSpecification> tableDependencies() {
        return List.of(
                TableSpecification.USERS_IN_GROUP,
                TableSpecification.PROJECT_DOCS,
                TableSpecification.DOCVERSION_APPROVAL_INFO,
                TableSpecification.PROJECTS,
                TableSpecification.PROJECT_USER_PERMISSIONS,
                TableSpecification.USER_TODO_LIST,
                TableSpecification.PROJECT_STATUSES,
                TableSpecification.PROJECT_GROUP_MEMBERS,
                TableSpecification.DOCUMENT_VERSION,
                TableSpecification.PROJECT_USER_MEMBERS,
                TableSpecification.DOCUMENTS,
                TableSpecification.USER_ROLES,
                TableSpecification.GROUPS,
                TableSpecification.PROJECT_GROUP_PERMISSIONS,
                TableSpecification.GROUP_ROLES
        );
    }

    /**
     * Lists the three generated views read inside DocPerm, DocPerm2, PPerm and PPerm2: the two
     * folder-permission views and the project-groups-users view.
     */
    @Override
    public List<ViewSpecification> viewDependencies() {
        return List.of(
                ViewSpecification.DOC_FOLDER_GROUP_PERM_Q,
                ViewSpecification.PROJECT_GROUPS_USERS_Q,
                ViewSpecification.DOC_FOLDER_USER_PERM_Q
        );
    }

    /**
     * No query here calls a stored procedure, so the list is empty.
     */
    @Override
    public List<ProcedureSpecification> procedureDependencies() {
        return Collections.emptyList();
    }
}
