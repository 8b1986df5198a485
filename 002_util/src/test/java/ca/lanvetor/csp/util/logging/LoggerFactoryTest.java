/*
 * Captures console output while logging through LoggerFactory, then checks the category and level
 * prefixes. It checks that an error is written under both the system and exception categories. It
 * also checks that the exception category cuts long and multi-line messages.
 */
package ca.lanvetor.csp.util.logging;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class LoggerFactoryTest {

	@Test
	public void givesTheConfiguredLoggerWritingToTheCspLogs() {
		PrintStream out = System.out;
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true));
		System.setErr(new PrintStream(log, true));
		// Two hundred x characters, long enough to show the exception category cutting a line to
		// 160.
		String longLine = new String(new char[200]).replace('\0', 'x');
		try {
			Logger logger = LoggerFactory.getLogger();
			assertTrue(logger instanceof Log4jLogger);
			assertTrue(new LoggerFactory().getLogger("Csp.Transaction") instanceof Log4jLogger);
			logger.info("hello");
			logger.trace("traced");
			logger.error("first line\nsecond line");
			logger.error(longLine);
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		String text = log.toString();
		// Neither setup warning may appear, which shows the logging configuration and its loggers
		// were found.
		assertFalse(text, text.contains("Unable to find property file") || text.contains("can't find Logger"));
		assertTrue(text, text.contains("Csp.System|INFO|hello\n") && text.contains("Csp.Trace|TRACE|traced\n"));
		assertTrue(text, text.contains("Csp.System|ERROR|first line\nsecond line\n"));
		// The exception category keeps only the first line of a multi-line message, while the
		// system category above keeps both lines.
		assertTrue(text, text.contains("Csp.Exception|ERROR|first line\n"));
		assertTrue(text, text.contains("Csp.Exception|ERROR|" + longLine.substring(0, 160) + "\n"));
	}
}
