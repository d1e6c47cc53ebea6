/*
 * Covers the two EJB entry points: an MDB extending FrwkMDBPortDispatcher fed through the
 * framework's queue connection factory, and a stateless bean intercepted by FrwkEJBInterceptor
 * inside an embedded OpenEJB container. Each test checks the dispatcher context seen inside the
 * call, read from MdbPrueba.RECIBIDOS or from the bean's return value. The EJB test swaps the
 * JVM-wide JNDI factory property while it runs, then restores it and closes the container in
 * finally.
 */
package com.prinevio.frwk.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.prinevio.frwk.Contexto;
import com.prinevio.frwk.dispatcher.DispatcherCapa;
import com.prinevio.frwk.instrumentacion.Gestionable;
import com.prinevio.frwk.errores.GestorErrores;
import com.prinevio.frwk.servicefactory.ServiceFactory;

import java.io.File;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.ejb.embeddable.EJBContainer;
import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Message;
import javax.jms.Session;
import javax.naming.Context;

import org.apache.openejb.core.LocalInitialContextFactory;
import org.junit.Test;

/**
 * Puntos de entrada EJB: MDB sobre un contenedor de mensajes de Spring y EJB en un contenedor embebido (OpenEJB)
 */
public class PuntosDeEntradaEjbTest {

	@Test
	public void elMdbRecibeElMensajeEnElDispatcher() throws Exception {
		// Uses the context's qcfFramework factory; the connection is closed in finally.
		Connection con = Contexto.get().getBean("qcfFramework", ConnectionFactory.class).createConnection();
		try {
			Session sesion = con.createSession(false, Session.AUTO_ACKNOWLEDGE);
			Message mensaje = sesion.createTextMessage("hola");
			// The MDB adds the context it saw to RECIBIDOS for each message it receives on this
			// queue.
			sesion.createProducer(sesion.createQueue("FRWK.PRUEBA.QL")).send(mensaje);
			// Waits up to ten seconds; null means the MDB never ran.
			Map<String, Object> contexto = MdbPrueba.RECIBIDOS.poll(10, TimeUnit.SECONDS);
			assertNotNull(contexto);
			// The JMS message id becomes the request id.
			assertEquals(mensaje.getJMSMessageID(), contexto.get(DispatcherCapa.ID_PETICION));
			// The trace holds only the MDB step and names onMessage, even though the subclass
			// implements onMessageEnDispatcher.
			assertEquals(Arrays.asList("MDB " + MdbPrueba.class.getName() + ":onMessage"), contexto.get(DispatcherCapa.TRAZA));
		} finally {
			con.close();
		}
	}

	@Test
	public void elInterceptorEjbTomaElUsuarioDelContenedorYTrataLaExcepcion() throws Exception {
		// Starts the shared context and sets SQLException to be written to the database, so the
		// bean's failure leaves a FRWK_LOG row.
		Contexto.get();
		((Gestionable) ServiceFactory.getServicio(GestorErrores.class)).setConfiguracionTemporal(
				"<excepciones><excepcion clase='java.sql.SQLException'><db severidad='Error'/></excepcion></excepciones>");
		// Starts the embedded container; it is closed last in finally.
		EJBContainer contenedor = EJBContainer.createEJBContainer();
		// El JNDI de la JVM pasa a ser el del contenedor mientras dura la prueba
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, LocalInitialContextFactory.class.getName());
		// The principal given to the local context factory becomes the caller identity inside the
		// container.
		Properties credenciales = new Properties();
		credenciales.put(Context.SECURITY_PRINCIPAL, "pepe");
		credenciales.put(Context.SECURITY_CREDENTIALS, "secreto");
		Context jndi = new LocalInitialContextFactory().getInitialContext(credenciales);
		try {
			// el módulo EJB se llama como la carpeta del proyecto
			EjbPrueba ejb = (EjbPrueba) jndi.lookup("java:global/" + new File("").getAbsoluteFile().getName() + "/EjbPrueba");
			// The interceptor must take the user from the container instead of UNAUTHENTICATED.
			Map<String, Object> contexto = ejb.contexto();
			assertEquals("pepe", contexto.get(DispatcherCapa.USUARIO));
			assertEquals(Arrays.asList("EJB " + EjbPrueba.class.getName() + ":contexto"), contexto.get(DispatcherCapa.TRAZA));
			try {
				ejb.fallar("fallo en el ejb");
				fail();
			} catch (SQLException e) {
				// The caller receives the bean's own exception and message.
				assertEquals("fallo en el ejb", e.getMessage());
			}
			// The logged row carries the container user, which shows the interceptor treated the
			// exception with that context.
			assertEquals(1, Contexto.contar("SELECT COUNT(*) FROM FRWK_LOG WHERE USUARIO='pepe' AND STACKTRACE LIKE '%fallo en el ejb%'"));
		} finally {
			jndi.close();
			// Sets Contexto.Jndi back as the factory for the rest of the run.
			System.setProperty(Context.INITIAL_CONTEXT_FACTORY, Contexto.Jndi.class.getName());
			contenedor.close();
		}
	}
}
