/*
 * Checks string, validation, deserialization and cart helpers directly, without any server. It
 * covers page ranges, filtering and masking, path and line checks, the guarded object reader, and
 * whether a cart item may be removed.
 */
package ca.lanvetor.csp.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

import ca.lanvetor.unity.pricing.PriceResult;
import ca.lanvetor.unity.pricing.ProductAttributeInstance;
import ca.lanvetor.unity.webapp.ucart.vo.Cart;
import ca.lanvetor.unity.webapp.ucart.vo.Ipba;

public class UtilitiesTest {

	@Test
	public void createsPagesFromTextAndRejectsInvalidText() {
		// A range expands inclusively and commas separate the parts, spaces allowed: 1-3, 5 gives
		// 1, 2, 3 and 5.
		assertEquals(Arrays.asList(1, 2, 3, 5), CspUtils.createPagesFromText("1-3, 5"));
		// An empty part, a range with two dashes and a non-number must each throw
		// IllegalArgumentException.
		for (String invalid : new String[] { "1,,2", "1-2-3", "1-x" }) {
			try {
				CspUtils.createPagesFromText(invalid);
				fail(invalid);
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	@Test
	public void filtersAndMasksStrings() {
		// Dropping the dash still adds the trailing dots although the result is shorter than the
		// limit, while abcdef with a limit of 3 is cut to three letters plus dots.
		assertEquals("abcd...", StringFilterUtil.acceptAlphabeticChars("ab-cd", 10));
		assertEquals("abc...", StringFilterUtil.acceptAlphabeticChars("abcdef", 3));
		assertEquals("abc", StringFilterUtil.acceptAlphabeticChars("abc", 10));
		// left cuts to the given length and marks the cut with three dots; a string that already
		// fits comes back unchanged.
		assertEquals("abc...", StringFilterUtil.left("abcdef", 3));
		assertEquals("ab", StringFilterUtil.left("ab", 3));
		// Masking keeps the given count of characters at one end and replaces the rest with stars:
		// 123456 with 2 keeps 56 at the end, or 12 at the start.
		assertEquals("****56", StringFilterUtil.maskingStart("123456", 2));
		assertEquals("12****", StringFilterUtil.maskingEnd("123456", 2));
	}

	@Test
	public void validatesAndCleansInput() {
		// Both slash kinds and a drive colon pass, while a space or parent-directory steps make
		// the path fail.
		assertTrue(ValidateUtil.validPath("C:\\dir/a.txt"));
		assertFalse(ValidateUtil.validPath("a b"));
		assertFalse(ValidateUtil.validPath("../../etc/passwd"));
		// The generated value must be exactly eight lower-case letters.
		assertTrue(new String(ValidateUtil.generateString()).matches("[a-z]{8}"));
		assertTrue(ValidateUtil.isValidatedWithoitCRLF("one line"));
		assertFalse(ValidateUtil.isValidatedWithoitCRLF("two\rlines"));
		// Text with a line break comes back with the angle brackets and the newline as entities
		// and the suffix (Encoded) added; text without one is returned as is.
		assertEquals("a&lt;b&gt;&#xa;c (Encoded)", ValidateUtil.replaceCRLF("a<b>\nc"));
		assertEquals("plain", ValidateUtil.replaceCRLF("plain"));
		// All but the last five digits become stars, and a five-digit number is left whole.
		assertEquals("*****67890", ValidateUtil.maskCreditNumber("1234567890"));
		assertEquals("12345", ValidateUtil.maskCreditNumber("12345"));
		// Each of / : * ? becomes a space, so the two adjacent marks leave two spaces.
		assertEquals("a b c  d", ValidateUtil.escapeFileName("a/b:c*?d"));
	}

	/**
	 * Turns an object into a fresh stream of Java serialization bytes for the reader tests.
	 */
	private static ByteArrayInputStream serialized(Object o) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(o);
		out.close();
		return new ByteArrayInputStream(bytes.toByteArray());
	}

	@Test
	public void readsAllowedObjectsOnlyUpToTheLimit() throws Exception {
		Object[] allowed = { "a", 1, 2L };
		// An array of a String, an Integer and a Long, expected as Object[] within a limit of 10,
		// must come back equal.
		assertArrayEquals(allowed, LookAheadObjectInputStream.<Object[]>safeReadObject(Object[].class, null, 10, serialized(allowed)));
		// The test expects Date not to be among the accepted types, and a twelve-element array to
		// go past the limit of 10; both must throw SecurityException.
		for (Object refused : new Object[] { new Date(), new Integer[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 } }) {
			try {
				LookAheadObjectInputStream.safeReadObject(Object[].class, null, 10, serialized(refused));
				fail(refused.toString());
			} catch (SecurityException expected) {
			}
		}
	}

	/**
	 * Builds a priced item with a ServiceId attribute and, when one is given, a dependentServiceId
	 * naming another service.
	 */
	private static PriceResult priceResult(String key, String serviceId, String dependentServiceId) {
		ProductAttributeInstance service = new ProductAttributeInstance("ServiceId", serviceId);
		return new PriceResult(key, dependentServiceId == null ? new ProductAttributeInstance[] { service }
				: new ProductAttributeInstance[] { service, new ProductAttributeInstance("dependentServiceId", dependentServiceId) });
	}

	@Test
	public void tellsWhetherACartItemIsRemovable() {
		// Four cases: no dependency, a dependency on itself, one on base's service 1, and one on
		// service 9, which no item has.
		Cart cart = new Cart(new Ipba(new PriceResult[] { priceResult("base", "1", null), priceResult("self", "2", "2"),
				priceResult("dependent", "3", "1"), priceResult("orphan", "4", "9") }));
		assertTrue(UnityCartUtil.isCartItemRemovable("base", cart));
		assertTrue(UnityCartUtil.isCartItemRemovable("self", cart));
		// The test expects the item whose dependentServiceId points at another item in the cart to
		// be the one that cannot be removed; a self-reference or a reference to a missing service
		// does not block removal.
		assertFalse(UnityCartUtil.isCartItemRemovable("dependent", cart));
		assertTrue(UnityCartUtil.isCartItemRemovable("orphan", cart));
		try {
			UnityCartUtil.isCartItemRemovable("unknown", cart);
			fail("no such key");
		} catch (RuntimeException expected) {
			// A key that is not in the cart throws a RuntimeException whose message names the key.
			assertEquals("PriceResult NOT found with key: unknown", expected.getMessage());
		}
	}
}
