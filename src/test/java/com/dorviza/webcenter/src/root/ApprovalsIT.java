package com.dorviza.webcenter.src.root;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import jakarta.jms.Session;
import jakarta.jms.TextMessage;
import jakarta.jms.TopicSession;
import jakarta.jms.TopicSubscriber;

import com.dorviza.wcr.sso.mgmt.AdminLogin;
import com.dorviza.webcenter.JobFixtures;
import com.dorviza.webcenter.approval.ApprovalUtility;
import com.dorviza.webcenter.client.WCRApprovalClientDifferentLAN;
import com.dorviza.webcenter.forwardaction.ForwardAction;
import com.dorviza.webcenter.forwardaction.ForwardActionFeedbackWrapper;
import com.dorviza.webcenter.forwardaction.ForwardActionTM;
import com.dorviza.webcenter.forwardaction.ForwardActionType;
import com.dorviza.webcenter.hornetq.tunnel.WCRTunnelManager;
import com.dorviza.webcenter.jms.JMSBaseObject;
import com.dorviza.webcenter.jms.JMSUserManager;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.src.root.group.GroupTM;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.valvonex.wc.ejb.WebCenterRemoteException;

/**
 * The approvals job with ADMIN's session: approval cycles are set up and started on two uploaded document versions,
 * one approved (its approval overview goes out on the approval topic to a client following that version) and one
 * rejected, and their states read back; an advanced set-up stops at the licence check, and an approval of a version
 * whose cycle is not started is refused. A set-up of two stages reads back with its approvers, and an approval
 * forwarded to a deputy waits on his ongoing list, and is ADMIN's again when withdrawn. A version ADMIN has approved
 * leaves his to-do list while it waits on another approver of the stage, and one waiting on his group is on his to-do
 * list through that group. A project's set-up keeps its stage when versions inherit it and when it is copied, and a
 * restarted cycle runs its stage again. The user's approvals overview of a version without an ongoing stage lists no
 * pending approver. A set-up's role approver is the user who holds the role in the project, whoever asks.
 */
class ApprovalsIT {

	@Test
	void approvalCycleOnADocumentVersion() throws Exception {
		String key = AdminLogin.key();
		String admin = RemoteBeanFinder.findException(UserTM.class).findByUsername(key, "ADMIN").getObjectID();
		String prefix = "APPJOB" + System.nanoTime();
		Project project = RemoteBeanFinder.findException(ProjectTM.class).save(key, ProjectsIT.project(prefix, admin));
		DocVersionPair approved = register(key, project.getObjectID(), prefix + "A.txt");
		DocVersionPair rejected = JobFixtures.upload(key, project.getObjectID(), prefix + "B.txt", "proof");
		DocVersionPair notStarted = JobFixtures.upload(key, project.getObjectID(), prefix + "C.txt", "proof");
		ComplexApprovalTM cycles = RemoteBeanFinder.findException(ComplexApprovalTM.class);
		Approval approval = RemoteBeanFinder.findException(Approval.class);
		for (DocVersionPair version : List.of(approved, rejected)) {
			cycles.saveApprovalSetup(key, setup(project.getObjectID(), version, admin, ""));
			cycles.startApprovalCycle(key, version.getVersionID());
			assertEquals(PENDING, approval.findDocVersionApprovalInfoByDocVersionId(key, version.getVersionID()).getApprovalState());
		}
		// the user's approvals overview of a version with no ongoing stage lists no pending approver
		DocVersion idle = RemoteBeanFinder.findException(DocumentMgrTM.class).findDocVersionById(key, notStarted.getVersionID());
		assertTrue(cycles.loadUserApprovalsXML(key, admin, idle).contains("<approver_list></approver_list>"));

		// the version registered with a source id is followed on the approval topic, as an approval client does
		JMSBaseObject tunnelUser = new JMSBaseObject();
		tunnelUser.setUserID("approver" + prefix);
		tunnelUser.setPassword(WCRTunnelManager.passHash("pw" + prefix));
		RemoteBeanFinder.findException(JMSUserManager.class).save(key, tunnelUser);
		try (WCRApprovalClientDifferentLAN client = new WCRApprovalClientDifferentLAN(new URL("http://127.0.0.1:8080/wcr-ear"),
				"WebCenterApprovalTopic", "approver" + prefix, "pw" + prefix, "25.0")) {
			TopicSession session = client.getTopicConnection().createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
			TopicSubscriber subscriber = session.createSubscriber(client.getTopic(), "DocVersionID = '" + approved.getVersionID() + "'", false);
			client.getTopicConnection().start();
			assertNull(approval.save(key, APPROVED, "", null, new Vector<>(List.of(approved.getVersionID())), false, null, false));
			TextMessage message = (TextMessage) subscriber.receive(30_000);
			assertEquals(SOURCE, message.getStringProperty("SourceID"));
			assertTrue(message.getText().contains("<approvalStatus>Approved</approvalStatus>"), message.getText());
		}
		assertNull(approval.save(key, REJECTED, "too dark", null, new Vector<>(List.of(rejected.getVersionID())), false, null, false));
		assertEquals(APPROVED, approval.findDocVersionApprovalInfoByDocVersionId(key, approved.getVersionID()).getApprovalState());
		assertEquals(REJECTED, approval.findDocVersionApprovalInfoByDocVersionId(key, rejected.getVersionID()).getApprovalState());

		// a named stage makes the set-up an advanced one, which the licence check refuses here
		cycles.saveApprovalSetup(key, setup(project.getObjectID(), notStarted, admin, "Proof"));
		assertEquals("APPROVAL_NO_ADVAPP_LIC",
				assertThrows(WebCenterRemoteException.class, () -> cycles.startApprovalCycle(key, notStarted.getVersionID())).getErrorCode());
		Map<String, WebCenterRemoteException> refused = approval.save(key, APPROVED, "", null, new Vector<>(List.of(notStarted.getVersionID())), false, null, false);
		assertEquals(Set.of(notStarted.getVersionID()), refused.keySet());
	}

	@Test
	void pendingApprovalForwardedToAnotherUser() throws Exception {
		String key = AdminLogin.key();
		UserTM users = RemoteBeanFinder.findException(UserTM.class);
		String admin = users.findByUsername(key, "ADMIN").getObjectID();
		String prefix = "FWDJOB" + System.nanoTime();
		Project project = RemoteBeanFinder.findException(ProjectTM.class).save(key, ProjectsIT.project(prefix, admin));
		User deputy = users.save(key, UsersIT.user(prefix + "DEPUTY"));
		DocVersionPair version = JobFixtures.upload(key, project.getObjectID(), prefix + ".txt", "proof");
		ComplexApprovalTM cycles = RemoteBeanFinder.findException(ComplexApprovalTM.class);
		cycles.saveApprovalSetup(key, setup(project.getObjectID(), version, admin, ""));
		cycles.startApprovalCycle(key, version.getVersionID());
		ComplexStageApprover approver = cycles.loadDocVersionApprovers(key, version.getVersionID()).firstElement();

		ForwardActionTM forwards = RemoteBeanFinder.findException(ForwardActionTM.class);
		ForwardActionType add = new ForwardActionType(version.getVersionID(), approver.getObjectID(), ComplexStageApprover.USER,
				ForwardActionType.ApproverOptionEnum.ADD_APPROVER);
		ForwardActionFeedbackWrapper forwarded = forwards.createActions(key, add, new String[] { deputy.getObjectID() }, null, "on holiday");
		assertEquals(Set.of(deputy.getObjectID()), forwarded.getSuccessfulUserIDs());
		assertEquals(List.of(deputy.getObjectID()), forwards.loadActions(key, add, false).stream().map(ForwardAction::getForwardTo).toList());
		Approval approval = RemoteBeanFinder.findException(Approval.class);
		assertEquals(PENDING, approval.findDocVersionApprovalInfoByDocVersionId(key, version.getVersionID()).getApprovalState());
		// after the ADD forward the version waits on the deputy's ongoing list and still on ADMIN's
		List<String> waiting = List.of(version.getVersionID());
		assertEquals(waiting, ongoing(approval, key, deputy.getObjectID(), project.getObjectID()));
		assertEquals(waiting, ongoing(approval, key, admin, project.getObjectID()));
		// the same approval forwarded to the same user again fails
		assertEquals(1, forwards.createActions(key, add, new String[] { deputy.getObjectID() }, null, "again").getFailedActions().size());

		forwards.deleteAction(key, forwarded.getSuccessfulActions().get(0).getObjectID());
		assertEquals(List.of(), forwards.loadActions(key, add, false));

		// forwarded again, now replacing the approver: the stage waits for the deputy (his own log-in stops at the licence check here, see UserTMIT)
		ForwardActionType replace = new ForwardActionType(version.getVersionID(), approver.getObjectID(), ComplexStageApprover.USER,
				ForwardActionType.ApproverOptionEnum.REPLACE_APPROVER);
		ForwardActionFeedbackWrapper replaced = forwards.createActions(key, replace, new String[] { deputy.getObjectID() }, null, "on holiday");
		assertEquals(Set.of(deputy.getObjectID()), replaced.getSuccessfulUserIDs());
		assertEquals(waiting, ongoing(approval, key, deputy.getObjectID(), project.getObjectID()));
		assertEquals(List.of(), ongoing(approval, key, admin, project.getObjectID()));
		assertEquals(PENDING, approval.findDocVersionApprovalInfoByDocVersionId(key, version.getVersionID()).getApprovalState());
		// the replaced approver's own approval is refused: the forward is the deputy's to act on
		Map<String, WebCenterRemoteException> refused = approval.save(key, APPROVED, "", null, new Vector<>(List.of(version.getVersionID())), false, null, false);
		assertEquals("APPROVAL_NO_APPROVAL_SUBMITTED", refused.get(version.getVersionID()).getErrorCode());
		assertEquals(PENDING, approval.findDocVersionApprovalInfoByDocVersionId(key, version.getVersionID()).getApprovalState());
		// withdrawn, the approval is ADMIN's again
		forwards.deleteAction(key, replaced.getSuccessfulActions().get(0).getObjectID());
		assertEquals(waiting, ongoing(approval, key, admin, project.getObjectID()));
		assertEquals(List.of(), ongoing(approval, key, deputy.getObjectID(), project.getObjectID()));
	}

	@Test
	void approverWhoHasApprovedLeavesTheToDoList() throws Exception {
		String key = AdminLogin.key();
		UserTM users = RemoteBeanFinder.findException(UserTM.class);
		String admin = users.findByUsername(key, "ADMIN").getObjectID();
		String prefix = "TODOJOB" + System.nanoTime();
		String projectID = RemoteBeanFinder.findException(ProjectTM.class).save(key, ProjectsIT.project(prefix, admin)).getObjectID();
		String member = users.save(key, UsersIT.user(prefix + "MEMBER")).getObjectID();
		RemoteBeanFinder.findException(ProjectMgrTM.class).inviteUsersToProject(key, projectID, new Vector<>(List.of(member)), null);
		DocVersionPair version = JobFixtures.upload(key, projectID, prefix + ".txt", "proof");
		ComplexApprovalRule rule = setup(projectID, version, admin, "");
		ComplexStageApprover second = new ComplexStageApprover();
		second.initialize(null, member, null, ComplexStageApprover.USER);
		rule.stages().firstElement().addApprover(second);
		ComplexApprovalTM cycles = RemoteBeanFinder.findException(ComplexApprovalTM.class);
		cycles.saveApprovalSetup(key, rule);
		cycles.startApprovalCycle(key, version.getVersionID());
		Approval approval = RemoteBeanFinder.findException(Approval.class);
		List<String> waiting = List.of(version.getVersionID());
		assertEquals(waiting, toDo(approval, key, admin, projectID));

		// ADMIN approves: the version leaves his lists and waits on the member's
		assertNull(approval.save(key, APPROVED, "", null, new Vector<>(waiting), false, null, false));
		assertEquals(List.of(), ongoing(approval, key, admin, projectID));
		assertEquals(List.of(), toDo(approval, key, admin, projectID));
		assertEquals(waiting, ongoing(approval, key, member, projectID));
		assertEquals(waiting, toDo(approval, key, member, projectID));
		assertEquals(PENDING, approval.findDocVersionApprovalInfoByDocVersionId(key, version.getVersionID()).getApprovalState());
		// his second approval is refused
		Map<String, WebCenterRemoteException> refused = approval.save(key, APPROVED, "", null, new Vector<>(waiting), false, null, false);
		assertEquals("APPROVAL_NO_APPROVAL_SUBMITTED", refused.get(version.getVersionID()).getErrorCode());
	}

	@Test
	void groupApprovalWaitsOnTheMembersToDoListThroughTheGroup() throws Exception {
		String key = AdminLogin.key();
		String admin = RemoteBeanFinder.findException(UserTM.class).findByUsername(key, "ADMIN").getObjectID();
		String prefix = "GRPJOB" + System.nanoTime();
		String projectID = RemoteBeanFinder.findException(ProjectTM.class).save(key, ProjectsIT.project(prefix, admin)).getObjectID();
		GroupTM groups = RemoteBeanFinder.findException(GroupTM.class);
		String groupID = groups.save(key, GroupsIT.group(prefix)).getObjectID();
		groups.addUsersToGroup(key, groupID, new Vector<>(List.of(admin)));
		RemoteBeanFinder.findException(ProjectMgrTM.class).inviteGroupsToProject(key, projectID, new Vector<>(List.of(groupID)),
				(Vector<HashMap<String, Permission>>) null);
		DocVersionPair version = JobFixtures.upload(key, projectID, prefix + ".txt", "proof");
		ComplexStageApprover group = new ComplexStageApprover();
		group.initialize(null, null, groupID, ComplexStageApprover.ONE_OF_GROUP);
		ComplexApprovalRule rule = setup(projectID, version, admin, "");
		rule.stages().firstElement().approvers().set(0, group);
		ComplexApprovalTM cycles = RemoteBeanFinder.findException(ComplexApprovalTM.class);
		cycles.saveApprovalSetup(key, rule);
		cycles.startApprovalCycle(key, version.getVersionID());

		Vector<UserToDo> list = RemoteBeanFinder.findException(Approval.class).loadToDoListByGroup(key, admin, groupID, null);
		assertTrue(list != null && list.stream().anyMatch(todo -> version.getVersionID().equals(todo.getVersionID())), String.valueOf(list));
	}

	@Test
	void roleApproverIsTheQueriedUserWhoHoldsTheRole() throws Exception {
		String key = AdminLogin.key();
		UserTM users = RemoteBeanFinder.findException(UserTM.class);
		String admin = users.findByUsername(key, "ADMIN").getObjectID();
		String prefix = "ROLEJOB" + System.nanoTime();
		String projectID = RemoteBeanFinder.findException(ProjectTM.class).save(key, ProjectsIT.project(prefix, admin)).getObjectID();
		String reviewer = users.save(key, UsersIT.user(prefix + "REVIEWER")).getObjectID();
		Group role = GroupsIT.group(prefix);
		role.setIsRole(true);
		String roleID = RemoteBeanFinder.findException(GroupTM.class).save(key, role).getObjectID();
		ProjectMgrTM projects = RemoteBeanFinder.findException(ProjectMgrTM.class);
		projects.inviteGroupsToProject(key, projectID, new Vector<>(List.of(roleID)), (Vector<HashMap<String, Permission>>) null);
		projects.assignProjectRole(key, projectID, roleID, reviewer, false, null, false, true);
		DocVersionPair version = JobFixtures.upload(key, projectID, prefix + ".txt", "proof");
		ComplexStageApprover byRole = new ComplexStageApprover();
		byRole.initialize(null, null, roleID, ComplexStageApprover.ONE_OF_ROLE);
		ComplexApprovalRule rule = setup(projectID, version, admin, "");
		rule.stages().firstElement().approvers().set(0, byRole);
		ComplexApprovalTM cycles = RemoteBeanFinder.findException(ComplexApprovalTM.class);
		cycles.saveApprovalSetup(key, rule);
		// asked by ADMIN, who holds no role in the project, of the reviewer who does
		assertTrue(cycles.IsUserDocApproverInSetup(key, reviewer, version.getVersionID()));
	}

	@Test
	void projectSetupInheritedAndCopiedKeepsItsStageAndARestartedCycleRuns() throws Exception {
		String key = AdminLogin.key();
		String admin = RemoteBeanFinder.findException(UserTM.class).findByUsername(key, "ADMIN").getObjectID();
		String prefix = "INHJOB" + System.nanoTime();
		ProjectTM projects = RemoteBeanFinder.findException(ProjectTM.class);
		String projectID = projects.save(key, ProjectsIT.project(prefix, admin)).getObjectID();
		String targetID = projects.save(key, ProjectsIT.project(prefix + "COPY", admin)).getObjectID();
		ComplexApprovalRule rule = new ComplexApprovalRule();
		rule.initialize(projectID, null, null, null);
		rule.addStage(stage("", 1, admin));
		ComplexApprovalTM cycles = RemoteBeanFinder.findException(ComplexApprovalTM.class);
		cycles.saveApprovalSetup(key, rule);
		String stageID = cycles.loadApprovalSetup(key, projectID, null, null, null).stages().firstElement().getObjectID();

		// two versions' starts inherit the project's set-up, which keeps its stage
		Approval approval = RemoteBeanFinder.findException(Approval.class);
		List<String> versions = new ArrayList<>();
		for (String name : List.of("A.txt", "B.txt")) {
			String versionID = JobFixtures.upload(key, projectID, prefix + name, "proof").getVersionID();
			cycles.startApprovalCycle(key, versionID);
			assertEquals(PENDING, approval.findDocVersionApprovalInfoByDocVersionId(key, versionID).getApprovalState());
			versions.add(versionID);
		}
		assertEquals(List.of(stageID), stageIDs(cycles.loadApprovalSetup(key, projectID, null, null, null)));
		// copied to another project, the copy has a stage of its own and the source keeps its one
		cycles.copyApprovalSetUp(key, projectID, null, targetID, null, null);
		List<String> copied = stageIDs(cycles.loadApprovalSetup(key, targetID, null, null, null));
		assertEquals(1, copied.size());
		assertFalse(copied.contains(stageID), copied.toString());
		assertEquals(List.of(stageID), stageIDs(cycles.loadApprovalSetup(key, projectID, null, null, null)));
		assertEquals("INVALIDPARAMETER_TAG", assertThrows(WebCenterRemoteException.class,
				() -> cycles.copyApprovalSetUp(key, projectID, null, null, null, null)).getErrorCode());

		// restarted, and stopped then started, each cycle runs its stage again
		cycles.automaticApprovalCycleRestart(key, versions.get(0));
		cycles.stopApprovalCycle(key, versions.get(1));
		cycles.startApprovalCycle(key, versions.get(1));
		DocumentMgrTM documents = RemoteBeanFinder.findException(DocumentMgrTM.class);
		for (String versionID : versions) {
			assertEquals(1, documents.findDocVersionById(key, versionID).getApprovalCycle());
			assertEquals(PENDING, approval.findDocVersionApprovalInfoByDocVersionId(key, versionID).getApprovalState());
		}
		assertEquals(Set.copyOf(versions), Set.copyOf(ongoing(approval, key, admin, projectID)));
	}

	private static List<String> stageIDs(ComplexApprovalRule rule) {
		return rule.stages().stream().map(ComplexApprovalStage::getObjectID).toList();
	}

	/** The version ids on the user's to-do list in the project. */
	private static List<String> toDo(Approval approval, String key, String userID, String projectID) throws Exception {
		Vector<UserToDo> list = approval.loadToDoListByProjectAndApprover(key, projectID, userID, null);
		return list == null ? List.of() : list.stream().map(UserToDo::getVersionID).toList();
	}

	/** The version ids on the user's ongoing approval list in the project. */
	private static List<String> ongoing(Approval approval, String key, String userID, String projectID) throws Exception {
		Vector<DocVersionView> list = approval.loadOngoingDocListByUser(key, userID, projectID);
		return list == null ? List.of() : list.stream().map(view -> view.getDocVersion().getObjectID()).toList();
	}

	@Test
	void approvalSetupReadBackWithItsApprovers() throws Exception {
		String key = AdminLogin.key();
		UserTM users = RemoteBeanFinder.findException(UserTM.class);
		String admin = users.findByUsername(key, "ADMIN").getObjectID();
		String prefix = "SETJOB" + System.nanoTime();
		String projectID = RemoteBeanFinder.findException(ProjectTM.class).save(key, ProjectsIT.project(prefix, admin)).getObjectID();
		String reviewer = users.save(key, UsersIT.user(prefix + "REVIEWER")).getObjectID();
		ComplexApprovalRule rule = new ComplexApprovalRule();
		rule.initialize(projectID, null, null, null);
		rule.addStage(stage("Proof", 1, admin));
		rule.addStage(stage("Final", 2, reviewer));
		ComplexApprovalTM cycles = RemoteBeanFinder.findException(ComplexApprovalTM.class);
		cycles.saveApprovalSetup(key, rule);

		Map<String, List<String>> expected = Map.of("Proof", List.of(admin), "Final", List.of(reviewer));
		assertEquals(expected, approverIDs(cycles.loadApprovalSetup(key, projectID, null, null, null)));
		// the set-up page's XML carries them too, and is saved back as read; a stage left without approvers is refused
		String xml = cycles.loadApprovalSetupXML(key, projectID, null, null, null);
		assertEquals(expected, approverIDs(ApprovalUtility.parseXMLString(xml)));
		cycles.saveApprovalSetup(key, xml, false);
		assertEquals("INVALID_APP_RULE", assertThrows(WebCenterRemoteException.class,
				() -> cycles.saveApprovalSetup(key, xml.replaceFirst("<approver_list>.*?</approver_list>", "<approver_list></approver_list>"), false)).getErrorCode());
		assertEquals(expected, approverIDs(cycles.loadApprovalSetup(key, projectID, null, null, null)));
	}

	private static ComplexApprovalStage stage(String name, int counter, String approverID) {
		ComplexStageApprover approver = new ComplexStageApprover();
		approver.initialize(null, approverID, null, ComplexStageApprover.USER);
		ComplexApprovalStage stage = new ComplexApprovalStage();
		stage.initialize(null, name, counter);
		stage.addApprover(approver);
		return stage;
	}

	/** The approvers' user ids of each stage of the rule, by stage name. */
	private static Map<String, List<String>> approverIDs(ComplexApprovalRule rule) {
		return rule.stages().stream().collect(Collectors.toMap(ComplexApprovalStage::name,
				stage -> stage.approvers().stream().map(ComplexStageApprover::approverUserID).toList()));
	}

	/** One stage with the approver, on the document version; a stage without a name is a simple approval. */
	private static ComplexApprovalRule setup(String projectID, DocVersionPair version, String approverID, String stageName) {
		ComplexApprovalRule rule = new ComplexApprovalRule();
		rule.initialize(projectID, null, version.getDocID(), version.getVersionID());
		rule.addStage(stage(stageName, 1, approverID));
		return rule;
	}

	private static final String REJECTED = "00001_0000000001";
	private static final String PENDING = "00001_0000000002";
	private static final String APPROVED = "00001_0000000003";

	/** Registers a small text file with a source id, as an automation client hands its output in. */
	private static DocVersionPair register(String key, String projectID, String fileName) throws Exception {
		Path file = Files.createTempFile("approval", ".txt");
		Files.writeString(file, "content of " + fileName);
		String versionID = RemoteBeanFinder.findException(OptimizedDocWriter.class).RegisterDocument(key, projectID, null, null,
				JobFixtures.OTHER_DOC_TYPE, null, fileName, file.toString(), null, "", SOURCE, false, false, null, false);
		return new DocVersionPair(RemoteBeanFinder.findException(DocumentMgrTM.class).findDocVersionById(key, versionID).getDocumentID(), versionID);
	}

	private static final String SOURCE = "it-source";
}
