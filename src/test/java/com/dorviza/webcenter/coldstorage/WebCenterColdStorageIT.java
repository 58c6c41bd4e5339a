package com.dorviza.webcenter.coldstorage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.wcr.sso.mgmt.AdminLogin;
import com.dorviza.webcenter.archive.WebCenterArchiveTM;
import com.dorviza.webcenter.archive.WebCenterColdStorageTM;
import com.dorviza.webcenter.archive.dto.ToggleArchiveRequest;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserTM;
import com.dorviza.webcenter.src.root.view.ProjectHistoryView;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Against the started program: the history of two projects, dated a month back (a document upload
 * in each, and in the second a task event of an operator ADMIN created, whom the archive database's
 * Users table does not hold, written into the database: no task type is seeded to make a task),
 * moves to the archive database and is browsed there through the project, document and task
 * history searchers; an age of zero days is refused, an unknown project name finds nothing.
 */
class WebCenterColdStorageIT {

	@Test
	void oldHistoryOfTwoProjectsMovesToTheArchiveAndIsBrowsedThere() throws Exception {
		String key = AdminLogin.key();
		String n = String.valueOf(System.nanoTime());
		String first = HistoryData.project(key, "History A " + n, HistoryData.ACTIVE);
		HistoryData.upload(first);
		String second = HistoryData.project(key, "History B " + n, HistoryData.ACTIVE);
		String secondDocument = HistoryData.upload(second);
		User operator = new User();
		operator.setName("OP" + n);
		operator.setLastName("Operator");
		operator.setEmail("op" + n + "@example.com");
		operator.setPassword("Secret-" + n);
		operator = RemoteBeanFinder.findException(UserTM.class).save(key, operator);
		String task = "00001_09" + n.substring(n.length() - 8);
		try (Connection db = HistoryData.database();
				PreparedStatement insert = db.prepareStatement("INSERT INTO Project_History (Id, Project_id, Event_id, Operator_id, Event_Date, New_Value, Task_ID)"
						+ " VALUES (?, ?, '00001_0000000012', ?, CURRENT_TIMESTAMP, 'Review', ?)")) {
			insert.setString(1, task);
			insert.setString(2, second);
			insert.setString(3, operator.getObjectID());
			insert.setString(4, task);
			insert.executeUpdate();
		}
		HistoryData.dateHistoryBack(30, first, second);

		WebCenterColdStorageTM coldStorage = RemoteBeanFinder.findException(WebCenterColdStorageTM.class);
		try (AutoCloseable admin = AdminLogin.asAdmin()) {
			assertTrue(coldStorage.isArchiveAvailable());
			assertThrows(WebCenterRemoteException.class, () -> coldStorage.archiveProjectHistory(0));
			assertTrue(coldStorage.archiveProjectHistory(7) >= 3);
			assertEquals(0, HistoryData.liveHistory(first) + HistoryData.liveHistory(second));

			assertTrue(RemoteBeanFinder.findException(WebCenterArchiveTM.class).toggleArchiveBrowsing(ToggleArchiveRequest.of(true)));
			List<ProjectHistoryView> projectHistory = coldStorage.loadProjectHistory(HistoryData.projectFilter(first, null)).getResults();
			assertEquals(1, projectHistory.size());
			assertTrue(projectHistory.get(0).isArchived());
			assertEquals(1, coldStorage.loadDocumentHistory(HistoryData.filter(secondDocument)).getTotalAmount());
			List<ProjectHistoryView> taskHistory = coldStorage.loadTaskHistory(HistoryData.filter(task)).getResults();
			assertEquals(operator.getObjectID(), taskHistory.get(0).getHistory().getOperator().getOperatorId());
			assertEquals(0, coldStorage.loadProjectHistory(HistoryData.projectFilter(null, "No project " + n)).getTotalAmount());
		}
	}
}
