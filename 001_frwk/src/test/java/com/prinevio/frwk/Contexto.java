package com.prinevio.frwk;

import com.prinevio.frwk.proxy.ServicioPrueba;
import com.prinevio.frwk.proxy.ServicioPruebaImpl;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldif.LDIFReader;

import java.net.ServerSocket;
import java.net.URL;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.spi.InitialContextFactory;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.command.ActiveMQQueue;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.jndi.SimpleNamingContext;

/**
 * El contexto de Spring de los tests, arrancado una sola vez por JVM. El entorno es el de un JBoss (propiedad
 * jboss.server.name) con un JNDI en memoria que apunta a la consola de los tests y al ActiveMQ embebido, y con un
 * directorio LDAP en memoria (UnboundID).
 */
public final class Contexto {

	/** ActiveMQ embebido de los tests */
	public static final String BROKER = "vm://frwkTest?broker.persistent=false&broker.useJmx=false";

	/** Nombres del JNDI en memoria */
	public static final Hashtable<String, Object> JNDI = new Hashtable<String, Object>();

	private static ClassPathXmlApplicationContext ctx;

	private Contexto() {
	}

	/**
	 * Runs the setup once per JVM. Ports, system properties, LDAP and JNDI names are all in place
	 * before the Spring context is created at the end.
	 */
	public static synchronized ClassPathXmlApplicationContext get() {
		if (ctx == null) {
			try {
				// Opening and closing a socket on port 0 reserves a free port number. The port is
				// only known to be free at that moment.
				for (String puerto : new String[] { "smtp.puerto", "ldap.puerto", "puerto.cerrado" }) {
					try (ServerSocket s = new ServerSocket(0)) {
						System.setProperty(puerto, String.valueOf(s.getLocalPort()));
					}
				}
				System.setProperty("consola.url", Consola.url());
				InMemoryDirectoryServerConfig directorio = new InMemoryDirectoryServerConfig("dc=prinevio,dc=com");
				directorio.addAdditionalBindCredentials("cn=admin,dc=prinevio,dc=com", "secreto");
				// Reads the ldap.puerto system property set by the loop above, so the loop must
				// run first.
				directorio.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", Integer.getInteger("ldap.puerto")));
				InMemoryDirectoryServer ldap = new InMemoryDirectoryServer(directorio);
				// The first argument clears the directory before loading /usuarios.ldif from the
				// test classpath.
				ldap.importFromLDIF(true, new LDIFReader(Contexto.class.getResourceAsStream("/usuarios.ldif")));
				ldap.startListening();
				System.setProperty("jboss.server.name", "frwkTest");
				// Every InitialContext created in this JVM now goes through Jndi below.
				System.setProperty(Context.INITIAL_CONTEXT_FACTORY, Jndi.class.getName());
				JNDI.put("url/fwkBmcURL", new URL(Consola.url() + "/bmc"));
				JNDI.put("fwkBmcJ2C", "consola::secreto");
				JNDI.put("frwk.entorno", "PRUEBAS");
				JNDI.put("url/fwkAuditURL", new URL(Consola.url() + "/auditoria"));
				JNDI.put("fwkAuditJ2C", "auditor::secreto");
				JNDI.put(ServicioPrueba.class.getName(), new ServicioPruebaImpl());
				JNDI.put("jms/00genQCF", new ActiveMQConnectionFactory(BROKER));
				JNDI.put("jms/00genFwk_WebEaiEstadistica1Q", new ActiveMQQueue("FWK.ESTADISTICAS.QL"));
			} catch (Exception e) {
				// If setup fails, ctx stays null, so the next get() runs the whole setup again.
				throw new IllegalStateException(e);
			}
			ctx = new ClassPathXmlApplicationContext("frwk-test.xml");
		}
		return ctx;
	}

	/**
	 * JNDI en memoria de la JVM de los tests (java.naming.factory.initial), con los nombres de JNDI
	 */
	public static class Jndi implements InitialContextFactory {
		/**
		 * Ignores the environment passed in. Every context shares the static JNDI table, so names
		 * added later are visible too.
		 */
		public Context getInitialContext(Hashtable<?, ?> entorno) {
			return new SimpleNamingContext("", JNDI, null);
		}
	}

	public static JdbcTemplate bd() {
		return new JdbcTemplate(get().getBean("dsFramework", javax.sql.DataSource.class));
	}

	/**
	 * Espera (hasta 10 s) a que la consulta de un recuento dé más de cero, y lo devuelve
	 */
	public static int contar(String sql) throws InterruptedException {
		// Polls every 100 ms for up to 10 s. A count already above zero returns at once. On
		// timeout it returns the last count, which can be 0.
		long limite = System.currentTimeMillis() + 10000;
		int n = 0;
		while ((n = bd().queryForObject(sql, Integer.class)) == 0 && System.currentTimeMillis() < limite) {
			Thread.sleep(100);
		}
		return n;
	}
}
