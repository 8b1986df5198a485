package ca.lanvetor.csp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.ClassRule;
import org.junit.Test;

/** With property.search.blocked.chars=33-47, 60, 62 */
public class PropertySearchCharBlockingUtilTest {

	@ClassRule
	public static final LdapSettings LDAP = new LdapSettings();

	@Test
	public void reportsEntitiesThenBlockedCharacters() {
		assertEquals("&#41;!<", PropertySearchCharBlockingUtil.blockedChars("a!b&#41;c<d=e"));
		assertEquals("", PropertySearchCharBlockingUtil.blockedChars("Main Street 12"));
	}

	@Test
	public void listsTheAllowedCodesAsEscapes() throws Exception {
		String valid = PropertySearchCharBlockingUtil.getJSValidChars();
		assertEquals((256 - 17) * 6, valid.length());
		assertTrue(valid.startsWith("\\u0000"));
		assertTrue(valid.contains("\\u0030\\u0031") && valid.contains("\\u003b\\u003d\\u003f"));
		assertFalse(valid.contains("\\u0021") || valid.contains("\\u003c"));
	}

	@Test
	public void upperCasesKeepingMicroAndEscapingAbove255() {
		assertEquals("A1\u00b5&#376;", PropertySearchCharBlockingUtil.toUpperCase("a1\u00b5\u00ff"));
	}
}
