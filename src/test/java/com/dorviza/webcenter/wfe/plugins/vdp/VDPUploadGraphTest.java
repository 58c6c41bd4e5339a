/*
 * Builds a VDP graph for an artwork version through a VDPLoader that Guice wires to in-memory
 * loaders over one shared InMemoryModel. It then zips the graph with ZipUploadEntity and queries
 * the loader directly. The constructor fills the model: a project listing only the artwork, a
 * category whose XML defines an upload doc source with target folder Uploads, and two reference
 * attributes on the artwork. One attribute refers to data.csv as dataset; the other refers to
 * photo.jpg, Fonts.zip and notes.txt as assets. Each test builds its own loader with a permission
 * check, so the same model is read both with the workflow check and with one that yields default
 * permissions.
 */
package com.dorviza.webcenter.wfe.plugins.vdp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.IMemoryModel;
import com.dorviza.webcenter.graph.InMemoryModel;
import com.dorviza.webcenter.graph.loader.IAttributeLoader;
import com.dorviza.webcenter.graph.loader.ICategoryLoader;
import com.dorviza.webcenter.graph.loader.IDocumentLoader;
import com.dorviza.webcenter.graph.loader.IDocumentVersionLoader;
import com.dorviza.webcenter.graph.loader.memory.InMemoryAttributeLoader;
import com.dorviza.webcenter.graph.loader.memory.InMemoryCategoryLoader;
import com.dorviza.webcenter.graph.loader.memory.InMemoryDocumentLoader;
import com.dorviza.webcenter.graph.loader.memory.InMemoryDocumentVersionLoader;
import com.dorviza.webcenter.graph.loader.memory.InMemoryProjectDocLoader;
import com.dorviza.webcenter.inject.loader.IDocumentVersionAttributeLoader;
import com.dorviza.webcenter.inject.loader.IProjectDocLoader;
import com.dorviza.webcenter.inject.loader.IVDPPermissionCheck;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.vdp.VDPGraph;
import com.dorviza.webcenter.vdp.VDPGraphOptions;
import com.dorviza.webcenter.vdp.VDPLoader;
import com.dorviza.webcenter.vdp.VDPUploadInfo;
import com.dorviza.webcenter.vdp.VDPUtils;
import com.dorviza.webcenter.vdp.dto.IsOutdatedRequest;
import com.dorviza.webcenter.vdp.permission.VDPPermission;
import com.dorviza.webcenter.wfe.plugins.vdp.injection.VDPWorkflowPermissionCheck;
import com.dorviza.webcenter.wfe.plugins.vdp.upload.ZipUploadEntity;
import com.google.inject.AbstractModule;
import com.google.inject.Guice;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;

/**
 * The VDP upload of an artwork: the loader builds its graph from the artwork's VDP attributes and
 * the upload entity zips every document of it.
 */
class VDPUploadGraphTest {
	/**
	 * version() derives each document id by replacing an id's first character with "D", so
	 * ARTWORK's document is D0001_0000000010.
	 */
	private static final String PROJECT = "00001_0000000001";
	private static final String ARTWORK = "00001_0000000010";
	private static final String DATASET = "00001_0000000020";
	private static final String IMAGE = "00001_0000000030";
	private static final String FONTS = "00001_0000000040";
	private static final String NOTES = "00001_0000000050";

	/**
	 * Every loader built in this instance reads this model; JUnit creates a new instance per test
	 * method, so each test starts from the constructor's model.
	 */
	private final InMemoryModel model = new InMemoryModel();
	private final Project project = new Project();

	VDPUploadGraphTest() {
		project.setObjectID(PROJECT);
		project.setName("project");
		model.addObject(project);
		DocVersion artwork = version(ARTWORK, "artwork.pdf");
		// Only the artwork is put in the project's document list; the other versions are added to
		// the model and reached through the artwork's attributes.
		project.getDocumentList().add(projectDoc(artwork));
		Category category = new Category();
		category.setObjectID("00001_0000000005");
		category.setName("vdp");
		// The doc source VDP_ASSETS_Default with operation upload and target folder Uploads is
		// what getUploadInfo later reports as VDPUploadInfo(PROJECT, "Uploads").
		category.setCategoryXML(("<attributeCategory><docSourcesGallery><docSources><name>VDP_ASSETS_Default</name>"
				+ "<dls><operation>upload</operation><targetFolder>Uploads</targetFolder></dls></docSources></docSourcesGallery></attributeCategory>")
				.getBytes(StandardCharsets.UTF_8));
		model.addObject(category);
		artwork.setAttributeCategoryID(category.getObjectID());
		// The reference values carry attribute ids; the attribute loader bound below finds a
		// version's value by comparing those ids.
		artwork.getAttributeList().add(references(attribute("00001_0000000100", VDPUtils.VDP_DATASET_REFERENCE), DATASET));
		// notes.txt is listed here among the assets, yet the expected zip below holds only
		// photo.jpg and Fonts.zip of the three.
		artwork.getAttributeList().add(references(attribute("00001_0000000101", VDPUtils.VDP_ASSETS), IMAGE, FONTS, NOTES));
		version(DATASET, "data.csv");
		version(IMAGE, "photo.jpg");
		version(FONTS, "Fonts.zip");
		version(NOTES, "notes.txt");
	}

	@Test
	void uploadZipsTheArtworkWithItsDatasetFontsAndGraphics() throws Exception {
		// orElseThrow fails the test if the loader returns no graph for the artwork.
		VDPGraph graph = loader(new VDPWorkflowPermissionCheck()).buildGraph(PROJECT, ARTWORK, all()).orElseThrow();

		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		// The callback writes one empty entry named after each document it is given, so the entry
		// names alone show which documents the entity visited; the version and handler arguments
		// go unused.
		new ZipUploadEntity(ARTWORK, graph, (version, document, zipOut, handler) -> {
			zipOut.putNextEntry(new ZipEntry(document.getName()));
			zipOut.closeEntry();
		}).writeTo(zip);

		Set<String> names = new TreeSet<>();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip.toByteArray()))) {
			for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
				names.add(entry.getName());
			}
		}
		// Four names are expected: the artwork, the dataset, the image and the font library, with
		// notes.txt absent.
		assertEquals(Set.of("artwork.pdf", "data.csv", "photo.jpg", "Fonts.zip"), names);
		// The dataset found from the artwork is the data.csv version the dataset attribute refers
		// to.
		assertEquals(DATASET, graph.findDataset(ARTWORK).orElseThrow().getId());
	}

	@Test
	void optionsAndNamesPickTheReferencedDocuments() {
		VDPLoader loader = loader(new VDPWorkflowPermissionCheck());
		// Only includeFonts is set on fresh options, so the dataset and the other assets are left
		// out.
		VDPGraphOptions fontsOnly = new VDPGraphOptions();
		fontsOnly.includeFonts(true);
		VDPGraph graph = loader.buildGraph(PROJECT, ARTWORK, fontsOnly).orElseThrow();
		assertTrue(graph.findDataset(ARTWORK).isEmpty());
		// With fonts alone the graph counts two document versions, and findDataset finds nothing.
		assertEquals(2, graph.getObjectCount(EntityTypes.documentVersion));

		// The font library lookup and the lookup by VDPUtils.FONTS_FILE both land on the Fonts.zip
		// version.
		assertEquals(FONTS, loader.findFontLibraryDocumentVersionId(PROJECT, ARTWORK).orElseThrow());
		assertEquals(FONTS, loader.findDocumentVersionByName(PROJECT, ARTWORK, VDPUtils.FONTS_FILE).orElseThrow());
		assertEquals(DATASET, loader.getDataSetAttribute(ARTWORK).orElseThrow().getDocVersionID());
		// No preflight report attribute was added to the artwork, so this lookup is empty.
		assertTrue(loader.getPreflightReportAttribute(ARTWORK).isEmpty());
		// The upload target pairs the project with the targetFolder from the category XML.
		assertEquals(new VDPUploadInfo(PROJECT, "Uploads"), loader.getUploadInfo(ARTWORK, PROJECT).orElseThrow());
	}

	@Test
	void outdatedWhenTheGraphChangedOrTheArtworkIsNotSeen() {
		VDPLoader loader = loader(new VDPWorkflowPermissionCheck());
		// The artwork, dataset, image and font library: the same four documents the full zip
		// holds.
		List<String> current = List.of(ARTWORK, DATASET, IMAGE, FONTS);
		// The same ids for the same project count as up to date.
		assertFalse(loader.isOutdated(new IsOutdatedRequest(PROJECT, ARTWORK, current)));
		// A list missing the image and the font library counts as outdated.
		assertTrue(loader.isOutdated(new IsOutdatedRequest(PROJECT, ARTWORK, List.of(ARTWORK, DATASET))));
		// A project id with no project in the model makes the request outdated even with the right
		// ids.
		assertTrue(loader.isOutdated(new IsOutdatedRequest("00001_0000000002", ARTWORK, current)));

		// Both permission methods return a default-constructed VDPPermission, and with it
		// buildGraph returns empty.
		VDPLoader noView = loader(new IVDPPermissionCheck() {
			public VDPPermission getFolderPermission(String projectID, String folderID) {
				return new VDPPermission();
			}

			public VDPPermission getProjectPermission(String projectID) {
				return new VDPPermission();
			}
		});
		assertTrue(noView.buildGraph(PROJECT, ARTWORK, all()).isEmpty());
	}

	/**
	 * Each call creates a new injector. The in-memory loaders are bound by class and built by
	 * Guice, while the model, operator, attribute lookup and permission check are bound to the
	 * instances given here.
	 */
	private VDPLoader loader(IVDPPermissionCheck permissions) {
		return Guice.createInjector(new AbstractModule() {
			@Override
			protected void configure() {
				bind(IMemoryModel.class).toInstance(model);
				bind(Operator.class).toInstance(new Operator("00001_0000000004"));
				bind(IDocumentVersionLoader.class).to(InMemoryDocumentVersionLoader.class);
				bind(IDocumentLoader.class).to(InMemoryDocumentLoader.class);
				bind(IAttributeLoader.class).to(InMemoryAttributeLoader.class);
				bind(ICategoryLoader.class).to(InMemoryCategoryLoader.class);
				bind(IProjectDocLoader.class).to(InMemoryProjectDocLoader.class);
				// Finds the version in the model and returns its first attribute value whose
				// attribute id equals the one asked for; an unknown version or attribute gives an
				// empty Optional.
				bind(IDocumentVersionAttributeLoader.class).toInstance((versionId, attributeId) -> model.<DocVersion>getByID(EntityType.DOCUMENT_VERSION, versionId)
						.flatMap(v -> v.getAttributeList().stream().filter(a -> attributeId.equals(a.getAttributeID())).findFirst()));
				bind(IVDPPermissionCheck.class).toInstance(permissions);
			}
		}).getInstance(VDPLoader.class);
	}

	/**
	 * Adds a document named after the file and its version, with an empty mutable attribute list,
	 * to the model; the document name is what the zip entries show.
	 */
	private DocVersion version(String id, String name) {
		Document document = new Document();
		document.setObjectID("D" + id.substring(1));
		document.setName(name);
		model.addObject(document);
		DocVersion version = new DocVersion();
		version.setObjectID(id);
		version.setDocumentID(document.getObjectID());
		version.setAttributeList(new ArrayList<>());
		model.addObject(version);
		return version;
	}

	/**
	 * Places the version in folder 00001_0000000003 of PROJECT under its own document and version
	 * ids.
	 */
	private ProjectDoc projectDoc(DocVersion version) {
		ProjectDoc doc = new ProjectDoc();
		doc.setProjectID(PROJECT);
		doc.setDocumentID(version.getDocumentID());
		doc.setVersionID(version.getObjectID());
		doc.setFolderID("00001_0000000003");
		return doc;
	}

	/**
	 * Adds the attribute to the model and returns it; its id becomes the attribute id of the value
	 * references() builds.
	 */
	private Attribute attribute(String id, String name) {
		Attribute attribute = new Attribute();
		attribute.setObjectID(id);
		attribute.setName(name);
		attribute.setUnitTypeID("00001_0000000022");
		model.addObject(attribute);
		return attribute;
	}

	/**
	 * Builds one attribute value with a document reference per version id, in the given order.
	 */
	private static DocVerAttrValue references(Attribute attribute, String... versionIds) {
		DocVerAttrValue value = new DocVerAttrValue();
		value.setAttributeID(attribute.getObjectID());
		for (String versionId : versionIds) {
			DocumentReferenceAttributeView reference = new DocumentReferenceAttributeView();
			reference.setDocVersionID(versionId);
			value.addDocReference(reference);
		}
		return value;
	}

	/**
	 * Options with the dataset, fonts and assets all included, used wherever the full graph is
	 * needed.
	 */
	private static VDPGraphOptions all() {
		VDPGraphOptions options = new VDPGraphOptions();
		options.includeDataset(true);
		options.includeFonts(true);
		options.includeAssets(true);
		return options;
	}
}
