/*
 * Resolves User objects by ID for the ConfigLoader cache.
 */
package com.dorviza.webcenter.migration.compare.resolver;

import com.dorviza.webcenter.migration.compare.ConfigLoader;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.SQLException;

public class UserLoader extends ConfigLoader<User> {

	@Override
	protected User loadFromDBByID(AppContext ctx, String id) throws SQLException {
		// UserDB fills a new User; if nothing was loaded, ConfigLoader sees isLoaded() false and
		// throws.
		User user = new User();
		new UserDB().load(ctx, id, user);
		return user;
	}
}
