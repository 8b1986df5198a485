/*
 * Checks that the CSP password vault turns a vault expression into the LDAP password of the DN
 * that init mapped to the expression's block name. The password is read from the in-process LDAP
 * server. An unknown block name must raise SecurityVaultException.
 */
package ca.lanvetor.csp.business.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Collections;

import org.jboss.security.vault.SecurityVaultException;
import org.jboss.security.vault.SecurityVaultFactory;
import org.jboss.security.vault.SecurityVaultUtil;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import ca.lanvetor.csp.util.LdapSettings;

public class CSPPasswordVaultTest {

	@ClassRule
	public static final LdapSettings LDAP = new LdapSettings();

	@BeforeClass
	public static void startVault() throws Exception {
		// The lookups below rely on this mapping, which is made once for the class and is the only
		// block the tests define.
		SecurityVaultFactory.get(CSPPasswordVault.class.getName())
				.init(Collections.<String, Object>singletonMap("filing", "uid=filing,ou=people,dc=example,dc=ca"));
	}

	@Test
	public void aVaultExpressionGivesTheLdapPasswordOfTheBlocksDn() throws Exception {
		// The block part of the expression selects the mapped DN, and the value returned is that
		// DN's password in the test LDAP data.
		assertEquals("filing-secret", SecurityVaultUtil.getValueAsString("VAULT::filing::password::1"));
	}

	@Test
	public void anUnknownBlockFails() {
		try {
			SecurityVaultUtil.getValueAsString("VAULT::unknown::password::1");
			fail("unknown block");
		} catch (SecurityVaultException expected) {
		}
	}
}
