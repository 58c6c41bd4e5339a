package com.dorviza.webcenter.mail;

import com.dorviza.util.StringUtils;
import com.dorviza.wcr.sso.mgmt.SSOManagerBean;
import com.dorviza.webcenter.async.AsyncHelper;
import com.dorviza.webcenter.delegation.DelegationTMBean;
import com.dorviza.webcenter.exceptions.NotificationDispatchmentException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.mail.info.NotificationProjectInfo;
import com.dorviza.webcenter.mail.xml.NotificationXMLUtil;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.ApprovalBean;
import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.root.CompanyTMBean;
import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.root.DocTask;
import com.dorviza.webcenter.src.root.DocTaskMgrTMBean;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfoDB;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupTMBean;
import com.dorviza.webcenter.src.root.Location;
import com.dorviza.webcenter.src.root.LocationTMBean;
import com.dorviza.webcenter.src.root.ProfileDefault;
import com.dorviza.webcenter.src.root.ProfileDefaultDB;
import com.dorviza.webcenter.src.root.ProfileDefaultTMBean;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectStatusesDB;
import com.dorviza.webcenter.src.root.ProjectTMBean;
import com.dorviza.webcenter.src.root.ProjectWcTaskMgrDB;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.root.UserProfile;
import com.dorviza.webcenter.src.root.UserProfileDB;
import com.dorviza.webcenter.src.root.UserTMBean;
import com.dorviza.webcenter.src.root.UserToDo;
import com.dorviza.webcenter.src.root.UserToDoMgrDB;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.DependsOn;
import jakarta.ejb.EJB;
import jakarta.ejb.EJBException;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Lock;
import jakarta.ejb.LockType;
import jakarta.ejb.Schedule;
import jakarta.ejb.Singleton;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import org.apache.commons.collections.LRUMap;

/** The bean manages the OverDue Due Date-related notifications.
 * It runs on a schedule, finds Document Approvals and Tasks that are overdue and sends out Due Date Passed notifications to their relevant related people.
 */

@Singleton
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
@DependsOn("ProjectCenterBean")
public class DueDateNotificationBean {
    
    private static Logger logger = LogMgr.getLogger(DueDateNotificationBean.class);
    
    /** Utility object for creating ejb context/connections and cleaning them after use*/
    private EjbSetup _setupUtil = new EjbSetup();
    
    
    /* Object properties */
    
    private String hostURL = null;
    
    private boolean sendReminders = false;
    private boolean resendReminders = false;
    /**
     * Left is the number of days, right the number of seconds; both are subtracted when the resend
     * border is computed.
     */
    private Pair<Integer, Integer> resendInterval; // Pair(Days, Seconds)
    private short taskReminderType;
    
    
    private Map<String, Project> projectsCache;
    private Map<String, CustomProjectStatus> projectStatusesCache;
    private Map<String, User> usersCache;
    private Map<String, Group> groupsCache;
    private Map<String, DocVersion> docVersionsCache;
    private Map<String, Document> documentsCache;
    private Map<String, DocTask> docViewTasksCache;
    private Map<String, DocVersionApprovalInfo> docVersionApprovalInfosCache;
    private Map<String, Company> companysCache;
    private Map<String, Location> locationsCache;
    private Map<String, UserProfile> userProfileCache;
    
    
    /* Session Beans */
    
    private ProfileDefault defaults = new ProfileDefault();
    
    @EJB
    private ProfileDefaultTMBean profileDefBean = null;
    @EJB
    private UserTMBean _userTM = null;
    @EJB
    private GroupTMBean _groupTM = null;
    @EJB
    private ProjectTMBean _projectTM = null;
    @EJB
    private ApprovalBean _approvalEJB = null;
    @EJB
    private DocumentMgrTMBean _documentMgrTM = null;
    @EJB
    private DocTaskMgrTMBean _docTaskMgrTM = null;
    @EJB
    private CompanyTMBean _companyTM = null;
    @EJB
    private LocationTMBean _locationTM = null;
    @EJB
    private MailNotificationBean _mailNotification = null;
    @EJB
    private DelegationTMBean _delegationBean;
    @EJB	// Reference to Single Sign-On Manager Stateless Session Bean
    private SSOManagerBean ssoMgrBean;
    
    
    /** Set while a scheduled run is in progress. */
    final AtomicBoolean isBusy = new AtomicBoolean(false);
    /** Signal that shutdown is in progress. */
    private volatile boolean gotShutdownSignal = false;
    
    /** Hook used to receive the shutdown signal. */
    private final AsyncHelper.ProvidesShutdown shutdownHook;
    
    
    /////////////////////////////////////////////////
    // CALLBACK METHODS
    /////////////////////////////////////////////////
    
    /** Default constuctor. Adds shutdown listener and creates the caches.
     */
    public DueDateNotificationBean() {
    	// These defaults are used until loadSettings succeeds for the first time.
    	OverDueConfigration defaults = new OverDueConfigration();
    	
    	resendInterval = defaults.getAdminPrefResendReminderIntervalDays();
    	taskReminderType = defaults.getAdminPrefTaskDueDateReminderType();
    	
    	// Setup shutdown listener
    	shutdownHook = new AsyncHelper.ProvidesShutdown() {
    		@Override
    		public void shutDown() {
    			// Set on the helper's thread and read by the scheduled run; the field is volatile
    			// so the run sees the change between pages.
    			gotShutdownSignal = true;
    		}
    	};
    	
      	// Register ourselves
    	AsyncHelper.getHelper().addShutDownHookWeak(shutdownHook);
        
        // Create caches
    	
        projectsCache = new LRUMap(60);
        // Each cache is an LRUMap capped at 60 entries; past that, the least recently used entry
        // is dropped and later fetched again.
        projectStatusesCache = new LRUMap(60);
        usersCache = new LRUMap(60);
        groupsCache = new LRUMap(60);
        docVersionsCache = new LRUMap(60);
        documentsCache = new LRUMap(60);
        docViewTasksCache = new LRUMap(60);
        docVersionApprovalInfosCache = new LRUMap(60);
        companysCache = new LRUMap(60);
        locationsCache = new LRUMap(60);
        userProfileCache = new LRUMap(60);
    }
    
    
    /** Callback called when the container loads this Bean.
     * Can be used to perform standard ejb Bean initialisation logic.
     * Used here to setup the ejb envirenment.
     */
    @PostConstruct
    public void ejbCreate() throws CreateException {
        try {
            _setupUtil.setupEnvironment();
        } catch (Exception ex) {
            // Any setup failure stops the bean from being created.
            throw new CreateException("DueDateNotificationBean creation failed");
        }
    }
    
    
    ////////////////////////////////////////////////////////////////////
    // SENDING TIMED NOTIFIACTIONS - Task OverDue and Document Approvals OverDue
    ///////////////////////////////////////////////////////////////////
    
    /** Loads the overdue reminder settings. Returns false if they could not be loaded,
     * in which case the previous values are kept. */
    private boolean loadSettings() throws WebCenterRemoteException {
        OverDueConfigration config = new OverDueConfigration();
        // All five values are replaced together, and only when the load succeeds.
        if (profileDefBean.loadLocal(config)) {
            hostURL = config.getSiteHostURL();
            sendReminders = config.getAdminPrefSendReminder();
            resendReminders = config.getAdminPrefResendReminder();
            resendInterval = config.getAdminPrefResendReminderIntervalDays();
            taskReminderType = config.getAdminPrefTaskDueDateReminderType();
            return true;
        }
        return false;
    }
    
    /** Loads all Document Approvals which are overdue and sends out Due Date Passed notifications to all their approve-relevant users.
     * Loads each user's preffered language and creates the notification's content based on it.
     * Sends out only one e-mail per user that can contain info about multiple documents.
     * @param lastSentBefore if not null, approvals whose last reminder was sent before this moment are reminded again
     */
    private void processApprovalDueDateNotifications(Timestamp lastSentBefore) throws EJBException {
        
        /* Data access beans */
        UserToDoMgrDB userToDoMgrDB = new UserToDoMgrDB();
        DocVersionApprovalInfoDB dvaiDB = new DocVersionApprovalInfoDB();
        
        Date today = new Date();
        Timestamp currentTime = new Timestamp(today.getTime());
        
        try {			
            
            // Every exit, including a thrown exception, reaches releaseConnections in the finally
            // block below.
            _setupUtil.setupWebCenterContext();
            
            logger.log(Level.INFO, "Checking for Recently/Repeatedly Due Approvals...");
            int fetchSize = 2000;
            // Load all recently overdue unfinished approvals
            Set<String> setOfProcessedDocVersions = new HashSet<String>();
                      
            try {
                String lastProcessedUserId = null;
                List<UserToDo> overdueApprovalsForProcessing;
                // Pages of up to fetchSize rows, ordered by user ID, are read until one comes back
                // empty or shorter than fetchSize, or shutdown is signalled. currentTime and
                // lastSentBefore stay the same for every page of this run.
                do {
                    if (gotShutdownSignal) {
                        break;
                    }
                    overdueApprovalsForProcessing = new ArrayList<UserToDo>();
                    userToDoMgrDB.loadOngoingApprovalsByPassedDueDate(_setupUtil.getWebCenterContext(),
                            overdueApprovalsForProcessing,
                            currentTime,
                            lastSentBefore,
                            fetchSize,
                            lastProcessedUserId);
                    // An empty page ends the loop; with no processed IDs, the finally block marks
                    // nothing.
                    if (overdueApprovalsForProcessing.isEmpty()) {
                        break;
                    }
                    
                    /*   Groups the UserToDo items by their UserID and creates single notification e-mail per user that contains all the info he needs for each Approval.
                     * The List should already be ordered by UserID (database is asked to do that).     */
                    
                    int fromIndex = 0;
                    // Rows are expected in user-ID order, so each user's rows are contiguous and
                    // can be cut out as subList ranges.
                    String curUserID = overdueApprovalsForProcessing.get(0).getUserID();
                    boolean firstUserInList = true;
                    
                    for (int i = 1; i < overdueApprovalsForProcessing.size(); i++) {
                        
                        String nextUserID = overdueApprovalsForProcessing.get(i).getUserID();
                        
                        if (!nextUserID.equals(curUserID)) { // New User's homogeneous item set is starting! Process the previous set
                            
                            List<UserToDo> curUserUTDList = overdueApprovalsForProcessing.subList(fromIndex, i);
                            Collection<String> listOfProcessedDocVersIds = processApprovalDueDateNotificationsForSingleUser(curUserID, curUserUTDList);
                            setOfProcessedDocVersions.addAll(listOfProcessedDocVersIds);
                            // This becomes the point from which the next page is fetched.
                            lastProcessedUserId = curUserID; // register the last processed UserID for the next fetch iteration
                            
                            fromIndex = i;
                            curUserID = nextUserID;
                            
                            firstUserInList = false;
                            
                        }
                        
                    }
                    
                    //	Process the last homogeneous set
                    if (firstUserInList || overdueApprovalsForProcessing.size() < fetchSize) {
                        
                        // A full page can end in the middle of a user's rows, so the trailing
                        // group is sent here only when the page is short (the last page) or holds
                        // a single user. Otherwise the group is left for the next fetch, which
                        // gets lastProcessedUserId, at that point the user before the trailing
                        // group. Example with fetchSize 2000: a page of 1500 rows for user A and
                        // 500 for user B sends A only, and B is read again in the next page. A
                        // full page for one user is sent as it is, and lastProcessedUserId then
                        // names that user.
                        List<UserToDo> curUserUTDList = overdueApprovalsForProcessing.subList(fromIndex, overdueApprovalsForProcessing.size());
                        Collection<String> listOfProcessedDocVersIds = processApprovalDueDateNotificationsForSingleUser(curUserID, curUserUTDList);
                        setOfProcessedDocVersions.addAll(listOfProcessedDocVersIds);
                        lastProcessedUserId = curUserID;
                        
                    }
                } while (overdueApprovalsForProcessing.size() >= fetchSize);
            } finally {
                // This runs even when a page threw, so the documents of users mailed before the
                // failure are still marked. After a shutdown signal nothing collected in this run
                // is marked, and those items come up again in a later run.
                if (!gotShutdownSignal) {
                    dvaiDB.updateOverdueReminerSetItems(_setupUtil.getWebCenterContext(), setOfProcessedDocVersions);
                }
            }
            
            logger.log(Level.INFO, "Finished checking for Recently/Repeatedly Overdue Document Approvals.");
            
        } catch (SQLException e) {
            
            logger.log(Level.SEVERE, "processApprovalDueDateNotifications() > SQL Exception thrown.", e);
            
        } catch (Exception e) {
            
            logger.log(Level.SEVERE, "processApprovalDueDateNotifications() > Exception thrown.", e);
            
        } finally {
            _setupUtil.releaseConnections();
            
        }
        
    }
    
    /** Processes a list of approval due notification to a single user.
     * Returns a list of all processed docVersionIDs, so that they can be marked in the database.
     * @param curUserID
     * @param curUserUTDList
     * @return List: [String:docVersionID] 
     * @throws EJBException
     */
    private Collection<String> processApprovalDueDateNotificationsForSingleUser(String curUserID, List<UserToDo> curUserUTDList) throws EJBException {
        logger.log(Level.INFO, curUserUTDList.size() +   " 'OverDue Document Approval records' were found for userID " +   curUserID +   "'! Processing...");
        
        String curUserLanguage = null;
        User curUser = null;
        
        boolean isUserNonActive = false;
        
        
        try {
            
            /* Load User data and language from the ejb.
             * Use cached beans, if available, else cache them for later use
             * In order to be able to access the User object it should be loaded, it should be an active user and the User should have an e-mail defined in his profile.
             * Otherwise an e-mail wont be sent out to the system user
             */
            
            // Load UserData
            curUser = usersCache.get(curUserID);
            if (curUser == null) {
                
                curUser = _userTM.findByIdLocal(curUserID);
                usersCache.put(curUserID, curUser);
                
            }
            
            if (curUser != null && curUser.isLoaded()) { // if the User's data have been loaded successfully and he is loaded (exists in the system)...
                
                isUserNonActive = (!curUser.isActiveUser());
                
                if (!isUserNonActive) { // User is an active user. Load also his language
                    
                    // Load UserProfile
                    curUserLanguage = loadUserLanguage(curUser);
                    
                }
            }
            
        } catch (WebCenterRemoteException e) {
            
            String errMsg = "WebCenterRemoteException raised while loading User data from DB.";
            logger.log(Level.SEVERE, errMsg, e);
            
        }
        
        
        // Inactive users get an empty list, so their documents stay unmarked and are checked again
        // on every run. Users that could not be loaded, or that have no e-mail or language, get
        // all IDs back and are marked like users who were sent mail.
        if (isUserNonActive) {
            
            logger.log(Level.WARNING, "The currently processed User (ID > " +   curUserID +   ") is not active at the current moment. Notification will not be sent to this user.");
            
            return (new ArrayList<String>(0));
            
        } else {
            
            // If the user and language have been loaded successfully, proceed with the mail creation
            // Otherwise the items are returned as processed, so they are marked in the database
            
            if (curUser != null && StringUtils.checkForValue(curUser.getEmail()) && StringUtils.checkForValue(curUserLanguage)) {
                
                
                // Prepare recipient info
                Hashtable<String, Vector<String>> recipientContainer = createSingleRecipientContainer(curUser, curUserLanguage);	
                
                // Load Notification properties - call method for overdue approval notifications checks
                ApprovalDueDateNotificationProperties notificationProperties = null;
                
                notificationProperties = createApprovalDueDateNotificationProperties(curUserLanguage, hostURL, curUserUTDList);
                
                
                
                // Check for UserAuthentication URL for the recipient and change absolute URLs accordingly
                adaptURLValuesForAuthenticatedUser(notificationProperties, curUser);
                
                
                
                boolean mailSent = false;
                
                if (notificationProperties != null) {
                    
                    
                    // Send the notification mail
                    try {
                        mailSent = _mailNotification.sendMail(notificationProperties, NotificationTypes.EventType.OVERDUE_APPROVAL_DUE_DATE_PASSED, recipientContainer);
                    } catch (NotificationDispatchmentException x) {
                        logger.log(Level.WARNING,
                                "Creating and Sending an Approval OverDue Notification to " + curUser.getEmail() +
                                " failed. Continuing to the next User.", x);
                    }
                }
                
                // A send that threw or returned false gives an empty list, so these items are left
                // unmarked and are tried again next run.
                if (mailSent) {            	
                    
                    // return the list of docVersionIDs which have been processed by the method. They are prepared to be marked in the database.
                    return UserToDo.getDocVersionIDs(curUserUTDList);
                    
                } else {
                    
                    return (new ArrayList<String>());
                    
                }
                
            } else {
                
                logger.log(Level.WARNING,
                        "Cannot load required data for user (ID > " + curUserID +
                        ") in order to send him a passed Due Date Notification." +
                        " It is probably a System User and it cannot be used to send out e-mail notifications.");
                
                return UserToDo.getDocVersionIDs(curUserUTDList);
                
            }
            
        }					   
        
    }
    
    
    /** Loads all Tasks which are overdue and sends out Due Date Passed notifications to all their users.
     * Loads each user's preffered language and creates the notification's content based on it.
     * Sends out only one e-mail per user that can contain info about multiple tasks.
     * @param lastSentBefore if not null, tasks whose last reminder was sent before this moment are reminded again
     */
    private void processTaskDueDateNotifications(Timestamp lastSentBefore) {
        
        ProjectWcTaskMgrDB projectWcTaskMgrDB = new ProjectWcTaskMgrDB();	
        
        Date today = new Date();
        Timestamp currentTime = new Timestamp(today.getTime());
        
        try {			
            
            _setupUtil.setupWebCenterContext();
            
            logger.log(Level.INFO, "Checking for Recently/Repeatedly Overdue Tasks...");
            int fetchSize = 2000;
            // Load all recently overdue unfinished tasks
             
            Set<String> processedTaskIDs = new HashSet<String>();
            try {
                String lastProcessedUserId = null;
                List<ProjectWcTaskView> overdueWcTaskViewList;
                // Pages of up to fetchSize rows, ordered by assignee, are read until one is empty
                // or short, or shutdown is signalled. currentTime, lastSentBefore and
                // taskReminderType stay the same for every page.
                do {                
                    if (gotShutdownSignal) {
                        break;
                    }
                    overdueWcTaskViewList = new ArrayList<ProjectWcTaskView>();
                    projectWcTaskMgrDB.loadProjectWcTasksByPassedDueDate(
                            _setupUtil.getWebCenterContext(),
                            currentTime,
                            overdueWcTaskViewList,
                            taskReminderType,
                            lastSentBefore,
                            fetchSize,
                            lastProcessedUserId);
                    
                    // Same as for approvals: an empty page ends the loop before any grouping.
                    if (overdueWcTaskViewList.isEmpty()) {
                        break;
                    }
                    
                    int fromIndex = 0;
                    // Rows are expected in assignee order, so each assignee's tasks form one
                    // contiguous subList.
                    String curUserID = overdueWcTaskViewList.get(0).getAssigneeUserID();
                    boolean firstUserInList = true;
                    
                    for (int i = 1; i < overdueWcTaskViewList.size(); i++) {
                        
                        String nextUserID = overdueWcTaskViewList.get(i).getAssigneeUserID();
                        
                        if (!nextUserID.equals(curUserID)) { // New User's homogeneous item set is starting! Process the previous set
                            
                            List<ProjectWcTaskView> curUserTaskToDosList = overdueWcTaskViewList.subList(fromIndex, i);
                            Collection<String> listOfProcessedTaskIds = processTaskDueDateNotificationsForSingleUser(curUserID, curUserTaskToDosList);
                            processedTaskIDs.addAll(listOfProcessedTaskIds);
                            lastProcessedUserId = curUserID; // register the last processed UserID for the next fetch iteration
                            
                            fromIndex = i;
                            curUserID = nextUserID;
                            
                            firstUserInList = false;
                            
                        }
                        
                    }
                    
                    //	    process the last homogeneous set
                    if (firstUserInList || overdueWcTaskViewList.size() < fetchSize) {
                        
                        // Same trailing-group rule as for approvals: send the trailing group only
                        // on a short page or when the page holds one user, otherwise leave it for
                        // the next fetch, which starts from the user before it.
                        List<ProjectWcTaskView> curUserTaskToDosList = overdueWcTaskViewList.subList(fromIndex, overdueWcTaskViewList.size());
                        Collection<String> listOfProcessedTaskIds = processTaskDueDateNotificationsForSingleUser(curUserID, curUserTaskToDosList);
                        processedTaskIDs.addAll(listOfProcessedTaskIds);
                        lastProcessedUserId = curUserID;
                        
                    }
                } while (overdueWcTaskViewList.size() >= fetchSize);
            } finally {
                // Same rule as for approvals: the collected task IDs are marked even after an
                // exception, and are left unmarked after a shutdown signal.
                if (!gotShutdownSignal) {
                    projectWcTaskMgrDB.updateOverdueReminerSetItems(_setupUtil.getWebCenterContext(), processedTaskIDs);
                }
            }
                           
            logger.log(Level.INFO, "Finished checking for Recently/Repeatedly Overdue Tasks.");
            
        } catch (SQLException e) {
            
            logger.log(Level.SEVERE, "SQL Exception thrown.", e);
            
        } catch (Exception e) {
            
            logger.log(Level.SEVERE, "Exception thrown.", e);
            
        } finally {
            
            _setupUtil.releaseConnections();
            
        }
        
    }
    
    /** Processes the due date notifications for a single user - builds Task data for the user's Email and sends it out.
     * Returns the list of processed ProjectWCTask IDs.
     * @param curAssigneeUserID
     * @param curUserAssignedTaskViews
     * @return Collection<String:projectWCTaskID>
     * @throws SQLException
     */
    private Collection<String> processTaskDueDateNotificationsForSingleUser(String curAssigneeUserID, List<ProjectWcTaskView> curUserAssignedTaskViews) throws SQLException {
        
        // An empty assignee gives an empty list, so its tasks are never marked.
        if (!StringUtils.checkForValue(curAssigneeUserID))
        {
            return new ArrayList<String>(0);
        }
        
        // Skip tasks owned by the Project Manager group when the user is not a project manager
        UserDB userDB = new UserDB();
        // This is asked once per assignee group and applied to every task in it.
        boolean userIsPM = userDB.isProjectManager(_setupUtil.getWebCenterContext(), curAssigneeUserID, null);
        curUserAssignedTaskViews = new ArrayList<ProjectWcTaskView>(curUserAssignedTaskViews);
        Iterator<ProjectWcTaskView> projectWcTaskViewIterator = curUserAssignedTaskViews.iterator();
        while (projectWcTaskViewIterator.hasNext())
        {
            ProjectWcTaskView projectWcTaskView = projectWcTaskViewIterator.next();
            boolean isTaskOwnerGroup = projectWcTaskView.isOwnerGroup();
            boolean isOwnerPMGroup = projectWcTaskView.isPMGroup();
            // A task whose owner is the project's PM group is dropped for an assignee who is not a
            // project manager. Tasks dropped here are neither mailed nor returned, so they are not
            // marked.
            if (isTaskOwnerGroup && isOwnerPMGroup && projectWcTaskView.getProjectManagerID().equalsIgnoreCase(projectWcTaskView.getOwnerID()) && !userIsPM)
            {
                projectWcTaskViewIterator.remove();
            }
        }
        
        if (curUserAssignedTaskViews.size() > 0)
        {
            
            logger.log(Level.INFO, curUserAssignedTaskViews.size() +   " OverDue Task records were found for userID " +   curAssigneeUserID +   "! Processing...");
            
            
            String curUserLanguage = null;
            User curUser = null;
            boolean isUserNonActive = false;
            
            
            try {
                
                
                /*Load User data and language from the ejb. Use cached beans, if available, else cache them for later use
            * In order to be able to access the User object it should be loaded, it should be an active user and the User should have an e-mail defined in his profile.
            * Otherwise an e-mail wont be sent out to the system user
                 */
                
                // Load UserData and use cached beans, if available, else cache them for later use
                curUser = usersCache.get(curAssigneeUserID);
                if (curUser == null) {
                    
                    curUser = _userTM.findByIdLocal(curAssigneeUserID);
                    usersCache.put(curAssigneeUserID, curUser);
                    
                }
                
                if (curUser != null && curUser.isLoaded()) { // if the User's data have been loaded successfully and he is loaded (exists in the system)...
                    
                    isUserNonActive = (!curUser.isActiveUser());
                    
                    if (!isUserNonActive) { // User is an active user. Load also his language
                        
                        // Load UserProfile
                        curUserLanguage = loadUserLanguage(curUser);
                        
                    }
                }
                
            } catch (WebCenterRemoteException e) {
                
                logger.log(Level.SEVERE, "processTaskDueDateNotifications() > WebCenterRemoteException raised while loading User data from DB !", e);
                
            }
            
            
            // An inactive assignee gets an empty list; the tasks stay unmarked and come up again
            // every run.
            if (isUserNonActive) {
                
                logger.log(Level.WARNING, "The currently processed User (ID > " +   curAssigneeUserID +   ") is not active at the " +   "current moment. Notification will not be sent to this user.");
                
                return new ArrayList<String>(0);
                
            } else {
                if (curUser != null && StringUtils.checkForValue(curUser.getEmail()) && StringUtils.checkForValue(curUserLanguage))
                {
                    
                    // Prepare recipient info
                    Hashtable<String, Vector<String>> recipientContainer = createSingleRecipientContainer(curUser, curUserLanguage);	
                    
                    
                    // Load Notification properties - call method for overdue task notifications checks
                    TaskDueDateNotificationProperties notificationProperties = null;
                    
                    notificationProperties = createTaskDueDateNotificationProperties(curUserLanguage, hostURL, curUserAssignedTaskViews);
                    
                    
                    
                    // Check for UserAuthentication URL for the recipient and change absolute URLs accordingly
                    adaptURLValuesForAuthenticatedUser(notificationProperties, curUser);
                    
                    boolean mailSent = false;
                    
                    if (notificationProperties != null) {
                        
                        
                        // Send the notification mail
                        try {
                            mailSent = _mailNotification.sendMail(notificationProperties, NotificationTypes.EventType.OVERDUE_TASK_DUE_DATE_PASSED, recipientContainer);
                        } catch (NotificationDispatchmentException x) {
                            logger.log(Level.WARNING,
                                    "Creating and Sending a Task OverDue Notification to " + curUser.getEmail() + " failed. Continuing to the next User.", x);
                        }
                    }
                    
                    // When the send fails, control falls through to the empty list at the end, so
                    // the tasks stay unmarked and are tried again next run.
                    if (mailSent) {
                        
                        logger.log(Level.FINE, "Task Overdue e-mail messages sent to User with ID " +   curAssigneeUserID +   ".");
                        
                        // return the list of task IDs which have been processed by the method. They are prepared to be marked in the database.
                        return ProjectWcTaskView.getProjectWCTaskIDsFromList(curUserAssignedTaskViews);
                        
                    }
                    
                } else {
                    
                    logger.log(Level.WARNING,
                            "Cannot load required data for user (ID > " + curAssigneeUserID +
                            ") in order to send him a passed Due Date Notification." +
                            " It is probably a System User and it cannot be used to send out e-mail notifications.");
                    
                    // The assignee cannot be mailed (missing user, e-mail or language), so the
                    // tasks are still returned and marked like sent ones.
                    return ProjectWcTaskView.getProjectWCTaskIDsFromList(curUserAssignedTaskViews);	//Returns list of flagged tasks
                    
                }
                
            }
        }
        // Reached when every task was filtered out or the send failed; no task is marked.
        return new ArrayList<String>(0); // Empty list of flagged tasks
    }
    
    /** Creates a Hashtable with a single language key whose e-mails are those of the user and his delegation recipients.
     * @param curUser
     * @param userLanguage
     * @return Hashtable<String:language,Vector<String>:emails>
     */
    private Hashtable<String, Vector<String>> createSingleRecipientContainer(User curUser, String userLanguage) {
        
        Hashtable<String, Vector<String>> recipientContainer = new Hashtable<String, Vector<String>>();
        
        Vector<String> emailVector = new Vector<String>();
        Set<User> oneItemSet = new HashSet<User>();
        oneItemSet.add(curUser);
        // Only the e-mails of the recipients returned by delegation are used, all under the key of
        // this user's language, so delegates receive the mail in that language.
        Set<User> actualRecipients = _delegationBean.loadDelegationRecipientsLocal(oneItemSet, null);
        for (User recipient : actualRecipients) {
            emailVector.add(recipient.getEmail());
        }
        
        // The container always has exactly one key, the user's language.
        recipientContainer.put(userLanguage, emailVector);
        
        return recipientContainer;
        
    }
    
    /** Creates an ApprovalDueDateNotificationProperties object with all required Notification data loaded by passed User's UserToDo items in the passed language.
     * 
     * @param language
     * @param hostURL
     * @param userToDoList
     * @return
     */
    private ApprovalDueDateNotificationProperties createApprovalDueDateNotificationProperties(String language, String hostURL, List<UserToDo> userToDoList) {
        
        
        ApprovalDueDateNotificationProperties properties = new ApprovalDueDateNotificationProperties(language, hostURL);
        ProjectStatusesDB projectStatusesDB = new ProjectStatusesDB();
        
        Iterator<UserToDo> iter = userToDoList.iterator();
        while (iter.hasNext()) {
            
            UserToDo curUserToDo = iter.next();
            
            String curDocVersionID = curUserToDo.getVersionID();
            String curProjectID = curUserToDo.getProjectID();
            
            
            // Any WebCenterRemoteException skips only the current item. It is logged below, the
            // loop goes on, and the mail goes out with the remaining documents.
            try {
                
                
                Project curProject = projectsCache.get(curProjectID);
                if (curProject == null) {
                    
                    curProject = _projectTM.findByIdLocal(curProjectID);
                    projectsCache.put(curProjectID, curProject);
                    
                }
                
                if (curProject != null) {
                    
                    String projectName = null;
                    boolean isGroupPM = false;
                    String projectManagerID = null;
                    String projectManger = null;
                    String projectMangerEmail = null;
                    String projectCustomer = null;
                    String projectDescription = null;
                    String projectDueDate = null;
                    String projectStatus = null;
                          
                    projectName = curProject.getName();
                    isGroupPM = curProject.isGroupPM();
                    projectManagerID = curProject.getManagerID();
                    projectDescription = curProject.getDescription();
                    projectDueDate = NotificationXMLUtil.getFormattedDate(curProject.getDueDate(), EmailLanguageMgr.getInstance(), language);
                    
                    // A status whose load throws is not cached. One that loads without data is
                    // cached, so it is not reloaded during this run and shows no status name.
                    CustomProjectStatus customProjectStatus = projectStatusesCache.get(curProject.getStatusID());
                    if (customProjectStatus == null) {
                        
                        try {
                            
                            customProjectStatus = new CustomProjectStatus();
                            projectStatusesDB.load(_setupUtil.getWebCenterContext(), curProject.getStatusID(), customProjectStatus);
                            
                        } catch (SQLException e) {
        
                            String errMsg = "SQLException raised while loading project status from projectStatusesDB";
                            logger.log(Level.SEVERE, errMsg, e);
                            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, errMsg);
        
                        } catch (Exception e) {
        
                            String errMsg = "Exception raised while loading project status from projectStatusesDB";
                            logger.log(Level.SEVERE, errMsg, e);
                            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, errMsg);
        
                        }
                        
                        projectStatusesCache.put(curProject.getStatusID(), customProjectStatus);
                    }
                    
                    if (customProjectStatus != null && customProjectStatus.isLoaded()) {
                        projectStatus = customProjectStatus.getStatusName();
                    }
                    
                    
                    if (!isGroupPM) {
                        
                        User PMUser = usersCache.get(projectManagerID);	
                        if (PMUser == null) {
                            
                            PMUser = _userTM.findByIdLocal(projectManagerID);
                            usersCache.put(projectManagerID, PMUser);
                            
                        }
                        
                        projectManger = getUserName(PMUser);
                        projectMangerEmail = (PMUser != null) ? PMUser.getEmail() : null;
                        
                    } else {
                        
                        Group PMGroup = groupsCache.get(projectManagerID);	
                        if (PMGroup == null) {
                            PMGroup = _groupTM.findByIdLocal(projectManagerID);
                            groupsCache.put(projectManagerID, PMGroup);
                            
                        }
                        
                        // For group-managed projects the group name, in upper case, stands in for
                        // the manager, and no manager e-mail is set.
                        projectManger = PMGroup.getName().toUpperCase();
                        
                    }
                    
                    projectCustomer = getCustomerCompanyName(curProject);
                    
                    
                    DocVersion docVersion = docVersionsCache.get(curDocVersionID);
                    if (docVersion == null) {
                        
                        docVersion = _documentMgrTM.findDocVersionByIdLocal(curDocVersionID);
                        docVersionsCache.put(curDocVersionID, docVersion);
                        
                    }
                    
                    if (docVersion != null) {
                        
                        Document document = documentsCache.get(docVersion.getDocumentID());
                        if (document == null) {
                            document = _documentMgrTM.findByIdLocal(docVersion.getDocumentID());
                            documentsCache.put(docVersion.getDocumentID(), document);
                        }
                        
                        if (document != null) {
                            
                            String docName = document.getName();
                            
                            
                            // Check if document is viewable
                            DocTask docTask = docViewTasksCache.get(curDocVersionID);
                            if (docTask == null) {
                                
                                docTask = _docTaskMgrTM.loadDocVersionTaskStatusLocal(curDocVersionID);
                                docViewTasksCache.put(curDocVersionID, docTask);
                                
                            }
                            
                            boolean viewable = true;
                            // A document with no DocTask, or with a task in this status ID, is
                            // listed as not viewable.
                            if (docTask == null || docTask.getStatusID().equalsIgnoreCase("00001_0000000005")) {
                                viewable = false;
                            }
                            
                            
                            // Load approval, in order to load the approvalDueDate data for the current docVersion.
                            
                            DocVersionApprovalInfo docVerApprovalInfo = docVersionApprovalInfosCache.get(curDocVersionID);
                            if (docVerApprovalInfo == null) {
                                
                                docVerApprovalInfo = _approvalEJB.findDocVersionApprovalInfoByDocVersionIdLocal(curDocVersionID);
                                docVersionApprovalInfosCache.put(curDocVersionID, docVerApprovalInfo);
                                
                            }
                                         
                            // "N/A" is shown when no approval info is loaded for the version.
                            String documentDueDate = "N/A";
                            if (docVerApprovalInfo != null && docVerApprovalInfo.isLoaded()) {
                                documentDueDate = NotificationXMLUtil.getFormattedDateAndTime(docVerApprovalInfo.getApprovalDueDate(), EmailLanguageMgr.getInstance(), language);
                            }
                            
                            properties.addProjectDocument(curProjectID, projectName, projectDescription, projectManger, projectMangerEmail, projectCustomer, projectStatus, projectDueDate, curDocVersionID, docName, documentDueDate, viewable);
                            
                        } else {
                            String errMsg = "Error while loading document with id " + docVersion.getDocumentID() + " from the DB";
                            logger.log(Level.SEVERE, errMsg);
                            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, errMsg);
                        }
                        
                    } else {
                        String errMsg = "Error while loading docVersion with id " + curDocVersionID + " from the DB";
                        logger.log(Level.SEVERE, errMsg);
                        throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, errMsg);
                    }
                    
                } else {
                    // The item is skipped through the catch below; no document from this project
                    // is added for this item.
                    throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Project with ID: " + curProjectID +   " couldnt be loaded from the DB properly.");
                }
                
            } catch (WebCenterRemoteException e) {
                
                logger.log(Level.SEVERE, "createApprovalDueDateNotificationProperties() > WebCenterRemoteException raised while loading Project and Document data from the DB", e);
                
            }
            
        }
        
        return properties;
    }
    
    
    /** Checks the recipient of the notifications in order to see if he has Single Sign-On URLs configured - if yes, all the URLs in the properties data are changed to
     * have the Authentication URLs as prefixes.
     * @param approvalOverDueProperties
     * @param targetUser
     */
    private void adaptURLValuesForAuthenticatedUser(ApprovalDueDateNotificationProperties approvalOverDueProperties, User targetUser) {
        
        if (targetUser != null) {
            
            // Check if the User needs Single Sign-On or regular URLs
            
            boolean userNeedsSingleSignOn = ssoMgrBean.hasAuthenticatingURL(targetUser);
            // URLs are rewritten only for users with an authenticating URL; everyone else gets the
            // links as they were built.
            if (userNeedsSingleSignOn) {
                
                Vector<ApprovalDueDateNotificationProperties.ProjectDocuments> curProjDocs = approvalOverDueProperties.getProjectDocuments();
                for (ApprovalDueDateNotificationProperties.ProjectDocuments projDoc : curProjDocs) { // Iterate over the projects and for each one:
                    
                    // Change the project link to contain the SSO prefixes
                    String curProjectLink = projDoc.getProjectLink();
                    if (StringUtils.checkForValue(curProjectLink)) {
                        
                        curProjectLink = ssoMgrBean.getAuthenticatingUrl(targetUser, curProjectLink);
                        projDoc.updateProjectLink(curProjectLink);
                        
                    }
                    
                    // Check all Projects' individual documents and append SSO URLs to their links when necessary
                    Hashtable<String, Hashtable<String, String>> documentsData = projDoc.getDocuments();
                    Iterator<String> documentDataIter = documentsData.keySet().iterator();
                    while (documentDataIter.hasNext()) {
                        
                        // Only values under "doc_default_link" and "doc_link" are rewritten; an
                        // empty or missing value is left as it is.
                        Hashtable<String, String> curDocumentData = documentsData.get(documentDataIter.next());
                        
                        // Change default doc link if it's present
                        String curDocDefLink = curDocumentData.get("doc_default_link");
                        if (StringUtils.checkForValue(curDocDefLink)) {
                            
                            curDocDefLink = ssoMgrBean.getAuthenticatingUrl(targetUser, curDocDefLink);
                            curDocumentData.put("doc_default_link", curDocDefLink);
                            
                        }
                        
                        // Change document link if it's present
                        String curDocLink = curDocumentData.get("doc_link");
                        if (StringUtils.checkForValue(curDocLink)) {
                            
                            curDocLink = ssoMgrBean.getAuthenticatingUrl(targetUser, curDocLink);
                            curDocumentData.put("doc_link", curDocLink);
                            
                        }
                    }
                }
            }
        }
    }
    
    /** Creates an TaskDueDateNotificationProperties object with all required Notification data loaded by passed User's Task data in the passed language.
     * 
     * @param language
     * @param hostURL   
     * @param taskList
     * @return
     */
    private TaskDueDateNotificationProperties createTaskDueDateNotificationProperties(String language, String hostURL, List<ProjectWcTaskView> taskList) {
        
        
        TaskDueDateNotificationProperties properties = new TaskDueDateNotificationProperties(language, hostURL);
        ProjectStatusesDB projectStatusesDB = new ProjectStatusesDB();
        
        Vector<NotificationProjectInfo> projectInfoList = new Vector<NotificationProjectInfo>();
        
        Iterator<ProjectWcTaskView> iter = taskList.iterator();
        while (iter.hasNext()) {
            
            ProjectWcTaskView curTask = iter.next();
            
            String curTaskID = curTask.getObjectID();
            String curProjectID = curTask.getProjectID();
            
            try {
                
                NotificationProjectInfo curProjInfo = new NotificationProjectInfo(curProjectID);
                
                // Project data is loaded once per project ID in this mail. Later tasks of the same
                // project reuse the entry already in projectInfoList.
                if (!projectInfoList.contains(curProjInfo)) { // If the project is not yet in the list
                    
                    Project curProject = projectsCache.get(curProjectID);
                    if (curProject == null) {
                        
                        curProject = _projectTM.findByIdLocal(curProjectID);
                        projectsCache.put(curProjectID, curProject);
                        
                    }
                    
                    String projectName = null;
                    boolean isGroupPM = false;
                    String projectManagerID = null;
                    String projectManagerName = null;
                    String projectManagerEmail = null;
                    String projectCustomerName = null;
                    String projectDescription = null;
                    String projectDueDate = null;
                    String projectStatus = null;
                    
                    // Unlike the approval path, a project that was found but not loaded is also
                    // rejected here, and its task is skipped.
                    if (curProject != null && curProject.isLoaded()) { // if the current project has been loaded successfully...
                        
                        projectName = curProject.getName();
                        isGroupPM = curProject.isGroupPM();
                        projectManagerID = curProject.getManagerID();
                        projectDescription = curProject.getDescription();
                        projectDueDate = NotificationXMLUtil.getFormattedDate(curProject.getDueDate(), EmailLanguageMgr.getInstance(), language);
                        
                        CustomProjectStatus customProjectStatus = projectStatusesCache.get(curProject.getStatusID());
                        if (customProjectStatus == null) {
                            
                            try {
                                
                                customProjectStatus = new CustomProjectStatus();
                                projectStatusesDB.load(_setupUtil.getWebCenterContext(), curProject.getStatusID(), customProjectStatus);
                                
                            } catch (SQLException e) {
            
                                String errMsg = "SQLException raised while loading project status from projectStatusesDB";
                                logger.log(Level.SEVERE, errMsg, e);
                                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, errMsg);
            
                            } catch (Exception e) {
            
                                String errMsg = "Exception raised while loading project status from projectStatusesDB";
                                logger.log(Level.SEVERE, errMsg, e);
                                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, errMsg);
            
                            }
                            
                            projectStatusesCache.put(curProject.getStatusID(), customProjectStatus);
                        }
                        
                        if (customProjectStatus != null && customProjectStatus.isLoaded()) {
                            projectStatus = customProjectStatus.getStatusName();
                        }
                        
                    } else {
                        // Throwing here skips this task; the catch below logs it and the loop
                        // continues with the next task.
                        throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Project with ID: " + curProjectID +   " couldnt be loaded from the DB properly.");
                    }
                    
                    
                    if (!isGroupPM) {
                        
                        User PMUser = usersCache.get(projectManagerID);	// Use cached beans, if available, else cache them for later use
                        if (PMUser == null) {
                            
                            PMUser = _userTM.findByIdLocal(projectManagerID);
                            usersCache.put(projectManagerID, PMUser);
                            
                        }
                        
                        projectManagerName = getUserName(PMUser);
                        projectManagerEmail = PMUser.getEmail();
                        
                    } else {
                        
                        Group PMGroup = groupsCache.get(projectManagerID);	// Load group for GroupManagedProjects
                        if (PMGroup == null) {
                            
                            PMGroup = _groupTM.findByIdLocal(projectManagerID);
                            groupsCache.put(projectManagerID, PMGroup);
                            
                        }
                        
                        projectManagerName = PMGroup.getName().toUpperCase();
                        
                    }
                    
                    projectCustomerName = getCustomerCompanyName(curProject);
                    
                    curProjInfo.setName(projectName);
                    curProjInfo.setMangerName(projectManagerName);
                    curProjInfo.setMangerEmail(projectManagerEmail);
                    curProjInfo.setCustomerName(projectCustomerName);
                    curProjInfo.setDescription(projectDescription);
                    curProjInfo.setDueDate(projectDueDate);
                    curProjInfo.setStatus(projectStatus);
                    
                    projectInfoList.add(curProjInfo);
                } else { // if the project is already in the list
                    curProjInfo = NotificationProjectInfo.getProjectInfo(curProjectID, projectInfoList);
                }
                
                
                
                String taskName = curTask.getName();
                String taskDescription = curTask.getDescription();
                String taskDueDate = NotificationXMLUtil.getFormattedDateAndTime(curTask.getDueDate(), EmailLanguageMgr.getInstance(), language);
                
                // Every task, new project or not, is added under its project's info object.
                properties.addProjectTask(curProjInfo, curTaskID, taskName, taskDescription, taskDueDate);
                
            } catch (WebCenterRemoteException e) {
                
                // A failure skips only the current task; the mail is still built from the others.
                logger.log(Level.SEVERE, "WebCenterRemoteException raised while loading Project and Document data from the DB", e);
                
            }
            
        }
        
        return properties;
    }
    
    
    /** Checks the recipient of the notifications in order to see if he has Single Sign-On URLs configured - if yes, all the URLs in the properties data are changed to
     * have the Authentication URLs as prefixes. 
     * @param taskOverDueProperties
     * @param targetUser
     */
    private void adaptURLValuesForAuthenticatedUser(TaskDueDateNotificationProperties taskOverDueProperties, User targetUser) {
        
        if (targetUser != null) {
            
            // Check if the User needs Single Sign-On or regular URLs
            
            boolean userNeedsSingleSignOn = ssoMgrBean.hasAuthenticatingURL(targetUser);
            if (userNeedsSingleSignOn) {
                
                Vector<TaskDueDateNotificationProperties.ProjectTasks> curProjTasks = taskOverDueProperties.getProjectTasksList();
                for (TaskDueDateNotificationProperties.ProjectTasks projTask : curProjTasks) { // Iterate over the projects and for each one:
                    
                    // Change the project link to contain the SSO prefixes
                    String curProjectLink = projTask.getProjectLink();
                    if (StringUtils.checkForValue(curProjectLink)) {
                        
                        curProjectLink = ssoMgrBean.getAuthenticatingUrl(targetUser, curProjectLink);
                        projTask.updateProjectLink(curProjectLink);
                        
                    }
                    
                    // Check all Projects' individual tasks and append SSO URLs to their links when necessary
                    Hashtable<String, Hashtable<String, String>> tasksData = projTask.getTasks();
                    Iterator<String> taskDataIter = tasksData.keySet().iterator();
                    while (taskDataIter.hasNext()) {
                        
                        Hashtable<String, String> curTaskData = tasksData.get(taskDataIter.next());
                        
                        // Change task link if it's present
                        String curTaskLink = curTaskData.get("task_link");
                        // Only "task_link" is rewritten per task, together with the project link
                        // above.
                        if (StringUtils.checkForValue(curTaskLink)) {
                            
                            curTaskLink = ssoMgrBean.getAuthenticatingUrl(targetUser, curTaskLink);
                            curTaskData.put("task_link", curTaskLink);
                            
                        }
                    }
                }
            }
        }
    }
    
   /** Loads the user's preferred language by accessing his UserProfile data from the database.
    * Falls back to the default profile language if none is set.
    * Uses a cache for the already loaded UserProfiles in order to lower the db overhead.
    * @param user
    * @return String 'language'
    */
    private String loadUserLanguage(User user) {
        String language = null;
       
        //Load UserProfile
        try {
        	
            // The defaults are loaded once per run; clearCache replaces the object, so each run
            // reads them fresh.
            if (!this.defaults.isLoaded())
            {
                ProfileDefaultDB defaultsDB = new ProfileDefaultDB();
                defaultsDB.load(_setupUtil.getWebCenterContext(), defaults);
            }
            
          UserProfile profile = null;         
          profile = this.userProfileCache.get(user.getObjectID());
          if(profile == null){
          UserProfileDB upf = new UserProfileDB();
          profile = new UserProfile();
          // Only a profile that loaded is cached; a failed load is retried for the next user group
          // that needs it.
          if(upf.load(_setupUtil.getWebCenterContext(), user.getObjectID(), profile)){
        	  this.userProfileCache.put(user.getObjectID(), profile);
          }
          }
          
          if (profile != null && profile.isLoaded()){
        	  language = profile.getValue("WC_LANGUAGE");
              // An empty but non-null WC_LANGUAGE value is kept and not replaced by the default.
              // The caller's checkForValue then rejects it.
              if (null == language)
              {
                  language = defaults.getProfileLanguage();
              }
          }
          else 
          {
              language = defaults.getProfileLanguage();
          }
           
        } catch (SQLException e) {
            
            logger.log(Level.SEVERE, "loadUserProfile() > SQLException raised while loading language setting from the User's profile - User ID > " +   user.getObjectID(), e);
            
        } catch (Exception e) {
            
            logger.log(Level.SEVERE, "loadUserProfile() > Exception raised while loading language setting from the User's profile - User ID > " +   user.getObjectID(), e);
            
        }
        
        // null is returned only when loading threw. The callers then treat the user as one without
        // language and mark the items without sending.
        return language;
    }
    
    /** Returns the last name, first name and username of a given user as a single String object.
     * Format: lastName + ", " + firstName + " (" + userName + ")" or "" if lastname is empty
     *  @param obj The User object
     */
    private String getUserName(User obj) {
        StringBuffer buf = new StringBuffer();
        // A missing or not-loaded user gives "", as does an empty last name, even if a first name
        // is set.
        if (obj != null && obj.isLoaded()) {
            String lastName = obj.getLastName();
            String firstName = obj.getFirstName();
            String userName = obj.getName();
            
            if (lastName != null && lastName.length() > 0) {
                buf.append(lastName);
                // Example: last "L", first "F", user "u" gives "L, F (u)"; without a first name it
                // gives "L (u)".
                if (firstName != null && firstName.length() > 0) {
                    buf.append(", " +   firstName);
                }
                buf.append(" (");
                buf.append(userName);
                buf.append(")");
                return buf.toString();
            } else {
                return "";
            }
        } else {
            return "";
        }
    }
    
    /** Returns the company name and location name needed for the notification e-mail from a given project object.
     * Return null if no Customer is set for the given project.
     * Format: companyName + "@ " + locationName
     */
    private String getCustomerCompanyName(Project curProject) {
        Company company = null;
        Location location = null;
        
        try {
            // An empty customer or location ID skips that lookup; a failed lookup returns null for
            // the whole name.
            if (StringUtils.checkForValue(curProject.getCustomerID())) {
                
                company = companysCache.get(curProject.getCustomerID());
                if (company == null) {
                    
                    company = _companyTM.findByIdLocal(curProject.getCustomerID());
                    companysCache.put(curProject.getCustomerID(), company);
                    
                }
            }
            
            if (StringUtils.checkForValue(curProject.getLocationID())) {
                location = locationsCache.get(curProject.getLocationID());
                
                if (location == null) {
                    location = _locationTM.findByIdLocal(curProject.getLocationID());
                    locationsCache.put(curProject.getLocationID(), location);
                }
            }
            
            
        } catch (WebCenterRemoteException e) {
            
            logger.log(Level.SEVERE, "WebCenterRemoteException raised when loading Company (ID: " +   curProject.getCustomerID() +   " and Location (ID: " +   curProject.getLocationID() +   ") details.", e);
            // Any lookup failure gives null, so no customer name is shown.
            return null;
            
        }
        
        StringBuffer buf = new StringBuffer();
        String companyName = null;
        String locationName = null;
        
        if (company != null) {
            companyName = company.getName();
            if (companyName != null && companyName.length() > 0) {
                buf.append(companyName);
                
                // The location is appended only after a non-empty company name. Example:
                // "CustomerA" and "Site1" give "CustomerA@ Site1". A location without a company
                // gives null.
                if (location != null) {
                    locationName = location.getName();
                    if (locationName != null && locationName.length() > 0) {
                        buf.append("@ " +   locationName);
                    }
                }
                return buf.toString();
            } else {
                return null;
            }
        } else {
            return null;
        }
    }
    
    /** Empties all cache storages (maps) and the ProfileDefault object.
     * Generally used after a sending iteration is finished. */
    private void clearCache() {
        
        // Caches live for one run only, so a later run sees changed users, projects and profiles.
        projectsCache.clear();
        projectStatusesCache.clear();
        usersCache.clear();
        groupsCache.clear();
        docVersionsCache.clear();
        documentsCache.clear();
        docViewTasksCache.clear();
        docVersionApprovalInfosCache.clear();
        companysCache.clear();
        locationsCache.clear();
        userProfileCache.clear();
        // A fresh ProfileDefault makes loadUserLanguage reload the defaults on the next run.
        defaults = new ProfileDefault();
        
    }
    
    
    /////////////////////////////////////////////
    // SCHEDULE METHOD
    /////////////////////////////////////////////
    
    @Schedule(minute="*/15", hour="*", persistent = false)
    @Lock(LockType.READ)
    protected void scheduled() {
       
        // Only the call that flips isBusy from false to true goes on. The READ lock lets the
        // container start a new timeout while the previous one is still running; that call takes
        // the warning branch below instead of running alongside it.
        if (isBusy.compareAndSet(false, true) && !gotShutdownSignal) {
            try {
                // The border is taken from the time the run starts, before settings are loaded and
                // before any mail is sent.
                Calendar border = Calendar.getInstance();
                logger.logp(Level.FINE, null, "scheduled", "Trigger for sending overdue reminders");

                // Load configuration settings.
                try {
                    logger.logp(Level.FINE, null, "scheduled", "Load overdue reminder settings");
                    // When loading fails, the previous values stay in place. On the first run
                    // these are the constructor defaults, and sendReminders starts false, so
                    // nothing is sent until a load succeeds.
                    if (!loadSettings()) {
                        logger.logp(Level.SEVERE, null, "scheduled", "failed to load settings");
                    }
                } catch (WebCenterRemoteException e) {
                    logger.logp(Level.SEVERE, null, "scheduled", "failed to load settings", e);
                    // Our best chance is to pick up last good settings and carry on.
                }
                
                // Don't send notifications if disabled in settings.
                if (!sendReminders) {
                    logger.logp(Level.FINE, null, "scheduled", "No reminders enabled");
                    // Returning inside the try still runs the finally block, which clears the
                    // caches and resets isBusy.
                    return;
                }

                logger.logp(Level.INFO, null, "scheduled", "Preparing to send overdue reminders");

                Timestamp borderTimeStamp;
                // Calculate the moment before which the last reminder to a recipient must have been sent for it to be sent again.
                if (resendReminders) {
                    // The border is the run's start time minus the configured interval. Example:
                    // with Pair(2, 0) at 10:00 on day 5 the border is 10:00 on day 3. With Pair(0,
                    // 43200) it is 12 hours earlier.
                    border.add(Calendar.DAY_OF_YEAR, -resendInterval.getLeft());
                    border.add(Calendar.SECOND, -resendInterval.getRight());
                    borderTimeStamp = new Timestamp(border.getTimeInMillis());
                    logger.logp(Level.INFO, null, "scheduled",
                            "Will send reminders to recipients who were last reminded before " + border);

                } else {
                    logger.logp(Level.INFO, null, "scheduled", "Won't send repeated reminders");
                    // With null, the loaders get no repeat border, so items already reminded are
                    // not reminded again.
                    borderTimeStamp = null;
                }

                // Look for Overdue Document Approvals and send out notifications about them.
                processApprovalDueDateNotifications(borderTimeStamp);
                
                // Process Overdue Task Due Date notifications for all WC Projects and their Tasks.
                processTaskDueDateNotifications(borderTimeStamp);
                logger.logp(Level.INFO, null, "scheduled", "Finished this iteration of overdue notifications");
                
              // Catch all runtime exceptions, otherwise we cannot see them.
              } catch (RuntimeException e) {
                 // Only RuntimeException is caught here; both process methods already catch and
                 // log every Exception themselves.
                 logger.logp(Level.SEVERE, null, "scheduled",
                       "Unclean exit threw runtime exception", e);
              
              } finally {
              // Free caches for garbage collector.
              clearCache();

              // Indicate that we are done.
              isBusy.set(false);
              }
           } else {
        // Also reached when a shutdown signal has been received.
        logger.logp(Level.WARNING, null, "scheduled",
                "Previous iteration is spanning more then one schedule interval");
            }
    }
}
