/*
 * Loads a User by ID for the ADBDao base class by filling a new User through one UserDB held by
 * this singleton.
 */
package com.dorviza.webcenter.dao.db;

import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;

import jakarta.inject.Singleton;

@Singleton
public class UserDBDao extends ADBDao<User> {

    private final com.dorviza.webcenter.src.root.UserDB db = new UserDB();

    UserDBDao() {
        super(User.class);
    }

    @Override
    protected User loadID(String id) throws Exception {
        // db.load fills this empty User in place, using the ctx inherited from the base class.
        final User data = new User();
        db.load(ctx, id, data);
        return data;
    }
}
