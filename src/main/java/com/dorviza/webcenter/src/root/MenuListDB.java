/*
 * Loads lists of menus for display: each public loader configures the shared SqlSelectFormatter
 * from the context, always excluding deleted rows and ordering by menu name, then hands it to
 * getMenuList. getMenuList runs the query, fills each Menu through MenuDB.loadData and replaces
 * the caller's list contents, dropping the admin menu.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nullable;

public class MenuListDB extends BaseMgr
{
    
    private static final Logger _logger = LogMgr.getLogger(MenuListDB.class);

    public void loadList(AppContext ctx, List<Menu> menuList, @Nullable List<Criteria> filters) throws SQLException,Exception 
    {
            
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView(MenuDB.TABLENAME);
            // Criteria are applied only when checkForValue accepts the filter list; otherwise only
            // the deleted and ordering clauses remain.
            if (CollectionUtils.checkForValue(filters))
            {
                Filter filter = new Filter();
                filter.buildWhereClause(formatter, filters);
            }
            formatter.addBooleanWhereField(false, "Deleted");
            formatter.addOrderByField(MenuDB.Columns.Display_Order); 
            
            try
            {
                getMenuList(ctx, formatter, menuList);

            }
            catch (Exception ex)
            {
                _logger.log(Level.SEVERE, "MenuListDB:loadList", ex);
                throw ex;
            }
            
    }


    /**
     * Loads the (not deleted) menus with the given ids, sorted like loadList.
     */
    public void loadListWithMenuIds(AppContext ctx, List<Menu> menuList, List<String> menuIds) throws SQLException,Exception
    {
        // When checkForValue rejects the id list, the method returns here with the list empty and
        // no query run.
        menuList.clear();
        if (!CollectionUtils.checkForValue(menuIds))
        {
            return;
        }
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.setView(MenuDB.TABLENAME);
        // The admin menu is still dropped by getMenuList even if its id is requested.
        formatter.addIdSetWhereField(menuIds, MenuDB.ID);
        formatter.addBooleanWhereField(false, "Deleted");
        formatter.addOrderByField(MenuDB.Columns.Display_Order);
        try
        {
            getMenuList(ctx, formatter, menuList);
        }
        catch (Exception ex)
        {
            _logger.log(Level.SEVERE, "MenuListDB:loadListWithMenuIds", ex);
            throw ex;
        }
    }

    private boolean getMenuList(AppContext ctx, SqlSelectFormatter formatter, List<Menu> menuList ) throws SQLException,Exception
    {
        String statementString = formatter.getStatement();
        boolean retval = false;
        try (Statement s = ctx.getConnection().createStatement();
             ResultSet rs = s.executeQuery( statementString ))
        {
            MenuDB menuDB = new MenuDB();
            Menu menu = null;
            // Cleared only after the query has succeeded, so a failing statement leaves the
            // caller's list untouched.
            menuList.clear();
            while (rs.next())
            {
                menu = new Menu();
                // retval is overwritten per row and then forced to true after the loop, so the
                // method reports true whenever the query completes, even with zero rows.
                retval = menuDB.loadData(rs, menu);
                if (retval)
                {
                    menu.successfulUpdate();
                    // the admin menu is left out of the list
                    if (!menu.getObjectID().equalsIgnoreCase(MenuDB.ADMINMENU))
                        menuList.add(menu);
                }
            }            
            retval = true;
        } 

        return retval;
    }    

    /**
     * Delegates to BaseMgr's generic cleanup for the Menus table, passing the age and running flag
     * through unchanged.
     */
    public static void cleanup(   AppContext ctx, int age, AtomicBoolean running ) throws SQLException,Exception
    {
        cleanup(ctx, age, running, MenuDB.TABLENAME, new MenuDB());
    }    
}
