package com.dorviza.webcenter.src.root;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.jupiter.api.Test;

import com.dorviza.wcr.sso.mgmt.AdminLogin;
import com.dorviza.webcenter.delegation.DelegationTM;
import com.dorviza.webcenter.delegation.DelegationUtils;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Parameters;
import com.dorviza.webcenter.src.root.group.GroupTM;
import com.dorviza.webcenter.usermaileventignore.UserMailEventIgnore;

/**
 * The users job on the deployment that wildfly/start.sh brought up, with ADMIN's session: two users
 * with passwords are created, listed by name, updated, deactivated and deleted; a second user with a
 * name already taken is refused. A user's delegates are two colleagues he sees (the default delegation
 * type set to all visible users),
 * saved by ADMIN and read back; a user of another company is refused as a delegate. ADMIN's language
 * and units are applied to two new users, and new users are crawled into the users' index.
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

	@Test
	void adminSavesAUsersDelegatesAmongTheUsersHeSees() throws Exception {
		String key = AdminLogin.key();
		UserTM users = RemoteBeanFinder.findException(UserTM.class);
		CompanyTM companies = RemoteBeanFinder.findException(CompanyTM.class);
		LocationTM locations = RemoteBeanFinder.findException(LocationTM.class);
		String prefix = "DJOB" + System.nanoTime();
		String office = locations.save(key, CompaniesIT.location(companies.save(key, CompaniesIT.company(prefix + "A")), "Ghent")).getObjectID();
		String elsewhere = locations.save(key, CompaniesIT.location(companies.save(key, CompaniesIT.company(prefix + "B")), "Lyon")).getObjectID();
		String dan = placed(users, key, prefix + "DAN", office);
		String bob = placed(users, key, prefix + "BOB", office);
		String cat = placed(users, key, prefix + "CAT", office);
		String eve = placed(users, key, prefix + "EVE", elsewhere);

		// users delegate to any user they see
		RemoteBeanFinder.findException(ProfileDefaultTM.class).update(key, "WC_DEFAULT_DELEGATION_TYPE", "1");
		DelegationTM delegation = RemoteBeanFinder.findException(DelegationTM.class);
		delegation.saveDelegatesForUser(key, dan, delegates(bob, cat), false);
		JSONArray saved = new JSONArray(delegation.getConfiguredDelegatesForUser(key, dan));
		assertEquals(Set.of(bob, cat), IntStream.range(0, saved.length()).mapToObj(i -> saved.getJSONObject(i))
				.filter(json -> json.getBoolean("possible")).map(json -> json.getString("delegateId")).collect(Collectors.toSet()));

		assertEquals("DELEGATION_POSSIBLE_DELEGATE_VIOLATION", assertThrows(WebCenterRemoteException.class,
				() -> delegation.saveDelegatesForUser(key, dan, delegates(bob, eve), false)).getErrorCode());
	}

	private static String placed(UserTM users, String key, String name, String locationId) throws Exception {
		User user = user(name);
		user.setLocationID(locationId);
		return users.save(key, user).getObjectID();
	}

	private static String delegates(String... ids) {
		JSONArray delegates = new JSONArray();
		for (String id : ids) {
			delegates.put(new JSONObject().put("delegateId", id).put("startDate", DelegationUtils.today()));
		}
		return delegates.toString();
	}

	/** A user given the project manager role stands in the full list of project managers. */
	@Test
	void aProjectManagerIsInTheFullProjectManagerList() throws Exception {
		String key = AdminLogin.key();
		User manager = user("PM" + System.nanoTime());
		UserRole role = new UserRole();
		role.setRoleDefinitionID("00001_0000000002");
		manager.getRoleList().add(role);
		String id = RemoteBeanFinder.findException(UserTM.class).save(key, manager).getObjectID();
		assertTrue(RemoteBeanFinder.findException(UserMgrTM.class).loadFullPMList(key, null).stream().anyMatch(u -> id.equals(u.getObjectID())));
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

	/**
	 * ADMIN's language and units, set apart from the site defaults, are applied to two new users and
	 * read back from their profiles; ADMIN in the selection is skipped (no one applies to himself).
	 */
	@Test
	void adminsLanguageAndUnitsAreAppliedToTwoUsers() throws Exception {
		String key = AdminLogin.key();
		UserTM users = RemoteBeanFinder.findException(UserTM.class);
		UserProfileTM profiles = RemoteBeanFinder.findException(UserProfileTM.class);
		String bob = users.save(key, user("PREFB" + System.nanoTime())).getObjectID();
		String cat = users.save(key, user("PREFC" + System.nanoTime())).getObjectID();
		profiles.saveProfileElementValue(key, User.ADMIN_USER_ID, "WC_LANGUAGE", "fr", null);
		profiles.saveProfileElementValue(key, User.ADMIN_USER_ID, "WC_UNIT", ProfileDefault.UNIT_IMPERIAL, null);
		try {
			assertEquals(2, users.multipleApplyUserPreferences(key, User.ADMIN_USER_ID, List.of(bob, cat, User.ADMIN_USER_ID),
					Map.of("Lang", true, "Units", true), RemoteBeanFinder.findException(ProfileDefaultTM.class).load(key)));
			for (String id : List.of(bob, cat)) {
				UserProfile profile = profiles.loadByUserId(key, id, null);
				assertEquals(List.of("fr", "imperial"), List.of(profile.getValue("WC_LANGUAGE"), profile.getValue("WC_UNIT")));
			}
		} finally {
			profiles.saveProfileElementValue(key, User.ADMIN_USER_ID, "WC_LANGUAGE", "en", null);
			profiles.saveProfileElementValue(key, User.ADMIN_USER_ID, "WC_UNIT", ProfileDefault.UNIT_METRIC, null);
		}
	}

	/**
	 * The site defaults (no source user) are applied, activation included, to two new users: both
	 * are changed.
	 */
	@Test
	void siteDefaultsWithActivationAreAppliedToTwoUsers() throws Exception {
		String key = AdminLogin.key();
		UserTM users = RemoteBeanFinder.findException(UserTM.class);
		List<String> made = List.of(users.save(key, user("DEFA" + System.nanoTime())).getObjectID(),
				users.save(key, user("DEFB" + System.nanoTime())).getObjectID());
		assertEquals(2, users.multipleApplyUserPreferences(key, "", made, Map.of("Lang", true, "Activation", true),
				RemoteBeanFinder.findException(ProfileDefaultTM.class).load(key)));
	}

	/** Saved site defaults keep each setting's own value: advanced search characters stay off beside shown non-started tasks. */
	@Test
	void siteDefaultsKeepEachSettingsOwnValue() throws Exception {
		String key = AdminLogin.key();
		ProfileDefaultTM defaults = RemoteBeanFinder.findException(ProfileDefaultTM.class);
		ProfileDefault profile = defaults.load(key);
		profile.setProfileShowNonStartedTasks("1");
		profile.setProfileUseAdvancedSearchChars("0");
		ProfileDefault saved = defaults.save(key, profile);
		assertEquals(List.of("1", "0"), List.of(saved.getProfileShowNonStartedTasks(), saved.getProfileUseAdvancedSearchChars()));
	}

	/**
	 * Two new users put in a group are crawled into the users' index (the membership hands them to the
	 * crawl): the crawler's log lines reach both, and none tells of a profile that could not be loaded
	 * or of a failed attempt.
	 */
	@Test
	void newUsersAreCrawledIntoTheUsersIndex() throws Exception {
		String key = AdminLogin.key();
		UserTM users = RemoteBeanFinder.findException(UserTM.class);
		long logged = Files.size(GroupsIT.SERVER_LOG);
		List<String> made = List.of(users.save(key, user("CRAWLA" + System.nanoTime())).getObjectID(),
				users.save(key, user("CRAWLB" + System.nanoTime())).getObjectID());
		GroupTM groups = RemoteBeanFinder.findException(GroupTM.class);
		groups.addUsersToGroup(key, groups.save(key, GroupsIT.group("CRAWL" + System.nanoTime())).getObjectID(), new Vector<>(made));
		List<String> crawl = crawlLines(logged);
		for (int i = 0; i < 60 && !crawled(crawl, made); i++) {
			Thread.sleep(500);
			crawl = crawlLines(logged);
		}
		assertTrue(crawled(crawl, made), made.toString());
		assertFalse(crawl.stream().anyMatch(line -> line.contains("Error loading user profile") || line.contains("loading information failed")));
	}

	/** The server log's lines of the users' crawler since the given offset. */
	private static List<String> crawlLines(long from) throws IOException {
		return GroupsIT.loggedSince(from).lines().filter(line -> line.contains("-USERS-")).toList();
	}

	/** Whether every one of the ids stands in a line of the crawl. */
	private static boolean crawled(List<String> crawl, List<String> ids) {
		return ids.stream().allMatch(id -> crawl.stream().anyMatch(line -> line.contains(id)));
	}
}
