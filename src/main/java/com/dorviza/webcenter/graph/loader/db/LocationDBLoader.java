/*
 * Loads locations by id. Each lookup creates an empty Location and lets the location table fill it
 * through the shared context; this class defines no key lookup.
 */
package com.dorviza.webcenter.graph.loader.db;

import com.dorviza.webcenter.graph.loader.ILocationLoader;
import com.dorviza.webcenter.src.root.Location;
import com.dorviza.webcenter.src.root.LocationDB;
import com.google.inject.Inject;

import java.sql.SQLException;

public class LocationDBLoader extends AbstractDependentDBLoader<Location> implements ILocationLoader {

    @Inject
    private LocationDB db;

    @Override
    protected Location loadById(final String id) throws SQLException {
        Location result = new Location();
        db.load(ctx, id, result);
        return result;
    }

}
