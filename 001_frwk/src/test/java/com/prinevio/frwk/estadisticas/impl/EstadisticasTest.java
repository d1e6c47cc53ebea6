/*
 * Tests the statistics service: metrics per call path, filtering by level, operation type and
 * route, warnings for slow or large operations, persistent configuration handled through JMX,
 * hour-long periods, and sending metrics to a queue or a web service. Calls go through the same
 * two-proxy setup as the dispatcher test. The outer call is recorded under its own path, and the
 * inner one under the outer path plus itself. Each test that changes the shared configuration ends
 * by setting level 1 again. Instances built by hand are started and destroyed inside their test.
 */
package com.prinevio.frwk.estadisticas.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.prinevio.frwk.Consola;
import com.prinevio.frwk.Contexto;
import com.prinevio.frwk.dispatcher.FrwkDispatcher;
import com.prinevio.frwk.entorno.Entorno;
import com.prinevio.frwk.errores.GestorErrores;
import com.prinevio.frwk.estadisticas.Estadisticas;
import com.prinevio.frwk.estadisticas.MetricasTransaccion;
import com.prinevio.frwk.instrumentacion.Gestionable;
import com.prinevio.frwk.proxy.FrwkProxy;
import com.prinevio.frwk.proxy.ServicioPrueba;
import com.prinevio.frwk.proxy.ServicioPruebaImpl;
import com.prinevio.frwk.servicefactory.ServiceFactory;

import java.lang.management.ManagementFactory;
import java.net.URL;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Properties;

import javax.jms.Connection;
import javax.jms.TextMessage;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.jndi.SimpleNamingContext;

/**
 * Estadísticas de las operaciones del dispatcher, sus alertas, su configuración y su envío
 */
public class EstadisticasTest {

	/**
	 * Metric keys are interface name, a colon, method, a dot and proxy type.
	 */
	private static final String ANIDADO = ServicioPrueba.class.getName() + ":anidado.PROXY";
	private static final String INTERNO = ServicioPrueba.class.getName() + ":contexto.SERVICIO";

	private Estadisticas estadisticas;
	private ServicioPrueba servicio;

	@Before
	public void servicio() {
		Contexto.get();
		estadisticas = ServiceFactory.getServicio(Estadisticas.class);
		FrwkProxy proxy = ServiceFactory.getServicio(FrwkProxy.class);
		ServicioPruebaImpl externo = new ServicioPruebaImpl();
		externo.setInterno(proxy.wrapService(ServicioPrueba.class, new ServicioPruebaImpl(), "SERVICIO"));
		servicio = proxy.wrapService(ServicioPrueba.class, externo, "PROXY");
	}

	/**
	 * Changes only the configuration in use; nothing is persisted.
	 */
	private void configurar(String xml) {
		((Gestionable) estadisticas).setConfiguracionTemporal(xml);
	}

	/**
	 * Gives the accumulated count for the path given as a list of keys, or 0 if the path was never
	 * recorded; the 300 pause before reading lets recent calls be counted.
	 */
	private long ejecuciones(String... ruta) throws InterruptedException {
		Thread.sleep(300);
		MetricasTransaccion m = estadisticas.getHtMetricas().get(Arrays.asList(ruta));
		return m == null ? 0 : m.getNumEjecucionesAcum();
	}

	@Test
	public void cadaOperacionSeMideEnSuRutaYLosFiltrosSeAplican() throws Exception {
		// Level 1 turns measuring on; the counts read now are the base, so earlier tests do not
		// affect the checks.
		configurar("<estadisticas nivel=\"1\"/>");
		long externas = ejecuciones(ANIDADO);
		long internas = ejecuciones(ANIDADO, INTERNO);
		servicio.anidado();
		assertEquals(externas + 1, ejecuciones(ANIDADO));
		assertEquals(internas + 1, ejecuciones(ANIDADO, INTERNO));
		MetricasTransaccion m = estadisticas.getHtMetricas().get(Arrays.asList(ANIDADO, INTERNO));
		assertEquals(1, m.getTamanoMaximoAcum());
		// Period figures are kept apart from accumulated ones and must include at least this call,
		// with a non-zero maximum time.
		assertTrue(m.getNumEjecucionesPeriodo() >= 1 && m.getTiempoMaximoPeriodo() > 0);

		// Level 0 turns measuring off, so the count does not move.
		configurar("<estadisticas nivel=\"0\"/>");
		servicio.anidado();
		assertEquals(externas + 1, ejecuciones(ANIDADO));

		// A tipo element limits measuring to PROXY operations: the outer count rises, the inner
		// SERVICIO one does not.
		configurar("<estadisticas nivel=\"1\"><tipo nombre=\"PROXY\"/></estadisticas>");
		servicio.anidado();
		assertEquals(externas + 2, ejecuciones(ANIDADO));
		assertEquals(internas + 1, ejecuciones(ANIDADO, INTERNO));

		// With a ruta naming the outer operation, operations reached under that route are measured
		// again whatever their type, so the inner count rises.
		configurar("<estadisticas nivel=\"1\"><tipo nombre=\"PROXY\"/><ruta><operacion nombre=\"" + ServicioPrueba.class.getName()
				+ ":anidado\" tipo=\"PROXY\"/></ruta></estadisticas>");
		servicio.anidado();
		assertEquals(internas + 2, ejecuciones(ANIDADO, INTERNO));
		configurar("<estadisticas nivel=\"1\"/>");
	}

	@Test
	public void lasOperacionesLentasOGrandesSeAvisanSinFallar() throws Exception {
		((Gestionable) ServiceFactory.getServicio(GestorErrores.class)).setConfiguracionTemporal("<excepciones>"
				+ "<excepcion clase=\"" + TiempoExcesivoOperacionException.class.getName() + "\"><db severidad=\"Warning\"/></excepcion>"
				+ "<excepcion clase=\"" + TamanoExcesivoOperacionException.class.getName() + "\"><db severidad=\"Warning\"/></excepcion>"
				+ "</excepciones>");
		// A time limit of 2 and a size limit of 0 for SERVICIO operations, so the inner call is
		// over size; the error manager above writes both warnings at Warning level.
		configurar("<estadisticas nivel=\"1\" tiempoExcesivoOperacion=\"2\"><condicionesLog>"
				+ "<tipoOperacion nombre=\"SERVICIO\" tamano=\"0\"/></condicionesLog></estadisticas>");
		// The call still returns normally; the excess is only reported.
		assertFalse(servicio.anidado().isEmpty());
		assertEquals(1, Contexto.contar("SELECT COUNT(*) FROM FRWK_LOG WHERE CLASE='" + TamanoExcesivoOperacionException.class.getName() + "'"));
		// A time well over the limit, recorded directly without any proxy, must add one FRWK_LOG
		// row for the time exception.
		estadisticas.getTransaccion().registroTiempoOperacion("LENTA", "HOST", 3000000000L, true, 0);
		assertEquals(1, Contexto.contar("SELECT COUNT(*) FROM FRWK_LOG WHERE CLASE='" + TiempoExcesivoOperacionException.class.getName() + "'"));
		configurar("<estadisticas nivel=\"1\"/>");
	}

	@Test
	public void laConfiguracionPersistenteSeGestionaPorJmx() throws Exception {
		// Level 2 and a period of 30 for taking metrics.
		String xml = "<estadisticas nivel=\"2\" periodoTomaMetricas=\"30\"/>";
		MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
		ObjectName on = mbs.queryNames(new ObjectName("frwkTest:type=Estadisticas,*"), null).iterator().next();
		// Stored in FRWK_ESTADISTICAS under frwkTest.
		mbs.invoke(on, "setConfiguracionPersistente", new Object[] { xml }, new String[] { String.class.getName() });
		assertEquals(xml, Contexto.bd().queryForObject("SELECT VALOR FROM FRWK_ESTADISTICAS WHERE ID_APP='frwkTest'", String.class));
		mbs.invoke(on, "refrescarConfiguracion", null, null);
		assertEquals(xml, mbs.invoke(on, "getConfiguracionTemporal", null, null));
		// The level from the refreshed XML is the one in effect.
		assertEquals(2, ((EstadisticasImpl) estadisticas).getNivelEstadisticas());
		configurar("<estadisticas nivel=\"1\"/>");
	}

	/**
	 * Un servicio de estadísticas que toma sus destinos del JNDI, mide una operación y, al cerrarse, hace el envío
	 * periódico que tenga planificado
	 */
	private void enviar(Context jndi, String configuracion) throws Exception {
		// A separate instance under application envio, so its messages can be told apart from the
		// shared service's, with destinations looked up in the given context.
		EstadisticasImpl envio = new EstadisticasImpl();
		envio.setNomAplicacion("envio");
		envio.setProperties(new Properties());
		envio.setDispatcher(ServiceFactory.getServicio(FrwkDispatcher.class));
		envio.setEntorno(ServiceFactory.getServicio(Entorno.class));
		envio.setContext(jndi);
		envio.afterPropertiesSet();
		envio.setConfiguracionTemporal(configuracion);
		// One operation of size 7 is recorded so that there is something to send.
		envio.getTransaccion().registroTiempoOperacion("ENVIADA", "HOST", 5000, true, 7);
		// The pause comes before destroy so the operation is recorded when the send runs.
		Thread.sleep(300);
		envio.destroy();
	}

	@Test
	public void conPeriodosDeUnaHoraElPeriodoEnCursoTieneSusHorasDesdeElArranque() throws Exception {
		// A value of 60 gives a one-hour period: 3600000 milliseconds between the period's start
		// and end.
		Properties horaria = new Properties();
		horaria.setProperty("periodoTomaMetricas", "60");
		EstadisticasImpl estadisticasHorarias = new EstadisticasImpl();
		estadisticasHorarias.setNomAplicacion("horaria");
		estadisticasHorarias.setProperties(horaria);
		estadisticasHorarias.setEntorno(ServiceFactory.getServicio(Entorno.class));
		// A naming context with no bindings.
		estadisticasHorarias.setContext(new SimpleNamingContext());
		estadisticasHorarias.afterPropertiesSet();
		estadisticasHorarias.destroy();
		assertEquals(3600000L, estadisticasHorarias.getTiempoFinalPeriodo() - estadisticasHorarias.getTiempoInicialPeriodo());
	}

	@Test
	public void lasMetricasSeEnvianALaColaOAlServicioWeb() throws Exception {
		// Listens on Contexto.BROKER with a plain ActiveMQ connection; start is needed before
		// receive can deliver anything.
		Connection con = new ActiveMQConnectionFactory(Contexto.BROKER).createConnection();
		try {
			con.start();
			javax.jms.Session sesion = con.createSession(false, javax.jms.Session.AUTO_ACKNOWLEDGE);
			javax.jms.MessageConsumer cola = sesion.createConsumer(sesion.createQueue("FWK.ESTADISTICAS.QL"));
			// periodoEnvioMq 1 schedules a send to the queue, and the InitialContext uses the
			// JVM's JNDI factory.
			enviar(new InitialContext(), "<estadisticas periodoEnvioMq=\"1\"/>");
			TextMessage mensaje = (TextMessage) cola.receive(10000);
			assertNotNull(mensaje);
			// The XML names the application, the operation as name.host and the largest size
			// recorded, 7.
			assertTrue(mensaje.getText(), mensaje.getText().contains("<transacciones aplicacion=\"envio\"")
					&& mensaje.getText().contains("<transaccion nombre=\"ENVIADA.HOST\"") && mensaje.getText().contains("tamanomaximoacum=\"7\""));
		} finally {
			con.close();
		}

		// Binds the console URL under url/fwkEstadisticasURL, the name the web service send uses.
		Hashtable<String, Object> urls = new Hashtable<String, Object>();
		urls.put("url/fwkEstadisticasURL", new URL(Consola.url() + "/estadisticas"));
		enviar(new SimpleNamingContext("", urls, null), "<estadisticas periodoEnvioWs=\"1\"/>");
		// The console must receive the same XML on /estadisticas.
		String recibido = Consola.esperar("/estadisticas", "<transaccion nombre=\"ENVIADA.HOST\"", 10000);
		assertTrue(recibido, recibido.contains("<transacciones aplicacion=\"envio\""));
	}

}
