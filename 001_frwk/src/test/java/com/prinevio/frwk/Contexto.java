package com.prinevio.frwk;

import com.prinevio.frwk.proxy.ServicioPrueba;
import com.prinevio.frwk.proxy.ServicioPruebaImpl;

import java.net.ServerSocket;
import java.net.URL;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.command.ActiveMQQueue;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.jndi.SimpleNamingContextBuilder;

/**
 * El contexto de Spring de los tests, arrancado una sola vez por JVM. El entorno es el de un JBoss (propiedad
 * jboss.server.name) con un JNDI en memoria que apunta a la consola de los tests y al ActiveMQ embebido.
 */
public final class Contexto {

	/** ActiveMQ embebido de los tests */
	public static final String BROKER = "vm://frwkTest?broker.persistent=false&broker.useJmx=false";

	private static ClassPathXmlApplicationContext ctx;
	private static SimpleNamingContextBuilder jndi;

	private Contexto() {
	}

	public static synchronized ClassPathXmlApplicationContext get() {
		if (ctx == null) {
			try {
				try (ServerSocket s = new ServerSocket(0)) {
					System.setProperty("smtp.puerto", String.valueOf(s.getLocalPort()));
				}
				System.setProperty("jboss.server.name", "frwkTest");
				jndi().bind("url/fwkBmcURL", new URL(Consola.url() + "/bmc"));
				jndi().bind("fwkBmcJ2C", "consola::secreto");
				jndi().bind("url/fwkAuditURL", new URL(Consola.url() + "/auditoria"));
				jndi().bind("fwkAuditJ2C", "auditor::secreto");
				jndi().bind(ServicioPrueba.class.getName(), new ServicioPruebaImpl());
				jndi().bind("jms/00genQCF", new ActiveMQConnectionFactory(BROKER));
				jndi().bind("jms/00genFwk_WebEaiEstadistica1Q", new ActiveMQQueue("FWK.ESTADISTICAS.QL"));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			ctx = new ClassPathXmlApplicationContext("frwk-test.xml");
		}
		return ctx;
	}

	/**
	 * El JNDI en memoria de la JVM de los tests
	 */
	public static synchronized SimpleNamingContextBuilder jndi() throws Exception {
		if (jndi == null) {
			jndi = SimpleNamingContextBuilder.emptyActivatedContextBuilder();
		}
		return jndi;
	}

	public static JdbcTemplate bd() {
		return new JdbcTemplate(get().getBean("dsFramework", javax.sql.DataSource.class));
	}

	/**
	 * Espera (hasta 10 s) a que la consulta de un recuento dé más de cero, y lo devuelve
	 */
	public static int contar(String sql) throws InterruptedException {
		long limite = System.currentTimeMillis() + 10000;
		int n = 0;
		while ((n = bd().queryForObject(sql, Integer.class)) == 0 && System.currentTimeMillis() < limite) {
			Thread.sleep(100);
		}
		return n;
	}
}
