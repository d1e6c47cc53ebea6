/*
 * Checks component blocking read from INCOMP_ACTIVA_2. A proxied call to a blocked operation fails
 * with ServicioBloqueadoException, which carries the estimated end from the table. The service
 * also reports unavailable components, the last refresh time and a notification. For operations
 * that need extra checks, the application's IncompChecker decides. Deleting the row and passing a
 * JMS message to the service's onMessage refreshes it, after which the call reaches the
 * implementation again.
 */
package com.prinevio.frwk.incompatibilidades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.prinevio.frwk.Contexto;
import com.prinevio.frwk.incompatibilidades.impl.IncompatibilidadesImpl;
import com.prinevio.frwk.notificaciones.Notificaciones;
import com.prinevio.frwk.proxy.FrwkProxy;
import com.prinevio.frwk.proxy.ServicioPrueba;
import com.prinevio.frwk.proxy.ServicioPruebaImpl;
import com.prinevio.frwk.servicefactory.ServiceFactory;

import java.sql.SQLException;
import java.sql.Timestamp;

import org.apache.activemq.command.ActiveMQTextMessage;
import org.junit.Test;

/**
 * Componentes bloqueados en INCOMP_ACTIVA_2: el dispatcher rechaza sus llamadas hasta que se refresca sin ellos
 */
public class IncompatibilidadesTest {

	/**
	 * Returns whatever the call threw, or null, so the caller can check the type.
	 */
	private static Exception llamar(ServicioPrueba servicio) {
		try {
			servicio.fallarAnidado("x");
			return null;
		} catch (Exception e) {
			return e;
		}
	}

	@Test
	public void losComponentesBloqueadosSeRechazanHastaQueSeRefresca() throws Exception {
		Contexto.get();
		Incompatibilidades incompatibilidades = ServiceFactory.getServicio(Incompatibilidades.class);
		ServicioPruebaImpl impl = new ServicioPruebaImpl();
		// The implementation is its own inner service, so fallarAnidado does not cross a second
		// proxy.
		impl.setInterno(impl);
		ServicioPrueba servicio = ServiceFactory.getServicio(FrwkProxy.class).wrapService(ServicioPrueba.class, impl, "SERVICIO");

		// The cast fails the test if anything other than the block is thrown.
		ServicioBloqueadoException bloqueo = (ServicioBloqueadoException) llamar(servicio);
		// fecha y hora de fin estimada, tal como está en la tabla
		assertEquals(Contexto.bd().queryForObject("SELECT FEH_HOR_ESTIMADA FROM INCOMP_ACTIVA_2 WHERE COD_COMP_BLOQUEADO = 'C1'", Timestamp.class)
				.getTime(), bloqueo.getFechaDisponibilidadEstimada().getTime());
		// Two components are unavailable for S while C1 is blocked; one is left once it is
		// removed.
		assertEquals(2, incompatibilidades.getIndisponibles("S").size());
		// The last refresh time is FEH_ACTUALIZACION from INCOMP_TSTAMP.
		assertEquals(Contexto.bd().queryForObject("SELECT FEH_ACTUALIZACION FROM INCOMP_TSTAMP", Timestamp.class).getTime(),
				incompatibilidades.getUltimoRefresco("P").getTime());
		// Blocking also produces a NOTIF_PROC_INCOMP notification for PC1.
		assertNotNull(ServiceFactory.getServicio(Notificaciones.class).getNotificaciones("cualquiera", "PC1").get(Notificaciones.NOTIF_PROC_INCOMP));
		String xml = ((IncompatibilidadesImpl) incompatibilidades).getConfiguracionTemporal();
		// The configuration XML lists the blocked operation.
		assertTrue(xml, xml.contains("<string>com.prinevio.frwk.proxy.ServicioPrueba:fallarAnidado</string>"));

		// Con verificación adicional decide el IncompChecker de la aplicación
		assertEquals("LIBRE", servicio.eco("libre"));
		try {
			// IncompCheckerPrueba blocks this call because its first argument is bloqueado.
			servicio.eco("bloqueado");
			fail();
		} catch (ServicioBloqueadoException e) {
			assertEquals("Bloqueado por la aplicacion", e.getMessage());
		}

		// La señal de refresco llega por JMS tras quitar el bloqueo
		Contexto.bd().update("DELETE FROM INCOMP_ACTIVA_2 WHERE COD_COMP_BLOQUEADO = 'C1'");
		((IncompatibilidadesImpl) incompatibilidades).onMessage(new ActiveMQTextMessage());
		// With the block gone, the implementation's own SQLException comes through.
		assertTrue(llamar(servicio) instanceof SQLException);
		assertEquals(1, incompatibilidades.getIndisponibles("S").size());
	}
}
