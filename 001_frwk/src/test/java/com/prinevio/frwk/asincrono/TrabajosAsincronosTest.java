/*
 * Runs a job end to end through the asynchronous job manager. A request for a ServicioPrueba
 * method is submitted inside a transaction, the reply is read from a JMS queue, and the job row is
 * polled until it has an end-of-process date. The test also checks the completion notification for
 * the requesting user, and that a service failing with SQLException is stored as KO with the
 * exception as its response.
 */
package com.prinevio.frwk.asincrono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.prinevio.frwk.Contexto;
import com.prinevio.frwk.asincrono.impl.GestorTrabajosAsincronosImpl;
import com.prinevio.frwk.notificaciones.Notificaciones;
import com.prinevio.frwk.proxy.ServicioPrueba;
import com.prinevio.frwk.servicefactory.ServiceFactory;

import java.sql.SQLException;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.ObjectMessage;
import javax.jms.Session;

import org.junit.Test;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Trabajos asíncronos por JMS: el servicio se ejecuta con el ServiceLauncher y el resultado queda en FRWK_TRAB_ASINC
 */
public class TrabajosAsincronosTest {

	/**
	 * Builds a request for user ana that names the service interface by class name and the method
	 * by name, with the varargs as the call's parameters; replies go by JMS to FRWK.RESPUESTAS.QL,
	 * the queue the test listens on.
	 */
	private static TrabajoRequest peticion(String metodo, Object... parametros) {
		TrabajoRequest peticion = new TrabajoRequest();
		peticion.setUsuario("ana");
		peticion.setClase(ServicioPrueba.class.getName());
		peticion.setMetodo(metodo);
		peticion.setParametros(parametros);
		peticion.setTipoRespuesta("JMS");
		peticion.setColaRespuesta("FRWK.RESPUESTAS.QL");
		return peticion;
	}

	/**
	 * Encarga el trabajo dentro de una transacción, que confirma el envío después de guardar su fila
	 */
	private static String enviar(GestorTrabajosAsincronosImpl gestor, TrabajoRequest peticion) {
		// The job id returned by submit comes out of the callback as the template's result and is
		// the key for getResultadoTrabajo.
		return new TransactionTemplate(Contexto.get().getBean(PlatformTransactionManager.class)).execute(estado -> gestor.submit(peticion));
	}

	/**
	 * Polls every 100 ms for up to 10 s until the job's end date is set; on timeout it returns the
	 * last unfinished read, so the caller's assertions fail on its fields instead of here.
	 */
	private static TrabajoValor esperar(GestorTrabajosAsincronosImpl gestor, String id) throws InterruptedException {
		long limite = System.currentTimeMillis() + 10000;
		TrabajoValor trabajo = gestor.getResultadoTrabajo(id);
		while (trabajo.getFecFinProceso() == null && System.currentTimeMillis() < limite) {
			Thread.sleep(100);
			trabajo = gestor.getResultadoTrabajo(id);
		}
		return trabajo;
	}

	@Test
	public void elTrabajoSeEjecutaYSuRespuestaLlegaALaColaYALaTabla() throws Exception {
		GestorTrabajosAsincronosImpl gestor = Contexto.get().getBean(GestorTrabajosAsincronosImpl.class);
		Connection con = Contexto.get().getBean("qcfFramework", ConnectionFactory.class).createConnection();
		try {
			con.start();
			// Non-transacted session with automatic acknowledge, so a received reply is
			// acknowledged at once.
			Session sesion = con.createSession(false, Session.AUTO_ACKNOWLEDGE);
			javax.jms.MessageConsumer respuestas = sesion.createConsumer(sesion.createQueue("FRWK.RESPUESTAS.QL"));

			String id = enviar(gestor, peticion("eco", "asincrono"));
			ObjectMessage respuesta = (ObjectMessage) respuestas.receive(10000);
			assertNotNull(respuesta);
			// The reply is the argument in upper case: asincrono becomes ASINCRONO.
			assertEquals("ASINCRONO", respuesta.getObject());
			TrabajoValor trabajo = esperar(gestor, id);
			assertEquals("OK", trabajo.getResultado());
			assertEquals("ASINCRONO", trabajo.getRespuesta());
			assertEquals("ana", trabajo.getUsuario());
			Notificaciones notificaciones = ServiceFactory.getServicio(Notificaciones.class);
			// The notification is checked apart from the job row, so it is polled up to 100 times
			// at 100 ms; its content must be the job id.
			for (int i = 0; i < 100 && !notificaciones.getNotificaciones("ana", null).containsKey("TrabajoFinalizado"); i++) {
				Thread.sleep(100);
			}
			assertEquals(id, notificaciones.getNotificaciones("ana", null).get("TrabajoFinalizado").getContenido());

			// fallarSql is given a message and a code; the job still finishes, with KO as its
			// result and the thrown SQLException as its stored response.
			TrabajoValor fallido = esperar(gestor, enviar(gestor, peticion("fallarSql", "trabajo fallido", 3)));
			assertEquals("KO", fallido.getResultado());
			assertTrue(fallido.getRespuesta() instanceof SQLException);
		} finally {
			// Closing the connection also closes the session and consumer created from it.
			con.close();
		}
	}
}
