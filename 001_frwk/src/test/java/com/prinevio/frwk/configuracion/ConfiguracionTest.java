/*
 * Tests the framework's configuration services against the shared test context. The configuration
 * MBean is reached through the platform MBean server, periodic reload is switched on through the
 * reload bean, and the JVM default time zone is taken from the timezone property. It also covers
 * the fallbacks of database document lookup, bean filling from properties and the HTTP helper.
 * Several tests change shared state (the context's Properties bean, FRWK_CONFIG rows, the JVM time
 * zone) and put it back in finally blocks so later tests start from the same values. Effects on
 * the console are checked through Consola.esperar with a path, a text to match and a timeout.
 */
package com.prinevio.frwk.configuracion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.prinevio.frwk.Consola;
import com.prinevio.frwk.Contexto;
import com.prinevio.frwk.configuracion.impl.ConfigBeanFiller;
import com.prinevio.frwk.configuracion.impl.ConfiguracionImpl;
import com.prinevio.frwk.persistencia.PersistenciaDB;
import com.prinevio.frwk.recarga.impl.RecargaImpl;
import com.prinevio.frwk.timezone.impl.TimezoneImpl;
import com.prinevio.frwk.utils.HttpUtils;

import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.util.Properties;
import java.util.TimeZone;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.sql.DataSource;

import org.junit.Test;

/**
 * Configuración de FRWK_CONFIG, su recarga periódica, el huso horario y las utilidades de persistencia y HTTP
 */
public class ConfiguracionTest {

	@Test
	public void laConfiguracionSeGestionaPorJmxYSeRecargaPeriodicamente() throws Exception {
		// The test keeps this one Properties instance and expects refreshes to appear in it, so
		// the configuration must update this object rather than replace it.
		Properties propiedades = Contexto.get().getBean("java.util.Properties", Properties.class);
		MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
		// Takes the first MBean matching the frwkTest domain and type=Configuracion;
		// iterator().next() throws NoSuchElementException if none is registered, so the context
		// must already be started.
		ObjectName configuracion = mbs.queryNames(new ObjectName("frwkTest:type=Configuracion,*"), null).iterator().next();
		// The temporary configuration is the XML in use, with one property element per key, the
		// timezone one included.
		String temporal = (String) mbs.invoke(configuracion, "getConfiguracionTemporal", null, null);
		assertTrue(temporal, temporal.contains("<property name=\"timezone\" value=\"Europe/Madrid\"/>"));
		// Persists a copy of the current XML with one key renamed, which must create a nuevaClave
		// row carrying that key's value, N.
		mbs.invoke(configuracion, "setConfiguracionPersistente", new Object[] { temporal.replace("MDPAutoStart-contenedorParado", "nuevaClave") },
				new String[] { String.class.getName() });
		assertEquals("N", Contexto.bd().queryForObject("SELECT VALOR FROM FRWK_CONFIG WHERE CLAVE='nuevaClave'", String.class));
		// The refresh loads the table into the Properties bean, so nuevaClave becomes visible
		// there.
		mbs.invoke(configuracion, "refrescarConfiguracion", null, null);
		assertEquals("N", propiedades.getProperty("nuevaClave"));

		RecargaImpl recarga = Contexto.get().getBean(RecargaImpl.class);
		// Turns periodic reload on with a period of 200; the finally block turns it off again so
		// reloads stop for later tests.
		recarga.setConfiguracionTemporal("<config><activo>true</activo><periodo>200</periodo></config>");
		try {
			// The value is changed only in the table, so only a periodic reload can bring S into
			// the Properties bean.
			Contexto.bd().update("UPDATE FRWK_CONFIG SET VALOR='S' WHERE CLAVE='nuevaClave'");
			// A REFRESCO event on the /bmc path marks that a reload ran; null would mean none came
			// within the timeout.
			assertNotNull(Consola.esperar("/bmc", "<evento>REFRESCO</evento>", 10000));
			assertEquals("S", propiedades.getProperty("nuevaClave"));
			// Reading the configuration back must keep the period that was set.
			assertTrue(recarga.getConfiguracionTemporal().contains("<periodo>200</periodo>"));
		} finally {
			recarga.setConfiguracionTemporal("<config><activo>false</activo><periodo>200</periodo></config>");
		}
	}

	@Test
	public void laConfiguracionPuedeVenirDeLasPropiedadesDeLaAplicacion() {
		// Built outside the context, with an application name other than frwkTest and only a
		// Properties object set, so the value must come from those properties.
		Properties propias = new Properties();
		propias.setProperty("clave", "valor");
		ConfiguracionImpl configuracion = new ConfiguracionImpl();
		configuracion.setNomAplicacion("otra");
		configuracion.setPropiedades(propias);
		// No container manages this instance, so afterPropertiesSet is called by hand.
		configuracion.afterPropertiesSet();
		assertEquals("valor", configuracion.getProperty("clave"));
	}

	@Test
	public void elHusoHorarioSaleDeLaPropiedadTimezone() {
		Properties propiedades = Contexto.get().getBean("java.util.Properties", Properties.class);
		// The shared context is expected to have already applied Europe/Madrid as the JVM default.
		assertEquals("Europe/Madrid", TimeZone.getDefault().getID());
		TimezoneImpl timezone = Contexto.get().getBean(TimezoneImpl.class);
		propiedades.setProperty("timezone", "America/Lima");
		try {
			// Changing the property alone does not change the JVM default; setTimezone applies it.
			timezone.setTimezone();
			assertEquals("America/Lima", TimeZone.getDefault().getID());
		} finally {
			// TimeZone.getDefault is JVM-wide, so both the property and the default are put back.
			propiedades.setProperty("timezone", "Europe/Madrid");
			timezone.setTimezone();
		}
	}

	@Test
	public void losDocumentosSeBuscanPorAplicacionYMaquinaPorAplicacionYPorDefecto() throws Exception {
		DataSource ds = Contexto.get().getBean("dsFramework", DataSource.class);
		// The second argument is the application id that the reads and writes below use.
		PersistenciaDB persistencia = new PersistenciaDB(ds, "documentos");
		// With no row for this table the read gives null.
		assertEquals(null, persistencia.read("FRWK_LOGGING"));
		// A row under the id default is the last fallback.
		Contexto.bd().update("INSERT INTO FRWK_LOGGING VALUES ('<defecto/>', 'default')");
		assertEquals("<defecto/>", persistencia.read("FRWK_LOGGING"));
		// write stores under the application id, which takes priority over default.
		persistencia.write("FRWK_LOGGING", "<aplicacion/>");
		assertEquals("<aplicacion/>", persistencia.read("FRWK_LOGGING"));
		// The id made of the application id followed directly by the host name takes priority over
		// both.
		Contexto.bd().update("INSERT INTO FRWK_LOGGING VALUES ('<maquina/>', ?)", "documentos" + InetAddress.getLocalHost().getHostName());
		assertEquals("<maquina/>", persistencia.read("FRWK_LOGGING"));
		// Removes every row this test added, leaving only frwkTest's rows.
		Contexto.bd().update("DELETE FROM FRWK_LOGGING WHERE ID_APP <> 'frwkTest'");
	}

	@Test
	public void configBeanFillerYHttpUtils() throws Exception {
		Properties propiedades = new Properties();
		propiedades.setProperty("nombre", "relleno");
		// The filler is expected to copy each property to the setter of the same name on the bean.
		ConfigBeanFiller filler = new ConfigBeanFiller();
		Destino destino = new Destino();
		filler.setBean(destino);
		filler.setProperties(propiedades);
		filler.afterPropertiesSet();
		assertEquals("relleno", destino.nombre);

		// Posts XML with a user and password to the console's /http path.
		HttpUtils.sendHttp(Consola.url() + "/http", "yo", "clave", "<hola/>", "text/xml");
		// The console records the request as path, then user:password, then body, separated by
		// bars.
		assertEquals("/http|yo:clave|<hola/>", Consola.esperar("/http", "<hola/>", 5000));
		try {
			// The port comes from the puerto.cerrado system property and nothing answers there;
			// the failure must surface as a RuntimeException whose message starts with Error al
			// llamar a la url.
			HttpUtils.sendHttp("http://localhost:" + System.getProperty("puerto.cerrado") + "/nada", null, null, "x", "text/plain");
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().startsWith("Error al llamar a la url"));
		}
	}

	/**
	 * Only the setter is public, so the filler has to go through it to set nombre.
	 */
	public static class Destino {
		String nombre;

		public void setNombre(String nombre) {
			this.nombre = nombre;
		}
	}
}
