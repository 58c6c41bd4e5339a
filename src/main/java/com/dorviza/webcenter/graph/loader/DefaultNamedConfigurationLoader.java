/*
 * Looks up named configuration records by name or by id through one NamedConfigurationDB and
 * returns them as Optional values. Any SQLException from the database layer is rethrown as an
 * unchecked WebCenterRemoteException tagged as an unknown SQL error.
 */
package com.dorviza.webcenter.graph.loader;

import com.dorviza.webcenter.configuration.NamedConfiguration;
import com.dorviza.webcenter.configuration.NamedConfigurationDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.inject.Singleton;

import java.sql.SQLException;
import java.util.Optional;

@Singleton
public class DefaultNamedConfigurationLoader implements INamedConfigurationLoader {

    private final NamedConfigurationDB db = new NamedConfigurationDB();

    @Override
    public Optional<NamedConfiguration> loadKey(AppContext ctx, String key) {
        try {
            // The database call already yields an Optional, so it is passed through unchanged.
            return db.loadByName(ctx, key);
        } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
    }

    @Override
    public Optional<NamedConfiguration> loadId(AppContext ctx, String id) {
        try {
            NamedConfiguration namedConfig = db.load(ctx, id);
            // Here the database returns an object rather than an Optional, so isLoaded decides
            // whether a row was found.
            return namedConfig.isLoaded() ? Optional.of(namedConfig) : Optional.empty();
        } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
    }
}
