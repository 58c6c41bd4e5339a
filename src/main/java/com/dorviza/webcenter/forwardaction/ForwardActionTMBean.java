/*
 * Manages forwarding of document-version approvals and viewer links to registered users and to
 * unregistered email recipients. createActions validates the request and saves the forwards
 * through ForwardActionMgr inside one bean-managed transaction. It then recalculates the approval
 * stage when the approver is replaced, submits event-bus events, and refreshes forwarded
 * permissions only after a real commit. deleteAction undoes a single forward: it reactivates the
 * stage approver, recalculates the stage and uses the same post-commit refresh. The remaining
 * methods load actions, attach SSO-authenticated URLs, check whether a forward stays in the same
 * approval scope, and group forwarded approvals into notification events.
 */
package com.dorviza.webcenter.forwardaction;

import com.dorviza.util.CollectionUtils;
import com.dorviza.wcr.sso.mgmt.SSOManagerBean;
import com.dorviza.webcenter.approval.ApprovalCycleUtilsBean;
import com.dorviza.webcenter.cache.ForwardActionLicense;
import com.dorviza.webcenter.cache.TaskManagementLicense;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.approval.DocumentApprovalForwardEvent;
import com.dorviza.webcenter.eventbus.event.approval.DocumentApprovalRevokeEvent;
import com.dorviza.webcenter.eventbus.event.document.DocVersionShareViewerLinkEvent;
import com.dorviza.webcenter.exceptions.DocumentErrorTags;
import com.dorviza.webcenter.exceptions.ForwardTaskErrorTags;
import com.dorviza.webcenter.mail.ApprovalNotificationProperties;
import com.dorviza.webcenter.mail.event.ApprovalEventProperties;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ProfileDefault;
import com.dorviza.webcenter.src.root.ProfileDefaultDB;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.ComplexApprovalStage;
import com.dorviza.webcenter.src.root.ComplexApprovalStageDB;
import com.dorviza.webcenter.src.root.ComplexStageApprover;
import com.dorviza.webcenter.src.root.ComplexStageApproverDB;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.DocVersionMgrDB;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectDocMgrDB;
import com.dorviza.webcenter.src.root.ProjectMgrDB;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.root.UserMgrDB;
import com.dorviza.webcenter.src.root.UserTMBean;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.sql.TransactionEventListener;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.ConcurrencyManagement;
import jakarta.ejb.ConcurrencyManagementType;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import jakarta.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * With bean-managed transactions the container opens no transaction, so each write path wraps its
 * own work in TransactionUtil.withTransaction.
 */
@Stateless(name = "ForwardActionTM")
@LocalBean
@Remote(ForwardActionTM.class)
@ConcurrencyManagement(ConcurrencyManagementType.CONTAINER)
@TransactionManagement(TransactionManagementType.BEAN)
public class ForwardActionTMBean implements ForwardActionTM {

	private static final Logger _logger = Logger.getLogger(ForwardActionTMBean.class.getName());
	
	/**
	 * Used to load or create unregistered users from email addresses, and to look up forward
	 * targets by ID.
	 */
	@Inject
	private UserTMBean _userBean;
	
	@Inject
	private EventBusBean _eventBus;

	/**
	 * Recalculates a stage's status after forwarded approvers are added with REPLACE_APPROVER, or
	 * after a forward is deleted.
	 */
	@Inject
	private ApprovalCycleUtilsBean _approvalCycleUtils;

	/**
	 * Decides whether a forward target gets an SSO-wrapped URL or the plain forwarded-document
	 * URL.
	 */
	@Inject
	private SSOManagerBean _ssoMgrBean;

	/**
	 * Authentication and the email-license check run before any database context is opened. The
	 * returned wrapper holds both successful and failed actions, so callers must inspect it rather
	 * than assume every recipient was forwarded.
	 */
	@WCRUser
	@Override
	public ForwardActionFeedbackWrapper createActions(String userIdentity, ForwardActionType actionType,
			String[] forwardUsers, String[] forwardEmails, String comment) throws WebCenterRemoteException {

		final AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);

		// Any non-null email array needs the forward-action license, even an empty one and even
		// for viewer links.
		if (forwardEmails != null && !ForwardActionLicense.hasLicense()) {
			throw new WebCenterRemoteException(ForwardTaskErrorTags.FORWARDTASK_NOLICENSE,
					"No license to Forward Actions");
		}

		Operator operator = AccessControlMgr.getInstance().getOperator(aco);

		ForwardActionMgr _forwardActionMgr = new ForwardActionMgr();
		DocVersionMgrDB docVersionMgrDB = new DocVersionMgrDB();
		DocVersionDB docVersionDB = new DocVersionDB();
		ProjectDocMgrDB projectDocMgrDB = new ProjectDocMgrDB();
		UserMgrDB userMgrDB = new UserMgrDB();
		ComplexApprovalStageDB complexApprovalStageDB = new ComplexApprovalStageDB();
		final String docVersionID = actionType.getDocVersionID();
		final String stageApproverID = actionType.getApproverID();

		// withContext supplies the AppContext and the EjbSetup validator, and withTransaction runs
		// the body on that context's connection. The saves, the to-do update and the stage
		// recalculation therefore share one transaction, and t lets a listener act after commit.
		return EjbSetup.withContext((ctx, setup) -> {
			return TransactionUtil.withTransaction(_logger, ctx.getConnection(),t -> {
				// Runs inside the context because the profile-default switches are read through
				// ctx.
				inputParamValidation(ctx, forwardUsers, forwardEmails, actionType);
				final ComplexApprovalStage complexApprovalStage = new ComplexApprovalStage();
				final DocVersion docVersion = new DocVersion();
				String projectID = null;

				// Holds every project the document is linked to: viewer links emit one event per
				// project, while approval forwards require exactly one.
				List<ProjectDoc> projects = new ArrayList<>();
				List<ComplexStageApprover> approversList;
				
				docVersionDB.load(ctx, docVersionID, docVersion);
				projectDocMgrDB.loadByDocumentId(ctx, docVersion.getDocumentID(), projects);

				// Viewer links need DOWNLOAD permission and use no stage approver. Approval
				// forwards need validateForwardApproval to pass and at least one stage-approver
				// entry for the caller.
				if (actionType.isForwardViewer()) { // forward viewer link
					setup.validateDocVersionCombined(userIdentity, docVersionID, Permission.DOWNLOAD);
					approversList = null;
				} else {
					validateForwardApproval(ctx, setup, userIdentity, docVersionID);
					// Returns the caller's stage-approver entries for this version, filtered by
					// approver type and the requested approver ID; an empty list is reported as
					// the caller not being a pending approver.
					approversList = _forwardActionMgr.getApprover(ctx, aco.getUserId(), docVersionID, actionType.getApproverType(), stageApproverID);
					Optional<ComplexStageApprover> approvalOptional = approversList.stream().findAny();
					if (!approvalOptional.isPresent()) {
						throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
								"The user is not a pending approval user (other than forwarded approver) on the document");
					}
					// The stage is loaded from one arbitrary entry, and that single stage object
					// is then used for the to-do update, the recalculation and every forward
					// event.
					complexApprovalStageDB.load(ctx, approvalOptional.get().approvalStageID(), complexApprovalStage);
					// Zero links or two or more links are both rejected, because the to-do update
					// and the stage recalculation each take a single projectID.
					if (projects.size() != 1) {
						throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
								"The document version can only be linked in one project");
					} else {
						projectID = projects.get(0).getProjectID();
					}
				}

				// Unregistered recipients are added first, one per email, then registered users
				// loaded by ID; the success maps later match users by object ID, not by position.
				List<User> users = new ArrayList<User>();
				if (forwardEmails != null) {
					for (int i = 0; i < forwardEmails.length; i++) {
						User unregisteredUser = _userBean.loadCreateUnregisteredUser(ctx, userIdentity, forwardEmails[i]);
						users.add(unregisteredUser);
					}
				}

				List<User> registeredUsers = new ArrayList<>();
				if (forwardUsers != null) {
					try {
						// Any failure while loading registered users is rethrown as
						// UNKNOWN_EXCEPTION instead of the underlying error.
						userMgrDB.loadSpecifiedUserList(ctx, Arrays.asList(forwardUsers), registeredUsers);
						users.addAll(registeredUsers);
					} catch (Exception e) {
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
					}
				}
				
				// Loaded once and shared by every event submitted below.
				DocVersionView docVersionView = docVersionMgrDB.loadDocVersionViewById(ctx, docVersionID);
				ForwardActionFeedbackWrapper actions;
				if (actionType.isForwardViewer()) {
					// A single save covers all recipients with a null stage approver. Each linked
					// project then gets its own share event, carrying only the users whose action
					// succeeded.
					actions = _forwardActionMgr.saveForwardedActions(ctx, aco, users.stream().map(e1 -> e1.getObjectID()).collect(Collectors.toList()), docVersionID, null, comment,
							actionType.getApproverOption(), actionType.getApproverType());
					Map<String, User> successActionUsers = actions.getSuccessfulActionUsersMap(users);
					projects.forEach(project -> _eventBus.submitEvent(new DocVersionShareViewerLinkEvent(ctx, operator, project.getProjectID(), docVersionView, successActionUsers, comment)));
				} else {
					// Each of the caller's approver entries gets its own save over all recipients.
					// The results are merged into actions, and each entry's wrapper is kept for
					// its own event. For example, 2 entries and 3 recipients give two save calls
					// of 3 IDs each and two forward events.
					Map<ComplexStageApprover, ForwardActionFeedbackWrapper> complexApprovalForwardactions = new HashMap<>();
					actions = new ForwardActionFeedbackWrapper(new ArrayList<>(), new ArrayList<>());
					
					for (ComplexStageApprover stageApprover : approversList) {
						ForwardActionFeedbackWrapper actionsWrapper = _forwardActionMgr.saveForwardedActions(ctx, aco, users.stream().map(e1 -> e1.getObjectID()).collect(Collectors.toList()),
								docVersionID, stageApprover, comment, actionType.getApproverOption(), actionType.getApproverType());
						actions.addActions(actionsWrapper.getSuccessfulActions(), actionsWrapper.getFailedActions());					
						complexApprovalForwardactions.put(stageApprover, actionsWrapper);
					}
					// Copied because projectID is reassigned above and cannot be captured by the
					// lambdas below.
					String projectIDFinal = projectID;
					try {
						// Runs after all saves so that the to-do list reflects the newly inserted
						// forwarded approvers.
						complexApprovalStageDB.updateToDoList(ctx, docVersionID, projectID, complexApprovalStage);
					} catch (Exception e) {
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,"Exception when updating the TODO list", e);
					}
					// Recalculating the status of the stage after inserting the forwarded approvals.
					if(actionType.getApproverOption() == ForwardActionType.ApproverOptionEnum.REPLACE_APPROVER) {
						try {
							ApprovalEventProperties notificationEvents = new ApprovalEventProperties();
							_approvalCycleUtils.updateStage(ctx,operator,projectIDFinal,docVersionID,complexApprovalStage.getObjectID(),null,notificationEvents,
									TaskManagementLicense.hasTaskManagementLicense());
						} catch (Exception e) {
							throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, 
									"Exception when recalculating stage status after forward approval for docVersionID=" + docVersionID + ", stageId=" + complexApprovalStage.getObjectID() + ", projectID=" + projectIDFinal, e);
						}
					}
					// Events are submitted from inside the transaction body, one per approver
					// entry, each with that entry's successful recipients only.
					complexApprovalForwardactions.forEach((approver, actionsWrapper) -> _eventBus.submitEvent(new DocumentApprovalForwardEvent(ctx, operator, projectIDFinal,
							docVersionView, actionsWrapper.getSuccessfulActionUsersMap(users), comment, approver, complexApprovalStage)));
				}

				// Captured before the listener so that the commit callback refreshes permissions
				// only for users who actually received an action.
				Set<String> userIDs = actions.getSuccessfulUserIDs();
				// The permission refresh runs only when the commit info reports a real commit.
				// Failures there are logged, not thrown, so the saved forwards stay in place.
				t.addListener(new TransactionEventListener() {

					@Override
					public void commitEvent(CommitInfo info) {
						if (info.real()) {
							try {
								AccessControlMgr.getInstance().updateForwardedPermissions(ctx, userIDs);
							} catch (Exception e) {
								_logger.log(Level.SEVERE, "updateForwardedPermissions", e);
							}
						}
					}
				});
				
				
				return actions;
			});
		});
	}

	/**
	 * Fills in an authenticated document URL on each successful action in place and returns the
	 * same wrapper; failed actions are left untouched.
	 */
	@WCRUser
	@Override
	public ForwardActionFeedbackWrapper generateForwardedDocAuthenticatedURLs(String userIdentity,
			ForwardActionFeedbackWrapper fwdActionsWrapper) {
		
		// Returned unchanged when the wrapper is null or when CollectionUtils.checkForValue
		// rejects its successful-action list.
		if ((fwdActionsWrapper == null) || (!CollectionUtils.checkForValue(fwdActionsWrapper.getSuccessfulActions())))
			return fwdActionsWrapper;

		final AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
		 
		for (ForwardAction fwdAction : fwdActionsWrapper.getSuccessfulActions()) {
		
			String actionID = fwdAction.getObjectID();
			String targetUserID = fwdAction.getForwardTo();
			User targetUser = fwdAction.getForwardToUser();
			
			if (targetUser == null) {
				// Looked up with the caller's identity only when the action does not already carry
				// its target user.
				targetUser = _userBean.findById(userIdentity, targetUserID);
			}
			// Built from the caller's host URL and the action ID, so each forward gets its own
			// link.
			String docForwardUrl = ApprovalNotificationProperties.getForwardedDocUrl(aco.getHostURL(), actionID);
			if (_ssoMgrBean.hasAuthenticatingURL(targetUser)) {				
				fwdAction.setAuthenticatedDocURL(_ssoMgrBean.getAuthenticatingUrl(targetUser, docForwardUrl));
			} else {
				fwdAction.setAuthenticatedDocURL(docForwardUrl);
			}
		}
		return fwdActionsWrapper;
	}
	
	/**
	 * Returns true when the current user has some stage-approver entry for which every registered
	 * target also resolves to that same entry, looked up by its original approver ID. Unregistered
	 * targets are skipped. For example, entries S1 and S2 where targets A and B both resolve to S1
	 * return true at S1.
	 */
	@WCRUser
	@Override
	public boolean isForwardApprovalInSameScopePossible(String userIdentity, User curUser, List<User> forwardToUsers,
			String docVersionID, ForwardActionType actionType) {
		// A recipient list rejected by CollectionUtils.checkForValue returns false without opening
		// a context.
		if (!CollectionUtils.checkForValue(forwardToUsers)) {
			return false;
		}
		final ForwardActionMgr _forwardActionMgr = new ForwardActionMgr();
		return EjbSetup.withContext((ctx, setup) -> {
			validateForwardApproval(ctx, setup, userIdentity, docVersionID);
			final List<ComplexStageApprover> stageApproversList = _forwardActionMgr.getApprover(ctx, curUser.getObjectID(), docVersionID,
					actionType.getApproverType(), actionType.getApproverID());

			// Find the stageApprover for which available registered forwardToUsers' original approver
			// has the same context
			for (ComplexStageApprover stageApprover : stageApproversList) {
				// Reset for each stage entry; the first target that does not match ends the inner
				// loop for that entry.
				boolean isSameContextInThisStage = true ;
				for (User forwardToUser : forwardToUsers) {
					String forwardToUserID = forwardToUser.getObjectID();
					try {
						if (forwardToUser.isRegisteredUser()) {
							List<ComplexStageApprover> approverObjs = _forwardActionMgr.getApprover(ctx, forwardToUserID, docVersionID,
									actionType.getApproverType(), stageApprover.originalApproverID());
							// A match means one of the target's entries has the same object ID as
							// the current user's entry, not merely the same stage.
							if (!approverObjs.stream().anyMatch(approverObj -> approverObj.getObjectID().equals(stageApprover.getObjectID()))) {
								isSameContextInThisStage = false;
							}
						}
					} catch (Exception ex) {
						// A lookup failure counts as a mismatch for this entry only, so the next
						// entry is still tried.
						isSameContextInThisStage = false;
						_logger.log(Level.WARNING, "Unable to forward approval to user: " + forwardToUser.getName(), ex);
					}
					if (!isSameContextInThisStage) {
						break;
					}
				}
				if (isSameContextInThisStage) { 
					return true;
				}
			}
			return false;
		});	
	}
	
	/**
	 * Requires VIEW on the version, a version that loads, and a document that is neither a
	 * pagelist nor a chili document. It is shared by createActions and the scope check.
	 */
	private void validateForwardApproval(AppContext ctx, EjbSetup setup, String userIdentity,String docVersionID) throws WebCenterRemoteException, SQLException {
		DocVersionDB docVersionDB = new DocVersionDB();
		setup.validateDocVersionCombined(userIdentity,docVersionID,Permission.VIEW);
		final DocVersion docVersion = new DocVersion();
		docVersionDB.load(ctx,docVersionID,docVersion); 
		if(!docVersion.isLoaded()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "The document version cannot be found in the database ");
		}
		if (docVersion.isPageListDocument()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "You cannot forward approval on pagelist document");
		}
		if (docVersion.isChiliDocument()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "You cannot forward approval on chili document");
		}
	}
	
	/**
	 * Checks run in a fixed order: a null action type first, then the profile-default switches,
	 * then the format of each ID and email.
	 */
	private void inputParamValidation(AppContext ctx, String[] forwardUsers, String[] forwardEmails,
			ForwardActionType actionType) throws SQLException {
		// validate input parameter before backend server
		if (actionType == null) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "The action type is not initialized");
		}

		ProfileDefaultDB profileDefaultDB = new ProfileDefaultDB();
		ProfileDefault profileDefault = new ProfileDefault();
		// Loads the profile defaults that hold the four allow switches tested below.
		profileDefaultDB.load(ctx, profileDefault);

		if (actionType.isForwardViewer()) {
			// Only the exact string "0" disables a recipient kind; any other value, including
			// null, allows it, and the check applies only when that array is non-null.
			if ("0".equals(profileDefault.getAllowForwardViewerLinkRegUser()) && forwardUsers != null) {
				throw new WebCenterRemoteException(GeneralErrorTags.SECURITYEXCEPTION_TAG, "Share viewer link to registered user is disabled");
			}

			if ("0".equals(profileDefault.getAllowForwardViewerLinkUnRegUser()) && forwardEmails != null) {
				throw new WebCenterRemoteException(GeneralErrorTags.SECURITYEXCEPTION_TAG, "Share viewer link to unregistered user is disabled");
			}
		} else {
			if ("0".equals(profileDefault.getAllowForwardApprovalLinkRegUser()) && forwardUsers != null) {
				throw new WebCenterRemoteException(GeneralErrorTags.SECURITYEXCEPTION_TAG, "Forward approval link to registered user is disabled");
			}

			if ("0".equals(profileDefault.getAllowForwardApprovalLinkUnRegUser()) && forwardEmails != null) {
				throw new WebCenterRemoteException(GeneralErrorTags.SECURITYEXCEPTION_TAG, "Forward approval link to unregistered user is disabled");
			}
		}

		if(forwardUsers != null) {
			// The first ID that fails the IdGenerator format throws from inside forEach, and any
			// later values are not checked.
			Arrays.asList(forwardUsers).forEach(u -> {
				if(!IdGenerator.isIDFormat(u)) {
					throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "user id " + u + "is not valid format");
				}
			});
		}
		if(forwardEmails != null) {
			// Each email must pass User.validateEmail; the first one that fails throws.
			Arrays.asList(forwardEmails).forEach(u -> {
				if(!User.validateEmail(u)) {
					throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "user email " + u + "is not valid format");
				}
			});
		}

	}
	
	/**
	 * Document-level types load every action on the version through a null approver filter. Other
	 * types filter to the single approver ID carried in the type.
	 */
	@WCRUser
	@Override
	public List<ForwardAction> loadActions(String userIdentity, ForwardActionType forwardActionType, boolean loadUserInfo)
			throws WebCenterRemoteException {
		if(forwardActionType == null) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "The action type is not initialized");
		}else {
		return EjbSetup.withContext((ctx, setup) -> {
			// Requires VIEW on the version before any actions are returned.
			setup.validateDocVersionCombined(userIdentity, forwardActionType.getDocVersionID(),Permission.VIEW);
			if (forwardActionType.isDocumentObject()) {
				return new ForwardActionMgr().loadActions(ctx, forwardActionType.getDocVersionID(), null, loadUserInfo);
			} else {
				List<String> approvers = new ArrayList<>();
				approvers.add(forwardActionType.getApproverID());
				return new ForwardActionMgr().loadActions(ctx, forwardActionType.getDocVersionID(), approvers, loadUserInfo);
			}});
		}
	}
	
	/**
	 * Permission is checked on the document, not on a version, with VIEW access.
	 */
	@WCRUser
	@Override
	public List<ForwardAction> loadSharedActions(String userIdentity, String docID) throws WebCenterRemoteException {
		return EjbSetup.withContext((ctx, setup) -> {
			setup.validateDocCombined(userIdentity, docID, Permission.VIEW);
			return new ForwardActionMgr().loadSharedActions(ctx, docID);
		});
	}
	
	@WCRUser
	@Override
	public ForwardAction loadActionByID(String userIdentity,String forwardActionID, boolean loadUserInfo)
			throws WebCenterRemoteException {
		// The ID format is rejected before any database context is opened.
		if(!IdGenerator.isIDFormat(forwardActionID)) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "action id " + forwardActionID + " is not valid format");
		}
		return EjbSetup.withContext((ctx, setup) -> 
		new ForwardActionMgr().findByactionID(ctx,forwardActionID, loadUserInfo));
	}
	/**
	 * Resolves a forward link to a document-version ID after validating it. It runs several
	 * checks: the loaded action must have an ID-format object ID, an unregistered recipient needs
	 * the license, and an activeUntil in the past means the link has expired.
	 */
	@Override
	public String loadAndValidateForwardAction(String userIdentity,String forwardActionID) {
		return EjbSetup.withContext((ctx,setup) -> {
			ForwardAction action = loadActionByID(userIdentity, forwardActionID, true);
			if(!IdGenerator.isIDFormat(action.getObjectID())) {
				throw new WebCenterRemoteException(ForwardTaskErrorTags.FORWARDTASK_INVALID_ACTIONID_ERROR, "Invalid ID for Forward Actions");
			}
			if(!action.getForwardToUser().isRegisteredUser() && !ForwardActionLicense.hasLicense()) {
				throw new WebCenterRemoteException(ForwardTaskErrorTags.FORWARDTASK_NOLICENSE, "No license to Forward Actions");
			}
			// A null activeUntil never expires. A value one second before the current time fails
			// with FORWARDTASK_LINK_EXPIRED_ERROR.
			if(action.getActiveUntil()!= null && action.getActiveUntil().getTime() < System.currentTimeMillis() ) {
				throw new WebCenterRemoteException(ForwardTaskErrorTags.FORWARDTASK_LINK_EXPIRED_ERROR, "Forward Link Validity Expired");
			}
			DocVersionMgrDB docVersionMgrDB = new DocVersionMgrDB();
			// The returned ID comes from loadLatestVersionByVersionID, not directly from the
			// action's stored version ID.
			DocVersion docVersion = docVersionMgrDB.loadLatestVersionByVersionID(ctx, action.getDocVersion());
			if (docVersion == null) {
				throw new WebCenterRemoteException(DocumentErrorTags.INVALIDDOCUMENT_TAG,"Cannot load document version");
			}
			return docVersion.getObjectID();
		});
	}

	/**
	 * Deletes one forward. When it succeeds and the action has a stage approver, it reactivates
	 * that approver, recalculates the stage and updates the to-do list, all in one transaction.
	 * Forwarded permissions are refreshed after commit.
	 */
	@WCRUser
	@Override
	public ForwardActionFeedbackWrapper deleteAction(String userIdentity, String forwardActionID) throws WebCenterRemoteException {
		return EjbSetup.withContext((ctx, setup) -> {
			ForwardAction action = loadActionByID(userIdentity, forwardActionID, true);
			// The ID-format check on the loaded action is what turns a failed load into
			// INVALIDPARAMETER_TAG.
			if(!IdGenerator.isIDFormat(action.getObjectID())) {
				throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Forward Action cannot be loaded");
			}
			if(!(action.getForwardToUser().isRegisteredUser()) && !ForwardActionLicense.hasLicense()){
				throw new WebCenterRemoteException(ForwardTaskErrorTags.FORWARDTASK_NOLICENSE, "No license to Forward Actions");
			}
			final String docVersionID = action.getDocVersion();
			final String stageApproverID = action.getStageApprover(); 
			return TransactionUtil.withTransaction(_logger, ctx.getConnection(),t -> {
				List<ProjectDoc> projects = new ArrayList<>();
				DocVersionMgrDB docVersionMgrDB = new DocVersionMgrDB();
				ProjectDocMgrDB projectDocMgrDB = new ProjectDocMgrDB();
				ProjectMgrDB projectMgrDB = new ProjectMgrDB();
				ForwardActionMgr forwardActionMgr = new ForwardActionMgr();
				DocVersionDB docVersionDB = new DocVersionDB();
				ComplexStageApproverDB complexStageApproverDB = new ComplexStageApproverDB();
				ComplexApprovalStageDB complexApprovalStageDB = new ComplexApprovalStageDB();
				
				DocVersion docVersion = new DocVersion();
				docVersionDB.load(ctx, docVersionID, docVersion);
				projectDocMgrDB.loadByDocumentId(ctx, docVersion.getDocumentID(), projects);
				// A document with no linked project is rejected before any change is made.
				if(projects.isEmpty()) {
					throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
							"The document should be linked to at least one project");
				}
				Vector<Project> projectsList = new Vector<Project>();
				Vector<String> projectIds= new Vector<String>();
				projects.forEach(project -> projectIds.add(project.getProjectID()));
				// Only the first linked project's ID is used for the stage recalculation and the
				// to-do update; every project still gets a revoke event.
				String projectID = projectIds.get(0);
				
				final AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
				Operator operator = AccessControlMgr.getInstance().getOperator(aco);
				
				// Admins skip this check. Other callers need VIEW, plus either project-manager
				// status on any linked project or being the user who made the forward.
				if(!(aco.isAdmin())) {
					setup.validateDocVersionCombined(userIdentity,docVersionID,Permission.VIEW);
						try {
							// SQL failures and other failures from the project load are mapped to
							// different error tags.
							projectMgrDB.loadListByIDs(ctx, projectsList, projectIds);
						}catch (SQLException e) {
							throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e); 
						}catch (Exception e) {
							throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e); 
						}
					final boolean isPM = projectsList.stream().anyMatch(proj -> aco.isLoggedInUserIsPM(proj));
					if (!isPM && !action.getForwardBy().equals(aco.getUserId())) {
						throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "You do not have permission to delete forward action");
					}
				}
				
				// Holds the single target so the revoke event can be limited to users whose
				// deletion succeeded.
				List<User> users = new ArrayList<User>();
				users.add(action.getForwardToUser());
				ForwardActionFeedbackWrapper actions = forwardActionMgr.deleteForwardedActions(ctx, action);
				// When nothing succeeded, the method returns early: no stage work, no events and
				// no permission-refresh listener.
				if(!actions.anySuccess()) {
					return actions;
				}
				
				
				Set<String> successUserIDs = actions.getSuccessfulUserIDs();
				// Activate the next approval
				try {
					List<User> sucessUsers = users.stream().filter(e1 -> successUserIDs.contains(e1.getObjectID())).collect(Collectors.toList());
					DocVersionView dvv = docVersionMgrDB.loadDocVersionViewById(ctx, docVersionID);
					ComplexStageApprover complexStageApprover = new ComplexStageApprover();
					ComplexApprovalStage complexApprovalStage = new ComplexApprovalStage();
					// A null stage approver skips the stage work and the events, leaving only the
					// deletion and the permission refresh.
					if(stageApproverID != null) {
						complexStageApproverDB.load(ctx,stageApproverID,complexStageApprover); 
						complexApprovalStageDB.load(ctx, complexStageApprover.approvalStageID(), complexApprovalStage);
						// Reactivation happens before the recalculation so that the recomputed
						// status includes the original approver again.
						forwardActionMgr.activateApproval(ctx, complexStageApprover);
						
						// Recalculating the status of the stage after deleting the forwarded approvals.
						Vector<ComplexStageApprover> approvers = complexStageApproverDB.findApproversByStageID(ctx, complexApprovalStage.getObjectID(), false) ;
						ApprovalEventProperties notificationEvents = new ApprovalEventProperties();
						_approvalCycleUtils.updateStage(ctx,operator,projectID, docVersionID, complexApprovalStage.getObjectID(),
								approvers, notificationEvents, TaskManagementLicense.hasTaskManagementLicense());
						
						// The to-do list is updated after the stage recalculation.
						complexApprovalStageDB.updateToDoList(ctx, docVersionID, projectID, complexApprovalStage);
						
					}
					// Submits one revoke event per linked project, each with only the successfully
					// revoked users.
					projects.forEach(project -> {
						if(stageApproverID != null) {
							_eventBus.submitEvent(new DocumentApprovalRevokeEvent(ctx, operator, project.getProjectID(), dvv,
									sucessUsers, complexStageApprover, complexApprovalStage));
						}
					});	
				}catch (SQLException e) {
					throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e); 
				} catch (Exception e) {
					throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
				}
				// Registered only after a successful deletion, so permissions are refreshed only
				// for users whose forward was removed.
				t.addListener(new TransactionEventListener() {

					@Override
					public void commitEvent(CommitInfo info) {
						if (info.real()) {
							try {
								AccessControlMgr.getInstance().updateForwardedPermissions(ctx, successUserIDs);
							} catch (Exception e) {
								_logger.log(Level.SEVERE, "updateForwardedPermissions", e);
							}
						}
					}
				});

				return actions;
			});
		});
	}

	/**
	 * Answered from the authenticated access-control object, with no database access in this
	 * method.
	 */
	@Override
	@WCRUser
	public boolean isDocVersionSharedWithUser(String userIdentity, String docVersionID) throws WebCenterRemoteException {
		final AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
		return aco.hasForwardedDocVersionID(docVersionID);
	}
	
	@WCRUser
	@Override
	public Set<String> getUsersForwardedInProject(String userIdentity, String projectID) throws WebCenterRemoteException {
		// Rejects a badly formatted project ID before opening a context.
		if(!IdGenerator.isIDFormat(projectID)) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Project id " + projectID + "is not valid format");
		}
		return EjbSetup.withContext(ctx -> {
			return new ForwardActionMgr().getForwardedUserIDs(ctx,projectID);
		});
	}
	

	/**
	 * Takes the caller's AppContext, sends events as the fixed system operator, and does no
	 * authentication here. It submits one forward event per (stage approver, comment) group whose
	 * approver ID matches a non-forwarded approver of the stage.
	 */
	@Override
	public void notifyForwardedApprovals(final AppContext ctx, List<ForwardAction> forwardedApprovals, final String projectID, final String docVersionID, final String stageID) throws Exception {
		DocVersionMgrDB docVersionMgrDB = new DocVersionMgrDB();
		final ComplexApprovalStageDB complexApprovalStageDB = new ComplexApprovalStageDB();
		final ComplexStageApproverDB complexStageApproverDB = new ComplexStageApproverDB();
		
		DocVersionView docVersionView = docVersionMgrDB.loadDocVersionViewById(ctx, docVersionID);
		ComplexApprovalStage complexApprovalStage = new ComplexApprovalStage();
		complexApprovalStageDB.load(ctx, stageID, complexApprovalStage);
		
		// Only non-forwarded approvers qualify as master approvers; a group whose approver ID is
		// not in this list is dropped without an event.
		List<ComplexStageApprover> stageMasterApprovers = complexStageApproverDB.findApproversByStageID(ctx, stageID).stream().filter(app -> !app.isForwardedApproval()).collect(Collectors.toList()); 

		// Loads all recipients in one batch so that each group can map actions to users without
		// further queries.
		Map<String, User> usersMap = getUsersMap(ctx, forwardedApprovals);

		// For example, actions A1(S1,"x"), A2(S1,"x"), A3(S1,"y") and A4(S2,"x") form three
		// groups: [A1,A2], [A3] and [A4].
		List<Triplet<String, String, List<ForwardAction>>> forwardTriplets = groupForwardedActions(forwardedApprovals);

		forwardTriplets.forEach(triplet -> {
			String approverID = triplet.getA();
			String comment = triplet.getB();
			List<ForwardAction> fas = triplet.getC();
			
			// Approver IDs are matched case-insensitively against the master approvers' object
			// IDs.
			stageMasterApprovers.stream().filter(fa -> fa.getObjectID().equalsIgnoreCase(approverID)).findAny().ifPresent(masterApprover -> {
				Map<String, User> eventUsersMap = new HashMap<>();
				// The event map is keyed by forward-action ID, not user ID. Its value is null when
				// a recipient was not returned by the batch load.
				fas.forEach(fa -> eventUsersMap.put(fa.getObjectID(), usersMap.get(fa.getForwardTo())));
				_eventBus.submitEvent(new DocumentApprovalForwardEvent(ctx, new Operator("SYSTEM_000000001"),
						projectID, docVersionView, eventUsersMap, comment, masterApprover, complexApprovalStage));

			});
		});
	}

	/**
	 * Builds a map from user object ID to User; repeated recipients collapse into one entry.
	 */
	private Map<String, User> getUsersMap(AppContext ctx, List<ForwardAction> forwardedApprovals) throws SQLException {
		UserDB userDB = new UserDB();
		Map<String, User> usersMap = new HashMap<>();
		Collection<User> users = new ArrayList<>();
		userDB.loadUsersByIDs(ctx, forwardedApprovals.stream().map(e -> e.getForwardTo()).collect(Collectors.toList()), users, false, false);
		users.forEach(user -> {
			usersMap.put(user.getObjectID(), user);
		});
		return usersMap;
	}

	/**
	 * Groups the actions by their stage-approver ID and comment. Each group is built by filtering
	 * the whole list, so the cost is groups times actions.
	 */
	private List<Triplet<String, String, List<ForwardAction>>> groupForwardedActions(List<ForwardAction> forwardedApprovals) {
		List<Triplet<String, String, List<ForwardAction>>> forwardTriplets = new ArrayList<>();
		// The distinct pairs are kept in a HashSet, so the order of the groups is unspecified.
		Set<Pair<String, String>> approverIDsComments = new HashSet<>();
		forwardedApprovals.forEach(action -> {
			Pair<String, String> approvalComment = new Pair<String, String>(action.getStageApprover(), action.getComment());
			approverIDsComments.add(approvalComment);			
		});
		
		approverIDsComments.forEach(pair-> {
			String approverID = pair.getLeft();
			String comment = pair.getRight();
			// Objects.equals allows a null approver ID or comment to form a group of its own.
			List<ForwardAction> forwardedActions = forwardedApprovals.stream().filter(fa ->  Objects.equals(approverID, fa.getStageApprover())
					&& Objects.equals(comment, fa.getComment())).collect(Collectors.toList()); 
			Triplet<String, String, List<ForwardAction>> forwardTriplet = new Triplet<>(approverID, comment, forwardedActions);
			forwardTriplets.add(forwardTriplet);
		});

		return forwardTriplets;
	}

	@WCRUser
	@Override
	public Set<String> loadForwardedActions(String userIdentity, String docID) throws WebCenterRemoteException {
		// Rejects a badly formatted document ID before opening a context.
		if(!IdGenerator.isIDFormat(docID)) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Doc id " + docID + "is not valid format");
		}
		return 
				EjbSetup.withContext(ctx -> {
			// Returns the String set from getDocForwardedUserIDs for the document, with its flag
			// set to true.
			return new ForwardActionMgr().getDocForwardedUserIDs(ctx,docID, true);
		});
	}
	
}
