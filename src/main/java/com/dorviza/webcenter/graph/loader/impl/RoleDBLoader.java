/*
 * Loads roles, which are Group objects read through GroupDB, by role name or by object ID.
 */
package com.dorviza.webcenter.graph.loader.impl;

import com.dorviza.webcenter.graph.loader.IRoleLoader;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupDB;

import java.sql.SQLException;

public class RoleDBLoader extends AbstractDBLoader<Group> implements IRoleLoader {

    private final GroupDB db;

    public RoleDBLoader() {
        db = new GroupDB();
    }

    @Override
    protected Group loadByKey(String key) throws SQLException {
        // findRoleByName fills the group, and the result is returned without the isRole check that
        // the ID path applies.
        Group result = new Group();
        db.findRoleByName(ctx, key, result);
        return result;
    }

    @Override
    protected Group loadById(String objectId) throws SQLException {
        Group result = new Group();
        db.load(ctx, objectId, result);

        // A group that is not a role comes back as null, so the ID of a plain group does not
        // resolve here.
        return result.isRole() ? result : null;
    }

}
