/*
 * Checks the per-thread context that the dispatcher keeps during a proxied call and how exceptions
 * cross nested proxies. Before each test an outer ServicioPruebaImpl wrapped with type PROXY gets
 * an inner one wrapped with type SERVICIO, so each call on the outer one crosses two proxies. The
 * first proxy reached is the entry point that sets the context; inner calls add to it.
 */
package com.prinevio.frwk.dispatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.prinevio.frwk.Contexto;
import com.prinevio.frwk.errores.GestorErrores;
import com.prinevio.frwk.proxy.FrwkProxy;
import com.prinevio.frwk.proxy.ServicioPrueba;
import com.prinevio.frwk.proxy.ServicioPruebaImpl;
import com.prinevio.frwk.servicefactory.ServiceFactory;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/**
 * Contexto por hilo del dispatcher y proxy del framework
 */
public class DispatcherTest {

	private ServicioPrueba servicio;

	@Before
	public void proxy() {
		// Starts the shared context before ServiceFactory is used.
		Contexto.get();
		FrwkProxy proxy = ServiceFactory.getServicio(FrwkProxy.class);
		ServicioPruebaImpl externo = new ServicioPruebaImpl();
		externo.setInterno(proxy.wrapService(ServicioPrueba.class, new ServicioPruebaImpl(), "SERVICIO"));
		servicio = proxy.wrapService(ServicioPrueba.class, externo, "PROXY");
	}

	@Test
	public void elPuntoDeEntradaFijaElContextoYLasLlamadasInternasLoAmplian() {
		// anidado returns the dispatcher context as seen inside the inner call.
		Map<String, Object> contexto = servicio.anidado();
		String nombre = ServicioPrueba.class.getName();
		// No user is authenticated, so the entry point sets UNAUTHENTICATED.
		assertEquals("UNAUTHENTICATED", contexto.get(DispatcherCapa.USUARIO));
		assertEquals(nombre + ":anidado", contexto.get(DispatcherCapa.OPERACION));
		assertNotNull(contexto.get(DispatcherCapa.ID_PETICION));
		// Each proxy crossed adds one trace entry of type, a space, interface name, a colon and
		// method.
		assertEquals(Arrays.asList("PROXY " + nombre + ":anidado", "SERVICIO " + nombre + ":contexto"), contexto.get(DispatcherCapa.TRAZA));
		// Once the call returns, the thread's context is cleared and the user is gone.
		assertNull(ServiceFactory.getServicio(FrwkDispatcher.class).getDispatcherCapa().get(DispatcherCapa.USUARIO));
	}

	/**
	 * SQLException is set to write a database row, so each time the error is treated it leaves one
	 * FRWK_LOG row.
	 */
	@Test
	public void laExcepcionLlegaIntactaYSoloLaTrataElPuntoDeEntrada() throws Exception {
		((com.prinevio.frwk.instrumentacion.Gestionable) ServiceFactory.getServicio(GestorErrores.class)).setConfiguracionTemporal(
				"<excepciones><excepcion clase='java.sql.SQLException'><db severidad='Error'/></excepcion></excepciones>");
		try {
			servicio.fallarAnidado("fallo interno unico");
			fail();
		} catch (SQLException e) {
			assertEquals("fallo interno unico", e.getMessage());
			// The proxies must rethrow the same exception, not a wrapper.
			assertSame(SQLException.class, e.getClass());
		}
		String filas = "SELECT COUNT(*) FROM FRWK_LOG WHERE STACKTRACE LIKE '%fallo interno unico%'";
		// The exception crossed two proxies but leaves only one row, because only the entry point
		// treats it.
		assertEquals(1, Contexto.contar(filas));
		// The pause lets a delayed second row show up; the count must still be one.
		Thread.sleep(500);
		assertEquals(1, Contexto.contar(filas));
	}
}
