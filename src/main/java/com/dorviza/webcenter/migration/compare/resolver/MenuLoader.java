/*
 * Loads a menu by id from the database for the configuration comparison loader base.
 */
package com.dorviza.webcenter.migration.compare.resolver;

import com.dorviza.webcenter.migration.compare.ConfigLoader;
import com.dorviza.webcenter.src.root.Menu;
import com.dorviza.webcenter.src.root.MenuDB;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.SQLException;

/**
 * Loads a {@link Menu} from DB.
 */
public class MenuLoader extends ConfigLoader<Menu> {
    @Override
    protected Menu loadFromDBByID(final AppContext ctx, final String id) throws SQLException {
        final Menu menu = new Menu();
        // A new accessor per call fills the new menu in place, using the given context.
        new MenuDB().load(ctx, id, menu);
        return menu;
    }
}
