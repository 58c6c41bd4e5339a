/*
 * Manages visibility rules for global saved searches: it replaces a search's rule set, loads rule
 * views, and filters a list of searches down to those a user may see. Saving and loading first
 * confirm through checkGlobalSavedSearchValidity that the search exists and has global scope. All
 * rule persistence goes through the one SavedSearchVisibilityDB instance held in ssVisDB.
 * Filtering matches each rule either by group membership or by the company and optional location
 * of the AccessControlObject.
 */
package com.dorviza.webcenter.savedsearch.visibility;

import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.BaseMgr;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.root.SavedSearchDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.InvalidParameterException;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SavedSearchVisibilityMgrDB extends BaseMgr {
	private static final Logger log = LogMgr.getLogger(SavedSearchVisibilityMgrDB.class);
	/**
	 * Shared by every instance method of this manager for reading, inserting and marking rule
	 * records deleted.
	 */
	private SavedSearchVisibilityDB ssVisDB = new SavedSearchVisibilityDB();

	/**
	 * Replaces the stored rule set with the given one by diffing rather than rewriting. Stored
	 * records missing from the new list are marked deleted, records present in both are left
	 * alone, and the rest are inserted. A null list counts as empty, so every stored record is
	 * removed. The passed vector is modified, because matched entries are removed from it.
	 */
	public void saveSSVisibility(AppContext ctx, Vector<SavedSearchVisibility> newSSVisibilityItemsList, String savedSearchID)
			throws SavedSearchVisibilityException, SQLException, Exception {
		if (!(StringUtils.checkForValue(savedSearchID))) {
			InvalidParameterException ex = new InvalidParameterException("Invalid Global Saved Search ID parameter value.");
			log.log(Level.WARNING, ex.getMessage());
			throw ex;
		}
		if (newSSVisibilityItemsList == null) {
			newSSVisibilityItemsList = new Vector<SavedSearchVisibility>(0);
		}
		checkGlobalSavedSearchValidity(ctx, savedSearchID);
		Vector<SavedSearchVisibility> itemsToBeRemoved = new Vector<SavedSearchVisibility>();
		Vector<SavedSearchVisibility> itemsToBeAdded = new Vector<SavedSearchVisibility>();
		Vector<SavedSearchVisibility> existingSSVisibilityItemsList = new Vector<SavedSearchVisibility>();
		this.ssVisDB.loadListBySavedSearchID(ctx, savedSearchID, existingSSVisibilityItemsList);
		if (!(VectorUtils.isEmptyOrNull(existingSSVisibilityItemsList))) {
			for (SavedSearchVisibility curExistingSSVis : existingSSVisibilityItemsList) {
				// Matching uses SavedSearchVisibility equality. For example, stored {A,B} and new
				// {B,C} give A to remove, B dropped from the new list, and C left to add.
				if (!(newSSVisibilityItemsList.contains(curExistingSSVis))) {
					itemsToBeRemoved.add(curExistingSSVis);
				} else {
					// 'newSSVisibilityItemsList' remains as the list of items to be added
					newSSVisibilityItemsList.remove(curExistingSSVis);
				}
			}
		}
		itemsToBeAdded.addAll(newSSVisibilityItemsList);
		// Deletions run before insertions, and each deletion is a separate database call by object
		// ID.
		for (SavedSearchVisibility curSSVisToRemove : itemsToBeRemoved) {
			this.ssVisDB.markAsDeleted(ctx, curSSVisToRemove.getObjectID());
		}
		IdGenerator idGen = new IdGenerator();
		for (SavedSearchVisibility curSSVisToAdd : itemsToBeAdded) {
			// Each inserted record gets a fresh ID from the generator, scoped to the caller's
			// site.
			String newSSVisibilityRecordID = idGen.getNextSavedSearchVisibilityIndex(ctx.getSiteID());
			this.ssVisDB.insert(ctx, newSSVisibilityRecordID, curSSVisToAdd);
		}
	}

	public Vector<SavedSearchVisibilityView> loadVisibilityRecordsForSavedSearch(AppContext ctx, String savedSearchID)
			throws SavedSearchVisibilityException, SQLException, Exception {
		checkGlobalSavedSearchValidity(ctx, savedSearchID);
		Vector<SavedSearchVisibilityView> resultList = new Vector<SavedSearchVisibilityView>();
		this.ssVisDB.loadViewListBySavedSearchID(ctx, savedSearchID, resultList);
		return resultList;
	}

	/**
	 * Throws if the search cannot be loaded or if its scope is anything other than SCOPE_GLOBAL.
	 */
	private void checkGlobalSavedSearchValidity(AppContext ctx, String savedSearchID)
			throws SavedSearchVisibilityException, SQLException, Exception {
		SavedSearchDB ssDB = new SavedSearchDB();
		SavedSearch targetSS = new SavedSearch();
		if (!ssDB.load(ctx, savedSearchID, targetSS)) {
			SavedSearchVisibilityException ex = new SavedSearchVisibilityException("Target Saved Search (for which Visibility should be updated) was not found in the DB.");
			log.log(Level.WARNING, ex.getMessage());
			throw ex;
		} else if (targetSS.getScopeType() != SavedSearch.SCOPE_GLOBAL) {
			SavedSearchVisibilityException ex = new SavedSearchVisibilityException("Target Saved Search (for which Visibility should be updated) is not Global! Only Global Saved Searches support Visibility restrictions");
			log.log(Level.WARNING, ex.getMessage());
			throw ex;
		}
	}

	public Vector<SavedSearch> filterSavedSearchesByUserVisibility(AppContext ctx, Vector<SavedSearch> sourceList, AccessControlObject aco) throws SQLException, InvalidParameterException {
		if (sourceList == null) {
			throw new InvalidParameterException("Source list of Global Saved Searches is null");
		}
		if (aco == null) {
			throw new InvalidParameterException("The passed AccessControlObject is null");
		}
		Vector<String> memberGroupIDs = Group.getGroupIDsFromVector(aco.getGroupList());
		Pair<String, String> companyLocationIDsPair = new Pair<String, String>(aco.getCompanyId(), aco.getLocationId());
		Vector<SavedSearch> filteredList = new Vector<SavedSearch>(sourceList.size());
		// An empty source yields a new empty vector without touching the database.
		if (sourceList.size() == 0) {
			return filteredList;
		} else {
			String userCompanyID = companyLocationIDsPair.getLeft();
			String userLocationID = companyLocationIDsPair.getRight();
			HashMap<String, Vector<SavedSearchVisibility>> ssVisibilityListGroupedBySavedSearch = this.ssVisDB.loadAllVisibilityRecordsGroupedBySavedSearchID(ctx);
			// When no rules exist at all, the caller's own vector is returned as is, non-global
			// searches included. Otherwise non-global searches are left out of the result.
			if ((ssVisibilityListGroupedBySavedSearch != null) && (!(ssVisibilityListGroupedBySavedSearch.isEmpty()))) {
				for(SavedSearch curSourceSavedSearch : sourceList) {
					String curSavedSearchID = curSourceSavedSearch.getObjectID();
					if (curSourceSavedSearch.getScopeType() != SavedSearch.SCOPE_GLOBAL) {
						continue;
					} else {
						Vector<SavedSearchVisibility> curSavedSearchVisibilityList = ssVisibilityListGroupedBySavedSearch.get(curSavedSearchID);
						// A search with no rules is visible to everyone. A search with rules is
						// visible only if at least one rule matches, and the first match stops the
						// scan.
						if (curSavedSearchVisibilityList == null) {
							// no visibility rules defined for this SS => no restrictions
							filteredList.add(curSourceSavedSearch);
							continue;
						} else {
							boolean doAddToList = false;
							for(SavedSearchVisibility curSSVisObject : curSavedSearchVisibilityList) {
								String curSSVisGroupID = curSSVisObject.getGroupID();
								String curSSVisCompanyID = curSSVisObject.getCompanyID();
								String curSSVisLocationID = curSSVisObject.getLocationID();
								// A rule carrying a group ID is judged only on group membership,
								// and its company and location are ignored. A null group list
								// never matches.
								if (curSSVisGroupID != null) {
									if ((memberGroupIDs != null) && (memberGroupIDs.contains(curSSVisGroupID))) {
										doAddToList = true;
										break;
									}
								} else {
									// A company rule needs an exact company match. With a null
									// location it admits the whole company, and with a location,
									// for example company X at location L, it admits only users at
									// L.
									if (!(curSSVisCompanyID.equals(userCompanyID))) {
										continue;
									} else {
										if (curSSVisLocationID != null) {
											if (curSSVisLocationID.equals(userLocationID)) {
												doAddToList = true;
												break;
											}
										} else {
											doAddToList = true;
											break;
										}
									}
								}
							}
							if (doAddToList) {
								filteredList.add(curSourceSavedSearch);
							}
						}
					}
				}
			} else {
				// no saved searches are defined as visible/hidden
				filteredList = sourceList;
			}
		}
		return filteredList;
	}

	/**
	 * Delegates to the inherited cleanup with this module's table name and a new DB helper,
	 * passing age and the running flag through unchanged.
	 */
	public static void cleanup(AppContext ctx, int age, AtomicBoolean running) throws SQLException, Exception {
		cleanup(ctx, age, running, "Saved_Search_Visibility", new SavedSearchVisibilityDB());
	}	
}
