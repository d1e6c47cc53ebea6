/*
 * Drives the error manager through its JMX MBean and through a hand-built instance. The first test
 * persists an XML rule set for SQLException, reloads it and raises two SQLExceptions through a
 * proxied service. The one whose code matches a rango element must use only that range's outputs:
 * a Fatal database row and an event to the console. The other code uses the general outputs,
 * including a mail caught by the context's GreenMail bean. The second test checks that a stored
 * configuration that cannot be read leaves the manager on its default one.
 */
package com.prinevio.frwk.errores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.prinevio.frwk.Consola;
import com.prinevio.frwk.Contexto;
import com.prinevio.frwk.errores.impl.GestorErroresImpl;
import com.prinevio.frwk.proxy.FrwkProxy;
import com.prinevio.frwk.proxy.ServicioPrueba;
import com.prinevio.frwk.proxy.ServicioPruebaImpl;
import com.prinevio.frwk.servicefactory.ServiceFactory;

import java.lang.management.ManagementFactory;
import java.sql.SQLException;

import javax.mail.internet.MimeMessage;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.sql.DataSource;

import org.junit.Test;

/**
 * Tratamiento de errores según la configuración de FRWK_GEST_ERRORES, gestionada por JMX
 */
public class GestorErroresTest {

	/**
	 * General outputs for SQLException are a log, a db row at Error, a mail and the SQL handler
	 * that supplies the error code; the range for code 942 replaces them with a Warning log, a
	 * Fatal db row and an Error event with help id TABLA.
	 */
	private static final String CONFIGURACION = "<excepciones><excepcion clase=\"java.sql.SQLException\">"
			+ "<log severidad=\"Error\" mensaje=\"Error de base de datos\"/><db severidad=\"Error\"/>"
			+ "<mail para=\"operaciones@prinevio.example\" mensaje=\"Error de base de datos\"/>"
			+ "<handler clase=\"com.prinevio.frwk.errores.handlers.SQLExceptionHandler\"/>"
			+ "<rango code=\"942\"><log severidad=\"Warning\"/><db severidad=\"Fatal\"/>"
			+ "<evento severidad=\"Error\" helpId=\"TABLA\" mensaje=\"No existe la tabla\"/></rango>"
			+ "</excepcion></excepciones>";

	@Test
	public void laConfiguracionPersistenteSeRefrescaYLaSiguienteExcepcionLaSigue() throws Exception {
		Contexto.get();
		MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
		ObjectName errores = mbs.queryNames(new ObjectName("frwkTest:type=Errores,*"), null).iterator().next();
		// setConfiguracionPersistente stores the XML in FRWK_GEST_ERRORES under frwkTest, and the
		// getter reads it back unchanged.
		mbs.invoke(errores, "setConfiguracionPersistente", new Object[] { CONFIGURACION }, new String[] { String.class.getName() });
		assertEquals(CONFIGURACION, Contexto.bd().queryForObject("SELECT VALOR FROM FRWK_GEST_ERRORES WHERE ID_APP='frwkTest'", String.class));
		assertEquals(CONFIGURACION, mbs.invoke(errores, "getConfiguracionPersistente", null, null));
		// The refresh copies the persisted XML into the configuration in use.
		mbs.invoke(errores, "refrescarConfiguracion", null, null);
		assertEquals(CONFIGURACION, mbs.invoke(errores, "getConfiguracionTemporal", null, null));

		ServicioPrueba servicio = ServiceFactory.getServicio(FrwkProxy.class).wrapService(ServicioPrueba.class, new ServicioPruebaImpl(), "PROXY");
		GreenMail correo = Contexto.get().getBean(GreenMail.class);
		// Counts the mails already received, so the new one is found by index whatever earlier
		// tests sent.
		int correos = correo.getReceivedMessages().length;

		// Código 942: las salidas del rango
		try {
			// The exception is expected and swallowed; only its outputs are checked.
			servicio.fallarSql("ORA-00942: la tabla no existe", 942);
		} catch (SQLException esperada) {
		}
		// Fatal comes from the range's db element; the row must also carry the user and operation
		// from the dispatcher context.
		assertEquals(1, Contexto.contar("SELECT COUNT(*) FROM FRWK_LOG WHERE NIVEL='Fatal' AND STACKTRACE LIKE '%ORA-00942%'"
				+ " AND USUARIO='UNAUTHENTICATED' AND OPERACION='" + ServicioPrueba.class.getName() + ":fallarSql'"));
		// The range's event reaches /bmc with the console's credentials, the code, the help id and
		// the message.
		String alarma = Consola.esperar("/bmc", "<evento>ALARM</evento>", 10000);
		assertNotNull(alarma);
		assertTrue(alarma, alarma.startsWith("/bmc|consola:secreto|") && alarma.contains("<codError>942</codError>")
				&& alarma.contains("<helpId>TABLA</helpId>") && alarma.contains("<mensaje>No existe la tabla</mensaje>"));

		// Otro código: las salidas generales, con el correo
		try {
			servicio.fallarSql("ORA-01017: usuario no valido", 1017);
		} catch (SQLException esperada) {
		}
		// Code 1017 has no range, so the general db severity, Error, applies.
		assertEquals(1, Contexto.contar("SELECT COUNT(*) FROM FRWK_LOG WHERE NIVEL='Error' AND STACKTRACE LIKE '%ORA-01017%'"));
		// Waits until one more mail than before has arrived.
		assertTrue(correo.waitForIncomingEmail(10000, correos + 1));
		MimeMessage mail = correo.getReceivedMessages()[correos];
		assertEquals("Alarma: java.sql.SQLException", mail.getSubject());
		assertEquals("operaciones@prinevio.example", mail.getAllRecipients()[0].toString());
		// The general case posts no event, so esperar must give null.
		assertNull(Consola.esperar("/bmc", "ORA-01017", 1000));
	}

	@Test
	public void conLaConfiguracionDeLaTablaIlegibleArrancaConLaDeDefecto() throws Exception {
		// Stores an XML that does not parse for frwkIlegible, which this instance then reads.
		Contexto.bd().update("INSERT INTO FRWK_GEST_ERRORES VALUES ('<excepciones>', 'frwkIlegible')");
		GestorErroresImpl gestor = new GestorErroresImpl();
		gestor.setNomAplicacion("frwkIlegible");
		gestor.setDataSource(Contexto.get().getBean("dsFramework", DataSource.class));
		// Start and stop must not fail on the bad row, and the configuration left must be the
		// default one, which handles java.lang.Exception.
		gestor.afterPropertiesSet();
		gestor.destroy();
		assertTrue(String.valueOf(gestor.getConfiguracionTemporal()), String.valueOf(gestor.getConfiguracionTemporal()).contains("java.lang.Exception"));
	}
}
