package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.mail.event.ApprovalEventProperties;
import com.dorviza.webcenter.security.ElectronicSignatureSettings;
import com.dorviza.webcenter.src.root.view.DocVersionAnnotationView;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.root.view.UserToDoView;
import com.dorviza.webcenter.shared.util.Pair;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Document version approval management.
 * <p> Approval manager is responsible for approving documents/versions
 * and their audit.
 */
public interface Approval {

    public static final String JNDI_NAME = "webcenter/ejb/Approval";

    /**
     * Returns exceptions as values in a map keyed by String, so some failures reach the caller
     * without being thrown.
     */
    public Map<String, WebCenterRemoteException> save(String sessionID, String docVersionId, String real_projectNo, String userID, Vector<String> userStages, boolean isApproved, String comment, boolean inProcess) throws WebCenterRemoteException;

    /**
     * This overload returns an int and takes the ApprovalStatus directly. doFireEvents and notify
     * are independent switches.
     */
    public int save(String sessionID, ApprovalStatus appStatus, boolean isApproved, boolean doFireEvents, boolean notify, ComplexStageApprover cStageApprover, ApprovalEventProperties callerProperties, boolean isLastApprover) throws WebCenterRemoteException;

    public Vector<ApprovalType> loadApprovalTypeList() throws WebCenterRemoteException;

    public ApprovalStatus findApprovalStatusByUserId(String sessionID, String projectId, String approvalUserID, String docID, String docversionID)  throws WebCenterRemoteException;

    /**
     * Returns a raw Vector, so the element type is unchecked and callers must cast.
     */
    public Vector loadApprovalStatusListByDocVersionID(String sessionID,String projectId, String docVersionID) throws WebCenterRemoteException;

    /**
     * @param sessionID
     * @param docVersionID doc version ID
     * @return document version approval info. Helper class to have aggregated field in one place.
     *          The fields how many times its approved and by whom, how many times its rejected
     *          and by whom, where is document in ongoing process how many accepts and by who and how many rejects where the
     *          document is currently in process.
     * @throws WebCenterRemoteException
     */
    public DocVersionApprovalInfo findVersionApprovalByVersionId(String sessionID, String docVersionId)  throws WebCenterRemoteException;

    /**
     * Has the same return type and arguments as findVersionApprovalByVersionId; the two differ
     * only by name here.
     */
    public DocVersionApprovalInfo findDocVersionApprovalInfoByDocVersionId(String sessionID, String docVersionID) throws WebCenterRemoteException;

    /**
     * Takes no session id, unlike the two lookups above.
     */
    DocVersionApprovalInfo findDocVersionApprovalInfoByDocVersionIdLocal(String docVersionId) throws WebCenterRemoteException;

    public Vector<DocVersionView> loadDocVersionsWithOngoingAppCycleForGroup (String sessionID, String groupID) throws WebCenterRemoteException;

    public Vector<DocVersionView> loadProjectDocVersionsWithOngoingAppCycleForGroup (String sessionID, String groupID, String projectID, int maxItems) throws WebCenterRemoteException;

    /**
     * Takes and returns raw Vectors. errorList is passed as a String.
     */
    Vector getDocVersionsApprovalInfo(String sessionID, String errorList, String docVerionIDDel, Vector v_DocVersionID) throws WebCenterRemoteException;

    public Vector loadDocVersionsApprovalHistory(String sessionID, String projectID, String docID, String docVersionID)throws WebCenterRemoteException;

    public Vector<DocVersionAnnotationView> findDocVersionAnnotations(String sessionID, String realProjectID, String docVersionID) throws WebCenterRemoteException;

    /**
     * Overload adding an int versionPage argument.
     */
    public Vector<DocVersionAnnotationView> findDocVersionAnnotations(String sessionID, String realProjectID, String docVersionID, int versionPage) throws WebCenterRemoteException;

    public Annotation saveAnnotation(String sessionID, String docVerID, String projectID, Annotation annotationObject) throws WebCenterRemoteException;

    public void removeUserAnnotations(String sessionID, String errorList, String docVersionID, String forUserId, Vector<String> aids) throws WebCenterRemoteException;

    public Vector<DocVersionAnnotationView> findDocAnnotations(String sessionID, String realProjectID, String docID) throws WebCenterRemoteException;

    public List<UserToDo> loadToDoByProjectDocVersion(String sessionID, String realProjectID, String docVersionID) throws WebCenterRemoteException;

    /**
     * approvers is a raw Vector.
     */
    public Vector <UserToDo>loadToDoListByProject(String sessionID, String realProjectID, Vector approvers) throws WebCenterRemoteException;

    /**
     * userID and USERID are distinct parameters, so keep their order.
     */
    public Vector<UserToDo> loadToDoListByProjectAndApprover (String sessionID, String userID, String realProjectID, String USERID) throws WebCenterRemoteException;

    /**
     * ApprovalState is passed as a raw Vector in this query and the ones that follow.
     */
    public Vector<DocVersionView> loadOngoingDocListByUser(String sessionID, String approverID,   Vector ApprovalState)throws WebCenterRemoteException;

    /**
     * The ongoing documents of the approver (directly or through a group) in the project; null
     * when there are none.
     */
    public Vector<DocVersionView> loadOngoingDocListByUser(String sessionID, String userID, String projectID) throws WebCenterRemoteException;

    /**
     * Whether the project folder holds an open to-do item of the user (direct only) or, without a
     * user, of the group.
     */
    public boolean existsOngoingDocListByProjectFolder(String sessionID, String projectID, String folderID, String userID, String groupID) throws WebCenterRemoteException;

    /** The electronic signature settings that apply to the session user's approvals. */
    public ElectronicSignatureSettings getSignatureSettings(String sessionID) throws WebCenterRemoteException;

    public Vector<UserToDo> loadToDoListByGroup (String sessionID, String approverID, String projectID, Vector ApprovalState) throws WebCenterRemoteException;

    public Vector<UserToDoView> loadUserInGroupToDoListView (String sessionID, String userID, String groupID) throws WebCenterRemoteException;

    /**
     * Takes groupID before userID, the same as the ByProjectFolderGroupApprover query. The
     * ByProjectFolderGroup and ByProjectFolderGroupForMember queries take userID first, so a swap
     * still compiles.
     */
    public Vector<UserToDo> loadOngoingDocListByProjectFolder(String sessionID, String groupID, String userID, String projectID, Vector ApprovalState) throws WebCenterRemoteException;

    public Vector<UserToDo> loadOngoingDocListByProjectFolderGroup(String sessionID, String userID, String groupID, String projectNo, Vector ApprovalState) throws WebCenterRemoteException;

    public Vector<UserToDo> loadOngoingDocListByProjectFolderGroupForMember(String sessionID, String userID, String groupID, String projectNo, Vector ApprovalState) throws WebCenterRemoteException;

    public Vector<UserToDo> loadOngoingDocListByProjectFolderGroupApprover(String sessionID, String groupID, String userID, String projectID, Vector ApprovalState) throws WebCenterRemoteException;

    public Vector<UserToDoView> loadUserToDoList(String sessionID, String userID, String projectID) throws WebCenterRemoteException;

    /**
     * The document (by ID, else by name) the session's user has to approve in the project (by ID,
     * else by name), as its version and the user's to-do item.
     */
    Pair<DocVersion, UserToDoView> getDocumentToApproverByDocumentProject(String sessionID, String docID, String documentName, String projectID, String projectName) throws WebCenterRemoteException;

    /**
     * Has the same name as the three-argument form but declares no checked exception.
     */
    public Vector<UserToDoView> loadUserToDoList(String sessionID, String userID, String projectID, String docVersionID);

    public Vector<UserToDoView> loadUserToDoListPersonal(String sessionID, String userID, String projectID) throws WebCenterRemoteException;

    public Vector<UserToDoView> loadUserToDoListOnBehalfOfGroup(String sessionID, String userID, String projectID, String groupID) throws WebCenterRemoteException;

    /**
     * This method removes approver from document version and creates default approval entries (as if document were just moved into project)
     */
    void removeDocumentApproverFromDocs(String sessionID, String approverID, boolean isApproverGroup, Vector<DocVersionView> docVersionList) throws WebCenterRemoteException;

    /**
     * This method removes approver from projects and creates default approval entries (as if document were just moved into project)
     */
    void removeProjectApproverFromProjects (String sessionID, String userID, boolean isUser, Vector<Project> projects) throws WebCenterRemoteException;

    /**
     * @param sessionID
     * @param userID
     * @param isUser
     * @return vector with project IDs where user is approver *
     */
    public Vector<String> loadProjectIDsByApproverID(String sessionID, String userID, boolean isUser) throws WebCenterRemoteException;

    /**
     * @param sessionID
     * @param userID  user ID
     * @param isUser true for user ID, false for group
     * @return project view object for project ID
     * @throws WebCenterRemoteException
     */
    public Vector<Project> loadProjectsByApproverID(String sessionID, String userID, boolean isUser)throws WebCenterRemoteException;

    /**
     * @param sessionID
     * @param userID   user ID
     * @param isUser   true for user ID, false for group
     * @param limit    limit how maany
     * @return document version view object for docversion ID
     * @throws com.valvonex.wc.ejb.WebCenterRemoteException
     */
    public Vector<DocVersionView> loadDocumentsByApproverID(String sessionID, String userID, boolean isUser, int limit)throws WebCenterRemoteException;
	
    /**
     * @param sessionID
     * @param userID   user ID
     * @param isUser   true for user ID, false for group
     * @param projectID   projectID
     * @param limit    limit how maany
     * @return document version view object for docversion ID
     * @throws com.valvonex.wc.ejb.WebCenterRemoteException
     */
    public Vector<DocVersionView> loadDocumentsByApproverIDProjectID(String sessionID, String userID, String projectID, boolean isUser, int limit)throws WebCenterRemoteException;


    /** Whether approval starts for a version checked in over docVersion (the profile's option). */
    public boolean getProfileApprovalSettings(String sessionID, DocVersion docVersion) throws WebCenterRemoteException;
}
