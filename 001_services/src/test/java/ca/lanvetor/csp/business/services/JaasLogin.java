/*
 * Test helper for the login module tests. login builds a one-entry JAAS configuration and a
 * callback handler around a user and password, runs a LoginContext, and returns the filled
 * Subject. roles then reads the role names back out of that Subject.
 */
package ca.lanvetor.csp.business.services;

import java.security.Principal;
import java.security.acl.Group;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.AppConfigurationEntry.LoginModuleControlFlag;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

/**
 * Logs in through the JDK's JAAS as the server does, with a configuration entry that names the
 * module and its options.
 */
final class JaasLogin {

	static Subject login(final Class<?> module, final Map<String, ?> options, final String user, final String password)
			throws LoginException {
		// Answers every application name with the same single REQUIRED entry, so the module under
		// test is the only one and its failure fails the whole login.
		Configuration config = new Configuration() {
			@Override
			public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
				return new AppConfigurationEntry[] {
						new AppConfigurationEntry(module.getName(), LoginModuleControlFlag.REQUIRED, options) };
			}
		};
		// Gives the user and password to whatever name and password callbacks the module asks for;
		// any other callback type is left unanswered.
		CallbackHandler handler = callbacks -> {
			for (Callback callback : callbacks) {
				if (callback instanceof NameCallback) {
					((NameCallback) callback).setName(user);
				} else if (callback instanceof PasswordCallback) {
					((PasswordCallback) callback).setPassword(password.toCharArray());
				}
			}
		};
		// The application name is ignored by the configuration above, and a fresh Subject keeps
		// one login's principals apart from another's.
		LoginContext context = new LoginContext("csp", new Subject(), handler, config);
		// Throws LoginException when the module refuses, which is what the refusal tests catch.
		context.login();
		return context.getSubject();
	}

	/**
	 * Collects the member names of every principal group called Roles; the result is an empty set
	 * when the Subject has no such group.
	 */
	static Set<String> roles(Subject subject) {
		Set<String> roles = new HashSet<String>();
		for (Group group : subject.getPrincipals(Group.class)) {
			if ("Roles".equals(group.getName())) {
				for (Principal role : Collections.list(group.members())) {
					roles.add(role.getName());
				}
			}
		}
		return roles;
	}
}
