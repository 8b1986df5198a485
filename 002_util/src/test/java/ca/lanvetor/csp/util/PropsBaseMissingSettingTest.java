/*
 * Checks that PropsBase.getInstance fails while no settings file is named and still loads once the
 * settings are written. This shows that a failed first load does not block a later successful one.
 */
package ca.lanvetor.csp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

public class PropsBaseMissingSettingTest {

	@Test
	public void failsWithoutTheBaseFilePropertyThenLoadsOnceItIsSet() throws Exception {
		// With the property cleared, the looked-up path is null, which the expected message
		// repeats.
		System.clearProperty("propertiesBaseFile");
		System.setProperty("propertiesErrorMessageFile", LdapSettings.resource("messages.properties"));
		try {
			PropsBase.getInstance();
			fail("no settings file named");
		} catch (Exception expected) {
			assertEquals("Properties file NOT found at null", expected.getMessage());
		}
		// startLdap also writes the settings file and sets propertiesBaseFile, which lets the
		// second getInstance load.
		InMemoryDirectoryServer ldap = LdapSettings.startLdap();
		try {
			assertEquals("padded value", PropsBase.getInstance().getProperty("csp.sample.key"));
		} finally {
			ldap.shutDown(true);
		}
	}
}
