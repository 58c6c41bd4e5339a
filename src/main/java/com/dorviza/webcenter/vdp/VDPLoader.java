package com.dorviza.webcenter.vdp;

import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.loader.IAttributeLoader;
import com.dorviza.webcenter.graph.loader.ICategoryLoader;
import com.dorviza.webcenter.graph.loader.IDocumentLoader;
import com.dorviza.webcenter.graph.loader.IDocumentVersionLoader;
import com.dorviza.webcenter.inject.loader.IDocumentVersionAttributeLoader;
import com.dorviza.webcenter.inject.loader.IProjectDocLoader;
import com.dorviza.webcenter.inject.loader.IVDPPermissionCheck;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.vdp.dto.IsOutdatedRequest;
import com.dorviza.webcenter.vdp.permission.VDPPermissionType;
import com.google.inject.Inject;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Loads a VDP artwork and the documents its VDP attributes reference, through the loaders the
 * injector binds (the application's or the workflow engine's). The artwork is only seen when it is
 * the project's version of its document and its folder may be viewed.
 */
public class VDPLoader {

	@Inject
	private IDocumentVersionLoader versionLoader;

	@Inject
	private IDocumentLoader documentLoader;

	@Inject
	private ICategoryLoader categoryLoader;

	@Inject
	private IAttributeLoader attributeLoader;

	@Inject
	private IDocumentVersionAttributeLoader attributeValueLoader;

	@Inject
	private IProjectDocLoader projectDocLoader;

	@Inject
	private IVDPPermissionCheck permissionCheck;

	/**
	 * The artwork with its dataset, fonts and assets as the options include them; empty when the
	 * artwork is not found in the project.
	 */
	public Optional<VDPGraph> buildGraph(String projectID, String artworkVersionID, VDPGraphOptions options) {
		Optional<DocVersion> artwork = projectDocLoader.loadByProjectIdAndVersionId(projectID, artworkVersionID)
				.filter(projectDoc -> canView(projectID, projectDoc.getFolderID()))
				.flatMap(projectDoc -> versionLoader.loadId(artworkVersionID));
		Optional<Document> artworkDocument = artwork.flatMap(version -> documentLoader.loadId(version.getDocumentID()));
		if (artworkDocument.isEmpty()) {
			return Optional.empty();
		}
		VDPGraph graph = new VDPGraph();
		EntityReference artworkRef = graph.addVersion(VDPUtils.ARTWORK_LABEL, artwork.get(), artworkDocument.get(), null);
		if (options.isDatasetIncluded()) {
			getDataSetAttribute(artworkVersionID).ifPresent(reference -> addReference(graph, artworkRef, reference, name -> VDPUtils.DATASET_LABEL));
		}
		for (DocumentReferenceAttributeView reference : getReferences(artworkVersionID, VDPUtils.VDP_ASSETS, VDPUtils::isVDPAssetsAttribute)) {
			addReference(graph, artworkRef, reference, name -> assetLabel(name, options));
		}
		return Optional.of(graph);
	}

	public Optional<String> findDocumentVersionByName(String projectID, String artworkVersionID, String name) {
		return findDocumentInfoByName(projectID, artworkVersionID, name).map(VDPDocumentVersionInfo::getDocumentVersionID);
	}

	/**
	 * The document of the artwork's graph with the name, ignoring case as the fonts archive is
	 * asked for as fonts.zip.
	 */
	public Optional<VDPDocumentVersionInfo> findDocumentInfoByName(String projectID, String artworkVersionID, String name) {
		return buildGraph(projectID, artworkVersionID, allIncluded()).flatMap(graph -> graph.getObjects(EntityTypes.documentVersion)
				.flatMap(version -> graph.getObjectByID(EntityTypes.document, version.getDocumentID())
						.filter(document -> document.getName() != null && document.getName().equalsIgnoreCase(name))
						.map(document -> new VDPDocumentVersionInfo(document.getObjectID(), version.getObjectID(), document.getName()))
						.stream())
				.findFirst());
	}

	public Optional<VDPDocumentVersionInfo> findDocumentVersionByNameInProject(String projectID, String documentName) {
		return projectDocLoader.loadByProjectIdAndName(projectID, documentName)
				.filter(projectDoc -> canView(projectID, projectDoc.getFolderID()))
				.map(projectDoc -> new VDPDocumentVersionInfo(projectDoc.getDocumentID(), projectDoc.getVersionID(), documentName));
	}

	/**
	 * True when the versions of the artwork's graph now differ from those the request names, or the
	 * artwork is no longer found.
	 */
	public boolean isOutdated(IsOutdatedRequest request) {
		Set<String> requested = request.getDocumentVersionIDs() == null ? Collections.emptySet() : new HashSet<>(request.getDocumentVersionIDs());
		return buildGraph(request.getProjectID(), request.getArtworkVersionID(), allIncluded())
				.map(graph -> !graph.getObjects(EntityTypes.documentVersion).map(DocVersion::getObjectID).collect(Collectors.toSet()).equals(requested))
				.orElse(true);
	}

	/**
	 * The upload target folder that the artwork's attribute category names; empty without one.
	 */
	public Optional<VDPUploadInfo> getUploadInfo(String artworkVersionID, String projectID) {
		return versionLoader.loadId(artworkVersionID)
				.flatMap(version -> categoryLoader.loadId(version.getAttributeCategoryID()))
				.flatMap(category -> new VDPCategoryParser().getUploadTargetFolderName(category.getCategoryXML()))
				.map(folderName -> new VDPUploadInfo(projectID, folderName));
	}

	public Optional<String> findFontLibraryDocumentVersionId(String projectID, String artworkVersionID) {
		VDPGraphOptions options = new VDPGraphOptions();
		options.includeFonts(true);
		return buildGraph(projectID, artworkVersionID, options)
				.flatMap(graph -> graph.graph().nodes().filter(ref -> VDPUtils.FONTS_LABEL.equals(ref.getKey())).findFirst())
				.map(EntityReference::getId);
	}

	public Optional<DocumentReferenceAttributeView> getDataSetAttribute(String artworkVersionID) {
		return getReferences(artworkVersionID, VDPUtils.VDP_DATASET_REFERENCE, VDPUtils::isVDPDatasetReferenceAttribute).stream().findFirst();
	}

	public Optional<DocumentReferenceAttributeView> getPreflightReportAttribute(String artworkVersionID) {
		return getReferences(artworkVersionID, VDPUtils.VDP_PREFLIGHT_REPORT, VDPUtils::isVDPPreflightReportAttribute).stream().findFirst();
	}

	/**
	 * The document references the artwork version holds in the named attribute, in their stored
	 * order; none when the attribute is not defined as the check wants or the version has no value.
	 */
	private List<DocumentReferenceAttributeView> getReferences(String versionID, String attributeName, Predicate<Attribute> attributeCheck) {
		return attributeLoader.loadKey(attributeName)
				.filter(attributeCheck)
				.flatMap(attribute -> attributeValueLoader.findDocAttributeValue(versionID, attribute.getObjectID()))
				.filter(value -> value.hasDocReferences())
				.<List<DocumentReferenceAttributeView>>map(value -> value.getDocReferences())
				.orElse(Collections.emptyList());
	}

	/**
	 * Adds the referenced version under the label its document's name gets; a null label, or a
	 * version or document that is not found, leaves it out.
	 */
	private void addReference(VDPGraph graph, EntityReference artworkRef, DocumentReferenceAttributeView reference, Function<String, String> labeler) {
		versionLoader.loadId(reference.getDocVersionID()).ifPresent(version -> documentLoader.loadId(version.getDocumentID()).ifPresent(document -> {
			String label = labeler.apply(document.getName());
			if (label != null) {
				graph.addVersion(label, version, document, artworkRef);
			}
		}));
	}

	/**
	 * Fonts when fonts are included, images and placed art when assets are; other files are no
	 * graph assets.
	 */
	private static String assetLabel(String name, VDPGraphOptions options) {
		if (name == null) {
			return null;
		}
		if (VDPUtils.isFontsFile.test(name)) {
			return options.areFontsIncluded() ? VDPUtils.FONTS_LABEL : null;
		}
		if (!options.areAssetsIncluded()) {
			return null;
		}
		if (VDPUtils.isImageFile.test(name)) {
			return VDPUtils.IMAGE_LABEL;
		}
		return VDPUtils.isPlacedArtFile.test(name) ? VDPUtils.PLACED_ART_LABEL : null;
	}

	private boolean canView(String projectID, String folderID) {
		return (permissionCheck.getFolderPermission(projectID, folderID).getFlags() & VDPPermissionType.VIEW.getFlag()) != 0;
	}

	private static VDPGraphOptions allIncluded() {
		VDPGraphOptions options = new VDPGraphOptions();
		options.includeDataset(true);
		options.includeFonts(true);
		options.includeAssets(true);
		return options;
	}
}
