/*
 * Looks up menus by name and inserts placeholder menus for migration. findMenusByName returns
 * every non-deleted menu whose Menu_Name matches, and isMenuNameUnique builds on it.
 * insertPlaceholder writes a row holding only ID, Menu_Name and Deleted=true, then sets that ID,
 * loaded and deleted on the passed Menu. Placeholders are stored as deleted, so findMenusByName
 * does not return them.
 */
package com.dorviza.webcenter.configuration.migration.db;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.Menu;
import com.dorviza.webcenter.src.root.MenuDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;
import com.google.inject.Inject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class MenuMigrationDB extends MenuDB {
    @Inject
    protected AppContext ctx;
    private static final Logger _logger = LogMgr.getLogger(MenuMigrationDB.class);

    MenuMigrationDB() {
    }

    /**
     * Returns true when exactly one non-deleted menu has the name, or when none does and
     * isPlaceholder is true. For example, zero matches with isPlaceholder false gives false, and
     * two matches give false either way.
     */
    public boolean isMenuNameUnique(AppContext context, String name, boolean isPlaceholder) throws SQLException {
        List<Menu> matchingMenus = findMenusByName(context, name);
        if (matchingMenus.isEmpty() && isPlaceholder) {
            return true;
        } else {
            return matchingMenus.size() == 1;
        }
    }

    public List<Menu> findMenusByName(AppContext context, String name) throws SQLException {
        List<Menu> matchingMenus = new ArrayList<>();
        String statementString = "";
        try {
            SqlSelectFormatter formatter = context.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView("Menus");
            formatter.addStringWhereField(name, "Menu_Name", (short) 1, (short) 4);
            formatter.addBooleanWhereField(false, "Deleted");
            statementString = formatter.getStatement();
            try (Statement statement = context.getConnection().createStatement();
                 ResultSet rs = statement.executeQuery(statementString)) {
                while (rs.next()) {
                    // Each menu is created with new Menu() rather than through a makeItem
                    // override.
                    Menu menuObj = new Menu();
                    if (loadData(rs, menuObj)) {
                        menuObj.successfulUpdate();
                        matchingMenus.add(menuObj);
                    }
                }
            }
            return matchingMenus;
        } catch (SQLException ex) {
            throw ex;
        }
    }

    /**
     * The ctx parameter hides the injected field, so the caller's context supplies the connection
     * and formatter.
     */
    public void insertPlaceholder(AppContext ctx, String iid, Menu base) throws SQLException {
        try (Statement statement = ctx.getConnection().createStatement()) {
            SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
            formatter.clear();
            formatter.setView("Menus");
            // The caller supplies the ID, and nothing here checks whether another row already uses
            // it.
            formatter.addIdField("ID", iid);
            formatter.addStringField("Menu_Name", base.getMenuName(), false);
            formatter.addBooleanField("Deleted", true);
            String statementString = formatter.getInsertStatement();
            statement.executeUpdate(statementString);
            // The Menu object changes only after executeUpdate returns, so if the insert fails it
            // keeps its earlier ID and flags.
            base.setObjectID(iid);
            base.setLoaded(true);
            base.setDeleted(true);
        } catch (SQLException ex) {
            throw ex;
        }
    }
}
