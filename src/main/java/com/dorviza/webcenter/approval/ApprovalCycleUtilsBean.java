/*
 * Drives the approval cycle of document versions. It copies a folder or project approval rule onto
 * a version, recalculates stage and page approval states after approvers act, saves each stage's
 * approval record and then either finishes the cycle or starts the next stage, stops a running
 * stage, and changes the approvers of a running stage. The central loop is updateStage calling
 * saveDocApprovalInfo, which either calls finishApprovalCycle or starts the next stage and calls
 * updateStage again, so one approval can settle several stages in a row. Events are not sent as
 * they arise: they are collected in an ApprovalEventProperties map keyed by event ID, which
 * handleApprovalEvents later puts on the event bus and hands to the mail handler. Versions with a
 * source ID also get approval feedback over JMS, and the workflow engine is told of finished or
 * moved approvals through "approval." and "stage." triggers.
 */
package com.dorviza.webcenter.approval;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.backstage.ApprovalFeedback;
import com.dorviza.webcenter.cache.TaskManagementLicense;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalStoppedEvent;
import com.dorviza.webcenter.eventbus.event.approval.DocInheritApprovalSetupEvent;
import com.dorviza.webcenter.eventbus.utils.ApprovalEventFactory;
import com.dorviza.webcenter.exceptions.ApproversWithoutViewPermissionsException;
import com.dorviza.webcenter.exceptions.ProjectWcTaskException;
import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.jms.JMSWebCenterApprovalBean;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.mail.EventHandlerBean;
import com.dorviza.webcenter.mail.event.ApprovalEvent;
import com.dorviza.webcenter.mail.event.ApprovalEventProperties;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.src.pagelist.PageListUtils;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.ApprovalStatus;
import com.dorviza.webcenter.src.root.ApprovalType;
import com.dorviza.webcenter.src.root.ApprovalTypeListDB;
import com.dorviza.webcenter.src.root.ComplexApprovalRule;
import com.dorviza.webcenter.src.root.ComplexApprovalRuleDB;
import com.dorviza.webcenter.src.root.ComplexApprovalStage;
import com.dorviza.webcenter.src.root.ComplexApprovalStageDB;
import com.dorviza.webcenter.src.root.ComplexStageApprover;
import com.dorviza.webcenter.src.root.ComplexStageApproverDB;
import com.dorviza.webcenter.src.root.DocTask;
import com.dorviza.webcenter.src.root.DocTaskMgrDB;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfoDB;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfoMgr;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.GroupDB;
import com.dorviza.webcenter.src.root.PageListDocProperties;
import com.dorviza.webcenter.src.root.PageListDocPropertiesDB;
import com.dorviza.webcenter.src.root.PageListPageProperties;
import com.dorviza.webcenter.src.root.PageListPagePropertiesDB;
import com.dorviza.webcenter.src.root.PageListUserApproval;
import com.dorviza.webcenter.src.root.PageListUserApprovalDB;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.ProjectWcTaskMgr;
import com.dorviza.webcenter.src.root.ProjectWcTaskMgrDB;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserInGroup;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.root.UserToDoDB;
import com.dorviza.webcenter.src.root.view.PageListPageDocVersionView;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskDocVersionView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.wfe.WFEngineBean;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.InvalidRemoteParameterException;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.function.Supplier;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import javax.naming.NamingException;

/**
 * Stateless EJB with bean-managed transactions, so the container starts no transaction around
 * these methods. Each call builds its own DB helper objects; across calls the instance holds only
 * the injected beans and setupUtil.
 */
@Stateless(mappedName = "webcenter/ejb/ApprovalCycleUtils")
@LocalBean
@Remote(ApprovalCycleUtils.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class ApprovalCycleUtilsBean implements ApprovalCycleUtils {
    private static final Logger logger = LogMgr.getLogger(ApprovalCycleUtilsBean.class);

    @EJB
    private ProjectWcTaskMgr projectWcTaskMgr = null;

    /**
     * JMS sender used by updatePagesInDocument, which hands it to updatePageStatus, and by
     * finishApprovalCycle; stopStageAndNotify sends through jmsWebCenterApprovalBean instead.
     */
    @EJB
    private JMSWebCenterApprovalBean jmsApproval = null;

    /**
     * Receives the FireTrigger calls made in notifyWFEngine.
     */
    @EJB
    private WFEngineBean wfBean = null;

    @EJB
    private JMSWebCenterApprovalBean jmsWebCenterApprovalBean;

    /**
     * Used to refresh a version's search index entry, with 2 as the last argument, after a
     * workflow-managed save and after a cycle finishes.
     */
    @EJB
    private IndexModifierBean indexModifier;

    /**
     * Looks up versions by ID for isApprovalCycleOngoingLocal.
     */
    @EJB
    private DocumentMgrTMBean documentMgrTMBean;
    
    /**
     * Receives the inherit, stopped and approval events built in this class.
     */
    @EJB
    private EventBusBean eventBus;

    /**
     * Gets the whole collected event map in handleApprovalEvents, and notices to newly added
     * approvers.
     */
    @EJB
    private EventHandlerBean eventHandlerBean;

    /**
     * One per bean instance. init sets up its environment, and later calls use it for the web
     * center context and the task management license check; isApprovalCycleOngoing also sets up
     * and releases connections through it.
     */
    private final EjbSetup setupUtil = new EjbSetup();

    @PostConstruct
    private void init() {
        // A NamingException is rethrown unchecked, so a bean instance that cannot set up its
        // environment is never created.
        try {
            setupUtil.setupEnvironment();
        } catch (NamingException e) {
            logger.log(Level.SEVERE, "Failed to init ApprovalCycleUtilsBean", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Gives a version its own copy of the approval rule of its folder, or of its project when the
     * folder has none. Returns false only when neither level has a rule. After a copy, and also
     * when the copy is skipped, a DocInheritApprovalSetupEvent is submitted.
     */
    public boolean inheritApprovalSetup(Operator operator, AppContext ctx, String docVersionID, boolean inheritStages) throws Exception {

        DocVersionDB docVersionDB = new DocVersionDB();
        DocVersion docVersion = new DocVersion();
        docVersionDB.load(ctx, docVersionID, docVersion);

        boolean success = true;
        String docID = docVersion.getDocumentID();

        // The returned Properties carry projectID and folderID; folderID can be null, in which
        // case only the project-level rule is tried.
        Properties props = ApprovalUtility.resolveProjectFolderDocument(ctx, null, null, docID, docVersionID);
        String projectID = (String) props.get("projectID");
        String folderID = (String) props.get("folderID");
        // Records the level the rule came from. It is reset to null when falling back to the
        // project rule and is passed on the event, so receivers see null for a project-level rule.
        String approvalSetupFolderID = folderID;

        // Versions whose cycle value is 0, 2 or 3 skip the copy and count as success, so the event
        // is still sent. Any other value, e.g. 1, takes the copy path.
        if (docVersion.getApprovalCycle() != 0 && 
            docVersion.getApprovalCycle() != 2 &&
            docVersion.getApprovalCycle() != 3) {
            ComplexApprovalRuleDB complexApprovalRuleDB = new ComplexApprovalRuleDB();
            ComplexApprovalRule cApprule = null;

            // try to at first load the complex approval setup specific to the document folder in the document's project
            if (folderID == null) {
                cApprule = complexApprovalRuleDB.loadByProjectFolderDocumentDocVersionID(ctx, projectID, null, null, null);
            } else {
                cApprule = complexApprovalRuleDB.loadByProjectFolderDocumentDocVersionID(ctx, projectID, folderID, null, null);
                // if it doesn't exist, try to take the complex approval setup in the document's project
                if (cApprule == null) {
                    approvalSetupFolderID = null;
                    cApprule = complexApprovalRuleDB.loadByProjectFolderDocumentDocVersionID(ctx, projectID, null, null, null);
                }
            }

            if (cApprule == null) {
                success = false;
            } else {
                // The loaded rule is given this version's IDs before it is saved; folderID here is
                // always the document's folder, even when the rule came from the project.
                cApprule.initialize(projectID, folderID, docVersion.getDocumentID(), docVersion.getObjectID());
                int notificationOption = cApprule.notificationOption();

                // Notification option 2 is saved as 0 on the copy; other options are kept.
                if (notificationOption == 2) {
                    // if the complex setup exists, but is set to "On document version", this option should change to "none" because, having the approval cycle not
                    // started yet the notification option on DOCVERSION doesn't make sense
                    cApprule.setNotificationOption(0);
                }

                // Without inheritStages the copy is saved with an empty stage list, so no stages
                // of the source rule come along.
                if (!inheritStages) {
                    cApprule.setStages(new Vector<>());
                } else {
                    cApprule.deExpandApprovers();
                }

                complexApprovalRuleDB.saveComplexAppRule(ctx, cApprule);

                // The cycle value is set to 0 only after the copy is saved. A second call for the
                // same version then takes the skip branch: cycle 1 leads to a copy and becomes 0,
                // and the next call makes no copy and returns true.
                docVersion.setApprovalCycle((short) 0);
                new DocVersionDB().update(ctx, docVersion);
            }
        } else {
            success = true;
        }

        if (success) {
            DocInheritApprovalSetupEvent inheritEvent = new DocInheritApprovalSetupEvent(setupUtil.getWebCenterContext(), operator, projectID, docVersionID);
            inheritEvent.setFolderID(approvalSetupFolderID);

            eventBus.submitEvent(inheritEvent);
        }
        return success;
    }

    /**
     * Settles one stage of a version once its approvers have acted. A null approver list is loaded
     * from the version; an empty one ends the call. When the stage has a result, its record gets
     * that state and cycle state 2, a 00001_0000000035 event is queued, and saveDocApprovalInfo
     * stores it and moves the cycle on. Approvers flagged deleted in that stage are then
     * destroyed, and a 00001_0000000009 event is queued when the cycle ended on this stage.
     */
    public void updateStage(AppContext ctx, Operator approvalUser, String projectID, String docVersionID, String stageID,
            Vector<ComplexStageApprover> approverList, ApprovalEventProperties notificationProps, boolean hasTaskLicense)
            throws ApproversWithoutViewPermissionsException, SQLException, Exception {

        if (approverList == null) {
            approverList = ApprovalUtility.loadDocApproversByDocVersion(ctx, docVersionID);
        }

        if (approverList == null || approverList.size() == 0) {
            return;
        }

        // The same calculation updatePageStatus makes per page, here with page index -1 and the
        // stage's approvers.
        String docVersionApprovalStatus = ApprovalUtility.calculatePageApprovalStatus(ctx, docVersionID, -1, stageID, approverList);

        // A null result or 00001_0000000002 returns with the stage record untouched and no event
        // queued.
        if (docVersionApprovalStatus == null || docVersionApprovalStatus.equals("00001_0000000002")) {
            return;
        }

        DocVersionApprovalInfo docVerApprovalInfo = new DocVersionApprovalInfo();
        DocVersionApprovalInfoDB dvaiDB = new DocVersionApprovalInfoDB();
        docVerApprovalInfo = dvaiDB.loadByDocVersionNStage(ctx, docVersionID, stageID, false);
        docVerApprovalInfo.setApprovalState(docVersionApprovalStatus);
        // Cycle state 2 is only set on the in-memory record; saveDocApprovalInfo reads the stored
        // state before writing, so finishApprovalCycle can compare old and new.
        docVerApprovalInfo.setApprovalCycleState((short) 2);

        ApprovalEvent finishedEvent = new ApprovalEvent(docVersionID, stageID);
        // Queued into the caller's map, not sent; the caller flushes the map through
        // handleApprovalEvents.
        notificationProps.put("00001_0000000035", finishedEvent);

        // save document version approval info changes in database
        String currentStageID = docVerApprovalInfo.getStageID();
        DocVersionApprovalInfo newApprovalInfo = saveDocApprovalInfo(ctx, approvalUser, docVerApprovalInfo, notificationProps, hasTaskLicense);

        // remove all workflow approvers that were granted for this finished stage
        ComplexStageApproverDB complexStageApproverDB = new ComplexStageApproverDB();
        // Loaded with true as the last argument; only entries whose isDeleted flag is set are
        // destroyed, and the others stay.
        Vector<ComplexStageApprover> approvers = complexStageApproverDB.findApproversByStageID(ctx, currentStageID, true);
        if (approvers != null && approvers.size() > 0) {
            for (int i = 0; i < approvers.size(); i++) {
                ComplexStageApprover approver = approvers.elementAt(i);
                if (approver.isDeleted()) {
                    // delete the object (and fk ref) immediately, instead of just marking as deleted in the middle of the business process
                    complexStageApproverDB.destroy(ctx, approver.getObjectID());
                }
            }
        }

        // A workflow-managed record returned from the save gets no cycle-finished event here.
        if (newApprovalInfo != null && newApprovalInfo.isWorkflowManaged()) {
            return;
        }

        // saveDocApprovalInfo returns the same record when the cycle finished, and the next
        // stage's record otherwise. Example: stage S1 is settled and is the last, the returned
        // record has stage S1, they match and the event is queued. If S2 was started, the IDs
        // differ and nothing is queued. The comparison ignores case, and a null record counts as
        // not finished.
        boolean isCycleFinished = (newApprovalInfo != null) && newApprovalInfo.getStageID().equalsIgnoreCase(currentStageID);

        if (isCycleFinished) {
            // Fire the event that the approval cycle has finished
            ApprovalEvent startedEvent = new ApprovalEvent(docVerApprovalInfo.getDocVersionID(), docVerApprovalInfo.getStageID());
            notificationProps.put("00001_0000000009", startedEvent);
        }
    }

    /**
     * Recalculates the status of every page of the version through updatePageStatus, using the
     * jmsApproval sender. A null approver list is loaded from the version, and an empty one ends
     * the call.
     */
    public void updatePagesInDocument(AppContext ctx, String userID, String projectID, String docVersionID, String stageID,
            Vector<ComplexStageApprover> approverList, ApprovalEventProperties notificationProps, boolean hasTaskLicense)
            throws ApproversWithoutViewPermissionsException, SQLException, Exception {

        if (approverList == null) {
            approverList = ApprovalUtility.loadDocApproversByDocVersion(ctx, docVersionID);
        }

        if (approverList == null || approverList.size() == 0) {
            return;
        }

        DocVersionDB docVersionDB = new DocVersionDB();
        DocVersion docVersion = new DocVersion();
        docVersionDB.load(ctx, docVersionID, docVersion);

        // get the pages of the document
        PageListDocPropertiesDB pageListDocPropertiesDB = new PageListDocPropertiesDB();
        PageListDocProperties pageListDocProperties = new PageListDocProperties();
        pageListDocProperties = pageListDocPropertiesDB.loadByDocumentID(ctx, docVersion.getDocumentID());
        // get the approval status of each page
        int nrPages = pageListDocProperties.getNrPages();
        Vector<PageListPageDocVersionView> pages = PageListUtils.buildPageList(ctx, docVersion.getDocumentID(), false);

        // update only the pages that are in ongoing status

        for (int i = 0; i < nrPages; i++) {
            PageListPageDocVersionView page = pages.elementAt(i);
            if (page != null && page.getPageListPageProperties() != null) {
                String pageApprovalStatus = page.getPageListPageProperties().getApprovalStatus();

                // Only pages whose stored status equals 00001_0000000002, ignoring case, are
                // recalculated; all others keep their status.
                if (pageApprovalStatus.equalsIgnoreCase("00001_0000000002")) {
                    updatePageStatus(ctx, jmsApproval, projectID, docVersionID, i, stageID, approverList);
                }
            }
        }
    }

    /*
     * Calculate page approval status for logged user after an approval action, and send instantly an approval cycle message in the case the approval status
     * changed
     */

    public void updatePageStatus(AppContext ctx, JMSWebCenterApprovalBean jmsEJB, String projectID, String docVersionID, int pageIndex,
            String stageID, Vector<ComplexStageApprover> docApprovers) throws SQLException, Exception {

        // A null result or 00001_0000000002 means nothing is written and no message is sent.
        String pageApprovalStatus = ApprovalUtility.calculatePageApprovalStatus(ctx, docVersionID, pageIndex, stageID, docApprovers);

        if (pageApprovalStatus == null || pageApprovalStatus.equalsIgnoreCase("00001_0000000002")) {
            return;
        }

        PageListPagePropertiesDB pageListPagePropertiesDB = new PageListPagePropertiesDB();
        PageListPageProperties pageListPageProperties = pageListPagePropertiesDB.loadByDocVersionIDandPageNr(ctx, docVersionID, pageIndex);
        // With no stored page row nothing is updated, and the source check below is skipped too.
        if (pageListPageProperties != null) {
            pageListPageProperties.setApprovalStatus(pageApprovalStatus);
            pageListPagePropertiesDB.update(ctx, pageListPageProperties);
        }

        // remark that the page has been included in this document by importing from another one
        // now that we changed the approval status, send this status to the version where the page comes from

        if (pageListPageProperties != null && pageListPageProperties.getSourceID() != null && pageListPageProperties.getSourceID().length() > 0) {

            // The feedback is built from the page row just updated, so it carries the new status.
            String appInfo = ApprovalUtility.buildApprovalInfoStringForJMS(ctx, pageListPageProperties, true);

            DocVersionDB docVersionDB = new DocVersionDB();
            DocVersion docVersion = new DocVersion();
            docVersionDB.load(ctx, docVersionID, docVersion);

            // A version that fails to load sends nothing. Otherwise the message goes to the
            // version's source server and names the page's own source ID, so the version the page
            // was imported from learns the new status.
            if (docVersion != null && docVersion.isLoaded()) {

                String serverSourceID = docVersion.getSourceID();

                jmsEJB.sendMessage(docVersionID, serverSourceID, appInfo, pageListPageProperties.getSourceID());
            }
        }

    }

    /**
     * Fires the workflow triggers for a stage record, in two modes. With a new version ID the
     * payload is that ID. Example: record R1 on version V1 moving to V2 fires "approval.V1" and
     * "stage.R1", both with "V2". Without one, the record itself is the payload. Exceptions are
     * logged and not rethrown, so callers carry on either way.
     */
    private void notifyWFEngine(DocVersionApprovalInfo docApprInfo, String newDocVersionID) {

        if (StringUtils.checkForValue(newDocVersionID)) {
            try {
                wfBean.FireTrigger("approval." + docApprInfo.getDocVersionID(), newDocVersionID);
                // The stage trigger needs the record's object ID to be in ID format; the version
                // trigger is always fired.
                if (IdGenerator.isIDFormat(docApprInfo.getObjectID())) {
                    wfBean.FireTrigger("stage." + docApprInfo.getObjectID(), newDocVersionID);
                }
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Failed to notify Workflow Engine that approval cycle is started on newer version (from "+docApprInfo.getDocVersionID()+ " to "+newDocVersionID+")", ex);
            }
        } else {
            try {
                wfBean.FireTrigger("approval." + docApprInfo.getDocVersionID(), docApprInfo);
                if (IdGenerator.isIDFormat(docApprInfo.getObjectID())) {
                    wfBean.FireTrigger("stage." + docApprInfo.getObjectID(), docApprInfo);
                }
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Failed to notify Workflow Engine that approval cycle is finished for document version ID " +
                        docApprInfo.getDocVersionID()+". Document version deleted: "+docApprInfo.isDeleted(), ex);
            }
        }
    }

    /**
     * Loads the document's last started stage record, given this version's ID, and fires the
     * triggers that move it to this version.
     */
    public void notifyWFEngineOnChangedApproval(AppContext ctx, DocVersion docVersion) throws SQLException {
        DocVersionApprovalInfoDB docVersionApprovalInfoDB = new DocVersionApprovalInfoDB();
        DocVersionApprovalInfo startedStageInPreviousVersion = docVersionApprovalInfoDB.loadLastStartedDocVersionApprovalInfo(ctx,
                docVersion.getDocumentID(), docVersion.getObjectID());
        notifyWFEngine(startedStageInPreviousVersion, docVersion.getObjectID());
    }

    /**
     * Builds a record holding only the document and version IDs, so the triggers are fired with
     * those alone as content.
     */
    public void notifyWFEngineOnDeletedDocument(AppContext ctx, String docId, String docVersionId) {
        DocVersionApprovalInfo dvai = new DocVersionApprovalInfo();
        dvai.setDocID(docId);
        dvai.setDocVersionID(docVersionId);
        notifyWFEngineOnDeletedDocument(ctx, dvai);
    }

    public void notifyWFEngineOnDeletedDocument(AppContext ctx, DocVersionApprovalInfo dvai) {
        // The deleted flag travels with the record as the trigger payload and is included in the
        // error log if firing fails.
        dvai.setDeleted(true);
        notifyWFEngine(dvai, null);
    }

    /**
     * Propagate approval finished event on the task collateral documents of a Task.
     * After retrieving the taskDocs linked at current docVersionID, Task is notified that 
     * related collateral doc approval has finished (as defined in current docVersionApprovalItem) 
     */
    private void notifyWcTasksDocApprovalFinished(AppContext ctx, DocVersionApprovalInfo docApprInfo) throws SQLException, Exception {
        // Loads the task documents linked to the record's version. A ProjectWcTaskException from
        // one task is logged as a warning and the loop goes on to the next task; other exceptions,
        // such as SQL errors from the load, propagate.
        ProjectWcTaskMgrDB ptmgrDB = new ProjectWcTaskMgrDB();
        Vector<ProjectWcTaskDocVersionView> taskDocList = new Vector<>();
        ptmgrDB.loadTaskDocumentsByVersionID(ctx, docApprInfo.getDocVersionID(), taskDocList, null);
        if (taskDocList.size() > 0) { // i.e.: has Task/s
            for (ProjectWcTaskDocVersionView taskDocView : taskDocList) {
                try {
                    projectWcTaskMgr.docApprovalFinishedOnTaskDoc(ctx, taskDocView);
                } catch (ProjectWcTaskException taskEx) {
                    logger.log(Level.WARNING, "ProjectWcTaskMgr.docApprovalFinishedOnTaskDoc threw exception", taskEx);
                } 
            }
        }
    }

    /**
     * Stores a stage record and moves the cycle on. The stored record is updated if it is loaded
     * or already exists; otherwise a new one is inserted. Workflow-managed records then only
     * notify the engine and reindex. Others either finish the cycle or start the next stage, and
     * updateStage is called again for it. Returns the saved record, or the next stage's record
     * when one was started.
     */
    public DocVersionApprovalInfo saveDocApprovalInfo(AppContext ctx, Operator approvalUser, DocVersionApprovalInfo info,
            ApprovalEventProperties notificationEvents, boolean hasTaskLicense) throws SQLException, Exception {

        String userId = approvalUser.getUserID();

        // Stays -1 when no stored record exists for this version and stage, which
        // finishApprovalCycle never treats as 1.
        short original_approval_cycle_state = -1;
        ProjectDB projDB = new ProjectDB();
        Project project = new Project();
        projDB.load(ctx, info.getProjectID(), project);

        DocVersionApprovalInfoDB daiDB = new DocVersionApprovalInfoDB();
        DocVersionApprovalInfo dai = new DocVersionApprovalInfo();
        // Read before the write below so the previous cycle state survives. Example: stored 1 and
        // the record now 0 lets finishApprovalCycle send the stopped-cycle feedback.
        dai = daiDB.loadByDocVersionNStage(ctx, info.getDocVersionID(), info.getStageID(), false);
        if (dai != null) {
            original_approval_cycle_state = dai.getApprovalCycleState();
        }

        if (info.isLoaded()) {
            daiDB.update(ctx, info);
        } else if (dai != null && dai.isLoaded()) {
            info.setObjectID(dai.getObjectID());
            info.setLoaded(true);
            info.setDeleted(false);
            daiDB.update(ctx, info);
        } else {
            // New IDs come from the site's generator. The starting user and time are set only on
            // insert, never on update.
            String id = ctx.getIdGenerator().getNextDocVersionApprovalInfoID(ctx.getSiteID());
            info.setStartedUserID(userId);
            info.setStartedDate(new Timestamp(System.currentTimeMillis()));
            daiDB.insert(ctx, id, info);
        }
        info.successfulUpdate();

        // A record with an ID-format workflow task ID is handed to the workflow engine and
        // returned without the finish or next-stage step.
        if (IdGenerator.isIDFormat(info.getWorkflowTaskID())) {
            notifyWFEngine(info, null);
            indexModifier.updateDocVersionByIDAndDocumentId(ctx, info.getDocID(), info.getDocVersionID() , 2);
            return info;
        }

        DocVersionDB docVersionDB = new DocVersionDB();
        DocVersion docVersion = new DocVersion();
        String versionID = info.getDocVersionID();
        docVersionDB.load(ctx, versionID, docVersion);

        boolean stageIsRejected = false;

        // States 00001_0000000001 and 00001_0000000004, ignoring case, mark the stage as rejected
        // for the finished check.
        if (info.getApprovalState().equalsIgnoreCase("00001_0000000001") || info.getApprovalState().equalsIgnoreCase("00001_0000000004")) {
            stageIsRejected = true;
        }

        boolean approvalCycleFinished = ApprovalUtility.isCycleFinished(ctx, info.getDocID(), info.getDocVersionID(), info.getStageID(), stageIsRejected);

        if (approvalCycleFinished) {
            finishApprovalCycle(ctx, approvalUser.getUserID(), docVersion, info, original_approval_cycle_state);
        } else {
            // Gets the same event map, so events from starting the stage join the ones already
            // queued.
            info = DocVersionApprovalInfoMgr.startNextStage(ctx, approvalUser, docVersion, null, null, notificationEvents, null);
            notifyWFEngineOnChangedApproval(ctx, docVersion);
            // Recursion into updateStage for the new stage, with approvers loaded from the
            // version. It uses a fresh web center context and license check rather than ctx and
            // hasTaskLicense. The chain ends when a stage's result stays unsettled or the cycle
            // finishes.
            updateStage(setupUtil.getWebCenterContext(), approvalUser, info.getProjectID(), info.getDocVersionID(), info.getStageID(), null,
                    notificationEvents, setupUtil.hasTaskManagementLicense());
        }
        return info;
    }

    public void stopOngoingStageAndNotify(AppContext ctx, String userIdentity, DocVersion docVersion) {
        // The operator is built by authenticating the identity only when it is needed, that is,
        // when a started stage record exists and the stopped event is about to be built.
        stopOngoingStageAndNotify(ctx, userIdentity, () -> new Operator(AccessControlMgr.getInstance().authenticate(userIdentity)), docVersion);
    }

    /**
     * Same as the identity form, for a caller that has the operator: the operator's user stands
     * in the approval feedback and the operator submits the event.
     */
    public void stopOngoingStageAndNotify(AppContext ctx, Operator operator, DocVersion docVersion) {
        stopOngoingStageAndNotify(ctx, operator.getUserID(), () -> operator, docVersion);
    }

    /**
     * Stops the document's last started stage, whatever version it belongs to, since the lookup
     * passes no version ID. Any exception is logged and not thrown.
     */
    private void stopOngoingStageAndNotify(AppContext ctx, String user, Supplier<Operator> operator, DocVersion docVersion) {
        try {
        	DocVersionApprovalInfoDB docVersionApprovalInfoDB = new DocVersionApprovalInfoDB();
            DocVersionApprovalInfo docVersionAppInfo = docVersionApprovalInfoDB.loadLastStartedDocVersionApprovalInfo(ctx, 
                    docVersion.getDocumentID(), null);
            stopStageAndNotify(ctx, user, operator, docVersion, docVersionAppInfo);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occured " + e.toString());
        }
    }

    public void stopStageAndNotify(AppContext ctx, String userIdentity, DocVersion docVersion, DocVersionApprovalInfo docVersionInfo) {
        // Same as the operator form but for a known stage record; authentication is deferred as in
        // the identity form.
        stopStageAndNotify(ctx, userIdentity, () -> new Operator(AccessControlMgr.getInstance().authenticate(userIdentity)), docVersion, docVersionInfo);
    }

    private void stopStageAndNotify(AppContext ctx, String userIdentity, Supplier<Operator> eventOperator, DocVersion docVersion,
            DocVersionApprovalInfo docVersionInfo) {
        // A null record does nothing. Otherwise the order is: stop the stage, send stop feedback
        // over JMS when the version has a source ID, then submit an ApprovalStoppedEvent. An
        // exception at any step is logged, and the later steps are skipped; e.g. a failing JMS
        // send means no stopped event.
        try {

            if (docVersionInfo != null) {
                DocVersionApprovalInfoMgr.stopStage(ctx, docVersionInfo);
                //send JMS

                boolean backstageSource = false;
                if (docVersion.getSourceID() != null && docVersion.getSourceID().length() > 0) {
                    backstageSource = true;
                }

                if (backstageSource) {
                    String approvalInfoString = ApprovalFeedback.getInfoWhenCycleStopped(ctx, userIdentity, docVersionInfo);

                    if (approvalInfoString != null && approvalInfoString.length() > 0) {
                        logger.log(Level.FINEST, approvalInfoString);

                        //send the message:

                        int ret_value = jmsWebCenterApprovalBean.sendMessage(docVersion.getObjectID(), docVersion.getSourceID(),
                                approvalInfoString);

                        // A nonzero return from the send is only logged; the stopped event is
                        // still submitted.
                        if (ret_value != 0) {
                            logger.log(Level.SEVERE, "Message could not be put on the message queue!");
                        }
                    }
                }

                // The event carries the document, so it is loaded here; the project comes from the
                // stage record.
                Document doc = new Document();
                new DocumentDB().load(ctx, docVersion.getDocumentID(), doc);
                
                // With an identity string the operator comes from authenticating it.
                Operator operator = eventOperator.get();
                ApprovalStoppedEvent approvalStopped = new ApprovalStoppedEvent(ctx, operator, docVersionInfo.getProjectID(), doc, docVersion);
                eventBus.submitEvent(approvalStopped);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Message could not be put on the message queue!");
            logger.log(Level.SEVERE, "Exception occured " + e.toString());
        }
    }

    /**
     * Remote check of a version's cycle. The identity must be non-empty and the version ID exactly
     * 16 characters, e.g. 15 characters is rejected, before any setup takes place. A
     * WebCenterRemoteException is rethrown as is, other exceptions are wrapped as
     * UNKNOWN_EXCEPTION, and connections are released in every case.
     */
    public boolean isApprovalCycleOngoing(String userIdentity, String docVersionID) {
        if (null == userIdentity || 0 == userIdentity.length()) {
            throw new InvalidRemoteParameterException("Invalid user Identity parameter");
        }
        if (null == docVersionID || 16 != docVersionID.length()) {
            throw new InvalidRemoteParameterException("Invalid Doc Version object id parameter");
        }
        try {
            setupUtil.setupWebCenterContext();
            // Validates the user against the version with access level 1 before the lookup; a
            // failure arrives as an exception and takes the catch path.
            setupUtil.validateDocVersionCombined(userIdentity, docVersionID, (short) 1);
            return isApprovalCycleOngoingLocal(docVersionID);
        } catch (WebCenterRemoteException ex) {
            logger.log(Level.SEVERE, "Failed to check isApprovalCycleOngoing for docVersionID " + docVersionID, ex);
            throw ex; // rethrow WebCenterRemoteException
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Failed to check isApprovalCycleOngoing for docVersionID " + docVersionID, ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            setupUtil.releaseConnections();
        }
    }

    /**
     * True only when the version is found and its cycle value is 1; an unknown version gives
     * false.
     */
    public boolean isApprovalCycleOngoingLocal(String docVersionID) {

        DocVersion docVersion = documentMgrTMBean.findDocVersionByIdLocal(docVersionID);

        return docVersion != null && docVersion.getApprovalCycle() == 1;
    }

    /**
     * Finds the display name of an approval type. IDs 00001_0000000006 and 00001_0000000007 are
     * first replaced by 00001_0000000003 and 00001_0000000005, so each pair shows one name.
     * Example: "00001_0000000006" returns the name of type 00001_0000000003. The match ignores
     * case, and a null or unknown ID gives "".
     */
    private static String GetTypeName(Vector<ApprovalType> approvalTypesList, String typeID) {

        if (typeID != null && typeID.equalsIgnoreCase("00001_0000000006")) {
            typeID = "00001_0000000003";
        }

        if (typeID != null && typeID.equalsIgnoreCase("00001_0000000007")) {
            typeID = "00001_0000000005";
        }

        for (int i = 0; i < approvalTypesList.size(); i++) {
            String _typeID = approvalTypesList.get(i).getObjectID();

            if (_typeID.equalsIgnoreCase(typeID)) {
                return approvalTypesList.get(i).getTypeName();
            }
        }

        return "";
    }

    /**
     * Builds the overview text sent over JMS when a cycle finishes. Any version state other than
     * 00001_0000000002 (exact match here) yields a wrapping element with global approval, a
     * cancelled flag always passed as false, a condition flag, an annotation flag, and one entry
     * per submitted approval. Exceptions are logged and swallowed, and whatever text was appended
     * before them is returned.
     */
    private static String getApprovalInfoString(AppContext ctx, DocVersion docVersion) {

        StringBuffer approvalInfo = new StringBuffer();
        logger.log(Level.INFO, "GetApprovalInfoString for document version " + docVersion.getObjectID());
        try {

            String approvalState = docVersion.getApprovalStatus();
            boolean documentVersion_approved = false;

            // The four states 00001_0000000005, 00001_0000000007, 00001_0000000003 and
            // 00001_0000000006 count as approved; 00001_0000000007 and 00001_0000000006 are also
            // "with condition".
            if (approvalState.equalsIgnoreCase("00001_0000000005") || approvalState.equalsIgnoreCase("00001_0000000007")
                    || approvalState.equalsIgnoreCase("00001_0000000003")
                    || approvalState.equalsIgnoreCase("00001_0000000006")) {

                documentVersion_approved = true;

            }
            boolean approved_with_condition = approvalState.equalsIgnoreCase("00001_0000000007")
                    || approvalState.equalsIgnoreCase("00001_0000000006");

            Vector<ApprovalType> approvalTypesList = new Vector<ApprovalType>();

            ApprovalTypeListDB aptlDB = new ApprovalTypeListDB();
            // The type list is loaded once and reused by GetTypeName for every entry.
            aptlDB.loadList(ctx, approvalTypesList);

            if (!approvalState.equals("00001_0000000002")) {
                approvalInfo.append("<approval_overview>");

                String docVersionAppSuc = ApprovalFeedback.docVersionGlobalAppovalString(documentVersion_approved);
                approvalInfo.append(docVersionAppSuc);

                approvalInfo.append(ApprovalFeedback.docVersionGlobalApprovalCancelledString(false));

                String appCondition = ApprovalFeedback.appWithConditionString(approved_with_condition);
                approvalInfo.append(appCondition);

                DocTaskMgrDB docTaskMgrDB = new DocTaskMgrDB();
                DocTask docTask = docTaskMgrDB.loadStatusByDocVersionID(ctx, docVersion.getObjectID());
                boolean hasAnnotation = false;

                // The annotation flag is true when the version's task has an annotation count
                // above 0, and false when no task is found.
                if (docTask != null && docTask.getAnnotation() > 0) {
                    hasAnnotation = true;
                }
                approvalInfo.append(ApprovalFeedback.hasAnnotationInfo(hasAnnotation));

                PageListUserApprovalDB pageListUserApprovalDB = new PageListUserApprovalDB();

                // Approvals are loaded by version ID alone, with the other filters null, page -1
                // and true as the last argument.
                Vector<PageListUserApproval> submittedApprovals = pageListUserApprovalDB.loadListByDocVersionIDPageNrStageID(ctx, null, null, null,
                        docVersion.getObjectID(), -1, null, true);

                if (submittedApprovals != null) {
                    for (int i = 0; i < submittedApprovals.size(); i++) {

                        PageListUserApproval submittedApproval = submittedApprovals.elementAt(i);
                        String approvalComments = submittedApproval.getApprovalComment();

                        User user = new User();

                        UserDB userDB = new UserDB();
                        // One user load per submitted approval supplies the name and email for its
                        // entry.
                        userDB.load(ctx, submittedApproval.getUserID(), user);

                        String UserInfoString = ApprovalFeedback.approvalUserInfoString(user.getFirstName(), user.getLastName(), user.getEmail(),
                                approvalComments, submittedApproval.getModTimeStamp(),
                                GetTypeName(approvalTypesList, submittedApproval.getApprovalStatus()), submittedApproval.getStageName(),
                                submittedApproval.getStageCounter());

                        logger.log(Level.FINE, "Approval Info string for approval user  : " + UserInfoString);
                        approvalInfo.append(UserInfoString);
                    }
                }
                approvalInfo.append("</approval_overview>");
            }
        } catch (javax.naming.NamingException e) {
            logger.log(Level.SEVERE, "Naming Exception occured when trying to create EJBs ");
            logger.log(Level.SEVERE, "Exception details : " + e.toString());
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Naming Exception occured when trying to create EJBs ");
            logger.log(Level.SEVERE, "Exception details : " + e.toString());
        }

        return approvalInfo.toString();
    }

    /**
     * Closes a version's cycle. Stage states 00001_0000000003 and 00001_0000000005 become
     * 00001_0000000006 and 00001_0000000007 on the version when any stage was approved with
     * condition. The version's cycle value is set to 2, its to-do entries are marked deleted, and
     * feedback is sent over JMS when the version has a source ID. With a task license, tasks and
     * the workflow engine are told. The version is then reloaded and reindexed, and the passed
     * object is returned.
     */
    public DocVersion finishApprovalCycle(AppContext ctx, String userID, DocVersion docVersion, DocVersionApprovalInfo currentStage, int original_approval_cycle_state)
            throws SQLForeignKeyException, SQLException, Exception {

        String finalDocApprovalState = currentStage.getApprovalState();

        // The mapping starts from the stage's state. Example: stage state 00001_0000000005 with a
        // conditional stage on the version gives 00001_0000000007; without one it stays
        // 00001_0000000005. Other states are copied unchanged.
        if (finalDocApprovalState.equalsIgnoreCase("00001_0000000003") || finalDocApprovalState.equalsIgnoreCase("00001_0000000005")) {

            boolean existStageWithCondition = ApprovalUtility.existConditinalApprovedStage(ctx, docVersion.getObjectID());

            if (existStageWithCondition) {
                if (finalDocApprovalState.equalsIgnoreCase("00001_0000000003")) {
                    finalDocApprovalState = "00001_0000000006";
                } else {
                    finalDocApprovalState = "00001_0000000007";
                }
            }
        }

        DocVersionDB docVersionDB = new DocVersionDB();

        docVersion.setApprovalStatus(finalDocApprovalState);
        docVersion.setApprovalCycle((short) 2);
        docVersionDB.update(ctx, docVersion);

        // delete all the entries related to the project & document & version in
        // the <root>USER_TODO table
        UserToDoDB userToDoDB = new UserToDoDB();
        // Marks rather than deletes the to-do entries for this project and version; the null last
        // argument places no further filter.
        userToDoDB.markAsDeleted(ctx, currentStage.getProjectID(), currentStage.getDocVersionID(), null);

        String sourceID = docVersion.getSourceID();

        boolean backstageSource = false;

        if (sourceID != null && sourceID.length() > 0) {
            backstageSource = true;
        }

        // Feedback is sent only for sourced versions whose stage is at cycle state 2, or was
        // stored as 1 and is now 0. The first case sends the overview text, the second sends the
        // stopped-cycle text.
        if ((currentStage.getApprovalCycleState() == 2 && backstageSource)
                || (original_approval_cycle_state == 1 && currentStage.getApprovalCycleState() == 0
                        && backstageSource)) {

            try {

                String approvalInfoString = new String();
                if (currentStage.getApprovalCycleState() == 0) {
                    approvalInfoString = ApprovalFeedback.getInfoWhenCycleStopped(ctx, userID, currentStage);
                } else {
                    approvalInfoString = getApprovalInfoString(ctx, docVersion);
                }

                if (approvalInfoString != null && approvalInfoString.length() > 0) {
                    logger.log(Level.FINEST, approvalInfoString);

                    //send the message:

                    int ret_value = jmsApproval.sendMessage(currentStage.getDocVersionID(), sourceID, approvalInfoString);

                    if (ret_value != 0) {
                        logger.log(Level.SEVERE, "Message could not be put on the message queue!");
                    }
                }
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Message could not be put on the message queue!");
                logger.log(Level.SEVERE, "Exception occured " + e.toString());
            }
        }

        if (setupUtil.hasTaskManagementLicense()) {
            /*   A document version is considered approved
             *   in Task Management if Approval Cycle Status of Document Version
             *       status == approved or status == approved with condition 
             *   AND Approval Cycle Item
             *       status = finalized
             *   _
             *   A document version is rejected
             *   in Task Management if Approval Cycle Item
             *       status = cancelled
             */
            String appStatus = currentStage.getApprovalState();
            // The same four approved states as in getApprovalInfoString. The stage's own state is
            // tested, and the 6/7 mapping above stays within this set.
            boolean statusIsApproved = appStatus.equalsIgnoreCase("00001_0000000005")
                || appStatus.equalsIgnoreCase("00001_0000000007")
                || appStatus.equalsIgnoreCase("00001_0000000003")
                || appStatus.equalsIgnoreCase("00001_0000000006");
            
            // Only a stage at cycle state 2 notifies; the workflow engine is told whether or not
            // the stage was approved.
            if (currentStage.getApprovalCycleState() == 2) {
                if (statusIsApproved) {
                    notifyWcTasksDocApprovalFinished(ctx, currentStage);
                }
                notifyWFEngine(currentStage, null);
            }
        }
        
        // Reloading overwrites the caller's object with the stored row, so the returned version
        // reflects the write above; if the load fails there is no reindex.
        if (docVersionDB.load(ctx, currentStage.getDocVersionID(), docVersion)) {
            indexModifier.updateDocVersionByIDAndDocumentId(ctx, docVersion.getDocumentID(), currentStage.getDocVersionID(), 2);
        }
        
        return docVersion;
    }

	/**
	 * Flushes a collected event map. Every value must be a Vector of ApprovalEvent; each event is
	 * converted by the factory and submitted to the bus, and then the whole map goes to the mail
	 * handler. A failure on the bus stops the loop before mail is sent. SQL errors are wrapped as
	 * UNKNOWNSQLEXCEPTION_TAG and all others as UNKNOWN_EXCEPTION.
	 */
	@Override
	public void handleApprovalEvents(AppContext ctx, Operator operator, ApprovalEventProperties listEvents,
			ApprovalStatus sourceEvent, String hostURL) throws WebCenterRemoteException {
		try {
			boolean debug = false;
			ApprovalEventFactory factory = new ApprovalEventFactory();
			for (Object object : listEvents.keySet()) {
				String eventID = (String) object;
				@SuppressWarnings("unchecked")
				Vector<ApprovalEvent> approvalEvents = (Vector<ApprovalEvent>) listEvents.get(eventID);
				for (ApprovalEvent appEvent : approvalEvents) {
					eventBus.submitEvent(factory.getEBApprovalEvent(ctx, operator, eventID, appEvent, sourceEvent));
					if (debug) {
						System.out.println(" event: " + eventID + " value " + appEvent.toString());
					}
				}
			}
			
			eventHandlerBean.NotifyOnApprovalEvents(ctx, operator, listEvents, sourceEvent, hostURL);
		} catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }
	}

    /**
     * Sets the approvers of the named stage of the document version's approval rule: approvers no
     * longer listed are removed and new ones added. When that stage is the running one (cycle state
     * 1), the version's to-do list follows the new approvers and the stage outcome is recalculated,
     * so that removing the last pending approver finishes the stage, and the events this raises are
     * sent; with notifyNewApprovers the users added as approvers, directly or as members of an
     * added group, are told of the ongoing cycle. A stage that is not running takes its approvers
     * when it starts.
     */
    public void updateApproversInStage(AppContext ctx, Operator operator, DocVersion docVersion, String stageName,
            Vector<ComplexStageApprover> approvers, boolean notifyNewApprovers) throws SQLException, Exception {
        String docVersionID = docVersion.getObjectID();
        // The rule is found by version ID alone, and the stage by its name within that rule.
        ComplexApprovalStage stage = new ComplexApprovalRuleDB()
                .loadByProjectFolderDocumentDocVersionID(ctx, null, null, null, docVersionID).getStageByName(stageName);
        // Copied before setApprovers so the later check for new approvers compares against the
        // previous list; contains uses ComplexStageApprover's equals.
        Vector<ComplexStageApprover> oldApprovers = new Vector<ComplexStageApprover>(stage.approvers());
        stage.setApprovers(approvers);
        ComplexApprovalStageDB stageDB = new ComplexApprovalStageDB();
        // The new approvers are saved whether or not the stage is running.
        stageDB.saveComplexAppStage(ctx, stage);

        DocVersionApprovalInfo stageInfo = new DocVersionApprovalInfoDB().loadByDocVersionAndStageID(ctx, docVersionID, stage.getObjectID());
        // Without a loaded record in cycle state 1 the call ends after the save: no to-do update,
        // recalculation or notice.
        if (stageInfo == null || !stageInfo.isLoaded() || stageInfo.getApprovalCycleState() != 1) {
            return;
        }
        String projectID = stageInfo.getProjectID();
        stageDB.updateToDoList(ctx, docVersion, projectID, stage);
        ApprovalEventProperties notificationEvents = new ApprovalEventProperties();
        // The approvers are reread from the DB after the save rather than taken from the passed
        // list, and the license comes from TaskManagementLicense.
        updateStage(ctx, operator, projectID, docVersionID, stage.getObjectID(),
                new ComplexStageApproverDB().findApproversByStageID(ctx, stage.getObjectID()), notificationEvents,
                TaskManagementLicense.hasTaskManagementLicense());
        // Events from the recalculation are sent at once, with a null source event and the
        // operator's host URL.
        handleApprovalEvents(ctx, operator, notificationEvents, null, AccessControlMgr.getInstance().getUserHostURL(operator.getUserID()));

        Vector<String> newApproverUserIDs = new Vector<String>();
        for (ComplexStageApprover approver : approvers) {
            // With notifyNewApprovers false, every approver is skipped; otherwise only approvers
            // absent from the old list go on.
            if (!notifyNewApprovers || oldApprovers.contains(approver)) {
                continue;
            }
            // An ID-format user ID is taken first; only otherwise is an ID-format group expanded
            // into its members, loaded with true as the last argument.
            if (IdGenerator.isIDFormat(approver.approverUserID())) {
                newApproverUserIDs.add(approver.approverUserID());
            } else if (IdGenerator.isIDFormat(approver.approverGroupID())) {
                Vector<UserInGroup> groupUsers = new Vector<UserInGroup>();
                new GroupDB().loadUserList(ctx, approver.approverGroupID(), groupUsers, null, true);
                groupUsers.forEach(groupUser -> newApproverUserIDs.add(groupUser.getUserID()));
            }
        }
        // Notices go out only when at least one user was collected, for the project of the running
        // stage's record.
        if (!newApproverUserIDs.isEmpty()) {
            Project project = new Project();
            new ProjectDB().load(ctx, projectID, project);
            eventHandlerBean.explicitNotifyNewReplacementApproverOfOngoingCycle(ctx, null, operator, project, docVersionID, newApproverUserIDs);
        }
    }

}
