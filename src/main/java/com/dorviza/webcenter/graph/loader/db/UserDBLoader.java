/*
 * Loads users for the shared loader base, by user name or by ID. Each lookup uses a new User that
 * the DB call fills and that is then returned.
 */
package com.dorviza.webcenter.graph.loader.db;

import com.dorviza.webcenter.graph.loader.IUserLoader;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.google.inject.Inject;

import java.sql.SQLException;

public class UserDBLoader extends AbstractDBLoader<User> implements IUserLoader {

	@Inject
	private UserDB					db;

	@Override
	protected User loadByKey(String key) throws SQLException {
		User user = new User();
		// The key is the user name.
		db.findUserByUserName(ctx, key, user);
		return user;
	}

	@Override
	protected User loadById(String id) throws SQLException {
		User user = new User();
		db.load(ctx, id, user);
		return user;
	}
}
