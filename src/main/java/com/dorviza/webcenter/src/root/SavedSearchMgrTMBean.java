package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.exceptions.InvalidFilterParameter;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.savedsearch.visibility.SavedSearchVisibility;
import com.dorviza.webcenter.savedsearch.visibility.SavedSearchVisibilityException;
import com.dorviza.webcenter.savedsearch.visibility.SavedSearchVisibilityMgrDB;
import com.dorviza.webcenter.savedsearch.visibility.SavedSearchVisibilityView;
import com.dorviza.webcenter.search.SearchErrorTags;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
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
 * Saved Search Manager bean. Enables users to save commonly used search
 * queries.
 */

@Stateless(mappedName = "webcenter/ejb/SavedSearchMgrTM")
@LocalBean
@Remote(SavedSearchMgrTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class SavedSearchMgrTMBean implements SavedSearchMgrTM, Cleanable {

	private static final Logger log = LogMgr.getLogger(SavedSearchMgrTMBean.class);
	/**
	 * Upper bound on saved search IDs per database call in loadGlobalListByIDs. For example, 2500
	 * IDs are loaded in three calls of 1000, 1000 and 500, all appending to the same result list.
	 */
	private static final int LIST_BATCH_SIZE_LIMIT = 1000;
	
	
	/**
	 * Each public method opens the context through this helper and must call releaseConnections on
	 * every exit path. Setup failures release explicitly because the later finally block has not
	 * been entered yet.
	 */
	protected EjbSetup _setupUtil = new EjbSetup();
	protected SavedSearchListDB _savedSearchListDB = new SavedSearchListDB();
    protected SavedSearchVisibilityMgrDB _savedSearchVisMgrDB = new SavedSearchVisibilityMgrDB();
	
	/**
	 * EJB create method.
	 */
	@PostConstruct
	public void ejbCreate() throws jakarta.ejb.CreateException {
		try {
			_setupUtil.setupEnvironment();
		} catch (Exception ex) {
			System.out.println("While creating Bean " + ex.getMessage());
			throw new EJBException(ex);
		}
	}

	/**
	 * Get a list of All the Saved Search entries which are added by user
	 * 
	 * @param userIdentity
	 *            Identification parameters of the conductor generating the
	 *            search query.
	 * @return a Vector of SavedSearch, or null if loading did not succeed.
	 * @throws WebCenterRemoteException
	 *             for any exceptions
	 */
	public Vector<SavedSearch> loadList(String userIdentity, Vector<Criteria> filterList)
					throws com.valvonex.wc.ejb.WebCenterRemoteException {
				
		// Check User ID parameter validity
		if ((null == userIdentity) || (0 == userIdentity.length())) {
			log.severe("Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
					"Invalid User Identity parameter");
		}

		// Declare return variable
		Vector<SavedSearch> list = new Vector<SavedSearch>();

		// Declare status return value
		boolean retval = false;
		// connect to database
		try {
			// If this throws, the finally block below has not started, so connections are released
			// here before rethrowing.
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
		}

		// execute command
		try {
			// if filterList is null, we as programmers are sloppy - recover and
			// add a new, empty vector
			if (filterList == null) {
				// A null filter list is treated like an empty one so the authorization criterion
				// below always has a vector to go into.
				filterList = new Vector<Criteria>();
			}
			// The user must not be able to view saved searches of another
			// user, so a user id criterion obtained from the authenticated
			// identity is added to the end of the filter list.
			setAuthorization(userIdentity, filterList);
			// The query always includes the user id criterion from setAuthorization, whatever
			// criteria the caller passed.
			retval = _savedSearchListDB.loadList(_setupUtil.getWebCenterContext(), list, filterList);
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
		} catch (InvalidFilterParameter ex) {
			// InvalidFilterParameter can also come from authenticating the identity in
			// setAuthorization. Callers see it as PERMISSION_DENIED.
			throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, ex.getMessage());
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
		} finally {
			_setupUtil.releaseConnections();
		}

		// A false status gives null, not an empty vector. Callers can then tell a failed load
		// (null) from a load that found nothing (empty).
		if (retval == true) {
			return list;
		} else {
			return null;
		}
	}
	
	/**
	 * Returns only the authenticated user's saved searches changed since modifiedSince. Unlike
	 * loadList, this returns the database layer's result directly and has no null-for-failure
	 * case.
	 */
	public Vector<SavedSearch> loadListModifiedSince(String userIdentity, long modifiedSince)
			throws WebCenterRemoteException {
		// Check User ID parameter validity
		if ((null == userIdentity) || (0 == userIdentity.length())) {
			log.severe("Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
					"Invalid User Identity parameter");
		}

		// Declare return variable
		Vector<SavedSearch> list = new Vector<SavedSearch>();

		// connect to database
		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
		}

		// execute command
		try {
			// The user id comes from authenticating the identity, not from the caller, so one user
			// cannot request another user's entries.
			String userID = AccessControlMgr.getInstance().authenticate(userIdentity).getUserId();
			list = _savedSearchListDB.loadListModifiedSince(_setupUtil.getWebCenterContext(), userID, modifiedSince);
		}
		catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
		} 
		catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
		} 
		catch (InvalidFilterParameter ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, ex.getMessage());
		} 
		catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
		} finally {
			_setupUtil.releaseConnections();
		}
		return list;
	}
	
	/**
	 * Get a list of All the Saved Search entries which are added by admin
	 * 
	 * @param userIdentity
	 *            Identification parameters of the conductor generating the
	 *            search query.
	 * @param loadXMLCriteria
	 * 				load the xml criteria.
	 * @return a Vector of SavedSearch, or null if loading did not succeed.
	 * @throws WebCenterRemoteException
	 *             for any exceptions
	 */
	public Vector<SavedSearch> loadGlobalsList(String userIdentity, boolean loadXMLCriteria)
					throws com.valvonex.wc.ejb.WebCenterRemoteException {

		// Check User ID parameter validity
		UserIdUtils.userIdCheck(userIdentity, Level.SEVERE);

		// Declare return variable
		Vector<SavedSearch> list = new Vector<SavedSearch>();

		// Declare status return value
		boolean retval = false;
		// connect to database
		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
		}

		// execute command
		try {
			// No user criterion is added, so every identity that passes the check gets the same
			// global list.
			retval = _savedSearchListDB.loadGlobalList(_setupUtil.getWebCenterContext(), list, loadXMLCriteria);
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
		} catch (InvalidFilterParameter ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, ex.getMessage());
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
		} finally {
			_setupUtil.releaseConnections();
		}

		if (retval == true) {
			return list;
		} else {
			return null;
		}
	}
	
	/**
	 * Global counterpart of loadListModifiedSince. It returns the database layer's result directly
	 * instead of null on failure.
	 */
	public Vector<SavedSearch> loadGlobalsListModifiedSince(String userIdentity, long modifiedSince)
			throws WebCenterRemoteException {
		// Check User ID parameter validity
		UserIdUtils.userIdCheck(userIdentity, Level.SEVERE);

		// Declare return variable
		Vector<SavedSearch> list = new Vector<SavedSearch>();

		// connect to database
		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
		}

		// execute command
		try {
			list = _savedSearchListDB.loadGlobalListModifiedSince(_setupUtil.getWebCenterContext(), modifiedSince);
		}
		catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
		} 
		catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
		} 
		catch (InvalidFilterParameter ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, ex.getMessage());
		} 
		catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
		} finally {
			_setupUtil.releaseConnections();
		}
		return list;
	}
	

	/**
	 * sets authorization on the specified filter list
	 * 
	 * @param userIdentity
	 *            the userIdentity
	 * @param filterList
	 *            the fliter list to to add authoriziation to
	 * @throws InvalidFilterParameter
	 */
	private void setAuthorization(String userIdentity, Vector<Criteria> filterList) throws InvalidFilterParameter {
		// The criterion is appended to the vector passed in, so the caller's list holds the extra
		// entry after the call. It goes last, after any caller criteria.
		Criteria criteria = new Criteria();

		try {
			// saved search user id category and field
			criteria.setCategory(18);
			criteria.setField(3);
			// The value must be the id resolved by authentication so the filter restricts results
			// to the calling user.
			criteria.setFromValue(AccessControlMgr.getInstance().authenticate(userIdentity).getUserId());
		} catch (InvalidFilterParameter e) {
			throw e;
		}
		filterList.addElement(criteria);
	}

	/**
	 * cleanup of entries in the database table based on Retention time
	 * 
	 * @param age
	 *            retention age
	 * @throws WebCenterRemoteException
	 *             for an exception in this method.
	 */
	@Override
	public void cleanup(int age, AtomicBoolean running) throws WebCenterRemoteException {

		// connect to database
		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
		}
		// Set only when the try block fails. A normal finish, including one stopped early by the
		// running flag, commits instead.
		boolean doRollback = false;
		new WcReportMgrDB();
		// execute command and release connections
		try {
			// With auto-commit off, the deletions from all three cleanup stages commit together at
			// the end or are rolled back together.
			_setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);
			SavedSearchListDB.cleanup(_setupUtil.getWebCenterContext(), age, running);
			// Clearing the running flag skips the remaining stages. Work done by the earlier
			// stages is still committed below.
			if (running.get())
				SavedSearchVisibilityMgrDB.cleanup(_setupUtil.getWebCenterContext(), age, running);
			if (running.get())
				WcReportMgrDB.cleanup(_setupUtil.getWebCenterContext(), age, running);
			_setupUtil.getWebCenterContext().getConnection().commit();
		} catch (IllegalArgumentException ex) {
			doRollback = true;
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
		} catch (SQLException ex) {
			doRollback = true;
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
		} catch (Exception ex) {
			doRollback = true;
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
		} finally {
			if (doRollback)
				try {
					// A rollback failure is only logged, so the exception thrown from the catch
					// block is the one that reaches the caller.
					_setupUtil.getWebCenterContext().getConnection().rollback();
				} catch (Exception ex2) {
					log.logp(Level.SEVERE,"SavedSearchMgrTMBean","cleanup",ex2.getMessage());
				}
			_setupUtil.releaseConnections();
		}
	}
	

	/**
	 * Get a list of All the Global Saved Search entries created by the
	 * Administrator.
	 * 
	 * @param userIdentity
	 *            the user Identity usually its admin.
	 * @param filterList
	 *            the filter properties.
	 * @return a Vector of Saved Search
	 * @throws WebCenterRemoteException
	 *             for any exceptions
	 */
	public Vector<SavedSearch> loadGlobalsList(String userIdentity, Vector<Criteria> filterList)
			throws WebCenterRemoteException
	{
		// Check User ID parameter validity
		UserIdUtils.userIdCheck(userIdentity, Level.SEVERE);

		// Declare return variable
		Vector<SavedSearch> list = new Vector<SavedSearch>();

		// Declare status return value
		boolean retval = false;
		// connect to database
		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
		}

		// execute command
		try {
			// filterList is passed on unchanged. No user criterion is added for global lists.
			retval = _savedSearchListDB.loadGlobalList(_setupUtil.getWebCenterContext(), list, filterList);
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
		} catch (InvalidFilterParameter ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, ex.getMessage());
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
		} finally {
			_setupUtil.releaseConnections();
		}

		if (retval == true) {
			return list;
		} else {
			return null;
		}
	}
	
	/**
	 * Admin-only: stores the visibility entries for one saved search. The caller's admin status is
	 * checked after the connection is opened and before anything is written.
	 */
	public void saveSavedSearchVisibilityList(String userIdentity
			, Vector<SavedSearchVisibility> listToBeSaved, String savedSearchID) {
		// Check User ID parameter validity
		UserIdUtils.userIdCheck(userIdentity, Level.SEVERE);

		// connect to database
		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
		}

		try {
			AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
			if (!aco.isAdmin())
				throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Only Administrator users have the permission to set Saved Search visibility.");
			_savedSearchVisMgrDB.saveSSVisibility(_setupUtil.getWebCenterContext(), listToBeSaved, savedSearchID);
		} catch (SavedSearchVisibilityException ex) {
			log.log(Level.SEVERE, "saveSavedSearchVisibilityList",ex);
			throw new WebCenterRemoteException(SearchErrorTags.SAVED_SEARCH_VISIBILITY_EXCEPTION, ex.getMessage());
		} catch (SQLException ex) {
			log.log(Level.SEVERE, "saveSavedSearchVisibilityList",ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
		} catch (WebCenterRemoteException ex) {
			log.log(Level.SEVERE, "saveSavedSearchVisibilityList", ex);
			throw ex;
		} catch (Exception ex) {
			log.log(Level.SEVERE, "saveSavedSearchVisibilityList", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
		} finally {
			// release connection
			try {
				// A release failure is logged and not thrown, so it cannot replace an exception
				// already leaving the try block.
				_setupUtil.releaseConnections();
			} catch (Exception ex) {
				log.log(Level.SEVERE, "saveSavedSearchVisibilityList", ex);
			}
		}
	}

	/**
	 * Admin-only: returns the visibility records of one saved search. It returns an empty vector
	 * when the admin check passes and nothing is found.
	 */
	public Vector<SavedSearchVisibilityView> loadVisibilityListForSavedSearch(String userIdentity
			, String targetSavedSearchID) {
		// Check User ID parameter validity
		UserIdUtils.userIdCheck(userIdentity, Level.SEVERE);

		// connect to database
		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
		}
		// execute command and release connections
		Vector<SavedSearchVisibilityView> result = new Vector<SavedSearchVisibilityView>();
		try {
			AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
			if (!aco.isAdmin())
				throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Only admin users have this right.");
			result =  _savedSearchVisMgrDB.loadVisibilityRecordsForSavedSearch(_setupUtil.getWebCenterContext(), targetSavedSearchID);
		} catch (SavedSearchVisibilityException ex) {
			log.log(Level.SEVERE, "loadVisibilityListForSavedSearch",ex);
			throw new WebCenterRemoteException(SearchErrorTags.SAVED_SEARCH_VISIBILITY_EXCEPTION, ex.getMessage());
		} catch (SQLException ex) {
			log.log(Level.SEVERE, "loadVisibilityListForSavedSearch",ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
		} catch (WebCenterRemoteException ex) {
			log.log(Level.SEVERE, "loadVisibilityListForSavedSearch", ex);
			throw ex;
		} catch (Exception ex) {
			log.log(Level.SEVERE, "loadVisibilityListForSavedSearch", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
		} finally {
			// release connection
			try {
				_setupUtil.releaseConnections();
			} catch (Exception ex) {
				log.log(Level.SEVERE, "loadVisibilityListForSavedSearch", ex);
			}
		}
		return result;
	}

	/**
	 * Returns the subset of sourceList that the authenticated user may see. Any setup failure is
	 * reported as UNKNOWN_EXCEPTION rather than CONNECTIONFAILURE.
	 */
	public Vector<SavedSearch> filterGlobalSavedSearchesByVisibility(String userIdentity
			                                                    , Vector<SavedSearch> sourceList) {
		// Check User ID parameter validity
		if (!StringUtils.checkForValue(userIdentity)) 
		{
			log.severe("Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}

		// initialize returned list
		Vector<SavedSearch> filteredList = new Vector<SavedSearch>(); 
		
		// connect to database
		try {
			_setupUtil.setupWebCenterContext();
		} catch (Exception x) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x.getMessage());
		}

		// execute command and release connections
		try {
			AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
			// Only InvalidParameterException and SQLException are translated below. Other runtime
			// exceptions pass through unwrapped after the connections are released.
			filteredList = _savedSearchVisMgrDB.filterSavedSearchesByUserVisibility(_setupUtil.getWebCenterContext(), sourceList, aco); 
		} catch (InvalidParameterException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, ex.getMessage());
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());		
		}finally {
			_setupUtil.releaseConnections();
		}
		return filteredList;
	}
	
	/**
	 * Admin-only: stores an admin-only visibility list for targetSavedSearch, using the same save
	 * path as saveSavedSearchVisibilityList.
	 */
	public void initializeSearchWithSmartNameVisibility(String userIdentity
			                                          , SavedSearch targetSavedSearch) {
		// Check User ID parameter validity
		if (!StringUtils.checkForValue(userIdentity)) 
		{	
			String errMsg = "Invalid User Identity parameter";
			log.severe(errMsg);
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, errMsg);
		}

		// check Saved Search parameter validity
		if ((null == targetSavedSearch) || (false == StringUtils.checkForValue(targetSavedSearch.getObjectID()))) 
		{	
			String errMsg = "Invalid Saved Search reference parameter";
			log.severe(errMsg);
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, errMsg);			
		}

		// connect to database
		try {
			_setupUtil.setupWebCenterContext();
		} catch (Exception x) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x.getMessage());
		}

		// execute command and release connections
		try {
			AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
			if (!aco.isAdmin())
				throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, 
						                           "Only Administrator users have the permission to set Saved Search visibility.");
			Vector<SavedSearchVisibility> adminOnlyVisDataSet 
			   = SavedSearchVisibility.createAdminOnlyVisibilityList(targetSavedSearch.getObjectID());
			_savedSearchVisMgrDB.saveSSVisibility(_setupUtil.getWebCenterContext()
					                                           , adminOnlyVisDataSet
					                                           , targetSavedSearch.getObjectID());
		} catch (SavedSearchVisibilityException ex) {
			throw new WebCenterRemoteException(SearchErrorTags.SAVED_SEARCH_VISIBILITY_EXCEPTION, ex.getMessage());
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
		} catch (WebCenterRemoteException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
		} finally {
			// release connection
			_setupUtil.releaseConnections();
		}
	}
	
	/**
	 * Loads global saved searches by ID in batches of at most LIST_BATCH_SIZE_LIMIT, then filters
	 * the result by visibility for non-admin users.
	 */
	public Vector<SavedSearch> loadGlobalListByIDs(String userIdentity
			                                          , Vector<String> savedSearchIDs) {
		return loadGlobalListBy(userIdentity, savedSearchIDs, _savedSearchListDB::loadGlobalsListByIDs);
	}

	/**
	 * The global saved searches with the given names, loaded and filtered as loadGlobalListByIDs
	 * does.
	 */
	public Vector<SavedSearch> loadGlobalListByNames(String userIdentity, Vector<String> savedSearchNames) {
		return loadGlobalListBy(userIdentity, savedSearchNames, _savedSearchListDB::loadGlobalsListByNames);
	}

	/** Appends the global saved searches matching one batch of values to the list. */
	private interface GlobalsBatchLoader {
		void load(AppContext ctx, Vector<SavedSearch> list, List<String> values) throws SQLException;
	}

	private Vector<SavedSearch> loadGlobalListBy(String userIdentity, Vector<String> savedSearchIDs, GlobalsBatchLoader loader) {
		// Check User ID parameter validity
		UserIdUtils.userIdCheck(userIdentity, Level.SEVERE);
						
		// Declare return variable
		Vector<SavedSearch> list = new Vector<SavedSearch>();
		// if no ss ID provided then nothing to do
		if (VectorUtils.isEmptyOrNull(savedSearchIDs))
			return list;

		// connect to database
		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
		}

		// execute command
		try {
			// load the saved searches in batches of IDs
			Vector<Vector<String>> batchedSSIDList = VectorUtils.splitVectorIntoSmallerChunks(savedSearchIDs,LIST_BATCH_SIZE_LIMIT);		
			for (Vector<String> ssIDsBatch : batchedSSIDList) {
				loader.load(_setupUtil.getWebCenterContext(), list, ssIDsBatch);
			}
			// check admin role so as to apply Saved Search visibility filtering for non-admin users
			AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
			// Admins get every requested entry. Visibility filtering is skipped for an empty
			// result.
			if (aco.isAdmin() == false && VectorUtils.isEmptyOrNull(list) == false) {
				list = _savedSearchVisMgrDB.filterSavedSearchesByUserVisibility(_setupUtil.getWebCenterContext()
	                                                                                  , list
	                                                                                  , aco);
			}
		} 
		catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,ex.getMessage());
		}
		catch (InvalidParameterException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,ex.getMessage());
		}
		catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
		} finally {
			_setupUtil.releaseConnections();
		}
		return list;
	}
	
	/**
	 * Name under which the Cleanable cleanup of saved search, visibility and report tables is
	 * reported.
	 */
	@Override
	public String getLoggingName() {
		return "saved search and reports";
	}
}
