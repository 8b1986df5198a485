package ca.lanvetor.csp.util;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Scanner;

import org.junit.rules.ExternalResource;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldif.LDIFReader;

/**
 * Starts the tests' LDAP server in-process from test.ldif and points PropsBase's settings at it;
 * as a class rule, for the test class's time.
 */
public final class LdapSettings extends ExternalResource {

	private InMemoryDirectoryServer server;

	@Override
	protected void before() throws Exception {
		server = startLdap();
	}

	@Override
	protected void after() {
		server.shutDown(true);
	}

	public InMemoryDirectoryServer server() {
		return server;
	}

	public static InMemoryDirectoryServer startLdap(String... extraSettings) throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=ca");
		config.addAdditionalBindCredentials("cn=admin", "admin-secret");
		InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
		server.importFromLDIF(true, new LDIFReader(stream("test.ldif")));
		server.startListening();
		useLdapAt(server.getListenPort(), extraSettings);
		return server;
	}

	/**
	 * Writes the LDAP config for localhost:port and the base settings (csp.properties, the
	 * extra lines and LDAP.passwordConfigFile), and names them in the system properties.
	 */
	public static void useLdapAt(int port, String... extraSettings) throws Exception {
		File ldapConfig = write("ldap.url=ldap://localhost:" + port + "\nldap.bind.dn=cn=admin\n"
				+ "ldap.bind.password=admin-secret\nldap.group.base=ou=groups,dc=example,dc=ca\n");
		StringBuilder settings = new StringBuilder(read("csp.properties"));
		settings.append("\nLDAP.passwordConfigFile=").append(ldapConfig.getPath()).append('\n');
		for (String line : extraSettings) {
			settings.append(line).append('\n');
		}
		System.setProperty("propertiesBaseFile", write(settings.toString()).getPath());
		System.setProperty("propertiesErrorMessageFile", resource("messages.properties"));
	}

	/** A copy of the class-path resource in a file of its own. */
	public static String resource(String name) throws Exception {
		return write(read(name)).getPath();
	}

	private static InputStream stream(String name) {
		return LdapSettings.class.getClassLoader().getResourceAsStream(name);
	}

	private static String read(String name) {
		Scanner scanner = new Scanner(stream(name), "ISO-8859-1");
		try {
			return scanner.useDelimiter("\\A").next();
		} finally {
			scanner.close();
		}
	}

	private static File write(String text) throws Exception {
		File file = File.createTempFile("csp", ".properties");
		file.deleteOnExit();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
		return file;
	}
}
