/*
 * Reads rows from the Group_PermissionsQ view and turns them into ProjectGroupPermissionView
 * objects, each holding a Group, its ProjectGroupPermission and an admin flag taken from
 * PR_isAdmin. Every query is built on the context's shared SqlSelectFormatter, which is cleared
 * first. The query filters on the project and, where asked, on a group or a member, leaves out
 * deleted permission and group rows, and sorts by group name. The inherited loadDataFromView fills
 * the objects from each row, and successfulUpdate is called on them when it succeeds. A bulk
 * variant hands project/member pairs to a FetchHandler, whose fetcher loads all requested pairs
 * with a single query.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.view.ProjectGroupPermissionView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.Fetcher;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProjectGroupPermissionMgrDB extends ProjectGroupPermissionDB {

    private static final Logger _logger =  LogMgr.getLogger(ProjectGroupPermissionMgrDB.class);
    
    /**
     * Hands the Project_Group_Permissions table name and a fresh ProjectGroupPermissionDB to
     * BaseMgr.cleanup, together with the age and the running flag; how those two are used is
     * decided there.
     */
    public static void cleanup(AppContext ctx, int age, AtomicBoolean running) throws SQLException, Exception {            
        BaseMgr.cleanup(ctx, age, running, "Project_Group_Permissions", new ProjectGroupPermissionDB());
    }
    
    /**
     * Loads the group permissions of all members of the project.
     * 
     * @param ctx {@link AppContext}
     * @param projectId string
     * @param pgmPermViewList to fill in
     * @return true if at least one permission was loaded.
     * @throws SQLException
     */
    public boolean loadProjectPermissionsForAllMembers(AppContext ctx, String projectId, Vector<ProjectGroupPermissionView> pgmPermViewList) throws SQLException {
        // Stays false unless at least one row loads; rows for which loadDataFromView returns false
        // are skipped, so they add nothing to the list.
        boolean retval = false;
        Group group = null;
        ProjectGroupPermission groupPerm = null;
        ProjectGroupPermissionView groupPermView = null;
        String statementString = "";            
        Statement s = null;
        java.sql.ResultSet rs = null;

        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();                    
            // The formatter comes from the context and can still hold fields from an earlier
            // query, so it must be cleared before the view is set.
            formatter.clear();
            formatter.setView("Group_PermissionsQ");

            formatter.addStringWhereField(projectId, "PR_Project_id", (short) 1, (short) -1);
                                   
            formatter.addBooleanWhereField(false, "PR_Deleted");
            formatter.addBooleanWhereField(false, "G_Deleted");

            // Sorting by group name means the caller's list is filled in group-name order.
            formatter.addOrderByField("G_GroupName", (short) 4);

            statementString = formatter.getStatement();   
            
            s = ctx.getConnection().createStatement();
            // The caller's list is emptied only after the query has run, so if executeQuery
            // throws, the list keeps its old contents.
            rs = s.executeQuery(statementString);
            // clear the list
            pgmPermViewList.removeAllElements();
             
            while (rs.next()) {
                group = new Group();
                groupPerm = new ProjectGroupPermission();
                groupPermView = new ProjectGroupPermissionView();
                if (loadDataFromView(rs, groupPerm, group)) {
                    groupPerm.successfulUpdate();
                    group.successfulUpdate();                    
                    groupPermView.setGroup(group);
                    groupPermView.setGroupPerm(groupPerm);
                    // Any PR_isAdmin value above zero counts as admin; zero or a negative value
                    // does not.
                    boolean isAdmin = JdbcUtility.getInt(rs, "PR_isAdmin") > 0;
                    groupPermView.setAdmin(isAdmin);
                    pgmPermViewList.add(groupPermView);
                    retval = true;
                }
            }
        } catch (SQLException ex) {
            // Logs the SQL text that failed, then rethrows so the caller still sees the error.
            LogMgr.getLogger(ProjectGroupPermissionMgrDB.class).logp(Level.SEVERE, null, "loadProjectPermissionsForAllMembers", statementString, ex);
            throw ex;
        } finally {
            // Errors while closing are swallowed so that they cannot replace the method's result
            // or the exception already being thrown.
            try {
                if (rs != null)
                    rs.close();
                if (s != null)
                    s.close();
            } catch (Exception ex) {
                // do nothing
            }
        }
        
        return retval;
    }
    
    /**
     * Given the group, finds <strong> ALL </strong> permissions it has for this project
     * and ORs them together.
     * 
     * @param ctx {@link AppContext}
     * @param projectId string
     * @param groupId string
     * @return a {@link ProjectGroupPermissionView}
     * @throws SQLException from {@link ResultSet}
     */
    public ProjectGroupPermissionView findProjectGroupPermission(AppContext ctx, String projectId, 
                                                                           String groupId) throws SQLException {
        Group group = null;
        ProjectGroupPermission groupPerm = null;
        ProjectGroupPermissionView groupPermView = null;
        String statementString = "";            
        Statement s = null;
        java.sql.ResultSet rs = null;

        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();                    
            formatter.clear();
            formatter.setView("Group_PermissionsQ");

            formatter.addStringWhereField(projectId, "PR_Project_id", (short) 1, (short) -1);
            formatter.addStringWhereField(groupId, "PR_Group_Id", (short) 1, (short) -1);
                                   
            formatter.addBooleanWhereField(false, "PR_Deleted");
            formatter.addBooleanWhereField(false, "G_Deleted");

            formatter.addOrderByField("G_GroupName", (short) 4);

            statementString = formatter.getStatement();   
            
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            // The first row builds the view. Unlike the list loader, the group and permission are
            // attached even when loadDataFromView returns false; in that case successfulUpdate is
            // not called on them.
            if (rs.next()) {
                group = new Group();
                groupPerm = new ProjectGroupPermission();
                groupPermView = new ProjectGroupPermissionView();
                if (loadDataFromView(rs, groupPerm, group)) {
                    groupPerm.successfulUpdate();
                    group.successfulUpdate();
                }
                groupPermView.setGroup(group);
                groupPermView.setGroupPerm(groupPerm);
                boolean isAdmin = JdbcUtility.getInt(rs, "PR_isAdmin") > 0;
                groupPermView.setAdmin(isAdmin);
            }
            
            // Every further row for the same project and group is ORed into the first row's
            // permission. For example, a second row whose permission grants more is merged in
            // through Permission.ORPermissions, so the result holds what any row grants.
            if(groupPermView != null){
                ProjectGroupPermission aPerm = new ProjectGroupPermission();
                while (rs.next()) {
                    // OR the permissions together
                	aPerm.clear();
                	if (loadDataFromView(rs, aPerm, group)) {
                		aPerm.successfulUpdate();
	                	groupPermView.getGroupPerm().setPerm(Permission.ORPermissions(groupPermView.getGroupPerm().getPerm(), aPerm.getPerm()));
                	}
                }
            }
        } catch (SQLException ex) {
            LogMgr.getLogger(ProjectGroupPermissionMgrDB.class).logp(Level.SEVERE, null, "findProjectUserPermission", statementString, ex);
            throw ex;
        } finally {
            try {
                if (rs != null)
                    rs.close();
                if (s != null)
                    s.close();
            } catch (Exception ex) {
                // do nothing
            }
        }
        
        return groupPermView;
    }


    /**
     * returns explicit project permissions for a particular member in a particular project
     * @param ctx 
     * @param projectId 
     * @param memberId id of the member in question.
     * @return ProjectGroupPermissionView object - 
     * @throws SQLException 
     */

    
    @SuppressWarnings("deprecation")
	public ProjectGroupPermissionView loadProjectGroupPermissionForMember(AppContext ctx, String projectId, String memberId) throws SQLException{
    	
        Group group = null;
        ProjectGroupPermission groupPerm = null;
        ProjectGroupPermissionView groupPermView = null;
        String statementString = "";            
        Statement s = null;
        java.sql.ResultSet rs = null;

        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();                    
            formatter.clear();
            
            formatter.setView("Group_PermissionsQ");
            formatter.addStringWhereField(projectId, "PR_Project_id", (short) 1, (short) -1);
            // Filters on the member instead of the group; the other filters and the group-name
            // ordering match the other loaders.
            formatter.addStringWhereField(memberId, "PR_Member_Id", (short) 1, (short) -1);
            formatter.addBooleanWhereField(false, "PR_Deleted");
            formatter.addBooleanWhereField(false, "G_Deleted");
            formatter.addOrderByField("G_GroupName", (short) 4);
            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            
            rs = s.executeQuery(statementString);
            
            // Only the first row in group-name order is used. If no row matches, null is returned.
            // If loadDataFromView fails on that row, an empty view with no group or permission set
            // is returned instead of null.
            if (rs.next()) { 
                group = new Group();
                groupPerm = new ProjectGroupPermission();
                groupPermView = new ProjectGroupPermissionView();
                if (loadDataFromView(rs, groupPerm, group)) { 
                    groupPerm.successfulUpdate();
                    group.successfulUpdate();
                    groupPermView.setGroup(group);
                    groupPermView.setGroupPerm(groupPerm);
                    boolean isAdmin = JdbcUtility.getInt(rs, "PR_isAdmin") > 0;
                    groupPermView.setAdmin(isAdmin);
                }
            }
        } catch (SQLException ex) {
            LogMgr.getLogger(ProjectGroupPermissionMgrDB.class).logp(Level.SEVERE, null, "loadProjectGroupPermissionForMember", statementString, ex);
            throw ex;
        } finally {
            try {
                if (rs != null)
                    rs.close();
                
                if (s != null)
                    s.close();
            } catch (Exception ex) {
                // do nothing
            }
        }
        return groupPermView;
        }
    
    /**
     * Wraps the project and member IDs into one Pair key, project first, and passes it to the
     * FetchHandler. The handler decides when the fetcher's load runs and returns a FetchResult.
     * The key order has to match the key the fetcher builds from each loaded row.
     */
    public FetchResult<ProjectGroupPermissionView> loadProjectGroupPermissionForMember(FetchHandler fh, AppContext ctx, String projectId, String memberId) {
        
        return fh.requestItem(ctx, new Pair<>(projectId, memberId), new LoadProjectGroupPermissionForMemberFetcher());
    }

    /**
     * An inner (non-static) class, so it can call the enclosing instance's loadDataFromView.
     */
    private class LoadProjectGroupPermissionForMemberFetcher implements Fetcher<AppContext, Pair<String, String>, ProjectGroupPermissionView> {

        @Override
        public String getBulkIdentifier() {
            // Uses the class name, so every instance of this fetcher reports the same bulk
            // identifier.
            return this.getClass().getName();
        }

        @Override
        public Map<Pair<String, String>, ProjectGroupPermissionView> load(AppContext ctx, List<Pair<String, String>> ids) throws Exception {
            Map<Pair<String, String>, ProjectGroupPermissionView> groupPermViewMap = new HashMap<>();

            // No query is built for an empty ID list; an empty map is returned.
            if (ids.size() == 0) {
                return groupPermViewMap;
            }

            String statementString = "";

            try {
                SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();                    
                formatter.clear();
            
                formatter.setView("Group_PermissionsQ");

                // One WHERE clause covers all requested (project, member) tuples at once, so the
                // database is queried once, not once per pair.
                formatter.addIdTupleSetWhereField(ids, "PR_Project_id", "PR_Member_Id");
                formatter.addBooleanWhereField(false, "PR_Deleted");
                formatter.addBooleanWhereField(false, "G_Deleted");
                formatter.addOrderByField("G_GroupName", (short) 4);
                statementString = formatter.getStatement();

                // Try-with-resources closes both the result set and the statement, even when
                // reading a row throws.
                try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(statementString)) {

                    while (rs.next()) {
                        Group group = new Group();
                        ProjectGroupPermission groupPerm = new ProjectGroupPermission();
                        ProjectGroupPermissionView groupPermView = new ProjectGroupPermissionView();

                        if (loadDataFromView(rs, groupPerm, group)) {
                            groupPerm.successfulUpdate();
                            group.successfulUpdate();
                            groupPermView.setGroup(group);
                            groupPermView.setGroupPerm(groupPerm);
                            boolean isAdmin = JdbcUtility.getInt(rs, "PR_isAdmin") > 0;
                            groupPermView.setAdmin(isAdmin);
                            // The key is built from the loaded row, not from the request. A
                            // requested pair with no matching row therefore has no entry in the
                            // map.
                            Pair<String, String> key = new Pair<>(groupPerm.getProjectID(), groupPerm.getMemberID());

                            // keep only the first row per project/member pair
                            if (!groupPermViewMap.containsKey(key)) {
                                groupPermViewMap.put(key, groupPermView);
                            }
                        }
                    }

                    return groupPermViewMap;
                }
                

            } catch (SQLException ex) {
                // Logs the statement text and rethrows; exceptions other than SQLException are not
                // caught here and pass up through load's throws Exception.
                _logger.log(Level.SEVERE, "Failed to load in LoadProjectGroupPermissionForMemberFetcher, statement: " + statementString, ex);
                throw ex;
            }
        }
    }
}
