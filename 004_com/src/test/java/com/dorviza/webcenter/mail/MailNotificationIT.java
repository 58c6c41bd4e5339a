package com.dorviza.webcenter.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.wcr.sso.mgmt.AdminLogin;
import com.dorviza.webcenter.JobFixtures;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.src.root.ComplexApprovalRule;
import com.dorviza.webcenter.src.root.ComplexApprovalStage;
import com.dorviza.webcenter.src.root.ComplexApprovalTM;
import com.dorviza.webcenter.src.root.ComplexStageApprover;
import com.dorviza.webcenter.src.root.DocVersionPair;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectMgrTM;
import com.dorviza.webcenter.src.root.ProjectWcEvent;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserTM;
import com.dorviza.webcenter.src.root.WcEventTM;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;

import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * Runs against the deployment that wildfly/start.sh brought up, whose mail settings point at plain
 * SMTP on 127.0.0.1:3025: the test's own SMTP server listens there. A notification mail to two
 * users is put on the mail queue and the queue's dispatcher delivers it to both; a mail without a
 * body is not queued. An event's mail: an approval cycle started on a project that notifies its
 * members reaches the approver, a member, as a mail rendered through the event's templates.
 */
class MailNotificationIT {

	@Test
	void aNotificationMailIsQueuedAndDeliveredToTheSmtpServer() throws Exception {
		GreenMail smtp = new GreenMail(new ServerSetup(3025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		try {
			MailNotification mail = RemoteBeanFinder.findException(MailNotification.class);
			assertTrue(mail.sendMailToUsers(new Vector<>(List.of("alice@example.org", "bob@example.org")),
					"Project Audit changed", "The project was renamed.", false));
			assertFalse(mail.sendMailToUsers(new Vector<>(List.of("carol@example.org")), "Nothing", "", false));

			assertTrue(smtp.waitForIncomingEmail(30_000, 2));
			MimeMessage[] received = smtp.getReceivedMessages();
			assertEquals(2, received.length);
			assertEquals(List.of("alice@example.org", "bob@example.org"),
					List.of(received[0].getAllRecipients()[0].toString(), received[1].getAllRecipients()[0].toString()).stream().sorted().toList());
			assertEquals("Project Audit changed", received[0].getSubject());
			assertEquals("The project was renamed.", GreenMailUtil.getBody(received[0]).trim());
			assertEquals("webcenter@localhost", received[0].getFrom()[0].toString());
		} finally {
			smtp.stop();
		}
	}

	@Test
	void anApprovalCycleStartedReachesTheApproverAsAMail() throws Exception {
		GreenMail smtp = new GreenMail(new ServerSetup(3025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		try {
			String key = AdminLogin.key();
			String name = "MAILAPPROVER" + System.nanoTime();
			User approver = new User();
			approver.setName(name);
			approver.setLastName("Tester");
			approver.setEmail(name.toLowerCase() + "@example.org");
			approver.setPassword("Secret-" + name);
			approver = RemoteBeanFinder.findException(UserTM.class).save(key, approver);
			Project project = JobFixtures.project(key, "MailEvent");
			DocVersionPair version = JobFixtures.upload(key, project.getObjectID(), "artwork.txt", "proof");
			RemoteBeanFinder.findException(ProjectMgrTM.class).inviteUsersToProject(key, project.getObjectID(),
					new Vector<>(List.of(approver.getObjectID())), null);

			// the project notifies its members (the approver is one) when an approval cycle starts
			ProjectWcEvent started = new ProjectWcEvent();
			started.setProjectID(project.getObjectID());
			started.setEventID(APPROVAL_CYCLE_STARTED);
			started.setNotifyAt(false, true, false);
			RemoteBeanFinder.findException(WcEventTM.class).changeProjectEvents(key, project.getObjectID(), new Vector<>(List.of(started)));

			ComplexStageApprover stageApprover = new ComplexStageApprover();
			stageApprover.initialize(null, approver.getObjectID(), null, ComplexStageApprover.USER);
			ComplexApprovalStage stage = new ComplexApprovalStage();
			stage.initialize(null, "", 1);
			stage.addApprover(stageApprover);
			ComplexApprovalRule rule = new ComplexApprovalRule();
			rule.initialize(project.getObjectID(), null, version.getDocID(), version.getVersionID());
			rule.addStage(stage);
			ComplexApprovalTM cycles = RemoteBeanFinder.findException(ComplexApprovalTM.class);
			cycles.saveApprovalSetup(key, rule);
			cycles.startApprovalCycle(key, version.getVersionID());

			String to = approver.getEmail();
			MimeMessage mail = null;
			for (int wait = 0; mail == null && wait < 60; wait++) {
				Thread.sleep(500);
				for (MimeMessage received : smtp.getReceivedMessages()) {
					mail = GreenMailUtil.getAddressList(received.getAllRecipients()).equals(to) ? received : mail;
				}
			}
			assertNotNull(mail, "no mail to the approver");
			String body = GreenMailUtil.getBody(mail);
			assertTrue(mail.getSubject().startsWith("Approval cycle started"), mail.getSubject());
			assertTrue(body.contains("docVerID=" + version.getVersionID()), body);
		} finally {
			smtp.stop();
		}
	}

	private static final String APPROVAL_CYCLE_STARTED = "00001_0000000010";
}
