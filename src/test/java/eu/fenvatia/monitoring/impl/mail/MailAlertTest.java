/*
 * Sends MailAlert messages to a GreenMail SMTP server on a free local port and reads back what
 * arrived. The tests cover recipients, sender, subject, priority header and body for an Error
 * status, login with an encrypted password, the missing-receiver case, and the command-line entry
 * point.
 */
package eu.fenvatia.monitoring.impl.mail;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.fenvatia.monitoring.impl.security.SecUtils;
import eu.fenvatia.monitoring.schema.EscalationLevel;
import eu.fenvatia.monitoring.schema.MonitoringStatus;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.net.ServerSocket;

import javax.mail.Message;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MailAlertTest {

	private GreenMail smtp;
	private int port;

	@BeforeEach
	void startSmtp() throws Exception {
		// Opens and closes a socket on port 0 to obtain a free port number for GreenMail.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		smtp = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		// Creates the login account used by the encrypted-password test; the other tests set no
		// SMTP user.
		smtp.setUser("alert@localhost", "alert@localhost", "secret");
	}

	@AfterEach
	void stopSmtp() {
		smtp.stop();
	}

	private MailAlert alert() {
		MailAlert alert = new MailAlert();
		alert.setSmtpHostName("127.0.0.1");
		alert.setSmtpPort(port);
		alert.setReceiverAddress("ops@localhost");
		return alert;
	}

	private static MonitoringStatus status(EscalationLevel level) {
		MonitoringStatus status = new MonitoringStatus();
		status.setEscalationLevel(level);
		return status;
	}

	@Test
	void errorStatusIsMailedToAllReceiversWithPriority() throws Exception {
		MailAlert alert = alert();
		alert.setCcAddress("lead@localhost");
		alert.setBccAddress("audit@localhost");
		alert.setSenderAddress("monitor@localhost");
		alert.setSenderName("Monitoring");
		alert.setSubject("Sensor alert");
		alert.processAlert(status(EscalationLevel.Error));

		MimeMessage[] received = smtp.getReceivedMessages();
		// GreenMail stores one copy per recipient, so the To, Cc and Bcc addresses give three
		// messages.
		assertEquals(3, received.length);
		MimeMessage mail = received[0];
		assertEquals("Sensor alert", mail.getSubject());
		assertEquals(new InternetAddress("monitor@localhost", "Monitoring"), mail.getFrom()[0]);
		assertArrayEquals(new InternetAddress[] { new InternetAddress("ops@localhost") }, mail.getRecipients(Message.RecipientType.TO));
		assertArrayEquals(new InternetAddress[] { new InternetAddress("lead@localhost") }, mail.getRecipients(Message.RecipientType.CC));
		// Error maps to X-Priority 1, while the Warn mail in the next test carries no such header.
		assertEquals("1", mail.getHeader("X-Priority", null));
		assertTrue(GreenMailUtil.getBody(mail).startsWith("Level: Error"));
	}

	@Test
	void loginWithEncryptedPasswordAndUserNameAsSender() throws Exception {
		MailAlert alert = alert();
		alert.setSmtpUserName("alert@localhost");
		// MailAlert logs in with a password produced by encryptPassword1. A wrong one leaves
		// nothing delivered, and no exception reaches the test.
		alert.setSmtpPassword(SecUtils.encryptPassword1("wrong"));
		alert.processAlert(status(EscalationLevel.Warn));
		assertEquals(0, smtp.getReceivedMessages().length);

		alert.setSmtpPassword(SecUtils.encryptPassword1("secret"));
		alert.processAlert(status(EscalationLevel.Warn));
		MimeMessage mail = smtp.getReceivedMessages()[0];
		// Without a sender address, the SMTP user name becomes the From address.
		assertEquals("alert@localhost", ((InternetAddress) mail.getFrom()[0]).getAddress());
		assertNull(mail.getHeader("X-Priority"));
	}

	@Test
	void missingReceiverSendsNothingAndThrowsNothing() {
		MailAlert alert = alert();
		alert.setReceiverAddress(null);
		alert.setSenderAddress("monitor@localhost");
		alert.processAlert(status(EscalationLevel.Fatal));
		assertEquals(0, smtp.getReceivedMessages().length);
	}

	@Test
	void commandLineSendsOneOkMail() throws Exception {
		// Options are accepted with -, -- or / prefixes and in mixed letter case, as --SenderName
		// shows. With no level given, the mail reports OK.
		MailAlert.main(new String[] { "-hostname", "127.0.0.1", "--port", String.valueOf(port), "/receiveraddress", "ops@localhost",
				"-senderaddress", "monitor@localhost", "--SenderName", "Monitor", "-subject", "Test mail" });

		MimeMessage mail = smtp.getReceivedMessages()[0];
		assertEquals("Test mail", mail.getSubject());
		assertEquals(new InternetAddress("monitor@localhost", "Monitor"), mail.getFrom()[0]);
		assertTrue(GreenMailUtil.getBody(mail).startsWith("Level: OK"));
	}
}
