/*
 * Compares two project document versions field by field and reports each mismatch through an
 * abstract handle...Difference callback, leaving the response to the implementer. compare runs in
 * a fixed order: the project link (ProjectDoc), then the version's own fields and attribute list,
 * then the file hash, then the linked document and the external DAM link. The three data hooks
 * (file hash, document, external document) return nothing by default, so those later checks only
 * see data when an implementer overrides them. Nested items go to
 * CollectionUtils.compareCollections with a key extractor and a callback that takes an Optional
 * for each side.
 */
package com.dorviza.webcenter.comparator;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.comparator.data.ProjectDocumentVersion;
import com.dorviza.webcenter.src.dam.DocumentDAMLink;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.ProjectDoc;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

public interface ProjectDocumentVersionComparator
		extends ConfigurationComparator<ProjectDocumentVersion> {

	@Override
	default void compare(ProjectDocumentVersion obj1, ProjectDocumentVersion obj2) {
		// Handlers run synchronously in call order, so for one pair every project-level handler
		// runs before any version-level one.
		compareProjectDoc(obj1.getProjectDoc(), obj2.getProjectDoc());

		compareDocVersion(obj1.getDocumentVersion(), obj2.getDocumentVersion());

		// With the default getFileHash both sides are null, so whether handleFileDifference can
		// run at all is decided by how StringUtils.valueEquals treats two nulls. Overriding
		// getFileHash is what gives this check data. The handler gets the DocVersion objects, not
		// the hashes.
		if (!StringUtils.valueEquals(getFileHash(obj1), getFileHash(obj2))) {
			handleFileDifference(obj1.getDocumentVersion(), obj2.getDocumentVersion());
		}

		// Each optional document becomes a one-element list or null and is keyed by name. Example:
		// with the default getDocument both sides are Optional.empty(), so null is passed for both
		// collections. If only obj1 has a document, one side is a singleton list and the other is
		// null, and compareCollections' handling of a null side decides what compareDocument
		// receives.
		CollectionUtils.compareCollections(
				getDocument(obj1).map(Collections::singletonList).orElse(null),
				getDocument(obj2).map(Collections::singletonList).orElse(null),
				Document::getName,
				this::compareDocument);

		// The wrapping is the same as for documents, but external DAM links are keyed by external
		// document ID rather than by name.
		CollectionUtils.compareCollections(
				getExternalDocument(obj1).map(Collections::singletonList).orElse(null),
				getExternalDocument(obj2).map(Collections::singletonList).orElse(null),
				DocumentDAMLink::getExternalDocId,
				this::compareExternalDocument);
	}

	/**
	 * Compares only project ID, folder ID and push-through status. The getters are called
	 * directly, so neither argument may be null.
	 */
	default void compareProjectDoc(ProjectDoc obj1, ProjectDoc obj2) {
		if (!Objects.equals(obj1.getProjectID(), obj2.getProjectID())) {
			handleProjectDifference(obj1, obj2);
		}
		if (!Objects.equals(obj1.getFolderID(), obj2.getFolderID())) {
			handleFolderDifference(obj1, obj2);
		}
		if (obj1.getPushThroughStatus() != obj2.getPushThroughStatus()) {
			handlePushThroughStatusDifference(obj1, obj2);
		}
	}

	/**
	 * Checks each DocVersion field in a fixed order and calls a separate handler for each
	 * mismatch, so several handlers can fire for one pair. The attribute list is compared last.
	 */
	default void compareDocVersion(DocVersion obj1, DocVersion obj2) {

		// Document ID goes through StringUtils.valueEquals, while the other object fields use
		// Objects.equals, which is null-safe and treats two nulls as equal.
		if (!StringUtils.valueEquals(obj1.getDocumentID(), obj2.getDocumentID())) {
			handleDocumentDifference(obj1, obj2);
		}
		if (!Objects.equals(obj1.getEncodedName(), obj2.getEncodedName())) {
			handleEncodedNameDifference(obj1, obj2);
		}
		if (!Objects.equals(obj1.getAuthorID(), obj2.getAuthorID())) {
			handleAuthorDifference(obj1, obj2);
		}
		if (!Objects.equals(obj1.getDelegateID(), obj2.getDelegateID())) {
			handleDelegateDifference(obj1, obj2);
		}
		if (!Objects.equals(obj1.getComments(), obj2.getComments())) {
			handleCommentsDifference(obj1, obj2);
		}
		if (!Objects.equals(obj1.getCreatedDate(), obj2.getCreatedDate())) {
			handleCreatedDateDifference(obj1, obj2);
		}
		if (!Objects.equals(obj1.getAttributeCategoryID(), obj2.getAttributeCategoryID())) {
			handleAttributeCategoryDifference(obj1, obj2);
		}
		if (!Objects.equals(obj1.getROMD(), obj2.getROMD())) {
			handleROMDDifference(obj1, obj2);
		}
		// Version counter, PDF-for-proofing, file size, approval cycle, revision and the 3D-view
		// flag are compared with != on the getter results instead of Objects.equals.
		if (obj1.getVersionCounter() != obj2.getVersionCounter()) {
			handleVersionCounterDifference(obj1, obj2);
		}
		if (!Objects.equals(obj1.getDocTypeID(), obj2.getDocTypeID())) {
			handleDocumentTypeDifference(obj1, obj2);
		}
		if (!Objects.equals(obj1.getOrigFileName(), obj2.getOrigFileName())) {
			handleOriginalFileNameDifference(obj1, obj2);
		}
		if (!Objects.equals(obj1.getSourceID(), obj2.getSourceID())) {
			handleSourceDifference(obj1, obj2);
		}
		if (obj1.getPDFForProofing() != obj2.getPDFForProofing()) {
			handlePDFForProofingDifference(obj1, obj2);
		}
		if (obj1.getFileSize() != obj2.getFileSize()) {
			handleFileSizeDifference(obj1, obj2);
		}
		if (!Objects.equals(obj1.getApprovalStatus(), obj2.getApprovalStatus())) {
			handleApprovalStatusDifference(obj1, obj2);
		}
		if (obj1.getApprovalCycle() != obj2.getApprovalCycle()) {
			handleApprovalCycleDifference(obj1, obj2);
		}
		if (obj1.getRevision() != obj2.getRevision()) {
			handleRevisionDifference(obj1, obj2);
		}
		if (obj1.getHas3DView() != obj2.getHas3DView()) {
			handleHas3DViewDifference(obj1, obj2);
		}

		if (!Objects.equals(obj1.getROMDRemoteID(), obj2.getROMDRemoteID())) {
			handleROMDRemoteDifference(obj1, obj2);
		}

		// Attribute values are keyed by attribute ID for compareDocumentVersionAttribute. The
		// lists come straight from the getters, so a null or empty list is handled inside
		// CollectionUtils.compareCollections.
		List<DocVerAttrValue> dAttrs1 = obj1.getAttributeList();
		List<DocVerAttrValue> dAttrs2 = obj2.getAttributeList();

		CollectionUtils.compareCollections(dAttrs1, dAttrs2, BaseAttrValue::getAttributeID,
				this::compareDocumentVersionAttribute);
	}

	/**
	 * Hook that returns null for every source. Override it to supply the value compare checks
	 * before calling handleFileDifference.
	 */
	default String getFileHash(ProjectDocumentVersion source) {
		return null;
	}

	/**
	 * Hook that returns empty by default, so the document comparison receives null for both sides.
	 * Override it to expose the linked Document.
	 */
	default Optional<Document> getDocument(ProjectDocumentVersion source) {
		return Optional.empty();
	}

	/**
	 * Hook that returns empty by default, like getDocument, so external links only take part when
	 * it is overridden.
	 */
	default Optional<DocumentDAMLink> getExternalDocument(ProjectDocumentVersion source) {
		return Optional.empty();
	}

	/**
	 * Every handler below receives both whole objects rather than the two differing values, so it
	 * can read any field it needs to report.
	 */
	void handleProjectDifference(ProjectDoc projectDoc1, ProjectDoc projectDoc2);

	void handleFolderDifference(ProjectDoc projectDoc1, ProjectDoc projectDoc2);

	void handlePushThroughStatusDifference(ProjectDoc projectDoc1, ProjectDoc projectDoc2);

	void handleEncodedNameDifference(DocVersion docVersion1, DocVersion docVersion2);

	void handleAuthorDifference(DocVersion docVersion1, DocVersion docVersion2);

	void handleDelegateDifference(DocVersion docVersion1, DocVersion docVersion2);

	void handleDocumentDifference(DocVersion docVersion1, DocVersion docVersion2);

	void handleCommentsDifference(DocVersion docVersion1, DocVersion docVersion2);

	void handleCreatedDateDifference(DocVersion docVersion1, DocVersion docVersion2);

	void handleAttributeCategoryDifference(DocVersion docVersion1, DocVersion docVersion2);

	void handleROMDDifference(DocVersion docVersion1, DocVersion docVersion2);

	void handleVersionCounterDifference(DocVersion docVersion1, DocVersion docVersion2);

	void handleDocumentTypeDifference(DocVersion docVersion1, DocVersion docVersion2);

	void handleOriginalFileNameDifference(DocVersion docVersion1, DocVersion docVersion2);

	void handleSourceDifference(DocVersion docVersion1, DocVersion docVersion2);

	void handlePDFForProofingDifference(DocVersion docVersion1, DocVersion docVersion2);

	void handleFileSizeDifference(DocVersion docVersion1, DocVersion docVersion2);

	void handleApprovalStatusDifference(DocVersion docVersion1, DocVersion docVersion2);

	void handleApprovalCycleDifference(DocVersion docVersion1, DocVersion docVersion2);

	void handleRevisionDifference(DocVersion docVersion1, DocVersion docVersion2);

	void handleHas3DViewDifference(DocVersion docVersion1, DocVersion docVersion2);

	/**
	 * Called from compare, not from compareDocVersion, and only after a file-hash mismatch.
	 */
	void handleFileDifference(DocVersion docVersion1, DocVersion docVersion2);

	void handleROMDRemoteDifference(DocVersion docVersion1, DocVersion docVersion2);

	/**
	 * Callbacks for keyed items take an Optional for each side, so an item that exists on only one
	 * side can be represented.
	 */
	void compareDocumentVersionAttribute(Optional<DocVerAttrValue> attr1,
			Optional<DocVerAttrValue> attr2);

	void compareDocument(Optional<Document> document1, Optional<Document> document2);

	void compareExternalDocument(Optional<DocumentDAMLink> externalDoc1,
			Optional<DocumentDAMLink> externalDoc2);
}
