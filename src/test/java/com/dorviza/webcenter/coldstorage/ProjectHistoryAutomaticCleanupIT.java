package com.dorviza.webcenter.coldstorage;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dorviza.wcr.sso.mgmt.AdminLogin;
import com.dorviza.webcenter.archive.WebCenterColdStorageTM;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.src.root.ProfileDefaultTM;
import com.dorviza.webcenter.src.root.projectcenter.ProjectCenter;

import org.junit.jupiter.api.Test;

/**
 * Against the started program: with the clean-up settings saved (every two seconds, history older
 * than a week) and the clean-up rescheduled as the web tier does after saving them, the bean's
 * timer moves the month-old history of two projects to the archive database; the settings are
 * switched off again afterwards.
 */
class ProjectHistoryAutomaticCleanupIT {

	@Test
	void theTimerMovesOldHistoryToTheArchive() throws Exception {
		String key = AdminLogin.key();
		String n = String.valueOf(System.nanoTime());
		String first = HistoryData.project(key, "Clean-up A " + n, HistoryData.ACTIVE);
		String second = HistoryData.project(key, "Clean-up B " + n, HistoryData.ACTIVE);
		HistoryData.upload(first);
		HistoryData.upload(second);
		HistoryData.dateHistoryBack(30, first, second);

		ProfileDefaultTM profileDefaults = RemoteBeanFinder.findException(ProfileDefaultTM.class);
		ProjectCenter projectCenter = RemoteBeanFinder.findException(ProjectCenter.class);
		profileDefaults.update(key, "PROJECT_HISTORY_OFFLOAD_SCHEDULE", "*/2 * * * * *");
		profileDefaults.update(key, "PROJECT_HISTORY_OFFLOAD_MINIMUM_AGE_DAYS", "7");
		try {
			projectCenter.rescheduleCleanup();
			for (int i = 0; i < 30 && HistoryData.liveHistory(first) + HistoryData.liveHistory(second) > 0; i++) {
				Thread.sleep(1000);
			}
			assertEquals(0, HistoryData.liveHistory(first) + HistoryData.liveHistory(second));
			try (AutoCloseable admin = AdminLogin.asAdmin()) {
				WebCenterColdStorageTM coldStorage = RemoteBeanFinder.findException(WebCenterColdStorageTM.class);
				assertEquals(1, coldStorage.loadProjectHistory(HistoryData.projectFilter(first, null)).getTotalAmount());
				assertEquals(1, coldStorage.loadProjectHistory(HistoryData.projectFilter(second, null)).getTotalAmount());
			}
		} finally {
			profileDefaults.update(key, "PROJECT_HISTORY_OFFLOAD_MINIMUM_AGE_DAYS", "-1");
			projectCenter.rescheduleCleanup();
		}
	}
}
