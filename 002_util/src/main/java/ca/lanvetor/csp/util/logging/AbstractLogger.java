package ca.lanvetor.csp.util.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

/**
 * A class that does provide implementation to log records for Logger.
 */
public abstract class AbstractLogger implements Logger {
    /** The serial version id */
    private static final long serialVersionUID = 7380078222971811663L;
    /**
     * Set the category of this logger.  Must be implemented.
     * @param cat Name of the category.
     */
    @Override
	public abstract void setCategory(String cat);
    /**
     * Log a message.  Must be implemented
     * @param level One of the constants from the "Logger" interface.
     * @param msg   Message to log.
     */
    @Override
	public abstract void log(int level, String msg);
    /**
     * This method will decide how to log the message based on object type.
     * If Exception, then the stack trace will be printed.  Classes that implement
     * Logger can override this method.
     * @param level One of the constants from the "Logger" interface.
     * @param obj Either a "String" or an "Exception".
     */
	@Override
	public void log(int level, Object obj) {
		// Exceptions are logged as their full stack trace and anything else by its toString(), so
		// a null obj throws NullPointerException here.
		if (obj instanceof Exception) {
			log(level, getStackTraceAsString((Exception)obj));
		} else {
			log(level, obj.toString());
		}

	}
    /**
     * Convert the stack trace to a String.
     * @param e Any exception.
     * @return The stack trace as a "String".
     */
    String getStackTraceAsString(Exception e) {
        // The trace, including any causes, is printed into memory and returned as one multi-line
        // string.
        Writer          result = new StringWriter();
        PrintWriter     printWriter = new PrintWriter(result);
        e.printStackTrace(printWriter);
        return result.toString();

    }
}
