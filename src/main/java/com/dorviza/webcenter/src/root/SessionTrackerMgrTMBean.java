/*
 * Records when a user's login session starts and ends, and answers admin-only queries over those
 * session records. Each request method follows the same order: check the user identity string, set
 * up the WebCenter context through _setupUtil, authenticate through AccessControlMgr, do the
 * database work through _sessionTrackerDB or _sessionTrackerMgrDB, and release connections in a
 * finally block. trackSession inserts a tracker and stores its new ID on the session's
 * AccessControlObject. closeSessionTracker later reads that ID back to stamp the logout. The
 * private helpers compute peak license usage, license totals, distinct user IDs and the peak
 * number of overlapping sessions from lists of trackers.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.license.ConcurrentLicenseMgr;
import com.dorviza.webcenter.license.NamedUserLicenseMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.root.view.SessionTrackerView;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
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

@Stateless(mappedName = "webcenter/ejb/SessionTrackerMgrTM")
@LocalBean
@Remote(SessionTrackerMgrTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class SessionTrackerMgrTMBean implements SessionTrackerMgrTM {

  protected final static Logger _logger = Logger.getLogger(SessionTrackerMgrTMBean.class.getName());
  /**
   * Holds the WebCenter context and its connections for the call in progress; each request method
   * sets it up first and releases it in finally, so nothing is kept between calls.
   */
  protected EjbSetup _setupUtil = new EjbSetup();
  protected SessionTrackerMgrDB _sessionTrackerMgrDB = new SessionTrackerMgrDB();
  protected SessionTrackerDB _sessionTrackerDB= new SessionTrackerDB();

  /**
   * Runs once after the container builds the instance; any setup failure is wrapped in an
   * EJBException so the instance is not put into service.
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
   * Closes only the tracker linked to the caller's own session: it must exist, still be open (no
   * logout time) and belong to the same user ID; otherwise a WebCenterRemoteException is thrown
   * and nothing is updated.
   */
  public void closeSessionTracker(String userIdentity, LoginMethod.LogoutBy logoutBy) throws WebCenterRemoteException {
    if (!StringUtils.checkForValue(userIdentity)) {
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
          "Invalid User Identity parameter");
    }
    try {
      _setupUtil.setupWebCenterContext();
    } catch (SQLException ex) {
      // The finally block below is not reached from here, so connections are released before the
      // failure is reported as a connection error.
      _setupUtil.releaseConnections();
      throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
    }
    try {
      AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
      String sessionTrackerID = aco.getSessionTrackerID();
      if (sessionTrackerID == null) {
        throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "There's no SessionTracker linked to this session.");
      }
      SessionTracker sessionTracker = new SessionTracker();
      _sessionTrackerDB.load(_setupUtil.getWebCenterContext(), sessionTrackerID, sessionTracker);
      // A null object ID after load means no row matched the ID; a non-null logout time means the
      // tracker was already closed, so closing twice is rejected rather than overwriting the first
      // logout.
      if (sessionTracker.getObjectID() == null || sessionTracker.getLogoutTime() != null) {
        throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "No SessionTracker could be found to close with id: " + sessionTrackerID);
      }
      if (!aco.getUserId().equals(sessionTracker.getUserId())) {
        throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "You can only close a SessionTracker of your own Session.");
      }
      sessionTracker.setLogoutTime(new Date());
      sessionTracker.setLogoutMethod(logoutBy);
      _sessionTrackerDB.update(_setupUtil.getWebCenterContext(), sessionTracker);
    } catch (WebCenterRemoteException ex) {
      _logger.log(Level.SEVERE, "closeSessionTracker", ex);
      throw ex;
    } catch (SQLException ex) {
      _logger.log(Level.SEVERE, "closeSessionTracker", ex);
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
    } catch (Exception e) {
      _logger.log(Level.SEVERE, "closeSessionTracker", e);
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e.getMessage());
    } finally {
      try {
        _setupUtil.releaseConnections();
      } catch (Exception ex) {
        //Should actually never happen
        _logger.log(Level.SEVERE, "closeSessionTracker", ex);
      }
    }

  }

  /**
   * Creates the one tracker a session may have; the caller supplies the tracker but its user ID
   * must match the authenticated user, and its ssoiid is overwritten from the session.
   */
  public void trackSession(String userIdentity, SessionTracker sessionTracker) throws WebCenterRemoteException {
    if (!StringUtils.checkForValue(userIdentity)) {
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
          "Invalid User Identity parameter");
    }
    try {
      _setupUtil.setupWebCenterContext();
    } catch (SQLException ex) {
      _setupUtil.releaseConnections();
      throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
    }
    try {
      AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
      if (!aco.getUserId().equals(sessionTracker.getUserId())) {
        throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "You can only create a SessionTracker of your own Session.");
      }
      // A session that already has a tracker ID is refused, which keeps at most one tracker per
      // session from this method.
      if (aco.getSessionTrackerID() != null) {
        throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "There already exists a SessionTracker for this Session.");
      }
      String id = _setupUtil.getWebCenterContext().getIdGenerator()
                .getNextSessionTrackerId(_setupUtil.getWebCenterContext().getSiteID());
      sessionTracker.setSsoiid(aco.getSsoiid());
      _sessionTrackerDB.insert(_setupUtil.getWebCenterContext(), id, sessionTracker);
      // The ID is linked only after the insert succeeds, so a failed insert leaves the session
      // unlinked and a later trackSession call can still create a tracker.
      aco.setSessionTrackerID(id);
    } catch (WebCenterRemoteException ex) {
      _logger.log(Level.SEVERE, "trackSession", ex);
      throw ex;
    } catch (SQLException ex) {
      _logger.log(Level.SEVERE, "trackSession", ex);
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
    } catch (Exception e) {
      _logger.log(Level.SEVERE, "trackSession", e);
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e.getMessage());
    } finally {
      try {
        _setupUtil.releaseConnections();
      } catch (Exception ex) {
        //Should actually never happen
        _logger.log(Level.SEVERE, "trackSession", ex);
      }
    }
  }

  /**
   * Uses the paged form (disablePaging false) of the query below.
   */
  @Override
  public Triplet<Integer, List<SessionTrackerView>, Boolean> getSessionTrackersIn(String userIdentity, AdvancedLoginTrackingFilter filter) throws WebCenterRemoteException {
    return getSessionTrackersIn(userIdentity, filter, false);
  }

  /**
   * Admin-only; the count, list and flag come straight from _sessionTrackerMgrDB. Only
   * SQLException and WebCenterRemoteException are caught and translated here; other runtime
   * exceptions leave unwrapped, though connections are still released.
   */
  public Triplet<Integer, List<SessionTrackerView>, Boolean> getSessionTrackersIn(String userIdentity, AdvancedLoginTrackingFilter filter, boolean disablePaging) throws WebCenterRemoteException {
    if (!StringUtils.checkForValue(userIdentity)) {
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
          "Invalid User Identity parameter");
    }
    try {
      _setupUtil.setupWebCenterContext();
    } catch (SQLException ex) {
      _setupUtil.releaseConnections();
      throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
    }
    try {
      AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
      if (!aco.isAdmin()) {
        throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Only admin users have this right.");
      }
      return _sessionTrackerMgrDB.getSessionTrackersIn(_setupUtil.getWebCenterContext(), filter, disablePaging);
    } catch (SQLException ex) {
      _logger.log(Level.SEVERE, "getSessionTrackersIn", ex);
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
    } catch (WebCenterRemoteException ex) {
      _logger.log(Level.SEVERE, "getSessionTrackersIn", ex);
      throw ex;
    } finally {
      try {
        _setupUtil.releaseConnections();
      } catch (Exception ex) {
        //Should actually never happen
        _logger.log(Level.SEVERE, "getSessionTrackersIn", ex);
      }
    }
  }

  /**
   * Parameters are checked before any context is set up. An equal start and end pass, because only
   * start after end is rejected; a null date is refused outright.
   */
  private Pair<List<SystemUserLoadInfo>, Boolean> getSessionTrackersByScopeType(String userIdentity, Date durationStart, Date durationEnd, SystemUserLoadInfo.Scope scopeType, int maxItemCount, boolean doTruncate) throws WebCenterRemoteException {
    if (!StringUtils.checkForValue(userIdentity)) {
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
          "Invalid User Identity parameter");
    }
    if (durationStart == null || durationEnd == null) {
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
          "Invalid Duration Start/End parameter. Both have to be specified.");
    }
    if (durationStart.compareTo(durationEnd) > 0) {
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
          "Invalid Duration Start/End parameter. Start date has to preceed end date.");
    }
    try {
      _setupUtil.setupWebCenterContext();
    } catch (SQLException ex) {
      _setupUtil.releaseConnections();
      throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
    }
    try {
      AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
      if (!aco.isAdmin()) {
        throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Only admin users have this right.");
      }
      // The database layer builds one SystemUserLoadInfo per period of scopeType; maxItemCount and
      // doTruncate are passed on unchanged and decide the Boolean in the returned Pair.
      return _sessionTrackerMgrDB.getSessionTrackersByScopeType(_setupUtil.getWebCenterContext(), durationStart, durationEnd, scopeType, maxItemCount, doTruncate);
    } catch (SQLException ex) {
      _logger.log(Level.SEVERE, "getSessionTrackersByDay", ex);
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
    } finally {
      try {
        _setupUtil.releaseConnections();
      } catch (Exception ex) {
        //Should actually never happen
        _logger.log(Level.SEVERE, "getSessionTrackersByDay", ex);
      }
    }
  }

  /**
   * filter must be non-null, since its scope is read at once. Only the DAILY, WEEKLY and HOURLY
   * scopes are served; any other scope throws UnsupportedOperationException before identity or
   * dates are checked.
   */
  @Override
  public Pair<List<SystemUserLoadInfo>, Boolean> getSystemUserLoadInfoIn(String userIdentity, BasicLoginTrackingFilter filter, int maxItemCount) {
    if (filter.getScope().equals(SystemUserLoadInfo.Scope.DAILY)
        || filter.getScope().equals(SystemUserLoadInfo.Scope.WEEKLY)
        || filter.getScope().equals(SystemUserLoadInfo.Scope.HOURLY)) {
      // The database builds the load of each period (sessions, unique users, concurrent maximum, licences, failed logins).
      return getSessionTrackersByScopeType(userIdentity, filter.getStartDate(), filter.getEndDate(), filter.getScope(), maxItemCount, filter.doTruncate());
    } else {
      throw new UnsupportedOperationException();
    }

  }


  /**
   * A tracker counts under the named-user scheme when any of its SDK, admin/PM or regular counts
   * is positive; otherwise it is treated as concurrent-license data.
   */
  private boolean isCountedLicense(SessionTracker sessionTracker) {
    return sessionTracker.getAdminPMUsers() > 0 || sessionTracker.getSDKSessions() > 0 || sessionTracker.getRegularUsers() > 0;
  }

  /**
   * Finds, among trackers whose login time lies strictly between start and end, the one with the
   * highest usage. Named-user and concurrent trackers are tracked separately, each keeping the
   * first tracker with the highest total. -1 in any field means no matching tracker; a null or
   * empty list leaves every field at -1.
   */
  private void getMaxLicenseUsage(Date start, Date end, List<SessionTracker> sessionTrackers, SystemUserLoadInfo curUsageDataObj) {
    int editorLicensesInUse = -1;
    int powerLicensesInUse = -1;
    int concurrentLicensesInUse = -1;
    int nrSDKSessionsInUse = -1;
    int nrAdminPMInUse = -1;
    int nrRegularInUse = -1;

    if (CollectionUtils.checkForValue(sessionTrackers)) {
      for (SessionTracker sessionTracker : sessionTrackers) {
        if(sessionTracker.getLoginTime().after(start) &&sessionTracker.getLoginTime().before(end)) {
          if (isCountedLicense(sessionTracker)) {
            int sdksessions = sessionTracker.getSDKSessions();
            int regularUsers = sessionTracker.getRegularUsers();
            int adminPMUsers = sessionTracker.getAdminPMUsers();
            // The sum starts at -3, so the first counted tracker (sum at least 1) always replaces
            // it. A tie keeps the earlier tracker: for counts 2+0+1 then 1+1+1, both sum to 3 and
            // the first wins.
            int totCountedLic = nrSDKSessionsInUse + nrAdminPMInUse + nrRegularInUse;

            if (totCountedLic < sdksessions + regularUsers + adminPMUsers) {
              nrSDKSessionsInUse = sdksessions;
              nrAdminPMInUse = adminPMUsers;
              nrRegularInUse = regularUsers;
            }
          } else {
            // Only power and concurrent counts decide the peak; the editor count is copied from
            // whichever tracker wins. The starting sum is -2, so any tracker with a non-negative
            // total replaces it.
            int totNormLic = sessionTracker.getPowerLicInUse() + sessionTracker.getConcurrentLicInUse();
            if (totNormLic > concurrentLicensesInUse + powerLicensesInUse) {
              editorLicensesInUse = sessionTracker.getEditorLicInUse();
              powerLicensesInUse = sessionTracker.getPowerLicInUse();
              concurrentLicensesInUse = sessionTracker.getConcurrentLicInUse();
            }
          }
        }
      }
      // If any named-user tracker was found, the concurrent figures are cleared to -1, so only the
      // named-user peak is reported for the interval.
      if (nrSDKSessionsInUse > -1 || nrAdminPMInUse > -1 || nrRegularInUse > -1) {
        editorLicensesInUse = -1;
        powerLicensesInUse = -1;
        concurrentLicensesInUse = -1;
      }
    }
    curUsageDataObj.setNumberOfConcurrentLicensesUsed(concurrentLicensesInUse);
    curUsageDataObj.setNumberOfEditorLicensesUsed(editorLicensesInUse);
    curUsageDataObj.setNumberOfPowerLicensesUsed(powerLicensesInUse);
    curUsageDataObj.setTotalAdminPMUsers(nrAdminPMInUse);
    curUsageDataObj.setTotalRegularUsers(nrRegularInUse);
    curUsageDataObj.setTotalSDKSessions(nrSDKSessionsInUse);
  }

  private void getTotalLicensesDuring(Date date, SystemUserLoadInfo.Scope scope, SystemUserLoadInfo curUsageDataObj) {
    // If any named-user count is positive, only the SDK, admin/PM and regular totals are set on
    // the object; otherwise only the editor, concurrent and power totals from ConcurrentLicenseMgr
    // are set.
    int nrCountedSDK = NamedUserLicenseMgr.numberOfCountedLicenses(0);
    int nrCountedAdminPM = NamedUserLicenseMgr.numberOfCountedLicenses(1);
    int nrCountedRegular = NamedUserLicenseMgr.numberOfCountedLicenses(2);

    if (nrCountedSDK > 0 || nrCountedAdminPM > 0 || nrCountedRegular > 0) {
      curUsageDataObj.setTotalSDKLics(nrCountedSDK);
      curUsageDataObj.setTotalAdminPMLics(nrCountedAdminPM);
      curUsageDataObj.setTotalRegularLics(nrCountedRegular);
    } else {
      curUsageDataObj.setTotalNumberOfEditorLicenses(ConcurrentLicenseMgr.numberOfEditorLicenses());
      curUsageDataObj.setTotalNumberOfConcurrentLicenses(ConcurrentLicenseMgr.numberOfConcurrentLicenses());
      curUsageDataObj.setTotalNumberOfPowerLicenses(ConcurrentLicenseMgr.numberOfConcurrentPowerLicenses());
    }
  }

  /**
   * Gets user identities from a List of {@code SessionTracker} objects
   *
   * @param sourceList The list of SessionTracker objects
   * @param distinct   {@code true}, if duplicates should be eliminated
   * @return A list of {@code String} that contains the found user identities
   */
  private static List<String> getUserIDsFromList(List<SessionTracker> sourceList, boolean distinct) {
    // In distinct mode foundUserIDs mirrors userIDs, and each contains check scans the whole list,
    // so the work grows with the square of the list size. The result keeps first-seen order, and a
    // null source list yields an empty list.
    List<String> userIDs = new ArrayList<String>();
    List<String> foundUserIDs = new ArrayList<String>();
    if (sourceList != null) {
      for (SessionTracker curST : sourceList) {
        String curSTUserID = curST.getUserId();
        if (distinct && !foundUserIDs.contains(curSTUserID)) {
          userIDs.add(curSTUserID);
          foundUserIDs.add(curSTUserID);
        } else if (!distinct) {
          userIDs.add(curSTUserID);
        }
      }
    }
    return userIDs;
  }

  /**
   * Extracts and returns sorted login/logout times from a list of SessionTracker objects
   * using the {@code logoutTime} parameter to distinct between login and logout times.
   *
   * @param sourceList Source SessionTracker Object list
   * @param logoutTime Whether login times or logout times should be extracted
   * @return A sorted list of login or logout times
   */
  private static List<Date> getSortedTimesFromList(List<SessionTracker> sourceList, boolean logoutTime) {
    // A null source list returns null, not an empty list. Every tracker must have the chosen time
    // set, because Collections.sort throws NullPointerException when a null Date is among the
    // values it compares.
    List<Date> resultList = null;
    if (sourceList != null) {
      resultList = new ArrayList<Date>(sourceList.size());
      for (SessionTracker st : sourceList) {
        if (logoutTime) {
          resultList.add(st.getLogoutTime());
        } else {
          resultList.add(st.getLoginTime());
        }
      }
      Collections.sort(resultList);
    }
    return resultList;
  }

  /**
   * Gets the maximum count of parallel active login sessions
   *
   * @param sessionsList List of SessionTracker objects to calculate parallel active sessions
   * @return The maximum count of parallel active login sessions
   */
  private int getMaxConcurrentActiveLoginSessions(List<SessionTracker> sessionsList) {
    // Sweeps both sorted lists. Before each login, every logout strictly earlier is popped and
    // decrements the count; then the login increments it. For sessions 1–5, 2–3 and 4–6: logins 1,
    // 2 give count 2; at 4, logout 3 is popped (count 1), then count 2, so the maximum is 2.
    int maxCount = 0;
    List<Date> loginTimes = getSortedTimesFromList(sessionsList, false);
    List<Date> logoutTimes = getSortedTimesFromList(sessionsList, true);
    //- iterate through both list and see what's the maximum number up-front popped up
    // at each points in time
    int currentActiveLoginsCount = 0;
    for (Date curLoginTime : loginTimes) {
      for (Iterator<Date> logoutTimesIterator = logoutTimes.iterator(); logoutTimesIterator.hasNext(); ) {
        Date curLogoutDate = logoutTimesIterator.next();
        // A logout equal to a login time is not popped first, so a session ending exactly when
        // another begins is counted as overlapping.
        if (curLoginTime.compareTo(curLogoutDate) > 0) {
          currentActiveLoginsCount--;
          // Removing the popped logout ensures each logout is subtracted only once across all
          // later logins.
          logoutTimesIterator.remove();
        } else {
          break;
        }
      }
      currentActiveLoginsCount++;
      if (currentActiveLoginsCount > maxCount) {
        maxCount = currentActiveLoginsCount;
      }
    }
    // An empty list gives 0; a null list fails when the loop reads the null login list.
    return maxCount;
  }
}
