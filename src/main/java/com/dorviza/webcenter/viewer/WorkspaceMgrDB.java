/*
 * Entry point for workspace persistence above the table layer: it builds the select statements for
 * listing and looking up workspaces and delegates row mapping and writes to one WorkspaceDB
 * instance. Every query here excludes rows marked deleted, so a soft-deleted workspace is
 * invisible to lookups, to save and to delete. save relies on loadWorkspaceByName to keep names
 * unique before choosing update or insert, and delete loads by id before marking the row deleted.
 */
package com.dorviza.webcenter.viewer;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.BaseMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WorkspaceMgrDB extends BaseMgr{

	private static final Logger _logger = LogMgr.getLogger(WorkspaceMgrDB.class);
	private WorkspaceDB workspaceDB;
	
    public WorkspaceMgrDB() {
        super();
        this.workspaceDB = new WorkspaceDB();
    }
    
    /**
     * Loads all non-deleted Workspaces, ordered by name.
     */
    public List<Workspace> loadWorkspaces(AppContext ctx) throws SQLException {
        String statementString = "";
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.setView(WorkspaceDB.TABLENAME);
        formatter.addNotDeletedWhereField();
        formatter.addOrderByField(WorkspaceDB.Columns.NAME, (short) 4);
        statementString = formatter.getStatement();
        _logger.log(Level.INFO, statementString);
        List<Workspace> workspaces = new ArrayList<>();
        try (Statement s = ctx.getConnection().createStatement();
                ResultSet rs = s.executeQuery(statementString);) {
            // The boolean from loadData is not checked, so each returned row adds a Workspace to
            // the list.
            while(rs.next()) {
                Workspace workspace = new Workspace();
                workspaceDB.loadData(rs, workspace);
                workspaces.add(workspace);
            }
        }
        catch (SQLException ex)
        {
            // The statement text is logged with the exception before rethrowing, so the failing
            // SQL appears in the log.
            _logger.log(Level.SEVERE, statementString, ex);
            throw ex;
        }
        return workspaces;
    }
	
	/**
     * Loads the Workspace with its objectID.
     * @return null when no such Workspace exists
     */
    public Workspace loadWorkspaceById(AppContext ctx, String id) throws SQLException {
        List<String> ids = new ArrayList<>();
        ids.add(id);
        List<Workspace> workspaces = loadWorkspacesByIds(ctx, ids);
        // The by-ids query is reused with a single id; an unknown or deleted id gives an empty
        // list and thus null, otherwise the first row is returned.
        return workspaces.isEmpty() ? null : workspaces.get(0);
    }
    
    /**
     * Loads the Workspaces corresponding to the list of IDs passed in.
     * @return Empty List when no data
     */
    public List<Workspace> loadWorkspacesByIds(AppContext ctx, Collection<String> ids) throws SQLException {
        List<Workspace> workspaces = new ArrayList<>();
        // An empty collection returns the empty list without building a statement or touching the
        // connection.
        if (ids.size() != 0) {
	        String statementString = "";
	        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
	        formatter.clear();
	        formatter.setView(WorkspaceDB.TABLENAME);
	        formatter.addIdSetWhereField(ids, "ID");
	        formatter.addNotDeletedWhereField();
	        formatter.addOrderByField(WorkspaceDB.Columns.NAME, (short) 4);
	        statementString = formatter.getStatement();
	        _logger.log(Level.INFO, statementString);
	        try (Statement s = ctx.getConnection().createStatement();
	                ResultSet rs = s.executeQuery(statementString);) {
	            while(rs.next()) {
	                Workspace workspace = new Workspace();
	                workspaceDB.loadData(rs, workspace);
	                workspaces.add(workspace);
	            }
	        }
	        catch (SQLException ex)
	        {
	            _logger.log(Level.SEVERE, statementString, ex);
	            throw ex;
	        }
        }
        return workspaces;
    }
    
    public Workspace loadWorkspaceByName(AppContext ctx, String name) throws SQLException {
        String statementString = "";
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.setView(WorkspaceDB.TABLENAME);
        formatter.addStringWhereField(name, WorkspaceDB.Columns.NAME);
        formatter.addNotDeletedWhereField();
        statementString = formatter.getStatement();
        _logger.log(Level.INFO, statementString);
        // A Workspace is created up front and replaced with null when no row matches; when several
        // rows share the name only the first is read.
        Workspace workspace = new Workspace();
        try (Statement s = ctx.getConnection().createStatement();
                ResultSet rs = s.executeQuery(statementString);) {
            if(rs.next()) {
                workspaceDB.loadData(rs, workspace);
            }
            else {
                workspace = null;
            }
        }
        catch (SQLException ex)
        {
            _logger.log(Level.SEVERE, statementString, ex);
            throw ex;
        }
        return workspace;
    }
    
    public Workspace save(AppContext ctx, Workspace workspace) throws SQLException, Exception {
        String id = null;
        // The name lookup runs before the branch because both the update and insert paths need it
        // to enforce unique names among non-deleted workspaces.
        Workspace workspaceWithTheSameName = loadWorkspaceByName(ctx, workspace.getName());
        // An objectID in ID format marks a workspace saved before, which is updated; any other
        // value takes the insert path.
        if (IdGenerator.isIDFormat(workspace.getObjectID())) {
            // Should exist
        	if (workspaceWithTheSameName != null &&
            		!workspace.getObjectID().equals(workspaceWithTheSameName.getObjectID())) {
            	throw new WebCenterRemoteException(
                        WorkspaceErrorTags.WORKSPACE_NAME_NOT_UNIQUE,
                        "A Workspace with the same name already exists");
            }
            workspaceDB.update(ctx, workspace);
        }
        else {
            if(workspaceWithTheSameName == null) {
                // The id is generated only after the name check passes, and it is set on the
                // workspace before the insert so the returned object carries it.
                id = ctx.getIdGenerator().getNextWorkspaceID(ctx.getSiteID());
                workspace.setObjectID(id);
                workspaceDB.insert(ctx, id, workspace);
            }
            else {
                throw new WebCenterRemoteException(
                        WorkspaceErrorTags.WORKSPACE_NAME_NOT_UNIQUE,
                        "A Workspace with the same name already exists");
            }
        }
        return workspace;
    }
    
    public void delete(AppContext ctx, String id) throws SQLException, Exception {
        // Loading first means an unknown or already deleted id is ignored without error.
        Workspace workspace = loadWorkspaceById(ctx, id);
        if(workspace != null) {
            workspaceDB.markAsDeleted(ctx, workspace.getObjectID());
        }
    }
}
