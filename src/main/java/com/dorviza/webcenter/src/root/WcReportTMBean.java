/*
 * Serves report operations as a stateless EJB with bean-managed transactions: looking up single
 * reports by id or name, listing reports, saving them and marking them deleted, and managing their
 * output setups and group permissions. Nearly every public method follows the same sequence: check
 * parameters, call _setupUtil.setupWebCenterContext, run access or license checks, delegate to one
 * of the DB helper fields with the resulting context, map failures to WebCenterRemoteException
 * tags, and call releaseConnections in a finally block. The context lives in _setupUtil between
 * setup and release, so getWebCenterContext is only meaningful after setup. Reads of individual
 * reports pass through validateUserReportPermissions. Writes require validateAdministrator, and
 * the save methods also need the reporting license unless the report is built in.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.cache.ReportingLicense;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.exceptions.WCReportErrorTag;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.view.WcReportView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.EJBException;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * With bean-managed transactions the container starts no transaction around these methods, so
 * saveReportGroupPermissions opens its own SubTransaction where several writes must succeed or
 * fail together. The bean is reachable remotely through WcReportTM and locally through its
 * no-interface view.
 */
@Stateless(mappedName = "webcenter/ejb/WcReportTM")

@Remote(WcReportTM.class)
@LocalBean
@TransactionManagement( TransactionManagementType.BEAN )
public class WcReportTMBean implements WcReportTM
{
	/**
	 * Holds the per-call context between setupWebCenterContext and releaseConnections. The
	 * container runs one call at a time on a stateless instance, so concurrent calls do not share
	 * this per-instance state.
	 */
	protected EjbSetup _setupUtil = new EjbSetup();
	/**
	 * Single-report access: load by id, find by id or name, insert, update, mark deleted, and read
	 * the stored definition bytes.
	 */
	protected WcReportDB				_reportDB				= new WcReportDB();
	/**
	 * List queries and permission lookups: similar-name, visible and full report lists, user group
	 * and project permission tests, and report-name sets by project or folder.
	 */
	protected WcReportMgrDB				_reportMgrDB			= new WcReportMgrDB();
	/**
	 * Reads and writes output setup rows, looked up either by their own id or by report id plus
	 * setup name.
	 */
	protected WcReportOutputSetupDB		_reportOutputSetupDB	= new WcReportOutputSetupDB();
	/**
	 * Reads, inserts and marks deleted the rows that link a report to user groups.
	 */
	protected WcReportGroupPermissionsDB _reportGroupPermDB	= new WcReportGroupPermissionsDB();

	private static final Logger	_logger = LogMgr.getLogger(WcReportTMBean.class);

	/**
	 * Sets up the environment after the bean has been constructed.
	 */
	@PostConstruct
	public void ejbCreate() throws CreateException
	{
		try
		{
			// Runs once per bean instance. Any failure is printed and rethrown as EJBException,
			// which the container treats as a system error, so the instance is not put into
			// service.
			_setupUtil.setupEnvironment();
		}
		catch (Exception ex)
		{
			System.out.println("While creating Bean " + ex.getMessage());
			throw new EJBException(ex);
		}
	} // EJBCreate


	/**
	 * The report reportId, or null when there is none. No user identity or permission is checked.
	 */
	public WcReport findReportByIdLocal(String reportId) throws WebCenterRemoteException
	{
		try
		{
			// Parameters are not checked for a value here, and only SQLException is wrapped; any
			// other exception from setup or load propagates as it was thrown.
			_setupUtil.setupWebCenterContext();
			WcReport object = new WcReport();
			_reportDB.load(_setupUtil.getWebCenterContext(), reportId, object);
			// load fills the object passed in, and its isLoaded flag tells whether that happened,
			// which decides between the report and null.
			return object.isLoaded() ? object : null;
		}
		catch (java.sql.SQLException ex)
		{
			_logger.log(Level.SEVERE, "WcReportTMBean:findReportByIdLocal", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
		finally
		{
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * See interface documentation
	 *
	 * @see WcReportTM#findReportById(String, String)
	 */
	public WcReport findReportById(String userIdentity, String reportId) throws WebCenterRemoteException
	{
		// The identity is only tested for a value here; who it stands for is resolved later inside
		// validateUserReportPermissions.
		if (!StringUtils.checkForValue(userIdentity))
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
			        "Invalid user identity parameter");
		if (!StringUtils.checkForValue(reportId))
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
			        "Invalid report id parameter");
		// Setup has its own try, so a failure before any lookup still releases connections and is
		// mapped to a tag. The lookup below is guarded by its own finally.
		try
		{
			_setupUtil.setupWebCenterContext();
		}
		catch (java.sql.SQLException x)
		{
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, x);
		}
		catch (Exception x)
		{
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x);
		}
		try
		{
			WcReport object = new WcReport();
			
			_reportDB.load(_setupUtil.getWebCenterContext(), reportId, object);

			// For a loaded report, validateUserReportPermissions either returns true or throws, so
			// a denied user gets PERMISSION_DENIED rather than null. Null here means the load
			// found nothing.
			if ((null != object) && object.isLoaded())
			{
				// projectId is null here, so a project report always goes to the administrator
				// check, and the fallback cannot reach the project permission lookup. For example,
				// a non-administrator opening a project report by id gets PERMISSION_DENIED even
				// when holding project permissions.
				if (this.validateUserReportPermissions(userIdentity, object, null))
					return object;
			}
			return null;
		}
		catch (WebCenterRemoteException x)
		{
			// Rethrowing unchanged keeps the PERMISSION_DENIED tag. Without this catch, the
			// Exception handler below would rewrap it as UNKNOWN_EXCEPTION.
			_setupUtil.releaseConnections();
			throw x;
		}
		catch (java.sql.SQLException ex)
		{
			_logger.log(Level.SEVERE, "WcReportTMBean:findReportById", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
		catch (Exception ex)
		{
			_logger.log(Level.SEVERE, "WcReportTMBean:findReportById", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		finally
		{
			_setupUtil.releaseConnections();
		}
	} // findReportById


	/**
	 * Returns a report's stored definition bytes, to administrators only. Whatever
	 * _reportDB.loadDefinition returns, null included, is passed back without a loaded or
	 * permission check.
	 */
	public byte[] loadReportDefinition(String userIdentity, String reportId) throws WebCenterRemoteException
	{
		byte[] ret = null;
		if (!StringUtils.checkForValue(userIdentity))
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
			        "Invalid user identity parameter");
		if (!StringUtils.checkForValue(reportId))
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
			        "Invalid report id parameter");
		try
		{
			_setupUtil.setupWebCenterContext();
			// The administrator check sits inside the setup try, so its WebCenterRemoteException
			// is rethrown unchanged and no definition is read for other users.
			EjbSetup.validateAdministrator(userIdentity);
		}
		catch (WebCenterRemoteException x)
		{
			_setupUtil.releaseConnections();
			throw x;
		}
		catch (java.sql.SQLException x)
		{
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, x);
		}
		catch (Exception x)
		{
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x);
		}
		try
		{
			ret = _reportDB.loadDefinition(_setupUtil.getWebCenterContext(), reportId);
		}
		catch (java.sql.SQLException ex)
		{
			_logger.log(Level.SEVERE, "WcReportTMBean:loadReportDefinitions", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
		catch (Exception ex)
		{
			_logger.log(Level.SEVERE, "WcReportTMBean:loadReportDefinitions", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		finally
		{
			_setupUtil.releaseConnections();
		}
		return ret;
	} // loadReportDefinition


	/**
	 * See interface documentation
	 *
	 * @see WcReportTM#findReportByName(String, String)
	 */
	public WcReportView findReportByName(String userIdentity, String reportName)
	        throws WebCenterRemoteException
	{
		if (!StringUtils.checkForValue(userIdentity))
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
			        "Invalid user identity parameter");
		if (!StringUtils.checkForValue(reportName))
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
			        "Invalid report name parameter");
		try
		{
			_setupUtil.setupWebCenterContext();
		}
		catch (java.sql.SQLException x)
		{
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, x);
		}
		catch (Exception x)
		{
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x);
		}
		try
		{
			// Passes false in the position where loadReportView passes its loadPermissions flag to
			// findReportById.
			WcReportView object = _reportDB.findReportByName(_setupUtil.getWebCenterContext(), reportName,
			        false);

			// All three tests are needed: the name may match nothing, the view may carry no
			// report, or the report may not have loaded.
			if ((null != object) && (null != object.getReport()) && object.getReport().isLoaded())
			{
				if (this.validateUserReportPermissions(userIdentity, object.getReport(), null)) 
					return object;
			}
			return null;
		}
		catch (WebCenterRemoteException ex)
		{
			// Unlike findReportById, a permission denial here is logged at SEVERE before it is
			// rethrown with its tag.
			_logger.log(Level.SEVERE, "WcReportTMBean:findReportByName", ex);
			throw ex;
		}
		catch (java.sql.SQLException ex)
		{
			_logger.log(Level.SEVERE, "WcReportTMBean:findReportByName", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
		catch (Exception ex)
		{
			_logger.log(Level.SEVERE, "WcReportTMBean:findReportByName", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		finally
		{
			_setupUtil.releaseConnections();
		}
	} // findReportByName

	/**
	 * Loads similar reports
	 */
	public Vector<WcReportView> findReportBySimilarName(String userIdentity, String reportName) throws WebCenterRemoteException
	{
		// userIdCheck replaces the checkForValue test used by the other methods; what it rejects
		// is decided inside UserIdUtils.
		UserIdUtils.userIdCheck(userIdentity);
		
		if (!StringUtils.checkForValue(reportName))
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
			        "Invalid report name parameter");

		Vector<WcReportView> object = new Vector<WcReportView>();

		try
		{
			_setupUtil.setupWebCenterContext();
			_reportMgrDB.loadSimilarReportNameList(_setupUtil.getWebCenterContext(), reportName, object);
			// The list is filtered in place through the iterator's remove, which avoids the
			// ConcurrentModificationException that removing during a for-each would raise.
			// hasReportPermission turns a denial into false. With three matches of which the user
			// may see one, a one-element vector is returned; any other error aborts the whole
			// search.
			for (Iterator<WcReportView> it = object.iterator(); it.hasNext();)
			{
				if (!hasReportPermission(userIdentity, it.next().getReport()))
					it.remove();
			}
		}
		catch (java.sql.SQLException ex)
		{
			_logger.log(Level.SEVERE, "WcReportTMBean:findReportBySimilarName", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
		catch (Exception ex)
		{
			_logger.log(Level.SEVERE, "WcReportTMBean:findReportBySimilarName", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		finally
		{
			_setupUtil.releaseConnections();
		}

		// An empty result becomes null, whether nothing matched or nothing survived the filtering.
		if ((null != object) && (object.size() > 0))
			return object;

		return null;
	}

	/**
	 * Checks for similar reports
	 */
	public boolean isSimilarReportAvailable(String userIdentity, String reportName) throws WebCenterRemoteException
	{
		// Answers only whether at least one similarly named report is visible to the caller,
		// without returning the list.
		UserIdUtils.userIdCheck(userIdentity);
				
		if (!StringUtils.checkForValue(reportName))
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
			        "Invalid report name parameter");

		boolean isReportAvailable = false;

		try
		{
			_setupUtil.setupWebCenterContext();
			Vector<WcReportView> report = new Vector<WcReportView>();
			// The boolean from loadSimilarReportNameList gates the loop. When it is false, the
			// answer stays false and no permission check runs.
			if (_reportMgrDB.loadSimilarReportNameList(_setupUtil.getWebCenterContext(), reportName, report))
			{
				for(Iterator<WcReportView> it = report.iterator(); it.hasNext();)
				{
					WcReportView view = it.next();
										
					// Stops at the first report the user may see, so later reports are never
					// checked.
					if (hasReportPermission(userIdentity, view.getReport())) 
					{
						isReportAvailable = true;
						break;
					}
				}
			}
		}
		catch (java.sql.SQLException ex)
		{
			_logger.log(Level.SEVERE, "WcReportTMBean:isSimilarReportAvailable", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
		catch (WebCenterRemoteException ex)
		{
			// A PERMISSION_DENIED that escapes the loop is logged at INFO and swallowed, which
			// leaves the answer false. Any other tag is logged at SEVERE and rethrown.
			if (ex.getTag().equals(GeneralErrorTags.PERMISSION_DENIED))
			{
				_logger.logp(Level.INFO, "WcReportTMBean", "isSimilarReportAvailable", 
					"User doesnt have permission for report " + reportName);
			}
			else
			{
				_logger.log(Level.SEVERE, "WcReportTMBean:isSimilarReportAvailable", ex);
				throw ex;
			}
		}
		catch (Exception ex)
		{
			_logger.log(Level.SEVERE, "WcReportTMBean:isSimilarReportAvailable", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		finally
		{
			_setupUtil.releaseConnections();
		}

		return isReportAvailable;
	}

	/**
	 * True when the user may see the report, false when permission is denied.
	 */
	private boolean hasReportPermission(String userIdentity, WcReport report) throws Exception
	{
		// Only the PERMISSION_DENIED tag becomes false; other tags, SQL errors and unexpected
		// exceptions reach the caller. projectID is null, so project reports pass only through the
		// administrator check.
		try
		{
			return this.validateUserReportPermissions(userIdentity, report, null);
		}
		catch (WebCenterRemoteException ex)
		{
			if (ex.getTag().equals(GeneralErrorTags.PERMISSION_DENIED))
				return false;
			throw ex;
		}
	}

	/**
	 * See interface documentation
	 * 
	 * @see WcReportTM#loadReportView(String, String, String, boolean)
	 */
	public WcReportView loadReportView(String userIdentity, String reportId, String projectId, boolean loadPermissions)
	        throws WebCenterRemoteException
	{
		if (!StringUtils.checkForValue(userIdentity))
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
			        "Invalid user identity parameter");
		if (!StringUtils.checkForValue(reportId))
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
			        "Invalid report id parameter");
		try
		{
			_setupUtil.setupWebCenterContext();
		}
		catch (java.sql.SQLException x)
		{
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, x);
		}
		catch (Exception x)
		{
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x);
		}
		try
		{
			// loadPermissions is forwarded to the lookup. projectId is not checked here. When it
			// is empty, project reports go to the administrator check as in findReportById. When
			// it is set, validateUserReportPermissions tries validateProjectMgr first and then
			// hasUserProjectPermissions for that project.
			WcReportView object = _reportDB.findReportById(_setupUtil.getWebCenterContext(), reportId,
			        loadPermissions);

			if ((null != object) && (null != object.getReport()) && object.getReport().isLoaded())
			{
				if (this.validateUserReportPermissions(userIdentity, object.getReport(), projectId))
					return object;
			}
			return null;
		}
		catch (WebCenterRemoteException x)
		{
			// As in findReportById, this keeps PERMISSION_DENIED and other tags intact instead of
			// rewrapping them.
			_setupUtil.releaseConnections();
			throw x;
		}
		catch (java.sql.SQLException ex)
		{
			_logger.log(Level.SEVERE, "loadReportView", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
		catch (Exception ex)
		{
			_logger.log(Level.SEVERE, "loadReportView", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		finally
		{
			_setupUtil.releaseConnections();
		}
	} // loadReportView


	/**
	 * See interface documentation
	 *
	 * @see WcReportTM#loadReportList(String, boolean)
	 */
	public Vector<WcReportView> loadReportList(String userIdentity, boolean customOnly) throws WebCenterRemoteException
	{
		// Returns the full list to administrators only. No per-report filtering follows, because
		// the administrator check has already passed.
		if (!StringUtils.checkForValue(userIdentity))
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
			        "Invalid user identity parameter");
		Vector<WcReportView> object = new Vector<WcReportView>();
		try
		{
			_setupUtil.setupWebCenterContext();
			EjbSetup.validateAdministrator(userIdentity);
		}
		catch (WebCenterRemoteException x)
		{
			_setupUtil.releaseConnections();
			throw x;
		}
		catch (java.sql.SQLException ex)
		{
			_setupUtil.releaseConnections();
			// A SQL failure during setup gets CONNECTIONFAILURE_TAG here, while one from the list
			// query below gets UNKNOWNSQLEXCEPTION_TAG.
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		catch (Exception x)
		{
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x);
		}
		try
		{
			// customOnly is forwarded, and the helper fills the vector passed in.
			_reportMgrDB.loadReportList(_setupUtil.getWebCenterContext(), object, customOnly);
		}
		catch (java.sql.SQLException ex)
		{
			_logger.log(Level.SEVERE, "WcReportTMBean:loadReportList", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
		catch (Exception ex)
		{
			_logger.log(Level.SEVERE, "WcReportTMBean:loadReportList", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		finally
		{
			_setupUtil.releaseConnections();
		}

		// An empty list is returned as null.
		if ((null != object) && (object.size() > 0))
			return object;

		return null;
	} // loadReportList


	public Vector<WcReportView> loadVisibleReportList(String userIdentity, String userId) 
	throws
		WebCenterRemoteException
	{
		// userId selects whose visible general reports are listed; which reports count as visible
		// is decided inside loadVisibleGeneralReportList.
		UserIdUtils.userIdCheck(userIdentity);
		
		if (!StringUtils.checkForValue(userId))
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
			        "Invalid user id parameter");
		Vector<WcReportView> object = new Vector<WcReportView>();
		try
		{
			_setupUtil.setupWebCenterContext();
		}
		catch (java.sql.SQLException ex)
		{
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		catch (Exception x)
		{
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x);
		}
		try
		{
			_reportMgrDB.loadVisibleGeneralReportList(_setupUtil.getWebCenterContext(), object, userId);
		}
		catch (java.sql.SQLException ex)
		{
			_logger.log(Level.SEVERE, "WcReportTMBean:loadVisibleReportList", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
		catch (Exception ex)
		{
			_logger.log(Level.SEVERE, "WcReportTMBean:loadVisibleReportList", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		finally
		{
			_setupUtil.releaseConnections();
		}

		if ((null != object) && (object.size() > 0))
			return object;

		return null;
	}


	public Vector<WcReportView> loadVisibleProjectReportList(String userIdentity, String userId, String projectId)
	        throws WebCenterRemoteException
	{
		if (!StringUtils.checkForValue(userIdentity))
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
			        "Invalid user identity parameter");
		if (!StringUtils.checkForValue(userId))
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
			        "Invalid user id parameter");
		if (!StringUtils.checkForValue(projectId))
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
			        "Invalid project id parameter");

		Vector<WcReportView> object = new Vector<WcReportView>();
		boolean isPM = false;
		try
		{
			_setupUtil.setupWebCenterContext();
			// validateProject runs in the setup block, so its WebCenterRemoteException is rethrown
			// unchanged and the list is never queried for a project that fails it.
			_setupUtil.validateProject(userIdentity, projectId, (short) 1);
		}
		catch (WebCenterRemoteException ex)
		{
			_setupUtil.releaseConnections();
			throw ex;
		}
		catch (java.sql.SQLException ex)
		{
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		catch (Exception x)
		{
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x);
		}
		try
		{
			// The project manager test uses the caller's identity, while the list is loaded for
			// userId. The flag is passed on to the query, which decides how it affects the rows. A
			// failure of the test itself is logged and wrapped like a query failure.
			isPM = _setupUtil.isProjectMgr(userIdentity, projectId);
			_reportMgrDB.loadVisibleProjectReportList(_setupUtil.getWebCenterContext(), object, userId, projectId, isPM);
		}
		catch (java.sql.SQLException ex)
		{
			_logger.log(Level.SEVERE, "WcReportTMBean:loadVisibleProjectReportList", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
		catch (Exception ex)
		{
			_logger.log(Level.SEVERE, "WcReportTMBean:loadVisibleProjectReportList", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		finally
		{
			_setupUtil.releaseConnections();
		}
		if ((null != object) && (object.size() > 0))
			return object;

		return null;
	} // loadVisibleProjectReportList


	/**
	 * See interface documentation
	 *
	 * @see WcReportTM#save(String, WcReport)
	 */
	public WcReport save(String userIdentity, WcReport object) throws WebCenterRemoteException
	{
		// Logged at FINEST to record that this path stores the report without validating its
		// definition.
		_logger.logp(Level.FINEST, null, "save", "without report definition validation");
		if (!StringUtils.checkForValue(userIdentity))
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
			        "Invalid user identity parameter");
		if (null == object)
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
			        "Invalid report parameter");
		try
		{
			_setupUtil.setupWebCenterContext();
			EjbSetup.validateAdministrator(userIdentity);

			// Without the license, only an unchanged built-in report may be saved. For example, a
			// built-in id with isModifiedDefinition false passes, while the same report with a
			// modified definition, or any non-built-in report, throws WCREPORT_EXCEPTION_NO_LIC.
			// With the license, both tests are skipped.
			if (! ReportingLicense.hasReportingLicense() &&
				(!WcReport.isBuiltInReport(object.getObjectID()) || object.isModifiedDefinition()))
			{
				String errMsg = "You do not have the reporting license. You cannot add/update reports in WebCenter.";
				_logger.logp(Level.SEVERE, null, "save", errMsg);
				throw new WebCenterRemoteException(WCReportErrorTag.WCREPORT_EXCEPTION_NO_LIC, errMsg);
			}
		}
		catch (WebCenterRemoteException x)
		{
			_setupUtil.releaseConnections();
			throw x;
		}
		catch (java.sql.SQLException ex)
		{
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
		catch (Exception ex)
		{
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		try
		{
			// isLoaded chooses the write: a loaded report is updated under its existing id, and
			// any other report gets a new id from the site's IdGenerator and is inserted.
			if (object.isLoaded())
			{
				_reportDB.update(_setupUtil.getWebCenterContext(), object);
			}
			else
			{
				String id = _setupUtil.getWebCenterContext().getIdGenerator().getNextWcReportID(
				        _setupUtil.getWebCenterContext().getSiteID());
				
				_reportDB.insert(_setupUtil.getWebCenterContext(), id, object);
			}
			// Called only after the write has returned, on the same instance the method hands back
			// to the caller.
			object.successfulUpdate();
		}
		catch (NameConflictException ex)
		{
			_logger.log(Level.SEVERE, "WcReportTMBean:save", ex);
			throw new WebCenterRemoteException(WCReportErrorTag.WCREPORT_EXCEPTION_NAMECONFLICT, ex);
		}
		catch (java.sql.SQLException ex)
		{
			_logger.log(Level.SEVERE, "WcReportTMBean:save", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
		catch (Exception ex)
		{
			_logger.log(Level.SEVERE, "WcReportTMBean:save", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		finally
		{
			_setupUtil.releaseConnections();
		}
		return object;
	} // save


	/**
	 * See interface documentation
	 * @see WcReportTM#markAsDeleted(String, String)
	 */
	public void markAsDeleted(String userIdentity, String reportId) throws WebCenterRemoteException
	{
		if (!StringUtils.checkForValue(userIdentity))
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
			        "Invalid user identity parameter");

		if (!StringUtils.checkForValue(reportId))
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
			        "Invalid report id parameter");

		try
		{
			_setupUtil.setupWebCenterContext();
			EjbSetup.validateAdministrator(userIdentity);
		}
		catch (WebCenterRemoteException x)
		{
			_setupUtil.releaseConnections();
			throw x;
		}
		catch (java.sql.SQLException ex)
		{
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
		catch (Exception ex)
		{
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		
		try
		{
			// Administrators only, with no license check, unlike the save methods; the report is
			// passed to _reportDB.markAsDeleted by id.
			_reportDB.markAsDeleted(_setupUtil.getWebCenterContext(), reportId);
		}
		catch (java.sql.SQLException ex)
		{
			_logger.log(Level.SEVERE, "WcReportTMBean:markAsDeleted", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
		catch (Exception ex)
		{
			_logger.log(Level.SEVERE, "WcReportTMBean:markAsDeleted", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		finally
		{
			_setupUtil.releaseConnections();
		}
	} // markAsDeleted


	/**
	 * See interface documentation
	 *
	 * @see WcReportTM#saveReportOutputSetup(String, WcReportOutputSetup)
	 */
	public WcReportOutputSetup saveReportOutputSetup(String userIdentity, WcReportOutputSetup object)
	        throws WebCenterRemoteException
	{
		if (!StringUtils.checkForValue(userIdentity))
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
			        "Invalid user identity parameter");
		if (null == object)
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
			        "Invalid report output setup parameter");
		try
		{
			_setupUtil.setupWebCenterContext();
			EjbSetup.validateAdministrator(userIdentity);
			// Here the built-in test is asked of the output setup itself, and no
			// modified-definition test applies as it does in save.
			if (! ReportingLicense.hasReportingLicense() && !object.isBuiltInReport())
			{
				String errMsg = "You do not have the reporting license. You cannot add/update reports in WebCenter.";
				_logger.logp(Level.SEVERE, null, "save", errMsg);
				throw new WebCenterRemoteException(WCReportErrorTag.WCREPORT_EXCEPTION_NO_LIC, errMsg);
			}
		}
		catch (WebCenterRemoteException x)
		{
			_setupUtil.releaseConnections();
			throw x;
		}
		catch (java.sql.SQLException ex)
		{
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
		catch (Exception ex)
		{
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		try
		{
			// Uses the same update-or-insert choice as save, with new ids from
			// getNextWcReportOutputSetupID.
			if (object.isLoaded())
			{
				_reportOutputSetupDB.update(_setupUtil.getWebCenterContext(), object);
			}
			else
			{
				String id = _setupUtil.getWebCenterContext().getIdGenerator()
						.getNextWcReportOutputSetupID(_setupUtil.getWebCenterContext().getSiteID());
				_reportOutputSetupDB.insert(_setupUtil.getWebCenterContext(), id, object);
			}
			object.successfulUpdate();
		}
		catch (NameConflictException ex)
		{
			_logger.log(Level.SEVERE, "WcReportTMBean:saveReportOutputSetup", ex);
			throw new WebCenterRemoteException(WCReportErrorTag.WCREPORT_EXCEPTION_NAMECONFLICT, ex);
		}
		catch (java.sql.SQLException ex)
		{
			_logger.log(Level.SEVERE, "WcReportTMBean:saveReportOutputSetup", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
		catch (Exception ex)
		{
			_logger.log(Level.SEVERE, "WcReportTMBean:saveReportOutputSetup", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		finally
		{
			_setupUtil.releaseConnections();
		}
		return object;
	} // saveReportOutputSetup


	/**
	 * See interface documentation
	 *
	 * @see WcReportTM#saveReportGroupPermissions(String, String, Vector)
	 */
	public boolean saveReportGroupPermissions(String userIdentity, String reportId, Vector<String> groupIds)
			throws WebCenterRemoteException
	{
		if (!StringUtils.checkForValue(userIdentity))
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
					"Invalid user identity parameter");

		if (!StringUtils.checkForValue(reportId))
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
					"Invalid report id parameter");

		try
		{
			_setupUtil.setupWebCenterContext();
			EjbSetup.validateAdministrator(userIdentity);

			// The license test uses the report id alone, so a built-in report's group permissions
			// can be changed without the license.
			if (! ReportingLicense.hasReportingLicense() && !WcReport.isBuiltInReport(reportId))
			{
				String errMsg = "You do not have the reporting license. You cannot add/update reports in WebCenter.";
				_logger.log(Level.SEVERE, errMsg);
				throw new WebCenterRemoteException(WCReportErrorTag.WCREPORT_EXCEPTION_NO_LIC, errMsg);
			}
		}
		catch (WebCenterRemoteException x)
		{
			_setupUtil.releaseConnections();
			throw x;
		}
		catch (java.sql.SQLException ex)
		{
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
		catch (Exception ex)
		{
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}

		boolean ret = false;

        // Taken after setup has succeeded. Its connection is wrapped in a SubTransaction below, so
        // all deletes and inserts commit or roll back together.
        AppContext ctx = _setupUtil.getWebCenterContext();

        try {
			SubTransaction transaction = SubTransaction.getSubTransaction(ctx.getConnection());

			try
			{
				// A null list is treated as empty, so every current group permission of the report
				// is marked deleted.
				if(null == groupIds)
					groupIds = new Vector<String>();

				Vector<WcReportGroupPermissions> currPerm = _reportGroupPermDB.getReportGroupPermissions(ctx , reportId);

				// Keep permissions still requested, delete the rest; what remains in groupIds is new
				for (Iterator iter = currPerm.iterator(); iter.hasNext();)
				{
					WcReportGroupPermissions permObj = (WcReportGroupPermissions)iter.next();
					String groupID = permObj.getGroupID();

					// Example: with current {A, B} and requested {B, C}, A is marked deleted, B is
					// dropped from the request, and C is inserted, giving {B, C}. contains and
					// remove act on one element at a time, so a group requested twice that is
					// already granted is inserted once more.
					if(groupIds.contains(groupID))
					{
						groupIds.remove(groupID);
					}
					else
					{
						_reportGroupPermDB.markAsDeleted(ctx, permObj.getObjectID());
					}
				}
				
				for (Iterator iter = groupIds.iterator(); iter.hasNext();)
				{
					String groupId = (String)iter.next();
					WcReportGroupPermissions permObj = new WcReportGroupPermissions();
					permObj.setReportID(reportId);
					permObj.setGroupID(groupId);
					
					// Each new row takes its own id from the site's generator before it is
					// inserted.
					String id = ctx.getIdGenerator().getNextWcReportGroupPermissionsID(ctx.getSiteID());
					_reportGroupPermDB.insert(ctx, id, permObj);
				}
				
				// The commit comes only after every delete and insert has succeeded, and ret turns
				// true only after the commit.
				transaction.commit();
				ret = true;
			}
			catch (SQLException ex)
			{
				_logger.log(Level.SEVERE, "saveReportGroupPermissions", ex);
				// Any failure rolls back the changes made so far in this transaction before the
				// tagged exception is thrown. The inner finally closes the transaction either way.
				transaction.rollback();
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			}
			catch (Exception ex)
			{
				_logger.log(Level.SEVERE, "saveReportGroupPermissions", ex);
				transaction.rollback();
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			finally
			{
				transaction.close();
			}
		}
		catch (SQLException ex)
		{
			// Catches SQL failures from getSubTransaction and from the rollback or close calls,
			// which the inner handlers do not cover.
			_logger.log(Level.SEVERE, "saveReportGroupPermissions", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
		finally
		{
			_setupUtil.releaseConnections();
		}
		// Every normal return carries true, because every failure path ends in a thrown exception.
		return ret;
	} // saveReportGroupPermissions


	/**
	 * See interface documentation
	 *
	 * @see WcReportTM#findReportOutputSetupById(String, String)
	 */
	public WcReportOutputSetup findReportOutputSetupById(String userIdentity, String reportOutputSetupId)
		throws
			WebCenterRemoteException
	{
		// Only the identity and the setup id are checked; no report permission test applies.
		UserIdUtils.userIdCheck(userIdentity);
		
		if (!StringUtils.checkForValue(reportOutputSetupId))
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
			        "Invalid report output setup id parameter");

		WcReportOutputSetup object = new WcReportOutputSetup();

		try
		{
			_setupUtil.setupWebCenterContext();
		}
		catch (java.sql.SQLException x)
		{
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, x);
		}
		catch (Exception x)
		{
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x);
		}
		try
		{
			_reportOutputSetupDB.load(_setupUtil.getWebCenterContext(), reportOutputSetupId, object);
		}
		catch (IllegalArgumentException ex)
		{
			// An IllegalArgumentException from load gets its own tag,
			// ILLEGALARGUMENTEXCEPTION_TAG, ahead of the general handlers.
			_logger.log(Level.SEVERE, "WcReportTMBean:findReportOutputSetupById", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		}
		catch (java.sql.SQLException ex)
		{
			_logger.log(Level.SEVERE, "WcReportTMBean:findReportOutputSetupById", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
		catch (Exception ex)
		{
			_logger.log(Level.SEVERE, "WcReportTMBean:findReportOutputSetupById", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		finally
		{
			_setupUtil.releaseConnections();
		}

		// A setup that loaded but is marked deleted is reported as null, the same as a missing
		// one.
		if (null != object && object.isLoaded() && !object.isDeleted())
		{
			return object;
		}
		return null;
	} // findReportOutputSetupById


	/**
	 * See interface documentation
	 */
	public WcReportOutputSetup loadDefaultReportOutputSetup(String userIdentity, String reportId) throws WebCenterRemoteException 
	{
		// Looks up the setup named "Default". When none exists, a new empty WcReportOutputSetup is
		// returned instead, so a normal return is never null. Parameter checks and exceptions come
		// from loadReportOutputSetup.
		WcReportOutputSetup object = this.loadReportOutputSetup(userIdentity, reportId, "Default");
		if(object == null)
			object = new WcReportOutputSetup();
		return object;
	}


	/**
	 * See interface documentation
	 *
	 * @see WcReportTM#loadReportOutputSetup(String, String, String)
	 */
	public WcReportOutputSetup loadReportOutputSetup(String userIdentity, String reportId, String setupName)
		throws
			WebCenterRemoteException
	{
		UserIdUtils.userIdCheck(userIdentity);
		
		if (!StringUtils.checkForValue(reportId))
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
			        "Invalid report id parameter");
		if (!StringUtils.checkForValue(setupName))
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
			        "Invalid report output setup name parameter");

		WcReportOutputSetup object = new WcReportOutputSetup();

		try
		{
			_setupUtil.setupWebCenterContext();
		}
		catch (java.sql.SQLException x)
		{
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, x);
		}
		catch (Exception x)
		{
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x);
		}
		try
		{
			// The setup is found by report id plus setup name. The same loaded-and-not-deleted
			// rule as in findReportOutputSetupById decides the result.
			_reportOutputSetupDB.loadReportOutputSetup(_setupUtil.getWebCenterContext(), reportId, setupName, object);
		}
		catch (java.sql.SQLException ex)
		{
			_logger.log(Level.SEVERE, "WcReportTMBean:loadReportOutputSetup", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
		catch (Exception ex)
		{
			_logger.log(Level.SEVERE, "WcReportTMBean:loadReportOutputSetup", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		finally
		{
			_setupUtil.releaseConnections();
		}

		if (null != object && object.isLoaded() && !object.isDeleted())
		{
			return object;
		}
		return null;
	} // loadReportOutputSetup

	/**
	 * Administrators and project managers pass directly; other users need explicit
	 * group or project permissions on the report, otherwise PERMISSION_DENIED is thrown.
	 */
	public boolean validateUserReportPermissions(String userIdentity, WcReport reportObj, String projectID)
        throws java.sql.SQLException, WebCenterRemoteException, Exception 
	{
		// A null report gives false instead of an exception; this is the only path that returns
		// false.
		if(null == reportObj)
			return false;
		
		try
		{
			// A WebCenterRemoteException from either check falls through to the permission lookup
			// below. SQL and other exceptions propagate without that fallback.
			if (reportObj.isProjectReport() && StringUtils.checkForValue(projectID))
			{
				_setupUtil.validateProjectMgr(userIdentity, projectID, (short) 1, null);
			}
			else 
			{
				EjbSetup.validateAdministrator(userIdentity);
			}
			return true;
		}
		catch (WebCenterRemoteException ex)
		{
			// The identity is resolved to a user id for the permission lookups. When authenticate
			// returns null, the call ends in PERMISSION_DENIED.
			AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
			if (null != aco)
			{
				String userID = aco.getUserId();
				
				if (reportObj.isProjectReport())
				{
					if (StringUtils.checkForValue(projectID))
					{
						// validateProject may throw its own WebCenterRemoteException, which then
						// reaches the caller instead of PERMISSION_DENIED.
						_setupUtil.validateProject(userIdentity, projectID, (short) 1);
						if (_reportMgrDB.hasUserProjectPermissions(_setupUtil.getWebCenterContext(), reportObj.getObjectID(), userID, projectID))
						{
							return true;
						}
					}
				}
				else
				{
					// For example, a non-administrator opening a general report fails
					// validateAdministrator. If a group permission matches,
					// hasUserGroupPermissions passes and the method returns true.
					if (_reportMgrDB.hasUserGroupPermissions(_setupUtil.getWebCenterContext(),reportObj.getObjectID(), userID))
					{
						return true;
					}
				}
			}
			throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED,
			        "Permission Denied");
		}
	}
	
	/**
	 * Only the format of projectId is checked. Only SQLException is wrapped, so any other
	 * exception, including one from setup, propagates unchanged. The set comes straight from
	 * _reportMgrDB.
	 */
	@WCRUser	
	public Set<String> loadReportNamesByProjectID(String userIdentity, String projectId) throws WebCenterRemoteException {
		if(!IdGenerator.isIDFormat(projectId)){
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
			"The projectId parameter must be a valid ID");
		}
		try{
			_setupUtil.setupWebCenterContext();
			AppContext ctx = _setupUtil.getWebCenterContext();
			return _reportMgrDB.loadReportNamesByProjectID(ctx, projectId);
		}
		catch (java.sql.SQLException e)
		{
			_logger.log(Level.SEVERE, "WcReportTMBean:loadReportOutputSetupByProjectID", e);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		}
		finally{
			_setupUtil.releaseConnections();
		}
	}
	
	/**
	 * Follows the same pattern as loadReportNamesByProjectID, keyed by folder id.
	 */
	@WCRUser
	public Set<String> loadReportNamesByFolderID(String userIdentity, String folderId) throws WebCenterRemoteException {
		if(!IdGenerator.isIDFormat(folderId)){
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
			"The folderId parameter must be a valid ID");
		}
		try{
			_setupUtil.setupWebCenterContext();
			AppContext ctx = _setupUtil.getWebCenterContext();
			return _reportMgrDB.loadReportNamesByFolderID(ctx, folderId);
		}
		catch (java.sql.SQLException e)
		{
			_logger.log(Level.SEVERE, "WcReportTMBean:loadReportOutputSetupByProjectID", e);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		}
		finally{
			_setupUtil.releaseConnections();
		}
	}

} // WcReportTMBean
