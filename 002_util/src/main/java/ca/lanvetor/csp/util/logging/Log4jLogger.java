package ca.lanvetor.csp.util.logging;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;

/**
 * This implementation will use the Log4J logging facility to write log records
 * to a log file.
 * <P>
 * See Documentation on Log4J configuration.
 */
public class Log4jLogger extends AbstractLogger {
	/** The serial version id. */
	private static final long serialVersionUID = -3381997998241040055L;
	/** Our gateway to log4j. */
	org.apache.logging.log4j.Logger logger = null;

	/**
	 * Set the category of this logger.
	 * <P>
	 * Note: Log4J uses categories to filter or send messages to byproduct
	 * channel. See the Log4j documentation for more information.
	 * 
	 * @param cat
	 *            The category of this log. The category is used to filter the
	 *            logs that will be captured.
	 */
	@Override
	@Deprecated 
	public void setCategory(String cat) {
		// The named log4j logger is stored in the shared field; the class logger is used as a
		// fallback if the lookup gives null.
		logger = LogManager.getLogger(cat);
		if (logger == null) {
			System.out.println("Log4jLogger error:" + cat + " is an invalid category. Set to default Logger");
			logger = LogManager.getLogger(this.getClass());
		}
	}

	/**
	 * Log a message through Log4j
	 * 
	 * @param level
	 *            The level (variation) of this log checkpoint. One of the
	 *            constants defined in this interface.
	 * @param message
	 *            The detail of this message.
	 */
	@Override
	@Deprecated 
	public void log(int level, String message) {
		// A null message is dropped quietly instead of reaching log4j.
		if (message == null) {
			return;
		}
		// Only the codes 1 to 5 from Logger are written; any other level logs nothing.
		switch (level) {
			case Logger.DEBUG:
				logger.debug(message);
				break;
			case Logger.INFO:
				logger.info(message);
				break;
			case Logger.WARN:
				logger.warn(message);
				break;
			case Logger.ERROR:
				logger.error(message);
				break;
			case Logger.FATAL:
				logger.fatal(message);
				break;
			default:// Log nothing if no level is specified.
				break;
		}

	}

	/**
	 * This helper method will call the log method with the last 13 characters
	 * of the session id prepended to the message.
	 * 
	 * @param level
	 *            The level (variation) of this log checkpoint. One of the
	 *            constants defined in this interface.
	 * @param clientSessionId
	 *            Current client session Id
	 * @param message
	 *            The detail of this message.
	 */
	@Override
	@Deprecated 
	public void log(int level, String clientSessionId, String message) {
		String logMessage = "";
		if (clientSessionId == null) {
			clientSessionId = "";
		}
		// Only the last 13 characters of a longer id are kept, so a 20-character id keeps
		// characters 8 to 20. A null id becomes empty and leaves a single leading space, and a
		// null message becomes the text "null".
		if (clientSessionId.length() > 13) {
			logMessage = clientSessionId.substring(clientSessionId.length() - 13).concat(" " + message);
		} else {
			logMessage = clientSessionId.concat(" " + message);
		}
		log(level, logMessage);
	}

	/**
	 * This helper method will log the stack trace of the exception with the
	 * session id prepended.
	 * 
	 * @param level
	 *            The level (variation) of this log checkpoint. One of the
	 *            constants defined in this interface.
	 * @param clientSessionId
	 *            Current client session Id
	 * @param e
	 *            The detail of this exception.
	 */
	@Override
	@Deprecated 
	public void log(int level, String clientSessionId, Exception e) {
		String logMessage = "";
		// A null exception still logs the session prefix with an empty message.
		if (e != null) {
			logMessage = getStackTraceAsString(e);
		}
		log(level, clientSessionId, logMessage);
	}
	
	@Override
	public void trace(String msg) {
		// Each shorthand method replaces the shared logger field, so a later log(int, String)
		// writes to the last log used, not to the category from setCategory.
		logger =   LogManager.getLogger(Logger.TRACE_LOG);
		logger.trace(msg);
	}

	@Override
	public void debug(String msg) {
		logger =   LogManager.getLogger(Logger.SYSTEM_LOG);
		logger.debug(msg);
	}

	@Override
	public void info(String msg) {
		logger =   LogManager.getLogger(Logger.SYSTEM_LOG);
		logger.info(msg);
	}

	@Override
	public void warn(String msg) {
		logger =   LogManager.getLogger(Logger.SYSTEM_LOG);
		logger.warn(msg);
	}

	@Override
	public void error(String msg) {
		logger =   LogManager.getLogger(Logger.SYSTEM_LOG);
		logger.error(msg);
		// Errors and fatals also go, in short form, to the exception log after the system log.
		log2Exception(Level.ERROR, msg);

	}

	@Override
	public void fatal(String msg) {
		logger =   LogManager.getLogger(Logger.SYSTEM_LOG);
		logger.fatal(msg);
		log2Exception(Level.FATAL, msg);

	}

	@Override
	public void trace(String msg, Throwable t) {
		// The stack trace is appended with no separator, so its first line joins the end of msg.
		msg = msg + ExceptionUtils.getStackTrace(t);
		trace(msg);
	}

	@Override
	public void debug(String msg, Throwable t) {
		msg = msg + ExceptionUtils.getStackTrace(t);
		debug(msg);
	}

	@Override
	public void info(String msg, Throwable t) {
		msg = msg + ExceptionUtils.getStackTrace(t);
		info(msg);
	}

	@Override
	public void warn(String msg, Throwable t) {
		msg = msg + ExceptionUtils.getStackTrace(t);
		warn(msg);
	}

	@Override
	public void error(String msg, Throwable t) {
		msg = msg + ExceptionUtils.getStackTrace(t);
		error(msg);
	}

	@Override
	public void fatal(String msg, Throwable t) {
		msg = msg + ExceptionUtils.getStackTrace(t);
		fatal(msg);

	}
	/** Writes the first line of the message, at most 160 characters, to the exception log. */
	private void log2Exception(Level level, String msg) {
		org.apache.logging.log4j.Logger logger =  LogManager.getLogger(Logger.EXCEPTION_LOG);
		BufferedReader reader = new BufferedReader(new StringReader(msg));
		String str = "";
		try {
			// Only the first line of msg is kept. For the Throwable overloads this is msg joined
			// to the exception's own first line.
			str = reader.readLine();
		} catch (IOException e) {
			str = str.substring(0, 40);
		}
		// readLine gives null for an empty message, which is then logged as an empty line.
		if (str == null) {
			str = "";
		}
		// Lines over 160 characters are cut, so a 200-character line keeps characters 0 to 159.
		if (str.length() > 160) {
			str = str.substring(0, 160);
		}
		logger.log(level, str);

	}
}
