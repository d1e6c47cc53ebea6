/*
 * Covers two management paths of the running example. The first is the test page while the
 * embedded LDAP server is down. The second is CICS configuration changed and then restored through
 * /frwk/gestion. The LDAP server is a bean in the application's context, reached directly because
 * the tests share its JVM.
 */
package com.prinevio.ejemplo;

import static com.prinevio.ejemplo.Ejemplo.get;
import static com.prinevio.ejemplo.Ejemplo.pedir;
import static org.junit.Assert.assertTrue;

import com.prinevio.frwk.servicefactory.ServiceFactory;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import org.junit.Test;

/**
 * Página de testeo con un servidor caído y gestión de la configuración CICS por /frwk/gestion
 */
public class TesteoYGestionTest {

	/**
	 * Prefix for LanzadorCics management operations; each test appends the operation name.
	 */
	private static final String GESTION = "/frwk/gestion/com.prinevio.frwk.cics.LanzadorCics/";

	@Test
	public void unServidorCaidoDaWarnYUnFalloKoCon500() throws Exception {
		Ejemplo.base();
		InMemoryDirectoryServer ldap = ServiceFactory.getApplicationContext().getBean(InMemoryDirectoryServer.class);
		// shutDown(false) stops listening without closing existing connections. The finally block
		// restarts it so later tests find LDAP available.
		ldap.shutDown(false);
		try {
			String test = get("/frwk/test");
			// A tester that cannot reach its server reports WARN. The overall result stays OK and
			// the status stays 200.
			assertTrue(test, test.startsWith("200") && test.contains("Resultado: OK")
					&& test.contains("<td>com.prinevio.frwk.ldap.LdapDefaultTester</td>\n<td>WARN</td>"));
			// forzarFalloEn=fichero makes the fichero tester fail, and return500OnError turns the
			// overall KO into status 500.
			String ko = get("/frwk/test?return500OnError=true&forzarFalloEn=fichero");
			assertTrue(ko, ko.startsWith("500") && ko.contains("Resultado: KO"));
		} finally {
			ldap.startListening();
		}
		// Once LDAP is listening again its tester passes, so return500OnError does not produce a
		// 500.
		assertTrue(get("/frwk/test?tester=com.prinevio.frwk.ldap.LdapDefaultTester&return500OnError=true").startsWith("200"));
	}

	@Test
	public void laConfiguracionCicsSeGestiona() throws Exception {
		String temporal = pedir("POST", GESTION + "getConfiguracionTemporal", "02fwkbuser:02fwkbpass", null, null);
		assertTrue(temporal, temporal.startsWith("200") && temporal.contains("<string>TR01</string>")
				&& temporal.contains("<string>FWXX</string>"));
		// Drops pedir's leading lines, everything before the XML declaration, and replaces FWXX
		// with FWYY to form the new temporary configuration.
		String sinFwxx = temporal.substring(temporal.indexOf("<?xml")).replace("<string>FWXX</string>", "<string>FWYY</string>");
		assertTrue(pedir("POST", GESTION + "setConfiguracionTemporal", "02fwkbuser:02fwkbpass", sinFwxx, "text/plain").contains("Resultado: OK"));
		assertTrue(pedir("POST", GESTION + "getConfiguracionTemporal", "02fwkbuser:02fwkbpass", null, null).contains("<string>FWYY</string>"));
		// With FWYY in place, the CICS tester reports WARN.
		assertTrue(get("/frwk/test?tester=com.prinevio.frwk.cics.LanzadorCicsDefaultTester").contains("<td>WARN</td>"));
		// refrescarConfiguracion discards the temporary change and reloads the stored one, so FWXX
		// is back.
		pedir("POST", GESTION + "refrescarConfiguracion", "02fwkbuser:02fwkbpass", null, null);
		assertTrue(pedir("POST", GESTION + "getConfiguracionTemporal", "02fwkbuser:02fwkbpass", null, null).contains("<string>FWXX</string>"));
		// A body that is not valid configuration makes the persistent save fail with 500.
		assertTrue(pedir("POST", GESTION + "setConfiguracionPersistente", "02fwkbuser:02fwkbpass", "x", "text/plain").startsWith("500"));
	}
}
