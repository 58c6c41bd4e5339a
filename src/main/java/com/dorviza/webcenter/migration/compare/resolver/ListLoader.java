/*
 * Resolves WcList objects by ID for the ConfigLoader cache.
 */
package com.dorviza.webcenter.migration.compare.resolver;

import com.dorviza.webcenter.migration.compare.ConfigLoader;
import com.dorviza.webcenter.src.root.WcList;
import com.dorviza.webcenter.src.root.WcListDB;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.SQLException;

public class ListLoader extends ConfigLoader<WcList> {

	@Override
	protected WcList loadFromDBByID(AppContext ctx, String id) throws SQLException {
		// WcListDB fills a new WcList; if nothing was loaded, ConfigLoader sees isLoaded() false
		// and throws.
		WcList list = new WcList();
		new WcListDB().load(ctx, id, list);
		return list;
	}
}
