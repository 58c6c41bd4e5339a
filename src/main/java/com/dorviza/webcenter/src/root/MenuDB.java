/*
 * Reads and writes Menu records in the Menus table, plugging into BaseObjectDB's template hooks
 * for loading while writing its own INSERT and UPDATE statements. loadData first lets the base
 * class fill the shared columns and then adds name, description and XML; loadDataFromView does the
 * same from prefixed view columns without the XML. Two menu ids, the default and the admin menu,
 * are guarded: update refuses them once they hold XML, and markAsDeleted and destroy refuse them
 * outright. correctDefaultMenus repairs the four built-in menus by reading each one whose XML is
 * null from a file and saving it through update, which is allowed exactly because the stored XML
 * is still null.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MenuDB extends BaseObjectDB<Menu> implements IDestroy
{
    public class Columns
    {
        
        public static final String MENU_NAME         = "Menu_Name";
        public static final String MENU_DESCRIPTION  = "Menu_Description";
        public static final String MENU_XML          = "Menu_XML";
        /**
         * Sorting by Display_Order therefore sorts by menu name, since it names the same column as
         * MENU_NAME.
         */
        public static final String Display_Order     =  "Menu_Name";
        
    }
    /**
     * Column names as exposed by a view that prefixes each Menus column with M_; loadDataFromView
     * reads these.
     */
    public class ViewColumns
    {
        public static final String Id           =   "M_Id";
        public static final String Deleted      =   "M_Deleted";
        public static final String Last_Modified=   "M_Last_Modified";
        public static final String MENU_NAME    =   "M_" + MenuDB.Columns.MENU_NAME;
        public static final String MENU_DESCRIPTION     =   "M_" +   MenuDB.Columns.MENU_DESCRIPTION;
        
    }

    private static final Logger _logger = LogMgr.getLogger(MenuDB.class);
    public static final  String TABLENAME  = "Menus";
    /**
     * Ids of the built-in menus; only DEFAULTMENU and ADMINMENU are guarded against update, delete
     * and destroy, while the approver and operator ids are only used to pick a file in
     * importDefaultMenu.
     */
    public static final  String DEFAULTMENU = "00001_0000000001";
    public static final  String ADMINMENU = "00001_0000000002";
    private static final String APPROVERMENU = "00001_0000000003";
    private static final String OPERATORMENU= "00001_0000000004";

    /**
     * Left empty, like saveSubitems and setupData below: a menu adds no result fields, sub-items
     * or formatter-driven update data, because update and insert bind all menu columns themselves.
     */
    @Override
    // override in derived class to set up specific result fields
    protected void setupResultFields(SqlSelectFormatter formatter)
    {
    }
    
    @Override
    // override in derived class to save subitems of the base object
    protected void saveSubitems(AppContext ctx, Menu object) throws SQLException,Exception 
    {
    }

    @Override
    // fill object from ResultSet, override to fill in derived-object specific fields
    protected boolean loadData(ResultSet rs, Menu menu) throws SQLException
    {
        // Returns false without touching the menu fields when the base load reports no data; an
        // SQLException while reading the menu columns is logged and rethrown rather than returned
        // as false.
        boolean retval = false;
        retval = super.loadData(rs, menu);
        if (retval)
        {
            try
            {
                menu.setMenuName(               JdbcUtility.getString(rs, Columns.MENU_NAME));
                menu.setMenuDescription(        JdbcUtility.getString(rs, Columns.MENU_DESCRIPTION));
                menu.setMenuXML(                JdbcUtility.getBytes(rs, Columns.MENU_XML));

            } catch (SQLException ex) {
             _logger.log(Level.SEVERE, "MenuDB:loadData", ex);
             throw ex;
            }
            retval = true;
        }
        return retval;
    }
    
    /**
     * Sets id, deleted flag, timestamp, name and description but neither the XML nor the loaded
     * flag, so the XML keeps whatever value the object already had.
     */
    public boolean loadDataFromView( ResultSet rs, Menu   menu) throws SQLException
    {
        boolean retval = false;
        try
        {
            
              menu.setObjectID       (   JdbcUtility.getID(rs, ViewColumns.Id));
              menu.setDeleted        (   JdbcUtility.getBoolean(rs, ViewColumns.Deleted));
              menu.setModTimeStamp   (   rs.getTimestamp(ViewColumns.Last_Modified));
              menu.setMenuName       (   JdbcUtility.getString(rs, ViewColumns.MENU_NAME));
              menu.setMenuDescription   (   JdbcUtility.getString(rs, ViewColumns.MENU_DESCRIPTION));
            retval = true;
        }
        catch (SQLException ex)
        {
            _logger.log(Level.SEVERE, "MenuDB:loadDataFromView", ex);
            throw ex;
        }
        return retval;
    }

      
    public boolean load(AppContext ctx, String Id, Menu base ) throws SQLException
    {
        return super.load(ctx, MenuDB.TABLENAME, Id, base);
    }

    @Override
    public void setupData(SqlUpdateFormatter formatter, Menu object)
    {
    }

    @Override
    public void update(AppContext ctx, Menu base) throws SQLException
    {
        // Guard for the default and admin menus, matched case-insensitively: the stored row is
        // reloaded and the update is refused only if it already holds XML. A protected menu whose
        // stored XML is null can therefore be written once, which is how importDefaultMenu fills
        // it in.
        if (base.getObjectID().equalsIgnoreCase(ADMINMENU) || base.getObjectID().equalsIgnoreCase(DEFAULTMENU))
        {
            Menu orgMenu = new Menu();
            // The boolean from load is not checked; the decision rests only on orgMenu's XML after
            // the call.
            load(ctx, base.getObjectID(), orgMenu);
            if (orgMenu.getMenuXML() != null)
            {
                String statementString = "Trying to update a Protected Admin or Default Menu";
                _logger.log(Level.SEVERE, "BaseObjectDB:update", statementString);
                throw new SQLException(statementString);

            }

        }        
        PreparedStatement pstmt = null;
        // Writes name, description and XML only; the deleted flag and modification timestamp are
        // not set by this statement.
        String statementString = "UPDATE " + TABLENAME + " SET " + Columns.MENU_NAME + "= ?, " 
                                                                 + Columns.MENU_DESCRIPTION + "= ?," 
                                                                 + Columns.MENU_XML + "= ?" 
                               + " WHERE ID = ?"; 
        try
        {
            pstmt = ctx.getConnection().prepareStatement(statementString);

            pstmt.setString(    1, base.getMenuName()   ); 
            pstmt.setString(    2, base.getMenuDescription());
            pstmt.setBytes(     3, base.getMenuXML()    ); 
            pstmt.setString(    4, base.getObjectID()   );
            pstmt.executeUpdate();
        }
        catch (SQLException ex)
        {
            _logger.log(Level.SEVERE, "BaseObjectDB:update", ex);
            throw ex;
        }
        finally
        {
            try
            {
                // Errors while closing are ignored so they cannot hide the outcome of the update
                // itself.
                if (pstmt != null)
                    pstmt.close();
            } 
            catch (SQLException ex)
            {
            }
        }
    }
    
    /**
     * Loads the default menus. For each one that is not deleted and whose
     * menu XML is null, the menu XML is imported from the
     * DatabaseSchema\\MenuXML directory.
     */
    public void correctDefaultMenus(AppContext ctx) throws SQLException, IOException 
    {
        // loadDefaultMenus returns null when no row matches, hence the null check.
        Vector<Menu> menus = loadDefaultMenus( ctx );
        if (menus != null && menus.size() > 0)
        {
            for( int i = 0; i < menus.size(); i++ )
            {
                Menu menu = menus.elementAt( i );
                // Only null XML triggers an import; a zero-length array, as left by Menu.clear,
                // counts as present and is not repaired. Deleted menus are skipped.
                if (menu.getMenuXML() == null)
                {
                    if (menu.isDeleted() == false)
                    {
                        importDefaultMenu( ctx, menu );
                    }
                }
            }
        }
    }
    
    private void importDefaultMenu( AppContext ctx, Menu menu ) throws SQLException,IOException				{
        // load the menu from file as byte array
        File applicationServerRoot = new File("..\\..");
        File menuXMLDirectory = new File( applicationServerRoot,"DatabaseSchema\\MenuXML" );
        File menuFile = null;
        
        // default, admin, approver or operator menu
        if( menu.getObjectID().equals( MenuDB.DEFAULTMENU ) )
        {
            menuFile = new File( menuXMLDirectory, "menu.xml" );
        }
        else if( menu.getObjectID().equals( MenuDB.ADMINMENU ) )
        {
            menuFile = new File( menuXMLDirectory, "admin_menu.xml" );
        }
        else if (menu.getObjectID().equals( MenuDB.APPROVERMENU ) )
        {
            menuFile = new File( menuXMLDirectory, "approver_menu.xml" );
        }
        else if (menu.getObjectID().equals( MenuDB.OPERATORMENU ) )
        {
            menuFile = new File( menuXMLDirectory, "operator_menu.xml" );
        }
        else
        {
            // A matched row whose id is none of the four built-in ids is logged and left with null
            // XML.
            _logger.log(Level.SEVERE,"MenuDB:importDefaultMenu", "No menu XML file is found for default menu " + menu.getMenuName() );
            return;
        }
        
        // A missing file is skipped silently, leaving the menu's XML null, so a later
        // correctDefaultMenus run tries again.
        if (menuFile.exists())
        {
            BufferedInputStream inputStream = null;
            ByteArrayOutputStream outputStream = null;
            byte[] menuContent = null;
            try
            {
                inputStream = new BufferedInputStream( new FileInputStream( menuFile ) );
                outputStream = new ByteArrayOutputStream(); // byte array output stream
                int c = -1;

                // Copies the file byte by byte through the buffered stream until read returns -1
                // at end of file.
                while( ( c = inputStream.read() ) != -1 )
                {
                    outputStream.write( c );
                }
                menuContent = outputStream.toByteArray(); 
            }
            finally
            {
                // Both streams are closed even when reading fails; an IOException then propagates
                // to the caller.
                if (inputStream != null)
                {
                    inputStream.close();
                }
                if (outputStream != null)
                {
                    outputStream.close();
                }
            }
            
            // Saves through update, whose guard lets the default and admin menus through because
            // their stored XML is still null at this point.
            menu.setMenuXML(menuContent); 
            MenuDB menuDB = new MenuDB();
            menuDB.update(ctx, menu);
            
        }
    }   
    
    /**
     * Collects built-in menus, deleted ones included, by matching the ID column against "00001_"
     * through the formatter; returns null rather than an empty vector when nothing matches.
     */
    private Vector<Menu> loadDefaultMenus( AppContext ctx ) throws SQLException
    {
        String statementString = "";
        Vector<Menu> menus = null;
        Statement s = null;
        ResultSet rs = null;
        try
        {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView(TABLENAME);
            formatter.addStringWhereField("00001_", "ID", (short) 2, (short) -1);
            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            try 
            {
                while (rs.next())
                {
                    if (menus == null)
                        menus = new Vector<Menu>();

                    Menu menu = new Menu();
                    // Rows for which loadData reports no data are skipped instead of being added
                    // as empty menus.
                    if (loadData(rs, menu))
                    {
                        menus.add(menu);
                    }
                }
            } catch (Exception ex) {
                _logger.log(Level.SEVERE, "MenuDBDB:loadDefaultMenus", ex);
                throw ex;
            }
        }
        catch (SQLException ex)
        {
            _logger.log(Level.SEVERE, "MenuDBDB:loadDefaultMenus", ex);
            throw ex;
        }        
        catch (Exception ex)
        {
            _logger.log(Level.SEVERE, "MenuDBDB:loadDefaultMenus", ex);
            throw ex;
        }
        finally
        {
            try
            {
                // Close failures are logged, not thrown, so they do not replace an exception
                // raised earlier in the method.
                if (rs != null)
                    rs.close();
                if (s != null)
                    s.close();
            }
            catch (SQLException ex)
            {
                _logger.log(Level.SEVERE, "MenuDBDB:loadDefaultMenus", ex);
            }
        }
        return menus;
    }    


    @Override
    public void insert(AppContext ctx, String id, Menu base ) throws SQLException
    {
        // The caller supplies the id; the deleted flag and timestamp columns are not part of the
        // statement.
        String statementString =  "INSERT INTO " + TABLENAME + "(id, Menu_Name, Menu_Description, Menu_XML) VALUES (?, ?, ?, ?)";
        
        try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString))
        {
             pstmt.setString(1, id);
             pstmt.setString(2, base.getMenuName() );
             pstmt.setString(3, base.getMenuDescription() );
             pstmt.setBytes( 4, base.getMenuXML());
             pstmt.executeUpdate();
             // The id is assigned to the object only after executeUpdate succeeds, so a failed
             // insert leaves the menu's id unchanged.
             base.setObjectID(id);
        } 
        catch (SQLException ex)
        {
            _logger.log(Level.SEVERE, "MenuDB:update", ex);
             throw ex;
        }

    }
    
    public void markAsDeleted(AppContext ctx, String Id) throws SQLException,Exception
    {
        // Deleting the default or admin menu throws a plain Exception; any other id, including the
        // approver and operator menus, is marked deleted through the base class.
        if (Id.equalsIgnoreCase(ADMINMENU) || Id.equalsIgnoreCase(DEFAULTMENU))
        {
            String statementString = "Trying to delete a Protected Admin or Default Menu";
            _logger.log(Level.SEVERE, "BaseObjectDB:update", statementString);
            throw new Exception(statementString);                
        }
        else
        {
            markAsDeleted(ctx, Id, MenuDB.TABLENAME, null, false);
        }
    }

    @Override
    public void destroy(AppContext ctx, String Id) throws SQLException,Exception
    {
        // Same guard as markAsDeleted, but for permanent removal through the base class destroy.
        if (Id.equalsIgnoreCase(ADMINMENU) || Id.equalsIgnoreCase(DEFAULTMENU))
        {
            String statementString = "Trying to update a Protected Admin or Default Menu";
            _logger.log(Level.SEVERE, "BaseObjectDB:update", statementString);
            throw new Exception(statementString);
        }
        else
        {
            destroy(ctx, Id, MenuDB.TABLENAME);
        }
    }


    public boolean findMenuByName(AppContext ctx,String name, Menu menuObj) throws SQLException
    {
        boolean retval = false;
        String statementString = "";

        ResultSet rs = null;
        Statement s = null;
        try
        {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView(TABLENAME);
            // Matches the name column against the given name and excludes deleted rows; only the
            // first returned row is used.
            formatter.addStringWhereField(name, Columns.MENU_NAME, (short) 1, (short) 4);
            formatter.addBooleanWhereField(false, "Deleted");
            statementString = formatter.getStatement();
            
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            // The target is cleared before reading, so when no row matches the caller gets a
            // cleared menu and false.
            menuObj.clear();
            if (rs.next())
            {
                if (loadData(rs, menuObj))
                {
                    // successfulUpdate is called only when loadData filled the menu, and only then
                    // does the method return true.
                    menuObj.successfulUpdate();
                    retval = true;
                }
            }
        }
        catch (SQLException ex)
        {
            LogMgr.getLogger(MenuDB.class).logp(Level.SEVERE, null, "findMenuByName", statementString, ex);
            throw ex;
        } 
        catch (RuntimeException ex)
        {
            // Runtime failures are logged with the generated SQL text before being rethrown, like
            // SQL errors.
            LogMgr.getLogger(MenuDB.class).logp(Level.SEVERE, null, "findMenuByName", statementString, ex);
            throw ex;
        }
        finally
        {
            try
            {
                if (rs != null)
                    rs.close();
                if (s != null)
                    s.close();
            }
            catch (SQLException ex)
            {
            }
         }
        return retval;
    }

	/**
	 * Loads the menu through the bulk FetchHandler.
	 */
	public FetchResult<Menu> load(FetchHandler fh, AppContext ctx, String Id) {
		// The anonymous fetcher is bound to the Menus table, and its makeItem hook returns a new
		// Menu instance.
		return fh.requestItem(ctx, Id, new BaseObjectDBFetcher<Menu>(TABLENAME) {
			@Override
			protected Menu makeItem() {
				return new Menu();
			}
		});
	}
}
