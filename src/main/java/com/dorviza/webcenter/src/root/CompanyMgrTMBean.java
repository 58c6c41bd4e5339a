/*
 * A stateless EJB that serves company, location and user queries to remote and local clients. Most
 * public methods follow one sequence: check the identity string, open a context through
 * _setupUtil, delegate to _companyMgrDB or _companyDB, turn failures into WebCenterRemoteException
 * with a general error tag, and release connections in a finally block. _setupUtil is shared state
 * between these steps, so setupWebCenterContext must run before getWebCenterContext, and
 * releaseConnections must follow on every exit path. Several list methods fetch every matching
 * company first and then pass the list through filterCompanListWithVisibility, which trims
 * companies and their locations to what the caller may see. cleanup is the one method that manages
 * a transaction itself, with commit or rollback on the connection.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.root.view.LocationView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.InvalidIdentityRemoteException;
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
 * Bean-managed transactions mean the container starts no transaction around these methods, so any
 * commit or rollback must be done on the connection, as cleanup does.
 */
@Stateless(mappedName = "webcenter/ejb/CompanyMgrTM") 
@LocalBean()
@Remote(CompanyMgrTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class CompanyMgrTMBean
        implements CompanyMgrTM, Cleanable {

    /**
     * Holds the per-call context and its connection. A stateless instance serves one call at a
     * time, so the context set up at the start of a method is the one read later in the same
     * method.
     */
    protected EjbSetup      _setupUtil    = new EjbSetup();
    /**
     * Instance-level helper for the list and search queries, created once per bean instance.
     */
    protected CompanyMgrDB  _companyMgrDB = new CompanyMgrDB();
    /**
     * Loads a single company and its locations, used only by getUserCompanyWithLocations.
     */
    protected CompanyDB     _companyDB    = new CompanyDB();

    
    private static final Logger _logger = LogMgr.getLogger(CompanyMgrTMBean.class);

    /**
     * Runs once per instance after construction. A failure is wrapped in EJBException, a system
     * exception, so the instance is not put into service.
     */
    @PostConstruct
    public void ejbCreate()
            throws CreateException {

        try {
            _setupUtil.setupEnvironment();
        } catch (Exception e) {
            // The message goes to standard output rather than through _logger before the exception
            // is rethrown.
            System.out.println("While creating Bean " + e.getMessage());
            throw new EJBException(e);
        }
    }

    /**
     *	The callback method from our (client) interface
     */
    public int getTotalCompanies(String userIdentity)
                throws WebCenterRemoteException {
        // The identity is checked before any connection is taken, so an invalid identity needs no
        // cleanup.
        UserIdUtils.userIdCheck(userIdentity); ///-- Will throw Exception

        int                 totalCompanies = 0;

        try {
            // The finally block below is not yet in force here, so a failed setup must release
            // whatever it acquired before throwing CONNECTIONFAILURE_TAG.
            _setupUtil.setupWebCenterContext();
        } catch (java.sql.SQLException sqlex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG,
                                        sqlex.getMessage());
        }

        /* Use admin context for this */
        /* ToDo: Change this to determine users viewable accounts */
        try {
            // The count comes straight from the database with the context's own rights and is not
            // narrowed by visibility for this user.
            totalCompanies = _companyMgrDB.getTotalCompanies(_setupUtil.getWebCenterContext());
        } catch (IllegalArgumentException e) {
            // The catch order runs from specific to general. IllegalArgumentException and
            // SQLException get their own tags, and anything else falls to UNKNOWN_EXCEPTION,
            // keeping only the message.
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,
                                        e.getMessage());

        } catch (java.sql.SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,
                                        e.getMessage());
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                                        e.getMessage());
        } finally {
            // This runs on success and on each mapped failure, so the connection is returned
            // whichever catch fired.
            _setupUtil.releaseConnections();
        }

        return(totalCompanies);
    }

    public Vector<Company> getCompanies(String userIdentity,
                                        Vector<Criteria> filterList,
                                        boolean useOrFilter)
                throws WebCenterRemoteException {
        UserIdUtils.userIdCheck(userIdentity); ///-- Will throw Exception

        // Starts with room for 20 entries and grows by 5 at a time. The DB layer fills this Vector
        // in place.
        Vector<Company> companyList = new Vector<Company>(20,5);

        try {
            _setupUtil.setupWebCenterContext();

        } catch (java.sql.SQLException sqlex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG,
                                        sqlex.getMessage());
        }

        /* Use admin context for this */
        /* ToDo: Change this to determine users viewable accounts */
        try {
            // Fills companyList directly. useOrFilter is passed through to decide how the criteria
            // combine, and no visibility filtering is applied to this result.
            _companyMgrDB.getCompanyList(_setupUtil.getWebCenterContext(),
                                         companyList,
                                         filterList,
                                         useOrFilter);
        } catch (IllegalArgumentException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,
                                        e.getMessage());

        } catch (java.sql.SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,
                                        e.getMessage());
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                                        e.getMessage());
        } finally {
            _setupUtil.releaseConnections();
        }

        return(companyList);
    }

    /**
     *  {@inheritDoc}
     */
    public Vector<Company> getCompanyListWithLocations(String userIdentity,
                                                       Vector<Criteria> filterList)
                throws WebCenterRemoteException {
        
        UserIdUtils.userIdCheck(userIdentity); ///-- Will throw Exception

        // Holds only the visible subset returned by the filtering step, not the raw query result.
        Vector<Company> companyList = new Vector<Company>(20,5);

        try {
            _setupUtil.setupWebCenterContext();

        } catch (java.sql.SQLException sqlex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG,
                                        sqlex.getMessage());
        }

        /* Use admin context for this */
        try {
            Vector<Company>     fullCompanyList = new Vector<Company>(20,5);

            // A null or empty filter list loads every company with its locations before visibility
            // filtering.
            if ((filterList == null) || (filterList.size() == 0)) {
                _companyMgrDB.getCompanyListWithLocations(_setupUtil.getWebCenterContext(),
                                                          fullCompanyList);
            } else {
                // Only the first criterion picks the query, but the whole list is passed on. For
                // example, a list whose first Criteria has field 4 goes to
                // getCompanyListWithLocations, and one starting with any other field goes to
                // findCompanyByName.
                Criteria filter = filterList.elementAt(0);

                /* Filter in the database when the first criterion is on field 4 */
                if (filter.getField() == 4) {
                    _companyMgrDB.getCompanyListWithLocations(_setupUtil.getWebCenterContext(),
                                                              fullCompanyList,
                                                              filterList);
                } else {
                    _companyMgrDB.findCompanyByName(_setupUtil.getWebCenterContext(),
                                                    fullCompanyList,
                                                    filterList);
                }
            }
            /* Now need to filter according to each user's visibility */
            companyList = filterCompanListWithVisibility(userIdentity,
                                                         _setupUtil.getWebCenterContext(),
                                                         fullCompanyList);
        } catch (IllegalArgumentException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,
                                        e.getMessage());

        } catch (java.sql.SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,
                                        e.getMessage());
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                                        e.getMessage());
        } finally {
            _setupUtil.releaseConnections();
        }

        return(companyList);
    }
    
    public Vector<Company> getCompanyListWithLocationsByLegalName(String userIdentity,
                                                                  Vector<Criteria> filterList)
                throws WebCenterRemoteException {

        // By default the results are not ordered by name.
        final boolean isOrderByName = false;
        return getCompanyListWithLocationsByLegalName(userIdentity,
                                                      filterList,
                                                      isOrderByName);
    }

    public Vector<Company> getCompanyListWithLocationsByLegalName(String userIdentity,
                                                                  Vector<Criteria> filterList, 
                                                                  boolean isOrderByName
                                                                  )
    throws WebCenterRemoteException {
        // A maxCount of 0 means no limit. In the filtering method, count starts at 0 and is
        // pre-incremented, so it never equals 0, and the clip step is skipped for 0.
        return getCompanyListWithLocationsByLegalName(userIdentity,
                filterList,
                isOrderByName,
                0);
    }

    public Vector<Company> getCompanyListWithLocationsByLegalName(String userIdentity,
                                                                  Vector<Criteria> filterList,
                                                                  boolean isOrderByName, 
                                                                  int maxCount)
    throws WebCenterRemoteException {

        UserIdUtils.userIdCheck(userIdentity); //-- Will throw Exception

        Vector<Company> companyList = new Vector<Company>(20,5);

        try {
            _setupUtil.setupWebCenterContext();

        } catch (java.sql.SQLException sqlex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG,
                                        sqlex.getMessage());
        }

        try {
            Vector<Company>     fullList = new Vector<Company>();

            /* Only find company by name */
            if ((filterList == null) || (filterList.size() == 0)) {
                // This is the same overload getCompanyListModifiedSince calls with its timestamp.
                // Here the timestamp slot gets 0L and the fourth argument is null.
                _companyMgrDB.getCompanyListWithLocations(_setupUtil.getWebCenterContext(),
                                                          fullList,
                                                          isOrderByName,
                                                          null,
                                                          0L);
            } else {
                // Unlike getCompanyListWithLocations, any non-empty filter list goes to the name
                // search, whatever field its first criterion names.
                _companyMgrDB.findCompanyByName(_setupUtil.getWebCenterContext(),
                                                fullList,
                                                filterList,
                                                isOrderByName);
            }
            
            /* Now need to filter according to each user's visibility */
            companyList = filterCompanListWithVisibility(userIdentity,
                                                         _setupUtil.getWebCenterContext(),
                                                         fullList,
                                                         maxCount);
        } catch (IllegalArgumentException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,
                                        e.getMessage());

        } catch (java.sql.SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,
                                        e.getMessage());
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                                        e.getMessage());
        } finally {
            _setupUtil.releaseConnections();
        }

        return(companyList);
    }

    public Vector<User> getAssociatedUsersList(String userIdentity, String companyId,
                                               Vector<Criteria> filterList, 
                                               boolean activeUsersOnly)
                throws WebCenterRemoteException {
        UserIdUtils.userIdCheck(userIdentity); ///-- Will throw Exception

        Vector<User> userList = new Vector<User>(20,5);
        // Set from the DB call's result. If it stays false, the method returns null instead of the
        // list.
        boolean retval = false;

        try {
            _setupUtil.setupWebCenterContext();

            /* Will throw exception if not authorized */
            _setupUtil.validateUser(userIdentity,
                                       (short) 6,
                                       (short) 1);

        } catch (java.sql.SQLException sqlex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG,
                                        sqlex.getMessage());
        } catch (RuntimeException rex) {
            _setupUtil.releaseConnections();
            throw rex;
        }

        try {
            // The fifth argument sits where getUserCompanyAssociatedUsersList passes useOrFilter,
            // and this method always passes false.
            retval = _companyMgrDB.getAssociatedUsersList(_setupUtil.getWebCenterContext(),
                                                companyId,
                                                userList,
                                                filterList,
                                                false,
                                                activeUsersOnly);

        } catch (IllegalArgumentException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,
                                        e.getMessage());

        } catch (java.sql.SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,
                                        e.getMessage());
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                                        e.getMessage());
        } finally {
            _setupUtil.releaseConnections();
        }

        // Callers must tell null (the query reported failure) apart from an empty list (success
        // with no matching users).
        if (retval) {
            return(userList);
        } else {
            return(null);
        }
    }


    /**
     *	The callback method from our (client) interface
     */
    public Vector<User> getUserCompanyAssociatedUsersList(String userIdentity,
            Vector<Criteria> filterList, boolean useOrFilter, boolean activeUsersOnly)
                throws WebCenterRemoteException {
        // This checks the identity inline instead of calling UserIdUtils.userIdCheck, and rejects
        // null or zero-length strings with INVALIDPARAMETER_TAG.
        if ((null == userIdentity) || (0 == userIdentity.length())) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
                                        "Invalid User Identity parameter");
        }

        Vector<User> userList = new Vector<User>(20,5);

        try {
            _setupUtil.setupWebCenterContext();

        } catch (java.sql.SQLException sqlex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG,
                                        sqlex.getMessage());
        }

        boolean           retval           = false;

        // Get the seller(company) ID associated with current user
        AccessControlObject aco =
            AccessControlMgr.getInstance().authenticate(userIdentity);
        if (aco == null) {
            _logger.logp(java.util.logging.Level.SEVERE,
                                "CompanyMgrTMBean",
                                "getUserCompanyAssociatedUsersList",
                                "INVALID_IDENTITY_TAG");
            // The context is already open but this check sits outside the try, so connections are
            // released by hand before InvalidIdentityRemoteException is thrown.
            _setupUtil.releaseConnections();
            throw new InvalidIdentityRemoteException(
                  "Identity tag not valid");
        }

        try {
            String companyID = aco.getCompanyId();
            // If the company ID has no value, no query runs, retval stays false, and the method
            // returns null.
            if (StringUtils.checkForValue(companyID)) {
                retval = _companyMgrDB.getAssociatedUsersList(_setupUtil.getWebCenterContext(),
                                                          companyID,
                                                          userList,
                                                          filterList,
                                                          useOrFilter,
                                                          activeUsersOnly);
            }
        } catch (IllegalArgumentException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,
                                        e.getMessage());

        } catch (java.sql.SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,
                                        e.getMessage());
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                                        e.getMessage());
        } finally {
            _setupUtil.releaseConnections();
        }

        if (retval) {
            return(userList);
        } else {
            return(null);
        }
    }

    public @WCRUser List<LocationView> loadAssociatedLocationsWithUsers(String userIdentity,
                                                                        String companyId,
                                                                        Vector<Criteria> filterList,
                                                                        boolean shouldOrder) {
        // No identity check happens here. The context opens inside the try, so the finally covers
        // both setup and query.
        AppContext ctx;
        try {
            _setupUtil.setupWebCenterContext();
            ctx = _setupUtil.getWebCenterContext();
            // The fourth argument is always true. Only SQLException is caught, so any other
            // exception propagates unwrapped, though the finally still releases connections.
            return _companyMgrDB.getAssociatedLocationsWithUsers(ctx,
                                                                 companyId, 
                                                                 filterList,
                                                                 true,
                                                                 shouldOrder);
        } catch (SQLException e) {
            _logger.log(Level.SEVERE, "CompanyMgrTMBean:loadAssociatedLocationsWithUsers", e);
            // The whole SQLException is wrapped here, not just its message as the other methods
            // do, and it is logged at SEVERE first.
            throw new WebCenterRemoteException(
                    GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,
                    e);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    /**
     *	The callback method from our (client) interface
     */
    public Company getUserCompanyWithLocations(String userIdentity)
                throws WebCenterRemoteException {
        if ((null == userIdentity) || (0 == userIdentity.length())) {
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG",
                                        "Invalid User Identity parameter");
        }

        try {
            _setupUtil.setupWebCenterContext();

        } catch (java.sql.SQLException sqlex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG,
                                        sqlex.getMessage());
        }

        Company userCompany    = null;

        // Get the seller(company) ID associated with current user
        AccessControlObject aco =
            AccessControlMgr.getInstance().authenticate(userIdentity);
        if (aco == null) {
            _logger.logp(java.util.logging.Level.SEVERE,
                            "CompanyMgrTMBean",
                            "getUserCompanyWithLocations",
                            "INVALID_IDENTITY_TAG");
            _setupUtil.releaseConnections();
            throw new InvalidIdentityRemoteException("INVALID_IDENTITY_TAG",
                                          "Identity tag not valid");
        }

        try {
            String companyID = aco.getCompanyId();
            if (StringUtils.checkForValue(companyID)) {
                // A fresh Company is filled by load. isLoaded then shows whether a row was found
                // for this ID.
                userCompany = new Company();
                _companyDB.load(_setupUtil.getWebCenterContext(),
                                   companyID,
                                   userCompany);
                if ((userCompany != null) && userCompany.isLoaded()) {
                    // Locations load in a separate query and are attached only after the company
                    // itself has loaded.
                    Vector<Location> locationList = new Vector<Location>(10,5);

                    _companyDB.loadLocations(_setupUtil.getWebCenterContext(),
                                                companyID,
                                                locationList);

                    userCompany.setLocationList(locationList);
                } else {
                    /* do not know if getting exception is safer instead
                     * of return null */
                    userCompany = null;
                }
            }
        } catch (IllegalArgumentException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,
                                        e.getMessage());

        } catch (java.sql.SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,
                                        e.getMessage());
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                                        e.getMessage());
        } finally {
            _setupUtil.releaseConnections();
        }

        // Returns null when the identity has no company ID or the company did not load. Otherwise
        // it returns the company with its location list set.
        return(userCompany);
    }

    public Vector<String> findCompanyByMenuID(String userIdentity,
                                              String menuId)
                throws WebCenterRemoteException {
        if ((null == userIdentity) || (0 == userIdentity.length())) {
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG",
                                        "Invalid User Identity parameter");
        }

        Vector<String>   companyList = new Vector<String>();
        boolean             retval      = false;

        // This permission check runs before the context is set up and outside any try, so its
        // exceptions propagate with no connection to release.
        _setupUtil.validateUser(userIdentity,
                                   (short) 2,
                                   (short) 1);
        try {
            _setupUtil.setupWebCenterContext();
        } catch (java.sql.SQLException sqlex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG,
                                        sqlex.getMessage());
        }

        try {
            // Fills companyList with strings for companies matching menuId. A false result makes
            // the method return null.
            retval = _companyMgrDB.findCompanyByMenuID(_setupUtil.getWebCenterContext(),
                                                       companyList,
                                                       menuId);

        } catch (IllegalArgumentException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,
                                        e.getMessage());

        } catch (java.sql.SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,
                                        e.getMessage());
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                                        e.getMessage());
        } finally {
            _setupUtil.releaseConnections();
        }

        if (retval) {
            return(companyList);
        } else {
            return(null);
        }
    }

    /**
     *	The callback method from our (client) interface
     */
    public Vector<Company> loadSpecifiedCompanyList(String userIdentity,
                                                 Vector<String> companyIdList)
                throws WebCenterRemoteException {
        UserIdUtils.userIdCheck(userIdentity); ///-- Will throw Exception

        // The DB call fills this Vector in the order it decides. It is returned only if that call
        // reports success.
        Vector<Company>   list = new Vector<Company>();
        boolean retval = false;

        /* No call to validatesession or validateSecurityPermissions
         * Allows accounts to list their own CompanyAdmin's 
         */
        try {
            _setupUtil.setupWebCenterContext();
        } catch (java.sql.SQLException sqlex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG,
                                        sqlex.getMessage());
        }

        try {
            // The fourth argument is always false here.
            retval = _companyMgrDB.loadSpecifiedCompanyList(_setupUtil.getWebCenterContext(),
                                                            companyIdList,
                                                            list,
                                                            false);

        } catch (IllegalArgumentException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,
                                        e.getMessage());

        } catch (java.sql.SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,
                                        e.getMessage());
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                                        e.getMessage());
        } finally {
            _setupUtil.releaseConnections();
        }

        if (retval) {
            return(list);
        } else {
            return(null);
        }
    }

    public void replaceCompanyMenuIDValues(String userIdentity,
                                           String newMenuID,
                                           String oldMenuID)
                throws WebCenterRemoteException {
        if ((null == userIdentity) || (0 == userIdentity.length())) {
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG",
                                        "Invalid User Identity parameter");
        }

        // Validation runs before the context is set up, as in findCompanyByMenuID, but with a
        // different second short value.
        _setupUtil.validateUser(userIdentity,
                                   (short) 2,
                                   (short) 3);
        try {
            _setupUtil.setupWebCenterContext();
        } catch (java.sql.SQLException sqlex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG,
                                        sqlex.getMessage());
        }

        try {
            // Returns nothing. Success is signalled only by the absence of an exception.
            _companyMgrDB.replaceCompanyMenuIDValues(_setupUtil.getWebCenterContext(),
                                                     newMenuID,
                                                     oldMenuID);
        } catch (IllegalArgumentException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,
                                        e.getMessage());

        } catch (java.sql.SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,
                                        e.getMessage());
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                                        e.getMessage());
        } finally {
            _setupUtil.releaseConnections();
        }
    }
    
    @Override
    public void cleanup(int age, AtomicBoolean running) throws WebCenterRemoteException {
        // Each catch sets this flag, so the finally can roll back after the exception has been
        // built, still before it leaves the method.
        boolean doRollback = false;
        try {
            _setupUtil.setupWebCenterContext();
        } catch (java.sql.SQLException sqlex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG,
                                        sqlex.getMessage());
        }

        try {
            // With auto-commit off, all work done by the static cleanup is committed together
            // below or rolled back together in the finally.
            _setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);
            // This calls the static CompanyMgrDB.cleanup rather than the _companyMgrDB instance.
            // age and running are passed through unchanged.
            CompanyMgrDB.cleanup(_setupUtil.getWebCenterContext(), age, running);
            _setupUtil.getWebCenterContext().getConnection().commit();
        } catch (IllegalArgumentException e) {
            doRollback = true;
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,
                                        e.getMessage());

        } catch (SQLException x) {
            doRollback = true;
            _logger.logp(java.util.logging.Level.SEVERE,
                                "CompanyMgrTMBean",
                                "cleanup",
                                x.getMessage());

            // SQL failures are logged at SEVERE before being wrapped. The other failures are
            // wrapped without logging.
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", x.getMessage());
        } catch (Exception e) {
            doRollback = true;
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                                        e.getMessage());
        } finally {
            // A rollback failure is only logged, so the WebCenterRemoteException from the catch
            // still reaches the caller.
            if (doRollback)
            {
                try {
                    _setupUtil.getWebCenterContext().getConnection().rollback();
                } catch (Exception x2) {
                    _logger.logp(java.util.logging.Level.SEVERE,
                            "CompanyMgrTMBean",
                            "cleanup",
                            x2.getMessage());
                }
            }
            // The connection is released even after a rollback, whether or not that rollback
            // succeeded.
            _setupUtil.releaseConnections();
        }
    }

    public Vector<Company> getCompanyListModifiedSince(String userIdentity, long modifiedSince)
            throws WebCenterRemoteException {
        UserIdUtils.userIdCheck(userIdentity); ///-- Will throw Exception

        Vector<Company> companyList = new Vector<Company>(20,5);

        try {
            _setupUtil.setupWebCenterContext();
        } catch (java.sql.SQLException sqlex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG,
                                        sqlex.getMessage());
        }

        try {
            Vector<Company> unfilteredList = new Vector<Company>();
            // The third argument is the slot that isOrderByName fills elsewhere, here always true.
            // modifiedSince fills the slot that the legal-name method sets to 0L.
            _companyMgrDB.getCompanyListWithLocations(_setupUtil.getWebCenterContext(),
                                                      unfilteredList,
                                                      true,
                                                      null,
                                                      modifiedSince);
            
            /* Now need to filter according to each user's visibility */
            companyList = filterCompanListWithVisibility(userIdentity,
                                                        _setupUtil.getWebCenterContext(), 
                                                        unfilteredList);} 
        catch (IllegalArgumentException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,
                                        e.getMessage());
        } catch (java.sql.SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,
                                        e.getMessage());
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                                        e.getMessage());
        } finally {
            _setupUtil.releaseConnections();
        }

        return(companyList);
    }    
    
    private Vector<Company> filterCompanListWithVisibility(String userIdentity,
                                                           AppContext ctx,
                                                           Vector<Company> companyFullList) 
        throws SQLException, Exception
    {
        // Delegates with maxcount 0, which means no limit on the filtered result.
        return filterCompanListWithVisibility(userIdentity, ctx, companyFullList, 0);
    }
    
    /**
     * Admins get the input list back as is. Non-admins with visibility rows keep only companies
     * that have at least one authorised location. Non-admin managers with no rows see everything,
     * and other users with no rows get an empty list. Example: rows for L1 and L3, with companies
     * A (L1, L2) and B (L2). A is kept with only L1, and B is dropped.
     */
    private Vector<Company> filterCompanListWithVisibility(String userIdentity,
                                                           AppContext ctx,
                                                           Vector<Company> companyFullList,
                                                           int maxcount) 
        throws SQLException, Exception
    {
        Vector<Company> companyFilteredList = new Vector<Company>();

        AccessControlObject aco =
            AccessControlMgr.getInstance().authenticate(userIdentity);
        // An invalid identity throws here. Callers catch it under their general Exception branch
        // and map it to UNKNOWN_EXCEPTION.
        if (aco == null) {
            _logger.logp(java.util.logging.Level.SEVERE,
                                "CompanyMgrTMBean",
                                "filterCompanListWithVisibility",
                                "INVALID_IDENTITY_TAG");
            throw new InvalidIdentityRemoteException("INVALID_IDENTITY_TAG",
                                          "Identity tag not valid");
        }

        if (!aco.isAdmin()) 
        {
            MgrCompanyVisDB compVisDB = new MgrCompanyVisDB();
            Vector<MgrCompanyVis> locList = new Vector<MgrCompanyVis>();
            // Loads every visibility row for this user into locList, with null as the last
            // argument. Each row supplies one authorised location ID.
            compVisDB.loadByUserID(ctx, aco.getUserId(), locList, null);
            if (locList.size() > 0)
            {
                //locIDs is a list of authorized locations
                Vector<String> locIDs = new Vector<String>();
                // Once any row reports an empty location, the guard stops later rows from
                // resetting the flag, so it stays true for the rest of the loop.
                boolean includesEmptyLocation = false;
                int count = 0;
                for (int i=0;i<locList.size();i++)
                {
                    MgrCompanyVis compVis = locList.elementAt(i);
                    if (!includesEmptyLocation)
                        includesEmptyLocation = compVis.hasEmptyLocation(); 
                    locIDs.addElement(compVis.getLocationID());
                }

                //Collect list of companies with only locations in authorized list of location IDs
                for (int i=0;i<companyFullList.size();i++)
                {
                    Company company = companyFullList.elementAt(i);
                    Vector<Location> compLocList = company.getLocationList();
                    if (compLocList != null)
                    {
                        Vector<Location> newLocList = new Vector<Location>();
                        for (int j=0;j<compLocList.size();j++)
                        {
                            //  Also accept an excluded empty location by accepting its special ID
                            String locationId = compLocList.elementAt(j).getObjectID(); 
                            // A location is kept if its ID is in the authorised list, or if it is
                            // the special empty-location ID and some row allowed empty locations.
                            if (locIDs.contains(locationId) ||
                                (includesEmptyLocation &&
                                 MgrCompanyVis.isEmptyLocationID(locationId)))
                            {
                                newLocList.addElement(compLocList.elementAt(j));
                            }
                        }
                        if (newLocList.size() > 0)
                        {
                            // setLocationList changes the Company object from the caller's list,
                            // so that list's entries now hold only the authorised locations.
                            company.setLocationList(newLocList);
                            companyFilteredList.addElement(company);
                            // count rises only for kept companies, so maxcount limits results
                            // rather than companies examined. For example, maxcount 2 stops after
                            // the second kept company.
                            if (++count == maxcount)
                                break;
                        }
                    }
                }
            }
            else
            {
                /* A manager with no locations assigned sees everything.
                 * Note - Must be not admin else the other branch would have been used
                 */
                if(aco.isMgr()) 
                    companyFilteredList = companyFullList;
            }
        }
        else
        {   //Admin users see everything
            // Admins get the same Vector object that was passed in, not a copy.
            companyFilteredList = companyFullList;
        }
        // On the admin and manager paths the loop's break never ran, so this clip is the only step
        // that applies maxcount to those results.
        if (maxcount != 0)
            VectorUtils.clipVector(companyFilteredList, maxcount);
        return companyFilteredList;
    }

    @Override
    public String getLoggingName() {
        // A fixed name, the same for every instance.
        return "company";
    }

}
