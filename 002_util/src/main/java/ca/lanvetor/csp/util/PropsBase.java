package ca.lanvetor.csp.util;

import ca.lanvetor.csp.util.logging.Logger;
import ca.lanvetor.csp.util.logging.LoggerFactory;
import ca.lanvetor.ldap.passwordretrieval.PasswordProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * This class loads file to build an object that can be used by other classes.
 */
public class PropsBase {
    private static PropsBase instance                 = null;
    public static String NAME_DELIMETER               = ".";
    public static String PROPERTY_BASE_FILE_PROPERTY  = "propertiesBaseFile";

    public static String ERROR_MESSAGE_FILE_PROPERTY = "propertiesErrorMessageFile";
	public static int MAX_LDAP_RETRY_TIME = 10;
	public static int LDAP_RETRY_DELAY_SECOND = 10;
	
    private static Properties props                   = null;
    private static Properties errorMessagesProps      = null;
    private ReadWriteLock     rwlock                  = new ReentrantReadWriteLock();
    private static PasswordProvider passwordProvider = null;

    private static Logger    sysLog                   = LoggerFactory.getLogger();

	private static String ldapConfigfileName = null;
	

    /**
     * Private Constructor
     */
    private PropsBase() {
    }

    /**
     * Get an instance of this class, loading the properties files and the
     * LDAP password provider on first use.
     * 
     * @return An instance of this class
     * @throws Exception
     */
    public static synchronized PropsBase getInstance() throws Exception {
        // The whole load runs under the class lock, so concurrent first callers wait here until it
        // finishes or throws. The instance is kept only once the load has succeeded, so a failed
        // load is tried again by the next call.
        if (instance == null) {
            String fileName = System.getProperty(PROPERTY_BASE_FILE_PROPERTY);
            String errfileName = System.getProperty(ERROR_MESSAGE_FILE_PROPERTY);
            // Both JVM system properties must be set. If either is missing, the load fails before
            // any file is read.
            if (fileName == null) {
                throw new Exception("Properties file NOT found at " + fileName);
            } 
            else if (errfileName == null) {
                throw new Exception("Error Messages file NOT found at " + errfileName);
            } 
            // The main properties must load first, because the LDAP password config path is read
            // from them just below.
            props = initialize(fileName);
            errorMessagesProps = initialize(errfileName);
            
            //get password config 
            ldapConfigfileName = props.getProperty("LDAP.passwordConfigFile");
            if (ldapConfigfileName == null) {
                throw new Exception ( "LDAP config file NOT found at " +ldapConfigfileName);
            } else {
                // load password provider for config file
                int i = 0;
                // Tries up to MAX_LDAP_RETRY_TIME times and sleeps LDAP_RETRY_DELAY_SECOND between
                // attempts, but not after the last one. With the defaults that is 10 attempts and
                // 9 waits of 10 s, so up to 90 s while the class lock is held.
                while (i < MAX_LDAP_RETRY_TIME) {
                    try {
                        passwordProvider = PasswordProvider.getInstance(ldapConfigfileName);
                        break;
                    } catch (Exception ex) {
                        // The final attempt logs and rethrows the provider's own exception rather
                        // than wrapping it.
                        if (i >= MAX_LDAP_RETRY_TIME - 1) {
                            sysLog.error ("Cannot get password from LDAP Server " +ex.getLocalizedMessage());
                            throw ex;
                        }
                        i++;
                        if (i < MAX_LDAP_RETRY_TIME) {
                            Thread.sleep(LDAP_RETRY_DELAY_SECOND * 1000);
                        }
                    }
                }
            }
            instance = new PropsBase();
        }
        return instance;
    }

    /**
     * Opens the path as a file if it exists. Otherwise it reads a classpath resource, a folder's or
     * a jar's, by file name only, so "/etc/app/x.properties" becomes "x.properties".
     */
    private static Properties initialize(String fileName) throws Exception {
        InputStream is = null;
        try {
            File inputFile = new File(fileName);
            Properties properties = new Properties();
            if (inputFile.exists()) {
                is = new FileInputStream(inputFile);
            } else {
                // couldn't find it, maybe it is in the classpath?
                is = PropsBase.class.getClassLoader().getResourceAsStream(inputFile.getName());
            }
            // The stream is closed and nulled on success, so the finally block closes it only when
            // loading failed.
            properties.load(is);
            is.close();
            is = null;
            return properties;
        } catch (Exception e) {
            // just re-throw it to the caller.
            throw e;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                // ignore secondary problem - close failing
            }
        }
    }
    /**
     * Read a (single) value from the loaded properties using the key. Note if
     * key does not exists, null will be returned.
     * 
     * @param key
     *            The key of the property to be retrieved
     * @return If key exists in the hash map, the value is returned. A 'null' is
     *         returned otherwise.
     */
    private String readValue(String key) {
        // Returns null until getInstance has loaded the properties.
        Lock readLock = rwlock.readLock();
        try {
            readLock.lock();
            if (props == null) {
                return null;
            }
            String val = props.getProperty(key);
            // Values are trimmed, and a missing key stays null.
            return (val == null ? val : val.trim());
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Get the value of a property using the provided key. If none is
     * found, null will be returned.
     * 
     * @param key
     *            The key to get the property value from
     * @return If key exists in the hash map, the value is returned. A 'null' is
     *         returned otherwise.
     * @throws Exception
     */
    private String getValue(String key) throws Exception {
        return readValue(key);
    }

    /**
     * Obtain a property value using a key built from the given parts joined
     * with the name delimiter.
     * 
     * @param prefixAndKeys
     *            Key parts
     * @return the trimmed value, or null if the key is not found.
     * @throws Exception
     *             if no key is specified
     */
    public String getProperty(String... prefixAndKeys) throws Exception {
        // Parts are joined with NAME_DELIMETER, so ("LDAP", "passwordConfigFile") reads
        // "LDAP.passwordConfigFile". A null or empty array is rejected.
        if (prefixAndKeys == null || prefixAndKeys.length < 1) {
            throw new Exception("No property key specified!");
        }
        StringBuilder sb = new StringBuilder(prefixAndKeys[0]);
        for (int i = 1; i < prefixAndKeys.length; i++)
            sb.append(NAME_DELIMETER).append(prefixAndKeys[i]);
        return getValue(sb.toString());
    }
    /**
     * Obtain a value from the error messages using a key.
     * 
     * @param key
     *            The message key
     * @return the trimmed message, or null if it is not found.
     */
    public String getValidatorMessage(String key) {
        // Reads the error messages without taking the read lock.
        if (errorMessagesProps == null) {
            return null;
        }
        String errMess = errorMessagesProps.getProperty(key);
        return (errMess != null ? errMess.trim() : null);
    }
    /**
     * Obtain a password value from remote ldap server
     * 
     * @param userKey
     *            Property key holding the user DN
     * @return the cached password of that user
     * @throws Exception
     */
	public String getCachedLDAPPassword(String userKey) throws Exception {
		// userKey names a property whose value is the DN. A missing key passes a null DN on.
		String userDN = getProperty(userKey);
		return getCachedLDAPPasswordByUserDN(userDN);
	}
	
	/**
	 * Uses the same retry pattern as getInstance, with up to 10 attempts and 90 s of sleeping by
	 * default.
	 */
	public String getCachedLDAPPasswordByUserDN(String userDN) throws Exception {
		int i = 0;
		while (i < MAX_LDAP_RETRY_TIME) {
			try {
				return passwordProvider.get(userDN);				
			} catch (Exception ex) {
				if (i >= MAX_LDAP_RETRY_TIME - 1) {
					sysLog.error ("Cannot get cached password from LDAP Server " +userDN);
					throw ex;
				}
				i++;
				// wait for 10 seconds
				if (i < MAX_LDAP_RETRY_TIME) {
					Thread.sleep(LDAP_RETRY_DELAY_SECOND * 1000);
				}
			}
		}
		// Reached only when MAX_LDAP_RETRY_TIME is zero or less, since every pass of the loop
		// returns or throws.
		return ("");		
	}
	
	
	/**
	 * Fetches cached role groups (flag true) using the provider's config holder, with the same
	 * retry pattern.
	 */
	public List<String> getCachedLDAPRolesByUserDN(String userDN) throws Exception {
		int i = 0;
		while (i < MAX_LDAP_RETRY_TIME) {
			try {
				return passwordProvider.getCachedRoleGroups(userDN, true, passwordProvider.getConfigHolder());				
			} catch (Exception ex) {
				if (i >= MAX_LDAP_RETRY_TIME - 1) {
					sysLog.error ("Cannot get roles from LDAP Server " +userDN);
					throw ex;
				}
				i++;
				// wait for 10 seconds
				if (i < MAX_LDAP_RETRY_TIME) {
					Thread.sleep(LDAP_RETRY_DELAY_SECOND * 1000);
				}
			}
		}
		// Reached only when MAX_LDAP_RETRY_TIME is zero or less.
		return (null);		
	}
	/**
	 * Fetches the LDAP role groups through getLdapRoleGroups, with the same retry pattern.
	 */
	public List<String> getLDAPRolesByUserDN(String userDN) throws Exception {
		int i = 0;
		while (i < MAX_LDAP_RETRY_TIME) {
			try {
				return passwordProvider.getLdapRoleGroups(userDN, passwordProvider.getConfigHolder());				
			} catch (Exception ex) {
				if (i >= MAX_LDAP_RETRY_TIME - 1) {
					sysLog.error ("Cannot get roles from LDAP Server " +userDN);
					throw ex;
				}
				i++;
				// wait for 10 seconds
				if (i < MAX_LDAP_RETRY_TIME) {
					Thread.sleep(LDAP_RETRY_DELAY_SECOND * 1000);
				}
			}
		}
		// Reached only when MAX_LDAP_RETRY_TIME is zero or less.
		return (null);		
	}
}
