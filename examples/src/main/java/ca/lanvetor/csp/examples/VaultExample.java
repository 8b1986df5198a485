package ca.lanvetor.csp.examples;

import java.util.Collections;

import org.jboss.security.vault.SecurityVaultFactory;
import org.jboss.security.vault.SecurityVaultUtil;

import ca.lanvetor.csp.business.services.CSPPasswordVault;

/**
 * Resolves a VAULT expression as the server does, through PicketBox's vault loader; the vault's
 * one init option names a block and its user DN.
 * Usage: VaultExample block=userDN VAULT::block::attribute::1
 */
public class VaultExample {

	public static void main(String[] args) throws Exception {
		int split = args[0].indexOf('=');
		SecurityVaultFactory.get(CSPPasswordVault.class.getName()).init(
				Collections.<String, Object>singletonMap(args[0].substring(0, split), args[0].substring(split + 1)));
		System.out.println(SecurityVaultUtil.getValueAsString(args[1]));
	}
}
