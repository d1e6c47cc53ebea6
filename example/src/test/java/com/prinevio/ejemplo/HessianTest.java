/*
 * Calls the Saludo service over Hessian in the running example. It first uses a client proxy, then
 * writes the call by hand to exchange the framework's request and reply headers. The header test
 * inserts incompatibility rows directly into the dsFramework database and refreshes
 * Incompatibilidades. It then checks that the reply carries a notification only until the client
 * sends it back.
 */
package com.prinevio.ejemplo;

import static com.prinevio.ejemplo.Ejemplo.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.caucho.hessian.client.HessianProxyFactory;
import com.caucho.hessian.io.HessianInput;
import com.caucho.hessian.io.HessianOutput;
import com.prinevio.frwk.entorno.Entorno;
import com.prinevio.frwk.incompatibilidades.Incompatibilidades;
import com.prinevio.frwk.servicefactory.ServiceFactory;
import com.prinevio.frwk.web.hessian.CabeceraPeticion;
import com.prinevio.frwk.web.hessian.CabeceraRespuesta;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Llamadas Hessian a /hessian/&lt;servicio&gt;: resultado, excepción del servicio, cabeceras y estadísticas
 */
public class HessianTest {

	@Test
	public void unClienteHessianRecibeElResultadoOLaExcepcionDelServicio() throws Exception {
		// A plain GET to the servlet returns its information page instead of making a call.
		assertTrue(get("/hessian/").contains("Enhorabuena, ha encontrado el servlet de Hessian!!"));
		// Metodo is passed as a URL query parameter. The proxy also sends the method name inside
		// the Hessian body.
		Saludo saludo = (Saludo) new HessianProxyFactory().create(Saludo.class, Ejemplo.base() + "/hessian/com.prinevio.ejemplo.Saludo?Metodo=saludar");
		assertEquals("Hola Ana", saludo.saludar("Ana"));
		try {
			// The service's SaludoException reaches the caller as the same type, with the same
			// message.
			saludo.fallar("sin motivo");
			fail();
		} catch (SaludoException e) {
			assertEquals("sin motivo", e.getMessage());
		}
		// The Hessian call appears as a child of /hessian:POST.SERVLET with an EJBSERVLET suffix.
		String stats = get("/frwk/stats?tran=/hessian:POST.SERVLET");
		assertTrue(stats, stats.contains(">com.prinevio.ejemplo.Saludo:saludar.EJBSERVLET</a>"));
	}

	@Test
	public void laCabeceraDeRespuestaTraeLasNotificacionesQueElClienteNoTiene() throws Throwable {
		Ejemplo.base();
		// The server's bean is reached through ServiceFactory because the test and the application
		// share one JVM and its classes.
		JdbcTemplate bd = new JdbcTemplate(ServiceFactory.getApplicationContext().getBean("dsFramework", DataSource.class));
		// Registers component NOCTURNO under the name procesoNocturno and marks it active for
		// application ejemplo. refrescar then reloads the service's view before the call.
		bd.update("INSERT INTO FWK_COMPONENTE VALUES ('NOCTURNO', 'P', 'procesoNocturno')");
		bd.update("INSERT INTO INCOMP_ACTIVA_2 VALUES ('ejemplo', 'NOCTURNO', TIMESTAMP '2026-12-11 06:00:00', 'N')");
		bd.update("INSERT INTO INCOMP_TSTAMP VALUES ('ejemplo', 'P', TIMESTAMP '2026-12-10 22:00:00')");
		ServiceFactory.getServicio(Incompatibilidades.class).refrescar();

		// An empty request header means the client holds no notifications, so the reply must
		// include them.
		CabeceraRespuesta respuesta = llamarConCabecera(new CabeceraPeticion());
		assertEquals(ServiceFactory.getServicio(Entorno.class).getNombreServidor(), respuesta.getServidor());
		assertNotNull(respuesta.getIdPeticion());
		assertEquals("NotifProcIncompatibles", respuesta.getNotificaciones()[0].getId());
		assertEquals("procesoNocturno", respuesta.getProcIncompatibles()[0].getNombre());

		// Sending back the notifications just received tells the server the client already has
		// them, so the reply's list is null.
		CabeceraPeticion conNotificacion = new CabeceraPeticion();
		conNotificacion.setNotificaciones(respuesta.getNotificaciones());
		assertNull(llamarConCabecera(conNotificacion).getNotificaciones());
	}

	/**
	 * Llamada a saludar("Eva") con la cabecera cabeceraPeticion; devuelve la cabecera de la respuesta
	 */
	private static CabeceraRespuesta llamarConCabecera(CabeceraPeticion cabecera) throws Throwable {
		// The URL has no Metodo parameter; the method is named only inside the body.
		HttpURLConnection con = (HttpURLConnection) new URL(Ejemplo.base() + "/hessian/com.prinevio.ejemplo.Saludo").openConnection();
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "x-application/hessian");
		try (OutputStream os = con.getOutputStream()) {
			HessianOutput out = new HessianOutput(os);
			// The call is written in order: start, header name and value, method name, argument,
			// then completeCall.
			out.startCall();
			out.writeHeader("cabeceraPeticion");
			out.writeObject(cabecera);
			out.writeMethod("saludar");
			out.writeObject("Eva");
			out.completeCall();
		}
		try (InputStream is = con.getInputStream()) {
			HessianInput in = new HessianInput(is);
			in.startReply();
			// The reply must hold exactly one header, cabeceraRespuesta, before the result.
			// readHeader returns null once no headers remain.
			assertEquals("cabeceraRespuesta", in.readHeader());
			CabeceraRespuesta respuesta = (CabeceraRespuesta) in.readObject(CabeceraRespuesta.class);
			assertNull(in.readHeader());
			assertEquals("Hola Eva", in.readObject());
			return respuesta;
		}
	}
}
