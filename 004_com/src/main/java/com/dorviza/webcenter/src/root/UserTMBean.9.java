package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.dashboard.Dashboard;
import com.dorviza.webcenter.dashboard.DashboardMgrBean;
import com.dorviza.webcenter.delegation.DelegationTMBean;
import com.dorviza.webcenter.downloadformats.DownloadUserPermissionMgrTM;
import com.dorviza.webcenter.downloadformats.DownloadUserPermissionMgrTMBean;
import com.dorviza.webcenter.downloadformats.view.DownloadUserPermissionView;
import com.dorviza.webcenter.ejb.util.auth.WCRAdmin;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.exceptions.InvalidFilterParameter;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.CriteriaUtils;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.ProfileUtils;
import com.dorviza.webcenter.src.util.TimestampUtility;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.common.base.MoreObjects;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import org.jboss.util.Objects;

/**
 * EJB: UserTMBean
 */
@Stateless(mappedName = "webcenter/ejb/UserTM")
@LocalBean
@Remote(UserTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class UserTMBean implements UserTM {

  private static final Logger _logger = LogMgr.getLogger(UserTMBean.class);
  protected EjbSetup _setupUtil = new EjbSetup();
  protected UserDB _userDB = new UserDB();
  @EJB
  private DelegationTMBean delegationTMBean;

  /**
   * Copies the selected preferences of one user (or the defaults) to the given users.
   *
   * @return the number of users that were changed
   */
  public int multipleApplyUserPreferences(String userIdentity, String userFromId, Collection<String> selectUserIDs, Map<String, Boolean> appliesMap, ProfileDefault profileDefault) {
    // Identify properties previewly set for the 'apply' preferences
    boolean applyLang = MoreObjects.firstNonNull(appliesMap.get("Lang"), false);
    // A key missing from appliesMap counts as false.
    boolean applyUnits = MoreObjects.firstNonNull(appliesMap.get("Units"), false);
    boolean applyStartPage = MoreObjects.firstNonNull(appliesMap.get("StartPage"), false);
    boolean applyUserMenu = MoreObjects.firstNonNull(appliesMap.get("UserMenu"), false);
    boolean applyHomePage = MoreObjects.firstNonNull(appliesMap.get("HomePage"), false);
    boolean applyViewerPrefs = MoreObjects.firstNonNull(appliesMap.get("ViewerPrefs"), false);
    boolean applyColladaViewerPrefs = MoreObjects.firstNonNull(appliesMap.get("ColladaViewerPrefs"), false);
    boolean applyWorkflowEditorPrefs = MoreObjects.firstNonNull(appliesMap.get("WorkflowEditorPrefs"), false);
    boolean applyDocumentUploadPrefs = MoreObjects.firstNonNull(appliesMap.get("DocumentUploadPrefs"), false);
    boolean applyArtiosCADPrefs = MoreObjects.firstNonNull(appliesMap.get("ArtiosCADPrefs"), false);
    boolean applyOtherPrefs = MoreObjects.firstNonNull(appliesMap.get("OtherPrefs"), false);
    boolean applyFormats = MoreObjects.firstNonNull(appliesMap.get("Formats"), false);
    boolean applyGroupsPrefs = MoreObjects.firstNonNull(appliesMap.get("GroupPrefs"), false);
    boolean applyActivationPrefs = MoreObjects.firstNonNull(appliesMap.get("Activation"), false);
    boolean applyDelegationRestrictions = MoreObjects.firstNonNull(appliesMap.get("DelegationRestriction"), false);

    //first check: should there be preferences applied at all?
    boolean shouldApplyPreferences = appliesMap.values().contains(new Boolean(true));

    int nr_users_changed = 0;
    User userFrom = null;
// find other beans
    UserProfileTMBean userProfileTM = LocalBeanFinder.find(UserProfileTMBean.class);
    if (userProfileTM == null) {
      // When a required bean cannot be found, 0 is returned without any error or log.
      return (nr_users_changed);
    }
    DownloadUserPermissionMgrTMBean userPermTM = LocalBeanFinder.find(DownloadUserPermissionMgrTMBean.class);
    if (userPermTM == null) {
      return (nr_users_changed);
    }
    UserProfile userProfileFrom = new UserProfile();
    // When userFromId is not an ID, there is no source user. userFrom stays null and
    // userProfileFrom stays an empty profile, so the values copied below come from profileDefault.
    if (IdGenerator.isIDFormat(userFromId)) {
      userFrom = findById(userIdentity, userFromId);
      userProfileFrom = userProfileTM.loadByUserIdLocal(userFromId);
      if (applyGroupsPrefs) {
        Vector<UserInGroup> groupsList = loadGroupList(userIdentity, userFromId, null);
        userFrom.loadGroupList(groupsList);
      }
    }
    // If no flag in appliesMap is true, no target user is touched and 0 is returned, though the
    // source user and profile above have already been loaded.
    if (shouldApplyPreferences) {
      DashboardMgrBean dashboardbean = null;
      Dashboard myWorkDashboard = null;
      if (applyHomePage) {
        // The dashboard bean is looked up only when the home page is applied. If it is missing, 0
        // is returned before any target is changed.
        dashboardbean = LocalBeanFinder.find(DashboardMgrBean.class);
        if (dashboardbean == null) {
          return (nr_users_changed);
        }
        if (IdGenerator.isIDFormat(userFromId)) {
          myWorkDashboard = dashboardbean.loadDashboard(userIdentity, Dashboard.Type.USER, userFromId);
        }
      }
      try {
        // Defaults are added to the source profile before any value is read from it, so every
        // target gets values from profileDefault where the source profile has none.
        userProfileFrom.addDefaultValues(profileDefault);
      } catch (Exception e) {
        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
      }
      String menuValue = userProfileFrom.getValue("WC_MENU_CONFIG");
      // The menu gets its own fallback to profileDefault's menu configuration when the source
      // profile has no WC_MENU_CONFIG value.
      if (menuValue == null) {
        menuValue = profileDefault.getProfileMenuConfiguration();
      }

      Hashtable<String, Boolean> ardTable = null;
      Hashtable<String, Boolean> mfgTable = null;
      Hashtable<String, Boolean> acdTable = null;
      Hashtable<String, Boolean> chiliTable = null;
      // The same four document type IDs are read from the source here and written per target
      // below, so both lists must stay in step.
      String artiosDocTypeID = "00001_0000000001";
      String mfgDocTypeID = "00001_0000000002";
      String acdDocTypeID = "00001_0000000020";
      String chiliDocTypeID = "00001_0000000018";

      if (applyFormats) {

        // The four tables stay null when userFromId is not an ID.
        if (IdGenerator.isIDFormat(userFromId)) {
          Vector<DownloadUserPermissionView> existingArdPermList = null;
          Vector<DownloadUserPermissionView> existingMfgPermList = null;
          Vector<DownloadUserPermissionView> existingAcdPermList = null;
          Vector<DownloadUserPermissionView> existingChiliPermList = null;
          existingArdPermList = userPermTM.loadEffectivePermission(userIdentity, userFromId, artiosDocTypeID);
          existingMfgPermList = userPermTM.loadEffectivePermission(userIdentity, userFromId, mfgDocTypeID);
          existingAcdPermList = userPermTM.loadEffectivePermission(userIdentity, userFromId, acdDocTypeID);
          existingChiliPermList = userPermTM.loadEffectivePermission(userIdentity, userFromId, chiliDocTypeID);
          ardTable = ProfileUtils.convertFormats(existingArdPermList);
          mfgTable = ProfileUtils.convertFormats(existingMfgPermList);
          acdTable = ProfileUtils.convertFormats(existingAcdPermList);
          chiliTable = ProfileUtils.convertFormats(existingChiliPermList);

        }
      }
      Iterator<String> it = selectUserIDs.iterator();
      while (it.hasNext()) {
        UserProfile userProfileTo = null;
        User userTo = null;
        String userToID = it.next();
        // A source user that is also in the selection is skipped and not counted.
        if (IdGenerator.isIDFormat(userFromId) && userFromId.equalsIgnoreCase(userToID)) {
          // users should not apply preferences to themselves
          continue;
        }
        try {
          userTo = findById(userIdentity, userToID);
          // Unknown target IDs and targets without a profile are logged and skipped, and they are
          // not counted.
          if (userTo == null) {
            _logger.log(Level.WARNING, "Unable to find user by ID: " + userToID);
            continue;
          }

          // The target profile is loaded and saved under the target user's own owner ID.
          userProfileTo = userProfileTM.loadByUserId(userIdentity, userToID, userTo.getOwnerID());
          if (userProfileTo == null) {
            _logger.log(Level.WARNING, "Unable to load user profile by user ID: " + userToID);
            continue;
          }
          if (applyLang) {
            userProfileTo.setValue("WC_LANGUAGE", userProfileFrom.getValue("WC_LANGUAGE"));
          }
          if (applyUnits) {
            userProfileTo.setValue("WC_UNIT", userProfileFrom.getValue("WC_UNIT"));
          }
          if (applyStartPage) {
            userProfileTo.setValue("WC_HOMEPAGE", userProfileFrom.getValue("WC_HOMEPAGE"));
          }
          if (applyUserMenu) {
            userProfileTo.setValue("WC_MENU_CONFIG", menuValue);
          }
          if (applyViewerPrefs) {
            userProfileTo.setValue("WC_VIEWER_TYPE", userProfileFrom.getValue("WC_VIEWER_TYPE"));
            userProfileTo.setValue("WC_VIEWER_APPLET", userProfileFrom.getValue("WC_VIEWER_APPLET"));
            userProfileTo.setValue("WC_VIEWER_STYLE", userProfileFrom.getValue("WC_VIEWER_STYLE"));
            userProfileTo.setValue("WC_VIEWER_ANNOTATION_COLOR", userProfileFrom.getValue("WC_VIEWER_ANNOTATION_COLOR"));
            userProfileTo.setValue("WC_VIEWER_VIEW_QUALITY", userProfileFrom.getValue("WC_VIEWER_VIEW_QUALITY"));
          }
          if (applyColladaViewerPrefs) {
            userProfileTo.setValue("WC_COLLADA_VIEWER_TYPE", userProfileFrom.getValue("WC_COLLADA_VIEWER_TYPE"));
          }
          if (applyWorkflowEditorPrefs) {
            userProfileTo.setValue("WC_WORKFLOW_EDITOR_TYPE", userProfileFrom.getValue("WC_WORKFLOW_EDITOR_TYPE"));
          }
          if (applyDocumentUploadPrefs) {
            userProfileTo.setValue("WC_MULTIDOC_UPLOAD_PAGE_MODE", userProfileFrom.getValue("WC_MULTIDOC_UPLOAD_PAGE_MODE"));
          }
          if (applyArtiosCADPrefs) {
            userProfileTo.setValue("WC_ACAD_OPEN_TYPE", userProfileFrom.getValue("WC_ACAD_OPEN_TYPE"));
          }
          if (applyOtherPrefs) {
            userProfileTo.setValue("WC_THUMBNAIL_ROWS", userProfileFrom.getValue("WC_THUMBNAIL_ROWS"));
            userProfileTo.setValue("WC_THUMBNAIL_COLUMNS", userProfileFrom.getValue("WC_THUMBNAIL_COLUMNS"));
            userProfileTo.setValue("WC_LIST_LAYOUT_ROWS", userProfileFrom.getValue("WC_LIST_LAYOUT_ROWS"));
            userProfileTo.setValue("WC_SHOWTHUMBNAIL", userProfileFrom.getValue("WC_SHOWTHUMBNAIL"));
            userProfileTo.setValue("WC_CLEAR_CART_ON_LOGOUT", userProfileFrom.getValue("WC_CLEAR_CART_ON_LOGOUT"));
            userProfileTo.setValue("WC_SHOWGRID", userProfileFrom.getValue("WC_SHOWGRID"));
            userProfileTo.setValue("WC_SHOWPROJECTGRID", userProfileFrom.getValue("WC_SHOWPROJECTGRID"));
            userProfileTo.setValue("WC_DOC_SHOW_GRID", userProfileFrom.getValue("WC_DOC_SHOW_GRID"));
            userProfileTo.setValue("WC_DOC_LIST_ROWS", userProfileFrom.getValue("WC_DOC_LIST_ROWS"));
            userProfileTo.setValue("WC_PROJECT_LIST_ROWS", userProfileFrom.getValue("WC_PROJECT_LIST_ROWS"));
            userProfileTo.setValue("WC_DOC_GRID_ROWS", userProfileFrom.getValue("WC_DOC_GRID_ROWS"));
            userProfileTo.setValue("WC_DOC_GRID_COLS", userProfileFrom.getValue("WC_DOC_GRID_COLS"));
            userProfileTo.setValue("WC_DOC_CARD_CARDS", userProfileFrom.getValue("WC_DOC_CARD_CARDS"));
            userProfileTo.setValue("WC_THUMBNAIL_PROJECT_ROWS", userProfileFrom.getValue("WC_THUMBNAIL_PROJECT_ROWS"));
            userProfileTo.setValue("WC_THUMBNAIL_PROJECT_COLUMNS", userProfileFrom.getValue("WC_THUMBNAIL_PROJECT_COLUMNS"));
          }

          userProfileTo = userProfileTM.save(userIdentity, userProfileTo, userTo.getOwnerID());
        } catch (WebCenterRemoteException remEx) {
          _logger.log(Level.WARNING, "Unable to modify user profile ID: " + userToID);
          continue;
        } catch (Exception e) {
          _logger.log(Level.SEVERE, "Exception occured when applying preferences.", e);
        }
        // There are three cases. With automatic deactivation, the target gets the same day count
        // and an end time computed from getCurrentDateLastTimestamp plus that many days and 0
        // hours; with 7 days, the end time is 7 days after that timestamp. An active source with
        // an end time passes that end time on and turns automatic deactivation off. Otherwise both
        // are cleared.
        if (applyActivationPrefs) {
          if (userFrom.isAutomaticallyDeactivatedAfterReactivation()) {
            int deactivateAfterDays = userFrom.getAutomaticallyDeactivateAfterReactivation();
            userTo.setAutomaticallyDeactivateAfterReactivation(deactivateAfterDays);
            Timestamp ts = new Timestamp(TimestampUtility.getCurrentDateLastTimestamp());
            Timestamp deactivationTime = new Timestamp(TimestampUtility.generateNDaysMHoursFromTimestamp(ts, null, deactivateAfterDays, 0, true));
            userTo.setActiveUntilTimestamp(deactivationTime);
          } else if (userFrom.isActiveUser() && userFrom.getActiveUntilTimestamp() != null) {
            // A new Timestamp is built so the target does not share the source's mutable Timestamp
            // instance.
            userTo.setActiveUntilTimestamp(new Timestamp(userFrom.getActiveUntilTimestamp().getTime()));
            userTo.setAutomaticallyDeactivateAfterReactivation(0);
          } else {
            userTo.setActiveUntilTimestamp(null);
            userTo.setAutomaticallyDeactivateAfterReactivation(0);
          }
          // Activation fields live on the User, not the profile, so they are saved separately from
          // the profile save above.
          save(userIdentity, userTo);
        }

        if (applyHomePage) {
          try {
            // Without a source dashboard, which includes the case with no source user, the
            // target's user dashboard is deleted instead of copied.
            if (myWorkDashboard != null) {
              Dashboard dashboardCopy = new Dashboard();
              dashboardCopy.setUserID(userToID);
              dashboardCopy.setConfiguration(myWorkDashboard.getConfiguration());
              dashboardbean.saveDashboard(userIdentity, dashboardCopy);
            } else {
              dashboardbean.deleteDashboard(userIdentity, Dashboard.Type.USER, userToID);
            }
          } catch (WebCenterRemoteException ex) {
            _logger.log(Level.WARNING, "Unable to modify homepage sections for user ID: " + userToID);
            continue;
          }
        }

        if (applyFormats) {
          try {
            // admin check
            boolean isUserAdmin = isAdmin(userIdentity, userToID);
            // copy the source user's permissions, or restore the defaults when there is no source user
            if (!isUserAdmin) {
              // Admin targets keep their download format permissions unchanged. With a source
              // user, differing permissions are copied; with an empty userFromId, the defaults are
              // restored for all four document types.
              if (StringUtils.checkForValue(userFromId)) {
                Vector<DownloadUserPermissionView> userArdPermList = userPermTM.loadEffectivePermission(userIdentity, userToID, artiosDocTypeID);
                Vector<DownloadUserPermissionView> userMfgPermList = userPermTM.loadEffectivePermission(userIdentity, userToID, mfgDocTypeID);
                Vector<DownloadUserPermissionView> userAcdPermList = userPermTM.loadEffectivePermission(userIdentity, userToID, acdDocTypeID);
                Vector<DownloadUserPermissionView> userChiliPermList = userPermTM.loadEffectivePermission(userIdentity, userToID, chiliDocTypeID);
                updateUserDownloadFormatPerm(userIdentity, userPermTM, userToID, ardTable, userArdPermList);
                updateUserDownloadFormatPerm(userIdentity, userPermTM, userToID, mfgTable, userMfgPermList);
                updateUserDownloadFormatPerm(userIdentity, userPermTM, userToID, acdTable, userAcdPermList);
                updateUserDownloadFormatPerm(userIdentity, userPermTM, userToID, chiliTable, userChiliPermList);
              } else {
                userPermTM.restoreDefaultPermission(userIdentity, userToID, artiosDocTypeID);
                userPermTM.restoreDefaultPermission(userIdentity, userToID, mfgDocTypeID);
                userPermTM.restoreDefaultPermission(userIdentity, userToID, acdDocTypeID);
                userPermTM.restoreDefaultPermission(userIdentity, userToID, chiliDocTypeID);
              }
            }
          } catch (WebCenterRemoteException remEx) {
            _logger.log(Level.WARNING, "Unable to modify download formats for user ID: " + userToID);
            continue;
          }
        }

        if (applyGroupsPrefs && userFrom != null) {
          Vector<String> groupIDs = Group.getGroupIDsFromUserInGroupVector(userFrom.getGroupList());
          try {
            addUserToGroups(userIdentity, userToID, groupIDs);
          } catch (WebCenterRemoteException remEx) {
            _logger.log(Level.WARNING, "Unable to invite user (ID: " + userToID + ") to group(s): " + groupIDs.toString());
            continue;
          }
        }

        if (applyDelegationRestrictions) {
          // With no source user, the delegation type is set to "-1". Otherwise the source's
          // WC_DEFAULT_DELEGATION_TYPE is copied, and for the value "16" the custom delegation
          // settings are also copied from the source user.
          if (!IdGenerator.isIDFormat(userFromId)) {
            delegationTMBean.saveDelegationType(userIdentity, userToID, "-1");
          } else {

            delegationTMBean.saveDelegationType(userIdentity, userToID, userProfileFrom.getValue("WC_DEFAULT_DELEGATION_TYPE"));
            if (Objects.equals(userProfileFrom.getValue("WC_DEFAULT_DELEGATION_TYPE"), "16")) {
              delegationTMBean.copyCustomDelegationType(userFromId, userToID);
            }

          }
        }
        // A user is counted only after every selected step has run. A failure in a later step
        // skips the count, but changes already saved for that user by earlier steps stay in place.
        nr_users_changed++;
      } // while ...
    } // Should apply preferences
    return (nr_users_changed);
  } // multipleApplyUserPreferences

  /**
   * Only formats found both in the target's list and in fromTable are considered, and one is
   * written only when its grant value differs. Formats missing from fromTable keep the target's
   * current value.
   */
  private void updateUserDownloadFormatPerm(String userIdentity, DownloadUserPermissionMgrTM userPermTM, String userID, Hashtable<String, Boolean> fromTable,
                                            Vector<DownloadUserPermissionView> userPermList) throws WebCenterRemoteException {
    // update only formats that permission have been changed
    for (int ff = 0; ff < userPermList.size(); ff++) {
      DownloadUserPermissionView format = userPermList.elementAt(ff);
      boolean userValue = format.getUserPerm().isGranted();
      String downloadID = format.getUserPerm().getDownloadID();
      if (fromTable.containsKey(downloadID)) {
        Boolean fromValue = (Boolean) fromTable.get(downloadID);
        // Equal values are skipped, so no write is made for permissions that already match.
        if (fromValue.booleanValue() != userValue) {
          userPermTM.setPermission(userIdentity, userID, downloadID, fromValue);
        }
      }
    }
  }

  /**
   * Admin-only lookup. A malformed userID is rejected before any database access. SQL errors and
   * bad filter text are logged and rethrown as WebCenterRemoteException with
   * UNKNOWNSQLEXCEPTION_TAG and INVALIDPARAMETER_TAG.
   */
  @WCRAdmin
  public List<User> loadUsersWithSameOrHigherPermissions(String userIdentity, String userID, String filter, List<String> filterIds, int userPageNumber, int userPageLength) throws WebCenterRemoteException {
    try {
      if (!IdGenerator.isIDFormat(userID)) {
        throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "UserID should be a valid ID");
      }
      _setupUtil.setupWebCenterContext();
      AppContext ctx = _setupUtil.getWebCenterContext();
      // get admin-perms of user
      List<String> oneElementList = Arrays.asList(userID);
      // Permissions are loaded for the single given user and picked out of the returned map by
      // that same ID.
      Triplet<Boolean, Boolean, Boolean> permissions = _userDB.loadUserPermissions(ctx, oneElementList).get(userID);

      // A filter that cannot be parsed throws InvalidFilterParameter here, which is mapped to
      // INVALIDPARAMETER_TAG below.
      Vector<Criteria> filterList = CriteriaUtils.getUserCriteria(filter, true, true, false);
      // Flag A and flag B select the same query with a different first boolean. With neither flag
      // set, the plain paged user list is returned.
      if (permissions.getA()) {
        return _userDB.loadUsersWithHigherOrSamePermissions(ctx, filterList, false, true, userPageNumber, userPageLength, true, filterIds);
      } else if (permissions.getB()) {
        return _userDB.loadUsersWithHigherOrSamePermissions(ctx, filterList, true, true, userPageNumber, userPageLength, true, filterIds);
      } else {
        return _userDB.loadUsersWithPaging(ctx, filterList, userPageNumber, userPageLength, true, filterIds);
      }
    } catch (SQLException e) {
      _logger.log(Level.SEVERE, "UserTMBean:loadUsersWithSameOrHigherPermissions", e);
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
    } catch (InvalidFilterParameter e) {
      _logger.log(Level.SEVERE, "UserTMBean:loadUsersWithSameOrHigherPermissions", e);
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, e);
    } finally {
      // Connections are released on every exit path, including the early parameter rejection.
      _setupUtil.releaseConnections();
    }
  }

} // UserTMBean
