/*
 * Works through the remote saved-search beans with one session key. search() builds an unsaved
 * search with a fixed user id, type, criteria XML and the given scope; names carry a base-36
 * nanoTime suffix so runs against one database do not clash. Two searches are saved and found
 * again by name, id and in the globals list, then one changes scope, the other gets a visibility
 * list, a duplicate name is refused and the global one is marked deleted.
 */
package com.dorviza.webcenter.src.root;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.wcr.sso.mgmt.AdminLogin;
import com.dorviza.webcenter.savedsearch.visibility.SavedSearchVisibility;
import com.dorviza.webcenter.savedsearch.visibility.SavedSearchVisibilityView;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.src.root.group.GroupTM;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * Runs against the deployment that wildfly/start.sh brought up, with ADMIN's session: two saved
 * searches are saved, listed and loaded; one is made global, the other shown to one group only;
 * one is deleted; a second search under a name in use is refused.
 */
class SavedSearchIT {

	/**
	 * The criteria XML is stored as given and compared verbatim on read-back.
	 */
	private static final String CRITERIA = "<search_criteria><main_search_criteria><text_search_criterion key=\"db_name\" value=\"Teal*\" isDropdown=\"false\"/></main_search_criteria></search_criteria>";

	private static SavedSearch search(String name, int scope) {
		SavedSearch search = new SavedSearch();
		search.setName(name);
		search.setUserID("00001_0000000001");
		search.setType("project_search");
		search.setXmlCriteria(CRITERIA);
		search.setScopeType(scope);
		return search;
	}

	@Test
	void savedSearchesAreSavedListedLoadedMadeGlobalAndDeleted() throws Exception {
		String key = AdminLogin.key();
		SavedSearchTM searches = RemoteBeanFinder.findException(SavedSearchTM.class);
		SavedSearchMgrTM lists = RemoteBeanFinder.findException(SavedSearchMgrTM.class);
		// Base 36 keeps the suffix short while still changing on each run.
		String suffix = Long.toString(System.nanoTime(), 36);

		// Scope 1 is the one found by the personal lookup and scope 0 the one in the globals list,
		// as the asserts below check.
		SavedSearch personal = searches.save(key, search("Teal projects " + suffix, 1));
		SavedSearch global = searches.save(key, search("Amber projects " + suffix, 0));

		assertEquals(personal.getObjectID(), searches.findPersonalSavedSearchByName(key, "Teal projects " + suffix).getObjectID());
		assertEquals(CRITERIA, searches.findById(key, global.getObjectID()).getXmlCriteria());
		assertTrue(lists.loadGlobalsList(key, false).stream().anyMatch(s -> s.getObjectID().equals(global.getObjectID())));
		// The personal search must not show up in the globals list until its scope changes.
		assertTrue(lists.loadGlobalsList(key, false).stream().noneMatch(s -> s.getObjectID().equals(personal.getObjectID())));

		// changeSearchScope takes no target scope; the personal search reads back with scope 0
		// afterwards.
		searches.changeSearchScope(key, personal.getObjectID());
		assertEquals(0, searches.findById(key, personal.getObjectID()).getScopeType());
		Group reviewers = new Group();
		reviewers.setName("Reviewers " + suffix);
		reviewers = RemoteBeanFinder.findException(GroupTM.class).save(key, reviewers);
		Vector<SavedSearchVisibility> onlyReviewers = new Vector<>();
		// One visibility entry ties the global search to the new group; the two trailing arguments
		// are left null.
		onlyReviewers.add(new SavedSearchVisibility(global.getObjectID(), reviewers.getObjectID(), null, null));
		lists.saveSavedSearchVisibilityList(key, onlyReviewers, global.getObjectID());
		// After saving, the visibility list must hold exactly that one entry, for that group.
		Vector<SavedSearchVisibilityView> visibility = lists.loadVisibilityListForSavedSearch(key, global.getObjectID());
		assertEquals(1, visibility.size());
		assertEquals(reviewers.getObjectID(), visibility.get(0).getGroupID());

		// The global search still holds this name here, so a second search under it is refused.
		assertThrows(WebCenterRemoteException.class, () -> searches.save(key, search("Amber projects " + suffix, 0)));

		// After markAsDeleted the search is gone from the by-name lookup, which returns null, and
		// from the globals list.
		searches.markAsDeleted(key, global.getObjectID());
		assertNull(searches.findGlobalSavedSearchByName(key, "Amber projects " + suffix));
		assertTrue(lists.loadGlobalsList(key, false).stream().noneMatch(s -> s.getObjectID().equals(global.getObjectID())));
	}
}
