/*
 * Loads groups by id or by name.
 */
package com.dorviza.webcenter.graph.loader.impl;

import com.dorviza.webcenter.graph.loader.IGroupLoader;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupDB;

import java.sql.SQLException;

public class GroupDBLoader extends AbstractDBLoader<Group> implements IGroupLoader
{
    private final GroupDB db = new GroupDB();

    /**
     * Loads into a new Group, then returns null when that group is a role. The base class then
     * passes null to the filter, so roles are not returned as groups by id.
     */
    @Override
    protected Group loadById(String id) throws SQLException
    {
        Group group = new Group();
        db.load( ctx, id, group);

        return group.isRole()?null:group;
    }

    @Override
    protected Group loadByKey(String key) throws SQLException
    {
        Group group = new Group();
        db.findGroupByName( ctx, key, group );
        return group;
    }
}
