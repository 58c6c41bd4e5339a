/*
 * Loads a location by id by passing a new Location to LocationDB to populate. It returns the
 * location in an Optional only when isLoaded confirms it was found. A SQLException is rethrown as
 * a WebCenterRemoteException with the unknown-SQL tag.
 */
package com.dorviza.webcenter.graph.loader.impl;

import com.dorviza.webcenter.graph.loader.ILocationLoader;
import com.dorviza.webcenter.src.root.Location;
import com.dorviza.webcenter.src.root.LocationDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.inject.Singleton;

import java.sql.SQLException;
import java.util.Optional;

@Singleton
public class DefaultLocationLoader implements ILocationLoader {

    private LocationDB db = new LocationDB();

    @Override
    public Optional<Location> loadKey(AppContext ctx, String key) {
        return Optional.empty();
    }

    @Override
    public Optional<Location> loadId(AppContext ctx, String id) {
        // A new object per call keeps lookups independent even though the loader is a singleton.
        Location result = new Location();
        try {
            db.load(ctx, id, result);
        } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
        return result.isLoaded() ? Optional.of(result) : Optional.empty();
    }
}
