/*
 * Loads menus by id or by name. Both paths create a menu through EntityTypes and let the menu
 * table fill it in place. The instance is returned whatever the query filled in, so callers of a
 * name lookup have to check its contents to know whether a menu matched.
 */
package com.dorviza.webcenter.graph.loader.db;

import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.loader.IMenuLoader;
import com.dorviza.webcenter.src.root.Menu;
import com.dorviza.webcenter.src.root.MenuDB;
import com.google.inject.Inject;

import java.sql.SQLException;

public class MenuDBLoader extends AbstractDBLoader<Menu> implements IMenuLoader {

    @Inject
    private MenuDB db;

    @Override
    protected Menu loadById(String id) throws SQLException {
        Menu result = EntityTypes.menu.newInstance();
        db.load(ctx, id, result);
        return result;
    }

    @Override
    protected Menu loadByKey(String key) throws SQLException {
        Menu result = EntityTypes.menu.newInstance();
        db.findMenuByName(ctx, key, result);
        return result;
    }

}
