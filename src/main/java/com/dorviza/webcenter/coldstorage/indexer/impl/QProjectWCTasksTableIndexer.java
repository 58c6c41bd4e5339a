/*
 * Routes links for rows of the project tasks table, with INDEX and MOVE as the defaults. Every
 * outbound reference a task holds is followed with index. Inbound links go through an action map
 * built on first use. The map names the referencing columns and tables to follow and the
 * deprecated thread tables to reject, and sends everything else to unsupported.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QDiscussionThreadTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocVersionApprovalInfoTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectHistoryTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectWCTaskChecklistTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectWCTaskDocumentsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectWCTaskSpecificationsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectWCTasksTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectWCTasksWFDataTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.InboundActionMap;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.IndexAction;
import com.dorviza.webcenter.coldstorage.indexer.data.OffloadAction;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;
import com.google.common.base.Suppliers;

import java.util.function.Supplier;

public final class QProjectWCTasksTableIndexer extends AIdTableIndexer<QProjectWCTasksTable> {

    public QProjectWCTasksTableIndexer() {
        super(QProjectWCTasksTable.TABLE, TableSpecification.PROJECT_TASKS);
    }

    @Override
    public IndexAction getDefaultIndexAction() {
        return IndexAction.INDEX;
    }

    @Override
    public OffloadAction getDefaultOffloadAction() {
        return OffloadAction.MOVE;
    }

    @Override
    public boolean handleLink(final OutboundEntry link, final IndexState state) {
        return index(link, state);
    }

    /**
     * The map is memoized, so it is built on first use and then reused. Some entries name a
     * referencing column: history, approval info, specifications, documents, checklist, discussion
     * threads, and the workflow data table keyed by its own id. Others name a whole table through
     * TableSpecification: task relations and the two thread tables. masterID belongs to the tasks
     * table itself, so a task referenced by another task is followed as well. For example, a link
     * from a PROJECT_WCTASK_THREADS row goes to rejectDeprecated, and an unlisted column goes to
     * unsupported.
     */
    private final Supplier<InboundActionMap> inboundActions = Suppliers.memoize(() ->
            InboundActionMap.builder()
                    .add(QProjectHistoryTable.TABLE.taskID, this::index)
                    .add(QDocVersionApprovalInfoTable.TABLE.workflowTaskID, this::index)
                    .add(QProjectWCTasksTable.TABLE.masterID, this::index)
                    .add(QProjectWCTaskSpecificationsTable.TABLE.taskID, this::index)
                    .add(QProjectWCTaskDocumentsTable.TABLE.taskId, this::index)
                    .add(QProjectWCTaskChecklistTable.TABLE.taskID, this::index)
                    .add(QProjectWCTasksWFDataTable.TABLE.id, this::index)
                    .add(QDiscussionThreadTable.TABLE.taskID, this::index)
                    .add(TableSpecification.WCTASKS_RELATIONS, this::index)
                    .add(TableSpecification.PROJECT_WCTASK_THREADS, this::rejectDeprecated)
                    .add(TableSpecification.PROJECT_WCTASK_THREAD_MESSAGES, this::rejectDeprecated)
                    .withDefaultAction(this::unsupported)
                    .build());

    @Override
    public boolean handleLink(final InboundEntry link, final IndexState state) {
        // All inbound routing is decided by the map above; this method only hands the link and
        // state through.
        return inboundActions.get().handle(link, state);
    }
}
