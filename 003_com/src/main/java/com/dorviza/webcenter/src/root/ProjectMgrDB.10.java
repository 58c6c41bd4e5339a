package com.dorviza.webcenter.src.root;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProjectMgrDB extends BaseMgr {

   private static final Logger _logger = LogMgr.getLogger(ProjectMgrDB.class);

   public ProjectMembersTree loadProjectMembersTreeData(AppContext ctx, String projectID) throws SQLException {

      // What to do with these rows:
      // If Assignee is not null and IsRole is false then this is an existing user
      //     insert the user as an existing user into the tree and map to role
      // If  Assignee is not null and IsUser is false
      //     then get its user members and set these as placeholders and map to role
      // If Assignee is null and IsRole is false
      //     then this is not set YET - hence a placeholder will be created for this mapping
      // If IsRole is true then it has just been added to the role table
      //     The assignee ID needs to be replaced by the users its represents
      //     if not assigned to any user then an empty placeholder is created

      String selectStatementString
              = "SELECT pgm.Role_ID, pgm.Group_Id , pgm.Assignee_Id , uig.User_Id, 0 as IsRole "

              + "FROM webcenter.Project_Group_Members pgm "
              + "JOIN webcenter.Users_in_Group uig ON pgm.Group_Id = uig.Group_Id "
              + "JOIN webcenter.Groups g ON pgm.Group_Id = g.Id "
              + "JOIN webcenter.Users u ON uig.User_Id = u.Id "
              + "WHERE Project_Id = ? "
              + "AND u.Deleted = 0 "
              + "AND g.Deleted = 0 "
              + "AND pgm.Deleted = 0 "
              + "AND uig.Deleted = 0 "

              + "UNION ALL "

              // For each mapped user member add this user with this role
              + "SELECT pum.Role_ID, NULL, NULL, pum.User_Id, 0 " +
              "FROM webcenter.Project_User_Members pum " +
              "JOIN webcenter.Users u ON pum.User_Id = u.Id " +
              "WHERE pum.Project_Id = ? " +
              "AND u.Deleted = 0 " +
              "AND pum.Deleted = 0 " +

              "UNION ALL "

              + "SELECT pgm.Role_ID, pgm.Group_Id, NULL, NULL, 1 "
              + "FROM webcenter.Project_Group_Members pgm "
              + "JOIN webcenter.Groups g "
              + "ON pgm.Group_Id = g.Id "
              + "WHERE pgm.Project_Id = ? "
              + "AND g.IsRole = 1 "
              + "AND g.Deleted = 0 "
              + "AND pgm.Deleted = 0";

      PreparedStatement preparedStatement = ctx.getConnection().prepareStatement(selectStatementString);
      // The query is three UNION ALL branches, each with one placeholder, and all of them take the
      // same project ID. UNION ALL keeps duplicates, so a user reached through a group and
      // directly appears once per path.
      preparedStatement.setString(1, projectID);
      preparedStatement.setString(2, projectID);
      preparedStatement.setString(3, projectID);

      try (ResultSet rs = preparedStatement.executeQuery()) {
         ProjectMembersTree result = new ProjectMembersTree(projectID);
         while (rs.next()) {
            String roleID = JdbcUtility.getID(rs, "Role_ID");
            // JDBC column labels are case-insensitive, so "Group_ID" matches the "Group_Id" column
            // in the query.
            String groupID = JdbcUtility.getID(rs, "Group_ID");
            String userRepUserID = JdbcUtility.getID(rs, "Assignee_ID");
            String userID = JdbcUtility.getID(rs, "User_Id");
            boolean isRole = JdbcUtility.getBoolean(rs, "IsRole");

            // Rows from the role branch carry a group but no user or assignee. Rows from the
            // direct user branch carry neither group nor assignee.
            result.addMemberData(roleID, groupID, userID, userRepUserID, isRole);
         }
         return result;

      } catch (SQLException ex) {
         // Only the SQL text is logged, not the bound project ID.
         _logger.log(Level.SEVERE, selectStatementString, ex);
         throw ex;
      }

   }


   // Get all the project IDs where the given userID is assigned.
   // This means the project is needs to be  viewable for the given userID so they have a role
   // within that project
   
   public static String preparedQueryForProjectIdsForUser = "SELECT pgm.Project_Id as ProjectID "
           + "FROM webcenter.Project_Group_Members pgm "
           + "JOIN webcenter.Users_in_Group uig ON pgm.Group_Id = uig.Group_Id WHERE uig.User_Id = ? "
           + "AND uig.Deleted = 0 "

           + "UNION "
           + "SELECT pum.Project_Id "
           + "FROM webcenter.Project_User_Members pum "
           + "WHERE pum.User_Id = ? "
           + "AND pum.Deleted = 0 "
           // add projects with manager = user where group_pm is false
           + " UNION "
           + "SELECT p.id "
           + "FROM webcenter.projects p "
           + "WHERE p.Manager_Id = ? "
           + "AND p.Group_PM = 0 "
           // add projects with group manager =group of user
           + "UNION SELECT p.id "
           + "FROM webcenter.projects p "
           + "JOIN webcenter.Users_in_Group uig ON (p.Manager_Id = uig.Group_Id) WHERE p.Group_PM = 1 AND uig.User_Id = ?";

   public List<String> loadProjectIDsForUser(AppContext ctx, String userID) throws SQLException {
      PreparedStatement preparedStatement = ctx.getConnection().prepareStatement(preparedQueryForProjectIdsForUser);
      // Four placeholders, one per branch, all bound to the same user ID. UNION removes
      // duplicates, so each project is listed once.
      preparedStatement.setString(1, userID);
      preparedStatement.setString(2, userID);
      preparedStatement.setString(3, userID);
      preparedStatement.setString(4, userID);
      List<String> result = new ArrayList<>();
      try (ResultSet rs = preparedStatement.executeQuery()) {
         while (rs.next()) {
            // The column label comes from the first branch's alias, which names the column for the
            // whole union.
            String projectID = JdbcUtility.getID(rs, "ProjectID");
            result.add(projectID);
         }
         return result;

      } catch (SQLException ex) {
         _logger.log(Level.SEVERE, preparedStatement.toString(), ex);
         throw ex;
      }
   }

   
   public List<String> loadAllArchivedProjectIDs(AppContext ctx){
      List<String> list = new ArrayList<String>();
      String query;

      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();
      formatter.setView("ProjectsQ");
      formatter.addResultField("P_Id");
      formatter.addShortWhereField((short) 3, "P_Is_project_status_active", (short) 1, (short) -1);
      formatter.addBooleanWhereField(false, "P_Deleted");
      query = formatter.getStatement();
      try (Statement statement = ctx.getConnection().createStatement();
         ResultSet rs = statement.executeQuery(query)) {
         while (rs.next()) {
            String projID = JdbcUtility.getID(rs, "P_Id");
            // Rows whose ID fails the ID format check are silently skipped rather than reported.
            if (IdGenerator.isIDFormat(projID)) {
               list.add(projID);
            }
         }
      }
      catch (SQLException ex) {
         // This method declares no checked exception, so the SQL failure is rethrown wrapped in
         // WebCenterRemoteException.
         throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
      }
      return list;
   }

   /**
    * Returns, for each given project, the set of roles the user holds there.
    */
   public Map<String, Set<Group>> loadAllUserRolesForProjects(AppContext ctx, String userID, Collection<String> projectIDs) throws SQLException {
      String statement1, statement2;
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();

      formatter.addResultField("Project_Id");
      formatter.addResultField("Role_ID");
               
      formatter.setView("Project_User_Members");
      formatter.addBooleanWhereField(false, "Deleted");
      formatter.addIsNotNullWhereField("Role_ID");
      formatter.addIdSetWhereField(projectIDs, "Project_Id");
      formatter.addIdWhereField(userID, "User_ID");
      statement1 = formatter.getStatement();
      formatter.clear();

      formatter.addResultField("Project_Id");
      formatter.addResultField("Role_ID");
              
      formatter.setView("Project_Group_Members");
      formatter.addBooleanWhereField(false, "Deleted");
      formatter.addIdSetWhereField(projectIDs, "Project_Id");
      formatter.addIdWhereField(userID, "Assignee_ID");
      statement2 = formatter.getStatement();
      formatter.clear();

      formatter.addResultField("Project_Group_Members.Project_Id");
      formatter.addResultField("Project_Group_Members.Role_ID");
              
      formatter.setView("Project_Group_Members");
      // The third source covers group rows with no assignee, where the user holds the role through
      // group membership. Statement 1 covers direct user membership with a role, and statement 2
      // covers group rows assigned to this user.
      formatter.addJoin("Users_In_Group", "Users_In_Group", "Project_Group_Members.Group_ID", "Users_In_Group.Group_Id", (short) 0);
      formatter.addBooleanWhereField(false, "Project_Group_Members.Deleted");
      formatter.addBooleanWhereField(false, "Users_In_Group.Deleted");
      formatter.addIsNullWhereField("Project_Group_Members.Assignee_ID");
      formatter.addIdSetWhereField(projectIDs, "Project_Group_Members.Project_Id");
      formatter.addIdWhereField(userID, "Users_In_Group.User_Id");
      
      String cteName = "x";
      String cteProjectColumn = "project_id";
      String cteRoleColumn = "role_id";

      // The CTE declares its own column names, so each of the three unioned SELECTs must return
      // project ID then role ID in that order. The outer query then reads "project_id" and joins
      // on "role_id" through these names.
      String cte = "with " + cteName + "(" + cteProjectColumn + "," + cteRoleColumn + ") as(" +
              statement1 + " UNION " +
              statement2 + " UNION " +
              formatter.getStatement() + ") ";
     
      formatter.clear();
      formatter.addResultField(cteProjectColumn);
      formatter.addResultField("Groups.*");
      formatter.setView(cteName);
      formatter.addJoin("Groups", "Groups", cteName + "." + cteRoleColumn, "Groups.ID", (short) 0);
      formatter.addBooleanWhereField(false, "Groups.Deleted");
      try (Statement statement = ctx.getConnection().createStatement();
              ResultSet rs = statement.executeQuery(cte + formatter.getStatement())) {
         GroupDB db = new GroupDB();
         Map<String, Set<Group>> result = new HashMap<String, Set<Group>>();
         while (rs.next()) {
            String projectId = JdbcUtility.getID(rs, cteProjectColumn);
            Group role = new Group();
            db.loadData(rs, role);
            // A project with no role for the user gets no key in the map; it is not mapped to an
            // empty set.
            result.computeIfAbsent(projectId, k -> new HashSet<Group>()).add(role);
         }
         return result;
      } catch (SQLException ex) {
         _logger.log(Level.SEVERE, "ProjectMgrDB::loadAllUserRolesForProjects", ex);
         throw ex;
      }

   }
}
