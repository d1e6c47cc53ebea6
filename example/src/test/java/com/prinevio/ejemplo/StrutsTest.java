/*
 * Tests the Struts pages of the example. The greeting page takes its literal from the request
 * language. An action's exception is written to FRWK_LOG once a temporary error-handler
 * configuration sends IllegalStateException to the database.
 */
package com.prinevio.ejemplo;

import static com.prinevio.ejemplo.Ejemplo.get;
import static com.prinevio.ejemplo.Ejemplo.pedir;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * Página Struts del ejemplo: literal de INT_LITERAL según el idioma de la petición y la petición en las estadísticas
 */
public class StrutsTest {

	/**
	 * Sends only Accept-Language and decodes the body as UTF-8. getInputStream throws on an error
	 * status, which fails the test.
	 */
	private static String saludo(String idioma) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(Ejemplo.base() + "/saludo.do").openConnection();
		con.setRequestProperty("Accept-Language", idioma);
		return new String(con.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	public void laPaginaMuestraElLiteralDelIdiomaDeLaPeticion() throws Exception {
		assertTrue(saludo("es-ES").contains("<h2>Hola desde el framework</h2>"));
		assertTrue(saludo("en").contains("<h2>Hello from the framework</h2>"));
		// The Struts action appears as a child of the servlet request with a STRUTS suffix.
		String stats = get("/frwk/stats?tran=/saludo.do:GET.SERVLET");
		assertTrue(stats, stats.contains("<a href='?tran=/saludo.do:GET.SERVLET--/saludo.do.STRUTS'>/saludo.do.STRUTS</a>"));
	}

	@Test
	public void laExcepcionDeUnaAccionLlegaAlGestorDeErrores() throws Exception {
		// A temporary configuration that makes IllegalStateException be recorded in the database
		// with severity Error.
		String configuracion = "<excepciones><excepcion clase=\"java.lang.IllegalStateException\"><db severidad=\"Error\"/></excepcion></excepciones>";
		assertTrue(pedir("POST", "/frwk/gestion/com.prinevio.frwk.errores.GestorErrores/setConfiguracionTemporal", "02fwkbuser:02fwkbpass",
				configuracion, "text/plain").contains("Resultado: OK"));
		// fallo.do always throws, so the container answers 500.
		assertTrue(get("/fallo.do").startsWith("500"));
		JdbcTemplate bd = new JdbcTemplate(new DriverManagerDataSource("jdbc:h2:file:" + System.getProperty("ejemplo.bd") + ";MODE=Oracle;AUTO_SERVER=TRUE"));
		// Polls up to 50 times, 100 ms apart (about 5 seconds), because the log row may appear
		// after the response. The final assertion then also checks the exception class.
		for (int i = 0; i < 50 && bd.queryForObject("SELECT COUNT(*) FROM FRWK_LOG WHERE OPERACION = '/fallo.do:GET'", Integer.class) == 0; i++) {
			Thread.sleep(100);
		}
		assertTrue(bd.queryForObject("SELECT COUNT(*) FROM FRWK_LOG WHERE OPERACION = '/fallo.do:GET' AND CLASE = 'java.lang.IllegalStateException'",
				Integer.class) > 0);
	}
}
