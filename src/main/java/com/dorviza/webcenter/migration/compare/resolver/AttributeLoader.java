/*
 * Loads an attribute by id for the configuration comparison loader base.
 */
package com.dorviza.webcenter.migration.compare.resolver;

import com.dorviza.webcenter.migration.compare.ConfigLoader;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.SQLException;

/**
 * Loads a {@link Attribute} from DB.
 */
public class AttributeLoader extends ConfigLoader<Attribute> {
    @Override
    protected Attribute loadFromDBByID(final AppContext ctx, final String id) throws SQLException {
        // The context is unused here; the attribute comes from a static lookup that takes the id
        // alone.
        return AttributeDB.getAttribute(id);
    }
}
