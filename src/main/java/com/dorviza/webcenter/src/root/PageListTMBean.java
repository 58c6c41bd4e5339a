/*
 * Stateless EJB with bean-managed transactions that serves page lists: per-page records for a
 * document's versions built from JDF files, the merged PDF of those pages, and per-user, per-page
 * approval statuses. Most public methods follow one pattern: check the caller's identity and IDs,
 * open the bean's database context through _setupUtil, work through the *DB helpers and utility
 * classes, map failures onto WebCenterRemoteException tags, and release the context in finally.
 * Approval submission runs inside a TransactionUtil transaction that saves page rows first, then
 * derives document and version statuses, then fires events, with a static set blocking concurrent
 * submissions per user and document.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.util.FileUtils;
import com.dorviza.webcenter.annotation.AnnotationMgr;
import com.dorviza.webcenter.approval.ApprovalCycleUtilsBean;
import com.dorviza.webcenter.approval.ApprovalUtility;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.ejb.util.sql.WTCode;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.exceptions.ApprovalErrorTags;
import com.dorviza.webcenter.exceptions.ApproversWithoutViewPermissionsException;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.exceptions.NoDocOperationsInactiveProjException;
import com.dorviza.webcenter.exceptions.PageListErrorTags;
import com.dorviza.webcenter.exceptions.PageListMissingSourcePDFsException;
import com.dorviza.webcenter.exceptions.PageListUserAlreadySubmittedApprovalException;
import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.jms.JMSWebCenterApprovalBean;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.mail.EventHandlerBean;
import com.dorviza.webcenter.mail.event.ApprovalEvent;
import com.dorviza.webcenter.mail.event.ApprovalEventProperties;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.security.EJBSecurityUtils;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.pagelist.PageListJDFUtils;
import com.dorviza.webcenter.src.pagelist.PageListUtils;
import com.dorviza.webcenter.src.pagelist.PagelistApprovalUtils;
import com.dorviza.webcenter.src.pagelist.PagelistPDF;
import com.dorviza.webcenter.src.root.view.PageListPageDocVersionView;
import com.dorviza.webcenter.src.util.AppConfig;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.dorviza.webcenter.src.xml.ComplexApprovalRuleXml;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.InvalidRemoteParameterException;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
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
 * Session Bean implementation class PageListTMBean
 */
@Stateless(mappedName = "webcenter/ejb/PageListTM")
@LocalBean
@Remote(PageListTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class PageListTMBean implements PageListTM {

    /**
     * Holds this instance's database context. Each public method sets it up and releases it in
     * finally, and several public methods here call other public methods of this bean, each of
     * which sets up and releases the same holder again; saveAndReturnErrors therefore checks
     * isInitialized() and sets the context up again before reusing it.
     */
    protected EjbSetup _setupUtil = new EjbSetup();
    /**
     * Compared with the lower-cased encoded file name. It has no leading dot, so the test is a
     * plain case-insensitive suffix match on these three letters.
     */
    private final String JDF_EXT = "jdf";

    /**
     * Keys are the user ID followed directly by the document ID, one per approval submission in
     * progress. Being static, the set is shared by every instance of this bean class loaded by the
     * same class loader, so saveAndReturnErrors locks on the set for each check, add and remove.
     */
    private static final HashSet<String> approvalsInProcess = new HashSet<String>();

    // Instance of the PageListDocPropertiesDB class.
    protected PageListDocPropertiesDB _pageListDocPropertiesDB = new PageListDocPropertiesDB();
    /**
     * Table helpers for the per-version, per-page and per-user approval pagelist records; each
     * bean instance gets its own, and every call passes them whichever context _setupUtil holds at
     * that moment.
     */
    protected PageListDocVersionPropertiesDB _pageListDocVersionPropertiesDB = new PageListDocVersionPropertiesDB();
    protected PageListPagePropertiesDB _pageListPagePropertiesDB = new PageListPagePropertiesDB();
    protected PageListUserApprovalDB _pageListUserApprovalDB = new PageListUserApprovalDB();

    /**
     * Injected by the container after construction, so these beans are available in every business
     * method but not in field initializers or constructors.
     */
    @EJB
    private DocumentMgrTMBean _documentMgrTM = null;

    @EJB
    private ApprovalBean _approvalTM = null;

    @EJB
    private JMSWebCenterApprovalBean _jmsEJB = null;

    @EJB
    private DocTaskMgrTMBean _docTaskMgrTM = null;

    @EJB
    private EventHandlerBean eventHandlerBean = null;

    private static final Logger _logger = LogMgr.getLogger(PageListTMBean.class);

    @EJB
    ApprovalCycleUtilsBean approvalCycleUtils = null;

    @EJB
    private IndexModifierBean indexModifier;
    
    @EJB
    protected ProfileDefaultTM _profileDefaultTM = null;
    
    @EJB
    protected AnnotationMgr _annotationMgr = null;

    @EJB
    private EventBusBean _eventBus;

    /**
     * Runs once per instance after injection. A failure while preparing the environment is printed
     * and rethrown as EJBException, which makes the container discard the instance instead of
     * handing it to callers.
     */
    @PostConstruct
    public void ejbCreate() throws CreateException {
        try {
            _setupUtil.setupEnvironment();
        } catch (Exception ex) {
            System.out.println("While creating Bean " + ex);
            throw new EJBException(ex);
        }
    }

    /**
     * Builds the document's page list with annotation info and returns true at the first non-null
     * page whose hasAnnotation flag equals 1. A null list or no flagged page gives false. Every
     * failure, including one inside the builder, is logged and wrapped with UNKNOWN_EXCEPTION, and
     * the context is released in all cases.
     */
    public boolean docHasAnnotations(String userIdentity, String docID) throws WebCenterRemoteException {
        UserIdUtils.userIdCheck(userIdentity);

        // Validate the parameter.
        if (null == docID || 0 == docID.length())
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Document ID parameter");

        try {
            _setupUtil.setupWebCenterContext();
            // Create pagelist with annotations.
            Vector<PageListPageDocVersionView> pageList = PageListUtils.buildPageList(
                    _setupUtil.getWebCenterContext(), docID, true);

            if (pageList == null)
                return false;

            // Null entries in the page list stand for positions without a page and are passed over
            // rather than treated as errors.
            for (int i = 0; i < pageList.size(); i++) {
                PageListPageDocVersionView pageListPageDocVersionView = pageList.elementAt(i);
                if (pageListPageDocVersionView != null
                        && pageListPageDocVersionView.getPageListPageProperties().getHasAnnotation() == 1) {
                    return true;
                }
            }
            return false;
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "PageListTMBean:docHasAnnotations", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Returns an object that represents a pagelist
     * 
     * @param userIdentity the user's identity
     * @param docID the ID of the document
     * @return a Vector containing PageListPageDocVersionView items
     * @exception WebCenterRemoteException is thrown if the pagelist cannot be built
     */
    @Override
    public Vector buildPageList(String userIdentity, String docID) throws WebCenterRemoteException {
        // Same result as the three-argument form with annotation info left out.
        return buildPageList(userIdentity, docID, false);
    }

    @Override
    public Vector buildPageList(String userIdentity, String docID, boolean getAnnotationInfo)
            throws WebCenterRemoteException {
        // This empty vector is replaced by the builder's result, so a null from the builder is
        // returned as null rather than as an empty vector.
        Vector<PageListPageDocVersionView> pageList = new Vector<PageListPageDocVersionView>();

        UserIdUtils.userIdCheck(userIdentity);

        // Validate the parameter.
        if (null == docID || 0 == docID.length())
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Document ID parameter");

        try {
            _setupUtil.setupWebCenterContext();
            // Create pagelist with or without annotations.
            pageList = PageListUtils.buildPageList(_setupUtil.getWebCenterContext(), docID, getAnnotationInfo);

        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "PageListTMBean:buildPageList", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
        return pageList;
    }

    /**
     * Returns an approvalID from the pagelist userapproval table, identifying the approval submitted by the given User for the given pagelist page
     * 
     * @param ctx WebCenter context
     * @param userID userID
     * @param pageListPageProperties PageListPageProperties
     * @param stageID StageID
     * @param approverList Vector
     * @param approvers Vector<ComplexStageApprover>
     * @return String object or null
     * @exception WebCenterRemoteException
     */
    private String getSubmittedApprovalInfoOnPage(AppContext ctx, String userID,
            PageListPageProperties pageListPageProperties, String stageID, Vector approverList,
            Vector<ComplexStageApprover> approvers) throws WebCenterRemoteException {
        // Works out which status ID the user holds on one page. When the page's own status differs
        // from 00001_0000000002, the user's rows for this version, page and stage (groups
        // included) are scanned. When it equals that constant, every approver entry must first
        // show at least one row with another status, or the constant itself is returned; only then
        // are the user's rows for the page, with no stage filter, scanned. Each scan keeps the
        // last row whose status differs from the constant; null means no such row.
        String approvalID = null;
        PageListUserApproval pageListUserApproval;
        String docVersionID = pageListPageProperties.getDocVersionID();
        String pageApprovalStatus = pageListPageProperties.getApprovalStatus();
        // return approval_status for first approver found in the approverlist.
        if (!pageApprovalStatus.equalsIgnoreCase("00001_0000000002")) {
            // Find the status of the user that corresponds with the pending or forced status of the page.
            PageListUserApprovalDB pageListUserApprovalDB = new PageListUserApprovalDB();
            // This lookup passes the stage ID and includeGroups true, so rows the user holds
            // through a group in this stage are included.
            Vector submittedStatuses = pageListUserApprovalDB.loadListByDocVersionIDPageNrStageID(ctx, userID, null,
                    null, docVersionID, pageListPageProperties.getVersionPageIndex(), stageID, true);

            if (submittedStatuses == null) {
                approvalID = null;
            }
            else {
                pageListUserApproval = new PageListUserApproval();
                // The loop does not stop at a match: with two qualifying rows in load order, the
                // second one's status is returned.
                for (int i = 0; i < submittedStatuses.size(); i++) {
                    pageListUserApproval = (PageListUserApproval) submittedStatuses.elementAt(i);
                    String submittedStatus = pageListUserApproval.getApprovalStatus();
                    if (!submittedStatus.equalsIgnoreCase("00001_0000000002"))
                        approvalID = submittedStatus;
                }
            }
        }
        else {
            // Find if the one of the approvers in the group have submitted their status.
            PageListUserApprovalDB pageListUserApprovalDB = new PageListUserApprovalDB();
            // This flag is set here and not changed further on; the decision in this branch comes
            // from the early returns inside the loop.
            boolean oneApproverStillNeedsToSubmit = false;
            for (int i = 0; i < approvers.size(); i++) {
                ComplexStageApprover approver = approvers.elementAt(i);
                Vector userApprovals = new Vector();
                // Approver type 0 is looked up by user, with the entry's original approver and
                // group IDs and groups excluded; every other type goes through the group query
                // keyed by approverGroupID.
                if (approver.approverType() == 0) {
                    boolean includeGroups = false;
                    userApprovals = pageListUserApprovalDB.loadListByDocVersionIDPageNrStageID(
                            _setupUtil.getWebCenterContext(), userID, approver.originalApproverID(),
                            approver.originalApproverGroupID(), docVersionID,
                            pageListPageProperties.getVersionPageIndex(), null, includeGroups);
                }
                else { // approver is group
                    userApprovals = _pageListUserApprovalDB.loadGroupApprovalListByDocVersionIDPageNrStageID(
                            _setupUtil.getWebCenterContext(), approver.approverGroupID(),
                            approver.originalApproverID(), docVersionID, pageListPageProperties.getVersionPageIndex(),
                            null);
                }

                // Evaluate userapprovals to see if needed submissions are in.
                if (userApprovals == null || userApprovals.size() <= 0)
                    return "00001_0000000002";

                // Check the status of the users in the group.
                boolean userHasNonPending = false;
                // An entry with no rows has already returned the constant; here an entry passes
                // once one row carries another status, and setting j to the size ends the scan at
                // that row.
                for (int j = 0; j < userApprovals.size(); j++) {

                    pageListUserApproval = (PageListUserApproval) userApprovals.elementAt(j);

                    if (!pageListUserApproval.getApprovalStatus().equalsIgnoreCase("00001_0000000002")) {
                        userHasNonPending = true;
                        j = userApprovals.size();
                    }
                }
                // A single approver entry whose rows all carry 00001_0000000002 decides the
                // answer, so the user's own status is only read once every entry has submitted
                // something else.
                if (userHasNonPending == false)
                    return "00001_0000000002";
            }
            // Get the user's status from the page.
            Vector submittedStatuses = pageListUserApprovalDB.loadListByDocVersionIDPageNrStageID(_setupUtil.getWebCenterContext(),
                    userID, null, null, docVersionID, pageListPageProperties.getVersionPageIndex(), null, true);
            // The lookup just above passes a null stage ID, so rows from any stage count here,
            // unlike the first branch.
            if (submittedStatuses == null) {
                approvalID = null;
            }
            else {
                pageListUserApproval = new PageListUserApproval();
                for (int i = 0; i < submittedStatuses.size(); i++) {
                    pageListUserApproval = (PageListUserApproval) submittedStatuses.elementAt(i);
                    String submittedStatus = pageListUserApproval.getApprovalStatus();
                    if (!submittedStatus.equalsIgnoreCase("00001_0000000002"))
                        approvalID = submittedStatus;
                }
            }
        }

        // A status ID is returned despite the variable's name: the status of a submitted row, the
        // constant 00001_0000000002 from the early returns, or null.
        return approvalID;
    }

    /**
     * Builds XML of the approvers still pending on one page, as seen for userID. The version and
     * user IDs must be in ID format, and the caller must pass the combined version check at level
     * 1. When the owning project has a source project ID in ID format, that project's name goes
     * into the XML. The page's approval rows and the user's approver entries for the version are
     * combined by ApprovalUtility.getPendingApprovers before the XML is written.
     */
    @Override
    @WCRUser
    public String loadUserApprovalsXML(String userIdentity, String userID, DocVersion docVersion, int pageIndex) {

        // Both checks throw before any context is opened, so these paths need no release.
        if (docVersion == null || !IdGenerator.isIDFormat(docVersion.getObjectID())) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Docversion parameter.");
        }
        if (IdGenerator.isIDFormat(userID) == false) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid UserID parameter.");
        }

        try {
            _setupUtil.setupWebCenterContext();
            AppContext ctx = _setupUtil.getWebCenterContext();
            _setupUtil.validateDocVersionCombined(userIdentity, docVersion.getObjectID(), (short) 1);

            Properties props = ApprovalUtility.resolveProjectFolderDocument(ctx, null, null,
                    docVersion.getDocumentID(), docVersion.getObjectID());
            // The resolver returns its results in a Properties keyed by name; the "project" entry
            // holds a Project object, read with get and a cast rather than getProperty.
            Project project = (Project) props.get("project");

            String templateName = null;
            if (IdGenerator.isIDFormat(project.getSrcProjectID())) {
                Project template = ProjectMgrDB.loadByID(ctx, project.getSrcProjectID());
                templateName = template.getName();
            }

            // The local form runs its query on _setupUtil's context, which was set up at the start
            // of this try block.
            List<PageListUserApproval> approvalComments = loadPageListPageApprovalInfoLocal(ctx,
                    docVersion.getObjectID(), pageIndex);
            Vector<ComplexStageApprover> approverList = ApprovalUtility.loadDocApproversByDocVersionAndUserId(ctx,
                    userID, docVersion.getObjectID());

            List<ComplexStageApprover> pendingApproverList = ApprovalUtility.getPendingApprovers(approverList,
                    approvalComments);

            return ComplexApprovalRuleXml.getUserApprovalsXML(ctx, templateName, null, pendingApproverList);
        } catch (SQLException ex) {
            // SQL failures get their own tag; every other failure, including a failed version
            // check, becomes UNKNOWN_EXCEPTION.
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Returns an approvalID's from the pagelist userapproval table, identifying the approval submitted by the given User for the list of pages
     * 
     * @param userIdentity the user's identity
     * @param userID userID
     * @param pages the pagelist pages
     * @param projectID ProjectID
     * @param docVersionID the document version ID
     * @return Vector<String> or null
     * @exception WebCenterRemoteException
     */
    public Vector<String> getSubmittedApprovalInfo(String userIdentity, String userID, Vector pages, String projectID,
            String docVersionID) throws WebCenterRemoteException {
        // Applies getSubmittedApprovalInfoOnPage to each entry of pages. Approvers come from the
        // latest version of the given version's document, and the stage from the first approver
        // entry. The result has one slot per entry in pages, null where the entry is null or the
        // user has no qualifying status. The whole result is null when the user is not among the
        // approvers, no approvers exist, or pages is null.
        Vector<String> approvalIDs = null;

        if ((null == userIdentity || 0 == userIdentity.length()))
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");

        try {
            _setupUtil.setupWebCenterContext();
            // Access is checked on the given version, while approvers are read from the latest
            // version of its document below.
            _setupUtil.validateDocVersionCombined(userIdentity, docVersionID, (short) 1);

            // Load the document version.
            DocVersionDB docVersionDB = new DocVersionDB();
            DocVersion docVersion = new DocVersion();
            docVersionDB.load(_setupUtil.getWebCenterContext(), docVersionID, docVersion);
            // Load the latest document version.
            DocumentDB _documentDB = new DocumentDB();
            DocVersion latestDocVersion = new DocVersion();
            // Judging against the latest version means pages of an older version are checked
            // against the approvers currently attached to the document.
            _documentDB.loadLatestVersion(_setupUtil.getWebCenterContext(), docVersion.getDocumentID(),
                    latestDocVersion);

            // Find the list of approvers.
            Project project = ProjectMgrDB.loadByID(_setupUtil.getWebCenterContext(), projectID);

            Vector approverList = ApprovalUtility.loadDocApproversByDocVersion(_setupUtil.getWebCenterContext(),
                    latestDocVersion.getObjectID());
            // Find for all approvers if the user is part of the approverlist.
            Vector<ComplexStageApprover> approvers = new Vector<ComplexStageApprover>();

            // Narrows the full approver list to the entries the user may act for in this project;
            // the full list is still passed on, as the per-page check uses both.
            approvers = ApprovalUtility.getUserApproverList(_setupUtil.getWebCenterContext(), userID, null,
                    approverList, project);

            // A user who is not an approver of the latest version gets null, not a vector of
            // nulls.
            if (approvers == null || approvers.size() == 0)
                return null;

            String stageID = null;
            // Find the approval stage
            if (approverList != null && approverList.size() > 0) {
                // Get approval stage id from the first one.
                stageID = ((ComplexStageApprover) approverList.elementAt(0)).approvalStageID();

                ComplexApprovalStageDB complexApprovalStageDB = new ComplexApprovalStageDB();
                ComplexApprovalStage complexApprovalStage = new ComplexApprovalStage();
                complexApprovalStageDB.load(_setupUtil.getWebCenterContext(), "Approval_Stage",
                        stageID, complexApprovalStage);
            }

            // A missing stage or a null pages vector also gives null; an empty pages vector gives
            // an empty result.
            if (stageID == null || pages == null)
                return null;

            // Go through the pages and check if the pages and its approval status.
            approvalIDs = new Vector<String>();
            // setSize fills the vector with nulls so set(i, …) below can write by position and the
            // result lines up with pages entry for entry.
            approvalIDs.setSize(pages.size());

            for (int i = 0; i < pages.size(); i++) {
                String appStatus = null;
                PageListPageDocVersionView page = (PageListPageDocVersionView) pages.get(i);
                if (page != null) {
                    appStatus = getSubmittedApprovalInfoOnPage(_setupUtil.getWebCenterContext(), userID,
                            page.getPageListPageProperties(), stageID, approverList, approvers);
                }
                approvalIDs.set(i, appStatus);
            }
        } catch (Exception ex) {
            // Every failure here, including a failed access check, is rethrown with
            // CONNECTIONFAILURE_TAG.
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
        return approvalIDs;
    }

    public String getSubmittedApprovalInfo(String userIdentity, String userID,
            PageListPageProperties pageListPageProperties, String projectID) throws WebCenterRemoteException {
        // Single-page form of the method above, with the same approver and stage lookup; the
        // page's own version ID drives the access check and the version loads.
        // pageListPageProperties must not be null, since its version ID is read before the try
        // block that maps errors.
        String approvalID = null;

        if ((null == userIdentity || 0 == userIdentity.length()))
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");

        String docVersionID = pageListPageProperties.getDocVersionID();

        try {
            _setupUtil.setupWebCenterContext();
            _setupUtil.validateDocVersionCombined(userIdentity, docVersionID, (short) 1);

            // Load the document version.
            DocVersionDB docVersionDB = new DocVersionDB();
            DocVersion docVersion = new DocVersion();
            docVersionDB.load(_setupUtil.getWebCenterContext(), docVersionID, docVersion);
            // Load the latest document version.
            DocumentDB _documentDB = new DocumentDB();
            DocVersion latestDocVersion = new DocVersion();
            _documentDB.loadLatestVersion(_setupUtil.getWebCenterContext(), docVersion.getDocumentID(),
                    latestDocVersion);

            // Find the list of approvers.
            Project project = ProjectMgrDB.loadByID(_setupUtil.getWebCenterContext(), projectID);

            Vector approverList = ApprovalUtility.loadDocApproversByDocVersion(_setupUtil.getWebCenterContext(),
                    latestDocVersion.getObjectID());
            // Find for all approvers if the user is part of the approverlist.
            Vector<ComplexStageApprover> approvers = new Vector<ComplexStageApprover>();

            approvers = ApprovalUtility.getUserApproverList(_setupUtil.getWebCenterContext(), userID, null,
                    approverList, project);

            if (approvers == null || approvers.size() == 0)
                return null;

            String stageID = null;
            // Find the approval stage
            if (approverList != null && approverList.size() > 0) {
                // Get approval stage id from the first one.
                stageID = ((ComplexStageApprover) approverList.elementAt(0)).approvalStageID();

                ComplexApprovalStageDB complexApprovalStageDB = new ComplexApprovalStageDB();
                ComplexApprovalStage complexApprovalStage = new ComplexApprovalStage();
                complexApprovalStageDB.load(_setupUtil.getWebCenterContext(), "Approval_Stage",
                        stageID, complexApprovalStage);
            }

            // Without a stage no status is looked up and null is returned.
            if (stageID == null)
                return null;

            approvalID = getSubmittedApprovalInfoOnPage(_setupUtil.getWebCenterContext(), userID, pageListPageProperties,
                    stageID, approverList, approvers);

        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
        return approvalID;
    }

    /**
     * Returns a Properties containing the number of pages in the pdf, and the number of pages that are not yet approved by the user Returns 2 props: nrofpages and
     * nrofpages_tobeapproved.
     * 
     * @param userIdentity the user's identity
     * @param docID String
     * @return Properties containing Integer nrofpages and Integer nrofpages_tobeapproved
     * @exception WebCenterRemoteException
     */
    public Properties getNrOfPagesToApprove(String userIdentity, String docID, String approvalUser,
            String approvalGroup) throws WebCenterRemoteException {

        // Counts every non-null page of the document's page list and, among pages whose status
        // equals 00001_0000000002, those where approvalGroup (when given) or else approvalUser has
        // no row or only rows with that same status. Example: three pages with statuses X,
        // 00001_0000000002, 00001_0000000002, no rows on the second and one row with another
        // status on the third, give nrofpages 3 and nrofpages_tobeapproved 1.
        UserIdUtils.userIdCheck(userIdentity);

        try {
            // A setup failure is reported as CONNECTIONFAILURE_TAG before the try whose finally
            // releases connections.
            _setupUtil.setupWebCenterContext();
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }

        Properties props = new Properties();

        try {

            // keep control of nr of pages and how many of them must be approved by the user.
            int totalNrPages = 0;
            int pagesToBeApproved = 0;

            // Build the given pagelist
            Vector<PageListPageDocVersionView> pageList = PageListUtils.buildPageList(_setupUtil.getWebCenterContext(), docID,
                    false);

            if (pageList != null) {

                // pages will be in order of index
                for (int i = 0; i < pageList.size(); i++) {

                    PageListPageDocVersionView pageListPageDocVersionView = pageList.elementAt(i);

                    if (pageListPageDocVersionView != null) {
                        totalNrPages++;
                        PageListPageProperties pageListPageProperties = pageListPageDocVersionView
                                .getPageListPageProperties();
                        String appStatus = pageListPageProperties.getApprovalStatus();
                        // Determine the page status and the user approval status.
                        if (appStatus.equalsIgnoreCase("00001_0000000002")) {
                            Vector userApprovals = new Vector();
                            // A non-null group switches the query to the group rows and ignores
                            // approvalUser for this page.
                            if (approvalGroup != null) {
                                userApprovals = _pageListUserApprovalDB.loadGroupApprovalListByDocVersionIDPageNrStageID(
                                        _setupUtil.getWebCenterContext(), approvalGroup, null,
                                        pageListPageProperties.getDocVersionID(),
                                        pageListPageProperties.getVersionPageIndex(), null);
                            }
                            else { // User had no group, check for single user submission
                                boolean includeGroups = false;
                                userApprovals = _pageListUserApprovalDB.loadListByDocVersionIDPageNrStageID(
                                        _setupUtil.getWebCenterContext(), approvalUser, null, null,
                                        pageListPageProperties.getDocVersionID(),
                                        pageListPageProperties.getVersionPageIndex(), null, includeGroups);
                            }

                            // Evaluate userapprovals to see if user has submitted approvals.
                            if (userApprovals != null && userApprovals.size() > 0) {
                                // Check the status of the users in the group.
                                boolean allStatusesPending = true;
                                // Stops at the first row with another status; null rows neither
                                // count as submitted nor stop the scan.
                                for (int j = 0; j < userApprovals.size(); j++) {

                                    PageListUserApproval pageListUserApproval = (PageListUserApproval) userApprovals
                                            .elementAt(j);

                                    if (pageListUserApproval != null
                                            && !pageListUserApproval.getApprovalStatus().equalsIgnoreCase(
                                                    "00001_0000000002")) {
                                        allStatusesPending = false;
                                        j = userApprovals.size();
                                    }
                                }
                                // the user will still have to approve
                                if (allStatusesPending)
                                    pagesToBeApproved++;
                            }
                            else {
                                // the user will have to approve the page
                                pagesToBeApproved++;
                            }
                        }
                    }
                }
            }

            // The counts are stored as Integer objects with put, so Properties.getProperty returns
            // null for them and callers must read them with get.
            props.put("nrofpages", totalNrPages);
            props.put("nrofpages_tobeapproved", pagesToBeApproved);

        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "PageListTMBean:getNrOfPagesToApprove", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }

        return props;

    }

    /**
     * Returns a vector with the doc version properties of the versions that contain the given page
     * 
     * @param userIdentity the user's identity
     * @param docID
     * @param pageIndex
     * @exception WebCenterRemoteException is thrown if the page versions cannot be loaded
     */
    public Vector getPageVersions(String userIdentity, String docID, int pageIndex) throws WebCenterRemoteException {

        // Lists the pagelist properties of every version of the document that holds the page at
        // the zero-based pageIndex, in ascending version-counter order. The caller is
        // authenticated and must be allowed to view the document. Versions without pagelist
        // properties are skipped, and the page test receives pageIndex + 1, a one-based number.
        if ((null == userIdentity || 0 == userIdentity.length()) || (null == docID || 0 == docID.length()))
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
                    "Invalid User Identity and/or document ID parameter");

        Vector pageVersions = new Vector();

        try {
            _setupUtil.setupWebCenterContext();

            AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
            _setupUtil.validateDocView(aco.getUserId(), docID);

            // Versions are ordered first, so the result follows version counters upward;
            // orderByVersionNumber also decides which versions take part when counters repeat or
            // skip.
            Vector docVersions = orderByVersionNumber(_documentMgrTM.loadVersionListLocal(docID));
            PageListDocVersionPropertiesDB _pageListDocVersionPropertiesDB = new PageListDocVersionPropertiesDB();

            if (docVersions != null && docVersions.size() > 0) {
                for (int i = 0; i < docVersions.size(); i++) {
                    DocVersion docVersion = (DocVersion) (docVersions.elementAt(i));

                    PageListDocVersionProperties pageListDocVersionProperties = _pageListDocVersionPropertiesDB
                            .loadByDocVersionID(_setupUtil.getWebCenterContext(), docVersion.getObjectID());

                    // Example: pageIndex 2 asks each version whether it holds page number 3.
                    if (pageListDocVersionProperties != null
                            && PageListUtils.pageIsInDocumentVersion(_setupUtil.getWebCenterContext(), docVersion,
                                    pageListDocVersionProperties, pageIndex + 1))
                        pageVersions.add(pageListDocVersionProperties);
                }
            }
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "PageListTMBean:getPageVersions", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
        return pageVersions;
    }

    /**
     * Orders the given document versions by their version counter, starting at version 1.
     */
    private Vector orderByVersionNumber(Vector docVersions) {
        // Rebuilds the list in counter order by scanning the whole input once per counter value
        // from 1 up to the largest counter, taking the first version found for each value.
        // Example: counters 3, 1, 2 give versions 1, 2, 3; counters 1, 3 give 1, 3. A version
        // whose counter was already taken, or whose counter is below 1, is left out. The cost
        // grows with the largest counter times the list size, and null input is returned as null.
        Vector result = new Vector();

        if (docVersions == null) {
            return docVersions;
        }

        result.ensureCapacity(docVersions.size());

        int maxVersionNumber = 0;
        for (int i = 0; i < docVersions.size(); i++) {
            maxVersionNumber = Math.max(maxVersionNumber, ((DocVersion) docVersions.elementAt(i)).getVersionCounter());
        }

        for (int versionNumber = 1; versionNumber <= maxVersionNumber; versionNumber++) {
            for (int j = 0; j < docVersions.size(); j++) {
                DocVersion docVersion = (DocVersion) (docVersions.elementAt(j));
                if (docVersion.getVersionCounter() == versionNumber) {
                    result.add(docVersion);
                    // Setting j past the end stops the inner scan after the first match for this
                    // counter.
                    j = docVersions.size();
                }
            }
        }

        return result;
    }

    /**
     * Initialises the given number of pages for this document version (docVersionID), starting at the given index.
     * 
     * @param userIdentity the user's identity
     * @param docVersionID the docversionID
     * @param nrPages the number of pages
     * @param index the index of the first page
     * @exception WebCenterRemoteException is thrown in case of unexpected error.
     */
    public void initializePages(String userIdentity, String docVersionID, int nrPages, int index)
            throws WebCenterRemoteException {

        // Writes one version record and nrPages page records through the public save methods. Page
        // names are one-based document positions as text and version page indexes start at 0:
        // index 5 with nrPages 3 gives pages "5", "6", "7" at indexes 0, 1, 2. Each save opens,
        // commits and releases its own context, so a failure part-way leaves earlier records in
        // place. nrPages of 0 or less saves only the version record.
        UserIdUtils.userIdCheck(userIdentity);

        if (null == docVersionID || 0 == docVersionID.length())
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
                    "Page List Document Version ID is invalid");

        try {
            PageListDocVersionProperties pageListDocVersionProperties = new PageListDocVersionProperties();
            pageListDocVersionProperties.setDocVersionID(docVersionID);
            pageListDocVersionProperties.setIndex(index);
            pageListDocVersionProperties.setVersionNrPages(nrPages);
            // The version record is written before the pages, so it exists even when a page save
            // below fails.
            save(userIdentity, pageListDocVersionProperties);

            for (int i = 0; i < nrPages; i++) {
                PageListPageProperties pageListPageProperties = new PageListPageProperties();
                pageListPageProperties.setDocVersionID(docVersionID);
                pageListPageProperties.setPageName(new Integer(index + i).toString());
                pageListPageProperties.setVersionPageIndex(i);
                save(userIdentity, pageListPageProperties);
            }
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "PageListTMBean:initializePages", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }
    }

    /**
     * Initialises the pages for this document (docVersionID) using the given list. The list should be a vector of Properties-objects, each Property containing a pagenr for the given
     * list.
     * 
     * @param userIdentity the user's identity
     * @param docVersionID the docversionID
     * @param pageList the vector of pagelist page properties
     * @exception WebCenterRemoteException is thrown in case of unexpected error.
     */
    public void initializePages(String userIdentity, String docVersionID, Vector pageList) throws WebCenterRemoteException {

        // Entries of pageList must be Properties or null. Null entries are positions the version
        // does not hold: the first and last non-null entries fix the version's start index and
        // page count, and each non-null entry with a pagename gets a page record.
        UserIdUtils.userIdCheck(userIdentity);

        if ((null == docVersionID || 0 == docVersionID.length()) || (null == pageList || 0 >= pageList.size()))
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid input parameter");

        try {
            int index = 1;
            int nrPages = pageList.size();
            if (nrPages == 0)
                throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
                        "Cannot process 0 number of pages.");
            int nrRealPages = 0;
            // Determine the last pagelist index and the real pageindex of this document (may not be the same if we are updating nrpages).
            // Search for the first real page.
            int first_real_page = -1;
            // Setting i to the size ends the search at the first non-null entry.
            for (int i = 0; i < pageList.size(); i++) {
                Properties page = (Properties) pageList.get(i);
                if (page != null) {
                    first_real_page = i;
                    i = pageList.size();
                }
            }
            // search for the last real page
            int last_real_page = pageList.size();
            // Setting i to 0 ends this backward search at the last non-null entry.
            for (int i = pageList.size() - 1; i >= 0; i--) {
                Properties page = (Properties) pageList.get(i);
                if (page != null) {
                    last_real_page = i;
                    i = 0;
                }
            }
            // Determine the nr pages provided versus the nr of real pages
            nrPages = last_real_page - first_real_page + 1;
            index = first_real_page + 1;
            PageListDocVersionProperties pageListDocVersionProperties = new PageListDocVersionProperties();
            pageListDocVersionProperties.setDocVersionID(docVersionID);
            pageListDocVersionProperties.setIndex(index);
            pageListDocVersionProperties.setVersionNrPages(nrPages);
            save(userIdentity, pageListDocVersionProperties);
            for (int i = 0; i < pageList.size(); i++) {
                PageListPageProperties pageListPageProperties = new PageListPageProperties();
                Properties page = (Properties) pageList.get(i);
                // Entries without a pagename get no page record, even when they lie between the
                // first and last real pages, so the version may hold fewer page records than its
                // page count.
                if (page != null && page.getProperty("pagename") != null) {
                    pageListPageProperties.setDocVersionID(docVersionID);
                    pageListPageProperties.setPageName(page.getProperty("pagename"));
                    pageListPageProperties.setSourceID(page.getProperty("sourceID"));

                    pageListPageProperties.setHasAnnotation(0);
                    // Maps list position i to a zero-based index within the version: in the
                    // example above, positions 1 and 2 become 0 and 1.
                    pageListPageProperties.setVersionPageIndex(i - index + 1);
                    if (page.getProperty("sheetname") != null) {
                        pageListPageProperties.setSheetName(page.getProperty("sheetname"));
                    }
                    if (page.getProperty("sheetside") != null) {
                        pageListPageProperties.setSheetSide(page.getProperty("sheetside"));
                    }
                    // Only the text "true", in any case, marks a page blank; anything else, a
                    // missing value included, stores 0.
                    String blank_value = page.getProperty("isBlank");
                    int blank = 0;
                    if (blank_value != null && blank_value.equalsIgnoreCase("true"))
                        blank = 1;
                    // save the pagelist page
                    pageListPageProperties.setBlank(blank);
                    save(userIdentity, pageListPageProperties);
                }
            }
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "PageListTMBean:initializePages", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }
    }

    /**
     * Returns the pagelist properties parsed from the given JDF file, or null if none are found
     * 
     * @param fileUnc the location of the JDF file
     * @exception WebCenterRemoteException is thrown in case of unexpected error.
     */
    public Properties getPageListProperties(String fileUnc) throws WebCenterRemoteException {
        // Parses the JDF at the given path and returns element 0 of the result, the pagelist-level
        // Properties; the pages are not returned. No context is opened and no caller check is
        // made, and null comes back when the parser yields nothing.
        String fileSpec = fileUnc;

        Vector pagelist = PageListJDFUtils.parseJDF(new File(fileSpec));
        if (pagelist == null || pagelist.size() < 1)
            return null;
        else
            return (Properties) pagelist.get(0);
    }

    /**
     * Download the PDF for the given document version. Returns the file spec of the merged PDF
     */

    public String downloadPDF(String userIdentity, String docVersionID) throws WebCenterRemoteException {
        // Checks the identity and version ID, runs the combined version check at level 6, and
        // refuses while the version's doc task has status 00001_0000000002. These checks use one
        // context, which is released before downloadPDFLocal opens its own, and the path of the
        // merged PDF is returned.
        if ((null == userIdentity || 0 == userIdentity.length()))
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");

        if ((null == docVersionID || 0 == docVersionID.length()))
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
                    "Invalid Document version Identity parameter");

        try {
            _setupUtil.setupWebCenterContext();
            _setupUtil.validateDocVersionCombined(userIdentity, docVersionID, (short) 6);

            DocTaskMgrDB docTaskMgrDB = new DocTaskMgrDB();
            DocTask docTask = docTaskMgrDB.findByDocVersionID(_setupUtil.getWebCenterContext(), docVersionID);
            if (docTask != null && docTask.getStatusID().equalsIgnoreCase("00001_0000000002")) {
                throw new WebCenterRemoteException(PageListErrorTags.PAGELIST_CANNOT_DOWNLOAD_PROCESS_ONGOING);
            }

        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "PageListTMBean:downloadPDF", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (WebCenterRemoteException e) {
            // Rethrown unchanged so the refusal tag set above reaches the caller instead of being
            // wrapped as UNKNOWN_EXCEPTION.
            throw e;
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "PageListTMBean:downloadPDF", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }

        return downloadPDFLocal(docVersionID);
    }

    /**
     * Builds the merged PDF with a fresh context and no caller check, returning its absolute path
     * or null when the page list has no pages.
     */
    public String downloadPDFLocal(String docVersionID) throws WebCenterRemoteException {
        try {
            _setupUtil.setupWebCenterContext();
            TempFile resultPDF = downloadPDFLocal(_setupUtil.getWebCenterContext(), docVersionID);
            return resultPDF == null ? null : resultPDF.getAbsolutePath();
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "PageListTMBean:downloadPDFLocal", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * The merged PDF of the page list of this version, as a temporary file;
     * null when the page list has no pages.
     */
    public TempFile downloadPDFLocal(AppContext ctx, String docVersionID) throws WebCenterRemoteException {
        // A missing source PDF gets the PAGELIST_CANNOT_DOWNLOAD_MISSING_SOURCE_PDFS tag, SQL
        // errors their own tag, and WebCenterRemoteException passes through unchanged. No context
        // is released here; the caller owns ctx.
        try {
            String resultPDF = buildPDF(ctx, docVersionID);
            return resultPDF == null ? null : TempFile.getTempFile(new File(resultPDF));
        } catch (PageListMissingSourcePDFsException ex) {
            _logger.log(Level.SEVERE, "PageListTMBean:downloadPDFLocal", ex);
            throw new WebCenterRemoteException("PAGELIST_CANNOT_DOWNLOAD_MISSING_SOURCE_PDFS",
                    "[PAGELIST_CANNOT_DOWNLOAD_MISSING_SOURCE_PDFS]");
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "PageListTMBean:downloadPDFLocal", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (WebCenterRemoteException ex) {
            throw ex;
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "PageListTMBean:downloadPDFLocal", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }
    }

    /**
     * The page list of the version without annotations, merged into one PDF file: its path, or
     * null when the page list has no pages.
     */
    private String buildPDF(AppContext ctx, String docVersionID) throws Exception {
        // The version is loaded only for its document ID; the page list, and so the PDF, is built
        // by document ID.
        DocVersion docVersion = new DocVersion();
        new DocVersionDB().load(ctx, docVersionID, docVersion);
        Vector<PageListPageDocVersionView> pages = PageListUtils.buildPageList(ctx, docVersion.getDocumentID(), false);
        // Generating the downloadPDF - may throw SQLException
        if (pages != null && pages.size() > 0) {
            return PageListUtils.buildMergedPDFDocument(ctx, pages);
        }
        return null;
    }

    /**
     * Parses the JDF-file and creates all records necessary for a pagelist to be built
     * 
     * @param userIdentity the user's identity
     * @param docVersionID the version of the document for which the pagelist should be created
     * @exception WebCenterRemoteException is thrown if the pagelist records cannot be created
     */
    public Boolean createPageListRecords(String userIdentity, String docVersionID) throws WebCenterRemoteException {
        // Turns a JDF version into pagelist records and files, in order: parse the JDF, give the
        // version doc type 00001_0000000014 and the JDF comment, save document properties with the
        // page count, create version and page records, copy each page's viewer files, record a doc
        // task when any were copied, build a merged proofing PDF when requested, then copy the
        // ROMD XML and thumbnail of the first non-blank page. Later steps read what earlier ones
        // wrote. Returns TRUE or throws, every failure wrapped as UNKNOWN_EXCEPTION.
        Vector pages = null;
        Properties pageListPropes = null;

        if ((null == userIdentity || 0 == userIdentity.length()) || (null == docVersionID || 0 == docVersionID.length()))
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        try {
            // GUIUpload stays true unless the version has a non-empty source ID; the proofing PDF
            // steps below run only when it is false.
            boolean GUIUpload = true;
            // Find the document via the document version id.
            DocVersion docVersion = _documentMgrTM.findDocVersionById(userIdentity, docVersionID);

            if (docVersion == null) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                        "PageListTM - createPageListRecords: cannot load document version with ID " + docVersionID);

            }

            if (docVersion.getSourceID() != null && docVersion.getSourceID().length() > 0)
                GUIUpload = false;

            // get the filename
            String encDocName = docVersion.getEncodedName();
            // Only here are pages and pageListPropes filled: the parser's element 0 is the
            // pagelist Properties and element 1 the Vector of page Properties, whose null entries
            // initializePages treats as positions the version does not hold.
            if (encDocName.toLowerCase().endsWith(JDF_EXT)) {
                // Parse the JDF, retrieve the pagelist pages
                _setupUtil.setupWebCenterContext();
                File docVersionFile = _setupUtil.getWebCenterContext().getDocVersionFile(docVersion);
                Vector pagelist = PageListJDFUtils.parseJDF(docVersionFile);
                if (pagelist == null || pagelist.size() < 1) {
                    throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                            "PageListTM - createPageListRecords: error while parsing jdf file "
                                    + docVersionFile.getAbsolutePath());
                }
                pages = (Vector) pagelist.get(1);
                pageListPropes = (Properties) pagelist.get(0);

            }

            // The document must exist and be loaded before any pagelist record is written.
            Document doc = _documentMgrTM.findById(userIdentity, docVersion.getDocumentID());
            if (doc == null || !doc.isLoaded()) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                        "PageListTM - createPageListRecords: cannot load document with ID "
                                + docVersion.getDocumentID());
            }
            // Set the document type to pagelist and the comment of the parsed pagelist
            docVersion.setDocTypeID("00001_0000000014");
            docVersion.setComments(pageListPropes.getProperty("comment"));
            _documentMgrTM.save(userIdentity, docVersion);
            // Retrieve the pagelist document properties using the document id
            PageListDocProperties pageListDocProperties = loadPageListDocProperties(userIdentity, docVersion
                    .getDocumentID());
            // An existing record is updated and a missing one inserted; save chooses between the
            // two by isLoaded().
            if (pageListDocProperties == null || !pageListDocProperties.isLoaded()) {
                pageListDocProperties = new PageListDocProperties();
            }
            // Fill in the binding and the number of pages
            pageListDocProperties.setBinding((short) 0);
            pageListDocProperties.setDocID(docVersion.getDocumentID());
            // The page count covers every position in the parsed page vector, null entries
            // included.
            pageListDocProperties.setNrPages(pages.size());
            // Save the properties (creates record)
            save(userIdentity, pageListDocProperties);
            // Initialize pagelist records from the parsed pages
            initializePages(userIdentity, docVersionID, pages);

            // Get first not null index
            int index = 1;
            // Stays -1 when every entry is null, which skips the placeholder and copy steps below.
            int index_first_page = -1;
            for (int i = 0; i < pages.size(); i++) {
                Properties page = (Properties) pages.get(i);
                if (page != null) {
                    if (index_first_page == -1)
                        index_first_page = i;
                    index = i + 1;
                    i = pages.size();
                }
            }

            Vector<PagelistPDF.PagelistPages> pagePDFSpecs = new Vector<PagelistPDF.PagelistPages>();
            // run through all pages and get the filespec
            if (index_first_page >= 0) {
                // One placeholder spec with an empty path per position from the first real page to
                // the end; positions without a proofing PDF keep the placeholder. Example: 6
                // entries with the first real page at 2 give 4 specs.
                pagePDFSpecs.setSize(pages.size() - index_first_page);
                for (int i = 0; i < pages.size() - index_first_page; i++) {
                    pagePDFSpecs.set(i, new PagelistPDF.PagelistPages(""));
                }
            }
            boolean viewFilesAvailable = false;
            for (int i = index_first_page; i < pages.size() && index_first_page >= 0; i++) {
                Properties page = (Properties) pages.get(i);
                if (page != null && page.getProperty("fileSpec") != null
                        && !page.getProperty("fileSpec").equals("")) {
                    // copy file here
                    String sourceDir = FileUtils.urlToUnc(page.getProperty("fileSpec"));
                    // Viewer files go into one folder per page, numbered from 1 at the first real
                    // page: with the first real page at position 2, position 4 goes to folder 3.
                    String destinationDir = AppConfig.getInstance().getViewerDataLocation(docVersion.getObjectID())
                            + "\\" + docVersionID + "\\" + new Integer((i - index_first_page + 1)).toString() + "\\";
                    // A positive copy count from any single page is enough to set
                    // viewFilesAvailable.
                    int nrFilesCopied = FileUtils.copyDirectory(sourceDir, destinationDir, "xxx", false);
                    if (nrFilesCopied > 0)
                        viewFilesAvailable = true;

                    // check if pdfproofing
                    if (docVersion.getPDFForProofing() == 1 && !GUIUpload) {
                        // The proofing PDF is taken from beside the page folder, named after it
                        // with ".pdf" appended, and stored at the page's placeholder position.
                        String PDFFile = sourceDir + ".pdf";
                        pagePDFSpecs.set(i - index_first_page, new PagelistPDF.PagelistPages(PDFFile));
                    }
                }
            }

            // add docTask
            if (viewFilesAvailable) {
                // The version's existing task is reused when present, so only the fields set below
                // change; otherwise a new one is created.
                DocTask docTask = _docTaskMgrTM.loadDocVersionTaskStatus(userIdentity, docVersionID);
                if (docTask == null) {
                    docTask = new DocTask();
                }
                docTask.setMessage(DocTaskMgrDB.VIEW_FILES_COPIED_SUCCESSFULLY);
                docTask.setDocVersionID(docVersionID);
                docTask.setStatusID("00001_0000000003");
                docTask.setFinishedDate(new Timestamp(System.currentTimeMillis()));
                docTask.setViewType(0);
                _docTaskMgrTM.save(userIdentity, docTask);
            }

            // The merged PDF becomes the version's file: the version is reloaded first because it
            // was saved earlier in this method, and only its encoded name is changed.
            if (docVersion.getPDFForProofing() == 1 && !GUIUpload) {

                // Build upload the file.
                File mergedPDF = PageListUtils.buildMergedPDFDocumentFromFileSpec(_setupUtil.getWebCenterContext(),
                        pagePDFSpecs, docVersion);
                // Set the DocVersion data.
                docVersion = _documentMgrTM.findDocVersionById(userIdentity, docVersion.getObjectID());
                docVersion.setEncodedName(mergedPDF.getName());
                _documentMgrTM.save(userIdentity, docVersion);

            }
            // Create a pagelist, user will later be able to view the pagelist using the viewer interface
            Vector<PageListPageDocVersionView> pageList = buildPageList(userIdentity, docVersion.getDocumentID());
            if (pageList != null) {
                // When any page carries annotations the version's task gets its annotation flag; a
                // task created at this point starts with status 00001_0000000002 and view type 0.
                if (PageListUtils.hasAnnotation(pageList)) {
                    DocTask docTask = _docTaskMgrTM.loadDocVersionTaskStatus(userIdentity, docVersionID);
                    if (docTask == null) {
                        docTask = new DocTask();
                        docTask.setDocVersionID(docVersionID);
                        docTask.setStatusID("00001_0000000002");
                        docTask.setViewType(0);
                    }
                    // Set the annotation flag to true.
                    docTask.setAnnotation(1);
                    _docTaskMgrTM.save(userIdentity, docTask);
                }

                // Only the first non-blank page supplies the ROMD and the thumbnail; setting i to
                // the size at the end of the block stops the loop after it.
                for (int i = 0; i < pageList.size(); i++) {
                    PageListPageDocVersionView pageListPageDocVersionView = pageList.elementAt(i);
                    if (pageListPageDocVersionView != null
                            && !pageListPageDocVersionView.getPageListPageProperties().getBlank()) {
                        _logger.log(Level.INFO, "Setting the ROMD/thumbnail to the thumbnail of page  " + i);
                        // Take the ROMD from the page, save it to the properties of the docversion and set it in the document
                        doc = _documentMgrTM.findById(userIdentity, docVersion.getDocumentID());
                        if (doc == null || !doc.isLoaded()) {
                            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                                    "PageListTM - createPageListRecords: cannot load document with ID "
                                            + docVersion.getDocumentID());

                        }

                        // The same one-based folder layout the copy step above wrote to, built
                        // from the page's own version ID and version page index plus 1.
                        String destinationDir = AppConfig.getInstance().getViewerDataLocation(docVersion.getObjectID())
                                + "\\"
                                + pageListPageDocVersionView.getPageListPageProperties().getDocVersionID()
                                + "\\"
                                + (pageListPageDocVersionView.getPageListPageProperties().getVersionPageIndex() + 1)
                                + "\\";
                        File docDir = _setupUtil.getWebCenterContext().getDocVersionDir(docVersion);
                        // Create unique docversion to add info to.
                        File _romdfile = File.createTempFile("ROMD", ".xml", docDir);

                        // Now copy the ROMD file into the docversion dir
                        String romdFileSpec = FileUtils.locateFileWithExtension(destinationDir, "xml", false, false);
                        if (romdFileSpec != null && romdFileSpec.length() > 0) {
                            FileUtils.copyFile(romdFileSpec, docDir.getAbsolutePath() + "\\" + _romdfile.getName());
                            // set the romd parameter to the correct value
                            docVersion.setROMD(_romdfile.getName());
                            _documentMgrTM.save(userIdentity, docVersion);
                        }

                        String documentDirectory = _setupUtil.getWebCenterContext().getDocumentThumbnailsDir(
                                docVersion.getDocumentID());
                        // The thumbnail follows the same reserve-then-copy pattern in the
                        // document's thumbnail directory, and its name goes onto the document, not
                        // onto the version.
                        docDir = new File(documentDirectory);
                        // Create unique docversion to add info to.
                        File _file = File.createTempFile("dtn_", ".jpg", docDir);
                        // Now take the thumbnail from the first page, will be used for the thumbnail of the document (preview all).
                        String jpgFileSpec = FileUtils.locateFileWithExtension(destinationDir, "jpg", true, true);
                        if (jpgFileSpec != null && jpgFileSpec.length() > 0) {
                            _logger.log(Level.INFO, "Input thumbnail  " + jpgFileSpec);
                            FileUtils.copyFile(jpgFileSpec, documentDirectory + "\\" + _file.getName());
                            // set the encodedthumbnailurl to the correct value
                            // Do this by updating the document.
                            doc.setEncodedThumbnailUrl(_file.getName());
                            // Save the updated document.
                            _documentMgrTM.save(userIdentity, doc);
                        }

                        // Ran a full cycle, now halt.
                        i = pageList.size();
                    }
                }
            }
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "PageListTMBean:createPageListRecords", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
        return new Boolean(true);
    }

    /**
     * Returns TRUE if the given document version is a JDF file containing pagelist pages.
     * 
     * @param docVersionID the version of the document for which we are checking the type
     * @exception WebCenterRemoteException is thrown in case of error while handling the file
     */
    public Boolean isPageListDocument(String docVersionID) throws WebCenterRemoteException {

        // TRUE only for a version whose encoded name ends in jdf, in any case, and whose parsed
        // JDF holds a non-empty page vector at element 1; any other version gives FALSE without
        // parsing. No caller identity is checked.
        boolean isPageList = false;
        if ((null == docVersionID || 0 == docVersionID.length()))
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        try {
            _setupUtil.setupWebCenterContext();
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }
        try {
            DocVersionDB docVersionDB = new DocVersionDB();
            DocVersion docVersion = new DocVersion();
            docVersionDB.load(_setupUtil.getWebCenterContext(), docVersionID, docVersion);
            // get the filename
            String encDocName = docVersion.getEncodedName();
            if (encDocName.toLowerCase().endsWith(JDF_EXT)) {
                // Parse the JDF there are pages?
                Vector pagelist = PageListJDFUtils.parseJDF(_setupUtil.getWebCenterContext().getDocVersionFile(
                        docVersion));
                Vector pages = (Vector) pagelist.get(1);
                if (pages == null || pages.size() == 0)
                    isPageList = false;
                else
                    isPageList = true;
            }
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "PageListTMBean:isPageListDocument", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "PageListTMBean:isPageListDocument", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
        return new Boolean(isPageList);
    }

    /**
     * Retrieve page-properties for the given pagelist. Returns a PageListPageProperties-object for the given document version and page index.
     * 
     * @param userIdentity the user's identity.
     * @param docVersionID String object should be a valid ID.
     * @param versionPageIndex the page index within the version.
     * @exception WebCenterRemoteException
     */
    public PageListPageProperties loadPageListPageProperties(String userIdentity, String docVersionID,
            int versionPageIndex) throws WebCenterRemoteException {

        // Returns the page record at the zero-based versionPageIndex, matching the indexes
        // initializePages stores, or whatever the loader returns when there is none. Only
        // SQLException is mapped to a tag here.
        UserIdUtils.userIdCheck(userIdentity);

        // Validate the parameter.
        if (null == docVersionID || 0 == docVersionID.length())
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
                    "Invalid Document Version ID parameter");
        // The properties object.
        PageListDocProperties pageListDocProperties = null;
        // set up the connection.
        try {
            _setupUtil.setupWebCenterContext();
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }
        PageListPageProperties pageListPageProps = null;
        try {
            // Set up the properties for return by loading it from the db.
            pageListPageProps = _pageListPagePropertiesDB.loadByDocVersionIDandPageNr(
                    _setupUtil.getWebCenterContext(), docVersionID, versionPageIndex);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
        return pageListPageProps;
    }

    /**
     * Returns a vector containing the statuses given to the given page of the given document-version; the method does not view the status of the page itself.
     * 
     * @param userIdentity the user's identity
     * @param docVersionID the identityID of the given document version
     * @param versionPageIndex the pageIndex to view
     * @exception WebCenterRemoteException in case of unexpected error.
     * 
     * @return vector of PageListUserApprovals
     */
    public Vector<PageListUserApproval> loadPageListPageApprovalInfo(String userIdentity, String docVersionID,
            int versionPageIndex) throws WebCenterRemoteException {

        // Opens the context, delegates to the local form and maps failures; a
        // WebCenterRemoteException, such as the ID-format error from the local form, passes
        // through unchanged.
        UserIdUtils.userIdCheck(userIdentity);

        try {
            _setupUtil.setupWebCenterContext();
            return loadPageListPageApprovalInfoLocal(_setupUtil.getWebCenterContext(), docVersionID, versionPageIndex);
        }
        catch (WebCenterRemoteException ex) {
            throw ex;
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "PageListTMBean:loadPageListPageApprovalInfo", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Reads all approval rows of one page of the version; docVersionID must be in ID format. The
     * query runs on _setupUtil's context rather than on ctx, so the bean's context must already be
     * set up by the caller.
     */
    public Vector<PageListUserApproval> loadPageListPageApprovalInfoLocal(AppContext ctx, String docVersionID,
            int versionPageIndex) throws SQLException, Exception {

        // Validate the parameter.
        if (!IdGenerator.isIDFormat(docVersionID)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
                    "Invalid Document Version ID parameter");
        }

        // required objects
        PageListUserApprovalDB pageListUserApprovalDB = new PageListUserApprovalDB();

        // Retrieve the approval statuses of the page from the db.
        return pageListUserApprovalDB.loadApprovalStatuses(_setupUtil.getWebCenterContext(), docVersionID,
                null, versionPageIndex, true);
    }

    /**
     * Loads the properties of the pagelist for the given document.
     * 
     * @param userIdentity the user's identity
     * @param docID the ID of the given document
     * @exception WebCenterRemoteException in case of unexpected error.
     */
    public PageListDocProperties loadPageListDocProperties(String userIdentity, String docID)
            throws WebCenterRemoteException {

        // Loads the document-level pagelist record; createPageListRecords treats a null or
        // not-loaded result as absent and inserts a new one.
        UserIdUtils.userIdCheck(userIdentity);

        // Validate the parameter.
        if (null == docID || 0 == docID.length())
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Document ID parameter");
        // The properties object.
        PageListDocProperties pageListDocProperties = null;
        // set up the connection.
        try {
            _setupUtil.setupWebCenterContext();
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }
        try {
            // Set up the properties for return by loading it from the db.
            pageListDocProperties = _pageListDocPropertiesDB
                    .loadByDocumentID(_setupUtil.getWebCenterContext(), docID);
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "PageListTMBean:loadPageListDocProperties", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "PageListTMBean:loadPageListDocProperties", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
        return pageListDocProperties;
    }

    /**
     * Copy a pagelist document
     * 
     * @param userIdentity the user's identity
     * @param docID the ID of the given document
     * @exception WebCenterRemoteException in case of unexpected error.
     */
    public PageListDocProperties copyDocProperties(String userIdentity, String docID, String destDocID)
            throws NameConflictException, Exception {

        // Copies the pagelist records of docID onto destDocID: the document record, then for each
        // source version its version record and page records, each inserted under a newly
        // generated ID. Versions are paired by version counter, so destDocID must already hold
        // versions with matching counters; a source version without a partner, or without pagelist
        // properties, is skipped. The loaded source record is returned, not the copy.
        UserIdUtils.userIdCheck(userIdentity);

        // Validate the parameter.
        if (null == docID || 0 == docID.length())
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Document ID parameter");
        // The properties object.
        PageListDocProperties pageListDocProperties = null;
        PageListDocProperties pageListDocProperties_dest = null;
        // set up the connection.
        try {
            _setupUtil.setupWebCenterContext();
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }
        try {
            // Set up the properties for return by loading it from the db.
            pageListDocProperties = _pageListDocPropertiesDB
                    .loadByDocumentID(_setupUtil.getWebCenterContext(), docID);
            pageListDocProperties_dest = pageListDocProperties.clone(pageListDocProperties);
            pageListDocProperties_dest.setDocID(destDocID);
            String id = "";

            id = _setupUtil.getWebCenterContext().getIdGenerator().getNextPageListDocPropertiesIndex(
                    _setupUtil.getWebCenterContext().getSiteID());
            // save the pagelist document properties
            _pageListDocPropertiesDB.insert(_setupUtil.getWebCenterContext(), id, pageListDocProperties_dest);
            // Retrieve all versions of the document

            Vector versionList = new Vector(5, 5);
            DocumentDB _documentDB = new DocumentDB();
            _documentDB.loadVersionsList(_setupUtil.getWebCenterContext(), docID, versionList);
            Vector destVersionList = new Vector(5, 5);
            _documentDB.loadVersionsList(_setupUtil.getWebCenterContext(), destDocID, destVersionList);
            if (versionList != null) {
                for (int i = 0; i < versionList.size(); i++) {
                    DocVersion docVersion = (DocVersion) versionList.elementAt(i);
                    String destVersionID = null;
                    // With several destination versions sharing a counter, the last one in the
                    // list wins.
                    for (int k = 0; k < destVersionList.size(); k++) {
                        DocVersion destVersion = (DocVersion) destVersionList.elementAt(k);
                        if (destVersion.getVersionCounter() == docVersion.getVersionCounter())
                            destVersionID = destVersion.getObjectID();
                    }

                    PageListDocVersionProperties pageListDocVersionProperties = _pageListDocVersionPropertiesDB
                            .loadByDocVersionID(_setupUtil.getWebCenterContext(), docVersion.getObjectID());
                    if (pageListDocVersionProperties != null && destVersionID != null) {
                        PageListDocVersionProperties pageListDocVersionProperties_dest = pageListDocVersionProperties
                                .clone(pageListDocVersionProperties);
                        pageListDocVersionProperties_dest.setDocVersionID(destVersionID);
                        id = _setupUtil.getWebCenterContext().getIdGenerator()
                                .getNextPageListDocVersionPropertiesIndex(
                                        _setupUtil.getWebCenterContext().getSiteID());
                        _pageListDocVersionPropertiesDB.insert(_setupUtil.getWebCenterContext(), id,
                                pageListDocVersionProperties_dest);
                        // Retrieve all pageproperties
                        for (int j = 0; j < pageListDocVersionProperties._VersionNrPages; j++) {
                            PageListPageProperties pageListPageProps = null;
                            pageListPageProps = _pageListPagePropertiesDB
                                    .loadByDocVersionIDandPageNr(_setupUtil.getWebCenterContext(), docVersion
                                            .getObjectID(), j);

                            if (pageListPageProps != null) {
                                PageListPageProperties pageListPageProps_dest = pageListPageProps
                                        .clone(pageListPageProps);
                                String source_id = pageListPageProps_dest.getSourceID();
                                // Copied pages get a "copy_" prefix on their source ID; a null
                                // source ID becomes "copy_null" through string concatenation.
                                pageListPageProps_dest.setSourceID("copy_" + source_id);
                                pageListPageProps_dest.setDocVersionID(destVersionID);
                                id = _setupUtil.getWebCenterContext().getIdGenerator()
                                        .getNextPageListPagePropertiesIndex(
                                                _setupUtil.getWebCenterContext().getSiteID());
                                _pageListPagePropertiesDB
                                        .insert(_setupUtil.getWebCenterContext(), id, pageListPageProps_dest);
                            }
                        }

                    }

                }
            }

        } catch (SQLException ex) {
            // Only SQLException is mapped; other exceptions leave the method unwrapped through its
            // throws Exception clause.
            _logger.log(Level.SEVERE, "PageListTMBean:copyDocProperties", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
        return pageListDocProperties;
    }

    /**
     * Loads the properties of the pagelist versions for the given document.
     * 
     * @param userIdentity the user's identity
     * @param docVersionID the ID of the given document version
     * @exception WebCenterRemoteException in case of unexpected error.
     */
    public PageListDocVersionProperties loadPageListDocVersionProperties(String userIdentity, String docVersionID)
            throws WebCenterRemoteException {

        // Loads the version-level record holding the start index and page count that getPageRange
        // and getDocVersionListApprovalDetails read.
        UserIdUtils.userIdCheck(userIdentity);

        // Validate the parameter.
        if (null == docVersionID || 0 == docVersionID.length())
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
                    "Invalid Document Version ID parameter");
        // The properties object.
        PageListDocVersionProperties pageListDocVersionProperties = null;
        // set up the connection.
        try {
            _setupUtil.setupWebCenterContext();
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }
        try {
            // Set up the properties for return by loading it from the db.
            pageListDocVersionProperties = _pageListDocVersionPropertiesDB.loadByDocVersionID(_setupUtil
                    .getWebCenterContext(), docVersionID);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
        return pageListDocVersionProperties;
    }

    /**
     * Saves the doc properties object If the object is loaded then updates the db table and resets the loaded status. If the object is new then creates a new record and resets the
     * new status.
     * 
     * @param userIdentity the user's identity
     * @param object the pagelist doc properties
     * @exception WebCenterRemoteException in case of unexpected error, most likely db.
     */
    public PageListDocProperties save(String userIdentity, PageListDocProperties object)
            throws WebCenterRemoteException {

        // Insert or update is decided by isLoaded(): a loaded record is updated after the combined
        // document check at level 3, a new one gets an ID from the site's generator and is
        // inserted after the check at level 2. Auto-commit is switched off, the write committed,
        // and any failure rolled back.
        if ((null == userIdentity || 0 == userIdentity.length()))
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");

        String docID = object.getDocID();

        // Validate pagelist doc properties
        if (docID == null)
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
                    "Page List Document Properties parameter is invalid");

        try {
            _setupUtil.setupWebCenterContext();

        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }

        try {

            // Check for updates or inserts...
            if (object.isLoaded())
                _setupUtil.validateDocCombined(userIdentity, docID, (short) 3);
            else
                _setupUtil.validateDocCombined(userIdentity, docID, (short) 2);

        } catch (WebCenterRemoteException ex) {
            // Connections are released here because this try block has no finally of its own.
            _setupUtil.releaseConnections();
            throw ex;
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            _logger.log(Level.SEVERE, "PageListTMBean:save", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }

        // Start a db transaction
        boolean doRollback = false;

        try {
            String id = "";
            if (!object.isLoaded())
                id = _setupUtil.getWebCenterContext().getIdGenerator().getNextPageListDocPropertiesIndex(
                        _setupUtil.getWebCenterContext().getSiteID());

            _setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);
            // insert or update

            if (object.isLoaded())
                _pageListDocPropertiesDB.update(_setupUtil.getWebCenterContext(), object);
            else
                _pageListDocPropertiesDB.insert(_setupUtil.getWebCenterContext(), id, object);

            object.successfulUpdate();
            _setupUtil.getWebCenterContext().getConnection().commit();

        } catch (IllegalArgumentException ex) {
            doRollback = true;
            _logger.log(Level.SEVERE, "PageListTMBean:save", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            doRollback = true;
            _logger.log(Level.SEVERE, "PageListTMBean:save", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            doRollback = true;
            _logger.log(Level.SEVERE, "PageListTMBean:save", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            if (doRollback) {
                try {
                    _setupUtil.getWebCenterContext().getConnection().rollback();
                } catch (Exception ex2) {
                    _logger.log(Level.SEVERE, "PageListTMBean:save", ex2);
                }
            }
            _setupUtil.releaseConnections();
        }
        return object;
    }

    /**
     * Saves the doc version properties object If the object is loaded then updates the db table and resets the loaded status. If the object is new then creates a new record and
     * resets the new status.
     * 
     * @param userIdentity the user's identity
     * @param object the pagelist doc version properties
     * @exception WebCenterRemoteException in case of unexpected error, most likely db.
     */
    public PageListDocVersionProperties save(String userIdentity, PageListDocVersionProperties object)
            throws WebCenterRemoteException {

        // Sets up the bean's context and delegates to the three-argument save, adding error
        // mapping and a rollback on failure. Neither method commits, so whether the write persists
        // depends on the connection's auto-commit mode at that point.
        UserIdUtils.userIdCheck(userIdentity);

        String docVersionID = object.getDocVersionID();

        // Validate doc properties
        if (docVersionID == null)
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
                    "Page List Document Properties parameter is invalid");

        boolean doRollback;

        try {
            _setupUtil.setupWebCenterContext();
            doRollback = false;
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }

        try {
            object = save(_setupUtil.getWebCenterContext(), userIdentity, object);
        } catch (IllegalArgumentException ex) {
            doRollback = true;
            _logger.log(Level.SEVERE, "PageListTMBean:save", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            doRollback = true;
            _logger.log(Level.SEVERE, "PageListTMBean:save", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            doRollback = true;
            _logger.log(Level.SEVERE, "PageListTMBean:save", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            if (doRollback) {
                try {
                    _setupUtil.getWebCenterContext().getConnection().rollback();
                } catch (Exception ex2) {
                    _logger.log(Level.SEVERE, "PageListTMBean:save", ex2);
                }
            }
            _setupUtil.releaseConnections();
        }
        return object;
    }

    /**
     * Writes the version record on appContext: update when isLoaded(), otherwise insert under a
     * new ID. It neither sets auto-commit nor commits, leaving that to the caller's connection; on
     * failure it rolls back appContext's connection and rethrows the original exception.
     */
    public PageListDocVersionProperties save(AppContext appContext, String userIdentity,
            PageListDocVersionProperties object) throws WebCenterRemoteException, SQLException, Exception {

        if ((null == userIdentity || 0 == userIdentity.length()))
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");

        String docVersionID = object.getDocVersionID();

        // Validate doc properties
        if (docVersionID == null)
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
                    "Page List Document Properties parameter is invalid");

        boolean doRollback = false;

        try {
            String id = "";
            if (!object.isLoaded())
                id = appContext.getIdGenerator().getNextPageListDocVersionPropertiesIndex(
                        _setupUtil.getWebCenterContext().getSiteID());
            // insert or update
            if (object.isLoaded())
                _pageListDocVersionPropertiesDB.update(appContext, object);
            else
                _pageListDocVersionPropertiesDB.insert(appContext, id, object);

            object.successfulUpdate();
        } catch (IllegalArgumentException ex) {
            doRollback = true;
            _logger.log(Level.SEVERE, "PageListTMBean:save", ex);
            throw ex;
        } catch (SQLException ex) {
            doRollback = true;
            _logger.log(Level.SEVERE, "PageListTMBean:save", ex);
            throw ex;
        } catch (Exception ex) {
            doRollback = true;
            _logger.log(Level.SEVERE, "PageListTMBean:save", ex);
            throw ex;
        } finally {
            if (doRollback) {
                try {
                    appContext.getConnection().rollback();
                } catch (Exception ex2) {
                    _logger.log(Level.SEVERE, "PageListTMBean:save", ex2);
                }
            }
        }
        return object;
    }

    public String getApprovalInfoString(String userIdentity, String docVerID, int pageNr)
            throws WebCenterRemoteException {
        // Returns the approval info text ApprovalUtility builds for one page, or an empty string
        // when the page record is missing or anything fails; failures are logged and not rethrown.
        UserIdUtils.userIdCheck(userIdentity);

        try {
            _setupUtil.setupWebCenterContext();
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }

        String infoString = new String();
        try {
            PageListPageProperties _pageListPageProperties = new PageListPageProperties();
            PageListPagePropertiesDB _pageListPagePropertiesDB = new PageListPagePropertiesDB();
            _pageListPageProperties = _pageListPagePropertiesDB.loadByDocVersionIDandPageNr(
                    _setupUtil.getWebCenterContext(), docVerID, pageNr);
            if (_pageListPageProperties != null) {
                infoString = ApprovalUtility.buildPageApprovalInfoString(_setupUtil.getWebCenterContext(),
                        _pageListPageProperties);
            }
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "PageListTMBean:getApprovalInfoString", ex);
        } finally {
            _setupUtil.releaseConnections();
        }
        return infoString;
    }

    /**
     * Returns the page range for the given documentVersion invoker must assure that the document version is not an old version
     * 
     * @param userIdentity the user's identity
     * @param docVersionID the ID of the given document version
     * @exception WebCenterRemoteException in case of unexpected error.
     */
    public String getPageRange(String userIdentity, String docVersionID) throws WebCenterRemoteException {

        // Builds a text such as "1 - 4, 7" of one-based page numbers, adding the version's start
        // index to each zero-based index that has a record. Worked example: start index 1, 4
        // pages, records at 0 to 3. totalPages is 4; the first non-empty search from 1 finds 1;
        // the empty-page search from 0 finds 4, so "1 - 4, " is appended; the next search from 5
        // returns 4, which ends the loop; trimming then gives "1 - 4".
        StringBuffer pageRange = new StringBuffer();

        UserIdUtils.userIdCheck(userIdentity);

        // Validate the parameter.
        if (null == docVersionID || 0 == docVersionID.length())
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
                    "Invalid Document version Identity parameter");

        // set up the connection.
        try {
            _setupUtil.setupWebCenterContext();
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }
        try {
            // Load the pagelist docversion properies for index and docversion id.
            PageListDocVersionProperties pageListDocVersionProperties = _pageListDocVersionPropertiesDB
                    .loadByDocVersionID(_setupUtil.getWebCenterContext(), docVersionID);
            if (pageListDocVersionProperties != null) {
                // Determine startIndex <pageListDocVersionProperties.getIndex()> and Last Index <pageListDocVersionProperties.getIndex() + pageListDocVersionProperties.getVersionNrPages()>
                int totalPages = pageListDocVersionProperties.getIndex()
                        + pageListDocVersionProperties.getVersionNrPages() - 1;
                int firstPageIndex = pageListDocVersionProperties.getIndex();
                int startIndex = 0;
                int stopIndex = totalPages;
                // Find first page with approvable properties (e.g. with filespec).
                int nonEmptyPageIndex = getNextNonEmptyPage(userIdentity, _setupUtil.getWebCenterContext(), docVersionID,
                        1, totalPages);
                // Reached when no record exists at indexes 1 up to totalPages minus 1; the whole
                // span from the start index to totalPages is then reported as one range.
                if (nonEmptyPageIndex == totalPages) {
                    // append startPage "-" endPage and return
                    String startString = new Integer(firstPageIndex).toString();
                    pageRange.append(startString + " - " + totalPages);
                }
                else {
                    int lastNonEmptyPage = 0;
                    // Loop to discover all ranges of nonempty pages
                    do {
                        // discover the range of non empty pages.
                        lastNonEmptyPage = getNextEmptyPage(userIdentity, _setupUtil.getWebCenterContext(),
                                docVersionID, startIndex, totalPages + 1);
                        // A run of one page is written as a single number, a longer run as "start
                        // - end".
                        if (lastNonEmptyPage - 1 == startIndex) {
                            String startString = new Integer(startIndex + firstPageIndex).toString();
                            pageRange.append(startString + ", ");
                        }
                        else {
                            // append startPage "-" endPage
                            String startString = new Integer(startIndex + firstPageIndex).toString();
                            String endString = new Integer(lastNonEmptyPage + firstPageIndex - 1).toString();
                            pageRange.append(startString + " - " + endString + ", ");
                        }
                        // Determine the first next non empty page
                        startIndex = getNextNonEmptyPage(userIdentity, _setupUtil.getWebCenterContext(), docVersionID,
                                lastNonEmptyPage + 1, totalPages);
                        // startIndex will reach stopIndex after the last page of the loop.
                    } while (startIndex < stopIndex);
                }
            }
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
        // Removes the trailing ", " left after the last range.
        if (pageRange != null && pageRange.toString().trim().endsWith(",")) {
            int index = pageRange.toString().trim().lastIndexOf(",");

            return pageRange.toString().trim().substring(0, index);
        }

        return pageRange.toString();
    }

    /**
     * Returns pagelist details for the given document.
     * 
     * @param userIdentity the user's identity
     * @param docID the ID of the given document
     * @exception WebCenterRemoteException in case of unexpected error.
     */
    public Vector getPageListApprovalDetails(String userIdentity, String docID) throws WebCenterRemoteException {

        // Returns the document's page list together with, for each page entry, the approval rows
        // of that page's own version and zero-based page index; a null page entry gets a null
        // slot.
        Vector pageListApprovaldetails = new Vector();
        pageListApprovaldetails.setSize(2);

        UserIdUtils.userIdCheck(userIdentity);

        // Validate the parameter.
        if (null == docID || 0 == docID.length())
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
                    "Invalid Document version Identity parameter");

        // set up the connection.
        try {
            _setupUtil.setupWebCenterContext();
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }
        try {
            Vector userDetails = new Vector();

            // Load the pagelist for the given document id. Detail level = basic
            Vector<PageListPageDocVersionView> pageList = PageListUtils.buildPageList(_setupUtil.getWebCenterContext(),
                    docID, false);
            pageListApprovaldetails.add(0, pageList);

            PageListUserApprovalDB pageListUserApprovalDB = new PageListUserApprovalDB();

            if (pageList != null) {
                pageList.setSize(pageList.size());
                // pages will be in order of index
                for (int i = 0; i < pageList.size(); i++) {

                    PageListPageDocVersionView pageListPageDocVersionView = pageList.elementAt(i);
                    if (pageListPageDocVersionView == null) {
                        userDetails.add(i, null);
                        continue;
                    }
                    // Rows are read per page's own version, since a document's page list can mix
                    // pages from several versions.
                    int pagenr = pageListPageDocVersionView.getPageListPageProperties().getVersionPageIndex();
                    String docversionID = pageListPageDocVersionView.getPageListPageProperties().getDocVersionID();

                    // Load the page approvals
                    Vector pageApprovalsInfo = pageListUserApprovalDB.loadApprovalStatuses(_setupUtil
                            .getWebCenterContext(), docversionID, null, pagenr, true);
                    userDetails.add(i, pageApprovalsInfo);
                }
            }
            pageListApprovaldetails.add(1, userDetails);
        } catch (Exception e) {
            _logger.log(Level.SEVERE, "PageListTMBean:getPageListApprovalDetails", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        } finally {
            _setupUtil.releaseConnections();
        }
        return pageListApprovaldetails;
    }

    /**
     * Returns document's pages and pages details.
     * 
     * @param userIdentity the user's identity
     * @param docVersionID the ID of the given document version
     * @exception WebCenterRemoteException in case of unexpected error.
     */
    public Vector getDocVersionListApprovalDetails(String userIdentity, String docVersionID)
            throws WebCenterRemoteException {
        // The same kind of result for a single version: page records and approval rows for indexes
        // 0 to the version's page count minus 1, with a missing page record stored as the loader
        // returns it. A version without pagelist properties gives empty lists.
        Vector pageListApprovaldetails = new Vector();
        pageListApprovaldetails.setSize(2);
        UserIdUtils.userIdCheck(userIdentity);

        // Validate the parameter.
        if (null == docVersionID || 0 == docVersionID.length()) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
                    "Invalid Document version Identity parameter");
        }
        // set up the connection.
        try {
            _setupUtil.setupWebCenterContext();
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }
        try {
            Vector userDetails = new Vector();
            Vector pageDetails = new Vector();
            PageListUserApprovalDB pageListUserApprovalDB = new PageListUserApprovalDB();
            // Load the pagelist for the given docversion. Detail level = basic
            PageListDocVersionProperties pageListDocVersionProperties = _pageListDocVersionPropertiesDB
                    .loadByDocVersionID(_setupUtil.getWebCenterContext(), docVersionID);
            if (pageListDocVersionProperties != null) {
                // Determine number of pages and loop over the pages.
                int totalPages = pageListDocVersionProperties.getVersionNrPages();
                for (int i = 0; i < totalPages; i++) {
                    // Load the page properties.
                    PageListPageProperties pageListPageProps = _pageListPagePropertiesDB
                            .loadByDocVersionIDandPageNr(_setupUtil.getWebCenterContext(), docVersionID, i);
                    pageDetails.add(i, pageListPageProps);
                    // Load the page approvals
                    Vector pageApprovalsInfo = pageListUserApprovalDB.loadApprovalStatuses(_setupUtil
                            .getWebCenterContext(), docVersionID, null, i, true);
                    userDetails.add(i, pageApprovalsInfo);
                }
            }
            pageListApprovaldetails.add(0, pageDetails);
            pageListApprovaldetails.add(1, userDetails);
        } catch (Exception e) {
            _logger.log(Level.SEVERE, "PageListTMBean:getDocVersionListApprovalDetails", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        } finally {
            _setupUtil.releaseConnections();
        }
        return pageListApprovaldetails;
    }

    /**
     * Loads the next Empty page index (that has no page properties).
     * 
     * @param userIdentity the user's identity
     * @param docVersionID the ID of the given document version
     * @exception WebCenterRemoteException in case of unexpected error.
     */
    private int getNextEmptyPage(String userIdentity, AppContext ctx, String docVersionID, int startIndex, int stopIndex)
            throws WebCenterRemoteException {
        // Scans the half-open range from startIndex to stopIndex minus 1 and returns the first
        // index without a page record, or stopIndex when every index has one or the range is
        // empty.
        try {
            for (int i = startIndex; i < stopIndex; i++) {
                PageListPageProperties pageListPageProps = _pageListPagePropertiesDB.loadByDocVersionIDandPageNr(
                        _setupUtil.getWebCenterContext(), docVersionID, i);
                if (pageListPageProps == null)
                    return i;
            }
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        }
        return stopIndex;
    }

    /**
     * Loads the next non Empty page index (that has page properties).
     * 
     * @param userIdentity the user's identity
     * @param docVersionID the ID of the given document version
     * @exception WebCenterRemoteException in case of unexpected error.
     */
    private int getNextNonEmptyPage(String userIdentity, AppContext ctx, String docVersionID, int startIndex,
            int stopIndex) throws WebCenterRemoteException {
        // Counterpart of getNextEmptyPage: the first index in the half-open range that has a page
        // record, or stopIndex.
        try {
            for (int i = startIndex; i < stopIndex; i++) {
                PageListPageProperties pageListPageProps = _pageListPagePropertiesDB.loadByDocVersionIDandPageNr(
                        _setupUtil.getWebCenterContext(), docVersionID, i);
                if (pageListPageProps != null)
                    return i;
            }
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        }
        return stopIndex;
    }

    private String saveApprovalOnSinglePage(AppContext ctx, String userIdentity, PageListUserApproval object,
            boolean approverIsUserOrGroup, String docID, String projectID, Vector docApprovers) throws WebCenterRemoteException,
                    PageListUserAlreadySubmittedApprovalException {

        // Passes the version and page already set on the approval object to the overload that
        // takes them explicitly.
        return saveApprovalOnSinglePage(ctx, userIdentity, object, approverIsUserOrGroup, docID, projectID,
                docApprovers, object.getDocVersionID(), object.getVersionPageIndex());
    }

    /**
     * Stores the given approval-status for the given page of the given document/user.
     * 
     * @param userIdentity User identity
     * @param object PageListUserApproval
     * @param docID docID
     * @return the ID of the saved approval row, or null in case of error
     */
    private String saveApprovalOnSinglePage(AppContext ctx, String userIdentity,
            PageListUserApproval object, boolean approverIsUserOrGroup, String docID, String projectID, Vector docApprovers,
            String docVersionID, int pageIndex) throws WebCenterRemoteException,
            PageListUserAlreadySubmittedApprovalException {
        // Saves one approver's status on one page in three steps: the approval bean checks the
        // status and comment against viewer preferences with the page passed one-based (index +
        // 1); ApprovalUtility writes the row and returns its ID; approvalCycleUtils then updates
        // the page's status for the object's stage. A null object does nothing and returns null.
        // Exceptions other than SQLException and WebCenterRemoteException are logged and give a
        // null result.
        String id = "";
        String appRowID = null;
        try {
            if (object != null) {
                _approvalTM.checkViewerPreferences(userIdentity, object.getApprovalStatus(), object
                        .getApprovalComment(), object.getDocVersionID(), object.getVersionPageIndex() + 1);
                // save approval on single page.
                appRowID = ApprovalUtility.saveApprovalOnSinglePage(ctx, object, docID, projectID, docApprovers);

                // The version and page used for the status update come from the object, which
                // saveApprovalOnPageRange sets for each page before calling here.
                docVersionID = object.getDocVersionID();
                pageIndex = object.getVersionPageIndex();
                // now call updatePageStatus for the approval cycle monitoring
                approvalCycleUtils.updatePageStatus(ctx, _jmsEJB, projectID, docVersionID, pageIndex, object
                        .getStageID(), docApprovers);
            }
            return appRowID;
        } catch (SQLException e) {
            _logger.log(Level.SEVERE, "Pagelist TM:saveApprovalOnSinglePage", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        } catch (WebCenterRemoteException e) {
            throw e;
        } catch (Exception e) {
            _logger.log(Level.SEVERE, "Pagelist TM:saveApprovalOnSinglePage", e);
            return null;
        }
    }

    /**
     * Stores the given approval-status for the given page range.
     * 
     * @param userIdentity User identity
     * @param object PageListUserApproval
     * @param pageRange String
     * @return the page range that was submitted and the approvers for which an approval was saved
     */
    private Pair<String, List<ComplexStageApprover>> saveApprovalOnPageRange(AppContext ctx, String userIdentity,
            PageListUserApproval object, boolean approverIsUserOrGroup, String pageRange,
            Vector pageList, Vector<ComplexStageApprover> approverList, String docID, String projectID, HashMap<String, WebCenterRemoteException> failedPages)
            throws SQLException, Exception {
        // Loop through the page set, check each page for each approver.

        int nr_pages_updated = 0;
        // Applies the approval object to every page in the range, once per approver entry the user
        // may act for, and returns the submitted pages as a range string from
        // PagelistApprovalUtils.getPageRange plus the approver entries for which a row was saved.
        // Page indexes are zero-based positions in pageList. Pages whose status differs from
        // 00001_0000000002 are passed over, and failures wrapped in WebCenterRemoteException are
        // gathered in failedPages instead of stopping the loop.
        Hashtable pagesSubmitted = new Hashtable();

        UserDB userDB = new UserDB();
        String userID = object.getUserID();
        // The delegate of the authenticated caller is recorded on every row saved below.
        String delegateID = AccessControlMgr.getInstance().authenticate(userIdentity).getDelegateID();
        object.setDelegateID(delegateID);
        // Determine user attributes project pm/user
        boolean userIsPM = ApprovalUtility.isUserPMOfProject(ctx, userID, projectID);
        boolean userIsAdmin = userDB.isAdmin(ctx, userID);
        String groupPM = ApprovalUtility.getGroupPM(ctx, projectID);
        String userPM = ApprovalUtility.getUserPM(ctx, projectID);
        // Find the project for the docVersion
        Project project = ProjectMgrDB.loadByID(_setupUtil.getWebCenterContext(), projectID);

        String newApprovalStatus = object.getApprovalStatus();
        // Whether the submitted status is a forced one changes which approver entries
        // getUserApproverList returns, together with the PM and admin flags gathered above.
        boolean isForcedStatus = ApprovalStatusDB.isForcedStatus(newApprovalStatus);
        // Retrieve the list of all approvers for the user
        Vector<ComplexStageApprover> userApproverList = ApprovalUtility.getUserApproverList(ctx, userID, object
                .getApprovalIdentity(), approverIsUserOrGroup, approverList, userIsPM, userPM, groupPM, isForcedStatus,
                userIsAdmin, project);

        // Determine the size of the pageRange, loop through each page.
        if (pageRange != null && pageRange.equalsIgnoreCase(PageListUserApproval.APPROVE_ALL_PAGES))
            pageRange = "0-" + (pageList.size() - 1);

        // By this point an APPROVE_ALL_PAGES range reads "0-4" for a five-page list; the string is
        // split on commas into parts.
        String pageIndexArray[] = null;

        if (pageRange != null)
            pageIndexArray = pageRange.split(",");

        List<ComplexStageApprover> approvers = new ArrayList<ComplexStageApprover>();

        if (pageIndexArray != null && pageIndexArray.length > 0) {
            // For each page index try and describe a range of pages, the seperator is an '-' , e.g. 0 - 3 , OR just 3 = 3-3
            for (int i = 0; i < pageIndexArray.length; i++) {
                String pageIndexString = pageIndexArray[i];
                int startPage = 0;
                int endPage = 0;
                // Each part is "a-b" or a single number: "0-2,5" covers pages 0, 1, 2 and 5. Only
                // the halves of an a-b part are trimmed, so a single number must carry no spaces;
                // a part that is not a number makes new Integer throw NumberFormatException, which
                // ends the whole call.
                if (pageIndexString.indexOf("-") != -1) {
                    String startPageString = pageIndexString.substring(0,
                            pageIndexString.indexOf("-")).trim();
                    String endPageString = pageIndexString.substring(
                            pageIndexString.indexOf("-") + 1,
                            pageIndexString.length()).trim();
                    startPage = new Integer(startPageString).intValue();
                    endPage = new Integer(endPageString).intValue();
                }
                else {
                    startPage = new Integer(pageIndexString).intValue();
                    endPage = startPage;
                }
                // Loop through the range, approving each page in the doc.
                for (int j = startPage; j < endPage + 1; j++) {
                    // Check if the page exists and - get the page from the index and annotate it.
                    if (pageList.size() > j && j >= 0) {
                        // Indexes outside the list are skipped without error, as are null page
                        // entries.
                        PageListPageDocVersionView pageListPageDocVersionView = (PageListPageDocVersionView) pageList
                                .elementAt(j);

                        if (pageListPageDocVersionView != null) {

                        	String approvalStatus = pageListPageDocVersionView
                                    .getPageListPageProperties().getApprovalStatus();
                            // skip approved pages.
                            if (approvalStatus
                                    .equalsIgnoreCase("00001_0000000002")) {
                                String docVersionID = pageListPageDocVersionView.getDocVersion().getObjectID();
                                int pageNr = pageListPageDocVersionView.getPageListPageProperties()
                                        .getVersionPageIndex();
                                object.setDocVersionID(docVersionID);
                                object.setVersionPageIndex(pageNr);
                                object.setPageName(pageListPageDocVersionView.getPageListPageProperties().getPageName());

                                // Starts as null for each page; after the first approver's save,
                                // its row ID is handed to the next approvers of the same page
                                // through setApprovalRowID.
                                String appObjectID = null;
                                // Add the approval status to the given page
                                if (userApproverList != null) {
                                    for (int k = 0; k < userApproverList.size(); k++) {
                                        ComplexStageApprover approver = userApproverList
                                                .elementAt(k);

                                        // Approver types 1 and 3 carry their group ID onto the
                                        // row; every other type clears it to an empty string.
                                        if (approver.approverType() != 1
                                                && approver.approverType() != 3)
                                            object.setGroupID("");
                                        else
                                            object.setGroupID(approver.approverGroupID());

                                        object.setApprovalIdentity(approver.originalApproverID(), approver
                                                .originalApproverGroupID());

                                        if (appObjectID != null)
                                            object.setApprovalRowID(appObjectID);

                                        try {
                                            appObjectID = saveApprovalOnSinglePage(ctx, userIdentity, object,
                                                    approverIsUserOrGroup, docID, projectID, approverList);
                                            nr_pages_updated++;
                                            // The page counts as submitted once the save returns;
                                            // keying the Hashtable by index collapses the repeats
                                            // from several approvers on one page.
                                            pagesSubmitted.put(j, j);

                                            // An approver entry is reported only when its save
                                            // returned an ID in ID format, and only once.
                                            if (IdGenerator.isIDFormat(appObjectID) && !approvers.contains(approver)) {
                                                approvers.add(approver);
                                            }

                                        } catch (PageListUserAlreadySubmittedApprovalException e) {
                                            _logger.logp(Level.INFO, "Pagelist TM", "saveApprovalOnPageRange",
                                                    "User already submitted his approval on page " + j
                                                            + " of the pagelist doc");
                                        } catch (WebCenterRemoteException wre) {
                                            // A later failure on a page with the same name
                                            // replaces the earlier entry.
                                            failedPages.put(object.getPageName(), wre);
                                        }

                                    }
                                }
                            }

                        }
                    }
                }
            }
        }

        String pageRangeSubmitted = PagelistApprovalUtils.getPageRange(pagesSubmitted, pageList);
        return new Pair<String, List<ComplexStageApprover>>(pageRangeSubmitted, approvers);
    }

    /**
     * Stores the given approval-status for the given page range, for the docID
     * 
     * @param userIdentity User identity
     * @param pageListUserApproval PageListUserApproval
     * @param pageRange pageRange
     * @param docID docID
     * @return the number of updates reported by the transaction
     */
    public int save(String userIdentity, PageListUserApproval pageListUserApproval, boolean approverIsUserOrGroup,
            String pageRange, String docID, String projectID) throws WebCenterRemoteException {

        // Throws APPROVAL_CANNOT_APPROVE_ALL_PAGES when any page failed, but only after
        // saveAndReturnErrors has committed the pages that succeeded; otherwise returns that
        // method's count.
        Pair<Integer, HashMap<String, WebCenterRemoteException>> result = saveAndReturnErrors(userIdentity,
                pageListUserApproval, approverIsUserOrGroup, pageRange, docID, projectID);

        HashMap<String, WebCenterRemoteException> failedPages = result.getRight();
        if (failedPages.size() > 0)
            throw new WebCenterRemoteException(ApprovalErrorTags.APPROVAL_CANNOT_APPROVE_ALL_PAGES);
        return result.getLeft();
    }

    /**
     * Submits one approval status over a page range in a TransactionUtil transaction with two
     * commits: first the per-page rows, then the per-approver document statuses and, when nothing
     * remains at 00001_0000000002, the version's final approval state. Events fire after both,
     * outside the per-user lock. Returns 1 when any page was submitted and 0 when none was or the
     * latest version has no approval stage, together with the per-page failures gathered along the
     * way.
     */
    @Override
    public Pair<Integer, HashMap<String, WebCenterRemoteException>> saveAndReturnErrors(String userIdentity,
            PageListUserApproval pageListUserApproval, boolean approverIsUserOrGroup, String pageRange, String docID,
            String projectID) throws WebCenterRemoteException {
        if ((null == userIdentity || 0 == userIdentity.length()) || null == pageListUserApproval || null == pageRange
                || null == docID || 0 == docID.length()) {
            throw new InvalidRemoteParameterException("Invalid input parameter");
        }

        // Keep the original approvalID, the page range loop overwrites it per approver.
        final String orgApprovalID = pageListUserApproval.getApprovalIdentity();

        try {
            _setupUtil.setupWebCenterContext();
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }

        // Final copies that the anonymous WTCode below reads.
        final AppContext ctxInTrans = _setupUtil.getWebCenterContext();

        final String userIdentityInTrans = userIdentity;
        final String docIDInTrans = docID;
        final PageListUserApproval pageListUserApprovalInTrans = pageListUserApproval;
        final String projectIDInTrans = projectID;
        final boolean approverIsUserOrGroupInTrans = approverIsUserOrGroup;
        final String pageRangeInTrans = pageRange;
        final String orgApprovalIDIntrans = orgApprovalID;

        // The caller is authenticated once, outside the transaction; its user ID is the one whose
        // rows are saved and whose key is locked below.
        final AccessControlObject aco = AccessControlMgr.getInstance()
                .authenticate(userIdentityInTrans);

        // Filled by saveApprovalOnPageRange inside the transaction and returned next to the count;
        // only the thread running this call touches it.
        final HashMap<String, WebCenterRemoteException> failedWithinTransaction = new HashMap<String, WebCenterRemoteException>();

        try {

            Integer transactionResult = TransactionUtil.withTransaction(_logger, ctxInTrans.getConnection(),
                    new WTCode<Integer>() {

                        @Override
                        public Integer exec(SubTransaction t) throws SQLException, WebCenterRemoteException {

                            String userID = null;
                            String stageID = null;
                            Vector<ComplexStageApprover> approverList = new Vector<ComplexStageApprover>();
                            DocVersion latestDocVersion = new DocVersion();
                            ApprovalEventProperties approvalEventProperties = new ApprovalEventProperties();
                            Document document = new Document();

                            try {

                                // These checks run before the per-user lock is taken: view rights
                                // on the document, the latest version's doc task status, and
                                // whether the caller may submit this status.
                                _setupUtil.validateDocView(aco.getUserId(), docIDInTrans);

                                // Load the latest document version and the document.
                                DocumentDB _documentDB = new DocumentDB();
                                _documentDB.loadLatestVersion(_setupUtil.getWebCenterContext(), docIDInTrans,
                                        latestDocVersion);

                                _documentDB.load(_setupUtil.getWebCenterContext(), latestDocVersion.getDocumentID(),
                                        document);

                                userID = aco.getUserId();

                                DocTaskMgrDB docTaskMgrDB = new DocTaskMgrDB();
                                DocTask docTask = docTaskMgrDB.findByDocVersionID(_setupUtil.getWebCenterContext(),
                                        latestDocVersion.getObjectID());
                                // A task at 00001_0000000002 on the latest version blocks the
                                // submission with PL_CANNOT_SUBMIT_WHEN_PROCESSING_TAG.
                                if (docTask != null
                                        && docTask.getStatusID().equalsIgnoreCase("00001_0000000002")) {
                                    _setupUtil.releaseConnections();
                                    throw new WebCenterRemoteException("PL_CANNOT_SUBMIT_WHEN_PROCESSING_TAG",
                                            "You cannot submit an approval status while the document is still processing.");
                                }

                                if (!EJBSecurityUtils.canSubmitForceApprovalStatus(_setupUtil.getWebCenterContext(),
                                        pageListUserApprovalInTrans.getApprovalStatus())) {
                                    throw new WebCenterRemoteException("NO_FORCE_APPROVAL_SUBMIT_TAG",
                                            "Saving approval status for Pagelist Document Version ID: "
                                                    + latestDocVersion.getObjectID());
                                }

                            } catch (WebCenterRemoteException ex) {
                                // Connections are released before the exception leaves the
                                // transaction code on these early failures.
                                _setupUtil.releaseConnections();
                                throw ex;
                            } catch (Exception ex) {
                                _setupUtil.releaseConnections();
                                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
                            }

                            int nrPagesUpdated = 0;
                            Project project = new Project();

                            // docID + userID put in static member to check if there is a thread approving a pagerange for this pagelist+user
                            String userDocID = userID + docIDInTrans;
                            // The check and the add happen under one lock, so two calls for the
                            // same user and document cannot both pass; the second gets
                            // UNKNOWN_EXCEPTION with a retry message. The key is removed in the
                            // finally further down, on every path out of the try that follows.
                            synchronized (approvalsInProcess) {
                                if (approvalsInProcess.contains(userDocID)) {
                                    _setupUtil.releaseConnections();
                                    String msg = "The system is processing this user's approval on the document "
                                            + document.getName() + "\n";
                                    msg += "Wait a few moments and try again.";
                                    _logger.log(Level.SEVERE, msg);
                                    throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, msg);
                                }

                                approvalsInProcess.add(userDocID);
                            }

                            String projectID = projectIDInTrans;

                            try {
                                Vector<PageListPageDocVersionView> pageList;
                                try {
                                    // Create pagelist without annotations.
                                    Vector<PageListPageDocVersionView> pageList1 = PageListUtils.buildPageList(_setupUtil
                                            .getWebCenterContext(), docIDInTrans, false);

                                    ComplexApprovalRuleDB complexApprovalRuleDB = new ComplexApprovalRuleDB();
                                    ComplexApprovalRule cAppRule = complexApprovalRuleDB
                                            .findByProjectFolderDocumentID(_setupUtil.getWebCenterContext(), null,
                                                    null, null, latestDocVersion.getObjectID());

                                    // Without an approval rule for the latest version, or when the
                                    // rule's project ID is not in ID format, nothing is saved;
                                    // from here on the rule's project ID replaces the one passed
                                    // in.
                                    if (cAppRule == null) {
                                        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                                                "Approval rule is not defined");
                                    }
                                    projectID = cAppRule.projectID();
                                    if (!IdGenerator.isIDFormat(projectID)) {
                                        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                                                "Project is undefined");
                                    }

                                    project = ProjectMgrDB.loadByID(_setupUtil.getWebCenterContext(), projectID);
                                    // The inactive-project check runs only when the project
                                    // loaded; its failure becomes SECURITYEXCEPTION_TAG in the
                                    // catch below.
                                    if (project.isLoaded())
                                        if (!EJBSecurityUtils.canPerformApprovalActionsInactiveProject(
                                                _setupUtil.getWebCenterContext(), project, null)) {
                                            throw new NoDocOperationsInactiveProjException(
                                                    "Cannot perform approval actions within Project (project ID: " + projectID
                                                    + ") as it is currently inactive.");
                                        }

                                    approverList = ApprovalUtility.loadDocApproversByDocVersion(_setupUtil
                                            .getWebCenterContext(), latestDocVersion.getObjectID());

                                    // The stage comes from the first approver entry and is copied
                                    // onto the approval object, so every row saved below carries
                                    // that stage's ID, name and counter.
                                    if (approverList != null && approverList.size() > 0) {
                                        // Get approval stage id from the first one.
                                        stageID = approverList.elementAt(0).approvalStageID();
                                        ComplexApprovalStageDB complexApprovalStageDB = new ComplexApprovalStageDB();
                                        ComplexApprovalStage complexApprovalStage = new ComplexApprovalStage();
                                        complexApprovalStageDB.load(_setupUtil.getWebCenterContext(),
                                                "Approval_Stage", stageID, complexApprovalStage);
                                        pageListUserApprovalInTrans.setStageID(complexApprovalStage.getObjectID());
                                        pageListUserApprovalInTrans.setStageName(complexApprovalStage.name());
                                        pageListUserApprovalInTrans.setStageCounter(complexApprovalStage.counter());

                                    }

                                    // return 0 in case of no running stages.
                                    if (stageID == null) {
                                        // Returning here still runs the finally that removes the
                                        // lock key, but skips the event handling at the end.
                                        return new Integer(0);
                                    }

                                    pageListUserApprovalInTrans.setDocID(docIDInTrans);
                                    pageListUserApprovalInTrans.setProjectID(projectID);

                                    Pair<String, List<ComplexStageApprover>> result = saveApprovalOnPageRange(_setupUtil
                                            .getWebCenterContext(), userIdentityInTrans, pageListUserApprovalInTrans,
                                            approverIsUserOrGroupInTrans, pageRangeInTrans, pageList1, approverList,
                                            docIDInTrans, projectID, failedWithinTransaction);

                                    String pageRangeSubmitted = result.getLeft();
                                    List<ComplexStageApprover> approvers = result.getRight();

                                    // Nothing submitted, for example when every page in the range
                                    // has another status or every save failed, returns 0 and skips
                                    // the second phase.
                                    if (pageRangeSubmitted != null && pageRangeSubmitted.length() > 0) {

                                        _approvalTM.addApprovalEventToNotificationProps(_setupUtil
                                                .getWebCenterContext(), approvalEventProperties,
                                                pageListUserApprovalInTrans, approvers, pageRangeSubmitted);

                                        // Set to 1 however many pages or approvers were saved.
                                        nrPagesUpdated = 1;
                                        // update the versionID with the changes made.
                                        String versionID = latestDocVersion.getObjectID();
                                        // The search index entry of the latest version is
                                        // refreshed before the page rows are committed.
                                        indexModifier.updateDocVersionByIDAndDocumentId(
                                                _setupUtil.getWebCenterContext(), docIDInTrans, versionID,
                                                2);

                                        // First commit, of the page rows; the page list rebuilt
                                        // below reads them.
                                        t.commit();

                                    }
                                    else {
                                        return new Integer(nrPagesUpdated);
                                    }

                                } catch (NoDocOperationsInactiveProjException ex) {
                                    t.rollback();
                                    throw new WebCenterRemoteException("SECURITYEXCEPTION_TAG", ex);
                                } catch (Exception e) {
                                    t.rollback();
                                    throw new WebCenterRemoteException(
                                            GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, e);
                                }

                                boolean atLeastOneuserHasPendingPage = false;
                                try {
                                    // Iterate through the pagelist again,
                                    // and update approverstatus for all other approvers of the approval stage in which this user participates
                                    pageList = PageListUtils.buildPageList(_setupUtil.getWebCenterContext(),
                                            docIDInTrans, true);

                                    // The second phase works on a page list rebuilt with
                                    // annotation info, so it sees the statuses just saved.
                                    boolean userHasPendingPage = false;
                                    // Determine userIsPM
                                    UserDB userDB = new UserDB();
                                    boolean userIsPM = ApprovalUtility.isUserPMOfProject(_setupUtil
                                            .getWebCenterContext(), userID, projectID);
                                    boolean userIsAdmin = userDB.isAdmin(_setupUtil.getWebCenterContext(), userID);
                                    // retrieve projectpm and groupPM
                                    String groupPM = ApprovalUtility.getGroupPM(_setupUtil.getWebCenterContext(),
                                            projectID);
                                    String userPM = ApprovalUtility.getUserPM(_setupUtil.getWebCenterContext(),
                                            projectID);
                                    boolean isForcedStatus = ApprovalStatusDB
                                            .isForcedStatus(pageListUserApprovalInTrans.getApprovalStatus());
                                    // Passing orgApprovalIDIntrans yields the approver entries
                                    // derived from the identity the caller sent, not from the last
                                    // one the page-range loop set on the object.
                                    Vector<ComplexStageApprover> userApproverList = ApprovalUtility
                                            .getUserApproverList(_setupUtil.getWebCenterContext(), userID,
                                                    orgApprovalIDIntrans, approverIsUserOrGroupInTrans, approverList,
                                                    userIsPM, userPM, groupPM, isForcedStatus, userIsAdmin, project);

                                    // Loop through approvers, save the document approval status for each approver without pending pages
                                    if (userApproverList != null) {
                                        // For each approver entry without pending pages by
                                        // PagelistApprovalUtils, a document-level ApprovalStatus
                                        // is saved through the approval bean, carrying the group
                                        // ID only for types 1 and 3; atLeastOneuserHasPendingPage
                                        // records whether any entry still has pending pages.
                                        for (int i = 0; i < userApproverList.size(); i++) {

                                            if (!_setupUtil.isInitialized()) {
                                                _setupUtil.setupWebCenterContext();
                                            }

                                            ComplexStageApprover approver = userApproverList
                                                    .elementAt(i);

                                            // While looking, keep an eye on the pending status
                                            userHasPendingPage = PagelistApprovalUtils.userHasPendingPages(_setupUtil
                                                    .getWebCenterContext(), approver, pageList);
                                            if (userHasPendingPage)
                                                atLeastOneuserHasPendingPage = true;

                                            if (!userHasPendingPage) {
                                                ApprovalStatus approvalStatus = new ApprovalStatus();

                                                String approvalState = PagelistApprovalUtils.getUsersApprovalStatus(
                                                        _setupUtil.getWebCenterContext(), approver, pageList);
                                                approvalStatus.setApprovalStatus(approvalState);

                                                approvalStatus.setDocID(latestDocVersion.getDocumentID());
                                                approvalStatus.setVersionID(latestDocVersion.getObjectID());

                                                if (approver.approverType() != 1
                                                        && approver.approverType() != 3) {
                                                    approvalStatus.setUserID(pageListUserApprovalInTrans.getUserID());
                                                    approvalStatus.setGroupID(null);
                                                }
                                                else {
                                                    approvalStatus.setGroupID(pageListUserApprovalInTrans.getGroupID());
                                                    approvalStatus
                                                    .setUserID(pageListUserApprovalInTrans.getUserID());
                                                }
                                                approvalStatus.setProjectID(projectID);

                                                boolean ignoreDocType = true;
                                                boolean updateTodoList = false;
                                                ApprovalEventProperties notificationProps = new ApprovalEventProperties();

                                                // Saved with ignoreDocType true, updateTodoList
                                                // false and a fresh ApprovalEventProperties per
                                                // approver, kept apart from approvalEventProperties,
                                                // which collects the events fired at the end.
                                                _approvalTM.save(userIdentityInTrans, approvalStatus, ignoreDocType,
                                                        updateTodoList, false, approver, notificationProps,
                                                        pageListUserApprovalInTrans.getSignedApproval());
                                            }
                                        }
                                    }

                                    // check if there are pending pages
                                    boolean pendingPage = false;
                                    // The database check for a page at 00001_0000000002 runs only
                                    // when no approver entry had pending pages; otherwise
                                    // pendingPage stays false and the first flag alone blocks the
                                    // final step.
                                    if (!atLeastOneuserHasPendingPage)
                                        pendingPage = _pageListPagePropertiesDB.existPageWithApprovalStatus(
                                                _setupUtil.getWebCenterContext(), latestDocVersion.getObjectID(),
                                                "00001_0000000002");
                                    if (!_setupUtil.isInitialized()) {
                                        _setupUtil.setupWebCenterContext();
                                    }

                                    // The final state is written only when nothing is pending and
                                    // the status derived from all pages differs from
                                    // 00001_0000000002; the first approval-stage record of the
                                    // latest version is then updated with approval cycle state 2
                                    // and saved, and an ApprovalEvent is stored under key
                                    // 00001_0000000009.
                                    if (!atLeastOneuserHasPendingPage && !pendingPage && pageList != null) {
                                        String finalStatus = PagelistApprovalUtils.getDocumentApprovalStatus(pageList);
                                        if (!finalStatus
                                                .equalsIgnoreCase("00001_0000000002")) {
                                            // Find approvalRow - find the approval record for this version/stage
                                            DocVersionApprovalInfoDB dvaiDB = new DocVersionApprovalInfoDB();
                                            Vector<DocVersionApprovalInfo> approvalStages = dvaiDB
                                                    .loadApprovalStages(_setupUtil.getWebCenterContext(),
                                                            latestDocVersion.getObjectID(), true);
                                            DocVersionApprovalInfo docVerApprovalInfo = null;
                                            // Only the first record returned by loadApprovalStages
                                            // is updated; a null result skips both the update and
                                            // the event.
                                            if (approvalStages != null) {
                                                docVerApprovalInfo = approvalStages
                                                        .elementAt(0);
                                                // Update approvalRow
                                                docVerApprovalInfo.setDocVersionID(latestDocVersion.getObjectID());
                                                docVerApprovalInfo.setProjectID(projectID);
                                                docVerApprovalInfo.setDocID(latestDocVersion.getDocumentID());
                                                docVerApprovalInfo.setApprovalState(finalStatus);
                                                docVerApprovalInfo
                                                .setApprovalCycleState((short) 2);

                                                approvalCycleUtils.saveDocApprovalInfo(_setupUtil
                                                        .getWebCenterContext(), new Operator(aco),
                                                        docVerApprovalInfo, approvalEventProperties, _setupUtil.hasTaskManagementLicense());

                                                // Add the final approval event to the notification properties
                                                ApprovalEvent event = new ApprovalEvent(latestDocVersion.getObjectID(),
                                                        docVerApprovalInfo.getStageID());
                                                approvalEventProperties.put("00001_0000000009", event);
                                            }
                                        }

                                    }

                                    // Second commit, covering the document statuses and the final
                                    // version state.
                                    t.commit();

                                } catch (ApproversWithoutViewPermissionsException ex) {
                                    t.rollback();
                                    throw new WebCenterRemoteException(
                                            "APPROVAL_STAGE_HAS_APPROVERS_WITHOUT_VIEW_PERMISSIONS", ex);

                                } catch (Exception ex) {
                                    t.rollback();
                                    _logger.log(Level.SEVERE, "PageListTMBean:saveUserApprovalInfo", ex);
                                    throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
                                }
                            } finally {
                                // Removing the key here frees the user and document for a new
                                // submission on every path, errors and early returns included.
                                synchronized (approvalsInProcess) {
                                    approvalsInProcess.remove(userDocID);
                                }
                            }

                            // Events use a fresh ApprovalStatus carrying only the comment,
                            // rejection reasons and status as their source, and run after the lock
                            // is released; they are reached only when the first phase submitted
                            // pages.
                            ApprovalStatus sourceEvent = new ApprovalStatus();
                            sourceEvent.setApprovalComment(pageListUserApprovalInTrans.getApprovalComment());
                            sourceEvent.setReasonsForRejection(pageListUserApprovalInTrans.getReasonsForRejection());
                            sourceEvent.setApprovalStatus(pageListUserApprovalInTrans.getApprovalStatus());

                            // The caller is authenticated again to build the Operator and supply
                            // the host URL for the events.
                            AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentityInTrans);
                            approvalCycleUtils.handleApprovalEvents(_setupUtil.getWebCenterContext(),
                                    new Operator(aco), approvalEventProperties, sourceEvent, aco.getHostURL());

                            return nrPagesUpdated;
                        }
                    });

            // The map holds the failures gathered in the first phase even when the count is 0.
            return new Pair<Integer, HashMap<String, WebCenterRemoteException>>(transactionResult,
                    failedWithinTransaction);

        } catch (SQLException e) {
            // Only SQLException from TransactionUtil is mapped here; a WebCenterRemoteException
            // from the transaction code passes through unchanged.
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Saves the pagelist page properties object If the object is loaded then updates the db table and resets the loaded status. If the object is new then creates a new record and
     * resets the new status.
     * 
     * @param userIdentity the user's identity
     * @param object the pagelist page properties
     * @exception WebCenterRemoteException in case of unexpected error, most likely db.
     */
    public PageListPageProperties save(String userIdentity, PageListPageProperties object)
            throws WebCenterRemoteException {

        // Same insert-or-update pattern as the document save, without an access check on the
        // version: an ID generated for new records, auto-commit off, commit on success, rollback
        // on failure. initializePages calls it once per page, each call with its own context and
        // commit.
        UserIdUtils.userIdCheck(userIdentity);

        String docVersionID = object.getDocVersionID();

        // Validate doc properties
        if (docVersionID == null)
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
                    "Page List Document Properties parameter is invalid");

        // Start a db transaction
        boolean doRollback;

        try {
            _setupUtil.setupWebCenterContext();
            doRollback = false;
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }

        try {
            String id = "";
            if (!object.isLoaded())
                id = _setupUtil.getWebCenterContext().getIdGenerator().getNextPageListPagePropertiesIndex(
                        _setupUtil.getWebCenterContext().getSiteID());

            _setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);
            // insert or update

            if (object.isLoaded())
                _pageListPagePropertiesDB.update(_setupUtil.getWebCenterContext(), object);
            else
                _pageListPagePropertiesDB.insert(_setupUtil.getWebCenterContext(), id, object);

            object.successfulUpdate();
            _setupUtil.getWebCenterContext().getConnection().commit();
        } catch (IllegalArgumentException ex) {
            doRollback = true;
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            doRollback = true;
            _logger.log(Level.SEVERE, "PageListTMBean:save", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            doRollback = true;
            _logger.log(Level.SEVERE, "PageListTMBean:save", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            if (doRollback) {
                try {
                    _setupUtil.getWebCenterContext().getConnection().rollback();
                } catch (Exception ex2) {
                    _logger.log(Level.SEVERE, "PageListTMBean:save", ex2);
                }
            }
            _setupUtil.releaseConnections();
        }
        return object;
    }

    /**
     * 
     * find all Pagelist Document Properties for the given documentID
     * 
     * @param userIdentity
     * @param documentID String (required) not null
     * @result PageListDocProperties object or null (The result should be null in case there is no PageListDocProperties for the given document)
     * @exception WebCenterRemoteException if transaction fails
     */
    public PageListDocProperties findByDocumentID(String userIdentity, String documentID)
            throws WebCenterRemoteException {

        // Same lookup as loadPageListDocProperties, but every failure, setup included, maps to
        // UNKNOWN_EXCEPTION, and a fresh table helper is used instead of the field.
        UserIdUtils.userIdCheck(userIdentity);

        // Validate the parameter.
        if (null == documentID || 0 == documentID.length()) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Document ID parameter");
        }

        PageListDocProperties pageListDocProperties;
        try {
            _setupUtil.setupWebCenterContext();
            pageListDocProperties = null;
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            _logger.log(Level.SEVERE, "PageListTMBean:findByDocumentID", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }

        try {
            PageListDocPropertiesDB pageListDocPropertiesDB = new PageListDocPropertiesDB();
            pageListDocProperties = pageListDocPropertiesDB.loadByDocumentID(_setupUtil.getWebCenterContext(),
                    documentID);
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "PageListTMBean:findByDocumentID", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
        return pageListDocProperties;
    }

    /**
     * Returns a vector telling per page whether the page is closed for approval by the given user. Using the zero indexed pagelist.
     * 
     * @param userIdentity User identity
     * @param userID user id
     * @param documentID the identity of the document for which to validate the user
     * @param pageList pagelist, most likely the real pagelist
     * @return Vector of Boolean for each index in the pagelist; all true if the user is no approver of the document, false for empty pages.
     * @exception WebCenterRemoteException in case of unexpected error.
     */
    public Vector<Boolean> checkPageClosedForApproval(String userIdentity, String userID, String documentID,
            Vector<PageListPageDocVersionView> pageList, String projectID) throws WebCenterRemoteException {

        // Tells per entry of pageList whether the page is closed for approval by userID. When none
        // of the latest version's approver entries has approverUserID equal to userID, every slot
        // is TRUE. Otherwise null entries and pages without properties give FALSE, pages whose
        // status differs from 00001_0000000002 give TRUE, and pages at that status give TRUE only
        // if every entry of the user has a loaded row in that page's own version.
        UserIdUtils.userIdCheck(userIdentity);

        if (IdGenerator.isIDFormat(userID) == false || pageList == null)
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
                    "Invalid User Identity and/or pageList parameter");

        Vector<Boolean> approvalInfo = new Vector<Boolean>();

        try {
            _setupUtil.setupWebCenterContext();

            // Find doc + docversion
            DocumentDB documentDB = new DocumentDB();
            DocVersion docVersion = new DocVersion();
            documentDB.loadLatestVersion(_setupUtil.getWebCenterContext(), documentID, docVersion);

            // Find approvers
            Vector<ComplexStageApprover> approverList = ApprovalUtility.loadDocApproversByDocVersion(_setupUtil
                    .getWebCenterContext(), docVersion.getObjectID());
            //filter approvers 
            Vector<ComplexStageApprover> userApproverList = new Vector<ComplexStageApprover>();
			// Only entries naming the user directly are kept; entries the user reaches only
			// through a group are not.
			for (ComplexStageApprover approver : approverList) {
				if (approver.approverUserID().equals(userID))
					userApproverList.add(approver);
			}

            // One slot per entry of pageList, so results line up with the caller's list by
            // position.
            approvalInfo.setSize(pageList.size());

            if (userApproverList.size() == 0) {
                // return TRUE for all the pages if user is not a valid approver for the doc
                for (int i = 0; i < pageList.size(); i++) {
                    approvalInfo.set(i, new Boolean(true));
                }
                return approvalInfo;
            }

            // Loop through the pages
            for (int i = 0; i < pageList.size(); i++) {
                PageListPageDocVersionView pageListPageDocVersionView = pageList
                        .elementAt(i);
                if (pageListPageDocVersionView != null) {
                    boolean userApproved = false;
                    PageListPageProperties pageProperties = pageListPageDocVersionView.getPageListPageProperties();
                    if (pageProperties != null) {
                        String pageApproval = pageProperties.getApprovalStatus();
                        if (pageApproval.equalsIgnoreCase("00001_0000000002")) {
                            // TRUE for the pending pages that have been approved by all of the user's approver entries
                            userApproved = true;
                            for (ComplexStageApprover userApprover : userApproverList) {
                                String approverUserID = userApprover.approverUserID();
                                // The lookup is by page index, an empty stage name and the
                                // document ID; the match on the page's own version just after it
                                // keeps a row from another version of the document from counting.
                                PageListUserApproval submittedApprovalsInStage = _pageListUserApprovalDB
                                        .loadNonPendingNonForcedByStageNameDocId(_setupUtil.getWebCenterContext(),
                                                pageListPageDocVersionView.getPageListPageProperties()
                                                        .getVersionPageIndex(), "", docVersion.getDocumentID(),
                                                approverUserID, userApprover.approverGroupID(),
                                                userApprover.originalApproverID(),
                                                userApprover.originalApproverGroupID());
                                if (!(submittedApprovalsInStage.isLoaded() && submittedApprovalsInStage
                                        .getDocVersionID().equals(pageProperties.getDocVersionID()))) {
                                    userApproved = false;
                                    break;
                                }
                            }

                        }
                        else {
                            // TRUE for all the pages that are no longer pending
                            userApproved = true;
                        }
                    }
                    approvalInfo.set(i, new Boolean(userApproved));
                }
                else {
                    approvalInfo.set(i, new Boolean(false));
                }
            }
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "PageListTMBean:hasUserApproved", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
        return approvalInfo;
    }
}
