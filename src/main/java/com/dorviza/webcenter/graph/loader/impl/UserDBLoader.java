/*
 * Loads users through UserDB by user name or by object ID. Each lookup fills a new User in place
 * and returns it unconditionally.
 */
package com.dorviza.webcenter.graph.loader.impl;

import com.dorviza.webcenter.graph.loader.IUserLoader;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;

import java.sql.SQLException;

public class UserDBLoader extends AbstractDBLoader<User> implements IUserLoader {

    private final UserDB db;

    public UserDBLoader() {
        db = new UserDB();
    }

    @Override
    protected User loadByKey(String key) throws SQLException {
        User result = new User();
        // The key is treated as a user name and matched by findUserByUserName.
        db.findUserByUserName(ctx, key, result);
        return result;
    }

    @Override
    protected User loadById(String objectId) throws SQLException {
        User result = new User();
        db.load(ctx, objectId, result);
        return result;
    }

}
