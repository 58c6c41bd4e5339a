package com.dorviza.webcenter.src.root;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.cache.CategoryCache;
import com.dorviza.webcenter.discussions.DiscussionThreadMgrDB;
import com.dorviza.webcenter.doctypes.ARDPlugin;
import com.dorviza.webcenter.doctypes.CapePlugin;
import com.dorviza.webcenter.doctypes.DocTypePlugin;
import com.dorviza.webcenter.doctypes.MFGPlugin;
import com.dorviza.webcenter.doctypes.PerspectiveFileGenerator;
import com.dorviza.webcenter.document.BackendDocArchive;
import com.dorviza.webcenter.document.UploadDocProperties;
import com.dorviza.webcenter.document.DocumentAutonamingReturnValue;
import com.dorviza.webcenter.document.upload.DocumentUploadWrapper;
import com.dorviza.webcenter.exceptions.CadXException;
import com.dorviza.webcenter.exceptions.ColladaManifestException;
import com.dorviza.webcenter.exceptions.DocAlreadyExistsInProjectException;
import com.dorviza.webcenter.exceptions.DocNotLoadedException;
import com.dorviza.webcenter.exceptions.DocVersionNotLoadedException;
import com.dorviza.webcenter.exceptions.InvalidDocumentArchiveException;
import com.dorviza.webcenter.exceptions.InvalidDocumentUploadParameterException;
import com.dorviza.webcenter.exceptions.InvalidFilterParameter;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.exceptions.NotCheckedOutByUserException;
import com.dorviza.webcenter.exceptions.ObjectDoesNotExistException;
import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.filewriter.docupload.ArchiveFileUpload;
import com.dorviza.webcenter.filewriter.docupload.DocUploadTypeWrapper;
import com.dorviza.webcenter.filewriter.docupload.SingleFileUpload;
import com.dorviza.webcenter.filestore.ReadOnlyTempFile;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.inttune.FeatureFlag;
import com.dorviza.webcenter.jsp.DocTypeIdUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.mywork.LegacyApprovalTodoLoader;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.filter.Parameters;
import com.dorviza.webcenter.src.root.view.DocVersionPairView;
import com.dorviza.webcenter.src.root.view.LocationView;
import com.dorviza.webcenter.src.root.view.ProjectView;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.root.view.RoleAssignmentDataView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.AttrValuesContainer;
import com.dorviza.webcenter.src.util.DocArchive;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.NameGenerator;
import com.dorviza.webcenter.src.util.PagingUtility;
import com.dorviza.webcenter.src.util.ProjectUtils;
import com.dorviza.webcenter.src.util.SmartNameResolver;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.StringHelper;
import com.dorviza.webcenter.src.util.XMLParserException;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;
import com.dorviza.webcenter.textcontent.Content;
import com.dorviza.webcenter.textcontent.ContentWrapper;
import com.dorviza.webcenter.textcontent.TableContent;
import com.dorviza.webcenter.textcontent.TextContent;
import com.dorviza.webcenter.textcontent.util.ContentUtil;
import com.dorviza.webcenter.textcontent.util.TextContentSchemaValidation;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileLock;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import jakarta.xml.bind.JAXBException;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.xerces.dom.DocumentImpl;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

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
     * Returns the projects with the given IDs, deleted ones too when includeDeleted is set. The
     * IDs are bound as parameters, at most 1000 to a query.
     */
    public List<Project> getListByIDs(AppContext ctx, List<String> projectIDList, boolean includeDeleted) throws java.sql.SQLException
    {
        List<Project> result = new ArrayList<Project>();
        ProjectDB objectDB = new ProjectDB();
        for (int from = 0; from < projectIDList.size(); from += 1000) {
            List<String> batch = projectIDList.subList(from, Math.min(from + 1000, projectIDList.size()));
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView("Projects");
            objectDB.setupResultFields(formatter);
            String statementString = formatter.getStatement()
                + " WHERE ID IN (" + String.join(",", Collections.nCopies(batch.size(), "?")) + ")"
                + (includeDeleted ? "" : " AND Deleted = ?");
            try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
                for (int i = 0; i < batch.size(); i++) {
                    pstmt.setString(i + 1, batch.get(i));
                }
                if (!includeDeleted) {
                    pstmt.setBoolean(batch.size() + 1, false);
                }
                try (ResultSet rs = pstmt.executeQuery()) {
                    while (rs.next()) {
                        Project project = new Project();
                        if (objectDB.loadData(rs, project)) {
                            project.successfulUpdate();
                            result.add(project);
                        }
                    }
                }
            } catch (java.sql.SQLException ex) {
                _logger.logp(Level.SEVERE, "ProjectMgrDB", "getListByIDs", statementString, ex);
                throw ex;
            }
        }
        return result;
    }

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

/*
 * Adds documents to projects: it validates the input, resolves the name, inserts the document,
 * version, project link and perspectives in one sub-transaction, and computes calculated
 * attributes once that transaction really commits.
 */

    /**
     * Determines if a document with the given documentName is already in a project.
     *
     * @param projectID project to check
     * @param docName document to check
     * @return ProjectDoc, in state fresh if it does not exist in given project
     * @throws IllegalArgumentException if the given projectID is not exactly 16 characters long.
     * @throws IllegalArgumentException if the context parameter (ctx) is null.
     * @throws IllegalArgumentException if the project id parameter (projectID) is null.
     * @throws IllegalArgumentException if the document name parameter (docName) is null.
     * @throws java.sql.SQLException Error selecting from or accessing the database
     */
    
    public ProjectDoc doesDocAlreadyExistInProject (AppContext ctx, String projectID, String docName)
    throws java.sql.SQLException, Exception
    {
        if(null == ctx)
        {
            throw new IllegalArgumentException("The context parameter is invalid. It cannot be null.");
        }
        if(null == projectID)
        {
            throw new IllegalArgumentException("The project id parameter is invalid. It cannot be null.");
        }
        // The ID is trimmed before the 16-character check, and the trimmed value is used for the
        // lookup. For example, " 00001_0000000001 " passes.
        projectID = projectID.trim();
        if(16 != projectID.length())
        {
            throw new IllegalArgumentException("The project id parameter is invalid. It is an invalid length.");
        }
        if(null == docName)
        {
            throw new IllegalArgumentException("The document name parameter is invalid. It cannot be null.");

        }

        ProjectDocDB _pdDB = new ProjectDocDB();
        ProjectDoc pd = new ProjectDoc();
        // The ProjectDoc is returned whether or not a row matched, so callers must check its state
        // rather than test for null.
        _pdDB.loadByProjectIdAndName(ctx, projectID, docName, pd);
        return pd;
    }

    /**
     * Does nothing unless the doc type is one of the three IDs below and the version's category
     * exists and has calculated attributes.
     */
    public void updateCalculatedAttributes(AppContext ctx, DocVersion docVersion) throws Exception
    {
        String docTypeID = docVersion.getDocTypeID();
        boolean docTypeIsArtios = (docTypeID.equals("00001_0000000001") ||
                                    docTypeID.equals("00001_0000000002") ||
                                    docTypeID.equals("00001_0000000020"));
        if (docTypeIsArtios)
        {
            String categoryID = docVersion.getAttributeCategoryID();
            if (StringUtils.checkForValue(categoryID))
            {
                Category category = CategoryCache.get(ctx, categoryID);
                if ( category != null && category.hasCalculatedAttributes() )
                {
                    PerspectiveFileGenerator perspFileGenerator = null;
                    try
                    {
                        Document doc = new Document();
                        DocumentDB docDB = new DocumentDB();
                        docDB.load(ctx, docVersion.getDocumentID(), doc);
                        if (!doc.isLoaded())
                        {
                            // If the document is not loaded then throw an exception.
                            ObjectDoesNotExistException ex = new ObjectDoesNotExistException("document being loaded does not exist");
                            _logger.logp(Level.SEVERE, "ProjectMgrDB", "updateCalculatedAttributesOnCheckin", ex.getMessage());
                            throw ex;
                        }
                        DocTypePlugin plugin = DocTypeListDB.getDocTypePlugin(docTypeID);
                        String workingProjectId = null;
                        ProjectDocMgrDB pdmdb = new ProjectDocMgrDB();
                        Vector<ProjectDoc> projectList = new Vector<ProjectDoc>(5, 5);
                        pdmdb.loadByDocumentId(ctx, doc.getObjectID(), projectList);
                        // If the document is linked to several projects, only the first project
                        // returned supplies the managed path.
                        if (projectList.size() > 0)
                            workingProjectId = projectList.elementAt(0).getProjectID();

                        String managedPath = null;
                        if (workingProjectId != null)
                        {
                            ProjectDB projDB = new ProjectDB();
                            Project project = new Project();
                            //try to load the project.
                            if (!projDB.load(ctx, workingProjectId, project))
                            {
                                ObjectDoesNotExistException ex = new ObjectDoesNotExistException("The project requested could not be found in the database");
                                _logger.logp(Level.SEVERE, "ProjectMgrDB", "updateCalculatedAttributesOnCheckin", ex.getMessage());
                                throw ex;
                            }
                            // The managed path is built from the project name, document name and
                            // version counter. A document in no project falls back to the working
                            // file from the perspective generator.
                            managedPath = FileUtils.makeProjectContextPath(project.getName(), doc.getName(), null,docVersion.getVersionCounter());
                        }
                        // The generator is created on both paths, and the finally block cleans up
                        // its working environment. A null project ID is passed through when the
                        // document is in no project.
                        perspFileGenerator = new PerspectiveFileGenerator(ctx, plugin, doc, docVersion, workingProjectId);
                        AttrValuesContainer calcAttributes;
                        if (managedPath != null)
                            calcAttributes = plugin.evaluateCalculatedAttributesByManagedPath(ctx, managedPath, docVersion, category);
                        else
                        {
                            calcAttributes = plugin.evaluateCalculatedAttributes(ctx, perspFileGenerator.getWorkingFileForPerspective(null), docVersion, category);
                        }
                        if (calcAttributes != null)
                            DocVerAttrMgrDB.setAttributesOnDocVersion(ctx, docVersion, calcAttributes);
                    }
                    catch (Exception ex)
                    {
                        // The error is logged and rethrown unchanged. The cleanup in finally still
                        // runs.
                        _logger.logp(Level.SEVERE, "ProjectMgrDB", "updateCalculatedAttributesOnCheckin", ex.getMessage());
                        throw ex;
                    }
                    finally
                    {
                        // The generator is null only if the failure happened before it was
                        // constructed, so there is nothing to clean up.
                        if (perspFileGenerator != null)
                            perspFileGenerator.cleanWorkingEnv();
                    }
                }
            }
        }
    }

    public DocVersionPair addDocToProject(AppContext ctx, Operator operator, String projectID, String folderID,
        BackendDocArchive archive, String docTypeID, String categoryID, AttrValuesContainer attributes,
        Pattern smartInheritWhiteListPattern)
        throws IllegalArgumentException, SQLException, DocNotLoadedException, DocVersionNotLoadedException,
        DocAlreadyExistsInProjectException, ColladaManifestException,
        NameConflictException, InvalidDocumentUploadParameterException,
        IOException, XMLParserException, InvalidDocumentArchiveException, InvalidFilterParameter,
        ObjectDoesNotExistException, Exception
    {
        // Convenience overload: the revision is not raised and there is no description.
        return addDocToProject(ctx, operator, projectID, folderID, archive, docTypeID, categoryID, false, null, attributes, smartInheritWhiteListPattern);
    }

    /**
     * The older form: the upload is a local file, a zip archive (useArchive) or the single data
     * file named by docProperties.
     */
    public DocVersionPair addDocToProject(AppContext ctx, String projectID, String folderID, String filePath, String docTypeID,
        Operator operator, String categoryID, AttrValuesContainer attributes, boolean useArchive, UploadDocProperties docProperties)
        throws Exception
    {
        BackendDocArchive archive = uploadLocalFile(ctx, docTypeID, filePath, useArchive, docProperties);
        return addDocToProject(ctx, operator, projectID, folderID, archive, docTypeID, categoryID, attributes, null);
    }

    /**
     * The older form with the document's files named by archive (local paths); without archive the
     * upload is the local file, as in the form above.
     */
    public DocVersionPair addDocToProject(AppContext ctx, String projectID, String folderID, String filePath, DocArchive archive,
        String docTypeID, Operator operator, String categoryID, boolean raiseRevision, String documentDescription,
        AttrValuesContainer attributes, boolean useArchive, UploadDocProperties docProperties) throws Exception
    {
        BackendDocArchive backendArchive = archive != null ? storeDocArchive(ctx, docTypeID, archive)
            : uploadLocalFile(ctx, docTypeID, filePath, useArchive, docProperties);
        return addDocToProject(ctx, operator, projectID, folderID, backendArchive, docTypeID, categoryID, raiseRevision,
            documentDescription, attributes, null);
    }

    /**
     * Stores the local files the archive names in the file store: the data document under the doc
     * type, the ROMD and thumbnail as such, every other one as perspective file.
     */
    private static BackendDocArchive storeDocArchive(AppContext ctx, String docTypeID, DocArchive archive) throws IOException
    {
        Map<String, RemoteFile> stored = new HashMap<String, RemoteFile>();
        for (Map.Entry<String, String> entry : archive.getPerspectives().entrySet()) {
            File file = new File(entry.getValue());
            try (InputStream in = new java.io.FileInputStream(file)) {
                RemoteFile remoteFile;
                switch (entry.getKey().toLowerCase()) {
                    case DocArchive.DATADOC:
                        remoteFile = ctx.fileAPI().saveDocumentVersionFile(docTypeID, in, file.getName());
                        break;
                    case DocArchive.ROMD:
                        remoteFile = ctx.fileAPI().saveROMDFile(in, file.getName());
                        break;
                    case DocArchive.THUMBNAIL:
                        remoteFile = ctx.fileAPI().saveDocumentThumbnail(in, file.getName());
                        break;
                    default:
                        remoteFile = ctx.fileAPI().savePerspectiveFile(in, file.getName());
                }
                stored.put(entry.getKey().toLowerCase(), remoteFile);
            }
        }
        BackendDocArchive backendArchive = new BackendDocArchive(stored.remove(DocArchive.DATADOC), archive.getDataDocName(),
            archive.getOriginalDiskName());
        backendArchive.setROMDFile(stored.remove(DocArchive.ROMD));
        backendArchive.setThumbnailFile(stored.remove(DocArchive.THUMBNAIL));
        backendArchive.setPreviewFile(stored.remove(DocArchive.PREVIEW));
        backendArchive.setESVGFile(stored.remove(DocArchive.ESVG));
        backendArchive.setTicketFile(stored.remove("ticket"));
        if (!stored.isEmpty()) {
            backendArchive.addUnknownPerspectives(stored);
        }
        return backendArchive;
    }

    /**
     * Writes the local file through the upload kind it is (zip archive or single file) into the
     * file store and returns what it holds.
     */
    private static BackendDocArchive uploadLocalFile(AppContext ctx, String docTypeID, String filePath, boolean useArchive,
        UploadDocProperties docProperties) throws IOException
    {
        DocUploadTypeWrapper upload;
        if (useArchive) {
            upload = new ArchiveFileUpload(docTypeID);
        } else {
            SingleFileUpload single = new SingleFileUpload(docTypeID);
            String fileName = new File(filePath).getName();
            single.setUploadDocProperties(docProperties != null ? docProperties : new UploadDocProperties(fileName, fileName));
            upload = single;
        }
        try (OutputStream out = upload.getOutputStream(ctx)) {
            java.nio.file.Files.copy(new File(filePath).toPath(), out);
        }
        try {
            return upload.getUploadData(ctx);
        } finally {
            upload.releaseResources(ctx);
        }
    }

    /**
     * Add a document to a project.
     *
     * Workflow: The document abstracted from the archive taken as parameter will be stored in the DB as
     * a new document, document version and perspectives are introduced.</br>
     * When document attributes are provided, they will be added to the document version.</br>
     *
     * @param ctx - The application context.
     * @param operator - The operator.
     * @param projectID - The destination project to which the document will be added.
     * @param docArchive - The document archived abstracted in a class.
     * @param docTypeID - The doc type to which the document belongs. (Not null.  This is requested by the system.)
     * @param categoryID - The category with which the document is associated. If null, a default category is determined.
     * @param raiseRevision - flag indication whether the revision of the document should be raised.
     * @param documentDescription - a string representing the document description.
     * @param attributes - attributes to be inserted together with the document.
     * @param smartInheritWhiteListPattern the regular expression (Pattern) the attribute name must fullfill to be
     *                                          inherited in smart inheritance mode.
     * @throws IllegalArgumentException if some of the provided parameters are faulty
     * @throws NameConflictException if the document to add already exists in the system (Name conflict occurs)
     * @throws Exception
     */
    public DocVersionPair addDocToProject(AppContext ctx, Operator operator, String projectID, String folderID,
    		BackendDocArchive docArchive, String docTypeID, String categoryID, boolean raiseRevision, String documentDescription,
    		AttrValuesContainer attributes, Pattern smartInheritWhiteListPattern) throws Exception
    	{
    		// validate parameters
    		if(!IdGenerator.isIDFormat(projectID))
    		{
    			throw new IllegalArgumentException("The project id parameter is invalid. It must be a valid ID.");
    		}
    		if(!IdGenerator.isIDFormat(docTypeID))
    		{
    			throw new IllegalArgumentException("The doc type parameter is invalid. It must be a valid ID.");
    		}
    		if(StringUtils.checkForValue(categoryID) && (!IdGenerator.isIDFormat(categoryID)))
    		{
    			throw new IllegalArgumentException("The category id parameter is invalid. If specified it must be a valid ID.");
    		}
    		if(StringUtils.checkForValue(folderID) && (!IdGenerator.isIDFormat(folderID)))
    		{
    			throw new IllegalArgumentException("The folder id parameter is invalid. If specified it must be a valid ID.");
    		}
    		
    		// the container used to return result
    		DocVersionPair resultingDocVersionPair = new DocVersionPair();
    		// Autonaming writes "userunit" into this container, so it must exist even when the
    		// caller passes none.
    		if(attributes == null)
    		{
    			 attributes = new AttrValuesContainer();
    		}
    		DocumentUploadWrapper uploader = new DocumentUploadWrapper(docArchive);
    		
    		// Autonaming may rename the document. This must run before the uniqueness check so
    		// that the final name is the one checked.
    		handleDocumentAutonamingSettings(ctx, operator, projectID, folderID, docTypeID, uploader.getDocumentName(), uploader.getOriginalDocumentName(), attributes)
    			.ifPresent(returnValue -> {
    				uploader.setDocumentName(returnValue.getCurrentName());
    				resultingDocVersionPair.setDocumentAutonamingSettings(returnValue.getAutonamingSettings().orElse(null));
    			});
    		
    		// This check runs before the sub-transaction is opened, so a name conflict throws with
    		// nothing inserted and no rollback needed.
    		if(!ctx.isAllowDuplicateDocName()
    				&& !new ProjectDocMgrDB().isDocNameUnique(ctx, uploader.getDocumentName())){
    			throw new NameConflictException("A document with the name - " + uploader.getDocumentName() + " - already exists in the system.");
    		}
    		
    		// Every insert below shares this sub-transaction. Any exception rolls all of them
    		// back, and the finally block always closes it.
    		SubTransaction transaction = SubTransaction.getSubTransaction(ctx.getConnection());
    		try
    		{
    			final Map<String, RemoteFile> perspectives = uploader.getPerspectives();
    			
    			// PCM validation runs before any insert. It may replace the "datadoc" entry in
    			// this map with a rewritten copy, and the perspectives created below come from
    			// this same map.
    			handlePCMValidation(ctx, docTypeID, perspectives, attributes, smartInheritWhiteListPattern);
    			
    			final Document document = createAndInsertDocument(ctx, uploader, documentDescription);
    			resultingDocVersionPair.setDocID(document.getObjectID());
    			
    			// Setup category (determine which category id it will be)
    			categoryID = getDefaultCategoryID(ctx, categoryID, projectID, docTypeID,
    					attributes).orElse(null);
    			
    			final String comment = null; // Initially comment is null.
    			// A newly added document always starts at version counter 1.
    			final short versionNumber = 1;
    			final DocVersion docVersion = createAndInsertDocumentVersion(ctx, operator, uploader, document, versionNumber, docTypeID, raiseRevision, comment, categoryID);
    			
    			// Update the output with the version id
    			resultingDocVersionPair.setVersionID(docVersion.getObjectID());
    			
    			// mapping into a project / folder
    			createAndInsertProjectDoc(ctx, resultingDocVersionPair, projectID, folderID);
    			
    			// store the given attributes on the document version
    			if ((attributes != null) && (attributes.getNrAttributes() > 0))
    			{
    				DocVerAttrMgrDB.setAttributesOnDocVersion(ctx, docVersion, attributes);
    			}
    			// setup perspectives on the document version
    			createAndInsertPerspectives(ctx, operator, perspectives, document, docVersion, attributes);
    			// The listener is registered before commit. It computes calculated attributes only
    			// when the commit is reported as real, and wraps any failure in a
    			// WebCenterRemoteException that keeps the original message.
    			transaction.addListener((info) -> {
    				if (info.real())
    				{
    					try {
    						updateCalculatedAttributes(ctx, docVersion);
						} catch (Exception e) {
							throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Exception occured in updateCalculatedAttributesOnCheckin " + e.getMessage());
						}
    				}
    			});

    			transaction.commit();
    			
    			// Runs after commit, so the thumbnail check sees the committed version.
    			ProjectUtils.checkForUpdatingProjectThumbnail(ctx, docVersion, document);
    			
    		}catch(Exception ex)
    		{
    			transaction.rollback();
    			throw ex;
    		}finally{
    			transaction.close();
    		}
    		return resultingDocVersionPair;
    	}

	/**
	 * The unit comes from the user's profile value, then the profile default, and finally "metric"
	 * if both are empty.
	 */
	private String getUnitString(AppContext ctx, Operator operator) throws SQLException
	{
		String unitString = new UserProfileDB().loadUserProfileValueByKey(ctx, "WC_UNIT", operator.getUserID(), true);
		if(!StringUtils.checkForValue(unitString))
		{
			unitString = new ProfileDefaultDB().loadKey(ctx, "WC_UNIT");
		}
	
		if(!StringUtils.checkForValue(unitString))
		{
			// FORCE DEFAULT.
			unitString = "metric";
		}
		return unitString;
	}

    /**
     * Always sets "userunit" as a side effect. Name resolution runs when "copyFromTemplate" is
     * absent, or when "upload_doc_type" equals "doc_source_new" ignoring case. Otherwise it
     * returns empty and the upload name is kept.
     */
    protected Optional<DocumentAutonamingReturnValue> handleDocumentAutonamingSettings(AppContext ctx, Operator operator,
            String projectID, String folderID, String docTypeID, String docName, String diskName, AttrValuesContainer attributes)
            throws IllegalArgumentException, SQLException, Exception {
    	
        // set the user's unit
    	attributes.putProperty("userunit", getUnitString(ctx, operator));
        if (!attributes.containsProperty("copyFromTemplate") ||
                (attributes.containsProperty("upload_doc_type") &&
                        attributes.getProperty("upload_doc_type").equalsIgnoreCase("doc_source_new"))) {
            return Optional.of(new DocumentDB().resolveDocumentName(ctx, projectID, folderID,
                    docTypeID, operator.getUserID(), docName, diskName, attributes)).map(DocumentAutonamingReturnValue::new);
        }
        return Optional.empty();
    }

    /**
     * PCM Server side valiadtion
     * @param ctx
     * @param docTypeID
     * @param perspectives
     * @param attributes
     * @param smartInheritWhiteListPattern - smart inherite white list pattern (can be null)
     * @throws FileDoesNotExistException
     * @throws IOException
     * @throws JAXBException
     * @throws SQLException
     */
    protected void handlePCMValidation(AppContext ctx, String docTypeID, Map<String, RemoteFile> perspectives,
    		AttrValuesContainer attributes, Pattern smartInheritWhiteListPattern) throws FileDoesNotExistException,
            IOException, JAXBException, SQLException {
        // Only doc type "00001_0000000019" with a non-null attribute container is processed. All
        // other uploads pass through untouched.
        if ("00001_0000000019".equals(docTypeID) && attributes != null) {
        	RemoteFile datadoc = perspectives.get("datadoc");
        	// The uploaded data file is schema-validated before any rewrite.
        	TextContentSchemaValidation.validateTextContentAsError(datadoc);

        	// A missing or non-"true" value gives false.
        	boolean isRetainTextContentElementStatus = Boolean.valueOf(attributes.getProperty("textcontent"));
        	String textContentTemplateDocVersionId = attributes.getProperty("textcontent_template_docversionId");
        	String srcDocId = attributes.getProperty("copyAttributesDocID");
        	// Reset happens when no source document is given and "textcontent" is true, or when a
        	// non-empty source document is given and "textcontent" is false. Examples: null source
        	// with "true" resets; source "X" with "textcontent" missing resets; an empty source
        	// never resets.
        	boolean isResetTextContentElementStatus = (srcDocId == null && isRetainTextContentElementStatus)?
        			true
        			: ((null != srcDocId)&& !srcDocId.isEmpty() && !isRetainTextContentElementStatus)?
        					true
        					:false;

        	// When resetting, the copy is rewritten instead of the uploaded file. The copy gets a
        	// random UUID name plus the original extension, and the map entry is replaced so later
        	// steps use it.
        	if(isResetTextContentElementStatus){
        		// Work on a copy of the data file.
        		try (InputStream in = datadoc.openInputStream()) {
        			RemoteFile copy = ctx.fileAPI().saveDocumentVersionFile(docTypeID, in, UUID.randomUUID().toString() + datadoc.getExtensionWithDot());
        			perspectives.put("datadoc", copy);
        			datadoc = copy;
        		}
        	}
        	// This runs even without a reset, because the comment setting and the template copy
        	// still apply.
        	applyTextContentSettings(ctx, datadoc, isResetTextContentElementStatus, textContentTemplateDocVersionId, smartInheritWhiteListPattern);
        }
    }

    /**
     * A three phase operation that resets the status and comments of the textcontent elements and further
     * copies values base on a whiteliste.
     *
     * @param ctx
     * @param file
     * @param isResetTextContentElementStatus
     * @param textContentTemplateDocVersionId
     * @throws IOException
     * @throws FileDoesNotExistException
     * @throws JAXBException
     * @throws SQLException 
     */
    private void applyTextContentSettings(AppContext ctx, RemoteFile file,
        boolean isResetTextContentElementStatus, String textContentTemplateDocVersionId,
        Pattern smartInheritWhiteListPattern)
        throws IOException, FileDoesNotExistException, JAXBException, SQLException
    {
        // The whole file is read into memory. The rewrite below is written from that byte array.
        try (InputStream fileInputStream = file.openInputStream())
        {
            ProfileDefault defaults = new ProfileDefault();
            ProfileDefaultDB defaultsDB = new ProfileDefaultDB();
            defaultsDB.load(ctx, defaults);

            byte[] binaryData = IOUtils.toByteArray(fileInputStream);
            ContentWrapper actualContentWrapper = new ContentWrapper(new ByteArrayInputStream(binaryData));
            Content content = actualContentWrapper.getContent();

            // With no parseable content the file is left unchanged, and the template properties
            // are not copied.
            if (null == content)
            {
                _logger.logp(Level.SEVERE, "ProjectMgrDB", "applyTextContentSettings",
                    "Content can not be null while resetting state of elements.");
                return;
            }

            boolean isClearCommentsStatusResetToDraft = false;
            boolean isCommentsClearedAlready = false;

            // The PCM comment setting works as follows: "2" clears comments only as part of a
            // status reset; "3" clears them right away, regardless of reset; "1" or any other
            // value keeps them.
            if (defaults.getPcmClearOrKeepComments().equals("2"))
            {
                isClearCommentsStatusResetToDraft = true;
            }
            else if (defaults.getPcmClearOrKeepComments().equals("3"))
            {
                if (content instanceof TextContent)
                {
                    TextContent sourceTextContent = (TextContent) content;
                    sourceTextContent.clearTextContentElementComments();
                    isCommentsClearedAlready = true;
                }
                else if (content instanceof TableContent)
                {
                    TableContent sourceTableContent = (TableContent) content;
                    sourceTableContent.ClearTableContentComments();
                    isCommentsClearedAlready = true;
                }

            }
            else if (defaults.getPcmClearOrKeepComments().equals("1"))
            {
                // Do nothing.
            }


            if (isResetTextContentElementStatus)
            {
                // If the comments were already cleared under setting "3", the reset must not clear
                // them again.
                isClearCommentsStatusResetToDraft = isCommentsClearedAlready ? false
                    : isClearCommentsStatusResetToDraft;

                if (content instanceof TextContent)
                {
                    TextContent sourceTextContent = (TextContent) content;
                    sourceTextContent.resetTextContentDocumentStatusToDraft(
                                                    isClearCommentsStatusResetToDraft);
                }
                else if (content instanceof TableContent)
                {
                    TableContent sourceTableContent = (TableContent) content;
                    sourceTableContent.resetTableContentDocumentStatusToDraft(
                                                    isClearCommentsStatusResetToDraft);
                }
            }


            // Serialize the content with new values.
            ContentWrapper finalContentWrapper = new ContentWrapper(content);
            // The updated content is serialized and overwrites the same file that was read.
            ByteArrayOutputStream baos = finalContentWrapper.marshallContentObj();
            try (OutputStream fileOutputStream = file.openOutputStream())
            {
                IOUtils.write(baos.toByteArray(), fileOutputStream);
            }

            // Runs after the write so that the template copy works on the rewritten file.
            copyContentPropertiesFromTemplate(ctx, textContentTemplateDocVersionId, file, smartInheritWhiteListPattern);
        }
        catch (SQLException e)
        {
            _logger.logp(Level.SEVERE, "ProjectMgrDB",
                            "applyTextContentSettings", e.getMessage());
            throw e;
        }
    }

    /**
     * Creates database entry for the document and inserts it in the database.
     * The function expects a {@link DocumentUploadWrapper}, which provides the attributes necessary to create the document.
     *
     * @param ctx - The application context
     * @param uploadType - The object describing the uploaded document
     * @param description The document description. Can be null.
     * @return The database object representing the inserted document.
     * @throws SQLException
     * @throws Exception
     */
    protected Document createAndInsertDocument(AppContext ctx,
        DocumentUploadWrapper uploadType, String description) throws SQLException, Exception
    {
        // The document ID comes from the site's ID generator. The description and thumbnail are
        // set only when supplied.
        final Document document = new Document();
        // setup document info
        document.setName(uploadType.getDocumentName());
        if(description != null)
            document.setDescription(description);
        if(uploadType.getPerspectives().containsKey("thumbnail"))
        	document.setThumbnailFile(uploadType.getPerspectives().get("thumbnail"));
        final String docID = ctx.getIdGenerator().getNextDocumentID(ctx.getSiteID());
        new DocumentDB().insert(ctx, docID, document);
        return document;
    }

    protected DocVersion createAndInsertDocumentVersion(AppContext ctx, Operator operator,
            DocumentUploadWrapper uploadType, Document document,  short versionCounter, String targetDocTypeID,
            boolean raiseRevision, String comment, String categoryID) throws SQLException, Exception{
        final DocVersion docVersion = new DocVersion();
        final RemoteFile mainDataFile = uploadType.getPerspectives().get("datadoc");
        docVersion.setDocumentID(document.getObjectID());
        docVersion.setDocumentDataFile(mainDataFile);
        docVersion.setComments(comment);
		// The stored doc type comes from getDocType using the data file and the requested type.
		// The Cape check below uses this stored value, not targetDocTypeID.
		docVersion.setDocTypeID(getDocType(ctx, mainDataFile, targetDocTypeID));
        /* Add the source file's name corresponding to the OrigFileName column */
        docVersion.setOrigFileName(uploadType.getOriginalDocumentName());
        if(uploadType.getPerspectives().containsKey("romd"))
        	docVersion.setROMDFile(uploadType.getPerspectives().get("romd"));
        docVersion.setAuthorID(operator.getUserID());
        docVersion.setDelegateId(operator.getDelegateID());

        docVersion.setAttributeCategoryID(categoryID);
        docVersion.setVersionCounter(versionCounter);
		// The revision starts from the document's last revision and is raised by one only when
		// raiseRevision is set.
		docVersion.setRevision(document.getLastRevision());
		// This determines whether to increment the revision or not.
		if(raiseRevision){
			docVersion.incrementRevision();
		}
		// for this doc type the file size is determined by the Cape plugin
		double filesize = mainDataFile.size();
		// For this doc type the stored size comes from the Cape plugin instead of the data file's
		// byte size.
		if ("00001_0000000008".equals(docVersion.getDocTypeID())){
			filesize = CapePlugin.getCapeFileSize(ctx, mainDataFile);
		}
		docVersion.setFileSize(filesize);
		final String docVersionID = ctx.getIdGenerator().getNextDocVersionID(ctx.getSiteID());
		new DocVersionDB().insert(ctx, docVersionID, docVersion);
		return docVersion;
	}

/*
 * Project-level database operations: project documents, URL documents, perspectives, push-through
 * copies to a LAN destination, and check-in.
 */

	/**
	 * Links an existing document version to a project folder, using a new project-doc ID from the
	 * site's generator.
	 */
	protected ProjectDoc createAndInsertProjectDoc(AppContext ctx, DocVersionPair docVersionPair, String projectID, String folderID) throws SQLException, NameConflictException, Exception
	{
		ProjectDoc projectDoc = new ProjectDoc();
		projectDoc.setDocumentID(docVersionPair.getDocID());
		projectDoc.setVersionID(docVersionPair.getVersionID());
		projectDoc.setProjectID(projectID);
		projectDoc.setFolderID(folderID);
		new ProjectDocDB().insert(ctx, ctx.getIdGenerator().getNextProjectDocID(ctx.getSiteID()), projectDoc);
		return projectDoc;
	}	

	 
	/**
	 * For the three doc type IDs below, when the caller gave no "romd" perspective, user fields of
	 * the working file are copied into attributes before the default perspectives are generated.
	 */
	protected void createAndInsertPerspectives(AppContext ctx, Operator operator, 
                                                    Map<String, RemoteFile> perspectives, 
                                                        Document doc, DocVersion docVersion, AttrValuesContainer attributes)
			throws IOException, ObjectDoesNotExistException, SQLException, Exception
	{
		String docTypeID = docVersion.getDocTypeID();
		boolean docTypeIsArtios = (   (docTypeID.equals("00001_0000000001")) 
                                           || (docTypeID.equals("00001_0000000002"))
                                           || (docTypeID.equals("00001_0000000020"))
					   );
		DocTypePlugin plugin = DocTypeListDB.getDocTypePlugin(docTypeID);
		
		PerspectiveFileGenerator perspFileGen = new PerspectiveFileGenerator(ctx, plugin, doc, docVersion, null);
		try {
		if (docTypeIsArtios && !perspectives.containsKey("romd")) {
                    TempFile workingFile = perspFileGen.getWorkingFileForPerspective(null);
			// These doc types need the working file, so its absence fails the whole call.
			if (workingFile == null)
				throw new ObjectDoesNotExistException("working file does not exist");
			// Copy the user fields of the working file into the attributes
			UserDB userDB = new UserDB();
			User user = new User();
			// If the operator's user cannot be loaded, the conversion is skipped without error.
			if ((userDB.load(ctx, operator.getUserID(), user))) 
                        {
				String locationId = user.getLocationID();
                                
				// The casts rely on the plugin registered for these IDs being an ARDPlugin or an
				// MFGPlugin; any other plugin throws ClassCastException.
				if (docTypeID.equals("00001_0000000001") || docTypeID.equals("00001_0000000020"))
                                {
					((ARDPlugin)plugin).convertUserfieldToAttributes(ctx, workingFile, locationId, docTypeID,docVersion,  attributes);
					((ARDPlugin)plugin).convertDesCharsToChars(ctx, workingFile, locationId, docVersion.getDocumentID());
				} 
				else if (docTypeID.equals("00001_0000000002"))
					((MFGPlugin)plugin).convertUserfieldToAttributes(ctx, workingFile, locationId, docTypeID, docVersion, attributes);
			}
		}	
		
		// The caller's map is set before generateDefaultPerspectives runs; addOtherPerspectives
		// then stores whatever names the defaults do not cover.
		perspFileGen.setPerspectiveMapRef(perspectives);
		
		perspFileGen.generateDefaultPerspectives(docVersion);
		
		addOtherPerspectives(ctx, docVersion, perspectives);
		} finally {
			perspFileGen.cleanWorkingEnv();
		}
	}
	
	/**
	 * Precedence: a "categoryId" attribute overrides the argument. If the result is not a valid
	 * ID, a template document's category is returned as is. Otherwise the category is resolved,
	 * and the copy-source document's category is the last fallback. Empty when nothing valid is
	 * found.
	 */
	protected Optional<String> getDefaultCategoryID(AppContext ctx, String defaultCategoryID, String projectID, String docTypeID, AttrValuesContainer attributes) throws SQLException, Exception
	{
		if (attributes.containsProperty("categoryId"))
			defaultCategoryID = attributes.getProperty("categoryId");
		
		// If no categoryID is sent in, take it from the template document or resolve a default one.
		if (!IdGenerator.isIDFormat(defaultCategoryID)) 
                {
			DocumentDB documentDB = new DocumentDB();
			String templateDocumentID = attributes.getProperty("copyAttributesTemplateID");
			if (IdGenerator.isIDFormat(templateDocumentID)) 
                        {
				DocVersion docVersion = new DocVersion();
				documentDB.loadLatestVersion(ctx, templateDocumentID, docVersion);
				return checkIDFormat(docVersion.getAttributeCategoryID());
			}
			
			defaultCategoryID = documentDB.resolveDocumentCategory(ctx, projectID, docTypeID, defaultCategoryID);
			String srcDocId = attributes.getProperty("copyAttributesDocID");
			if (!IdGenerator.isIDFormat(defaultCategoryID) && IdGenerator.isIDFormat(srcDocId)) 
                        {
				DocVersion docVersion = new DocVersion();
				documentDB.loadLatestVersion(ctx, srcDocId, docVersion);
				defaultCategoryID = docVersion.getAttributeCategoryID();
			}
		}
		return checkIDFormat(defaultCategoryID);
	}
	
	private Optional<String> checkIDFormat(String id)
	{
		return IdGenerator.isIDFormat(id) ? Optional.of(id) : Optional.<String>empty();
	}
        
        /**
         * Returns the absolute path of the copy, an empty string when the folder has no active
         * push-through config, or null when the copy fails. Failures are recorded in status
         * fields, not thrown.
         */
        public String copyDocumentToDestinationUNC(AppContext ctx, String folderID, 
                                                          String projectID, DocVersion docVersion, 
                                                              String documentName) throws Exception
	{
		String returnValue = "";
			
		if (IdGenerator.isIDFormat(folderID))
		{
			Folder folder = new Folder();
			FolderDB folderDB = new FolderDB();
			folderDB.load(ctx, folderID, folder);
			
			// Only a loaded, non-deleted folder with a non-empty LAN config takes part.
			if (folder.isLoaded() && !folder.isDeleted() && folder.getLanConfig() != null && folder.getLanConfig().length() > 0)
			{
				PushThroughconfigDB pushThoughDB = new PushThroughconfigDB();
				PushThroughconfig pushThough = new PushThroughconfig();
				pushThoughDB.load(ctx, folder.getLanConfig(), pushThough);
				if (pushThough != null && !pushThough._Deleted && pushThough.isActive())
				{
					String destinationUNC = pushThough.getDestinationUNC();
					RemoteFile dataDoc = ctx.fileAPI().getDocVersionFile(docVersion);
					ProjectDB projDB = new ProjectDB();
					Project project = new Project();
					projDB.load(ctx, projectID, project);
					
					String companyName = null;
					String companyLegalName = null;
					
					if (IdGenerator.isIDFormat(project.getCustomerID()))
					{
						CompanyDB compDB = new CompanyDB();
						Company comp = new Company();
						compDB.load(ctx, project.getCustomerID(), comp);
						companyName = comp.getName();
						companyLegalName = comp.getLegalName();
					}
					
					String final_docname = SmartNameResolver.ResolveSmartName("", project.getName(), companyName,
							companyLegalName, documentName, docVersion.getVersionCounter(), -1L, pushThough.getRenameTo());
	
					// replaces filename special characters.
					final_docname = StringHelper.replaceIllegalChars(final_docname);
					
					try
					{
						// Types 0 and 1 copy straight into the destination. Types 2 and 3 copy
						// into a folder made by createUniqueFolder and put a webcenter.xml beside
						// the file. Any other type copies nothing, still records success and
						// returns an empty string.
						switch (pushThough.getType())
						{
						case 0:
						case 1:
						{
							File targetFile = copyMainFileToDestination(dataDoc, destinationUNC, final_docname);
							returnValue = targetFile.getAbsolutePath();
							break;
						}
						case 2:
						case 3:
						{
							File targetFile = copyMainFileToDestination(dataDoc, FileUtils.createUniqueFolder(destinationUNC, final_docname), final_docname);
							
							Folder lFolder = new Folder();
							FolderDB lFolderDB = new FolderDB();
							lFolderDB.load(ctx, folderID, lFolder);
							
	                        // HashMap order is not fixed, so the order of the child elements in
	                        // webcenter.xml can vary.
	                        HashMap<String, String> lMap = new HashMap<String, String>();
	                        lMap.put("ProjectName", project.getName());
	                        lMap.put("ProjectID", project.getObjectID());
	                        lMap.put("ProjectSubFolder", lFolder.getName());
	                        lMap.put("DocumentName", documentName);

	                        org.w3c.dom.Document lWebCenterXMLDocument = new DocumentImpl();
	                        Element lRoot = lWebCenterXMLDocument.createElement("WebCenter");
	                        
	                        Iterator<String> lMapIterator = lMap.keySet().iterator();
	                        while (lMapIterator.hasNext())
	                        {
	                            String lKey = lMapIterator.next();
	                            String lValue = lMap.get(lKey);
	                            Element lElement = lWebCenterXMLDocument.createElement(lKey);
	                            Node lTextNode = lWebCenterXMLDocument.createTextNode(lValue);
	                            lElement.appendChild(lTextNode);
	                            lRoot.appendChild(lElement);
	                        }
	
	                        lWebCenterXMLDocument.appendChild(lRoot);
							
	                        // The XML is first written to webcenter.xml under the process working
	                        // directory, then copied next to the target file.
	                        File lWebCenterXML = new File("webcenter.xml");
	                        lWebCenterXML.createNewFile();
	                        try (FileOutputStream lOutputStream = new FileOutputStream(lWebCenterXML)) {
	
	                        OutputFormat lOutputFormat = new OutputFormat("XML","ISO-8859-1",true);
	                        lOutputFormat.setIndent(1);
	                        lOutputFormat.setIndenting(true);
	                        
	                        XMLSerializer lSerializer = new XMLSerializer(lOutputStream,lOutputFormat);
	                        lSerializer.asDOMSerializer();
	                        lSerializer.serialize(lWebCenterXMLDocument.getDocumentElement());
	                        
	                        // The stream must be closed before the copy so the serialized content
	                        // is complete on disk; the try-with-resources closes it here.
	                        }
	                        
	                        // creating destination webcenter.xml
	                        File xmlFile = new File(targetFile.getParent(), "webcenter.xml");
	                        FileUtils.copyFile(lWebCenterXML.getAbsolutePath(), xmlFile.getAbsolutePath());
	                        
							
							returnValue = targetFile.getAbsolutePath();
							break;
						}
						}
						
						// The config is reloaded before its status is written, so the update
						// starts from the stored row rather than the object read earlier.
						pushThoughDB.load(ctx, folder.getLanConfig(), pushThough);
						// On success the config status becomes 0 and the project doc's
						// push-through status becomes 1.
						pushThough.setStatus((short) 0);
						pushThoughDB.update(ctx, pushThough);
						
                                                ProjectDoc projectDoc = new ProjectDoc();
                                                ProjectDocDB projectDocDB = new ProjectDocDB();
                                                projectDocDB.loadByProjectIdAndVersionId(ctx, projectID, docVersion.getObjectID(), projectDoc);
                                            
                                                projectDoc.setPushThroughStatus((short) 1);
                                                projectDocDB.update(ctx, projectDoc);                                         							
					} catch (Exception e)
					{
						// On failure the config status becomes 1 and the project doc's
						// push-through status becomes 2, then null is returned.
						pushThoughDB.load(ctx, folder.getLanConfig(), pushThough);
						pushThough.setStatus((short) 1);
						pushThoughDB.update(ctx, pushThough);
						
                                                ProjectDoc projectDoc = new ProjectDoc();
                                                ProjectDocDB projectDocDB = new ProjectDocDB();
                                                projectDocDB.loadByProjectIdAndVersionId(ctx, projectID, docVersion.getObjectID(), projectDoc);
                                            
                                                projectDoc.setPushThroughStatus((short) 2);
                                                projectDocDB.update(ctx, projectDoc);                                         							
						return null;
					}
				}
			}
		}
		return returnValue;
	}
        
	/**
	 * Overwrites any existing file of that name. An exclusive lock is held on the whole target
	 * while copying. Resources close in reverse order: lock, then output, then input.
	 */
	private File copyMainFileToDestination(RemoteFile sourceDataFile, String destinationFolder, String targetFileName) throws IOException, FileDoesNotExistException
	{
	    File targetFile = new File(destinationFolder,targetFileName);
	    
	    targetFile.createNewFile();
	    
	    try (
	    	  InputStream in = sourceDataFile.openInputStream();
	    	  FileOutputStream out = new FileOutputStream(targetFile);
	    	  FileLock lock = out.getChannel().lock();
	    	  )
	    	{	    		
	    		IOUtils.copyLarge(in, out);
	    	}
	    	
	    return targetFile;
	}

	/**
	 * Adds a URL as a document with one version and links it to the project. Project and author
	 * IDs must be exactly 16 characters after trimming. Throws DocAlreadyExistsInProjectException
	 * when the URL is already linked and not deleted.
	 */
	public DocVersionPair addURLToProject(AppContext ctx, String projectID, String folderID, String url, String authorID, String description) throws SQLException, IllegalArgumentException, Exception
	{
		if (null == ctx) {
			throw new IllegalArgumentException("The app context parameter is invalid. It cannot be null");
		}
		if (null == projectID) {
			throw new IllegalArgumentException("The project id parameter is invalid. It cannot be null or an invalid size");
		}
		projectID = projectID.trim();
		if (16 != projectID.length()) {
			throw new IllegalArgumentException("The project id parameter is invalid. It cannot be an invalid size");
		}
		if (null == url) {
			throw new IllegalArgumentException("The url parameter is invalid. It cannot be null");
		}
		url = url.trim();
		if (0 == url.length()) {
			throw new IllegalArgumentException("The url parameter is invalid. It cannot be blank");
		}
		if (null == authorID) {
			throw new IllegalArgumentException("The author id parameter is invalid. It cannot be null");
		}
		authorID = authorID.trim();
		if (16 != authorID.length()) {
			throw new IllegalArgumentException("The author id parameter is invalid. It cannot be an invalid size");
		}
		
		DocVersionPair dvp = new DocVersionPair(); // returning object
		
		boolean add = true;
		
		// Should check if url does already exist in this project
		ProjectDoc projectDoc	= doesDocAlreadyExistInProject(ctx, projectID, url);
		if (projectDoc.isLoaded())
		{
			if(!projectDoc.isDeleted()){
				add = false;
			}
			else{
				// A deleted link for the same URL is revived: this object is reused, undeleted,
				// and inserted under a new ID.
				projectDoc.setDeleted(false);
			}
		}

		if (add)
		{	
			Document doc = new Document();
			DocumentDB docDB = new DocumentDB();
			DocVersion docVersion = new DocVersion();
			DocVersionDB docVersionDB = new DocVersionDB();
			
			// Create "url" document
			doc.setName(url);
			doc.setUrlName(url);
			doc.setIsUrl(true);
			if (StringUtils.checkForValue(description)) {
				doc.setDescription(description);
			}
			// Order matters: each insert sets the object ID that the next record refers to.
			String id = ctx.getIdGenerator().getNextDocumentID(ctx.getSiteID());
			docDB.insert(ctx, id, doc);
			dvp.setDocID(doc.getObjectID());
			
			// Create the "url document version"
			docVersion.setDocumentID(doc.getObjectID());
			docVersion.setEncodedName(doc.getName());
			docVersion.setDocTypeID("00001_0000000005");
			docVersion.setVersionCounter((short)1);
			docVersion.setAuthorID(authorID);
			
			id = ctx.getIdGenerator().getNextDocVersionID(ctx.getSiteID());
			docVersionDB.insert(ctx, id, docVersion);
			dvp.setVersionID(docVersion.getObjectID());
			
			// Add the url/docVersion to the project (projectDoc)
			projectDoc.setDocumentID(doc.getObjectID());
			projectDoc.setVersionID(docVersion.getObjectID());
			projectDoc.setProjectID(projectID);
			// folderID is optional; after trimming, anything other than 16 characters is ignored
			// and no folder is set.
			if (null != folderID) {
				folderID = folderID.trim();
				if (16 == folderID.length()) {
					projectDoc.setFolderID(folderID);
				}
			}
			id = ctx.getIdGenerator().getNextProjectDocID(ctx.getSiteID());
			new ProjectDocDB().insert(ctx, id, projectDoc);
			return dvp;
		}
		
		throw new DocAlreadyExistsInProjectException("The url - " + url + " - already exists in the project.");
	}
	
	/**
	 * Stores every perspective except the five default names (compared ignoring case). Null files
	 * are skipped.
	 */
	protected void addOtherPerspectives(AppContext ctx, DocVersion docVersion, Map<String, RemoteFile> perspectives) throws Exception{
		// Add any other perspectives
		for (String perspectiveName : perspectives.keySet()) {
			if (!perspectiveName.equalsIgnoreCase("thumbnail") &&
				!perspectiveName.equalsIgnoreCase("romd") &&
				!perspectiveName.equalsIgnoreCase("datadoc") && 
				!perspectiveName.equalsIgnoreCase("esvg") &&
				!perspectiveName.equalsIgnoreCase("preview")) {
				RemoteFile perspectiveFile = perspectives.get(perspectiveName);
				if(null!=perspectiveFile){
					addPerspective(ctx, perspectiveName, docVersion.getObjectID(), perspectiveFile);
				}
			}
		}			
	}
	
		
	/**
	 * Deletes every perspective of the non-deleted project documents whose name is the given
	 * file's name with its extension replaced by ".ard". Only the file name part of a3dDocName is
	 * used.
	 */
	public void removeARDDoc3DViewPerspective(AppContext ctx, String projectId, String a3dDocName) throws SQLException, Exception
	{		
		String ardFileName = null;
		String statementString; 
		
		File file    = new File(a3dDocName);
                StringBuffer buf = new StringBuffer();
		buf.append(file.getName());
		String ext = FileUtils.getFileExtension(buf.toString());
		// The extension's length is cut from the end of the name before ".ard" is appended.
		buf.setLength(buf.length()-ext.length());
		ardFileName = buf.toString() + ".ard";
		
		String subSelect = ""; 

		SqlSelectFormatter subFormatter = ctx.getSqlSelectFormatter();
		subFormatter.clear();
		subFormatter.setView("ProjectDocumentQ");
		subFormatter.addResultField("pd_Version_Id");
		subFormatter.addIdWhereField(projectId, "pd_Project_Id", (short) 1);
		subFormatter.addStringWhereField(ardFileName, "D_DocName", (short) 1, (short) 4);
                subFormatter.addBooleanWhereField(false, "pd_Deleted");
		subFormatter.addBooleanWhereField(false, "D_Deleted");
		subSelect = subFormatter.getStatement();
		SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
		formatter.clear();
		formatter.setView("Perspectives");
		statementString = formatter.getDeleteStatement();
		// One statement removes perspectives of all matching versions at once, through the
		// sub-select on version IDs.
		statementString += " WHERE " + "Version_id" + " IN (" + subSelect + ")";
		
		try (Statement s = ctx.getConnection().createStatement();)
		{
			s.executeUpdate(statementString);
			
		} catch (SQLException ex)
		{
			_logger.logp(Level.SEVERE, "ProjectMgrDB", "removeARDDoc3DViewPerspective", ex.getMessage());
			throw ex;
		}
		
	}
	
	
	/**
	 * Stores the local file as perspective file and adds it to the version; with updateExisting a
	 * perspective of that name the version already has gets the file instead.
	 */
	public void addPerspective(AppContext ctx, String name, String versionId, String fileName, boolean updateExisting) throws SQLException, Exception
	{
		RemoteFile perspectiveFile;
		try (InputStream in = new java.io.FileInputStream(fileName)) {
			perspectiveFile = ctx.fileAPI().savePerspectiveFile(in, new File(fileName).getName());
		}
		if (updateExisting && new PerspectiveDB().findByVersionIdAndName(ctx, versionId, name, new Perspective(), false)) {
			updatePerspective(ctx, name, versionId, perspectiveFile);
		} else {
			addPerspective(ctx, name, versionId, perspectiveFile);
		}
	}

	public void addPerspective(AppContext ctx, String name, String versionId, RemoteFile perspectiveFile) throws SQLException, Exception	
	{
		PerspectiveDB perspectiveDB = new PerspectiveDB();
		Perspective perspective = new Perspective();
		perspective.setRemoteFile(perspectiveFile);
		perspective.setVersionID(versionId);
		perspective.setName(name);
		String id = ctx.getIdGenerator().getNextPerspectiveID(ctx.getSiteID());
		perspectiveDB.insert(ctx, id, perspective);
	}
	
	/**
	 * Only changes an existing perspective found by version and name, undeleting it if needed. If
	 * none is found, nothing happens.
	 */
	public void updatePerspective(AppContext ctx, String name, String versionId, RemoteFile perspectiveFile) throws SQLException, Exception	
	{
		PerspectiveDB perspectiveDB = new PerspectiveDB();
		Perspective perspective = new Perspective();
		if(perspectiveDB.findByVersionIdAndName(ctx, versionId, name, perspective, false)){
			if(perspective.isDeleted()){
				perspective.setDeleted(false);
			}
			perspective.setRemoteFile(perspectiveFile);
			perspectiveDB.update(ctx, perspective);
		}		
	}
	
	/**
	 * Shortcut with autocheckout false and no attributes.
	 */
	public String checkinDoc(AppContext ctx, Operator operator, String docID, BackendDocArchive docArchive, String comment, boolean raiseRevision, Pattern smartInheritWhiteListPattern) throws SQLException, InvalidDocumentArchiveException, IllegalArgumentException, Exception
	{
		return checkinDoc(ctx, operator, docID, docArchive, comment, false, raiseRevision, null, smartInheritWhiteListPattern);
	}
	
	/**
	 * The older form with the new version's files named by archive (local paths); without archive
	 * the local file is the version's data file.
	 */
	public String checkinDoc(AppContext ctx, Operator operator, String docID, String filePath, DocArchive archive, String comment,
			boolean raiseRevision) throws SQLException, InvalidDocumentArchiveException, IllegalArgumentException, Exception {
		if (archive == null) {
			return checkinDoc(ctx, operator, docID, filePath, comment, false, raiseRevision, false, null);
		}
		if (!IdGenerator.isIDFormat(docID)) {
			throw new IllegalArgumentException("The document id parameter is invalid. It cannot be null or blank.");
		}
		BackendDocArchive backendArchive = storeDocArchive(ctx, getLatestDocVersion(ctx, docID).getDocTypeID(), archive);
		return checkinDoc(ctx, operator, docID, backendArchive, comment, raiseRevision, null);
	}

	/**
	 * The older form: the new version is a local file, a zip archive (useArchive) or the single
	 * data file named by docProperties, of the latest version's doc type unless docProperties names one.
	 */
	public String checkinDoc(AppContext ctx, Operator operator, String docID, String filePath, String comment, boolean autocheckout,
			boolean raiseRevision, boolean useArchive, UploadDocProperties docProperties) throws SQLException, InvalidDocumentArchiveException, IllegalArgumentException, Exception {
		if (!IdGenerator.isIDFormat(docID)) {
			throw new IllegalArgumentException("The document id parameter is invalid. It cannot be null or blank.");
		}
		BackendDocArchive archive = uploadLocalFile(ctx, getLatestDocVersion(ctx, docID).getDocTypeID(), filePath, useArchive, docProperties);
		return checkinDoc(ctx, operator, docID, archive, comment, autocheckout, raiseRevision, null, null);
	}

	public String checkinDoc(AppContext ctx, Operator operator, String docID, BackendDocArchive docArchive, String comment, boolean autocheckout, boolean raiseRevision, AttrValuesContainer attributes, Pattern smartInheritWhiteListPattern) throws SQLException, InvalidDocumentArchiveException, IllegalArgumentException, Exception {
		// The ID format is checked before the archive is wrapped, so an invalid ID fails without
		// touching the upload.
		if (!IdGenerator.isIDFormat(docID)) {
			throw new IllegalArgumentException("The document id parameter is invalid. It cannot be null or blank.");
		}
		try {
			return checkinDoc(ctx, operator, new DocumentUploadWrapper(docArchive), docID, comment, autocheckout, raiseRevision, attributes, smartInheritWhiteListPattern);
		} catch (Exception e) {
			// Logged here and rethrown unchanged, so callers still see the original exception.
			_logger.log(Level.SEVERE, "ProjectMgrDB::checkinDoc", e);
			throw e;
		}
	}

/*
 * RDO class (objectMgrDB) for project-related functions.<br>
 * manager methods for this class are responsible for database transactions
 * regarding projects In addition to responding to requests from the associated
 * processes
 */

    /**
     * Checks in a new version of an existing document. It loads the document and its latest
     * version, validates, inserts the version, updates the document and releases its checkout,
     * then adds perspectives. Returns the new version's object ID. Throws IllegalArgumentException
     * when docID fails the ID format check, before anything is loaded.
     */
    public String checkinDoc(AppContext ctx, Operator operator, DocumentUploadWrapper uploadType, String docID, String comment,
        boolean autocheckout, boolean raiseRevision, @Nullable AttrValuesContainer attributes,
        Pattern smartInheritWhiteListPattern)
            throws SQLException, InvalidDocumentArchiveException, IllegalArgumentException, Exception
    {
        if (!IdGenerator.isIDFormat(docID))
        {
            throw new IllegalArgumentException("The document id parameter is invalid. It cannot be null or blank.");
        } else
        {
            PerspectiveFileGenerator perspFileGenerator = null;
            try
            {
                Document document = getDocumentIfUserCanCheckout(ctx, operator, docID, autocheckout);
                DocVersion latestDocumentversion = getLatestDocVersion(ctx, docID);

                // ArtiosCAD documents get their thumbnail url reset
                if (DocTypeIdUtils.isArtiosCADDocument(latestDocumentversion.getDocTypeID()))
                {
                    document.setEncodedThumbnailUrl("");
                }

                // Without a target doc type on the upload, the new version keeps the doc type of
                // the latest version.
                String docTypeID = uploadType.getTargetDocTypeID().orElse(latestDocumentversion.getDocTypeID());

                Map<String, RemoteFile> perspectives = uploadType.getPerspectives();

                // Init the html template docversion id attribute on a new check in
                if (attributes != null)
                {
                    attributes.putProperty("textcontent_template_docversionId", null);
                }

                // Validation runs before any version is created or the document is updated, so if
                // it throws, this method has written no new version or document change. It sees
                // the attributes after the template docversion id has been set to null.
                handlePCMValidation(ctx, docTypeID, perspectives, attributes, smartInheritWhiteListPattern);

                // The new version number is one past the document's last version index, for
                // example 4 gives 5. The sum is narrowed to short, so an index of 32767 would wrap
                // to -32768.
                short versionCounter = (short) (document.getLastVersionIndex() + 1);

                String attributeCategoryId = latestDocumentversion.getAttributeCategoryID();

                DocVersion newDocVersion = createAndInsertDocumentVersion(ctx, operator, uploadType, document,
                        versionCounter, docTypeID, raiseRevision, comment, attributeCategoryId);


                updateDocumentAfterVersionCreation(ctx, uploadType, document, latestDocumentversion, newDocVersion);

                // see if special versions need to be created. Non-File based versions (like preview)
                // do not preserve the file, so create is done AFTER this call.
                DocTypePlugin plugin = DocTypeListDB.getDocTypePlugin(newDocVersion.getDocTypeID());
                if (plugin != null)
                {
                    // The generator gets the same perspectives map instance that
                    // addOtherPerspectives receives below, so it runs first and works on the
                    // version and document already saved above.
                    perspFileGenerator = new PerspectiveFileGenerator(ctx, plugin, document, newDocVersion, null);
                    perspFileGenerator.setPerspectiveMapRef(perspectives);
                    perspFileGenerator.generateDefaultPerspectives(latestDocumentversion);
                }

                addOtherPerspectives(ctx, newDocVersion, perspectives);

                return newDocVersion.getObjectID();
            } catch (Exception e)
            {
                // The exception is logged here and rethrown unchanged, so callers still see the
                // original type.
                _logger.log(Level.SEVERE, "ProjectMgrDB::checkinDoc", e);
                throw e;
            } finally
            {
                if (perspFileGenerator != null)
                {
                    // This runs whether the check-in succeeded or failed, but only if a plugin was
                    // found and the generator was built.
                    perspFileGenerator.cleanWorkingEnv();
                }
            }
        }
    }

    private void updateDocumentAfterVersionCreation(AppContext ctx, DocumentUploadWrapper uploadType, Document document,
                                                    DocVersion oldDocVersion, DocVersion newDocVersion)
                throws SQLException, Exception
    {
        // Update the Document properties
        String oldDocTypeID = oldDocVersion.getDocTypeID();
        String newDocTypeID = newDocVersion.getDocTypeID();
        String newDocumentName = document.getName();

        // When the doc type changes away from PDF, the document name
        // takes the extension of the new source file
        if (!Objects.equals(oldDocTypeID, newDocTypeID) && Objects.equals(oldDocTypeID, "00001_0000000021"))
        {
            String oldExtension = FilenameUtils.getExtension(newDocumentName);

            String newExtension = FilenameUtils.getExtension(newDocVersion.getOrigFileName());

            if (   StringUtils.checkForValue(newExtension)
                   && !newExtension.equalsIgnoreCase(oldExtension))
            {
                // Example: a document named "box.pdf" whose new source file is "box_v2.ai" becomes
                // "box.ai". A name with no extension, such as "box", becomes "box.ai". Extensions
                // that differ only in case leave the name unchanged.
                newDocumentName = FilenameUtils.removeExtension(newDocumentName) + "." + newExtension;
            }
        }
        // The document name is set on every check-in, even when it did not change.
        document.setName(newDocumentName);

        document.setLastRevision(newDocVersion.getRevision());
        document.setVersionIndex(newDocVersion.getVersionCounter());

        // Reset the document lastVersionIndex Propery
        document.setLastVersionIndex(newDocVersion.getVersionCounter());
        document.setCheckedOwnerID(null);

        // The thumbnail is replaced only when the upload carries a "thumbnail" perspective.
        // Otherwise the previous thumbnail file is kept.
        if (uploadType.getPerspectives().containsKey("thumbnail"))
        {
            document.setThumbnailFile(uploadType.getPerspectives().get("thumbnail"));
        }
        DocumentDB documentDB = new DocumentDB();
        documentDB.update(ctx, document);
        // The checkout is released only after the update has been written. The owner field was
        // already cleared above, so the saved row and the checkout state agree.
        documentDB.undoCheckout(ctx, document.getObjectID());
    }

    private Document getDocumentIfUserCanCheckout(AppContext ctx, Operator operator, String docID, boolean autocheckout)
            throws SQLException, ObjectDoesNotExistException
    {
        Document document = new Document();
        new DocumentDB().load(ctx, docID, document);
        // A document that cannot be loaded stops the check-in with ObjectDoesNotExistException.
        if (!document.isLoaded())
        {
            ObjectDoesNotExistException ex = new ObjectDoesNotExistException("document being loaded does not exist");
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "checkinDoc", ex.getMessage());
            throw ex;
        }
        // The owner is assigned only when nobody holds the document, and only on this in-memory
        // object. Nothing is written here.
        if (autocheckout && document.getCheckedOwnerID().equals(""))
        {
            document.setCheckedOwnerID(operator.getUserID());
        }
        return document;
    }

    private DocVersion getLatestDocVersion(AppContext ctx, String docID) throws SQLException, ObjectDoesNotExistException
    {
        DocVersion latestVersion = new DocVersion();
        // A document with no loadable latest version is treated the same as a missing document.
        if (!new DocumentDB().loadLatestVersion(ctx, docID, latestVersion))
        {
            ObjectDoesNotExistException ex = new ObjectDoesNotExistException("document being loaded does not exist");
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "checkinDoc", ex.getMessage());
            throw ex;
        }
        return latestVersion;
    }

    /**
     * Maintain the Project_Characteristics table with the characteristics of the
     * specified project. The list of characteristics consists of a list of
     * characteristic identifiers of all characteristics belonging to that
     * project. This function will diff the list stored in the database to
     * update the table by performing the required inserts/deletes.
     */

    public void saveProjectCharacteristics(AppContext ctx, String projectID, Vector<String> characteristicIdList)
            throws SQLException, Exception
    {
        // Retrieve the existing list of project characteristics from the
        // database
        ProjectDB projectdb = new ProjectDB();
        Vector<Characteristic> projectCharList = new Vector<Characteristic>();
        projectdb.loadCharacteristics(ctx, projectID, projectCharList, true);

        // Build a table of the input list

        Hashtable<String, Characteristic> inputCharacteristicsTable = new Hashtable<String, Characteristic>();

        Vector<Characteristic> characteristicList = new Vector<Characteristic>();
        // Only the object ID is filled in on these characteristics. That is enough, because the
        // diff and the insert read nothing else.
        convertCharacteristicIDs(characteristicList, characteristicIdList);
        buildCharacteristicTable(inputCharacteristicsTable, characteristicList);

        // Construct a hashtable of the database list (allows for quick
        // comparison)
        Hashtable<String, Characteristic> loadCharacteristicsTable = new Hashtable<String, Characteristic>();
        // Both tables are keyed by characteristic object ID. An ID given twice in the input
        // collapses to one entry and is inserted once.
        buildCharacteristicTable(loadCharacteristicsTable, projectCharList);

        // Loop through the existing characteristics and see if they still exist
        Vector<Characteristic> removeCharacteristicsList = new Vector<Characteristic>();
        Enumeration<String> en = loadCharacteristicsTable.keys();
        while (en.hasMoreElements())
        {
            String key = en.nextElement();
            Characteristic thisChar = loadCharacteristicsTable.get(key);
            if (!inputCharacteristicsTable.containsKey(key))
            {
                removeCharacteristicsList.addElement(thisChar);
            }
        }

        // Delete the required items (if there are any)
        deleteProjectCharacteristics(ctx, projectID, removeCharacteristicsList);

        // Loop through the input list and see if all entries exist
        Vector<Characteristic> addCharacteristicsList = new Vector<Characteristic>();
        Enumeration<String> en1 = inputCharacteristicsTable.keys();
        while (en1.hasMoreElements())
        {
            String key = en1.nextElement();
            Characteristic thisChar = inputCharacteristicsTable.get(key);
            if (!loadCharacteristicsTable.containsKey(key))
            {
                addCharacteristicsList.addElement(thisChar);
            }
        }

        // Insert the required items
        addProjectCharacteristics(ctx, projectID, addCharacteristicsList);
    }

    /**
     * Create a list of ProjectCharacterstic objects and for each one insert a
     * record into the Project_Characteristics table using the specified
     * ProjectID and the list of Characteristic objects stored in
     * characteristicList.
     */

    public void addProjectCharacteristics(AppContext ctx, String projectID, Vector<Characteristic> characteristicList)
            throws SQLException, Exception
    {

        ProjectCharacteristicDB projCharDB = new ProjectCharacteristicDB();

        for (int i = 0; i < characteristicList.size(); i++)
        {
            Characteristic characteristic = characteristicList.elementAt(i);
            ProjectCharacteristic projectChar = new ProjectCharacteristic();
            projectChar.setCharacteristicID(characteristic.getObjectID());
            projectChar.setProjectID(projectID);

            // Generate a new ID for the project characteristic record
            String id = ctx.getIdGenerator().getNextProjectCharacteristicID(ctx.getSiteID());
            projCharDB.insert(ctx, id, projectChar);
        }
    }

    /**
     * For each Characteristic object stored in characteristicList, mark the
     * corresponding record of the Project_Characteristics table as deleted
     * using the specified ProjectID.
     */

    public void deleteProjectCharacteristics(AppContext ctx, String projectID,
            Vector<Characteristic> characteristicList) throws SQLException, Exception
    {

        ProjectCharacteristicDB projCharDB = new ProjectCharacteristicDB();

        for (int i = 0; i < characteristicList.size(); i++)
        {
            Characteristic characteristic = characteristicList.elementAt(i);
            Hashtable<String, String> foriegnKeyTable = new Hashtable<String, String>();
            foriegnKeyTable.put("Project_Id", projectID);
            foriegnKeyTable.put("Char_Id", characteristic.getObjectID());

            // Records are marked as deleted by the pair Project_Id and Char_Id rather than
            // removed.
            projCharDB.markAsDeletedByForeignKey(ctx, foriegnKeyTable, "Project_Characteristics", null, false);
        }
    }

    /**
     * Take a list of characteristics and convert them to a table indexed by
     * characteristic ID
     * 
     * @param buildTable
     *            The buildTable to populate.
     * @param list
     *            The list of Characteristic objects
     */

    private void buildCharacteristicTable(Hashtable<String, Characteristic> buildTable, Vector<Characteristic> list)
    {
        for (int i = 0; i < list.size(); i++)
        {
            Characteristic characteristic = list.elementAt(i);
            // A later entry with the same object ID replaces the earlier one. Hashtable rejects
            // null keys, so a characteristic without an object ID throws NullPointerException.
            buildTable.put(characteristic.getObjectID(), characteristic);
        }
    }

    private void convertCharacteristicIDs(Vector<Characteristic> charList, Vector<String> listID)
    {
        for (int i = 0; i < listID.size(); i++)
        {
            String charId = listID.elementAt(i);
            Characteristic characteristic = new Characteristic();
            characteristic.setObjectID(charId);
            charList.addElement(characteristic);
        }
    }

    /**
     * Sets the project's attribute category; a blank category ID clears it.
     */
    public void changeProjectCategory(AppContext ctx, String projectID, String newCategoryID) throws SQLException, Exception
    {
        projectDB.setProjectCategory(ctx, projectID, newCategoryID);
    }

    /**
     * Marks the project user members of each given user in the project as
     * deleted.
     * 
     * @return Vector<String>
     *         The userId list that got successfully uninvited from given Project
     */
    public Vector<String> uninviteUsersFromProject(AppContext ctx, String projectId, Vector<String> userIdList)
            throws SQLException, Exception
    {
        ProjectUserMemberDB projUserMemberDB = new ProjectUserMemberDB();
        Vector<String> resultList = new Vector<String>();

        for (int i = 0; i < userIdList.size(); i++)
        {
            String userId = userIdList.get(i);
            // A user is reported only if at least one membership row was found and marked deleted.
            // Users with no membership are left out of the result.
            if (uninviteUserFromProjectImpl(ctx, projUserMemberDB, projectId, userId))
            {
                resultList.add(userId);
            }
        }
        return resultList;
    }

    /**
     * Marks the project user members of the user in the project as deleted.
     * 
     * @return true if at least one member was deleted
     */
    public boolean uninviteUserFromProject(AppContext ctx, String projectId, String userId)
            throws SQLException, Exception
    {
        return uninviteUserFromProjectImpl(ctx, null, projectId, userId);
    }

    private boolean uninviteUserFromProjectImpl(AppContext ctx, ProjectUserMemberDB projUserMemberDB, String projectId, String userId)
            throws SQLException, Exception
    {
        boolean result = false;

        // Callers passing null get a fresh instance. The list variant passes one shared instance
        // for all users.
        if (projUserMemberDB == null)
        {
            projUserMemberDB = new ProjectUserMemberDB();
        }
        // The user may have several membership rows in the project, and every one returned here is
        // marked deleted.
        Vector<ProjectUserMember> memberList = projUserMemberDB.findProjectUserMembersOfUser(ctx, userId, projectId, true);

        for (ProjectUserMember member : memberList)
        {
            projUserMemberDB.markAsDeleted(ctx, member.getObjectID());
            result = true;
        }

        return result;
    }

    /**
     * Deletes List of ProjectUserMembers with projectUserMemberIDs from the
     * project userMember list
     * 
     * @return Vector<String>
     */
    public Vector<String> uninviteProjUserMemberListFromProject(AppContext ctx, Vector<String> projUserMemberIDs)
            throws SQLException, Exception
    {
        ProjectUserMemberDB projUserMemberDB = new ProjectUserMemberDB();
        Vector<String> resultList = new Vector<String>();

        for (String memberID : projUserMemberIDs)
        {
            // The return value of markAsDeleted is not checked, so the result always repeats the
            // input IDs in order. If a call throws, the IDs before it stay marked and the
            // exception propagates.
            projUserMemberDB.markAsDeleted(ctx, memberID);
            resultList.add(memberID);
        }

        return resultList;
    }

    /**
     * Marks the project group members of each given group in the project as
     * deleted.
     * 
     * @return Vector<String>
     *         List of group Ids that got successfully uninvited from Project
     */
    public Vector<String> uninviteGroupsFromProject(AppContext ctx, String projectId, Vector<String> groupIdList)
            throws SQLException, Exception
    {
        ProjectGroupMemberDB projGroupMemberDB = new ProjectGroupMemberDB();
        Vector<String> resultList = new Vector<String>();

        for (int i = 0; i < groupIdList.size(); i++)
        {
            String groupId = groupIdList.get(i);
            // A group is reported only if at least one membership row was found and marked
            // deleted.
            if (uninviteGroupFromProjectImpl(ctx, projGroupMemberDB, projectId, groupId))
            {
                resultList.add(groupId);
            }
        }
        return resultList;
    }

    /**
     * Marks the project group members of the group in the project as deleted.
     * 
     * @return true if at least one member was deleted
     */
    public boolean uninviteGroupFromProject(AppContext ctx, String projectId, String groupId)
            throws SQLException, Exception
    {
        return uninviteGroupFromProjectImpl(ctx, null, projectId, groupId);
    }

    private boolean uninviteGroupFromProjectImpl(AppContext ctx, ProjectGroupMemberDB projGroupMemberDB, String projectId, String groupId)
            throws SQLException, Exception
    {
        boolean result = false;

        if (projGroupMemberDB == null)
        {
            projGroupMemberDB = new ProjectGroupMemberDB();
        }
        // Every membership row of the group in the project that is returned here is marked
        // deleted.
        Vector<ProjectGroupMember> memberList = projGroupMemberDB.findProjectGroupMembersOfGroup(ctx, groupId, projectId, true);

        for (ProjectGroupMember member : memberList)
        {
            projGroupMemberDB.markAsDeleted(ctx, member.getObjectID());
            result = true;
        }

        return result;
    }

    /**
     * Deletes List of ProjectGroupMembers with projectGroupMemberIDs from the
     * project groupMember list
     * 
     * @return Vector<String>
     */
    public Vector<String> uninviteProjGroupMemberListFromProject(AppContext ctx, Vector<String> projGroupMemberIDs)
            throws SQLException, Exception
    {
        ProjectGroupMemberDB projGroupMemberDB = new ProjectGroupMemberDB();
        Vector<String> resultList = new Vector<String>();

        for (String memberID : projGroupMemberIDs)
        {
            // Every given ID is echoed in the result. A failing call stops the loop with the
            // earlier IDs already marked.
            projGroupMemberDB.markAsDeleted(ctx, memberID);
            resultList.add(memberID);
        }

        return resultList;
    }

    /**
     * Get the array of Project objects for every project that contains a
     * specific document.
     * 
     * @param ctx
     *            context
     * @param docId
     *            the document ID Value
     * @param resultsProjectList
     *            output list that will be populated with Project objects that
     *            contain the document.
     * @param includeTemplates
     *            if true the returned list will contain template projects too.
     * @throws SQLException
     *             for database errors.
     */
    public void loadProjectsUsingDocument(AppContext ctx, String docId, List<Project> resultsProjectList, boolean includeTemplates)
            throws SQLException, IllegalArgumentException
    {
        loadProjectsUsingDocument(ctx, docId, resultsProjectList, null, includeTemplates);
    }

    /** As loadProjectsUsingDocument(ctx, docId, resultsProjectList, false), narrowed by the caller's criteria. */
    public void loadProjectsUsingDocument(AppContext ctx, String docId, List<Project> resultsProjectList, List<Criteria> filterList)
            throws SQLException, IllegalArgumentException
    {
        loadProjectsUsingDocument(ctx, docId, resultsProjectList, filterList, false);
    }

    /** As loadProjectsUsingDocument(ctx, docId, resultsProjectList, includeTemplates), narrowed by the caller's criteria. */
    public void loadProjectsUsingDocument(AppContext ctx, String docId, List<Project> resultsProjectList, List<Criteria> filterList,
            boolean includeTemplates) throws SQLException, IllegalArgumentException
    {
        if (null == ctx)
        {
            throw new IllegalArgumentException("The context parameter is invalid. It cannot be null.");
        }
        if (null == docId)
        {
            throw new IllegalArgumentException("The document id parameter is invalid. It cannot be null.");
        }

        // The ID is trimmed before the length check and the trimmed value is used in the query. It
        // must be exactly 16 characters.
        docId = docId.trim();

        if (16 != docId.length())
        {
            throw new IllegalArgumentException("The document id parameter is invalid. It is an invalid size.");
        }
        if (null == resultsProjectList)
        {
            throw new IllegalArgumentException("The results list parameter is invalid. It cannot be null");
        }

        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        try
        {
            // Build and execute the SQL statement to retrieve the projects
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            // The formatter comes from the context and is cleared first, so conditions from an
            // earlier query are not carried into this one.
            formatter.clear();
            formatter.setView("ProjectDocProjectQ");

            if (CollectionUtils.checkForValue(filterList)) {
                new Filter().buildWhereClause(formatter, filterList);
            }
            formatter.addIdWhereField(docId, "pd_Doc_Id", (short) 1);

            // need only non deleted records
            if (!includeTemplates)
            {
                // Template projects are excluded only when includeTemplates is false. Deleted
                // links and deleted projects are always excluded.
                formatter.addBooleanWhereField(false, "P_IsTemplate");
            }
            formatter.addBooleanWhereField(false, "pd_Deleted");
            formatter.addBooleanWhereField(false, "P_Deleted");

            statementString = formatter.getStatement();

            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            // populate the result list
            ProjectDB pdb = new ProjectDB();

            Project project = null;

            // The caller's list is cleared only after the query has executed. If the query throws,
            // the list keeps its earlier contents.
            resultsProjectList.clear();

            while (rs.next())
            {
                project = new Project();
                pdb.loadDataFromView(rs, project);
                project.successfulUpdate();
                resultsProjectList.add(project);
            }
        } catch (SQLException ex)
        {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "loadProjectsUsingDocument", ex.getMessage());
            throw ex;
        } finally
        {
            // Close resources
            try
            {
                if (rs != null)
                {
                    // Close failures are swallowed so they do not hide the result or the original
                    // exception.
                    rs.close();
                }
                if (s != null)
                {
                    s.close();
                }
            } catch (SQLException se)
            { /* ignore */
            }
        }
    }

    /**
     * Get the array of Project objects for every non-template project that
     * contains a specific document.
     * 
     * @param ctx
     *            context
     * @param docId
     *            the document ID Value
     * @param resultsProjectList
     *            output vector that will be populated with Project objects that
     *            contain the document
     * @throws SQLException
     *             for database errors
     */
    public void loadProjectsUsingDocument(AppContext ctx, String docId, Vector<Project> resultsProjectList)
            throws SQLException, IllegalArgumentException, Exception
    {
        // Always excludes template projects.
        loadProjectsUsingDocument(ctx, docId, resultsProjectList, false);
    }

    /**
     * Get the array of Project objects for every project template that contains a
     * specific document.
     * 
     * @param ctx
     *            context
     * @param docId
     *            the document ID Value
     * @param resultsProjectList
     *            output vector that will be populated with Project objects that
     *            contain the document
     * @param filterList
     *            vector of filter conditions (not applied)
     * @return true for successful completion
     * @throws SQLException
     *             for database errors
     */
    public boolean loadTemplatesUsingDocument(AppContext ctx, String docId, Vector<Project> resultsProjectList, Vector<Criteria> filterList)
            throws SQLException, IllegalArgumentException, Exception
    {

        if (null == ctx)
        {
            throw new IllegalArgumentException("The context parameter is invalid. It cannot be null.");
        }
        if (null == docId)
        {
            throw new IllegalArgumentException("The document id parameter is invalid. It cannot be null.");
        }

        docId = docId.trim();

        // Same rule as above: the trimmed ID must be 16 characters, and the trimmed value is
        // queried.
        if (16 != docId.length())
        {
            throw new IllegalArgumentException("The document id parameter is invalid. It is an invalid size.");
        }
        if (null == resultsProjectList)
        {
            throw new IllegalArgumentException("The results list parameter is invalid. It cannot be null");
        }

        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        boolean retval = false;

        try
        {
            // Build and execute the SQL statement to retrieve the templates
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView("ProjectDocProjectQ");

            formatter.addIdWhereField(docId, "pd_Doc_Id", (short) 1);

            // need only non deleted template records
            formatter.addBooleanWhereField(true, "P_IsTemplate");
            formatter.addBooleanWhereField(false, "pd_Deleted");
            formatter.addBooleanWhereField(false, "P_Deleted");

            statementString = formatter.getStatement();

            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            // populate the result list
            ProjectDB pdb = new ProjectDB();

            Project project = null;

            // The list is emptied only after the query has executed.
            resultsProjectList.removeAllElements();

            while (rs.next())
            {
                project = new Project();
                pdb.loadDataFromView(rs, project);
                project.successfulUpdate();
                resultsProjectList.addElement(project);
            }
            // This method either returns true or throws. Every caught exception is logged with the
            // SQL text and rethrown.
            retval = true;
        } catch (SQLException ex)
        {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "loadTemplatesUsingDocument", statementString, ex);
            throw ex;

        } catch (Exception ex)
        {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "loadTemplatesUsingDocument", statementString, ex);
            throw ex;
        } finally
        {
            // Close resources
            try
            {
                if (rs != null)
                {
                    rs.close();
                }
                if (s != null)
                {
                    s.close();
                }
            } catch (SQLException se)
            { /* ignore */
            }
        }
        return retval;
    }

    /**
     * Lists the IDs of all projects that use the given document, which is
     * referenced by ID, and returns them in a Vector. Each project ID is
     * listed only once.
     * 
     * @param ctx
     * @param docId
     * @param projectIDList
     * @return boolean
     * @throws SQLException
     * @throws Exception
     */
    public boolean loadIDsOfProjectsUsingDocument(AppContext ctx, String docId, Vector<String> projectIDList)
            throws SQLException, Exception
    {

        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        boolean retval = false;
        HashSet<String> hs = new HashSet<String>();
        try
        {
            // Build and execute the SQL statement to retrieve the project IDs
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView("Project_Docs");
            formatter.addResultField("Project_Id");
            // The document ID is passed without the null or length checks done in
            // loadProjectsUsingDocument.
            formatter.addIdWhereField(docId, "Doc_Id", (short) 1);

            // no deleted records
            formatter.addBooleanWhereField(false, "Deleted");

            statementString = formatter.getStatement();

            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            String projectID = "";

            // The list is cleared only after the query has executed. It returns true or throws.
            projectIDList.removeAllElements();

            // obtain project ID field
            while (rs.next())
            {
                projectID = JdbcUtility.getString(rs, "Project_Id");
                // A project can link the document more than once. The set keeps the first
                // occurrence, so rows P1, P2, P1 give [P1, P2].
                if (!hs.contains(projectID))
                {
                    hs.add(projectID);
                    projectIDList.addElement(projectID);
                }
            }
            retval = true;
        } catch (SQLException ex)
        {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "loadIDsOfProjectsUsingDocument", statementString, ex);
            throw ex;

        } catch (Exception ex)
        {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "loadIDsOfProjectsUsingDocument", statementString, ex);
            throw ex;
        } finally
        {
            // Close resources
            try
            {
                if (rs != null)
                {
                    rs.close();
                }
                if (s != null)
                {
                    s.close();
                }
            } catch (SQLException se)
            { /* ignore */
            }
        }
        return retval;
    }

    /**
     * Lists the IDs of all projects that reference the given document version,
     * which is referenced by ID, and returns them in a Vector. Each project ID
     * is listed only once.
     * 
     * @param ctx
     * @param docVersionId
     * @param projectList
     * @return boolean
     * @throws SQLException
     * @throws Exception
     */
    public boolean loadIDsOfProjectsUsingDocVersion(AppContext ctx, String docVersionId, Vector<String> projectList)
            throws SQLException, Exception
    {

        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        boolean retval = false;
        HashSet<String> hs = new HashSet<String>();
        try
        {
            // Build and execute the SQL statement to retrieve the project IDs
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView("Project_Docs");
            formatter.addResultField("Project_Id");
            // Unlike the method above, this filters on the version ID, so only links to this exact
            // version count.
            formatter.addIdWhereField(docVersionId, "Version_Id", (short) 1);

            // no deleted records
            formatter.addBooleanWhereField(false, "Deleted");

            statementString = formatter.getStatement();

            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            String projectID = "";
            projectList.removeAllElements();
            // obtain project ID field
            while (rs.next())
            {
                projectID = JdbcUtility.getString(rs, "Project_Id");
                // Duplicates are dropped in first-seen order. Rows P1, P1, P2 give [P1, P2].
                if (!hs.contains(projectID))
                {
                    hs.add(projectID);
                    projectList.addElement(projectID);
                }
            }
            // Every failure is rethrown, so a normal return is always true.
            retval = true;
        } catch (SQLException ex)
        {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "loadIDsOfProjectsUsingDocVersion", statementString, ex);
            throw ex;

        } catch (Exception ex)
        {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "loadIDsOfProjectsUsingDocVersion", statementString, ex);
            throw ex;
        } finally
        {
            // Close resources
            try
            {
                if (rs != null)
                {
                    rs.close();
                }
                if (s != null)
                {
                    s.close();
                }
            } catch (SQLException se)
            { /* ignore */
            }
        }
        return retval;
    }

	///////////////////////////////////////////////////////////////////////////////
	// Load Utils

	/**
	 * Loads the projects that use a given document version.
	 * Only projects or only templates are returned, depending on applyNoTemplatesFlag.
	 */
    public boolean loadProjectsUsingDocVersion( AppContext ctx, String docVersionId, List<Project> projectList, boolean applyNoTemplatesFlag ) throws SQLException,Exception {
        return loadProjectsUsingDocVersion(ctx, docVersionId, projectList, false, applyNoTemplatesFlag);
    }

	/**
	 * Loads all projects and templates that use a given document version.
	 */
    public boolean loadProjectsUsingDocVersion( AppContext ctx, String docVersionId, List<Project> projectList ) throws SQLException {
        // Passing true for both kinds makes the last flag irrelevant.
        return loadProjectsUsingDocVersion(ctx, docVersionId, projectList, true, true);
    }

    private boolean loadProjectsUsingDocVersion( AppContext ctx, String docVersionId, List<Project> projectList, boolean includeProjectsAndTemplates, boolean applyNoTemplatesFlag ) throws SQLException {
        String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		boolean retval = false;

		try {

            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();

			formatter.clear();
			formatter.setView("ProjectDocProjectQ");
			formatter.addIdWhereField(docVersionId, "pd_Version_Id", (short) 1);

			// When both kinds are requested, no template filter is added and applyNoTemplatesFlag
			// is ignored. Otherwise, true keeps only non-templates and false keeps only templates.
			if ( !includeProjectsAndTemplates ) {
				if ( applyNoTemplatesFlag ) {
					formatter.addBooleanWhereField(false,"P_IsTemplate");
				} else {
					formatter.addBooleanWhereField(true,"P_IsTemplate");
				}
			}

			statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();

			rs = s.executeQuery(statementString);

            ProjectDB pdb = new ProjectDB();
            Project project = null;
			
			// The list is cleared before filling. If the query fails part way through, it may hold
			// only some of the rows.
			projectList.clear();
			
			while ( rs.next() ) {

				project = new Project();

				pdb.loadDataFromView(rs, project);

				project.successfulUpdate();

				projectList.add(project);
			}
			
			// Returns true even when no project matched, unlike loadTotalDocsInFolders.
			retval = true;
		}
		catch ( SQLException ex ) {
			_logger.logp(Level.SEVERE, "ProjectMgrDB", "loadProjectsUsingDocVersion", statementString, ex);
			throw ex;
		}
		catch ( RuntimeException ex ) {
			_logger.logp(Level.SEVERE, "ProjectMgrDB", "loadProjectsUsingDocVersion", statementString, ex);
			throw ex;
		}
		finally {
			try {
				if ( rs != null ) {
					rs.close();
				}

				if ( s != null ) {
					s.close();
				}
			}
			catch (SQLException ex1) {
			}
		}

		return retval;
	}

    /**
     * Links a document version into a project and returns the linked ids. With no existing link
     * for this document, a new record is inserted. With a deleted link, that record is revived.
     * With a live link, a NameConflictException is thrown. Both the document and the version must
     * exist first.
     */
    public DocVersionPair linkDocToProject(AppContext ctx, String projectId, String folderId, String docId, String versionId) throws SQLException, ObjectDoesNotExistException, NameConflictException, Exception {
        DocVersionPair dvp = new DocVersionPair();
        ProjectDocDB pddb = new ProjectDocDB();
        ProjectDoc pd = new ProjectDoc();
        DocumentDB docDB = new DocumentDB();
        Document doc = new Document();
        DocVersionDB docVersionDB = new DocVersionDB();
        DocVersion docVersion = new DocVersion();

        docDB.load(ctx, docId, doc);
        if (!doc.isLoaded())
            throw new ObjectDoesNotExistException("document being loaded does not exist");

        docVersionDB.load(ctx, versionId, docVersion);
        if (!docVersion.isLoaded())
            throw new ObjectDoesNotExistException("document version being loaded does not exist");

        pddb.load(ctx, projectId, docId, pd);

        if ( !pd.isLoaded() ) {

            // pd was not found by document id, so a hit by name here is a different document with
            // the same name in this project.
            pddb.loadByProjectIdAndName(ctx, projectId, doc.getName(), pd);
            if (pd.isLoaded()) {
                StringBuffer msg = new StringBuffer();
                msg.append("A document with name - ")
                        .append(doc.getName())
                        .append(" - already exists in project.");
                throw new NameConflictException(msg.toString());
            }
            // Resets pd after the lookup by name, so the insert starts from an empty record rather
            // than whatever that lookup left in it.
            pd.clear();

            pd.setDocumentID(docId);
            pd.setVersionID(versionId);
            pd.setFolderID(folderId);
            pd.setProjectID(projectId);

            // The new record id comes from the site-scoped generator and is separate from the
            // document id.
            String id = ctx.getIdGenerator().getNextProjectDocID(ctx.getSiteID());
            pddb.insert(ctx, id, pd);
            dvp.setDocID(docId);
            dvp.setVersionID(versionId);

        } else if (pd.isLoaded() && pd.isDeleted()) {
            ProjectDoc otherPD = new ProjectDoc();
            // A separate object is used here so pd keeps the deleted record that is about to be
            // revived.
            pddb.loadByProjectIdAndName(ctx, projectId, doc.getName(), otherPD);
            if (otherPD.isLoaded()) {
                StringBuilder msg = new StringBuilder();
                msg.append("A document with name - ")
                        .append(doc.getName())
                        .append(" - already exists in project.");
                throw new NameConflictException(msg.toString());
            }
            // The existing record is reused: it is undeleted and moved to the requested folder and
            // version rather than inserted again.
            pd.setDeleted(false);
            pd.setFolderID(folderId);
            pd.setVersionID(versionId);
            pddb.update(ctx, pd);
            dvp.setDocID(pd.getDocumentID());
            dvp.setVersionID(pd.getVersionID());

        } else if ((pd.isLoaded()) || (!pd.isDeleted())) {
            StringBuffer msg = new StringBuffer();
            msg.append("A document with name - ")
                    .append(doc.getName())
                    .append(" - already exists in project.");
            throw new NameConflictException(msg.toString());
        }

        return dvp;
    }

    /**
	 *	points the project doc record at a different version, updating any affected project wc tasks
	 */
    public void updateProjectDocToVersion( AppContext ctx, String projectId, String documentID, String oldVersionID, String versionID ) throws SQLException ,Exception {

        ProjectDocDB pddb = new ProjectDocDB();
        ProjectDoc pd = new ProjectDoc();

        pddb.load(ctx, projectId, documentID, pd);

        if (pd.isLoaded()) {

            pd.setVersionID(versionID);

            pddb.update(ctx, pd);
        }

        // Runs even when no project doc record was found, so tasks still move from oldVersionID to
        // versionID.
        updateProjectWcTaskToVersion(ctx, projectId, documentID, oldVersionID, versionID);

    }

    /**
	 *	update the project wc task doc to a different version
	 */
	protected void updateProjectWcTaskToVersion( AppContext ctx, String projectId, String documentID, String oldVersionID, String versionID ) throws SQLException , Exception {
		Vector<ProjectWcTaskView> taskViewList = new Vector<ProjectWcTaskView>();
        ProjectWcTaskMgrDB taskMgrDB = new ProjectWcTaskMgrDB();
        Criteria criteria = new Criteria();
        Vector<Criteria> filterList = new Vector<Criteria>();
		// The filter keeps only tasks that reference oldVersionID.
		criteria.setCategory(Parameters.Category.PROJECT_WCTASK);
		criteria.setField(7);
		criteria.setFromValue(oldVersionID);
		filterList.addElement(criteria);
        taskMgrDB.loadProjectWcTasksWithDocuments(ctx,projectId,taskViewList, filterList, null);

        ProjectWcTaskView curTaskView = null;
		String curTaskID = null;
		Vector<DocVersionPairView> curDocList = null;
		
		if ( taskViewList == null || taskViewList.size() == 0 )
			return;

		for ( int i=0; i<taskViewList.size(); i++) {
			
			// load up the doc list
			curTaskView = taskViewList.get(i);
			curTaskID = curTaskView.getObjectID();
			curDocList = curTaskView.getDocList();
			
			// Tasks without documents are left untouched.
			if (curDocList == null || curDocList.size() == 0)
				continue;
				
			// update the doc on this task
			taskMgrDB.updateProjectWcTaskDocToVersion(ctx,projectId,curTaskID, oldVersionID, versionID);
		}


	}
	
	/**
	 * Updates ProjectDoc records to latest version based on a linked ProjectId and documentId
	 */
    public Vector<UpdateResult> updateProjectDocsToLatest(AppContext ctx, String projectId, Vector<String> documentIDList) throws SQLException , Exception {

        ProjectDocMgrDB pdmDB = null;
        ProjectDB pDB = null;
        ProjectDoc pd = null;
        Vector<ProjectDoc> pdList = new Vector<ProjectDoc>(5, 5);

        DocumentDB docDB = null;
        DocVersionDB dvDB = null;
        DocVersion dv = null;

        Vector<String> idList = documentIDList;
        Vector<UpdateResult> resultsList = new Vector<UpdateResult>(5, 5);

        // A null or empty list means every document in the project.
        if (null == documentIDList || 0 == documentIDList.size()) {
            idList = new Vector<String>(5, 5);
            pDB = new ProjectDB();
            pDB.loadDocumentIds(ctx, projectId, idList);
        }

        pdmDB = new ProjectDocMgrDB();
        dvDB = new DocVersionDB();
        pdmDB.loadProjDocGivenProjIdDocId(ctx, projectId, idList, pdList);

        dv = new DocVersion();
        docDB = new DocumentDB();

        for (int i = 0; i < pdList.size(); i++) {
            UpdateResult ur = new UpdateResult();

            pd = pdList.elementAt(i);
            // Captured before the update so the result and the task update can still refer to the
            // version being replaced.
            String oldVersionID = pd.getVersionID();

            // dv is reused across iterations and cleared before each load, so isLoaded and the
            // counters never carry over from the previous document.
            dv.clear();
            dvDB.load(ctx, pd.getVersionID(), dv);

            ur.setProjectId(projectId);
            ur.setDocId(pd.getDocumentID());
            ur.setFromVersionId(oldVersionID);
            ur.setFromIndex(dv.getVersionCounter());

            dv.clear();
            docDB.loadLatestVersion(ctx, pd.getDocumentID(), dv);

            // A document with no latest version is skipped and produces no result entry.
            if (dv.isLoaded()) {
                updateProjectDocToVersion(ctx, projectId, pd.getDocumentID(), oldVersionID, dv.getObjectID());

                ur.setToVersionId(dv.getObjectID());
                ur.setToIndex(dv.getVersionCounter());

                // Only documents whose version really changed are reported; ids are compared
                // ignoring case. The update above runs even when the version is already the
                // latest.
                if (0 != ur.getFromVersionId().compareToIgnoreCase(ur.getToVersionId()))
                    resultsList.addElement(ur);
            }
        }

        return resultsList;
    }
	
	public boolean loadProjectsWithIds( AppContext ctx, Vector<String> projectIdList, Vector<Project> projectList ) throws SQLException, Exception {
        String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		boolean retval = false;

		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			
			formatter.clear();
			formatter.setView("Projects");
			// Distinct rows only, and deleted projects are excluded.
			formatter.setDistinct(true);
			formatter.addIdSetWhereField(projectIdList,"ID");
			formatter.addBooleanWhereField(false,"Deleted");
		
			statementString = formatter.getStatement();
			
			s = ctx.getConnection().createStatement();

			rs = s.executeQuery(statementString);
			ProjectDB pdb = new ProjectDB();

			Project project = null;
			// Existing contents of projectList are discarded before loading.
			projectList.removeAllElements();
			
			while( rs.next() ) {
				project = new Project();
				pdb.loadData(rs, project);
				project.successfulUpdate();
				projectList.addElement(project);
			}
			
			retval = true;
		}
		catch ( SQLException ex ) {
			_logger.logp(Level.SEVERE, "ProjectMgrDB", "loadProjectsFromWithIds", statementString, ex);
			throw ex;
		}
		catch ( Exception ex ) {
			_logger.logp(Level.SEVERE, "ProjectMgrDB", "loadProjectsFromWithIds", statementString, ex);
			throw ex;
		}
		finally {
			try {
				if ( rs != null ) {
					rs.close();
				}
				
				if ( s != null) {
					s.close();
				} 
			}
			catch (SQLException ex1) {
			}
		}

		return retval;
	}
	
	
	
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	//  create thumbnail - does a dynamic render & recreates thumbnail
	//

    public void recreateThumbnail(AppContext ctx, String projectId, String docId, String docVersionId) throws Exception, SQLException {

        DocumentDB docDB = new DocumentDB();
        DocVersionDB dvDB = new DocVersionDB();
        Document doc = new Document();
        DocVersion dv = new DocVersion();

        docDB.load(ctx, docId, doc);
        if (!doc.isLoaded())
            throw new ObjectDoesNotExistException("the specified document is cannot be found in the database");

        dvDB.load(ctx, docVersionId, dv);
        if (!dv.isLoaded())
            throw new ObjectDoesNotExistException("the specified version is cannot be found in the database");

        DocTypePlugin plugin = DocTypeListDB.getDocTypePlugin(dv.getDocTypeID());

        // Document types without a plugin are skipped silently, with no exception.
        if ( null == plugin )
            return;

        // thumbnails are only regenerated for these plugins
        if (!plugin.getPluginName().equalsIgnoreCase("ArtiosCAD ARD plugin") &&
                !plugin.getPluginName().equalsIgnoreCase("ArtiosCAD A3D plugin") &&
                !plugin.getPluginName().equalsIgnoreCase("ArtiosCAD MFG plugin") &&
                !plugin.getPluginName().equalsIgnoreCase("Text Content plugin"))
            return;

        try {
            String workingProjectId = projectId;

            // A project id that is null or not 16 characters long is replaced by the project of
            // the first record linking this document. It stays unchanged when there is no such
            // record.
            if (null == projectId || (16 != projectId.length())) {
                ProjectDocMgrDB pdmdb = new ProjectDocMgrDB();
                Vector<ProjectDoc> projectDocList = new Vector<ProjectDoc>(5, 5);
                pdmdb.loadByDocumentId(ctx, doc.getObjectID(), projectDocList);

                if (projectDocList.size() > 0)
                    workingProjectId = projectDocList.elementAt(0).getProjectID();
            }

            PerspectiveFileGenerator perspFileGen = new PerspectiveFileGenerator(ctx, plugin, doc, dv, workingProjectId);

            Optional<RemoteFile> thumbnailFile;
            try {
                thumbnailFile = perspFileGen.generateThumbnail(true);
            } finally {
                perspFileGen.cleanWorkingEnv();
            }

            // The document is reloaded only when a thumbnail was produced. Its fresh modification
            // timestamp is then stamped on the version, the project and the project doc record.
            if (thumbnailFile.isPresent() && docDB.load(ctx, doc.getObjectID(), doc)) {
                dvDB.updateRecordTimestamp(ctx, "Doc_Version", docVersionId, doc.getModTimeStamp());

                ProjectDB projectDB = new ProjectDB();
                // This uses the caller's projectId, not workingProjectId.
                projectDB.updateRecordTimestamp(ctx, projectId, doc.getModTimeStamp());

                ProjectDocDB projectDocDB = new ProjectDocDB();
                ProjectDoc projectDoc = new ProjectDoc();
                projectDocDB.loadByProjectIdAndVersionId(ctx, projectId, docVersionId, projectDoc);
                if (projectDoc != null) {
                    projectDocDB.updateRecordTimestamp(ctx, "Project_Docs", projectDoc.getObjectID(), doc.getModTimeStamp());
                }
            }

        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, ex.getMessage());
            throw ex;

        } catch (Exception ex) {
            _logger.log(Level.SEVERE, ex.getMessage());
            throw ex;
        }
    }

    ///////////////
	// CLEANUP
	//////////////
    public static void cleanup(AppContext ctx, int age, AtomicBoolean running) throws SQLException , Exception {

        // Each step re-reads the running flag, so clearing it stops the sequence before the next
        // step. Each step also receives the flag itself. Relations and discussion threads are
        // cleaned before the Projects table.
        if (running.get()) {
            // clean up the project relationships first
            ProjectRelationMgrDB.cleanup(ctx, age, running);
        }

        if (running.get()) {
            // clean up the discussion threads within a project 
            DiscussionThreadMgrDB.cleanup(ctx, age, running);
        }

        if (running.get()) {
            // clean up the report output setups
            //full table cleanup
            cleanup(ctx, age, running, "WC_Reports_Output_Setup", new WcReportOutputSetupDB());
        }

        if (running.get()) {
            // clean up the projects
            //full table cleanup
            cleanup(ctx, age, running, "Projects", new ProjectDB());
        }

        if (running.get()) {
            ProjectTaskUserPermissionMgrDB.cleanup(ctx, age, running);
        }

        if (running.get()) {
            ProjectTaskGroupPermissionMgrDB.cleanup(ctx, age, running);
        }

        if (running.get()) {
            ProjectUserPermissionMgrDB.cleanup(ctx, age, running);
        }

        if (running.get()) {
            ProjectGroupPermissionMgrDB.cleanup(ctx, age, running);
        }

        if (running.get()) {
            ProjectUserMemberMgrDB.cleanup(ctx, age, running);
        }

        if (running.get()) {
            ProjectGroupMemberMgrDB.cleanup(ctx, age, running);
        }

        if (running.get()) {
            ProjectCharacteristicMgrDB.cleanup(ctx, age, running);
        }

        if (running.get()) {
            ProjectAttributeMgrDB.cleanup(ctx, age, running);
        }

        if (running.get()) {
            // clean up any thread messages
            ProjectThreadMessageMgrDB.cleanup(ctx, age, running);
        }

        if (running.get()) {
            // clean up any threads
            ProjectThreadMgrDB.cleanup(ctx, age, running);
        }
    }

    public void fileCleanup(AppContext ctx, AtomicBoolean running) throws SQLException ,  IOException {
        // no file level clean-up for projects
    }
	
	/**
	 * Loads the total number of documents in each folder of the project
	 */
	public boolean loadTotalDocsInFolders(AppContext ctx, Vector<Folder> list, String projectID) throws SQLException, Exception {
        String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		boolean retval = false;

		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();

			formatter.clear();
			formatter.setView("Project_Docs");
			formatter.addResultField("Project_Id");
			formatter.addResultField("Folder_Id");
            formatter.addResultField("Version_Id", (short) 9);
			formatter.addBooleanWhereField(false,"Deleted");
            formatter.addStringWhereField(projectID, "Project_Id", (short) 1, (short) -1);
			
			statementString = formatter.getStatement();
            // Grouping and ordering are appended as raw SQL after the formatter output. This
            // yields one row per project and folder, sorted by project id and then folder id.
            statementString = statementString + " GROUP BY project_id, folder_id ORDER BY 1,2";
			
			s = ctx.getConnection().createStatement();

			rs = s.executeQuery(statementString);
			
			Folder folder = null;
			
			while ( rs.next() ) {

				folder = new Folder();
	
				String projectIDVal = JdbcUtility.getString(rs,1);
				String folderIDVal = JdbcUtility.getString(rs,2);
                // A folder id that is null in the table is stored as a string holding two single
                // quotes, so every Folder gets a non-null id.
                if ( folderIDVal == null )
                    folderIDVal = "''";

				int totalDocs = JdbcUtility.getInt(rs, 3);

				folder.setObjectID(folderIDVal);
				folder.setProjectID(projectIDVal);
				folder.setTotalDocs(totalDocs);
		
				list.addElement(folder);
			}

			// The list is not cleared first, so rows are appended to what the caller passed in.
			// The method returns true only if the list ends up non-empty.
			if ( list.size() > 0 ) {
				retval = true;
			}
		}
		catch ( SQLException ex ) {
			_logger.logp(Level.SEVERE, "ProjectMgrDB", "loadTotalDocsInFolders", statementString, ex);
			throw ex;
		}
		catch ( Exception ex ) {
			_logger.logp(Level.SEVERE, "ProjectMgrDB", "loadTotalDocsInFolders", statementString, ex);
			throw ex;
		}
		finally {
			try {
				if ( rs != null ) {
					rs.close();
				}
				
				if ( s != null) {
					s.close();
				}
			}
			catch (SQLException ex1) {
			}
		}

		return retval;
	}

    /**
     * Filter project_docs by specific folder Ids and get documents total for these folders.
     *
     * @param ctx application context
     * @param list folders collection
     * @param projectID project Id
     * @throws SQLException
     */
    public void loadTotalDocsInSpecificFolders(AppContext ctx, Collection<Folder> list, String projectID) throws SQLException {
        String statementString = "";

        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();

        formatter.clear();
        formatter.setView("Project_Docs");
        formatter.addResultField("Folder_Id");
        formatter.addResultField("Version_Id", (short) 9);
        formatter.addBooleanWhereField(false, "Deleted");
        formatter.addStringWhereField(projectID, "Project_Id", (short) 1, (short) -1);
        // Restricts the query to the ids of the passed folders, so only those folders can receive
        // a total.
        formatter.addIdSetWhereField(BaseObject.getIDsSet(list), "Folder_Id");
        formatter.addGroupByField("Folder_Id");
        statementString = formatter.getStatement();

        try (Statement s = ctx.getConnection().createStatement();
             ResultSet rs = s.executeQuery(statementString)) {

            Optional<Folder> folder = null;
            while (rs.next()) {
                String folderIDVal = JdbcUtility.getString(rs, 1);
                // This is a linear search over the folders for every row. The cost grows as rows
                // times folders.
                folder = list.stream()
                        .filter(f -> f.getObjectID().equalsIgnoreCase(folderIDVal))
                        .findFirst();

                if ( folder.isPresent() ) {
                    int totalDocs = JdbcUtility.getInt(rs, 2);
                    folder.get().setTotalDocs(totalDocs);
                }
            }

        } catch (SQLException ex) {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "loadTotalDocsInSpecificFolders", statementString, ex);
            throw ex;
        }
    }


	/**
	 * Returns the total number of projects matching the filter
	 */
	public static long getTotal( AppContext ctx, Vector<Criteria> filterList, boolean isTemplate ) throws SQLException, Exception {
        String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		long totalDocs = 0;

		try {
			statementString = buildTotalProjects(ctx,filterList,isTemplate);
			s = ctx.getConnection().createStatement();

			rs = s.executeQuery(statementString);

			// Returns 0 when the query yields no row. The count is read as an int and widened to
			// long.
			if ( rs.next() ) {
				totalDocs = JdbcUtility.getInt(rs, 1);
			}
		}
		catch ( SQLException ex ) {
			_logger.logp(Level.SEVERE, "ProjectMgrDB", "loadListView", statementString, ex);
			throw ex;
		}
		catch ( Exception ex ) {
			_logger.logp(Level.SEVERE, "ProjectMgrDB", "loadListView", statementString, ex);
			throw ex;
		}
		finally {
			try {
				if ( rs != null ) {
					rs.close();
				}

				if ( s != null) {
					s.close();
				}
			}
			catch (SQLException ex1){
			}
		}	

		return totalDocs;
	}

/*
 * Builds and runs the SQL for project list pages and their counts. Every method logs the failing
 * SQL text and rethrows, so callers still see the original exception.
 */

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
     * Loads the first numRows projects (no templates) that match filterList, in the order of the
     * project sort code sortBy, into objectList.
     */
    public boolean loadListViewNRows(AppContext ctx, Vector<ProjectView> objectList, Vector<Criteria> filterList, int numRows, int sortBy) throws SQLException, Exception
    {
        objectList.removeAllElements();
        objectList.addAll(loadProjectListViewByPage(ctx, filterList, 1, numRows, sortBy).getRight());
        return objectList.size() > 0;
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
                        User creator = userMap.get(project.getCreatorID());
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

/*
 * Project lookups and project-manager checks run as direct SQL through the context's select
 * formatter, plus sub-version storage for a checked-out document's data file.
 */

    /**
     * build a query selecting the IDs of the projects owned by the user; if charID is valid,
     * the projects are additionally filtered by the characteristic sub query,
     * with a different filter depending on hasCharID
     *
     * @return valid sql statement
     *
     */
    private static String buildOwnProjectIDsSelectStatement(AppContext ctx, String userID, String charID, boolean hasCharID) {
        // The result holds only the user filter when charID is blank or the characteristic
        // sub-query comes back null.
        String statementString = "";
        String characteristicSubStatement = "";
        if (StringUtils.checkForValue(charID)) {
            characteristicSubStatement = ProjectCharacteristicMgrDB.getProjectIDsByCharIDStatement(ctx, charID);
        }

        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        // The formatter comes from the context, so it is cleared first; otherwise fields set for
        // an earlier statement would end up in this one.
        formatter.clear();
        formatter.setView("Own_ProjectsQ");
        formatter.addResultField("P_Id");

        formatter.addIdWhereField(userID, "U_Id", (short) 1);

        if (StringUtils.checkForValue(charID) && (characteristicSubStatement != null)) {
            // hasCharID only chooses which of the two operator codes joins P_Id to the
            // characteristic sub-query.
            if (hasCharID) {
                formatter.addStringWhereField(characteristicSubStatement, "P_Id", (short) 9, (short) -1);
            } else {
                formatter.addStringWhereField(characteristicSubStatement, "P_Id", (short) 13, (short) -1);
            }
        }

        statementString = formatter.getStatement();
        return statementString;
    }

    /**
     * get projects owned by a group or users
     *
     * @param ctx
     * @param managerID id of user pm or group pm
     * @param isGroupType group pm or user pm
     * @param projectList
     * @return if succeeded
     * @throws SQLException
     */
    public boolean loadProjectsByPM(AppContext ctx, String managerID, boolean isGroupType, List<Project> projectList) throws SQLException {
        // Returns true only when at least one project was loaded. Rows that loadData rejects are
        // skipped, and a query with no usable rows returns false.
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        boolean retval = false;
        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView("Projects");
            formatter.addIdWhereField(managerID, "Manager_Id", (short) 1);
            formatter.addBooleanWhereField(isGroupType, "Group_PM");
            formatter.addBooleanWhereField(false, "Deleted");
            formatter.addOrderByField("ProjectName", (short) 4);

            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            ProjectDB projectDB = new ProjectDB();
            Project project = null;

            // The caller's list is emptied first, so on return it holds only this query's results.
            projectList.clear();
            while (rs.next()) {
                project = new Project();
                retval = projectDB.loadData(rs, project);
                if (retval) {
                    project.successfulUpdate();
                    projectList.add(project);
                }
            }
            // This overrides the per-row retval from the loop; the last row's loadData result
            // alone does not decide the return value.
            if (projectList.size() > 0) {
                retval = true;
            }
        } catch (SQLException ex) {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "loadProjectFolderList", statementString, ex);
            throw ex;
        } catch (RuntimeException ex) {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "loadProjectFolderList", statementString, ex);
            throw ex;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (s != null) {
                    s.close();
                }
            } catch (SQLException x) {
                _logger.logp(Level.SEVERE, "ProjectMgrDB", "loadProjectFolderList", statementString, x);
            }
        }
        return retval;
    }

    /**
     * Map containing key - group id; value - list of project ids
     *
     * @param userID
     * @return
     * @throws SQLException
     */
    public Map<String, List<String>> getGroupManagedProjectsByUserID(AppContext ctx, String userID) throws SQLException {
        // Key is the managing group ID and the value lists the projects that group manages. Only
        // groups the user belongs to count, with membership and project both not deleted. No match
        // gives an empty map, not null.
        Map<String, List<String>> map = new HashMap<>();
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.setView("Projects");
        formatter.addResultField("Projects.ID");
        formatter.addResultField("Projects.Manager_Id");

        // Joining Manager_Id to Group_Id, together with the Group_PM filter, limits results to
        // projects managed by a group that contains the user.
        formatter.addJoin("Users_In_Group", "Users_In_Group", "Projects.Manager_Id", "Users_In_Group.Group_Id", (short) 0);
        formatter.addIdWhereField(userID, "Users_In_Group.User_Id", (short) 1);

        formatter.addBooleanWhereField(true, "Group_PM");
        formatter.addBooleanWhereField(false, "Projects.Deleted");
        formatter.addBooleanWhereField(false, "Users_In_Group.Deleted");
        try(Statement s = ctx.getConnection().createStatement();
            ResultSet rs = s.executeQuery(formatter.getStatement())){
            while (rs.next()) {
                String projectID = JdbcUtility.getString(rs, "ID");
                String pmGroupID = JdbcUtility.getString(rs, "Manager_Id");
                map.computeIfAbsent(pmGroupID, k -> new ArrayList<>()).add(projectID);
            }
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "getGroupManagedProjectsByUserID", ex);
            throw ex;
        }
        return map;
    }

    /**
     * Load list of users that can manage a project.
     *
     * @param projectID
     * @return
     * @throws SQLException
     * @throws Exception
     */
    public Vector<String> loadProjectPMUserIDs(AppContext ctx, String projectID) throws SQLException, Exception {
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        // Blank U_Id values are dropped. No de-duplication is done here, so the vector holds
        // whatever rows the view returns.
        Vector<String> pmUserIDs = new Vector<>();

        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.setView("Own_ProjectsQ");
        formatter.addResultField("U_Id");
        formatter.addIdWhereField(projectID, "P_Id", (short) 1);
        formatter.addBooleanWhereField(false, "P_Deleted");

        statementString = formatter.getStatement();
        String curUserID = "";
        try {
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            while (rs.next()) {
                curUserID = JdbcUtility.getString(rs, "U_Id");
                if (StringUtils.checkForValue(curUserID)) {
                    pmUserIDs.add(curUserID);
                }
            }
        } catch (SQLException ex) {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "loadProjectPMUserIDs", statementString, ex);
            throw ex;
        } catch (Exception ex) {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "loadProjectPMUserIDs", statementString, ex);
            throw ex;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (s != null) {
                    s.close();
                }
            } catch (SQLException x) {
                _logger.logp(Level.SEVERE, "ProjectMgrDB", "loadProjectPMUserIDs (load Project Details substatement)", statementString, x);
            }
        }
        return pmUserIDs;
    }

    /**
     * check if a user or group is a project member
     *
     * @param ctx
     * @param projectID
     * @param memberID
     * @param isGroup
     * @param includeManager
     * @return
     * @throws Exception
     */
    public boolean isProjectMember(AppContext ctx, String projectID, String memberID, boolean isGroup, boolean includeManager) throws Exception {
        // Delegates to the group or user member store; includeManager is passed through unchanged.
        if (isGroup) {
            ProjectGroupMemberMgrDB groupMemberDB = new ProjectGroupMemberMgrDB();
            return groupMemberDB.isGroupProjectMember(ctx, projectID, memberID, includeManager);
        } else {
            ProjectUserMemberMgrDB userMemberDB = new ProjectUserMemberMgrDB();
            return userMemberDB.isUserProjectMember(ctx, projectID, memberID, includeManager);
        }
    }

    /**
     * method to retrieve the list of personally managed projects for a user
     */
    public boolean getProjectsManagedByUserPersonal(AppContext ctx, String userID, Vector<Project> list) throws SQLException, Exception {
        // Unlike loadProjectsByPM, this returns true whenever the query runs, even with no
        // projects found. Close failures are ignored.
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        boolean retval = false;
        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView("Projects");
            formatter.addIdWhereField(userID, "Manager_Id", (short) 1);
            formatter.addBooleanWhereField(false, "Group_PM");
            formatter.addBooleanWhereField(false, "Deleted");
            formatter.addOrderByField("ProjectName", (short) 4);

            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            ProjectDB objectDB = new ProjectDB();
            Project object = null;

            list.removeAllElements();
            while (rs.next()) {
                object = new Project();
                retval = objectDB.loadData(rs, object);
                if (retval) {
                    object.successfulUpdate();
                    list.addElement(object);
                }
            }
            // Success means the query completed; an empty list still returns true.
            retval = true;
        } catch (SQLException ex) {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "getProjectsManagedByUserPersonal", statementString, ex);
            throw ex;
        } catch (Exception ex) {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "getProjectsManagedByUserPersonal", statementString, ex);
            throw ex;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (s != null) {
                    s.close();
                }
            } catch (SQLException x) {
            }
        }
        return retval;
    }

    /**
     * method to retrieve the list of projects that reference a project status
     */
    public boolean getProjectsForProjectStatus(AppContext ctx, String statusID, Vector<Project> list) throws SQLException, Exception {
        // Template projects are excluded, so only real projects count as referencing the status.
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        boolean retval = false;
        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView("Projects");
            formatter.addIdWhereField(statusID, "Status_id", (short) 1);
            formatter.addBooleanWhereField(false, "Deleted");
            formatter.addBooleanWhereField(false, "IsTemplate");

            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            ProjectDB objectDB = new ProjectDB();
            Project object = null;

            list.removeAllElements();
            while (rs.next()) {
                object = new Project();
                retval = objectDB.loadData(rs, object);
                if (retval) {
                    object.successfulUpdate();
                    list.addElement(object);
                }
            }
            retval = true;
        } catch (SQLException ex) {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "getProjectsForProjectStatus", statementString, ex);
            throw ex;
        } catch (Exception ex) {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "getProjectsForProjectStatus", statementString, ex);
            throw ex;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (s != null) {
                    s.close();
                }
            } catch (SQLException x) {
            }
        }
        return retval;
    }

    /**
     * check if a user is a project manager
     *
     * @param ctx
     * @param project
     * @param userID
     * @return true if user is project manager
     * @throws SQLException
     */
    public boolean isProjectManager(AppContext ctx, Project project, String userID) throws SQLException {
        // A null userID, or a user without the project-manager capability, is never a manager. For
        // a group PM the user must belong to the managing group. Otherwise the IDs are compared
        // ignoring case.
        Boolean retval = false;
        UserDB userDB = new UserDB();

        if (userID != null && userDB.isProjectManager(ctx, userID, null)) {
            if (project.isGroupPM()) {
                GroupDB groupDB = new GroupDB();
                retval = groupDB.isUserGroupMember(ctx, project.getManagerID(), userID);
            } else {
                retval = userID.equalsIgnoreCase(project.getManagerID());
            }
        }

        return retval;
    }

    /**
     * save data doc as a sub version
     *
     * @param ctx
     * @param userID
     * @param docID
     * @param uploadWrapper
     * @param comment
     * @return
     * @throws SQLException
     * @throws InvalidDocumentArchiveException
     * @throws IllegalArgumentException
     * @throws Exception
     */
    /** As saveSubVersion with the local data file, stored under the latest version's doc type. */
    public String saveSubVersion(AppContext ctx, String userID, String docID, String filePath, String comment) throws SQLException, InvalidDocumentArchiveException, IllegalArgumentException, Exception {
        if (!IdGenerator.isIDFormat(docID)) {
            throw new IllegalArgumentException("The document id parameter is invalid. It must be a valid ID.");
        }
        BackendDocArchive archive = uploadLocalFile(ctx, getLatestDocVersion(ctx, docID).getDocTypeID(), filePath, false, null);
        return saveSubVersion(ctx, userID, docID, new DocumentUploadWrapper(archive), comment);
    }

    public String saveSubVersion(AppContext ctx, String userID, String docID, DocumentUploadWrapper uploadWrapper, String comment) throws SQLException, InvalidDocumentArchiveException, IllegalArgumentException, Exception {
        // Allow sub-version
        if (!ctx.isAllowSubversion()) {
            throw new IllegalArgumentException("Subversion feature is not supported.");
        }

        // Verify user id
        if (!IdGenerator.isIDFormat(userID)) {
            throw new IllegalArgumentException("The user id parameter is invalid. It must be a valid ID.");
        }

        // Verify document id
        if (!IdGenerator.isIDFormat(docID)) {
            throw new IllegalArgumentException("The document id parameter is invalid. It must be a valid ID.");
        }

        // Verify upload wrapper to get the data doc
        if (uploadWrapper == null || uploadWrapper.getPerspectives().get("datadoc") == null) {
            throw new IllegalArgumentException("The datadoc parameter is invalid. It cannot be null.");
        }

        // The "datadoc" perspective must be a RemoteFile; any other type throws
        // ClassCastException here.
        RemoteFile dataDoc = uploadWrapper.getPerspectives().get("datadoc");
        Document doc = new Document();
        DocVersion latestVersion = new DocVersion();

        // Check if the document is in DB
        DocumentDB docDB = new DocumentDB();
        docDB.load(ctx, docID, doc);
        if (!doc.isLoaded()) {
            ObjectDoesNotExistException ex = new ObjectDoesNotExistException("document being loaded does not exist");
            _logger.log(Level.SEVERE, "ProjectMgrDB::saveSubVersion", ex);
            throw ex;
        }

        // Check if the document is checked out by user
        if (!Objects.equals(userID, doc.getCheckedOwnerID())) {
            NotCheckedOutByUserException ex = new NotCheckedOutByUserException();
            _logger.log(Level.SEVERE, "ProjectMgrDB::saveSubVersion", ex);
            throw ex;
        }

        if (!docDB.loadLatestVersion(ctx, docID, latestVersion)) {
            ObjectDoesNotExistException ex = new ObjectDoesNotExistException("document being loaded does not exist");
            _logger.log(Level.SEVERE, "ProjectMgrDB::saveSubVersion", ex);
            throw ex;
        }

        // The sub-version is attached to the latest version, and this version ID, not the new
        // store ID, is what the method returns.
        String docVersionID = latestVersion.getObjectID();

        // Save as a sub version
        try {
            DocSubVersionStorageDB subVersionDB = new DocSubVersionStorageDB();
            // The existence check is scoped to this user, so another user's sub-version for the
            // same version and perspective reads as absent.
            boolean existSubVersion = subVersionDB.isDocSubVersionPerspectiveBlobExist(ctx, docVersionID, "00001_0000000002", userID, false);

            try {
                // The stream is closed by try-with-resources before the finally below deletes the
                // file, so the delete never runs while the file is still open.
                try (InputStream docVersionFileInputStream = dataDoc.openInputStream()) {
                    if (existSubVersion) {
                        subVersionDB.updateSubVersion(ctx, docVersionID, "00001_0000000002", docVersionFileInputStream, comment);
                    } else {
                        // When this user has no sub-version, any rows left for the version and
                        // perspective are removed first, so the new insert does not sit alongside
                        // them.
                        subVersionDB.destroyByVersionIDPerspectiveID(ctx, docVersionID, "00001_0000000002");
                        String subStoreID = ctx.getIdGenerator().getNextDocSubVersionStoreIndex(ctx.getSiteID());
                        subVersionDB.insertDocSubVersion(ctx, subStoreID, docVersionID, "00001_0000000002", userID, docVersionFileInputStream, comment);
                    }
                }
            } finally {
                // The uploaded data file is deleted whether the store succeeds or throws.
                dataDoc.delete(ctx);
            }
            return docVersionID;
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "ProjectMgrDB::saveSubVersion", ex);
            throw ex;
        }
    }

    /**
     * Look up design type[logicall design type]
     *
     * @param ctx
     * @param dataFile
     * @param ardPlugin
     * @return the design type, -1 if there is no work file
     * @throws FileDoesNotExistException
     * @throws CadXException
     * @throws IOException
     */
    protected long getDesignType(AppContext ctx, RemoteFile dataFile, ARDPlugin ardPlugin) throws FileDoesNotExistException, CadXException, IOException {
        // -1 means dataFile has no work file and the plugin was not asked.
        long realDesType = -1L;
        ReadOnlyTempFile workingFile = null;
        try {
            workingFile = dataFile.getWorkFile();
            if (workingFile != null) {
                realDesType = ardPlugin.getDesignType(ctx, workingFile);
            }
        } catch (FileDoesNotExistException | CadXException | IOException ex) {
            throw ex;
        } finally {
            // The temporary work file is deleted even when the plugin lookup throws.
            if (null != workingFile) {
                workingFile.delete();
            }
        }
        return realDesType;
    }

    private String getDocType(AppContext ctx, RemoteFile dataFile, String docTypeID) {
        DocTypePlugin plugin = DocTypeListDB.getDocTypePlugin(docTypeID);
        // Only the plugin with this exact name (compared ignoring case) can change the doc type;
        // any other or missing plugin returns docTypeID unchanged.
        if (null != plugin && plugin.getPluginName().equalsIgnoreCase("ArtiosCAD ARD plugin")) {
            if (dataFile.getExtensionWithDot().equalsIgnoreCase(".ard")
                    || dataFile.getExtensionWithDot().equalsIgnoreCase(".acd")) {
                // ARD/ACD files keep the given doc type
            } else {
                // Ask Cad-X for the design type and choose the doc type from it
                try {
                    // Design type 3 selects the first doc type ID, and any other value, including
                    // -1 for no work file, selects the second.
                    long realDesName = getDesignType(ctx, dataFile, (ARDPlugin) plugin);
                    if (realDesName == 3L) {
                        docTypeID = "00001_0000000002";
                    } else {
                        docTypeID = "00001_0000000001";
                    }
                } catch (Exception e) {
                    // If the lookup fails, it is logged and the caller's docTypeID is returned
                    // unchanged.
                    _logger.logp(Level.WARNING, "ProjectDocMgrDB", "loadProjectsUsingDocument", "Failed to get design type from Cad-X", e);
                }
            }
        }
        return docTypeID;
    }

    /**
     * pm user id list: one or more if it's group-pm.
     *
     * @param ctx
     * @param project
     * @return user lists can manage
     * @throws SQLException
     * @throws Exception
     */
    public Vector<String> getPMUserIDs(AppContext ctx, Project project) throws SQLException, Exception {
        // An unloaded project gives an empty list.
        Vector<String> returnList = new Vector<>();

        if (project.isLoaded()) {
            if (project.isGroupPM()) {
                GroupDB groupDB = new GroupDB();
                Vector<UserInGroup> uigList = new Vector<>();
                // For a group PM, group members are narrowed to those loaded as project managers,
                // so a member without that role is left out. If either load fails, the list stays
                // empty.
                if (groupDB.loadUserList(ctx, project.getManagerID(), uigList, null, false)) {
                    Vector<String> userMemberIDs = UserInGroup.getUserIDsFromVector(uigList);
                    UserDB userDB = new UserDB();
                    Vector<User> pmUsers = new Vector<>(userMemberIDs.size());
                    if (userDB.loadProjectManagersForUserIDList(ctx, userMemberIDs, pmUsers)) {
                        userMemberIDs.clear();
                        userMemberIDs = User.getUserIDsFromVector(pmUsers);
                        if (!VectorUtils.isEmptyOrNull(userMemberIDs)) {
                            returnList.addAll(userMemberIDs);
                        }
                    }
                }
            } else {
                // A user PM's manager ID is added without checking the project-manager role,
                // unlike the group branch.
                returnList.add(project.getManagerID());
            }
        }
        return returnList;
    }

    /**
     * This method returns the List of pairs (Document Version ID - Stage ID) the specified role Group with ongoing approval at the
     * specified project. With the legacy loading feature flag on, the legacy loader is used.
     *
     * @param ctx the application context
     * @param projectID  the ID of the Project to analyze
     * @param roleGroupID the ID of the Role Group to analyze
     * @return the List of (Document Version ID - Stage ID) Pairs
     * @throws SQLException in the case of a lower level JDBC exception
     */
    public Vector<Pair<String, String>> getOngoingProjectDocApprovalStagesForRole(AppContext ctx, String projectID, String roleGroupID) throws SQLException {
        // With the legacy flag on, the legacy loader handles the call and the argument checks
        // below do not apply.
        if (FeatureFlag.WC_LEGACY_MY_WORK_LOADING.value()) {
            return LegacyApprovalTodoLoader.getOngoingProjectDocApprovalStagesForRoleOld(ctx, projectID, roleGroupID);
        } else {
            if (!StringUtils.checkForValue(projectID)) {
                throw new IllegalArgumentException("The Project ID parameter is invalid.");
            }
            if (!StringUtils.checkForValue(roleGroupID)) {
                throw new IllegalArgumentException("The Role Group ID parameter is invalid.");
            }
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            // DISTINCT collapses duplicate to-do rows, so each (version, stage) pair appears once.
            formatter.setDistinct(true);
            formatter.addResultField("User_ToDo_List.Doc_Version_ID", "Doc_Version_ID");
            formatter.addResultField("docVersion_approval_info.Stage_ID", "Stage_ID");

            formatter.setView("User_ToDo_List");
            // The join matches on both project and document version, so approval info for the same
            // version under another project is not picked up.
            formatter.addJoin("docVersion_approval_info",
                    "docVersion_approval_info",
                    (short) 0,
                    Arrays.asList(
                            new Pair<>("User_ToDo_List.Project_ID", "docVersion_approval_info.Project_ID"),
                            new Pair<>("User_ToDo_List.Doc_Version_ID", "docVersion_approval_info.DocVer_ID")
                    ));

            formatter.addBooleanWhereField(false, "User_ToDo_List.Deleted");
            formatter.addBooleanWhereField(false, "docVersion_approval_info.Deleted");

            formatter.addIdWhereField(projectID, "User_ToDo_List.Project_ID");
            formatter.addIdWhereField(roleGroupID, "User_ToDo_List.Group_ID");

            try (Statement s = ctx.getConnection().createStatement();
                 ResultSet rs = s.executeQuery(formatter.getStatement())) {
                Vector<Pair<String, String>> resultData = new Vector<>();
                while (rs.next()) {
                    String docVersionID = JdbcUtility.getID(rs, "Doc_Version_ID");
                    String appStageID = JdbcUtility.getID(rs, "Stage_ID");
                    // Pairs with a blank version or stage ID are dropped.
                    if (StringUtils.checkForValue(docVersionID) && StringUtils.checkForValue(appStageID)) {
                        resultData.add(new Pair<>(docVersionID, appStageID));
                    }
                }
                return resultData;
            }
        }
    }

/*
 * Database access for projects: activity status, Lucene and ROMD regeneration, role assignment
 * lookups and project lists. Each query method creates its own statement and closes it in a
 * finally block.
 */

	/**
	 * Returns true if the supplied project is active, according to the custom
	 * project statuses. The statuses are reloaded from the database when the
	 * supplied map is null, empty or does not contain the project's status.
	 * 
	 * @param ctx
	 *            database connection context
	 * @param project
	 *            the project
	 * @param projectStatusMap
	 *            the custom project statuses map
	 * 
	 * @return true if the project is active, 
	 *         false otherwise
	 * @throws SQLException
	 * @throws Exception
	 */
	public static boolean isProjectActive(AppContext ctx, Project project, Map<String, CustomProjectStatus> projectStatusMap) throws SQLException {
		
		// reload if needed
		if(projectStatusMap == null || projectStatusMap.isEmpty() || ! projectStatusMap.containsKey(project.getStatusID())) {
			// The reloaded map only replaces the local parameter; the caller's map is left
			// unchanged. A caller that keeps passing a map lacking this status therefore triggers
			// a reload on every call.
			ProjectStatusesDB projStatusDB = new ProjectStatusesDB();
			projectStatusMap = projStatusDB.getCustomProjectStatuses(ctx);
		}
				
		return project.isProjectStatusActive(projectStatusMap);

	}





	/**
	 * This operation is to be called after a manual update of a ContentProxy to update the lucene.xml.
	 */
	public boolean updateLucene(AppContext ctx, String docversionId) throws SQLException, IllegalArgumentException, Exception {

		_logger.entering("ProjectMgrDB", "updateLucene");

		// check the parameters
		if (null == ctx) {
			throw new IllegalArgumentException("The context parameter is invalid. It cannot be null.");
		}
		
		if (null == docversionId) {
			throw new IllegalArgumentException("The docversion id parameter is invalid. It cannot be null.");
		}
		docversionId = docversionId.trim();
		// Surrounding whitespace is accepted, but the trimmed ID must be exactly 16 characters.
		if (16 != docversionId.length()) {
			throw new IllegalArgumentException("The docversion id parameter is invalid. It has an invalid size.");
		}

		DocVersion version = new DocVersion();
		DocVersionDB docVerDB = new DocVersionDB();
		Document doc = new Document();
		DocumentDB docDB = new DocumentDB();
		// initialize the file generator, used in the below try block
		PerspectiveFileGenerator perspFileGen = null;
		
		try {
			// load the doc version and its document
			if (!docVerDB.load(ctx, docversionId, version) || !docDB.load(ctx, version.getDocumentID(), doc)) {
				String errMsg = "document being loaded does not exist";
				_logger.logp(Level.SEVERE, "ProjectMgrDB", "updateLucene", errMsg);
				throw new ObjectDoesNotExistException(errMsg);
			}

			// check that the doc version type is one of the supported ones
			DocTypePlugin plugin = null;
	
			// test doc type
			if (version.getDocTypeID().equalsIgnoreCase("00001_0000000001")
					|| version.getDocTypeID().equalsIgnoreCase("00001_0000000020")) {
				// Doc type IDs are matched case-insensitively here. Any unsupported type throws
				// before the generator exists, so the finally block has nothing to clean up.
				plugin = new ARDPlugin();
	
			} else if (version.getDocTypeID().equalsIgnoreCase("00001_0000000002")) {
				plugin = new MFGPlugin();
	
			} else {
				throw new IllegalArgumentException("The document type is not supported.");
			}
			
			// create the doc type generator & call the generate lucene operations
			perspFileGen = new PerspectiveFileGenerator(ctx, plugin, doc, version, null);
			perspFileGen.generateLucene();
			
			
		} finally {
			// always clean up the working environment, but only if the file generator was created.
			if(perspFileGen != null) {
				perspFileGen.cleanWorkingEnv();
			}
		}		


		_logger.exiting("ProjectMgrDB", "updateLucene");
		// This method never returns false; every failure surfaces as an exception.
		return true;
	}
	
	
	/**
	 * Method that regenerates the ROMD and Lucene information for a document version.
	 * @param ctx a database connection
	 * @param docVersion the Object of the Document Version the ROMD and Lucene have to be regenerated for
	 * @param migrationGUID the migration ID for the account
	 * @return true when successful, false when the document type is not supported
	 * @throws SQLException
	 * @throws IllegalArgumentException
	 * @throws Exception
	 */
	public boolean updateROMD(AppContext ctx, DocVersion docVersion, String migrationGUID) throws SQLException, IllegalArgumentException, Exception {
		
		if (null == ctx) {
			throw new IllegalArgumentException("The context parameter is invalid. It cannot be null.");
		}			
		
		if (null == docVersion) {
			throw new IllegalArgumentException("The docVersion id parameter is invalid. It cannot be null.");
		}			
		
		String documentID = docVersion.getDocumentID();
		DocVersion latestVersion = docVersion;
		Document doc = new Document();  
		
		DocumentDB docDB = new DocumentDB();		
		
			// A missing document throws rather than returning false, which is reserved for
			// unsupported types.
			if ( ! docDB.load( ctx, documentID, doc ) ) {



				String errMsg = "document being loaded does not exist";
				_logger.logp( Level.SEVERE, "ProjectMgrDB", "updateROMD", errMsg );
				throw new ObjectDoesNotExistException( errMsg );
			}
			// initialize the file generator, used in the below try block
			PerspectiveFileGenerator pfg = null;
			
			try {
				// check that the doc version type is one of the supported ones
				DocTypePlugin plugin = null;
		
				// test doc type
				if( latestVersion.getDocTypeID().equals( "00001_0000000002" )) {
		
					// Unlike updateLucene, the doc type IDs are compared case-sensitively here,
					// and fewer types are accepted. The migration GUID is set on the plugin before
					// the generator is built.
					plugin = new MFGPlugin();
					((MFGPlugin)plugin).setROMDMigrationGUID(migrationGUID);
		
				} else if( latestVersion.getDocTypeID().equals( "00001_0000000001" )) {
					plugin = new ARDPlugin();
					((ARDPlugin)plugin).setROMDMigrationGUID(migrationGUID);
		
				} else {
					// document type not supported
					_logger.logp( Level.INFO, "ProjectMgrDB", "updateROMD", "Document type not supported. Exit" );
					// An unsupported type returns false instead of throwing. The generator has not
					// been created at this point, so no cleanup runs.
					return false;
				}
		
				// latestVersion is the same object as docVersion and is only used for the type
				// check above.
				pfg = new PerspectiveFileGenerator( ctx, plugin, doc, docVersion, null );
				pfg.generateROMD();			
					
				//Once ROMD has been created, generate lucene
				pfg.generateLucene();					

		} finally {
			// always clean up the temp directory and its content after ROMD was generated, to not make a
			// mess of the temp folder. But only if the file generator was created.
			if(pfg != null) {
				pfg.cleanWorkingEnv();
			}
		}
		

		_logger.exiting("ProjectMgrDB", "updateROMD");
		return true;		
	}
	
	
	/**
	 * Returns the list of IDs for the users & groups assigned to a project role. The group IDs are prefixed 
	 * with 'G' and the user IDs with 'U' so that the caller can easily identify them.
	 * The group IDs come first in the returned list, followed by the user IDs.
	 * NOTE: Clients should prefer to use loadRoleAssignmentDataView if they need the data.
	 */
	public Vector<String> loadMemberIDsAssignedToProjectRole(AppContext ctx, String projectID, String roleGroupID) throws SQLException, Exception {
	
		Vector<String> groupMemberIDs;
		Vector<String> userMemberIDs;
			
		Vector<String> IDsList = new Vector<String>();

		// list holding the group member IDs
		groupMemberIDs = new Vector<String>();
		
		// list holding the user member IDs
		userMemberIDs = new Vector<String>();

		// first load the groups assigned directly to the role
		ProjectGroupMemberMgrDB groupMemberMgrDB = new ProjectGroupMemberMgrDB();
		
		// the loaded group IDs are prefixed with 'G'
		if( groupMemberMgrDB.getProjectGroupIDsAssignedToRole( ctx, projectID, roleGroupID , groupMemberIDs ) ) {
			// The G prefix is applied only when the group load reports success.
			groupMemberIDs = VectorUtils.prefixIDsList(groupMemberIDs, "G");				 
		}
		
		// Load the users assigned to the project role usergroup
		ProjectUserMemberMgrDB userMemberMgrDB = new ProjectUserMemberMgrDB();	
		// The return value is ignored; userMemberIDs stays empty when nothing is found.
		userMemberMgrDB.getProjectUserIDsAssignedToRole( ctx, projectID, roleGroupID, userMemberIDs, false );	
		
		// Prefix the user IDs with a U in order to be easily distinguished from the Group IDs
		if( !VectorUtils.isEmptyOrNull( userMemberIDs ) ){
			userMemberIDs = VectorUtils.prefixIDsList( userMemberIDs, "U" );
		}
		
		// Groups are added before users, as the method contract promises.
		if( !VectorUtils.isEmptyOrNull( groupMemberIDs ) ){
			IDsList.addAll( groupMemberIDs );
		}
		
		if( !VectorUtils.isEmptyOrNull( userMemberIDs ) ) {
			IDsList.addAll( userMemberIDs );
		}				
					
		return IDsList;
	}
	
	
	/**
	 * Returns the list of users assigned to a project role. This will include the direct role assignment users
	 * as well as the group member users.
	 * 
	 * If explodeGroupAssigneesFully is true, the member users of the assigned groups are returned, alongside the users
	 * directly assigned to the role.
	 * If false, the member users of the directly assigned groups and the user representatives are returned
	 * alongside the users directly assigned to the role.
	 * 
	 * The returned results will not have duplicate users or group members 
	 */
	public Vector<String> getUserIDsAssignedToProjectRole( AppContext ctx, String projectID, String roleGroupID
			, boolean explodeGroupAssigneesFully ) throws SQLException, Exception {

		Vector<String> userIDsList = new Vector<>();

		GroupMgrDB groupMgrDB = new GroupMgrDB();
		ProjectUserMemberMgrDB projUserMemberMgrDB = new ProjectUserMemberMgrDB();
		ProjectGroupMemberMgrDB projGroupMemberMgrDB = new ProjectGroupMemberMgrDB();

		//First List - we get all the user assignees for the inserted projectID and roleGroup ID
		Vector<String> assigneeUserIDsList = new Vector<>();
		// The return value is ignored; the list stays empty when the role has no direct user
		// assignees.
		projUserMemberMgrDB.getProjectUserIDsAssignedToRole( ctx, projectID, roleGroupID, assigneeUserIDsList, false );

		//Second List - we get the group assignees of the role for all the group relationships for the role
		Vector<String> projectGroupRoleAssignedGroupIDs = new Vector<>();

		//Third list - we add to this list all the userIDs belonging to the group members of the assignedGroups		
		Vector<String> projectGroupRoleAssigneeUserMemberUserIDs = new Vector<>();

		projGroupMemberMgrDB.getProjectGroupIDsAssignedToRole( ctx, projectID, roleGroupID, projectGroupRoleAssignedGroupIDs );

		// If there are project group assigned groups, get them -used later to find the users in the groups.
		if( !VectorUtils.isEmptyOrNull( projectGroupRoleAssignedGroupIDs ) ){

			// Without full explosion, only the directly assigned groups are expanded to their
			// members. The user representatives are loaded separately and placed after them.
			if( !explodeGroupAssigneesFully ) {
				Vector<String> projectGroupAssignedUserRepresentativeUserIDs = new Vector<>();
				projGroupMemberMgrDB.getProjectUserAssigneeIDsForGroupAssignedToRole( ctx, projectID , roleGroupID 
						, projectGroupAssignedUserRepresentativeUserIDs ); 


				//<Note> In here we know that we have project group assignments
				// - as projectGroupRoleAssignedGroupIDs is not null and not empty vector
				//Load all the group members 
				projectGroupRoleAssignedGroupIDs =  ProjectGroupMemberMgrDB.returnOnlyDirectGroupRoleAssignmentGroupIDs( 
						projectGroupRoleAssignedGroupIDs );
				groupMgrDB.loadUserMemberIDsForGroupsList(ctx, projectGroupRoleAssignedGroupIDs ,projectGroupRoleAssigneeUserMemberUserIDs, false );

				//The users having a group user representative belonging to the ProjectRole group assigned groups,
				//should be at the last of the list
				projectGroupRoleAssigneeUserMemberUserIDs.removeAll( projectGroupAssignedUserRepresentativeUserIDs );
				projectGroupRoleAssigneeUserMemberUserIDs.addAll( projectGroupAssignedUserRepresentativeUserIDs );   					

			} else {
				//we get the group Ids from the assigned groups (without their user representatives)
				projectGroupRoleAssignedGroupIDs =  ProjectGroupMemberMgrDB.returnGroupIDsFromExtendedRoleAssignmentGroupsList( 
						projectGroupRoleAssignedGroupIDs );
				groupMgrDB.loadUserMemberIDsForGroupsList(ctx, projectGroupRoleAssignedGroupIDs ,projectGroupRoleAssigneeUserMemberUserIDs, false );
			}
		}


		if ( !VectorUtils.isEmptyOrNull( assigneeUserIDsList ) ){
			userIDsList.addAll( assigneeUserIDsList );
		}	

		if ( !VectorUtils.isEmptyOrNull( projectGroupRoleAssigneeUserMemberUserIDs) ){
			// Removing and then re-adding the group member IDs leaves one copy of each overlapping
			// ID, at the group members' position. Direct [u1, u2] and group members [u2, u3] give
			// [u1, u2, u3].
			userIDsList.removeAll( projectGroupRoleAssigneeUserMemberUserIDs );
			userIDsList.addAll( projectGroupRoleAssigneeUserMemberUserIDs );
		}

		return userIDsList;
	}	

	
	/**
	 * Returns a maximum of <code>maxRowsToReturn</code> projects from the database that have the provided
	 * manager, and where the group pm value is as requested. Templates and deleted projects are excluded.
	 * 
	 * @param ctx
	 *            a database connection
	 * @param managerID
	 *            the ID of the manager of the project
	 * @param groupPM
	 *            whether to load the projects with the group pm flag set or not set
	 * @param maxRowsToReturn
	 *            the maximum number of rows to return
	 * 
	 * @return a Pair of the total number of rows and a Vector of loaded projects, ordered by the project name,
	 * or null if no project was found.
	 * @throws SQLException
	 */
	public Pair<Integer, Vector<Project>> loadProjectsByManager( AppContext ctx, String managerID, boolean groupPM, int maxRowsToReturn ) throws SQLException{

		String TOTALPROJECTS = "TotRows";

		String statementString = "";
		Statement s = null;
		ResultSet rs = null;

		int totalNrProjects=0;

		try{			
			
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("Projects");
			formatter.addIdWhereField(managerID, "Manager_Id", (short) 1);
			
			if(groupPM){
				// The group pm flag is filtered as the integer 1 or 0.
				formatter.addIntWhereField(1, "Group_PM", (short) 1, (short) -1);
			} else {
				formatter.addIntWhereField(0, "Group_PM", (short) 1, (short) -1);
			}
			
			// all the other filters are independent of the table
			formatter.addBooleanWhereField(false, "IsTemplate");
			formatter.addBooleanWhereField(false, "Deleted");
			
			// this is the statement again, but we need to extract the "from" part out of it
			String statement = formatter.getStatement();
			// Only the part of the formatter's statement after FROM is reused, so that statement
			// must contain an upper-case FROM. The + 4 skips the keyword and keeps the view and
			// the WHERE filters built above.
			int fromIndex = statement.indexOf("FROM");
			String subSelect = statement.substring(fromIndex + 4);
			

			StringBuilder bldr = new StringBuilder();
			bldr.append("WITH cols AS (SELECT id, ProjectName, description, modified_date,Created_date ");
			// Both numberings sort by the upper-cased name with the id as tie-breaker, one
			// ascending and one descending, so each is the exact mirror of the other. Without the
			// id, rows with equal names could get numbers that break the sum below.
			bldr.append(", ROW_NUMBER() OVER(ORDER BY  UPPER(ProjectName), id) AS seq, ");
			bldr.append("ROW_NUMBER() OVER(ORDER BY  UPPER(ProjectName) DESC, id DESC) AS totrows FROM  ");
			bldr.append(subSelect);		

			bldr.append(" ) ");

			// For every row, totrows + seq - 1 equals the number of matching rows. With 5 matches,
			// row 1 has seq 1 and totrows 5, and row 3 has seq 3 and totrows 3; both give 5. The
			// total is therefore right even though only the first page of rows is returned.
			bldr.append("SELECT ID , ProjectName,description, modified_date,Created_date, totrows + seq -1 as  ");
			bldr.append(TOTALPROJECTS + " ");
			bldr.append("FROM cols WHERE seq <  ");
			// the number of rows is incremented by one so that at most maxRowsToReturn rows are returned.
			bldr.append(maxRowsToReturn + 1); 
			bldr.append(" ORDER BY seq");
			

			statementString = bldr.toString();
						
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			

			Project project = null;
			Vector<Project> projects = new Vector<Project>();
			
			while(rs.next()) {
				if(totalNrProjects == 0) {
					// only extract the total once; it is the result of the window functions
					// applied in the query and holds the total number of matching rows
					totalNrProjects = JdbcUtility.getInt(rs, TOTALPROJECTS);
				}
				
				project = new Project();
				project.setObjectID(JdbcUtility.getString( rs, "ID" ));
				project.setName(JdbcUtility.getString(rs,"ProjectName"));
				project.setDescription(JdbcUtility.getString(rs,"Description"));
				project.setCreatedDate(rs.getTimestamp("Created_Date"));
				project.setModifiedDate(rs.getTimestamp("Modified_date"));
				
				project.successfulUpdate();
				
				projects.addElement(project);
			}
			
			// The vector is never null here. When no row matches, the method returns null rather
			// than an empty pair, so callers must check for null.
			if (projects!=null && projects.size()>0){
				return new Pair<Integer, Vector<Project>>(totalNrProjects , projects);
			}
			
		} catch( SQLException ex ) {
			_logger.logp( Level.SEVERE, "ProjectMgrDB", "loadProjectFolderList", statementString, ex );
			throw ex;
		} catch (RuntimeException ex ) {
			_logger.logp( Level.SEVERE, "ProjectMgrDB", "loadProjectFolderList", statementString, ex );
			throw ex;
		} finally {
			// Close failures are logged and not rethrown, so they never hide the result or the
			// original exception.
			try {
				if ( rs != null) {
					rs.close();
				}
				if ( s != null ) {
					s.close();
				}
			} catch ( SQLException x ) {
				_logger.logp( Level.SEVERE, "ProjectMgrDB", "loadProjectFolderList", statementString, x );
			}
		}
		return null;

	}
	
	/**
	 * Loads the IDs and names of the non-template, non-deleted projects, ordered by name,
	 * optionally filtered by the project name.
	 * 
	 * @param ctx a database connection
	 * @param projectNameFilter the project name filter, or null for no filter
	 * @param maxCount the maximum number of results
	 * @return a vector of (id, name) pairs
	 * @throws SQLException 
	 */
	public Vector<Pair<String, String>> loadProjectNameIDList(AppContext ctx, String projectNameFilter, int maxCount) throws SQLException {

		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		Vector<Pair<String, String>> retval = new Vector<Pair<String,String>>();

		try{			
			
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("Projects");
			// The order of these result fields matters, because the rows are read by column index
			// 1 and 2 below.
			formatter.addResultField("Id");
			formatter.addResultField("ProjectName");

			if(projectNameFilter != null) {
				formatter.addStringWhereField(projectNameFilter, "ProjectName", 
												(short) 10, (short) 4);
			}
			
			// all the other filters are independent of the table
			formatter.addBooleanWhereField(false, "IsTemplate");
			formatter.addOrderByField("ProjectName", (short) 4);
			formatter.addNotDeletedWhereField();
			
			formatter.specifyResultCountLimit(maxCount);
			
			statementString = formatter.getStatement();
						
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			
			while(rs.next()) {
				// get 1 --> id and 2 ---> name
				retval.add(new Pair<String, String>(rs.getString(1), rs.getString(2)));
			}
			
			// An empty vector, never null, is returned when nothing matches.
			return retval;
			
	
		} catch( SQLException ex ) {
			_logger.logp( Level.SEVERE, "ProjectMgrDB", "loadProjectNameIDList", statementString, ex );
			throw ex;			
		} finally {
			try {
				if ( rs != null) {
					rs.close();
				}
				if ( s != null ) {
					s.close();
				}
			} catch ( SQLException x ) {
			}
		}
		
	}

	/**
	 * Checks whether a user is assigned to the role of the project, either directly, as user
	 * representative of an assigned group or as member of an assigned group.
	 * 
	 * @param ctx a database connection
	 * @param project the project
	 * @param userID the user ID
	 * @param groupID a group ID; when it has the ID format, direct user assignments are skipped
	 * @param role the role group
	 * @return true if the user is assigned to the role, false otherwise
	 * @throws SQLException 
	 */
	public boolean userIsAssignedToRole(AppContext ctx, Project project, String userID, String groupID, Group role) throws SQLException {
		boolean retval = false;
		RoleAssignmentDataView result = new RoleAssignmentDataView(role, project);
		// The result is false when no assignment data could be loaded for the project and role.
		if(loadRoleAssignmentDataView(ctx, project.getObjectID(), role.getObjectID(), result)) {
			Vector<User> users = result.getAssignedUsers();
			
			// if we are directly assigned to the role, we are a go! Note - Skip this step if
			// the id passed in is actually a group ID - then it cannot be assigned directly
			if(!VectorUtils.isEmptyOrNull(users) && !IdGenerator.isIDFormat(groupID)) {
				for(User user : users) {
					if(user.getObjectID().equals(userID)) {
						return true;
					}
				}
			}
			
			// now comes the difficult part - there may be indirect assignment to the role
			// through group assignment. Need to check two cases: the user representative of the group,
			// and the case where the user is in the group that is assigned to the role.
			Vector<RoleAssignmentDataView.GroupRoleAssignmentView> groups = result.getAssignedGroupRoleAssignmentViews();
			if ( !VectorUtils.isEmptyOrNull( groups ) ) {
				GroupDB groupDB = new GroupDB();
				for( RoleAssignmentDataView.GroupRoleAssignmentView groupRoleAssignmentView : groups ){
					// The group's representative is checked before membership, because
					// isUserGroupMember costs one query per assigned group.
					User user = groupRoleAssignmentView.getUserAssignee();
					if( user != null && user.getObjectID().equals( userID ) ){
						return true;		
					}

					// we must check to see if we are in the group that is assigned to the role.
					if (groupDB.isUserGroupMember(ctx, groupRoleAssignmentView.getGroup().getObjectID(), userID)) {
						return true;
					}	
				}
			}
		}
		
		return retval;
	}
	
	/**
	 * Checks if a group has been assigned to the role or not.
	 * @param ctx
	 * @param project
	 * @param groupID
	 * @param role
	 * @return true if the group is assigned to the role, false otherwise
	 * @throws SQLException
	 */
	public boolean groupIsAssignedToRole(AppContext ctx, Project project, String groupID, Group role) throws SQLException {
		boolean retVal = false;
		RoleAssignmentDataView result = new RoleAssignmentDataView(role, project);
		if(loadRoleAssignmentDataView(ctx, project.getObjectID(), role.getObjectID(), result)) {
			Vector<RoleAssignmentDataView.GroupRoleAssignmentView> groups = result.getAssignedGroupRoleAssignmentViews();
			if (CollectionUtils.checkForValue(groups)) {
				for (RoleAssignmentDataView.GroupRoleAssignmentView groupRoleAssignmentView : groups) {
					// Only group IDs are compared, with exact equality; user representatives play
					// no part here.
					if (groupRoleAssignmentView.getGroup().getObjectID().equals(groupID)) {
						return true;
					}
				}
			}
		}
		return retVal;
	}
	
	/**
	 * Loads role assignment data for the provided project and role, using the Project_Role_AssignmentsQ.
	 * The Result parameter must have been constructed from project and role before calling this method.
	 * 
	 * Note on results: 
	 * 
	 * The following assignments will be made based on assignment type.
	 * "U" --> added as a user role assignee
	 * "G" --> added as a group assignee, with the U_Id user as user representative if there is one
	 * 
	 * 
	 * @param ctx
	 *            a database connection
	 * @param projectID
	 *            the project ID
	 * @param roleGroupID
	 *            the role group ID
	 * @param result - object that holds the users and groups for the specified role
	 * @return true if project role assignment data was found, false otherwise
	 */
	public boolean loadRoleAssignmentDataView(AppContext ctx, String projectID, String roleGroupID, RoleAssignmentDataView result) throws SQLException {

		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		boolean retval = false;

		try {
			
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			
			formatter.setView("Project_Role_AssignmentsQ");
			
			formatter.addIdWhereField(projectID, "P_Id", (short) 1);
			formatter.addIdWhereField(roleGroupID, "RG_Id", (short) 1);
			

			statementString = formatter.getStatement();
						
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			// it is ok to run this on an existing data view - the clear only 
			// removes the assignments
			result.clearAssignmentsOnly();
			UserDB userDB = new UserDB();			// user DB class, to load the user properties
			GroupDB groupDB = new GroupDB();		// group DB class, to load the group properties
			
			while (rs.next()) {
				String roleAssignmentType = JdbcUtility.getString( rs, "RG_Assignment_Type" );
				// Rows with a null assignment type, or a type other than U or G, are ignored.
				if(roleAssignmentType != null) {
					if (roleAssignmentType.equalsIgnoreCase("U")) {
						// it is a direct user assignment
						User curUserAssignee = new User();
						// retval is reassigned on each loaded row, so the return value is the
						// result of the last load performed. An empty result set gives false.
						if(retval = userDB.loadDataFromView( rs, curUserAssignee )) {
							result.addAssignedUser(curUserAssignee);
						}
					} else if (roleAssignmentType.equalsIgnoreCase("G")) {
						// it is group assignment, possibly with a direct user 
						// representative held in the U_Id field.
						User curUserRepresentative = new User();
						Group curGroupAssignee = new Group();
						
						String userRepresentativeID = JdbcUtility.getString( rs, "U_Id" );
						if (StringUtils.checkForValue(userRepresentativeID)) {
							retval = userDB.loadDataFromView( rs, curUserRepresentative );
						}
						retval = groupDB.loadDataFromView( rs, curGroupAssignee );
						
						// no user representative was loaded
						if( !curUserRepresentative.isLoaded() ) {
							curUserRepresentative = null;
						}
						
						result.addAssignedGroup(curGroupAssignee, curUserRepresentative);
					}					
				}
			}
			
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, statementString, ex);
			throw ex;

		} catch (Exception ex) {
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
			} catch (SQLException x) {
			}
		}

		return retval;
	}
	
	/**
	 * 
	 * Loads role assignment data for the provided projects and roles, using the Project_Role_AssignmentsQ.
	 * Each key must contain an actual project ID and role group ID to work.
	 * In case a data view already has assignments, the loaded ones will be added to them.
	 * 
	 * Note on results: 
	 * 
	 * The following assignments will be made based on assignment type.
	 * "U" --> added as a user role assignee
	 * "G" --> added as a group assignee, with the U_Id user as user representative if there is one
	 * 
	 * 
	 * @param ctx
	 *            a database connection
	 * @param roleAssignmentsMap
	 *            map of (project ID, role group ID) pairs to the data views that receive the assignments
	 * @return true if project role assignment data was found, false otherwise
	 */
	public boolean loadRoleAssignmentDataView(AppContext ctx, HashMap<Pair<String, String>, RoleAssignmentDataView> roleAssignmentsMap) throws SQLException{

		String statementString = "";
		Statement s = null;
		ResultSet rs = null;		
		boolean retval = false;		

		try {
			
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();					
			
			formatter.setView("Project_Role_AssignmentsQ");
			
			// The query is restricted to the map's (project ID, role group ID) keys. The lookups
			// below expect each returned row's pair to be one of those keys.
			formatter.addIdTupleSetWhereField(roleAssignmentsMap.keySet(), "P_Id"
					, "RG_Id");
			

			statementString = formatter.getStatement();
						

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			UserDB userDB = new UserDB();			// user DB class, to load the user properties
			GroupDB groupDB = new GroupDB();		// group DB class, to load the group properties
			
			
			// Nothing is cleared here, so loaded assignments are appended to whatever the views
			// already hold.
			while (rs.next()) {
				String roleAssignmentType = JdbcUtility.getString( rs, "RG_Assignment_Type" );
				if(roleAssignmentType != null) {					
					
					String projectID = JdbcUtility.getID( rs, "P_Id" );
					String roleID = JdbcUtility.getID( rs, "RG_Id" );
					Pair<String, String> key = new Pair<String, String>( projectID, roleID);
					
					if (roleAssignmentType.equalsIgnoreCase("U")) {
						// it is a direct user assignment
						User curUserAssignee = new User();
						if(retval = userDB.loadDataFromView( rs, curUserAssignee )) {
							roleAssignmentsMap.get(key).addAssignedUser(curUserAssignee);
						}
					} else if (roleAssignmentType.equalsIgnoreCase("G")) {
						// it is group assignment, possibly with a direct user 
						// representative held in the U_Id field.
						User curUserRepresentative = new User();
						Group curGroupAssignee = new Group();

						
						String userRepresentativeID = JdbcUtility.getString( rs, "U_Id" );
						if (StringUtils.checkForValue(userRepresentativeID)) {
							retval = userDB.loadDataFromView( rs, curUserRepresentative );
						}
						retval = groupDB.loadDataFromView( rs, curGroupAssignee );
						
						// no user representative was loaded
						if( !curUserRepresentative.isLoaded() ) {
							curUserRepresentative = null;
						}
						
						roleAssignmentsMap.get(key).addAssignedGroup(curGroupAssignee, curUserRepresentative);
					}					
				}
			}

			}
		catch (SQLException ex) {
			_logger.log(Level.SEVERE, statementString, ex);
			throw ex;

		} catch (Exception ex) {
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
			} catch (SQLException x) {
			}
		}

		return retval;

	}

/*
 * Project-level database operations covering member role lookup, applying text-content templates,
 * and restoring a soft-deleted project.
 */

	/**
	 * Collects the names of the project roles and groups that apply to the user in the project.
	 * These are roles given to the user directly, groups of the user that are project members, and
	 * roles given to those groups. Rows marked deleted in any joined table are left out. DISTINCT
	 * only removes duplicates within one query; whether the same name from two queries is kept
	 * twice depends on the collection passed in. SQL errors propagate; otherwise the result is
	 * always true.
	 */
	public boolean loadRolesAndGroupsOfProjectMember(AppContext ctx, String prjId, String userId, Collection<String> rolesAndGroups)
			throws SQLException
	{
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.setDistinct(true);
        formatter.addResultField("Groups.GroupName");
        formatter.setView("Groups");
        formatter.addJoin("Project_User_Members", "Project_User_Members", "Project_User_Members.Role_ID", "Groups.ID", (short)0);
        formatter.addIdWhereField(userId, "Project_User_Members.User_ID", (short)1);
        formatter.addIdWhereField(prjId, "Project_User_Members.Project_Id", (short)1);
        formatter.addBooleanWhereField(false, "Project_User_Members.Deleted");
        formatter.addBooleanWhereField(false, "Groups.Deleted");
        String userRolesList = formatter.getStatement();

        // The formatter is shared through ctx and holds the previous query. Each statement is read
        // into a string before clear() wipes the builder for the next one.
        formatter.clear();
        formatter.setDistinct(true);
        formatter.addResultField("Groups.GroupName");
        formatter.setView("Project_Group_Members");
        formatter.addJoin("Users_In_Group", "Users_In_Group", "Project_Group_Members.Group_ID", "Users_In_Group.Group_Id", (short)0);
        formatter.addJoin("Groups", "Groups", "Project_Group_Members.Group_ID", "Groups.ID", (short)0);
        formatter.addIdWhereField(userId, "Users_In_Group.User_Id", (short)1);
        formatter.addIdWhereField(prjId, "Project_Group_Members.Project_Id", (short)1);
        formatter.addBooleanWhereField(false, "Project_Group_Members.Deleted");
        formatter.addBooleanWhereField(false, "Groups.Deleted");
        formatter.addBooleanWhereField(false, "Users_In_Group.Deleted");
        String userGroupsList = formatter.getStatement();

        formatter.clear();
        formatter.setDistinct(true);
        formatter.addResultField("Groups.GroupName");
        formatter.setView("Project_Group_Members");
        formatter.addJoin("Users_In_Group", "Users_In_Group", "Project_Group_Members.Group_ID", "Users_In_Group.Group_Id", (short)0);
        // Same joins as the query above except that Groups is joined on Role_ID rather than
        // Group_ID, so this yields the roles given to the user's groups, not the group names.
        formatter.addJoin("Groups", "Groups", "Project_Group_Members.Role_ID", "Groups.ID", (short)0);
        formatter.addIdWhereField(userId, "Users_In_Group.User_Id", (short)1);
        formatter.addIdWhereField(prjId, "Project_Group_Members.Project_Id", (short)1);
        formatter.addBooleanWhereField(false, "Project_Group_Members.Deleted");
        formatter.addBooleanWhereField(false, "Groups.Deleted");
        formatter.addBooleanWhereField(false, "Users_In_Group.Deleted");
        String userGroupsRolesList = formatter.getStatement();

        // Roles of user
        try (Statement stmt = ctx.getConnection().createStatement();
             ResultSet rset = stmt.executeQuery(userRolesList))
        {
            while (rset.next()) {
                String role = JdbcUtility.getString(rset, "GroupName");
                rolesAndGroups.add(role);
            }
        }

        // User is member of a group which has rights
        try (Statement stmt = ctx.getConnection().createStatement();
             ResultSet rset = stmt.executeQuery(userGroupsList))
        {
            while (rset.next()) {
                String role = JdbcUtility.getString(rset, "GroupName");
                rolesAndGroups.add(role);
            }
        }

        // User is member of a group which has a role
        try (Statement stmt = ctx.getConnection().createStatement();
             ResultSet rset = stmt.executeQuery(userGroupsRolesList))
        {
            while (rset.next()) {
                String role = JdbcUtility.getString(rset, "GroupName");
                rolesAndGroups.add(role);
            }
        }

		return true;
	}

	/**
	 * Merges the template content into the source content and overwrites the source file with the
	 * result. The template file is only read. File and IO errors propagate, while a JAXBException
	 * is logged and swallowed.
	 */
	private void applyContentTemplate(
			RemoteFile sourcefilePath,
			RemoteFile templatefilePath,
			AppContext ctx,
			Pattern smartInheritWhiteListPattern)
					throws FileDoesNotExistException, IOException
	{
		// apply the template to the content and write the result back to the source file

		try (InputStream inStreamSourec = sourcefilePath.openInputStream();
		     InputStream inStreamTemplate = templatefilePath.openInputStream())
		{
			ContentWrapper sourceTextContentWrapper = new ContentWrapper(inStreamSourec);
			Content textContent = sourceTextContentWrapper.getContent();

			ContentWrapper templateTextContentWrapper = new ContentWrapper(inStreamTemplate);
			Content templateContent = templateTextContentWrapper.getContent();

			// This changes textContent in place, and that object is what gets written back.
			ContentUtil.applyContentTemplate(templateContent, textContent, null, smartInheritWhiteListPattern);


			ContentWrapper wrapper = new ContentWrapper(textContent);
			// The merged content is marshalled into memory before the source file is opened for
			// writing. A JAXBException therefore leaves the source file untouched instead of
			// truncated.
			ByteArrayOutputStream baos = wrapper.marshallContentObj();

			try (OutputStream outstream = sourcefilePath.openOutputStream())
			{
				IOUtils.write(baos.toByteArray(), outstream);
			}
		} catch (JAXBException ex)
		{
		    _logger.logp(Level.SEVERE, "ProjectMgrDB", "applyContentTemplate", ex.getMessage());
		}
	}

	/**
	 * Does nothing if the template id is null, if the template version does not load, or if it has
	 * no file. In those cases docfile is left unchanged.
	 */
	private void copyContentPropertiesFromTemplate(
							AppContext ctx,
							String /*docVersionId*/ textContentTemplateDocVersionId,
							RemoteFile docfile,
							Pattern smartInheritWhiteListPattern)
							throws FileDoesNotExistException, SQLException, IOException
	{
		if (null != textContentTemplateDocVersionId) {
			DocVersion templateDocVersion = new DocVersion();

			DocVersionMgrDB docVersionMgrDB = new DocVersionMgrDB();
			docVersionMgrDB.load(ctx, textContentTemplateDocVersionId, templateDocVersion);

			if (templateDocVersion.isLoaded())
			{
				// get the template file
				RemoteFile templateFile= ctx.fileAPI().getDocVersionFile(templateDocVersion);
				if (null != templateFile)
				{
					applyContentTemplate(docfile, templateFile, ctx, smartInheritWhiteListPattern);
				}
			}
		}
	}

	/**
	 * Clears the deleted flag on every row tied to the project, passing the same timestamp to each
	 * call. Children that are reached only through a join come before the table they join through,
	 * e.g. task discussions before PROJECT_WCTASKS and Doc_Version before Documents and
	 * Project_Docs. Names are reset only after all rows are restored.
	 */
	public void restoreProject(AppContext ctx, String prjId, Timestamp timestamp) throws SQLException, Exception
    {
        // project attributes
        BaseObjectDB.unmarkAsDeleted(ctx, "Project_Attributes", "Project_Id", prjId, timestamp);
        BaseObjectDB.unmarkAsDeleted(ctx, "Project_Characteristics", "Project_Id", prjId, timestamp);
        BaseObjectDB.unmarkAsDeleted(ctx, "Project_Folder", "Project_Id", prjId, timestamp);
        BaseObjectDB.unmarkAsDeleted(ctx, "Project_Group_Members", "Project_Id", prjId, timestamp);
        BaseObjectDB.unmarkAsDeleted(ctx, "Project_Group_Permissions", "Project_Id", prjId, timestamp);
        BaseObjectDB.unmarkAsDeleted(ctx, "Project_History", "Project_id", prjId, timestamp);
        BaseObjectDB.unmarkAsDeleted(ctx, "PROJECT_WORKFLOW", "PROJECT_ID", prjId, timestamp);
        BaseObjectDB.unmarkAsDeleted(ctx, "DOCTYPE_AUTONAMING", "Project_ID", prjId, timestamp);
        BaseObjectDB.unmarkAsDeleted(ctx, "Project_Statuses_List", "Project_Id", prjId, timestamp);
        BaseObjectDB.unmarkAsDeleted(ctx, "WC_Reports_Output_Setup", "Project_ID", prjId, timestamp);
        // This table is keyed by Template_Id, so the project id is matched against that column.
        BaseObjectDB.unmarkAsDeleted(ctx, "Template_Config_Setup", "Template_Id", prjId, timestamp);
        BaseObjectDB.unmarkAsDeleted(ctx, "Project_User_Members", "Project_Id", prjId, timestamp);
        BaseObjectDB.unmarkAsDeleted(ctx, "Project_User_Permissions", "Project_Id", prjId, timestamp);
        BaseObjectDB.unmarkAsDeleted(ctx, "project_wc_event", "Project_Id", prjId, timestamp);
        BaseObjectDB.unmarkAsDeleted(ctx, "Project_WCTask_Checklist", "Project_ID", prjId, timestamp);
        BaseObjectDB.unmarkAsDeleted(ctx, "Project_WCTask_Documents", "Project_ID", prjId, timestamp);
        BaseObjectDB.unmarkAsDeleted(ctx, "Project_WCTask_Specifications", "Project_Id", prjId, timestamp);
		// discussions
		BaseObjectDB.unmarkAsDeleted(ctx,
				"Discussion_Thread",
				"PROJECT_WCTASKS", "ID", "Task_ID", "Project_ID",
				prjId, timestamp);
		BaseObjectDB.unmarkAsDeleted(ctx, "Discussion_Message", "Discussion_Thread",
				"Discussion_Thread_ID", "ID", "PROJECT_WCTASKS",
				"PROJECT_WCTASKS.ID", "Task_ID",
				"PROJECT_WCTASKS.Project_ID", prjId, timestamp);
		BaseObjectDB.unmarkAsDeleted(ctx, "Discussion_Participant",
				"Discussion_Thread", "Discussion_Thread_ID", "ID",
				"PROJECT_WCTASKS", "PROJECT_WCTASKS.ID",
				"Task_ID", "PROJECT_WCTASKS.Project_ID",
				prjId, timestamp);
		BaseObjectDB.unmarkAsDeleted(ctx, "Discussion_Mention", "Discussion_Thread",
				"Discussion_Thread_ID", "ID",
				"PROJECT_WCTASKS", "PROJECT_WCTASKS.ID",
				"Task_ID", "PROJECT_WCTASKS.Project_ID",
				prjId, timestamp);
		BaseObjectDB.unmarkAsDeleted(ctx, "Discussion_User_Settings",
				"Discussion_Thread", "Discussion_Thread_ID", "ID",
				"PROJECT_WCTASKS", "PROJECT_WCTASKS.ID",
				"Task_ID", "PROJECT_WCTASKS.Project_ID",
				prjId, timestamp);
        BaseObjectDB.unmarkAsDeleted(ctx, "PROJECT_WCTASKS", "Project_ID", prjId, timestamp);
        BaseObjectDB.unmarkAsDeleted(ctx, "Doc_Version", "Documents", "Doc_Id", "ID", "Project_Docs", "Documents.ID",  "Project_Docs.Doc_Id", "Project_Id", prjId, timestamp);
        BaseObjectDB.unmarkAsDeleted(ctx, "Documents", "Project_Docs", "Doc_Id", "ID", "Project_Id", prjId, timestamp);
        BaseObjectDB.unmarkAsDeleted(ctx, "Project_Docs", "Project_Id", prjId, timestamp);
        BaseObjectDB.unmarkAsDeleted(ctx, "Doc_Attributes", "Doc_Version", "Version_Id", "ID", "Project_Docs", "Doc_Version.Doc_Id",  "Project_Docs.Doc_Id", "Project_Id", prjId, timestamp);
        // DocRef_Attributes rows are reached three ways: through project attributes, document
        // attributes and task specifications.
        BaseObjectDB.unmarkAsDeleted(ctx, "DocRef_Attributes", "Project_Attributes", "ID", "Proj_Attr_Id", "Project_Id", prjId, timestamp);
        BaseObjectDB.unmarkAsDeleted(ctx, "DocRef_Attributes", "Doc_Attributes",        "Doc_Attr_Id", "ID", "Project_Docs",       "Doc_Attributes.Version_Id",     "Project_Docs.Version_Id", "Project_Id", prjId, timestamp);
        BaseObjectDB.unmarkAsDeleted(ctx, "DocRef_Attributes", "Project_WCTask_Specifications", "ID", "Task_Attr_Id", "Project_Id", prjId, timestamp);
        BaseObjectDB.unmarkAsDeleted(ctx, "Project_Doc_Bom", "Project_Id", prjId, timestamp);
		// discussions
		BaseObjectDB.unmarkAsDeleted(ctx, "Discussion_Thread", "Project_Docs", "Doc_Id",
				"Document_ID", "Project_Id", prjId, timestamp);
		BaseObjectDB.unmarkAsDeleted(ctx, "Discussion_Message", "Discussion_Thread",
				"Discussion_Thread_ID", "ID",
				"Project_Docs", "Project_Docs.Doc_Id",
				"Discussion_Thread.Document_ID",
				"Project_Docs.Project_Id", prjId, timestamp);
		BaseObjectDB.unmarkAsDeleted(ctx, "Discussion_Participant",
				"Discussion_Thread", "Discussion_Thread_ID", "ID",
				"Project_Docs", "Project_Docs.Doc_Id",
				"Discussion_Thread.Document_ID",
				"Project_Docs.Project_Id", prjId, timestamp);
		BaseObjectDB.unmarkAsDeleted(ctx, "Discussion_Mention", "Discussion_Thread",
				"Discussion_Thread_ID","ID",
				"Project_Docs", "Project_Docs.Doc_Id",
				"Discussion_Thread.Document_ID",
				"Project_Docs.Project_Id", prjId, timestamp);
		BaseObjectDB.unmarkAsDeleted(ctx, "Discussion_User_Settings",
				"Discussion_Thread", "Discussion_Thread_ID", "ID",
				"Project_Docs", "Project_Docs.Doc_Id",
				"Discussion_Thread.Document_ID",
				"Project_Docs.Project_Id", prjId, timestamp);
        BaseObjectDB.unmarkAsDeleted(ctx, "Approval_Rule",               "Project_ID",                       prjId, timestamp);
        BaseObjectDB.unmarkAsDeleted(ctx, "Approval_Stage",              "Approval_Rule",      "ID",         "Approval_Rule_ID", "Project_ID", prjId, timestamp);
        BaseObjectDB.unmarkAsDeleted(ctx, "Stage_Approvers",             "Approval_Stage",     "Stage_ID",   "ID", "Approval_Rule",    "Approval_Rule.ID",       "Approval_Stage.Approval_Rule_ID",   "Project_ID", prjId, timestamp);
        BaseObjectDB.unmarkAsDeleted(ctx, "Submitted_Approval_Identity", "Submitted_Approval_Status", "ID", "Submitted_Approval_Status_ID", "Project_Id", prjId, timestamp);
        BaseObjectDB.unmarkAsDeleted(ctx, "docVersion_approval_info",    "Project_ID",                                   prjId, timestamp);
        BaseObjectDB.unmarkAsDeleted(ctx, "Approval_Master",             "Project_Id",                                   prjId, timestamp);
        BaseObjectDB.unmarkAsDeleted(ctx, "Submitted_Approval_Status",   "Project_Id",                                   prjId, timestamp);
        BaseObjectDB.unmarkAsDeleted(ctx, "annotation_comment",          "Project_ID",                                   prjId, timestamp);
        BaseObjectDB.unmarkAsDeleted(ctx, "User_ToDo_List",              "Project_ID",                                   prjId, timestamp);
        BaseObjectDB.unmarkAsDeleted(ctx, "Project_Creation_Roles_Setup", "Project_Id",                                  prjId, timestamp);
        // Relations are restored in both directions, where the project is the child and where it
        // is the parent.
        BaseObjectDB.unmarkAsDeleted(ctx, "Project_Relations",            "Child_Project_Id",                            prjId, timestamp);
        BaseObjectDB.unmarkAsDeleted(ctx, "Project_Relations",            "Parent_Project_Id",                           prjId, timestamp);
		// discussions
		BaseObjectDB.unmarkAsDeleted(ctx, "Discussion_Thread", "Project_ID", prjId, timestamp);
		BaseObjectDB.unmarkAsDeleted(ctx, "Discussion_Message", "Discussion_Thread",
				"ID", "Discussion_Thread_ID", "Project_ID", prjId, timestamp);
		BaseObjectDB.unmarkAsDeleted(ctx, "Discussion_Participant", "Discussion_Thread",
				"ID", "Discussion_Thread_ID", "Project_ID", prjId, timestamp);
		BaseObjectDB.unmarkAsDeleted(ctx, "Discussion_Mention", "Discussion_Thread", "ID",
				"Discussion_Thread_ID", "Project_ID", prjId, timestamp);
		BaseObjectDB.unmarkAsDeleted(ctx, "Discussion_User_Settings",
				"Discussion_Thread", "ID", "Discussion_Thread_ID",
				"Project_ID", prjId, timestamp);
        // at last set project name as not deleted
        Project project = new Project();
        ProjectDB projDB = new ProjectDB();
        projDB.load(ctx, prjId, project);
        project.setDeleted(false);
        // The project row still has its stored name at this point, so the check below compares
        // against other projects.
        String prjName = NameGenerator.getUndeletedName(project.getName());
        String newPrjName = prjName;
        int i = 0;
        // Picks the first free name. For example, if "Foo" is taken, it tries "Foo ( Restored 1
        // )", then "Foo ( Restored 2 )", and so on. The loop only ends when findByName reports no
        // match.
        while (projDB.findByName(ctx, newPrjName, new Project()))
        {
            i++;
            newPrjName = prjName + " ( Restored " + i + " )";
        }
        project.setName(newPrjName);
        projDB.update(ctx, project);
        // folders
        FolderMgrDB folderMgr = new FolderMgrDB();
        FolderDB folderDB = new FolderDB();
        Vector<Folder> folderList = new Vector<Folder>();
        folderMgr.loadList(ctx, prjId, folderList);

        // Unlike the project name, folder, document and task names are reset without any
        // uniqueness check.
        for (Folder folder : folderList)
        {
            folder.setName(NameGenerator.getUndeletedName(folder.getName()));
            folderDB.update(ctx, folder);
        }
        // project documents
        ProjectDocMgrDB projDocMgr = new ProjectDocMgrDB();
        DocumentDB documentDB = new DocumentDB();
        // One Document instance is reused for every entry, and each load call refills it before
        // the update.
        Document document = new Document();
        Vector<ProjectDoc> list = new Vector<ProjectDoc>();
        projDocMgr.loadByProjectId(ctx, prjId, list);

        for (ProjectDoc projDoc : list)
        {
            documentDB.load(ctx, projDoc.getDocumentID(), document);
            document.setName(NameGenerator.getUndeletedName(document.getName()));
            documentDB.update(ctx, document);
        }
        // tasks
        ProjectWcTaskDB wcTaskDB = new ProjectWcTaskDB();
        Vector<ProjectWcTask> tasks = wcTaskDB.findTasksByProject(ctx, prjId);

        // A null result from findTasksByProject is treated as a project with no tasks.
        if (tasks != null)
        {
            for (ProjectWcTask task : tasks)
            {
                task.setName(NameGenerator.getUndeletedName(task.getName()));
                wcTaskDB.update(ctx, task);
            }
        }
    }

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
