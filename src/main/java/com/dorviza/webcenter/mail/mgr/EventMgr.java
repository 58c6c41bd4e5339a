/*
 * Base for event handlers that gather the data behind a mail notification: the constructor stores
 * the app context and operator and resolves hostURL once, and subclasses then call the protected
 * loaders, which all read through ctx. Each loader builds an empty entity, asks the matching DB
 * class to fill it and returns null when that load reports false, so callers must check for null.
 * Exceptions from host URL resolution are logged at FINER and swallowed, so a handler can be built
 * with hostURL still null. The SSO manager bean is looked up lazily on first use and then cached
 * for the instance.
 */
package com.dorviza.webcenter.mail.mgr;

import com.dorviza.util.StringUtils;
import com.dorviza.wcr.sso.mgmt.SSOManagerBean;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.DocVersionMgrDB;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupDB;
import com.dorviza.webcenter.src.root.ProfileDefault;
import com.dorviza.webcenter.src.root.ProfileDefaultDB;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.ProjectWCTaskOwner;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.ProjectWcTaskDB;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.root.UserProfile;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.root.view.ProjectView;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NamingException;

public abstract class EventMgr {
   private Logger logger = Logger.getLogger(EventMgr.class.getName());
   private final Object GUARD = new Object();
   /**
    * Written only inside the GUARD block; volatile so a thread that sees it non-null outside the
    * lock also sees the fully set reference.
    */
   private volatile SSOManagerBean ssoMgrBean; // uses double checked lock
   protected AppContext ctx = null;
   protected String hostURL = null;
   protected Operator operator = null;

   /**
    * host may be null, in which case the operator's own host URL is looked up; ctx and operator
    * are set first because initilizeHostURL reads operator and getProfileDefault reads ctx.
    */
   protected EventMgr(AppContext ctx, Operator operator, String host) {
      this.ctx = ctx;
      this.operator = operator;
      try {
         initilizeHostURL(host);
      }
      catch (SQLException e) {
         logger.log(Level.FINER, "SQLException was raised during the initialization of 'hostURL' property. Details: "
               + e, e);
      }
      catch (Exception e) {
         logger.log(Level.FINER, "A general Exception was raised during the initialization of 'hostURL' property. Details: "
               + e, e);
      }

   }

   /**
    * Double-checked lookup: the second null check under GUARD stops two threads from both calling
    * LocalBeanFinder. When the lookup returns null nothing is cached and IllegalStateException is
    * thrown, so the next call tries again.
    */
   protected SSOManagerBean getSSOMgrBean() {
      if (ssoMgrBean == null) {
         synchronized (GUARD) {
            if (ssoMgrBean == null) {
               ssoMgrBean = LocalBeanFinder.find(SSOManagerBean.class);
            }
            if (ssoMgrBean == null) {
               throw new IllegalStateException("failed to load SSO Manager Bean");
            }
         }
      }
      return ssoMgrBean;
   }

   /**
    * Initializes the 'hostURL' property. Takes an optional Event Source host URL value and uses it if this value is not
    * null. Otherwise, retrieves the 'Host URL' of the operating user. If no value was found or the user is a system
    * user, the Site specific 'Host URL' Preference is used instead.
    * 
    * @param host the Host URL of the entity that raised an Event that needs to be processed by our app.;
    *            Optional parameter
    * @throws SQLException when an Internal Server reported by the App DB error occurred
    */
   private void initilizeHostURL(String host) throws SQLException, Exception {
      String userID = null;

      // With no operator userID stays null and is passed to the user host lookup as is.
      if (operator != null) {
         userID = operator.getUserID();
      }

      if (host == null) {
         hostURL = AccessControlMgr.getInstance().getUserHostURL(userID);
      }
      else {
         hostURL = host;
      }

      // The site default is used when the resolved value has no content or when userID matches
      // either listed ID, ignoring case; for those IDs it replaces even a host passed in by the
      // caller.
      if ((!StringUtils.checkForValue(hostURL)) || ("SYSTEM_000000001".equalsIgnoreCase(userID))
            || ("00001_0000000004".equalsIgnoreCase(userID))) {
         if ("SYSTEM_000000001".equalsIgnoreCase(userID)) {
            logger.log(
                  Level.FINER,
                  "EventHandlerMgr:initilizeHostURL > The 'event source User ID' was identified as SYSTEM. "
                        + "The app. will use site default value of 'Host URL' preference for processing of E-Mail notifications.");
         }

         else if (!StringUtils.checkForValue(hostURL)) {
            logger.log(
                  Level.FINER,
                  "EventHandlerMgr:initilizeHostURL > 'Host URL' value for the 'event source User ID' wasnt retreived. "
                        + "The app. will use site default value of 'Host URL' preference for processing of E-Mail notifications.");
         }

         ProfileDefault profileDef = getProfileDefault();
         if (profileDef == null) {
            logger.log(Level.FINER, "EventHandlerMgr:initilizeHostURL > Returned null ProfileDefault instance reference. "
                  + "Links will not be available within E-mail Notification messages.");

            // Returning here keeps whatever host was resolved above, which may be empty or the
            // caller's value.
            return;
         }

         hostURL = profileDef.getSiteHostURL();
      }

   }

   protected String getHostURL() {
      return hostURL;
   }

   protected Operator getOperator() {
      return operator;
   }

   /**
    * Both the host URL fallback and getDefaultProfileLanguage depend on this; a failed load yields
    * null rather than an exception.
    */
   protected ProfileDefault getProfileDefault() throws SQLException, Exception {
      ProfileDefault object = new ProfileDefault();
      ProfileDefaultDB profileDefDB = new ProfileDefaultDB();
      if (profileDefDB.load(ctx, object)) {
         return object;
      }

      else {
         logger.log(Level.FINER, "Could not load Profile Default object from the DB.");
         return null;
      }
   }

   /**
    * Returns null both when the user cannot be loaded and when the stored email has no value, and
    * logs either case the same way.
    */
   protected String getUserEmail(String userID) throws SQLException {

      User user = new User();
      UserDB userDB = new UserDB();

      if (userDB.load(ctx, userID, user)) {
         if (StringUtils.checkForValue(user.getEmail())) {
            return user.getEmail();
         }
      }

      logger.log(Level.FINER, "EventHandlerMgr::getUserEmail > Could not load e-mail value for User with ID: " + userID);
      return null;
   }

   /**
    * Falls back in order: the user's WC_LANGUAGE profile value, then the site profile language,
    * then en when the site profile cannot be loaded; an unloadable user profile goes straight to
    * the site fallback.
    */
   public String getUserLanguage(String userID) throws SQLException, Exception {
      UserDB userDB = new UserDB();
      UserProfile profile = new UserProfile();
      if (userDB.loadUserProfile(ctx, userID, profile)) {
         String lang = profile.getValue("WC_LANGUAGE");
         if (!StringUtils.checkForValue(lang)) {
            return getDefaultProfileLanguage();
         }
         return lang;
      }
      logger.log(Level.FINER, "Could not load User's Profile (For User with ID: " + userID + "). Using the Profile Default value.");
      return getDefaultProfileLanguage();
   }

   protected String getDefaultProfileLanguage() throws SQLException, Exception {
      ProfileDefault object = getProfileDefault();
      if (object != null) {
         return object.getProfileLanguage();
      }

      return "en";
   }

   protected Project getProject(String projectID) throws NamingException, Exception {

      ProjectDB projDB = new ProjectDB();
      Project project = new Project();
      if (projDB.load(ctx, projectID, project))
         return project;
      else {
         logger.log(Level.FINER, "EventHandler::getProject> Cannot load Project (with ID " + projectID + ")");
         return null;
      }
   }

   protected ProjectView getProjectView(String projectID) throws IllegalArgumentException, SQLException {
      ProjectDB projDB = new ProjectDB();
      ProjectView projectView = new ProjectView();
      if (projDB.loadProjectView(ctx, projectID, projectView, true, false)) {
         return projectView;
      }
      else {
         logger.log(Level.FINER, "EventHandler::getProjectView> Cannot load Project View (with ID " + projectID + ")");
         return null;
      }
   }

   /**
    * Unlike the other loaders this returns whatever DocVersionMgrDB gives back, with no null check
    * or logging here.
    */
   protected DocVersionView getLatestProjectDocumentVersion(String projectID, String documentID) throws SQLException {

      DocVersionMgrDB mgr = new DocVersionMgrDB();
      return mgr.loadLatestProjectDocVersionViewByDocID(ctx, documentID, projectID);
   }

   /**
    * The owner is attached only when it can be loaded; a task whose owner group or user is missing
    * is still returned, just without an owner, and null means the task itself failed to load.
    */
   protected ProjectWcTaskView getTask(String taskID) throws SQLException {
      ProjectWcTaskDB taskDB = new ProjectWcTaskDB();
      ProjectWcTaskView taskView = new ProjectWcTaskView();
      if (taskDB.loadView(ctx, taskID, false, taskView)) {
         ProjectWCTaskOwner taskOwner = loadTaskOwner(taskView);
         if (taskOwner != null) {
            taskView.setTaskOwner(taskOwner);
         }
         return taskView;
      }

      return null;
   }

   /**
    * isOwnerGroup decides whether getOwnerID is treated as a group ID or a user ID; null comes
    * back when that entity does not load.
    */
   private ProjectWCTaskOwner loadTaskOwner(ProjectWcTask task) throws SQLException {
      ProjectWCTaskOwner taskOwner = null;

      if (task.isOwnerGroup()) {
         Group ownerGroup = getGroup(task.getOwnerID());
         if (ownerGroup != null) {
            taskOwner = new ProjectWCTaskOwner(ownerGroup);
         }
      }
      else {
         User ownerUser = getUser(task.getOwnerID());
         if (ownerUser != null) {
            taskOwner = new ProjectWCTaskOwner(ownerUser);
         }
      }

      return taskOwner;
   }

   protected User getUser(String userID) throws SQLException {

      User user = new User();
      UserDB userDB = new UserDB();

      if (userDB.load(ctx, userID, user)) {
         return user;
      }

      return null;

   }

   protected Group getGroup(String groupID) throws SQLException {
      GroupDB groupDB = new GroupDB();
      Group group = new Group();
      if (groupDB.load(ctx, groupID, group)) {
         return group;
      }
      return null;
   }

}
