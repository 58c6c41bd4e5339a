/*
 * Resolves SavedSearch objects by ID for the ConfigLoader cache.
 */
package com.dorviza.webcenter.migration.compare.resolver;

import com.dorviza.webcenter.migration.compare.ConfigLoader;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.root.SavedSearchDB;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.SQLException;

public class SavedSearchLoader extends ConfigLoader<SavedSearch> {

	@Override
	protected SavedSearch loadFromDBByID(AppContext ctx, String id) throws SQLException {
		// SavedSearchDB fills a new SavedSearch; if nothing was loaded, ConfigLoader sees
		// isLoaded() false and throws an exception.
		SavedSearch ss = new SavedSearch();
		new SavedSearchDB().load(ctx, id, ss);
		return ss;
	}
}
