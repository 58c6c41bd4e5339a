/*
 * Acts as the entity node for QDocVersionTable under TableSpecification.DOCUMENT_VERSION. It
 * reports each row as EntityType.DOCUMENT_VERSION and overrides the defaults with INDEX and MOVE.
 * Outbound links are checked column by column: docId, authorId, delegateId, docDataFPID,
 * rOMDDataFPID, categoryId and uploadDocTypeId go to index, and every other column goes to
 * unsupported. Inbound links go through a lazily built InboundActionMap. It indexes referencing
 * columns of other tables, rejects certain table specifications, and defaults to unsupported.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QAnnotationCommentTable;
import com.dorviza.wcr.db.schemas.definition.table.QApprovalMasterTable;
import com.dorviza.wcr.db.schemas.definition.table.QApprovalRuleTable;
import com.dorviza.wcr.db.schemas.definition.table.QApprovalStatusTable;
import com.dorviza.wcr.db.schemas.definition.table.QCartItemTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocAttributesTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocRefAttributesTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocSubversionAttributesTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocSubversionCharTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocSubversionStorageTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocTasksTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocVersionApprovalInfoTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocVersionCloudContentStreamTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocVersionDownloadTrackerTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocVersionStorageTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocVersionTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocWcEventTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocumentDAMLinkTable;
import com.dorviza.wcr.db.schemas.definition.table.QForwardedActionsTable;
import com.dorviza.wcr.db.schemas.definition.table.QPageListDocVersionPropertiesTable;
import com.dorviza.wcr.db.schemas.definition.table.QPageListPagePropertiesTable;
import com.dorviza.wcr.db.schemas.definition.table.QPageListUserApprovalTable;
import com.dorviza.wcr.db.schemas.definition.table.QPerspectiveStatusTable;
import com.dorviza.wcr.db.schemas.definition.table.QPerspectivesTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectDocsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectHistoryTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectWCTaskDocumentsTable;
import com.dorviza.wcr.db.schemas.definition.table.QSCAnnotationTable;
import com.dorviza.wcr.db.schemas.definition.table.QSCAnnotationVersionTable;
import com.dorviza.wcr.db.schemas.definition.table.QShareSecureLinkDocumentsTable;
import com.dorviza.wcr.db.schemas.definition.table.QSubmittedApprovalStatusTable;
import com.dorviza.wcr.db.schemas.definition.table.QViewLocationTable;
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

public final class QDocVersionTableIndexer extends
		AIdTableIndexer<QDocVersionTable> implements EntityNode {

	public QDocVersionTableIndexer() {
		// Registers the generated table object with DOCUMENT_VERSION in the id-table base class.
		super(QDocVersionTable.TABLE, TableSpecification.DOCUMENT_VERSION);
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
	public EntityType getEntityType(QRecord data) {
		return EntityType.DOCUMENT_VERSION;
	}

	@Override
	public boolean handleLink(OutboundEntry link, IndexState state) {
		if (isColumn(link, t -> t.docId)) {
			return index(link, state);
		}
		// Author and delegate columns share one branch.
		if (isColumn(link, t -> t.authorId) || isColumn(link, t -> t.delegateId)) {
			return index(link,state);
		}
		// Both FPID columns share one branch.
		if (isColumn(link, t -> t.docDataFPID) || isColumn(link, t -> t.rOMDDataFPID)) {
			return index(link,state);
		}

		if (isColumn(link, t -> t.categoryId)) {
			return index(link, state);
		}

		if (isColumn(link, t -> t.uploadDocTypeId)) {
			return index(link, state);
		}
		// Any outbound column not tested above ends here, so a new referencing column on this
		// table needs its own isColumn check to be indexed.
		return unsupported(link, state);
	}

	/**
	 * Guava's Suppliers.memoize defers building the map until the first get() and returns that
	 * same map afterwards, so it is built at most once per instance. Columns of thirty-one
	 * referencing tables map to index. WC_LISTS and USER_TODO_LIST map to reject with a fixed
	 * message, five table specifications map to rejectDeprecated, and unsupported is set as the
	 * default action.
	 */
	private final Supplier<InboundActionMap> inboundActions = Suppliers.memoize(
			() -> InboundActionMap.builder()
			.add(QDocRefAttributesTable.TABLE.docRefVersionId, this::index)
			.add(QProjectHistoryTable.TABLE.docVersionID, this::index)
			.add(QDocAttributesTable.TABLE.versionId, this::index)
			.add(QPageListPagePropertiesTable.TABLE.docVersionId, this::index)
			.add(QApprovalMasterTable.TABLE.docVersionID, this::index)
			.add(QDocVersionDownloadTrackerTable.TABLE.docVersionId, this::index)
			.add(QDocumentDAMLinkTable.TABLE.docVerId, this::index)
			.add(QShareSecureLinkDocumentsTable.TABLE.docVersionId, this::index)
			.add(QSubmittedApprovalStatusTable.TABLE.docVersionId, this::index)
			.add(QProjectWCTaskDocumentsTable.TABLE.docVersionID, this::index)
			.add(QAnnotationCommentTable.TABLE.docVersionID, this::index)
			.add(QApprovalRuleTable.TABLE.docVersionID, this::index)
			.add(QForwardedActionsTable.TABLE.versionID, this::index)
			.add(QDocWcEventTable.TABLE.docversionId, this::index)
			.add(QProjectDocsTable.TABLE.versionId, this::index)
			.add(QApprovalStatusTable.TABLE.documentVersionID, this::index)
			.add(QDocVersionApprovalInfoTable.TABLE.docVerID, this::index)
			.add(QDocSubversionCharTable.TABLE.versionId, this::index)
			.add(QPageListUserApprovalTable.TABLE.docVersionId, this::index)
			.add(QDocVersionCloudContentStreamTable.TABLE.docVersionID, this::index)
			.add(QPerspectiveStatusTable.TABLE.docVersionId, this::index)
			.add(QViewLocationTable.TABLE.docVersionID, this::index)
			.add(QDocSubversionAttributesTable.TABLE.versionId, this::index)
			.add(QDocVersionStorageTable.TABLE.docVersionId, this::index)
			.add(QPageListDocVersionPropertiesTable.TABLE.docVersionId, this::index)
			.add(QDocSubversionStorageTable.TABLE.docVersionId, this::index)
			.add(QPerspectivesTable.TABLE.versionId, this::index)
			.add(QSCAnnotationVersionTable.TABLE.docVersionID, this::index)
			.add(QSCAnnotationTable.TABLE.createdInDocVerID, this::index)
			.add(QCartItemTable.TABLE.docVersionID, this::index)
			.add(QDocTasksTable.TABLE.docVersionId, this::index)
			.add(TableSpecification.WC_LISTS, (l,s) -> reject(l,s,"Document Version is used by lists"))
			.add(TableSpecification.USER_TODO_LIST , (l,s) -> reject(l,s,"User todo records exist"))
			.add(TableSpecification.REFERENCE_DOC_VERSION,this::rejectDeprecated)
			.add(TableSpecification.PROJECT_TASK_DOCS,this::rejectDeprecated)
			.add(TableSpecification.PROJECT_TASKS_OLD,this::rejectDeprecated)
			.add(TableSpecification.DOCVERSIONCONTENTHASH,this::rejectDeprecated)
			.add(TableSpecification.PROJECT_TASK_PARAMS,this::rejectDeprecated)
				.withDefaultAction(this::unsupported)
		.build());

	@Override
	public boolean handleLink(InboundEntry link, IndexState state) {
		// The first inbound call triggers the map build. Each call hands the link and state to the
		// map's handle method and returns its boolean unchanged.
		return inboundActions.get().handle(link, state);
	}

}
