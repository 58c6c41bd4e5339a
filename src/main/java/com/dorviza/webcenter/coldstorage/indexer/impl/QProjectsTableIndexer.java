/*
 * Decides, for each foreign-key link that touches a QProjectsTable row, which inherited action
 * handles it. Outbound links from the row's own reference columns are sent to index through an
 * if-chain. Inbound links from other tables are looked up in an InboundActionMap that is built
 * once, on first use, and then reused. getEntityType classifies each row as a template or a
 * project from its isTemplate flag.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QAnnotationCommentTable;
import com.dorviza.wcr.db.schemas.definition.table.QApprovalMasterTable;
import com.dorviza.wcr.db.schemas.definition.table.QApprovalRuleTable;
import com.dorviza.wcr.db.schemas.definition.table.QApprovalStatusTable;
import com.dorviza.wcr.db.schemas.definition.table.QCartItemTable;
import com.dorviza.wcr.db.schemas.definition.table.QDiscussionMentionTable;
import com.dorviza.wcr.db.schemas.definition.table.QDiscussionThreadTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocVersionApprovalInfoTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocWcEventTable;
import com.dorviza.wcr.db.schemas.definition.table.QDoctypeAutoNamingTable;
import com.dorviza.wcr.db.schemas.definition.table.QFavoriteProjectsTable;
import com.dorviza.wcr.db.schemas.definition.table.QFolderGroupPermissionsTable;
import com.dorviza.wcr.db.schemas.definition.table.QFolderUserPermissionsTable;
import com.dorviza.wcr.db.schemas.definition.table.QNamedConfigurationItemTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjFolderThumbnailStorageTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectAttributesTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectCharacteristicsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectCreationRolesSetupTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectDocBomTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectDocsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectFolderTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectGroupMembersTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectGroupPermissionsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectHistoryTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectStatusesListTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectUserMembersTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectUserPermissionsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectWCTaskChecklistTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectWCTaskDocumentsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectWCTaskSpecificationsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectWCTasksTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectWcEventTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectsTable;
import com.dorviza.wcr.db.schemas.definition.table.QRuleEngineTriggersTable;
import com.dorviza.wcr.db.schemas.definition.table.QSubmittedApprovalStatusTable;
import com.dorviza.wcr.db.schemas.definition.table.QTemplateConfigSetupTable;
import com.dorviza.wcr.db.schemas.definition.table.QUserToDoListTable;
import com.dorviza.wcr.db.schemas.definition.table.QWCReportsOutputSetupTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.InboundActionMap;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;
import com.dorviza.webcenter.coldstorage.indexer.traits.BoundaryNode;
import com.dorviza.webcenter.coldstorage.indexer.traits.EntityNode;
import com.dorviza.webcenter.coldstorage.qdsl.data.QRecord;
import com.dorviza.webcenter.graph.EntityType;
import com.google.common.base.Suppliers;

import jakarta.inject.Singleton;

import java.util.function.Supplier;

/**
 * Marked as a jakarta.inject singleton, so the injector hands out one instance, and with it one
 * memoized inbound map, instead of building a map per instance.
 */
@Singleton
public class QProjectsTableIndexer
    extends AIdTableIndexer<QProjectsTable>
    implements EntityNode, BoundaryNode
{

    /**
     * Binds the indexer to QProjectsTable.TABLE and the PROJECTS specification; QProjectsTable is
     * also the type that the column lambdas in the outbound handleLink receive.
     */
    public QProjectsTableIndexer() {
        super(QProjectsTable.TABLE, TableSpecification.PROJECTS);
    }

    /**
     * Reads the row's isTemplate column through QRecord.asBoolean; true gives TEMPLATE, otherwise
     * the method falls through to PROJECT.
     */
    @Override
    public EntityType getEntityType(QRecord data) {
        if (data.asBoolean(table().isTemplate)) {
            return EntityType.TEMPLATE;
        }

        return EntityType.PROJECT;
    }

    /**
     * Checks the link's source column against fifteen reference columns of the projects table,
     * from customerId to ruleSetCollectionID. Each match goes to index, so the order of the
     * branches does not change the result. For example, a link on managerId passes the first
     * thirteen tests, matches at the fourteenth and returns whatever index returns. A link on any
     * column that is not listed skips every branch.
     */
    @Override
    public boolean handleLink(OutboundEntry link, IndexState state) {
        if (isColumn(link, t -> t.customerId))
            return index(link, state);
        else if (isColumn(link, t -> t.locationId))
            return index(link, state);
        else if (isColumn(link, t -> t.salespersonId))
            return index(link, state);
        else if (isColumn(link, t -> t.categoryId))
            return index(link, state);
        else if (isColumn(link, t -> t.statusId))
            return index(link, state);
        else if (isColumn(link, t -> t.srcProjectID))
            return index(link, state);
        else if (isColumn(link, t -> t.dOCLIBTEMPLATEID))
            return index(link, state);
        else if (isColumn(link, t -> t.templateConfigID))
            return index(link, state);
        else if (isColumn(link, t -> t.dueDateAttributeID))
            return index(link, state);
        else if (isColumn(link, t -> t.srcTemplateId))
            return index(link, state);
        else if (isColumn(link, t -> t.creatorId))
            return index(link, state);
        else if (isColumn(link, t -> t.creatorDelegateId))
            return index(link, state);
        else if (isColumn(link, t -> t.thumbnailFPID))
            return index(link, state);
        else if (isColumn(link, t -> t.managerId))
            return index(link, state);
        else if (isColumn(link, t -> t.ruleSetCollectionID))
            return index(link, state);
        // Reached only when no listed column matched, so a new reference column has to be added to
        // the chain above or it goes to unsupported.
        return unsupported(link, state);
    }


    /**
     * Inbound routing table wrapped in Guava's Suppliers.memoize, so the builder runs only on the
     * first get and later calls receive the same map instead of rebuilding dozens of entries for
     * every link. An entry is keyed either by a referencing column of another table, such as
     * QProjectDocsTable.projectId, or by a whole TableSpecification, and pairs that key with an
     * action. The entries from QProjectHistoryTable through QTemplateConfigSetupTable.templateId
     * route to index. A new table that points at a project needs an entry here; otherwise its
     * links go to the default action.
     */
    private final Supplier<InboundActionMap> inboundActions = Suppliers.memoize(() -> InboundActionMap.builder()
        .add(QProjectHistoryTable.TABLE.projectId, this::index)
        .add(QProjectFolderTable.TABLE.projectId, this::index)
        .add(QProjectDocsTable.TABLE.projectId, this::index)

        .add(QFolderGroupPermissionsTable.TABLE.projectId, this::index)
        .add(QFolderUserPermissionsTable.TABLE.projectId, this::index)

        .add(QProjectGroupMembersTable.TABLE.projectId, this::index)
        .add(QProjectUserMembersTable.TABLE.projectId, this::index)

        .add(QProjectUserPermissionsTable.TABLE.projectId, this::index)
        .add(QProjectGroupPermissionsTable.TABLE.projectId, this::index)

        .add(QProjectAttributesTable.TABLE.projectId, this::index)
        .add(QRuleEngineTriggersTable.TABLE.projectId, this::index)
        .add(QProjectCharacteristicsTable.TABLE.projectId, this::index)
        .add(QProjectCreationRolesSetupTable.TABLE.projectId, this::index)

        .add(QApprovalStatusTable.TABLE.projectID, this::index)
        .add(QApprovalRuleTable.TABLE.projectID, this::index)

        .add(QProjectWCTasksTable.TABLE.projectID, this::index)
        .add(QDoctypeAutoNamingTable.TABLE.projectID, this::index)
        .add(QProjectStatusesListTable.TABLE.projectId, this::index)
        .add(QFavoriteProjectsTable.TABLE.projectId, this::index)
        .add(QSubmittedApprovalStatusTable.TABLE.projectId, this::index)
        .add(QDocVersionApprovalInfoTable.TABLE.projectID, this::index)

        .add(QProjectWCTaskSpecificationsTable.TABLE.projectID, this::index)
        .add(QProjectWCTaskDocumentsTable.TABLE.projectId, this::index)
        .add(QProjectWCTaskChecklistTable.TABLE.projectID, this::index)

        .add(QDiscussionThreadTable.TABLE.projectID, this::index)
        .add(QDiscussionMentionTable.TABLE.projectID, this::index)


        .add(QProjectDocBomTable.TABLE.projectId, this::index)
        .add(QWCReportsOutputSetupTable.TABLE.projectID, this::index)
        .add(QProjectWcEventTable.TABLE.projectId, this::index)
        .add(QDocWcEventTable.TABLE.projectId, this::index)
        .add(QProjFolderThumbnailStorageTable.TABLE.projectId, this::index)
        .add(QApprovalMasterTable.TABLE.projectID, this::index)
        .add(QAnnotationCommentTable.TABLE.projectID, this::index)
        .add(QTemplateConfigSetupTable.TABLE.templateId, this::index)

        .add(TableSpecification.PROJECTS, this::ignore) // Ignore the projects table self-reference


        .add(QNamedConfigurationItemTable.TABLE.itemID,
            (l, s) -> reject(l, s, "Project is referred by a Named Configuration"))
        .add(QUserToDoListTable.TABLE.projectID,
            (l, s)-> reject(l, s, "Project is referred by User TODO References"))
        .add(QCartItemTable.TABLE.projectID,
            (l, s) -> reject(l, s, "Project is referred by cart items"))
        .add(TableSpecification.PROJECT_RELATIONS,
            (l, s) -> reject(l, s, "Project is used in a project relation setup"))


        // Deprecated tables
        // These tables should never contain any entries
        .add(TableSpecification.PROJECT_THREAD_MESSAGES, this::rejectDeprecated)
        .add(TableSpecification.PROJECT_WORKFLOW, this::rejectDeprecated)
        .add(TableSpecification.DOC_APPROVAL_REQUIRED, this::rejectDeprecated)
        .add(TableSpecification.APPROVER_LIST, this::rejectDeprecated)
        .add(TableSpecification.PROJECT_WCTASK_THREAD_MESSAGES, this::rejectDeprecated)
        .add(TableSpecification.PROJECT_THREADS, this::rejectDeprecated)
        .add(TableSpecification.PROJECT_TASKS, this::rejectDeprecated)
        .add(TableSpecification.PROJECT_WCTASK_THREADS, this::rejectDeprecated)
        .add(TableSpecification.APPROVAL_RULES, this::rejectDeprecated)
        .add(TableSpecification.PROJECT_TASK_GROUP_PERMISSIONS, this::rejectDeprecated)
        .add(TableSpecification.PROJECT_APPROVER_LIST, this::rejectDeprecated)
        .add(TableSpecification.PROJECT_APPROVAL_RULES, this::rejectDeprecated)
        .add(TableSpecification.DOC_APPROVAL_INFO, this::rejectDeprecated)
        .add(TableSpecification.PROJECT_TASKS_OLD, this::rejectDeprecated)
        .add(TableSpecification.PROJECT_TASK_USER_PERMISSIONS, this::rejectDeprecated)

        .withDefaultAction(this::unsupported)
        .build());

    /**
     * Delegates to the memoized map, which the first call builds and later calls reuse. Links from
     * the listed referencing columns go to index, and links from PROJECTS, the table's own
     * self-reference, go to ignore. Named configurations, user to-do lists, cart items and project
     * relations go to reject, with a reason string that names the referrer. The deprecated tables
     * go to rejectDeprecated, and any other referrer goes to the default action, unsupported.
     */
    @Override
    public boolean handleLink(InboundEntry link, IndexState state) {
        return inboundActions.get().handle(link, state);
    }

}
