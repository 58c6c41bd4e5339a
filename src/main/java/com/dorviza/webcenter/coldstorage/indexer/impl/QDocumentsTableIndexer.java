/*
 * Indexes rows of the documents table as a DOCUMENT entity. Outgoing links are sorted by column: a
 * checked owner rejects the row, a thumbnail pointer is indexed, and any other column is
 * unsupported. Incoming links are looked up in a map that is built once on first use and sends
 * each known referencing column or table specification to index, reject or rejectDeprecated, with
 * unsupported as the fallback. getDefaultIndexAction and getDefaultOffloadAction return INDEX and
 * MOVE instead of relying on the base class.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QApprovalRuleTable;
import com.dorviza.wcr.db.schemas.definition.table.QApprovalStatusTable;
import com.dorviza.wcr.db.schemas.definition.table.QDiscussionMentionTable;
import com.dorviza.wcr.db.schemas.definition.table.QDiscussionThreadTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocAttributesTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocCharacteristicsTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocVersionApprovalInfoTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocVersionDownloadTrackerTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocVersionTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocWcEventTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocumentStorageTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocumentsTable;
import com.dorviza.wcr.db.schemas.definition.table.QPageListDocumentPropertiesTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectDocBomTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectDocsTable;
import com.dorviza.wcr.db.schemas.definition.table.QSubmittedApprovalStatusTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.InboundActionMap;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.IndexAction;
import com.dorviza.webcenter.coldstorage.indexer.data.OffloadAction;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;
import com.dorviza.webcenter.coldstorage.indexer.traits.EntityNode;
import com.dorviza.webcenter.coldstorage.qdsl.data.QRecord;
import com.dorviza.webcenter.graph.EntityType;
import com.google.common.base.Suppliers;

import java.util.function.Supplier;

/**
 * Indexer for {@link TableSpecification#DOCUMENTS documentsTable}
 * 
 *
 */
public class QDocumentsTableIndexer extends AIdTableIndexer<QDocumentsTable> implements EntityNode {


  /**
   * Binds the indexer to the documents query table, whose columns the lambdas in handleLink select
   * from.
   */
  public QDocumentsTableIndexer() {
    super(QDocumentsTable.TABLE, TableSpecification.DOCUMENTS);
  }

  /**
   * File pointers and forwarded actions in this package return the same INDEX and MOVE pair.
   */
  @Override
  public IndexAction getDefaultIndexAction() {
    return IndexAction.INDEX;
  }

  @Override
  public OffloadAction getDefaultOffloadAction() {
    return OffloadAction.MOVE;
  }

  @Override
  public boolean handleLink(OutboundEntry link, IndexState state) {
    // A link on the checked owner column rejects the document with the given reason. The lambda
    // picks that column from this indexer's table type, so it is matched against the link's
    // column.
    if (isColumn(link, t -> t.checkedOwnerId)) {
      return reject(link, state, "Document has a checked owner");
    }
    // A link through the thumbnail file pointer column is indexed along with the document.
    if (isColumn(link, t -> t.thumbnailFPID)) {
      return index(link, state);
    }
    // Any other outgoing column falls through to the unsupported handler.
    return unsupported(link, state);
  }

  /**
   * Lookup for incoming links, keyed either by a column of the referencing table or by a whole
   * table specification. Suppliers.memoize builds the map on the first inbound handleLink call and
   * returns the same map on every later call, thread-safely. Column keys from the per-table query
   * classes (docId, documentID, documentId) lead to index. A WC_LISTS link rejects with a reason.
   * The listed approval, thread, reference-version and project-task specifications go to
   * rejectDeprecated, and any link that matches no key goes to unsupported.
   */
  private final Supplier<InboundActionMap> inboundActions = Suppliers.memoize(() -> InboundActionMap.builder()
    .add(QPageListDocumentPropertiesTable.TABLE.docId, this::index)
    .add(QDocAttributesTable.TABLE.docId, this::index)
    .add(QDocCharacteristicsTable.TABLE.docId, this::index)
    .add(QDocVersionTable.TABLE.docId, this::index)
    .add(QProjectDocsTable.TABLE.docId, this::index)
    .add(QDocWcEventTable.TABLE.docId, this::index)
    .add(QProjectDocBomTable.TABLE.docId, this::index)
    .add(QDocVersionApprovalInfoTable.TABLE.docId, this::index)
    .add(QDiscussionThreadTable.TABLE.documentID, this::index)
    .add(QApprovalRuleTable.TABLE.documentID, this::index)
    .add(QApprovalStatusTable.TABLE.documentID, this::index)
    .add(QDiscussionMentionTable.TABLE.documentID, this::index)
    .add(QDocCharacteristicsTable.TABLE.docId, this::index)
    .add(QSubmittedApprovalStatusTable.TABLE.docId, this::index)
    .add(QDocVersionDownloadTrackerTable.TABLE.documentId, this::index)
    .add(QDocumentStorageTable.TABLE.docId, this::index)
    .add(TableSpecification.WC_LISTS, (l,s) -> reject(l, s, "Document is used by lists"))
    .add(TableSpecification.DOC_APPROVAL_INFO, this::rejectDeprecated)
    .add(TableSpecification.DOC_APPROVAL_REQUIRED, this::rejectDeprecated)
    .add(TableSpecification.APPROVAL_RULES, this::rejectDeprecated)
    .add(TableSpecification.APPROVER_LIST, this::rejectDeprecated)
    .add(TableSpecification.DOC_THREAD_MESSAGES, this::rejectDeprecated)
    .add(TableSpecification.DOC_THREADS, this::rejectDeprecated)
    .add(TableSpecification.REFERENCE_DOC_VERSION, this::rejectDeprecated)
    .add(TableSpecification.PROJECT_TASK_DOCS, this::rejectDeprecated)
    .add(TableSpecification.PROJECT_TASK_PARAMS, this::rejectDeprecated)
    .withDefaultAction(this::unsupported)
    .build());

  /**
   * Each incoming link is resolved through the memoized map; the first call here triggers the
   * build.
   */
  @Override
  public boolean handleLink(InboundEntry link, IndexState state) {
    return inboundActions.get().handle(link, state);
  }

  /**
   * Every row is typed DOCUMENT; the record's contents are not read.
   */
  @Override
  public EntityType getEntityType(QRecord data) {
    return EntityType.DOCUMENT;
  }

}
