package ca.lanvetor.csp.util.service;

import ca.lanvetor.csp.util.GenericSendEmail;
import ca.lanvetor.csp.util.PropsBase;
import ca.lanvetor.csp.util.SendEmail;
import ca.lanvetor.csp.util.logging.Logger;
import ca.lanvetor.csp.util.logging.LoggerFactory;

import java.util.Properties;

/**
 * This is the Factory used to decide what version of the
 * SendEmailService is returned to the user. It would be
 * wise to use this factory to obtain the SendEmailSerivce,
 * and not instantiate one directly.<P>
 * This class is implemented as a singleton as only one instance is required.
 */
public class EmailServiceFactory {
	/** Our singleton factory. */
	private static EmailServiceFactory emailFactory;
	/** Our system configuration instance. */
	private Properties sysProps = System.getProperties();
	/** Our singleton system logger. */
	private static Logger sysLog = new LoggerFactory().getLogger(Logger.SYSTEM_LOG);
	/** Used to identify this class during logging.*/
	private final String CLASS_NAME = getClass().getSimpleName();
	/**
	 * Ensure the default construct is private.
	 */
	private EmailServiceFactory() throws Exception {
		String procName = CLASS_NAME + ".EmailServiceFactory() ";
        sysLog.info(">>> " + procName + "initialise properties for smtp mail server connection"  );
		//init Properties
		sysProps.put("mail.smtp.starttls.enable","true");
		// This writes into the JVM-wide system properties, so these SMTP settings apply to the
		// whole process. If Email.server or its port is missing, put throws NullPointerException
		// and no factory is created.
		sysProps.put("mail.smtp.host", PropsBase.getInstance().getProperty("Email.server"));
		sysProps.put("mail.smtp.port", PropsBase.getInstance().getProperty("Email.server.port"));

        sysLog.info("<<< " + procName  );

	}
	/**
	 * Synchronized to ensure thread safety.
	 * @return The factory instance.
	 * @throws Exception On fault.
	 */
	public static synchronized EmailServiceFactory getFactory() throws Exception {
		// If the constructor fails, emailFactory stays null and the next call tries again.
		if(emailFactory== null)
		{
			emailFactory = new EmailServiceFactory();
		}
		return emailFactory;
	}

    /**
     * Returns the email service of the requested type, configured with the system properties.
     * @param emailServiceType the type of the sendEmailService requested form the factory.
     * @return The type of SendEmailService requested.
     * @throws Exception
     */

    public static SendEmailService getEmailService(EmailServiceType emailServiceType) throws Exception {
        return getEmailService(emailServiceType,  null) ;
    }

    private static  SendEmailService getEmailService(EmailServiceType emailServiceType, Properties props) throws Exception {

        sysLog.info(">>> " + "EmailServiceFactory.getEmailService "  );

	    // A null props means the system properties are used, and getFactory runs first so the SMTP
	    // settings are in place.
	    if(props == null){
		    props  = getFactory().sysProps;
	    }
		// GENERIC gives GenericSendEmail and WEF gives SendEmail. A null type throws
		// NullPointerException from equals.
		if(emailServiceType.equals(EmailServiceType.GENERIC)) {
            sysLog.info("<<< " + "EmailServiceFactory.getEmailService " + " return GenericSendEmail" );

            return new GenericSendEmail(props);
		}

		if(emailServiceType.equals(EmailServiceType.WEF)) {
            sysLog.info("<<< " + "EmailServiceFactory.getEmailService " + " return SendEmail" );
            return new SendEmail(props);
		}
		throw new IllegalArgumentException( );
	}

}
