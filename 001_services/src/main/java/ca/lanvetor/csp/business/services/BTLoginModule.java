/*
 * Authenticates external users against a map built once, when the class is initialized. loadUsers
 * scans numbered properties, each holding a comma-separated username followed by roles. It pairs
 * each one with a cached LDAP password read from the matching numbered key. The JBoss
 * username/password base class drives login and calls getUsernameAndPassword, getUsersPassword and
 * getRoleSets. The last two look up the trimmed login name in that shared map.
 */
package ca.lanvetor.csp.business.services;

import ca.lanvetor.csp.util.PropsBase;
import ca.lanvetor.csp.util.logging.Logger;
import ca.lanvetor.csp.util.logging.LoggerFactory;

import java.security.acl.Group;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.security.auth.login.LoginException;

import org.jboss.security.SimpleGroup;
import org.jboss.security.SimplePrincipal;
import org.jboss.security.auth.spi.UsernamePasswordLoginModule;

/**
 * This class is used to load username, password and roles for BT module.
 */
public class BTLoginModule extends UsernamePasswordLoginModule {

	private static Logger	sysLog				= LoggerFactory.getLogger();
	private static final String	CLASS_NAME			= BTLoginModule.class.getSimpleName();

	private static final String	USER_PROP_PREFIX		= "csp.facades.user.";
	private static final String	USER_LDAP_PROP_PREFIX	= "csp.facades.user.ldap.dn.";

	/**
	 * Filled by the static initializer, so an exception from loadUsers, including the one thrown
	 * when no user is valid, makes class initialization fail.
	 */
	private static final Map<String, PassRoles> users = loadUsers();

	/*
	 * Users, passwords and roles for BT WS external access
	 */
	private static class PassRoles {
		/**
		 * Stored as read from the cached LDAP lookup and handed unchanged to the base class for
		 * comparison.
		 */
		String encryptedPassword;
		/**
		 * Always a one-element array whose single group named Roles holds every role principal of
		 * the user.
		 */
		Group[] roles;

		PassRoles(String encryptedPassword, Group[] roles){
			this.encryptedPassword = encryptedPassword;
			this.roles = roles;
		}
	}

	/**
	 * Load all bt users & passwords from the configuration properties
	 */
	private static Map<String, PassRoles> loadUsers(){

		final String procName = CLASS_NAME + ".loadUsers";
		sysLog.debug(">>> " + procName);

		final Map<String, PassRoles> res = new ConcurrentHashMap<String, BTLoginModule.PassRoles>();
		// Scans indexes 1 to 100; a missing index is skipped, but an exception from the properties
		// lookup stops the scan and keeps the users already read.
		for (int i = 1; i <= 100; i++) {
			String user = null;
			String userPwd = null;
			try {
				user = PropsBase.getInstance().getProperty(new String[] { USER_PROP_PREFIX + i });
			} catch (final Exception e) {
				sysLog.error(procName, e);
				break;
			};
			if (null != user) {
				try {
					// The password key uses the same index, so csp.facades.user.3 pairs with
					// csp.facades.user.ldap.dn.3; a user with no password is skipped without
					// logging.
					userPwd = PropsBase.getInstance().getCachedLDAPPassword(USER_LDAP_PROP_PREFIX + i);
				} catch (final Exception e) {
					sysLog.error(procName, e);
					break;
				}
				if (null != userPwd) {
					final String tokens[] = user.split(",");
					// Needs a name plus at least one role. "svc, admin, read" yields user svc with
					// roles admin and read. "svc" alone is rejected, and split drops trailing
					// empties, so "svc,admin," still yields svc with admin.
					boolean valid = tokens != null && tokens.length > 1;
					String username = null;
					final PassRoles passroles = new PassRoles(null, new Group[] { new SimpleGroup("Roles") });
					passroles.encryptedPassword = userPwd;
					for (int j = 0; valid && j < tokens.length; j++) {
						// An empty inner token, as in "svc,,admin", invalidates the whole entry;
						// roles already added are dropped because the entry is never stored.
						valid &= tokens[j] != null && !tokens[j].trim().isEmpty();
						if (!valid) {
							break;
						} else {
							if (j == 0) { // first element is username
								username = tokens[j].trim();
							} else {
								// otherwise , role
								passroles.roles[0].addMember(new SimplePrincipal(tokens[j].trim()));
							}
						}
					}
					if (!valid) {
						sysLog.error("Invalid user config: " + user);
					} else {
						// A later index with the same username replaces the earlier entry.
						res.put(username, passroles);
					}
				}
			}
		}
		if (res.size() < 1) {
			throw new RuntimeException("No BT user configured!");
		}

		sysLog.debug("<<< " + procName + ", users = " + Arrays.toString(res.keySet().toArray()));
		return res;
	}

	@Override
	protected String getUsersPassword() throws LoginException {

		final String procName = CLASS_NAME + ".getUsersPassword";
		sysLog.trace(">>> " + procName + " for user = " + getUsername());

		// Trimmed so the lookup matches the trimmed keys stored by loadUsers.
		final String user = getUsername() == null ? null : getUsername().trim();
		if (null == user || user.isEmpty()) {
			throw new LoginException("unexpected user name: " + user);
		}

		final PassRoles passroles = users.get(user);
		if (null == passroles) {
			throw new LoginException("Invalid user name: " + user);
		}

		String password = null;
		try {
			password = passroles.encryptedPassword;
		} catch (final Exception e) {
			sysLog.error(procName, e);
			throw new LoginException(e.getMessage());
		}
		sysLog.trace("<<< " + procName + " for user = " + user);

		return password;
	}

	@Override
	protected Group[] getRoleSets() throws LoginException {

		final String procName = CLASS_NAME + ".getRoleSets";
		sysLog.trace(">>> " + procName);

		final String user = getUsername() == null ? null : getUsername().trim();
		if (null == user || user.isEmpty()) {
			throw new LoginException("unexpected user name: " + user);
		}

		final PassRoles passroles = users.get(user);
		if (null == passroles) {
			throw new LoginException("Invalid user name: " + user);
		}
		sysLog.trace("<<< " + procName + " for user = " + user);

		// Returns the array held in the map, so every login of the same user receives the same
		// Group instance.
		return passroles.roles;
	}

	@Override
	public boolean login() throws LoginException {
		final String procName = CLASS_NAME + ".login() ";
		final boolean isOk = super.login();
		sysLog.trace("****** " + procName + " login:" + isOk);
		return isOk;
	}

	@Override
	protected String[] getUsernameAndPassword() throws LoginException {
		final String procName = CLASS_NAME + ".getUsernameAndPassword";
		final String info[] = super.getUsernameAndPassword();
		// Rejects a null or blank password here; the name is not checked here and a blank one
		// fails later in getUsersPassword.
		if (null == info || info.length != 2 || null == info[1] || info[1].trim().isEmpty()) {
			throw new LoginException("Invalid login info");
		}
		sysLog.trace(">>> " + procName + " , user:" + info[0]);
		// The typed password is trimmed, so " secret " is compared as "secret".
		info[1] = info[1].trim();
		return info;
	}

}
