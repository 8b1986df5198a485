/*
 * Sends real messages through the generic and WEF email services to an in-process GreenMail SMTP
 * server, then reads them back. startServers brings SMTP up first, because its port goes into the
 * settings that the LDAP setup writes. purge empties the mailboxes after each test so received
 * counts only that test's messages. The tests compare the two senders: the generic one writes an
 * HTML body with a signature and names text attachments with .txt. The WEF one sends plain text
 * without the signature.
 */
package ca.lanvetor.csp.util.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import ca.lanvetor.csp.util.GenericSendEmail;
import ca.lanvetor.csp.util.LdapSettings;
import ca.lanvetor.csp.util.SendEmail;

public class SendEmailServiceTest {

	/**
	 * Text the generic sender appends to the body when it adds its signature.
	 */
	private static final String SIGNATURE = "<br><br>Sent by CSP";
	private static GreenMail smtp;
	private static InMemoryDirectoryServer ldap;

	@BeforeClass
	public static void startServers() throws Exception {
		// A dynamic port avoids clashing with anything already listening on the default test SMTP
		// port.
		smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
		smtp.start();
		// The extra settings line points the email settings at GreenMail's actual port, which the
		// first test expects to find in mail.smtp.port.
		ldap = LdapSettings.startLdap("Email.server.port=" + smtp.getSmtp().getPort());
	}

	@AfterClass
	public static void stopServers() {
		smtp.stop();
		ldap.shutDown(true);
	}

	@After
	public void purge() throws Exception {
		// Every test counts its messages from zero, so mail left by the previous test must be
		// gone.
		smtp.purgeEmailFromAllMailboxes();
	}

	/**
	 * Waits up to five seconds for the given count, then asserts the total is exactly that, so an
	 * extra message also fails.
	 */
	private static MimeMessage[] received(int count) {
		assertTrue(smtp.waitForIncomingEmail(5000, count));
		MimeMessage[] messages = smtp.getReceivedMessages();
		assertEquals(count, messages.length);
		return messages;
	}

	/**
	 * Assumes a multipart message; a single-part body would make the cast fail.
	 */
	private static BodyPart part(MimeMessage message, int index) throws Exception {
		return ((MimeMultipart) message.getContent()).getBodyPart(index);
	}

	private static int parts(MimeMessage message) throws Exception {
		return ((MimeMultipart) message.getContent()).getCount();
	}

	/**
	 * Writes the text to a temporary file deleted at JVM exit and returns its path for the
	 * file-sending methods.
	 */
	private static String file(String text) throws Exception {
		File file = File.createTempFile("attachment", ".txt");
		file.deleteOnExit();
		Files.write(file.toPath(), text.getBytes("US-ASCII"));
		return file.getPath();
	}

	@Test
	public void bothFactoriesGiveBothSendersForTheSettingsServer() throws Exception {
		// Both factories are expected to hand out the same sender type for each EmailServiceType.
		assertTrue(EmailServiceFactory.getEmailService(EmailServiceType.GENERIC) instanceof GenericSendEmail);
		assertTrue(EmailServiceFactory.getEmailService(EmailServiceType.WEF) instanceof SendEmail);
		assertTrue(MGSEmailServiceFactory.getEmailService(EmailServiceType.GENERIC) instanceof GenericSendEmail);
		assertTrue(MGSEmailServiceFactory.getEmailService(EmailServiceType.WEF) instanceof SendEmail);
		// Getting a sender is expected to have set these system properties from the settings.
		assertEquals("localhost", System.getProperty("mail.smtp.host"));
		assertEquals(String.valueOf(smtp.getSmtp().getPort()), System.getProperty("mail.smtp.port"));
	}

	@Test
	public void genericSendGoesToEachToAndCcWithHtmlBodyAndTextAttachments() throws Exception {
		// Three recipients: two from the semicolon list, where the trailing semicolon adds none,
		// plus one cc. The blank text attachment is expected to be skipped. A name with an
		// extension keeps it, and a name without one gets .txt.
		EmailServiceFactory.getEmailService(EmailServiceType.GENERIC).send("a@example.ca; b@example.ca;", "csp@example.ca",
				"c@example.ca", "Hello", "<b>Hi</b>", new String[] { "note text", " ", "page" },
				new String[] { "note", "blank", "page.html" });
		// GreenMail stores one copy per recipient, so three arrive, and the first is enough to
		// check the shared content.
		MimeMessage message = received(3)[0];
		assertEquals(2, message.getRecipients(Message.RecipientType.TO).length);
		assertEquals("c@example.ca", message.getRecipients(Message.RecipientType.CC)[0].toString());
		assertTrue(part(message, 0).isMimeType("text/html"));
		// The HTML body must end with the signature.
		assertEquals("<b>Hi</b>" + SIGNATURE, part(message, 0).getContent());
		assertEquals(3, parts(message));
		assertEquals("note.txt", part(message, 1).getFileName());
		assertEquals("note text", part(message, 1).getContent());
		assertEquals("page.html", part(message, 2).getFileName());
	}

	@Test
	public void genericSendsFilesAfterTextAttachmentsSkippingEmptyPaths() throws Exception {
		SendEmailService service = EmailServiceFactory.getEmailService(EmailServiceType.GENERIC);
		// The null file path is skipped, and with an empty body the body part holds the signature
		// alone.
		service.sendFiles("a@example.ca", "csp@example.ca", "Files", "", new String[] { null, file("file one") },
				new String[] { "none", "one.txt" });
		// The empty file path is skipped; text attachments come before files, so note.txt is part
		// 1 and two.txt part 2.
		service.sendMsgNFiles("a@example.ca", "csp@example.ca", "Both", "Body", new String[] { "note text" },
				new String[] { "note" }, new String[] { "", file("file two") }, new String[] { "none", "two.txt" });
		MimeMessage[] messages = received(2);
		assertEquals(SIGNATURE, part(messages[0], 0).getContent());
		assertEquals("one.txt", part(messages[0], 1).getFileName());
		assertEquals("file one", part(messages[0], 1).getContent());
		assertEquals("Body" + SIGNATURE, part(messages[1], 0).getContent());
		assertEquals("note.txt", part(messages[1], 1).getFileName());
		assertEquals("two.txt", part(messages[1], 2).getFileName());
		assertEquals("file two", part(messages[1], 2).getContent());
	}

	@Test
	public void genericConfirmationHasTheFixedSenderPdfsAndTheSignatureWhenAsked() throws Exception {
		SendEmailService service = EmailServiceFactory.getEmailService(EmailServiceType.GENERIC);
		// The six-argument overload is expected to use the fixed site sender and add no signature,
		// while the second call passes true and gets the signature.
		service.sendConfirmationEmail("a@example.ca", "csp@example.ca", "Confirmed", "Done",
				Arrays.asList("one.pdf"), Arrays.asList("%PDF-1.4".getBytes("US-ASCII")));
		service.sendConfirmationEmail("a@example.ca", "csp@example.ca", "Confirmed", "Done",
				Collections.<String>emptyList(), Collections.<byte[]>emptyList(), true);
		MimeMessage[] messages = received(2);
		InternetAddress from = (InternetAddress) messages[0].getFrom()[0];
		// The sender passed in is not used here; the From is the fixed site address with its
		// display name.
		assertTrue(from.getPersonal().startsWith("Sitename"));
		assertEquals("no-reply@sitename.example", from.getAddress());
		assertEquals("Done", part(messages[0], 0).getContent());
		// Each byte array becomes a PDF part, named by its matching entry in the name list.
		assertTrue(part(messages[0], 1).isMimeType("application/pdf"));
		assertEquals("one.pdf", part(messages[0], 1).getFileName());
		assertEquals("Done" + SIGNATURE, part(messages[1], 0).getContent());
	}

	@Test
	public void wefSendsPlainTextWithoutTheSignatureOnEveryPath() throws Exception {
		SendEmailService service = EmailServiceFactory.getEmailService(EmailServiceType.WEF);
		// The WEF sender is called on all four paths, including a confirmation with the signature
		// flag set, and every body is expected to stay plain text with no signature.
		service.send("a@example.ca;", "csp@example.ca", "Hello", "Hi", new String[] { "note text" }, new String[] { "n" });
		// The null path after the one named file has no name entry and is expected to be skipped.
		service.sendFiles("a@example.ca", "csp@example.ca", "Files", "Hi", new String[] { file("file one"), null },
				new String[] { "one.txt" });
		service.sendMsgNFiles("a@example.ca", "csp@example.ca", "Both", "Hi", new String[] { "note text" },
				new String[] { "n" }, new String[] { "", file("file two") }, new String[] { "none", "two.txt" });
		service.sendConfirmationEmail("a@example.ca", "csp@example.ca", "Confirmed", "Hi", Arrays.asList("one.pdf"),
				Arrays.asList("%PDF-1.4".getBytes("US-ASCII")), true);
		MimeMessage[] messages = received(4);
		// Part 0 of each message is the body.
		for (MimeMessage message : messages) {
			assertTrue(part(message, 0).isMimeType("text/plain"));
			assertEquals("Hi", part(message, 0).getContent());
		}
		assertEquals("n.txt", part(messages[0], 1).getFileName());
		assertEquals("one.txt", part(messages[1], 1).getFileName());
		assertEquals("two.txt", part(messages[2], 2).getFileName());
		// Unlike the generic confirmation, the WEF one keeps the sender passed in.
		assertEquals("csp@example.ca", messages[3].getFrom()[0].toString());
		assertEquals("one.pdf", part(messages[3], 1).getFileName());
	}

	@Test
	public void aBadAddressOrNoSmtpServerFails() throws Exception {
		SendEmailService service = EmailServiceFactory.getEmailService(EmailServiceType.GENERIC);
		try {
			// The doubled at sign is expected to fail address parsing before anything is sent.
			service.send("a@@example.ca", "csp@example.ca", "Hello", "Hi", null, null);
			fail("bad address");
		} catch (AddressException expected) {
		}
		// Keeps the real port so that finally can restore it for the other tests.
		String port = System.getProperty("mail.smtp.port");
		// Port 1 is taken as one with no SMTP server, so the send must fail with
		// MessagingException.
		System.setProperty("mail.smtp.port", "1");
		try {
			EmailServiceFactory.getEmailService(EmailServiceType.WEF).send("a@example.ca", "csp@example.ca", "Hello", "Hi", null, null);
			fail("no SMTP server");
		} catch (MessagingException expected) {
		} finally {
			System.setProperty("mail.smtp.port", port);
		}
	}
}
