/*
 * Drives a running deployment through remote beans, with ADMIN's session throughout. It first
 * turns on auto-naming for the "Other" type of a fresh project and saves that setting, then
 * uploads two files and reads back their names and the second file's history. The setting lives on
 * the server, so it has to be saved before the uploads for them to be named, and the upload order
 * decides which document gets which number. Last, a writer opened with a random key is expected to
 * throw.
 */
package com.dorviza.webcenter.eventbus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.wcr.sso.mgmt.AdminLogin;
import com.dorviza.webcenter.JobFixtures;
import com.dorviza.webcenter.history.HistoryTM;
import com.dorviza.webcenter.history.filter.HistoryFilter;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.src.root.DocAutoNameTM;
import com.dorviza.webcenter.src.root.DocTypeAutonaming;
import com.dorviza.webcenter.src.root.DocVersionPair;
import com.dorviza.webcenter.src.root.DocWriter;
import com.dorviza.webcenter.src.root.DocumentMgrTM;
import com.dorviza.webcenter.src.root.Project;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/**
 * Runs against the deployment that wildfly/start.sh brought up: a project names its "Other"
 * documents NOTE-[ID:3]; each upload's event reaches the auto-naming watcher, which gives the
 * document the next number once the upload is committed, and the history watcher, which records
 * the upload. A stream opened with a made-up session uploads nothing.
 */
class EventBusIT {

	@Test
	void anUploadsEventReachesTheAutoNamingAndHistoryWatchers() throws Exception {
		String key = AdminLogin.key();
		Project project = JobFixtures.project(key, "EventBus");
		DocAutoNameTM autoNames = RemoteBeanFinder.findException(DocAutoNameTM.class);
		// The project's auto-name settings come back one per document type; orElseThrow fails the
		// test if the new project has none for the Other type.
		DocTypeAutonaming other = autoNames.findByProjectID(key, project.getObjectID()).stream()
				.filter(setting -> JobFixtures.OTHER_DOC_TYPE.equals(setting.getDocTypeID())).findFirst().orElseThrow();
		// Together with the prefix and a counter length of 3, this is expected to name documents
		// NOTE-001, NOTE-002 and so on, keeping the uploaded file's extension.
		other.setAutoNameOption(1);
		other.setPrefix("NOTE-");
		other.setCounterLength(3);
		autoNames.save(key, other);

		// The first upload takes counter 1 and the second takes counter 2, as the name assertions
		// below check.
		DocVersionPair first = JobFixtures.upload(key, project.getObjectID(), "minutes.txt", "one");
		DocVersionPair second = JobFixtures.upload(key, project.getObjectID(), "agenda.txt", "two");

		DocumentMgrTM documents = RemoteBeanFinder.findException(DocumentMgrTM.class);
		assertEquals("NOTE-001.txt", documents.findById(key, first.getDocID()).getName());
		assertEquals("NOTE-002.txt", documents.findById(key, second.getDocID()).getName());
		// History is filtered to the second document only, and the test reads the first result as
		// that document's upload entry.
		var history = RemoteBeanFinder.findException(HistoryTM.class).loadDocumentHistory(key,
				new HistoryFilter(null, null, null, null, "0", "50", second.getDocID(), List.of(2, 3, 4, 6), null), false);
		assertEquals("00001_0000000006", history.getResults().get(0).getHistory().getEventID());
		assertTrue(history.getResults().get(0).getHistory().getNewValue().contains("was added"));

		DocWriter writer = RemoteBeanFinder.findException(DocWriter.class);
		// A random UUID is no session, so open is expected to throw before anything is written.
		assertThrows(WebCenterRemoteException.class,
				() -> writer.open(UUID.randomUUID().toString(), project.getObjectID(), null, JobFixtures.OTHER_DOC_TYPE, null, false));
	}
}
