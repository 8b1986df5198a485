/*
 * Checks that a settings file without LDAP.passwordConfigFile makes PropsBase.getInstance fail,
 * reporting the missing path as null.
 */
package ca.lanvetor.csp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class PropsBaseNoLdapConfigTest {

	@Test
	public void failsWithoutLdapPasswordConfigFile() throws Exception {
		// This is the plain class-path csp.properties, without the line useLdapAt appends, so the
		// LDAP config path is never set.
		System.setProperty("propertiesBaseFile", LdapSettings.resource("csp.properties"));
		System.setProperty("propertiesErrorMessageFile", LdapSettings.resource("messages.properties"));
		try {
			PropsBase.getInstance();
			fail("no LDAP.passwordConfigFile");
		} catch (Exception expected) {
			assertEquals("LDAP config file NOT found at null", expected.getMessage());
		}
	}
}
