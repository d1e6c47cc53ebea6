/*
 * Checks, through the platform MBean server and a JMS topic, that the context started by
 * Contexto.get() exports its services as MBeans, starts JMS containers according to configuration
 * and answers instrumentation requests. Remote calls go through instrumentar, which wraps service,
 * method and XMLEncoder data in a message element, publishes it on the instrumentation topic with
 * a temporary reply queue and waits for the answer. A null result means no reply arrived in time.
 * The decoding test relies on requests being handled in order, and on Contador counting instances
 * in a static field shared by the whole JVM.
 */
package com.prinevio.frwk.instrumentacion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prinevio.frwk.Contexto;
import com.prinevio.frwk.jms.JmsContainersManager;
import com.prinevio.frwk.notificaciones.Notificacion;
import com.prinevio.frwk.notificaciones.Notificaciones;
import com.prinevio.frwk.servicefactory.ServiceFactory;

import java.beans.XMLEncoder;
import java.io.ByteArrayOutputStream;
import java.lang.management.ManagementFactory;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Session;
import javax.jms.TemporaryQueue;
import javax.jms.TextMessage;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.Test;

/**
 * Exportación JMX de los servicios, contenedores JMS e instrumentación remota por JMS y JMX
 */
public class InstrumentacionTest {

	/**
	 * The same server the framework registers its MBeans in, so they are found here by ObjectName
	 * pattern.
	 */
	private final MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();

	@Test
	public void losServiciosSeExportanConSuNombreYResponden() throws Exception {
		// Starting the context is what registers the MBeans; without it the query finds nothing
		// and next() throws NoSuchElementException.
		Contexto.get();
		// The trailing * lets the pattern match whatever extra key properties the name carries,
		// such as versionFrwk and process.
		ObjectName nombre = mbs.queryNames(new ObjectName("frwkTest:type=JmsContainersManager,*"), null).iterator().next();
		assertEquals("JmsContainersManagerModel", nombre.getKeyProperty("name"));
		assertEquals("2.0", nombre.getKeyProperty("versionFrwk"));
		assertTrue(nombre.getKeyProperty("process").endsWith("/frwkTest"));
		@SuppressWarnings("unchecked")
		List<String> contenedores = (List<String>) mbs.invoke(nombre, "getJmsContainers", null, null);
		// The TreeSet sorts the names so the expected string does not depend on the order of the
		// returned list.
		assertEquals("[contenedorInstrumentacion, contenedorParado, contenedorPrueba, contenedorTrabajos]", new TreeSet<String>(contenedores).toString());
	}

	@Test
	public void losContenedoresArrancanSalvoQueLaConfiguracionLoImpida() {
		Contexto.get();
		JmsContainersManager contenedores = ServiceFactory.getServicio(JmsContainersManager.class);
		assertTrue(contenedores.isRunning("contenedorPrueba"));
		assertFalse(contenedores.isRunning("contenedorParado"));
		// A container that configuration leaves stopped can still be started and stopped by name
		// at runtime.
		contenedores.startContainer("contenedorParado");
		assertTrue(contenedores.isRunning("contenedorParado"));
		contenedores.stopContainer("contenedorParado");
		assertFalse(contenedores.isRunning("contenedorParado"));
	}

	/**
	 * Only &, < and > are escaped, enough for XML text content; & goes first, otherwise the & of
	 * each &lt; and &gt; would be escaped a second time.
	 */
	private static String escapar(String xml) {
		return xml.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Publica en el topic de instrumentación la llamada al método de un servicio con los datos (XML de XMLEncoder) y
	 * espera la respuesta hasta ms milisegundos
	 */
	private static String instrumentar(String servicio, String metodo, String datos, long ms) throws Exception {
		// Closing the connection in finally also releases the session, producer, consumer and
		// temporary queue made from it.
		Connection con = Contexto.get().getBean("qcfFramework", ConnectionFactory.class).createConnection();
		try {
			// Without start() the consumer below would receive nothing and every call would time
			// out.
			con.start();
			Session sesion = con.createSession(false, Session.AUTO_ACKNOWLEDGE);
			// Set as JMSReplyTo; only consumers of this connection can read a temporary queue, so
			// the reply comes back to this caller alone.
			TemporaryQueue respuestas = sesion.createTemporaryQueue();
			TextMessage peticion = sesion.createTextMessage("<message aplicacion=\"frwkTest\" servicio=\"" + servicio + "\""
					+ " metodo=\"" + metodo + "\" version=\"1\">" + escapar(datos) + "</message>");
			peticion.setJMSReplyTo(respuestas);
			sesion.createProducer(sesion.createTopic("FRWK.INSTRUMENTACION.TOPIC")).send(peticion);
			// receive(ms) returns null on timeout, which callers use to assert that a request got
			// no answer.
			TextMessage respuesta = (TextMessage) sesion.createConsumer(respuestas).receive(ms);
			return respuesta == null ? null : respuesta.getText();
		} finally {
			con.close();
		}
	}

	@Test
	public void unMensajeDeInstrumentacionInvocaAlServicioYRespondeAlReplyTo() throws Exception {
		ByteArrayOutputStream datos = new ByteArrayOutputStream();
		// Closing the encoder writes the closing XML before the bytes are read.
		try (XMLEncoder encoder = new XMLEncoder(datos)) {
			encoder.writeObject("com.prinevio.frwk.errores");
		}
		// Ten seconds for a call that must answer; the rejection checks wait only one second
		// because they expect silence.
		String respuesta = instrumentar("com.prinevio.frwk.logging.Logging", "consultarNivelLogger", datos.toString("UTF-8"), 10000);
		assertNotNull(respuesta);
		assertTrue(respuesta, respuesta.contains("metodo=\"consultarNivelLogger\"")
				&& respuesta.contains("effectiveLevel") && respuesta.contains("java.util.HashMap"));
	}

	/** Clase de los tests que cuenta sus instancias */
	public static class Contador {
		/**
		 * Never reset, so the zero expected below holds only if nothing in the same JVM builds a
		 * Contador.
		 */
		static int creados;

		public Contador() {
			creados++;
		}
	}

	@Test
	public void losDatosQueDescribenOtrosObjetosNoSeDecodifican() throws Exception {
		// XML that would construct a Contador if it were decoded as given.
		String objeto = "<java class=\"java.beans.XMLDecoder\"><object class=\"" + Contador.class.getName() + "\"/></java>";
		assertNull(instrumentar("com.prinevio.frwk.logging.Logging", "consultarNivelLogger", objeto, 1000));
		// La configuración temporal de la auditoría, que también es XML de XMLEncoder
		String configuracion = "<java class=\"java.beans.XMLDecoder\"><string>" + escapar(objeto) + "</string></java>";
		assertNull(instrumentar("com.prinevio.frwk.auditoria.Auditoria", "setConfiguracionTemporal", configuracion, 1000));
		// Los mensajes se procesan en orden: con la respuesta a este, los anteriores ya se han tratado
		assertNotNull(instrumentar("com.prinevio.frwk.logging.Logging", "consultarNivelLogger", "<java><string>root</string></java>", 10000));
		// Zero instances shows that neither payload was turned into a Contador.
		assertEquals(0, Contador.creados);
	}

	@Test
	public void losObjetosDeInstrumentacionJmxSeRegistranComoMBeans() throws Exception {
		Notificacion notificacion = new Notificacion();
		notificacion.setId("aviso");
		notificacion.setFechaHora(new Date());
		// Registering a notification for user "jmx" is what the MBean is then expected to report
		// through getUsuariosJMX.
		ServiceFactory.getServicio(Notificaciones.class).addNotificacionUsuario("jmx", notificacion);
		Set<ObjectName> nombres = mbs.queryNames(new ObjectName("frwkTest:type=Notificaciones,name=NotificacionesModel,*"), null);
		// The key properties must pick out exactly one registered MBean.
		assertEquals(1, nombres.size());
		assertTrue(((List<?>) mbs.invoke(nombres.iterator().next(), "getUsuariosJMX", null, null)).containsAll(Arrays.asList("jmx")));
	}
}
