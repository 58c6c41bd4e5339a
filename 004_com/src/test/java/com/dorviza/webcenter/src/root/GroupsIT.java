package com.dorviza.webcenter.src.root;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import com.dorviza.wcr.sso.mgmt.AdminLogin;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.src.root.group.GroupTM;

/**
 * The groups job with ADMIN's session: two groups are created, two users added to one and one of
 * them removed again, read back from the group's member list; a group of a name already taken is
 * refused.
 */
class GroupsIT {

	@Test
	void adminManagesGroupMembers() throws Exception {
		String key = AdminLogin.key();
		GroupTM groups = RemoteBeanFinder.findException(GroupTM.class);
		UserTM users = RemoteBeanFinder.findException(UserTM.class);
		String prefix = "GJOB" + System.nanoTime();
		Group first = groups.save(key, group(prefix + "A"));
		Group second = groups.save(key, group(prefix + "B"));
		assertEquals(prefix + "B", groups.findById(key, second.getObjectID()).getName());
		User ann = users.save(key, UsersIT.user(prefix + "ANN"));
		User bob = users.save(key, UsersIT.user(prefix + "BOB"));

		groups.addUsersToGroup(key, first.getObjectID(), new Vector<>(List.of(ann.getObjectID(), bob.getObjectID())));
		assertEquals(List.of(ann.getObjectID(), bob.getObjectID()), members(groups, key, first));

		groups.forceRemoveUserMemberFromGroup(key, first.getObjectID(), ann.getObjectID());
		assertEquals(List.of(bob.getObjectID()), members(groups, key, first));

		assertEquals("NONUNIQUEGROUPNAMEEXCEPTION_TAG", assertThrows(WebCenterRemoteException.class, () -> groups.save(key, group(prefix + "A"))).getErrorCode());
	}

	private static List<String> members(GroupTM groups, String key, Group group) throws Exception {
		return groups.loadUserList(key, group.getObjectID(), null, true, false).stream().map(UserInGroup::getUserID).sorted().toList();
	}

	static Group group(String name) {
		Group group = new Group();
		group.setName(name);
		return group;
	}
}
