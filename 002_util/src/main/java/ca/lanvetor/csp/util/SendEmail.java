package ca.lanvetor.csp.util;

import ca.lanvetor.csp.util.logging.Logger;
import ca.lanvetor.csp.util.logging.LoggerFactory;
import ca.lanvetor.csp.util.service.SendEmailService;

import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

/**
 * Provide the method to send email messages. This is a concrete implementation
 * of SendEmailService.
 * 
 */
public class SendEmail extends SendEmailService {

	private static Logger sysLog = new LoggerFactory().getLogger(Logger.SYSTEM_LOG);
	
	private final String CLASS_NAME = this.getClass().getSimpleName();
	private Session session = null;
	private Properties props = new Properties();

	/**
	 * Create javax.mail.Session using the input mail properties
	 * 
	 * @param props
	 *            Input Mail properties
	 */
	public SendEmail(Properties props) {
		String procName = CLASS_NAME + ".SendEmail ";
		sysLog.info(">>> " + procName);
		this.props = props;
		// Session.getDefaultInstance returns the JVM-wide default session. The properties from the
		// first creation stay in effect, and later instances share that session. Debug mode writes
		// the mail protocol trace to standard output.
		session = Session.getDefaultInstance(props, null);
		session.setDebug(true);
		sysLog.info("<<< " + procName);
	}

	/**
	 * Send an email using the provided information.
	 * 
	 * @param to
	 *            Email receiving address
	 * @param from
	 *            Email sender
	 * @param subject
	 *            Email subject
	 * @param msgbody
	 *            Email body
	 * @param msgAttachements
	 *            Email attachment contents as text
	 * @param nameAttachements
	 *            Email attachment file names. Names not ending in .html get a
	 *            .txt extension appended
	 * @throws MessagingException
	 */
	@Override
	public void send(String to, String from, String subject, String msgbody,
			String[] msgAttachements, String[] nameAttachements)
			throws MessagingException {
		// Passes a null cc, so no CC header is set.
		send(to, from, null, subject, msgbody, msgAttachements,
				nameAttachements);
	}

	/**
	 * Send an email using the provided information.
	 * 
	 * @param to
	 *            Email receiving address
	 * @param from
	 *            Email sender
	 * @param cc
	 *            Email carbon copy address
	 * @param subject
	 *            Email subject
	 * @param msgbody
	 *            Email body
	 * @param msgAttachements
	 *            Email attachment contents as text
	 * @param nameAttachements
	 *            Email attachment file names. Names not ending in .html get a
	 *            .txt extension appended
	 * @throws MessagingException
	 */
	@Override
	public void send(String to, String from, String cc, String subject,
			String msgbody, String[] msgAttachements,
			String[] nameAttachements) throws MessagingException {
		try {

			sysLog.log(Logger.DEBUG,">>> "+ CLASS_NAME + ":send email message started. .....");

			sysLog.log(Logger.DEBUG,">>> "+ CLASS_NAME + " to: " + to + " from: " + from
					+ " cc: " + cc + " subject: " + subject);

			MimeMessage msg = new MimeMessage(session);
			msg.setFrom(new InternetAddress(from));

			Vector<InternetAddress> vectAddress = new Vector<InternetAddress>();
			String oneEmail = null;
			int iSemicolon = 0, iLast = 0;
			while (iSemicolon != -1) {
				iSemicolon = to.indexOf(";");
				if (iSemicolon == -1){
					if (to.trim().length() > 0) vectAddress.addElement(new InternetAddress(to.trim()));
					continue;
				}
				oneEmail = to.substring(0, iSemicolon).trim();
				iLast = iSemicolon + 1;
				if (oneEmail.length() > 0) vectAddress.addElement(new InternetAddress(oneEmail));
				to = to.substring(iLast).trim();
			}
			InternetAddress[] address = new InternetAddress[vectAddress.size()];
			vectAddress.copyInto(address);

			msg.setRecipients(Message.RecipientType.TO, address);
			msg.setSubject(subject);
			msg.setSentDate(new Date());

			// CC goes through InternetAddress.parse, which expects commas, so the semicolons used
			// for TO become commas first.
			if (cc != null) {
				msg.setRecipients(Message.RecipientType.CC, InternetAddress
						.parse(cc.replace(';', ',')));
			}

			// The text body is always the first part, and attachments follow in array order.
			Multipart mp = new MimeMultipart();

			MimeBodyPart mbp1 = new MimeBodyPart();

			mbp1.setText(msgbody);
			mp.addBodyPart(mbp1);

			if (msgAttachements != null) {
				for (int i = 0; i < msgAttachements.length; i++) {

					MimeBodyPart mbp2 = new MimeBodyPart();

					// Blank attachment text is skipped. Each kept entry needs a name at the same
					// index, whose last 5 characters are compared (a shorter name whole). For
					// example, "report.html" keeps its name and "report" becomes "report.txt".
					if (msgAttachements[i].trim().length() > 0) {
						// Attachment text is sent with the us-ascii charset.
						mbp2.setText(msgAttachements[i], "us-ascii");

						String fileType = nameAttachements[i].length() >= 5
								? nameAttachements[i].substring(
								nameAttachements[i].length() - 5,
								nameAttachements[i].length())
								: nameAttachements[i];

						if (fileType.equalsIgnoreCase(".html")) {
							mbp2.setFileName(nameAttachements[i]);
						} else {
							mbp2.setFileName(nameAttachements[i] + ".txt");
						}
						mp.addBodyPart(mbp2);
					}
				}
			}
			msg.setContent(mp);
			// The static Transport.send saves message changes and connects using the session's
			// properties.
			Transport.send(msg);
			sysLog.log(Logger.DEBUG,"<<< "+ session.toString() + " " + CLASS_NAME
					+ ":send email message end.");
		} catch (MessagingException mex) {
			// Logs, then rethrows the same exception to the caller.
			sysLog.log(Logger.ERROR, mex.getMessage());
			throw mex;
		}

	}

	/**
	 * Send an email with an attachment file using the provided information.
	 * 
	 * @param to
	 *            Email receiving address
	 * @param from
	 *            Email sender
	 * @param subject
	 *            Email subject
	 * @param msgbody
	 *            Email body
	 * @param msgAttachements
	 *            Filenames to be attached,with path such as "/abc/def"
	 * @param nameAttachements
	 *            Array of file names to be attached such as "def.pdf"
	 * @throws MessagingException
	 *             , Exception
	 */
	@Override
	public void sendFiles(String to, String from, String subject,
			String msgbody, String[] msgAttachements, String[] nameAttachements)
			throws Exception {

		try {

			sysLog.log(Logger.DEBUG,">>> "+ CLASS_NAME + ":sendFiles started. .....");

			MimeMessage msg = new MimeMessage(session);
			msg.setFrom(new InternetAddress(from));

			Vector<InternetAddress> vectAddress = new Vector<InternetAddress>();
			String oneEmail = null;
			int iSemicolon = 0, iLast = 0;

			while (iSemicolon != -1) {
				iSemicolon = to.indexOf(";");

				if (iSemicolon == -1){
					if (to.trim().length() > 0) vectAddress.addElement(new InternetAddress(to.trim()));
					continue;
				}
				oneEmail = to.substring(0, iSemicolon).trim();
				iLast = iSemicolon + 1;

				if (oneEmail.length() > 0) vectAddress.addElement(new InternetAddress(oneEmail));
				to = to.substring(iLast).trim();
			}

			InternetAddress[] address = new InternetAddress[vectAddress.size()];
			vectAddress.copyInto(address);

			msg.setRecipients(Message.RecipientType.TO, address);
			msg.setSubject(subject);
			msg.setSentDate(new Date());

			Multipart mp = new MimeMultipart();

			MimeBodyPart mbp1 = new MimeBodyPart();
			mbp1.setText(msgbody);
			mp.addBodyPart(mbp1);

			if (msgAttachements != null && msgAttachements.length > 0) {
				for (int i = 0; i < msgAttachements.length; i++) {

					MimeBodyPart mbp2 = new MimeBodyPart();

					// A null or empty path is skipped.
					if (msgAttachements[i] != null
							&& msgAttachements[i].length() > 0) {

						// FileDataSource opens the file only when the message is written, so a
						// missing file fails inside Transport.send.
						FileDataSource fds = new FileDataSource(
								msgAttachements[i]);

						mbp2.setDataHandler(new DataHandler(fds));

						// Names are optional. With fewer names than paths, the later parts get no
						// file name.
						if (nameAttachements != null
								&& nameAttachements.length > i) {
							mbp2.setFileName(nameAttachements[i]);
						}
						mp.addBodyPart(mbp2);
					}
				}
			}

			msg.setContent(mp);

			Transport.send(msg);
			sysLog.log(Logger.DEBUG,"<<< "+ session.toString() + " " + CLASS_NAME
					+ ":sendFiles end.");
		} catch (MessagingException mex) {
			sysLog.log(Logger.ERROR, mex.getMessage());
			Exception ex = null;
			// Also logs the nested exception that MessagingException may carry.
			if ((ex = mex.getNextException()) != null) {
				sysLog.log(Logger.ERROR, ex.getMessage());
			}
			throw mex;
		}
	}

	/**
	 * Send an email with the following parameters:
	 * 
	 * @param to
	 *            Email receiving address
	 * @param from
	 *            Email sender
	 * @param subject
	 *            Email subject
	 * @param msgbody
	 *            Email body
	 * @param msgAttachements
	 *            Email attachment contents as text
	 * @param nameAttachements
	 *            Email attachment file names. Names not ending in .html get a
	 *            .txt extension appended
	 * @param fileAttachements
	 *            File names with paths for attachment files
	 * @param fileNameAttachements
	 *            file names for the attachments to be sent
	 * @throws MessagingException
	 */
	@Override
	public void sendMsgNFiles(String to, String from, String subject,
			String msgbody, String[] msgAttachements, String[] nameAttachements,
			String[] fileAttachements, String[] fileNameAttachements)
			throws MessagingException {

		try {

			sysLog.log(Logger.DEBUG,">>> "+ CLASS_NAME + ":sendMsgNFiles started. .....");

			MimeMessage msg = new MimeMessage(session);
			msg.setFrom(new InternetAddress(from));

			Vector<InternetAddress> vectAddress = new Vector<InternetAddress>();
			String oneEmail = null;
			int iSemicolon = 0, iLast = 0;

			while (iSemicolon != -1) {
				iSemicolon = to.indexOf(";");
				if (iSemicolon == -1){
					if (to.trim().length() > 0) vectAddress.addElement(new InternetAddress(to.trim()));
					continue;
				}

				oneEmail = to.substring(0, iSemicolon).trim();
				iLast = iSemicolon + 1;
				if (oneEmail.length() > 0) vectAddress.addElement(new InternetAddress(oneEmail));
				to = to.substring(iLast).trim();
			}
			InternetAddress[] address = new InternetAddress[vectAddress.size()];
			vectAddress.copyInto(address);

			msg.setRecipients(Message.RecipientType.TO, address);
			msg.setSubject(subject);
			msg.setSentDate(new Date());

			Multipart mp = new MimeMultipart();

			// Create the message part
			MimeBodyPart mbp1 = new MimeBodyPart();

			mbp1.setText(msgbody);
			mp.addBodyPart(mbp1);

			// Text attachments follow the same rules as in send, and file attachments are added
			// after them.
			if (msgAttachements != null && msgAttachements.length > 0) {
				for (int i = 0; i < msgAttachements.length; i++) {

					MimeBodyPart mbp2 = new MimeBodyPart();
					if (msgAttachements[i].trim().length() > 0) {

						mbp2.setText(msgAttachements[i], "us-ascii");

						String fileType = nameAttachements[i].length() >= 5
								? nameAttachements[i].substring(
								nameAttachements[i].length() - 5,
								nameAttachements[i].length())
								: nameAttachements[i];

						if (fileType.equalsIgnoreCase(".html")) {
							mbp2.setFileName(nameAttachements[i]);
						} else {
							mbp2.setFileName(nameAttachements[i] + ".txt");
						}
						mp.addBodyPart(mbp2);
					}
				}
			}

			if (fileAttachements != null && fileAttachements.length > 0) {
				for (int i = 0; i < fileAttachements.length; i++) {

					MimeBodyPart mbp2 = new MimeBodyPart();

					if (fileAttachements[i] != null
							&& fileAttachements[i].length() > 0) {

						// Attach the specified file.
						// We add BodyPart to Multipart
						FileDataSource fds = new FileDataSource(
								fileAttachements[i]);

						mbp2.setDataHandler(new DataHandler(fds));

						if (fileNameAttachements != null
								&& fileNameAttachements.length > i) {
							mbp2.setFileName(fileNameAttachements[i]);
						}
						mp.addBodyPart(mbp2);
					}
				}
			}

			msg.setContent(mp);

			Transport.send(msg);
			sysLog.log(Logger.DEBUG,"<<< "+ session.toString() + " " + CLASS_NAME
					+ ":sendMsgNFiles end.");
		} catch (MessagingException mex) {
			// The trace goes to standard error in addition to the log.
			mex.printStackTrace();
			sysLog.log(Logger.ERROR, mex.getMessage());
			throw mex;
		}
	}

	/**
	 * Send an confirmation email using the provided information.
	 * 
	 * @param to
	 *            Email receiving address
	 * @param from
	 *            Email sender
	 * @param subject
	 *            Email subject
	 * @param msgbody
	 *            Email body
	 * @param attName
	 *            Attachment name
	 * @param attachment
	 *            PDF binary file for each document
	 * @throws MessagingException
	 * @throws Exception
	 */
	@Override
	public void sendConfirmationEmail(String to, String from, String subject,
			String msgbody, List<String> attName, List<byte[]> attachment)
			throws MessagingException, Exception {
		try {
			sysLog.log(Logger.DEBUG,">>> "+ CLASS_NAME + ":sendConfirmationEmail message started. .....");

			sysLog.log(Logger.DEBUG,CLASS_NAME + " to: " + to + " from: " + from
					+ " subject: " + subject);

			MimeMessage msg = new MimeMessage(session);
			msg.setFrom(new InternetAddress(from));

			Vector<InternetAddress> vectAddress = new Vector<InternetAddress>();
			String oneEmail = null;
			int iSemicolon = 0, iLast = 0;
			while (iSemicolon != -1) {
				iSemicolon = to.indexOf(";");
				if (iSemicolon == -1){
					if (to.trim().length() > 0) vectAddress.addElement(new InternetAddress(to.trim()));
					continue;
				}
				oneEmail = to.substring(0, iSemicolon).trim();
				iLast = iSemicolon + 1;
				if (oneEmail.length() > 0) vectAddress.addElement(new InternetAddress(oneEmail));
				to = to.substring(iLast).trim();
			}
			InternetAddress[] address = new InternetAddress[vectAddress.size()];
			vectAddress.copyInto(address);

			msg.setRecipients(Message.RecipientType.TO, address);
			msg.setSubject(subject);
			msg.setSentDate(new Date());

			Multipart mp = new MimeMultipart();

			MimeBodyPart mbp1 = new MimeBodyPart();

			mbp1.setText(msgbody);
			mp.addBodyPart(mbp1);
			// attName must have at least as many entries as attachment. Each byte array is
			// attached as application/pdf.
			for (int i = 0; i < attachment.size(); i++) {
				MimeBodyPart mbp2 = new MimeBodyPart();
				mbp2.setFileName(attName.get(i).toString());
				mbp2.setDataHandler(new DataHandler(new ByteArrayDataSource(
						attachment.get(i), "application/pdf")));

				mp.addBodyPart(mbp2);
			}
			msg.setContent(mp);
			Transport.send(msg);
			sysLog.log(Logger.DEBUG,"<<< "+ session.toString() + " " + CLASS_NAME
					+ ":sendFulfillmentEmail end.");
		} catch (MessagingException mex) {
			sysLog.log(Logger.ERROR, mex.getMessage());
			throw mex;
		}catch(Exception e){
			sysLog.log(Logger.ERROR, e.getMessage());
			throw e;
			}
	}
}
