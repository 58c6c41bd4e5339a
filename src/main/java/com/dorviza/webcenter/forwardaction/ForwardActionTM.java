package com.dorviza.webcenter.forwardaction;

import com.dorviza.webcenter.src.root.User;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.List;
import java.util.Set;

/**
 * Forward actions share documents with users or groups, or send them for approval, within a
 * project. Every method except generateForwardedDocAuthenticatedURLs and
 * isForwardApprovalInSameScopePossible declares the checked WebCenterRemoteException. For the URL
 * method, failures surface when a URL is used, not from the call itself. createActions yields
 * documents times targets: 2 documents forwarded to 3 users or groups give 6 ForwardActions, or
 * none at all if any part fails.
 */
public interface ForwardActionTM
{
    /**
     * Interface fields are implicitly public static final, so this constant is inlined into
     * compiled callers; changing it needs them rebuilt.
     */
    String JNDI_NAME = "ForwardActionTM";

    /**
     * Creates one or more ForwardActions for documents in the list specified.
     * @param projectID where the share is made
     * @param documentIDs    the UUID(s) of the documents to be shared
     * @param targetUserIDs  the UUID(s) of the Users or Groups with whom the document will be shared.
     * @return a wrapper with a:
     * - a list of newly created ForwardActions for the share(s) (it will contain a ForwardAction object for every shared document for every specified User or Group
     * - a list of any invalid document versions (= documents that are not assigned to this project)
     * - a list of cyclic associations (the export failed between an ancestor and a descendant, passed as arguments)
     * The transaction is all-or-nothing.
     */
    ForwardActionFeedbackWrapper createActions( String projectID, ForwardActionType forwardActionType, String[] documentIDs, String[] targetUserIDs, String remarks )
        throws WebCenterRemoteException;

    /**
     * Creates a ForwardActionFeedbackWrapper object that contains a list of one-time-use URLs that leads to download a Jar containing the requested document(s). If any of the requested document
     * versions is invalid (does not exist or already deleted), or refers to a document that was not validly shared with the calling user, then none of the URLs will be valid but will throw WebCenterRemoteException
     * when shared (together with information on the invalid documents). This way, you cannot deduce information on which documents are valid from the valid URLs.
     * @param projectID
     * @param forwardActionFeedbackWrapper
     * @return  a ForwardActionFeedbackWrapper object which contains the one-time-use URL in every ForwardActionFeedback, and some warnings.
     */
    ForwardActionFeedbackWrapper generateForwardedDocAuthenticatedURLs( String projectID, ForwardActionFeedbackWrapper forwardActionFeedbackWrapper );


    /**
     * Returns true when a DocVersion can be (or is) forwarded from one user to another and where the forwarding takes place in the same DocVersionScope.
     */
    boolean isForwardApprovalInSameScopePossible(String projectID, User currentUser, List<User> users, String docVersionID, ForwardActionType forwardActionType );


    /**
     * Loads all forward actions filtered by a particular forwardActionType :
     * SHARE Actions :         forward actions that were created by the current user, and excludes those where the user had 'forwarded' items to himself
     * APPROVAL Actions :      includes actions where items were forwarded to the current user for approval, and
     * those where the current user forwarded items to himself
     *
     * @param projectID the project uid where the shares exist.
     * @param includeDeleted - true if we want to include deleted actions
     * @return the ForwardActions list
     */
    List<ForwardAction> loadActions( String projectID, final ForwardActionType forwardActionType, boolean includeDeleted ) throws WebCenterRemoteException;


    /**
     * Loads a forward action by its uid.
     *
     * @param projectID    - the uid of the project where the forward action exists.
     * @param actionID    - the uid of the forward action .
     * @param includeDeleted - true if we want to load the forward action even if it is deleted
     * @return the requested forward action
     */
    ForwardAction loadActionByID( String projectID, String actionID, boolean includeDeleted ) throws WebCenterRemoteException;

    /**
     * Takes a project id and an action id like loadActionByID, but returns a String rather than
     * the ForwardAction.
     */
    String  loadAndValidateForwardAction( String projectId,  String actionID ) throws WebCenterRemoteException;

    /**
     * Returns the same wrapper type as createActions, so callers handle its feedback the same way.
     */
    ForwardActionFeedbackWrapper deleteAction( String projectUid, String actionUID ) throws WebCenterRemoteException;


    /**
     * Checks if a document version ( docVersionUUID ) is shared via a non-deleted forward action from a user to mySelf (userUUID)
     * @param userUid - the uid of the user we are checking for.
     * @param docVersionUUID - the uid of the doc version we are checking for.
     * @throws WebCenterRemoteException
     */
    boolean isDocVersionSharedWithUser( String userUid, String docVersionUUID ) throws WebCenterRemoteException;

    /**
     * Check who shared a document version  and in which project.
     * @param projectUid - the uid of the project we are checking in.
     * @param docVersionUUID - the uid of the doc version we are checking for.
     * @return The set of uid's of users who have shared the doc version.
     * @throws WebCenterRemoteException
     */
    Set<String> getUsersForwardedInProject( String projectUid, String docVersionUUID) throws WebCenterRemoteException;

    /**
     * Takes no project uid, unlike getUsersForwardedInProject, which takes one together with the
     * doc version uid.
     */
    List<ForwardAction> loadSharedActions( String userUid, String docVersionUid ) throws WebCenterRemoteException;

    /**
     * Checks for all forward actions that the current user is allowed to see and returns a set of all docVersions which are shared with that user.
     * This will include forward actions which have been created by the user himself.
     * @throws WebCenterRemoteException
     */
    Set<String> loadForwardedActions( String projectUid, String userUid ) throws WebCenterRemoteException;

    /**
     * Sends the forwarded approvals of a stage their notification events (on the server only: it
     * takes the caller's database context).
     */
    void notifyForwardedApprovals( com.dorviza.webcenter.src.util.AppContext ctx, List<ForwardAction> forwardedApprovals, String projectID,
        String docVersionID, String stageID ) throws Exception;
}
