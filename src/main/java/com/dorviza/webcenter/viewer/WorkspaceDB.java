/*
 * Maps Workspace objects to the Viewer_Workspaces table by passing the table name and the Name and
 * Config columns to the insert, load, update and soft-delete logic inherited from BaseObjectDB.
 * Writes go through setupData, which stores the configuration as UTF-8 bytes, and reads go through
 * loadData, which decodes those bytes back into a string, so both sides must keep the same
 * charset. findWorkspaceByName builds its own select and reuses loadData for the matching row.
 */
package com.dorviza.webcenter.viewer;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.BaseObjectDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;

public class WorkspaceDB extends BaseObjectDB<Workspace> {
	private static final Logger _logger = LogMgr.getLogger(WorkspaceDB.class);
    /**
     * Database table/view names
     */
    final public static String TABLENAME                = "Viewer_Workspaces";
    /**
     * Database field names
     */
    public static class Columns {
    	public static final String NAME = "Name";
    	public static final String CONFIGURATION = "Config";
    } 
    
	@Override
	public void insert(AppContext ctx, String id, Workspace base) throws Exception {
        super.insert(ctx, TABLENAME, id, base);
	}

	public boolean load(AppContext ctx, String id, Workspace base) throws SQLException {
        return super.load(ctx, TABLENAME, id, base);
	}
	
	/**
	 * Fills base from the first non-deleted row whose Name matches, ignoring any further rows with
	 * that name; returns false when no row matches or loadData rejects the row.
	 */
	public boolean findWorkspaceByName(AppContext ctx, String name, Workspace base) throws SQLException {
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(TABLENAME);
		formatter.addStringWhereField(name, Columns.NAME);
		formatter.addNotDeletedWhereField();
        String statementString = formatter.getStatement();
        _logger.log(Level.INFO, statementString);
		try (Statement s = ctx.getConnection().createStatement();
				ResultSet rs = s.executeQuery(statementString);) {
			if (rs.next()) {
				if (loadData(rs, base)) {
					return true;
				}
			}
		}
		return false;
	}
	
	@Override
	public boolean loadData(ResultSet rs, Workspace workspace) throws SQLException {
		boolean retval = false;
        // Inherited columns are read first, and Name and Config are only read when that succeeds,
        // so a false result leaves those two fields untouched.
        retval = super.loadData(rs, workspace);
        if(retval == true){
	        try {
	            workspace.setName(JdbcUtility.getString(rs, Columns.NAME));
	            // Config is held as a byte column and decoded as UTF-8, matching the charset
	            // setupData uses when writing it.
	            workspace.setConfiguration(new String(JdbcUtility.getBytes(rs, Columns.CONFIGURATION), StandardCharsets.UTF_8));
				workspace.successfulUpdate();
		        retval = true;
            } catch (SQLException ex) {
                _logger.log(Level.SEVERE, ex.getMessage());
                throw ex;
            }
            catch (JSONException ex) {
            	_logger.log(Level.SEVERE, ex.getMessage());
            	throw new SQLException(ex.getMessage());
            }
			
        }
        return retval;
	}

	@Override
	public void update(AppContext ctx, Workspace base) throws Exception {
        super.update(ctx, TABLENAME, base);
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, Workspace object) {
        formatter.addStringField(Columns.NAME, object.getName(), false);
        // getConfiguration must return non-null here, since getBytes is called on it directly.
        formatter.addPreparedByteArrayField(Columns.CONFIGURATION, object.getConfiguration().getBytes(StandardCharsets.UTF_8));
	}

	@Override
	protected void setupResultFields(SqlSelectFormatter formatter) {
        // Do nothing for now
	}

	@Override
	protected void saveSubitems(AppContext ctx, Workspace object) throws Exception {
        // We don't have any subitems now
	}

	/**
	 * The id comes before the table name, the argument order the inherited markAsDeleted takes.
	 */
	public void markAsDeleted(AppContext ctx, String workspaceID) throws Exception {
		super.markAsDeleted(ctx, workspaceID, TABLENAME);
		
	}

	@Override
	protected Workspace makeItem() {
		return new Workspace();
	}
}
