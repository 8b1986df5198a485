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
public class MGSEmailServiceFactory {
	/** Our singleton factory. */
	private static MGSEmailServiceFactory emailFactory;
	/** Our system configuration instance. */
	private Properties sysProps = System.getProperties();
	/** Our singleton system logger. */
	private static Logger sysLog = new LoggerFactory().getLogger(Logger.SYSTEM_LOG);
	/** Used to identify this class during logging.*/
	private final String CLASS_NAME = getClass().getSimpleName();
	/**
	 * Ensure the default construct is private.
	 */
	private MGSEmailServiceFactory() throws Exception {
		String procName = CLASS_NAME + ".MGSEmailServiceFactory() ";
        sysLog.info(">>> " + procName + "initialise properties for smtp mail server connection"  );
		//init Properties
		sysProps.put("mail.smtp.starttls.enable","true");
		// This singleton writes the same system property keys as EmailServiceFactory. Whichever
		// factory is built last decides the SMTP host and port for both. A missing value makes put
		// throw NullPointerException.
		sysProps.put("mail.smtp.host", PropsBase.getInstance().getProperty("Email.server"));
		sysProps.put("mail.smtp.port", PropsBase.getInstance().getProperty("Email.server.port"));

        sysLog.info("<<< " + procName  );

	}
	/**
	 * Synchronized to ensure thread safety.
	 * @return The factory instance.
	 * @throws Exception On fault.
	 */
	public static synchronized MGSEmailServiceFactory getFactory() throws Exception {
		// If the constructor fails, emailFactory stays null and the next call tries again.
		if(emailFactory== null)
		{
			emailFactory = new MGSEmailServiceFactory();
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

        sysLog.info(">>> " + "MGSEmailServiceFactory.getEmailService "  );

	    // A null props means the system properties are used, and getFactory runs first so the SMTP
	    // settings are in place.
	    if(props == null){
		    props  = getFactory().sysProps;
	    }
		// GENERIC gives GenericSendEmail and WEF gives SendEmail. A null type throws
		// NullPointerException from equals.
		if(emailServiceType.equals(EmailServiceType.GENERIC)) {
            sysLog.info("<<< " + "MGSEmailServiceFactory.getEmailService " + " return GenericSendEmail" );

            return new GenericSendEmail(props);
		}

		if(emailServiceType.equals(EmailServiceType.WEF)) {
            sysLog.info("<<< " + "MGSEmailServiceFactory.getEmailService " + " return SendEmail" );
            return new SendEmail(props);
		}
		throw new IllegalArgumentException( );
	}

}
