package com.dorviza.webcenter.history.util;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.root.SavedSearchDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SavedSearchHistoryWriterUtil {

	/** Logger for this class */
	private static final Logger log = LogMgr.getLogger(SavedSearchHistoryWriterUtil.class);

	private static SavedSearchHistoryWriterUtil SINGLETON = null;

	public static SavedSearchHistoryWriterUtil get() {
		if (SINGLETON == null) {
			SINGLETON = new SavedSearchHistoryWriterUtil();
		}
		return SINGLETON;
	}

	protected SavedSearchHistoryWriterUtil() {

	}

	/**
	 * Gets the Saved Search name
	 * 
	 * @param ctx the context
	 * @param savedSearchID the Saved Search ID
	 * @return the Saved Search name
	 */
	public String getSavedSearchName(final AppContext ctx, final String savedSearchID) {
		// A non-ID value, a search that did not load, or an SQL failure leaves the ID as the name.
		String savedSearchName = savedSearchID;
		if (IdGenerator.isIDFormat(savedSearchID)) {
			try {
				SavedSearch search = new SavedSearch();
				SavedSearchDB db = new SavedSearchDB();
				db.load(ctx, savedSearchID, search);
				if (search.isLoaded()) {
					savedSearchName = search.getName();
				}
			} catch (final SQLException e) {
				log.log(Level.SEVERE, "Failed to load the saved search with ID " + savedSearchID);
			}
		}

		// "0" is shown as empty whether it came from the ID or from a loaded name.
		savedSearchName = "0".equals(savedSearchName) ? "" : savedSearchName;

		return savedSearchName;
	}

	/**
	 * Gets the Saved Search scope
	 * 
	 * @param scopeType the Saved Search scope type
	 * @return the Saved Search scope
	 */
	public static String getSavedSearchScope(final int scopeType) {
		String scope = "";
		// 0 is Global and 1 is Personal; any other code gives an empty string.
		if (scopeType == 0) {
			scope = "Global";
		} else if (scopeType == 1) {
			scope = "Personal";
		}
		return scope;
	}

}
