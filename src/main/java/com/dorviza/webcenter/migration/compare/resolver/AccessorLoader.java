/*
 * Resolves Accessor objects by ID for the ConfigLoader cache.
 */
package com.dorviza.webcenter.migration.compare.resolver;

import com.dorviza.webcenter.filestore.Accessor;
import com.dorviza.webcenter.filestore.AccessorDB;
import com.dorviza.webcenter.migration.compare.ConfigLoader;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.SQLException;

public class AccessorLoader extends ConfigLoader<Accessor> {

	@Override
	protected Accessor loadFromDBByID(AppContext ctx, String id) throws SQLException {
		// AccessorDB returns the object itself, unlike the other loaders that fill a fresh
		// instance; ConfigLoader then checks isLoaded().
		return new AccessorDB().load(ctx, id);
	}
}
