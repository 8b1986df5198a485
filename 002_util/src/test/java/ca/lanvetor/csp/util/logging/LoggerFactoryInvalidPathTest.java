/*
 * Checks that a log config folder the path check refuses still yields a Log4jLogger rather than an
 * error.
 */
package ca.lanvetor.csp.util.logging;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LoggerFactoryInvalidPathTest {

	@Test
	public void aConfigFolderThatValidPathRefusesGivesTheDefaultLogger() {
		System.setProperty("logFilePropertyPath", "/opt/csp-config");
		assertTrue(LoggerFactory.getLogger() instanceof Log4jLogger);
	}
}
