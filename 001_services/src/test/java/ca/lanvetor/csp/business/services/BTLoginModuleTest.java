/*
 * Checks BTLoginModule through a real JAAS login against the in-process LDAP server that the class
 * rule starts. A known user with its LDAP password must get a principal with its own name and a
 * Roles group. Each refused user and password pair must end in a LoginException.
 */
package ca.lanvetor.csp.business.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.security.Principal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

import org.junit.ClassRule;
import org.junit.Test;

import ca.lanvetor.csp.util.LdapSettings;

public class BTLoginModuleTest {

	/**
	 * Starts the LDAP server before the first test and stops it after the last, with the settings
	 * pointed at it, so the module's lookups reach that server.
	 */
	@ClassRule
	public static final LdapSettings LDAP = new LdapSettings();

	/**
	 * Passes no module options, so the module has only the LDAP-backed settings to go on.
	 */
	private static Subject login(String user, String password) throws LoginException {
		return JaasLogin.login(BTLoginModule.class, Collections.<String, Object>emptyMap(), user, password);
	}

	@Test
	public void aUserLogsInWithTheLdapPasswordAndGetsTheRoles() throws Exception {
		// The spaces around the password are deliberate, and the test expects them not to stop the
		// login.
		Subject subject = login("btsvc", " bt-secret ");
		boolean named = false;
		for (Principal principal : subject.getPrincipals()) {
			named |= "btsvc".equals(principal.getName());
		}
		assertTrue(named);
		assertEquals(new HashSet<String>(Arrays.asList("admin", "reader")), JaasLogin.roles(subject));
	}

	@Test
	public void aWrongPasswordAnUnknownUserABlankPasswordOrAUserWithoutRoleFail() {
		// Four refusals: a wrong password, an unknown user, a password of only a space, and a user
		// that has no role.
		String[][] refused = { { "btsvc", "wrong" }, { "nobody", "bt-secret" }, { "btsvc", " " }, { "norole", "norole-secret" } };
		for (String[] login : refused) {
			try {
				login(login[0], login[1]);
				fail(Arrays.toString(login));
			} catch (LoginException expected) {
			}
		}
	}
}
