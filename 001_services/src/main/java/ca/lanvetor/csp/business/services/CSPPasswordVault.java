/*
 * Resolves JBoss vault lookups to passwords held in LDAP. init keeps the options map, and retrieve
 * uses the requested block as a key into it to find a user DN. It then returns the cached LDAP
 * password for that DN. The other operations return fixed values: exists is true, remove is false,
 * and handshake and keyList are null.
 */
package ca.lanvetor.csp.business.services;

import ca.lanvetor.csp.util.PropsBase;
import ca.lanvetor.csp.util.logging.Logger;
import ca.lanvetor.csp.util.logging.LoggerFactory;

import java.util.Map;
import java.util.Set;

import org.jboss.security.vault.SecurityVault;
import org.jboss.security.vault.SecurityVaultException;

public class CSPPasswordVault implements SecurityVault {

	private static Logger	sysLog			= LoggerFactory.getLogger();
	private boolean			isInitialized	= false;
	private Map<String, Object> vaultOptions = null;

	@Override
	public boolean exists(String block, String attribute) throws SecurityVaultException {
		return true;
	}

	@Override
	public byte[] handshake(Map<String, Object> options) throws SecurityVaultException {
		return null;
	}

	@Override
	public void init(Map<String, Object> options) throws SecurityVaultException {
		final String procName = "CSPPasswordVault.init(), options size:" + (options != null ? options.size() : "is null");
		sysLog.debug(">>> " + procName);
		// The map is kept by reference; retrieve before init hits a null map, and the resulting
		// exception is wrapped into a SecurityVaultException.
		vaultOptions =  options;
		isInitialized = true;
		sysLog.debug("<<< " + procName);
	}

	@Override
	public boolean isInitialized() {
		sysLog.debug("CSPSecurityVault.isInitialized() : "+isInitialized);
		return isInitialized;
	}

	@Override
	public Set<String> keyList() throws SecurityVaultException {
		return null;
	}

	@Override
	public boolean remove(String block, String attribute, byte[] sharedKey) throws SecurityVaultException {
		return false;
	}

	@Override
	public char[] retrieve(String block, String attribute, byte[] sharedKey) throws SecurityVaultException {
		final String procName = "CSPPasswordVault.retrieve()";
		sysLog.debug(">>> CSPPasswordVault.retrieve()");
		sysLog.debug("CSPSecurityVault.retrieve()  block:"+block+", attribute:"+attribute);
		try{
			//retrieve block and attribute then get the password
			String userdn = (String) vaultOptions.get(block);
			if (null==userdn) {
				// Thrown inside the try, so it is caught below and rethrown wrapped with the
				// generic initialization message.
				throw new SecurityVaultException("cannot find the vault block : "+block);
			}
			String userPwd = PropsBase.getInstance().getCachedLDAPPasswordByUserDN(userdn);
			if (null!=userPwd && userPwd.length()>0) {
				sysLog.debug("<<< CSPPasswordVault.retrieve()");
				return userPwd.toCharArray();
			} else {
				sysLog.debug(procName+", password is empty for dn:"+userdn);
			}
		} catch (Exception e) {
			sysLog.error(procName+", failed in initializing password vault.", e);
			throw new SecurityVaultException("failed in initializing password vault. ",e);
		}

		// Reached when the DN has no password or an empty one: the caller gets an empty array
		// rather than an exception.
		return new char[]{};
	}

	@Override
	public void store(String block, String attribute, char[] attributeValue, byte[] sharedKey) throws SecurityVaultException {
	}
}
