package com.dorviza.webcenter.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.wcr.sso.mgmt.AdminLogin;
import com.dorviza.webcenter.JobFixtures;
import com.dorviza.webcenter.exceptions.ForgotPasswordErrorTags;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.src.root.ComplexApprovalRule;
import com.dorviza.webcenter.src.root.ComplexApprovalStage;
import com.dorviza.webcenter.src.root.ComplexApprovalTM;
import com.dorviza.webcenter.src.root.ComplexStageApprover;
import com.dorviza.webcenter.src.root.DocVersionPair;
import com.dorviza.webcenter.src.root.ProfileDefault;
import com.dorviza.webcenter.src.root.ProfileDefaultTM;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectMgrTM;
import com.dorviza.webcenter.src.root.ProjectWcEvent;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserTM;
import com.dorviza.webcenter.src.root.WcEventTM;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.mail.internet.MimeMessage;

import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * Runs against the deployment that wildfly/start.sh brought up, whose mail settings point at plain
 * SMTP on 127.0.0.1:3025: the test's own SMTP server listens there. A notification mail to two
 * users is put on the mail queue and the queue's dispatcher delivers it to both; a mail without a
 * body is not queued. An event's mail: an approval cycle started on a project that notifies the
 * people involved reaches the approver as a mail rendered through the event's templates. A user who
 * forgot the password gets a mail with the user name and the new password; an unknown user is refused.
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

			// the project notifies the people involved (the approver, a member who may view it) when an approval cycle starts
			ProjectWcEvent started = new ProjectWcEvent();
			started.setProjectID(project.getObjectID());
			started.setEventID(APPROVAL_CYCLE_STARTED);
			started.setNotifyAt(false, false, true);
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
			assertTrue(body.contains("Document: artwork.txt (version 1)"), body);
			assertTrue(body.contains("Project: " + project.getName()), body);
		} finally {
			smtp.stop();
		}
	}

	@Test
	void forgotPasswordMailsTheUserNameAndANewPasswordAndRefusesAnUnknownUser() throws Exception {
		GreenMail smtp = new GreenMail(new ServerSetup(3025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		try {
			String key = AdminLogin.key();
			// the mail's login link starts with the site's host URL, which an administrator sets in the site defaults
			ProfileDefaultTM defaults = RemoteBeanFinder.findException(ProfileDefaultTM.class);
			ProfileDefault site = defaults.load(key);
			site.setSiteHostURL("http://127.0.0.1:8080/wcr-ear");
			defaults.save(key, site);
			String name = "MAILRESET" + System.nanoTime();
			User user = new User();
			user.setName(name);
			user.setLastName("Tester");
			user.setEmail(name.toLowerCase() + "@example.org");
			user.setPassword("Secret-" + name);
			UserTM users = RemoteBeanFinder.findException(UserTM.class);
			users.save(key, user);

			users.requestNewPassword(name, null, "127.0.0.1");
			assertTrue(smtp.waitForIncomingEmail(30_000, 1));
			MimeMessage mail = smtp.getReceivedMessages()[0];
			String body = GreenMailUtil.getBody(mail);
			assertEquals(user.getEmail(), GreenMailUtil.getAddressList(mail.getAllRecipients()));
			assertEquals("New password for " + name, mail.getSubject());
			assertTrue(body.contains("User name: " + name), body);
			assertTrue(body.matches("(?s).*Password: \\S{12}\\s.*"), body);

			assertEquals(ForgotPasswordErrorTags.FORGOTPASSWORD_NO_USER_FOUND, assertThrows(WebCenterRemoteException.class,
					() -> users.requestNewPassword("NOSUCHUSER" + System.nanoTime(), null, "127.0.0.1")).getTag());
		} finally {
			smtp.stop();
		}
	}

	private static final String APPROVAL_CYCLE_STARTED = "00001_0000000010";
}
