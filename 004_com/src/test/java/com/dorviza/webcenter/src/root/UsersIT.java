package com.dorviza.webcenter.src.root;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import com.dorviza.wcr.sso.mgmt.AdminLogin;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Parameters;
import java.util.Set;
import java.util.stream.Collectors;
import com.dorviza.webcenter.delegation.DelegationTM;
import com.dorviza.webcenter.usermaileventignore.UserMailEventIgnore;

/**
 * The users job on the deployment that wildfly/start.sh brought up, with ADMIN's session: two users
 * with passwords are created, listed by name, updated, deactivated and deleted; a second user with a
 * name already taken is refused.
 */
class UsersIT {

	@Test
	void adminManagesUsers() throws Exception {
		String key = AdminLogin.key();
		UserTM users = RemoteBeanFinder.findException(UserTM.class);
		UserMgrTM userList = RemoteBeanFinder.findException(UserMgrTM.class);
		String prefix = "UJOB" + System.nanoTime();
		User first = users.save(key, user(prefix + "A"));
		User second = users.save(key, user(prefix + "B"));

		Criteria byName = new Criteria();
		byName.setCategory(Parameters.Category.USERS);
		byName.setField(2);
		byName.setFromValue(prefix + "*");
		List<String> listed = userList.loadUserList(key, new Vector<>(List.of(byName))).stream().map(User::getName).sorted().toList();
		assertEquals(List.of(prefix + "A", prefix + "B"), listed);

		first.setLastName("Renamed");
		users.save(key, first);
		assertEquals("Renamed", users.findById(key, first.getObjectID()).getLastName());

		second.setActive(false);
		users.save(key, second);
		assertFalse(users.findById(key, second.getObjectID()).isActiveUser());

		users.markAsDeleted(key, first.getObjectID());
		assertTrue(users.findById(key, first.getObjectID()).isDeleted());

		assertEquals("NONUNIQUEUSERNAMEEXCEPTION_TAG", assertThrows(WebCenterRemoteException.class, () -> users.save(key, user(prefix + "B"))).getErrorCode());
	}

	static User user(String name) {
		User user = new User();
		user.setName(name);
		user.setLastName("Tester");
		user.setEmail(name.toLowerCase() + "@example.com");
		user.setPassword("Secret-" + name);
		return user;
	}

	/** A user's ignored mail events are saved and read back; an event name past the column's 16 characters is refused. */
	@Test
	void ignoredMailEventsAreSavedAndReadBack() throws Exception {
		String key = AdminLogin.key();
		UserMailEventIgnoreTM ignores = RemoteBeanFinder.findException(UserMailEventIgnoreTM.class);
		User user = RemoteBeanFinder.findException(UserTM.class).save(key, user("IGN" + System.nanoTime()));
		ignores.setIgnoredEventsForUserID(key, user.getObjectID(), List.of("APPROVAL_STARTED", "TASK_ASSIGNED"));
		assertEquals(Set.of("APPROVAL_STARTED", "TASK_ASSIGNED"),
				ignores.getIgnoredEventsForUserID(key, user.getObjectID()).stream().map(UserMailEventIgnore::event).collect(Collectors.toSet()));
		assertThrows(WebCenterRemoteException.class, () -> ignores.setIgnoredEventsForUserID(key, user.getObjectID(), List.of("DOCUMENT_UPLOADED")));
	}

	/**
	 * A user's delegation type, delegator mails and show-delegated-work settings are saved on a fresh
	 * database, whose system defaults name them; a setting the system defaults do not name is refused.
	 */
	@Test
	void delegationSettingsAreSaved() throws Exception {
		String key = AdminLogin.key();
		UserProfileTM profiles = RemoteBeanFinder.findException(UserProfileTM.class);
		User user = RemoteBeanFinder.findException(UserTM.class).save(key, user("DLG" + System.nanoTime()));
		RemoteBeanFinder.findException(DelegationTM.class).saveDelegationType(key, user.getObjectID(), "16");
		profiles.saveProfileElementValue(key, user.getObjectID(), "WC_DELEGATION_DELEGATOR_MAILS", "1", null);
		profiles.saveProfileElementValue(key, user.getObjectID(), "WC_SHOW_DELEGATED_WORK_UPON_LOGIN", "1", null);
		UserProfile profile = profiles.loadByUserId(key, user.getObjectID(), null);
		assertEquals(List.of("16", "1", "1"), List.of(profile.getValue("WC_DEFAULT_DELEGATION_TYPE"),
				profile.getValue("WC_DELEGATION_DELEGATOR_MAILS"), profile.getValue("WC_SHOW_DELEGATED_WORK_UPON_LOGIN")));
		assertThrows(WebCenterRemoteException.class,
				() -> profiles.saveProfileElementValue(key, user.getObjectID(), "WC_NO_SUCH_SETTING", "1", null));
	}
}
