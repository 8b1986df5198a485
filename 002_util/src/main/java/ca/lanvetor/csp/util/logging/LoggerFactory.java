package ca.lanvetor.csp.util.logging;

import ca.lanvetor.csp.util.ValidateUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * This factory will look for the property file "logcfg.properties", first in the directory given by the
 * system property "logFilePropertyPath", then as a class resource. This file will contain the loggers available
 * for use.<P>
 * In loggcfg.properties is specified the class that implements the Logger interface along with a name that
 * is an alias for this construct. This alias is important. It does not make sense to restrict Log4jLogger to Log4j, it could similarly be used
 * for ApacheLogger. All the user needs to know, is to select the alias name to use in their code, and this factory will do the work of
 * linking the user to the Logger of there choice.<P>
 * When calling getLogger(String, String), supply the category as the first parameter and the alias name for the logger.<p>
 * <code>
 * Logger myLogger = new LoggerFactory().getLogger(this.getClass().getName(), "Log4jLogger");
 * myLogger.log(Logger.DEBUG, "This message will be posted to the log file");<BR>
 * </code>
 */
public class LoggerFactory
{
	/** The property "path" to find the log file property file. */
	private static final String LOG_FILE_PROPERTY_PATH = "logFilePropertyPath";
	/** The property of the class associated to a logger-alias name. */
    private Class<?>        klass = null;
    /** Our logger configuration properties .*/
    private static Properties loggerProps = null;
    
    /** Our shared logger instance. */
    private static Logger logger = null;
    
    /**
     * This method will search for the alias name specified and store the class associated
     * to this name. The class will be a class implementing the Logger Interface specified in
     * this class. If the alias is not defined, then a default
     * will be set to Log4JLogger.
     * @param classAliasName The name of the alias for the logger to use.
     * @throws Exception Invalid path and other run-time error.
     * @see ca.lanvetor.csp.util.logging.Logger
     */
    @Deprecated 
    public void findLoggerClass(String classAliasName) throws Exception
	{
        // There are two streams so that finally closes whichever branch opened one.
        FileInputStream inStr1 = null;
        InputStream inStr2 = null;
		try
		{
			
            String path = "";

			// The properties are loaded once into a static field shared with getLoggerClass.
			// Because the field is set before loading, a failed load leaves it empty, and later
			// calls then fall back to Log4jLogger.
			if (loggerProps == null)
			{
				loggerProps = new Properties();	
                
                // An unset system property puts the text "null" in front of the file name.
                path = System.getProperty(LOG_FILE_PROPERTY_PATH);
                
				String logPropName = "/logcfg.properties";
				if(!ValidateUtil.validPath(path+logPropName)){
                    throw new Exception("Invalid path: " + path + logPropName) ;                	
                }
				File f = new File(path + logPropName);
				// A file in the configured directory wins. Otherwise the class-path resource is read,
				// from a folder or a jar, and a missing resource throws here.
				if(f.exists()){
					inStr1 = new FileInputStream(path + logPropName);
					loggerProps.load(inStr1);
				}
				else{
                    inStr2= this.getClass().getResourceAsStream(logPropName);
					loggerProps.load(inStr2);
				}
				
			}
			
			// The alias maps to a fully qualified class name. An unknown alias falls back to
			// Log4jLogger.
			if (loggerProps != null &&  loggerProps.getProperty(classAliasName) != null)
			{
				// klass is instance state, so newInstance must follow findLoggerClass on the same
				// factory.
				klass = Class.forName(loggerProps.getProperty(classAliasName));
			}// Log4JLogger, will be default if not defined in props file.
			else
			{
				System.out.println("LoggerFactory error: can't find " + classAliasName + ".set to default Log4jLogger");
				klass = Class.forName("ca.lanvetor.csp.util.logging.Log4jLogger");
			}

		}finally{

            try {
				   if(inStr1 != null)
                        inStr1.close();
            } catch (IOException e) { /*should wrap */ }

            try {
                if(inStr2 != null)            
                    inStr2.close();
            } catch (IOException e) { /*should wrap */ }

        }
	}

    /**
     * Returns a non-restricted "Logger". The class returned will depend upon the definition
     * within the property file [logcfg.properties].  Default will be a Log4JLogger.
     * @param category The name of the class desiring to log. This value
     * may be used by the Logger in a special way such as a "Category" as in Log4J.
     * @return A Logger implementing the Logger interface.
     * @see ca.lanvetor.csp.util.logging.Logger
     */
    @Deprecated 
    public Logger getLogger(String category)
	{
        Logger log = null;
        try
        {
			findLoggerClass("Logger");
			// The class needs a public no-argument constructor and must implement Logger.
			// Otherwise the exception is caught and null is returned.
			log =  (Logger) klass.newInstance();
			log.setCategory(category);
			return log;
        }catch(Exception e)
        {
			// A failure falls back to the default Log4jLogger, so callers such as the static sysLog
			// fields always hold a Logger.
			e.printStackTrace();
			log = new Log4jLogger();
			log.setCategory(category);
			return log;
        }
    }
    public static Logger getLogger() //Never deprecated
	{
        
        try
        {
        	// Created on first use and then shared. setCategory is never called on this instance.
        	if (logger == null)
        	{
        		logger =   (Logger) getLoggerClass().newInstance();
        	}
			return logger;
        }catch(Exception e)
        {
			e.printStackTrace();
			logger = new Log4jLogger();
			return logger;
        }
    }
    /**
     * Same as the other one, but with a category.  Deprecated, use a system wide category instead.
     * @param catagory The user supplied category.
     * @param loggerclass The alias given to the logger class.
     * @return The "Logger" requested
     * @see ca.lanvetor.csp.util.logging.Logger
     * @deprecated Use the other one instead.
     */
    @Deprecated 
    public Logger getLogger(String catagory, String loggerclass)
	{
        Logger log = null;
        try
        {
			findLoggerClass(loggerclass);
			log =  (Logger) klass.newInstance();
			log.setCategory(catagory);
			return log;
        }catch(Exception e)
        {
			// As in getLogger(String), a failure is printed and falls back to the default Log4jLogger.
			e.printStackTrace();
			log = new Log4jLogger();
			log.setCategory(catagory);
			return log;
        }
    }
    @SuppressWarnings("unused")	
	public static Class<?> getLoggerClass() throws Exception {//Never Deprecated
    	
    	String classAliasName = "Logger";
    	String path = "";
       FileInputStream inStr1 = null;
        InputStream inStr2 = null;
        
    	try {
        	String logPropName = "/logcfg.properties";
    		if (loggerProps == null)
    		{
    			loggerProps = new Properties();	
                    
    			path = System.getProperty(LOG_FILE_PROPERTY_PATH);
    			// This repeats findLoggerClass, but the error message leaves out the file name.
    			if(!ValidateUtil.validPath(path+logPropName)){
                    throw new Exception("Invalid path: " + path);                	
                }
				File f = new File(path + logPropName);
				if(f.exists()){
					inStr1 = new FileInputStream(path + logPropName);
					loggerProps.load(inStr1);
				}
				else{
                	try
                	{
                        // Looked up on the class path through this class, as findLoggerClass does.
                        // If it is missing, the error goes to stderr, the properties stay empty,
                        // and the default class is returned.
                        inStr2= LoggerFactory.class.getResourceAsStream(logPropName);
                        loggerProps.load(inStr2);
                	}catch(NullPointerException e)
                	{
                		System.err.println("Unable to find property file: " + logPropName);
                	}
				}
    							
    		}
    		if (loggerProps != null &&  loggerProps.getProperty(classAliasName) != null)
    			return 	Class.forName(loggerProps.getProperty(classAliasName));
    		// Log4JLogger, will be default if not defined in props file.
    		else  
    		{
    			
    			System.out.println("LoggerFactory error: can't find " + classAliasName + ". set to default Log4jLogger");
    			return 	Class.forName("ca.lanvetor.csp.util.logging.Log4jLogger");
    		}

    	}finally{

            try {
				   if(inStr1 != null)
                        inStr1.close();
            } catch (IOException e) { /*should wrap */ }

            try {
                if(inStr2 != null)            
                    inStr2.close();
            } catch (IOException e) { /*should wrap */ }

        }
    }

}
