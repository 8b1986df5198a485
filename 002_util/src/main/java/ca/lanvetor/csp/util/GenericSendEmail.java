/*
 * Builds multipart JavaMail messages and sends them through one Session, which the constructor
 * creates and every send call shares. Each sending method takes the same path: append the
 * configured signature (the six-argument confirmation overload leaves this to its caller), split
 * the semicolon-separated TO list, and add an HTML body as the first part. It then attaches text
 * strings, files or PDF byte arrays and hands the message to Transport.send. A MessagingException
 * thrown inside a send body is logged at error level and rethrown.
 */
package ca.lanvetor.csp.util;

import ca.lanvetor.csp.util.logging.Logger;
import ca.lanvetor.csp.util.logging.LoggerFactory;
import ca.lanvetor.csp.util.service.GenericSendEmailService;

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

import org.apache.commons.lang.StringUtils;

public class GenericSendEmail extends GenericSendEmailService {

	/**
	 * Shared by all instances; records entry, exit and failures of each send.
	 */
	private static Logger sysLog = new LoggerFactory().getLogger(Logger.SYSTEM_LOG) ;
	/**
	 * Taken from the runtime class, so log lines from a subclass carry the subclass name.
	 */
	private final String CLASS_NAME = this.getClass().getSimpleName();
	private static final String FROM_ADDRESS = "SiteName\u00AE<no-reply@sitename.example>";

	// Variables
	private Session session = null;
	private Properties props = new Properties();

	/**
	 * Session.getDefaultInstance returns the JVM-wide default session, so once one exists later
	 * constructions reuse it and the props passed here may not take effect.
	 */
	public GenericSendEmail(Properties props) {
		String procName = CLASS_NAME +".GenericSendEmail ";
		sysLog.info(">>> " +procName);
		this.props = props;

		// Get session
		session = Session.getDefaultInstance(props, null);
		// Debug mode makes JavaMail print the protocol exchange, by default to System.out, for
		// every message sent through this session.
		session.setDebug(true);
		
		sysLog.info("<<< " +procName);
	}

	@Override
	public void send(String to, String from, String subject, String msgbody,
			String[] msgAttachements
			, String[] nameAttachements) throws MessagingException {
		// A null cc makes the full overload skip the CC header.
		send(to, from, null, subject, msgbody, msgAttachements, nameAttachements);
	}

	/**
	 * Here msgAttachements hold attachment text, not paths; each non-blank entry becomes a text
	 * part named by nameAttachements at the same index, so that array must be at least as long. A
	 * null entry in msgAttachements throws NullPointerException.
	 */
	@Override
	public void send(String to, String from, String cc, String subject, String msgbody,
			String[] msgAttachements
			, String[] nameAttachements) throws MessagingException {

		try {
			sysLog.log(Logger.DEBUG, ">>> " +CLASS_NAME +":send email message started. .....");
			sysLog.log(Logger.DEBUG, ">>> " +CLASS_NAME +" to: " +to +" from: "+
					from +" cc: " +cc +" subject: "+subject);

			// Add signature message to the body message.
			msgbody = addAntiSpamLawMessageSignature(msgbody);
			
			// create a message
			MimeMessage msg = new MimeMessage(session);

			// set the from and to address
			msg.setFrom(new InternetAddress(from));


			// Collects the trimmed non-empty addresses; a malformed one makes the InternetAddress
			// constructor throw AddressException, a MessagingException, and the send is abandoned.
			Vector<InternetAddress> vectAddress = new Vector<InternetAddress>();
			// Splits TO on semicolons, so "a@x; b@y" becomes two trimmed addresses, and empty
			// entries are skipped. A null to throws NullPointerException here.
			for (String oneEmail = null; ;) {
				int iSemicolon = 0, iLast = 0;
				iSemicolon = to.indexOf(";");
				if (iSemicolon == -1) {
					if (to.trim().length() > 0) vectAddress.addElement(new InternetAddress(to.trim()));
					break;
				} else {
					oneEmail = to.substring(0,iSemicolon).trim();
					iLast = iSemicolon + 1;
					if (oneEmail.length() > 0) vectAddress.addElement(new InternetAddress(oneEmail));
					to = to.substring(iLast).trim();
				}
			}

			// convert the vector of addresses to an array
			InternetAddress[] address = new InternetAddress[vectAddress.size()];
			vectAddress.copyInto(address);
			// If every TO entry was blank, the array is empty and the message has no TO
			// recipients.
			msg.setRecipients(Message.RecipientType.TO, address);

			// Set the subject
			msg.setSubject(subject);

			// Set the message date
			msg.setSentDate(new Date());

			// Set the cc if sent
			if (cc != null) {
				// CC goes through InternetAddress.parse, which expects commas, so the semicolons
				// that split TO above become commas first.
				msg.setRecipients(Message.RecipientType.CC, InternetAddress
						.parse(cc.replace(';', ',')));
			}

			// The HTML body is always the first part; attachments follow in array order.
			Multipart mp = new MimeMultipart();
			MimeBodyPart mbp1 = new MimeBodyPart();
			// The html subtype declares the part as text/html in ISO-8859-1 whatever the body
			// contains.
			mbp1.setText(msgbody, "ISO-8859-1", "html");
			mp.addBodyPart(mbp1);

			if (msgAttachements != null) {
				for (int i = 0; i < msgAttachements.length; i++) {
					MimeBodyPart mbp2 = new MimeBodyPart();
					// Blank contents are skipped and the part created above is discarded, so names
					// stay matched by array index, not by position in the message.
					if (msgAttachements[i].trim().length() > 0) {

                        // Compares the last five characters of the name with ".html":
                        // "report.HTML" keeps its name, while "page.htm" becomes "page.htm.txt"
                        // and "notes" becomes "notes.txt".
                        String fileType = nameAttachements[i].length() >= 5
                        		? nameAttachements[i].substring(nameAttachements[i].length()-5
                    			, nameAttachements[i].length())
                        		: nameAttachements[i];

						// The attachment body is the string itself, sent as us-ascii plain text
						// whatever the file name says.
						mbp2.setText(msgAttachements[i], "us-ascii");
						if (fileType.equalsIgnoreCase(".html")) {
							mbp2.setFileName(nameAttachements[i]);
						} else {
							mbp2.setFileName(nameAttachements[i] +".txt");
						}
						mp.addBodyPart(mbp2);
					}
				}
			}

			msg.setContent(mp);

			// Transport.send connects using the message's session, delivers to all recipients and
			// closes; failures surface as MessagingException.
			Transport.send(msg);
			sysLog.log(Logger.DEBUG, "<<< " +session.toString() + " " +CLASS_NAME +":send email message end.");
		} catch (MessagingException mex) {
			sysLog.log(Logger.ERROR, mex.getMessage());
			// The failure is logged at the error level and rethrown to the caller unchanged.
			throw mex;
		}
	}

	/**
	 * Here msgAttachements hold file paths, which are read through FileDataSource when the message
	 * is sent. A null or empty path is skipped. A name is set only where nameAttachements has an
	 * entry at the same index.
	 */
	@Override
	public void sendFiles(String to, String from, String subject, String msgbody,
			String[] msgAttachements
			, String[] nameAttachements) throws Exception {
		try {

			sysLog.log(Logger.DEBUG, ">>> " +CLASS_NAME +":sendFiles started. .....");
			
			// Add signature message to the body message.
			msgbody = addAntiSpamLawMessageSignature(msgbody);

			MimeMessage msg = new MimeMessage(session);

			msg.setFrom(new InternetAddress(from));
			Vector<InternetAddress> vectAddress = new Vector<InternetAddress>();

			// Same semicolon split as in send: "a@x; ;b@y" yields the two addresses a@x and b@y.
			for (String oneEmail = null; ;) {
				int iSemicolon = 0, iLast = 0;
				iSemicolon = to.indexOf(";");
				if (iSemicolon == -1) {
					if (to.trim().length() > 0) vectAddress.addElement(new InternetAddress(to.trim()));
					break;
				} else {
					oneEmail = to.substring(0,iSemicolon).trim();
					iLast = iSemicolon + 1;
					if (oneEmail.length() > 0) vectAddress.addElement(new InternetAddress(oneEmail));
					to = to.substring(iLast).trim();
				}
			}

			InternetAddress[] address = new InternetAddress[vectAddress.size()];
			vectAddress.copyInto(address);
			msg.setRecipients(Message.RecipientType.TO, address);

			msg.setSubject(subject);
			msg.setSentDate(new Date());

			Multipart mp = new MimeMultipart();
			MimeBodyPart mbp1 = new MimeBodyPart();
			mbp1.setText(msgbody, "ISO-8859-1", "html");
			mp.addBodyPart(mbp1);

			if(msgAttachements != null && msgAttachements.length > 0){
				for (int i = 0; i < msgAttachements.length; i++) {
					MimeBodyPart mbp2 = new MimeBodyPart();
					if (msgAttachements[i] != null && msgAttachements[i].length()>0) {
						FileDataSource fds = new FileDataSource(msgAttachements[i]);
						// The file is read only when the message is written during Transport.send,
						// so an unreadable path fails there rather than here.
						mbp2.setDataHandler(new DataHandler(fds));
						// Parts beyond the length of the name array, or all parts when it is null,
						// get no explicit file name.
						if (nameAttachements != null && nameAttachements.length > i) {
							mbp2.setFileName(nameAttachements[i]);
						}
						mp.addBodyPart(mbp2);
					}
				}
			}

			msg.setContent(mp);

			Transport.send(msg);
			sysLog.log(Logger.DEBUG, "<<< " +session.toString() + " " +CLASS_NAME +":sendFiles end.");
		} catch (MessagingException mex) {
			sysLog.log(Logger.ERROR, mex.getMessage());
			Exception ex = null;
			// getNextException holds the chained cause, such as the transport or I/O error behind
			// the failure, which the top-level message may not show.
			if ((ex = mex.getNextException()) != null) {
				sysLog.log(Logger.ERROR, ex.getMessage());
			}
			// Only MessagingException is logged here; other exceptions leave the method unlogged,
			// as its throws Exception clause allows.
			throw mex;
		}
	}

	/**
	 * Combines both attachment styles: text attachments from msgAttachements, handled as in send,
	 * come first, followed by files read from the paths in fileAttachements.
	 */
	@Override
	public void sendMsgNFiles(String to, String from, String subject, String msgbody,
			String[] msgAttachements, String[] nameAttachements, String[] fileAttachements
			, String[] fileNameAttachements) throws MessagingException {


		try {

			sysLog.log(Logger.DEBUG, ">>> " +CLASS_NAME +":sendMsgNFiles started. .....");

			// Add signature message to the body message.
			msgbody = addAntiSpamLawMessageSignature(msgbody);

			MimeMessage msg = new MimeMessage(session);

			msg.setFrom(new InternetAddress(from));
			Vector<InternetAddress> vectAddress = new Vector<InternetAddress>();

			for (String oneEmail = null; ;) {
				int iSemicolon = 0, iLast = 0;
				iSemicolon = to.indexOf(";");
				if (iSemicolon == -1) {
					if (to.trim().length() > 0) vectAddress.addElement(new InternetAddress(to.trim()));
					break;
				} else {
					oneEmail = to.substring(0,iSemicolon).trim();
					iLast = iSemicolon + 1;
					if (oneEmail.length() > 0) vectAddress.addElement(new InternetAddress(oneEmail));
					to = to.substring(iLast).trim();
				}
			}

			InternetAddress[] address = new InternetAddress[vectAddress.size()];
			vectAddress.copyInto(address);
			msg.setRecipients(Message.RecipientType.TO, address);

			msg.setSubject(subject);
			msg.setSentDate(new Date());

			Multipart mp = new MimeMultipart();
			MimeBodyPart mbp1 = new MimeBodyPart();
			mbp1.setText(msgbody, "ISO-8859-1", "html");
			mp.addBodyPart(mbp1);

			if(msgAttachements != null && msgAttachements.length > 0){
				for (int i = 0; i < msgAttachements.length; i++) {
					MimeBodyPart mbp2 = new MimeBodyPart();
					// Unlike the file loop below, this loop has no null check, so every text entry
					// and its name must be non-null.
					if (msgAttachements[i].trim().length() > 0) {

                        String fileType = nameAttachements[i].length() >= 5
                        		? nameAttachements[i].substring(nameAttachements[i].length()-5
                    			, nameAttachements[i].length())
                        		: nameAttachements[i];

						mbp2.setText(msgAttachements[i], "us-ascii");
						if (fileType.equalsIgnoreCase(".html")) {
							mbp2.setFileName(nameAttachements[i]);
						} else {
							mbp2.setFileName(nameAttachements[i] +".txt");
						}
						mp.addBodyPart(mbp2);
					}
				}
			}

			if(fileAttachements != null && fileAttachements.length > 0){
				for (int i = 0; i < fileAttachements.length; i++) {
					MimeBodyPart mbp2 = new MimeBodyPart();
					if (fileAttachements[i] != null && fileAttachements[i].length()>0) {
						FileDataSource fds = new FileDataSource(fileAttachements[i]);
						mbp2.setDataHandler(new DataHandler(fds));
						if (fileNameAttachements != null && fileNameAttachements.length > i) {
							mbp2.setFileName(fileNameAttachements[i]);
						}
						mp.addBodyPart(mbp2);
					}
				}
			}

			msg.setContent(mp);

			Transport.send(msg);
			sysLog.log(Logger.DEBUG, "<<< " +session.toString() + " " +CLASS_NAME +":sendMsgNFiles end.");
		} catch (MessagingException mex) {
			// The stack trace also goes to standard error before the message is logged.
			mex.printStackTrace();
			sysLog.log(Logger.ERROR, mex.getMessage());
			throw mex;
		}
	}

	/**
	 * The flag decides whether the signature is appended; the six-argument overload called next
	 * never appends one itself. A signature failure is thrown before that overload's logging, so
	 * it is not logged.
	 */
	@Override
	public void sendConfirmationEmail (String to, String from, String subject, String msgbody,
			List<String> attName, List<byte[]> attachment , boolean appendCompanyAddressAtEnd )
	throws MessagingException,Exception{

		// Add signature message to the body message.
		if(appendCompanyAddressAtEnd){
			msgbody = addAntiSpamLawMessageSignature(msgbody);
		}
		sendConfirmationEmail(to,from,subject,msgbody,attName,attachment);
	}

	@Override
	public void sendConfirmationEmail (String to, String from, String subject, String msgbody,
			List<String> attName, List<byte[]> attachment )
	throws MessagingException,Exception{
		// A null recipient list returns without sending or logging anything.
		if(to == null)
			return;
		try {

			sysLog.log(Logger.DEBUG, ">>> " +CLASS_NAME +":sendConfirmationEmail message started. .....");
			sysLog.log(Logger.DEBUG, CLASS_NAME +" to: " +to +" from: "+
					from +" subject: "+subject);
			// sender address, built around the registered trademark sign (code 174)
			int trademark = 174;
			char trademarkChar = (char) trademark;
			char[] ch = {'S','i','t','e','n','a','m','e', trademarkChar, '<','n','o','-','r','e','p','l','y','@',
					's','i','t','e','n','a','m','e','.','e','x','a','m','p','l','e','>'};
			String fromAddress = new String(ch);
			new String(FROM_ADDRESS.getBytes("UTF-8"),"UTF-8");
			MimeMessage msg = new MimeMessage(session);
			// The sender is always the fixed address built above; the from argument only appears
			// in the debug log.
			msg.setFrom(new InternetAddress(fromAddress));
			Vector<InternetAddress> vectAddress = new Vector<InternetAddress>();

			for (String oneEmail = null; ;) {
				int iSemicolon = 0, iLast = 0;
				iSemicolon = to.indexOf(";");
				if (iSemicolon == -1) {
					if (to.trim().length() > 0) vectAddress.addElement(new InternetAddress(to.trim()));
					break;
				} else {
					oneEmail = to.substring(0,iSemicolon).trim();
					iLast = iSemicolon + 1;
					if (oneEmail.length() > 0) vectAddress.addElement(new InternetAddress(oneEmail));
					to = to.substring(iLast).trim();
				}
			}

			InternetAddress[] address = new InternetAddress[vectAddress.size()];
			vectAddress.copyInto(address);
			msg.setRecipients(Message.RecipientType.TO, address);

			msg.setSubject(subject);
			msg.setSentDate(new Date());

			Multipart mp = new MimeMultipart();
			MimeBodyPart mbp1 = new MimeBodyPart();
			mbp1.setText(msgbody, "ISO-8859-1", "html");
			mp.addBodyPart(mbp1);
			// Each byte array becomes one part typed application/pdf whatever its name, so attName
			// needs at least as many entries as attachment. A null list throws
			// NullPointerException, which the general catch logs and rethrows.
			for(int i=0;i<attachment.size();i++){
				MimeBodyPart mbp2 = new MimeBodyPart();
				mbp2.setFileName(attName.get(i).toString());
				mbp2.setDataHandler(new DataHandler(new ByteArrayDataSource(attachment.get(i), "application/pdf")));
				mp.addBodyPart(mbp2);

			}
			msg.setContent(mp);
			Transport.send(msg);

			sysLog.log(Logger.DEBUG, "<<< " +session.toString() + " " +CLASS_NAME +":sendFulfillmentEmail end.");
		} catch (MessagingException mex) {
			sysLog.log(Logger.ERROR, mex.getMessage());
			throw mex;
		}catch (Exception e){
			sysLog.log(Logger.ERROR, e.getMessage());
			throw e;
		}
	}
	
	/**
	 * Appends two line breaks and the Email.anti.spam.message.signature property: "Hi" becomes
	 * "Hi<br><br>" followed by the signature, and a null or empty body yields just the breaks and
	 * the signature.
	 */
	private String addAntiSpamLawMessageSignature (String msgBody) throws MessagingException{
		
		try {
			return StringUtils.isNotEmpty(msgBody)
				? msgBody.concat("<br><br>").concat(PropsBase.getInstance().getProperty("Email.anti.spam.message.signature"))
				: "<br><br>".concat(PropsBase.getInstance().getProperty("Email.anti.spam.message.signature"));
		} catch (Exception e) {
			// Any lookup failure, including a null property that makes concat throw
			// NullPointerException, is reported as a MessagingException carrying only the original
			// message text.
			throw new MessagingException(e.getMessage());
		}
	}
}
