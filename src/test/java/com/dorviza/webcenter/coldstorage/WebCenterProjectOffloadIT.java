package com.dorviza.webcenter.coldstorage;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dorviza.wcr.sso.mgmt.AdminLogin;
import com.dorviza.webcenter.archive.WebCenterColdStorageTM;
import com.dorviza.webcenter.archive.WebCenterProjectOffloadTM;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.src.root.ProfileDefaultTM;
import com.dorviza.webcenter.src.root.projectcenter.ProjectCenter;

import java.sql.Connection;
import java.sql.PreparedStatement;

import org.junit.jupiter.api.Test;

/**
 * Against the started program, with project offloading allowed (the setting saved, the server's
 * feature flags refreshed as the web tier does): of three projects last changed two hours ago, the
 * two archived ones leave the live tables through the offloader and its table indexers, their
 * history lands in the archive database; the active one is not selected and stays.
 */
class WebCenterProjectOffloadIT {

	private static final String PROJECT = "SELECT count(*) FROM Projects WHERE Id = ?";

	@Test
	void archivedProjectsLeaveTheLiveTables() throws Exception {
		String key = AdminLogin.key();
		String n = String.valueOf(System.nanoTime());
		String[] projects = { HistoryData.project(key, "Offload A " + n, HistoryData.ARCHIVED),
				HistoryData.project(key, "Offload B " + n, HistoryData.ARCHIVED), HistoryData.project(key, "Offload C " + n, HistoryData.ACTIVE) };
		try (Connection db = HistoryData.database();
				PreparedStatement update = db.prepareStatement("UPDATE Projects SET Last_Modified = DATEADD(HOUR, -2, Last_Modified) WHERE Id = ?")) {
			for (String project : projects) {
				HistoryData.upload(project);
				update.setString(1, project);
				update.executeUpdate();
			}
		}
		ProfileDefaultTM profileDefaults = RemoteBeanFinder.findException(ProfileDefaultTM.class);
		ProjectCenter projectCenter = RemoteBeanFinder.findException(ProjectCenter.class);
		profileDefaults.update(key, "WC_ALLOW_PROJECT_OFFLOADING", "1");
		try (AutoCloseable admin = AdminLogin.asAdmin()) {
			assertEquals("1", projectCenter.loadProfileDefaultFlags().get("WC_ALLOW_PROJECT_OFFLOADING"));
			RemoteBeanFinder.findException(WebCenterProjectOffloadTM.class).triggerOffloadAction();
			for (int i = 0; i < 60 && HistoryData.count(PROJECT, projects[0]) + HistoryData.count(PROJECT, projects[1]) > 0; i++) {
				Thread.sleep(1000);
			}
			assertEquals(0, HistoryData.count(PROJECT, projects[0]) + HistoryData.count(PROJECT, projects[1]));
			assertEquals(0, HistoryData.liveHistory(projects[0]) + HistoryData.liveHistory(projects[1]));
			assertEquals(1, HistoryData.count(PROJECT, projects[2]));

			WebCenterColdStorageTM coldStorage = RemoteBeanFinder.findException(WebCenterColdStorageTM.class);
			assertEquals(1, coldStorage.loadProjectHistory(HistoryData.projectFilter(projects[0], null)).getTotalAmount());
			assertEquals(1, coldStorage.loadProjectHistory(HistoryData.projectFilter(projects[1], null)).getTotalAmount());
		} finally {
			profileDefaults.update(key, "WC_ALLOW_PROJECT_OFFLOADING", "0");
			projectCenter.loadProfileDefaultFlags();
		}
	}
}
