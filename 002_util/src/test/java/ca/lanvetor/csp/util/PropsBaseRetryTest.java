/*
 * Checks that PropsBase gives up with CommunicationException when no LDAP server answers, and only
 * after its configured tries and delays.
 */
package ca.lanvetor.csp.util;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.naming.CommunicationException;

import org.junit.Test;

public class PropsBaseRetryTest {

	@Test
	public void anLdapServerThatCantBeReachedFailsAfterTheRetries() throws Exception {
		// Points the settings at port 1, where the test expects no LDAP server to answer.
		LdapSettings.useLdapAt(1);
		// These are static fields, so the lowered values stay in effect for anything that runs
		// after this in the same JVM.
		PropsBase.MAX_LDAP_RETRY_TIME = 3;
		PropsBase.LDAP_RETRY_DELAY_SECOND = 1;
		long start = System.currentTimeMillis();
		try {
			PropsBase.getInstance();
			fail("no LDAP server");
		} catch (CommunicationException expected) {
			// two waits between three tries
			assertTrue(System.currentTimeMillis() - start >= 2000);
		}
	}
}
