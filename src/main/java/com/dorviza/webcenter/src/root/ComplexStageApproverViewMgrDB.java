/*
 * Builds a ComplexStageApproverView for one approval-stage approver by chaining asynchronous
 * database fetches through FetchHandler. Each step fills the shared view from what earlier steps
 * found: the approver, user approvals, stage, approval info, rule, project documents, document and
 * versions, project, role assignees, and finally users and groups. Every step is registered with
 * fh.nextafter on one pendingDbCalls list and resolves its own dbCallWait. fh.all over that list
 * triggers a final completeness check, which resolves the returned FetchResult with the view or
 * with no value. A constructor flag selects a force view, where the id is a stage ID and the
 * approver is built from the stage's force approval.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ComplexStageApproverViewMgrDB {
	private static final Logger log = LogMgr.getLogger(ComplexStageApproverViewMgrDB.class);
	/**
	 * Selects the loading mode for every load call on this instance; false (the default) loads a
	 * stored approver by its own ID, true builds a force view from a stage ID.
	 */
	private boolean isComplexeStageApproverForceView = false;
	
	/**
	 * Passing true makes load treat its id argument as an approval stage ID rather than an
	 * approver ID.
	 */
	public ComplexStageApproverViewMgrDB(boolean isComplexeStageApproverForceView) {
		this.isComplexeStageApproverForceView = isComplexeStageApproverForceView;
	}
	
	/**
	 * Leaves the force-view flag false, so load reads the stored approver by ID.
	 */
	public ComplexStageApproverViewMgrDB() {
	}

	/**
	 * Resolves the result with the filled view only when the approver, stage, rule, document, doc
	 * version and the named approver groups and user were all found. It resolves with no value
	 * when required parts are missing or the force-view gate stops loading. Any fetch error
	 * bubbles to the result. loadProjDocs adds the project-document lookup and makes it a
	 * requirement for success.
	 */
	public FetchResult<ComplexStageApproverView> load(FetchHandler fh, AppContext ctx, String id, boolean loadProjDocs) {
		final FetchResult<ComplexStageApproverView> returnValue = new FetchResult<>();

		// Helper DB objects are created fresh for each call and captured by the step lambdas
		// below.
		final ComplexStageApproverDB stageApproverDB = new ComplexStageApproverDB();
		final ComplexApprovalStageDB approvalStageDB = new ComplexApprovalStageDB();
		final ComplexApprovalRuleDB approvalRuleDB = new ComplexApprovalRuleDB();
		final DocVersionApprovalInfoDB approvalInfoDB = new DocVersionApprovalInfoDB();
		final PageListUserApprovalDB userApprovalDB = new PageListUserApprovalDB();
		final ProjectDocMgrDB projectDocMgrDB = new ProjectDocMgrDB();
		final DocumentDB documentDB = new DocumentDB();
		final DocVersionDB docVersionDB = new DocVersionDB();
		final UserDB userDB = new UserDB();
		final GroupDB groupDB = new GroupDB();
		final ProjectDB projectDB = new ProjectDB();
		final ProjectGroupMemberMgrDB projectGroupMemberMgrDB = new ProjectGroupMemberMgrDB();
		final ProjectUserMemberMgrDB projectUserMemberMgrDB = new ProjectUserMemberMgrDB();

		// The whole load runs inside this chain, so an exception or error in any step lands on
		// returnValue instead of escaping to the caller.
		FetchResult.nop().errorsBubbleTo(returnValue)
				.consume((nil) -> {

					// Every step's FetchResult is added here; fh.all over this list decides when
					// the final check runs.
					final List<FetchResult<Void>> pendingDbCalls = new ArrayList<>();
					// One view object is shared by all steps; later steps read the fields earlier
					// ones set, so their registration order matters.
					final ComplexStageApproverView view = new ComplexStageApproverView();

					if (!isComplexeStageApproverForceView) {
						fh.nextafter(pendingDbCalls).errorsBubbleTo(returnValue)
								.consume((dbCallWait) -> stageApproverDB.load(fh, ctx, id).errorsBubbleTo(returnValue)
										.consume((stageApprover) -> {
											// A deleted or unloaded approver is ignored, leaving
											// getApprover() null so every approver-dependent step
											// below resolves without fetching.
											if (stageApprover != null && !stageApprover.isDeleted() && stageApprover.isLoaded()) {
												view.setApprover(stageApprover);
											}
											// Every branch of every step resolves its dbCallWait
											// even when nothing was found; a branch that skipped
											// this would leave fh.all over pendingDbCalls
											// unfinished.
											dbCallWait.resolve();
										}));
					} else {
						// In force view no approver is read from the database; a blank approver
						// carrying only the stage ID stands in so the stage-keyed steps can run.
						ComplexStageApprover complexStageApprover = new ComplexStageApprover();
						complexStageApprover.setAppStageID(id);
						view.setApprover(complexStageApprover);
					}
					fh.nextafter(pendingDbCalls).errorsBubbleTo(returnValue)
							.consume((dbCallWait) -> {
									// Both modes need an approver whose stage ID has ID format;
									// otherwise no user approvals are loaded.
									if (view.getApprover() != null && IdGenerator.isIDFormat(view.getApprover().approvalStageID())) {
										if (!isComplexeStageApproverForceView) {
											// The normal view matches approvals on the stage plus
											// the original and current approver user and group.
											// The list is stored only when non-empty, so
											// getUserApprovals() keeps its prior value otherwise.
											userApprovalDB.loadApprovalStatusByStageApprover(fh, ctx, view.getApprover().approvalStageID(), view.getApprover().originalApproverID(),
													view.getApprover().originalApproverGroupID(), view.getApprover().approverUserID(), view.getApprover().approverGroupID())
													.errorsBubbleTo(returnValue)
													.consume((userApprovals) -> {
														if (userApprovals != null && !userApprovals.isEmpty()) {
															view.setUserApprovals(userApprovals);
														}
														dbCallWait.resolve();
													});
										} else {
											// Force view fetches the single force approval of the
											// stage and wraps it in a one-element Vector so later
											// code can treat both modes alike.
											userApprovalDB.loadForceApprovalStatusByStageId(fh, ctx, view.getApprover().approvalStageID())
													.errorsBubbleTo(returnValue)
													.consume((userApproval) -> {
														if (userApproval != null) {
															Vector<PageListUserApproval> userApprovals = new Vector<PageListUserApproval>(1);
															userApprovals.add(userApproval);
															view.setUserApprovals(userApprovals);
															// The force approval's user is stored on the
															// synthetic approver; the following setup lookup
															// uses the approver's user ID.
															view.getApprover().setUserID(userApproval.getUserID());
														}
														dbCallWait.resolve();
													});
										}
									} else {
										dbCallWait.resolve();
									}
							});

					if (isComplexeStageApproverForceView) {
						fh.nextafter(pendingDbCalls).errorsBubbleTo(returnValue)
								.consume((dbCallWait) -> {
									// Runs only in force view and needs both a stage ID and a user
									// ID in ID format; without a force approval user it does
									// nothing.
									if (view.getApprover() != null && IdGenerator.isIDFormat(view.getApprover().approvalStageID()) 
											&& IdGenerator.isIDFormat(view.getApprover().approverUserID())) {
											stageApproverDB.loadApproverInTheSetupByStageIdAndUserId(fh, ctx, view.getApprover().approvalStageID(), view.getApprover().approverUserID())
											.errorsBubbleTo(returnValue)
											.consume((stageApprover) -> {
												// The setup approver replaces the synthetic one only
												// when it has an object ID, so the gate below can
												// use getObjectID() to tell whether a setup approver
												// was found.
												if (stageApprover != null && stageApprover.isLoaded() && IdGenerator.isIDFormat(stageApprover.getObjectID())) {
													view.setApprover(stageApprover);
												}
												dbCallWait.resolve();
											});
									} else {
										dbCallWait.resolve();
									}
								});
					}
					
					fh.nextafter(pendingDbCalls).errorsBubbleTo(returnValue)
						.consume((elem)->{
							// In force view, loading only goes on for a force approval whose user is not an approver in the setup
							if (isComplexeStageApproverForceView && (!(isComplexeStageApproverForceView) || IdGenerator.isIDFormat(view.getApprover().getObjectID()) 
									|| !IdGenerator.isIDFormat(view.getApprover().approverUserID()))) {
									returnValue.resolve();
									elem.resolve();
							} else {
								// The remaining steps and the final fh.all are registered only
								// inside this branch, after the gate step has resolved; on the
								// stopping branch they are never created.
								elem.resolve();
					
					fh.nextafter(pendingDbCalls).errorsBubbleTo(returnValue)
							.consume((dbCallWait) -> {
								// Loads the stage named by the approver; the rule step below
								// depends on the result of this one.
								if (view.getApprover() != null && IdGenerator.isIDFormat(view.getApprover().approvalStageID())) {
									approvalStageDB.load(fh, ctx, view.getApprover().approvalStageID()).errorsBubbleTo(returnValue)
											.consume((stage) -> {
												if (stage != null && !stage.isDeleted() && stage.isLoaded()) {
													view.setStage(stage);
												}
												dbCallWait.resolve();
											});
								} else {
									dbCallWait.resolve();
								}
							});

					fh.nextafter(pendingDbCalls).errorsBubbleTo(returnValue)
							.consume((dbCallWait) -> {
								if (view.getApprover() != null && IdGenerator.isIDFormat(view.getApprover().approvalStageID())) {
									// Approval info is looked up by stage ID. It is stored when
									// found but is not part of the final completeness check.
									approvalInfoDB.loadByStageID(fh, ctx, view.getApprover().approvalStageID()).errorsBubbleTo(returnValue)
											.consume((approvalInfo) -> {
												if (approvalInfo != null && !approvalInfo.isDeleted() && approvalInfo.isLoaded()) {
													view.setApprovalInfo(approvalInfo);
												}
												dbCallWait.resolve();
											});
								} else {
									dbCallWait.resolve();
								}
							});

					fh.nextafter(pendingDbCalls).errorsBubbleTo(returnValue)
							.consume((dbCallWait) -> {
								// The rule ID comes from the loaded stage, so a missing or deleted
								// stage leaves the rule and everything derived from it unloaded.
								if (view.getStage() != null && IdGenerator.isIDFormat(view.getStage().approvalRuleID())) {
									approvalRuleDB.load(fh, ctx, view.getStage().approvalRuleID()).errorsBubbleTo(returnValue)
											.consume((approvalRule) -> {
												if (approvalRule != null && !approvalRule.isDeleted() && approvalRule.isLoaded()) {
													view.setRule(approvalRule);
												}
												dbCallWait.resolve();
											});
								} else {
									dbCallWait.resolve();
								}
							});
					// Project documents are fetched only on request; when loadProjDocs is false
					// the final check does not require them.
					if (loadProjDocs) {
						fh.nextafter(pendingDbCalls).errorsBubbleTo(returnValue)
								.consume((dbCallWait) -> {
									if (view.getRule() != null && IdGenerator.isIDFormat(view.getRule().documentID())) {
										projectDocMgrDB.loadByDocumentId(fh, ctx, view.getRule().documentID())
												.errorsBubbleTo(returnValue)
												.consume((projDocList) -> {
													// Only null is rejected, so an empty
													// project-document list still counts as loaded.
													if (projDocList != null) {
														view.setProjectDocsForPermissions(projDocList);
													}
													dbCallWait.resolve();
												});
									} else {
										dbCallWait.resolve();
									}
								});
					}

					fh.nextafter(pendingDbCalls).errorsBubbleTo(returnValue)
							.consume((dbCallWait) -> {
								if (view.getRule() != null && IdGenerator.isIDFormat(view.getRule().documentID())) {
									documentDB.load(fh, ctx, view.getRule().documentID()).errorsBubbleTo(returnValue)
											.consume((document) -> {
												if (document != null && !document.isDeleted() && document.isLoaded()) {
													view.setDocument(document);
												}
												dbCallWait.resolve();
											});
								} else {
									dbCallWait.resolve();
								}
							});

					fh.nextafter(pendingDbCalls).errorsBubbleTo(returnValue)
							.consume((dbCallWait) -> {
								// The doc version comes from the rule's docVersionID, which can
								// differ from the document's newest version.
								if (view.getRule() != null && IdGenerator.isIDFormat(view.getRule().docVersionID())) {
									docVersionDB.load(fh, ctx, view.getRule().docVersionID()).errorsBubbleTo(returnValue)
											.consume((docVersion) -> {
												if (docVersion != null && !docVersion.isDeleted() && docVersion.isLoaded()) {
													view.setDocVersion(docVersion);
												}
												dbCallWait.resolve();
											});
								} else {
									dbCallWait.resolve();
								}
							});

					fh.nextafter(pendingDbCalls).errorsBubbleTo(returnValue)
							.consume((dbCallWait) -> {
								if (view.getDocument() != null && IdGenerator.isIDFormat(view.getDocument().getObjectID())) {
									// Avoids a second query when the rule's version is already the
									// newest. For example, a document with last version index 3
									// and a rule version with counter 3 reuses that version; a
									// counter of 2 loads version 3 by document ID and counter.
									if (view.getDocVersion() != null && view.getDocVersion().getVersionCounter() == view.getDocument().getLastVersionIndex()) {
										view.setLastDocVersion(view.getDocVersion());
										dbCallWait.resolve();
									} else {
										docVersionDB.loadVersionByDocIDAndCounter(fh, ctx, view.getDocument().getObjectID(), view.getDocument().getLastVersionIndex()).errorsBubbleTo(returnValue)
										.consume((docVersion) -> {
											if (docVersion != null && !docVersion.isDeleted() && docVersion.isLoaded()) {
												view.setLastDocVersion(docVersion);
											}
											dbCallWait.resolve();
										});
									}
								} else {
									dbCallWait.resolve();
								}
							});

					fh.nextafter(pendingDbCalls).errorsBubbleTo(returnValue)
							.consume((dbCallWait) -> {
								// The project is loaded from the rule. The role-assignee steps
								// below need it, though the final check does not require it.
								if (view.getRule() != null && IdGenerator.isIDFormat(view.getRule().projectID())) {
									projectDB.load(fh, ctx, view.getRule().projectID()).errorsBubbleTo(returnValue)
											.consume((project) -> {
												if (project != null && !project.isDeleted() && project.isLoaded()) {
													view.setProject(project);
												}
												dbCallWait.resolve();
											});
								} else {
									dbCallWait.resolve();
								}
							});

					fh.nextafter(pendingDbCalls).errorsBubbleTo(returnValue)
							.consume((dbCallWait) -> {
								// The approver's group ID is used as a role ID within the project.
								// The resulting pairs supply group IDs on the left and user IDs on
								// the right, which the group and user steps load later.
								if (view.getApprover() != null && view.getProject() != null && IdGenerator
										.isIDFormat(view.getApprover().approverGroupID())) {
									projectGroupMemberMgrDB
											.loadProjectGroupIDsAssignedToRole(fh, ctx,
													view.getProject().getObjectID(), view.getApprover().approverGroupID())
											.errorsBubbleTo(returnValue)
											.consume((pairListIds) -> {
												if (pairListIds != null && !pairListIds.isEmpty()) {
													view.setGroupIdsRoleAssignees(pairListIds);
												}
												dbCallWait.resolve();
											});
								} else {
									dbCallWait.resolve();
								}
							});

					fh.nextafter(pendingDbCalls).errorsBubbleTo(returnValue)
							.consume((dbCallWait) -> {
								// Direct user members of the same role; the list is stored only
								// when non-empty.
								if (view.getApprover() != null && view.getProject() != null && IdGenerator
										.isIDFormat(view.getApprover().approverGroupID())) {
									projectUserMemberMgrDB
											.loadProjectUserIDsAssignedToRole(fh, ctx, view.getProject().getObjectID(),
													view.getApprover().approverGroupID())
											.errorsBubbleTo(returnValue)
											.consume((listIds) -> {
												if (listIds != null && !listIds.isEmpty()) {
													view.setUserIdsRoleAssignees(listIds);
												}
												dbCallWait.resolve();
											});
								} else {
									dbCallWait.resolve();
								}
							});

					fh.nextafter(pendingDbCalls).errorsBubbleTo(returnValue)
							.consume((dbCallWait) -> {
								// Role assignees for the rule's master are fetched only when its
								// approvalMasterString equals "Group" and the master group ID has
								// ID format.
								if (view.getRule() != null && view.getProject() != null && view.getRule().approvalMasterString().equals("Group") && IdGenerator
										.isIDFormat(view.getRule().masterGroupID())) {
									projectGroupMemberMgrDB
											.loadProjectGroupIDsAssignedToRole(fh, ctx,
													view.getProject().getObjectID(), view.getRule().masterGroupID())
											.errorsBubbleTo(returnValue)
											.consume((pairListIds) -> {
												if (pairListIds != null && !pairListIds.isEmpty()) {
													view.setGroupIdsRoleAssigneesMaster(pairListIds);
												}
												dbCallWait.resolve();
											});
								} else {
									dbCallWait.resolve();
								}
							});

					fh.nextafter(pendingDbCalls).errorsBubbleTo(returnValue)
							.consume((dbCallWait) -> {
								if (view.getRule() != null && view.getProject() != null && view.getRule().approvalMasterString().equals("Group") && IdGenerator
										.isIDFormat(view.getRule().masterGroupID())) {
									projectUserMemberMgrDB
											.loadProjectUserIDsAssignedToRole(fh, ctx, view.getProject().getObjectID(),
													view.getRule().masterGroupID())
											.errorsBubbleTo(returnValue)
											.consume((listIds) -> {
												if (listIds != null && !listIds.isEmpty()) {
													view.setUserIdsRoleAssigneesMaster(listIds);
												}
												dbCallWait.resolve();
											});
								} else {
									dbCallWait.resolve();
								}
							});

					fh.nextafter(pendingDbCalls).errorsBubbleTo(returnValue)
							.consume((dbCallWait) -> {
								// A HashSet merges duplicates, so a user named both as approver
								// and as role assignee is loaded once.
								Set<String> Ids = new HashSet<String>();
								if (view.getApprover() != null && IdGenerator.isIDFormat(view.getApprover().approverUserID())) {
									Ids.add(view.getApprover().approverUserID());
								}
								if (view.getUserApprovals() != null && !view.getUserApprovals().isEmpty()) {
									for (PageListUserApproval userApproval : view.getUserApprovals()) {
										if (IdGenerator.isIDFormat(userApproval.getUserID()))
											Ids.add(userApproval.getUserID());
										if (IdGenerator.isIDFormat(userApproval.getDelegateID()))
											Ids.add(userApproval.getDelegateID());
									}
								}
								if (view.getUserIdsRoleAssignees() != null) {
									// Role-assignee user IDs are added without the ID-format check
									// applied to the other sources.
									Ids.addAll(view.getUserIdsRoleAssignees());
								}
								if (view.getGroupIdsRoleAssignees() != null) {
									for (Pair<String, String> pair : view.getGroupIdsRoleAssignees()) {
										if (IdGenerator.isIDFormat(pair.getRight()))
											Ids.add(pair.getRight());
									}
								}
								if (view.getRule() != null) {
									// The approval master user ID is taken from the view rather
									// than from the rule, and is added only when it has ID format.
									String approvalMasterUserId = view.getApprovalMasterUserID();
									if (IdGenerator.isIDFormat(approvalMasterUserId)) {
										Ids.add(approvalMasterUserId);
									}
								}
								if (view.getUserIdsRoleAssigneesMaster() != null) {
									Ids.addAll(view.getUserIdsRoleAssigneesMaster());
								}
								if (view.getGroupIdsRoleAssigneesMaster() != null) {
									for (Pair<String, String> pair : view.getGroupIdsRoleAssigneesMaster()) {
										if (IdGenerator.isIDFormat(pair.getRight()))
											Ids.add(pair.getRight());
									}
								}
								List<FetchResult<Triplet<User, Location, Company>>> usersLoading = new ArrayList<>();
								for (String Id : Ids) {
									// Each user ID yields a user, location and company triple.
									// Each part is stored under that ID only when present, not
									// deleted and loaded, so a user can be present without a
									// location or company.
									userDB.loadUserLocation(fh, ctx, Id).errorsBubbleTo(returnValue)
											.addTo(usersLoading).consume((triplet) -> {
												if (triplet != null) {
													if (triplet.getA() != null && !triplet.getA().isDeleted() && triplet.getA().isLoaded()) {
														view.addUser(Id, triplet.getA());
													}
													if (triplet.getB() != null && !triplet.getB().isDeleted() && triplet.getB().isLoaded()) {
														view.addLocation(Id, triplet.getB());
													}
													if (triplet.getC() != null && !triplet.getC().isDeleted() && triplet.getC().isLoaded()) {
														view.addCompany(Id, triplet.getC());
													}
												}
											});
								}
								// The step resolves only after every user fetch started above has
								// finished.
								fh.all(usersLoading).errorsBubbleTo(returnValue).consume((x) -> {
									dbCallWait.resolve();
								});
							});

					fh.nextafter(pendingDbCalls).errorsBubbleTo(returnValue)
							.consume((dbCallWait) -> {
								// Group IDs are collected from the approver's group, the original
								// approver group, the original approver ID and the left side of
								// both role-assignee pair lists.
								Set<String> Ids = new HashSet<String>();
								if (view.getApprover() != null && IdGenerator.isIDFormat(view.getApprover().approverGroupID())) {
									Ids.add(view.getApprover().approverGroupID());
								}
								if (view.getApprover() != null && IdGenerator.isIDFormat(view.getApprover().originalApproverGroupID())) {
									Ids.add(view.getApprover().originalApproverGroupID());
								}
								if (view.getApprover() != null && IdGenerator.isIDFormat(view.getApprover().originalApproverID())) {
									Ids.add(view.getApprover().originalApproverID());
								}
								if (view.getGroupIdsRoleAssignees() != null) {
									for (Pair<String, String> pair : view.getGroupIdsRoleAssignees()) {
										// Left-side group IDs from the role pairs are added
										// without an ID-format check.
										Ids.add(pair.getLeft());
									}
								}
								if (view.getRule() != null) {
									String approvalMasterGroupId = view.getApprovalMasterGroupID();
									if (IdGenerator.isIDFormat(approvalMasterGroupId)) {
										Ids.add(approvalMasterGroupId);
									}
								}
								if (view.getGroupIdsRoleAssigneesMaster() != null) {
									for (Pair<String, String> pair : view.getGroupIdsRoleAssigneesMaster()) {
										Ids.add(pair.getLeft());
									}
								}
								List<FetchResult<Group>> groupsLoading = new ArrayList<>();
								for (String Id : Ids) {
									// Groups are keyed by the ID they were requested with, which
									// the final check uses through getGroupById.
									groupDB.load(fh, ctx, Id).errorsBubbleTo(returnValue).addTo(groupsLoading)
											.consume((group) -> {
												if (group != null && !group.isDeleted() && group.isLoaded()) {
													view.addGroup(Id, group);
												}
											});
								}
								fh.all(groupsLoading).errorsBubbleTo(returnValue).consume((x) -> {
									dbCallWait.resolve();
								});
							});
					
					// Runs once every step in pendingDbCalls has resolved, including the user and
					// group fan-outs.
					fh.all(pendingDbCalls).errorsBubbleTo(returnValue)
							.consume((x) -> {
								// An approver group, approver user or original approver group is
								// required only when its ID has ID format. For example, an
								// approver with a blank group ID passes without any group loaded.
								if (view.getApprover() != null && view.getStage() != null
										&& view.getRule() != null
												&& (!loadProjDocs || view.getProjectDocsForPermissions() != null)
										&& view.getDocument() != null
										&& view.getDocVersion() != null
										&& (!IdGenerator.isIDFormat(view.getApprover().approverGroupID())
												|| view.getGroupById(view.getApprover().approverGroupID()) != null)
										&& (!IdGenerator.isIDFormat(view.getApprover().approverUserID())
												|| view.getUserById(view.getApprover().approverUserID()) != null)
										&& (!IdGenerator.isIDFormat(view.getApprover().originalApproverGroupID())
												|| view.getGroupById(view.getApprover().originalApproverGroupID()) != null)) {
									returnValue.resolve(view);
								} else {
									// The warning is logged only when the core objects exist. A
									// missing approver, stage, rule, document or doc version ends
									// silently with an empty result.
									if (view.getApprover() != null && view.getStage() != null
											&& view.getRule() != null && view.getDocument() != null
											&& view.getDocVersion() != null) {
										// missing names the first absent item in the order checked
										// below and stays "???" when none of those checks matches.
										String missing = "???";
										if (view.getDocument() == null) {
											missing = "doc (" + view.getRule().documentID() + ")";
										} else if (view.getProject() == null) {
											missing = "proj (" + view.getRule().projectID() + ")";
										} else if (loadProjDocs && view.getProjectDocsForPermissions() == null) {
											missing = "projdoc (" + view.getRule().documentID() + ")";
										} else if (IdGenerator.isIDFormat(view.getApprover().approverGroupID())
												&& view.getGroupById(view.getApprover().approverGroupID()) == null) {
											missing = "apprgroup (" + view.getApprover().approverGroupID() + ")";
										} else if (IdGenerator.isIDFormat(view.getApprover().approverUserID())
												&& view.getUserById(view.getApprover().approverUserID()) == null) {
											missing = "appruser (" + view.getApprover().approverUserID() + ")";
										} else if (IdGenerator
												.isIDFormat(view.getApprover().originalApproverGroupID())
												&& view.getGroupById(
														view.getApprover().originalApproverGroupID()) == null) {
											missing = "origapprgroup ("
													+ view.getApprover().originalApproverGroupID() + ")";
										}
										log.log(Level.WARNING,
												"Failed to load StageApproverView. Approver exists, but " + missing
														+ " failed to load...");
									}
									// An incomplete view is never returned; callers get a resolved
									// result with no value.
									returnValue.resolve();
								}
							});
							}
						});
				});
		// The same returnValue object is handed back; the view reaches the caller only when it is
		// resolved inside the chain above.
		return returnValue;
	}
}
