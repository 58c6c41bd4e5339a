package com.dorviza.webcenter.src.root;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import com.dorviza.wcr.sso.mgmt.AdminLogin;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.src.root.group.GroupMgrTM;
import com.dorviza.webcenter.src.root.group.GroupTM;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import java.util.HashMap;
import com.dorviza.webcenter.JobFixtures;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import com.dorviza.webcenter.flexibleadmin.FlexibleAdminRight;
import com.dorviza.webcenter.src.root.group.FlexibleAdminRightsTM;

/**
 * The groups job with ADMIN's session: two groups are created, two users and ADMIN added to one and
 * one of them removed again, read back from the group's member list; a group of a name already taken
 * is refused.
 */
class GroupsIT {

	static final Path SERVER_LOG = Path.of("target/wildfly-39.0.1.Final/standalone/log/server.log");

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

		groups.addUsersToGroup(key, first.getObjectID(), new Vector<>(List.of(ann.getObjectID(), bob.getObjectID(), User.ADMIN_USER_ID)));
		assertEquals(List.of(User.ADMIN_USER_ID, ann.getObjectID(), bob.getObjectID()), members(groups, key, first));

		groups.forceRemoveUserMemberFromGroup(key, first.getObjectID(), ann.getObjectID());
		assertEquals(List.of(User.ADMIN_USER_ID, bob.getObjectID()), members(groups, key, first));

		assertEquals("NONUNIQUEGROUPNAMEEXCEPTION_TAG", assertThrows(WebCenterRemoteException.class, () -> groups.save(key, group(prefix + "A"))).getErrorCode());
	}

	/**
	 * A group counts as a manager group while one of its users is in the administrators group,
	 * and no longer once that membership is removed.
	 */
	@Test
	void removedAdministratorLeavesNoManagerGroup() throws Exception {
		String key = AdminLogin.key();
		GroupTM groups = RemoteBeanFinder.findException(GroupTM.class);
		GroupMgrTM groupMgr = RemoteBeanFinder.findException(GroupMgrTM.class);
		String prefix = "MJOB" + System.nanoTime();
		Group group = groups.save(key, group(prefix + "A"));
		User ann = RemoteBeanFinder.findException(UserTM.class).save(key, UsersIT.user(prefix + "ANN"));
		groups.addUsersToGroup(key, group.getObjectID(), new Vector<>(List.of(ann.getObjectID())));
		groups.addUsersToGroup(key, "00001_0000000001", new Vector<>(List.of(ann.getObjectID())));
		assertTrue(managerGroupIDs(groupMgr, key).contains(group.getObjectID()));

		groups.forceRemoveUserMemberFromGroup(key, "00001_0000000001", ann.getObjectID());
		assertFalse(managerGroupIDs(groupMgr, key).contains(group.getObjectID()));
	}

	private static List<String> managerGroupIDs(GroupMgrTM groupMgr, String key) throws Exception {
		return groupMgr.loadPMGroupsVisByUser(key, null, false).stream().map(Group::getObjectID).toList();
	}

	private static List<String> members(GroupTM groups, String key, Group group) throws Exception {
		return groups.loadUserList(key, group.getObjectID(), null, true, false).stream().map(UserInGroup::getUserID).sorted().toList();
	}

	static Group group(String name) {
		Group group = new Group();
		group.setName(name);
		return group;
	}

	/**
	 * Two new groups (the first ones on a fresh database get ids past the administrators group's)
	 * have their admin rights changed and read back, and the refresh of every user's search entry
	 * that follows each change reads the users' ids: the server log shows no failed refresh. The
	 * administrators group 00001_0000000001 is refused.
	 */
	@Test
	void adminRightsOfGroupsAreChanged() throws Exception {
		String key = AdminLogin.key();
		GroupTM groups = RemoteBeanFinder.findException(GroupTM.class);
		FlexibleAdminRightsTM rights = RemoteBeanFinder.findException(FlexibleAdminRightsTM.class);
		String prefix = "FJOB" + System.nanoTime();
		List<Group> made = List.of(groups.save(key, group(prefix + "A")), groups.save(key, group(prefix + "B")));
		long logged = Files.size(SERVER_LOG);
		rights.updateRightsForGroup(key, made.get(0).getObjectID(), Set.of(FlexibleAdminRight.ROOT, FlexibleAdminRight.USERS));
		rights.updateRightsForGroup(key, made.get(1).getObjectID(), Set.of(FlexibleAdminRight.ROOT, FlexibleAdminRight.GROUPS));
		assertEquals(Set.of(FlexibleAdminRight.ROOT, FlexibleAdminRight.USERS), rights.getRightsForGroup(key, made.get(0).getObjectID()));
		assertEquals(Set.of(FlexibleAdminRight.ROOT, FlexibleAdminRight.GROUPS), rights.getRightsForGroup(key, made.get(1).getObjectID()));
		assertFalse(loggedSince(logged).contains("transaction listener failed"));

		assertEquals("ADMINS", groups.findById(key, "00001_0000000001").getName());
		assertEquals("INVALIDPARAMETER_TAG", assertThrows(WebCenterRemoteException.class,
				() -> rights.updateRightsForGroup(key, "00001_0000000001", Set.of(FlexibleAdminRight.ROOT))).getErrorCode());
	}

	/** A group member's permission on a folder of its project is not read as one in another project. */
	@Test
	void aFolderPermissionIsReadInItsOwnProjectOnly() throws Exception {
		String key = AdminLogin.key();
		GroupTM groups = RemoteBeanFinder.findException(GroupTM.class);
		ProjectMgrTM projectMgr = RemoteBeanFinder.findException(ProjectMgrTM.class);
		String projectId = JobFixtures.project(key, "Folders").getObjectID();
		String otherId = JobFixtures.project(key, "Other folders").getObjectID();
		Group group = groups.save(key, group("FPJOB" + System.nanoTime()));
		String memberId = projectMgr.inviteGroupsToProject(key, projectId, new Vector<>(List.of(group.getObjectID())),
				(Vector<HashMap<String, Permission>>) null).get(0).getObjectID();
		Folder folder = new Folder();
		folder.setName("artwork");
		folder.setProjectID(projectId);
		String folderId = RemoteBeanFinder.findException(FolderTM.class).save(key, folder).getObjectID();
		Permission view = new Permission();
		view.setView(true);
		projectMgr.saveGroupPermissionsForMember(key, projectId, folderId, memberId, view);

		assertTrue(groups.loadProjectFolderPermissionsForMember(key, projectId, folderId, memberId).getGroupPerm().getPerm().isView());
		assertNull(groups.loadProjectFolderPermissionsForMember(key, otherId, folderId, memberId));
	}

	/** What the server logged since the given offset of its log. */
	static String loggedSince(long offset) throws IOException {
		try (InputStream in = Files.newInputStream(SERVER_LOG)) {
			in.skipNBytes(offset);
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
