/*
 * Records users' approval decisions on document versions and serves the approval, to-do,
 * annotation and approver-rule data around them, as a stateless EJB with bean-managed
 * transactions. A multi-document save loops over version IDs through the single-version save. That
 * save checks access and then either hands a page-list document to the page-list bean or runs the
 * private transactional save. The transactional save checks viewer preferences, writes one
 * approval row per matching approver, updates the to-do list and stage, and adds notification
 * events to an ApprovalEventProperties shared across the loop, which is dispatched once
 * afterwards. Most public methods borrow the context held in _setupUtil, pairing
 * setupWebCenterContext at entry with releaseConnections on their exit paths.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.util.CollectionUtils;
import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.wcr.sso.mgmt.LoginServiceBean;
import com.dorviza.wcr.sso.mgmt.LoginErrorTags;
import com.dorviza.webcenter.annotation.AnnotationMgr;
import com.dorviza.webcenter.approval.ApprovalCycleUtilsBean;
import com.dorviza.webcenter.approval.ApprovalUtility;
import com.dorviza.webcenter.approval.UserApproverAssignment;
import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.ejb.util.sql.WTCode;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.exceptions.ApprovalErrorTags;
import com.dorviza.webcenter.exceptions.NoDocOperationsInactiveProjException;
import com.dorviza.webcenter.exceptions.PageListUserAlreadySubmittedApprovalException;
import com.dorviza.webcenter.exceptions.StageContainsPlaceholdergroupException;
import com.dorviza.webcenter.jsp.DocTypeIdUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.mail.EventHandlerBean;
import com.dorviza.webcenter.mail.event.ApprovalEvent;
import com.dorviza.webcenter.mail.event.ApprovalEventProperties;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.security.EJBSecurityUtils;
import com.dorviza.webcenter.security.ElectronicSignatureSettings;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.pagelist.PageListUtils;
import com.dorviza.webcenter.src.root.view.DocVersionAnnotationView;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.root.view.PageListPageDocVersionView;
import com.dorviza.webcenter.src.root.view.UserToDoView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.InvalidRemoteParameterException;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * Bean-managed transactions mean the container opens none around these methods. Each write path
 * instead opens its own SubTransaction or TransactionUtil block on the connection of the context
 * it set up.
 */
@SuppressWarnings("deprecation")
@Stateless(mappedName = "webcenter/ejb/Approval")
@LocalBean
@Remote(Approval.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class ApprovalBean implements Approval, Cleanable {
	/**
	 * Shared logger for failures that are recorded but not rethrown: notification assembly, the
	 * search index refresh after a save, and rollback or cleanup errors.
	 */
	static private final Logger _logger = LogMgr.getLogger(ApprovalBean.class);

	/**
	 * Per-call setup helper holding the web center context and its connections. Methods call
	 * setupWebCenterContext before any database work and releaseConnections in finally or catch
	 * blocks. Callers that nest into another method of this bean, such as the page-list member
	 * lookup, therefore see the context released and set up again in between.
	 */
	protected EjbSetup _setupUtil = new EjbSetup();
	protected ApprovalStatusDB _approvalStatusDB = new ApprovalStatusDB();

	/**
	 * Receives approvals for page-list documents. The single-version save routes those documents
	 * here with the whole page range instead of the per-version transactional save.
	 */
	@EJB
	private PageListTMBean _pagelistTM = null;

	@EJB
	private EventHandlerBean eventHandlerBean = null;

	/**
	 * Advances the approval stage after rows are written, and dispatches the collected
	 * ApprovalEventProperties once a multi-document save finishes.
	 */
	@EJB
	ApprovalCycleUtilsBean approvalCycleUtils = null;

	/**
	 * Refreshes the search entry of a document version after an approval save. Its failures are
	 * only logged.
	 */
	@EJB
	private IndexModifierBean indexModifier;
	
	/**
	 * Supplies the user's profile defaults that checkViewerPreferences reads: block-when-annotated
	 * and the viewer approval comment type.
	 */
	@EJB
	protected ProfileDefaultTM _profileDefaultTM = null;
	
	/**
	 * Answers the annotation questions behind the viewer-preference rules: whether the user
	 * submitted annotations, whether any exist, and whether they were all reviewed.
	 */
	@EJB
	protected AnnotationMgr _annotationMgr = null;
	
	@EJB
	private EventBusBean _eventBus = null;

	/**
	 * Resolves which groups of a role apply to the approving user within a project, for the role
	 * entries of notification events.
	 */
	@EJB
	private GroupTMBean _groupTMBean;

	/**
	 * Creates an approval object. this bean is user transactional
	 */
	@PostConstruct
	public void ejbCreate() throws CreateException {
		// Runs once after injection. A setup failure is printed to standard output and turned into
		// a CreateException, so the instance is not created.
		try {
			_setupUtil.setupEnvironment();
		} catch (Exception ex) {
			System.out.println("While creating Bean " + ex);
			throw new CreateException("AccessControlMgrTMBean creation failed");
		}
	}

	/**
	 * save the user approval in the DB for a single doc version.
	 * 
	 */
	private int save(final String userIdentity, final AppContext ctx, final ApprovalStatus approvalStatus, final String id, final boolean updateToDoList, final boolean applyOnAllApprovers, final ComplexStageApprover currentApprover, final ApprovalEventProperties notificationProps, final boolean hasTaskLicense, final boolean isSignedApproval) throws WebCenterRemoteException {
		// use a transacted context
		try {
			// Runs the whole single-version save inside TransactionUtil on the context's
			// connection, and returns the number of approver rows written. The inner catch blocks
			// turn every SQLException raised inside exec into a WebCenterRemoteException. The
			// outer SQLException catch therefore only sees failures raised by withTransaction
			// itself.
			Integer transactionResult = TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<Integer>() {
				public Integer exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
					// Authenticates again from the identity string. The delegate ID, if any, is
					// stored on each approval row next to the approving user's ID.
					Operator operator = new Operator(AccessControlMgr.getInstance().authenticate(userIdentity));
					String delegateId = operator.getDelegateID();
					int nrAproversSubmitted = 0;
					String docVersionID = approvalStatus.getVersionID();
					try {
						// Viewer preferences are checked first, with page 0, so an approval
						// refused by the profile or annotation rules throws before any row is
						// written or any stage is loaded.
						checkViewerPreferences(userIdentity, approvalStatus.getApprovalStatus(), approvalStatus.getApprovalComment(), approvalStatus.getVersionID(), 0);
						// Cycle state 1 selects the ongoing stage. findApprovalStatusByApproverId
						// below also tries this state first. If the loader returns null, the next
						// line's getStageID ends in the generic catch as UNKNOWN_EXCEPTION.
						short cycleType = 1;
						String approvalUserID = approvalStatus.getUserID();
						// load approver list - can be NULL since the created document
						// (with Pagelists) is uploaded but not approved yet.
						Vector<ComplexStageApprover> approverList = ApprovalUtility.loadDocApproversByDocVersion(ctx, approvalStatus.getVersionID());
						String submittedApprovalID = null;
						DocVersionApprovalInfoDB docVersionApprovalInfoDB = new DocVersionApprovalInfoDB();
						DocVersionApprovalInfo currentOngoingStage = docVersionApprovalInfoDB.loadByDocVersionAndCycleState(ctx, approvalStatus.getVersionID(), cycleType);
						String stageID = currentOngoingStage.getStageID();

						// resolve project ID first
						Properties props = ApprovalUtility.resolveProjectFolderDocument(ctx, null, null, null, docVersionID);
						Project project = (Project) props.get("project");
						String docID = (String) props.get("documentID");
						String projectID = (String) props.get("projectID");

						// The inactive-project check runs only when a project was resolved and its
						// object ID has ID format. Otherwise the save continues without it.
						if (project != null && IdGenerator.isIDFormat(project.getObjectID()) && !EJBSecurityUtils.canPerformApprovalActionsInactiveProject(ctx, project, null)) {
							throw new NoDocOperationsInactiveProjException("Cannot perform approval actions within Project (project ID: " + project.getObjectID() + ") as it is currently inactive.");
						}

						// PM status, admin status and the project's user and group PMs are passed
						// to getUserApproverList, which decides which approver entries of the
						// stage this user may fill.
						boolean userIsPM = ApprovalUtility.isUserPMOfProject(ctx, approvalUserID, projectID);

						// exception for admin
						UserDB userDB = new UserDB();
						boolean userIsAdmin = userDB.isAdmin(ctx, approvalUserID);

						// get group PM and user PM
						String groupPM = ApprovalUtility.getGroupPM(ctx, projectID);
						String userPM = ApprovalUtility.getUserPM(ctx, projectID);

						// True for three specific status IDs. The flag goes into approver
						// resolution, and the same three IDs stop the save loop after the first
						// approver it attempts.
						boolean forced_status = approvalStatus.getApprovalStatus().equals("00001_0000000005") || approvalStatus.getApprovalStatus().equals("00001_0000000004") || approvalStatus.getApprovalStatus().equals("00001_0000000007");

						Vector<ComplexStageApprover> approverListApplyingOnUser = new Vector<ComplexStageApprover>();
						// With applyOnAllApprovers the user fills every entry resolved for them.
						// Otherwise only the given currentApprover is used. A null currentApprover
						// still makes a list of size 1, whose null element the loop skips, giving
						// a count of 0.
						if (applyOnAllApprovers)
							approverListApplyingOnUser = ApprovalUtility.getUserApproverList(ctx, approvalUserID, approvalStatus.getOriginalApproverID(), approvalStatus.isOriginalApproverUserOrGroup(), approverList, userIsPM, userPM, groupPM, forced_status, userIsAdmin, project);
						else
							approverListApplyingOnUser.add(currentApprover);

						// Nothing resolved returns 0 before any row is written, and skips the
						// to-do and stage updates below. The multi-document save turns this into
						// APPROVAL_NO_APPROVAL_SUBMITTED for the version.
						if (approverListApplyingOnUser == null || approverListApplyingOnUser.size() == 0) {
							return 0;
						}

						if (approverListApplyingOnUser != null && approverListApplyingOnUser.size() > 0) {
							// One PageListUserApproval is filled once and reused for each
							// approver, with only group, row ID and approval identity changed per
							// pass. Page index -1 is the same page value the whole-version loaders
							// in this bean pass.
							PageListUserApproval object = new PageListUserApproval();
							object.setApprovalComment(approvalStatus.getApprovalComment());
							object.setApprovalStatus(approvalStatus.getApprovalStatus());
							object.setDocVersionID(approvalStatus.getVersionID());
							object.setDocID(docID);
							object.setProjectID(projectID);
							object.setUserID(approvalStatus.getUserID());
							object.setDelegateID(delegateId);
							object.setVersionPageIndex(-1);
							object.setSignedApproval(isSignedApproval);
							object.setReasonsForRejection(approvalStatus.getReasonsForRejection());
							object.setStageID(stageID);
							
							object.setStageName(currentOngoingStage.getStageName());
							object.setStageCounter(currentOngoingStage.getStageCounter());

							List<ComplexStageApprover> approvers = new ArrayList<ComplexStageApprover>();

							// Each resolved entry gets its own saved row. The entries actually
							// saved are kept in approvers so notifications name only those.
							for (int i = 0; i < approverListApplyingOnUser.size(); i++) {
								ComplexStageApprover approver = approverListApplyingOnUser.elementAt(i);
								if (approver != null) {
									// Approver types 1 and 3 carry a group ID onto the row. Other
									// types store an empty group ID so a value from the previous
									// pass does not remain.
									if (approver.approverType() == 1 || approver.approverType() == 3) {
										object.setGroupID(approver.approverGroupID());
									} else {
										object.setGroupID("");
									}
									// After a save returns a row ID, later passes hand it back as
									// the approval row ID. A null result leaves the object with
									// the last ID that was set, because nothing clears it.
									if (submittedApprovalID != null)
										object.setApprovalRowID(submittedApprovalID);
									object.setApprovalIdentity(approver.originalApproverID(), approver.originalApproverGroupID());
									try {
										submittedApprovalID = ApprovalUtility.saveApprovalOnSinglePage(ctx, object, docID, projectID, approverList);

										// Only non-null results count toward the return value. For
										// example, three entries where the second returns null
										// give a count of 2.
										if (null != submittedApprovalID) {
											nrAproversSubmitted++;
											approvers.add(approver);
										}
										String appStatus = approvalStatus.getApprovalStatus();
										// For the three status IDs of forced_status, the loop
										// stops after the first approver it attempts, whether or
										// not that save returned an ID. If that approver had
										// already submitted, the exception below skips the break
										// and the next entry is tried.
										if (appStatus.equalsIgnoreCase("00001_0000000005") || appStatus.equalsIgnoreCase("00001_0000000004")
												|| appStatus.equalsIgnoreCase("00001_0000000007"))
											break;

									} catch (PageListUserAlreadySubmittedApprovalException e) {
									}
								}
							}
							
							// Builds notification events from the approvers saved in this call.
							// With none saved, the helper adds nothing. A null page range marks a
							// whole-version approval.
							addApprovalEventToNotificationProps(ctx, notificationProps, object, approvers, null);
						}
						// the approvers who have now approved leave the to-do list, before the stage is updated
						if (updateToDoList) {
							// The stage is reloaded by the ongoing stage's ID, so the to-do list
							// is rebuilt against the stage definition rather than the approval
							// info row.
							ComplexApprovalStage stage = new ComplexApprovalStage();
							ComplexApprovalStageDB complexApprovalStageDB = new ComplexApprovalStageDB();
							complexApprovalStageDB.load(ctx, stageID, stage);
							complexApprovalStageDB.updateToDoList(ctx, docVersionID, projectID, stage);
						}
						// now update stage on docversion approval info
						approvalCycleUtils.updateStage(ctx, operator, projectID, docVersionID, stageID, approverList, notificationProps, hasTaskLicense);
					} catch (StageContainsPlaceholdergroupException ex) {
						// Known failures become fixed error tags for callers. A
						// WebCenterRemoteException passes through unchanged, and anything else
						// becomes UNKNOWN_EXCEPTION; in every case exec leaves without returning a
						// count.
						throw new WebCenterRemoteException("APPROVAL_STAGE_HAS_ROLES", ex);
					} catch (NoDocOperationsInactiveProjException ex) {
						throw new WebCenterRemoteException("NO_APPROVAL_ACTIONS_INACTIVE_PROJ", ex);
					} catch (SQLException ex) {
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
					} catch (WebCenterRemoteException e) {
						throw e;
					} catch (Exception ex) {
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
					}
					return nrAproversSubmitted;
				}
			});
			return transactionResult;
		} catch (SQLException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		} finally {
			// Releases the shared context only when it was set up. The public single-version save
			// sets it up again afterwards for the index refresh.
			if (_setupUtil.isInitialized()) { _setupUtil.releaseConnections(); }
		}
	}
	
	/**
	 * Turns the approvers just saved into notification data. It sorts them by original approver
	 * type into role entries, group entries and a single user flag, then builds an ApprovalEvent
	 * holding one UserApproverAssignment per role, per group, and one for users. Errors are logged
	 * and swallowed, so a notification problem never undoes a saved approval.
	 */
	public void addApprovalEventToNotificationProps(AppContext ctx, ApprovalEventProperties notificationProps, 
			PageListUserApproval userApproval, List<ComplexStageApprover> approvers, String pageRange) {
		if(CollectionUtils.checkForValue(approvers)) {
			try {
				// Role and group maps are keyed by ID. A role or group met twice keeps the
				// approval type of the last approver processed.
				Map<String, UserApproverAssignment.ApprovalType> roleApprovers = new HashMap<String, UserApproverAssignment.ApprovalType>();
				Map<String, UserApproverAssignment.ApprovalType> groupApprovers = new HashMap<String, UserApproverAssignment.ApprovalType>();
				boolean isUserApprover = false;
				// Per role, the group IDs through which its approvers were met. It later narrows
				// the role's group list to those groups.
				Map<String, Set<String>> approverGroupsInRoles = new HashMap<String, Set<String>>();
				
				for(ComplexStageApprover approver : approvers) {
					int orgApprovalType = approver.originalApproverType();
					String orgApproverID = approver.originalApproverID();
					String orgApproverGroupID = approver.originalApproverGroupID();
					String approverGroupID = approver.approverGroupID();
					
					// An original approver ID in ID format stands for a group or role. Anything
					// else is treated as a direct user approver.
					if(IdGenerator.isIDFormat(orgApproverID)) {
						// Original type 2: when the original approver is its own original group,
						// the whole group must approve (ALLOFGROUP). Otherwise it is a role
						// approved by all (ALLOFROLE), with the original group recorded under the
						// role.
						if(orgApprovalType == 2) {
							if(IdGenerator.isIDFormat(orgApproverGroupID) && orgApproverID.equals(orgApproverGroupID)) {
								groupApprovers.put(orgApproverGroupID, UserApproverAssignment.ApprovalType.ALLOFGROUP);
							} else {
								roleApprovers.put(orgApproverID, UserApproverAssignment.ApprovalType.ALLOFROLE);
								if(!approverGroupsInRoles.containsKey(orgApproverID)) {
									approverGroupsInRoles.put(orgApproverID, new HashSet<String>());
								}
								approverGroupsInRoles.get(orgApproverID).add(orgApproverGroupID);
							}
						} else if(orgApprovalType == 1) {
							if(IdGenerator.isIDFormat(approverGroupID) && orgApproverID.equals(approverGroupID)) {
								groupApprovers.put(approverGroupID, UserApproverAssignment.ApprovalType.ONEOFGROUP);
							} else {
								roleApprovers.put(orgApproverID, UserApproverAssignment.ApprovalType.ALLOFROLE_ONEPERGROUP);
								if(!approverGroupsInRoles.containsKey(orgApproverID)) {
									approverGroupsInRoles.put(orgApproverID, new HashSet<String>());
								}
								approverGroupsInRoles.get(orgApproverID).add(approverGroupID);
							}
						} else if(orgApprovalType == 3) {
							// Original type 3 records ONEOFROLE and no group set. The pruning
							// below is skipped for this type.
							roleApprovers.put(orgApproverID, UserApproverAssignment.ApprovalType.ONEOFROLE);
						}
					} else {
						// Any number of direct user approvers produce a single USER assignment
						// below.
						if(!isUserApprover) {
							isUserApprover = true;
						}
					}
				}
				
				String projectID = userApproval.getProjectID();
				String stageID = userApproval.getStageID();
				String userID = userApproval.getUserID();
				String docVersionID = userApproval.getDocVersionID();
				String approvalStatus = userApproval.getApprovalStatus();
				boolean isSignedApproval = userApproval.getSignedApproval();

				// Two status IDs count as rejections here. For them a second event, holding the
				// same assignments, is stored under a separate key.
				boolean isRejectedStatus = "00001_0000000001".equals(approvalStatus) || "00001_0000000004".equals(approvalStatus);

				ApprovalEvent event = new ApprovalEvent(docVersionID, stageID, pageRange, isSignedApproval);
				// The event is stored before its approvers are added and filled in place
				// afterwards. A failure partway leaves the partly filled event in the properties.
				notificationProps.put("00001_0000000008", event);

				ApprovalEvent rejectionevent = null;
				if (isRejectedStatus) {
					rejectionevent = new ApprovalEvent(docVersionID, stageID, pageRange, isSignedApproval);
					notificationProps.put("00001_0000000013", rejectionevent);
				}
				GroupDB groupDB = new GroupDB();
				// For each role, the role group is loaded and its member groups are fetched for
				// this user in the project. Left holds the groups and right tells whether the user
				// is a direct approver of the role.
				for(String approverRoleID : roleApprovers.keySet()) {
					Group approverRole = new Group();
					groupDB.load(ctx, approverRoleID, approverRole);

					Pair<List<Group>, Boolean> roleMembers = _groupTMBean.getGroupsInRoleForAnUser(projectID, approverRole, userID);

					List<Group> groupMembers = roleMembers.getLeft();
					// Except for ONEOFROLE, the member groups are cut down to those recorded for
					// the role. A role recorded only as ONEOFROLE has no set, so skipping it keeps
					// the set lookup from being null. Example: members G1, G2, G3 with set {G1,
					// G3} leave G1 and G3.
					if(roleApprovers.get(approverRoleID) != UserApproverAssignment.ApprovalType.ONEOFROLE) {
						Iterator<Group> groupItr = groupMembers.iterator();
						Set<String> approverGroupIds = approverGroupsInRoles.get(approverRoleID);
						while(groupItr.hasNext()) {
							Group group = groupItr.next();
							if(!approverGroupIds.contains(group.getId())) {
								groupItr.remove();
							}
						}
					}
					UserApproverAssignment approver = new UserApproverAssignment();
					approver.setApproverRole(approverRole);
					approver.setApproverGroups(groupMembers);
					approver.setUserApprover(roleMembers.getRight());
					approver.setApprovalType(roleApprovers.get(approverRoleID));

					event.addApprover(approver);
					if (isRejectedStatus) {
						rejectionevent.addApprover(approver);
					}
				}

				// Group entries carry just the loaded group and the type chosen above, with no
				// role.
				for(String approverGroupID : groupApprovers.keySet()) {
					Group approverGroup = new Group();
					groupDB.load(ctx, approverGroupID, approverGroup);

					UserApproverAssignment approver = new UserApproverAssignment();

					approver.setApproverGroups(Arrays.asList(approverGroup));
					approver.setApprovalType(groupApprovers.get(approverGroupID));
					event.addApprover(approver);
					if (isRejectedStatus) {
						rejectionevent.addApprover(approver);
					}
				}

				// The single USER assignment stands for all direct user approvers saved in this
				// call.
				if(isUserApprover) {
					UserApproverAssignment approver = new UserApproverAssignment();
					approver.setUserApprover(true);
					approver.setApprovalType(UserApproverAssignment.ApprovalType.USER);
					event.addApprover(approver);
					if (isRejectedStatus) {
						rejectionevent.addApprover(approver);
					}
				}
			} catch (Exception e) {
				// Logged at SEVERE and not rethrown, so the caller's save and stage update go on.
				_logger.log(Level.SEVERE, "ApprovalBean:addApprovalEventToNotificationProps", e);
			}
		}
	}
	
	/**
	 * Refuses an approval that breaks the user's viewer profile or the stage's annotation review
	 * rule. This applies to viewable documents only; a version that does not load or is not
	 * viewable passes without checks. It sets up the shared context but leaves release to its
	 * caller.
	 */
	public void checkViewerPreferences(String userIdentity, String approvalStatus, String approvalComments, String docVersionId, int pageNr) throws SQLException, WebCenterRemoteException {
		_setupUtil.setupWebCenterContext();
		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);

		ProfileDefault profile = _profileDefaultTM.load(aco.getUserId());
		DocVersionDB docVersionDB = new DocVersionDB();

		// For the status ending 03, both flags hold when comments are blank, and only
		// isApprovalWithComments holds otherwise. For the status ending 05, exactly one flag
		// holds, chosen by whether comments have a value. Every other status leaves both false.
		boolean isApprovalWithNoComments = (approvalStatus.equals("00001_0000000003") || approvalStatus.equals("00001_0000000005")) && !StringUtils.checkForValue(approvalComments);
		boolean isApprovalWithComments = approvalStatus.equals("00001_0000000003") || (approvalStatus.equals("00001_0000000005") && StringUtils.checkForValue(approvalComments));

		DocVersion docVersion = new DocVersion();
		docVersionDB.load(_setupUtil.getWebCenterContext(), docVersionId, docVersion);

		boolean isViewableDocument = false;

		// Viewability is decided from the doc type ID and original file name of a loaded version
		// only.
		if (docVersion.isLoaded())
			isViewableDocument = DocTypeIdUtils.isViewableDocType(docVersion.getDocTypeID(), docVersion.getOrigFileName());

		if (isViewableDocument) {

			// With block-when-annotated set to "1", a comment-less approval is refused once this
			// user has submitted an annotation on the page.
			if (isApprovalWithNoComments && profile.getApprovalBlockWhenAnnotated().equals("1")
					&& _annotationMgr.userSubmittedAnnotation(userIdentity, docVersionId, pageNr, aco.getUserName())) {
				throw new WebCenterRemoteException(ApprovalErrorTags.APPROVAL_APPROVAL_BLOCKED_BY_ANNOTATION);
			}

			// Unless the comment type is "Prompt", a status ending 02 with typed comments is
			// refused, so comments must go through annotations.
			if (!profile.getViewerApprovalCommentType().equals("Prompt") && approvalStatus.equals("00001_0000000002") && StringUtils.checkForValue(approvalComments)) {
				throw new WebCenterRemoteException(ApprovalErrorTags.APPROVAL_USE_ANNOTATIONS_FOR_COMMENTING);
			}
			
			// "UserAnnotation" requires this user's own annotation and "AnyAnnotation" requires
			// some annotation. A comment-less approval is exempt. The error depends on
			// isApprovalWithComments: cannot-approve-with-comments when it holds,
			// annotate-before-reject otherwise.
			if (!isApprovalWithNoComments &&
					((profile.getViewerApprovalCommentType().equals("UserAnnotation")
					&& !_annotationMgr.userSubmittedAnnotation(userIdentity, docVersionId, pageNr, aco.getUserName()))
					|| (profile.getViewerApprovalCommentType().equals("AnyAnnotation") && !_annotationMgr.hasAnnotations(userIdentity, docVersionId, pageNr)))) {
				
				if (isApprovalWithComments) {
					throw new WebCenterRemoteException(ApprovalErrorTags.APPROVAL_CANNOT_APPROVE_WITH_COMMENTS);
				} else {
					throw new WebCenterRemoteException(ApprovalErrorTags.APPROVAL_ANNOTATE_BEFORE_REJECT);
				}

			}

			// The review-state rule is skipped for a status ending 02 with comments. Because of
			// the check above, that case gets here only when the comment type is "Prompt".
			if (!(approvalStatus.equals("00001_0000000002") && StringUtils.checkForValue(approvalComments))) {
				// viewable document: check whether the associated stage wants review of annotations
				try {
					DocVersionApprovalInfoDB docVersionApprovalInfoDB = new DocVersionApprovalInfoDB();
					ComplexApprovalStageDB complexApprovalStageDB = new ComplexApprovalStageDB();
					DocVersionApprovalInfo appInfo = null;
					
					// For page-list documents, the ongoing stage is read from the document's
					// latest version, not the version passed in. If the latest version does not
					// load, appInfo stays null and the check below fails.
					if(docVersion.isPageListDocument()){
						DocumentDB documenDB = new DocumentDB();
						DocVersion latestDocVersion = new DocVersion();
						documenDB.loadLatestVersion(_setupUtil.getWebCenterContext(), docVersion.getDocumentID(), latestDocVersion);						
						if(latestDocVersion.isLoaded()){												
							appInfo = docVersionApprovalInfoDB.loadByDocVersionOngoingStage(_setupUtil.getWebCenterContext(), latestDocVersion.getObjectID());							
						}						
					}
					else
					appInfo = docVersionApprovalInfoDB.loadByDocVersionOngoingStage(_setupUtil.getWebCenterContext(), docVersionId);
					
					String stageID = null;
					if (appInfo != null && appInfo.isLoaded())
						stageID = appInfo.getStageID();
					
					ComplexApprovalStage complexApprovalStage = new ComplexApprovalStage();
					if(stageID != null)
						complexApprovalStageDB.load(_setupUtil.getWebCenterContext(), "Approval_Stage", stageID, complexApprovalStage);
					
					// A viewable version with no ongoing stage, or with a stage that does not
					// load, cannot pass. It fails with APPROVAL_STAGE_NOT_LOADED.
					if (!complexApprovalStage.isLoaded())
						throw new WebCenterRemoteException(ApprovalErrorTags.APPROVAL_STAGE_NOT_LOADED);					
					
					// Review state 2 requires this user to have reviewed every annotation, and
					// state 1 requires that someone has; a null user name widens the check to
					// anyone. Other values add no requirement.
					if (complexApprovalStage.getRequireReviewState()==2) {
						// all annotations must be 'reviewed' by this user first
						boolean userReviewedAllAnnotations = _annotationMgr.userReviewedAllAnnotations(userIdentity, docVersionId, pageNr, aco.getUserName());
						if (!userReviewedAllAnnotations) {
							throw new WebCenterRemoteException(ApprovalErrorTags.APPROVAL_REVIEW_ALL_ANNOTATIONS);
						}
					} else if (complexApprovalStage.getRequireReviewState()==1) {
						// all annotations must be reviewed by anyone first
						boolean anyoneReviewedAllAnnotations = _annotationMgr.userReviewedAllAnnotations(userIdentity, docVersionId, pageNr, null);
						if (!anyoneReviewedAllAnnotations) {
							throw new WebCenterRemoteException(ApprovalErrorTags.APPROVAL_REVIEW_ALL_ANNOTATIONS_ANY);
						}						
					}
					// else: no review required so just continue
			 	
				} catch (WebCenterRemoteException e) {
					// Remote errors from the checks pass unchanged. Any other failure while
					// loading the stage is reported as APPROVAL_STAGE_NOT_LOADED.
					throw e;
				} catch (Exception ex) {
					throw new WebCenterRemoteException(ApprovalErrorTags.APPROVAL_STAGE_NOT_LOADED, ex);
				}
			}
		}
	}
	
	/**
	 * save the user approval in the DB. it is a convenient function
	 * 
	 */
	public Map<String, WebCenterRemoteException> save(String userIdentity, String approvalStatusID, String comments, String reasonsForRejection, Vector<String> docVersionIDs, boolean isSignedApproval, String originalApproverID, boolean isOriginalApproverUserOrGroup) throws WebCenterRemoteException {
		// Collects per-version failures under their version IDs. It stays null, and is returned as
		// null, when every version saved at least one row.
		Map<String, WebCenterRemoteException> errorDocs = null;
		// Fixed options for this entry point: page-list documents go to the page-list bean, the
		// to-do list is updated, all of the user's approver entries are used, and no single
		// approver is forced.
		boolean ignoreDocType = false;
		boolean updateToDoList = true;
		boolean applyOnAllApprovers = true;
		ComplexStageApprover currentApprover = null;
		int nr_submits = 0;
		// Carries status, comments and reasons into the single notification dispatch after the
		// loop. It has no version ID of its own.
		ApprovalStatus sourceEvent = new ApprovalStatus();
		sourceEvent.setApprovalComment(comments);
		sourceEvent.setApprovalStatus(approvalStatusID);
		sourceEvent.setReasonsForRejection(reasonsForRejection);
		// One event collection is shared by every version in the loop, so all notifications leave
		// in one dispatch.
		ApprovalEventProperties listEvents = new ApprovalEventProperties();
		if (docVersionIDs != null && docVersionIDs.size() > 0) {
			for (int i = 0; i < docVersionIDs.size(); i++) {
				String docVersionID = docVersionIDs.elementAt(i);
				try {
					// A fresh status object per version, because the single-version save writes
					// the user ID into it.
					ApprovalStatus approvalStatus = new ApprovalStatus();
					approvalStatus.setApprovalComment(comments);
					approvalStatus.setReasonsForRejection(reasonsForRejection);
					approvalStatus.setApprovalStatus(approvalStatusID);
					approvalStatus.setVersionID(docVersionID);
					approvalStatus.setOriginalApproverID(originalApproverID, isOriginalApproverUserOrGroup);
					nr_submits = save(userIdentity, approvalStatus, ignoreDocType, updateToDoList, applyOnAllApprovers, currentApprover, listEvents, isSignedApproval);
					// A save that wrote nothing is reported like a failure. For example, versions
					// A and B where only B yields 0 rows return a map holding just B with
					// APPROVAL_NO_APPROVAL_SUBMITTED.
					if (nr_submits == 0) {
						if (errorDocs == null)
							errorDocs = new HashMap<String, WebCenterRemoteException>();
						errorDocs.put(docVersionID, new WebCenterRemoteException(ApprovalErrorTags.APPROVAL_NO_APPROVAL_SUBMITTED));
					}
				} catch (WebCenterRemoteException e) {
					// A failing version is recorded and the loop moves on, so one bad version does
					// not stop the others.
					if (errorDocs == null)
						errorDocs = new HashMap<String, WebCenterRemoteException>();
					errorDocs.put(docVersionID, e);
				}
			}
		}
		// Dispatch runs even when every version failed or the list was empty; the event collection
		// is then simply empty.
		handleApprovalEvents(userIdentity, listEvents, sourceEvent);
		return errorDocs;
	}

	/**
	 * Sets up a context, resolves the caller's access object, and lets the cycle utilities send
	 * the collected events with the caller's host URL. An SQLException becomes
	 * UNKNOWNSQLEXCEPTION_TAG. Any other failure, a WebCenterRemoteException included, is wrapped
	 * as CONNECTIONFAILURE_TAG.
	 */
	private void handleApprovalEvents(String userIdentity, ApprovalEventProperties listEvents, ApprovalStatus sourceEvent) throws WebCenterRemoteException {
		try {
			// send notifications
			_setupUtil.setupWebCenterContext();
			AccessControlObject aco = EjbSetup.getAccessControlObject(userIdentity);
			approvalCycleUtils.handleApprovalEvents(_setupUtil.getWebCenterContext(), new Operator(aco), listEvents, sourceEvent, aco.getHostURL());
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * Saves one user's decision on one version. It validates the identity, access and
	 * force-approval right, then routes by approval cycle and doc type. Afterwards it refreshes
	 * the search index in a fresh context. The return value is the number of rows written, or 0
	 * when the version is not in approval cycle 1.
	 */
	public int save(String userIdentity, ApprovalStatus approvalStatus, boolean ignoreDocType, boolean updateToDoList, boolean applyOnAllApprovers, ComplexStageApprover currentApprover, ApprovalEventProperties notificationEvents, boolean isSignedApproval) throws WebCenterRemoteException {

		if (null == userIdentity || 0 == userIdentity.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid user Identity parameter");
		if (null == approvalStatus)
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid document object parameter");
		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, "ApprovalBean: save", ex);
		}
		// The resolved user ID is written into the caller's ApprovalStatus, and the rows saved
		// later take it from there.
		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
		String userID = aco.getUserId();
		String docVersionID = approvalStatus.getVersionID();
		try {
			userID = aco.getUserId();
			approvalStatus.setUserID(userID);
			// The caller must be able to reach this version before anything is written.
			_setupUtil.validateDocVersionCombined(userIdentity, docVersionID, (short) 1);
			// check force approval
			if (!EJBSecurityUtils.canSubmitForceApprovalStatus(_setupUtil.getWebCenterContext(), approvalStatus.getApprovalStatus())) {
				throw new WebCenterRemoteException("NO_FORCE_APPROVAL_SUBMIT_TAG", "Saving approval status for Document Version ID: " + docVersionID);
			}
		} catch (WebCenterRemoteException ex) {
			_setupUtil.releaseConnections();
			throw ex;
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}

		int nrSubmitted = 0;
		DocVersion docVersion = new DocVersion();
		try {
			DocVersionDB docVersionDB = new DocVersionDB();
			docVersionDB.load(_setupUtil.getWebCenterContext(), docVersionID, docVersion);
			
			// Only approval cycle 1 is saved. Any other value returns 0 through the finally block
			// below, which releases the context, and the index refresh is skipped.
			if (docVersion.getApprovalCycle() == 1) {
				// page list document: apply the approval to the whole page range
				if (!ignoreDocType && docVersion.getDocTypeID().equalsIgnoreCase("00001_0000000014")) {
					PageListDocPropertiesDB pageListDocPropertiesDB = new PageListDocPropertiesDB();
					PageListDocProperties pageListDocProperties = pageListDocPropertiesDB.loadByDocumentID(_setupUtil.getWebCenterContext(), docVersion.getDocumentID());
					if (pageListDocProperties != null && pageListDocProperties.getNrPages() > 0) {

						// The range covers every page, counted from 0: a 12-page list gives
						// "0-11".
						Integer lastPage = new Integer(pageListDocProperties.getNrPages() - 1);
						String pageRange = "0-" + lastPage.toString();
						PageListUserApproval object = new PageListUserApproval();
						object.setApprovalComment(approvalStatus.getApprovalComment());
						object.setApprovalStatus(approvalStatus.getApprovalStatus());
						object.setReasonsForRejection(approvalStatus.getReasonsForRejection());
						object.setUserID(approvalStatus.getUserID());
						object.setModTimeStamp(approvalStatus.getModTimeStamp());
						object.setSignedApproval(isSignedApproval);
						// The page-list path receives neither the notification collection nor
						// updateToDoList and currentApprover. The project ID is taken from the
						// status object as passed in.
						nrSubmitted = _pagelistTM.save(userIdentity, object, applyOnAllApprovers, pageRange, docVersion.getDocumentID(), approvalStatus.getProjectID());
					}
				} else{
					// else save approval
					nrSubmitted = save(userIdentity, _setupUtil.getWebCenterContext(), approvalStatus, "", updateToDoList, applyOnAllApprovers, currentApprover, notificationEvents, _setupUtil.hasTaskManagementLicense(), isSignedApproval);
				}
					
			} else {
				return 0;
			}

		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (WebCenterRemoteException ex) {
			throw ex;
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
		// update index
		try {
			_setupUtil.setupWebCenterContext();
			indexModifier.updateDocVersionByIDAndDocumentId(_setupUtil.getWebCenterContext(), docVersion.getDocumentID(),
				docVersion.getObjectID(), 2);
		} catch (Exception e) {
			_logger.log(Level.SEVERE, "ApprovlaBean:save", e);
		} finally {
			_setupUtil.releaseConnections();
		}
		if (nrSubmitted > 0)
			return nrSubmitted;
		return 0;
	}

	/**
	 * use this approach to get back the last approval.
	 * 
	 */
	public ApprovalStatus findApprovalStatusByUserId(String userIdentity, String projectId, String approvalUserID, String docID, String docversionID) throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		if (null == projectId || 0 == projectId.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid project id parameter");
		if (null == approvalUserID || 0 == approvalUserID.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid approval user id parameter");
		if (null == docID || 0 == docID.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid docr id parameter");
		if (null == docversionID || 0 == docversionID.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid doc version id parameter");
		ApprovalStatus object = new ApprovalStatus();
		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		try {
			AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
			_setupUtil.validateDocView(aco.getUserId(), docID);
			_setupUtil.validateProject(userIdentity, projectId, (short) 1);
		} catch (WebCenterRemoteException ex) {
			_setupUtil.releaseConnections();
			throw ex;
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		try {
			// approvalUserID is matched as the actual approver with no approver or group filter.
			// The helper fills object in place and marks it loaded only when a row was found.
			findApprovalStatusByApproverId(_setupUtil.getWebCenterContext(), projectId, approvalUserID, false, null, null, docID, docversionID, object);
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
		if (object == null)
			return null;
		if (object.isLoaded()) {
			return object;
		}
		return null;
	}

	/**
	 * load all the approvals for a doc version
	 * 
	 */
	public Vector loadApprovalStatusListByDocVersionID(String userIdentity, String projectId, String docVersionID) throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		if (null == projectId || 0 == projectId.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid project id parameter");
		if (null == docVersionID)
			throw new InvalidRemoteParameterException("Invalid Document version parameter");
		// Starts with capacity 10 and grows by 5.
		Vector approvalStatusList = new Vector(10, 5);
		ApprovalStatusListDB approvalStatusListDB = new ApprovalStatusListDB();
		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		try {
			_setupUtil.validateDocVersionCombined(userIdentity, docVersionID, (short) 1);
			_setupUtil.validateProject(userIdentity, projectId, (short) 1);
		} catch (WebCenterRemoteException ex) {
			_setupUtil.releaseConnections();
			throw ex;
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		try {
			approvalStatusListDB.loadListByDocVersionID(_setupUtil.getWebCenterContext(), approvalStatusList, projectId, docVersionID);
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
		if (approvalStatusList != null && approvalStatusList.size() > 0)
			return approvalStatusList;
		return null;
	}

	/**
	 * load approval types
	 * 
	 */
	public Vector loadApprovalTypeList() throws WebCenterRemoteException {
		Vector list = new Vector();
		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		try {
			ApprovalTypeListDB _objectMgrDB = new ApprovalTypeListDB();
			_objectMgrDB.loadList(_setupUtil.getWebCenterContext(), list);
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
		if (list != null && list.size() > 0)
			return list;
		return null;
	}

	/**
	 * This function loads the approval info for a docversion stage by docversion. it always loads the latest versioned stage .
	 * 
	 */
	public DocVersionApprovalInfo findVersionApprovalByVersionId(String userIdentity, String versionId) throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length())
			throw new InvalidRemoteParameterException("Invalid user Identity parameter");
		if (null == versionId || 16 != (versionId.length()))
			throw new InvalidRemoteParameterException("Invalid version id parameter");

		DocVersionApprovalInfo dvai = null;

		try {
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateDocVersionCombined(userIdentity, versionId, (short) 1);
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		try {
			DocVersionApprovalInfoDB dvaiDB = new DocVersionApprovalInfoDB();
			Vector<DocVersionApprovalInfo> stages = dvaiDB.loadApprovalStages(_setupUtil.getWebCenterContext(), versionId, true);
			
			// Starts below every non-negative counter. Only a strictly greater counter replaces
			// the pick, so counters 0, 2, 1 pick the stage with 2, and two stages sharing the top
			// counter keep the first one loaded.
			int max_counter = -1;
			
			if(stages != null){
				for(int i=0; i < stages.size(); i++) {
					DocVersionApprovalInfo stage = stages.elementAt(i);
					if(stage.getStageCounter() > max_counter){
						max_counter = stage.getStageCounter();
						dvai = stage;
					}
				}
			}
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
		if (dvai != null && dvai.isLoaded())
			return dvai;

		return null;
	}

	/**
	 * Same highest-counter pick as findVersionApprovalByVersionId, but with no length rule on the
	 * ID. Access failures pass through unchanged, and the result is returned without an isLoaded
	 * check.
	 */
	public DocVersionApprovalInfo findDocVersionApprovalInfoByDocVersionId(String userIdentity, String docVersionID) throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		if (null == docVersionID || 0 == docVersionID.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid doc version id parameter");

		DocVersionApprovalInfo mostRecentStage = new DocVersionApprovalInfo();

		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		try {
			_setupUtil.validateDocVersionCombined(userIdentity, docVersionID, (short) 1);
		} catch (WebCenterRemoteException ex) {
			_setupUtil.releaseConnections();
			throw ex;
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		try {
			// find most recent stage id on doc version
			short max_counter = -1;
			// Reset to null so that a version without any stages yields null instead of an empty
			// info object.
			mostRecentStage = null;
			DocVersionApprovalInfoDB dvaiDB = new DocVersionApprovalInfoDB();
			Vector<DocVersionApprovalInfo> approvalStages = dvaiDB.loadApprovalStages(_setupUtil.getWebCenterContext(), docVersionID, true);
			if (approvalStages != null) {
				for (int i = 0; i < approvalStages.size(); i++) {
					short currentStageCounter = approvalStages.elementAt(i).getStageCounter();
					if (currentStageCounter > max_counter) {
						max_counter = currentStageCounter;
						mostRecentStage = approvalStages.elementAt(i);
					}
				}
			}

		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
		return mostRecentStage;
	}

	/**
	 * Lists versions in an ongoing approval cycle that involve the group. Only the identity is
	 * checked before the query, and an empty result comes back as null.
	 */
	public Vector<DocVersionView> loadDocVersionsWithOngoingAppCycleForGroup(final String userIdentity, final String groupID) throws WebCenterRemoteException {
		UserIdUtils.userIdCheck(userIdentity);

		if (!StringUtils.checkForValue(groupID)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Group ID parameter");
		}
		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		Vector<DocVersionView> approvalDocVersions = new Vector<DocVersionView>();
		try {
			GroupMgrDB groupDB = new GroupMgrDB();
			groupDB.loadDocVersionsWithOngoingAppCycleForGroup(_setupUtil.getWebCenterContext(), groupID, approvalDocVersions);
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
		if (!VectorUtils.isEmptyOrNull(approvalDocVersions))
			return approvalDocVersions;
		return null;
	}

	/**
	 * Project-scoped form of the group query. Results are clipped to maxItems when it is positive;
	 * 0 or less means no limit.
	 */
	public Vector<DocVersionView> loadProjectDocVersionsWithOngoingAppCycleForGroup(final String userIdentity, final String groupID, final String projectID, final int maxItems) throws WebCenterRemoteException {
		if (!StringUtils.checkForValue(userIdentity)) {
			throw new WebCenterRemoteException(LoginErrorTags.INVALID_IDENTITY);
		}
		if (!StringUtils.checkForValue(groupID)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Group ID parameter");
		}
		if (!StringUtils.checkForValue(projectID)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid project ID parameter");
		}
		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		Vector<DocVersionView> approvalDocVersions = new Vector<DocVersionView>();
		try {
			GroupMgrDB groupDB = new GroupMgrDB();
			groupDB.loadDocVersionsWithOngoingAppCycleForGroup(_setupUtil.getWebCenterContext(), groupID, projectID, approvalDocVersions);
			if (maxItems > 0) {
				VectorUtils.clipVector(approvalDocVersions, maxItems);
			}
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
		if (!VectorUtils.isEmptyOrNull(approvalDocVersions))
			return approvalDocVersions;
		return null;
	}

	/**
	 * Whether approval starts for a version checked in over docVersion: the profile's option to
	 * start approval upon uploading a new version ("1"). The check-in itself decides from the
	 * approval state of docVersion what a start means.
	 */
	public boolean getProfileApprovalSettings(String userIdentity, DocVersion docVersion) {
		return getProfileApprovalSettingsLocal(docVersion);
	}

	/**
	 * Reads the cached default profile, so no context is set up or released here.
	 */
	public boolean getProfileApprovalSettingsLocal(DocVersion docVersion) {
		return "1".equals(ProfileDefaultDB.getCachedProfileDefault().getApprovalRestartUponUploadOption());
	}

	/**
	 * loads the most recent approval stage of a doc version without a user check.
	 */
	public DocVersionApprovalInfo findDocVersionApprovalInfoByDocVersionIdLocal(String docVersionID) throws WebCenterRemoteException {
		if (null == docVersionID || 0 == docVersionID.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid doc version id parameter");

		// Starts as an empty info object and is replaced by the stage with the highest counter. If
		// no stage loads, the isLoaded check below returns null.
		DocVersionApprovalInfo object = new DocVersionApprovalInfo();

		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}

		try {
			DocVersionApprovalInfoDB dvaiDB = new DocVersionApprovalInfoDB();
			Vector<DocVersionApprovalInfo> stages = dvaiDB.loadApprovalStages(_setupUtil.getWebCenterContext(), docVersionID, true);
			int max_counter = -1;
			if (stages != null) {
				for (int i = 0; i < stages.size(); i++) {
					DocVersionApprovalInfo stage = stages.elementAt(i);
					if(stage.getStageCounter() > max_counter){
						max_counter = stage.getStageCounter();
						object = stage;
					}
				}
			}
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
		if (object != null && object.isLoaded())
			return object;

		return null;
	}

	/**
	 * cleanup routine.
	 * 
	 */
	@Override
	public void cleanup(int age, AtomicBoolean running) throws WebCenterRemoteException {
		// Set false once setup succeeds. Set true by either catch, so the finally block rolls back
		// only after a failure.
		boolean doRollback;

		try {
			_setupUtil.setupWebCenterContext();
			doRollback = false;
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		try {
			// All five cleanups share one sub-transaction. Each later step runs only while running
			// is still true, and the commit still happens after an early stop, keeping the work
			// already done.
			SubTransaction t = SubTransaction.getSubTransaction(_setupUtil.getWebCenterContext().getConnection());
			try {
				ApprovalStatusListDB.cleanup(_setupUtil.getWebCenterContext(), age, running);
				if (running.get())
					ApprovalTypeListDB.cleanup(_setupUtil.getWebCenterContext(), age, running);
				if (running.get()) {
					DocVersionApprovalInfoMgr.cleanup(_setupUtil.getWebCenterContext(), age, running);
				}
				if (running.get()) {
					ComplexApprovalMgr.cleanup(_setupUtil.getWebCenterContext(), age, running);
				}
				if (running.get()) {
					AnnotationMgrDB.cleanup(_setupUtil.getWebCenterContext(), age, running);
				}
				t.commit();
			} catch (IllegalArgumentException ex) {
				// Any failure in the cleanup steps rolls back all of them, and the close still
				// runs.
				doRollback = true;
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
			} catch (Exception ex) {
				doRollback = true;
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			} finally {
				if (doRollback) {
					try {
						t.rollback();
					} catch (Exception ex2) {
						_logger.log(Level.SEVERE, "ApprovalBean:cleanup", ex2);
					}
				}
				t.close();
			}
		} catch (SQLException e) {
			// Only getSubTransaction or close can raise an SQLException here, because the body's
			// own catch blocks cover it. It is logged and the method returns normally.
			_logger.log(Level.SEVERE, "ApprovalBean:cleanup", e);
			return;
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * get doc version approval info.
	 * 
	 */
	public Vector getDocVersionsApprovalInfo(String userIdentity, String projectID, String docID, Vector filterList) throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		Vector versionList = new Vector(10, 5);
		DocVersionApprovalInfoMgr apprDB = new DocVersionApprovalInfoMgr();
		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		try {
			AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
			_setupUtil.validateDocView(aco.getUserId(), docID);
			if (projectID != null && projectID.length() > 0)
				_setupUtil.validateProject(userIdentity, projectID, (short) 1);

		} catch (WebCenterRemoteException ex) {
			_setupUtil.releaseConnections();
			throw ex;
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		try {
			versionList = apprDB.getDocVersionsApprovalInfo(_setupUtil.getWebCenterContext(), projectID, docID, filterList);
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
		return versionList;
	}

	/**
	 * get approval comments.
	 * 
	 */
	public Vector loadDocVersionsApprovalHistory(String userIdentity, String projectID, String docID, String docVersionID) throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		if (null == projectID || 0 == projectID.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid project id parameter");
		if (null == docID || 0 == docID.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid project id parameter");
		Vector commentList = new Vector(10, 5);
		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		try {
			AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
			_setupUtil.validateDocView(aco.getUserId(), docID);
			_setupUtil.validateProject(userIdentity, projectID, (short) 1);
			if (docVersionID != null)
				_setupUtil.validateDocVersionCombined(userIdentity, docVersionID, (short) 1);
		} catch (WebCenterRemoteException ex) {
			_setupUtil.releaseConnections();
			throw ex;
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		try {
			PageListUserApprovalDB pageListUserApprovalDB = new PageListUserApprovalDB();
			commentList = pageListUserApprovalDB.loadApprovalStatuses(_setupUtil.getWebCenterContext(), docVersionID, null, -1, true);
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
		return commentList;
	}

	/**
	 * loads all the annotations for a doc version.
	 * 
	 */
	public Vector<DocVersionAnnotationView> findDocVersionAnnotations(String userIdentity, String projectId, String docVersionId) throws WebCenterRemoteException {
		// -1 is the page index the four-argument form receives for the all-pages case.
		int pageIndex = -1;
		return findDocVersionAnnotations(userIdentity, projectId, docVersionId, pageIndex);
	}

	/**
	 * loads all the annotations for a doc version.
	 * 
	 */
	public Vector<DocVersionAnnotationView> findDocVersionAnnotations(String userIdentity, String projectId, String docVersionId, int pageIndex) throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		if (null == docVersionId || 0 == docVersionId.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid docVersion id parameter");

		Vector<DocVersionAnnotationView> annotationList = new Vector<DocVersionAnnotationView>();
		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		try {
			_setupUtil.validateDocVersionCombined(userIdentity, docVersionId, (short) 1);
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		try {
			AnnotationMgrDB annotationMgrDB = new AnnotationMgrDB();
			annotationList = annotationMgrDB.loadDocVersionsAnnotationHistory(_setupUtil.getWebCenterContext(), projectId, docVersionId, pageIndex);
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
		if (annotationList != null && annotationList.size() > 0)
			return annotationList;
		return null;
	}

	/**
	 * save an annotation
	 * 
	 */
	public Annotation saveAnnotation(String userIdentity, String docVerID, String projectID, Annotation annotationObject) throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length())
			throw new InvalidRemoteParameterException("Invalid user Identity parameter");

		// The identity is resolved before the parameter check because the annotator's user ID
		// comes from it. A delegate ID is kept alongside on the annotation.
		Operator operator = new Operator(AccessControlMgr.getInstance().authenticate(userIdentity));
		String annotatorUserID = operator.getUserID();
		String delegateUserID = operator.getDelegateID();

		// Every ID and the annotation must be present, and the text must be non-empty, before any
		// context is set up.
		if (null == annotatorUserID || 0 == annotatorUserID.length() || null == docVerID || 0 == docVerID.length() || null == projectID || 0 == projectID.length() || annotationObject == null)
			throw new InvalidRemoteParameterException("Invalid userID, DocVerID, Project ID, annotation Identity parameter");

		if (annotationObject.getAnnotationText() == null || annotationObject.getAnnotationText().length() == 0)
			throw new InvalidRemoteParameterException("Annotation text is not specified.");

		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		try {
			_setupUtil.validateDocVersionCombined(userIdentity, docVerID, (short) 1);
			_setupUtil.validateProject(userIdentity, projectID, (short) 1);
		} catch (WebCenterRemoteException ex) {
			_setupUtil.releaseConnections();
			throw ex;
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		try {
			boolean doRollback = false;
			SubTransaction t = SubTransaction.getSubTransaction(_setupUtil.getWebCenterContext().getConnection());
			try {
				String id = "";

				// Only a new annotation gets a generated ID. A loaded one keeps its own ID and is
				// updated below.
				if (!annotationObject.isLoaded()) {
					id = _setupUtil.getWebCenterContext().getIdGenerator().getDocVersionAnnotationID(_setupUtil.getWebCenterContext().getSiteID());
				}

				// page list documents keep their annotations per page
				DocVersionDB docVersionDB = new DocVersionDB();
				DocVersion docVersion = new DocVersion();
				docVersionDB.load(_setupUtil.getWebCenterContext(), docVerID, docVersion);
				// For this doc type, annotations are tracked per page. The page's flag comes from
				// whether an xfdf file exists in the page's viewer folder, not from the annotation
				// being saved.
				if (docVersion.getDocTypeID().equalsIgnoreCase("00001_0000000014")) {
					int pageIndex = annotationObject.getPageIndex();
					// Page folders are numbered from 1, so page index 0 is looked up in folder "1"
					// under the version's folder.
					String viewDir = _setupUtil.getWebCenterContext().getViewerDataLocation(docVerID) + "\\" + docVerID + "\\" + (pageIndex + 1);
					String xFDFFile = FileUtils.locateFileWithExtension(viewDir, "xfdf", true);
					boolean annotationExists = false;

					if (xFDFFile != null && xFDFFile.length() != 0) {
						annotationExists = true;
					}

					PageListPagePropertiesDB pageListPagePropertiesDB = new PageListPagePropertiesDB();
					PageListPageProperties pageListPageProperties = pageListPagePropertiesDB.loadByDocVersionIDandPageNr(_setupUtil.getWebCenterContext(), docVerID, pageIndex);
					pageListPageProperties.setHasAnnotation(annotationExists == true ? 1 : 0);

					pageListPagePropertiesDB.update(_setupUtil.getWebCenterContext(), pageListPageProperties);

					// When this page has no file, the document-level flag still holds if any other
					// page is flagged. Saving on page 0 with page 2 flagged gives 1.
					if (!annotationExists) {
						Vector<PageListPageDocVersionView> pages = PageListUtils.buildPageList(_setupUtil.getWebCenterContext(), docVersion.getDocumentID(), false);

						for (int i = 0; i < pages.size(); i++) {
							if (i != pageIndex) {
								PageListPageDocVersionView tmpPage = pages.get(i);
								if (tmpPage.getPageListPageProperties().getHasAnnotation() == 1) {
									annotationExists = true;
									break;
								}
							}
						}
					}
					// The task flag is written on the task of the document's latest version, which
					// may differ from the annotated version.
					DocumentDB documentDB = new DocumentDB();
					DocVersion highestVersion = new DocVersion();
					documentDB.loadLatestVersion(_setupUtil.getWebCenterContext(), docVersion.getDocumentID(), highestVersion);

					DocTaskMgrDB docTaskMgrDB = new DocTaskMgrDB();
					DocTask docTask = docTaskMgrDB.findByDocVersionID(_setupUtil.getWebCenterContext(), highestVersion.getObjectID());
					if (docTask != null) {
						docTask.setAnnotation(annotationExists ? 1 : 0);
						DocTaskDB docTaskDB = new DocTaskDB();
						docTaskDB.update(_setupUtil.getWebCenterContext(), docTask);
					}
				} else {
					// Other documents check a single xfdf file in the version's folder and update
					// the task record through AnnotationWriterTMBean.
					String viewDir = _setupUtil.getWebCenterContext().getViewerDataLocation(docVerID) + "\\" + docVerID;
					String xFDFFile = FileUtils.locateFileWithExtension(viewDir, "xfdf", true);
					boolean annotationExists = false;

					if (StringUtils.checkForValue(xFDFFile)) {
						annotationExists = true;
					}

					AnnotationWriterTMBean.updateTaskRecord(docVerID, annotationExists);
				}

				// The flag updates are committed before the annotation row is written. A failure
				// while writing the row rolls back only what follows this commit.
				t.commit();
				// update the annotation table
				AnnotationDB annotationDB = new AnnotationDB();
				annotationObject.setDocVerID(docVerID);
				annotationObject.setProjectID(projectID);
				annotationObject.setUserID(annotatorUserID);
				annotationObject.setDelegateID(delegateUserID);
				if (annotationObject.isLoaded()) {
					annotationDB.update(_setupUtil.getWebCenterContext(), annotationObject);
				} else {
					annotationDB.insert(_setupUtil.getWebCenterContext(), id, annotationObject);
				}
				// Marks the annotation as saved, and it is returned to the caller with its
				// version, project, user and delegate fields filled in.
				annotationObject.successfulUpdate();
				t.commit();
			} catch (IllegalArgumentException ex) {
				doRollback = true;
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
			} catch (SQLException ex) {
				doRollback = true;
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			} catch (Exception ex) {
				doRollback = true;
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			} finally {
				if (doRollback) {
					try {
						t.rollback();
					} catch (Exception ex2) {
						_logger.log(Level.SEVERE, "ApprovalBean:saveAnnotation", ex2);
					}
				}
				// Connections are released here on success and failure alike. The outer catch only
				// sees an SQLException from getSubTransaction.
				_setupUtil.releaseConnections();
			}
			return annotationObject;
		} catch (SQLException e) {
			_logger.log(Level.SEVERE, "ApprovalBean:saveAnnotation", e);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		}
	}

	/**
	 * delete an annotation
	 * 
	 */
	public void removeUserAnnotations(String userIdentity, String projectId, String docVersionId, String userId, Vector<String> annotationIDList) throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length())
			throw new InvalidRemoteParameterException("Invalid user Identity parameter");
		if (null == docVersionId || 0 == docVersionId.length())
			throw new InvalidRemoteParameterException("Invalid Document Id parameter");
		if (null == projectId || 0 == projectId.length())
			throw new InvalidRemoteParameterException("Invalid Project Id parameter");
		if (null == userId || 0 == userId.length())
			throw new InvalidRemoteParameterException("Invalid User Id parameter");

		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		try {
			_setupUtil.validateDocVersionCombined(userIdentity, docVersionId, (short) 1);
			_setupUtil.validateProject(userIdentity, projectId, (short) 1);
		} catch (WebCenterRemoteException ex) {
			_setupUtil.releaseConnections();
			throw ex;
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		try {
			boolean doRollback = false;
			SubTransaction t = SubTransaction.getSubTransaction(_setupUtil.getWebCenterContext().getConnection());
			try {
				AnnotationDB annotationDB = new AnnotationDB();

				// remove this user's annotations
				if (annotationIDList != null && annotationIDList.size() > 0) {
					// delete particular comments
					for (int i = 0; i < annotationIDList.size(); i++) {
						String ID = annotationIDList.get(i);
						annotationDB.markAsDeleted(_setupUtil.getWebCenterContext(), ID);
					}
				} else {
					// delete all comments by one user
					annotationDB.markAsDeletedByUser(_setupUtil.getWebCenterContext(), docVersionId, projectId, userId);
				}

				t.commit();
			} catch (IllegalArgumentException ex) {
				doRollback = true;
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
			} catch (SQLException ex) {
				doRollback = true;
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			} catch (Exception ex) {
				doRollback = true;
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			} finally {
				if (doRollback) {
					try {
						t.rollback();
					} catch (Exception ex2) {
						_logger.log(Level.SEVERE, "ApprovalBean:saveAnnotation", ex2);
					}
				}
				t.close();
			}
		} catch (Exception e) {
			// Every failure, access errors from inside included, reaches the caller as
			// UNKNOWNSQLEXCEPTION_TAG after being logged.
			_logger.log(Level.SEVERE, "ApprovalBean:removeAnnotations", e);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * get all annotations in a document.
	 * 
	 */
	public Vector<DocVersionAnnotationView> findDocAnnotations(String userIdentity, String projectId, String docId) throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		if (null == projectId || 0 == projectId.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid project id parameter");
		if (null == docId || 0 == docId.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid doc id parameter");

		Vector<DocVersionAnnotationView> annotationList = new Vector<DocVersionAnnotationView>();
		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		try {
			AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
			_setupUtil.validateDocView(aco.getUserId(), docId);
			_setupUtil.validateProject(userIdentity, projectId, (short) 1);
		} catch (WebCenterRemoteException ex) {
			_setupUtil.releaseConnections();
			throw ex;
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		try {
			_setupUtil.validateDocCombined(userIdentity, docId, (short) 1);
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		try {
			AnnotationMgrDB annotationMgrDB = new AnnotationMgrDB();
			annotationList = annotationMgrDB.loadDocAnnotationHistory(_setupUtil.getWebCenterContext(), projectId, docId);
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
		if (annotationList != null && annotationList.size() > 0)
			return annotationList;
		return null;
	}

	/**
	 * load the ToDo hierarchical list for a specific doc version
	 * 
	 * @param userIdentity
	 * @param projectId
	 * @param docVersionID
	 * @return the ToDo list, or null when it is empty
	 * @throws WebCenterRemoteException
	 */
	public List<UserToDo> loadToDoByProjectDocVersion(String userIdentity, String projectId, String docVersionID) throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		// Only null is refused for the version ID. projectId is optional and checked only when
		// given.
		if (null == docVersionID)
			throw new InvalidRemoteParameterException("Invalid Document version parameter");
		UserToDoMgrDB todoMgrDB = new UserToDoMgrDB();
		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		try {
			_setupUtil.validateDocVersionCombined(userIdentity, docVersionID, (short) 1);
			if (projectId != null)
				_setupUtil.validateProject(userIdentity, projectId, (short) 1);
		} catch (WebCenterRemoteException ex) {
			_setupUtil.releaseConnections();
			throw ex;
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		try {
			// The ordered loader returns the hierarchy as a list. An empty or null list is turned
			// into null so callers test one case.
			List<UserToDo> userToDoList =  todoMgrDB.loadOrderedToDoByProjectDocVersion(_setupUtil.getWebCenterContext(), projectId, docVersionID, null, false);
			if(!CollectionUtils.checkForValue(userToDoList)) {
				userToDoList = null;
			}
			return userToDoList;
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * load the ToDo list for a project
	 * 
	 */

	public Vector<UserToDo> loadToDoListByProject(String userIdentity, String projectID, Vector filterList) throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		if (null == projectID || 0 == projectID.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid ApprovalUserID id parameter");

		Vector<UserToDo> docVersionList = new Vector<UserToDo>();
		UserToDoMgrDB todoMgrDB = new UserToDoMgrDB();
		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		try {
			_setupUtil.validateProject(userIdentity, projectID, (short) 1);
		} catch (WebCenterRemoteException ex) {
			_setupUtil.releaseConnections();
			throw ex;
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		try {
			todoMgrDB.loadProjectToDoList(_setupUtil.getWebCenterContext(), projectID, docVersionList, filterList);
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
		if (docVersionList != null && docVersionList.size() > 0)
			return docVersionList;
		return null;
	}

	/**
	 * load the ToDo list of an approver within a project.
	 * 
	 */
	public Vector<UserToDo> loadToDoListByProjectAndApprover(String userIdentity, String projectID, String userID, String groupID) throws WebCenterRemoteException {
		UserIdUtils.userIdCheck(userIdentity);
		if (null == projectID || 0 == projectID.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid ApprovalUserID id parameter");

		Vector<UserToDo> todoList = new Vector<UserToDo>();
		UserToDoMgrDB todoMgrDB = new UserToDoMgrDB();
		try {
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProject(userIdentity, projectID, (short) 1);
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		} catch (WebCenterRemoteException ex) {
			_setupUtil.releaseConnections();
			throw ex;
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		try {
			todoMgrDB.loadProjectApproverToDoList(_setupUtil.getWebCenterContext(), projectID, todoList, userID, groupID);
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
		if (todoList != null && todoList.size() > 0)
			return todoList;
		return null;
	}

	/**
	 * load ongoing doc version list for user.
	 * 
	 */
	
	public Vector<DocVersionView> loadOngoingDocListByUser(String userIdentity, String userID, Vector filterList) throws WebCenterRemoteException {
		UserIdUtils.userIdCheck(userIdentity);
		if (null == userID || 0 == userID.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid ApprovalUserID id parameter");
		Vector<DocVersionView> docVersionList = new Vector<DocVersionView>();
		UserToDoMgrDB todoMgrDB = new UserToDoMgrDB();
		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		try {
			todoMgrDB.loadOngoingDocListByUser(_setupUtil.getWebCenterContext(), userID, docVersionList, filterList);
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);

		} finally {
			_setupUtil.releaseConnections();
		}
		if (docVersionList != null && docVersionList.size() > 0)
			return docVersionList;
		return null;
	}

	@Override
	public Vector<DocVersionView> loadOngoingDocListByUser(String userIdentity, String userID, String projectID) throws WebCenterRemoteException {
		UserIdUtils.userIdCheck(userIdentity);
		// Here userID must have ID format, not just a value. The context is handled by
		// EjbSetup.withContext instead of _setupUtil.
		if (!IdGenerator.isIDFormat(userID))
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid ApprovalUserID id parameter");
		Vector<DocVersionView> docVersionList = new Vector<DocVersionView>();
		EjbSetup.withContext(ctx -> new UserToDoMgrDB().loadOngoingDocListByUser(ctx, userID, docVersionList, projectID));
		return docVersionList.isEmpty() ? null : docVersionList;
	}

	@Override
	public boolean existsOngoingDocListByProjectFolder(String userIdentity, String projectID, String folderID, String userID, String groupID)
			throws WebCenterRemoteException {
		UserIdUtils.userIdCheck(userIdentity);
		// Returns the loader's answer directly, without any project validation.
		return EjbSetup.withContext(ctx -> new UserToDoMgrDB().existsOngoingDocListByProjectFolder(ctx, projectID, folderID, userID, groupID));
	}

	@Override
	public ElectronicSignatureSettings getSignatureSettings(String userIdentity) throws WebCenterRemoteException {
		// Signature settings come from the login service bean found at call time.
		return LocalBeanFinder.find(LoginServiceBean.class).getApprovalSignatureSettings(userIdentity);
	}

	/**
	 * load user to do list through group.
	 * 
	 */
	public Vector<UserToDo> loadToDoListByGroup(String userIdentity, String userId, String groupID, Vector filterList) throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		if (null == groupID)
			throw new InvalidRemoteParameterException("Invalid group id parameter");

		Vector<UserToDo> todoList = new Vector<UserToDo>(10, 5);
		UserToDoMgrDB todoMgrDB = new UserToDoMgrDB();
		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		try {
			_setupUtil.isProjectMgr(userIdentity);
		} catch (WebCenterRemoteException ex) {
			_setupUtil.releaseConnections();
			throw ex;
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		try {
			Vector<UserToDoView> list = new Vector<UserToDoView>();
			todoMgrDB.loadUserToDoListThroughGroup(_setupUtil.getWebCenterContext(), userId, groupID, null, list);
			for (UserToDoView view : list)
				todoList.add(view.getTodo());
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
		if (todoList != null && todoList.size() > 0)
			return todoList;
		return null;
	}

	/**
	 * Returns the to-do views of a user within a group. Both IDs must be non-empty, no project or
	 * role check is made, and an empty result comes back as null.
	 */
	public Vector<UserToDoView> loadUserInGroupToDoListView(String userIdentity, String userID, String groupID) throws WebCenterRemoteException {
		UserIdUtils.userIdCheck(userIdentity);

		if (null == groupID || groupID.length() == 0) {
			throw new InvalidRemoteParameterException("Invalid group id parameter");
		}

		if (null == userID || userID.length() == 0) {
			throw new InvalidRemoteParameterException("Invalid user id parameter");
		}

		Vector<UserToDoView> todoList = new Vector<UserToDoView>(10, 5);
		UserToDoMgrDB todoMgrDB = new UserToDoMgrDB();
		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		try {
			todoMgrDB.loadUserInGroupToDoListView(_setupUtil.getWebCenterContext(), userID, groupID, todoList);
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
		if (todoList != null && todoList.size() > 0)
			return todoList;
		return null;
	}

	/**
	 * load ongoing doc version list for a user in a project folder.
	 * 
	 */
	
	public Vector<UserToDo> loadOngoingDocListByProjectFolder(String userIdentity, String projectID, String folderID, String userID, Vector filterList) throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		if (null == userID || 0 == userID.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid ApprovalUserID id parameter");
		Vector<UserToDo> docList = new Vector<UserToDo>();
		UserToDoMgrDB todoMgrDB = new UserToDoMgrDB();
		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		try {
			_setupUtil.validateProject(userIdentity, projectID, (short) 1);
		} catch (WebCenterRemoteException ex) {
			_setupUtil.releaseConnections();
			throw ex;
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		try {
			todoMgrDB.loadOngoingDocListByProjectFolder(_setupUtil.getWebCenterContext(), projectID, folderID, userID, docList, filterList);
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
		if (docList != null && docList.size() > 0)
			return docList;
		return null;
	}

	/**
	 * Group form of the folder query. It also serves as the target of the member variant below.
	 */
	public Vector<UserToDo> loadOngoingDocListByProjectFolderGroup(String userIdentity, String projectID, String folderID, String groupID, Vector filterList) throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		if (null == groupID || 0 == groupID.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid ApprovalUserID id parameter");
		Vector<UserToDo> docList = new Vector<UserToDo>();
		UserToDoMgrDB todoMgrDB = new UserToDoMgrDB();
		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		try {
			_setupUtil.validateProject(userIdentity, projectID, (short) 1);
		} catch (WebCenterRemoteException ex) {
			_setupUtil.releaseConnections();
			throw ex;
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		try {
			todoMgrDB.loadOngoingDocListByProjectFolderGroup(_setupUtil.getWebCenterContext(), projectID, folderID, groupID, docList, filterList);
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
		if (docList != null && docList.size() > 0)
			return docList;
		return null;
	}

	/**
	 * load ongoing doc version list for the group of a project group member.
	 * 
	 */
	public Vector<UserToDo> loadOngoingDocListByProjectFolderGroupForMember(String userIdentity, String projectID, String folderID, String memberID, Vector filterList) throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		if (null == memberID || 0 == memberID.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid ApprovalMemberID id parameter");
		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		try {
			_setupUtil.validateProject(userIdentity, projectID, (short) 1);
		} catch (WebCenterRemoteException ex) {
			_setupUtil.releaseConnections();
			throw ex;
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		try {
			ProjectGroupMemberDB gdb = new ProjectGroupMemberDB();
			ProjectGroupMember gm = new ProjectGroupMember();
			gdb.load(_setupUtil.getWebCenterContext(), memberID, gm);
			return loadOngoingDocListByProjectFolderGroup(userIdentity, projectID, folderID, gm.getGroupMemberID(), filterList);
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * Lists ongoing documents in a project folder where the group acts as approver. Empty results
	 * come back as null.
	 */
	public Vector<UserToDo> loadOngoingDocListByProjectFolderGroupApprover(String userIdentity, String projectID, String folderID, String groupID, Vector filterList) throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		if (null == groupID || 0 == groupID.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid ApprovalUserID id parameter");
		Vector<UserToDo> docList = new Vector<UserToDo>();
		UserToDoMgrDB todoMgrDB = new UserToDoMgrDB();
		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		try {
			_setupUtil.validateProject(userIdentity, projectID, (short) 1);
		} catch (WebCenterRemoteException ex) {
			_setupUtil.releaseConnections();
			throw ex;
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		try {
			todoMgrDB.loadOngoingDocListByProjectFolderGroupApprover(_setupUtil.getWebCenterContext(), projectID, folderID, groupID, docList, filterList);
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
		if (docList != null && docList.size() > 0)
			return docList;
		return null;
	}

	/**
	 * Finds the first entry in the caller's own to-do list that matches the document and project,
	 * and returns its loaded version with it. A project ID in ID format filters the list at load
	 * time. Otherwise projectName, when given, must equal the entry's project name. docID in ID
	 * format matches by ID, else documentName matches by name. No match throws
	 * INVALIDPARAMETER_TAG.
	 */
	@Override
	public Pair<DocVersion, UserToDoView> getDocumentToApproverByDocumentProject(String userIdentity, String docID, String documentName,
			String projectID, String projectName) throws WebCenterRemoteException {
		AccessControlObject aco = EjbSetup.getAccessControlObject(userIdentity);
		if (aco == null) {
			throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "You do not have permission to perform this action.");
		}
		boolean byProjectID = IdGenerator.isIDFormat(projectID);
		Vector<UserToDoView> todos = loadUserToDoList(userIdentity, aco.getUserId(), byProjectID ? projectID : null, null);
		// A null to-do list is replaced by an empty one, so the lookup ends in the not-found
		// exception.
		for (UserToDoView todo : todos == null ? new Vector<UserToDoView>() : todos) {
			boolean inProject = byProjectID || !StringUtils.checkForValue(projectName) || projectName.equals(todo.getProjectName());
			boolean isDocument = IdGenerator.isIDFormat(docID) ? docID.equals(todo.getDocID()) : todo.getDocName().equals(documentName);
			if (inProject && isDocument) {
				try {
					_setupUtil.setupWebCenterContext();
					DocVersion docVersion = new DocVersion();
					new DocVersionDB().load(_setupUtil.getWebCenterContext(), todo.getDocVersionID(), docVersion);
					return new Pair<DocVersion, UserToDoView>(docVersion, todo);
				} catch (SQLException ex) {
					throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
				} finally {
					_setupUtil.releaseConnections();
				}
			}
		}
		throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "The user has no document of this name or ID to approve in the project.");
	}

	public Vector<UserToDoView> loadUserToDoList(String userIdentity, String userID, String projectID) {
		return loadUserToDoList(userIdentity, userID, projectID, null);
	}
	
	/**
	 * Loads the personal to-do list of userID, optionally for one project and one version. Reading
	 * another user's list requires administrator rights; the ID comparison ignores case.
	 */
	public Vector<UserToDoView> loadUserToDoList(String userIdentity, String userID, String projectID, String docVersionID) throws WebCenterRemoteException {
		if (!StringUtils.checkForValue(userIdentity)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		if (!StringUtils.checkForValue(userID)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User ID parameter");
		}
		Vector<UserToDoView> userToDoViewList = new Vector<UserToDoView>();
		UserToDoMgrDB utdMgrDB = new UserToDoMgrDB();

		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		try {
			AccessControlObject aco = EjbSetup.getAccessControlObject(userIdentity);
			if (aco == null) {
				throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "You do not have permission to perform this action.");
			}
			if (!userID.equalsIgnoreCase(aco.getUserId())){
				EjbSetup.validateAdministrator(userIdentity);
			}
		} catch (WebCenterRemoteException ex) {
			_setupUtil.releaseConnections();
			throw ex;
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		try {
			// Passes false for the personal-only flag, so items that are not personal-only are
			// included. -1 is passed as the final argument.
			utdMgrDB.loadUserToDoListPersonal(_setupUtil.getWebCenterContext(), userID, projectID, userToDoViewList, false, docVersionID, -1);
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
		if (!VectorUtils.isEmptyOrNull(userToDoViewList)) {
			return userToDoViewList;
		}
		return null;
	}
	
	/**
	 * load user to-do list with only personal items.
	 * 
	 */
	public Vector<UserToDoView> loadUserToDoListPersonal(String userIdentity, String userID, String projectID) throws WebCenterRemoteException {
		if (!StringUtils.checkForValue(userIdentity)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		if (!StringUtils.checkForValue(userID)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User ID parameter");
		}
		Vector<UserToDoView> userToDoViewList = new Vector<UserToDoView>();
		UserToDoMgrDB utdMgrDB = new UserToDoMgrDB();
		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		try {
			_setupUtil.isProjectMgr(userIdentity);
		} catch (WebCenterRemoteException ex) {
			_setupUtil.releaseConnections();
			throw ex;
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		try {
			utdMgrDB.loadUserToDoListPersonal(_setupUtil.getWebCenterContext(), userID, projectID, userToDoViewList, true, null, -1);
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
		if (!VectorUtils.isEmptyOrNull(userToDoViewList)) {
			return userToDoViewList;
		}
		return null;
	}
	
	/**
	 * load the to-do list of a user on behalf of a group.
	 * 
	 */
	public Vector<UserToDoView> loadUserToDoListOnBehalfOfGroup(String userIdentity, String userID, String projectID, String groupID) throws WebCenterRemoteException {
		if (!StringUtils.checkForValue(userIdentity)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		if (!StringUtils.checkForValue(userID)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User ID parameter");
		}
		if (!StringUtils.checkForValue(groupID)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Group ID parameter");
		}
		Vector<UserToDoView> userToDoViewList = new Vector<UserToDoView>();
		UserToDoMgrDB utdMgrDB = new UserToDoMgrDB();
		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		try {
			EjbSetup.validateAdministrator(userIdentity);
		} catch (WebCenterRemoteException ex) {
			_setupUtil.releaseConnections();
			throw ex;
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		try {
			utdMgrDB.loadUserToDoListThroughGroup(_setupUtil.getWebCenterContext(), userID, groupID, null, userToDoViewList);
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
		if (!VectorUtils.isEmptyOrNull(userToDoViewList)) {
			return userToDoViewList;
		}
		return null;
	}

	/**
	 * Administrator-only list of non-deleted projects whose approval rules name the user or group.
	 * Rules without a project ID are passed over.
	 */
	public Vector<Project> loadProjectsByApproverID(String userIdentity, String approverID, boolean isApproverGroup) throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		if (null == approverID || 0 == approverID.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Approver ID parameter");
		Vector<Project> projList = new Vector<Project>();

		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		try {
			EjbSetup.validateAdministrator(userIdentity);
		} catch (WebCenterRemoteException ex) {
			_setupUtil.releaseConnections();
			throw ex;
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		try {
			ComplexApprovalRuleDB complexApprovalRuleDB = new ComplexApprovalRuleDB();
			String userID = null;
			String groupID = null;
			// The approver ID fills exactly one of the two lookup IDs, and the other stays null.
			if (isApproverGroup)
				groupID = approverID;
			else
				userID = approverID;
			Vector<ComplexApprovalRule> appRules = complexApprovalRuleDB.findByApproverID(_setupUtil.getWebCenterContext(), userID, groupID, true);
			if (appRules == null || appRules.size() == 0)
				return null;
			// Each project is loaded at most once. Rules naming P1, P2, P1 load P1 and P2, and a
			// deleted project is also remembered so it is not loaded again.
			Hashtable<String, String> loadedProjects = new Hashtable<String, String>();
			for (int i = 0; i < appRules.size(); i++) {
				ComplexApprovalRule cAppRule = appRules.elementAt(i);
				String projectID = cAppRule.projectID();
				if (projectID != null && !loadedProjects.containsKey(projectID)) {
					ProjectDB projectDB = new ProjectDB();
					Project project = new Project();
					projectDB.load(_setupUtil.getWebCenterContext(), projectID, project);
					if (!project.isDeleted())
						projList.add(project);
					loadedProjects.put(projectID, projectID);
				}
			}
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
		if (!VectorUtils.isEmptyOrNull(projList)) {
			return projList;
		}
		return null;
	}

	
	/**
	 * Administrator-only list of versions whose rules name the approver. Rules without a version
	 * ID are passed over. maxItems, when positive, clips the ID list before the views are loaded,
	 * so fewer views than maxItems may come back.
	 */
	public Vector<DocVersionView> loadDocumentsByApproverID(String userIdentity, String approverID, boolean isApproverGroup, int maxItems) throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length()) {
			throw new WebCenterRemoteException(LoginErrorTags.INVALID_IDENTITY);
		}
		if (null == approverID || 0 == approverID.length()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid approverID parameter");
		}
		Vector<DocVersionView> docVersionViewList = new Vector<DocVersionView>();

		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
		try {
			EjbSetup.validateAdministrator(userIdentity);
		} catch (WebCenterRemoteException ex) {
			_setupUtil.releaseConnections();
			throw ex;
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		try {
			ComplexApprovalRuleDB complexApprovalRuleDB = new ComplexApprovalRuleDB();
			String userID = null;
			String groupID = null;
			if (isApproverGroup)
				groupID = approverID;
			else
				userID = approverID;
			// false selects a different rule set from the true used by the project lookups.
			Vector<ComplexApprovalRule> appRules = complexApprovalRuleDB.findByApproverID(_setupUtil.getWebCenterContext(), userID, groupID, false);
			if (VectorUtils.isEmptyOrNull(appRules)) {
				return null;
			}

			// list of docversion rule IDs that belong to the approver
			Vector<String> docVersionTempList = new Vector<String>();
			for (ComplexApprovalRule curComplexAppRule : appRules) {
				String docVersionID = curComplexAppRule.docVersionID();
				if (StringUtils.checkForValue(docVersionID)) {
					docVersionTempList.add(docVersionID);
				}
			}

			if (maxItems > 0) {
				VectorUtils.clipVector(docVersionTempList, maxItems);
			}
			if (!VectorUtils.isEmptyOrNull(docVersionTempList)) {
				DocVersionMgrDB docVersionMgrDB = new DocVersionMgrDB();
				docVersionMgrDB.loadDocVersionViewWithProjectListByIDs(_setupUtil.getWebCenterContext(), docVersionTempList, docVersionViewList);
			}
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}

		if (!VectorUtils.isEmptyOrNull(docVersionViewList)) {
			return docVersionViewList;
		}

		return null;
	}

	/**
	 * Project-scoped form of loadDocumentsByApproverID, with the same clipping and null-on-empty
	 * result.
	 */
	public Vector<DocVersionView> loadDocumentsByApproverIDProjectID(String userIdentity, String projectID, String approverID, boolean isApproverGroup, int maxItems)
			throws WebCenterRemoteException {
		if (!StringUtils.checkForValue(userIdentity)) {
			throw new WebCenterRemoteException(LoginErrorTags.INVALID_IDENTITY);
		}
		if (!StringUtils.checkForValue(projectID)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid project ID parameter");
		}
		if (!StringUtils.checkForValue(approverID)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid approverID parameter");
		}
		Vector<DocVersionView> docVersionViewList = new Vector<DocVersionView>();

		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
		try {
			EjbSetup.validateAdministrator(userIdentity);
		} catch (WebCenterRemoteException ex) {
			_setupUtil.releaseConnections();
			throw ex;
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		try {
			ComplexApprovalRuleDB complexApprovalRuleDB = new ComplexApprovalRuleDB();
			String userID = null;
			String groupID = null;
			if (isApproverGroup) {
				groupID = approverID;
			} else {
				userID = approverID;
			}
			Vector<ComplexApprovalRule> appRules = complexApprovalRuleDB.findByApproverIDProjectID(_setupUtil.getWebCenterContext(), projectID, userID, groupID, false);

			if (VectorUtils.isEmptyOrNull(appRules)) {
				return null;
			}

			// list of docversion rule IDs that belong to the approver
			Vector<String> docVersionTempList = new Vector<String>();
			for (ComplexApprovalRule curComplexAppRule : appRules) {
				String docVersionID = curComplexAppRule.docVersionID();
				if (StringUtils.checkForValue(docVersionID)) {
					docVersionTempList.add(docVersionID);
				}
			}

			if (maxItems > 0) {
				VectorUtils.clipVector(docVersionTempList, maxItems);
			}
			if (!VectorUtils.isEmptyOrNull(docVersionTempList)) {
				DocVersionMgrDB docVersionMgrDB = new DocVersionMgrDB();
				docVersionMgrDB.loadDocVersionViewWithProjectListByIDs(_setupUtil.getWebCenterContext(), docVersionTempList, docVersionViewList);
			}
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}

		if (!VectorUtils.isEmptyOrNull(docVersionViewList)) {
			return docVersionViewList;
		}

		return null;
	}

	/**
	 * Administrator-only list of distinct project IDs from the approver's rules, kept in the order
	 * first seen.
	 */
	public Vector<String> loadProjectIDsByApproverID(String userIdentity, String approverID, boolean isApproverGroup) throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		if (null == approverID || 0 == approverID.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Approver ID parameter");
		Vector<String> projectIDs = new Vector<String>();

		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		try {
			EjbSetup.validateAdministrator(userIdentity);
		} catch (WebCenterRemoteException ex) {
			_setupUtil.releaseConnections();
			throw ex;
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		try {
			ComplexApprovalRuleDB complexApprovalRuleDB = new ComplexApprovalRuleDB();
			String userID = null;
			String groupID = null;
			if (isApproverGroup)
				groupID = approverID;
			else
				userID = approverID;
			Vector<ComplexApprovalRule> appRules = complexApprovalRuleDB.findByApproverID(_setupUtil.getWebCenterContext(), userID, groupID, true);
			if (appRules == null || appRules.size() == 0)
				return null;
			Hashtable<String, String> loadedProjects = new Hashtable<String, String>();
			for (int i = 0; i < appRules.size(); i++) {
				ComplexApprovalRule cAppRule = appRules.elementAt(i);
				String projectID = cAppRule.projectID();
				if (!loadedProjects.containsKey(projectID)) {
					projectIDs.add(projectID);
					loadedProjects.put(projectID, projectID);
				}
			}

		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
		if (!VectorUtils.isEmptyOrNull(projectIDs))
			return projectIDs;
		return null;
	}

	/**
	 * Administrator-only removal of a user or group approver from version and document rules.
	 * appType is 1 for a group and 0 for a user. Each rule is saved right after the approver is
	 * removed, and no SubTransaction is opened here.
	 */
	public void removeDocumentApproverFromDocs(String userIdentity, String approverID, boolean isApproverGroup, Vector<DocVersionView> docVersionList) throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		if (null == approverID || 0 == approverID.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Approver ID parameter");
		if (VectorUtils.isEmptyOrNull(docVersionList))
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "The required list of documents is empty or null ");
		ComplexApprovalRuleDB complexApprovalRuleDB = new ComplexApprovalRuleDB();
		ComplexApprovalRule complexApprovalRule = new ComplexApprovalRule();
		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		try {
			EjbSetup.validateAdministrator(userIdentity);
		} catch (WebCenterRemoteException ex) {
			_setupUtil.releaseConnections();
			throw ex;
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		try {
			String userID = null;
			String groupID = null;
			int appType = 0;
			if (isApproverGroup) {
				groupID = approverID;
				appType = 1;
			} else {
				userID = approverID;
			}

			for (DocVersionView curDocVersionView : docVersionList) {
				// get the corresponding docversion rule
				if (curDocVersionView.getDocVersion().getApprovalCycle() != 2) {

					complexApprovalRule = complexApprovalRuleDB.loadByProjectFolderDocumentDocVersionID(_setupUtil.getWebCenterContext(), null, null, null,
							curDocVersionView.getDocVersion().getObjectID());

					if (complexApprovalRule != null) {
						// remove the user if is approver there
						complexApprovalRule.removeApprover(userID, groupID, appType);
						// save the rule record
						complexApprovalRuleDB.saveComplexAppRule(_setupUtil.getWebCenterContext(), complexApprovalRule);

					}

				}
				// now repeat the operations for the docrule for the document attached to the docversion
				complexApprovalRule = complexApprovalRuleDB.loadByProjectFolderDocumentDocVersionID(_setupUtil.getWebCenterContext(), null, null,
						curDocVersionView.getDocVersion().getDocumentID(), null);
				if (complexApprovalRule != null) {
					// remove the user if is approver there
					complexApprovalRule.removeApprover(userID, groupID, appType);
					// save the rule record
					complexApprovalRuleDB.saveComplexAppRule(_setupUtil.getWebCenterContext(), complexApprovalRule);

				}
			}
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (WebCenterRemoteException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * Administrator-only removal of an approver from the rules of listed projects. Each rule found
	 * for a project is reloaded in full by project and folder, and it is saved only when the
	 * approver is actually in it.
	 */
	public void removeProjectApproverFromProjects(String userIdentity, String approverID, boolean isApproverGroup, Vector<Project> projectList) throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		if (null == approverID || 0 == approverID.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Approver ID parameter");
		if (VectorUtils.isEmptyOrNull(projectList))
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "The required list of project is empty or null ");

		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		try {
			EjbSetup.validateAdministrator(userIdentity);
		} catch (WebCenterRemoteException ex) {
			_setupUtil.releaseConnections();
			throw ex;
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}

		try {
			String userID = null;
			String groupID = null;
			int appType = 0;
			if (isApproverGroup) {
				groupID = approverID;
				appType = 1;
			} else {
				userID = approverID;
			}

			// get all complex rules for the project
			// check if approverID is used as approver in one of the rules
			for (int i = 0; i < projectList.size(); i++) {
				Project project = projectList.elementAt(i);

				ComplexApprovalRuleDB complexApprovalRuleDB = new ComplexApprovalRuleDB();
				Vector<ComplexApprovalRule> appRuleList = complexApprovalRuleDB.findByProjectID(_setupUtil.getWebCenterContext(), project.getObjectID(), true);
				if (appRuleList != null && appRuleList.size() > 0) {
					// now loop through al the complex approval rules for the
					// project
					for (int j = 0; j < appRuleList.size(); j++) {
						ComplexApprovalRule appRule = appRuleList.elementAt(j);
						// get the project rule
						ComplexApprovalRule appRuleFullBlown = complexApprovalRuleDB.loadByProjectFolderDocumentDocVersionID(_setupUtil.getWebCenterContext(), project.getObjectID(),
								appRule.folderID(), null, null);

						// check if approver is in the project rule. if it is, remove it and save. if not, no need to save, don't make a db hit for nothing
						if (appRuleFullBlown.isApprover(approverID, !isApproverGroup)) {
							appRuleFullBlown.removeApprover(userID, groupID, appType);
							// save the rule record
							complexApprovalRuleDB.saveComplexAppRule(_setupUtil.getWebCenterContext(), appRuleFullBlown);
						}
					}

				}

			}
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (WebCenterRemoteException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * toolbox functions - load most recent approvalstatus for a doc version.
	 * 
	 */
	private boolean findApprovalStatusByApproverId(AppContext ctx, String projectId, String actualApproverID, boolean approverIsGroup, String approverID, String approverGroupID, String docID, String docversionID,
			ApprovalStatus object) throws WebCenterRemoteException {
		boolean res = false;
		try {
			DocVersionApprovalInfoDB docVersionApprovalInfoDB = new DocVersionApprovalInfoDB();
			DocVersionApprovalInfo appInfo = docVersionApprovalInfoDB.loadByDocVersionAndCycleState(ctx, docversionID, (short) 1);
			String stageID = null;
			if (appInfo == null)
				appInfo = docVersionApprovalInfoDB.loadByDocVersionAndCycleState(ctx, docversionID, (short) 0);
			if (appInfo != null)
				stageID = appInfo.getStageID();
			if (stageID == null)
				return false;
			Vector<PageListUserApproval> userApprovals = new Vector<PageListUserApproval>();
			PageListUserApprovalDB _pageListUserApprovalDB = new PageListUserApprovalDB();
			// Group lookups match by group, and user lookups can also narrow by approver and group
			// IDs. Both pass page -1.
			if (approverIsGroup) {
				userApprovals = _pageListUserApprovalDB.loadGroupApprovalListByDocVersionIDPageNrStageID(ctx, actualApproverID, approverID, docversionID, -1, stageID);
			} else {
				userApprovals = _pageListUserApprovalDB.loadListByDocVersionIDPageNrStageID(ctx, actualApproverID, approverID, approverGroupID, docversionID, -1, stageID, true);
			}
			PageListUserApproval final_PageListUserApproval = null;
			Timestamp ts = null;
			if (userApprovals != null) {
				for (int i = 0; i < userApprovals.size(); i++) {
					PageListUserApproval pageListUserApproval = userApprovals.elementAt(i);
					if (pageListUserApproval != null) {
						if (final_PageListUserApproval == null)
							final_PageListUserApproval = pageListUserApproval;
						// Keeps the row with the latest timestamp, replacing it only on a strictly
						// later one. With times 10:00, 11:00, 11:00 the first 11:00 row wins.
						if (ts == null)
							ts = pageListUserApproval.getModTimeStamp();
						else if (ts.before(pageListUserApproval.getModTimeStamp())) {
							ts = pageListUserApproval.getModTimeStamp();
							final_PageListUserApproval = pageListUserApproval;
						}
					}
				}
			}
			// Copies the chosen row's fields into the caller's object and marks it loaded and not
			// deleted. The project and document IDs come from the arguments.
			if (null != final_PageListUserApproval) {
				object.setApprovalComment(final_PageListUserApproval.getApprovalComment());
				object.setReasonsForRejection(final_PageListUserApproval.getReasonsForRejection());
				object.setApprovalStatus(final_PageListUserApproval.getApprovalStatus());
				object.setModTimeStamp(final_PageListUserApproval.getModTimeStamp());
				object.setDeleted(false);
				object.setDocID(docID);
				object.setGroupID(final_PageListUserApproval.getGroupID());
				object.setLoaded(true);
				object.setProjectID(projectId);
				object.setUserID(final_PageListUserApproval.getUserID());
				object.setVersionID(docversionID);
				object.successfulUpdate();
				res = true;
			}
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		return res;
	}

	/**
	 * Asks whether the caller must re-enter a password on approval, from the current password
	 * settings. Every failure is turned into a WebCenterRemoteException, and the context is
	 * released in all cases.
	 */
	public boolean requiresPasswordValidation(String userIdentity) {
		try {
			_setupUtil.setupWebCenterContext();
			return requiresPasswordValidationLocal(_setupUtil.getWebCenterContext(), EjbSetup.getAccessControlObject(userIdentity));
		} catch (SQLException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		} catch (Exception e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	@Override
	public String getLoggingName ()
	{
		return "approval";
	}
	/**
	 * Uses the caller's context without setting up or releasing connections, and loads the
	 * password settings on every call.
	 */
	public boolean requiresPasswordValidationLocal(AppContext ctx, AccessControlObject aco) throws SQLException, Exception {
		PasswordSettingsDB PasswordSettingsDB1 = new PasswordSettingsDB();
		PasswordSettings passwordSettings = new PasswordSettings();
		PasswordSettingsDB1.load(ctx, passwordSettings);
		return aco.askPasswordOnApproval(passwordSettings);
	}
}
