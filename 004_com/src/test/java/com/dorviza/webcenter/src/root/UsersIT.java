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
}
