package ca.lanvetor.csp.examples;

import ca.lanvetor.csp.util.PropsBase;
import ca.lanvetor.csp.util.service.EmailServiceFactory;
import ca.lanvetor.csp.util.service.EmailServiceType;

/**
 * Uses 002_util as a caller does: PropsBase's settings, and an e-mail sent through
 * EmailServiceFactory to the SMTP server that those settings name.
 * Usage: MailExample to-address
 */
public class MailExample {

	public static void main(String[] args) throws Exception {
		PropsBase props = PropsBase.getInstance();
		System.out.println("SMTP server: " + props.getProperty("Email", "server") + ":" + props.getProperty("Email", "server", "port"));
		EmailServiceFactory.getEmailService(EmailServiceType.GENERIC).send(args[0], "csp@example.ca", "Example",
				"Sent by the example.", null, null);
		System.out.println("Sent to " + args[0]);
	}
}
