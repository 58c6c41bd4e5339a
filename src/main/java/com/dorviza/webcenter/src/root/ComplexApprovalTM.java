/*
 * Declares the approval-cycle operations on document versions: starting, stopping and finishing
 * cycles; saving, loading, copying and clearing approval setups; reading approvers and stage
 * state; and listing submitted approvals and versions to follow up. Most calls take a session id
 * first, and setups are addressed by project, folder, document and document version ids together.
 * Starting, stopping and finishing cycles each have a single-version overload and a Vector-of-ids
 * overload. Setups come back either as an XML String or as a ComplexApprovalRule object. Failures
 * surface as WebCenterRemoteException, except for a few calls that declare plain Exception or no
 * exception.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.approval.ReasonsForRejectionList;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.view.ComplexApprovalMasterView;
import com.dorviza.webcenter.src.root.view.SubmittedApprovalView;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.Timestamp;
import java.util.Vector;

public interface ComplexApprovalTM {

     static final String JNDI_NAME = "webcenter/ejb/ComplexApprovalTM";

     public void stopApprovalCycle(String sessionId, String docVerId) throws WebCenterRemoteException;

     public void finishApprovalCycle(String sessionId, String docVerId) throws WebCenterRemoteException;

     /**
      * The bulk finishApprovalCycle takes no session id. Its result pairs the finished versions
      * with a list of String and Exception pairs, so failures for single ids can be returned
      * alongside the successes instead of only being thrown.
      */
     public Pair<Vector<DocVersion>, Vector<Pair<String, Exception>>> finishApprovalCycle(Vector<String> docVersionIDs,
                                                                                         int notificationType, WcEventBase notificationEvent) throws
          WebCenterRemoteException;

     /**
      * getSubmittedApprovalsLocal takes only a document id, with no session, and declares no
      * checked exception.
      */
     public Vector<PageListUserApproval> getSubmittedApprovalsLocal(String docID);

     public Vector<PageListUserApproval> getSubmittedApprovals(String sessionId, String userId, String searchString,
                                                               String projectID) throws WebCenterRemoteException;

     /**
      * This form extends the maxResults overload below with a flag for also loading rejected and
      * approved entries.
      */
     public Vector<PageListUserApproval> getSubmittedApprovals(String sessionId, String userId, String searchString,
                                                               String projectId, int maxResults, boolean loadRejectedAndApproved) throws
          WebCenterRemoteException;

     public Vector<PageListUserApproval> getSubmittedApprovals(String sessionId, String userId, String searchString,
                                                               String projectId, int maxResults) throws
          WebCenterRemoteException;

     /**
      * Paging is set by maxResults and a short page number. The boolean flags select which
      * versions are included, and currTimeStamp is supplied by the caller.
      */
     public Vector<ComplexApprovalMasterView> loadDocVersionsToFollowUp(String sessionId, boolean isUserDocApprovalAdmin,
                                                                        boolean includeOnGoing,
                                                                        boolean showOnlySystemUser,
                                                                        boolean showSystemAndOtherUser, boolean findAll,
                                                                        boolean dueDateOnly, boolean showFinished,
                                                                        boolean showStopped,
                                                                        Timestamp currTimeStamp, int maxResults, short page) throws
          WebCenterRemoteException;

     /**
      * The two loadSubmittedApprovals overloads differ only in an explicit userId, and both page
      * by maxResults and a short page number.
      */
     public Vector<SubmittedApprovalView> loadSubmittedApprovals(String sessionId, Timestamp dueDate, int maxResults,
                                                                 short page) throws
          WebCenterRemoteException;

     public Vector<SubmittedApprovalView> loadSubmittedApprovals(String sessionId, String userId, Timestamp dueDate,
                                                                 int maxResults, short page) throws
          WebCenterRemoteException;

     public void setDueDate(String sessionId, String projectId, String docVersionId, Timestamp sqlTimestamp) throws
          WebCenterRemoteException;

     /**
      * This five-argument startApprovalCycle also names a workflow task, the approval rule and the
      * next stage, while the two-argument form takes only the version id.
      */
     public void startApprovalCycle (String sessionId, String docVersionID, String workflowTaskID, ComplexApprovalRule approvalRule,
                                     ComplexApprovalStage nextStage) throws WebCenterRemoteException;

     public void startApprovalCycle (String sessionId, String docVersionId) throws WebCenterRemoteException;

     /**
      * The Vector form of startApprovalCycle returns a Vector of String, whereas the Vector form
      * of stopApprovalCycle returns nothing.
      */
     public Vector<String>startApprovalCycle(String sessionId, Vector<String> docVersionIDs) throws WebCenterRemoteException;

     public void stopApprovalCycle (String sessionId, Vector<String> docVersionIDs) throws WebCenterRemoteException;

     public boolean inheritDefaultApprovalSetup(String sessionId, String projectID, String docVersionID) throws
          WebCenterRemoteException;

     /**
      * saveApprovalSetup either saves by object id with a default-setup flag or saves a whole
      * ComplexApprovalRule.
      */
     public void saveApprovalSetup (String sessionId, String objectId, boolean isDefaultSetup) throws
          WebCenterRemoteException;

     public void saveApprovalSetup (String sessionId, ComplexApprovalRule approvalSetup) throws WebCenterRemoteException;

     public void saveDocumentApprovalSetup (String sessionId, String objectId, DocVersionPair reusedSetup) throws
          WebCenterRemoteException;

     /**
      * loadApprovalSetupXML and loadMultiDocApprovalSetupXML share one signature and return XML
      * Strings, while loadApprovalSetup returns a ComplexApprovalRule object for the same ids.
      */
     public String loadApprovalSetupXML (String sessionId, String projectId, String folderID, String documentID,
                                         String docVersionID) throws
          WebCenterRemoteException;

     public String loadMultiDocApprovalSetupXML (String sessionId, String projectId, String folderID, String documentID,
                                                 String docVersionID) throws
          WebCenterRemoteException;

     public ComplexApprovalRule loadApprovalSetup (String sessionId, String projectId, String folderID, String documentID,
                                                   String docVersionID) throws
          WebCenterRemoteException;

     public void clearApprovalSetup (String sessionId, String projectId, String folderID, String documentID,
                                     String docVersionID) throws WebCenterRemoteException;

     /**
      * copyApprovalSetUp, loadDocVersionApprovers and approveWithCommentsAllowed declare plain
      * Exception, so callers must catch Exception rather than only WebCenterRemoteException.
      */
     public void copyApprovalSetUp(String sessionId, String sourceProjectId, String sourceDocId, String targetProjectId,
                                   String targetDocId, String targetDocVersionId) throws Exception;

     public Vector<ComplexStageApprover> loadDocVersionApprovers(String sessionId,
                                                                 String docVersionId) throws Exception;

     public boolean approveWithCommentsAllowed (String sessionId, String docVersionId) throws Exception;

     public Vector<DocVersionApprovalInfo> loadDocVersionApprovalStageInfo(String sessionId,
                                                                           String docVersionId) throws
         WebCenterRemoteException;

     /**
      * IsUserDocApprover and IsUserDocApproverInSetup both take a session, a user id and a version
      * id and return a boolean, so callers tell them apart by name only.
      */
     public boolean IsUserDocApprover(String sessionId, String userId, String docVersionId) throws WebCenterRemoteException;

     public boolean isUserApprovalMaster(String sessionId, String userId, String docVersionID) throws
          WebCenterRemoteException;

     public void automaticApprovalCycleRestart (String sessionId, String docVersionID) throws WebCenterRemoteException;

     public boolean IsUserDocApproverInSetup(String sessionId, String userId,
                                             String docVersionId) throws WebCenterRemoteException;

     public boolean isWorkflowManaged (String sessionId, String docVersionID) throws WebCenterRemoteException;

     public ComplexApprovalStage getOngoingApprovalStageByDocVersionId(String sessionId,
                                                                       String docVersionId) throws
         WebCenterRemoteException;

     /**
      * Whether the session user is an approver of the ongoing stage of the version as set up
      * (directly or through a group), not by a forward, and the approval is not forwarded away.
      */
     public boolean isOriginalApprover(String sessionId, String docVersionId) throws WebCenterRemoteException;

     /**
      * The three XML loaders below take Project and DocVersion objects rather than ids, and
      * loadUserApprovalsXML adds a user id.
      */
     public String loadProjectFolderApprovalSetup (String sessionId, Project project) throws
          WebCenterRemoteException;

     public String loadDocumentApprovalSetup (String sessionId, DocVersion docVersion) throws
          WebCenterRemoteException;

     public String loadUserApprovalsXML (String sessionId, String userID, DocVersion docVersion) throws
          WebCenterRemoteException;

     /**
      * loadReasonsForRejection is addressed by project, document and version ids and returns a
      * ReasonsForRejectionList.
      */
     public ReasonsForRejectionList loadReasonsForRejection (String sessionId, String projectId, String docId,
                                                             String docVersionId) throws WebCenterRemoteException;



}
