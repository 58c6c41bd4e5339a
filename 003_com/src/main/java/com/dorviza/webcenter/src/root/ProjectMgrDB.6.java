package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.root.view.ProjectView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.PagingUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Builds and runs the SQL for project list pages and their counts. Every method logs the failing
 * SQL text and rethrows, so callers still see the original exception.
 */
public class ProjectMgrDB extends BaseMgr
{
    private static final Logger _logger = LogMgr.getLogger(ProjectMgrDB.class);

  

    /**
     * Counts the non-deleted projects managed by managerID, optionally limited by a characteristic
     * and filter criteria. The statement comes from buildTotalOwnProjects.
     */
    public static long getTotalOwn(AppContext ctx, String managerID, String charId, boolean hasCharId, Vector<Criteria> filterList, boolean isTemplate)
    throws SQLException, Exception
    {
        String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		long totalProjects = 0;
        try
        {      
            statementString = buildTotalOwnProjects(ctx, managerID, charId, filterList, isTemplate, hasCharId);
            
			s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            // Only the first row is read. When the query returns no row, the method returns 0.
            if(rs.next())
            {
            	totalProjects =  JdbcUtility.getInt(rs, 1);
            }
        }
        catch (SQLException ex)
        {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "getTotalOwnProjects", statementString, ex);
            throw ex;
        }
        catch (Exception ex)
        {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "getTotalOwnProjects", statementString, ex);
            throw ex;
        }
		finally
		{
			// The result set is closed before its statement. A failure while closing is swallowed,
			// so it never hides the result or the exception already thrown.
			try 
			{
				if (rs != null) { rs.close(); }
				if (s != null) { s.close(); }
			} 
			catch (SQLException e) { // ignore the close exception
			}
		}
        return totalProjects;
    }

    /**
     * Builds a count-style query over all non-deleted projects that match the template flag. The
     * SQL is only built here, never run.
     */
    public static String buildTotalProjects(AppContext ctx, Vector<Criteria> filterList, boolean isTempate)
    throws SQLException, Exception
    {
    	String statementString = "";
        try
        {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
	    	formatter.clear();
	        // Filters are written against the P_-prefixed columns of ProjectsQ. The no-filter
	        // branch uses the Projects view, whose columns have no prefix, so each branch must
	        // keep its own column names.
	        if(filterList != null && !filterList.isEmpty())
	    	{
	    		formatter.setView("ProjectsQ");
	    		formatter.addResultField("P_Id", (short) 9);
	    		Filter filter = new Filter();
	    		// The filter conditions are added first, and the deleted and template conditions
	    		// are added after them.
	    		filter.buildWhereClause(formatter,filterList);
	    		formatter.addBooleanWhereField(false, "P_Deleted");        
	            formatter.addBooleanWhereField(isTempate, "P_IsTemplate");
	    	}
	    	else
	    	{
	    		formatter.setView("Projects");
	    		formatter.addResultField("ID", (short) 9);
	    		formatter.addBooleanWhereField(false, "Deleted");  
	            formatter.addBooleanWhereField(isTempate, "IsTemplate");
	    	}
            
        	statementString = formatter.getStatement();
            return statementString;
        }
        catch (Exception ex)
        {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "getTotalProjects", statementString, ex);
            throw ex;
        }
    }

    /**
     * Builds the count query for projects managed by managerID (matched on U_Id) that are not
     * deleted and match the template flag.
     */
    public static String buildTotalOwnProjects(AppContext ctx, String managerID, String charId, Vector<Criteria> filterList, boolean isTempate, boolean hasCharacteristic)
    throws SQLException, Exception
    {
        String statementString = "";
        String characteristicSubStatement = "";
        try
        {
            // The characteristic subselect is only built when charId has a value. Otherwise no
            // characteristic condition is added at all.
            if (StringUtils.checkForValue(charId))
            {
                characteristicSubStatement = ProjectCharacteristicMgrDB.getProjectIDsByCharIDStatement(ctx, charId);
            }
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView("Own_ProjectsQ");
            formatter.addResultField("P_Id", (short) 9);
            formatter.addBooleanWhereField(false,"P_Deleted");
            formatter.addBooleanWhereField(isTempate, "P_IsTemplate");
            formatter.addIdWhereField(managerID, "U_Id", (short) 1);
            if (StringUtils.checkForValue(charId) && characteristicSubStatement != null)
            {
            	// hasCharacteristic only chooses which comparison code is passed for P_Id against
            	// the subselect. The subselect is the same in both cases.
            	if ( hasCharacteristic )
            		formatter.addStringWhereField(characteristicSubStatement, "P_Id", (short) 9, (short) -1);
            	else
            		formatter.addStringWhereField(characteristicSubStatement, "P_Id", (short) 13, (short) -1);
            }            
        	// Filter criteria are added after the fixed conditions. An empty or null list adds
        	// nothing.
        	if(filterList != null && filterList.size()>0)
        	{
        		Filter filter = new Filter();
        		filter.buildWhereClause(formatter,filterList);
        	}
            statementString = formatter.getStatement();
            return statementString;
        }
        catch (Exception ex)
        {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "getTotalOwnProjects", statementString, ex);
            throw ex;
        }
    }



    /**
     * Loads the listView of a project list by page.
     *
     * @param ctx        App context
     * @param pageNumber The page you are interested in.
     * @param pageSize   The page size set in preferences.
     * @return The ProjectListView by page.
     * @throws SQLException
     */
    public Pair<Integer, Vector<ProjectView>> loadProjectListViewByPage(AppContext ctx, Vector<Criteria> filterList, int pageNumber, int pageSize, int pageSorting) throws SQLException, Exception
    {
        // Always lists non-template projects from the AdminProjectListQ view.
        return loadListViewByPage(ctx, filterList, pageNumber, pageSize, false, pageSorting);
    }

    /**
     * Loads the listview of projects by page that the user manages.
     *
     * @param ctx        App context
     * @param userID     The user ID of the the logged in user.
     * @param pageNumber The page you are interested in.
     * @param pageSize   The page size set in preferences.
     * @return The ProjectListView by page.
     * @throws SQLException
     */
    public Vector<ProjectView> loadOwnProjectListViewByPage(AppContext ctx, String userID, String charID, boolean hasCharID, Vector<Criteria> filterList, int pageNumber, int pageSize, int projectSorting) throws SQLException, Exception
    {
        // Always lists non-template projects.
        return loadOwnListViewByPage(ctx, userID, charID, hasCharID, filterList, pageNumber, pageSize, false, projectSorting);
    }

    /**
     * Uses the AdminProjectListQ view. isTemplate is boxed here, so it is never null and the
     * template condition is always applied.
     */
    public static Pair<Integer, Vector<ProjectView>> loadListViewByPage(AppContext ctx, Vector<Criteria> filterList, int pageNumber, int pageSize, boolean isTemplate, int projectSorting)
            throws SQLException, Exception
    {
        String viewName = "AdminProjectListQ";
        return loadListViewByPage(ctx, filterList, pageNumber, pageSize, isTemplate, projectSorting, viewName);
    }

    /** Load the list view of projects by page from the given view.
     ** The isTemplate flag is only applied when it is not null.

     * @param ctx        App context
     * @param pageNumber The page you are interested in.
     * @param pageSize   The page size set in preferences.
     * @return The total number of matching projects and the ProjectListView by page.
     * @throws SQLException, Exception
     */

    public static Pair<Integer, Vector<ProjectView>> loadListViewByPage(AppContext ctx, Vector<Criteria> filterList, int pageNumber, int pageSize, Boolean isTemplate, int projectSorting, String viewName)
            throws SQLException, Exception
    {
        Vector<ProjectView> objectList = new Vector<ProjectView>();
        String statementString = "";
        java.sql.ResultSet rs = null;
        Statement stmt =  null;
        // Stays -1 when the page has no rows, even if matching projects exist on earlier pages.
        // Callers then get -1 rather than a count.
        int totalProjects = -1;
        try
        {

            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();

            formatter.setView(viewName);
            if(filterList != null && filterList.size() > 0)
             {
                     Filter filter = new Filter();
                     filter.buildWhereClause(formatter, filterList);
             }

            // When isTemplate is null, templates and non-templates are both listed.
            if (isTemplate != null)
            {
                formatter.addBooleanWhereField(isTemplate, "P_IsTemplate");
            }

            // Sorts on non-unique columns are followed by the project name in the same direction,
            // so ties come out in a stable order.
            String sortByProjectName = ", UPPER(P_ProjectName) ASC";
            String sortByProjectNameDesc = ", UPPER(P_ProjectName) DESC";

            String orderBy;
            switch(projectSorting)
            {
            case 1: orderBy = "UPPER(P_ProjectName)"; break;
            case 2: orderBy = "UPPER(P_ProjectName) DESC"; break;
            case 3: orderBy = "UPPER(P_Description)" + sortByProjectName; break;
            case 4: orderBy = "UPPER(P_Description) DESC" + sortByProjectNameDesc; break;
            case 5: orderBy = "P_Status_id" + sortByProjectName; break;
            case 6: orderBy = "P_Status_id DESC" + sortByProjectNameDesc; break;
            case 7: orderBy = "UPPER(U_LastName), UPPER(U_FirstName), UPPER(U_UserName), UPPER(G_GroupName)" + sortByProjectName; break;
            case 8: orderBy = "UPPER(U_LastName) DESC, UPPER(U_FirstName) DESC, UPPER(U_UserName) DESC, UPPER(G_GroupName) DESC" + sortByProjectNameDesc; break;
            case 9: orderBy = "P_Created_Date"; break;
            case 10: orderBy = "P_Created_Date DESC"; break;
            case 11: orderBy = "P_Modified_date"; break;
            case 12: orderBy = "P_Modified_date DESC"; break;
            case 13: orderBy = "P_Due_Date"; break;
            case 14: orderBy = "P_Due_Date DESC"; break;
            // Any sort code outside 1 to 14 falls back to project name ascending.
            default:
            	orderBy = "UPPER(P_ProjectName)";
            }
            
            // Every name here must be a column of the chosen view. Removing one that is read below
            // makes each row fail to parse, and each such row is skipped.
            StringBuilder fields = new StringBuilder();
            fields.append("P_Id");
            fields.append(',');
            fields.append("P_Last_Modified");
            fields.append(',');
            fields.append("P_ProjectName");
            fields.append(',');
            fields.append("P_Description");
            fields.append(',');
            fields.append("P_IsTemplate");
            fields.append(',');
            fields.append("P_Thumbnail_Url");
            fields.append(',');
            fields.append("P_Thumbnail_FP_ID");
            fields.append(',');
            fields.append("P_Manager_Id");
            fields.append(',');
            fields.append("P_Created_Date");
            fields.append(',');
            fields.append("P_Modified_date");
            fields.append(',');
            fields.append("P_Status_id");
            fields.append(',');
            fields.append("P_Due_Date");
            fields.append(',');
            fields.append("P_DueDate_Attribute_ID");
            fields.append(',');
            fields.append("P_DueDate_Offset");
            fields.append(',');
            fields.append("P_Group_PM");
            fields.append(',');
            fields.append("P_Customer_Id");
            fields.append(',');
            fields.append("P_Location_Id");
            fields.append(',');
            fields.append("P_Creator_Id");
            fields.append(',');
            fields.append("P_Salesperson_Id");
            fields.append(',');
            fields.append("P_Category_Id");
            fields.append(',');
            fields.append("U_Id");
            fields.append(',');
            fields.append("U_UserName");
            fields.append(',');
            fields.append("U_FirstName");
            fields.append(',');
            fields.append("U_LastName");
            fields.append(',');
            fields.append("U_Active_Until");
            fields.append(',');
            fields.append("G_Id");
            fields.append(',');
            fields.append("G_GroupName");
            String sqlFields = fields.toString();
            // Page numbers start at 1. For example, page 3 with page size 20 gives records 41 to
            // 60.
            int startrecordNumber = ((pageNumber - 1) * pageSize) + 1;
            int endrecordNumber = startrecordNumber + pageSize - 1;

            stmt = ctx.getConnection().createStatement();

            // TotalItems is not in the field list. It must come from the statement that
            // getWithColsStatement builds, and it is read once, from the first row.
            statementString = formatter.getWithColsStatement(
                    sqlFields ,
                    "ORDER BY "  + orderBy,
                    formatter.getSubClauseStatement(),
                    startrecordNumber,
                    endrecordNumber);

            rs = stmt.executeQuery(statementString);
            Project project;
            User user;
            ProjectView projectView;
            objectList.removeAllElements();

			HashMap<String, User> userMap = new HashMap<String, User>();

            while (rs.next())
            {
                if(totalProjects < 0) //True only for the first record/row
                {
                    totalProjects = rs.getInt("TotalItems");
                }
                try
                {
                    project  = new Project();
                    project.setObjectID(JdbcUtility.getID(rs, "P_Id"));
                    project.setName(JdbcUtility.getString(rs, "P_ProjectName"));
                    project.setDescription(JdbcUtility.getString(rs, "P_Description"));
                    project.setIsTemplate(JdbcUtility.getBoolean(rs, "P_IsTemplate"));
                    String managerID = JdbcUtility.getID(rs, "P_Manager_Id");
                    boolean groupPM = JdbcUtility.getBoolean(rs, "P_Group_PM");
                    project.setManagerID(managerID);
                    project.setCreatedDate(rs.getTimestamp("P_Created_Date"));
                    project.setCreatorID(JdbcUtility.getID(rs, "P_Creator_Id"));
                    project.setModifiedDate(rs.getTimestamp("P_Modified_date"));
                    project.setStatusID(JdbcUtility.getID(rs, "P_Status_id"));
                    project.setDueDate(rs.getTimestamp("P_Due_Date"));
                    project.setDueDateAttributeID(JdbcUtility.getString(rs, "P_DueDate_Attribute_ID"));
                    // The stored offset is scaled by 1000. For example, a stored 90 becomes 90000.
                    project.setDueDateOffset(rs.getLong("P_DueDate_Offset") * 1000);
                    project.setIsGroupPM(groupPM);
                    project.setEncodedThumbnailUrl(JdbcUtility.getString(rs, "P_Thumbnail_Url"));
                    project.setThumbnailRemoteID(JdbcUtility.getID(rs, "P_Thumbnail_FP_ID"));
                    project.setCustomerID(JdbcUtility.getID(rs,"P_Customer_Id"));
                    project.setLocationID(JdbcUtility.getID(rs,"P_Location_Id"));
                    project.setSalespersonID(JdbcUtility.getID(rs,"P_Salesperson_Id"));
                    project.setCategoryID(JdbcUtility.getID(rs,"P_Category_Id"));
                    projectView = new ProjectView();
                    projectView.setProject(project);
                    // Group fields are read only for group-managed projects, and user fields
                    // otherwise. A view holds one kind of manager, never both.
                    if (project.isGroupPM())
                    {
                        Group group = new Group();
                        group.setObjectID(JdbcUtility.getID(rs, "G_Id"));
                        group.setName(JdbcUtility.getString(rs, "G_GroupName"));
                        projectView.setProjectGroupManager(group);
                    }
                    else
                    {
                        user = new User();
                        user.setObjectID(JdbcUtility.getID(rs, "U_Id"));
                        user.setName(JdbcUtility.getString(rs, "U_UserName"));
                        user.setFirstName(JdbcUtility.getString(rs, "U_FirstName"));
                        user.setLastName(JdbcUtility.getString(rs, "U_LastName"));
                        user.setActiveUntilTimestamp(rs.getTimestamp("U_Active_Until"));
                        projectView.setProjectUserManager(user);
                    }
                    // The creator is only loaded when the creator ID is a valid ID
                    if (IdGenerator.isIDFormat(project.getCreatorID()))
                    {
                        User creator = (User) userMap.get(project.getCreatorID());
                        if(creator == null)
                        {
                        	creator = new User();
                        	UserDB userDB = new UserDB();
                        	userDB.load(ctx, project.getCreatorID(), creator);
                        }
                        projectView.setProjectCreator(creator);
                    }
                    objectList.add(projectView);
                }
                catch (Exception ex)
                {
                    // A row that fails to load is logged and dropped, so a page can hold fewer
                    // projects than pageSize.
                    _logger.logp(Level.WARNING, "ProjectMgrDB", "loadListViewByPage", "Failed parsing project", ex);
                }
            }
        }
        catch (SQLException ex)
        {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "loadListViewByPage", statementString, ex);
            throw ex;
        }
        catch (Exception ex)
        {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "loadListViewByPage", statementString, ex);
            throw ex;
        }
		finally
		{
			try 
			{
				if (rs != null) { rs.close(); }
				if (stmt != null) { stmt.close(); }
			} 
			catch (SQLException e) { // ignore the close exception
			}
		}
        return new Pair<Integer, Vector<ProjectView>>(totalProjects, objectList);
    }

    /**
     * Loads the listView of projects of a project manager by page.
     *
     * @param ctx        App context
     * @param managerID  The user/group identifier of a project manager
     * @param pageNumber The page you are interested in.
     * @param pageSize   The page size set in preferences.
     * @return The ProjectListView by page.
     * @throws SQLException
     */
    public static Vector<ProjectView> loadOwnListViewByPage(AppContext ctx, String managerID, String charId, boolean hasCharId, Vector<Criteria> filterList, int pageNumber, int pageSize, boolean isTemplate, int projectSorting)
            throws SQLException, Exception
    {
        // Unlike loadListViewByPage, this method does not return the total. It runs a separate
        // count query first, and the paging SQL is written by hand for each database type.
        Vector<ProjectView> objectList = new Vector<ProjectView>();
        boolean retval = false;

        String statementString = "";
        java.sql.ResultSet rs = null;
        PreparedStatement stmt =  null;
        try
        {
            // The count is only used to size the nested TOP queries. The ROWNUM branch does not
            // need it.
            long totalProjects = getTotalOwn(ctx, managerID, charId, hasCharId, filterList, isTemplate);

            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            // Only the filter is put into the cleared formatter, so the text after WHERE in its
            // statement is just the filter conditions. That text is then inserted into the
            // hand-written SQL below.
            String filterConditionsString = "";
            if(filterList != null && filterList.size() > 0)
             {
                     Filter filter = new Filter();
                     filter.buildWhereClause(formatter, filterList);
                     String filterStatement = formatter.getStatement();
                     // The last WHERE is used, and everything after it is taken as the filter
                     // conditions.
                     int wherePosition = filterStatement.lastIndexOf("WHERE");
                     filterConditionsString = filterStatement.substring(wherePosition + "WHERE".length());
             }
            String managedProjectIdsStatemenet = buildOwnProjectIDsSelectStatement(ctx, managerID, charId, hasCharId);

            String sortByProjectName = ", UPPER(P_ProjectName) ASC";
            String sortByProjectNameDesc = ", UPPER(P_ProjectName) DESC";

            String orderBy, orderByDESC;
            // orderByDESC must be the exact reverse of orderBy, including the project-name
            // tie-breaker. The nested TOP paging reverses the order twice and relies on this to
            // return the right rows in the right order.
            switch(projectSorting)
            {
            case 1: orderBy = "UPPER(P_ProjectName)"; orderByDESC = "UPPER(P_ProjectName) DESC"; break;
            case 2: orderBy = "UPPER(P_ProjectName) DESC"; orderByDESC = "UPPER(P_ProjectName)"; break;
            case 3: orderBy = "UPPER(P_Description)" + sortByProjectName; orderByDESC = "UPPER(P_Description) DESC" + sortByProjectNameDesc; break;
            case 4: orderBy = "UPPER(P_Description) DESC" + sortByProjectNameDesc; orderByDESC = "UPPER(P_Description)" + sortByProjectName; break;
            case 5: orderBy = "P_Status_id" + sortByProjectName; orderByDESC = "P_Status_id DESC" + sortByProjectNameDesc; break;
            case 6: orderBy = "P_Status_id DESC" + sortByProjectNameDesc; orderByDESC = "P_Status_id" + sortByProjectName; break;
            // This list sorts by last name and group name only. The admin list also sorts by first
            // name and user name.
            case 7: orderBy = "UPPER(U_LastName), UPPER(G_GroupName)" + sortByProjectName; orderByDESC = "UPPER(U_LastName) DESC, UPPER(G_GroupName) DESC" + sortByProjectNameDesc; break;
            case 8: orderBy = "UPPER(U_LastName) DESC, UPPER(G_GroupName) DESC" + sortByProjectNameDesc; orderByDESC = "UPPER(U_LastName), UPPER(G_GroupName)" + sortByProjectName; break;
            case 9: orderBy = "P_Created_Date"; orderByDESC = "P_Created_Date DESC"; break;
            case 10: orderBy = "P_Created_Date DESC"; orderByDESC = "P_Created_Date"; break;
            case 11: orderBy = "P_Modified_date"; orderByDESC = "P_Modified_date DESC"; break;
            case 12: orderBy = "P_Modified_date DESC"; orderByDESC = "P_Modified_date"; break;
            case 13: orderBy = "P_Due_Date"; orderByDESC = "P_Due_Date DESC"; break;
            case 14: orderBy = "P_Due_Date DESC"; orderByDESC = "P_Due_Date"; break;
            default:
            	orderBy = "UPPER(P_ProjectName)"; orderByDESC = "UPPER(P_ProjectName) DESC";
            }
            // The trailing space keeps the asterisk apart from the keyword that follows it.
            String sqlFields = "* ";
            String isTemplateString;
            if (isTemplate)
            {
            	isTemplateString = "1 ";
            }
            else
            {
            	isTemplateString = "0 ";
            }

            // Paging with nested TOP queries
            if (formatter.getDBType() == 0 || formatter.getDBType() == 2)
            {
                // The inner query takes the first maxRecord rows in orderBy order. The middle
                // query keeps the last calculatedPageSize of them by sorting in reverse, and the
                // outer query puts them back in orderBy order. Both sizes come from the total
                // counted above.
                int maxRecord = PagingUtility.calculateMaxRecord(totalProjects, pageNumber, pageSize);
                int calculatedPageSize = PagingUtility.calculatePageSize(totalProjects, pageNumber, pageSize);
                statementString = "SELECT " +
                    " " + sqlFields + "FROM " +
                    " (SELECT  " +
                    " TOP " + new Integer(calculatedPageSize).toString() + " " + sqlFields + "       FROM " +
                    " (SELECT  " +
                    " TOP " + new Integer(maxRecord).toString() + " " + sqlFields +
                    "               FROM   " +
                    " ProjectsQ                WHERE   P_Deleted = 0  AND P_IsTemplate = " + isTemplateString;
                if (filterConditionsString.length() > 0) {
                 statementString += " AND " + filterConditionsString + " ";
                }
                // When the manager subselect text is empty, no manager condition is added.
                if (StringUtils.checkForValue(managedProjectIdsStatemenet)) {
                 statementString +=" AND P_Id IN (" + managedProjectIdsStatemenet + ") ";
                }
                // The derived tables are aliased so1 and so2 because a subquery in FROM needs an
                // alias.
                statementString += "               ORDER BY " + orderBy + ") so1        ORDER BY " + orderByDESC + ") so2 ORDER BY " + orderBy;
                stmt = ctx.getConnection().prepareStatement(statementString);

            }
            // Oracle paging with ROWNUM
            else if(formatter.getDBType() == 1)
            {
                // Rows skipped before this page. For example, page 3 with size 20 gives 40, so the
                // query keeps ROWNUM up to 40 + 20 = 60 and then rnum above 40, which is rows 41
                // to 60.
                int maxRecord = (pageNumber - 1) * pageSize;
                statementString = "select  " + sqlFields + "from (select a." + sqlFields +
                        ", rownum rnum       from (           select " + sqlFields +
                        "           from PROJECTSQ            where P_Deleted = 0 AND P_IsTemplate = " + isTemplateString;

                if (StringUtils.checkForValue(managedProjectIdsStatemenet)) {
                 statementString += " AND P_Id IN (" + managedProjectIdsStatemenet + ") ";
                }
                if (filterConditionsString.length() > 0) {
                 statementString += " AND " + filterConditionsString + " ";
                }

                // ROWNUM is assigned after the inner ORDER BY, so the sort has to stay inside the
                // innermost query for the paging to follow it.
                statementString +=
                        "           order by " + orderBy + ") a       where rownum <= ? + ?) where rnum > ?";

                stmt = ctx.getConnection().prepareStatement(statementString);
                stmt.setInt(1, maxRecord);
                stmt.setInt(2, pageSize);
                stmt.setInt(3, maxRecord);
            }

            // For any other database type no statement is built, and an empty list is returned.
            if (stmt != null)
            {
                rs = stmt.executeQuery();
                ProjectView object = null;
                objectList.removeAllElements();
                while (rs.next())
                {
                        object  = new ProjectView();
                        retval = ProjectDB.loadProjectViewWithPM(rs, object);

                        // Rows that loadProjectViewWithPM does not accept are left out, so a page
                        // can hold fewer than pageSize projects.
                        if (retval)
                        {
                            objectList.add(object);
                        }
                    }
                }
            }
            catch (SQLException ex)
            {
                _logger.logp(Level.SEVERE, "ProjectMgrDB", "loadOwnListViewByPage", statementString, ex);
                throw ex;
            }
            catch (Exception ex)
            {
                _logger.logp(Level.SEVERE, "ProjectMgrDB", "loadOwnListViewByPage", statementString, ex);
                throw ex;
            }
			finally
			{
				try
				{
					if (rs != null) { rs.close(); }
					if (stmt != null) { stmt.close(); }
				}
				catch (SQLException e)
				{
					// ignore the close exception
				}
			}
            // The list is never null. It is empty when nothing matches or the page lies past the
            // end.
            return objectList;
        }

    }
