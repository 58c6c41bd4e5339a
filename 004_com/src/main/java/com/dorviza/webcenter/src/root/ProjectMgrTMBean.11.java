package com.dorviza.webcenter.src.root;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.ejb.util.auth.WCRAdmin;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.ejb.util.sql.WTCode;
import com.dorviza.webcenter.filestore.FilestoreMigration;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.root.view.ProjectView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.FetchConsumer;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * Stateless bean with bean-managed transactions. Every public method follows the same shape: set
 * up the web context, do the work, release connections in a finally, and translate failures into
 * WebCenterRemoteException tags.
 */
@Stateless(mappedName = "webcenter/ejb/ProjectMgrTM")
@LocalBean
@Remote(ProjectMgrTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class ProjectMgrTMBean implements ProjectMgrTM, Cleanable {

    protected static final Logger _logger = Logger.getLogger(ProjectMgrTMBean.class.getName());

    /**
     * The setup helper is an instance field. Each method sets up and releases the context itself,
     * so every return or throw must pass through releaseConnections.
     */
    protected EjbSetup _setupUtil = new EjbSetup();

    protected ProjectDB _projectDB = new ProjectDB();

    protected ProjectMgrDB _projectMgrDB = new ProjectMgrDB();


    /**
     * Cleans up data older than the given age, inside a transaction
     *
     * @param age     age threshold passed on to the cleanup
     * @param running flag indicating whether the clean up operation is still running or was stopped
     * @throws WebCenterRemoteException if an error occurs while trying to clean up
     */
    @Override
    public void cleanup(int age, final AtomicBoolean running) throws WebCenterRemoteException {
        AppContext ctx = null;
        try {
            _setupUtil.setupWebCenterContext();
            ctx = _setupUtil.getWebCenterContext();
            // The cleanup runs inside TransactionUtil.withTransaction. Exec wraps any exception
            // from ProjectMgrDB.cleanup with UNKNOWN_EXCEPTION, so the SQL and argument handlers
            // below never see the cleanup's own failures directly, only those raised outside exec.
            TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<Void>() {

                @Override
                public Void exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
                    try {
                        ProjectMgrDB.cleanup(_setupUtil.getWebCenterContext(), age, running);
                    } catch (Exception e) {
                        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
                    }
                    return null;
                }
            });
        } catch (java.lang.IllegalArgumentException ex) {
            _logger.log(Level.SEVERE, "ProjectMgrTMBean:cleanup", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (java.sql.SQLException ex) {
            _logger.log(Level.SEVERE, "ProjectMgrTMBean:cleanup", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "ProjectMgrTMBean:cleanup", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            // Runs on every path, including a failed setup.
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Cleans up the filestore, after correcting file names that end with a dot
     *
     * @param running flag indicating whether the clean up operation is still running or was stopped
     * @throws WebCenterRemoteException if an error occurs while trying to clean up
     */
    public void fileCleanup(AtomicBoolean running) throws com.valvonex.wc.ejb.WebCenterRemoteException {
        try {
            // If setup fails, connections are released here because the try with the finally
            // further down is never entered. The failure is reported as CONNECTIONFAILURE_TAG.
            _setupUtil.setupWebCenterContext();
        } catch (java.sql.SQLException ex) {
            _setupUtil.releaseConnections();
            throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }

        try {
            _logger.info("Clean up potential file name issue before file clean");
            // The dot-ending file name correction runs first and shares the try with the cleanup.
            // If it throws, the filestore cleanup is skipped and the error is reported as
            // ILLEGALARGUMENTEXCEPTION_TAG or UNKNOWN_EXCEPTION.
            FilestoreMigration.correctDotEndingFiles(_setupUtil.getWebCenterContext());
            _logger.info("Start the effective filestore cleanup");
            _projectMgrDB.fileCleanup(_setupUtil.getWebCenterContext(), running);

        } catch (java.lang.IllegalArgumentException ex) {
            throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Load up all folders and the number of docs available in each of them
     *
     * @param userIdentity unique identifier of the user
     * @param projectID    unique identifier of the project (string format)
     * @return Vector
     * @throws com.valvonex.wc.ejb.WebCenterRemoteException if cannot find objects, if user cannot view an object, or if something SQL occurs during process
     */
    public Vector<com.dorviza.webcenter.src.root.Folder> loadTotalDocsInFolders(String userIdentity, String projectID) throws com.valvonex.wc.ejb.WebCenterRemoteException {
        // Intial Data Validity
        if ((null == userIdentity) || (0 == userIdentity.length()))
            throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");

        if (!StringUtils.checkForValue(projectID))
            throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project ID parameter");

        // The initial object list
        Vector<com.dorviza.webcenter.src.root.Folder> list = new Vector<com.dorviza.webcenter.src.root.Folder>();

        try {
            _setupUtil.setupWebCenterContext();
            _setupUtil.validateProject(userIdentity, projectID, (short) 1);
        } catch (java.sql.SQLException ex) {
            _setupUtil.releaseConnections();
            throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }

        try {
            //Collect the Data
            _projectMgrDB.loadTotalDocsInFolders(_setupUtil.getWebCenterContext(), list, projectID);

        } catch (java.lang.IllegalArgumentException ex) {
            throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (com.valvonex.wc.ejb.WebCenterRemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
        return list;
    }

    /**
     * Function used to load up a partial list of projects.
     *
     * @param userIdentity unique identifier of the user
     * @param filterList   (OPTIONAL) A set of criterias to limit the search to subset
     * @param pageNumber   (OPTIONAL) Used to specify which page of data is desired based on the page size (value of 0 disables)
     * @param pageSize     (OPTIONAL) Used to specify the max size of the returned list (value of 0 disables)
     * @param pageSorting  (OPTIONAL) Used to specify the sorting desired on the data (value of 0 disables)
     * @return Pair of Integer, Vector
     * @throws com.valvonex.wc.ejb.WebCenterRemoteException if cannot find objects, if user cannot view an object, or if something SQL occurs during process
     */
    public Pair<Integer, Vector<ProjectView>> loadProjectListViewByPage(String userIdentity, Vector<Criteria> filterList, int pageNumber, int pageSize, int pageSorting) throws com.valvonex.wc.ejb.WebCenterRemoteException {
        //Safety Check
        UserIdUtils.userIdCheck(userIdentity);

        Pair<Integer, Vector<ProjectView>> result = null;

        try {
            _setupUtil.setupWebCenterContext();
        } catch (java.sql.SQLException ex) {
            _setupUtil.releaseConnections();
            throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }

        try {
            result = _projectMgrDB.loadProjectListViewByPage(_setupUtil.getWebCenterContext(), filterList, pageNumber, pageSize, pageSorting);
        } catch (java.lang.IllegalArgumentException ex) {
            throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (com.valvonex.wc.ejb.WebCenterRemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
        return result;
    }

    @WCRAdmin
    public Pair<Integer, Vector<ProjectView>> loadDeletedProjectListViewByPage(String userIdentity, Vector<Criteria> filterList, int pageNumber, int pageSize, int pageSorting) throws WebCenterRemoteException {
        try {
            _setupUtil.setupWebCenterContext();
            // Both failure kinds are logged before being translated. The finally releases
            // connections after the return value has been computed.
            return ProjectMgrDB.loadListViewByPage(_setupUtil.getWebCenterContext(), filterList, pageNumber, pageSize, null, pageSorting, "DeletedProjectListQ");
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "loadDeletedProjectListViewByPage", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "loadDeletedProjectListViewByPage", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    @WCRAdmin
    public Project loadDeletedProject(String projectID) throws WebCenterRemoteException {

        // A malformed ID is rejected before any context is set up, so no connection is opened for
        // it.
        if (!(IdGenerator.isIDFormat(projectID)))
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project ID parameter");

        try {
            _setupUtil.setupWebCenterContext();
            Project project = new Project();
            boolean foundProject = _projectDB.load(_setupUtil.getWebCenterContext(), projectID, project);
            // A missing project is turned into an IllegalArgumentException so it is logged and
            // reported with ILLEGALARGUMENTEXCEPTION_TAG. Only that and SQLException are
            // translated; other runtime exceptions leave unchanged once the finally has released
            // the connections.
            if (!foundProject)
                throw new IllegalArgumentException("Cannot find project with ID " + projectID);
            return project;
        } catch (IllegalArgumentException ex) {
            // Log entries from this method carry the text loadDeletedProjectName, not the method
            // name.
            _logger.log(Level.SEVERE, "loadDeletedProjectName", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "loadDeletedProjectName", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Function used to load up a partial list of projects owned by Manager with userID.
     *
     * @param userIdentity unique identifier of the user
     * @param userID       Unique identifier of the user
     * @param charID       Classification
     * @param filterList   (OPTIONAL) A set of criterias to limit the search to subset
     * @param pageNumber   (OPTIONAL) Used to specify which page of data is desired based on the page size (value of 0 disables)
     * @param pageSize     (OPTIONAL) Used to specify the max size of the returned list (value of 0 disables)
     * @param projectSorting  (OPTIONAL) Used to specify the sorting desired on the data (value of 0 disables)
     * @return Pair of Long, Vector projectList
     * @throws com.valvonex.wc.ejb.WebCenterRemoteException if cannot find objects, if user cannot view an object, or if something SQL occurs during process
     */
    public Pair<Long, Vector<ProjectView>> loadOwnProjectListViewByPage(String userIdentity, String userID, String charID, boolean hasCharId, Vector<Criteria> filterList, int pageNumber, int pageSize, int projectSorting) throws com.valvonex.wc.ejb.WebCenterRemoteException {
        // Passes isManager 1, whereas loadMyAllProjectListViewByPage passes -1, which may be
        // reduced to 0 for plain users.
        return loadUserProjectListViewByPage(userIdentity, userID, charID, hasCharId, filterList, pageNumber, pageSize, projectSorting, 1);
    }

    /**
     * Function used to load up a partial list of all projects of the user with userID.
     *
     * @param userIdentity unique identifier of the user
     * @param userID       Unique identifier of the user
     * @param charID       Classification
     * @param filterList   (OPTIONAL) A set of criterias to limit the search to subset
     * @param pageNumber   (OPTIONAL) Used to specify which page of data is desired based on the page size (value of 0 disables)
     * @param pageSize     (OPTIONAL) Used to specify the max size of the returned list (value of 0 disables)
     * @param projectSorting  (OPTIONAL) Used to specify the sorting desired on the data (value of 0 disables)
     * @return Pair of Long, Vector projectList
     * @throws com.valvonex.wc.ejb.WebCenterRemoteException if cannot find objects, if user cannot view an object, or if something SQL occurs during process
     */
    public Pair<Long, Vector<ProjectView>> loadMyAllProjectListViewByPage(String userIdentity, String userID, String charID, boolean hasCharId, Vector<Criteria> filterList, int pageNumber, int pageSize, int projectSorting) throws com.valvonex.wc.ejb.WebCenterRemoteException {
        return loadUserProjectListViewByPage(userIdentity, userID, charID, hasCharId, filterList, pageNumber, pageSize, projectSorting, -1);
    }

    /**
     * Function used to load up a partial list of projects of the user with userID.
     *
     * @param userIdentity unique identifier of the user
     * @param userID       Unique identifier of the user
     * @param charID       Classification
     * @param filterList   (OPTIONAL) A set of criterias to limit the search to subset
     * @param pageNumber   (OPTIONAL) Used to specify which page of data is desired based on the page size (value of 0 disables)
     * @param pageSize     (OPTIONAL) Used to specify the max size of the returned list (value of 0 disables)
     * @param projectSorting  (OPTIONAL) Used to specify the sorting desired on the data (value of 0 disables)
     * @param isManager    manager filter; -1 is reduced to 0 for users that are neither admin nor manager
     * @return Pair of Long, Vector projectList
     * @throws com.valvonex.wc.ejb.WebCenterRemoteException if cannot find objects, if user cannot view an object, or if something SQL occurs during process
     */
    public Pair<Long, Vector<ProjectView>> loadUserProjectListViewByPage(String userIdentity, String userID, String charID, boolean hasCharId, Vector<Criteria> filterList, int pageNumber, int pageSize, int projectSorting, int isManager) throws com.valvonex.wc.ejb.WebCenterRemoteException {
        // Assigned only on success; every failing path throws, so the method never returns an
        // unassigned result.
        Pair<Long, Vector<ProjectView>> result;

        if ((null == userIdentity) || (0 == userIdentity.length()))
            throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");

        // userIdentity is checked for null or empty directly, while userID goes through
        // StringUtils.checkForValue.
        if (!StringUtils.checkForValue(userID)) {
            throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User ID parameter");
        }

        try {
            _setupUtil.setupWebCenterContext();
        } catch (java.sql.SQLException ex) {
            _setupUtil.releaseConnections();
            throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }

        Vector<ProjectView> list = new Vector<ProjectView>();
        long totalProjects = 0;
        try {
            AccessControlMgr ac = AccessControlMgr.getInstance();
            AccessControlObject aco = ac.authenticate(userIdentity);
            // Only -1 is reduced, and only for an authenticated user who is neither admin nor
            // manager. For example, a plain user calling loadMyAllProjectListViewByPage is queried
            // with 0, while an admin keeps -1. A null result from authenticate also keeps -1. Any
            // other value, such as 1 from loadOwnProjectListViewByPage, passes through unchanged.
            if (isManager == -1) {
                if ((aco != null) && (!aco.isAdmin()) && (!aco.isMgr())) {
                    isManager = 0;

                }
            }

            ProjectUserMemberMgrDB projDB = new ProjectUserMemberMgrDB();
            totalProjects = projDB.loadProjectsMemberByPage(_setupUtil.getWebCenterContext(), userID, list, filterList, pageNumber, pageSize, charID, hasCharId, projectSorting, isManager, true);
            result = new Pair<Long, Vector<ProjectView>>(totalProjects, list);

        } catch (java.lang.IllegalArgumentException ex) {
            throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (com.valvonex.wc.ejb.WebCenterRemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }

        return result;
    }

    /**
     * Checks whether the passed template ID belongs to a template with projects created from it.
     *
     * @param userIdentity : a unique user identifier
     * @param templateID   : the ID of the template to be checked
     * @return true if at least one project exists created from this template, false otherwise
     * @throws WebCenterRemoteException if an SQL error occurs
     */
    @WCRUser
    public boolean areProjectsCreatedFromTemplate(String userIdentity, String templateID) throws WebCenterRemoteException {
        try {
            _setupUtil.setupWebCenterContext();
            AppContext ctx = _setupUtil.getWebCenterContext();
            // A malformed ID or an ID that is not a template gives false rather than an error. The
            // format check runs first, so isTemplate is queried only for well-formed IDs.
            if (!IdGenerator.isIDFormat(templateID) || (!_projectDB.isTemplate(ctx, templateID))) {
                return false;
            }
            // True as soon as one dependent project exists.
            return _projectDB.getDependentProjectsCount(ctx, templateID) > 0;
        } catch (SQLException e) {
            ProjectMgrTMBean._logger.log(Level.SEVERE, "ProjectMgrTMBean:areProjectsCreatedFromTemplate", e);
            // Only SQLException is translated; other exceptions pass through unchanged, with
            // connections still released by the finally.
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Get the total number of projects
     *
     * @param userIdentity unique identifier of the user
     * @return Long
     * @throws com.valvonex.wc.ejb.WebCenterRemoteException if cannot find objects, if user cannot view an object, or if something SQL occurs during process
     */
    public long getTotalProjects(String userIdentity, Vector<Criteria> filterList) throws com.valvonex.wc.ejb.WebCenterRemoteException {
        UserIdUtils.userIdCheck(userIdentity);
        // The identity is checked only in this overload; getTotalProjects(filterList) performs no
        // identity check of its own.
        return getTotalProjects(filterList);
    }

    /**
     * Get the total number of projects
     *
     * @return Long
     * @throws com.valvonex.wc.ejb.WebCenterRemoteException if cannot find objects, if user cannot view an object, or if something SQL occurs during process
     */
    public long getTotalProjects(Vector<Criteria> filterList) throws com.valvonex.wc.ejb.WebCenterRemoteException {
        long total = 0;
        try {
            _setupUtil.setupWebCenterContext();
        } catch (java.sql.SQLException ex) {
            _setupUtil.releaseConnections();
            throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }


        try {
            // Passes false here, while getTotalTemplates calls the same method with true.
            total = ProjectMgrDB.getTotal(_setupUtil.getWebCenterContext(), filterList, false);
        } catch (java.lang.IllegalArgumentException ex) {
            throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (com.valvonex.wc.ejb.WebCenterRemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
        return total;
    }

    /**
     * Get the total number of projects owned by manager with "managerID"
     *
     * @return Long
     * @throws WebCenterRemoteException if cannot find objects, if user cannot view an object, or if something SQL occurs during process
     */
    public long getTotalOwnProjects(String userIdentity, String managerID, String charId, boolean hasCharId, Vector<Criteria> filterList) throws WebCenterRemoteException {
        // Passes isManager 1, the same value used by loadOwnProjectListViewByPage, so the count
        // and the list use the same filter.
        return getTotalUserProjects(userIdentity, managerID, charId, hasCharId, filterList, 1);
    }

    /**
     * Get the total number of projects of the user with "userID"
     *
     * @return Long
     * @throws WebCenterRemoteException if cannot find objects, if user cannot view an object, or if something SQL occurs during process
     */
    public long getTotalUserProjects(String userIdentity, String userID, String charId, boolean hasCharId, Vector<Criteria> filterList, int isManager) throws WebCenterRemoteException {
        UserIdUtils.userIdCheck(userIdentity);
        if (!StringUtils.checkForValue(userID)) {
            throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User ID parameter");
        }

        long total = 0;
        try {
            _setupUtil.setupWebCenterContext();
        } catch (java.sql.SQLException ex) {
            _setupUtil.releaseConnections();
            throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }

        try {
            ProjectUserMemberMgrDB projDB = new ProjectUserMemberMgrDB();
            // isManager is passed on as given. The -1 to 0 reduction done in
            // loadUserProjectListViewByPage is not applied here, so a count requested with -1 by a
            // plain user is computed with -1.
            total = projDB.getTotalProjectsMember(_setupUtil.getWebCenterContext(), userID, filterList, charId, hasCharId, isManager);
        } catch (java.lang.IllegalArgumentException ex) {
            throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (com.valvonex.wc.ejb.WebCenterRemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
        return total;
    }

    /**
     * Get the total number of templates
     *
     * @param userIdentity unique identifier of the user
     * @return Long
     * @throws com.valvonex.wc.ejb.WebCenterRemoteException if cannot find objects, if user cannot view an object, or if something SQL occurs during process
     */
    public long getTotalTemplates(String userIdentity, Vector<Criteria> filterList) throws com.valvonex.wc.ejb.WebCenterRemoteException {
        UserIdUtils.userIdCheck(userIdentity);

        long total = 0;
        try {
            _setupUtil.setupWebCenterContext();
        } catch (java.sql.SQLException ex) {
            _setupUtil.releaseConnections();
            throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }

        try {
            total = ProjectMgrDB.getTotal(_setupUtil.getWebCenterContext(), filterList, true);
        } catch (java.lang.IllegalArgumentException ex) {
            throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (com.valvonex.wc.ejb.WebCenterRemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
        return total;
    }

    /**
     * Get a certain number of templates based on criteria
     *
     * @param userIdentity unique identifier of the user
     * @param filterList   (OPTIONAL) A set of criterias to limit the search to subset
     * @param pageNumber   (OPTIONAL) Used to specify which page of data is desired based on the page size (value of 0 disables)
     * @param pageSize     (OPTIONAL) Used to specify the max size of the returned list (value of 0 disables)
     * @param pageSorting  (OPTIONAL) Used to specify the sorting desired on the data (value of 0 disables)
     * @return Vector
     * @throws com.valvonex.wc.ejb.WebCenterRemoteException if cannot find objects, if user cannot view an object, or if something SQL occurs during process
     */
    public Vector<ProjectView> loadTemplateListViewByPage(String userIdentity, Vector<Criteria> filterList, int pageNumber, int pageSize, int pageSorting) throws com.valvonex.wc.ejb.WebCenterRemoteException {
        if ((null == userIdentity) || (0 == userIdentity.length()))
            throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");

        try {
            _setupUtil.setupWebCenterContext();
            // A WebCenterRemoteException from validateProjectMgr passes through with its own tag,
            // and any other failure here is reported as CONNECTIONFAILURE_TAG. Each branch
            // releases connections itself because the finally below is not yet in force.
            _setupUtil.validateProjectMgr(userIdentity);
        } catch (com.valvonex.wc.ejb.WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }

        try {
            Vector<ProjectView> list = new Vector<ProjectView>();
            Vector<ProjectView> finalList = new Vector<ProjectView>();

            // Load the initial list of templates:
            TemplateMgrDB templateDB = new TemplateMgrDB();
            Pair<Integer, Vector<ProjectView>> result = templateDB.loadTemplateListViewByPage(_setupUtil.getWebCenterContext(), filterList, pageNumber, pageSize, pageSorting);
            // Only the list is used; the Integer in the returned pair is not passed on to the
            // caller.
            list = result.getRight();

            // Nothing to return when no templates were found
            if (!(CollectionUtils.checkForValue(list)))
                return null;

            // Validate the templates against the user's access
            finalList = _setupUtil.validateProjectViewList(userIdentity, list, (short) 1);
            if (!(CollectionUtils.checkForValue(finalList)))
                return null;

            //Add visibility of assets related to the projectViews
            finalList = _setupUtil.validateProjectViewListVisibility(userIdentity, finalList);

            //Load the Project Permission
            FetchHandler fh = new FetchHandler();
            // Permissions are fetched in bulk. Each getProjectPermission call registers on fh, its
            // errors bubble to acc, and the single fh.loadAllAndGet(acc) after the loop is where
            // the registered fetches are resolved. Returning before that call would leave the
            // views without permissions.
            FetchResult<Void> acc = FetchResult.nop();
            final AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
            for (final ProjectView elem : finalList) {
                _setupUtil.getProjectPermission(fh, aco, elem.getProject().getObjectID()).errorsBubbleTo(acc).consume(new FetchConsumer<Permission>() {
                    @Override
                    public void withResult(Permission perm) throws Exception {
                        // A null permission leaves the view's existing permission as it was.
                        if (perm != null) {
                            elem.setProjectPermission(perm);
                        }
                    }
                });
            }
            fh.loadAllAndGet(acc);

            return finalList;
        } catch (java.lang.IllegalArgumentException ex) {
            throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (com.valvonex.wc.ejb.WebCenterRemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Copies a project (or template) without shifting timer settings.
     *
     * @param userIdentity   unique identifier of the user
     * @param fromProjectDef a structure containing projectId of the source, newProjectName, etc.
     * @return the new project, or null if nothing was copied
     * @throws com.valvonex.wc.ejb.WebCenterRemoteException if cannot find objects, if user cannot view an object, or if something SQL occurs during process
     */
    public Project copyProjectFromAnotherProject(String userIdentity, CopyProject fromProjectDef) throws com.valvonex.wc.ejb.WebCenterRemoteException {
        // A null result from the overload maps to null. Otherwise only the project is returned and
        // the map of DocVersionPair entries is dropped.
        Pair<Project, Map<String, DocVersionPair>> ret = copyProjectFromAnotherProject(userIdentity, fromProjectDef, -1, null, 0);
        return ret == null ? null : ret.getLeft();
    }
}
