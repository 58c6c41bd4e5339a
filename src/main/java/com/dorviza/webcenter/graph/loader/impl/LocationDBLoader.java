/*
 * Loads locations by id only; the key lookup always returns null.
 */
package com.dorviza.webcenter.graph.loader.impl;

import com.dorviza.webcenter.graph.loader.ILocationLoader;
import com.dorviza.webcenter.src.root.Location;
import com.dorviza.webcenter.src.root.LocationDB;

import java.sql.SQLException;

public class LocationDBLoader extends AbstractDBLoader<Location> implements ILocationLoader
{
    private final LocationDB db = new LocationDB();

    /**
     * Returns null for every key and touches no database, so it declares no SQLException.
     */
    @Override
    protected Location loadByKey(String key)
    {
        return null;
    }

    /**
     * Fills and returns a new Location, never null from this method.
     */
    @Override
    protected Location loadById(String id) throws SQLException
    {
        Location result = new Location();

        db.load( ctx, id, result );

        return result;
    }
}
