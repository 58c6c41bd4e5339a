/*
 * Registers sessions in one AccessControlMgr per test instance through overwriteACO, each under a
 * random key. Rights are then changed through the manager by user id or by project id, and the
 * checks run on the session objects the test kept. The tests therefore rely on the manager
 * changing the very instances it was given.
 */
package com.dorviza.webcenter.src.accesscontrol;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.junit.jupiter.api.Test;

import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.Permission;

/**
 * The session table's permission rules: a change of a user's rights reaches every session of that
 * user and no other; a session is found by its key, the workflow user's too, which is in no table.
 */
class AccessControlMgrTest {
	private static final String USER = "00001_0000000010";
	private static final String OTHER = "00001_0000000011";
	private static final String PROJECT = "00001_0000000500";

	private final AccessControlMgr mgr = new AccessControlMgr();

	/**
	 * Each call adds a separate entry with its own UUID key and a permission on PROJECT, so two
	 * calls for USER give two sessions.
	 */
	private AccessControlObject session(String userId) {
		AccessControlObject aco = new AccessControlObject();
		aco.setUserId(userId);
		aco.setEncryptedValue(UUID.randomUUID().toString());
		aco.addProjectPermission(PROJECT, new Permission());
		mgr.overwriteACO(aco.getEncryptedValue(), aco);
		return aco;
	}

	@Test
	void rightsChangeInEverySessionOfTheUserOnly() {
		AccessControlObject first = session(USER);
		AccessControlObject second = session(USER);
		AccessControlObject other = session(OTHER);

		mgr.setIsAdmin(USER, true);
		assertTrue(first.isAdmin() && second.isAdmin());
		assertFalse(other.isAdmin());

		mgr.cleanupUserPermissions(USER);
		assertNull(first.getProjectPermissions(PROJECT));
		assertNull(second.getProjectPermissions(PROJECT));
		assertNotNull(other.getProjectPermissions(PROJECT));

		// Clearing by project also reaches OTHER's session, which the user cleanup left alone.
		mgr.cleanupProjectPermissions(PROJECT);
		assertNull(other.getProjectPermissions(PROJECT));
	}

	@Test
	void aSessionIsFoundByItsKey() {
		AccessControlObject aco = session(USER);
		assertSame(aco, mgr.authenticate(aco.getEncryptedValue()));
		// The workflow session is never added through session(), yet its key must still find it;
		// an unregistered key gives null.
		assertSame(mgr.workflowAco, mgr.authenticate(mgr.workflowAco.getEncryptedValue()));
		assertNull(mgr.authenticate(UUID.randomUUID().toString()));
	}
}
