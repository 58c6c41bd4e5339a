/*
 * Resolves Category objects by ID for the ConfigLoader cache.
 */
package com.dorviza.webcenter.migration.compare.resolver;

import com.dorviza.webcenter.migration.compare.ConfigLoader;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.CategoryDB;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.SQLException;

public class CategoryLoader extends ConfigLoader<Category> {

	@Override
	protected Category loadFromDBByID(AppContext ctx, String id) throws SQLException {
		// CategoryDB fills a new Category; if nothing was loaded, ConfigLoader sees isLoaded()
		// false and throws.
		Category cat = new Category();
		new CategoryDB().load(ctx, id, cat);
		return cat;
	}

}
