/*
 * Authenticates two JMS users, a consumer and a producer, from a static map filled once per class.
 * The first initialize call takes the consumer's name, password and role from the login module
 * options. It takes the producer's name from application properties, the producer's password from
 * a cached LDAP lookup, and the producer's role from the options. A volatile flag, checked before
 * and inside a lock on the map, skips loading afterwards. getUsersPassword and getRoleSets then
 * look the login name up in that map without trimming it.
 */
package ca.lanvetor.csp.business.services;

import ca.lanvetor.csp.util.PropsBase;
import ca.lanvetor.csp.util.logging.Logger;
import ca.lanvetor.csp.util.logging.LoggerFactory;

import java.security.acl.Group;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginException;

import org.jboss.security.SimpleGroup;
import org.jboss.security.SimplePrincipal;
import org.jboss.security.auth.spi.UsernamePasswordLoginModule;

/**
 * This class is used to load username, password and roles for JMS
 */
public class JMSLoginModule extends UsernamePasswordLoginModule {

	private static Logger	sysLog								= LoggerFactory.getLogger();
	public static final String	QUEUE_PRODUCER_USER_NAME_KEY		= "csp.wef.filing.user";
	public static final String	QUEUE_PRODUCER_USER_LDAP_DN_KEY	= "csp.wef.filing.user.ldap.dn";
	private static final String	CLASS_NAME							= JMSLoginModule.class.getSimpleName();

	/**
	 * The login map contains user name, password and roles.
	 */
	private static Map<String, UserInfo> loginMap = new HashMap<String, UserInfo>();

	/**
	 * Tells whether JMS login configuration is initialized
	 */
	private static volatile boolean isConfigLoaded = false;

	/*
	 * (non-Javadoc)
	 * @see
	 * org.jboss.security.auth.spi.UsernamePasswordLoginModule#initialize(javax.
	 * security.auth.Subject,
	 * javax.security.auth.callback.CallbackHandler,
	 * java.util.Map, java.util.Map)
	 */
	@Override
	public void initialize(Subject subject, CallbackHandler callbackHandler, Map<String, ?> sharedState,
			Map<String, ?> options) {

		// Runs on every call whatever the flag, so each instance gets its subject, handler and
		// options.
		super.initialize(subject, callbackHandler, sharedState, options);
		if (isConfigLoaded) {
			return;
		} // fast check

		synchronized (loginMap) {
			if (isConfigLoaded) {
				return;
			}

			// Only the options of the first instance to initialize are read; later instances'
			// options are ignored.
			loadConfig(options);
			isConfigLoaded = true;
		}
	}

	/**
	 * @param value
	 * @return true if the value is null or empty
	 */
	private boolean isEmpty(String value) {
		return (value == null) || (value.trim().length() == 0);
	}

	/**
	 * Load user info from the login module options and the properties
	 * 
	 * @param options
	 *            user information
	 */
	private void loadConfig(Map<String, ?> options) { // see
														// standalone-full-ha-csp-bt.xml

		final String procName = CLASS_NAME + ".loadConfig";
		sysLog.debug(">>> " + procName);

		/*
		 * 1. configure consumer role
		 */
		final UserInfo consumer = new UserInfo();
		consumer.user = (String) options.get("consumerUsername");
		// Password and role may be null here; only the user name is checked.
		consumer.pwd = (String) options.get("consumerPassword");
		consumer.role = (String) options.get("consumerRole");
		if (isEmpty(consumer.user)) {
			sysLog.error("JMSLoginModule.loadConfig(), consumerUsername is not configured in standalone-full-ha-csp-bt.xml.");
			throw new RuntimeException(
					"JMSLoginModule.loadConfig(), consumerUsername is not configured in standalone-full-ha-csp-bt.xml.");
		}
		sysLog.info(procName + ", consumer user : " + consumer.user + " role:" + consumer.role);
		loginMap.put(consumer.user, consumer);

		/*
		 * 2. configure producer role
		 */
		final UserInfo producer = new UserInfo();

		try {

			producer.user = PropsBase.getInstance().getProperty(new String[] { QUEUE_PRODUCER_USER_NAME_KEY });
			producer.pwd = PropsBase.getInstance().getCachedLDAPPassword(QUEUE_PRODUCER_USER_LDAP_DN_KEY);
			// The role comes from the module options, while the name and password come from
			// properties.
			producer.role = (String) options.get("producerRole");
		} catch (final Exception e) {
			sysLog.log(Logger.ERROR, e);
			// Any lookup failure aborts the load before the producer is put.
			throw new RuntimeException(e);
		}

		if (isEmpty(producer.user)) {
			sysLog.error("JMSLoginModule.loadConfig(), producerUsername  is not configured in standalone-full-ha-csp-bt.xml.");
			throw new RuntimeException(
					"JMSLoginModule.loadConfig(), producerUsername  is not configured in standalone-full-ha-csp-bt.xml.");

		}

		sysLog.info(procName + ", producer user : " + producer.user + " role:" + producer.role);

		// If the producer has the consumer's name, this entry replaces the consumer's.
		loginMap.put(producer.user, producer);

		sysLog.debug("<<< " + procName + ", loginMap.size = " + loginMap.size());

	}

	@Override
	protected String getUsersPassword() throws LoginException {
		final String username = getUsername();
		// Exact, untrimmed match; an unknown or null name gives a null expected password, leaving
		// the outcome to validatePassword.
		if ((username != null) && loginMap.containsKey(username)) {
			return loginMap.get(username).pwd;
		}
		return null;
	}

	@Override
	protected boolean validatePassword(String inputPassword, String expectedPassword) {
		// Adds only logging; the comparison is the base class's.
		final boolean isValid = super.validatePassword(inputPassword, expectedPassword);
		sysLog.info("JMSLoginModule.validatePassword():" + isValid + ", user: " + getUsername());
		return isValid;
	}

	@Override
	protected Group[] getRoleSets() throws LoginException {

		final SimpleGroup group = new SimpleGroup("Roles");
		final String username = getUsername();
		// The group is returned even for an unknown user, then empty; a null role from the options
		// is added as is.
		if ((username != null) && loginMap.containsKey(username)) {
			group.addMember(new SimplePrincipal(loginMap.get(username).role));
		}
		return new Group[] { group };
	}

	/**
	 * User information POJO implementation
	 */
	static class UserInfo {
		private String pwd;
		private String role;
		private String user;
	}
}
