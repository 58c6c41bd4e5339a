package com.dorviza.webcenter.src.root;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.root.view.LocationView;
import com.dorviza.webcenter.src.root.view.ProjectView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Data-access manager for project lists, IDs, views and project-document links. Every query is
 * built in the context's shared SqlSelectFormatter, which each method clears before use so that
 * clauses from an earlier query are not carried over.
 */
public class ProjectMgrDB extends BaseMgr {


    protected static final short PROJECT_MODE = 1;
    protected static final String PROJECTDOCPROJECT_VIEWNAME = "ProjectDocProjectQ";
    protected static final String OWNPROJECTS_VIEWNAME = "Own_ProjectsQ";
    protected static final String PROJECT_USER_GROUP_MEMBERS_VIEWNAME = "Project_Groups_UsersQ";
    protected static final String PROJECT_ROLE_ASSIGNMENTS_VIEWNAME = "Project_Role_AssignmentsQ";
    
    private final static Logger _logger = LogMgr.getLogger(ProjectMgrDB.class);

    DocumentDB docDB = new DocumentDB();
    DocVersionDB dvDB = new DocVersionDB();
    ProjectDB projectDB = new ProjectDB();

    /**
     * Rejects a null context or result list, then loads only non-deleted projects that are not
     * templates.
     */
    public boolean loadList (AppContext ctx, java.util.List<Project> resultList, List<Criteria> filterList) throws java.sql.SQLException, IllegalArgumentException
    {
        if (null == ctx) {
            throw new IllegalArgumentException ("The context parameter is invalid. It cannot be null.");
        }
        if (null == resultList) {
            throw new IllegalArgumentException ("The project result list parameter is invalid. It cannot be null.");
        }
        return loadList(ctx, resultList, filterList, true);
    }

    /**
     * Load Projects and Templates.
     *
     * @param ctx
     * @param resultList
     * @param filterList
     * @return
     * @throws SQLException
     * @throws IllegalArgumentException
     */
    public boolean loadListProjectsAndTemplates(AppContext ctx, List<Project> resultList, List<Criteria> filterList) throws SQLException, IllegalArgumentException {
        if (null == ctx) {
            throw new IllegalArgumentException("The context parameter is invalid. It cannot be null.");
        }
        if (null == resultList) {
            throw new IllegalArgumentException("The project result list parameter is invalid. It cannot be null.");
        }
        return loadList(ctx, resultList, filterList, false);
    }


    /**
     * Load Projects OR Projects and Templates.
     * 
     * @param ctx
     * @param resultList
     * @param filterList
     * @param loadJustProjects
     * @return
     * @throws SQLException
     * @throws IllegalArgumentException 
     */
    private boolean loadList (AppContext ctx, java.util.List<Project> resultList, List<Criteria> filterList,
        boolean loadJustProjects) throws java.sql.SQLException, IllegalArgumentException
    {
        // Starts empty so the catch blocks can log whatever statement was built, or an empty
        // string if building failed.
        String statementString = "";
        Statement s = null;
        java.sql.ResultSet rs = null;
        boolean retval = false;

        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();

            formatter.setView ("Projects");
            (new ProjectDB()).setupResultFields (formatter);

            // The caller's criteria form the WHERE clause first; the Deleted and IsTemplate
            // conditions are added after them.
            if (CollectionUtils.checkForValue (filterList)) {
                Filter filter = new Filter ();
                filter.buildWhereClause (formatter, filterList);
            }
            formatter.addBooleanWhereField (false, "Deleted");
            if (loadJustProjects) {
                formatter.addBooleanWhereField(false, "IsTemplate");
            }
            formatter.addOrderByField ("ProjectName", (short) 4);

            statementString = formatter.getStatement();

            s = ctx.getConnection().createStatement();
            rs = s.executeQuery (statementString);

            ProjectDB objectDB = new ProjectDB();
            Project object = null;
            // The list is cleared only after the query succeeds, so an SQL failure leaves the
            // caller's previous contents in place.
            resultList.clear();

            while (rs.next()) {
                object = new Project ();
                // Rows that loadData rejects are skipped rather than ending the load.
                retval = objectDB.loadData (rs, object);
                if (retval) {
                    object.successfulUpdate();
                    resultList.add (object);
                }
            }
            // True once every row has been read, even when no rows matched; a failure throws
            // instead of returning false.
            retval = true;
        } catch (java.sql.SQLException ex) {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "loadList", statementString, ex);
            throw ex;
        } catch (RuntimeException ex) {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "loadList", statementString, ex);
            throw ex;
        } finally {
            // The result set is closed before its statement, and errors on close are ignored so
            // they cannot hide the original exception.
            try {
                if (rs != null) {
                    rs.close ();
                }
                if (s != null) {
                    s.close ();
                }
            } catch (java.sql.SQLException e) {
                // If there is a problem closing, there is nothing we can do
            }
        }
        return retval;
    }

    /**
     *  Loads a list of projects. 
     * @param ctx
     * @param resultList
     * @param filterList
     * @param listSizeLimit
     * @param loadJustProjects
     * @return
     * @throws java.sql.SQLException
     * @throws IllegalArgumentException 
     */
    public boolean loadProjectList(AppContext ctx, java.util.Vector<Project> resultList, java.util.Vector<Criteria> filterList, int listSizeLimit, boolean loadJustProjects) throws java.sql.SQLException, IllegalArgumentException {
        if (null == ctx) {
            throw new IllegalArgumentException("The context parameter is invalid. It cannot be null.");
        }
        if (null == resultList) {
            throw new IllegalArgumentException("The Project result list parameter is invalid. It cannot be null.");
        }
        // A limit below 1 is only logged, and the query still runs.
        if (listSizeLimit < 1) {
            // This is not an error, it is legal to load ALL projects..
            // This could be risky in terms of out of memory exceptions and blocking up the db with large result sets
            _logger.log(Level.SEVERE, "ProjectMgrDB:loadProjectList:: listSizeLimit < 1 - this is an unsafe operation that will lead to loading of ALL projects in the DB!");
        }
        String statementString = "";
        Statement s = null;
        java.sql.ResultSet rs = null;
        boolean retval = false;

        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();

            formatter.setView("Projects");
            (new ProjectDB()).setupResultFields(formatter);

            // Limit the number of returned rows
            formatter.specifyResultCountLimit(listSizeLimit);

            if (filterList != null && filterList.size() > 0) {
                Filter filter = new Filter();
                filter.buildWhereClause(formatter, filterList);
            }
            formatter.addBooleanWhereField(false, "Deleted");
            if (loadJustProjects) {
                formatter.addBooleanWhereField(false, "IsTemplate");
            }
            formatter.addOrderByField("ProjectName", (short) 4);

            statementString = formatter.getStatement();

            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            ProjectDB objectDB = new ProjectDB();
            Project object = null;
            resultList.removeAllElements();

            while (rs.next()) {
                object = new Project();
                retval = objectDB.loadData(rs, object);

                if (retval) {
                    object.successfulUpdate();
                    resultList.addElement(object);
                }
            }
            retval = true;
        } catch (java.sql.SQLException ex) {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "loadProjectList", statementString, ex);
            throw ex;
        } catch (RuntimeException ex) {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "loadProjectList", statementString, ex);
            throw ex;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (s != null) {
                    s.close();
                }
            } catch (java.sql.SQLException e) {
                // If there is a problem closing, there is nothing we can do
            }
        }
        return retval;
    }

    /**
     * Load the TOTAL count of Projects or Projects and Templates in the DB.
     */
    public int loadProjectListTotalCount(AppContext ctx, Vector<Criteria> filterList, boolean loadJustProjects) throws java.sql.SQLException, IllegalArgumentException
    {
        if (null == ctx) {
            throw new IllegalArgumentException ("The context parameter is invalid. It cannot be null.");
        }
        // No result list specified since we are just getting the total value..

        String statementString = "";
        Statement s = null;
        java.sql.ResultSet rs = null;
        int result = 0;

        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();

            formatter.setView ("Projects");
            
            // Project id field is standard...
            formatter.addResultField("ID", (short) 9);


            if (filterList != null && filterList.size() > 0) {
                Filter filter = new Filter ();
                filter.buildWhereClause (formatter, filterList);
            }

            formatter.addBooleanWhereField (false, "Deleted");
            
            if (loadJustProjects) {
                formatter.addBooleanWhereField(false, "IsTemplate");
            }

            statementString = formatter.getStatement();

            s = ctx.getConnection().createStatement();
            rs = s.executeQuery (statementString);

            // Only the first column of the first row is read; with no row the method returns 0.
            if (rs.next()) {
                //  The query retrieves one row..
                result = JdbcUtility.getInt (rs, 1);
            }

        } catch (java.sql.SQLException ex) {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "loadProjectListTotalCount", statementString, ex);
            throw ex;
        } catch (RuntimeException ex) {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "loadProjectListTotalCount", statementString, ex);
            throw ex;
        } finally {
            try {
                if (rs != null) {
                    rs.close ();
                }
                if (s != null) {
                    s.close ();
                }
            } catch (java.sql.SQLException e) {
                // If there is a problem closing, there is nothing we can do
            }
        }
        return result;
    }

    /**
     * Load a Project by using its ID only.
     *
     * @param ctx
     * @param projectID
     * @return
     * @throws SQLException
     */
    public static Project loadByID (AppContext ctx, java.lang.String projectID) throws java.sql.SQLException
    {
        Project project = new Project ();

        ProjectDB projectDB = new ProjectDB ();
        projectDB.load (ctx, projectID, project);

        return project;
    }
    
    /**
     * Appends non-deleted project IDs to list without clearing it first, so the result is also
     * true if list already held elements.
     */
    public boolean getProjectIDs(AppContext ctx, Vector<String> list) {
        boolean retval = false;

        // A list created here is local, so the caller only gets the boolean and never sees the
        // IDs.
        if (null == list) {
            list = new Vector<String>();
        }

        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();

        formatter.setView("ProjectsQ");

        // No filtering is done on User, all projects are returned.

        formatter.addResultField("P_Id");

        formatter.addBooleanWhereField(false, "P_Deleted");

        String statementString = formatter.getStatement();

        _logger.logp(Level.INFO, "ProjectDB", "getProjectID", statementString);

        try (Statement s = ctx.getConnection().createStatement();
            java.sql.ResultSet rs = s.executeQuery(statementString);) {

            while (rs.next()) {
                String curProjectID = JdbcUtility.getString(rs, "P_Id");
                list.addElement(curProjectID);
            }

            retval = (list.size() > 0);

        } catch (java.sql.SQLException e) {
            _logger.logp(Level.FINER, "ProjectMgrDB", "getProjectIDs", statementString, e);
            // Returned Empty set in this case.
        }

        return retval;
    }

    /**
     * Get a list of ProjectView objects for the specified Project IDs.
     *
     * @param ctx
     * @param objectList
     * @param projectIDList
     * @return
     * @throws SQLException
     * @throws java.lang.Exception
     */
    public boolean loadListViewByIDs(AppContext ctx, Vector<ProjectView> objectList, Vector<String> projectIDList, ProjectListViewType listViewType) throws java.sql.SQLException, java.lang.Exception {
        return loadListViewByIDs(ctx, objectList, projectIDList, listViewType, null);
    }

    /**
     * Load list of ProjectView by Ids. 
     * @param ctx
     * @param objectList
     * @param projectIDList
     * @param listViewType
     * @param criteria
     * @return
     * @throws SQLException
     * @throws Exception 
     */
    public boolean loadListViewByIDs(AppContext ctx, Vector<ProjectView> objectList, Vector<String> projectIDList, ProjectListViewType listViewType, ProjectLoadCriteria criteria) throws java.sql.SQLException, java.lang.Exception {
        boolean retval = false;

        // Cleared before the empty check, so an empty or null ID list leaves objectList empty and
        // returns true. A null objectList throws here.
        objectList.removeAllElements();

        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        if (!CollectionUtils.checkForValue(projectIDList)) {
            return true;  // No error but no data.
        }

        //  Batching is done to keep the IN-list at no more than 1000 entries
        boolean projectListExceedsLimit = false;
        // Exactly 1000 IDs still go in one query; 1001 or more are split into batches.
        if (projectIDList != null && projectIDList.size() > 1000) {
            projectListExceedsLimit = true;
        }

        //  Execute multiple times..
        if (projectListExceedsLimit) {
            //	Execute multiple times.  First split into batches.
            Vector<Vector<String>> batchedProjectIDList = VectorUtils.splitVectorIntoSmallerChunks(projectIDList, 1000);

            // Put the results together as they are returned..
            for (Vector<String> curProjIDs : batchedProjectIDList) {
                // Batches append to the same list, so rows are sorted by name only within each
                // batch, not across the whole result. Each batch's return value is ignored, and
                // success means at least one row was loaded overall.
                loadListViewByIDsImpl(ctx, formatter, objectList, curProjIDs, listViewType, criteria);
            }
            if (objectList.size() > 0) {
                retval = true;
            }
        } else {
            // Execute only once..
            retval = loadListViewByIDsImpl(ctx, formatter, objectList, projectIDList, listViewType, criteria);
        }

        return retval;
    }

    /**
     * Implementation method for loading list of PROJECT view by ids..
     * @param ctx
     * @param formatter
     * @param objectList
     * @param projectIDList
     * @param listViewType
     * @param criteria
     * @return
     * @throws SQLException
     * @throws Exception 
     */
    public boolean loadListViewByIDsImpl(AppContext ctx, SqlSelectFormatter formatter, Vector<ProjectView> objectList, Vector<String> projectIDList, ProjectListViewType listViewType, ProjectLoadCriteria criteria) throws java.sql.SQLException, java.lang.Exception {
        String statementString = "";
        Statement s = null;
        java.sql.ResultSet rs = null;
        boolean retval = false;

        if (projectIDList == null || projectIDList.size() == 0) {
            return retval;
        }

        try {
            formatter.clear();
            formatter.setView("ProjectsQ");
            formatter.addIdSetWhereField(projectIDList, "P_Id");
            formatter.addBooleanWhereField(false, "P_Deleted");

            // Any view type other than TEMPLATES_ONLY or PROJECTS_ONLY adds no IsTemplate
            // condition, so both projects and templates are returned.
            if (listViewType == ProjectListViewType.TEMPLATES_ONLY) {
                formatter.addBooleanWhereField(true, "P_IsTemplate");
                // else get both projects and templates.
            } else if (listViewType == ProjectListViewType.PROJECTS_ONLY) {
                formatter.addBooleanWhereField(false, "P_IsTemplate");
            }
            // Alphabetical order by name (removes client side sort necessity!)
            formatter.addOrderByField("P_ProjectName", (short) 4);

            // The same prefix is used when the delegate columns are set up and when they are read
            // back, so both uses must stay identical.
            String PCDelegateSubstring = "PCD";

            // Each alias prefix added here ("C", "U", "MGR", "SP", "PC", "PCD") must match the
            // prefix passed to loadDataFromView in the row loop below.
            if (criteria != null) {
                // Load base object fields..
                formatter.addResultField("ProjectsQ.*");

                if (criteria.isLoadCustomer()) {
                    // Location alias for the joins..
                    String customersAs = "Locations_Customers";
                    LocationDB.setupViewResultFields(formatter, "C", customersAs);

                    formatter.addJoin("Locations", customersAs,
                            "ProjectsQ.P_Location_Id",
                            customersAs + "." + "ID",
                            (short) 1);
                }

                if (criteria.isLoadMgrLocation()) {
                    // Location alias for the joins..
                    String managerAs = "Locations_User";
                    LocationDB.setupViewResultFields(formatter, "U", managerAs);

                    formatter.addJoin("Locations", managerAs,
                            "ProjectsQ.U_Location_Id",
                            managerAs + "." + "ID",
                            (short) 1);

                    // Company of the manager's location..
                    String managerCompany = "Companies_Manager";
                    // This join's condition uses the manager-location alias, so it depends on the
                    // location join added just above.
                    CompanyDB.setupViewResultFields(formatter, "MGR", managerCompany);

                    formatter.addJoin("Companies", managerCompany,
                            managerAs + "." + "Company_ID",
                            managerCompany + "." + "ID",
                            (short) 1);
                }

                if (criteria.isLoadSalesperson()) {
                    // User alias for the joins..
                    String salesPersonAs = "User_SalesPerson";
                    UserDB.setupResultFields(formatter, false, "SP", salesPersonAs);

                    formatter.addJoin("Users", salesPersonAs,
                            "ProjectsQ.P_Salesperson_Id",
                            salesPersonAs + "." + "ID",
                            (short) 1);
                }
                if (criteria.isLoadProjectCreator()) {
                    // User alias for the joins..
                    String creatorAs = "User_ProjectCreator";
                    UserDB.setupResultFields(formatter, false, "PC", creatorAs);

                    formatter.addJoin("Users", creatorAs,
                            "ProjectsQ.P_Creator_Id",
                            creatorAs + "." + "ID",
                            (short) 1);

                    String creatorDelegateAs = "User_ProjectCreatorDelegate";
                    UserDB.setupResultFields(formatter, false, PCDelegateSubstring, creatorDelegateAs);

                    formatter.addJoin("Users", creatorDelegateAs,
                            "ProjectsQ.P_Creator_Delegate_Id",
                            creatorDelegateAs + "." + "ID",
                            (short) 1);
                }
            }

            // No filtering is done on user.. all Projects are returned in the right order with the formatter

            statementString = formatter.getStatement();

            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            ProjectView object = null;

            while (rs.next()) {
                object = new ProjectView();
                // The boolean returned here decides whether the view is added to the list. The
                // related objects below are still filled in either way.
                retval = ProjectDB.loadProjectViewWithPM(rs, object, true, true);

                //Manually add the customer/mgr/salesperson.

                if (criteria != null) {

                    LocationDB db = new LocationDB();

                    // Load Customer
                    if (criteria.isLoadCustomer()
                            && object.getProject().getCustomerID() != null
                            && !object.getProject().getCustomerID().equals("")) {
                        Location customerlocation = new Location();
                        boolean isCustomerlocation = db.loadDataFromView(rs, customerlocation, "C");
                        if (isCustomerlocation) {
                            Vector<Location> locationlist = new Vector<Location>(1);
                            locationlist.add(customerlocation);
                            object.getCompany().setLocationList(locationlist);
                        }
                    }

                    // Load Manager Location
                    if (criteria.isLoadMgrLocation()) {
                        // Load mgr location..
                        boolean isUserMgr = (!object.getProject().isGroupPM());
                        if (isUserMgr) {
                            Location mgrlocation = new Location ();
                            boolean isLocation = db.loadDataFromView(rs, mgrlocation, "U");

                            if (isLocation) {
                                LocationView locationView = new LocationView();
                                locationView.setLocation(mgrlocation);

                                // The location is flagged as loaded even when the company read
                                // below returns false.
                                mgrlocation.setLoaded(true);
                                CompanyDB companyDB = new CompanyDB();

                                Company company = new Company ();
                                boolean isCompany = companyDB.loadDataFromView(rs, company, "MGR");

                                if (isCompany) {
                                    locationView.setCompany(company);
                                }

                                object.setProjectUserManagerLocation(locationView);
                            }
                        }
                    }

                    //Load Salesperson
                    if (criteria.isLoadSalesperson()) {
                        String salespersonID = object.getProject().getSalespersonID();
                        // Null and empty salesperson IDs are both treated as no salesperson.
                        boolean isSalesperson = (salespersonID!=null && salespersonID.length()>0);
                        if (isSalesperson) {
                            UserDB userdb = new UserDB();
                            User salesperson = new User();
                            userdb.loadDataFromView(rs, salesperson,false,"SP");
                            object.setProjectSalesperson(salesperson);
                        }
                    }

                    //Load Project Creator
                    if (criteria.isLoadProjectCreator()) {
                        String creatorID = object.getProject().getCreatorID();
                        // Creator columns are read only when the creator ID passes isIDFormat.
                        boolean isCreator = IdGenerator.isIDFormat(creatorID);
                        if (isCreator) {
                            UserDB userdb = new UserDB();
                            User creator = new User();
                            userdb.loadDataFromView(rs, creator, false, "PC");
                            object.setProjectCreator(creator);

                            // The delegate is checked only inside the creator branch, so it is
                            // never read when the creator ID fails isIDFormat.
                            String creatorDelegateID = object.getProject().getCreatorDelegateID();
                            boolean isCreatorDelegate = IdGenerator.isIDFormat(creatorDelegateID);
                            if (isCreatorDelegate) {
                                UserDB userdb2 = new UserDB();
                                User creatorDelegate = new User ();
                                userdb2.loadDataFromView (rs, creatorDelegate, false, PCDelegateSubstring);
                                object.setProjectCreatorDelegate(creatorDelegate);
                            }
                        }
                    }
                }


                if (retval) {
                    objectList.addElement(object);
                }
            }

            // Across batches this is true if any earlier batch added rows, even if this batch
            // added none.
            if (objectList.size() > 0) {
                retval = true;
            }
        } catch (java.sql.SQLException ex) {
            _logger.log(Level.SEVERE, statementString, ex);
            throw ex;
        } catch (java.lang.Exception ex) {
            _logger.log(Level.SEVERE, statementString, ex);
            throw ex;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (s != null) {
                    s.close();
                }
            } catch (java.sql.SQLException e) {
                // If there is a problem closing, there is nothing we can do
            }
        }
        return retval;
    }


    /**
     * Get a list of project objects for the given set of Project IDs.
     *
     * @param ctx
     * @param objectList
     * @param projectIDList
     * @return
     * @throws java.sql.SQLException
     * @throws java.lang.Exception
     */
    public boolean loadListByIDs (AppContext ctx, java.util.List<Project> objectList, List<String> projectIDList) throws java.sql.SQLException, java.lang.Exception
    {
        String statementString = "";
        Statement s = null;
        java.sql.ResultSet rs = null;
        boolean retval = false;

        if ((projectIDList == null) || projectIDList.size () == 0) {
            return retval;
        }

        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();

            formatter.setView ("Projects");
            (new ProjectDB()).setupResultFields (formatter);

            formatter.addIdSetWhereField (projectIDList, "ID");
            formatter.addBooleanWhereField (false, "Deleted");
            // Alphabetical order by name (removes client side sort necessity!)
            formatter.addOrderByField ("ProjectName", (short) 4);

            statementString = formatter.getStatement();

            s = ctx.getConnection().createStatement();
            rs = s.executeQuery (statementString);

            Project project = null;
            // Cleared only after the query has run, so a failed query keeps the old contents.
            objectList.clear();

            while (rs.next()) {
                project = new Project ();
                retval = (new ProjectDB()).loadData (rs, project);
                if (retval) {
                    project.successfulUpdate();
                    objectList.add (project);
                }
            }

            // Success means at least one row passed loadData; with no matching rows the method
            // returns false.
            if (objectList.size() > 0) {
                retval = true;
            }
        } catch (java.sql.SQLException ex) {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "loadListByIDs", statementString, ex);
            throw ex;
        } catch (java.lang.Exception ex) {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "loadListByIDs", statementString, ex);
            throw ex;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (s != null) {
                    s.close();
                }
            } catch (java.sql.SQLException e) {
                // If there is a problem closing, there is nothing we can do
            }
        }
        return retval;
    }  // end of loadListByIDs

    /**
     * Removes the link between a project and a document. It also marks the document itself deleted
     * when no other project uses it.
     */
    public void removeDocFromProject (AppContext ctx, String projectID, String docID) throws SQLException, IllegalArgumentException, java.lang.Exception
    {
        if (null == ctx) {
            throw new IllegalArgumentException ("The context parameter is invalid. It cannot be null.");
        }
        if (null == projectID) {
            throw new IllegalArgumentException ("The project id parameter is invalid. It cannot be null.");
        }
        // IDs are trimmed first, then must be exactly 16 characters long; otherwise
        // IllegalArgumentException is thrown.
        projectID = projectID.trim();
        if (16 != projectID.length ()) {
            throw new IllegalArgumentException ("The project id parameter is invalid. It is an invalid length.");
        }
        if (null == docID) {
            throw new IllegalArgumentException ("The document id parameter is invalid. It cannot be null.");
        }
        docID = docID.trim();
        if (16 != docID.length ()) {
            throw new IllegalArgumentException ("The document id parameter is invalid. It is an invalid length.");
        }

        ProjectDoc pd = new ProjectDoc ();

        ProjectDocDB pdDB = new ProjectDocDB ();
        // The link is loaded first so that its object ID is available for the final markAsDeleted
        // call.
        pdDB.load (ctx, projectID, docID, pd);

        //
        // Check for document being in other projects - if not, delete it..
        //
        Vector<String> projectIdList = new Vector<String> (5, 5);
        // The link is still active at this point, so the current project is expected in this list.
        loadIDsOfProjectsUsingDocument(ctx, docID, projectIdList);

        // Before marking a document as deleted - need to ensure it is not
        // used elsewhere..
        if (projectIdList == null || projectIdList.size() == 0
                || ((projectIdList.size() == 1) && projectIdList.elementAt(0).toString().equalsIgnoreCase(projectID))) {
            DocumentDB docDB = new DocumentDB();
            docDB.markAsDeleted (ctx, docID);
        }

        // The link is marked deleted last, after the usage check has counted it.
        pdDB.markAsDeleted (ctx, pd.getObjectID());
    }

}
