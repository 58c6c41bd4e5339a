package com.dorviza.webcenter.src.root;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import com.dorviza.wcr.sso.mgmt.AdminLogin;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;

/**
 * The roles job with ADMIN's session: two role definitions are saved and listed (numbered after the
 * seeded project creator role), and the project manager role is assigned to a user, which the
 * user's roles then show; a second definition of a name already taken is refused.
 */
class RolesIT {

	@Test
	void adminDefinesAndAssignsRoles() throws Exception {
		String key = AdminLogin.key();
		RoleDefinitionTM definitions = RemoteBeanFinder.findException(RoleDefinitionTM.class);
		String prefix = "RJOB" + System.nanoTime();
		RoleDefinition first = definitions.save(key, definition(prefix + "A"));
		definitions.save(key, definition(prefix + "B"));
		assertEquals(prefix + "A", definitions.findById(key, first.getObjectID()).getName());
		// the project creator role is seeded: a new role is numbered after it
		assertEquals("Project Creator", definitions.findById(key, User.PROJECT_CREATOR_ROLE_ID).getName());
		assertNotEquals(User.PROJECT_CREATOR_ROLE_ID, first.getObjectID());
		Vector<?> all = RemoteBeanFinder.findException(RoleDefinitionMgrTM.class).loadList(key, null);
		assertEquals(List.of(prefix + "A", prefix + "B"),
				all.stream().map(d -> ((RoleDefinition) d).getName()).filter(n -> n.startsWith(prefix)).sorted().toList());

		UserTM users = RemoteBeanFinder.findException(UserTM.class);
		User user = users.save(key, UsersIT.user(prefix + "PM"));
		assertFalse(users.isProjectManager(key, user.getObjectID()));
		user.addRoleIntoList(User.PROJECT_MANAGER_ROLE_ID);
		users.save(key, user);
		assertTrue(users.isProjectManager(key, user.getObjectID()));
		assertTrue(users.findById(key, user.getObjectID()).isProjectManager());

		assertEquals("UNKNOWNSQLEXCEPTION_TAG", assertThrows(WebCenterRemoteException.class, () -> definitions.save(key, definition(prefix + "A"))).getErrorCode());
	}

	private static RoleDefinition definition(String name) {
		RoleDefinition definition = new RoleDefinition();
		definition.setName(name);
		definition.setDescription("role " + name);
		return definition;
	}
}
