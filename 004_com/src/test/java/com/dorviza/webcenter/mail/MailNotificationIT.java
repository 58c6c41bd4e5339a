package com.dorviza.webcenter.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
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
 * body is not queued.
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
}
