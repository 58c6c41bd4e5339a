package com.dorviza.webcenter.vdp;

import com.dorviza.webcenter.graph.EdgeType;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.ResolvedEntityGraph;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;

import java.util.ArrayList;
import java.util.Optional;

/**
 * The graph of a VDP artwork: its version and the versions it references (dataset, fonts,
 * assets), each with its document. Filled as the dependency indexer fills a resolved graph: a node
 * per version and per document, the version linked to its document and the artwork to each
 * referenced version over a DOC_REF edge, and the objects kept per entity type. A version node's
 * key is its VDP label (VDPUtils.ARTWORK_LABEL, DATASET_LABEL, FONTS_LABEL, IMAGE_LABEL,
 * PLACED_ART_LABEL).
 */
public class VDPGraph extends ResolvedEntityGraph {
	private static final long serialVersionUID = 1L;

	/**
	 * Adds the version under the label with its document, and links it from the source version
	 * when one is given. The stored version node is returned.
	 */
	public EntityReference addVersion(String label, DocVersion version, Document document, EntityReference source) {
		EntityReference versionRef = graph().addNode(new EntityReference(label, EntityType.DOCUMENT_VERSION, version.getObjectID()));
		if (!getObjectByID(EntityTypes.documentVersion, version.getObjectID()).isPresent()) {
			map().computeIfAbsent(EntityType.DOCUMENT_VERSION, t -> new ArrayList<>()).add(version);
		}
		EntityReference documentRef = EntityTypes.document.reference(document);
		graph().addEdge(versionRef, documentRef);
		if (!getObjectByID(EntityTypes.document, document.getObjectID()).isPresent()) {
			map().computeIfAbsent(EntityType.DOCUMENT, t -> new ArrayList<>()).add(document);
		}
		if (source != null) {
			graph().addEdge(source, versionRef, EdgeType.DOC_REF);
		}
		return versionRef;
	}

	/**
	 * The dataset version the artwork version references, empty if the graph holds none.
	 */
	public Optional<EntityReference> findDataset(String artworkVersionId) {
		return graph().getNode(EntityType.DOCUMENT_VERSION, artworkVersionId)
				.flatMap(artwork -> graph().outgoing(artwork)
						.filter(ref -> VDPUtils.DATASET_LABEL.equals(ref.getKey()))
						.findFirst());
	}
}
