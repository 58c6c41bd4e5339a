/*
 * Loads named configurations by id or by name, and both lookups go to the configuration table. The
 * id load returns the table's object directly. A name with no match gives null, taken from the
 * empty Optional.
 */
package com.dorviza.webcenter.graph.loader.db;

import com.dorviza.webcenter.configuration.NamedConfiguration;
import com.dorviza.webcenter.configuration.NamedConfigurationDB;
import com.dorviza.webcenter.graph.loader.INamedConfigurationLoader;
import com.google.inject.Inject;

import java.sql.SQLException;

public class NamedConfigurationDBLoader extends AbstractDBLoader<NamedConfiguration> implements INamedConfigurationLoader {

    @Inject
    private NamedConfigurationDB db;

    @Override
    protected NamedConfiguration loadById(final String id) throws SQLException {
        return db.load(ctx, id);
    }

    @Override
    protected NamedConfiguration loadByKey(final String key) throws SQLException {
        return db.loadByName(ctx, key).orElse(null);
    }
}
