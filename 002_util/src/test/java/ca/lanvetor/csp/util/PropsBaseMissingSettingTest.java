package ca.lanvetor.csp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class PropsBaseMissingSettingTest {

	@Test
	public void failsWithoutTheBaseFileProperty() throws Exception {
		System.clearProperty("propertiesBaseFile");
		System.setProperty("propertiesErrorMessageFile", LdapSettings.resource("messages.properties"));
		try {
			PropsBase.getInstance();
			fail("no settings file named");
		} catch (Exception expected) {
			assertEquals("Properties file NOT found at null", expected.getMessage());
		}
	}
}
