package com.dorviza.webcenter.notificationcenter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.wcr.sso.mgmt.AdminLogin;
import com.dorviza.webcenter.JobFixtures;
import com.dorviza.webcenter.downloadas.DownloadAsTM;
import com.dorviza.webcenter.downloadpresets.DownloadPresetsData;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.src.root.DocVersionPair;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/**
 * Runs against the deployment that wildfly/start.sh brought up: ADMIN asks for two documents in
 * another format; no cloud converts them, so the conversion service's answers carry no output and
 * the notification-centre watcher stores a failure notification for ADMIN for each. ADMIN lists
 * them, marks one read and has the other left unread; a made-up session lists nothing and marks
 * nothing displayed.
 */
class NotificationCenterIT {

	private static DocVersionPair failedConversion(String key, String projectId, String fileName) throws Exception {
		DocVersionPair doc = JobFixtures.upload(key, projectId, fileName, "artwork");
		DownloadAsTM downloadAs = RemoteBeanFinder.findException(DownloadAsTM.class);
		DownloadPresetsData preset = new DownloadPresetsData();
		preset.setName("Web PDF");
		preset.setFormat(".pdf");
		// the request is refused without a cloud, but its status is kept for the answer
		assertThrows(WebCenterRemoteException.class,
				() -> downloadAs.submitDownloadAsRequest(key, JobFixtures.ADMIN_ID, doc.getVersionID(), preset));
		downloadAs.processCallback(doc.getVersionID(), "Web PDF", "{}");
		return doc;
	}

	@Test
	void aUsersNotificationsAreListedAndMarkedRead() throws Exception {
		String key = AdminLogin.key();
		NotificationCenterTM center = RemoteBeanFinder.findException(NotificationCenterTM.class);
		int before = center.getNotificationEventCount(key, null, null);
		String projectId = JobFixtures.project(key, "Notify").getObjectID();
		failedConversion(key, projectId, "front.txt");
		failedConversion(key, projectId, "back.txt");

		List<NotificationEvent> newest = List.of();
		for (int wait = 0; wait < 50 && newest.size() < 2; wait++) { // the answers are handled one after another
			Thread.sleep(200);
			newest = center.getNotificationEvents(key, null, null, 0, center.getNotificationEventCount(key, null, null) - before, null, 0);
		}
		assertEquals(2, newest.size());
		assertEquals("back.txt", newest.get(0).getMessage().get("origFilename"));
		assertEquals("front.txt", newest.get(1).getMessage().get("origFilename"));
		assertEquals("00001_0000000246", newest.get(0).getEventId());
		assertTrue(((String) newest.get(0).getMessage().get("errorMessage")).contains("Web PDF"));

		center.markAsRead(key, List.of(newest.get(0).getObjectID()));
		List<String> unread = center.getUnreadNotificationEvents(key, null).stream().map(NotificationEvent::getObjectID).toList();
		assertTrue(unread.contains(newest.get(1).getObjectID()));
		assertTrue(!unread.contains(newest.get(0).getObjectID()));

		assertThrows(WebCenterRemoteException.class, () -> center.getNotificationEvents(UUID.randomUUID().toString(), null, null, 0, 10, null, 0));
		String unreadId = newest.get(1).getObjectID();
		assertThrows(WebCenterRemoteException.class, () -> center.markAsDisplayed(UUID.randomUUID().toString(), unreadId));
	}
}
