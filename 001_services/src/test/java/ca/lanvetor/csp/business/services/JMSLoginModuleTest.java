/*
 * Checks JMSLoginModule through a JAAS login. The consumer account named in the options logs in
 * with the password given in the options and gets the consumer role. Another user, here filing,
 * logs in with its LDAP password and gets the producer role. Using the wrong account's password
 * fails.
 */
package ca.lanvetor.csp.business.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.login.LoginException;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import ca.lanvetor.csp.util.LdapSettings;

public class JMSLoginModuleTest {

	/**
	 * Module options shared by every test, filled once in setOptions before any test runs.
	 */
	private static final Map<String, String> OPTIONS = new HashMap<String, String>();
	@ClassRule
	public static final LdapSettings LDAP = new LdapSettings();

	@BeforeClass
	public static void setOptions() {
		OPTIONS.put("consumerUsername", "consumer");
		OPTIONS.put("consumerPassword", "consumer-secret");
		OPTIONS.put("consumerRole", "guest");
		OPTIONS.put("producerRole", "filer");
	}

	@Test
	public void theConsumerAndTheProducerLogInWithTheirOwnPasswordAndRole() throws Exception {
		assertEquals(Collections.singleton("guest"), JaasLogin.roles(JaasLogin.login(JMSLoginModule.class, OPTIONS, "consumer", "consumer-secret")));
		// The producer has no entry in the options, so its password must come from LDAP.
		assertEquals(Collections.singleton("filer"), JaasLogin.roles(JaasLogin.login(JMSLoginModule.class, OPTIONS, "filing", "filing-secret")));
	}

	@Test
	public void aWrongPasswordFails() {
		try {
			// The consumer's password given for the producer user must be refused, which shows
			// each user is checked only against its own password.
			JaasLogin.login(JMSLoginModule.class, OPTIONS, "filing", "consumer-secret");
			fail("wrong password");
		} catch (LoginException expected) {
		}
	}
}
