/*
 * Drives the document beans remotely through RemoteBeanFinder, with projects and uploads made by
 * the ProjectDocuments helpers and content read back with its readAll. The stateful readers and
 * writers are used in order: open, then setDocProperties or write, then getResult or read, and the
 * writers are closed by try-with-resources. Names that must not clash between runs carry
 * System.nanoTime or SearchFixtures.unique. Beans that take a session key get AdminLogin.key; the
 * registration option and regeneration request beans take none and run inside AdminLogin.asAdmin.
 * Regeneration requests run in the background, so that test polls for their end.
 */
package com.dorviza.webcenter.document;

import static com.dorviza.webcenter.document.ProjectDocuments.project;
import static com.dorviza.webcenter.document.ProjectDocuments.readAll;
import static com.dorviza.webcenter.document.ProjectDocuments.upload;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.wcr.sso.mgmt.AdminLogin;
import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.document.DocTaskRegenerationRequest.RequestStatus;
import com.dorviza.webcenter.filereader.DocReader;
import com.dorviza.webcenter.filereader.DocumentThumbnailReader;
import com.dorviza.webcenter.filewriter.CheckinWriter;
import com.dorviza.webcenter.filewriter.DocWriter;
import com.dorviza.webcenter.search12.SearchFixtures;
import com.dorviza.webcenter.search12.SearchFixtures.CategoryAttribute;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocTaskRegenerationRequestTM;
import com.dorviza.webcenter.src.root.DocVersionPair;
import com.dorviza.webcenter.src.root.DocumentMgrTM;
import com.dorviza.webcenter.src.root.PageListTM;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.RegistrationOptionTM;
import com.dorviza.webcenter.src.root.view.PageListPageDocVersionView;
import com.dorviza.webcenter.src.util.ArchiveGenerator;
import com.dorviza.webcenter.src.util.AttrValuesContainer;
import com.dorviza.webcenter.src.util.DocArchive;
import com.dorviza.webcenter.upload.InstantUploadChunk;
import com.dorviza.webcenter.upload.InstantUploadCompleted;
import com.dorviza.webcenter.upload.InstantUploadTM;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/**
 * Runs against the deployment that wildfly/start.sh brought up, with ADMIN's session: two files go
 * into a project (one with the thumbnail an upload page sends in its document archive), one is
 * checked out and a new version checked in, both versions read back (a reader opened again reads
 * the newly opened file from its start), the documents are copied and
 * moved to another project and one is deleted; a project id that names no project is refused.
 * Two instant uploads (the upload page's chunks) each have their own id and folder: clearing one
 * leaves the other, which becomes a document; an empty instant upload id uploads as usual. A
 * version's comment, type and attribute values are saved. Registration options are created and
 * updated (one sent with no priority moves to the last slot, leaving no gap), and the default
 * preview parameters read.
 * The page records of JDF page lists are made and built, and regeneration requests run to their end.
 */
class DocumentsIT {

	/**
	 * Document type id that the version-fields test sets by hand and that createPageListRecords is
	 * expected to give a page-list version.
	 */
	private static final String PAGE_LIST = "00001_0000000014";

	/**
	 * Encodes a 40 by 30 RGB image whose pixels are all zero as PNG bytes. The bytes are compared
	 * exactly with what the thumbnail and copy readers return.
	 */
	private static byte[] png() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	/** The document archive of an image with itself as its thumbnail. */
	private static byte[] archiveWithThumbnail(byte[] image) throws Exception {
		// The image is written twice, as the data file and as the thumbnail. ArchiveGenerator
		// writes the archive into the same directory and returns its path, and the archive's bytes
		// are what the upload sends.
		Path dir = Files.createTempDirectory("documents-it");
		Path data = Files.write(dir.resolve("label.png"), image);
		Path thumbnail = Files.write(dir.resolve("thumbnail.png"), image);
		DocArchive archive = new DocArchive();
		archive.setDataDoc(data.toString(), "label.png");
		archive.setOriginalDiskName("label.png");
		archive.setThumbnailDoc(thumbnail.toString());
		ArchiveGenerator generator = new ArchiveGenerator();
		generator.setArchiveDir(dir.toFile());
		return Files.readAllBytes(Path.of(generator.generate(archive)));
	}

	/**
	 * Each call fetches a new reader, opens the version and reads it to the end.
	 */
	private static byte[] read(String key, String versionID) throws Exception {
		DocReader reader = RemoteBeanFinder.findException(DocReader.class);
		reader.open(key, versionID);
		return readAll(reader);
	}

	/**
	 * Collects the document object ids of a project's version views into a set, so the checks
	 * ignore list order.
	 */
	private static Set<String> documentsOf(DocumentMgrTM documents, String key, Project project) {
		return documents.loadDocVersionViewListByProjectId(key, project.getObjectID(), false).stream()
				.map(view -> view.getDoc().getObjectID()).collect(Collectors.toSet());
	}

	@Test
	void documentsAreUploadedVersionedReadCopiedMovedAndDeleted() throws Exception {
		String key = AdminLogin.key();
		DocumentMgrTM documents = RemoteBeanFinder.findException(DocumentMgrTM.class);
		Project source = project(key, "documents source");
		Project target = project(key, "documents target");
		byte[] image = png();
		DocVersionPair text = upload(key, source.getObjectID(), "notes.txt", "first".getBytes());
		// Unlike the plain upload above, this one sends the archive bytes through the overload
		// with a document type id and a trailing flag. The data document inside the archive
		// becomes the version's content, which the copy check below reads back.
		DocVersionPair label = upload(key, source.getObjectID(), "label.png", "00001_0000000013", archiveWithThumbnail(image), true);
		assertEquals(Set.of(text.getDocID(), label.getDocID()), documentsOf(documents, key, source));

		// The document is checked out first; the CheckinWriter then opens on it, takes the new
		// bytes, and getResult gives the new version's id.
		documents.checkout(key, text.getDocID());
		String second;
		try (CheckinWriter checkin = RemoteBeanFinder.findException(CheckinWriter.class)) {
			checkin.open(key, text.getDocID(), "second version", List.of(source.getObjectID()), false, false, false, null);
			checkin.setDocProperties(key, new UploadDocProperties("notes.txt", "notes.txt"));
			checkin.write("second".getBytes());
			second = checkin.getResult(null);
		}
		List<DocVersion> versions = documents.loadVersionList(key, text.getDocID());
		// Versions are listed oldest first, with counters 1 and 2.
		assertEquals(List.of(text.getVersionID(), second), versions.stream().map(DocVersion::getObjectID).toList());
		assertEquals(List.of((short) 1, (short) 2), versions.stream().map(DocVersion::getVersionCounter).toList());
		assertArrayEquals("first".getBytes(), read(key, text.getVersionID()));
		assertArrayEquals("second".getBytes(), read(key, second));
		// One reader, opened twice. 1 << 20 is a limit of 1,048,576 bytes, far above the 5-byte
		// content, so the first read returns it whole; the reopen on the second version then reads
		// "second" from its start.
		DocReader reader = RemoteBeanFinder.findException(DocReader.class);
		reader.open(key, text.getVersionID());
		assertArrayEquals("first".getBytes(), reader.read(1 << 20));
		reader.open(key, second);
		assertArrayEquals("second".getBytes(), readAll(reader));

		// The thumbnail is read two ways, from the document object and from the document id. Both
		// return exactly the PNG bytes packed as the thumbnail.
		try (DocumentThumbnailReader thumbnails = RemoteBeanFinder.findException(DocumentThumbnailReader.class)) {
			assertArrayEquals(image, thumbnails.openAndRead(key, documents.findById(key, label.getDocID()), 1 << 20));
			thumbnails.open(key, label.getDocID());
			assertArrayEquals(image, thumbnails.read(1 << 20));
		}

		// The copy gets a new name in the target project and returns new document and version ids;
		// its content is the label image.
		DocVersionPair copy = documents.copyDocToProject(key, target.getObjectID(), null, label.getDocID(), label.getVersionID(),
				"label copy.png", null, false, false);
		documents.moveDocFromProjectToProject(key, source.getObjectID(), target.getObjectID(), null, text.getDocID());
		// The moved document keeps its id in the target, beside the copy.
		assertEquals(Set.of(copy.getDocID(), text.getDocID()), documentsOf(documents, key, target));
		assertArrayEquals(image, read(key, copy.getVersionID()));

		// With text moved away and label removed, the source project lists nothing.
		documents.removeDocFromProject(key, source.getObjectID(), label.getDocID());
		assertEquals(Set.of(), documentsOf(documents, key, source));

		// A project id that names no project is refused on upload.
		assertThrows(WebCenterRemoteException.class,
				() -> upload(key, "00001_9999999999", "lost.txt", "lost".getBytes()));
	}

	/**
	 * Two versions saved with a new comment and type read back changed, then with only an attribute
	 * value changed read back with it; a save with a key that is no session is refused.
	 */
	@Test
	void versionFieldsAndAttributesAreSaved() throws Exception {
		String key = AdminLogin.key();
		DocumentMgrTM documents = RemoteBeanFinder.findException(DocumentMgrTM.class);
		Project project = project(key, "version fields");
		// A uniquely named text attribute, so runs do not meet attributes from earlier runs.
		CategoryAttribute colour = SearchFixtures.textAttribute(key, SearchFixtures.unique("colour"));
		for (String name : List.of("red.txt", "blue.txt")) {
			// Each document is created with the colour attribute set to "red".
			String id = SearchFixtures.document(key, project.getObjectID(), name, colour, "red");
			DocVersion version = documents.findDocVersionById(key, id);
			version.setComments("checked " + name);
			version.setDocTypeID(PAGE_LIST);
			// Saved, then read back fresh, so the check sees what was stored rather than the local
			// object.
			documents.save(key, version);
			version = documents.findDocVersionById(key, id);
			assertEquals(List.of("checked " + name, PAGE_LIST), List.of(version.getComments(), version.getDocTypeID()));

			// Takes the first attribute value, which is the only attribute the document was
			// created with. It sets the file name as its value, attaches the list to the version
			// and saves again; the reload shows the name.
			List<DocVerAttrValue> values = documents.loadAttributeByCategory(key, version.getDocumentID(), id);
			values.getFirst().setStringValue(name);
			version.setAttributeList(values);
			documents.save(key, version);
			assertEquals(name, documents.loadAttributeByCategory(key, version.getDocumentID(), id).getFirst().getValueAsString());
		}
		// A third document without any attribute, which the save below tries to change.
		DocVersion unsaved = documents.findDocVersionById(key, SearchFixtures.document(key, project.getObjectID(), "unsaved.txt", null, null));
		unsaved.setComments("saved without a session");
		// A random UUID is no session key, so the save is refused.
		assertThrows(WebCenterRemoteException.class, () -> documents.save(UUID.randomUUID().toString(), unsaved));
	}

	@Test
	void instantUploadsHaveTheirOwnFolders() throws Exception {
		String key = AdminLogin.key();
		InstantUploadTM uploads = RemoteBeanFinder.findException(InstantUploadTM.class);
		// Two ids asked for the same document type still differ.
		String first = uploads.getUniqueUploadID(key, ProjectDocuments.OTHER);
		String second = uploads.getUniqueUploadID(key, ProjectDocuments.OTHER);
		assertNotEquals(first, second);
		// Chunk numbers start at 1. The second upload gets two chunks, "kept " and "chunks", which
		// join in number order.
		uploads.uploadChunk(key, new InstantUploadChunk(first, 1, "lost".getBytes()));
		uploads.uploadChunk(key, new InstantUploadChunk(second, 1, "kept ".getBytes()));
		uploads.uploadChunk(key, new InstantUploadChunk(second, 2, "chunks".getBytes()));

		// Resetting the first upload removes its chunk while the second upload's chunk 2 remains.
		uploads.resetUpload(key, first);
		assertFalse(uploads.uploadChunkExists(key, new InstantUploadChunk(first, 1, null)));
		assertTrue(uploads.uploadChunkExists(key, new InstantUploadChunk(second, 2, null)));
		// Completion names the upload, its chunk count of 2 and the extension.
		uploads.uploadCompleted(key, new InstantUploadCompleted(second, 2, "txt"));
		Project project = project(key, "instant uploads");
		AttrValuesContainer attributes = new AttrValuesContainer();
		// With the instantUploadID property set, the writer takes its content from the completed
		// upload. Nothing is written, yet the version reads "kept chunks".
		attributes.putProperty("instantUploadID", second);
		DocVersionPair document;
		try (DocWriter writer = RemoteBeanFinder.findException(DocWriter.class)) {
			writer.open(key, project.getObjectID(), null, ProjectDocuments.OTHER, null, false, attributes);
			writer.setDocProperties(key, new UploadDocProperties("kept.txt", "kept.txt"));
			document = writer.getResult();
		}
		assertArrayEquals("kept chunks".getBytes(), read(key, document.getVersionID()));
		// An empty instantUploadID makes the writer take the bytes given to write, as in a plain
		// upload.
		attributes.putProperty("instantUploadID", "");
		try (DocWriter writer = RemoteBeanFinder.findException(DocWriter.class)) {
			writer.open(key, project.getObjectID(), null, ProjectDocuments.OTHER, null, false, attributes);
			writer.setDocProperties(key, new UploadDocProperties("plain.txt", "plain.txt"));
			writer.write("plain".getBytes());
			document = writer.getResult();
		}
		assertArrayEquals("plain".getBytes(), read(key, document.getVersionID()));

		// Chunks for an upload id that was never handed out are refused.
		assertThrows(WebCenterRemoteException.class, () -> uploads.uploadChunk(key, new InstantUploadChunk("no-such-upload", 1, "x".getBytes())));
	}

	/**
	 * The nanoTime suffix keeps the name unique. The "pagefolder" metadata is the key that shows
	 * up in the default preview parameters checked later.
	 */
	private static RegistrationOption option(String name, String extensions) {
		RegistrationOption option = new RegistrationOption();
		option.setName(name + " " + System.nanoTime());
		option.setDocTypeId(ProjectDocuments.OTHER);
		option.setExtensions(extensions);
		option.setMetadata("pagefolder");
		return option;
	}

	@Test
	void registrationOptionsAreCreatedAndUpdated() throws Exception {
		// These beans take no session key, so the admin login is held for the whole block and
		// closed at its end.
		try (AutoCloseable admin = AdminLogin.asAdmin()) {
			RegistrationOptionTM options = RemoteBeanFinder.findException(RegistrationOptionTM.class);
			RegistrationOption text = options.createRegistrationOption(option("text", "txt"));
			RegistrationOption csv = options.createRegistrationOption(option("csv", "csv"));
			// Each new option takes the slot right after the previous one.
			assertEquals(text.getPriority() + 1, csv.getPriority());
			csv.setExtensions("csv, tsv");
			options.updateRegistrationOption(csv, new HistoryVersionComment("tab separated too"));
			assertEquals("csv, tsv", options.getAllRegistrationOptions().stream()
					.filter(option -> option.getObjectID().equals(csv.getObjectID())).findFirst().orElseThrow().getExtensions());
			// Sent with no priority, text moves to the last slot and csv closes the slot it left.
			short textSlot = text.getPriority();
			// Priority 0 means none. If text sat at slot n and csv at n + 1, after this update csv
			// is at n and text holds the highest slot.
			text.setPriority((short) 0);
			options.updateRegistrationOption(text, new HistoryVersionComment("last"));
			Map<String, Short> slots = options.getAllRegistrationOptions().stream()
					.collect(Collectors.toMap(RegistrationOption::getObjectID, RegistrationOption::getPriority));
			assertEquals(textSlot, slots.get(csv.getObjectID()));
			assertEquals(Collections.max(slots.values()), slots.get(text.getObjectID()));
			// The expected preview parameters are a JSON object with pagefolder as its key and an
			// empty value.
			assertEquals("{\"pagefolder\":\"\"}", options.getDefaultOBGEPreviewParameters());

			// An option with empty metadata is refused on creation.
			RegistrationOption empty = option("empty", "txt");
			empty.setMetadata("");
			assertThrows(WebCenterRemoteException.class, () -> options.createRegistrationOption(empty));
		}
	}

	/**
	 * Builds a JDF ticket with one PageList whose PageData entries get PageIndex 0, 1, 2 and so
	 * on, with the labels in the order given. Its Comment text "page list" becomes the version
	 * comment the page-list test expects.
	 */
	private static String jdf(String... labels) {
		StringBuilder jdf = new StringBuilder("<JDF xmlns=\"http://www.CIP4.org/JDFSchema_1_1\" ID=\"n1\" Type=\"Product\" Status=\"Waiting\" Version=\"1.3\">"
				+ "<Comment>page list</Comment><ResourcePool><PageList ID=\"PL1\" Class=\"Parameter\" Status=\"Available\">");
		for (int i = 0; i < labels.length; i++) {
			jdf.append("<PageData PageIndex=\"").append(i).append("\" PageLabel=\"").append(labels[i]).append("\"/>");
		}
		return jdf.append("</PageList></ResourcePool></JDF>").toString();
	}

	/**
	 * The page records of three JDF page lists (one of a single page) are made and built, their
	 * versions saved with the page-list type, the ticket's comment and their page count; an empty
	 * version id is refused.
	 */
	@Test
	void pageListRecordsAreMadeAndBuilt() throws Exception {
		String key = AdminLogin.key();
		PageListTM pageLists = RemoteBeanFinder.findException(PageListTM.class);
		Project project = project(key, "page lists");
		// Lists of 3, 2 and 1 pages, uploaded as list3.jdf, list2.jdf and list1.jdf.
		for (List<String> labels : List.of(List.of("i", "ii", "iii"), List.of("A", "B"), List.of("solo"))) {
			DocVersionPair list = upload(key, project.getObjectID(), "list" + labels.size() + ".jdf", jdf(labels.toArray(String[]::new)).getBytes());
			// createPageListRecords reports success with true.
			assertTrue(pageLists.createPageListRecords(key, list.getVersionID()));
			DocVersion version = RemoteBeanFinder.findException(DocumentMgrTM.class).findDocVersionById(key, list.getVersionID());
			// After the records are made, the version has the page-list type and the JDF Comment
			// as its comments.
			assertEquals(List.of(PAGE_LIST, "page list"), List.of(version.getDocTypeID(), version.getComments()));
			// buildPageList gives an untyped list, so each entry is cast to its view to read the
			// page name. The names must come back in label order.
			List<String> pages = ((List<?>) pageLists.buildPageList(key, list.getDocID())).stream()
					.map(page -> ((PageListPageDocVersionView) page).getPageListPageProperties().getPageName()).toList();
			assertEquals(labels, pages);
			// The version's page count equals the number of PageData entries.
			assertEquals(labels.size(), pageLists.loadPageListDocVersionProperties(key, list.getVersionID()).getVersionNrPages());
		}
		// An empty version id is refused.
		assertThrows(WebCenterRemoteException.class, () -> pageLists.createPageListRecords(key, ""));
	}

	/** Two regeneration requests run to their end; a request of no documents is refused. */
	@Test
	void regenerationRequestsRunToTheirEnd() throws Exception {
		try (AutoCloseable admin = AdminLogin.asAdmin()) {
			DocTaskRegenerationRequestTM requests = RemoteBeanFinder.findException(DocTaskRegenerationRequestTM.class);
			// The nanoTime prefix picks out this run's requests among all those the bean lists.
			String prefix = "REGEN" + System.nanoTime();
			for (String name : List.of(prefix + "A", prefix + "B")) {
				DocTaskRegenerationRequest request = new DocTaskRegenerationRequest();
				request.setName(name);
				// Each request claims two documents; the refused request below sets none.
				request.setDocumentCount(2);
				requests.createRegenerationRequest(request);
			}
			Set<RequestStatus> statuses = Set.of();
			// Polls once a second, at most 60 times, until the set of this run's statuses is
			// exactly COMPLETED. One request still open adds a second status and keeps the loop
			// going.
			for (int i = 0; i < 60 && !statuses.equals(Set.of(RequestStatus.COMPLETED)); i++) {
				Thread.sleep(1000);
				statuses = requests.getAllRegenerationRequests().stream().filter(r -> r.getName().startsWith(prefix))
						.map(DocTaskRegenerationRequest::getStatus).collect(Collectors.toSet());
			}
			// If the minute runs out, this fails and shows the last statuses seen.
			assertEquals(Set.of(RequestStatus.COMPLETED), statuses);

			// A request that names no documents is refused on creation.
			DocTaskRegenerationRequest empty = new DocTaskRegenerationRequest();
			empty.setName(prefix + "C");
			assertThrows(WebCenterRemoteException.class, () -> requests.createRegenerationRequest(empty));
		}
	}
}
