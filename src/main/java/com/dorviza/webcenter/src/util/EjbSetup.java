/*
 * Sets up the per-request AppContext and answers the access checks the beans need.
 * setupEnvironment copies AppConfig values, SQL formatters and the DataSource into this instance's
 * context. setupWebCenterContext then binds that context to the thread and opens its connection.
 * getWebCenterContext prefers whatever context the thread already holds, and releaseConnections
 * undoes the binding. Most checks come in pairs: a blocking wrapper creates a FetchHandler and
 * calls loadAllAndGet on the FetchResult variant, which queues DB work on the shared handler.
 * Computed permissions are cached on the AccessControlObject, and custom project statuses are
 * cached in an instance map.
 */
package com.dorviza.webcenter.src.util;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.cache.SignedWorkflowCache;
import com.dorviza.webcenter.cache.TaskManagementLicense;
import com.dorviza.webcenter.downloadformats.DownloadFormat;
import com.dorviza.webcenter.downloadformats.DownloadFormatMgrDB;
import com.dorviza.webcenter.downloadformats.DownloadUserPermissionMgrDB;
import com.dorviza.webcenter.ejb.util.VisibilityUtils;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.exceptions.GroupErrorTags;
import com.dorviza.webcenter.flexibleadmin.FlexibleAdminRight;
import com.dorviza.webcenter.exceptions.TaskErrorTags;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search.SearchErrorTags;
import com.dorviza.webcenter.shared.ejb.JndiObjectFinder;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionMgrDB;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.FolderUserPermissionMgrDB;
import com.dorviza.webcenter.src.root.GroupDB;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectCenterBean;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectDocMgrDB;
import com.dorviza.webcenter.src.root.ProjectStatusesDB;
import com.dorviza.webcenter.src.root.ProjectTaskUserPermissionMgrDB;
import com.dorviza.webcenter.src.root.ProjectUserPermissionMgrDB;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.root.SavedSearchDB;
import com.dorviza.webcenter.src.root.TemplateDB;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.root.UserInGroupDB;
import com.dorviza.webcenter.src.root.view.ProjectView;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.bulkloading.FetchSideEffectOrder;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.FetchConsumer;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.FetchErrorHandler;
import com.dorviza.webcenter.src.util.sqlformatter.OracleSqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.OracleSqlUpdateFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlServerSqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlServerSqlUpdateFormatter;
import com.valvonex.wc.ejb.ErrorTag;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.InvalidIdentityRemoteException;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceConfigurationError;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import jakarta.resource.ResourceException;
import javax.sql.DataSource;

public class EjbSetup {
	private static final Logger log = LogMgr.getLogger(EjbSetup.class);

	/**
	 * Static, so every EjbSetup on one thread sees the same binding. A second instance created
	 * while another's context is bound works on that outer context instead of its own.
	 */
	private static final ThreadLocal<AppContext> threadAppContext = new ThreadLocal<AppContext>();
	/**
	 * Null until an outage is first seen; afterwards it holds the time of the most recent
	 * detection. Volatile so a write by one thread is visible to readers on others.
	 */
	private static volatile Date dbWasDown = null;

	/**
	 * 60 * 60 * 1000 = 3,600,000 milliseconds.
	 */
	public static final long ONE_HOUR = 60 * 60 * 1000;
	/**
	 * Prefix for the JNDI name in lookUpDataSource; a configured datasource name "X" is looked up
	 * as "java:/X".
	 */
	private static final String DATASOURCE = "java:/";
	/**
	 * LocalBeanFinder is given 10 tries spaced 10,000 ms apart, so the failure message reports 10
	 * * 10 = 100 seconds.
	 */
	private static final int MAX_RETRIES = 10;
	private static final int RETRY_TIME_SECONDS = 10;

	/**
	 * Walks the cause chain from t and marks an outage on the first ResourceException found,
	 * logging the outermost throwable. Example: RuntimeException -> SQLException ->
	 * ResourceException matches on the third step. The loop ends when a cause is null or is its
	 * own cause, so a self-referencing getCause cannot spin forever.
	 */
	public static void checkIfDBWasDown(Throwable t) {
		Throwable cause = t;
		// The check runs before advancing, so t itself is tested first.
		do {
			if (cause instanceof ResourceException) {
				EjbSetup.setDBWasDown();
				log.log(Level.SEVERE, "a db outage was detected", t);
				return;
			}
		} while (cause != cause.getCause() && (cause = cause.getCause()) != null);
	}

	/**
	 * Stamps the current time; called by checkIfDBWasDown and available to other callers that
	 * detect an outage themselves.
	 */
	public static void setDBWasDown() {
		dbWasDown = new Date();
	}

	public static Date dbWasDown() {
		return dbWasDown;
	}

	/**
	 * Null until setupEnvironment runs. Opening a connection before that fails with a
	 * NullPointerException, which setupWebCenterContextFromContextProvider wraps in a
	 * RuntimeException.
	 */
	protected DataSource _ds = null;
	/**
	 * The context this instance owns. setupEnvironment fills in its configuration,
	 * setupWebCenterContextFromContextProvider gives it a connection, and releaseConnections frees
	 * it.
	 */
	private final AppContext myCtx = new AppContext();
	/**
	 * Catalog applied to each new connection; null or empty leaves the connection's default
	 * catalog.
	 */
	protected String _dbName = null;
	
	/**
	 * Per-instance DB helpers shared by the permission methods below; transient keeps them out of
	 * serialized state.
	 */
	protected transient UserDB userDB = new UserDB();
	protected transient GroupDB groupDB = new GroupDB();
	protected transient ProjectDB projectDB = new ProjectDB();
	protected transient UserInGroupDB userInGroupDB = new UserInGroupDB();
	protected transient ProjectUserPermissionMgrDB projectUserPermDB = new ProjectUserPermissionMgrDB();
	protected transient ProjectTaskUserPermissionMgrDB projectTaskUserPermDB = new ProjectTaskUserPermissionMgrDB();
	protected transient FolderUserPermissionMgrDB folderUserPermDB = new FolderUserPermissionMgrDB();
	protected transient DocVersionMgrDB docVersionDB = new DocVersionMgrDB();
	protected transient ProjectStatusesDB _projectStatusDB = new ProjectStatusesDB();
	/**
	 * Custom project statuses keyed by status ID, loaded lazily. It is reloaded whenever it is
	 * null, empty, or lacks the status of the project being checked. getFolderPermission,
	 * validateProjectMgr and updatePermissionForInactiveProject all read and replace it.
	 */
	protected Map<String, CustomProjectStatus> _projectStatusMap=null;
	private final Context initCtx;
	

	/**
	 * The InitialContext is created eagerly. A NamingException becomes the unchecked
	 * ServiceConfigurationError, so the constructor declares no checked exception.
	 */
	public EjbSetup() {
		try {
			initCtx = new InitialContext();
		} catch (NamingException e) {
			throw new ServiceConfigurationError("naming execption", e);
		}
	}

	/**
	 * Order matters: setupEnvironment must set _ds before setupWebCenterContext opens a
	 * connection. The caller then owns the bound context and must call releaseConnections.
	 */
	public static EjbSetup getInstance() throws NamingException, SQLException {
		EjbSetup setup = new EjbSetup();
		setup.setupEnvironment();
		setup.setupWebCenterContext();
		return setup;
	}

	
	/**
	 * If AppConfig has not been initialized, the project center bean is located and initialized
	 * first, since every value below is read from AppConfig. The context is then filled from
	 * AppConfig, SQL formatters are picked by database type, and the DataSource is looked up.
	 */
	public void setupEnvironment() throws NamingException {
		if (!AppConfig.getInstance().isConfigured()) {
			//AppConfig was not initialized yet; call the init method of the project center
			ProjectCenterBean pcenter = LocalBeanFinder.find(ProjectCenterBean.class, MAX_RETRIES, RETRY_TIME_SECONDS * 1000L, false);
			// A null after every retry means initialization cannot proceed, so the method fails
			// hard instead of running with unconfigured values.
			if (pcenter == null) {
				throw new IllegalStateException(
						"failed to obtain a reference to projectcenter for init after "+MAX_RETRIES*RETRY_TIME_SECONDS+" seconds, system is in a very bad state");
			}
			pcenter.initialize();
		}

		myCtx.setSiteID(AppConfig.getInstance().getSiteId());
		myCtx.setMigrationDir(AppConfig.getInstance().getMigrationDir());
		myCtx.setDoctypeDir(AppConfig.getInstance().getDoctypeDir());
		// The overlays are copied into a new Vector, so later changes to the context's list do not
		// reach AppConfig's collection.
		myCtx.setCadxOverlays(new Vector<>(AppConfig.getInstance().getCadxOverlays()));
		myCtx.set2DViewPrintSide(AppConfig.getInstance().get2DViewPrintSide());
		myCtx.setAllowDuplicateDocName(AppConfig.getInstance().isAllowDuplicateDocName());
		myCtx.setAllowSubversion(AppConfig.getInstance().isAllowSubversion());
		myCtx.setLuceneMaxClauseCount(AppConfig.getInstance().getLuceneMaxClauseCount());
		myCtx.setContentCacheSize(AppConfig.getInstance().getContentCacheSize());
		myCtx.setContentCacheUserSize(AppConfig.getInstance().getContentCacheUserSize());
		myCtx.setStructuredContentPluginDir(AppConfig.getInstance().getStrucuredContentPluginDir());
		myCtx.setInDesignServersUrl(AppConfig.getInstance().getInDesignServersUrl());
		// In a bound method reference the receiver DaoProviders.getInstance() is evaluated once,
		// here, so the factory keeps that provider instance.
		myCtx.setDaoFactory(DaoProviders.getInstance()::get);
		
		// Matching below ignores case. A null database type would throw a NullPointerException at
		// the first equalsIgnoreCase.
		String dbType = AppConfig.getInstance().getDatabaseType();
		String dbCharset = AppConfig.getInstance().getDatabaseCharset();
		// The SQLSERVER branch leaves the context's dbtype unset; only the ORACLE branch calls
		// setDbtype.
		if (dbType.equalsIgnoreCase("SQLSERVER")) {
			myCtx.setSqlSelectFormatter(new SqlServerSqlSelectFormatter(dbCharset));
			myCtx.setSqlUpdateFormatter(new SqlServerSqlUpdateFormatter(dbCharset));
		} else if (dbType.equalsIgnoreCase("ORACLE")) {
			// The type is upper-cased for the enum lookup, so "oracle" maps to DBType.ORACLE.
			myCtx.setDbtype(DBType.valueOf(dbType.toUpperCase()));
			myCtx.setSqlSelectFormatter(new OracleSqlSelectFormatter(dbCharset));
			myCtx.setSqlUpdateFormatter(new OracleSqlUpdateFormatter(dbCharset));
		} else {
			log.logp(Level.SEVERE, null, "setupEnvironment()", "failed to select DB type, type was:" + dbType, new Throwable("stacktrace helper"));
			log.logp(Level.INFO, null, "setupEnvironment()", "defaulting to MS SQL");
			myCtx.setSqlSelectFormatter(new SqlServerSqlSelectFormatter(dbCharset));
			myCtx.setSqlUpdateFormatter(new SqlServerSqlUpdateFormatter(dbCharset));
		}

		_dbName = AppConfig.getInstance().getDatabaseName();
		// lookUpDataSource reads the datasource name from AppConfig, so AppConfig must already be
		// configured, which the block at the top ensures.
		_ds = lookUpDataSource();
	}

	/**
	 * Reads whichever context getWebCenterContext returns, so an outer context bound to the thread
	 * counts even if this instance's own context is not initialized.
	 */
	public boolean isInitialized() {
		return getWebCenterContext().isInitialized();
	}

    /**
     * If the thread already holds an initialized context, this instance joins it: myCtx is neither
     * bound nor connected, and getWebCenterContext returns the outer context.
     */
    public void setupWebCenterContext() throws SQLException {
		if (isInitialized()) {
			return;
		}

		// Binding happens before the connection is opened, so if opening fails the thread still
		// holds myCtx and releaseConnections can clear it.
		threadAppContext.set(myCtx);
		setupWebCenterContextFromContextProvider();
	}

	/**
	 * Opens the connection of this instance's context without binding it to the thread: the
	 * context provider hands the context out for one request and releases it itself.
	 *
	 * @return this instance's own context, not a context another bean bound to the thread
	 */
	public AppContext setupWebCenterContextFromContextProvider() throws SQLException {
		try {
			// Each call takes a fresh connection from the DataSource and stores it on myCtx.
			myCtx.setConnection(_ds.getConnection());
			
			// Only a non-empty configured database name switches the catalog.
			if (null != _dbName && 0 != _dbName.length()) {
				myCtx.getConnection().setCatalog(_dbName);
			}

			// Each setup gives the context its own IdGenerator.
			myCtx.setIdGenerator(new IdGenerator());
			return myCtx;
        } catch (Exception e) {
        	// Any failure, SQLException included, is checked for a ResourceException in its cause
        	// chain and then rethrown wrapped in an unchecked RuntimeException.
        	checkIfDBWasDown(e);
        	throw new RuntimeException(e);
        }
    }

	public void setupTestEnvironment() throws NamingException {
	}

	/**
	 * Authenticates the identity tag (null means an invalid identity), then asks the
	 * AccessControlObject whether the given resource and permission codes are allowed; a refusal
	 * throws PERMISSION_DENIED.
	 */
	public void validateUser(String userIdentity, short resource, short permission) throws WebCenterRemoteException {
		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
		if (null == aco) {
			log.logp(Level.SEVERE, "EjbSetup", "validateUser", "INVALID_IDENTITY_TAG");
			throw new InvalidIdentityRemoteException("Identity tag not valid");
		}
		if (!aco.authorize(resource, permission)) {
			throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Permission Denied");
		}
	}

	/**
	 * Same two steps as validateUser, but the authorization goes through authorizeUserCreator.
	 */
	public void validateUserCreator(String userIdentity, short resource, short permission) throws WebCenterRemoteException {
		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
		if (null == aco) {
			log.logp(Level.SEVERE, "EjbSetup", "validateUser", "INVALID_IDENTITY_TAG");
			throw new InvalidIdentityRemoteException("Identity tag not valid");
		}
		if (!aco.authorizeUserCreator(resource, permission)) {
			throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Permission Denied");
		}
	}
	
	/**
	 * Identity check only. getAccessControlObject also rejects an identity that
	 * StringUtils.checkForValue does not accept, before authenticating.
	 */
	public static void validateUser(String userIdentity) throws WebCenterRemoteException {
		getAccessControlObject(userIdentity);
	}

	/**
	 * Blocking form; a false analysis throws PERMISSION_DENIED instead of returning.
	 */
	public void validateProject(String userIdentity, String projectID, short permission) throws WebCenterRemoteException, SQLException,
			Exception {
		if (!analyzeProjectPermission(userIdentity, projectID, permission)) {
			throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Permission Denied");
		}
	}

	/**
	 * Errors from the analysis bubble to returnValue. A false result throws PERMISSION_DENIED from
	 * the consumer instead of resolving returnValue.
	 */
	public FetchResult<Void> validateProject(final FetchHandler fh, final String userIdentity, final String projectID, final short permission) {
		final FetchResult<Void> returnValue = new FetchResult<Void>();
		FetchResult<Boolean> analyzeProjectPermission = analyzeProjectPermission(fh, userIdentity, projectID, permission)
				.errorsBubbleTo(returnValue);
		analyzeProjectPermission.consume(new FetchConsumer<Boolean>() {
			@Override
			public void withResult(Boolean analyzeProjectPermission) throws Exception {
				if (!analyzeProjectPermission) {
					throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Permission Denied");
				}
				returnValue.resolve((Void) null);
			}
		});
		return returnValue;
	}

	/**
	 * Same analysis as validateProject, but returns the verdict instead of throwing on false.
	 */
	public boolean isValidProject(String userIdentity, String projectID, short permission) throws WebCenterRemoteException, SQLException,
			Exception {
		return analyzeProjectPermission(userIdentity, projectID, permission);
	}

	public FetchResult<Boolean> isValidProject(final FetchHandler fh, final String userIdentity, final String projectID, final short permission) {
		return analyzeProjectPermission(fh, userIdentity, projectID, permission);
	}

	public boolean isValidFolder(String userIdentity, String projectID, String folderID, short permission) throws WebCenterRemoteException,
			SQLException, Exception {
		return analyzeFolderPermission(userIdentity, projectID, folderID, permission);
	}

	public FetchResult<Boolean> isValidFolder(final FetchHandler fh, final String userIdentity, final String projectID, final String folderID,
			final short permission) {
		return analyzeFolderPermission(fh, userIdentity, projectID, folderID, permission);
	}

	/**
	 * One FetchHandler drives every per-project check, and loadAllAndGet returns the filtered list
	 * when all of them are done.
	 */
	public Vector<Project> validateProjectList(String userIdentity, Vector<Project> projectList, short permission)
			throws WebCenterRemoteException, SQLException, Exception {
		FetchHandler fh = new FetchHandler();
		
		return fh.loadAllAndGet(validateProjectList(fh, userIdentity, projectList, permission));
	}

	/**
	 * Keeps the projects the user holds the permission on. Checks are queued for every project
	 * first and consumed as they complete, and fh.all resolves the list only after every check has
	 * delivered.
	 */
	public FetchResult<Vector<Project>> validateProjectList(final FetchHandler fh, final String userIdentity, final Vector<Project> projectList,
			final short permission) throws WebCenterRemoteException, SQLException, Exception {
		final FetchResult<Vector<Project>> returnValue = new FetchResult<Vector<Project>>();
		// Each project takes its InOrder slot in list order before its check is queued, and
		// accepted projects are added through that slot rather than directly.
		final FetchSideEffectOrder loopOrder = new FetchSideEffectOrder();
		final Vector<Project> finalList = new Vector<Project>();
		final List<FetchResult<Boolean>> listFetchingDone = new ArrayList<FetchResult<Boolean>>();
		for (int i = 0; i < projectList.size(); i++) {
			final Project project = projectList.elementAt(i);
			String projectID = project.getObjectID();
			final FetchSideEffectOrder.InOrder inOrder = loopOrder.next();

			FetchResult<Boolean> analyzeProjectPermission = analyzeProjectPermission(fh, userIdentity, projectID, permission).errorsBubbleTo(
					returnValue);
			listFetchingDone.add(analyzeProjectPermission);
			analyzeProjectPermission.consume(new FetchConsumer<Boolean>() {
				@Override
				public void withResult(Boolean analyzeProjectPermission) throws Exception {
					if (analyzeProjectPermission) {
						inOrder.add(finalList, project, returnValue);
					}
					// Called on both outcomes, so a rejected project's slot is also marked used.
					inOrder.markUsed();
				}
			});
		}

		// The boolean list from fh.all is ignored; by then every consumer above has run and
		// finalList holds the accepted projects.
		fh.all(listFetchingDone).errorsBubbleTo(returnValue).consume(new FetchConsumer<List<Boolean>>() {
			@Override
			public void withResult(List<Boolean> item) throws Exception {
				returnValue.resolve(finalList);
			}
		});

		return returnValue;
	}

	/**
	 * Visibility comes from the companies and groups visible to the user. An admin gets the same
	 * Vector object back, not a copy.
	 */
	public <T extends Project> Vector<T> validateProjectListVisibility(String userIdentity, Vector<T> projectList)
			throws WebCenterRemoteException, SQLException, Exception {
		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
		if (null == aco) {
			log.logp(Level.SEVERE, "EjbSetup", "validateProjectListVisibility", "INVALID_IDENTITY_TAG");
			throw new InvalidIdentityRemoteException("Identity tag not valid");
		}
		if (aco.isAdmin()) {
			return projectList;
		}
		// Non-admins get a new Vector of the visible projects in their input order.
		Vector<T> finalList = new Vector<T>();
		for (int i = 0; i < projectList.size(); i++) {
			T project = projectList.elementAt(i);

			if (analyzeProjectVisibility(aco, project)) {
				finalList.addElement(project);
			}
		}

		return finalList;
	}



	/**
	 * Same filter as validateProjectListVisibility, judged on each view's underlying Project.
	 */
	public Vector<ProjectView> validateProjectViewListVisibility(String userIdentity, Vector<ProjectView> projectViewList)
			throws WebCenterRemoteException, SQLException, Exception {
		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
		if (null == aco) {
			log.logp(Level.SEVERE, "EjbSetup", "validateProjectListVisibility", "INVALID_IDENTITY_TAG");
			throw new InvalidIdentityRemoteException("Identity tag not valid");
		}
		if (aco.isAdmin()) {
			return projectViewList;
		}
		Vector<ProjectView> finalList = new Vector<>();
		for (ProjectView pv : projectViewList) {
			if (analyzeProjectVisibility(aco, pv.getProject())) {
				finalList.add(pv);
			}
		}
		return finalList;
	}

	/**
	 * FetchResult.nop() is used only as the error sink for all checks. loadAllAndGet on it drives
	 * the FetchHandler until the queued checks complete, and only after that is finalList
	 * returned.
	 */
	public Vector<ProjectView> validateProjectViewList(String userIdentity, Vector<ProjectView> projectList, short permission)
			throws WebCenterRemoteException, SQLException, Exception {
		final FetchResult<Void> fetchResult = FetchResult.nop();
		FetchHandler fh = new FetchHandler();
		FetchSideEffectOrder loopOrder = new FetchSideEffectOrder();
		final Vector<ProjectView> finalList = new Vector<ProjectView>();

		for (int i = 0; i < projectList.size(); i++) {
			final ProjectView project = projectList.elementAt(i);
			final FetchSideEffectOrder.InOrder inOrder = loopOrder.next();
			FetchResult<Boolean> analyzeProjectViewPermission = analyzeProjectViewPermission(fh, userIdentity, project, permission)
					.errorsBubbleTo(fetchResult);
			analyzeProjectViewPermission.consume(new FetchConsumer<Boolean>() {
				@Override
				public void withResult(Boolean analyzeProjectViewPermission) throws Exception {
					if (analyzeProjectViewPermission) {
						inOrder.add(finalList, project, fetchResult);
					}
					inOrder.markUsed();
				}
			});
		}
		fh.loadAllAndGet(fetchResult);
		return finalList;
	}

	/**
	 * Delegates to VisibilityUtils with the current context and the user's visible companies,
	 * visible groups and admin flag.
	 */
	private boolean analyzeProjectVisibility(AccessControlObject aco, Project project) throws WebCenterRemoteException, SQLException,
			Exception {
		return VisibilityUtils.analyzeProjectVisibility(this.getWebCenterContext(), project, aco.getVisibleCompanies(), aco.getVisibleGroups(),
				aco.isAdmin());
	}

	protected boolean analyzeProjectPermission(String userIdentity, String projectID, short permission) throws WebCenterRemoteException,
			SQLException, Exception {
		FetchHandler fh = new FetchHandler();
		return fh.loadAllAndGet(analyzeProjectPermission(fh, userIdentity, projectID, permission));
	}

	/**
	 * Authentication runs inside a consumer of FetchResult.nop() whose errors bubble to
	 * returnValue, so an invalid identity is reported through returnValue rather than thrown from
	 * this call.
	 */
	public FetchResult<Boolean> analyzeProjectPermission(final FetchHandler fh, final String userIdentity, final String projectID,
			final short permission) {
		final FetchResult<Boolean> returnValue = new FetchResult<Boolean>();

		FetchResult.nop().errorsBubbleTo(returnValue).consume(new FetchConsumer<Void>() {
			@Override
			public void withResult(Void item) throws Exception {
				final AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
				if (null == aco) {
					log.logp(Level.SEVERE, "EjbSetup", "analyzeProjectPermission", "INVALID_IDENTITY_TAG");
					throw new InvalidIdentityRemoteException("Identity tag not valid");
				}
				// The loaded Permission value is not used here. getProjectPermission stores it on
				// aco via addProjectPermission, and the verdict is then taken from
				// aco.authorizeProject.
				FetchResult<Permission> projectPermission = getProjectPermission(fh, aco, projectID).errorsBubbleTo(returnValue);
				projectPermission.consume(new FetchConsumer<Permission>() {
					@Override
					public void withResult(Permission item) throws Exception {
						returnValue.resolve(aco.authorizeProject(projectID, permission));
					}
				});
			}
		});

		return returnValue;
	}

	/**
	 * Checks run in order: identity (invalid identity), template loaded (UNKNOWN_EXCEPTION),
	 * template flag (INVALIDPARAMETER_TAG), and finally visibility, which is returned.
	 */
	public boolean analyzeTemplateVisibility(String userIdentity, Project template) throws WebCenterRemoteException, SQLException, Exception {
		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
		if (null == aco) {
			log.logp(Level.SEVERE, "EjbSetup", "validateProjectListVisibility", "INVALID_IDENTITY_TAG");
			throw new InvalidIdentityRemoteException("Identity tag not valid");
		}
		if (!template.isLoaded()) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Cannot load template");
		}
		if (!template.isTemplate()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Project with ID " + template.getObjectID()
					+ " is not a template");
		}
		return analyzeProjectVisibility(aco, template);
	}

	protected boolean analyzeProjectViewPermission(String userIdentity, ProjectView projectView, short permission)
			throws WebCenterRemoteException, SQLException, Exception {
		FetchHandler fh = new FetchHandler();
		return fh.loadAllAndGet(analyzeProjectViewPermission(fh, userIdentity, projectView, permission));
	}

	/**
	 * Same flow as analyzeProjectPermission, but the permission comes from the ProjectView
	 * overload, which reads manager data from the view instead of querying ownership.
	 */
	protected FetchResult<Boolean> analyzeProjectViewPermission(final FetchHandler fh, final String userIdentity, final ProjectView projectView,
			final short permission) {
		final FetchResult<Boolean> returnValue = new FetchResult<Boolean>();

		FetchResult.nop().errorsBubbleTo(returnValue).consume(new FetchConsumer<Void>() {
			@Override
			public void withResult(Void item) throws Exception {
				final AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
				if (null == aco) {
					log.logp(Level.SEVERE, "EjbSetup", "analyzeProjectPermission", "INVALID_IDENTITY_TAG");
					throw new InvalidIdentityRemoteException("Identity tag not valid");
				}
				FetchResult<Permission> projectPermission = getProjectPermission(fh, aco, projectView).errorsBubbleTo(returnValue);
				projectPermission.consume(new FetchConsumer<Permission>() {
					@Override
					public void withResult(Permission item) throws Exception {
						// The project ID comes from the view's Project, matching the key under
						// which getProjectPermission cached the permission.
						returnValue.resolve(aco.authorizeProject(projectView.getProject().getObjectID(), permission));
					}
				});
			}
		});

		return returnValue;
	}

	public Permission getProjectPermission(AccessControlObject aco, String projectID) throws WebCenterRemoteException, SQLException, Exception {
		FetchHandler fh = new FetchHandler();
		return fh.loadAllAndGet(getProjectPermission(fh, aco, projectID));
	}

	/**
	 * Resolution order is: permission cached on aco, then full admin permission for an admin, then
	 * full permission for a manager of this project. Otherwise the project and the user's
	 * effective permission are loaded and cut down for an inactive project. Any non-null result is
	 * cached on aco for later calls.
	 */
	public FetchResult<Permission> getProjectPermission(final FetchHandler fh, final AccessControlObject aco, final String projectID) {
		final FetchResult<Permission> returnValue = new FetchResult<Permission>();

		// A hit here skips all DB work and resolves at once, and nothing is re-cached.
		Permission perm = aco.getProjectPermissions(projectID);
		final AppContext ctx = this.getWebCenterContext();
		if (perm == null) {

			if (aco.isAdmin()) {
				perm = new Permission();
				perm.setAdminPerm();
				returnValue.resolve(perm);
			} else {
				// isMgrOfProject answers false at once for users without the manager role, and
				// otherwise queries direct and group ownership.
				FetchResult<Boolean> isMgr = isMgrOfProject(fh, aco, projectID).errorsBubbleTo(returnValue);

				isMgr.consume(new FetchConsumer<Boolean>() {
					@Override
					public void withResult(Boolean isMgr) throws Exception {
						if (isMgr) {
							Permission perm = new Permission();
							perm.setAdminPerm();
							returnValue.resolve(perm);
						} else {
							ProjectDB projDB = new ProjectDB();
							// The project load and the permission analysis are both queued on fh
							// before either is consumed, so they are pending together.
							FetchResult<Project> projectRes = projDB.load(fh, ctx, projectID).errorsBubbleTo(returnValue);
							FetchResult<Permission> permRes = projectUserPermDB.analyzeEffectiveUserPermission(fh, ctx, projectID,
									aco.getUserId(), false, false).errorsBubbleTo(returnValue);
							projectRes.consume(new FetchConsumer<Project>() {
								@Override
								public void withResult(final Project project) throws Exception {
									permRes.consume(new FetchConsumer<Permission>() {
										@Override
										public void withResult(Permission perm) throws Exception {
											perm = updatePermissionForInactiveProject(ctx, aco, project, perm);
											returnValue.resolve(perm);
										}
									});
								}
							});
						}
					}
				});
			}

			// A null permission is not cached, so the next call for this project recomputes it.
			returnValue.consume(new FetchConsumer<Permission>() {
				@Override
				public void withResult(Permission perm) throws Exception {
					if (perm != null) {
						aco.addProjectPermission(projectID, perm);
					}
				}
			});
		} else {
			returnValue.resolve(perm);
		}
		return returnValue;

	}

	public Permission getProjectPermission(AccessControlObject aco, ProjectView projectView) throws WebCenterRemoteException, SQLException,
			Exception {

		FetchHandler fh = new FetchHandler();
		return fh.loadAllAndGet(getProjectPermission(fh, aco, projectView));
	}

	/**
	 * Unlike the ID overload, the manager flag comes from the view: for a group-managed project,
	 * membership of the view's manager group; otherwise, whether the user is the view's manager
	 * user. Admin and manager flags go to analyzeEffectiveUserPermission instead of
	 * short-circuiting.
	 */
	public FetchResult<Permission> getProjectPermission(final FetchHandler fh, final AccessControlObject aco, final ProjectView projectView) {
		final FetchResult<Permission> returnValue = new FetchResult<Permission>();

		// Cache lookup by the ID of the view's project; a hit resolves immediately.
		Permission perm = aco.getProjectPermissions(projectView.getProject().getObjectID());

		if (perm == null) {
			final AppContext ctx = this.getWebCenterContext();
			final Project project = projectView.getProject();
			// The initial true is overwritten on every path below.
			boolean isMgr = true;
			// Users without the manager role are never treated as managers here, whatever the view
			// says.
			if (aco.isMgr()) {
				if (project.isGroupPM()) {
					isMgr = aco.getGroupList().contains(projectView.getProjectGroupManager());
				} else {
					isMgr = aco.getUserId().equals(projectView.getProjectUserManager().getObjectID());
				}
			} else {

				isMgr = false;
			}

			// The admin and manager flags are handed to the permission analysis, which computes
			// the permission for both cases as well.
			FetchResult<Permission> permRes = projectUserPermDB.analyzeEffectiveUserPermission(fh, ctx, projectView.getProject().getObjectID(),
					aco.getUserId(), aco.isAdmin(), isMgr).errorsBubbleTo(returnValue);

			final boolean finalisMgr = isMgr;
			permRes.consume(new FetchConsumer<Permission>() {
				@Override
				public void withResult(Permission perm) throws Exception {
					// Only ordinary users are cut down for inactive projects; admins and managers
					// keep the permission as computed.
					if (!aco.isAdmin() && !finalisMgr) {
						perm = updatePermissionForInactiveProject(ctx, aco, project, perm);
					}
					if (perm != null) {
						aco.addProjectPermission(project.getObjectID(), perm);
					}
					returnValue.resolve(perm);
				}
			});
		} else {
			returnValue.resolve(perm);
		}
		return returnValue;
	}

	public Permission getFolderPermission(AccessControlObject aco, String projectID, String folderID) throws WebCenterRemoteException,
			SQLException, Exception {
		FetchHandler fh = new FetchHandler();
		return fh.loadAllAndGet(getFolderPermission(fh, aco, projectID, folderID));
	}

	/**
	 * Mirrors getProjectPermission by ID, but caches by folder ID. The non-manager path uses the
	 * effective folder permission and applies the inactive-project cut inline.
	 */
	public FetchResult<Permission> getFolderPermission(final FetchHandler fh, final AccessControlObject aco, final String projectID,
			final String folderID) {
		final AppContext ctx = this.getWebCenterContext();
		final FetchResult<Permission> returnValue = new FetchResult<Permission>();

		// The folder cache on aco is keyed by folder ID alone; the project ID is not part of the
		// key.
		Permission cachedPerm = aco.getFolderPermissions(folderID);
		if (cachedPerm == null) {
			if (aco.isAdmin()) {
				Permission perm = new Permission();
				perm.setAdminPerm();
				returnValue.resolve(perm);
			} else {
				// Check if the current user is the Project Manager
				FetchResult<Boolean> isMgr = isMgrOfProject(fh, aco, projectID).errorsBubbleTo(returnValue);

				isMgr.consume(new FetchConsumer<Boolean>() {
					@Override
					public void withResult(Boolean isMgr) throws Exception {
						if (isMgr) { // he is the project manager => ADMIN
										// PERMISSION
							Permission perm = new Permission();
							perm.setAdminPerm();
							returnValue.resolve(perm);
						} else {
							ProjectDB projDB = new ProjectDB();
							FetchResult<Project> projectRes = projDB.load(fh, ctx, projectID).errorsBubbleTo(returnValue);
							FetchResult<Permission> permFolderResult = folderUserPermDB.analyzeEffectiveUserFolderPermission(fh, ctx, projectID,
									folderID, aco.getUserId(), false, false).errorsBubbleTo(returnValue);

							projectRes.consume(new FetchConsumer<Project>() {
								@Override
								public void withResult(final Project project) {
									permFolderResult.consume(new FetchConsumer<Permission>() {
										@Override
										public void withResult(Permission perm) throws Exception {
											// Reloads statuses when the map is missing, empty
											// (clearProjectStatusCache empties it) or lacks this
											// project's status ID.
											if (_projectStatusMap == null
													|| _projectStatusMap.isEmpty()
													|| (project != null && !_projectStatusMap.containsKey(project.getStatusID()))) {
												_projectStatusMap = _projectStatusDB.getCustomProjectStatuses(ctx);
											}
											// For an inactive project a fresh Permission keeps
											// only view and download. Example: view=true,
											// edit=true, download=false becomes view=true only. A
											// null perm yields a non-null Permission with both
											// false.
											if (!project.isProjectStatusActive(_projectStatusMap)) {
												boolean isView = (perm != null) ? perm.isView() : false;
												boolean isDownload = (perm != null) ? perm.isDownload() : false;
												perm = new Permission();
												perm.clear();
												perm.setView(isView);
												perm.setDownload(isDownload);
											}
											returnValue.resolve(perm);

										}

									});
								}
							});

						}
					}
				});
			}

			// Non-null results are cached on aco under the folder ID.
			returnValue.consume(new FetchConsumer<Permission>() {
				@Override
				public void withResult(Permission perm) {
					if (perm != null) {
						aco.addFolderPermission(folderID, perm);
					}
				}
			});
		} else {
			returnValue.resolve(cachedPerm);
		}
		return returnValue;
	}

	/**
	 * A user without the manager role resolves false without DB access. Otherwise direct ownership
	 * is checked first, and group ownership (through the user's group list) is queried only when
	 * that fails.
	 */
	private FetchResult<Boolean> isMgrOfProject(final FetchHandler fh, final AccessControlObject aco, final String projectID) {
		final AppContext ctx = this.getWebCenterContext();
		final FetchResult<Boolean> isMgr = new FetchResult<Boolean>();

		if (!aco.isMgr()) {
			isMgr.resolve(false);
		} else {
			/* Is user direct project manager? */
			FetchResult<Boolean> directOwnerRes = userDB.isUserDirectOwnerOfProject(fh, ctx, aco, projectID).errorsBubbleTo(isMgr);
			// The group query runs only after the direct-owner answer is known, so the two lookups
			// are sequential.
			directOwnerRes.consume(new FetchConsumer<Boolean>() {
				@Override
				public void withResult(Boolean directOwner) throws Exception {
					if (directOwner) { // he is the project manager => ADMIN
										// PERMISSION
						isMgr.resolve(true);
					} else {
						FetchResult<Boolean> groupOwnerRes = userDB.isGroupOwnerOfProject(fh, ctx, aco.getGroupList(), projectID).errorsBubbleTo(
								isMgr);
						groupOwnerRes.consume(new FetchConsumer<Boolean>() {
							@Override
							public void withResult(Boolean groupOwnerRes) throws Exception {
								isMgr.resolve(groupOwnerRes);
							}
						});
					}
				}
			});
		}

		return isMgr;
	}

	public boolean analyzeFolderPermission(String userIdentity, String projectID, String folderID, short permission)
			throws WebCenterRemoteException, SQLException, Exception {
		FetchHandler fh = new FetchHandler();
		return fh.loadAllAndGet(analyzeFolderPermission(fh, userIdentity, projectID, folderID, permission));
	}

	/**
	 * Authenticates inside the nop consumer. The cached folder permission loaded by
	 * getFolderPermission is left on aco, and the verdict comes from aco.authorizeFolder for this
	 * folder ID.
	 */
	protected FetchResult<Boolean> analyzeFolderPermission(final FetchHandler fh, final String userIdentity, final String projectID,
			final String folderID, final short permission) {
		final FetchResult<Boolean> returnValue = new FetchResult<Boolean>();

		FetchResult.nop().errorsBubbleTo(returnValue).consume(new FetchConsumer<Void>() {
			@Override
			public void withResult(Void item) throws Exception {
				final AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
				if (null == aco) {
					log.logp(Level.SEVERE, "EjbSetup", "analyzeFolderPermission", "INVALID_IDENTITY_TAG");
					throw new InvalidIdentityRemoteException("Identity tag not valid");
				}
				FetchResult<Permission> folderPermission = getFolderPermission(fh, aco, projectID, folderID).errorsBubbleTo(returnValue);
				folderPermission.consume(new FetchConsumer<Permission>() {
					@Override
					public void withResult(Permission item) throws Exception {
						returnValue.resolve(aco.authorizeFolder(folderID, permission));
					}
				});
			}
		});

		return returnValue;
	}

	public void validateFolder(String userIdentity, String projectID, String folderID, short permission) throws WebCenterRemoteException,
			SQLException, Exception {
		if (!analyzeFolderPermission(userIdentity, projectID, folderID, permission))
			throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "You do not have permission to this folder.");
	}

	/**
	 * The analysis itself is started inside the nop consumer, so an exception while queuing it is
	 * reported through returnValue too.
	 */
	public FetchResult<Void> validateFolder(final FetchHandler fh, final String userIdentity, final String projectID, final String folderID,
			final short permission) {
		final FetchResult<Void> returnValue = new FetchResult<Void>();

		FetchResult.nop().errorsBubbleTo(returnValue).consume(new FetchConsumer<Void>() {
			@Override
			public void withResult(Void item) throws Exception {
				FetchResult<Boolean> analyzeFolderPermission = analyzeFolderPermission(fh, userIdentity, projectID, folderID, permission);
				analyzeFolderPermission.errorsBubbleTo(returnValue).consume(new FetchConsumer<Boolean>() {
					@Override
					public void withResult(Boolean permissionResult) throws Exception {
						if (!permissionResult) {
							throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "You do not have permission to this folder.");
						}
						returnValue.resolve((Void) null);
					}
				});
			}
		});
		return returnValue;
	}

	/**
	 * WebCenterRemoteException and SQLException leave unchanged; any other failure is wrapped as
	 * UNKNOWN_EXCEPTION.
	 */
	public void validateDocVersionCombined(final String userIdentity, final String docVersionID, final short permission) throws WebCenterRemoteException, SQLException {
		FetchHandler fh = new FetchHandler();
		try {
			fh.loadAllAndGet(validateDocVersionCombined(fh, userIdentity, docVersionID, permission));
		} catch (WebCenterRemoteException wcre) {
			throw wcre;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}
	}

	/**
	 * Authenticates, makes sure the doc version permission is on aco (computing and caching it if
	 * needed), then asks aco.authorizeDocVersionCombined for the requested permission.
	 */
	public FetchResult<Void> validateDocVersionCombined(final FetchHandler fh, final String userID, final String docVersionID, final short permission) {

		final FetchResult<Void> returnValue = new FetchResult<Void>();

		FetchResult.nop().errorsBubbleTo(returnValue).consume(new FetchConsumer<Void>() {
			@Override
			public void withResult(Void dummy) throws Exception {
				final AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userID);
				if (null == aco) {
					log.logp(Level.SEVERE, "EjbSetup", "validateDocVersionCombined", "INVALID_IDENTITY_TAG");
					throw new InvalidIdentityRemoteException("Identity tag not valid");
				}

				getDocVersionPermission(fh, aco, docVersionID).errorsBubbleTo(returnValue).consume(new FetchConsumer<Permission>() {

					@Override
					public void withResult(Permission perm) throws Exception {
						if (!aco.authorizeDocVersionCombined(docVersionID, permission)) {
							throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "You do not have permission to load this document.");
						}

						returnValue.resolve((Void) null);
					}

				});
			}
		});

		return returnValue;
	}

	public Permission getDocVersionPermission(AccessControlObject aco, String docVersionID) throws WebCenterRemoteException, SQLException {
		FetchHandler fh = new FetchHandler();
		try {
			return fh.loadAllAndGet(getDocVersionPermission(fh, aco, docVersionID));
		} catch (WebCenterRemoteException wcre) {
			throw wcre;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}
	}

	/**
	 * Cache first, then full permission for admins. Otherwise the doc version is loaded and its
	 * document's combined permission is used. A missing version or a null permission ends in
	 * PERMISSION_DENIED through the consumer below.
	 */
	public FetchResult<Permission> getDocVersionPermission(final FetchHandler fh, final AccessControlObject aco, final String docVersionID) {
		final FetchResult<Permission> returnValue = new FetchResult<Permission>();
		Permission cachedPerm = aco.getDocVersionCombinedPermissions(docVersionID);

		if (cachedPerm == null) {
			if (aco.isAdmin()) {
				Permission perm = new Permission();
				perm.setAdminPerm();
				returnValue.resolve(perm);
			} else {
				// Uses the current context; the version is needed only for its document ID.
				docVersionDB.load(fh, this.getWebCenterContext(), docVersionID).errorsBubbleTo(returnValue).consume(new FetchConsumer<DocVersion>() {
					@Override
					public void withResult(DocVersion version) throws Exception {
						if (version == null) {
							returnValue.resolve((Permission) null);
						} else {
							String docID = version.getDocumentID();
							// returnValue is resolved with the pending document-permission result
							// rather than a value. The error handler maps that result's failures
							// onto returnValue.
							returnValue.resolve(getDocPermission(fh, aco, docID).errorsHandle(new FetchErrorHandler() {

								@Override
								public void handleError(Exception e) {
									// The rethrow runs inside a nop consumer whose errors bubble
									// to returnValue, turning the handled error back into an error
									// of returnValue.
									FetchResult.nop().errorsBubbleTo(returnValue).consume(new FetchConsumer<Void>() {
										@Override
										public void withResult(Void item) throws Exception {
											// Rethrowing e and catching by type lets SQLException
											// and WebCenterRemoteException pass unchanged while
											// anything else becomes UNKNOWN_EXCEPTION.
											try {
												throw e;
											} catch (SQLException sqlEx) {
												throw sqlEx;
											} catch (WebCenterRemoteException wcre) {
												throw wcre;
											} catch (Exception ex) {
												throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
											}
										}
									});

								}

							}));
						}
					}
				});
			}
			// Caches a non-null permission on aco. A null, from a missing version or a document
			// with no project links, turns into PERMISSION_DENIED.
			returnValue.consume(new FetchConsumer<Permission>() {
				@Override
				public void withResult(Permission perm) throws Exception {
					if (perm != null) {
						aco.addDocVersionCombinedPermission(docVersionID, perm);
					} else {
						throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "You do not have permission to load this document version.");
					}
				}
			});
		} else {
			returnValue.resolve(cachedPerm);
		}
		return returnValue;
	}

	public void validateDocCombined(String userID, String docID, short permission) throws WebCenterRemoteException, SQLException, Exception {
		FetchHandler fh = new FetchHandler();
		fh.loadAllAndGet(validateDocCombined(fh, userID, docID, permission));
	}

	/**
	 * Same pattern as validateDocVersionCombined but at document level; getDocPermission fills
	 * aco's document cache before aco.authorizeDocCombined decides.
	 */
	public FetchResult<Void> validateDocCombined(final FetchHandler fh, final String userID, final String docID, final short permission) {
		final FetchResult<Void> returnValue = new FetchResult<Void>();

		FetchResult.nop().errorsBubbleTo(returnValue).consume(new FetchConsumer<Void>() {
			@Override
			public void withResult(Void dummy) throws Exception {
				final AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userID);
				if (null == aco) {
					log.logp(Level.SEVERE, "EjbSetup", "validateDocCombined", "INVALID_IDENTITY_TAG");
					throw new InvalidIdentityRemoteException("Identity tag not valid");
				}
				getDocPermission(fh, aco, docID).errorsBubbleTo(returnValue).consume(new FetchConsumer<Permission>() {

					@Override
					public void withResult(Permission perm) throws Exception {
						if (!aco.authorizeDocCombined(docID, permission)) {
							throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Permission Denied");
						}
						returnValue.resolve((Void) null);
					}
				});
			}
		});

		return returnValue;
	}

	/**
	 * Takes a user ID, not an identity tag. It uses the uncached getDocPermission(String, String)
	 * and tests the bit at position permission directly.
	 */
	public void validateDocCombinedByUser(String userID, String docID, short permission) throws WebCenterRemoteException, SQLException, Exception {
		Permission perm = getDocPermission(userID, docID);

		if (!perm.getValueByPosition(permission)) {
			throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Permission Denied");
		}
	}

	public Permission getDocPermission(AccessControlObject aco, String docID) throws WebCenterRemoteException, SQLException, Exception {
		FetchHandler fh = new FetchHandler();
		return fh.loadAllAndGet(getDocPermission(fh, aco, docID));
	}

	/**
	 * Cache, then admin. Otherwise every project linking the document is evaluated and the
	 * per-project permissions are ORed together. Example: view in project A and download in
	 * project B give view and download. No links, or a null result, end in PERMISSION_DENIED.
	 */
	public FetchResult<Permission> getDocPermission(final FetchHandler fh, final AccessControlObject aco, final String docID) {
		final AppContext ctx = this.getWebCenterContext();

		final FetchResult<Permission> returnValue = new FetchResult<Permission>();
		Permission cachedPerm = aco.getDocCombinedPermissions(docID);

		if (cachedPerm == null) {
			if (aco.isAdmin()) {
				Permission perm = new Permission();
				perm.setAdminPerm();
				returnValue.resolve(perm);
			} else {
				ProjectDocMgrDB projDocMgrDB = new ProjectDocMgrDB();

				projDocMgrDB.loadByDocumentId(fh, ctx, docID).errorsBubbleTo(returnValue).consume(new FetchConsumer<Vector<ProjectDoc>>() {
					@Override
					public void withResult(Vector<ProjectDoc> projDocList) throws Exception {

						// An unlinked document resolves null, which the consumer at the end turns
						// into PERMISSION_DENIED.
						if (projDocList == null || projDocList.size() == 0)
							returnValue.resolve((Permission) null);
						else {
							FetchResult<List<Permission>> projectPermissions = _getProjectsPermissionsList(fh, aco, projDocList);
							projectPermissions.errorsBubbleTo(returnValue).consume(new FetchConsumer<List<Permission>>() {
								@Override
								public void withResult(List<Permission> projPerms) throws Exception {
									Permission perm = null;
									// The fold starts from null, and each project's permission is
									// combined with the running result by ORPermissions.
									for (Permission projPerm : projPerms) {
										perm = Permission.ORPermissions(projPerm, perm);
									}
									returnValue.resolve(perm);
								}
							});
						}
					}
				});
			}
			// Declared without throws, which compiles only because WebCenterRemoteException is
			// unchecked.
			returnValue.consume(new FetchConsumer<Permission>() {
				@Override
				public void withResult(Permission perm) {
					if (perm != null) {
						aco.addDocCombinedPermission(docID, perm);
					} else {
						throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Permission Denied");
					}
				}
			});
		} else {
			returnValue.resolve(cachedPerm);
		}
		return returnValue;
	}

	/**
	 * Maps each linking project's ID to the user's permission in it. A docID that fails
	 * IdGenerator.isIDFormat returns an empty map without a DB query, and so does a document with
	 * no links.
	 */
	public HashMap<String, Permission> getDocPermissionsInProjects(final AccessControlObject aco, final String docID)
			throws WebCenterRemoteException, SQLException, Exception {
		final AppContext ctx = this.getWebCenterContext();
		FetchHandler fh = new FetchHandler();
		FetchResult<HashMap<String, Permission>> fetchedValue = new FetchResult<HashMap<String, Permission>>();

		if (!IdGenerator.isIDFormat(docID)) {
			return new HashMap<String, Permission>(); // return empty HashMap if
														// docID is not in
														// the ID format
		}
		ProjectDocMgrDB projDocMgrDB = new ProjectDocMgrDB();
		// The result is built through fetchedValue and collected by loadAllAndGet at the end on
		// this method's own FetchHandler.
		projDocMgrDB.loadByDocumentId(fh, ctx, docID).errorsBubbleTo(fetchedValue).consume(new FetchConsumer<Vector<ProjectDoc>>() {
			@Override
			public void withResult(final Vector<ProjectDoc> projDocList) throws Exception {
				if (projDocList == null || projDocList.size() == 0)
					fetchedValue.resolve(new HashMap<String, Permission>());
				else {
					// Admins get full permission per linking project without loading it, but only
					// for project IDs that pass isIDFormat; links with other IDs are left out.
					if (aco.isAdmin()) { // admins get full rights in every
											// project that contains the document
						HashMap<String, Permission> projPermsMap = new HashMap<String, Permission>();
						for (ProjectDoc projDoc : projDocList) {
							// add Admin permissions only for project IDs
							// in the ID format
							if (IdGenerator.isIDFormat(projDoc.getProjectID())) {
								Permission perm = new Permission();
								perm.setAdminPerm();

								projPermsMap.put(projDoc.getProjectID(), perm);
							}
						}
						fetchedValue.resolve(projPermsMap);
					} else {
						// The non-admin path applies no ID-format filter to the linked project
						// IDs.
						FetchResult<List<Permission>> projectPermissions = _getProjectsPermissionsList(fh, aco, projDocList);
						projectPermissions.errorsBubbleTo(fetchedValue).consume(new FetchConsumer<List<Permission>>() {
							@Override
							public void withResult(List<Permission> projPerms) throws Exception {
								// List of permissions
								HashMap<String, Permission> projPermsMap = new HashMap<String, Permission>();

								// Pairs by index, so it relies on projPerms being in projDocList
								// order, as _getProjectsPermissionsList builds it. A project
								// linked twice keeps the permission of its later link.
								for (int i = 0; i < projPerms.size(); i++) {
									projPermsMap.put(projDocList.get(i).getProjectID(), projPerms.get(i));
								}
								fetchedValue.resolve(projPermsMap);
							}
						});
					}
				}

			}
		});

		return fh.loadAllAndGet(fetchedValue);
	}

	/**
	 * One permission per ProjectDoc link, in link order. A manager-role user gets view on a
	 * template project, and a manager of the project gets full permission. Everyone else gets the
	 * effective folder permission when the link names a folder, or the project permission
	 * otherwise. Nothing here is cached or cut for inactive projects.
	 */
	private FetchResult<List<Permission>> _getProjectsPermissionsList(final FetchHandler fh, final AccessControlObject aco,
			final Vector<ProjectDoc> projDocList) {
		final AppContext ctx = this.getWebCenterContext();
		final FetchResult<List<Permission>> returnValue = new FetchResult<List<Permission>>();
		List<FetchResult<Permission>> projectPermissions = new ArrayList<FetchResult<Permission>>();

		/* Determine permissions for each project that contains the document */
		for (final ProjectDoc projDoc : projDocList) {
			final String projectID = projDoc.getProjectID();

			// The per-link result is added to the list before its project loads, so list position
			// always matches link position whatever order the loads finish in.
			final FetchResult<Permission> thisProjectPermission = new FetchResult<Permission>().errorsBubbleTo(returnValue);
			
			projectPermissions.add(thisProjectPermission);

			ProjectDB projDB = new ProjectDB();
			projDB.load(fh, ctx, projectID).errorsBubbleTo(returnValue).consume(new FetchConsumer<Project>() {
					@Override
					public void withResult(Project project) throws Exception {
						/**
						 * If it's a template project and the current user is a
						 * Manager -> he has document read rights
						 */
						if (aco.isMgr() && project.isTemplate()) {
							Permission perm = new Permission();
							perm.setView(true); // document read rights for
												// template project
							thisProjectPermission.resolve(perm);
						} else {
							// aco.isMgr above is the role flag; this query asks whether the user
							// actually manages this project, directly or through a group.
							FetchResult<Boolean> isMgr = isMgrOfProject(fh, aco, projectID).errorsBubbleTo(returnValue);
							isMgr.consume(new FetchConsumer<Boolean>() {
								@Override
								public void withResult(Boolean isMgr) throws Exception {
									if (isMgr) {
										Permission perm = new Permission();
										perm.setAdminPerm();
										thisProjectPermission.resolve(perm);
									} else {
										// if attached to a folder
										String folderID = projDoc.getFolderID();
										FetchResult<Permission> perm;
										// A null or empty folder ID means the document is linked
										// at project level.
										if (folderID != null && folderID.length() > 0) {
											perm = folderUserPermDB.analyzeEffectiveUserFolderPermission(fh, ctx, projectID, folderID,
													aco.getUserId(), false, false).errorsBubbleTo(returnValue);
										} else {
											perm = projectUserPermDB.analyzeEffectiveUserPermission(fh, ctx, projectID, aco.getUserId(), false,
													false).errorsBubbleTo(returnValue);
										}
										// Resolving with a pending FetchResult makes this link's
										// entry follow the analysis result.
										thisProjectPermission.resolve(perm); // add permissions for the project
									}
								}
							});
						}
					}
			});
		}

		// fh.all resolves once every per-link result has a value, handing over the list in the
		// order it was built.
		fh.all(projectPermissions).errorsBubbleTo(returnValue).consume(new FetchConsumer<List<Permission>>() {
			@Override
			public void withResult(List<Permission> projPerms) throws Exception {
				returnValue.resolve(projPerms);
			}
		});

		return returnValue;
	}

	/**
	 * A blocking check by user ID, not identity, with no cache: the admin flag is read from the
	 * database. For others, a null document user permission throws PERMISSION_DENIED.
	 */
	public Permission getDocPermission(String userID, String docID) throws WebCenterRemoteException, SQLException, Exception {
		Permission perm = new Permission();
		UserDB userDB = new UserDB();
		AppContext ctx = this.getWebCenterContext();
		// The admin flag is read through a local UserDB, not the field.
		boolean isAdmin = userDB.isAdmin(ctx, userID);

		if (isAdmin) {
			perm.setAdminPerm();
		} else {
			// The Permission created above is replaced by the loaded one here.
			perm = docVersionDB.loadDocUserPermission(this.getWebCenterContext(), docID, userID);
			if (perm == null)
				throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Permission Denied");
		}

		return perm;
	}

	/**
	 * Same admin and document user permission lookup as getDocPermission(String, String), followed
	 * by a test of the view bit.
	 */
	public void validateDocView(String userId, String docID) throws WebCenterRemoteException, SQLException, Exception {
		Permission perm = new Permission();
		UserDB userDB = new UserDB();

		if (userDB.isAdmin(this.getWebCenterContext(), userId)) {
			perm.setAdminPerm();
		} else {

			perm = docVersionDB.loadDocUserPermission(this.getWebCenterContext(), docID, userId);
			if (perm == null)
				throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Permission Denied");
		}

		// position 1 is the view permission
		if (!perm.getValueByPosition((short) 1))
			throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Permission Denied");
	}

	/**
	 * Group variant with no admin shortcut: a missing group permission or a missing view bit
	 * throws PERMISSION_DENIED.
	 */
	public void validateDocViewForGroup(String groupId, String docID) throws WebCenterRemoteException, SQLException, Exception {
		Permission perm = new Permission();

		perm = docVersionDB.loadDocGroupPermission(this.getWebCenterContext(), docID, groupId);
		if (perm == null)
			throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Permission Denied");

		// position 1 is the view permission
		if (!perm.getValueByPosition((short) 1))
			throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Permission Denied");
	}

	/**
	 * Blocking form of the manager check, driven by its own FetchHandler.
	 */
	public void validateProjectMgr(String userIdentity, String projectID, final short permission, Project object) throws WebCenterRemoteException,
			SQLException, Exception {
		FetchHandler fh = new FetchHandler();
		fh.loadAllAndGet(validateProjectMgr(fh, userIdentity, projectID, permission, object));
	}

	/**
	 * Loads the project, then checks that the user manages it.
	 */
	public Project validateProjectMgrAndGetProject(AppContext ctx, String userIdentity, String projectID, short permission)
			throws WebCenterRemoteException, SQLException, Exception {
		// Rejects a project ID that fails isIDFormat before touching the database.
		if (!IdGenerator.isIDFormat(projectID)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Project ID cannot be null and must be a valid ID");
		}
		Project project = new Project();
		// load fills the new Project and returns false when no row is found, which is reported as
		// ILLEGALARGUMENTEXCEPTION_TAG.
		if (!projectDB.load(ctx, projectID, project)) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Could not load a Project with ID = " + projectID);
		}
		// The loaded project is passed in so the permission-3 status check below can see it.
		validateProjectMgr(userIdentity, projectID, permission, project);
		return project;
	}

	/**
	 * Authentication happens eagerly, but the null check runs inside the nop consumer, so an
	 * invalid identity is reported through returnValue. Permission 2 needs only the admin or
	 * manager role. Other permissions need admin or actual management of the project. Permission 3
	 * is also refused for a missing project or the two status IDs named below unless the status
	 * was modified.
	 */
	public FetchResult<Void> validateProjectMgr(final FetchHandler fh, final String userIdentity, final String projectID, final short permission,
			final Project project) {
		final FetchResult<Void> returnValue = new FetchResult<Void>();
		final AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
		final AppContext ctx = this.getWebCenterContext();

		FetchResult.nop().errorsBubbleTo(returnValue).consume(new FetchConsumer<Void>() {
			@Override
			public void withResult(Void item) throws Exception {
				if (null == aco) {
					log.logp(Level.SEVERE, "EjbSetup", "validateProjectMgr", "INVALID_IDENTITY_TAG");
					throw new InvalidIdentityRemoteException("Identity tag not valid");
				}

				// Permission 2 is decided from roles alone; no project ownership is queried.
				if (permission == 2) {
					if (aco.isAdmin() || aco.isMgr()) {
						returnValue.resolve((Void) null);
					} else {
						throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Permission Denied");
					}
				} else {
					// A fresh FetchResult is resolved either with true or with the pending
					// isMgrOfProject result, so one consumer below handles both cases.
					FetchResult<Boolean> isMgr = new FetchResult<Boolean>().errorsBubbleTo(returnValue);

					if (aco.isAdmin()) {
						isMgr.resolve(true);
					} else {
						/* Check if user is Project Manager */
						isMgr.resolve(isMgrOfProject(fh, aco, projectID).errorsBubbleTo(returnValue));
					}

					isMgr.consume(new FetchConsumer<Boolean>() {
						@Override
						public void withResult(Boolean isMgr) throws Exception {
							// Denial here covers both a non-admin who does not manage the project
							// and a failed ownership query result of false.
							if (isMgr) {
								if (_projectStatusMap == null || _projectStatusMap.isEmpty()
										|| (project != null &&  !_projectStatusMap.containsKey(project.getStatusID()))) {
									_projectStatusMap = _projectStatusDB.getCustomProjectStatuses(ctx);
								}

								/*
								 * Permission 3: deny when the project is missing, or when its status is
								 * completed/cancelled and the status has not been modified.
								 */
								if (permission == 3
										&& (project == null
										|| (("00001_0000000003".equals(project.getStatusID()) || "00001_0000000006".equals(project.getStatusID()))
												&& !project.isStatusModified()))) {

									throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Project is completed/cancelled");
								}

								returnValue.resolve((Void) null);
							} else {
								throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Permission Denied");
							}
						}
					});
				}
			}

		});
		return returnValue;
	}

	/**
	 * Role-only check: admin or manager role passes, with no project involved.
	 */
	public void validateProjectMgr(String userIdentity) throws WebCenterRemoteException, SQLException, Exception {
		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);

		if (null == aco) {
			log.logp(Level.SEVERE, "EjbSetup", "validateProjectMgr2", "INVALID_IDENTITY_TAG");
			throw new InvalidIdentityRemoteException("Identity tag not valid");
		}

		if (!aco.isAdmin() && !aco.isMgr()) {
			throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Permission Denied");
		}
	}

	/**
	 * Same role test as validateProjectMgr(String), returning the verdict instead of throwing.
	 */
	public boolean isProjectMgr(String userIdentity) throws WebCenterRemoteException, SQLException, Exception {
		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);

		if (null == aco) {
			log.logp(Level.SEVERE, "EjbSetup", "isProjectMgr", "INVALID_IDENTITY_TAG");
			throw new InvalidIdentityRemoteException("Identity tag not valid");
		}

		if (aco.isAdmin() || aco.isMgr()) {
			return true;
		}
		return false;
	}

	public boolean isProjectMgr(String userIdentity, String projectID) throws WebCenterRemoteException, SQLException, Exception {
		FetchHandler fh = new FetchHandler();
		
		return fh.loadAllAndGet(isProjectMgr(fh, userIdentity, projectID));
	}

	/**
	 * Admins resolve true at once. Others follow isMgrOfProject, which is false for users without
	 * the manager role.
	 */
	public FetchResult<Boolean> isProjectMgr(final FetchHandler fh, final String userIdentity, final String projectID) {
		final FetchResult<Boolean> returnValue = new FetchResult<Boolean>();

		FetchResult.nop().errorsBubbleTo(returnValue).consume(new FetchConsumer<Void>() {
			@Override
			public void withResult(Void item) throws Exception {
				AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);

				if (null == aco) {
					log.logp(Level.SEVERE, "EjbSetup", "isProjectMgr", "INVALID_IDENTITY_TAG");
					throw new InvalidIdentityRemoteException("Identity tag not valid");
				}

				if (aco.isAdmin()) {
					returnValue.resolve(true);
				} else {
					returnValue.resolve(isMgrOfProject(fh, aco, projectID).errorsBubbleTo(returnValue));
				}
			}
		});

		return returnValue;
	}

	/**
	 * Static; needs the full admin flag, after getAccessControlObject has rejected a missing or
	 * invalid identity.
	 */
	public static void validateAdministrator(String userIdentity) throws WebCenterRemoteException {
		final AccessControlObject aco = getAccessControlObject(userIdentity);
		if (!aco.isAdmin()) {
			throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Permission Denied");
		}
	}

	/**
	 * An administrator passes; anyone else needs one of the given flexible admin rights.
	 */
	public static void validateAdministrator(String userIdentity, FlexibleAdminRight... flexibleAdminRights) throws WebCenterRemoteException {
		final AccessControlObject aco = getAccessControlObject(userIdentity);
		if (!aco.isAdmin() && !aco.isAdminForRights(flexibleAdminRights)) {
			throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Permission Denied");
		}
	}

	/**
	 * Picks the flexible admin right by kind: ROLES for a role, GROUPS for a group.
	 */
	public void validateUserIsAdminForGroupOrRole(String userIdentity, boolean isRole) throws WebCenterRemoteException {
		validateAdministrator(userIdentity, isRole ? FlexibleAdminRight.ROLES : FlexibleAdminRight.GROUPS);
	}

	/**
	 * Without the admin right of the group's kind, only a change of the group email by a manager
	 * of the group is allowed.
	 */
	public void validateUserCanModifyGroupOrRole(String userIdentity, boolean onlyGroupEmailIsChanged, Group group) throws WebCenterRemoteException {
		final AccessControlObject aco = getAccessControlObject(userIdentity);
		// A full admin or a holder of the matching kind right may change anything on the group or
		// role.
		if (aco.isAdmin() || aco.isAdminForRights(group.isRole() ? FlexibleAdminRight.ROLES : FlexibleAdminRight.GROUPS)) {
			return;
		}
		// Without such a right, any change beyond the group email is refused outright.
		if (!onlyGroupEmailIsChanged) {
			throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Permission Denied");
		}
		// An email-only change needs the user to manage this group; a SQLException from that
		// lookup becomes UNKNOWNSQLEXCEPTION_TAG.
		try {
			validateGroupMgr(userIdentity, group.getObjectID());
		} catch (SQLException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		}
	}

	/**
	 * Managers, project creators and holders of the TEMPLATES admin right may create projects.
	 */
	public void validateProjectCreatorRights(String userIdentity) throws WebCenterRemoteException {
		final AccessControlObject aco = getAccessControlObject(userIdentity);
		if (!aco.isMgr() && !aco.isProjectCreator() && !aco.isAdminForRights(FlexibleAdminRight.TEMPLATES)) {
			throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Permission Denied");
		}
	}
	
	
	/**
	 * The flag selects both the license tested and the error tag. Example: basic=true without the
	 * basic license throws NO_BASIC_TASK_MGMNT_LICENSE; basic=false tests the advanced license.
	 */
	public static void validateTaskLicense(boolean basicLicense) throws WebCenterRemoteException{
		if ((basicLicense && !TaskManagementLicense.hasTaskManagementLicense()) || (!basicLicense && !TaskManagementLicense.hasAdvancedTaskManagementLicense())) {
			ErrorTag errTag = basicLicense ? TaskErrorTags.NO_BASIC_TASK_MGMNT_LICENSE : TaskErrorTags.NO_ADVANCED_TASK_MGMNT_LICENSE;
			throw new WebCenterRemoteException(errTag);
		}
	}

	/**
	 * Role check: the user-creator flag is required, and admin status alone does not pass.
	 */
	public void validateUserCreator(String userIdentity) throws WebCenterRemoteException {
		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
		if (null == aco) {
			log.logp(Level.SEVERE, "EjbSetup", "validateUserCreator", "INVALID_IDENTITY_TAG");
			throw new InvalidIdentityRemoteException("Identity tag not valid");
		}
		if (!aco.isUserCreator()) {
			throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Permission Denied");
		}
	}

	/**
	 * Both tests must pass: aco.authorizeUser for the target user and the owner ID read from the
	 * database, and either the admin or the user-creator role.
	 */
	public void validateUserDetailsAndCreator(String userIdentity, String userID) throws SQLException, WebCenterRemoteException {
		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
		if (null == aco) {
			log.log(Level.SEVERE, "validateUserDetailsAndCreator failed: Identity tag not valid");
			throw new InvalidIdentityRemoteException("Identity tag not valid");
		}
		User user = new User();
		// The boolean returned by load is not examined; the owner ID is read from the User object
		// afterwards either way.
		userDB.load(this.getWebCenterContext(), userID, user);
		if (!aco.authorizeUser(userID, user.getOwnerID()) || (!aco.isAdmin() && !aco.isUserCreator())) {
			throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Permission Denied");
		}
	}

	/**
	 * Admin or task-type-creator role passes.
	 */
	public void validateTaskTypeCreator(String userIdentity) throws WebCenterRemoteException {
		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
		if (null == aco) {
			log.logp(Level.SEVERE, "EjbSetup", "validateTaskTypeCreator", "INVALID_IDENTITY_TAG");
			throw new InvalidIdentityRemoteException("Identity tag not valid");
		}
		if ((!aco.isAdmin()) && (!aco.isTaskTypeCreator()))
			throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Permission Denied");
	}

	/**
	 * Passes a null owner ID to aco.authorizeUser.
	 */
	public void validateUserDetails(String userIdentity, String userID) throws WebCenterRemoteException {
		validateUserDetails(userIdentity, userID, null);
	}

	public void validateUserDetails(String userIdentity, String userID, String ownerID) throws WebCenterRemoteException {
		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
		if (null == aco) {
			log.logp(Level.SEVERE, "EjbSetup", "validateUserDetails", "INVALID_IDENTITY_TAG");
			throw new InvalidIdentityRemoteException("Identity tag not valid");
		}
		if (!aco.authorizeUser(userID, ownerID)) {
			throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Permission Denied");
		}
	}

	/**
	 * Unlike validateGroupMgr there is no admin shortcut here: only a group manager of this group
	 * passes.
	 */
	public void validateUserIsGroupManager(String userIdentity, String groupId) throws SQLException, WebCenterRemoteException, Exception {
		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
		if (null == aco) {
			log.logp(Level.SEVERE, "EjbSetup", "getAccessControlObject", "INVALID_IDENTITY_TAG");
			throw new InvalidIdentityRemoteException("Identity tag not valid");
		}

		AppContext ctx = this.getWebCenterContext();
		if (userInGroupDB.isUserInGroupGM(ctx, aco.getUserId(), groupId, true)) {
			return;
		}

		throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Permission Denied");
	}

	/**
	 * Despite the name it returns nothing and throws USER_NOT_GROUPMEMBER on failure. The identity
	 * string is passed to groupDB as the user argument, after the group ID.
	 */
	public void isUserGroupMember(String userIdentity, String groupId) throws SQLException, WebCenterRemoteException, Exception {
		AppContext ctx = this.getWebCenterContext();
		if (groupDB.isUserGroupMember(ctx, groupId, userIdentity)) {
			return;
		}
		throw new WebCenterRemoteException(GroupErrorTags.USER_NOT_GROUPMEMBER, "User is not a group member");
	}

	/**
	 * Delegates to AccessControlMgr with the current context to refresh every user's download
	 * permission for the document type.
	 */
	public void updateDownloadPermissionAllUsers(String docTypeID) throws WebCenterRemoteException, SQLException, Exception {
		AccessControlMgr.getInstance().updateDownloadPermissionAllUsers(this.getWebCenterContext(), docTypeID);
	}

	/**
	 * Per-user version of the refresh above, again with the current context.
	 */
	public void updateDownloadFormatPermission(String userID, String docTypeID) throws WebCenterRemoteException, SQLException, Exception {
		AccessControlMgr.getInstance().updateDownloadFormatPermission(this.getWebCenterContext(), userID, docTypeID);
	}

	/**
	 * Returns null for a document type without download perspectives. Otherwise it returns the
	 * formats cached on aco, or loads them on a miss and stores them on aco for the next call.
	 */
	public Vector<DownloadFormat> getDownloadPermission(String userIdentity, String docTypeID, Vector<DownloadFormat> orderList)
			throws WebCenterRemoteException, SQLException, Exception {
		Vector<DownloadFormat> downloadFormatsList = null;
		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
		if (null == aco) {
			log.logp(Level.SEVERE, "EjbSetup", "getDownloadPermission", "INVALID_IDENTITY_TAG");
			throw new InvalidIdentityRemoteException("Identity tag not valid");
		}

		if(DownloadFormatMgrDB.isFormatWithDownloadPerspectives(docTypeID)){
			DownloadUserPermissionMgrDB downloadPermMgrDB = new DownloadUserPermissionMgrDB();
			downloadFormatsList = aco.getDownloadFormatPermission(orderList, docTypeID);
			// A null from aco means a cache miss, so the formats are loaded for the user and
			// document type and stored.
			if (downloadFormatsList == null) {
				downloadFormatsList = new Vector<DownloadFormat>();
				downloadPermMgrDB.loadUserAvailableFormatsByDocType(this.getWebCenterContext(), aco.getUserId(), docTypeID, downloadFormatsList);

				aco.setAvailableDownloadFormats(downloadFormatsList, docTypeID);
			}
		}
		

		return downloadFormatsList;
	}

	/**
	 * Identity check shared by the static validators. An identity rejected by
	 * StringUtils.checkForValue fails with "No user identity provided", and a tag that does not
	 * authenticate fails with "Identity tag not valid".
	 */
	public static AccessControlObject getAccessControlObject(String userIdentity) throws WebCenterRemoteException {
		if (!StringUtils.checkForValue(userIdentity)) {
			String msg = "No user identity provided";
			log.log(Level.SEVERE, msg + ": " + userIdentity);
			throw new InvalidIdentityRemoteException(msg);
		}
		final AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
		if (null == aco) {
			String msg = "Identity tag not valid";
			log.log(Level.SEVERE, msg);
			throw new InvalidIdentityRemoteException(msg);
		}
		return aco;
	}

	/**
	 * The saved search is loaded into a new object, so isLoaded decides whether it exists; one
	 * that is not found throws SAVED_SEARCH_NOT_FOUND with its ID.
	 */
	public void validateSavedSearchView(String userIdentity, String savedSearchID) throws WebCenterRemoteException, SQLException, Exception {
		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
		if (null == aco) {
			log.logp(Level.SEVERE, "EjbSetup", "validateSavedSearchView", "INVALID_IDENTITY_TAG");
			throw new InvalidIdentityRemoteException("Identity tag not valid");
		}

		AppContext ctx = this.getWebCenterContext();
		SavedSearchDB savedSearchDB = new SavedSearchDB();
		SavedSearch savedSearch = new SavedSearch();
		savedSearchDB.load(ctx, savedSearchID, savedSearch);

		if (savedSearch != null && savedSearch.isLoaded()) {
			// Scope 0 lets everyone view. Any other scope requires the user ID to equal the owner
			// ID, ignoring case.
			if (savedSearch.getScopeType() == 0) {
				// global: everyone can view this
			} else if (!aco.getUserId().equalsIgnoreCase(savedSearch.getUserID())) {
				// no permission: only the owner of the savedsearch can view it
				throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Permission Denied");
			}
		} else {
			throw new WebCenterRemoteException(SearchErrorTags.SAVED_SEARCH_NOT_FOUND.parameterize(savedSearchID), "Saved Search (with ID: "
					+ savedSearchID + ")" + "cannot be loaded from the DB.");
		}
	}

	/**
	 * Same loading and owner rule as the view check, except that a scope-0 search may be edited
	 * only by an admin.
	 */
	public void validateSavedSearchEdit(String userIdentity, String savedSearchID) throws WebCenterRemoteException, SQLException, Exception {
		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
		if (null == aco) {
			log.logp(Level.SEVERE, "EjbSetup", "validateSavedSearchEdit", "INVALID_IDENTITY_TAG");
			throw new InvalidIdentityRemoteException("Identity tag not valid");
		}

		AppContext ctx = this.getWebCenterContext();
		SavedSearchDB savedSearchDB = new SavedSearchDB();
		SavedSearch savedSearch = new SavedSearch();
		savedSearchDB.load(ctx, savedSearchID, savedSearch);

		if (savedSearch != null && savedSearch.isLoaded()) {
			if (savedSearch.getScopeType() == 0) {
				if (!aco.isAdmin()) {
					// no permission: only Admin can modify the Global saved
					// search
					throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Permission Denied");
				}
			} else if (!aco.getUserId().equalsIgnoreCase(savedSearch.getUserID())) {
				// no permission: only the owner of the savedsearch can modify
				// it
				throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Permission Denied");
			}
		} else {
			throw new WebCenterRemoteException(SearchErrorTags.SAVED_SEARCH_NOT_FOUND.parameterize(savedSearchID), "Saved Search (with ID: "
					+ savedSearchID + ")" + "cannot be loaded from the DB.");
		}
	}

	/**
	 * Static so the DataSource can be found without an instance; the JNDI name is the prefix plus
	 * the configured datasource name.
	 */
	public static DataSource lookUpDataSource() {
		String dsName = AppConfig.getInstance().getDatasourceName();
		
		return JndiObjectFinder.find(DataSource.class, DATASOURCE + dsName);
	}

	/**
	 * The context bound to the thread wins over this instance's own, so every check here runs on
	 * that context whenever one is bound.
	 */
	public AppContext getWebCenterContext() {
		AppContext activeCtx = threadAppContext.get();
		if (activeCtx != null) {
			return activeCtx;
		}
		return myCtx;
	}

	public void releaseConnections() {
		// Unbinds only when the thread holds this instance's context, so an inner instance never
		// detaches a context an outer instance bound.
		if (threadAppContext.get() == myCtx) {
			threadAppContext.set(null);
		}
		// This instance's own context is released in every case, even when the thread was using
		// another instance's context.
		myCtx.releaseConnections();
	}

	/**
	 * True when a context is bound to the current thread by setupWebCenterContext.
	 */
	public static boolean isWebCenterContextBound() {
		return threadAppContext.get() != null;
	}

	/**
	 * Four callback shapes. The context-only and no-return forms are adapted into SetupCallback so
	 * that withContext(SetupCallback) does the work for all of them.
	 */
	@FunctionalInterface
	public interface ContextCallback<T> {
		T call(AppContext ctx) throws Exception;
	}

	@FunctionalInterface
	public interface ContextCallbackNoReturn {
		void call(AppContext ctx) throws Exception;
	}

	@FunctionalInterface
	public interface SetupCallback<T> {
		T call(AppContext ctx, EjbSetup setup) throws Exception;
	}

	@FunctionalInterface
	public interface SetupCallbackNoReturn {
		void call(AppContext ctx, EjbSetup setup) throws Exception;
	}

	/**
	 * The lambda here takes two parameters, which selects the SetupCallback overload of
	 * withContext.
	 */
	public static <T> T withContext(ContextCallback<T> callback) {
		return withContext((ctx, setup) -> callback.call(ctx));
	}

	/**
	 * Returns null so the body fits SetupCallback's return type.
	 */
	public static void withContextNoReturn(ContextCallbackNoReturn callback) {
		withContext((ctx, setup) -> {
			callback.call(ctx);
			return null;
		});
	}

	public static void withContextNoReturn(SetupCallbackNoReturn callback) {
		withContext((ctx, setup) -> {
			callback.call(ctx, setup);
			return null;
		});
	}

	/**
	 * Runs the function on an instance of the class whose injected AppContext is the web center
	 * context of this call, as withContext sets it up.
	 */
	public static <T, R> R withInjection(Class<T> injectedClass, java.util.function.Function<T, R> fn) {
		// Each call builds a new Guice injector whose only binding maps AppContext to the current
		// context, then has it create the requested class.
		return withContext(ctx -> fn.apply(com.google.inject.Guice.createInjector(binder -> binder.bind(AppContext.class).toInstance(ctx)).getInstance(injectedClass)));
	}

	/**
	 * Sets up the web center context (or joins the one already bound to this thread), runs the
	 * callback with it and releases the connections this call opened. Errors leave as
	 * WebCenterRemoteException.
	 */
	public static <T> T withContext(SetupCallback<T> callback) {
		// A new EjbSetup per call: setupWebCenterContext binds its context or joins one already
		// bound. The finally block releases this instance's connections on every path, leaving an
		// outer binding in place.
		EjbSetup setup = new EjbSetup();
		try {
			setup.setupEnvironment();
			setup.setupWebCenterContext();
			return callback.call(setup.getWebCenterContext(), setup);
		} catch (WebCenterRemoteException e) {
			// Caught before the generic Exception branch, so it leaves unchanged instead of being
			// wrapped as UNKNOWN_EXCEPTION.
			throw e;
		} catch (NamingException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.APP_CONTEXT_INIT_EXCEPTION, e);
		} catch (SQLException e) {
			// Connection failures in setupWebCenterContext are already wrapped in
			// RuntimeException, so they arrive at the generic branch below as UNKNOWN_EXCEPTION.
			// Only SQLExceptions thrown by the callback reach here.
			checkIfDBWasDown(e);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		} catch (Exception e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		} finally {
			setup.releaseConnections();
		}
	}

	@Override
	protected void finalize() throws Throwable {
		// Finalizers run on a JVM finalizer thread, so the thread-local check inside sees that
		// thread's binding; myCtx is still released.
		this.releaseConnections();
		super.finalize();
	}

	public void validateTaskManagementLicense() throws WebCenterRemoteException {
		boolean hasLicense = TaskManagementLicense.hasTaskManagementLicense();
		if (!hasLicense) {
			throw new WebCenterRemoteException(TaskErrorTags.NO_BASIC_TASK_MGMNT_LICENSE);
		}
	}

	public boolean hasTaskManagementLicense() {
		return TaskManagementLicense.hasTaskManagementLicense();
	}

	public void validateAdvancedTaskManagementLicense() throws WebCenterRemoteException, Exception {
		boolean hasLicense = TaskManagementLicense.hasAdvancedTaskManagementLicense();
		if (!hasLicense) {
			throw new WebCenterRemoteException(TaskErrorTags.NO_ADVANCED_TASK_MGMNT_LICENSE);
		}
	}

	/**
	 * Passes with either the advanced task license or signed workflows in the current context.
	 */
	public void validateAdvancedTaskManagementLicenseOrHasSignedWorkflows() throws WebCenterRemoteException, Exception {
		boolean hasLicense = TaskManagementLicense.hasAdvancedTaskManagementLicense();
		boolean hasSignedWorkflows = SignedWorkflowCache.hasSignedWorkflows(this.getWebCenterContext());
		if (!hasLicense && !hasSignedWorkflows) {
			throw new WebCenterRemoteException(TaskErrorTags.NO_ADVANCED_TASK_MGMNT_LICENSE);
		}
	}

	/**
	 * The answer comes from the current context, set from AppConfig in setupEnvironment.
	 */
	public boolean isAllowDuplicateDocName(String userIdentity) throws WebCenterRemoteException, SQLException, Exception {
		AppContext ctx = this.getWebCenterContext();
		return ctx.isAllowDuplicateDocName();
	}
	
	public boolean isValidateHostUrl(String userIdentity) throws WebCenterRemoteException, SQLException, Exception {
		AppContext ctx = this.getWebCenterContext();
		return ctx.isValidateHostUrl();
	}
	
	/**
	 * A null project returns perm unchanged. Otherwise statuses are refreshed as needed, and an
	 * inactive project keeps only view and download. A manager-role user also gets view on a
	 * template, with a new Permission created when perm is null.
	 */
	private Permission updatePermissionForInactiveProject(final AppContext ctx, final AccessControlObject aco, final Project project, Permission perm)
			throws SQLException, Exception {
		if (project != null) {
			if (_projectStatusMap == null || _projectStatusMap.isEmpty()
					|| (project != null && !_projectStatusMap.containsKey(project.getStatusID()))) {
				_projectStatusMap = _projectStatusDB.getCustomProjectStatuses(ctx);
			}
			if (project.isTemplate()) {
				// A template is given this fixed status ID before the activity test. This changes
				// the Project object the caller passed in.
				project.setStatusID("00001_0000000002");
			}
			// A null perm skips the inactive cut, so an ordinary user with no permission stays
			// null.
			if (!project.isProjectStatusActive(_projectStatusMap) && perm != null) {
				// inactive project: keep only the view (1) and download (6) rights
				boolean hasViewPermission = perm.getValueByPosition((short) 1);
				boolean hasDownloadPermission = perm.getValueByPosition((short) 6);
				perm.clear();
				perm.setView(hasViewPermission);
				perm.setDownload(hasDownloadPermission);
			}
			// The role flag is tested, not ownership. Example: a template with perm null for a
			// manager-role user returns a new Permission with only view set.
			if (project.isTemplate() && aco.isMgr()) {
				if (perm == null) {
					perm = new Permission();
				}
				perm.setView(true); // document read rights for template project
			}
		}
		return perm;
	}

	/**
	 * An empty map triggers a reload at its next use, so clearing is enough to pick up changed
	 * statuses.
	 */
	public void clearProjectStatusCache() throws SQLException, Exception {
		if (_projectStatusMap != null) {
			_projectStatusMap.clear();
		}

	}

	/**
	 * An admin passes. Anyone else must be a group manager of groupID, looked up through a new
	 * UserInGroupDB on the current context.
	 */
	public void validateGroupMgr(String userIdentity, String groupID) throws WebCenterRemoteException, SQLException {

		AccessControlObject aco = EjbSetup.getAccessControlObject(userIdentity);
		if (!aco.isAdmin() && !(new UserInGroupDB()).isUserInGroupGM(getWebCenterContext(), aco.getUserId(), groupID, true)) {
			throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "The Current User is not allowed to manage the specified Group.");
		}
	}

	/**
	 * Drops the project's cached permissions and those of each of its folders from
	 * AccessControlMgr, so they are recomputed on next use. Folders are loaded with the ctx passed
	 * in.
	 */
	public void cleanupAllProjectPermissions(AppContext ctx, String projectID) throws SQLException, Exception {
		// Project Active/Dsactive Permission cleanup
		AccessControlMgr.getInstance().cleanupProjectPermissions(projectID);

		// Folder change Permission cleanup
		Vector<Folder> list = new Vector<Folder>();
		projectDB.loadFolders(ctx, projectID, list, null);
		for (int fi = 0; fi < list.size(); fi++) {
			Folder folder = list.get(fi);
			AccessControlMgr.getInstance().cleanupFolderPermissions(folder.getObjectID());
		}
	}

	/**
	 * Requires the view bit (1) on the project. On denial, a template project instead accepts the
	 * admin or manager role. Connections are released before any exception leaves the inner block.
	 */
	public void validateProjectViewPermissions(String userIdentity, String projectId) throws SQLException, Exception {
		try {
			// A SQLException from this check is not caught here and leaves without
			// releaseConnections.
			validateProject(userIdentity, projectId, (short) 1);
		} catch (WebCenterRemoteException ex) {
			try {
				TemplateDB templateDB = new TemplateDB();
				if (!templateDB.isProjectTemplate(getWebCenterContext(), projectId)) {
					// The throw below is caught by the inner WebCenterRemoteException catch, which
					// releases again and rethrows the same exception.
					this.releaseConnections();
					throw ex;
				}
				validateProjectMgr(userIdentity);
			} catch (WebCenterRemoteException x) {
				this.releaseConnections();
				throw x;
			} catch (SQLException x) {
				// A SQLException from the template lookup rethrows the original denial, not the
				// SQL error.
				this.releaseConnections();
				throw ex;
			} catch (Exception x) {
				this.releaseConnections();
				// Any other failure becomes UNKNOWN_EXCEPTION wrapping the original denial.
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
		}
	}

}
