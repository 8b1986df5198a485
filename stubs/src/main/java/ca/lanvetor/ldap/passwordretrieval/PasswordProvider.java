/*
 * Stand-in for the LDAP password library that PropsBase calls. It reads passwords and groups from
 * a real LDAP server through JNDI. Its config file is a properties file:
 *   ldap.url           the server, e.g. ldap://localhost:10389
 *   ldap.bind.dn       the DN to bind as, and ldap.bind.password its password
 *   ldap.group.base    where the groups (objectClass groupOfNames, member = user DN) are found
 */
package ca.lanvetor.ldap.passwordretrieval;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class PasswordProvider {

	private final Properties configHolder = new Properties();
	private final Map<String, String> passwords = new ConcurrentHashMap<String, String>();
	private final Map<String, List<String>> roleGroups = new ConcurrentHashMap<String, List<String>>();

	private PasswordProvider(String configFile) throws Exception {
		InputStream is = new FileInputStream(configFile);
		try {
			configHolder.load(is);
		} finally {
			is.close();
		}
		// fails here when the server can't be reached
		connect(configHolder).close();
	}

	/**
	 * Reads the config file and checks that its LDAP server answers.
	 */
	public static PasswordProvider getInstance(String configFile) throws Exception {
		return new PasswordProvider(configFile);
	}

	public Properties getConfigHolder() {
		return configHolder;
	}

	/**
	 * The userPassword of the entry userDN, read once and then kept.
	 */
	public String get(String userDN) throws NamingException {
		String password = passwords.get(userDN);
		if (password == null) {
			DirContext ctx = connect(configHolder);
			try {
				Attribute attr = ctx.getAttributes(userDN, new String[] { "userPassword" }).get("userPassword");
				if (attr == null) {
					return null;
				}
				Object value = attr.get();
				password = value instanceof byte[] ? new String((byte[]) value, StandardCharsets.UTF_8) : value.toString();
			} finally {
				ctx.close();
			}
			passwords.put(userDN, password);
		}
		return password;
	}

	/**
	 * The groups of userDN, kept after the first read while useCache is set.
	 */
	public List<String> getCachedRoleGroups(String userDN, boolean useCache, Properties holder) throws NamingException {
		List<String> groups = useCache ? roleGroups.get(userDN) : null;
		if (groups == null) {
			groups = getLdapRoleGroups(userDN, holder);
			roleGroups.put(userDN, groups);
		}
		return groups;
	}

	/**
	 * The names (cn) of the groups under ldap.group.base that list userDN as a member.
	 */
	public List<String> getLdapRoleGroups(String userDN, Properties holder) throws NamingException {
		DirContext ctx = connect(holder);
		try {
			SearchControls controls = new SearchControls();
			controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			controls.setReturningAttributes(new String[] { "cn" });
			NamingEnumeration<SearchResult> found = ctx.search(
					holder.getProperty("ldap.group.base"), "(member={0})", new Object[] { userDN }, controls);
			List<String> groups = new ArrayList<String>();
			while (found.hasMore()) {
				groups.add(found.next().getAttributes().get("cn").get().toString());
			}
			return groups;
		} finally {
			ctx.close();
		}
	}

	private static DirContext connect(Properties config) throws NamingException {
		Hashtable<String, String> env = new Hashtable<String, String>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, config.getProperty("ldap.url"));
		env.put(Context.SECURITY_AUTHENTICATION, "simple");
		env.put(Context.SECURITY_PRINCIPAL, config.getProperty("ldap.bind.dn"));
		env.put(Context.SECURITY_CREDENTIALS, config.getProperty("ldap.bind.password"));
		return new InitialDirContext(env);
	}
}
