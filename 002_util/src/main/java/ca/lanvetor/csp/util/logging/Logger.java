/*
 * Declares the shared logging contract: numeric-level log calls, a category setter, and one method
 * per level, each with and without a Throwable. Implementations such as Log4jLogger route each
 * call to a log4j logger named by the constants below.
 */
package ca.lanvetor.csp.util.logging;

import java.io.Serializable;

/**
 * This is the common interface for all Loggers implementors.
 */
public interface Logger extends Serializable
{
    /**
     * Log4jLogger maps only these five values to log4j levels; any other number logs nothing.
     */
    static final int DEBUG = 1;
    static final int INFO  = 2;
    static final int WARN  = 3;
    static final int ERROR = 4;
    static final int FATAL = 5;
   
    /**
     * In Log4jLogger, debug to fatal write to SYSTEM_LOG and trace writes to TRACE_LOG; error and
     * fatal also copy the first line, cut to 160 characters, to EXCEPTION_LOG.
     */
    static final String SYSTEM_LOG = "Csp.System";
    static final String TRANSACTION_LOG = "Csp.Transaction";
    static final String EXCEPTION_LOG = "Csp.Exception";
    static final String TRACE_LOG = "Csp.Trace";
    static final String JMS_LOG = "Csp.JMS";
 
    void log(int level, String msg);
    /**
     * Logs a message prefixed with the client session id.
     * @param level
     * @param clientSessionId
     * @param message
     */
    void log(int level, String clientSessionId, String message);
    void log(int level, String clientSessionId, Exception e);
    void log(int level, Object obj);
    void setCategory(String cat);
    
    void trace(String msg);
    void debug(String msg);
    void info(String msg);
    void warn(String msg);
    void error(String msg);
    void fatal(String msg);
    
    void trace(String msg, Throwable t);
    void debug(String msg, Throwable t);
    void info(String msg, Throwable t);
    void warn(String msg, Throwable t);
    void error(String msg, Throwable t);
    void fatal(String msg, Throwable t);
    
}
