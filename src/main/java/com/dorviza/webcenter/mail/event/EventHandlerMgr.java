package com.dorviza.webcenter.mail.event;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.mail.RecipientList;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.root.CompanyDB;
import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.root.FolderGroupPermission;
import com.dorviza.webcenter.src.root.FolderGroupPermissionMgrDB;
import com.dorviza.webcenter.src.root.FolderUserPermissionMgrDB;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupDB;
import com.dorviza.webcenter.src.root.GroupMgrDB;
import com.dorviza.webcenter.src.root.Location;
import com.dorviza.webcenter.src.root.LocationDB;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.ProfileDefault;
import com.dorviza.webcenter.src.root.ProfileDefaultDB;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectDocDB;
import com.dorviza.webcenter.src.root.ProjectGroupMember;
import com.dorviza.webcenter.src.root.ProjectGroupMemberMgrDB;
import com.dorviza.webcenter.src.root.ProjectStatusesDB;
import com.dorviza.webcenter.src.root.ProjectUserMember;
import com.dorviza.webcenter.src.root.ProjectUserMemberMgrDB;
import com.dorviza.webcenter.src.root.ProjectWcEventMgrDB;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.root.UserProfile;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NamingException;

/**
 * The purpose of this class is to provide the functionality necessary to being
 * to the extended by event handler classes
 */

public class EventHandlerMgr {

    /**
     * webCenter application context
     */
    protected AppContext ctx = null;

    /** The Logger instance **/
    protected Logger logger = Logger.getLogger(EventHandlerMgr.class.getName());

    /**
     * The Host URL property(accessible via protected getter method)
     */
    protected String hostURL = null;

    /**
     * The Source Action User ID property(accessible via protected getter
     * method)
     */
    protected String sourceActionUserID = null;

    /**
     * Constructor that performs a partial initialization process of this class
     * 
     * @param ctx
     *            - AppContext instance object that references default
     *            webCenter application context
     */
    public EventHandlerMgr(AppContext ctx, String sourceActionUserID) {
        // Passing null for host makes the Host URL come from the source user's lookup or from the
        // site default.
        this(ctx, sourceActionUserID, null);
    }

    /**
     * Constructor that performs a partial initialization process of this class
     * 
     * @param ctx
     *            - AppContext instance object that references default
     *            webCenter application context.
     * @param sourceActionUserID
     *            - The ID of the User whose actions have caused the current
     *            event for which e-mail Notifications processing is being done
     *            by the Application.
     * @param host
     *            - The URL of the Application Server
     */
    public EventHandlerMgr(AppContext ctx, String sourceActionUserID, String host) {
        this.ctx = ctx;
        this.sourceActionUserID = sourceActionUserID;

        // Failures here are logged at WARNING and not rethrown, so construction always completes.
        // hostURL may then be null.
        try {
            initilizeHostURL(host);
        } catch (SQLException e) {
            logger.log(Level.WARNING, "EventHandlerMgr> SQLException was raised during the initialization of 'hostURL' property. Details: ", e);
        } catch (Exception e) {
            logger.log(Level.WARNING, "EventHandlerMgr> A general Exception was raised during the initialization of 'hostURL' property. Details: ", e);
        }
    }

    /**
     * Initializes the 'hostURL' value for this object instance.
     * 
     * @param host
     *            The 'Host URL' value. If this parameter is not NULL(i.e. - not
     *            passed as NULL), then this value will be used as the value for
     *            the current hostURL field. Otherwise, the value will be
     *            retrieved using internal logic of this class containing the
     *            code.
     * 
     *            Regarding the "internal logic": This internal logic may
     *            retrieve the Host URL from default Application preferences
     *            (defined for entire site) or by obtaining the value of the
     *            "Host URL" field from the User Profile.
     * 
     * @throws SQLException
     *             - if general error occured during JDBC implementation
     *             execution
     * @throws Exception
     *             - if general error occured during the method execution that
     *             does not belong to any of sub-types of the object Exception
     *             class
     */
    private void initilizeHostURL(String host) throws SQLException, Exception {

        if (host == null) {
            this.hostURL = AccessControlMgr.getInstance().getUserHostURL(this.sourceActionUserID);
        } else {
            this.hostURL = host;
        }

        // In the case that something failed during try to retreieve 'hostURL'
        // value (or the source User is SYSTEM):
        // use the one stored in the Application DB Properties for the Default
        // Profile for this Site
        if (!StringUtils.checkForValue(this.hostURL) || this.sourceActionUserID.equalsIgnoreCase("SYSTEM_000000001")) {
            if (sourceActionUserID.equalsIgnoreCase("SYSTEM_000000001")) {
                logger.log(Level.FINER, "EventHandlerMgr:initilizeHostURL > The 'event source User ID' was identified as SYSTEM. "
                        + "The app. will use site default value of 'Host URL' preference for processing of E-Mail notifications.");
            } else if (!StringUtils.checkForValue(this.hostURL)) {
                logger.log(Level.FINER, "EventHandlerMgr:initilizeHostURL > 'Host URL' value for the 'event source User ID' wasnt retreived. "
                        + "The app. will use site default value of 'Host URL' preference for processing of E-Mail notifications.");
            }

            ProfileDefault profileDef = getProfileDefault();

            if (profileDef == null) {
                logger.log(Level.FINER, "EventHandlerMgr:initilizeHostURL > Returned null ProfileDefault instance reference. "
                        + "Links will not be available within E-mail Notification messages.");

                // Without a default profile, hostURL keeps the value set above, which may be null
                // or empty. Callers of getHostURL must handle both.
                return;
            }

            this.hostURL = profileDef.getSiteHostURL();
        }
    }

    /**
     * Gets the value of the "Host URL" property for this object instance.
     * 
     * @return String value representing "Host URL" property value for this
     *         object instance
     */
    protected String getHostURL() {
        return this.hostURL;
    }

    /**
     * Gets the value of the "Source Action User ID" property for this object
     * instance. This is main identifier of the User within the app. for whom
     * the Notification is being processed.
     * 
     * @return String value representing "Source Action User ID" property value
     *         for this object instance
     */
    protected String getSourceActionUserID() {
        return this.sourceActionUserID;
    }

    /**
     * This method performs the logic good for all Project Events in regard of
     * Project Manager eligibility for e-mail Notifications notifications.
     * Verifies if Project Manager should be getting notifications on event with
     * specified internal reference code.
     * 
     * @param notifyAtValue
     *            The internal code value of the Event that is being analyzed
     *            for processing as potentially notifiable.
     * 
     * @return boolean representing does or does not the Project Manager User or
     *         User Group role is eligible for receiving notification on
     *         specified event.
     */
    public boolean isNotifyProjectManager(int notifyAtValue) {
        // Manager codes are 1, 3, 4 and 6. Across the three isNotify methods, 0 means involved
        // people only, 1 manager only, 2 members only, 3 manager and members, 4 manager and
        // involved people, 5 involved people and members, and 6 all three. Any other value,
        // including a negative one, enables none.
        return ((notifyAtValue == 1) || (notifyAtValue == 3) || (notifyAtValue == 4) || (notifyAtValue == 6)) ? true : false;
    }

    /**
     * This method performs the logic evaluating if the Users defined by unique
     * project role e-mail have to be notified about the project event whose
     * identifier code is passed as parameter to this method.
     * 
     * @param notifyAtValue
     *            The identifier code of the event
     * 
     * @return boolean representing does or does not the Project members that
     *         are defined by unique project role (e-mail address is passed) are
     *         eligible for receiving notification on specified event.
     */
    public boolean isNotifyInvolvedPeople(int notifyAtValue) {
        // Codes 0, 4, 5 and 6. See isNotifyProjectManager for how the codes combine.
        return ((notifyAtValue == 0) || (notifyAtValue == 4) || (notifyAtValue == 5) || (notifyAtValue == 6)) ? true : false;
    }

    /**
     * Gets the event-related data from appropriate table in the DB.
     * 
     * @param projectID
     *            Project ID
     * @param eventID
     *            Event ID
     * 
     * @return int reflecting an integer code that identifies the Event-related
     *         data that specifies e-mail notification is enabled for.
     * 
     * @throws SQLException
     *             SQLException
     * @throws Exception
     *             Exception
     */
    public int getProjectEvent(String projectID, String eventID) throws SQLException, Exception {
        ProjectWcEventMgrDB projMgrDB = new ProjectWcEventMgrDB();
        return projMgrDB.notifyAtProjectEvent(this.ctx, projectID, eventID);
    }

    /**
     * This method performs the logic based on which the Users assigned to the
     * Project as Members(Project User Members and Project Group Members(
     * excluding roles members that correspond to Project Roles defined by
     * unique email) can be determined as eligible or uneligible for receiving
     * Notification e-mails for a particular Event.
     * 
     * <p>
     * Event internal code is the parameter to this method.
     * 
     * @param notifyAtValue
     *            The internal code value of the Event that is being analyzed
     *            for processing as potentially notifiable.
     * @return boolean result indicating does or does not the Project Members
     *         have to be processed as potential Recipients for the current
     *         event.
     */
    public boolean isNotifyMembers(int notifyAtValue) {
        // Codes 2, 3, 5 and 6. See isNotifyProjectManager for how the codes combine.
        return ((notifyAtValue == 2) || (notifyAtValue == 3) || (notifyAtValue == 5) || (notifyAtValue == 6)) ? true : false;
    }

    /**
     * Obtains data about the Users who are Project Members using the
     * project.Identifier and DocVersionID and appends these Users data to the
     * Recipient list.
     * 
     * @param projectID
     *            ID of the Project for which its Members will be processed as
     *            potential recipients
     * @param docVersionID
     *            ID of the Document Version for which project Members data are
     *            retreieved for processing as Recipients for the current
     *            notification cycle
     * @param recipientList
     *            reference to the recipient list that keeps Users to whom an
     *            e-mail should be send about the Event
     * 
     */
    public void addPermittedMembersToRecipientList(String projectID, String docVersionID, RecipientList recipientList) {
        // Every exception is caught and logged at FINER. Recipients added before a failure stay in
        // recipientList, and the caller gets no signal. If either ID is empty, nothing is added.
        try {
            if (StringUtils.checkForValue(projectID) && StringUtils.checkForValue(docVersionID)) {
                String folderID = getFolderIDForDocVersion(this.ctx, projectID, docVersionID);

                // An empty folder ID is only logged. The call below then adds all project members
                // with no folder access filtering.
                if (!StringUtils.checkForValue(folderID)) {
                    this.logger.log(Level.FINER, "Folder ID is null for Document Version (ID = " + docVersionID
                            + ")...cannot filter Recipient Users by their access rights!");
                }

                addMembersToRecipientList(projectID, folderID, recipientList);
            } else {
                logger.log(Level.WARNING, " Document Version ID and/or Project ID is/are null...cannot process Recipient Users by their access rights!"
                        + " Will not add any Project Member recipients.");
            }

        } catch (Exception e) {
            logger.log(Level.FINER, "Error : cannot find Project Members recipient for ProjectID " + projectID);
        }
    }

    /**
     * Retrieves E-Mail contact information of specific Users and Groups(Users
     * that are members in it) that could be located by ID and appends these
     * Users data to the Recipient list.
     * 
     * @param userIDs
     *            Vector has reference to the IDs of the Users who have to
     *            receive the E-Mail Notification
     * @param groupExtIDs
     *            Vector has reference to the (External) IDs of the Groups all
     *            Users are Members in that have to be processed as Users to
     *            receive the E-Mail Notification
     * @param recipientList
     *            reference to the recipient list for the e-Mail Notification
     * 
     * @throws SQLException
     *             SQLException
     * @throws Exception
     *             Exception
     */
    public void addSpecificProjectMembersToRecipientList(Vector<String> userIDs, Vector<String> groupExtIDs, RecipientList recipientList)
            throws SQLException, Exception {

        // A null or empty userIDs skips the user part, but the group part still runs.
        if (!VectorUtils.isEmptyOrNull(userIDs)) {
            Hashtable<String, Vector<String>> userRecipientData = getUsersEmailsByLanguage(userIDs);
            if (userRecipientData != null) {
                recipientList.addSimpleRecipients(userRecipientData);
            }
        }

        String curGroupID = null;
        Group curGrp = null;

        if (!VectorUtils.isEmptyOrNull(groupExtIDs)) {
            GroupDB groupDB = new GroupDB();

            // Each assigned ID is handled on its own. De-duplication in getUsersEmailsByLanguage
            // works per call, so a user named both in userIDs and through a group is looked up in
            // each pass. Any merging is left to RecipientList. Groups are expanded with
            // onlyPMUsers false and no skip set.
            for (String anAssignedId : groupExtIDs) {
                curGroupID = anAssignedId;
                // Assigned IDs come either as a plain group ID or as "<groupId>_UA<userId>". For
                // "G1_UAU7" the split gives ["G1", "U7"], so only user U7 is added and group G1 is
                // never loaded. An ID with more than one "_UA" yields three or more parts and is
                // treated as a plain group, using the text before the first marker. A trailing
                // "_UA" leaves one part because split drops trailing empty strings.
                String[] actualIdParts = curGroupID.split("_UA");
                String groupId = actualIdParts[0];
                String assigneeUserId = null;
                if (actualIdParts.length == 2) {
                    assigneeUserId = actualIdParts[1];
                }

                if (StringUtils.checkForValue(assigneeUserId)) {

                    addSelectedMemberToRecipientList(assigneeUserId, recipientList);

                } else {
                    curGrp = new Group();
                    // A group that fails to load is skipped without logging. Plain groups and
                    // roles alike go to addGroupToRecipientList here, which reads group membership
                    // and does not follow role assignments.
                    if (groupDB.load(ctx, groupId, curGrp)) {
                        addGroupToRecipientList(curGrp, recipientList, false);
                    }
                }
            }

        }
    }

    /**
     * Retreieves Project Manager data(values of properties that are necessary
     * for e-mail Notification processing) and appends these data to the
     * Recipient list.
     * 
     * @param projectID
     *            ID of the Project of that its Manager has to be processed as
     *            receiver of the E-Mail Notification
     * @param recipientList
     *            reference to the list of Recipients for e-Mail Notifications
     * 
     * @throws SQLException
     *             SQLException
     * @throws Exception
     *             Exception
     */
    public void addPMToRecipientList(String projectID, RecipientList recipientList) throws SQLException, Exception {
        // A project that cannot be loaded is only logged, and no recipient is added.
        Project project = getProject(projectID);

        if (project == null) {
            logger.log(Level.FINER, "EventHandlerMgr::addPMToRecipientList> Caution! Project (with ID:" + projectID
                    + ") was not loaded from the DB. PM recipient info was not retrieved!");
            return;
        }

        boolean PMisGroup = project.isGroupPM();
        String PM_Id = project.getManagerID();

        // For a user PM, the result of getUserEmail is passed on unchanged. That is "" when the
        // user has no address and null when the user cannot be loaded. The null filtering of
        // getUsersEmailsByLanguage does not happen on this path.
        if (!PMisGroup) {
            String PMLanguage = getUserLanguage(PM_Id);
            String PMAddress = getUserEmail(PM_Id);
            recipientList.addSimpleRecipient(PMLanguage, PMAddress);
        } else {
            // A group PM is expanded with onlyPMUsers true and no skip sets. onlyPMUsers only
            // narrows plain group expansion. For a role, assigned user representatives are used
            // because bypassUserRepresentative is false.
            addGroupOrRoleAsRecipient(PM_Id, projectID, false, true, null, null, recipientList);
        }
    }

    /***************************** PROJECT MEMBERS PROCESSING METHODS *****************************/
    /**
     * Adds the Recipient Users specified by their unique identifiers, found in
     * parameter, to the list of Recipients for the E-Mail Notification
     * messages for a particular Event. Language preferences are used for
     * differentiation.
     * 
     * @param userIDs
     *            Vector object reference based on which additional E-Mail
     *            Notification Message Recipients will be populated to the final
     *            Recipient List for an Event.
     * @param recipientList
     *            reference to the list of Recipients details for e-Mail
     *            Notifications
     * 
     * @throws SQLException
     *             SQLException
     * @throws Exception
     *             Exception
     */
    public void addSelectedMembersToRecipientList(Vector<String> userIDs, RecipientList recipientList) throws SQLException, Exception {
        // userIDs must not be null because getUsersEmailsByLanguage reads its size. Duplicates are
        // removed only within this call.
        recipientList.addSimpleRecipients(getUsersEmailsByLanguage(userIDs));
    }

    /**
     * Adds a particular User, specified with unique identifier in the parameter
     * , to the set of recipients for e-mail Notification messages for a
     * particular E-Mail Notification processing cycle.
     * 
     * @param userID
     *            the unique identifier of the User for that e-mail Notification
     *            must be sent
     * @param recipientList
     *            reference to the recipient date set for the e-Mail
     *            Notification
     * 
     * @throws SQLException
     *             SQLException
     * @throws Exception
     *             Exception
     */
    public void addSelectedMemberToRecipientList(String userID, RecipientList recipientList) throws SQLException, Exception {
        Vector<String> dummyUserIDList = new Vector<String>(1);
        // The single ID is wrapped so it goes through the same language grouping. A null e-mail
        // result is skipped there, and an empty one is kept.
        dummyUserIDList.add(userID);
        recipientList.addSimpleRecipients(getUsersEmailsByLanguage(dummyUserIDList));
    }

    /*********************************** HELPER METHODS ***********************************/
    /**
     * This method returns data structure depicting mapping between User
     * Language code found in Application DB and an instance of Vector that has
     * references to Emails of Users who use exactly this language(for which
     * user has set up specific language preferences)
     * 
     * @param userIDs
     *            Vector with IDs of Users for which language and email info
     *            have to be retrieved and used to formate the proper structure
     *            depicting mapping. References to String objects in this
     *            Vector.
     * 
     * @return reference to instance of Hashtable class that is used to
     *         represents the mapping relationship between User Language code
     *         and the corresponding Vector instance that in turn accommodates
     *         references to e-mail addresses of Users with this specific
     *         language code set up in their user Profiles.
     * 
     * @throws SQLException
     *             - if general error occured during JDBC implementation
     *             execution
     * @throws Exception
     *             - if general error occured during the method execution that
     *             does not belong to any of sub-types of the object Exception
     *             class
     */
    protected Hashtable<String, Vector<String>> getUsersEmailsByLanguage(Vector<String> userIDs) throws SQLException, Exception {
        // E-mail addresses are grouped by each user's language code. Example: IDs [u1, u2, u1],
        // with u1 in "en" and u2 in "de", give {"en": [e1], "de": [e2]}. The repeated u1 is looked
        // up only once. userIDs must not be null.
        Hashtable<String, Vector<String>> langUsersList = new Hashtable<String, Vector<String>>();
        Vector<String> userEmailList = new Vector<String>(5, 5);

        String curUserID = null;
        String curUserEmail = null;
        String curUserLang = null;

        ArrayList<String> processedUsers = new ArrayList<String>(userIDs.size());

        for (Iterator<String> userIDIter = userIDs.iterator(); userIDIter.hasNext();) {
            curUserID = userIDIter.next();

            // processedUsers keeps first-seen order. contains on an ArrayList makes each check
            // linear in the number of IDs already seen.
            if (!processedUsers.contains(curUserID)) {
                processedUsers.add(curUserID);

                curUserEmail = getUserEmail(curUserID);

                // Only a null e-mail, returned when the user cannot be loaded, is skipped. A user
                // without an address yields "" and is still added under its language.
                if (curUserEmail != null) {
                    curUserLang = getUserLanguage(curUserID);
                    // Hashtable rejects null keys, so a null language code from getUserLanguage
                    // would throw NullPointerException here.
                    userEmailList = langUsersList.get(curUserLang);

                    if (userEmailList == null) {
                        userEmailList = new Vector<String>(5, 5);
                        langUsersList.put(curUserLang, userEmailList);
                    }

                    userEmailList.addElement(curUserEmail);
                }
            }
        }

        return langUsersList;
    }

    /**
     * Gets the e-mail address & language of the User from the Application DB
     * for User with ID passed in parameter.
     * 
     * @param userID
     *            ID of the User whose e-mail address & language preference info
     *            will be returned by this method
     * 
     * @return Pair<String,String> instance with language code (LangCode) set as
     *         first value and User e-mail address data assigned as second value
     * 
     * @throws SQLException
     *             - if general error occured during JDBC implementation
     *             execution
     * @throws Exception
     *             - if general error occured during the method execution that
     *             does not belong to any of sub-types of the object Exception
     *             class
     */
    protected Pair<String, String> getUserEmailAndLanguage(String userID) throws SQLException, Exception {

        String email = null;
        String langCode = null;

        Pair<String, String> result = null;

        email = getUserEmail(userID);

        langCode = getUserLanguage(userID);

        // The result is null unless both the e-mail and the language are non-empty. A user with no
        // address or one that cannot be loaded never produces a Pair with an empty part.
        if (StringUtils.checkForValue(email) && StringUtils.checkForValue(langCode)) {
            result = new Pair<String, String>(langCode, email);
        }

        return result;
    }

    /**
     * Obtains data about the Users who are Project Members using the
     * project.Identifier and appends these Users data to the Recipient list.
     * 
     * @param projectID
     *            ID of the Project for which its Members will be processed as
     *            potential recipients of the notification messages
     * @param recipientList
     *            reference to the recipient list for the e-Mail Notification
     *            message
     * 
     * @throws SQLException
     *             SQLException
     * @throws Exception
     *             Exception
     */
    public void addMembersToRecipientList(String projectID, RecipientList recipientList) throws SQLException, Exception {
        // A null folder ID means all project members are added with no folder access filtering.
        addMembersToRecipientList(projectID, null, recipientList);
    }

    /**
     * Obtains data about the Users who are Project Members using the
     * project.Identifier and appends these Users data to the Recipient list.
     * 
     * Note: if Folder ID parameter is not passed as NULL value, then access
     * rights filtering(based on analysis of USER and GROUP PERMISSIONS) will be
     * applied to the Recipient Users and these Users will not be considered as
     * Recipients for the current notification cycle for a particular Document
     * Version for which Notification must be processed by the app.
     * 
     * @param projectID
     *            ID of the Project for which its Members will be processed as
     *            potential recipients
     * @param folderID
     *            ID of a Folder object that contains the Document that has been
     *            subject to the Action for which Notification must be
     *            processed. If parameter value is not NULL, then Recipients
     *            that have no "VIEW"(basic permission) to the Folder under that
     *            they are retrieved while processing User document releations
     *            will be excluded from the Recipients and will NOT be notifed
     *            about the Notifiable Action being performed on a particual
     *            Document Version.
     * @param recipientList
     *            reference to the recipient set that has to contain
     *            e-notification address related data
     * 
     * @throws SQLException
     *             SQLException
     * @throws Exception
     *             Exception
     */
    private void addMembersToRecipientList(String projectID, String folderID, RecipientList recipientList) throws SQLException, Exception {

        Vector<ProjectUserMember> userMemberList = new Vector<ProjectUserMember>();
        Vector<ProjectGroupMember> groupMemberList = new Vector<ProjectGroupMember>();

        Vector<User> userList = new Vector<User>();
        Vector<Group> groupList = new Vector<Group>();

        ProjectUserMemberMgrDB memberMgrDB = new ProjectUserMemberMgrDB();
        ProjectGroupMemberMgrDB groupMemberMgrDB = new ProjectGroupMemberMgrDB();

        // Set of IDs of Users that shoudn't be notified(restricted by Folder
        // Access Rights settings)
        Set<String> folderRestrictedUserIDs = new HashSet<String>();

        // Set of IDs of Group Members that shoudn't be notified(restricted by
        // Folder Access Rights settings)
        Set<String> folderRestrictedGroupIDs = new HashSet<String>();

        memberMgrDB.getProjectUserMembers(this.ctx, projectID, userMemberList, userList, null, false);
        groupMemberMgrDB.getProjectGroupMembers(this.ctx, projectID, groupMemberList, groupList, null, false);

        // Folder filtering runs only when folderID is non-empty. Restricted user IDs are collected
        // first so the same set can be passed to group and role expansion below. A direct member
        // without VIEW is therefore also skipped when reached through a group. Users reached only
        // through groups are not checked against the folder individually.
        if (StringUtils.checkForValue(folderID)) {
            if (!VectorUtils.isEmptyOrNull(userList)) {
                FolderUserPermissionMgrDB folderUPermMgrDB = new FolderUserPermissionMgrDB();
                Permission curUserEffectiveFolderPerm = null;

                for (User curUserMember : userList) {
                    curUserEffectiveFolderPerm = folderUPermMgrDB.analyzeEffectiveUserFolderPermission(this.ctx, projectID, folderID, curUserMember.getObjectID());

                    // A missing permission record counts the same as a record without VIEW.
                    if (curUserEffectiveFolderPerm == null || !curUserEffectiveFolderPerm.isView()) {
                        folderRestrictedUserIDs.add(curUserMember.getObjectID());
                    }
                }

                // userList is reassigned here. Only the direct user members left in it are added
                // further down.
                userList = CollectionUtils.removeElementsFromListByIDs(userList, folderRestrictedUserIDs);
            }

            // Group restrictions are computed only when both lists are non-empty. Otherwise
            // folderRestrictedGroupIDs stays empty and every group membership is expanded without
            // group-level filtering.
            if (!VectorUtils.isEmptyOrNull(groupList) && !VectorUtils.isEmptyOrNull(groupMemberList)) {
                FolderGroupPermission curGroupEffectiveFolderPerm = null;
                FolderGroupPermissionMgrDB folderGPermMgrDB = new FolderGroupPermissionMgrDB();

                // This collects the role IDs of the group memberships and removes any group whose
                // ID matches one, so only the remaining groups are checked for folder permission.
                // Memberships bound to a role are also skipped in the final loop below.
                Set<String> roleGroupIDs = new HashSet<String>(groupList.size());

                for (ProjectGroupMember curPUG : groupMemberList) {
                    if (StringUtils.checkForValue(curPUG.getRoleID())) {
                        roleGroupIDs.add(curPUG.getRoleID());
                    }
                }

                groupList = CollectionUtils.removeElementsFromListByIDs(groupList, roleGroupIDs);

                for (Group curGroupMember : groupList) {
                    curGroupEffectiveFolderPerm = folderGPermMgrDB.findFolderGroupPermission(this.ctx, curGroupMember.getObjectID(), folderID);

                    // A group is restricted when no record is found, the record did not load, or
                    // it lacks VIEW. The restriction takes effect only through the groupIDsToSkip
                    // check at the start of addGroupOrRoleAsRecipient.
                    if (curGroupEffectiveFolderPerm == null || !curGroupEffectiveFolderPerm.isLoaded() || !curGroupEffectiveFolderPerm.getPerm().isView()) {
                        folderRestrictedGroupIDs.add(curGroupMember.getObjectID());
                    }
                }
            }
        }

        if (!VectorUtils.isEmptyOrNull(userList)) {
            Vector<String> uniqueProjectUserMemberUserIDs = User.getUserIDsFromVector(userList);
            addSelectedMembersToRecipientList(uniqueProjectUserMemberUserIDs, recipientList);
        }

        if (!VectorUtils.isEmptyOrNull(groupMemberList)) {
            for (ProjectGroupMember groupMember : groupMemberList) {
                // Memberships that carry a role ID are not added here. Only plain group
                // memberships are expanded, with bypassUserRepresentative and onlyPMUsers both
                // false.
                if (!StringUtils.checkForValue(groupMember.getRoleID())) {
                    addGroupOrRoleAsRecipient(groupMember.getGroupMemberID(), projectID, false, false, folderRestrictedUserIDs, folderRestrictedGroupIDs,
                            recipientList);
                }
            }
        }

        // This tests the lists as loaded, not the folder-filtered ones, so the message is logged
        // only when the project has no members at all.
        if (VectorUtils.isEmptyOrNull(userMemberList) && VectorUtils.isEmptyOrNull(groupMemberList)) {
            logger.log(Level.FINER, "EventHandlerMgr:addMembersToRecipientList > No members found for project - ID:" + projectID);
        }

    }

    /**
     * Finds the ID of the Folder that holds the given Document Version within
     * the Project; returns null if it could not be determined.
     */
    protected String getFolderIDForDocVersion(AppContext ctx, String projectID, String docVersionID) {
        String folderID = null;

        // Any exception is logged at FINER and yields null. The caller then adds members without
        // folder filtering.
        try {
            ProjectDocDB projDocDB = new ProjectDocDB();
            ProjectDoc projectDoc = new ProjectDoc();

            projDocDB.loadByProjectIdAndVersionId(ctx, projectID, docVersionID, projectDoc, true);

            if (projectDoc != null) {
                folderID = projectDoc.getFolderID();
            }

            return folderID;
        } catch (Exception e) {
            logger.log(Level.FINER, "Error : cannot find folder for a projectID " + projectID + " and docVersionID " + docVersionID);
        }

        return null;
    }

    /**
     * Checks the nature of the group specified by its ID. If it is a
     * projectRole, then a list of Users currently assigned to it will be
     * retreieved. For all Users in the group data with the corresponding e-mail
     * user address and their language codes will be added to the recipientList
     * as potential Notification recipients. If the Group is not a Project Role,
     * then additionally, checks if group should be notified
     * 
     * @param groupID
     *            id of the group of contacts that will have its members
     *            retrieved, an appended to the recipientList
     * @param parentProjectID
     *            the unique identifier of a Project for which Notification
     *            recipients are being populated. Parameter must have non-null
     *            value.
     * @param bypassUserRepresentative
     *            flag indicating if a Project User specified by its ID,
     *            representing a particlar Role, assigned to that role should
     *            receive notification in the stead of it(become the Recipient
     *            of Notification for the Role) or notification must be sent to
     *            all Members of that Role (i.e. - via e-mail groups if such
     *            exist). Value TRUE means the User representative is bypassed
     *            and the assigned Group is processed instead.
     * @param recipientList
     *            reference to the final list of notification messages
     *            recipients
     * @throws Exception
     *             - if general error occured during the method execution that
     *             does not belong to any of sub-types of the object Exception
     *             class
     */
    public void addGroupOrRoleAsRecipient(String groupID, String parentProjectID, boolean bypassUserRepresentative, RecipientList recipientList) throws Exception {
        // This form uses onlyPMUsers false and no folder restrictions.
        addGroupOrRoleAsRecipient(groupID, parentProjectID, bypassUserRepresentative, false, null, null, recipientList);
    }

    /**
     * Checks the nature of the group specified by its ID. If it is a
     * projectRole, then a list of Users currently assigned to it will be
     * retreieved. For all Users in the group data with the corresponding e-mail
     * user address and their language codes will be added to the recipientList
     * as potential Notification recipients. If the Group is not a Project Role,
     * then additionally, checks if group should be notified
     * 
     * @param groupID
     *            id of the group of contacts that will have its members
     *            retrieved, an appended to the recipientList
     * @param parentProjectID
     *            the unique identifier of a Project for which Notification
     *            recipients are being populated. Parameter must have non-null
     *            value.
     * @param bypassUserRepresentative
     *            flag indicating if a Project User specified by its ID,
     *            representing a particlar Role, assigned to that role should
     *            receive notification in the stead of it(become the Recipient
     *            of Notification for the Role) or notification must be sent to
     *            all Members of that Role (i.e. - via e-mail groups if such
     *            exist). Value TRUE means the User representative is bypassed
     *            and the assigned Group is processed instead.
     * @param onlyPMUsers
     *            the flag reflecting the fact that only specific project
     *            manager users should be processed as Potential recipients in
     *            the Group/Role Members list
     * @param userIDsToSkip
     *            the Set of User IDs that shoudn't be notified(restricted by
     *            Folder Access Rights settings)
     * @param groupIDsToSkip
     *            the Set of Group/Role IDs that shoudn't be notified(restricted
     *            by Folder Access Rights settings)
     * @param recipientList
     *            reference to the final list of notification messages
     *            recipients
     * @throws Exception
     *             - if general error occured during the method execution that
     *             does not belong to any of sub-types of the object Exception
     *             class
     */
    public void addGroupOrRoleAsRecipient(String groupID, String parentProjectID, boolean bypassUserRepresentative, boolean onlyPMUsers,
            Set<String> userIDsToSkip, Set<String> groupIDsToSkip, RecipientList recipientList) throws Exception {

        // This check comes before any DB access. A skipped group therefore contributes nothing: no
        // members, no group e-mail address, and no users or groups assigned to it as a role.
        if (groupIDsToSkip != null && groupIDsToSkip.contains(groupID)) {
            return;
        }

        GroupDB groupDB = new GroupDB();

        Group targetGroup = new Group();
        Vector<String> assignedProjUserIDs = new Vector<String>();

        if (groupDB.load(this.ctx, groupID, targetGroup)) {

            if (!targetGroup.isRole()) {
                addGroupToRecipientList(targetGroup, recipientList, onlyPMUsers, userIDsToSkip);
            } else {

                ProjectUserMemberMgrDB projUserMemberMgrDB = new ProjectUserMemberMgrDB();
                ProjectGroupMemberMgrDB projGroupMemberMgrDB = new ProjectGroupMemberMgrDB();

                // For a role, the recipients are the project users assigned to it plus the groups
                // assigned to it in this project. The role group's own membership is not read.
                // onlyPMUsers does not filter these directly assigned users.
                projUserMemberMgrDB.getProjectUserIDsAssignedToRole(this.ctx, parentProjectID, targetGroup.getObjectID(), assignedProjUserIDs);

                if (!VectorUtils.isEmptyOrNull(assignedProjUserIDs)) {

                    // Folder-restricted users are removed before lookup. removeAll drops every
                    // occurrence of a matching ID.
                    if (userIDsToSkip != null) {
                        assignedProjUserIDs.removeAll(userIDsToSkip);
                    }

                    addSelectedMembersToRecipientList(assignedProjUserIDs, recipientList);
                }

                Vector<String> assignedProjGroupIDs = new Vector<String>();
                projGroupMemberMgrDB.getProjectGroupIDsAssignedToRole(this.ctx, parentProjectID, targetGroup.getObjectID(), assignedProjGroupIDs);

                for (String memberGroupId : assignedProjGroupIDs) {
                    String groupId = "";
                    String assigneeUserId = null;
                    // This is the same "<groupId>_UA<userId>" split as in
                    // addSpecificProjectMembersToRecipientList. groupId is always the text before
                    // the first marker, and assigneeUserId is set only when there are exactly two
                    // parts.
                    String[] actualIdParts = memberGroupId.split("_UA");
                    groupId = actualIdParts[0];
                    if (actualIdParts.length == 2) {
                        assigneeUserId = actualIdParts[1];
                    }

                    // An assigned user stands in for the group only when bypassUserRepresentative
                    // is false. When it is true, the group part is processed through recursion
                    // even if an assignee is present. The single assignee is not passed through
                    // the onlyPMUsers filter.
                    if (StringUtils.checkForValue(assigneeUserId) && !bypassUserRepresentative) {

                        if (userIDsToSkip != null && userIDsToSkip.contains(assigneeUserId)) {
                            continue;
                        }

                        addSelectedMemberToRecipientList(assigneeUserId, recipientList);
                    } else {
                        // The recursion may reach another role group, which expands again. No set
                        // of visited groups is kept, so termination relies on role-to-group
                        // assignments never leading back to a group already being expanded.
                        // groupIDsToSkip is checked only on entry.
                        addGroupOrRoleAsRecipient(groupId, parentProjectID, bypassUserRepresentative, onlyPMUsers, userIDsToSkip, groupIDsToSkip, recipientList);
                    }
                }
            }
        } else {
            logger.log(Level.WARNING, "Could not find a group for id: " + groupID);
        }
    }

    /**
     * Obtains data about the Group Users and appends them to Recipient list for
     * e-mail Notification messages.
     * 
     * @param targetGroup
     *            reference to the Group instance from which Recipients will be
     *            populated
     * @param recipientList
     *            reference to the recipient list for the e-Mail Notification
     *            message
     * @param onlyPMUsers
     *            the flag reflecting the fact that only specific project
     *            manager users should be processed as Potential recipients in
     *            the Group/Role Members list
     * 
     * @throws SQLException
     *             SQLException
     * @throws Exception
     *             Exception
     */
    public void addGroupToRecipientList(Group targetGroup, RecipientList recipientList, boolean onlyPMUsers) throws SQLException, Exception {
        // This form skips no users.
        addGroupToRecipientList(targetGroup, recipientList, onlyPMUsers, null);
    }

    /**
     * Obtains data about the Group Users and appends them to Recipient list for
     * e-mail Notification messages.
     * 
     * @param targetGroup
     *            reference to the Group instance from which Recipients will be
     *            populated
     * @param recipientList
     *            reference to the recipient list for the e-Mail Notification
     *            message
     * @param onlyPMUsers
     *            the flag reflecting the fact that only specific project
     *            manager users should be processed as Potential recipients in
     *            the Group/Role Members list
     * @param userIDsToSkip
     *            the Set of User IDs that shoudn't be notified(restricted by
     *            Folder Access Rights settings)
     * 
     * @throws SQLException
     *             SQLException
     * @throws Exception
     *             Exception
     */
    public void addGroupToRecipientList(Group targetGroup, RecipientList recipientList, boolean onlyPMUsers, Set<String> userIDsToSkip) throws SQLException,
            Exception {

        GroupMgrDB groupMgrDB = new GroupMgrDB();
        Vector<String> userMemberIDs = new Vector<String>();

        // A group with notification turned off adds nothing: neither its own address nor its
        // members.
        if (targetGroup.getDoNotifyGroup()) {

            // Group receives e-mails (as specific & single Recipient)
            // using a particular address
            if (StringUtils.checkForValue(targetGroup.getGroupEmail())) {
                String groupEmailLang;

                // Only null falls back to the default. An empty language string is used as it is.
                if (targetGroup.getGroupEmailLang() != null) {
                    groupEmailLang = targetGroup.getGroupEmailLang();
                } else {
                    groupEmailLang = getDefaultProfileLanguage();
                }

                recipientList.addSimpleRecipient(groupEmailLang, targetGroup.getGroupEmail());
            } else {// Group does not receive e-mails directly(as e-mail
                    // Group), instead - each its Member receives own individual
                    // e-mails

                Vector<String> tempGroupIDList = new Vector<String>();
                tempGroupIDList.add(targetGroup.getObjectID());

                groupMgrDB.loadUserMemberIDsForGroupsList(this.ctx, tempGroupIDList, userMemberIDs, true);

                // Skipped users are removed before the project manager filter, so that filter
                // loads only the remaining IDs.
                if (!VectorUtils.isEmptyOrNull(userMemberIDs) && userIDsToSkip != null) {
                    userMemberIDs.removeAll(userIDsToSkip);
                }

                if (onlyPMUsers && !VectorUtils.isEmptyOrNull(userMemberIDs)) {
                    UserDB userDB = new UserDB();
                    Vector<User> projMgrUsrs = new Vector<User>();
                    userDB.loadProjectManagersForUserIDList(this.ctx, userMemberIDs, projMgrUsrs);

                    // The member list is replaced with the IDs of the members loaded as project
                    // managers. If none qualify, the list is empty and nothing is added below.
                    userMemberIDs = CollectionUtils.extractIDs(projMgrUsrs);
                }

                if (!VectorUtils.isEmptyOrNull(userMemberIDs)) {
                    addSelectedMembersToRecipientList(userMemberIDs, recipientList);
                }
            }
        }
    }

    /*************************************** HELPER METHODS ***************************************/
    /**
     * Obtains the names of the Project Manager(Group Or User) and e-mail
     * address(in case Manager is a USER).
     * 
     * @param project
     *            - instance of the Project for that names are obtained
     * 
     * @return a Hashtable with Project Manager property values:
     *         "type"(User Or Group)
     *         "name"(the name of the User or Group - depending on its type)
     *         "email"(User e-mail), or null if the name could not be obtained
     * 
     * @throws SQLException
     *             - if general error occured during JDBC implementation
     *             execution
     * @throws Exception
     *             - if general error occured during the method execution that
     *             does not belong to any of sub-types of the object Exception
     *             class
     */
    protected Hashtable<String, String> getProjectManagerNameAndEmail(Project project) throws SQLException, Exception {
        Hashtable<String, String> result = new Hashtable<String, String>();

        // For a group PM the name is upper-cased. The result holds "name" and "type" but never
        // "email".
        if (project.isGroupPM()) {
            // project manager is a GROUP
            String groupName = getGroupName(project.getManagerID());

            if (StringUtils.checkForValue(groupName)) {
                result.put("name", groupName.toUpperCase());
                result.put("type", "group");
            } else {
                // getGroupName returns "" for both a missing group and an unnamed one, so either
                // case gives null.
                result = null;
            }

        } else {
            // project manager is a USER
            String name = getUserName(project.getManagerID());
            String email = getUserEmail(project.getManagerID());

            // getUserName returns "" when the user cannot be loaded or has no last name. Such a PM
            // gives null even when an e-mail exists. "email" is present only when it is non-empty.
            if (StringUtils.checkForValue(name)) {
                result.put("name", name);

                if (StringUtils.checkForValue(email)) {
                    result.put("email", email);
                }

                result.put("type", "user");
            } else {
                result = null;
            }
        }

        return result;
    }

    /**
     * Retrieves data about the Project Customer and Location.
     * 
     * @param project
     *            - Project instance, customer information about which has to be
     *            retrieved
     * 
     * @return String representing data about Project Customer with Location
     *         appended to it.
     * 
     * @throws SQLException
     *             - if general error occured during JDBC implementation
     *             execution
     * @throws Exception
     *             - if general error occured during the method execution that
     *             does not belong to any of sub-types of the object Exception
     *             class
     */
    protected String getProjectCustomerName(Project project) throws SQLException, Exception {
        String returnName = null;
        Company company = new Company();
        Location location = new Location();

        // A missing customer ID gives null. A missing or deleted company also gives null, even
        // when the location is valid.
        if (StringUtils.checkForValue(project.getCustomerID())) {
            CompanyDB companyDB = new CompanyDB();

            if (!companyDB.load(this.ctx, project.getCustomerID(), company) || company.isDeleted()) {
                return null;
            }

            returnName = company.getLegalName();

            LocationDB locationDB = new LocationDB();

            // The location suffix is optional. "Legal Name" becomes "Legal Name@Site A" only when
            // the location loads, is not deleted and has a name.
            if (locationDB.load(this.ctx, project.getLocationID(), location) && !location.isDeleted() && StringUtils.checkForValue(location.getName())) {
                returnName += "@" + location.getName();
            }
        }

        return returnName;
    }

    /**
     * Reads the language code of the User language preference from User's
     * Profile and returns it. Note: retreieval is done from the Database.
     * 
     * @param UserID
     *            (String) ID of user whose language is being retrieved
     * 
     * @return String value with language code for normal user language
     *         preferences(or default value specified in Site Default Profile if
     *         profile has no language specified, or User Profile does not
     *         exist at all).
     * 
     * @throws SQLException
     *             - if general error occured during JDBC implementation
     *             execution
     * @throws Exception
     *             - if general error occured during the method execution that
     *             does not belong to any of sub-types of the object Exception
     *             class
     */
    protected String getUserLanguage(String UserID) throws SQLException, Exception {
        UserDB userDB = new UserDB();
        UserProfile profile = new UserProfile();

        // Both a missing profile and a profile without "WC_LANGUAGE" fall back to the site default
        // language.
        if (userDB.loadUserProfile(this.ctx, UserID, profile)) {
            String lang = profile.getValue("WC_LANGUAGE");

            // Only null falls back to the default. An empty value is returned as it is.
            if (lang == null) {
                return getDefaultProfileLanguage();
            }

            return lang;
        } else {
            logger.log(Level.FINER, "EventHandlerMgr::GetUserLanguage > Could not load User's Profile (For User with ID: " + UserID
                    + "). Using the Profile Default value.");

            return getDefaultProfileLanguage();
        }
    }

    /**
     * returns the e-mail address for the specified user.
     * 
     * @param UserID
     *            (String) ID of user whose e-mail is being retrieved
     * 
     * @return String value with e-mail address, an empty String if the User has
     *         no e-mail, or null if the User could not be loaded
     * 
     * @throws SQLException
     *             - if general error occured during JDBC implementation
     *             execution
     * @throws Exception
     *             - if general error occured during the method execution that
     *             does not belong to any of sub-types of the object Exception
     *             class
     */
    protected String getUserEmail(String UserID) throws SQLException, Exception {
        // There are three outcomes that callers tell apart: null when the user cannot be loaded,
        // "" when the user has no address, and otherwise the address.
        String userEmail = "";
        UserDB userDB = new UserDB();
        User user = new User();

        if (userDB.load(this.ctx, UserID, user)) {
            userEmail = user.getEmail();

            if (!StringUtils.checkForValue(userEmail)) {
                return "";
            }
            return userEmail;
        } else {
            logger.log(Level.FINER, "EventHandlerMgr::GetUserEmail > Could not load User with ID: " + UserID + ". No e-mail value can be used.");

            return null;
        }

    }

    /**
     * This method returns the proper value of Profile Default internal
     * attribute(language). Method checks the DB to define the valid
     * configuration of the Default Profile. If none, then "en" is used.
     * 
     * @return String value with profile default language code value.
     * 
     * @throws SQLException
     *             - if general error occured during JDBC implementation
     *             execution
     * @throws Exception
     *             - if general error occured during the method execution that
     *             does not belong to any of sub-types of the object Exception
     *             class
     */
    protected String getDefaultProfileLanguage() throws SQLException, Exception {
        ProfileDefault object = new ProfileDefault();
        ProfileDefaultDB profileDefDB = new ProfileDefaultDB();

        // "en" is used only when no default profile loads. A loaded profile's language is returned
        // as stored, with no fallback.
        if (profileDefDB.load(this.ctx, object)) {
            return object.getProfileLanguage();
        } else
            return "en";
    }

    /**
     * This method returns the proper value of the first instance of Profile
     * Default metadata(Db table row)
     * 
     * @return instance of ProfileDefault class that have metadata about Site
     *         Default Profile configuration
     * 
     * @throws SQLException
     *             - if general error occured during JDBC implementation
     *             execution
     * @throws Exception
     *             - if general error occured during the method execution that
     *             does not belong to any of sub-types of the object Exception
     *             class
     */
    protected ProfileDefault getProfileDefault() throws SQLException, Exception {
        ProfileDefault object = new ProfileDefault();
        ProfileDefaultDB profileDefDB = new ProfileDefaultDB();

        // This returns null when nothing loads. initilizeHostURL relies on that to keep its
        // earlier value.
        if (profileDefDB.load(this.ctx, object)) {
            return object;

        } else {
            logger.log(Level.FINER, "EventHandlerMgr::getProfileDefault > Could not load Profile Default object from the DB.");

            return null;
        }
    }

    /**
     * Loads the Project object from DB by id.
     * 
     * @param projectID
     *            ID of the project instance to be loaded in memory from the DB.
     * 
     * @return Project reference or null - depending on the success of the
     *         Project DB data retrieve.
     * 
     * @throws NamingException
     *             NamingException
     * @throws Exception
     *             Exception
     */
    protected Project getProject(String projectID) throws NamingException, Exception {
        ProjectDB projDB = new ProjectDB();
        Project project = new Project();

        // This returns null when the project does not load, and callers must check for it.
        if (projDB.load(ctx, projectID, project)) {
            return project;
        }

        logger.log(Level.FINER, "EventHandler::getProject> Cannot load Project (with ID " + projectID + ")");

        return null;
    }

    /**
     * Gets the project status instance by unique identifier.
     * 
     * @param projStatusID
     *            ID of the project statu instance to be loaded in memory from
     *            the DB.
     * 
     * @return Status reference or null - depending on the success of the Status
     *         DB data retrieve.
     * 
     * @throws SQLException
     *             SQLException
     * @throws Exception
     *             Exception
     */
    protected CustomProjectStatus getProjectStatus(String projStatusID) throws SQLException, Exception {
        ProjectStatusesDB projStatusDB = new ProjectStatusesDB();
        CustomProjectStatus projStatus = new CustomProjectStatus();

        // A status marked deleted is treated the same as one not found.
        if (projStatusDB.load(this.ctx, projStatusID, projStatus) && !projStatus.isDeleted()) {
            return projStatus;
        }

        logger.log(Level.FINER, "EventHandler::getProjectStatus> Cannot load Project Status (with ID " + projStatusID + ")");

        return null;
    }

    /**
     * This method returns the name-attribute value of the Group instance with
     * ID passed in method signature. Therefore, method creates an instance of
     * GroupDB class, loads data from the DB and returns extracted "name"
     * property value or empty string if info couldn't be retrieved.
     * 
     * @param groupID
     *            ID of the group for which group name has to be obtained
     * 
     * @return String value with group name
     * 
     * @throws SQLException
     *             - if general error occured during JDBC implementation
     *             execution
     * @throws Exception
     *             - if general error occured during the method execution that
     *             does not belong to any of sub-types of the object Exception
     *             class
     */
    protected String getGroupName(String groupID) throws SQLException, Exception {
        GroupDB groupDB = new GroupDB();
        Group group = new Group();

        // A missing group and an unnamed group both give "", never null.
        if (groupDB.load(ctx, groupID, group)) {
            String groupName = group.getName();

            if (StringUtils.checkForValue(groupName)) {
                return groupName;
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * Gets the username of the User with ID passed in parameter.
     * 
     * @param userID
     *            ID of the User for whom his username is being returned
     * 
     * @return String value representing the user name or empty string if Name
     *         could not be obtained for the user with specified ID.
     * 
     * @throws SQLException
     *             - if general error occured during JDBC implementation
     *             execution
     * @throws Exception
     *             - if general error occured during the method execution that
     *             does not belong to any of sub-types of the object Exception
     *             class
     */
    protected String getUserName(String userID) throws SQLException, Exception {
        UserDB userDB = new UserDB();
        User user = new User();

        if (userDB.load(this.ctx, userID, user)) {
            // The name format and the empty-result rule come from getFormattedUserName.
            return getFormattedUserName(user.getFirstName(), user.getLastName(), user.getName());
        }

        return "";
    }

    /**
     * This method reads the values of User First Name, Last Name and name(as
     * User-Name) and returns formated String containing last, first name with
     * user name in brackets. If last name is absent, than an empty String(i.e.
     * - "") is returned.
     * 
     * @param firstName
     *            The First Name of the User
     * @param lastName
     *            The Last Name of the User
     * @param userName
     *            The (system) User Name
     * 
     * @return formated String containing the User name value.
     */
    protected String getFormattedUserName(String firstName, String lastName, String userName) {
        StringBuffer formattedName = new StringBuffer();

        // A last name is required. Without one, the result is "" whatever the first name and user
        // name are. Examples: ("Ann", "Lee", "alee") gives "Lee, Ann (alee)", ("", "Lee", "alee")
        // gives "Lee (alee)", and ("Ann", null, "alee") gives "".
        if (StringUtils.checkForValue(lastName)) {
            formattedName.append(lastName);

            if (StringUtils.checkForValue(firstName)) {
                formattedName.append(", ").append(firstName);
            }

            // StringBuffer appends a null userName as the text "null", giving "Lee (null)".
            formattedName.append(" (").append(userName).append(")");
        }

        return formattedName.toString();
    }
}
