package com.prinevio.frwk.instrumentacion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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

	private final MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();

	@Test
	public void losServiciosSeExportanConSuNombreYResponden() throws Exception {
		Contexto.get();
		ObjectName nombre = mbs.queryNames(new ObjectName("frwkTest:type=JmsContainersManager,*"), null).iterator().next();
		assertEquals("JmsContainersManagerModel", nombre.getKeyProperty("name"));
		assertEquals("2.0", nombre.getKeyProperty("versionFrwk"));
		assertTrue(nombre.getKeyProperty("process").endsWith("/frwkTest"));
		@SuppressWarnings("unchecked")
		List<String> contenedores = (List<String>) mbs.invoke(nombre, "getJmsContainers", null, null);
		assertEquals("[contenedorInstrumentacion, contenedorParado, contenedorPrueba, contenedorTrabajos]", new TreeSet<String>(contenedores).toString());
	}

	@Test
	public void losContenedoresArrancanSalvoQueLaConfiguracionLoImpida() {
		Contexto.get();
		JmsContainersManager contenedores = ServiceFactory.getServicio(JmsContainersManager.class);
		assertTrue(contenedores.isRunning("contenedorPrueba"));
		assertFalse(contenedores.isRunning("contenedorParado"));
		contenedores.startContainer("contenedorParado");
		assertTrue(contenedores.isRunning("contenedorParado"));
		contenedores.stopContainer("contenedorParado");
		assertFalse(contenedores.isRunning("contenedorParado"));
	}

	@Test
	public void unMensajeDeInstrumentacionInvocaAlServicioYRespondeAlReplyTo() throws Exception {
		ByteArrayOutputStream datos = new ByteArrayOutputStream();
		try (XMLEncoder encoder = new XMLEncoder(datos)) {
			encoder.writeObject("com.prinevio.frwk.errores");
		}
		String escapado = datos.toString("UTF-8").replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		Connection con = Contexto.get().getBean("qcfFramework", ConnectionFactory.class).createConnection();
		try {
			con.start();
			Session sesion = con.createSession(false, Session.AUTO_ACKNOWLEDGE);
			TemporaryQueue respuestas = sesion.createTemporaryQueue();
			TextMessage peticion = sesion.createTextMessage("<message aplicacion=\"frwkTest\" servicio=\"com.prinevio.frwk.logging.Logging\""
					+ " metodo=\"consultarNivelLogger\" version=\"1\">" + escapado + "</message>");
			peticion.setJMSReplyTo(respuestas);
			sesion.createProducer(sesion.createTopic("FRWK.INSTRUMENTACION.TOPIC")).send(peticion);
			TextMessage respuesta = (TextMessage) sesion.createConsumer(respuestas).receive(10000);
			assertNotNull(respuesta);
			assertTrue(respuesta.getText(), respuesta.getText().contains("metodo=\"consultarNivelLogger\"")
					&& respuesta.getText().contains("effectiveLevel") && respuesta.getText().contains("java.util.HashMap"));
		} finally {
			con.close();
		}
	}

	@Test
	public void losObjetosDeInstrumentacionJmxSeRegistranComoMBeans() throws Exception {
		Notificacion notificacion = new Notificacion();
		notificacion.setId("aviso");
		notificacion.setFechaHora(new Date());
		ServiceFactory.getServicio(Notificaciones.class).addNotificacionUsuario("jmx", notificacion);
		Set<ObjectName> nombres = mbs.queryNames(new ObjectName("frwkTest:type=Notificaciones,name=NotificacionesModel,*"), null);
		assertEquals(1, nombres.size());
		assertTrue(((List<?>) mbs.invoke(nombres.iterator().next(), "getUsuariosJMX", null, null)).containsAll(Arrays.asList("jmx")));
	}
}
