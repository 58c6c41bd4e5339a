/*
 * Drives the deployed project beans remotely: each test logs in through AdminLogin, looks up
 * remote interfaces with RemoteBeanFinder and passes the session key to every call. The first test
 * makes two projects under a prefix built from System.nanoTime, so repeated runs against the same
 * database never reuse a name. It then changes the first project one aspect at a time and reads
 * each change back through a separate call rather than trusting what save returned. The second
 * test reads group memberships by their ids and then repeats the read with a key whose session was
 * logged out. project() builds the unsaved Project that these and other job tests save.
 */
package com.dorviza.webcenter.src.root;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import com.dorviza.wcr.sso.mgmt.AdminLogin;
import com.dorviza.webcenter.JobFixtures;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Parameters;
import com.dorviza.webcenter.src.root.group.GroupTM;
import com.valvonex.wc.ejb.WebCenterRemoteException;

/**
 * The projects job with ADMIN's session: two projects are created, found by name and listed; one
 * gets a new name, description and status, a user member whose permissions are changed, a category
 * and a characteristic; both go to ADMIN's favourites and one to a cart; one is marked as deleted.
 * A project of a name already taken is refused.
 */
class ProjectsIT {

	@Test
	void adminManagesProjects() throws Exception {
		// One key serves every call in this test, so all changes are made and read as ADMIN.
		String key = AdminLogin.key();
		ProjectTM projects = RemoteBeanFinder.findException(ProjectTM.class);
		ProjectMgrTM projectMgr = RemoteBeanFinder.findException(ProjectMgrTM.class);
		UserTM users = RemoteBeanFinder.findException(UserTM.class);
		// ADMIN's user id is needed as the projects' manager and as the cart's owner further down.
		String admin = users.findByUsername(key, "ADMIN").getObjectID();
		String prefix = "PJOB" + System.nanoTime();
		Project first = projects.save(key, project(prefix + "A", admin));
		Project second = projects.save(key, project(prefix + "B", admin));
		// findByName must return the very project saved under that name, compared by object id.
		assertEquals(first.getObjectID(), projects.findByName(key, prefix + "A").getObjectID());
		// The value ends in "*" and matches both projects' names, while the prefix keeps out
		// projects from earlier runs; names are sorted before the comparison because the list's
		// order is not what this asserts.
		Criteria byName = new Criteria();
		byName.setCategory(Parameters.Category.VIEW_PROJECTS);
		byName.setField(2);
		byName.setFromValue(prefix + "*");
		assertEquals(List.of(prefix + "A", prefix + "B"),
				users.loadOwnProjectsList(key, admin, new Vector<>(List.of(byName))).stream().map(Project::getName).sorted().toList());

		// name, description, status
		CustomProjectStatus other = projectMgr.loadProjectStatuses(key).stream()
				.filter(s -> !s.getObjectID().equals(first.getStatusID())).findFirst().orElseThrow();
		// The new status is any loaded status other than the current one, so the change shows on
		// read-back; orElseThrow fails the test if only the current status exists.
		first.setName(prefix + "C");
		first.setDescription("renamed");
		first.setStatusID(other.getObjectID());
		projects.save(key, first);
		Project read = projects.findById(key, first.getObjectID());
		// Name, description and status are compared as one list, so a failure shows all three
		// values at once.
		assertEquals(List.of(prefix + "C", "renamed", other.getObjectID()), List.of(read.getName(), read.getDescription(), read.getStatusID()));

		// a member and its permissions
		User member = users.save(key, UsersIT.user(prefix + "M"));
		// The invite takes user ids; the membership record it creates has an id of its own, found
		// by filtering the project's user members on the user id.
		projectMgr.inviteUsersToProject(key, first.getObjectID(), new Vector<>(List.of(member.getObjectID())), null);
		ProjectUserMember invited = projects.loadProjectUserMembers(key, first.getObjectID(), null).stream()
				.filter(m -> m.getUserMemberID().equals(member.getObjectID())).findFirst().orElseThrow();
		// Only view and download are set; delete stays at its default, and the read-back below
		// expects it false.
		Permission perm = new Permission();
		perm.setView(true);
		perm.setDownload(true);
		// The permissions are saved against the membership id, not the user id, and are read back
		// through the user's project permissions.
		projectMgr.saveUserPermissionsForMember(key, first.getObjectID(), null, invited.getObjectID(), perm);
		Permission stored = users.loadProjectPermissions(key, first.getObjectID(), member.getObjectID()).getUserPerm().getPerm();
		assertEquals(List.of(true, true, false), List.of(stored.isView(), stored.isDownload(), stored.isDelete()));

		// category and characteristic
		Category category = new Category();
		category.setName(prefix + "CAT");
		// The category is reassigned from save's return value because that copy carries the object
		// id that changeProjectCategory needs.
		category = RemoteBeanFinder.findException(CategoryTM.class).save(key, category);
		projectMgr.changeProjectCategory(key, first.getObjectID(), category.getObjectID());
		assertEquals(category.getObjectID(), projects.findById(key, first.getObjectID()).getCategoryID());
		Characteristic characteristic = new Characteristic();
		characteristic.setName(prefix + "CHAR");
		// The characteristic is saved first for its id; after saveProjectCharacteristics the
		// project's characteristic list must hold exactly that one id.
		characteristic = RemoteBeanFinder.findException(CharacteristicMgrTM.class).addCharacteristic(key, null, characteristic);
		projectMgr.saveProjectCharacteristics(key, first.getObjectID(), new Vector<>(List.of(characteristic.getObjectID())));
		assertEquals(List.of(characteristic.getObjectID()),
				projects.loadProjectCharacteristics(key, first.getObjectID()).stream().map(ProjectCharacteristic::getCharacteristicID).toList());

		// favourites
		FavoriteProjectMgrTM favorites = RemoteBeanFinder.findException(FavoriteProjectMgrTM.class);
		// Counts are compared with the value before, because ADMIN may already hold favourites
		// from other runs: adding both gives before + 2, removing the second gives before + 1, so
		// the first stays a favourite.
		long before = favorites.getTotalFavoriteProjects(key, null);
		favorites.addProjectsToFavorites(key, new Vector<>(List.of(first.getObjectID(), second.getObjectID())));
		assertEquals(before + 2, favorites.getTotalFavoriteProjects(key, null));
		assertTrue(RemoteBeanFinder.findException(FavoriteProjectTM.class).isProjectFavorite(key, second.getObjectID()));
		favorites.remProjectsFromFavorites(key, new Vector<>(List.of(second.getObjectID())));
		assertEquals(before + 1, favorites.getTotalFavoriteProjects(key, null));

		// cart
		Cart cart = new Cart();
		cart.setName(prefix + "CART");
		cart.setUserID(admin);
		// The cart is saved for ADMIN and then found again by its name through the cart manager,
		// which returns it with its items; the one item must point at the second project.
		cart = RemoteBeanFinder.findException(CartTM.class).save(key, cart);
		CartItem item = new CartItem();
		item.setCartID(cart.getObjectID());
		item.setProjectID(second.getObjectID());
		RemoteBeanFinder.findException(CartItemTM.class).save(key, item);
		assertEquals(List.of(second.getObjectID()), RemoteBeanFinder.findException(CartMgrTM.class)
				.getCartWithCartItemsForUserAndCart(key, prefix + "CART").getCartItems().stream().map(CartItem::getProjectID).toList());

		// mark as deleted
		projects.markAsDeleted(key, second.getObjectID());
		// Marking as deleted keeps the row: findById still returns the project, now with isDeleted
		// true.
		assertTrue(projects.findById(key, second.getObjectID()).isDeleted());

		// The first project was renamed to prefix + "C", so that name is taken; String.valueOf
		// turns a null message into "null" so the check fails instead of throwing, and the message
		// is shown as the failure text.
		WebCenterRemoteException taken = assertThrows(WebCenterRemoteException.class, () -> projects.save(key, project(prefix + "C", admin)));
		assertTrue(String.valueOf(taken.getMessage()).contains("Name is in use"), taken.getMessage());
	}

	/** A project's group members are read by their ids in a session, not once the session has ended. */
	@Test
	void groupMembersAreReadByIdsInASessionOnly() throws Exception {
		String key = AdminLogin.key();
		ProjectTM projects = RemoteBeanFinder.findException(ProjectTM.class);
		// The project comes from JobFixtures, and the group gets a fresh name from nanoTime.
		String projectId = JobFixtures.project(key, "Members").getObjectID();
		Group group = RemoteBeanFinder.findException(GroupTM.class).save(key, GroupsIT.group("PGJOB" + System.nanoTime()));
		// The cast on null selects the overload that takes a Vector of permission maps; ids holds
		// the object id of the first returned membership, not the group's id.
		Vector<String> ids = new Vector<>(List.of(RemoteBeanFinder.findException(ProjectMgrTM.class)
				.inviteGroupsToProject(key, projectId, new Vector<>(List.of(group.getObjectID())), (Vector<HashMap<String, Permission>>) null)
				.get(0).getObjectID()));
		// Loading by membership id must map back to the invited group.
		assertEquals(List.of(group.getObjectID()),
				projects.loadGroupMembersWithRolesByIDs(key, ids).stream().map(member -> member.getGroup().getObjectID()).toList());

		// A second login gives a key of its own, so logging it out leaves the first key usable
		// while the read with the ended key must throw.
		String ended = AdminLogin.key();
		RemoteBeanFinder.findException(AccessControlMgrTM.class).logout(ended, LoginMethod.LogoutBy.USER);
		assertThrows(WebCenterRemoteException.class, () -> projects.loadGroupMembersWithRolesByIDs(ended, ids));
	}

	/**
	 * Builds an unsaved project with only name, a description derived from it and manager set; the
	 * caller saves it and takes the object id from the returned copy.
	 */
	static Project project(String name, String manager) {
		Project project = new Project();
		project.setName(name);
		project.setDescription("project " + name);
		project.setManagerID(manager);
		return project;
	}
}
