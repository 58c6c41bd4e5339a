package com.dorviza.webcenter.graph.saver;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.filestore.FilePointer;
import com.dorviza.webcenter.graph.DependencyImporter;
import com.dorviza.webcenter.graph.EdgeType;
import com.dorviza.webcenter.graph.EntityEdge;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.importer.ImportData;
import com.dorviza.webcenter.graph.importer.ImportEvent;
import com.dorviza.webcenter.graph.loader.IFilePointerLoader;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.util.Optional;

/**
 * Interface to create and save document versions
 */
public interface IDocumentVersionSaver extends IEntitySaver<DocVersion> {

	@Override
	default DocVersion insertPlaceholder(EntityReference ref, Optional<DocVersion> sourceData) throws Exception {
		// Document versions cannot be placeholders; callers must import the real version.
		throw new UnsupportedOperationException("Cannot create a placeholder for a DocumentVersion");
	}

	/**
	 * A new, empty document version; the data comes from updateDocVersionFromSourceData.
	 */
	default DocVersion createEmpty(EntityReference ref, Optional<DocVersion> sourceData) {
		return EntityTypes.documentVersion.newInstance();
	}

	/**
	 * Fills a new document version with the data of the source version. It starts without an
	 * approval cycle or status, and its version counter and revision follow the mapped target
	 * document when that is known (see updateVersion).
	 */
	default void updateDocVersionFromSourceData(DocVersion data, DocVersion sourceData, DependencyImporter importer) {
		data.setDocumentID(sourceData.getDocumentID());
		data.setDocTypeID(sourceData.getDocTypeID());
		data.setEncodedName(sourceData.getEncodedName());
		data.setOrigFileName(sourceData.getOrigFileName());
		data.setFileSize(sourceData.getFileSize());
		data.setComments(sourceData.getComments());
		data.setCreatedDate(sourceData.getCreatedDate());
		data.setAttributeCategoryID(sourceData.getAttributeCategoryID());
		data.setAttributeList(sourceData.getAttributeList());
		data.setHas3DView(sourceData.getHas3DView());
		data.setPDFForProofing(sourceData.getPDFForProofing());
		data.setSourceID(sourceData.getSourceID());
		data.setApprovalCycle((short) -1);
		data.setApprovalStatus(null);
		importer.tryGetTargetObject(EntityTypes.document, sourceData.getDocumentID())
				.map(ImportData::getData)
				.ifPresent(document -> updateVersion(data, null, document));
	}

	/**
	 * Tests if the imported document version needs a new version, i.e. if the file contents differ or cannot be compared
	 * @param sourceReference Source reference of the document version
	 * @param existing Existing document version
	 * @param importer Dependency importer
	 * @return true if new version of document
	 */
	default boolean isUpversion(EntityReference sourceReference, DocVersion existing, DependencyImporter importer) {
		// If there is no remoteID, then there is no file pointer
		if (!IdGenerator.isIDFormat(existing.getDocumentDataRemoteID())) {
			return true;
		}

		// STEP 1: Get the source hash
		Optional<String> sourceHash = importer.getSourceGraph().outgoingEdges(sourceReference)
				.filter(l -> (l.getTarget().getType() == EntityType.FILE_POINTER) && (l.getTypes().isEmpty() || l.getTypes().contains(EdgeType.FILE)))
				.map(EntityEdge::getTarget)
				.findFirst()
				.flatMap(ref -> importer.tryGetSourceObject(EntityTypes.filePointer, ref.getId()))
				.map(FilePointer::getFileHash)
				.filter(StringUtils::checkForValue);

		if (!sourceHash.isPresent()) {
			return true;
		}

		// STEP 2: Retrieve the target hash
		Optional<String> targetHash = importer
				.getInstance(IFilePointerLoader.class)
				.loadId(existing.getDocumentDataRemoteID())
				.map(FilePointer::getFileHash)
				.filter(StringUtils::checkForValue);

		if (!targetHash.isPresent()) {
			return true; // If the hash is not available, treat the contents as changed.
		}

		// STEP 3: compare the hashes
		return !sourceHash.get().equals(targetHash.get());
	}

	/**
	 * Only reports an INFO event, and only when a listener is present; creating the version
	 * happens elsewhere.
	 */
	default void onUpversion(EntityReference sourceReference, DependencyImporter importer) {
		importer.getImportListener().ifPresent(l -> l.onEvent(ImportEvent.INFO, sourceReference, "Document file contents have been changed, creating a new version"));
	}

	/**
	 * Updates the version number of the document according to the existing found version
	 * @param data Document version data
	 * @param existing Existing document version, {@code null} if not found
	 * @param document Findable document, required if {@code existing} is null
	 */
	default void updateVersion(DocVersion data, DocVersion existing, Document document) {
		// With no existing version, the counter follows the document's last index, e.g. last 4
		// gives 5; the short cast wraps past 32767. Otherwise the counter and revision are copied
		// from the existing version.
		if (existing == null) {
			data.setVersionCounter((short) (document.getLastVersionIndex() + 1));
			data.setRevision(document.getLastRevision());
		} else {
			data.setVersionCounter(existing.getVersionCounter());
			data.setRevision(existing.getRevision());
		}
	}
}
