/*
 * Three integration tests each create their own project through fixtures and change it or its
 * documents through remote beans found with RemoteBeanFinder. Each then queries HistoryTM for that
 * project's records. The tests share only the type list and the events helper, so they can run in
 * any order. Assertions find records by event ID and by the text of their new value, not by
 * position.
 */
package com.dorviza.webcenter.history;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.wcr.sso.mgmt.AdminLogin;
import com.dorviza.webcenter.JobFixtures;
import com.dorviza.webcenter.history.filter.HistoryFilter;
import com.dorviza.webcenter.history.filter.ProjectHistoryFilter;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionPair;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentMgrTM;
import com.dorviza.webcenter.src.root.PerspectiveStatusMgrTM;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectTM;
import com.dorviza.webcenter.src.root.view.HistoryRecordView;
import com.dorviza.webcenter.src.root.view.ProjectHistoryView;
import com.dorviza.webcenter.textcontent.ContentFixture;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * Runs against the deployment that wildfly/start.sh brought up: ADMIN renames a project and
 * changes the description of a document uploaded into it; the history watcher has written both,
 * which the history bean, the project bean and the Excel export's event names read back. Two
 * perspective downloads, one by ADMIN and one without a log-in, are written to the project's history.
 * A document reference dropped from a document's attribute is written as deleted.
 */
class AuditHistoryIT {

	/**
	 * Every history filter below is given these nine type codes, 0 to 8, so the queries differ
	 * only in the project or document they name.
	 */
	private static final List<Integer> ALL_EVENT_TYPES = List.of(0, 1, 2, 3, 4, 5, 6, 7, 8);

	/**
	 * Reduces history views to their event IDs in list order, keeping duplicates, so assertions
	 * can compare them as lists or as sets.
	 */
	private static List<String> events(List<? extends HistoryRecordView> views) {
		return views.stream().map(v -> v.getHistory().getEventID()).collect(Collectors.toList());
	}

	@Test
	void aProjectsAndADocumentsChangesAreReadBackAsHistory() throws Exception {
		String key = AdminLogin.key();
		ProjectTM projects = RemoteBeanFinder.findException(ProjectTM.class);
		Project project = JobFixtures.project(key, "Audit");
		String oldName = project.getName();
		project.setName(oldName + "-renamed");
		projects.save(key, project);

		// The upload goes into the renamed project, so its records belong to the project's history
		// as well as to the document's.
		DocVersionPair doc = JobFixtures.upload(key, project.getObjectID(), "audit.txt", "first version");
		DocumentMgrTM documents = RemoteBeanFinder.findException(DocumentMgrTM.class);
		Document document = documents.findById(key, doc.getDocID());
		document.setDescription("checked by the audit");
		documents.save(key, document);

		HistoryTM history = RemoteBeanFinder.findException(HistoryTM.class);
		List<ProjectHistoryView> projectHistory = history.loadProjectHistory(key,
				new ProjectHistoryFilter(null, null, null, null, "0", "50", project.getObjectID(), ALL_EVENT_TYPES, null, null), false).getResults();
		// the description change, the upload and the rename (stamped within the same second, so in no
		// fixed order among each other)
		assertTrue(events(projectHistory).containsAll(List.of("00001_0000000029", "00001_0000000006", "00001_0000000027")));
		// Beyond its ID, the rename record must carry the new name, in quotes, inside its new
		// value.
		assertTrue(projectHistory.stream().filter(v -> "00001_0000000027".equals(v.getHistory().getEventID()))
				.anyMatch(v -> v.getHistory().getNewValue().contains("renamed to \"" + oldName + "-renamed\"")));

		var documentHistory = history.loadDocumentHistory(key,
				new HistoryFilter(null, null, null, null, "0", "50", doc.getDocID(), ALL_EVENT_TYPES, null), false);
		// Exactly two records belong to the document; the rename appears only in the project's
		// history.
		assertEquals(2, documentHistory.getTotalAmount());
		// Comparing as sets ignores order, which records stamped in the same second leave open.
		assertEquals(Set.of("00001_0000000029", "00001_0000000006"), Set.copyOf(events(documentHistory.getResults())));

		// the project bean lists the same records
		List<String> listed = events(projects.loadProjectHistory(key, project.getObjectID(), null, null, true));
		List<String> read = events(projectHistory);
		// Both lists are sorted before comparing because the two beans need not return records in
		// the same order. Duplicates still count, so each record must appear equally often in
		// both.
		Collections.sort(listed);
		Collections.sort(read);
		assertEquals(read, listed);

		HistoryExcelTM excel = RemoteBeanFinder.findException(HistoryExcelTM.class);
		// The Excel export turns an event ID into a language key name; this ID maps to the
		// upload's key.
		assertEquals("EVENT_DOCUMENT_UPLOAD", excel.getHistoryEventLangString(key, "00001_0000000006"));

		// a document's history is read for one document only
		assertThrows(WebCenterRemoteException.class, () -> history.loadDocumentHistory(key,
				new HistoryFilter(null, null, null, null, "0", "50", null, ALL_EVENT_TYPES, null), false));
	}

	@Test
	void aDocumentReferenceDroppedFromADocumentsAttributeIsWrittenToTheHistory() throws Exception {
		ContentFixture fixture = ContentFixture.admin();
		String projectId = fixture.project("References");
		String referred = fixture.upload(projectId, ContentFixture.OTHER, "referred.txt", "referred".getBytes()).getVersionID();
		// The nanosecond suffix gives the attribute a name no earlier run on the same deployment
		// has used, and the regex below finds its record by that name.
		String name = "REFS " + System.nanoTime();
		String attribute = fixture.attribute(name, "00001_0000000022");
		// The referring document is categorised with the new attribute holding the referred
		// version's ID as its value.
		String id = fixture.categorised(projectId, "referring.txt", Map.of(attribute, referred), Set.of(attribute));
		DocumentMgrTM documents = RemoteBeanFinder.findException(DocumentMgrTM.class);
		DocVersion version = documents.findDocVersionById(fixture.key, id);
		List<DocVerAttrValue> values = documents.loadAttributeByCategory(fixture.key, version.getDocumentID(), id);
		// Clearing the references of the first attribute value drops the link; the test relies on
		// that first value belonging to the referring attribute.
		values.getFirst().setDocReferences(null);
		version.setAttributeList(values);
		documents.save(fixture.key, version);

		List<ProjectHistoryView> projectHistory = RemoteBeanFinder.findException(HistoryTM.class).loadProjectHistory(fixture.key,
				new ProjectHistoryFilter(null, null, null, null, "0", "50", projectId, ALL_EVENT_TYPES, null, null), false).getResults();
		// (?s) lets .* span line breaks, and [^;]* keeps the match inside one entry, so "deleted;"
		// must follow this attribute's own new value. On failure the message lists every new value
		// read.
		assertTrue(projectHistory.stream().anyMatch(v -> v.getHistory().getNewValue().matches("(?s).*Attribute \"" + name + "\" new value: [^;]* deleted;.*")),
				projectHistory.stream().map(v -> v.getHistory().getNewValue()).toList().toString());
	}

	@Test
	void perspectiveDownloadsAreWrittenToTheProjectsHistory() throws Exception {
		String key = AdminLogin.key();
		String projectId = JobFixtures.project(key, "Perspectives").getObjectID();
		DocumentMgrTM documents = RemoteBeanFinder.findException(DocumentMgrTM.class);
		var front = documents.findDocVersionById(key, JobFixtures.upload(key, projectId, "front.txt", "front").getVersionID());
		var back = documents.findDocVersionById(key, JobFixtures.upload(key, projectId, "back.txt", "back").getVersionID());
		PerspectiveStatusMgrTM perspectives = RemoteBeanFinder.findException(PerspectiveStatusMgrTM.class);
		perspectives.writeAuthenticatedPerspectiveDownloadedHistory(key, front, "3D");
		// The unauthenticated writer gets an IP address in place of a session key, yet its record
		// still shows up in the project's history read with the admin key.
		perspectives.writeUnauthenticatedPerspectiveDownloadedHistory("127.0.0.1", back, "Flat");

		// Only records with this event ID are kept, and their new values are sorted so the order
		// of writing doesn't matter: "3D" sorts before "Flat" because the digit 3 comes before the
		// letter F.
		List<String> downloads = RemoteBeanFinder.findException(HistoryTM.class).loadProjectHistory(key,
				new ProjectHistoryFilter(null, null, null, null, "0", "50", projectId, ALL_EVENT_TYPES, null, null), false).getResults()
				.stream().filter(v -> "00001_0000000238".equals(v.getHistory().getEventID())).map(v -> v.getHistory().getNewValue()).sorted().toList();
		assertEquals(List.of("Perspective \"3D\" was downloaded for \"front.txt\" (" + front.getObjectID() + ")",
				"Perspective \"Flat\" was downloaded for \"back.txt\" (" + back.getObjectID() + ")"), downloads);

		// A key that names no session is refused with a remote exception instead of writing a
		// record.
		assertThrows(WebCenterRemoteException.class, () -> perspectives.writeAuthenticatedPerspectiveDownloadedHistory("not-a-session", front, "3D"));
	}
}
