/*
 * Adapts NamedConfigurationDB to the AbstractDBLoader contract so that named configurations can be
 * looked up by object ID or by name, both through the inherited ctx.
 */
package com.dorviza.webcenter.graph.loader.impl;

import com.dorviza.webcenter.configuration.NamedConfiguration;
import com.dorviza.webcenter.configuration.NamedConfigurationDB;
import com.dorviza.webcenter.graph.loader.INamedConfigurationLoader;

import java.sql.SQLException;

public class NamedConfigurationDBLoader extends AbstractDBLoader<NamedConfiguration> implements INamedConfigurationLoader {

    /**
     * A single DB helper is created per loader and reused by both lookups.
     */
    private final NamedConfigurationDB db;

    public NamedConfigurationDBLoader() {
        db = new NamedConfigurationDB();
    }

    @Override
    protected NamedConfiguration loadById(String objectId) throws SQLException {
        return db.load(ctx, objectId);
    }

    @Override
    protected NamedConfiguration loadByKey(String key) throws SQLException {
        // An empty result from the name lookup is returned as null, and the cast narrows the
        // Optional's value to NamedConfiguration.
        return (NamedConfiguration) db.loadByName(ctx, key).orElse(null);
    }

}
