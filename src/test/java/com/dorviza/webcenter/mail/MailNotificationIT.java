package com.dorviza.webcenter.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.wcr.sso.mgmt.AdminLogin;
import com.dorviza.webcenter.JobFixtures;
import com.dorviza.webcenter.delegation.DelegationTM;
import com.dorviza.webcenter.exceptions.ForgotPasswordErrorTags;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.src.root.Approval;
import com.dorviza.webcenter.src.root.ComplexApprovalRule;
import com.dorviza.webcenter.src.root.ComplexApprovalStage;
import com.dorviza.webcenter.src.root.ComplexApprovalTM;
import com.dorviza.webcenter.src.root.ComplexStageApprover;
import com.dorviza.webcenter.src.root.CompaniesIT;
import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.root.CompanyTM;
import com.dorviza.webcenter.src.root.DocVersionPair;
import com.dorviza.webcenter.src.root.LocationTM;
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

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * Runs against the deployment that wildfly/start.sh brought up, whose mail settings point at plain
 * SMTP on 127.0.0.1:3025: the test's own SMTP server listens there. A notification mail to two
 * users is put on the mail queue and the queue's dispatcher delivers it to both; a mail without a
 * body is not queued. Events' mails, rendered through the event's templates: an approval cycle
 * started on a project that notifies the people involved reaches the approver, and a cycle ADMIN
 * approved on a project that notifies its members reaches a member. A user who forgot the password
 * gets a mail with the user name, the new password and a login link that leaves the password out; an
 * unknown user is refused. A mail flagged as HTML goes out as HTML. A delegation-changed mail gives
 * the delegation's dates in the delegate's language.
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
	void aMailFlaggedAsHtmlIsSentAsHtml() throws Exception {
		GreenMail smtp = new GreenMail(new ServerSetup(3025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		try {
			assertTrue(RemoteBeanFinder.findException(MailNotification.class).sendMailToUsers(new Vector<>(List.of("dave@example.org")),
					"Workflow step", "<p>The project was <b>renamed</b>.</p>", true));
			MimeMessage mail = mailTo(smtp, "dave@example.org");
			assertTrue(mail.getContentType().startsWith("text/html"), mail.getContentType());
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
			Project project = JobFixtures.project(key, "MailEvent");
			DocVersionPair version = JobFixtures.upload(key, project.getObjectID(), "artwork.txt", "proof");
			// the project notifies the people involved (the approver, a member who may view it) when an approval cycle starts
			User approver = memberNotified(key, project, "MAILAPPROVER", APPROVAL_CYCLE_STARTED, false, true);
			startOneStageCycle(key, project, version, approver.getObjectID());

			MimeMessage mail = mailTo(smtp, approver.getEmail());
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
	void anApprovalApprovedByAdminSendsTheCycleFinishedMailToAMember() throws Exception {
		GreenMail smtp = new GreenMail(new ServerSetup(3025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		try {
			String key = AdminLogin.key();
			Project project = JobFixtures.project(key, "MailFinished");
			DocVersionPair version = JobFixtures.upload(key, project.getObjectID(), "label.txt", "proof");
			// the project notifies its members when an approval cycle finishes; ADMIN is the one approver
			User member = memberNotified(key, project, "MAILMEMBER", APPROVAL_CYCLE_FINISHED, true, false);
			startOneStageCycle(key, project, version, JobFixtures.ADMIN_ID);
			assertNull(RemoteBeanFinder.findException(Approval.class).save(key, APPROVED, "", null,
					new Vector<>(List.of(version.getVersionID())), false, null, false));

			MimeMessage mail = mailTo(smtp, member.getEmail());
			String body = GreenMailUtil.getBody(mail);
			assertEquals("Approval cycle finished: label.txt", mail.getSubject());
			assertTrue(body.contains("Document: label.txt (version 1)"), body);
			assertTrue(body.contains("Project: " + project.getName()), body);
			assertTrue(body.contains("Result: Approved"), body);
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
			User user = newUser(key, "MAILRESET");
			String name = user.getName();
			UserTM users = RemoteBeanFinder.findException(UserTM.class);

			users.requestNewPassword(name, null, "127.0.0.1");
			MimeMessage mail = mailTo(smtp, user.getEmail());
			String body = GreenMailUtil.getBody(mail);
			assertEquals("New password for " + name, mail.getSubject());
			assertTrue(body.contains("User name: " + name), body);
			assertTrue(body.matches("(?s).*Password: \\S{12}\\s.*"), body);
			User plus = newUser(key, "MAIL+RESET");
			users.requestNewPassword(plus.getName(), null, "127.0.0.1");
			String link = GreenMailUtil.getBody(mailTo(smtp, plus.getEmail()));
			assertTrue(link.contains("username=" + URLEncoder.encode(plus.getName(), StandardCharsets.UTF_8)) && !link.contains("password="), link);

			assertEquals(ForgotPasswordErrorTags.FORGOTPASSWORD_NO_USER_FOUND, assertThrows(WebCenterRemoteException.class,
					() -> users.requestNewPassword("NOSUCHUSER" + System.nanoTime(), null, "127.0.0.1")).getTag());
		} finally {
			smtp.stop();
		}
	}

	@Test
	void aDelegationChangedMailGivesTheDatesInTheDelegatesLanguage() throws Exception {
		GreenMail smtp = new GreenMail(new ServerSetup(3025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		try {
			String key = AdminLogin.key();
			Company company = RemoteBeanFinder.findException(CompanyTM.class).save(key, CompaniesIT.company("DELEGATION" + System.nanoTime()));
			String office = RemoteBeanFinder.findException(LocationTM.class).save(key, CompaniesIT.location(company, "Ghent")).getObjectID();
			User delegator = newUser(key, "DELEGATOR", office);
			User delegate = newUser(key, "DELEGATE", office);
			RemoteBeanFinder.findException(ProfileDefaultTM.class).update(key, "WC_DEFAULT_DELEGATION_TYPE", "1");
			RemoteBeanFinder.findException(DelegationTM.class).saveDelegatesForUser(key, delegator.getObjectID(), new JSONArray().put(new JSONObject()
					.put("delegateId", delegate.getObjectID()).put("startDate", 20270115).put("endDate", 20270131).put("notifyDelegate", true)).toString(), true);
			String body = GreenMailUtil.getBody(mailTo(smtp, delegate.getEmail()));
			assertTrue(body.contains("New: from Jan 15, 2027 to Jan 31, 2027"), body);
		} finally {
			smtp.stop();
		}
	}

	/** A new user with a mail address, invited to the project, which notifies members or the people involved of the event. */
	private static User memberNotified(String key, Project project, String prefix, String eventID, boolean members, boolean involved)
			throws Exception {
		User user = newUser(key, prefix);
		RemoteBeanFinder.findException(ProjectMgrTM.class).inviteUsersToProject(key, project.getObjectID(),
				new Vector<>(List.of(user.getObjectID())), null);
		ProjectWcEvent event = new ProjectWcEvent();
		event.setProjectID(project.getObjectID());
		event.setEventID(eventID);
		event.setNotifyAt(false, members, involved);
		RemoteBeanFinder.findException(WcEventTM.class).changeProjectEvents(key, project.getObjectID(), new Vector<>(List.of(event)));
		return user;
	}

	/** A new user with a mail address, made by ADMIN. */
	private static User newUser(String key, String prefix) throws Exception {
		return newUser(key, prefix, "");
	}

	/** A new user with a mail address at the location (none when empty), made by ADMIN. */
	private static User newUser(String key, String prefix, String locationID) throws Exception {
		String name = prefix + System.nanoTime();
		User user = new User();
		user.setName(name);
		user.setLastName("Tester");
		user.setEmail(name.toLowerCase() + "@example.org");
		user.setPassword("Secret-" + name);
		user.setLocationID(locationID);
		return RemoteBeanFinder.findException(UserTM.class).save(key, user);
	}

	/** A one-stage cycle with the one approver started on the version. */
	private static void startOneStageCycle(String key, Project project, DocVersionPair version, String approverID) throws Exception {
		ComplexStageApprover stageApprover = new ComplexStageApprover();
		stageApprover.initialize(null, approverID, null, ComplexStageApprover.USER);
		ComplexApprovalStage stage = new ComplexApprovalStage();
		stage.initialize(null, "", 1);
		stage.addApprover(stageApprover);
		ComplexApprovalRule rule = new ComplexApprovalRule();
		rule.initialize(project.getObjectID(), null, version.getDocID(), version.getVersionID());
		rule.addStage(stage);
		ComplexApprovalTM cycles = RemoteBeanFinder.findException(ComplexApprovalTM.class);
		cycles.saveApprovalSetup(key, rule);
		cycles.startApprovalCycle(key, version.getVersionID());
	}

	/** The mail that reaches the address alone, waited for up to 30 s. */
	private static MimeMessage mailTo(GreenMail smtp, String to) throws Exception {
		MimeMessage mail = null;
		for (int wait = 0; mail == null && wait < 60; wait++) {
			Thread.sleep(500);
			for (MimeMessage received : smtp.getReceivedMessages()) {
				mail = GreenMailUtil.getAddressList(received.getAllRecipients()).equals(to) ? received : mail;
			}
		}
		assertNotNull(mail, "no mail to " + to);
		return mail;
	}

	private static final String APPROVAL_CYCLE_STARTED = "00001_0000000010";
	private static final String APPROVAL_CYCLE_FINISHED = "00001_0000000009";
	private static final String APPROVED = "00001_0000000003";
}
