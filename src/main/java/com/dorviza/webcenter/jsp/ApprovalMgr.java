/*
 * Static helpers, plus a few instance methods, that JSP pages call to read and change the approval
 * state of document versions. They submit statuses, choose which statuses a user may pick, and
 * decide who may start, force, forward or edit an approval cycle. They also render approval
 * overviews and boot data as XML strings. Most helpers look up the remote beans they need on each
 * call through DBTMUtils.findBean with the current response and session, and take the caller's
 * identity from the session's LoginMgr. Many checks catch exceptions and answer false or null
 * instead of propagating them. The doc-owner start-rights setting lives in static fields shared by
 * all sessions and is reloaded at most once per hour, and submitApproval leaves its error maps in
 * two session attributes for later pages to read.
 */
package com.dorviza.webcenter.jsp;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.wcr.sso.mgmt.LoginService;
import com.dorviza.wcr.sso.mgmt.SSOManager;
import com.dorviza.wcr.sso.mgmt.SSOWebUtilCrossWebApps;
import com.dorviza.webcenter.approval.ApprovalCycleUtils;
import com.dorviza.webcenter.approval.UserCredentials;
import com.dorviza.webcenter.cache.AdvancedApprovalLicenseCache;
import com.dorviza.webcenter.cache.ApprovalTypeCache;
import com.dorviza.webcenter.cache.ForwardActionCache;
import com.dorviza.webcenter.exceptions.ApprovalErrorTags;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.renderfw.RenderFrameworkDataApi;
import com.dorviza.webcenter.search.context.SearchExecutionContext;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.criteria.types.TextSearchCriterion;
import com.dorviza.webcenter.security.ElectronicSignatureSettings;
import com.dorviza.webcenter.security.ElectronicSignatureSettingsXML;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.src.root.Approval;
import com.dorviza.webcenter.src.root.ApprovalStatus;
import com.dorviza.webcenter.src.root.ApprovalType;
import com.dorviza.webcenter.src.root.ComplexApprovalRule;
import com.dorviza.webcenter.src.root.ComplexApprovalStage;
import com.dorviza.webcenter.src.root.ComplexApprovalTM;
import com.dorviza.webcenter.src.root.ComplexStageApprover;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentMgrTM;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.PageListPageProperties;
import com.dorviza.webcenter.src.root.PageListTM;
import com.dorviza.webcenter.src.root.PageListUserApproval;
import com.dorviza.webcenter.src.root.PasswordSettings;
import com.dorviza.webcenter.src.root.PasswordSettingsTM;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.ProfileDefaultTM;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectTM;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserInGroup;
import com.dorviza.webcenter.src.root.UserTM;
import com.dorviza.webcenter.src.root.WCProject;
import com.dorviza.webcenter.src.root.group.GroupTM;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.root.view.UserToDoView;
import com.dorviza.webcenter.src.search.SearchResults;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XMLUtils;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nullable;
import javax.naming.NamingException;
import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

/**
 * General approval management function, used by several pages. This class acts as
 * a proxy unifying access to approval-related EJBs.
 * 
 */
public class ApprovalMgr {
	/**
	 * Refresh interval for the cached doc-owner setting: 60 * 60 * 1000 = 3,600,000 milliseconds,
	 * one hour.
	 */
	final private static long _60_MINS = 60*60*1000;

	/**
	 * Cached result of the WC_DOC_OWNER_ALWAYS_APPROVAL_START_RIGHTS profile default, shared by
	 * every session in this class loader. It starts as true and is only written inside the
	 * synchronized docOwnerAlwaysHasApprovalRights.
	 */
	private static boolean _docOwnerCanAlwaysStartApproval = true;
	/**
	 * Time of the last profile read. Null marks the cache as stale and forces a reload on the next
	 * docOwnerAlwaysHasApprovalRights call; resetLastTimeChecked invalidates the cache by setting
	 * this back to null.
	 */
	private static Date _lastTimeChecked = null;

    /**
     * Session attribute keys under which submitApproval stores its per-version error map and, for
     * pagelists, the page-level error details. Every call of submitApproval replaces both
     * attributes.
     */
    public static final String SESSION_VAR_APP_ERROR_DOCS = "approval_error_docs";
    public static final String SESSION_VAR_APP_PAGELIST_ERROR_DETAILS = "approval_error_pagelist_details";

    private static final Logger _logger = LogMgr.getLogger(ApprovalMgr.class);

    /**
     * Check if approval from a user is actually needed for an approval stage.
     */
    private static boolean isApprovalPartOfThisStage(ComplexApprovalStage stage,
            PageListUserApproval submittedApproval)
    {
        // A stage without an approver list cannot contain the submitter, so the approval is
        // treated as not belonging to this stage.
        if (stage.approvers() == null)
            return false;

        // Returns on the first matching active approver. The list is re-read through approvers()
        // on each pass and indexed with elementAt because it is a Vector.
        for (int i = 0; i < stage.approvers().size(); i++) 
        {
            ComplexStageApprover approver = stage
                    .approvers().elementAt(i);

            // Inactive approvers never match. A status from an approver who was deactivated in
            // this stage is then judged only by the status rule in filterApprovalUsers.
            if (approver.isActive()) 
            {
                // A group ID in ID format means the status was given on behalf of a group. In that
                // case only the group ID is compared, ignoring case, and the user ID is not looked
                // at; a null approver group ID simply fails equalsIgnoreCase.
                if (IdGenerator.isIDFormat(submittedApproval.getGroupID())) 
                {
                    // check if the approval comes from the appropriate group
                    if (submittedApproval.getGroupID().equalsIgnoreCase(
                            approver.approverGroupID())) 
                        return true;
                } 
                else 
                {
                    // check if the approval comes from the appropriate user
                    String userApproverID = submittedApproval.getUserID();
                    
                    // For a forwarded approver a matching user ID is not enough, because the
                    // forwarded object ID must match too; Objects.equals treats two nulls as
                    // equal. A plain user match below uses Objects.equals as well, so it is an
                    // exact, case-sensitive comparison, unlike the group match above.
                    if (approver.isUserForwardedApprover(userApproverID))
                    {
                        //if the user is a forwarded approver, make sure that the parameter of the submitted approval includes the same Stage ID as the current forwarded approver (because a user can have more then one forwarded approver object in a stage)
                        if (java.util.Objects.equals(approver.getForwardedObjectID(),submittedApproval.getForwardedApprovalID()))
                            return true;
                    }

                    else if (java.util.Objects.equals(userApproverID, approver.approverUserID()))
                        return true;
                }
            }
        }

        // No active approver of the stage matched the submitted group or user.
        return false;
    }

    /**
     * Check if user didn't already approve or reject this pagelist page. In that case
     * process only statuses related to this stage or any other previous stage.
     */
    public static Vector<PageListUserApproval> filterApprovalUsers(
            List<PageListUserApproval> submittedApprovals, ComplexApprovalRule cAppRule) 
    {
        // Stays null when the input list is null, so callers must treat a null result as different
        // from an empty vector.
        Vector<PageListUserApproval> filteredApprovals = null;

        if (submittedApprovals != null) 
        {
            filteredApprovals = new Vector<PageListUserApproval>();
            boolean isApprover = false;

            // The output keeps the input order. Entries are never changed, only kept or dropped,
            // and the same objects are placed in the new vector.
            for (int i = 0; i < submittedApprovals.size(); i++) 
            {
                isApprover = false;
                PageListUserApproval submittedApproval = submittedApprovals
                        .get(i);

                // Each submitted approval carries the counter of the stage it was given in. The
                // stage is looked up from the rule by that counter and is null if the rule has no
                // such stage.
                ComplexApprovalStage stage = cAppRule
                        .getStageAtCounter(submittedApproval.getStageCounter());

                // With no matching stage isApprover stays false, and the entry falls through to
                // the status check below.
                if (stage != null) {
                    isApprover = isApprovalPartOfThisStage(stage,
                            submittedApproval);
                }

                // we separate here the cases, in case user has put a status when
                // he had permission to do it, but not anymore
                if (isApprover) 
                {
                    // Example: an approval from group G at a stage whose active approvers include
                    // G is kept whatever its status, even a pending one.
                    filteredApprovals.addElement(submittedApproval);
                } 
                else 
                {
                    // approvals not belonging to the stage are only kept for these statuses
                    if (submittedApproval.getApprovalStatus().equalsIgnoreCase(
                            "00001_0000000004")
                            || submittedApproval
                                    .getApprovalStatus()
                                    .equalsIgnoreCase("00001_0000000005") 
                            || submittedApproval.getApprovalStatus()
                                    .equalsIgnoreCase(
                                            "00001_0000000007")) 
                    {
                        // Example: a user who is no longer an active approver of the stage but
                        // submitted 00001_0000000005 there is kept, while the same user with
                        // 00001_0000000002 is dropped. These three IDs are the same ones
                        // GetApprovalTypesForUser offers only after its force checks.
                        filteredApprovals.addElement(submittedApproval);
                    }
                }
            }

        }

        return filteredApprovals;
    }

    /**
     * Recheck the approval credentials for the electronic signature.
     * 
     * @param session
     * @param response
     * @param loginID
     * @param password
     * @param username
     * @return true if the approval is signed
     */
    public static boolean handleElectronicSignatureSettings(
            HttpSession session, HttpServletResponse response, String loginID,
            String password, @Nullable String username)
            throws IOException 
    {
        // The credential recheck runs remotely in the login service bean; this method only adapts
        // its feedback for the caller.
        var loginService = DBTMUtils.<LoginService> findBean(response, session, LoginService.class);

        // The username may be null, as the annotation allows. The feedback carries both the signed
        // flag and an optional error tag; a present tag is rethrown on the next line as a
        // WebCenterRemoteException.
        var feedback = loginService.recheckApprovalCredentials(loginID, new UserCredentials(username, password));

        //converting the WebCenterRemoteException to match the client side approval exception
        feedback.getErrorTag().ifPresent(tag -> {throw new WebCenterRemoteException(tag);});

        // Reached only when no error tag was present, because a present tag throws before this
        // return.
        return feedback.isSigned();        
    }

    /**
     * Logic to submit an approval. Is not only to submit a complex stage approval, but also a
     * forwarded user approval.
     * 
     * 
     * @param approverID
     *            - the ID of the user or the forwarded user having submitted the approval
     * @param isApproverUserOrGroup
     *            - true if the approval has been submitted by a user;false if the approval has been submitted by a group
     * @param docVersionIDs
     *            - the document version IDs that have been selected
     * @param pageIndexStr
     *            - the paremeter of the list of approved pages                           
     * @param approvalState
     *            - the approval id of the status that has been choosed
     * @param comments
     *            - the comments of the approver
     * @param reasonsForRejection
     *            - the reason for rejection
     * @param username
     *            - the username for electronic signature           
     * @param password
     *            - the password for electronic signature
     * 
     * @throws WebCenterRemoteException           
     * @throws IOException           
     */
    public static Map<String, WebCenterRemoteException> submitApproval(HttpServletResponse response,
    		HttpSession session, HttpServletRequest request, String loginID, String approverID, boolean isApproverUserOrGroup,
            Vector<String> docVersionIDs, String pageIndexStr, String approvalState, 
            String comments, String username, String password, String reasonsForRejection) throws WebCenterRemoteException, IOException 
    {
    	LoginMgr loginMgr = LoginMgr.getLoginMgr(session);
        // Credentials are rechecked before anything is saved. A signature failure therefore throws
        // out of this method with no status written and no session attribute changed. The result
        // is then stored on every saved status as its signed flag.
        boolean isSignedApproval = handleElectronicSignatureSettings(session, response, loginID, password, username);
    	
        // Versions are split because pagelists are saved one document at a time through
        // PageListTM, while all other versions go to the Approval bean in one batch call.
        Vector<String> pageListDocVersionIDs = new Vector<String>();
        Vector<String> nonPageListDocVersionIDs = new Vector<String>();

        DocumentMgrTM docMgtTM = DBTMUtils.findBean(response, session,  DocumentMgrTM.class);

        for (String docVerID : docVersionIDs) 
        {
            // Each ID costs one remote lookup. Versions that cannot be found are left out of both
            // lists, so they are neither saved nor reported in the error map.
            DocVersion docVersion = docMgtTM.findDocVersionById(loginMgr
                    .getLoginID(), docVerID);
            if (docVersion != null) 
            {
                if (docVersion.isPageListDocument()) 
                {
                    pageListDocVersionIDs.add(docVerID);
                } 
                else 
                {
                	nonPageListDocVersionIDs.add(docVerID);
                }
            }
        }

        // Both maps start empty so the merge below works when one kind of document is absent and
        // its save call is skipped.
        Map<String, WebCenterRemoteException> errorDocNonPageList = new HashMap<String, WebCenterRemoteException>();
        Map<String, WebCenterRemoteException> errorDocPageList = new HashMap<String, WebCenterRemoteException>();
        Map<String, Map<String, WebCenterRemoteException>> errorDocPageListDetails = new HashMap<String, Map<String, WebCenterRemoteException>>();
        Approval approvalEJB = DBTMUtils.findBean(response, session, Approval.class);

        if (nonPageListDocVersionIDs.size() > 0) 
        {
        	// One remote call saves the status for every non-pagelist version. It returns a map
        	// from version ID to the error for those that failed.
        	errorDocNonPageList = approvalEJB.save(loginMgr.getLoginID(), approvalState, comments, reasonsForRejection,
        			nonPageListDocVersionIDs, isSignedApproval, approverID, isApproverUserOrGroup);
        }

        if (pageListDocVersionIDs.size() > 0) 
        {
            PageListTM pagelistTM = DBTMUtils.findBean(response, session,  PageListTM.class);

            // approve all pages if no page index argument has been passed from the user
            if(pageIndexStr == null || pageIndexStr.length() == 0)
                pageIndexStr = PageListUserApproval.APPROVE_ALL_PAGES;
            // A new approval object is built for each pagelist inside the loop, so no field
            // carries over from one document to the next.
            PageListUserApproval pageListUserApproval;
            
            for (String pageListID : pageListDocVersionIDs) 
            {
                // The version is loaded again only to pass its document ID to the save call.
                DocVersion pagelist = docMgtTM.findDocVersionById(loginMgr.getLoginID(), pageListID);

                // Every pagelist gets the same status, comment, rejection reasons and signed flag.
                // The user ID comes from the session, while approverID, which may name a forwarded
                // approver, is stored as the approval identity.
                pageListUserApproval = new PageListUserApproval();
                pageListUserApproval.setDocVersionID(pageListID);
                pageListUserApproval.setApprovalStatus(approvalState);
                pageListUserApproval.setUserID(loginMgr.getLoginUserID());
                pageListUserApproval.setApprovalComment(comments);
                pageListUserApproval.setSignedApproval(isSignedApproval);
                pageListUserApproval.setReasonsForRejection(reasonsForRejection);
                pageListUserApproval.setApprovalIdentity(approverID, null, null);

                // An empty project ID is passed to the save call for every pagelist.
                String ProjectID = "";
                try 
                {
                	HashMap<String, WebCenterRemoteException> failedPages = new HashMap<String, WebCenterRemoteException>();
                    // saveAndReturnErrors returns a pair whose right side maps each failed page to
                    // its error. The map created on the line above is replaced by that result.
                    failedPages = pagelistTM.saveAndReturnErrors(loginMgr.getLoginID(), pageListUserApproval,
                            isApproverUserOrGroup,pageIndexStr, pagelist.getDocumentID(), ProjectID).getRight();
                    // A partial failure is recorded twice: a summary error for the whole pagelist
                    // in the main map, and the page-level map under the details key. Pages reading
                    // the session can then show both.
                    if(failedPages.size() > 0)
                    {
                    	errorDocPageList.put(pageListID, new WebCenterRemoteException(ApprovalErrorTags.APPROVAL_CANNOT_APPROVE_ALL_PAGES));
                    	errorDocPageListDetails.put(pageListID, failedPages);
                    }                                        
                }
                catch (WebCenterRemoteException e) 
                {
                    // A remote failure for one pagelist is logged and recorded, and the loop goes
                    // on with the next pagelist instead of aborting the whole submit.
                    _logger.severe("Error submitting approval on pagelist: "
                            + pageListID + ". " + e.getMessage());
                    errorDocPageList.put(pageListID, e);
                }
            }
        }  
        int nr_updates = docVersionIDs.size();
        // The two maps are keyed by disjoint sets of version IDs, so putAll never overwrites one
        // error with another.
        Map<String, WebCenterRemoteException> errorDocs = new HashMap<String, WebCenterRemoteException>();
        if (errorDocNonPageList != null && errorDocNonPageList.size() > 0) 
        {
        	nr_updates -= errorDocNonPageList.size();
        	errorDocs.putAll(errorDocNonPageList);
        }
    
        if(errorDocPageList != null && errorDocPageList.size() > 0)
        {
            nr_updates -= errorDocPageList.size();
            errorDocs.putAll(errorDocPageList);
        }
        // Both attributes are written even when empty, which clears errors left over from an
        // earlier submit in the same session.
        session.setAttribute(SESSION_VAR_APP_ERROR_DOCS, errorDocs);
        session.setAttribute(SESSION_VAR_APP_PAGELIST_ERROR_DETAILS, errorDocPageListDetails);
        // Example: three selected versions, one non-pagelist that fails, one that succeeds, and
        // one pagelist with two failed pages, give a map with two entries. The pagelist entry
        // carries APPROVAL_CANNOT_APPROVE_ALL_PAGES.
        return errorDocs;
    }
    
    /**
     * Get the document approval cycle state 
     * Valid values 
     * 		-1 - no cycle at all (means that no approval
     * cycle information was found) 
     * 		0 - stopped 
     * 		1 - started 
     * 		2 - finished 
     * 		3 - waiting for workflow action
     * 
     * @param docVersionID
     *            - the document version ID
     * 
     * @return short - cycle state mentioned above
     */
    public short getApprovalCycleState(HttpServletResponse response, HttpSession session, String loginID, String docVersionID) 
    {
        // Returned only when the lookup throws, so a failure reads the same as "no cycle" to the
        // caller.
        short cycleState = -1;
        try 
        {
            DocumentMgrTM docMgtTM = DBTMUtils.findBean(response, session,  DocumentMgrTM.class);

            // The version is looked up with the login ID taken from the session.
            DocVersion docVersion = docMgtTM.findDocVersionById(LoginMgr.getLoginMgr(session).getLoginID(), docVersionID);

            // A missing version makes this line throw, and the catch then turns it into -1.
            return docVersion.getApprovalCycle();
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }

        return cycleState;
    }

    public static String getDocApprovalStatusByUser(
            HttpServletResponse response, HttpSession session, String projectId,
            String docID, String docVersionID) {
        try {
            Approval approval = DBTMUtils.findBean(response, session,
                    Approval.class);
            // The status read here always belongs to the logged-in user from the session, not to
            // an arbitrary user.
            String userID = LoginMgr.getLoginMgr(session).getLoginUserID();
            String loginID = LoginMgr.getLoginMgr(session).getLoginID();
            ApprovalStatus appStatus = new ApprovalStatus();
            // The placeholder created on the line above is replaced by the finder result, which
            // may be null.
            appStatus = approval.findApprovalStatusByUserId(loginID, projectId,
                    userID, docID, docVersionID);
            // A user without a status row gets null, the same value a failure returns below.
            if (appStatus == null) {
                return null;
            }
            return appStatus.getApprovalStatus();

        } catch (Exception e) {
            // Any failure, including a bean lookup error, is logged and answered with null.
            _logger.severe("getDocApprovalStatusByUser: cannot get the approval status of the project manager");
            return null;
        }
    }

    /**
     * Check if the document approval cycle is ongoing
     * 
     * @param docVersionID
     *            - the document version ID
     * 
     * @return state - true if the approval cycle is ongoing
     */

    public static boolean isApprovalCycleOngoing(HttpServletResponse response, HttpSession session, String loginID, String docVersionID) 
    {
    	try
    	{ 
    		ApprovalCycleUtils approvalCycleUtils = DBTMUtils.findBean(response, session, ApprovalCycleUtils.class);
    		// Without the bean the state cannot be checked, which is reported as not ongoing.
    		if (approvalCycleUtils == null)
    			return false;

    		return approvalCycleUtils.isApprovalCycleOngoing(loginID, docVersionID);
    	}
    	catch (Exception e) 
    	{
    		// Failures are printed and answered with false, so callers cannot tell an error from a
    		// cycle that is not running.
    		e.printStackTrace();
    	}

    	return false;
    }

    /**
     * Check if has any on-going approval cycle documents in the project for the
     * given user
     * 
     * @param userID
     * @param projectID
     * @return
     */
    public static boolean getOngoingApprovalCyclesDocListByUserProject(
            HttpServletResponse response, HttpSession session, String loginID,
            String userID, String projectID) {
        // Despite the list-style name, the method answers a yes/no question: true when the user
        // has at least one document in an ongoing cycle in the project. Any error leaves the
        // answer false.
        boolean res = false;
        try {
            Approval approvalEJB = DBTMUtils.findBean(response, session,
                    Approval.class);
            Vector<DocVersionView> ongoingDocList = approvalEJB
                    .loadOngoingDocListByUser(loginID, userID, projectID);

            if (ongoingDocList != null && ongoingDocList.size() > 0) {
                res = true;
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

        return res;
    }

    public static boolean isProjectReassigningBlockedByOngoingApprovalCycle(
            HttpServletResponse response, HttpSession session, String projID,
            String pmID, boolean isPMGroup) throws IOException {
        boolean res = false;

        // A project manager given as a group can block reassignment in two ways, checked in order;
        // the method returns on the first hit.
        if (isPMGroup) {
            // first check if group has docs in approval
            if (!ProjMgmntUtils.isGroupProjectMember(response, session, projID,
                    pmID)) {
                // Only a group that is not itself a project member is checked for its own pending
                // approvals. The vector is sized for the single group ID.
                Vector<String> groupIDs = new Vector<String>(1);
                groupIDs.add(pmID);

                if (isGroupApproverOfOngoingCyclesInProject(response, session,
                        LoginMgr.getLoginMgr(session).getLoginID(), groupIDs,
                        projID)) {
                    return true;
                }
            }

            // second: check whether users will be uninvited
            Vector<String> pmGroupUserMemberIDsThatWouldBeGone = ProjMgmntUtils
                    .getUsersThatWouldGetUninvitedFromProject(response,
                            session, projID, pmID, true);

            // Members of the group who would lose access to the project are checked one at a time.
            // The first member with ongoing approvals blocks the change.
            if (!VectorUtils.isEmptyOrNull(pmGroupUserMemberIDsThatWouldBeGone)) {

                for (String curPMUserID : pmGroupUserMemberIDsThatWouldBeGone) {
                    if (getOngoingApprovalCyclesDocListByUserProject(response,
                            session, LoginMgr.getLoginMgr(session).getLoginID(),
                            curPMUserID, projID)) {
                        return true;
                    }
                }
            }

        } else {
            // For a single user the check only applies when the user is not a project member.
            // Members keep their access, so they never block reassignment here.
            if (!ProjMgmntUtils.isUserProjectMember(response, session, projID,
                    pmID)) {
                if (getOngoingApprovalCyclesDocListByUserProject(response,
                        session, LoginMgr.getLoginMgr(session).getLoginID(), pmID,
                        projID)) {
                    return true;
                }
            }
        }

        // Reached only when no check above found ongoing approvals, so res is still false here.
        return res;
    }

    /**
	 * This method returns the list of the approval types for the given user
	 * 
	 * @param userID _ user ID
	 * @param projectID
     * @param pageListPageProperties - the current page's properties
	 * @return appTypesUser - vector with the approval types
	 */

    public static Vector<ApprovalType> GetApprovalTypesForUser(
            HttpServletResponse response, HttpSession session,
            ServletContext application, String loginID, String userID,
            String projectID, String docID, String docVersionID,
            PageListPageProperties pageListPageProperties) {
        Vector<ApprovalType> appTypes = new Vector<ApprovalType>();
        Vector<ApprovalType> appTypesUser = new Vector<ApprovalType>();
        // userStatus stays null when the user has submitted nothing. userStatusIsPending then
        // keeps its default of true, so a user with no status is treated like a pending one.
        String userStatus = null;
        boolean userIsPM = false;
        boolean userStatusIsPending = true;
        // Admin rights come from the session, even when userID names a different user.
        boolean userIsAdmin = LoginMgr.getLoginMgr(session).isAdmin();
        try {
            Approval approvalTM = DBTMUtils.findBean(response, session,
                    Approval.class);
            PageListTM pagelistTM = DBTMUtils.findBean(response, session,
                    PageListTM.class);
            ComplexApprovalTM complexApprovalTM = DBTMUtils.findBean(response,
                    session, ComplexApprovalTM.class);
            DocumentMgrTM documentMgrTM = DBTMUtils.findBean(response, session,
                    DocumentMgrTM.class);

            // by default userIsPM will be false
            if (userID.equalsIgnoreCase(LoginMgr.getLoginMgr(session)
                    .getLoginUserID())) {
                // For the logged-in user the session-based manager check is used; for any other
                // user the manager role is looked up by user ID.
                userIsPM = ProjMgmntUtils.loggedInUserIsProjectManager(
                        response, session, projectID);
            } else {
                userIsPM = ProjMgmntUtils.userIsProjectManager(response,
                        session, loginID, projectID, userID);
            }

            // The view supplies the most-recent-version flag and the version object that
            // canSubmitForceAction needs.
            DocVersionView docVersionView = DocDetailsUtils.getDoc(response,
                    session, documentMgrTM, false, docVersionID);
            // remove the force operations if this is pharma and the preference
            // is set
            boolean canForceApprove = ApprovalMgr.canSubmitForceAction(
                    response,
                    session,
                    ProfileMgr.getInstance().getDefPharmaNoForceApproval(
                            application), userIsAdmin, userIsPM,
                    docVersionView);
            // Both force flags use the same admin and manager inputs but different profile
            // settings. canSubmitForceAction explains how each setting value is read.
            boolean canForceReject = ApprovalMgr.canSubmitForceAction(response,
                    session, ProfileMgr.getInstance()
                            .getDefPharmaNoForceRejection(application),
                    userIsAdmin, userIsPM, docVersionView);

            appTypes.addAll(ApprovalTypeCache.getInstance().getDBObjectsCache(
                    response, session));

            // This flag gates 00001_0000000007 in addition to the force-approve flag.
            boolean condApprovalAllowed = complexApprovalTM
                    .approveWithCommentsAllowed(loginID, docVersionID);

            // This flag gates every status other than the three force-gated IDs.
            boolean userIsApprover = complexApprovalTM.IsUserDocApprover(
                    loginID, userID, docVersionID);
            // A null page properties object means a whole document version is concerned. Otherwise
            // the status submitted for that single pagelist page is used.
            if (pageListPageProperties == null) {
                ApprovalStatus appStatus = approvalTM
                        .findApprovalStatusByUserId(loginID, projectID, userID,
                                docID, docVersionID);

                if (appStatus != null) {
                    userStatus = appStatus.getApprovalStatus();
                }
            } else {
                userStatus = pagelistTM
                        .getSubmittedApprovalInfo(loginID, userID,
                                pageListPageProperties, projectID);
            }

            // An empty string counts as no status, so pending stays true.
            if (userStatus != null && userStatus.length() > 0) {
                // this state is used many times to check if you can perform a
                // certain action - add it once here
                if (userStatus.equals("00001_0000000002")) {
                    userStatusIsPending = true;
                } else {
                    userStatusIsPending = false;
                }
            }

            // The lambda below may only capture effectively final locals. userStatusIsPending is
            // reassigned above, so its value is copied into a final variable here.
            final boolean userStatusIsPendingFinal = userStatusIsPending;
            Vector<ApprovalType> statuses = ApprovalTypeCache.getInstance()
                    .getDBObjectsCache(response, session);
            // Each cached status is added at most once, in cache order. Example: an approver whose
            // current status is 00001_0000000003, with force approve allowed but conditional
            // approval off and force reject denied, gets only 00001_0000000005.
            statuses.stream().forEach((ApprovalType status) -> {
                if (status.getObjectID().equalsIgnoreCase(
                        "00001_0000000005")) {
                    if (canForceApprove)
                        appTypesUser.add(status);
                } else if (status.getObjectID().equalsIgnoreCase(
                        "00001_0000000007")) {
                    if (canForceApprove && condApprovalAllowed)
                        appTypesUser.add(status);
                } else if (status.getObjectID().equalsIgnoreCase(
                        "00001_0000000004")) {
                    if (canForceReject)
                        appTypesUser.add(status);
                } else if (userStatusIsPendingFinal && userIsApprover) {
                    appTypesUser.add(status);
                }
            });

        } catch (Exception e) {
            // On failure the returned vector holds whatever was added before the exception,
            // possibly nothing.
            _logger.severe("GetApprovalTypesForUser: cannot get the approval statuses for this user");
        }
        return appTypesUser;
    }

    /**
     * This method checks if a certain user can edit the approval status of 
     *      - the current document version (if the pageNumber is -1)
     *      - the passed page (if the pageNumber parameter is not -1)
     * 
     * @param userID _ user ID
     * @param projectID
     * @param docID _ document ID
     * @param docVersionID
     * @param pageNr - the number of the document page if it is a pagelist; the value is -1 if not a pagelist
     * @return state - true if the user is allowed to edit the approval type; false otherwise
     */

    public static boolean UserCanEditAppovalStatus(
            HttpServletResponse response, HttpSession session, String loginID,
            String userID, String projectID, String docID, String docVersionID,
            int pageNr) {

        boolean userCanSubmitStatus = false;
        boolean userIsPM = false;
        boolean userIsAdmin = false;

        try {
            Approval approvalEJB = DBTMUtils.findBean(response, session,
                    Approval.class);
            PageListTM pagelistTM = DBTMUtils.findBean(response, session,
                    PageListTM.class);
            ComplexApprovalTM complexApprovalTM = DBTMUtils.findBean(response,
                    session, ComplexApprovalTM.class);
            GroupTM groupTM = DBTMUtils.findBean(response, session,
                    GroupTM.class);

            DocVersionApprovalInfo docVerInfo = approvalEJB
                    .findDocVersionApprovalInfoByDocVersionId(loginID,
                            docVersionID);

            // Without approval info for the version, nobody can edit a status.
            if (docVerInfo == null) {
                return userCanSubmitStatus;
            } else if (docVerInfo.getApprovalCycleState() == 1) // started
            // cycle
            {
                // Roles are only resolved for a cycle in state 1; every other state returns false
                // at once.
                if (userID.equalsIgnoreCase(LoginMgr.getLoginMgr(session)
                        .getLoginUserID())) {
                    userIsPM = ProjMgmntUtils.loggedInUserIsProjectManager(
                            response, session, projectID);
                } else {
                    userIsPM = ProjMgmntUtils.userIsProjectManager(response,
                            session, loginID, projectID, userID);
                }
                userIsAdmin = LoginMgr.getLoginMgr(session).isAdmin();
            } else {
                return userCanSubmitStatus;
            }

            // Admins and project managers may edit any status while the cycle is started, for both
            // pages and whole versions.
            if (userIsAdmin || userIsPM) {
                return true;
            }

            // for a pagelist page, check the stage approvers that still have
            // to submit a status for this page
            if (pageNr > -1) 
            {
                Vector<ComplexStageApprover> approvers = complexApprovalTM
                        .loadDocVersionApprovers(loginID, docVersionID);
                // Without approvers a page status cannot be edited by a regular user.
                if (approvers == null) {
                    return false;
                }
                // The page-level statuses already submitted for this page number.
                List<PageListUserApproval> approvalInfo = pagelistTM
                        .loadPageListPageApprovalInfo(loginID, docVersionID,
                                pageNr);
                if (approvalInfo != null) {
                    for (int i = 0; i < approvalInfo.size(); i++) 
                    {
                        PageListUserApproval pageListUserApproval = approvalInfo
                                .get(i);

						//remove the approvers that have already submitted a non-pending status for the page 
						if(!pageListUserApproval.getApprovalStatus().equalsIgnoreCase("00001_0000000002"))
                        {
                        	// Example: if user U1 submitted 00001_0000000003 for the page while
                        	// group G1 is still pending, U1's approver entry is removed and G1's
                        	// stays. The removal only changes the vector returned by the bean.
                        	removeApproverFromList(approvers,	pageListUserApproval.getGroupID(),
                        			pageListUserApproval.getUserID());
                        }
                    }
                }

                for (ComplexStageApprover approver : approvers) 
                {
                    // An approver entry with a user ID in ID format is matched by user only. Its
                    // group ID is checked only when the user ID is not an ID.
                    if (IdGenerator.isIDFormat(approver.approverUserID())) 
                    {
                        if (approver.approverUserID().equals(userID)) {
                            return true;
                        }
                    } 
                    else if (IdGenerator.isIDFormat(approver.approverGroupID())) 
                    {
                        // only now if i have to search users in groups, so that
                        // to
                        // minimize the db activity
                        Vector<UserInGroup> usersInGroups = groupTM
                                .loadUserList(loginID,
                                        approver.approverGroupID(), null,
                                        false, false);

                        // Group members are loaded only for group approvers, one query per
                        // remaining group, so the cost grows with the number of groups left on the
                        // list.
                        if (usersInGroups != null) 
                        {
                            for (UserInGroup usersInGroup : usersInGroups) 
                            {
                                if (usersInGroup.getUserID()
                                        .equalsIgnoreCase(userID)) 
                                {
                                    return true;
                                }

                            }
                        }

                    }
                }

                // no way of checking the user: this is it
                return false;

            } 
            else 
            {
                // For a whole version, the user can edit exactly when their to-do list for this
                // version is not empty.
                Vector<UserToDoView> docsToApprove = approvalEJB
                        .loadUserToDoList(loginID, userID, projectID,
                                docVersionID);

                return !VectorUtils.isEmptyOrNull(docsToApprove);
            }

        } 
        catch (WebCenterRemoteException e) 
        {
            // Both catch blocks print the trace and answer false.
            e.printStackTrace();
            return false;
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
            return false;
        }
    }

    private static void removeApproverFromList(Vector<ComplexStageApprover> approvers,
                String groupID, String userID) 
    {
    	// The ID format of the group ID decides whether the status came from a group or a user,
    	// the same rule isApprovalPartOfThisStage uses.
    	if (IdGenerator.isIDFormat(groupID))
    	{
    		// The list is walked backwards, so remove(i) only shifts elements that have already
    		// been visited. Every approver with this group ID is removed, not just the first.
    		for (int i = approvers.size() - 1; i >= 0; i--) 
    		{
    			ComplexStageApprover approver = approvers.elementAt(i);
    			if (approver.approverGroupID() != null
    					&& approver.approverGroupID().equalsIgnoreCase(groupID)) 
    			{
    				approvers.remove(i);
    			}
    		}
    	}
    	else
    	{
    		// The same backward walk for user approvers. A null userID matches nothing, because
    		// equalsIgnoreCase(null) is false.
    		for (int i = approvers.size() - 1; i >= 0; i--) 
    		{
    			ComplexStageApprover approver = approvers.elementAt(i);
    			if (approver.approverUserID() != null
    					&& approver.approverUserID().equalsIgnoreCase(userID)) 
    			{
    				approvers.remove(i);
    			}
    		}
    	}
    }

    /**
     * This method returns a vector containing all the approval types
     * 
     * @return ApprovalTypes - vector of language dependent approval types
     */

    public static Vector<ApprovalType> GetApprovalTypes(HttpServletResponse response,HttpSession session) 
    {
        try 
        {
            // Returns the cached vector itself. Callers such as GetApprovalTypesForUser iterate it
            // without changing it.
            return ApprovalTypeCache.getInstance().getDBObjectsCache(
                    response, session);
        } 
        catch (IOException e) 
        {
            // Only an IOException becomes null; other exceptions propagate to the caller.
            _logger.severe("GetApprovalTypes - IO Exception" + e.getMessage());
            return null;
        }
    }

    /**
     * This method checks if the current document version approval status counts as a successful approval
     * 
     * @param docVersion
     * @return true if the approval status is one of the successful approval statuses
     */

    private static boolean isApprovalSuccessful(DocVersion docVersion)
    {
        try 
        {

            String approvalStatusID = docVersion.getApprovalStatus();

            // These four status IDs count as a successful approval. A null status counts as not
            // successful.
            if(approvalStatusID!=null &&
                    (approvalStatusID.equalsIgnoreCase("00001_0000000005") ||
                            approvalStatusID.equalsIgnoreCase("00001_0000000007") ||
                            approvalStatusID.equalsIgnoreCase("00001_0000000003") ||
                            approvalStatusID.equalsIgnoreCase("00001_0000000006")))
            {
                return true;
            }
            else
                return false;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Returns xml with information on approval process not yet started. 
     * 
     * @return
     */
    public static String getApprovalNotStartedString()
    {
        // A fixed document with approval_started set to false, for versions that have no cycle.
        StringBuffer approvalOverview = new StringBuffer();

        approvalOverview.append("<approval_overview>");
        approvalOverview.append("<approval_started>");
        approvalOverview.append("false");
        approvalOverview.append("</approval_started>");
        approvalOverview.append("</approval_overview>");

        return approvalOverview.toString();
    }

    /**
     * This method returns the string representing the approval info.
     * 
     * @param loginID
     * @param projectId
     * @param docVersionID
     * @param AWSWorkflow 	- true if this is called for an AWS project
     *          					- false if this is called for a normal project
     * @return string representing approvalOverview XML file. 
     */

    public String getApprovalOverviewString(HttpServletResponse response, HttpSession session, String loginID, String projectId, String docVersionID, boolean AWSWorkflow)
    {
        try
        {
            StringBuffer approvalOverview = new StringBuffer();
            DocumentMgrTM documentMgrTM = DBTMUtils.findBean(response,session,DocumentMgrTM.class);
            Approval approvalTM = DBTMUtils.findBean(response,session,Approval.class);
            UserTM userTM = DBTMUtils.findBean(response, session, UserTM.class);
            ProjectTM projectEJB = DBTMUtils.findBean(response, session, ProjectTM.class);
            DocumentInfoMgr docInfoMgr = new DocumentInfoMgr();

            // Approval user IDs come from DocumentInfoMgr; project managers are added separately
            // below.
            List<String> approvalUsers = docInfoMgr.getDocumentApprovalUserIDs(response,session,loginID,docVersionID,projectId);

            Vector<ApprovalType> approvalTypesList = ApprovalTypeCache.getInstance().getDBObjectsCache(response, session);
            // get the document version and check its approval status
            DocVersion docVersion = documentMgrTM.findDocVersionById(loginID, docVersionID);
            // A missing version throws here, and the whole method then returns null.
            String docID = docVersion.getDocumentID();

            boolean isApprovalSucces = isApprovalSuccessful(docVersion);

            approvalOverview.append("<approval_overview>\n");

            // The AWSWorkflow flag adds started, pending and cancelled elements for the workflow
            // editor. Normal projects get only the success element and the per-user entries.
            if(AWSWorkflow)
            {
                approvalOverview.append("<approval_started>");
                approvalOverview.append("true");
                approvalOverview.append("</approval_started>");

                // Information needed by the workflow editor gadget
                boolean isPending = isApprovalCycleOngoing(response, session, loginID, docVersionID) || getApprovalCycleState(response, session, loginID, docVersionID)==3;
                // Pending is true for an ongoing cycle or for cycle state 3. The state is fetched
                // separately for pending and for cancelled, so each costs its own lookup.
                approvalOverview.append("<approval_pending>");
                if(isPending)
                    approvalOverview.append("true");
                else
                    approvalOverview.append("false");
                approvalOverview.append("</approval_pending>");

                // Cycle state 0 is reported as cancelled.
                boolean isCancelled = getApprovalCycleState(response, session, loginID, docVersionID)==0;
                approvalOverview.append("<approval_cancelled>");
                if(isCancelled)
                    approvalOverview.append("true");
                else
                    approvalOverview.append("false");
                approvalOverview.append("</approval_cancelled>");

            }

            approvalOverview.append("<approval_succes>");
            if(isApprovalSucces)
                approvalOverview.append("true");
            else
                approvalOverview.append("false");
            approvalOverview.append("</approval_succes>\n");

            // --------- include the approval info from the project managers  ----------------
            Vector<String> PMUserIDs = new Vector<String>();
            // Project managers are listed first, so their entries appear before the other approval
            // users.
            PMUserIDs = projectEJB.loadProjectManagerUserIDs(loginID, projectId);
            if(!VectorUtils.isEmptyOrNull(PMUserIDs))
            {
                StringBuffer approvalStatusProjMgrString = new StringBuffer();
                for (int i = 0; i < PMUserIDs.size(); i++)
                {
                    String curPMUserID = PMUserIDs.get(i);
                    // Blank manager IDs are skipped.
                    if(!StringUtils.checkForValue(curPMUserID))
                        continue;

                    // An empty buffer means this manager has no displayable status, so nothing is
                    // appended.
                    approvalStatusProjMgrString = this.getUserApprovalStatusString(approvalTM, 
                            userTM, 
                            loginID, 
                            projectId, 
                            curPMUserID, 
                            docID, 
                            docVersionID, 
                            approvalTypesList);
                    if(approvalStatusProjMgrString != null && approvalStatusProjMgrString.length() > 0)
                        approvalOverview.append(approvalStatusProjMgrString);
                }
            }

            // --------- include the approval info from the complex approval or registered usier definition ---------
            for ( int i = 0; i < approvalUsers.size(); i++ )
            {
                String userID = approvalUsers.get(i);
                // in case the current user if a project manager, they have already been taken into account;
                if(!PMUserIDs.contains(userID))
                {
                    // Users who are already listed as project managers are skipped, so no one
                    // appears twice.
                    StringBuffer approvalStatusString = this.getUserApprovalStatusString(approvalTM, 
                            userTM, 
                            loginID, 
                            projectId, 
                            userID, 
                            docID, 
                            docVersionID, 
                            approvalTypesList);
                    if(approvalStatusString != null && approvalStatusString.length() > 0)
                        approvalOverview.append(approvalStatusString);
                }
            }

            approvalOverview.append("</approval_overview>\n");

            return approvalOverview.toString();
        }
        catch (Exception e)
        {
            // Any failure is logged, and the caller gets null instead of partial XML.
            _logger.severe(e.getMessage());
        }

        return null;
    }

    private StringBuffer getUserApprovalStatusString(Approval approvalTM, 
            UserTM userTM, 
            String loginID, 
            String projectID, 
            String userID, 
            String docID, 
            String docVersionID, 
            Vector<ApprovalType> approvalTypesList) throws WebCenterRemoteException, Exception
    {
        StringBuffer approvalOverview = new StringBuffer();
        // An empty buffer, never null, is returned for each missing piece, so callers test its
        // length.
        User user = userTM.findById(loginID, userID);
        if (user == null)
            return approvalOverview;

        ApprovalStatus approval = new ApprovalStatus();
        approval = approvalTM.findApprovalStatusByUserId(loginID, projectID, userID, 
                docID, docVersionID);
        if (approval == null)
            return approvalOverview;

        // A status whose ID has no matching type in the list produces no entry at all.
        String typeName = GetTypeName(approvalTypesList, approval.getApprovalStatus() );
        if (typeName != null && typeName.length() > 0)
        {
            approvalOverview.append("<approvalInfo>\n");

            approvalOverview.append("<approvalUser>\n");
            // First name, last name and e-mail are XML-encoded one by one and joined with
            // semicolons. String.valueOf turns a null field into the text "null".
            approvalOverview.append(XMLUtils.encodeXml(String.valueOf(user.getFirstName())) +";"+ XMLUtils.encodeXml(String.valueOf(user.getLastName())) +";"+ XMLUtils.encodeXml(String.valueOf(user.getEmail()))+"\n");
            approvalOverview.append("</approvalUser>\n");

            approvalOverview.append("<approvalStatus>\n");
            // The type name is looked up a second time here and appended without XML encoding.
            approvalOverview.append(GetTypeName(approvalTypesList, approval.getApprovalStatus())+"\n");
            approvalOverview.append("</approvalStatus>\n");

            approvalOverview.append("<approvalComment>\n");
            String approvalComments = approval.getApprovalComment();
            // A null comment becomes the text "null" through String.valueOf.
            approvalOverview.append(XMLUtils.encodeXml(String.valueOf(approvalComments))+"\n");
            approvalOverview.append("</approvalComment>\n");

            approvalOverview.append("<approvalDate>\n");
            // The modification timestamp is written in its default string form.
            approvalOverview.append(approval.getModTimeStamp()+"\n");
            approvalOverview.append("</approvalDate>\n");

            approvalOverview.append("</approvalInfo>\n");
        }

        return approvalOverview;
    }

    /**
     * This method returns the approval name as string.
     * 
     * @param ApprovalTypes
     * @param approvalID
     * @return String - the approval type name according to language setting,
     *         or null if no type matches.
     */

    public static String GetTypeName(Vector<ApprovalType> ApprovalTypes,
            String approvalID) 
    {
        // Linear scan; the first type whose object ID equals approvalID, ignoring case, wins.
        for (int i = 0; i < ApprovalTypes.size(); i++) {
            ApprovalType appType = ApprovalTypes.elementAt(i);
            String apprTypeID = appType.getObjectID();

            if (approvalID.compareToIgnoreCase(apprTypeID) == 0) {
                return appType.getTypeName();
            }
        }
        return null;
    }
    
    /**
     * This method returns the approval status corresponding to the approval status ID
     * 
     * @param approvalID
     *            the ID of the approval status
     * @return String - the name of the approval status
     */

    public static String GetTypeName(HttpServletResponse response,
            HttpSession session, String approvalID) {
        // Uses the cached type list and returns null when that list cannot be loaded.
        Vector<ApprovalType> ApprovalTypes = GetApprovalTypes(response, session);
        if (ApprovalTypes == null) {
            return null;
        }
        for (int i = 0; i < ApprovalTypes.size(); i++) {
            ApprovalType appType = ApprovalTypes.elementAt(i);
            String apprTypeID = appType.getObjectID();

            if (approvalID.compareToIgnoreCase(apprTypeID) == 0) {
                return appType.getTypeName();
            }
        }
        return null;
    }    

    /**
     * This method returns the approval workflow name, depending on the cycle status, and according to 
     * translation.
     * 
     * @param session
     * @param approvalCycleStatusID
     * @return string representing approvalCycle
     */

    public static String getCycleName(HttpSession session, short approvalCycleStatusID) {
        String languageTag;
        String UserLang = LoginMgr.getLoginMgr(session).getLangKey(session);
        // from db 1 approvalCycleStatus - started
        // 2 approvalCycleStatus finished
        // 3 approvalCycleStatus waiting workflow
        if (-1 == approvalCycleStatusID) {
            // The five known states map to header tags. Any other value falls back to the same tag
            // as -1.
            languageTag = "APPROVAL_NO_APP_REQ";
        } else if (approvalCycleStatusID == 0) {
            languageTag = "APPROVAL_HEADER_CYCSTOPPED";
        } else if (approvalCycleStatusID == 1) {
            languageTag = "APPROVAL_HEADER_CYCSTARTED";
        } else if (approvalCycleStatusID == 2) {
            languageTag = "APPROVAL_HEADER_CYCFINISHED";
        } else if (approvalCycleStatusID == 3) {
            languageTag = "APPROVAL_HEADER_CYCWAITINGWORKFLOW";
        } else {
            languageTag = "APPROVAL_NO_APP_REQ";
        }

        // The tag is translated into the language of the user's session.
        return LanguageMgr.getStr(UserLang, languageTag);
    }
 
    /**
     * Resolves the approval rule that applies at the most specific level given and returns its
     * milestone due-date flag, or false when no rule exists at any level.
     */
    public static boolean hasMilestoneAttributeDueDate(HttpServletResponse response, HttpSession session, String loginID, String projectID, String folderID, String documentID, String docVersionID) throws IOException, InvalidParameterException
    {
    	ComplexApprovalTM complexApprovalTM = DBTMUtils.findBean(response, session, ComplexApprovalTM.class);
    	ComplexApprovalRule approvalRule = null;
    	// An invalid project ID is logged and rejected with an exception before any lookup.
    	if(!IdGenerator.isIDFormat(projectID))
    	{
			_logger.severe("Invalid Project ID parameter "  + projectID);
			throw new InvalidParameterException("Invalid Project ID parameter "  + projectID);    		
    	}
    	
    	// Document ID and version ID must both be IDs or both not be; exactly one valid ID is an
    	// error. Example: a valid documentID with an empty docVersionID throws.
    	if((IdGenerator.isIDFormat(documentID) && !IdGenerator.isIDFormat(docVersionID)) 
    			||(!IdGenerator.isIDFormat(documentID) && IdGenerator.isIDFormat(docVersionID)))
    	{
			_logger.severe("When filling out the document version id or document id, both parameters need to ba a valid ID. " +
					"Document id: " + documentID + ", document version id:" + docVersionID);
			throw new InvalidParameterException("When filling out the document version id or document id, both parameters need to ba a valid ID. " +
					"Document id: " + documentID + ", document version id:" + docVersionID);    		
    	}

    	// first check if we have rules set for the document or document version level; if not let
    	// inherit the default rules from either project or folder level
    	if(IdGenerator.isIDFormat(documentID))
    	{
    		// first read the document level rules
    		approvalRule = complexApprovalTM.loadApprovalSetup(loginID, projectID, folderID, documentID, null); 
    		// Document-level rules are tried first, then document-version rules.
    		if(approvalRule == null)
    		{
    			//read the document version rules - inherit the rules from document level
    			approvalRule = complexApprovalTM.loadApprovalSetup(loginID, projectID, folderID, documentID, docVersionID);   			
    		}
    	}
    	else
    	{
        	// Without a document, the folder rule applies when the folder ID is valid.
        	if(IdGenerator.isIDFormat(folderID))
        	{
        		//load the rules defined at folder level
            	approvalRule = complexApprovalTM.loadApprovalSetup(loginID, projectID, folderID, null, null); 
        	}
        	
        	// Falls back to project rules when there is no folder rule or no valid folder ID.
        	if(approvalRule == null)
        	{
        		//folder rules have NOT been found; look for the project rules by leaving the folder ID null
            	approvalRule = complexApprovalTM.loadApprovalSetup(loginID, projectID, null, null, null); 
        	}
    	}

    	if(approvalRule != null)
    		return approvalRule.hasMilestoneAttributeDueDate();
    	else
    		return false;
    }

    public static boolean uploadDocUseProjectApprovalSettings(HttpServletResponse response, HttpServletRequest request, HttpSession session, String userID, String projectID, String docVersionID, boolean startCycle, Timestamp dueDate) throws WebCenterRemoteException, IOException
    {
        boolean res = false;
        
        ComplexApprovalTM complexApprovalTM = DBTMUtils.findBean(response, session, ComplexApprovalTM.class);       
        // The default setup must be copied first, because the due date and the cycle start apply
        // to that setup.
        res = complexApprovalTM.inheritDefaultApprovalSetup(userID, projectID, docVersionID);
        
        // If nothing was inherited, no due date is set and no cycle is started.
        if(res == false)
            return false;
        
        // The due date is optional; a null date leaves it unset.
        if(dueDate != null)
        	complexApprovalTM.setDueDate(userID, projectID, docVersionID, dueDate); 
		             
        // The cycle is started last, after setup and due date are in place.
        if(startCycle)
            complexApprovalTM.startApprovalCycle(userID, docVersionID);
        
        return res;
    }
   
    /**
     * Cuts the request URL at the last occurrence of the servlet path. For example, a URL ending
     * in "/ctx/sub/page.jsp" with servlet path "/sub/page.jsp" becomes the part ending in "/ctx".
     * If the servlet path is not found, everything from the last '/' is cut. An empty servlet path
     * (a servlet mapped to a path wildcard) is replaced by the path info.
     */
    public static String getHostUrl(HttpServletRequest request){
        return SSOWebUtilCrossWebApps.getHostUrl(request);
    }
    
    /**
     * Returns null when the lookup fails or the version is missing, since both throw inside the
     * try.
     */
    public static String getDocID (DocumentMgrTM documentMgrTM, String loginID,String docVersionID )
    {
        try
        {
            DocVersion docVersion = documentMgrTM.findDocVersionById(loginID,docVersionID);
            
            return docVersion.getDocumentID();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return null;
    }

    /**
     * forceAllowed is a profile setting with four outcomes. With 0, only admins and project
     * managers may force; with 1, nobody may; with 2, only the version's approval master may; any
     * other value lets both force. Example: the value 2 and an admin who is not the approval
     * master gives false.
     */
    static boolean canSubmitForceAction(final HttpServletResponse response, final HttpSession session,
			final int forceAllowed, final boolean isAdminVariable, final boolean isProjectManagerVariable,
			final DocVersionView docVersionView) throws WebCenterRemoteException, IOException {
		boolean canForceActionAdminPM;
		boolean canForceActionAppMaster;
		ComplexApprovalTM complexApprovalTM = DBTMUtils.findBean(response, session, ComplexApprovalTM.class);
		
		final int forceActionAllowed = forceAllowed;
		
		if (forceActionAllowed == 1
				|| forceActionAllowed == 2) {
			// false force is no way
			canForceActionAdminPM = false;
		} else {
			// otherwise admin PM can force
			canForceActionAdminPM = isAdminVariable || isProjectManagerVariable;
		}
		
		// The approval-master lookup is a remote call, made only for setting values other than 0
		// and 1.
		if (forceActionAllowed == 1
				|| forceActionAllowed == 0) {
			// not allowed
			canForceActionAppMaster = false;
		} else {
			// Uses the logged-in user from the session, not any user passed in by the caller.
			canForceActionAppMaster = complexApprovalTM.isUserApprovalMaster(LoginMgr.getLoginMgr(session).getLoginID(),LoginMgr.getLoginMgr(session).getLoginUserID(),
					docVersionView.getDocVersion().getObjectID());
		}
		
		//either approval master or administrator PM can force
		boolean canForceAction = canForceActionAppMaster || canForceActionAdminPM;
		
		//now check if version is most recent
		if (!docVersionView.getMostRecentVersionFlag()) {
			// Older versions can never be forced, whatever the setting says.
			canForceAction = false;
		}
		
		return canForceAction;
	}

    /**
     * This method checks if a certain user can forward approvals
     * @param docVersion _ document version
     * @param regUsers - true to check forwarding to registered users; false for unregistered users
     * @return state - true if the user is allowed to forward the approval; false otherwise
     * @throws IOException 
     * @throws WebCenterRemoteException 
     */

    public static boolean canForwardApproval(HttpServletResponse response, HttpServletRequest request, HttpSession session, DocVersion docVersion, boolean regUsers) throws WebCenterRemoteException, IOException
    {
    	// Forwarding is never allowed for versions where isPageListDocument, isChiliDocument or
    	// isTextContentDocument is true, nor for component documents that are not viewable.
    	if (docVersion.isPageListDocument() || docVersion.isChiliDocument() || docVersion.isTextContentDocument() 
    			|| (docVersion.isComponentDocument() && !DocumentUtils.isViewableComponentDocument(response, session, docVersion)))
    	{
    		return false;
    	}
    	else
    	{
        	ProfileDefaultTM profileDefaultTM = DBTMUtils.findBean(response, session,  ProfileDefaultTM.class);
    		ComplexApprovalTM complexApprovalTM = DBTMUtils.findBean(response, session, ComplexApprovalTM.class);
    		
        	// Forwarding to unregistered users needs five conditions in turn, and each failed
        	// condition returns false.
        	if (!regUsers)
        	{	
                // The forward action must be licensed.
                if (!ForwardActionCache.hasForwardActionLicense(response, session))
                {
                	return false;
                }
                
               	PasswordSettingsTM passwordSettingsTM = DBTMUtils.findBean(response, session, PasswordSettingsTM.class);
            	PasswordSettings settings = passwordSettingsTM.load(LoginMgr.getLoginMgr(session).getLoginID());
            	
            	// When approvals require a password, forwarding to unregistered users is off.
            	if (settings.isApprovalPasswordRequired())
            	{
            		return false;
            	}
            	
               	// Only an explicit "0" disables the option; a null or any other value leaves it
               	// on.
               	String forwardAppUnRegUsers = profileDefaultTM.load(LoginMgr.getLoginMgr(session).getLoginID(), "WC_ALLOW_FORWARD_APPROVAL_UNREG_USER");
        		if(forwardAppUnRegUsers != null && forwardAppUnRegUsers.equalsIgnoreCase("0"))
        		{
        			return false;
        		}
        		
        		// At least one enabled token SSO is required.
        		SSOManager ssoManager = DBTMUtils.findBean(response,session,SSOManager.class);
        	    if (!ssoManager.hasEnabledTokenSSOs())
        	    {
        	        return false;
        	    }
        	    
        	    // The user must be able to open the viewer on this version.
        	    if (!DocumentUtils.canOpenViewer(request, response, session, docVersion, false))
        	    {
        	    	return false;
        	    }
               
        	}
        	else
        	{
               	// Registered users only need this profile default not to be "0".
               	String forwardAppRegUsers = profileDefaultTM.load(LoginMgr.getLoginMgr(session).getLoginID(), "WC_ALLOW_FORWARD_APPROVAL_REG_USER");
        		if(forwardAppRegUsers != null && forwardAppRegUsers.equalsIgnoreCase("0"))
        		{
        			return false;
        		}        		
        	}
    	
    	
    		//check stage settings    		
    		
    		ComplexApprovalStage stage = complexApprovalTM.getOngoingApprovalStageByDocVersionId(LoginMgr.getLoginMgr(session).getLoginID(), docVersion.getObjectID());
    		
    		// Both checks use the logged-in user from the session.
    		boolean isPendingOriginalApprover = complexApprovalTM.isOriginalApprover(LoginMgr.getLoginMgr(session).getLoginID(), docVersion.getObjectID());
    		
    		
    		if(stage != null)
			{
				// Both paths end here: the ongoing stage must allow forward links and the user
				// must be a pending original approver. No ongoing stage means no forwarding.
				return (stage.isFwdApprovalLinkAllowed() && isPendingOriginalApprover);
			}
    		else
    			return false;
    	}
    }
    
	/**
	 * This method allows for a final check of project, library, or default status in
     * addition to user rights.
	 * 
	 * @param projectID
	 * @param doc - the document to be checked 
	 * @param docVersion - the document version to be checked
	 * @return status - true if user is permitted to change cycle status
	 */

    public static boolean isUserPermittedChangeCycleStatus(HttpServletResponse response, HttpSession session, String projectID, Document doc, DocVersion docVersion) throws WebCenterRemoteException, IOException
    {
        // Only the current version of the document can have its cycle changed.
        if(doc.getVersionIndex()!=docVersion.getVersionCounter())
        {
            return false;
        }
        
        ProjectTM projectTM = DBTMUtils.findBean(response, session,  ProjectTM.class);
        Project reloaded_project = projectTM.findById(LoginMgr.getLoginMgr(session).getLoginID(), projectID);

        // A project that cannot be found or is a template blocks changes, even for admins.
        if (reloaded_project == null || reloaded_project.isTemplate())
        {
            return false;
        }

        boolean userIsAdmin = LoginMgr.getLoginMgr(session).isAdmin();
        if(userIsAdmin)
        {
            return true;
        }

        boolean userIsPM;
        userIsPM = ProjMgmntUtils.loggedInUserIsProjectManager(response, session, projectID);
        
        if(userIsPM)
        {
            return true;
        }

        DocumentMgrTM documentMgrTM = DBTMUtils.findBean(response, session,  DocumentMgrTM.class);
        
        Permission userPerm = documentMgrTM.loadEffectiveDocUserPermission(LoginMgr.getLoginMgr(session).getLoginID(), doc.getObjectID());

        // The start/stop permission grants the right. Otherwise only the version's author may go
        // on, compared ignoring case, and then only if the cached doc-owner setting allows it.
        if (userPerm != null && userPerm.isStartStopApproval())
        {
            return true;
        }
        else if(!(LoginMgr.getLoginMgr(session).getLoginUserID().equalsIgnoreCase(docVersion.getAuthorID())))
        {
            return false;
        }
        else
        {
            return docOwnerAlwaysHasApprovalRights(response, session);
        }
    }

    /**
     * The same decision from precomputed flags, without the version and project checks of the
     * other overload. Example: not admin, not manager, no permission, and the author is the
     * session user, so the cached doc-owner setting decides.
     */
    public static boolean isUserPermittedChangeCycleStatus(HttpServletResponse response, HttpSession session,  boolean userIsAdmin, boolean userIsPM, Permission userPerm, String authorID) throws WebCenterRemoteException, IOException
    {
        if(userIsAdmin || userIsPM)
        {
            return true;
        }

        if (userPerm != null && userPerm.isStartStopApproval())
        {
            return true;
        }
        else if(!(LoginMgr.getLoginMgr(session).getLoginUserID().equalsIgnoreCase(authorID)))
        {
            return false;
        }
        else
        {
            return docOwnerAlwaysHasApprovalRights(response, session);
        }
    }    
    
    
    /**
     * This method checks if the user is a document approver (in the context of complex approval)
     * @param docVersion
     * @return state - true if the logged in user is a document approver  
     * @throws IOException 
     */

    public static boolean isUserDocApprover(HttpServletResponse response, HttpSession session, String docVersion) throws IOException
    {
        try
        {
            String thisUsersID = LoginMgr.getLoginMgr(session).getLoginUserID();
            ComplexApprovalTM complexApprovalTM = DBTMUtils.findBean(response, session, ComplexApprovalTM.class);
            Vector<ComplexStageApprover> approvalUsers = complexApprovalTM
                    .loadDocVersionApprovers(LoginMgr.getLoginMgr(session).getLoginID(), docVersion);

            if(approvalUsers == null || approvalUsers.size() == 0)
            {
                return false;
            }

            for(int i=0; i<approvalUsers.size(); i++)
            {
            	ComplexStageApprover app = 
                        approvalUsers.elementAt(i);
                // Only user IDs are compared, ignoring case; group approvers are not expanded to
                // their members.
                if(app.approverUserID().equalsIgnoreCase(thisUsersID))
                {
                    return true;
                }
            }

            return false;
        }
        catch (Exception e)
        {
            // Any failure, including one raised while scanning, yields false.
            e.printStackTrace();
        }

        return false;
    }

    /**
     * This method checks if there exists any approval settings defined for 
     * that project/folder
     * @param projectId
     * @param folderID
     * @return
     */

    public static boolean existProjectFolderApprovalSettings (HttpServletResponse response, HttpSession session, String userIdentity, String projectId, String folderID)
    {
        boolean existsSettings = false;
        try
        {
            ComplexApprovalTM complexApprovalTM = DBTMUtils.findBean(response, session, ComplexApprovalTM.class);
            if (complexApprovalTM == null)
            	return false;
            
            ComplexApprovalRule cAppRule = null;
            // Folder rules are consulted only when the folder ID has a value. Otherwise cAppRule
            // stays null and the project rule is checked.
            if(StringUtils.checkForValue(folderID))
            	cAppRule = complexApprovalTM.loadApprovalSetup(userIdentity,projectId, folderID, null, null);
			if (cAppRule != null)
			{
				existsSettings = true;
			}
        	else
        	{
        		cAppRule = complexApprovalTM.loadApprovalSetup(userIdentity, projectId, null, null, null);
        			
    			if (cAppRule != null)
    			{
                    existsSettings = true;
    			}        		
        	}  
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return existsSettings;        
    }    

    public static boolean canChangeApprovalSetup(HttpServletResponse response, HttpSession session, String userIdentity, String projectId, String folderID)
    {
        boolean canChangeAppSetup = false;
        Permission userProjFolderPermission = null;
            
        try
        {
            ProjectTM projectTM = DBTMUtils.findBean(response,session,ProjectTM.class);
            if (projectTM == null)
            	return false;
            
            // The effective permission on the project or folder decides; a null permission means
            // no.
            userProjFolderPermission = projectTM.loadEffectiveUserPermission(userIdentity, projectId, folderID);
            if(userProjFolderPermission != null && userProjFolderPermission.isChangeApproval())
            	canChangeAppSetup = true;

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return canChangeAppSetup;    	
    }
    
    public static boolean canStartApprovalCycleOnUpload(HttpServletResponse response, HttpSession session, String userIdentity, String projectId, String folderID)
    {
        boolean canStartAppCycle = false;
        
        try
        {
            ProjectTM projectTM = DBTMUtils.findBean(response,session,ProjectTM.class);
            if (projectTM == null)
            	return false;
            
            // Templates never start cycles on upload.
            Project project = projectTM.findById(userIdentity, projectId);
            if(project.isTemplate())
            {
            	return false;
            }

            Permission userProjFolderPermission = projectTM.loadEffectiveUserPermission(userIdentity, projectId, folderID);
            
            // No permission at all means no start.
            if(userProjFolderPermission == null)
            	return canStartAppCycle;
            
            // The start/stop permission alone is enough.
            if(userProjFolderPermission.isStartStopApproval())
            	return true;
            
            // Without add rights the user cannot start the cycle.
            if (!userProjFolderPermission.isAdd())
            	return false;

            //users with add rights may start the cycle if the doc owner always has approval start rights
            canStartAppCycle = docOwnerAlwaysHasApprovalRights(response, session);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return canStartAppCycle;        
    }
    
    public static boolean existProjectApprovalRules(HttpServletResponse response, HttpSession session, String userIdentity, String projectId, String folderId)
    {
        boolean  existsSettings = false;

        try
        {
        	// An empty folder ID becomes null, so the lookup reads the project-level rule.
        	if(folderId != null && folderId.length() == 0)
        		folderId = null;
        	
            ComplexApprovalTM complexApprovalTM = DBTMUtils.findBean(response, session, ComplexApprovalTM.class);
            ComplexApprovalRule cAppRule = complexApprovalTM.loadApprovalSetup(userIdentity, projectId, folderId, null, null);
            
            // True exactly when a rule exists at the requested level; a failure leaves false.
            if(cAppRule == null)
                return false;
            else
            	return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return existsSettings;
    }

    /**
     * This method returns false if the current doc version does not have any approval cycle information and the project
     * and the folder of the uploaded doc does not have any approval rules(associated)
     * @param response
     * @param session
     * @param userIdentity
     * @param projectId
     * @param docVersion
     * @return
     * @throws IOException
     * @throws WebCenterRemoteException
     */

    public static boolean hasDefaultApprovalRule(HttpServletResponse response, HttpSession session, String userIdentity, String projectId, DocVersion docVersion) throws IOException, WebCenterRemoteException
    {
        boolean hasDefaultApprovalRule = true;

        // Only a version without cycle information needs the rule check; every other version
        // returns true.
        if (docVersion.getApprovalCycle() == -1) //no approval cycle information for this doc version
        {
        	// Project-level rules are checked first; when they exist the method returns true.
        	if(existProjectApprovalRules(response, session, userIdentity, projectId, null) == false) //there are no rules for project level
        	{
        		//check rules at folder level 
        		
                DocumentMgrTM documentMgrTM = DBTMUtils.findBean(response, session,  DocumentMgrTM.class);

        		String folderID = null;
        		// The folder is found through the project document. A folder ID not in ID format
        		// is treated as absent.
        		ProjectDoc projDoc = documentMgrTM.getProjectDocumentByDocId(LoginMgr.getLoginMgr(session).getLoginID(), projectId, docVersion.getDocumentID());
        		
        		if (projDoc != null) 
        		{
        			folderID = projDoc.getFolderID();
        			if(!IdGenerator.isIDFormat(folderID))
        				folderID = null;
        		}
        		
        		// No folder, or no rule on it, means there is no default rule.
        		if(folderID == null || existProjectApprovalRules(response, session, userIdentity, projectId, folderID) == false)
                {
        			hasDefaultApprovalRule = false;
                }
        	}
        }
        return hasDefaultApprovalRule;
    }

	public static boolean checkAndSetApprovalStatusOnSubmit(
			HttpServletResponse response, HttpSession session,
			String projectId, String docVersionID,
			ApprovalStatus approvalStatusObject, String givenApprStatus)
			throws NamingException, Exception {
		Approval approvalEJB = DBTMUtils.findBean(response, session,
				Approval.class);
		DocumentMgrTM documentMgrTM = DBTMUtils.findBean(response, session,
				DocumentMgrTM.class);
		ProjectTM projectTM = DBTMUtils.findBean(response, session,
				ProjectTM.class);

		String loginID = LoginMgr.getLoginMgr(session).getLoginID();

		String docID = getDocID(documentMgrTM, loginID, docVersionID);
		String approvalUserID = LoginMgr.getLoginMgr(session).getLoginUserID();

		// get the existing approval status - if any
		ApprovalStatus existingApprovalStatus = new ApprovalStatus();

		try {
			// The existing status of the logged-in user for this version, or null when none
			// exists. A remote error ends the check with false.
			existingApprovalStatus = approvalEJB
					.findApprovalStatusByUserId(loginID, projectId,
							approvalUserID, docID, docVersionID);
		} catch (WebCenterRemoteException remEx) {
			remEx.printStackTrace();
			return false;
		}

		Vector<String> PMUserIDs = new Vector<String>();
		PMUserIDs = projectTM.loadProjectManagerUserIDs(loginID, projectId);
		boolean userIsPM;
		// True only when the project has at least one manager ID and the submitting user's ID is
		// not among them.
		userIsPM = !VectorUtils.isEmptyOrNull(PMUserIDs)
				&& !PMUserIDs.contains(approvalUserID);

		// we cannot continue if a PM or user other that the status owner want
		// to update the status.
		// in this case we should edit the approval status and submit only
		// (updating not allowed)
		if (existingApprovalStatus != null
				&& existingApprovalStatus.isLoaded()
				&& !existingApprovalStatus.getApprovalStatus().equalsIgnoreCase(
						"00001_0000000002")) 
		{
			// Only a status that exists, is loaded and is not 00001_0000000002 falls under the
			// rules below. With this flag set and no admin rights, the update is refused.
			if (userIsPM
					&& !LoginMgr.getLoginMgr(session).isAdmin()) {
				return false;
			}

			// only these existing statuses can be updated
			if (!existingApprovalStatus.getApprovalStatus().equalsIgnoreCase(
					"00001_0000000003")
					&& !existingApprovalStatus.getApprovalStatus()
							.equalsIgnoreCase("00001_0000000006")
					&& !existingApprovalStatus.getApprovalStatus()
							.equalsIgnoreCase("00001_0000000001")) {
				// Only the existing statuses 00001_0000000003, 00001_0000000006 and
				// 00001_0000000001 may be replaced.
				return false;
			}

			// check the submitted status
			if ((!givenApprStatus
					.equalsIgnoreCase("00001_0000000005"))
					&& (!givenApprStatus
							.equalsIgnoreCase("00001_0000000007"))
					&& (!givenApprStatus
							.equalsIgnoreCase("00001_0000000004"))) 
			{

				// The new status must be 00001_0000000005, 00001_0000000007 or 00001_0000000004.
				// Example: changing 00001_0000000003 to 00001_0000000005 passes, while changing it
				// to 00001_0000000003 returns false.
				return false;
			}
		}

		// create new approval status
		if (approvalStatusObject == null) {
			// A null argument is replaced by a new local object before it is filled.
			approvalStatusObject = new ApprovalStatus();
		}

		// clone the existing approval if needed
		if (existingApprovalStatus != null) {
			// An existing status, pending or not, is copied in so its identity fields are kept.
			// Otherwise the identity is filled from the session and the arguments.
			approvalStatusObject.copy(existingApprovalStatus);
		} else {
			approvalStatusObject.setUserID(approvalUserID);
			approvalStatusObject.setProjectID(projectId);
			approvalStatusObject.setDocID(docID);
			approvalStatusObject.setVersionID(docVersionID);
		}

		// The given status always overwrites whatever was copied.
		approvalStatusObject.setApprovalStatus(givenApprStatus);

		return true;
	}

    public static void clearDocApprovals(HttpServletResponse response, HttpSession session, String docID, String docVersionID) throws NamingException, Exception
    {
        Approval approvalEJB = DBTMUtils.findBean(response, session,Approval.class);

        DocVersionApprovalInfo docVerInfo = approvalEJB.findDocVersionApprovalInfoByDocVersionId(LoginMgr.getLoginMgr(session).getLoginID(), docVersionID);
        // Any approval info with a non-empty object ID blocks clearing, with a plain Exception.
        if(docVerInfo != null && docVerInfo.getObjectID() != null && docVerInfo.getObjectID().length() > 0)
        {
            throw new Exception("You cannot clear the settings of an approval cycle that has already been started.");
        }

        ComplexApprovalTM complexApprovalTM = DBTMUtils.findBean(response, session, ComplexApprovalTM.class);
        
        // Clears the setup at document and version level; project and folder IDs are passed as
        // null.
        complexApprovalTM.clearApprovalSetup(LoginMgr.getLoginMgr(session).getLoginID(), null, null, docID, docVersionID);
    }

    public static boolean isUsersFromGroupAreApprovalUsersOfOngoingCycles(HttpServletResponse response, HttpSession session, String loginID, Vector<String> groupIDs,String ProjectID)
    {
        if(groupIDs == null || groupIDs.size() == 0)
        {
            return false;
        }

        boolean waitingForApproval = false;
        try
        {
            Approval approvalEJB = DBTMUtils.findBean(response,session,Approval.class);
            GroupTM groupTM = DBTMUtils.findBean(response,session,GroupTM.class);

            // iterating through the group and potential user members
            if (groupIDs != null && groupIDs.size() > 0)
            {
                // For each group, pending approvals of the group itself are checked first, and its
                // members only when the group has none. Once set, the flag stays true.
                for (int i = 0; i < groupIDs.size(); i++)
                {
                    Vector<DocVersionView> groupTodoList = approvalEJB
                            .loadProjectDocVersionsWithOngoingAppCycleForGroup(
                                    loginID, groupIDs.elementAt(i),
                                    ProjectID,
                                    1);     

                    if (!VectorUtils.isEmptyOrNull(groupTodoList)) 
                    {
                        waitingForApproval = true;
                        break;
                    } 
                    else 
                    {
                        Vector<UserInGroup> groupMembers = groupTM.loadUserList(loginID, groupIDs.elementAt(i), null, false , false);
                        if (groupMembers != null) 
                        {
                            for (int j = 0; j < groupMembers.size(); j++) 
                            {
                                UserInGroup userInGroup = groupMembers.elementAt(j);
                                // Each member's personal to-do list for the project, one query per
                                // member.
                                Vector<UserToDoView> userToDoList = approvalEJB
                                        .loadUserToDoListPersonal(loginID,
                                                userInGroup.getUserID(),
                                                ProjectID);

                                if ((userToDoList != null)
                                        && (userToDoList.size() > 0)) {
                                    waitingForApproval = true;
                                    // This break leaves only the member loop.
                                    break;
                                }
                            } 
                        }
                    }
                }
            }
        }
        catch (WebCenterRemoteException e1)
        {
            e1.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // Remote and IO failures are printed, and the flag found so far is returned.
        return waitingForApproval;
    }

    public static boolean isGroupApproverOfOngoingCyclesInProject(HttpServletResponse response, HttpSession session, String loginID, Vector<String> groupIDs,String projectID)
    {
        boolean isApprover = false;
        if(VectorUtils.isEmptyOrNull(groupIDs))
        {
            return isApprover;
        }

        try
        {
            Approval approvalEJB = DBTMUtils.findBean(response,session,Approval.class);
            Vector<DocVersionView> ongoingAppCycleDocVersions = new Vector<DocVersionView>();

            String curGroupID;
            Iterator<String> iterator = groupIDs.iterator();
            while (iterator.hasNext()) 
            {
                curGroupID = iterator.next();
                // The first group with ongoing-cycle versions ends the scan.
                ongoingAppCycleDocVersions = approvalEJB
                        .loadProjectDocVersionsWithOngoingAppCycleForGroup(
                                loginID, curGroupID, projectID,
                                1);

                if (!VectorUtils.isEmptyOrNull(ongoingAppCycleDocVersions)) 
                {
                    isApprover = true;
                    break;
                }
            }       

        }
        catch (WebCenterRemoteException e1)
        {
            e1.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return isApprover;
    }

    public static boolean existOngoingDocsListByProjectFolderUser(HttpServletResponse response, HttpSession session, String loginID, String projectID, String folderID, String userID) throws IOException
    {
        Approval approvalEJB = DBTMUtils.findBean(response,session,Approval.class);

        // A user query passes a null group. A remote error propagates here, unlike in the group
        // variant below.
        return approvalEJB.existsOngoingDocListByProjectFolder(loginID, projectID, folderID, userID, null);     
    }

    public static boolean existOngoingDocsListByProjectFolderGroup(HttpServletResponse response, HttpSession session, String loginID, String projectID, String folderID, String groupID) throws IOException
    {
        boolean res = false;

        try
        {
            Approval approvalEJB = DBTMUtils.findBean(response,session,Approval.class);

            // A group query passes a null user; a remote error is printed and false is returned.
            return approvalEJB.existsOngoingDocListByProjectFolder(loginID, projectID, folderID, null, groupID);     

        }
        catch (WebCenterRemoteException e1)
        {
            e1.printStackTrace();
        }

        return res;
    }

    public static boolean isUserApprovalUserOfOngoingCyclesInProjects(HttpServletResponse response, HttpSession session, String loginID, Vector<String> projectIDs,String userID)
    {
        boolean isUserApprover = false;

        // Empty project lists and blank user IDs answer false without any remote call.
        if(projectIDs == null || projectIDs.size() == 0)
        {
            return isUserApprover;
        }

        if(userID == null || userID.length() == 0)
        {
            return isUserApprover;
        }

        try
        {
            Approval approvalEJB = DBTMUtils.findBean(response,session,Approval.class);
            String projectID;
            for (int i = 0; i < projectIDs.size(); i++)
            {
                projectID = projectIDs.elementAt(i);

                // The first project with ongoing documents for the user ends the loop.
                Vector<DocVersionView> docList = approvalEJB.loadOngoingDocListByUser(
                        loginID, userID, projectID);
                if (docList != null && docList.size() > 0)
                {
                    isUserApprover = true;
                    break;
                }
            }

        }
        catch (WebCenterRemoteException e1)
        {
            e1.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return isUserApprover;
    }

    public static synchronized boolean docOwnerAlwaysHasApprovalRights (HttpServletResponse response, HttpSession session) throws WebCenterRemoteException, IOException
    {
        // The method is synchronized on the class, like resetLastTimeChecked, so the static cache
        // is read and written under one lock. The null test comes first and keeps lastTimeChecked
        // from reading a null date. Example: a call 1,800,000 ms after the last read uses the
        // cached value, while one 3,700,000 ms after reloads it.
        if (_lastTimeChecked == null || lastTimeChecked() > _60_MINS) 
        {
            ProfileDefaultTM profileDefaultTM = DBTMUtils.findBean(response, session,  ProfileDefaultTM.class);               
            String value = profileDefaultTM.load(LoginMgr.getLoginMgr(session).getLoginID(), "WC_DOC_OWNER_ALWAYS_APPROVAL_START_RIGHTS");
            // Only the value "0", ignoring case, turns the rights off; a missing value or anything
            // else turns them on.
            if (value != null && value.compareToIgnoreCase("0") == 0)
            {
                _docOwnerCanAlwaysStartApproval = false;    
            } 
            else 
        	{
                _docOwnerCanAlwaysStartApproval = true;   
            }
            
            // Restarts the one-hour window.
            _lastTimeChecked = new Date();
        }

        return _docOwnerCanAlwaysStartApproval;

    }

    private static long lastTimeChecked() 
    {
        Date now = new Date();
        // Milliseconds since the last read; only valid while _lastTimeChecked is non-null.
        return now.getTime() - _lastTimeChecked.getTime();
    }


    public static synchronized void resetLastTimeChecked() 
    {
        // Makes the next docOwnerAlwaysHasApprovalRights call reload the profile value.
        _lastTimeChecked = null;
    }

    /**
     * Returns whether the logged in user can start the approval cycle of the document version.
     * 
     * @param response
     * @param request
     * @param isPM
     * @param canViewProject
     * @param project
     * @param session
     * @return 
     * @throws IOException 
     * @throws WebCenterRemoteException 
     */
    private static boolean canStartApproval(HttpServletResponse response,
    		HttpServletRequest request,
            HttpSession session, ServletContext application,boolean isPM, 
            boolean canViewProject, Project project,
            DocVersionView docVersionView) throws WebCenterRemoteException,
            IOException 
    {   
        boolean canStartApprovalVar = false;

        // A user who cannot view the project never starts cycles. This early return also keeps the
        // possibly null project from being read below.
        if (!canViewProject)
        	return canStartApprovalVar;
        
        // The caller passes admin-or-manager here, which alone grants the right.
        canStartApprovalVar = isPM;

        if (!canStartApprovalVar) 
        {
            if (docVersionView.getPerm().isStartStopApproval()) 
            {
                canStartApprovalVar = true;
            }

            // if it is owner and property is set, return true but only if this is the most recent version
            if (ApprovalMgr.isUserPermittedChangeCycleStatus(response, session, project.getObjectID(), 
                    docVersionView.getDoc(), docVersionView.getDocVersion())) 
            {
                // Also covers authors when the doc-owner setting allows it.
                canStartApprovalVar = true;
            }
        }

        // The checks from here on can revoke the right however it was granted: for older versions,
        // template projects, and inactive projects when the profile flag is set.
        if (!docVersionView.getMostRecentVersionFlag()) 
        {
            canStartApprovalVar = false;
        }

        if (project.isTemplate()) 
        {
            canStartApprovalVar = false;
        }

        if (canStartApprovalVar && canViewProject && !ProjDetailsUtils.isProjectActive(session,response, project)) 
        {
        	//if project it inactive don't show this option
            String flagStringValue = ProfileMgr.getInstance().getDefPharmaNoDocumentOperationsInactiveProj(
                    application);
            // Only the value "1" blocks starting in an inactive project.
            if (StringUtils.checkForValue(flagStringValue)
                    && flagStringValue.equals("1")) // pharma and flag set
            {
                canStartApprovalVar = false;
            } // end pharma
        }
        
        return canStartApprovalVar;
    }
    
    //does the user has the right to see deactivated users
    public static boolean canSeeDeactivatedUsers(LoginMgr loginMgr, HttpSession session, HttpServletResponse response) throws IOException 
    {
    	boolean canSeeOtherDocAuthors;
        // Only admins and managers can see deactivated users at all.
        canSeeOtherDocAuthors = loginMgr.isAdmin()|| loginMgr.isManager();
        if (!canSeeOtherDocAuthors) {
            return false;
        } else {
            // only for admin or manager!
            SearchSetupInformation ssi = new SearchSetupInformation("user");
            // Searches users with the db_active criterion set to "inactive" and uses only the
            // number of hits.
            TextSearchCriterion userTypeCriteria = new TextSearchCriterion(
                    "db_active");
            userTypeCriteria.getValue().setValue("inactive", false);
            userTypeCriteria.setDropDown(true);

            ssi.getCriteriaList().addCriterion(userTypeCriteria);

            RenderFrameworkDataApi rfDataApi = DBTMUtils
                    .findBean(response, session, RenderFrameworkDataApi.class);

            SearchResults results = rfDataApi.search(loginMgr
                    .getLoginID(), ssi,
                    SearchExecutionContext.createPartialSearchExecutionContext(),
                    loginMgr.getTimezoneOffsetMillis(), 1, 1);
            return results.getNumHits() > 0;
        }
    }
    
    /**
     * Returns complete approval information for the document version.
     * @param projectID
     * @param docVersionID
     */
    public static String getComplexApprovalBootInfo(HttpServletResponse response,
            HttpServletRequest request,
            HttpSession session, ServletContext application, String projectID,
            String docVersionID) throws IOException,
            WebCenterRemoteException, InvalidParameterException  
    {
        StringBuffer approvalBootInfo = new StringBuffer();

        // get info about the doc version
        ProjectTM projectTM = DBTMUtils.findBean(response, session,  ProjectTM.class);

        DocumentMgrTM documentMgrTM = DBTMUtils.findBean(response, session,
                DocumentMgrTM.class);
        DocVersionView docVersionView = DocDetailsUtils.getDoc(response, session,
                documentMgrTM, false, docVersionID);

        DocumentInfoMgr documentInfoMgr = new DocumentInfoMgr();

        boolean canViewProject = SecurityUtils.checkEffectiveProjectSecurity(
                session, (short) 1, projectID, projectTM);

        // get project info
        Project project = null;
        // project stays null when the user cannot view the project. Later steps read it only after
        // checking canViewProject.
        if (canViewProject) 
            project = projectTM.findById(LoginMgr.getLoginMgr(session)
                    .getLoginID(), projectID);
        
        	boolean isLinkedFile;
        	isLinkedFile = documentInfoMgr.isLinkedDocument(response, session, LoginMgr.getLoginMgr(session).getLoginID(), docVersionID);

        // Set to true when the user can view the project and ProjDetailsUtils reports it editable,
        // false otherwise. It serves as the manager input to the setup, force and start checks
        // below.
        boolean isProjectManagerVariable = true;
        if (!canViewProject) 
        	isProjectManagerVariable = false;
        else if (!ProjDetailsUtils.isProjectEditable(session, response,
                new WCProject(project)))
            isProjectManagerVariable = false;

        boolean isAdminVariable = true;
        if (!LoginMgr.getLoginMgr(session).isAdmin())
            isAdminVariable = false;
        
        boolean canChangeSetupVar = false;
        canChangeSetupVar = isAdminVariable || isProjectManagerVariable;

        // Without admin rights or that flag, the document's change-approval permission grants
        // setup rights, unless the project is inactive.
        if (!canChangeSetupVar && canViewProject) 
        {
            if (docVersionView.getPerm().isChangeApproval()) 
            {
                canChangeSetupVar = true;
            }


            if (!ProjDetailsUtils.isProjectActive(session,response, 
                    project)) 
            {
                canChangeSetupVar = false;
            }
        }

        // The setup of an older version cannot be changed by anyone.
        if (!docVersionView.getMostRecentVersionFlag()) 
            canChangeSetupVar = false;
        
        boolean canSeeDeactivatedUsers = false;
        // Deactivated users are only searched for when the setup can be edited and the cycle is
        // not running, that is state -1 or 0.
        short state = docVersionView.getDocVersion().getApprovalCycle();
        // cycle not started (-1) or stopped (0)
        if(canChangeSetupVar && (state == -1 ||
        		state == 0))
        {
        	canSeeDeactivatedUsers = canSeeDeactivatedUsers(
                LoginMgr.getLoginMgr(session), session, response);
        }
        
        boolean canForwardApprovalRegUsers;
        // canForwardApproval runs twice, once for registered and once for unregistered recipients.
        canForwardApprovalRegUsers = canForwardApproval(response, request, session, docVersionView.getDocVersion(), true);
        
        String allowForwardApprovalLimitedUsers;
        allowForwardApprovalLimitedUsers = String.valueOf(ProfileMgr.getInstance().getProfileDefault(application).getAllowForwardApprovalLimitedUsersRegUser());
        
        boolean canForwardApprovalUnRegUsers;
        canForwardApprovalUnRegUsers = canForwardApproval(response, request, session, docVersionView.getDocVersion(), false);
        
        // pharma - first check if we're in pharma
        boolean canForceApproval = canSubmitForceAction(response, session, ProfileMgr.getInstance()
				.getDefPharmaNoForceApproval(application), isAdminVariable, isProjectManagerVariable, docVersionView);
        
        boolean canForceRejection = canSubmitForceAction(response, session, ProfileMgr.getInstance()
				.getDefPharmaNoForceRejection(application), isAdminVariable, isProjectManagerVariable, docVersionView);

        boolean canStartApprovalVar;
        // Admin-or-manager is combined into the single isPM argument.
        canStartApprovalVar = canStartApproval(response,request,session,application,(isAdminVariable || isProjectManagerVariable), canViewProject, project, docVersionView);
        
        String folderID = null;
        if (canViewProject) 
        {
            // The folder ID is only set when the project document's folder ID is in ID format.
            ProjectDoc projDoc = documentMgrTM.getDocumentByProjectVersion(
                    LoginMgr.getLoginMgr(session).getLoginID(),
                    project.getObjectID(), docVersionID, false);

            // this is what you need from the projDoc!
            if (projDoc != null && IdGenerator.isIDFormat(projDoc.getFolderID())) 
            {
                folderID = projDoc.getFolderID();
            }
        }


        LoginMgr loginMgr;
        loginMgr = LoginMgr.getLoginMgr(session);
        String userId = loginMgr.getLoginUserID();
        String userName = loginMgr.getUserName();
        String lastName = loginMgr.getLastName();
        String firstName = loginMgr.getFirstName();
        String delegateID = loginMgr.getDelegateID();

        // Staged approval needs the advanced approval license and a document type other than
        // 00001_0000000014.
        boolean stagedApprovalAllowed = true; 
        if (docVersionView.getDocVersion().getDocTypeID().equals("00001_0000000014")) 
        {
            stagedApprovalAllowed = false;
        }
        if(!AdvancedApprovalLicenseCache.hasAdvancedApprovalLicense( response, session ))
        {
            stagedApprovalAllowed = false;    
        }
        
        // advanced approval requires the advanced approval license
        boolean advancedApproval = true; 
        // The license is checked a second time for the milestone flag.
        if(!AdvancedApprovalLicenseCache.hasAdvancedApprovalLicense( response, session ))
        {
            advancedApproval = false;
        }

        // A view type of -1 from getViewType marks the version as not viewable.
        boolean isViewable = DocTypeUtils.getViewType(docVersionView.getDocVersion().getDocTypeID(), docVersionView.getDocVersion().getOrigFileName()) != -1;

        // Get the language code and calculate if there is a help file with that lang available
        String userLangCode = LoginMgr.getLoginMgr(session).getLangKey(session);
        String helpFileExample = "ApprovalMasterHelp_" + userLangCode + ".htm";


        // The help file for the user's language code is looked for under the web app's help
        // folder. When it is missing, the language code sent to the client falls back to "en".
        // Example: language "de" without ApprovalMasterHelp_de.htm sends "en".
        String helpFileDirectory = application.getRealPath("help"+File.separator+helpFileExample);

        if(!(new File(helpFileDirectory).exists()))
        {
            userLangCode = "en"; // fallback to english
        }

        boolean canCreateUsers;
        // Admins and user creators may create users.
        canCreateUsers = isAdminVariable || LoginMgr.getLoginMgr(session).isUserCreator();
        
		// Read straight from the request; only the exact value "1" turns it on.
		boolean autoSetupSingleStage = "1".equals(request.getParameter("autoSetupSingleStage"));
        
        approvalBootInfo.append(Xml.getBeginTag("complexApprovalBootInfo"));
        approvalBootInfo.append(Xml.getFieldXml("userId", userId));
        approvalBootInfo.append(Xml.getFieldXml("userName", userName));
        approvalBootInfo.append(Xml.getFieldXml("lastName", lastName));
        approvalBootInfo.append(Xml.getFieldXml("firstName", firstName));
        approvalBootInfo.append(Xml.getFieldXml("isAdmin", isAdminVariable));
        approvalBootInfo.append(Xml.getFieldXml("isProjectManager",
                isProjectManagerVariable));
        approvalBootInfo.append(Xml.getFieldXml("documentVersionID", docVersionID));
        approvalBootInfo.append(Xml.getFieldXml("documentID",
                docVersionView.getDoc().getObjectID()));
        approvalBootInfo.append(Xml.getFieldXml("projectID", projectID));
        // Optional elements: the folder only when known, and the delegate fields only when the
        // delegate ID is in ID format.
        if (folderID != null) 
            approvalBootInfo.append(Xml.getFieldXml("folderID", folderID));
        if (IdGenerator.isIDFormat(delegateID)) 
        {
            approvalBootInfo
                    .append(Xml.getFieldXml("delegateid", delegateID));
            approvalBootInfo.append(Xml.getFieldXml("delegateusername",
                    loginMgr.getDelegateUsername()));
            approvalBootInfo.append(Xml.getFieldXml("delegatefirstname",
                    loginMgr.getDelegateFirstname()));
            approvalBootInfo.append(Xml.getFieldXml("delegatelastname",
                    loginMgr.getDelegateLastname()));
        }   
        approvalBootInfo.append(Xml.getFieldXml("canForceApprove",
                canForceApproval));
        approvalBootInfo.append(Xml.getFieldXml("canForceReject", 
                canForceRejection));
        approvalBootInfo
                .append(Xml.getFieldXml("canChangeSetup", canChangeSetupVar));
        approvalBootInfo.append(Xml.getFieldXml("canSeeDeactivatedUsers",
                canSeeDeactivatedUsers));
        approvalBootInfo.append(Xml.getFieldXml("canStartApproval", 
                canStartApprovalVar));
        approvalBootInfo.append(Xml.getFieldXml("canSeeOthers", true));
        approvalBootInfo.append(Xml.getFieldXml("canCreateUsers", canCreateUsers));
        approvalBootInfo.append(Xml.getFieldXml("canForwardApprovalRegUsers", canForwardApprovalRegUsers));
        approvalBootInfo.append(Xml.getFieldXml("allowForwardApprovalLimitedUsers", allowForwardApprovalLimitedUsers));
        approvalBootInfo.append(Xml.getFieldXml("canForwardApprovalUnRegUsers", canForwardApprovalUnRegUsers));
        approvalBootInfo.append(Xml.getFieldXml("stagedApprovalAllowed", stagedApprovalAllowed));
        approvalBootInfo.append(Xml.getFieldXml("isViewable", isViewable));
        approvalBootInfo.append(Xml.getFieldXml("languageCode", userLangCode));
        approvalBootInfo.append(Xml.getFieldXml("isLinkedDocument", isLinkedFile));
        approvalBootInfo.append(Xml.getFieldXml("autoSetupSingleStage", autoSetupSingleStage));
        approvalBootInfo.append(Xml.getFieldXml("autoSetupSingleStage", autoSetupSingleStage));
        approvalBootInfo.append(Xml.getFieldXml("milestoneAttributeAllowed", advancedApproval));
        approvalBootInfo.append(Xml.getEndTag("complexApprovalBootInfo"));

        return approvalBootInfo.toString();
    }    

    public static ElectronicSignatureSettings getApprovalSignatureSettings(HttpSession session, HttpServletResponse response)
    {
        try
        {
            // This lookup goes through RemoteBeanFinder instead of DBTMUtils, so the response
            // argument is not needed for it.
            Approval approvalBean = RemoteBeanFinder.find(Approval.class);
            return approvalBean.getSignatureSettings(LoginMgr.getLoginMgr(session).getLoginID());
        }
        catch (WebCenterRemoteException e)
        {
            // Logged and rethrown to the caller.
            _logger.log(Level.SEVERE, "ApprovalMgr:getApprovalSignatureSettings", e);
            throw e;
        }
    }
    
    public static String getApprovalSignatureXML(HttpSession session, HttpServletResponse response)
    {
        ElectronicSignatureSettings approvalSignatureSettings = getApprovalSignatureSettings(session, response);
        return ElectronicSignatureSettingsXML.getInXML(approvalSignatureSettings);
    }
    
    public static ComplexStageApprover getApprover(String approverID, Vector<ComplexStageApprover> approvers)
	{
		for(ComplexStageApprover approver: approvers)
		{
			// Matches the approver's object ID, ignoring case; returns null when no approver
			// matches.
			if(approverID.equalsIgnoreCase(approver.getObjectID()))
			{
				return approver;
			}
		}
		
		return null;
	}
    
    /**
     * Fills the caller's user and group maps so each ID is fetched only once across approvers and
     * page statuses. IDs already present are not looked up again, so the same maps can be reused
     * across calls, and values that are not in ID format are skipped.
     */
    public static void addApprovers(String loginID, UserTM userTM, GroupTM groupTM, Map<String, User> userMap, Map<String, Group> groupMap, List<PageListUserApproval> pageApprovalsInfo, Vector<ComplexStageApprover> approvers)
    {
		if(CollectionUtils.checkForValue(approvers)){
			for(ComplexStageApprover approver: approvers){
				String userID = approver.approverUserID();
				if(IdGenerator.isIDFormat(userID)){
					if(!userMap.containsKey(userID))
						userMap.put(userID, userTM.findById(loginID, userID));
				}
			
				String groupID = approver.approverGroupID();
				if(IdGenerator.isIDFormat(groupID)){
					if(!groupMap.containsKey(groupID))
						groupMap.put(groupID, groupTM.findById(loginID, groupID));
				}
				
				//add also original approvers, as they may be target of forward action
				groupID = approver.originalApproverID();
				// Original approver IDs are looked up through the group bean and stored in the
				// group map.
				if(IdGenerator.isIDFormat(groupID)){
					if(!groupMap.containsKey(groupID))
						groupMap.put(groupID, groupTM.findById(loginID, groupID));
				}
				
				groupID = approver.originalApproverGroupID();
				if(IdGenerator.isIDFormat(groupID)){
					if(!groupMap.containsKey(groupID))
						groupMap.put(groupID, groupTM.findById(loginID, groupID));
				}
			}
		}
    	
    	if(CollectionUtils.checkForValue(pageApprovalsInfo)){
			for(PageListUserApproval userApproval: pageApprovalsInfo){
				// The page status author is looked up as a user.
				String userID = userApproval.getUserID();
				if(IdGenerator.isIDFormat(userID)){
					if(!userMap.containsKey(userID))
						userMap.put(userID, userTM.findById(loginID, userID));
				}
				
				// Delegates are looked up as users too.
				String delegateID = userApproval.getDelegateID();
				if(IdGenerator.isIDFormat(delegateID)){
					if(!userMap.containsKey(delegateID))
						userMap.put(delegateID, userTM.findById(loginID, delegateID));
				}
				
				String groupID = userApproval.getGroupID();
				if(IdGenerator.isIDFormat(groupID)){
					if(IdGenerator.isIDFormat(groupID)){
						if(!groupMap.containsKey(groupID))
							groupMap.put(groupID, groupTM.findById(loginID, groupID));
					}
				}
				
				// Approval identities and identity groups are looked up through the group bean and
				// stored in the group map.
				String approvalIdentity = userApproval.getApprovalIdentity();
				if(IdGenerator.isIDFormat(approvalIdentity)){
					if(!groupMap.containsKey(approvalIdentity))
						groupMap.put(approvalIdentity, groupTM.findById(loginID, approvalIdentity));
				}
				
				String approvalIdentityGroup = userApproval.getApprovalIdentityGroup();
				if(IdGenerator.isIDFormat(approvalIdentityGroup)){
					if(!groupMap.containsKey(approvalIdentityGroup))
						groupMap.put(approvalIdentityGroup, groupTM.findById(loginID, approvalIdentityGroup));
				}
			}
		}
    }
}
