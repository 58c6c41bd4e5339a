/*
 * Gathers mail recipients and template data for document-approval notifications. The recipient
 * methods pick stage approvers, users and groups with active to-dos, the approval master or the
 * version's author, chosen by a notification type code. Each adds them to a caller-supplied
 * RecipientList through the inherited helpers addSelectedMembersToRecipientList,
 * addSelectedMemberToRecipientList and addGroupOrRoleAsRecipient. The two
 * getDocVersionNotificationProperties overloads differ only in whether the Project is loaded by ID
 * or passed in. Both then load the doc version and its document, optionally the stage's approval
 * info, page list and approval rule, and pack everything into one ApprovalNotificationProperties.
 * sourceActionUserID and the host URL live in the EventHandlerMgr base that the constructors set
 * up.
 */
package com.dorviza.webcenter.mail.event;

import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.mail.ApprovalNotificationProperties;
import com.dorviza.webcenter.mail.RecipientList;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.pagelist.PageListUtils;
import com.dorviza.webcenter.src.pagelist.PagelistApprovalUtils;
import com.dorviza.webcenter.src.root.ApprovalStatus;
import com.dorviza.webcenter.src.root.ComplexApprovalMaster;
import com.dorviza.webcenter.src.root.ComplexApprovalMasterDB;
import com.dorviza.webcenter.src.root.ComplexApprovalRule;
import com.dorviza.webcenter.src.root.ComplexApprovalRuleDB;
import com.dorviza.webcenter.src.root.ComplexStageApprover;
import com.dorviza.webcenter.src.root.ComplexStageApproverDB;
import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.root.DocTask;
import com.dorviza.webcenter.src.root.DocTaskMgrDB;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfoDB;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupMgrDB;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.ProjectMgrDB;
import com.dorviza.webcenter.src.root.UserToDo;
import com.dorviza.webcenter.src.root.UserToDoMgrDB;
import com.dorviza.webcenter.src.root.view.PageListPageDocVersionView;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;

public class ApprovalEventHandlerMgr extends EventHandlerMgr {
    /**
     * @param ctx the app context
     * @param sourceActionUserID this representes the object ID of the user who caused that notification to be triggered
     * @param host this represents the host name, which if specified is used to build the file link URL that appears in the e-mail
     */
    public ApprovalEventHandlerMgr(AppContext ctx, String sourceActionUserID, String host) {
        super (ctx, sourceActionUserID, host);

    }

    /**
     * Delegates with a null host, so the base class gets no host for building file links.
     */
    public ApprovalEventHandlerMgr(AppContext ctx, String sourceActionUserID) {
        this(ctx, sourceActionUserID, null);
    }

    /**
     * Adds the approvers of the specified doc version (or stage) to the recipient list, depending on the notification type
     */
    public void addApprovalUsersToRecipientList(AppContext ctx, String docVersionID, String stageID, String projectID, RecipientList recipientListConatiner, String notificationType) throws SQLException, Exception  {
        // Each type code selects one recipient rule, compared ignoring case; a code matching no
        // branch adds nothing. A null notificationType throws NullPointerException at the first
        // comparison.
        ProjectMgrDB projMgrDB = new ProjectMgrDB();
        
        // This code adds no approvers; addDocumentUploaderUsersToRecipientList reacts only to this
        // same code and adds the author instead.
        if (notificationType.equalsIgnoreCase("00001_0000000009") == true) {
            //nothing to add for this notification type
        }

        else if (notificationType.equalsIgnoreCase("00001_0000000010") == true) {
            // Recipients here are whoever holds an active to-do on this doc version: users are
            // added directly, and each group or role is added on its own.
            GroupMgrDB grpMgrDB = new GroupMgrDB();
            //genenrate all users that have an active UserToDo for this DocVersion
            UserToDoMgrDB userToDoMgrDB = new UserToDoMgrDB();
            Vector<UserToDo> activeUTDsForDocApproval = new Vector<UserToDo>();
            // The null fourth argument is passed as is; the results are written into the vector
            // supplied, so it must exist before the call.
            userToDoMgrDB.loadToDoByProjectDocVersion(ctx, projectID, docVersionID, null, activeUTDsForDocApproval);

            List<String> UTDUserIDs = com.dorviza.webcenter.src.root.UserToDo.getUserIDs(activeUTDsForDocApproval);

            // The helper takes a Vector, so the ID list is copied into one, and only when it has
            // entries.
            if((UTDUserIDs != null) && !UTDUserIDs.isEmpty())
                addSelectedMembersToRecipientList(new Vector<String>(UTDUserIDs), recipientListConatiner);

            List<String> UTDGroupAndRoleIDs = com.dorviza.webcenter.src.root.UserToDo.getGroupIDs(activeUTDsForDocApproval);

            if((UTDGroupAndRoleIDs != null) && !UTDGroupAndRoleIDs.isEmpty()){
                // Sized to the ID count; loadSpecifiedGroupList fills it with the Group objects
                // for those IDs.
                Vector<Group> approverGroups = new Vector<Group>(UTDGroupAndRoleIDs.size());
                //get the groups (and roles) that have an active UserToDo and add them as recipients
                grpMgrDB.loadSpecifiedGroupList(ctx, new Vector<String>(UTDGroupAndRoleIDs), approverGroups);
                for(Group curApproverGroup: approverGroups) {
                    // Membership is checked per group, and its negation goes in the fourth
                    // argument of addGroupOrRoleAsRecipient, so the helper is told when the group
                    // is not a project member.
                    boolean isProjectMember = projMgrDB.isProjectMember(ctx, projectID, curApproverGroup.getObjectID(),true, false);
                    addGroupOrRoleAsRecipient(curApproverGroup.getObjectID(), projectID, false, !isProjectMember, null, null, recipientListConatiner);
                }
            }
        } else if (notificationType.equalsIgnoreCase("00001_0000000013") == true ||
                notificationType.equalsIgnoreCase("00001_0000000008") == true||
                notificationType.equalsIgnoreCase("00001_0000000035") == true) {

            // For the stage-finished code the acting user is not excluded and may be null; for the
            // other two codes the acting user is left out of the recipients.
            boolean stageFinishedEvent = notificationType.equalsIgnoreCase("00001_0000000035");

            //the source action user is needed to leave him out of the recipients
            if(!stageFinishedEvent && (sourceActionUserID == null) ) {
                // Without this check the equalsIgnoreCase call on sourceActionUserID further down
                // would throw NullPointerException for the two non-finished codes.
                String errMsg = "ApprovalEventHandlerMgr.addApprovalUsersToRecipientList: sourceActionUserID is null" ;
                logger.log(Level.SEVERE, errMsg);
                throw new Exception (errMsg);
            }
            
            Vector<String> approverUserIDsList = new Vector<String>();
            ComplexStageApproverDB stageApproverDB = new ComplexStageApproverDB();
            // All approvers configured for the stage, users and groups mixed.
            Vector<ComplexStageApprover> allStageApprovers = stageApproverDB.findApproversByStageID(ctx, stageID);
            if(!VectorUtils.isEmptyOrNull(allStageApprovers)) {
                //users skipped when adding group members; the source action user unless the stage has finished
                Set<String> skipUserIDsDummyList = null;
                if (!stageFinishedEvent) {
                    skipUserIDsDummyList = new HashSet<String>();
                    skipUserIDsDummyList.add(sourceActionUserID);
                }

                for(ComplexStageApprover curCSAObj: allStageApprovers) {

                    // Type 0 with a non-empty user ID is handled as a single-user approver. Any
                    // other type, and type 0 without a user ID, goes to the group branch via
                    // approverGroupID.
                    if (curCSAObj.approverType() == 0 && StringUtils.checkForValue(curCSAObj.approverUserID())) {

                        String approverUserID = curCSAObj.approverUserID();
                        // The acting-user match ignores case, but duplicate removal uses contains
                        // and is case-sensitive. Example: approvers A, B, A with acting user b on
                        // a non-finished code give the list [A].
                        if((stageFinishedEvent || (sourceActionUserID.equalsIgnoreCase(approverUserID) == false))&& (approverUserIDsList.contains(approverUserID) == false)) {
                            approverUserIDsList.add(approverUserID);
                        }
                    }
                    else {
                        String approverGroupID = curCSAObj.approverGroupID();
                        // Same membership rule as the to-do branch, and here the skip set keeps
                        // the acting user out of the group's members.
                        boolean isProjectMember = projMgrDB.isProjectMember(ctx, projectID, approverGroupID,true, false);
                        addGroupOrRoleAsRecipient(approverGroupID, projectID, false, !isProjectMember, skipUserIDsDummyList, null, recipientListConatiner);
                    }
                    // Sits inside the loop, so the helper is called after every approver with the
                    // user list accumulated so far.
                    if(!VectorUtils.isEmptyOrNull(approverUserIDsList)) {
                        addSelectedMembersToRecipientList(approverUserIDsList, recipientListConatiner);
                    }
                }
            }
        }
    }

    /**
     * Adds the approval master of a doc version: its group or role when a group ID is set,
     * otherwise its single user.
     */
    public void addApprovalMasterUsersToRecipientList(AppContext ctx, String docVersionID, String projectID, RecipientList recipientListContainer) throws SQLException, Exception {
        ComplexApprovalMasterDB complexApprovalMasterDB = new ComplexApprovalMasterDB();
        ComplexApprovalMaster complexAppMasterObj = complexApprovalMasterDB.loadByDocVersionID(ctx, docVersionID, true, false);

        if (StringUtils.checkForValue(complexAppMasterObj.getGroupID()))
        {
            // getPMIsMaster fills the argument position that the other callers fill with the
            // negated project-membership flag.
            addGroupOrRoleAsRecipient(complexAppMasterObj.getGroupID(), projectID, false, complexAppMasterObj.getPMIsMaster(), null, null, recipientListContainer);
        }
        else {
            addSelectedMemberToRecipientList(complexAppMasterObj.getUserID(), recipientListContainer);
        }
    }

    /**
     * Only the one type code that addApprovalUsersToRecipientList leaves empty adds anything here,
     * namely the version's author; every other code is a no-op.
     */
    public void addDocumentUploaderUsersToRecipientList (AppContext ctx, String docVersionID, RecipientList recipientListContainer, String notificationType) throws SQLException, Exception {
        if (notificationType.equalsIgnoreCase("00001_0000000009") == true) {
            DocVersionDB docVersionDB = new DocVersionDB();
            DocVersion docVersion = new DocVersion();

            // A failed load or an empty author ID adds nobody and raises no error.
            if (docVersionDB.load(ctx, docVersionID,docVersion) && StringUtils.checkForValue(docVersion.getAuthorID())) {
                addSelectedMemberToRecipientList(docVersion.getAuthorID(), recipientListContainer);
            }

        }
    }

    /**
     * Loads the project by ID and builds the notification data for one doc version. Returns null
     * only when the project fails to load, logging at FINER.
     */
    public ApprovalNotificationProperties getDocVersionNotificationProperties(AppContext ctx, String userID, String docVersionID, String stageID, String projectID, ApprovalStatus approvalStatus, String pageRange, boolean minimal_Info, boolean loadApprovalDetails) throws  SQLException, Exception
    {
        ApprovalNotificationProperties properties = null;
        ProjectDB projectDB = new ProjectDB();
        Project project = new Project();

        if (!projectDB.load(ctx, projectID,project)) {
            logger.log(Level.FINER, "ApprovalNotificationProperties > Since the appropriate Project (with ID: " + projectID + ") wasnt loaded from the DB, the data used by notification framework cannot be retrieved!");
            return null;
        }

        String PMName = null;
        String PMEmail =  null;
        // The manager's name is always taken when info exists, but the email only when the
        // manager's type is user.
        Hashtable<String,String> projManagerInfo = getProjectManagerNameAndEmail(project);

        if (projManagerInfo != null) {
            String PMType = projManagerInfo.get("type");
            PMName = projManagerInfo.get("name");
            if (PMType.equalsIgnoreCase("user")) {
                PMEmail = projManagerInfo.get("email");
            }
        }

        String projCustomer = getProjectCustomerName(project);

        String projStatusName = null;

        CustomProjectStatus projStatus = getProjectStatus(project.getStatusID());

        if (projStatus != null){
            projStatusName = projStatus.getStatusName();
        }

        DocVersionDB docVersionDB = new DocVersionDB();
        DocumentDB documentDB = new DocumentDB();
        DocVersion docVersion = new DocVersion();
        Document document = new Document();
        // These defaults survive if the version or its document fails to load. The empty strings,
        // null info, viewable true and the freshly built, unloaded DocVersion and Document are
        // then passed to the properties anyway.
        String submittedStatus = "";
        String submittedComment = "";
        DocVersionApprovalInfo dvAppInfo = null;
        Vector<PageListPageDocVersionView> pageList = null;
        String approvalDetails = null;
        boolean viewable = true;
        ComplexApprovalRule cApp = null;

        // The document load needs the version's document ID, so the short-circuit order keeps it
        // from running on an unloaded version.
        if(docVersionDB.load(ctx, docVersionID,docVersion) && documentDB.load(ctx, docVersion.getDocumentID(), document)) {
            DocVersionApprovalInfoDB docVersionApprovalInfoDB = new DocVersionApprovalInfoDB();
            // Without a stage ID, dvAppInfo stays null and so does approvalState below.
            if (stageID != null) {
                dvAppInfo = docVersionApprovalInfoDB.loadByDocVersionAndStageID(ctx, docVersion.getObjectID(),stageID);
            }

            // A page list is built only when full info is requested and the version is a page-list
            // document. Approval details also need loadApprovalDetails, so they never exist
            // without a page list.
            if (!minimal_Info && docVersion.isPageListDocument()) {
                pageList = PageListUtils.buildPageList(ctx, docVersion.getDocumentID(),true);
                if (loadApprovalDetails) {
                    approvalDetails = PagelistApprovalUtils.getDocumentApprovalStatus(pageList);
                }
            }

            // A null approvalStatus keeps the empty-string status and comment.
            if (approvalStatus !=  null) {
                submittedStatus = approvalStatus.getApprovalStatus();
                submittedComment = approvalStatus.getApprovalComment();
            }

            ComplexApprovalRuleDB complexApprovalRuleDB = new ComplexApprovalRuleDB();
            // The rule is looked up by document and version only; project and folder IDs are
            // passed as null.
            cApp= complexApprovalRuleDB.loadByProjectFolderDocumentDocVersionID(ctx, null, null, docVersion.getDocumentID(), docVersion.getObjectID());
            DocTaskMgrDB docTaskMgrDB = new DocTaskMgrDB();
            DocTask docTask = docTaskMgrDB.loadStatusByDocVersionID(ctx, docVersion.getObjectID());

            // The version is marked not viewable when it has no task, or when the task's status ID
            // equals this code, compared ignoring case.
            if (docTask == null || docTask.getStatusID().equalsIgnoreCase("00001_0000000005")) {
                viewable = false;
            }
        }

        String approvalState = (dvAppInfo == null) ? null : dvAppInfo.getApprovalState();

        // The host URL comes from the base class and userID is wrapped in an Operator; the three
        // null arguments are passed as null.
        properties = new ApprovalNotificationProperties (super.getHostURL(), document, docVersion, dvAppInfo, project, PMName, PMEmail, projCustomer, projStatusName, submittedComment, null, submittedStatus, approvalState, new Operator(userID), cApp, pageList, pageRange, approvalDetails, viewable, null, null);

        return properties;
    }

    /**
     * Same steps as the overload above, but takes an already loaded Project and so skips that
     * query; a null project returns null.
     */
    public ApprovalNotificationProperties getDocVersionNotificationProperties(AppContext ctx, String userID, String docVersionID, String stageID, Project project, ApprovalStatus approvalStatus, String pageRange, boolean minimal_Info, boolean loadApprovalDetails) throws  SQLException, Exception
    {
        ApprovalNotificationProperties properties = null;

        if (project == null) {
            logger.log(Level.FINER, "ApprovalNotificationProperties > Since the appropriate Project wasnt loaded from the DB, the data used by notification framework cannot be retrieved!");
            return null;
        }

        String PMName = null;
        String PMEmail =  null;
        Hashtable<String,String> projManagerInfo = getProjectManagerNameAndEmail(project);

        if (projManagerInfo != null) {
            String PMType = projManagerInfo.get("type");
            PMName = projManagerInfo.get("name");
            if (PMType.equalsIgnoreCase("user")) {
                PMEmail = projManagerInfo.get("email");
            }
        }

        String projCustomer = getProjectCustomerName(project);

        String projStatusName = null;

        CustomProjectStatus projStatus = getProjectStatus(project.getStatusID());

        if (projStatus != null){
            projStatusName = projStatus.getStatusName();
        }

        DocVersionDB docVersionDB = new DocVersionDB();
        DocumentDB documentDB = new DocumentDB();
        DocVersion docVersion = new DocVersion();
        Document document = new Document();
        String submittedStatus = "";
        String submittedComment = "";
        DocVersionApprovalInfo dvAppInfo = null;
        Vector<PageListPageDocVersionView> pageList = null;
        String approvalDetails = null;
        boolean viewable = true;
        ComplexApprovalRule cApp = null;

        // As above, a failed load leaves the defaults in place and the properties are still built.
        if(docVersionDB.load(ctx, docVersionID,docVersion) && documentDB.load(ctx, docVersion.getDocumentID(), document)) {
            DocVersionApprovalInfoDB docVersionApprovalInfoDB = new DocVersionApprovalInfoDB();
            if (stageID != null) {
                dvAppInfo = docVersionApprovalInfoDB.loadByDocVersionAndStageID(ctx, docVersion.getObjectID(),stageID);
            }

            if (!minimal_Info && docVersion.isPageListDocument()) {
                pageList = PageListUtils.buildPageList(ctx, docVersion.getDocumentID(),true);
                if (loadApprovalDetails) {
                    approvalDetails = PagelistApprovalUtils.getDocumentApprovalStatus(pageList);
                }
            }

            if (approvalStatus !=  null) {
                submittedStatus = approvalStatus.getApprovalStatus();
                submittedComment = approvalStatus.getApprovalComment();
            }

            ComplexApprovalRuleDB complexApprovalRuleDB = new ComplexApprovalRuleDB();
            cApp= complexApprovalRuleDB.loadByProjectFolderDocumentDocVersionID(ctx, null, null, docVersion.getDocumentID(), docVersion.getObjectID());
            DocTaskMgrDB docTaskMgrDB = new DocTaskMgrDB();
            DocTask docTask = docTaskMgrDB.loadStatusByDocVersionID(ctx, docVersion.getObjectID());

            // Same viewability rule as the other overload.
            if (docTask == null || docTask.getStatusID().equalsIgnoreCase("00001_0000000005")) {
                viewable = false;
            }
        }

        String approvalState = (dvAppInfo == null) ? null : dvAppInfo.getApprovalState();

        properties = new ApprovalNotificationProperties (super.getHostURL(), document, docVersion, dvAppInfo, project, PMName, PMEmail, projCustomer, projStatusName, submittedComment, null, submittedStatus, approvalState, new Operator(userID), cApp, pageList, pageRange, approvalDetails, viewable, null, null);

        return properties;
    }
}
