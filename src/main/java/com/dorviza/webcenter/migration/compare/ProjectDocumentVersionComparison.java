/*
 * Compares two project document versions, which combine a project-document link and a document
 * version, and records the differences by key. Scalar handlers report IDs and properties from
 * either the ProjectDoc or the DocVersion part, while properties such as author, comments and
 * dates are left out. Two nested collections hold sub-results: one list for per-attribute
 * comparisons keyed by attribute ID, and one for the owning document keyed by its name. The lookup
 * methods reach the file pointer, document and external document through the entity graph of the
 * compared object.
 */
package com.dorviza.webcenter.migration.compare;

import com.dorviza.webcenter.comparator.ProjectDocumentVersionComparator;
import com.dorviza.webcenter.comparator.data.ProjectDocumentVersion;
import com.dorviza.webcenter.filestore.FilePointer;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.migration.compare.data.DifferenceCollection;
import com.dorviza.webcenter.src.dam.DocumentDAMLink;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.Optional;

public class ProjectDocumentVersionComparison extends ConfigWithSubListsComparison<ProjectDocumentVersion>
		implements ProjectDocumentVersionComparator {

	/**
	 * Includes DOCUMENT_ATTRIBUTES, the name under which the constructor creates the attribute
	 * sub-list, alongside the scalar keys.
	 */
	public static final Collection<String> fields = ImmutableList.copyOf(new String[] {
			"PROJECT",
			"FOLDER",
			"PUSH_THROUGH_STATUS",
			"DOCUMENT",
			"FILE",
			"CATEGORY",
			"DOCUMENT_TYPE",
			"ORIGINAL_FILENAME",
			"SOURCE",
			"PDF_PROOFING",
			"FILE_SIZE",
			"APPROVAL_CYCLE",
			"REVISION",
			"HAS_3DVIEW",
			"DOCUMENT_ATTRIBUTES"
	});

	/**
	 * Sub-list for attribute comparisons, filled by compareDocumentVersionAttribute.
	 */
	private final DifferenceCollection documentVersionAttributeDifferences;
	/**
	 * Nested collection for the owning document, filled by compareDocument.
	 */
	private final DifferenceCollection documentDifferences;

	public ProjectDocumentVersionComparison(ProjectDocumentVersion source, ProjectDocumentVersion target) {
		super(source, target);
		// The attribute list takes its keys from DocumentVersionAttributeComparison.fields.
		this.documentVersionAttributeDifferences = createListCollection("DOCUMENT_ATTRIBUTES", DocumentVersionAttributeComparison.fields);
		// Reuses the DOCUMENT key, which handleDocumentDifference also records a document ID
		// under; addLocalResults(false) is set on the builder before the collection is taken out.
		this.documentDifferences = createCollection(EntityType.DOCUMENT, "DOCUMENT", DocumentComparison.fields)
				.addLocalResults(false)
				.getCollection();
	}

	@Override
	public String getFileHash(ProjectDocumentVersion source) {
		// Follows the file-pointer edges out of the document version and takes the hash of the
		// first one found; with no pointer the result is null rather than an empty value.
		return outgoing(source, source.getDocumentVersion(), EntityTypes.filePointer)
				.findFirst()
				.map(FilePointer::getFileHash)
				.orElse(null);
	}

	@Override
	public Optional<Document> getDocument(ProjectDocumentVersion source) {
		// Empty when the source has no graph or the graph holds no document with the project
		// link's document ID.
		return getGraph(source).flatMap(g -> g.getByID(EntityType.DOCUMENT, source.getProjectDoc().getDocumentID()));
	}

	@Override
	public Optional<DocumentDAMLink> getExternalDocument(ProjectDocumentVersion source) {
		// Takes the first external-document edge from the version, or empty when there is no graph
		// or no such edge.
		return getGraph(source).flatMap(g -> g.outgoing(source.getDocumentVersion(), EntityTypes.externalDocument).findFirst());
	}

	@Override
	public void handleDocumentDifference(DocVersion obj1, DocVersion obj2) {
		addDifference("DOCUMENT", obj1.getDocumentID(), obj2.getDocumentID());
	}

	@Override
	public void handleProjectDifference(ProjectDoc obj1, ProjectDoc obj2) {
		addDifference("PROJECT", obj1.getProjectID(), obj2.getProjectID());
	}

	@Override
	public void handleFolderDifference(ProjectDoc obj1, ProjectDoc obj2) {
		addDifference("FOLDER", obj1.getFolderID(), obj2.getFolderID());
	}

	@Override
	public void handlePushThroughStatusDifference(ProjectDoc obj1, ProjectDoc obj2) {
		addDifference("PUSH_THROUGH_STATUS", obj1.getPushThroughStatus(), obj2.getPushThroughStatus());
	}

	@Override
	public void handleEncodedNameDifference(DocVersion obj1, DocVersion obj2) {
		// not compared
	}

	@Override
	public void handleAuthorDifference(DocVersion obj1, DocVersion obj2) {
		// not compared
	}

	@Override
	public void handleDelegateDifference(DocVersion obj1, DocVersion obj2) {
		// not compared
	}

	@Override
	public void handleCommentsDifference(DocVersion obj1, DocVersion obj2) {
		// not compared
	}

	@Override
	public void handleCreatedDateDifference(DocVersion obj1, DocVersion obj2) {
		// not compared
	}

	@Override
	public void handleAttributeCategoryDifference(DocVersion obj1, DocVersion obj2) {
		addDifference("CATEGORY", obj1.getAttributeCategoryID(), obj2.getAttributeCategoryID());
	}

	@Override
	public void handleROMDDifference(DocVersion obj1, DocVersion obj2) {
		// not compared
	}

	@Override
	public void handleVersionCounterDifference(DocVersion obj1, DocVersion obj2) {
		// not compared
	}

	@Override
	public void handleDocumentTypeDifference(DocVersion obj1, DocVersion obj2) {
		addDifference("DOCUMENT_TYPE", obj1.getDocTypeID(), obj2.getDocTypeID());
	}

	@Override
	public void handleOriginalFileNameDifference(DocVersion obj1, DocVersion obj2) {
		addDifference("ORIGINAL_FILENAME", obj1.getOrigFileName(), obj2.getOrigFileName());
	}

	@Override
	public void handleSourceDifference(DocVersion obj1, DocVersion obj2) {
		addDifference("SOURCE", obj1.getSourceID(), obj2.getSourceID());
	}

	@Override
	public void handlePDFForProofingDifference(DocVersion obj1, DocVersion obj2) {
		addDifference("PDF_PROOFING", obj1.getPDFForProofing(), obj2.getPDFForProofing());
	}

	@Override
	public void handleFileSizeDifference(DocVersion obj1, DocVersion obj2) {
		addDifference("FILE_SIZE", obj1.getFileSize(), obj2.getFileSize());
	}

	@Override
	public void handleApprovalStatusDifference(DocVersion obj1, DocVersion obj2) {
		// only the approval cycle is compared
	}

	@Override
	public void handleApprovalCycleDifference(DocVersion obj1, DocVersion obj2) {
		addDifference("APPROVAL_CYCLE", obj1.getApprovalCycle(), obj2.getApprovalCycle());
	}

	@Override
	public void handleRevisionDifference(DocVersion obj1, DocVersion obj2) {
		addDifference("REVISION", obj1.getRevision(), obj2.getRevision());
	}

	@Override
	public void handleHas3DViewDifference(DocVersion obj1, DocVersion obj2) {
		addDifference("HAS_3DVIEW", obj1.getHas3DView(), obj2.getHas3DView());
	}

	@Override
	public void handleFileDifference(DocVersion obj1, DocVersion obj2) {
		// The same placeholder is passed for both sides, so the FILE entry carries equal values
		// and the binary content is not compared here.
		addDifference("FILE", "BINARY_DATA", "BINARY_DATA");
	}

	@Override
	public void handleROMDRemoteDifference(DocVersion obj1, DocVersion obj2) {
      // not compared
	}

	@Override
	public void compareDocumentVersionAttribute(Optional<DocVerAttrValue> obj1, Optional<DocVerAttrValue> obj2) {
		// Either side may be empty; the attribute ID is passed as the key and
		// DocumentVersionAttributeComparison::new as the factory for the nested comparison.
		addDifference(documentVersionAttributeDifferences, obj1, obj2, DocumentVersionAttributeComparison::new,
            BaseAttrValue::getAttributeID);
	}

	@Override
	public void compareExternalDocument(Optional<DocumentDAMLink> source, Optional<DocumentDAMLink> target) {
		// not compared
	}

	@Override
	public void compareDocument(Optional<Document> obj1, Optional<Document> obj2) {
		// Same pattern for the owning document, keyed by document name rather than ID.
		addDifference(documentDifferences, obj1, obj2, DocumentComparison::new, Document::getName);
	}
}
