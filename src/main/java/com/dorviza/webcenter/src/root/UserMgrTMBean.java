/*
 * Stateless EJB that serves user lists, user views, project and dependency lookups, password
 * expiry and periodic cleanup to local and remote callers. Most public methods follow one
 * sequence: reject an empty identity string, check rights through _setupUtil or AccessControlMgr,
 * open the shared context with setupWebCenterContext, call a DB helper that fills a collection in
 * place, map exceptions to WebCenterRemoteException tags, and call releaseConnections in a finally
 * block. Visibility depends on role. Admins and PMs with full visibility see every loaded user,
 * PMs with limited visibility are narrowed to their granted locations, and other users fall back
 * to company associations through _companyMgrTMBean. Connection state lives in the _setupUtil
 * instance, so getWebCenterContext is only valid between setupWebCenterContext and
 * releaseConnections.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.exceptions.InvalidFilterParameter;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.root.view.LocationView;
import com.dorviza.webcenter.src.root.view.ProjectView;
import com.dorviza.webcenter.src.root.view.UserView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.CriteriaUtils;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.HashSet;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.EJB;
import jakarta.ejb.EJBException;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * Bean-managed transactions mean the container opens no transaction around these methods; each DB
 * helper runs on the context's connection as it is, and cleanup manages commit and rollback
 * itself.
 */
@Stateless(mappedName = "webcenter/ejb/UserMgrTM")
@LocalBean
@Remote(UserMgrTM.class)
@TransactionManagement(value = TransactionManagementType.BEAN)
public class UserMgrTMBean implements UserMgrTM, Cleanable {
    /**
     * One logger shared by all instances; only cleanup, loadVisibleLocationsWithUsersLocal,
     * loadAllVisibleUsersWithCompanyData and loadAllVisibleUsers write to it.
     */
    private static final Logger _logger = LogMgr.getLogger(UserMgrTMBean.class);
    /**
     * Holds the environment and the per-call connection context; a stateless instance handles one
     * call at a time, so each method opens the context here and releases it before returning.
     */
    protected EjbSetup _setupUtil = new EjbSetup();
    /**
     * Query helper that takes the context as its first argument and usually fills a
     * caller-supplied collection, returning a success flag.
     */
    protected UserMgrDB _userMgrDB = new UserMgrDB();
    
    /**
     * Injected company bean, used for callers with neither admin nor PM visibility and by
     * loadVisibleLocationsWithUsersLocal for users outside those roles.
     */
    @EJB
    private CompanyMgrTMBean _companyMgrTMBean;
    
    /**
     * Runs once after construction and injection; any failure from setupEnvironment is printed and
     * rethrown as EJBException, so the container does not keep an instance whose environment never
     * loaded.
     */
    @PostConstruct
    public void ejbCreate() throws CreateException {
        try {
            _setupUtil.setupEnvironment();
        } catch (Exception ex) {
            System.out.println("While creating Bean " + ex.getMessage());
            throw new EJBException(ex);
        }
    }

    /**
     * Returns user views matching filterList, or null when the helper reports false, so callers
     * must handle null as well as an empty vector.
     */
    public Vector<UserView> loadUserListView(String userIdentity, Vector<Criteria> filterList) throws WebCenterRemoteException {
        if(null == userIdentity || 0 == userIdentity.length()) throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        Vector<UserView> userViewList = new Vector<UserView>();
        boolean retval = false;
        // The creator check runs before any connection is opened, so a rejected caller never
        // reaches setupWebCenterContext.
        _setupUtil.validateUserCreator(userIdentity, (short)6, (short)1);
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            // The second try block and its finally are not reached on this path, so whatever the
            // failed setup opened is released here before throwing.
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }
        try {
            // The helper appends into userViewList and returns the flag that decides between the
            // list and null.
            retval = _userMgrDB.loadUserListView(_setupUtil.getWebCenterContext(), filterList, userViewList);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            // Runs on success and on every mapped exception, so each call that got past setup
            // leaves no connection held.
            _setupUtil.releaseConnections();
        }
        if(retval) return userViewList;
        return null;
    }

    /**
     * Loads the list of user views for user management.
     * @param userIdentity
     * @param userFilterList
     * @param ownerUserID - the PM who creates the users
     * @return
     * @throws WebCenterRemoteException 
     */
    public Vector<UserView> loadUserListViewForUserManagement(String userIdentity, Vector<Criteria> userFilterList, String ownerUserID) throws WebCenterRemoteException {
        // checkForValue stands in for the explicit null and length test used by the other methods.
        if(!StringUtils.checkForValue(userIdentity)) 
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        
        Vector<UserView> userViewList = new Vector<UserView>();
        boolean retval = false;
        // Same creator check and codes as loadUserListView; only the DB call below differs.
        _setupUtil.validateUserCreator(userIdentity, (short)6, (short)1);
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }
        try {
            // ownerUserID is passed through unchecked; the helper receives it together with the
            // filter and fills userViewList.
            retval = _userMgrDB.loadUserListViewForUserManagement(_setupUtil.getWebCenterContext(), userFilterList, ownerUserID, userViewList);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
        if(retval) return userViewList;
        return null;
    }

    /**
     * Shortest overload; it fixes sort order 1 and, through the next overload, activeUsersOnly
     * false.
     */
    public Vector<User> loadUserList(String userIdentity, Vector<Criteria> filterList) throws WebCenterRemoteException {
        return loadUserList(userIdentity, filterList, 1);  //default sort order
    }
    
    /**
     * Loads list of users with specified sort order using all matching criteria.
     * @param userIdentity user identity
     * @param filterList list of filtering criterias
     * @param sorting sort order
     * @return list of users
     * @throws WebCenterRemoteException core error
     */
    public Vector<User> loadUserList (String userIdentity, Vector<Criteria> filterList, int sorting) throws WebCenterRemoteException {
        // Keeps the sort order and requests active and inactive users alike.
        return loadUserList(userIdentity, filterList, sorting, false);
    }
    
    /**
     * Loads list of users with specified filter, sort order, active status.
     * @param userIdentity user identity.
     * @param filterList list of filtering criterias.
     * @param sorting sort order.
     * @param activeUsersOnly true if only active users are requested, otherwise false.
     * @return list of users.
     * @throws WebCenterRemoteException core error.
     */
    public Vector<User> loadUserList(String userIdentity, Vector<Criteria> filterList, int sorting, boolean activeUsersOnly) throws WebCenterRemoteException {
        if(null == userIdentity || 0 == userIdentity.length()) 
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        
        Vector<User> list = new Vector<User>();;
        boolean retval = false;
        // Here the context is opened first and validateProjectMgr runs in the same try, so a
        // failed rights check and a failed connection are both reported as CONNECTIONFAILURE_TAG
        // after releasing connections.
        try {
            _setupUtil.setupWebCenterContext();
            _setupUtil.validateProjectMgr(userIdentity);
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }
        
        try {
            // Fills list in place; the returned flag decides whether the caller gets list or null.
            retval = _userMgrDB.loadListOfUsers(_setupUtil.getWebCenterContext(), list, filterList, sorting, false, activeUsersOnly);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
        if(retval) return list;
        return null;
    }
    
    /**
     * This method loads all visible users for specified user.
     * @param userIdentity user identity.
     * @param userID user ID.
     * @param filter filter by full name of USER or USER COMPANY.
     * @param sortingOrder sort order.
     * @param useOrFilter true if use OR in where clause.
     * @param activeUsersOnly true if only active users are requested, otherwise false.
     * @return List of visible users.
     * @throws WebCenterRemoteException core error.
     */
    public Vector<User> loadVisibleUsers(String userIdentity, String userID, Vector<Criteria> filter, 
                                         int sortingOrder, boolean useOrFilter, 
                                         boolean activeUsersOnly) throws WebCenterRemoteException {
        // Maps the boolean to a list type; through this overload INACTIVE can never be requested.
        UserMgrDB.UserListType usersListType = activeUsersOnly ? 
                                      UserMgrDB.UserListType.ACTIVE : UserMgrDB.UserListType.ALL;
        // Passes -1 for maxCount, which the javadoc of the next overload defines as no limit.
        return loadVisibleUsers(userIdentity, userID, filter, sortingOrder, useOrFilter, usersListType, -1);
    }
    
    /**
     * This method loads all visible users for specified user.
     * @param userIdentity user identity.
     * @param userID user ID.
     * @param filter filter by full name of USER or USER COMPANY.
     * @param sortingOrder sort order.
     * @param useOrFilter true if use OR in where clause.
     * @param usersListType type of list of users.
     * @param maxCount maximum number of users to load, -1 for no limit.
     * @return List of visible users.
     * @throws WebCenterRemoteException core error.
     */
    public Vector<User> loadVisibleUsers(String userIdentity, String userID, Vector<Criteria> filter, 
                                         int sortingOrder, boolean useOrFilter, 
                                         UserMgrDB.UserListType usersListType, int maxCount) throws WebCenterRemoteException {
        
        if(null == userIdentity || 0 == userIdentity.length()) 
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        
        Vector<User> filteredList = new Vector<User>();
        
        // Resolves the identity string to a login object; null means no login object exists for
        // it, and the call stops before any connection is opened.
        AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
        
        if (aco == null)
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Cannot find the user's login object");
               
        try {
            _setupUtil.setupWebCenterContext();
            
            // Rights below are evaluated for the login user from the access-control object.
            String loginUserID = aco.getUserId();
            UserDB userDB = new UserDB();
            
            // Three separate role queries on one connection; a user may match more than one, and
            // admin or full visibility takes precedence over limited visibility in the branch
            // below.
            boolean isAdmin = userDB.isAdmin(_setupUtil.getWebCenterContext(), loginUserID);
            boolean isPMFullVis = userDB.isPMWithFullVisibility(_setupUtil.getWebCenterContext(), loginUserID);
            boolean isPMLimVis = userDB.isPMWithLimitedVisibility(_setupUtil.getWebCenterContext(), loginUserID);
            
            // Thrown inside the try, it is caught by the first catch and rethrown unchanged, so
            // its PERMISSION_DENIED tag is not replaced by the generic Exception mapping.
            if (!isAdmin && !isPMFullVis && !isPMLimVis)
                throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "You need to be admin user or PM to load the list of visible users");
            
            // Always get the full list of users first
            Vector<User> list = new Vector<User>();
            
            // The full list is loaded for every role; maxCount applies here, before the location
            // filter, so a PM with limited visibility may receive fewer than maxCount users even
            // when more visible ones exist.
            _userMgrDB.loadListOfUsers(_setupUtil.getWebCenterContext(), list, filter, sortingOrder, useOrFilter,
                                       usersListType, maxCount);
            
            // Returning from inside the try still runs the finally, so connections are released on
            // this path too.
            if (isAdmin || isPMFullVis) {
                // In case of admin or PM with full visibilty all users are visible
                return list;
            } else if (isPMLimVis) {
                // Filter unvisible users
                MgrCompanyVisDB compVisDB = new MgrCompanyVisDB();
                // Receives the location grants of the login user; the null fourth argument is
                // passed to the loader as is.
                Vector<MgrCompanyVis> locList = new Vector<MgrCompanyVis>();
                
                compVisDB.loadByUserID(_setupUtil.getWebCenterContext(), loginUserID, locList, null);
                
                // With no grants the loop is skipped and an empty vector is returned, not null.
                if (locList.size() > 0) {
                    // Gather the list of visible locations
                    Vector<String> locIDs = new Vector<String>();
                    // Becomes true if any grant has an empty location; then users whose location
                    // ID counts as empty are visible too. For grants L1 and one empty grant, users
                    // at L1, L2 and an empty location give L1 and the empty one kept, L2 dropped.
                    boolean includesEmptyLocation = false;
                    for (int i = 0; i < locList.size(); i++) {
                        MgrCompanyVis compVis = locList.elementAt(i);
                        // Once the flag is true, hasEmptyLocation is no longer called, but every
                        // grant's location ID is still collected.
                        if (!includesEmptyLocation)
                            includesEmptyLocation = compVis.hasEmptyLocation();
                        locIDs.addElement(compVis.getLocationID());                        
                    }
                    
                    // Filter out any users that are located in non-visible locations
                    for (int i = 0; i < list.size(); i++) {
                        User user = list.elementAt(i);
                        String locationId = user.getLocationID();
                        // Vector.contains is a linear scan, so filtering costs users times grants
                        // comparisons; users keep their order from the full list.
                        if (locIDs.contains(locationId) ||
                           (includesEmptyLocation && MgrCompanyVis.isEmptyLocationID(locationId)))
                            filteredList.addElement(user);
                    }
                }
            }
        } catch (WebCenterRemoteException webEx) {
            // Rethrown as is so tags set above, such as PERMISSION_DENIED, reach the caller
            // unchanged.
            throw webEx;
        } catch (SQLException ex) {
            // Only the SQL message is carried into the remote exception; the finally below still
            // releases connections.
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
        } finally {
            // isInitialized guards the release, so a path that never opened a context does not
            // release one.
            if(_setupUtil.isInitialized()) _setupUtil.releaseConnections();
        }
        
        return filteredList;
    }

    /**
     * This method loads paged list of users for specified user and filter.
     * @param userIdentity user identity.
     * @param filterList filter by full name of USER or USER COMPANY.
     * @param pageNumber page number that is requested by user.
     * @param pageSize size of page.
     * @return List of visible users.
     */
    public List<User> loadPagedUserList(String userIdentity, Vector<Criteria> filterList, 
            int pageNumber, int pageSize) {
        // Same identity and login-object checks as loadVisibleUsers, both done before any
        // connection is opened.
        if(null == userIdentity || 0 == userIdentity.length()) 
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        
        AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
        
        if (aco == null)
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Cannot find the user's login object");
               
        try {
            _setupUtil.setupWebCenterContext();
            String userID = aco.getUserId();
            UserDB userDB = new UserDB();
            boolean isAdmin = userDB.isAdmin(_setupUtil.getWebCenterContext(), userID);
            boolean isPMFullVis = userDB.isPMWithFullVisibility(_setupUtil.getWebCenterContext(), userID);
            boolean isPMLimVis = userDB.isPMWithLimitedVisibility(_setupUtil.getWebCenterContext(), userID);
            
            if (!isAdmin && !isPMFullVis && !isPMLimVis) {
                throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, 
                        "You need to be admin user or PM to load the list of visible users");
            }
            // ownerID stays null for admins and is set to the caller's own ID for both kinds of
            // PM, then goes to the paging query with pageNumber and pageSize.
            String ownerID = null;
            if (!isAdmin)
              ownerID = userID;
            Vector<User> list = new Vector<User>();
            _userMgrDB.loadPagedListOfUsers(_setupUtil.getWebCenterContext(), ownerID, list, filterList, pageNumber, pageSize);
            // The list is returned from inside the try; the finally still releases connections.
            return list;
        } catch (WebCenterRemoteException webEx) {
            throw webEx;
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
        } finally {
            _setupUtil.releaseConnections();
        }
    }
    
        /**
     * This method loads all visible locations with users for specified user.
     * @param userIdentity user identity.
     * @param userID user ID.
     * @param filterList filter criteria.
     * @param shouldOrder true if list should be ordered.
     * @return List of visible locations.
     * @throws WebCenterRemoteException core error.
     */
    @WCRUser
    public List<LocationView> loadVisibleLocationsWithUsers(String userIdentity, String userID, Vector<Criteria> filterList, boolean shouldOrder) throws WebCenterRemoteException {
        // validateUserDetails checks userIdentity against userID first; the Local variant it
        // delegates to does no such check.
        _setupUtil.validateUserDetails(userIdentity, userID);
        return loadVisibleLocationsWithUsersLocal(userIdentity, userID, filterList, shouldOrder);
    }

    /**
     * As loadVisibleLocationsWithUsers, for a caller that has checked its right to the user's list,
     * e.g. a delegate who works for the user.
     */
    @WCRUser
    public List<LocationView> loadVisibleLocationsWithUsersLocal(String userIdentity, String userID, Vector<Criteria> filterList, boolean shouldOrder) throws WebCenterRemoteException {
        try {
            _setupUtil.setupWebCenterContext();
            AppContext ctx = _setupUtil.getWebCenterContext();
            UserDB userDB = new UserDB();
            
             // check user rights
            boolean isAdmin = userDB.isAdmin(_setupUtil.getWebCenterContext(), userID);
            boolean isPMFullVis = userDB.isPMWithFullVisibility(_setupUtil.getWebCenterContext(), userID);
            boolean isPMLimVis = userDB.isPMWithLimitedVisibility(_setupUtil.getWebCenterContext(), userID);
            
            if(isAdmin || isPMFullVis) {
              // Admins and full-visibility PMs get every location; the trailing true is passed as
              // in the limited branch.
              return _userMgrDB.loadAllLocations(ctx, filterList, shouldOrder, true);
            }
            else if(isPMLimVis) {
              // Limited-visibility PMs get only locations resolved for their own userID.
              return _userMgrDB.loadLimitedVisibleLocations(ctx, userID, filterList, shouldOrder, true);
            }
            else {
              // Users with neither role see the locations tied to their own company, found through
              // their stored location.
              String companyID = ""; 
              
              User user = new User();
              Location loc = new Location();
              Company company = new Company();
              User ownerUser = new User();
              // Fills the four objects in place; only the company's object ID is read afterwards.
              userDB.loadUserLocation(ctx, userID, user, loc, company, ownerUser);      
              companyID = company.getObjectID();
              // If the loaded company ID is not in ID format, no company lookup is made and an
              // empty list is returned rather than null.
              if ( IdGenerator.isIDFormat(companyID) ) {   
                // The original identity is handed on, together with the filter and ordering flag,
                // to the company bean.
                return _companyMgrTMBean.loadAssociatedLocationsWithUsers(userIdentity, companyID, filterList, shouldOrder);
              }
              return new ArrayList<LocationView>();
            }            
            
        } catch (SQLException e) {
           // Only SQLException is logged and wrapped; other exceptions leave unwrapped, with
           // connections still released by the finally.
           _logger.log(Level.SEVERE, "UserMgrTMBean:loadVisibleLocationsWithUsers", e);            
           throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        } finally {
            _setupUtil.releaseConnections();
        }
    }    

    /**
     * Unlike most loaders, this returns the helper's own vector directly instead of using a
     * success flag.
     */
    public Vector<User> loadUserListModifiedSince(String userIdentity, long modifiedSince) throws WebCenterRemoteException {
        if(null == userIdentity || 0 == userIdentity.length()) throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        Vector<User> list = new Vector<User>();
        try {
            _setupUtil.setupWebCenterContext();
            // As in loadUserList, a failed rights check is reported as CONNECTIONFAILURE_TAG after
            // releasing connections.
            _setupUtil.validateProjectMgr(userIdentity);
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }
        try {
            // Replaces the empty vector created above with the helper's result for rows modified
            // after modifiedSince.
            list = _userMgrDB.loadListOfUsersModifiedSince(_setupUtil.getWebCenterContext(),
                                              modifiedSince);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
       
        return list;
    }

    public Vector<User> loadSpecifiedUserList(String userIdentity, Vector<String> userIdList) throws WebCenterRemoteException {
        // userIdCheck validates the identity string; the Admin variant does no further identity or
        // rights check of its own.
        UserIdUtils.userIdCheck(userIdentity);
        return loadSpecifiedUserListAdmin(userIdList);
    }
    /**
     * Public, so it is also callable directly without the identity check above; it returns null
     * when the helper reports false.
     */
    public Vector<User> loadSpecifiedUserListAdmin(Vector<String> userIdList) throws WebCenterRemoteException {
        Vector<User> list = new Vector<User>();
        boolean retval = false;
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }
        try {
            // Fills list with the users whose IDs are in userIdList.
            retval = _userMgrDB.loadSpecifiedUserList(_setupUtil.getWebCenterContext(), userIdList, list);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
        if(retval) return list;
        return null;
    }

    public void expireAllPasswords(String userIdentity) throws WebCenterRemoteException {
        if(null == userIdentity || 0 == userIdentity.length()) 
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        // Rights check runs before any connection is opened, as in loadUserListView.
        _setupUtil.validateUser(userIdentity, (short)5, (short)2);
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }
        try {
            // Returns nothing; success is the absence of an exception.
            _userMgrDB.expireAllPasswords(_setupUtil.getWebCenterContext());
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Cleanable entry point; age and running are passed to each of three DB cleanups in turn.
     */
    @Override
    public void cleanup(int age, AtomicBoolean running) throws WebCenterRemoteException {
        boolean doRollback = false;
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }
        try {
            // Autocommit is switched off so all three cleanup stages commit together at the end or
            // roll back together on failure.
            _setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);
            UserMgrDB.cleanup(_setupUtil.getWebCenterContext(), age, running);
            // running is checked between stages; if it was cleared, later stages are skipped but
            // the work already done is still committed below.
            if (running.get()) {
                GroupMgrDB.cleanup(_setupUtil.getWebCenterContext(), age, running);
            }
            if (running.get()) {
                RoleDefinitionListDB.cleanup(_setupUtil.getWebCenterContext(), age, running);
            }
            _setupUtil.getWebCenterContext().getConnection().commit();
        } catch (IllegalArgumentException ex) {
            doRollback = true;
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            doRollback = true;
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            doRollback = true;
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            // Rollback only runs after a mapped exception; a failing rollback is logged and
            // swallowed, so the exception already thrown still reaches the caller.
            if(doRollback) {
                try {
                    _setupUtil.getWebCenterContext().getConnection().rollback();
                } catch (Exception ex2) {
                    // Problem with database connection
                    _logger.log(Level.SEVERE, "UserMgrTMBean:cleanup", ex2);
                }
            }
            // Released after commit or rollback, so the connection is not handed back with pending
            // work.
            _setupUtil.releaseConnections();
        }
    }
    /**
     * Get the active projects having the given User as member
     * @param userIdentity
     * @param userId
     * @return Vector of active projects where the given User is a member.
     * @throws WebCenterRemoteException
     */
    public Vector<Project> loadActiveProjectsByUserMember(String userIdentity, String userId) throws WebCenterRemoteException {
        if(!StringUtils.checkForValue(userIdentity)) 
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        if(!StringUtils.checkForValue(userId)) 
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Id parameter");
        
        // Initial capacity 10, growing by 5; holds ProjectView entries before conversion.
        Vector<ProjectView> list = new Vector<ProjectView>(10, 5);
        boolean retval = false;
        try {
            
            _setupUtil.setupWebCenterContext();
            // Validation runs after the context is opened, so both catch blocks release
            // connections before rethrowing.
            _setupUtil.validateUserDetails(userIdentity, userId);
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }
        try {
            ProjectUserMemberMgrDB projDB = new ProjectUserMemberMgrDB();
            // Fills list with the member's projects; the trailing literals are passed to the
            // helper as they stand.
            retval = projDB.getProjectsByMember(_setupUtil.getWebCenterContext(), userId, list, null, true, true, 1);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
        if(retval) {
            // Converts the views to Project objects only when the helper reports success;
            // otherwise null is returned.
            return ProjectView.getProjectList(list);
        }
        return null;
    }
    
    /**
     * Method which loads the list of full project managers.
     * @param userIdentity user identity
     * @param filterList list of filtering criterias
     * @return vector with full project managers
     */
    public Vector <User> loadFullPMList(String userIdentity, Vector<Criteria> filterList) throws WebCenterRemoteException {
        if(null == userIdentity || 0 == userIdentity.length()) throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        
        boolean retVal = false;
        Vector<User> list = new Vector<User>();
        try {
            _setupUtil.setupWebCenterContext();
            // Static administrator check; failures other than WebCenterRemoteException are wrapped
            // as UNKNOWN_EXCEPTION after releasing connections.
            EjbSetup.validateAdministrator(userIdentity);
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }
        
        try {
            retVal = _userMgrDB.loadFullPMList(_setupUtil.getWebCenterContext(), list, filterList);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            
            _setupUtil.releaseConnections();
        }
        if(retVal) return list;
        return null;
    }    
    /**
     * Load dependencies when the User is removed from Group
     * Called only by Admin
     * @param userIdentity
     * @param userID 
     * @param groupID 
     * @return the dependecies
     * @throws WebCenterRemoteException
     */
    public Properties loadUserDependenciesInGroup(String userIdentity, String userID, String groupID) throws WebCenterRemoteException {
        if(null == userIdentity || 0 == userIdentity.length()) throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        // Both IDs must pass IdGenerator.isIDFormat before any connection is opened.
        if(!IdGenerator.isIDFormat(userID) || !IdGenerator.isIDFormat(groupID)) 
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "The userID or groupID is not a valid ID");
        
        try {
            
            _setupUtil.setupWebCenterContext();
            EjbSetup.validateAdministrator(userIdentity);
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }
        try {
            UserInGroupMgrDB userInGroupMgrDB = new UserInGroupMgrDB();
            // The Properties come straight from the helper; the finally still releases connections
            // after the return value is computed.
            return userInGroupMgrDB.getDependenciesByRemoveUserFromGroup(_setupUtil.getWebCenterContext(), userID, groupID);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
    }    
    
    /**
     * Retrieve a list of Users that have work in their ToDo list which this User can execute.
     *
     * @param userIdentity - Identity of user in session.
     * @param userID - ID of User who's ToDo list to examine.
     * @return List of User objects.
     * @throws WebCenterRemoteException
     */
    public Vector<User> loadUsersThatUserCanExecuteWorkIndirectly(String userIdentity, String userID) throws WebCenterRemoteException{
        if(!StringUtils.checkForValue(userIdentity)) 
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        // Only the format of userID is checked here, before the context is opened.
        if(!IdGenerator.isIDFormat(userID) || !IdGenerator.isIDFormat(userID)) 
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "The userID parameter is not a valid ID");

        try{
            // Any setup failure, SQL or otherwise, is wrapped as UNKNOWN_EXCEPTION after releasing
            // connections.
            _setupUtil.setupWebCenterContext();
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }

        Vector<User> resultList = new Vector<User>();
        try {
            UserToDoMgrDB db = new UserToDoMgrDB();
            // Fills resultList in place, so the method returns an empty vector rather than null
            // when nothing matches.
            db.loadUsersThatUserCanExecuteWorkIndirectly(_setupUtil.getWebCenterContext(), userID, resultList);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }

        return resultList;
    }
    
    /**
     * The users loadAllVisibleUsers returns, each with its location and company, in the same
     * sorting order.
     */
    @WCRUser
    public List<UserView> loadAllVisibleUsersWithCompanyData(String userIdentity, String filter, boolean filterFullName, boolean xdropData,
                                                             int maxCount, UserMgrDB.UserListType usersListType) throws WebCenterRemoteException {
        // Visible IDs are gathered before this method opens its own context, because
        // loadAllVisibleUsers can reach loadVisibleUsers, whose finally releases the shared
        // _setupUtil connections; opening first would have the context released underneath.
        Set<String> visibleUserIDs = new HashSet<String>();
        for (User user : loadAllVisibleUsers(userIdentity, filter, filterFullName, xdropData, maxCount, usersListType)) {
            visibleUserIDs.add(user.getObjectID());
        }
        try {
            _setupUtil.setupWebCenterContext();
            // Loads every user of the requested type with company data, unfiltered, in sort order
            // 3 and with no limit; visibility is applied afterwards, so the result keeps this
            // query's order and is capped only by maxCount through the visible set.
            List<UserView> userViews = _userMgrDB.loadListOfUsersWithCompanyData(_setupUtil.getWebCenterContext(), usersListType, null, 3, -1);
            // HashSet lookups keep the pass linear; for visible IDs {A, B} and loaded views A, C,
            // B the result is A, B.
            userViews.removeIf(userView -> !visibleUserIDs.contains(userView.getUser().getObjectID()));
            return userViews;
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "UserMgrTMBean:loadAllVisibleUsersWithCompanyData", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Loads a list of all visible users filtered by specific criteria.
     * 
     * @param userIdentity
     * @param filter
     * @param filterFullName
     * @param xdropData
     * @param maxCount Defines limit of loaded users to set (used with xdropData).
     * @param usersListType
     * @return List of users
     * @throws WebCenterRemoteException
     */
    @WCRUser
    public List<User> loadAllVisibleUsers(String userIdentity, String filter, boolean filterFullName, boolean xdropData,
                                          int maxCount, UserMgrDB.UserListType usersListType) throws WebCenterRemoteException {
        // The login object is used directly to read the user ID and roles.
        AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
        
        String userID = aco.getUserId();
        
        // Roles here come from the login object; loadVisibleUsers checks them again against the
        // database.
        boolean isAdmin = aco.isAdmin();
        boolean isMgr = aco.isMgr();
        
        List<User> userList = new Vector<User>();

        try {
            Vector<Criteria> filterList = null;
            
            if (isAdmin || isMgr) {
                // A non-empty filter string becomes criteria; the last argument is false here and
                // true in the branch for other users.
                if (StringUtils.checkForValue(filter))
                    filterList = CriteriaUtils.getUserCriteria(filter, filterFullName, xdropData, false);
                
                // maxCount only applies when xdropData is set; otherwise -1 requests no limit.
                if (xdropData) {
                    // Sort order 3 with useOrFilter true in both calls.
                    userList = loadVisibleUsers(userIdentity, userID, filterList, 3, true, usersListType,
                                                maxCount);
                } else {
                    userList = loadVisibleUsers(userIdentity, userID, filterList, 3, true, usersListType, -1);
                }
                
                // For INACTIVE lists an extra in-memory filter keeps inactive users only, and for
                // non-admins only those whose owner ID matches theirs ignoring case. Manager M
                // with U1 inactive owned by m, U2 inactive owned by X and U3 active gets only U1.
                if (UserMgrDB.UserListType.INACTIVE == usersListType) {
                    String owrnerID = null;
                    
                    if (!aco.isAdmin())
                        owrnerID = aco.getUserId();
                    
                    Vector<User> filteredUser = new Vector<User>();
                    
                    for (User user : userList) {
                        if (!user.isActiveUser()) {
                            if (owrnerID == null) {
                                filteredUser.add(user);
                            } else if (owrnerID.equalsIgnoreCase(user.getOwnerID())) {
                                filteredUser.add(user);
                            }
                        }
                    }
                    return filteredUser;
                }
            } else {
                if (StringUtils.checkForValue(filter))
                    filterList = CriteriaUtils.getUserCriteria(filter, filterFullName, xdropData, true);
                
                // ALL and INACTIVE both map to false here; only ACTIVE restricts the company list.
                boolean activeUsersOnly = UserMgrDB.UserListType.ACTIVE == usersListType;
                
                //User not an admin and not an mgr, but still might have Company->Location Visibility
                userList = _companyMgrTMBean.getUserCompanyAssociatedUsersList(userIdentity, filterList, 
                                                                               true, activeUsersOnly);
            }
        } catch (InvalidFilterParameter e) {
            // The log entry carries no exception; the cause travels in the thrown
            // WebCenterRemoteException.
            _logger.log(Level.SEVERE, "UserMgrTMBean:loadAllVisibleUsers");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, e);
        }
        
        return userList;
    }

    @Override
    public String getLoggingName() {
        return "user, group and role";
    }
   
}
