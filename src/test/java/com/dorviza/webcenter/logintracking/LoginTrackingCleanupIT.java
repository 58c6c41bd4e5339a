/*
 * Drives remote beans on a running deployment in a fixed sequence. A wrong-password login and two
 * logouts create tracking records, and offloading is switched on through a profile default. The
 * login tracking clean-up is then scheduled and polled until complete, and finally the data
 * clean-up is started and polled until its report ends. The finally block sets offloading back to
 * "0" even when an assertion fails. Both polls stop after 60 rounds of 500 ms, so each waits at
 * most 30 s.
 */
package com.dorviza.webcenter.logintracking;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.wcr.sso.mgmt.AdminLogin;
import com.dorviza.webcenter.beans.Cleanup;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.AccessControlMgrTM;
import com.dorviza.webcenter.src.root.LoginMethod;
import com.dorviza.webcenter.src.root.ProfileDefaultTM;
import com.dorviza.webcenter.src.root.projectcenter.ProjectCenter;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Runs against the deployment that wildfly/start.sh brought up: a refused login and two sessions of
 * ADMIN that ended leave a failed-login record and session records; with offloading switched on, the login tracking
 * clean-up moves the records older than the cut-off into the archive project and removes them; a
 * cut-off in the future is refused. The data clean-up then runs all its cleaners to the end.
 */
class LoginTrackingCleanupIT {

	/**
	 * Inserts the profile default when load finds none and updates it otherwise. ProjectCenter
	 * then reloads its profile default flags after the write, so it picks up the value just
	 * stored.
	 */
	private static void offloading(String key, String value) throws Exception {
		ProfileDefaultTM defaults = RemoteBeanFinder.findException(ProfileDefaultTM.class);
		if (defaults.load(key, "WC_OFFLOADING_ENABLED") == null) {
			defaults.insert(key, "WC_OFFLOADING_ENABLED", value);
		} else {
			defaults.update(key, "WC_OFFLOADING_ENABLED", value);
		}
		RemoteBeanFinder.findException(ProjectCenter.class).loadProfileDefaultFlags();
	}

	@Test
	void loginRecordsAreWrittenAndCleanedUp() throws Exception {
		// The refused login is the failed-login record counted below.
		AdminLogin.login("ADMIN", "not-the-password");
		// Each round logs out with a key fetched from AdminLogin.key(), which ends one of the two
		// ADMIN sessions that the session-tracker count expects.
		for (int session = 0; session < 2; session++) {
			RemoteBeanFinder.findException(AccessControlMgrTM.class).logout(AdminLogin.key(), LoginMethod.LogoutBy.USER);
		}
		String key = AdminLogin.key();
		offloading(key, "1");
		// The admin scope opened here is closed when the try block ends, before the finally block
		// resets offloading.
		try (AutoCloseable admin = AdminLogin.asAdmin()) {
			// After sleeping 1500 ms, the cut-off is set to now minus 500 ms, so every record
			// written before the sleep is at least 1 s older than the cut-off.
			Thread.sleep(1500);
			LoginTrackingCleanupTM cleanup = RemoteBeanFinder.findException(LoginTrackingCleanupTM.class);
			LoginTrackingCleanupRequest request = new LoginTrackingCleanupRequest();
			request.setTimestamp(System.currentTimeMillis() - 500);
			request.setVersionComment("cleaned by the job test");
			// The counts are checked with >= because records left by earlier runs also fall before
			// the cut-off.
			LoginTrackingInfoResponse before = cleanup.getInformation(request);
			assertTrue(before.getFailedLoginRecords() >= 1, "failed logins: " + before.getFailedLoginRecords());
			assertTrue(before.getSessionTrackers() >= 2, "sessions: " + before.getSessionTrackers());

			// The GUID returned by scheduleCleanup is the handle for polling progress on the job.
			String guid = cleanup.scheduleCleanup(request).getGuid();
			LoginTrackingCleanupResponse done = cleanup.getProgressInformation(guid);
			for (int wait = 0; wait < 60 && !done.isComplete(); wait++) {
				Thread.sleep(500);
				done = cleanup.getProgressInformation(guid);
			}
			assertTrue(done.isComplete());
			// Equal counts show the job handled exactly the records that getInformation reported
			// before it ran.
			assertEquals(before.getFailedLoginRecords(), done.getFailedLoginRecords());
			assertEquals(before.getSessionTrackers(), done.getSessionTrackers());
			assertTrue(done.getArchive().getId() != null, "the archive project the records went to");

			// The same request, asked again, finds nothing left before the cut-off.
			LoginTrackingInfoResponse after = cleanup.getInformation(request);
			assertEquals(0, after.getFailedLoginRecords());
			assertEquals(0, after.getSessionTrackers());

			// A cut-off one minute in the future makes getInformation throw.
			request.setTimestamp(System.currentTimeMillis() + 60_000);
			assertThrows(WebCenterRemoteException.class, () -> cleanup.getInformation(request));
		} finally {
			offloading(key, "0");
		}

		Cleanup dataCleanup = RemoteBeanFinder.findException(Cleanup.class);
		dataCleanup.startCleanup(key, 0);
		List<Pair<Date, String>> report = List.of();
		// The report starts empty, so the loop polls until its last line reads "cleanup done" or
		// 60 rounds pass.
		for (int wait = 0; wait < 60 && (report.isEmpty() || !report.get(report.size() - 1).getRight().equals("cleanup done")); wait++) {
			Thread.sleep(500);
			report = dataCleanup.currentResult();
		}
		// The whole report is the failure message, so a missing cleaner line can be seen in
		// context.
		assertTrue(report.stream().anyMatch(line -> line.getRight().equals("finished discussion threads, messages and related dependents cleanup")), String.valueOf(report));
		assertEquals("cleanup done", report.get(report.size() - 1).getRight());
	}
}
