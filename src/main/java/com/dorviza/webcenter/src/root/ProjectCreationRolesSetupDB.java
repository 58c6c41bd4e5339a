/*
 * Maps rows of the Project_Creation_Roles_Setup table to ProjectCreationRolesSetup objects and
 * back, on top of BaseObjectDB. Reads build a select with the formatter from the context, filter
 * it by project or by project and role, run it on the context connection and fill one object per
 * row through loadData, marking each loaded and unmodified. Writes list their column values
 * through setupData. Before any insert, the method looks for an existing row with the same project
 * and role pair, then restores it, updates it or inserts a new row.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProjectCreationRolesSetupDB extends BaseObjectDB<ProjectCreationRolesSetup>
{
  /**
   * Used both as the select view and as the table name passed to the base class for load, insert,
   * update and unmarkAsDeleted, so all of them act on the same table.
   */
  public static final String TABLENAME = "Project_Creation_Roles_Setup";

  private static final String CLASSNAME = "ProjectCreationRolesSetupDB";

  private static final Logger _logger = LogMgr.getLogger(ProjectCreationRolesSetupDB.class);

  /**
   * Column names shared by loadData when reading, by setupData when writing and by the where
   * clauses of the loaders, so one constant changes all three.
   */
  public class Columns
  {
    public static final String PROJECT_ID       = "Project_Id";
    public static final String ROLE_ID          = "Role_Id";
    public static final String SHOW             = "Show";
    public static final String REQUIRED         = "Required";
    public static final String ALLOWMULTIPLE    = "AllowMultiple";
    public static final String DEFAULT_ASSIGNEE = "Default_Assignee";
  }

  public class ViewColumns
  {
    public static final String ID         = "R_Id";
    public static final String Deleted    = "R_Deleted";
    public static final String LastMod    = "R_Last_Modified";

  }

  /**
   * Creates a new instance <code>ProjectCreationRolesSetupDB</code>.
   */
  public ProjectCreationRolesSetupDB()
  {

  }
  
  /**
   * Reads this class's columns only after the base class returns true for its own fields; when it
   * returns false nothing more is read and false is passed on. successfulUpdate runs only after
   * every setter has succeeded. Any SQL or runtime error is logged at SEVERE with its message and
   * rethrown unchanged, so callers still see the failure.
   */
  @Override
  protected boolean loadData(ResultSet rs, ProjectCreationRolesSetup object) throws SQLException
  {
    final String methodName = "loadData";

    boolean retval = false;
    retval = super.loadData(rs, object);

    if (retval)
    {
      try
      {
        object.setProjectID(JdbcUtility.getID(rs, ProjectCreationRolesSetupDB.Columns.PROJECT_ID));
        object.setRoleID(JdbcUtility.getID(rs, ProjectCreationRolesSetupDB.Columns.ROLE_ID));
        object.setRoleID(JdbcUtility.getID(rs, ProjectCreationRolesSetupDB.Columns.ROLE_ID));
        object.setShow(JdbcUtility.getBoolean(rs, ProjectCreationRolesSetupDB.Columns.SHOW));
        object.setRequired(JdbcUtility.getBoolean(rs, ProjectCreationRolesSetupDB.Columns.REQUIRED));
        object.setAllowMultiple(JdbcUtility.getBoolean(rs, ProjectCreationRolesSetupDB.Columns.ALLOWMULTIPLE));
        object.setDefaultAssignee(JdbcUtility.getString(rs, ProjectCreationRolesSetupDB.Columns.DEFAULT_ASSIGNEE));
        object.successfulUpdate();

        retval = true;
      } // end of try
      catch (SQLException ex)
      {
        _logger.logp(Level.SEVERE, CLASSNAME, methodName, ex.getMessage());
        throw ex;
      }
      catch (RuntimeException ex)
      {
        _logger.logp(Level.SEVERE, CLASSNAME, methodName, ex.getMessage());
        throw ex;
      }
    }

    return retval;
  }

  /**
   * Load ProjectCreationRolesSetup data
   * 
   * @param ctx Application context
   * @param Id Object ID
   * @param base New ProjectCreationRolesSetup object with loaded data
   * @return true if load was successful
   * @throws SQLException
   * @throws Exception
   */
  public boolean load(AppContext ctx, String Id, ProjectCreationRolesSetup base) throws SQLException, Exception
  {
    // Passes this class's table name to the base load; the caller's base object receives the data
    // and the return value reports success.
    return super.load(ctx, ProjectCreationRolesSetupDB.TABLENAME, Id, base);
  }

  /**
   * Returns one new object for each row whose Project_Id equals projectId and that loadData
   * accepts; rows it rejects are skipped. When no row matches, an empty Vector is returned, not
   * null.
   */
  public Vector<ProjectCreationRolesSetup> loadByProjectID(AppContext ctx, String projectId) throws SQLException
  {
    final String methodName = "loadByProjectID";
    Vector<ProjectCreationRolesSetup> rolesSetupList = new Vector<ProjectCreationRolesSetup>();
    String statementString = "";
    Statement s = null;
    ResultSet rs = null;

    try
    {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();

      // Resets the formatter taken from the context before this query is built on it.
      formatter.clear();
      formatter.setView(ProjectCreationRolesSetupDB.TABLENAME);

      setupResultFields(formatter);

      // Where
      formatter.addIdWhereField(projectId, ProjectCreationRolesSetupDB.Columns.PROJECT_ID, (short) 1);

      statementString = formatter.getStatement();

      _logger.logp(Level.INFO, CLASSNAME, methodName, statementString);

      // The statement and result set opened here are closed in the finally block. Errors while
      // closing are ignored there, so they cannot replace the query's own exception.
      s = ctx.getConnection().createStatement();
      rs = s.executeQuery(statementString);

      while (rs.next())
      {
        ProjectCreationRolesSetup rolesSetup = new ProjectCreationRolesSetup();

        if (loadData(rs, rolesSetup))
        {
          // Marks the object as matching the stored row, with no pending changes.
          rolesSetup.setLoaded(true);
          rolesSetup.setModified(false);

          rolesSetupList.add(rolesSetup);
        }
      }
    }
    catch (SQLException ex)
    {
      _logger.logp(Level.SEVERE, CLASSNAME, methodName, statementString, ex);
      throw ex;
    }
    catch (RuntimeException ex)
    {
      _logger.logp(Level.SEVERE, CLASSNAME, methodName, statementString, ex);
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
      catch (SQLException e1)
      {
        // ignore
      }
    }

    return rolesSetupList;
  }

  /**
   * Load ProjectCreationRolesSetup data that matches any of the specified projectIds.
   *
   * @param ctx Application context
   * @param projectIds Collection of project IDs whose roles should be loaded
   * @return Map of project ID to collection of ProjectCreationRolesSetup data matching that project ID
   * @throws SQLException Error loading role setups
   */
  public Map<String, Vector<ProjectCreationRolesSetup>> loadByProjectIDs(AppContext ctx, Collection<String> projectIds) throws SQLException
  {
    // When projectIds is null or empty, no query runs and an empty map is returned, not null.
    Map<String, Vector<ProjectCreationRolesSetup>> result = new HashMap<>();

    if (projectIds != null && !projectIds.isEmpty())
    {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();

      formatter.clear();
      formatter.setView(ProjectCreationRolesSetupDB.TABLENAME);

      setupResultFields(formatter);

      // Where
      formatter.addIdSetWhereField(projectIds, ProjectCreationRolesSetupDB.Columns.PROJECT_ID);

      String statementString = formatter.getStatement();

      // Only the number of IDs is logged at INFO; the full SQL, which grows with the ID set, is
      // logged only at FINE.
      _logger.log(Level.INFO, "Loading role setups for {0} project ID(s)", projectIds.size());
      _logger.log(Level.FINE, statementString);

      // Try-with-resources closes both the result set and the statement, even when reading a row
      // throws.
      try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(statementString))
      {
        while (rs.next())
        {
          ProjectCreationRolesSetup rolesSetup = new ProjectCreationRolesSetup();

          if (loadData(rs, rolesSetup))
          {
            rolesSetup.setLoaded(true);
            rolesSetup.setModified(false);

            // Groups rows by the project ID read back from each row. A requested project with no
            // rows gets no key, so callers must expect missing keys. For example, IDs {A, B} with
            // two rows for A give {A=[2 objects]} and no entry for B.
            result.computeIfAbsent(rolesSetup.getProjectID(), k -> new Vector<>()).add(rolesSetup);
          }
        }
      }
      catch (SQLException ex)
      {
        _logger.log(Level.SEVERE, statementString, ex);
        throw ex;
      }
    }

    return result;
  }

  /**
   * Never returns null: callers such as insert tell a match from no match through isLoaded. Before
   * the query, the object holds only the two IDs. When a row is found, it is replaced by a fresh
   * object filled from that row.
   */
  public ProjectCreationRolesSetup loadByProjectIDRoleID(AppContext ctx, String projectId, String roleID) throws SQLException
  {
    final String methodName = "loadByProjectIDRoleID";
    String statementString = "";
    Statement s = null;
    ResultSet rs = null;

    ProjectCreationRolesSetup rolesSetup = new ProjectCreationRolesSetup();
    rolesSetup.setProjectID(projectId);
    rolesSetup.setRoleID(roleID);
    
    try
    {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();

      formatter.clear();
      formatter.setView(ProjectCreationRolesSetupDB.TABLENAME);

      setupResultFields(formatter);

      // Where
      formatter.addIdWhereField(projectId, ProjectCreationRolesSetupDB.Columns.PROJECT_ID, (short) 1);
      formatter.addIdWhereField(roleID, ProjectCreationRolesSetupDB.Columns.ROLE_ID, (short) 1);

      statementString = formatter.getStatement();

      _logger.logp(Level.INFO, CLASSNAME, methodName, statementString);

      s = ctx.getConnection().createStatement();
      rs = s.executeQuery(statementString);

      // Only the first matching row is read; any further rows for the same pair are not examined.
      if (rs.next())
      {
        rolesSetup = new ProjectCreationRolesSetup();

        if (loadData(rs, rolesSetup))
        {
          rolesSetup.setLoaded(true);
          rolesSetup.setModified(false);
        }
      }
    }
    catch (SQLException ex)
    {
      _logger.logp(Level.SEVERE, CLASSNAME, methodName, statementString, ex);
      throw ex;
    }
    catch (RuntimeException ex)
    {
      _logger.logp(Level.SEVERE, CLASSNAME, methodName, statementString, ex);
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
      catch (SQLException e1)
      {
        // ignore
      }
    }

    return rolesSetup;
  }
  
  /**
   * Insert ProjectCreationRolesSetup data
   * 
   * @param ctx Application context
   * @param Id Object ID
   * @param base ProjectCreationRolesSetup object to insert
   * @exception SQLException
   * @exception Exception
   */
  @Override
  public void insert(AppContext ctx, String Id, ProjectCreationRolesSetup base) throws SQLException, Exception
  {
    // Keeps a single row per project and role pair. A deleted match is restored, a live match is
    // updated under its own object ID, and only when no row exists is a new row inserted under the
    // caller's Id.
    String projectId = base.getProjectID();
    String roleID    = base.getRoleID();
    
    ProjectCreationRolesSetup existingRole = loadByProjectIDRoleID(ctx, projectId, roleID);
    if (existingRole.isLoaded())
    {
      // existing row was deleted: restore it and reload it into base
      if (existingRole.isDeleted())
      {
        // Clears the deleted flag on the stored row. Then base is cleared and reloaded from that
        // row, so base ends up with the stored values under the existing ID rather than the values
        // it was passed with.
        unmarkAsDeleted(ctx, existingRole.getObjectID(), ProjectCreationRolesSetupDB.TABLENAME);
        Id = existingRole.getObjectID();
        base.clear();
        load(ctx, Id, base);
      }
      else
      {
        // Row already exists: update it under its existing ID instead of inserting a new row
        base.setObjectID(existingRole.getObjectID());
        // Because base now carries the existing object ID, the base update writes over that row
        // instead of creating a second row for the pair.
        super.update(ctx, ProjectCreationRolesSetupDB.TABLENAME, base);
      }
    }
    else
    {
      // No row exists for this pair, so a new row is inserted under the ID the caller supplied.
      super.insert(ctx, ProjectCreationRolesSetupDB.TABLENAME, Id, base);
    }
  }

  /**
   * Update Project Roles Setup
   * 
   * @param ctx Application context
   * @param base ProjectCreationRolesSetup object to update
   * @exception NameConflictException
   * @exception Exception
   */
  @Override
  public void update(AppContext ctx, ProjectCreationRolesSetup base) throws NameConflictException, Exception
  {
    // Passes this class's table name to the base update; column values come from setupData.
    super.update(ctx, ProjectCreationRolesSetupDB.TABLENAME, base);
  }

  @Override
  protected void setupResultFields(SqlSelectFormatter formatter)
  {

  }

  /**
   * Store the required data into the UpdateFormatter.
   * 
   * @param formatter the UpdateFormatter to store the data into
   * @param object the ProjectCreationRolesSetup object
   */
  @Override
  protected void setupData(SqlUpdateFormatter formatter, ProjectCreationRolesSetup object)
  {
    // Writes every column read by loadData, plus Deleted taken from isDeleted, the flag that
    // insert checks to choose its restore branch.
    try
    {
      formatter.addIdField(ProjectCreationRolesSetupDB.Columns.PROJECT_ID, object.getProjectID());
      formatter.addIdField(ProjectCreationRolesSetupDB.Columns.ROLE_ID, object.getRoleID());
      formatter.addBooleanField(ProjectCreationRolesSetupDB.Columns.SHOW, object.getShow());
      formatter.addBooleanField(ProjectCreationRolesSetupDB.Columns.REQUIRED, object.getRequired());
      formatter.addBooleanField(ProjectCreationRolesSetupDB.Columns.ALLOWMULTIPLE, object.getAllowMultiple());
      formatter.addStringField(ProjectCreationRolesSetupDB.Columns.DEFAULT_ASSIGNEE, object.getDefaultAssignee(), false);
      formatter.addBooleanField("Deleted", object.isDeleted());
    }
    catch (Exception ex)
    {
      _logger.logp(Level.SEVERE, CLASSNAME, "setupData", ex.toString());
    }
  }


  @Override
  protected void saveSubitems(AppContext ctx, ProjectCreationRolesSetup object) throws SQLException, Exception
  {
  }
}
