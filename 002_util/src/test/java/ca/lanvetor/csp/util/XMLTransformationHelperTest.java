/*
 * Checks XMLTransformationHelper marshalling and unmarshalling of Filing, both with and without
 * filing.xsd. It also covers how raw text in the value element is handled and what validateXML
 * prints and throws. Last comes an XSL transformation through the stylesheet cache.
 */
package ca.lanvetor.csp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;

import javax.xml.bind.MarshalException;
import javax.xml.bind.UnmarshalException;

import org.junit.Test;
import org.xml.sax.SAXException;

public class XMLTransformationHelperTest {

	/**
	 * A hand-written document with its dates in the slash form the adapters use; its name fits the
	 * schema, and tests swap in a longer name to break it.
	 */
	private static final String XML = "<filing><name>Acme</name><filed>2026/12/17</filed>"
			+ "<received>2026/12/17 13:45:30</received></filing>";

	/**
	 * Builds the same Filing on every call, with dates parsed in the default time zone, so two
	 * calls compare equal.
	 */
	private static Filing filing(String name) throws Exception {
		Filing filing = new Filing();
		filing.name = name;
		filing.filed = new SimpleDateFormat("yyyy-MM-dd").parse("2026-12-17");
		filing.received = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-12-17 13:45:30");
		return filing;
	}

	@Test
	public void marshalsAndUnmarshalsWithTheDateAdapters() throws Exception {
		// The marshalled text must show each adapter's form: the date alone for filed, and the
		// date with seconds for received.
		String xml = XMLTransformationHelper.marshal(filing("Acme"), Filing.class);
		assertTrue(xml, xml.contains("<filed>2026/12/17</filed>") && xml.contains("<received>2026/12/17 13:45:30</received>"));
		Filing back = (Filing) XMLTransformationHelper.unmarshal(xml, Filing.class);
		assertEquals("Acme", back.name);
		// The received time must survive the round trip down to the second.
		assertEquals(filing("Acme").received, back.received);
	}

	@Test
	public void wrapsRawValueContentInCdataAndKeepsEntities() throws Exception {
		// A bare ampersand and angle brackets inside value, which plain XML parsing would reject,
		// are expected to come back exactly as written.
		Filing back = (Filing) XMLTransformationHelper.unmarshal("<filing><name>Acme</name><value>a & b <c></value></filing>", Filing.class);
		assertEquals("a & b <c>", back.value);
		// An already escaped ampersand comes back as a single ampersand, not left escaped.
		back = (Filing) XMLTransformationHelper.unmarshal("<filing><name>Acme</name><value>a &amp; b</value></filing>", Filing.class);
		assertEquals("a & b", back.value);
	}

	@Test
	public void checksAgainstTheSchema() throws Exception {
		// Passing the schema name checks the output on marshal and the input on unmarshal; a valid
		// filing round-trips its filed date.
		String xml = XMLTransformationHelper.marshal(filing("Acme"), Filing.class, "filing.xsd");
		assertEquals(filing("Acme").filed, ((Filing) XMLTransformationHelper.unmarshal(xml, Filing.class, "filing.xsd")).filed);
		try {
			// The longer name breaks a length limit in filing.xsd; unmarshal reports it as
			// UnmarshalException, and marshal below as MarshalException.
			XMLTransformationHelper.unmarshal(XML.replace("Acme", "Acme Holdings Ltd"), Filing.class, "filing.xsd");
			fail("name longer than the schema allows");
		} catch (UnmarshalException expected) {
		}
		try {
			XMLTransformationHelper.marshal(filing("Acme Holdings Ltd"), Filing.class, "filing.xsd");
			fail("name longer than the schema allows");
		} catch (MarshalException expected) {
		}
	}

	@Test
	public void validateXmlLogsAndThrowsASchemaError() throws Exception {
		// System.out is swapped for a buffer so the test can read what validateXML prints, and
		// finally restores it even when an assertion fails.
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true));
		try {
			XMLTransformationHelper.validateXML(Filing.class, "filing.xsd", XML);
			// A valid document must print no validation error.
			assertFalse(log.toString(), log.toString().contains("validation error"));
			XMLTransformationHelper.validateXML(Filing.class, "filing.xsd", XML.replace("Acme", "Acme Holdings Ltd"));
			fail("name longer than the schema allows");
		} catch (SAXException expected) {
		} finally {
			System.setOut(out);
		}
		// The printed text must name the class and the schema rule that was broken.
		assertTrue(log.toString(), log.toString().contains("Filing validation error") && log.toString().contains("cvc-maxLength-valid"));
	}

	@Test
	public void transformsThroughTheCachedStylesheet() throws Exception {
		// The first call reads filing.xsl, and the cached stylesheet serves the calls after it.
		assertEquals("Filing Acme on 2026/12/17", new XSLTransformationHelper().transformXML(XML, "filing.xsl"));
		// served from the cache: the stream is not read again
		StylesheetCache.newTransformer("filing.xsl", null);
		assertEquals("Filing Acme on 2026/12/17", new XSLTransformationHelper().transformXML(XML, "filing.xsl"));
	}
}
