package ca.lanvetor.csp.util.service;

import java.util.List;

import javax.mail.MessagingException;

/**
 * This is the basic messaging interface that is implemented in
 * each specific domain.<P>
 * This interface guarantees that at least the basic messaging methods
 * were implemented, but the internal know how might be different.
 */
public abstract class SendEmailService {
	/** Name of the generic email service. */
	public static final String genericEmailServiceType = "genericEmailService";
	/** Name of the WEF email service. */
	public static final String wefEmailServiceType = "wefEmailService";


	public abstract void send(String toAddress,String fromAddress,String subject, String msgbody, String[] msgAttachements, String[] nameAttachements) throws javax.mail.MessagingException;


	/**
	 * As the six-argument send, with cc as one string of addresses separated by ',' or ';'.
	 */
	public abstract void send(String to,String from,String cc,String subject, String msgbody, String[] msgAttachements, String[] nameAttachements) throws MessagingException;

	public abstract void sendFiles(String to,String from,String subject,String msgbody,String[] msgAttachements, String[] nameAttachements) throws Exception;

	public abstract void sendMsgNFiles(String to,String from,String subject,String msgbody,String[] msgAttachements,String[] nameAttachements, String[] fileAttachements, String[] fileNameAttachements) throws MessagingException;

	public abstract void sendConfirmationEmail(String to,String from,String subject,String msgbody, List<String>  fileNames,  List<byte[]> files) throws MessagingException, Exception;
	/**
	 * By default this hands on to the six-argument overload and ignores the
	 * appendCompanyAddressAtEndMail flag; a subclass may override it to use the flag.
	 */
	public  void sendConfirmationEmail(String to,String from,String subject,String msgbody, List<String>  fileNames,  List<byte[]> files, boolean appendCompanyAddressAtEndMail) throws MessagingException, Exception{
		sendConfirmationEmail(to, from, subject, msgbody, fileNames, files);
	};


}
