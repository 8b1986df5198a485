package ca.lanvetor.csp.examples;

import java.security.Principal;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

/**
 * Logs in through JAAS as the server does: the entry of the JAAS config file
 * (-Djava.security.auth.login.config) names the login module and its options.
 * Usage: LoginExample entry user password; prints the Subject's principals or the failure
 */
public class LoginExample {

	public static void main(final String[] args) {
		CallbackHandler handler = callbacks -> {
			for (Callback callback : callbacks) {
				if (callback instanceof NameCallback) {
					((NameCallback) callback).setName(args[1]);
				} else if (callback instanceof PasswordCallback) {
					((PasswordCallback) callback).setPassword(args[2].toCharArray());
				}
			}
		};
		try {
			LoginContext context = new LoginContext(args[0], handler);
			context.login();
			for (Principal principal : context.getSubject().getPrincipals()) {
				System.out.println("Logged in: " + principal);
			}
		} catch (LoginException e) {
			System.out.println("Login failed: " + e);
		}
	}
}
