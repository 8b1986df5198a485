/*
 * Exercises a loaded PropsBase against the in-process LDAP server. It covers settings and
 * validator messages, and the LDAP passwords and groups kept per DN. It also checks what PropsBase
 * returns once LDAP changes after the first read. The cached lookups are expected to keep the
 * first values, while getLDAPRolesByUserDN reads LDAP again and sees the change.
 */
package ca.lanvetor.csp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashSet;

import javax.naming.NameNotFoundException;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

public class PropsBaseTest {

	private static final String BT_DN = "uid=btsvc,ou=people,dc=example,dc=ca";
	@ClassRule
	public static final LdapSettings LDAP = new LdapSettings();

	@BeforeClass
	public static void nameTheMessagesFileByItsClassPathName() {
		// not at this path: PropsBase finds it on the class path by its name
		System.setProperty("propertiesErrorMessageFile", "/no/such/folder/messages.properties");
	}

	@Test
	public void readsTrimmedSettingsAndMessages() throws Exception {
		PropsBase props = PropsBase.getInstance();
		// Gives the same trimmed value as the single-name lookup of csp.sample.key in
		// PropsBaseMissingSettingTest.
		assertEquals("padded value", props.getProperty("csp.sample", "key"));
		// An absent key gives null rather than an exception.
		assertNull(props.getProperty("csp.sample", "missing"));
		assertEquals("This field is required.", props.getValidatorMessage("error.required"));
	}

	@Test
	public void givesTheLdapPasswordKeptForAKeyOrADn() throws Exception {
		PropsBase props = PropsBase.getInstance();
		assertEquals("bt-secret", props.getCachedLDAPPassword("csp.facades.user.ldap.dn.1"));
		// The password changes in LDAP after the first read, yet the DN lookup still expects the
		// old one, so it is served from what was kept earlier.
		LDAP.server().modify("dn: " + BT_DN, "changetype: modify", "replace: userPassword", "userPassword: changed");
		assertEquals("bt-secret", props.getCachedLDAPPasswordByUserDN(BT_DN));
		assertEquals("filing-secret", props.getCachedLDAPPasswordByUserDN("uid=filing,ou=people,dc=example,dc=ca"));
	}

	@Test
	public void givesTheGroupsOfADnCachedOrFromLdap() throws Exception {
		PropsBase props = PropsBase.getInstance();
		assertEquals(new HashSet<String>(Arrays.asList("admins", "readers")),
				new HashSet<String>(props.getCachedLDAPRolesByUserDN(BT_DN)));
		LDAP.server().modify("dn: cn=admins,ou=groups,dc=example,dc=ca", "changetype: modify", "delete: member",
				"member: " + BT_DN);
		// After the user is removed from one group, the cached list keeps both groups, while the
		// direct LDAP lookup returns only the remaining one.
		assertEquals(2, props.getCachedLDAPRolesByUserDN(BT_DN).size());
		assertEquals(Arrays.asList("readers"), props.getLDAPRolesByUserDN(BT_DN));
	}

	@Test
	public void anUnknownDnFailsAfterTheRetries() throws Exception {
		// Two tries with no delay keep this test fast; the missing entry is expected to surface as
		// NameNotFoundException rather than a communication error.
		PropsBase.MAX_LDAP_RETRY_TIME = 2;
		PropsBase.LDAP_RETRY_DELAY_SECOND = 0;
		try {
			PropsBase.getInstance().getCachedLDAPPasswordByUserDN("uid=nobody,ou=people,dc=example,dc=ca");
			fail("no such entry");
		} catch (NameNotFoundException expected) {
		}
	}
}
