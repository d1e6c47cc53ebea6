/*
 * Drives the Logging MBean end to end: writes a log4j XML configuration, checks it was stored in
 * FRWK_LOGGING for the application and reloads it, then makes a proxied service throw SQLException
 * so the error configuration logs it through the file appenders. The XML and CSV files are read
 * back to check user, operation, message and quoting of the separator. Raising the logger to OFF
 * must silence it, and a malformed reload must leave the loaded configuration in place. Each step
 * depends on the configuration left by the one before, so their order matters.
 */
package com.prinevio.frwk.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.prinevio.frwk.Contexto;
import com.prinevio.frwk.errores.GestorErrores;
import com.prinevio.frwk.instrumentacion.Gestionable;
import com.prinevio.frwk.plataforma.impl.ServerResourceFactoryImpl;
import com.prinevio.frwk.proxy.FrwkProxy;
import com.prinevio.frwk.proxy.ServicioPrueba;
import com.prinevio.frwk.proxy.ServicioPruebaImpl;
import com.prinevio.frwk.servicefactory.ServiceFactory;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.Map;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.log4j.Logger;
import org.junit.Test;

/**
 * Configuración de log4j guardada en FRWK_LOGGING, con los appenders, layouts y filtros del framework
 */
public class LoggingTest {

	/**
	 * The operation as the proxy names it, interface name plus method; the CSV appender filters on
	 * it and the XML check looks for it.
	 */
	private static final String OPERACION = ServicioPrueba.class.getName() + ":fallarSql";

	/**
	 * The errors logger at ERROR feeds both file appenders, the XML one filtered by user and the
	 * CSV one by OPERACION; root at WARN goes only to the console.
	 */
	private static final String CONFIGURACION = "<log4j:configuration xmlns:log4j=\"http://jakarta.apache.org/log4j/\">"
			+ "<appender name=\"consola\" class=\"org.apache.log4j.ConsoleAppender\"><layout class=\"org.apache.log4j.SimpleLayout\"/></appender>"
			+ "<appender name=\"xml\" class=\"com.prinevio.frwk.logging.FwkRollingFileAppender\"><param name=\"File\" value=\"target/logs/errores.xml\"/>"
			+ "<layout class=\"com.prinevio.frwk.logging.XMLLayout\"/>"
			+ "<filter class=\"com.prinevio.frwk.logging.UserFilter\"><param name=\"User\" value=\"UNAUTHENTICATED\"/></filter></appender>"
			+ "<appender name=\"csv\" class=\"org.apache.log4j.FileAppender\"><param name=\"File\" value=\"target/logs/errores.csv\"/>"
			+ "<layout class=\"com.prinevio.frwk.logging.CSVLayout\"><param name=\"Separador\" value=\";\"/></layout>"
			+ "<filter class=\"com.prinevio.frwk.logging.OperationFilter\"><param name=\"Operation\" value=\"" + OPERACION + "\"/></filter></appender>"
			+ "<logger name=\"com.prinevio.frwk.errores\"><level value=\"ERROR\"/><appender-ref ref=\"xml\"/><appender-ref ref=\"csv\"/></logger>"
			+ "<root><level value=\"WARN\"/><appender-ref ref=\"consola\"/></root></log4j:configuration>";

	@Test
	public void laConfiguracionDeLaBaseDeDatosEscribeConUsuarioYOperacion() throws Exception {
		Contexto.get();
		MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
		ObjectName logging = mbs.queryNames(new ObjectName("frwkTest:type=Logging,*"), null).iterator().next();
		// FileAppender appends by default, so deleting the file makes the startsWith check below
		// see this run's first line.
		new File("target/logs/errores.csv").delete();
		mbs.invoke(logging, "writeXML", new Object[] { CONFIGURACION }, new String[] { String.class.getName() });
		// The stored value must match the written XML character for character.
		assertEquals(CONFIGURACION, Contexto.bd().queryForObject("SELECT VALOR FROM FRWK_LOGGING WHERE ID_APP='frwkTest'", String.class));
		mbs.invoke(logging, "recargarConfiguracion", null, null);
		assertEquals(CONFIGURACION, mbs.invoke(logging, "getConfiguracionTemporal", null, null));
		@SuppressWarnings("unchecked")
		Map<String, String> nivel = (Map<String, String>) mbs.invoke(logging, "consultarNivelLogger",
				new Object[] { "com.prinevio.frwk.errores.impl" }, new String[] { String.class.getName() });
		// Empty "level" with effective ERROR: the impl logger has no level of its own and inherits
		// it from com.prinevio.frwk.errores.
		assertEquals("ERROR", nivel.get("effectiveLevel"));
		assertEquals("", nivel.get("level"));

		((Gestionable) ServiceFactory.getServicio(GestorErrores.class)).setConfiguracionTemporal(
				"<excepciones><excepcion clase=\"java.sql.SQLException\"><log severidad=\"Error\" mensaje=\"Fallo registrado; con separador\"/></excepcion></excepciones>");
		// Only a call through the proxy carries the operation and user expected in the log; the
		// SQLException still reaches the caller and is ignored.
		ServicioPrueba servicio = ServiceFactory.getServicio(FrwkProxy.class).wrapService(ServicioPrueba.class, new ServicioPruebaImpl(), "PROXY");
		try {
			servicio.fallarSql("fallo para el log", 1);
		} catch (SQLException esperada) {
		}
		// The rolling appender is expected to prefix the file with the server name, slashes turned
		// into hyphens, so "host/frwkTest" gives target/logs/host-frwkTest-errores.xml.
		File xml = new File("target/logs/" + ServerResourceFactoryImpl.getServerName().replace("/", "-") + "-errores.xml");
		String registrado = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8);
		assertTrue(registrado, registrado.contains("usuario=\"UNAUTHENTICATED\"") && registrado.contains("operacion=\"" + OPERACION + "\"")
				&& registrado.contains("<mensaje><![CDATA[Fallo registrado; con separador]]></mensaje>") && registrado.contains("fallo para el log"));
		String csv = new String(Files.readAllBytes(new File("target/logs/errores.csv").toPath()), StandardCharsets.UTF_8);
		// Sin usuario en el NDC la columna queda vacía; el mensaje con el separador va entre comillas
		assertTrue(csv, csv.startsWith("com.prinevio.frwk.errores.impl.GestorErroresImpl;frwk;errores;;")
				&& csv.contains(";ERROR;main;\"Fallo registrado; con separador\";"));

		// OFF on the parent logger also silences its child loggers that have no level of their
		// own.
		mbs.invoke(logging, "modificarNivelLogger", new Object[] { "com.prinevio.frwk.errores", "OFF" },
				new String[] { String.class.getName(), String.class.getName() });
		try {
			servicio.fallarSql("fallo silenciado", 1);
		} catch (SQLException esperada) {
		}
		// Only the new message must be missing; entries from the earlier call stay in the file.
		assertTrue(!new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8).contains("fallo silenciado"));
		// Restores ERROR so later logging in this JVM is not silenced.
		mbs.invoke(logging, "modificarNivelLogger", new Object[] { "com.prinevio.frwk.errores", "ERROR" },
				new String[] { String.class.getName(), String.class.getName() });

		// Un XML mal formado no sustituye a la configuración en uso
		try {
			// A truncated root element; either a JMX wrapper or a runtime exception counts as
			// rejection.
			mbs.invoke(logging, "recargarConfigurationXML", new Object[] { "<log4j:configuration>" }, new String[] { String.class.getName() });
			fail();
		} catch (JMException | RuntimeException esperada) {
		}
		assertEquals(CONFIGURACION, mbs.invoke(logging, "getConfiguracionTemporal", null, null));
		// Appenders still attached show that the loaded configuration was not torn down by the
		// failed reload.
		assertTrue(Logger.getLogger("com.prinevio.frwk.errores").getAllAppenders().hasMoreElements());
	}
}
