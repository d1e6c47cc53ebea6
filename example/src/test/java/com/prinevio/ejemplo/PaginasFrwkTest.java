/*
 * Exercises the /frwk pages of the running example: the index and its routing, static resources,
 * the Excel echo, version, resource testing, statistics, and the password-protected management
 * endpoint. Assertions rely on pedir's line layout: status, then WWW-Authenticate, then
 * Content-Type, then the body.
 */
package com.prinevio.ejemplo;

import static com.prinevio.ejemplo.Ejemplo.get;
import static com.prinevio.ejemplo.Ejemplo.pedir;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Las páginas /frwk/* a través del filtro y del servlet frontal de la aplicación de ejemplo
 */
public class PaginasFrwkTest {

	@Test
	public void indiceYEnrutado() throws Exception {
		String indice = get("/frwk/");
		// The index links are absolute and include the /ejemplo context path.
		for (String pagina : new String[] { "version", "test", "stats", "batchConsulta", "batchService?wsdl", "gestion" }) {
			assertTrue(indice, indice.contains("href='/ejemplo/frwk/" + pagina + "'"));
		}
		// Both an unknown page and an unknown resource give 404.
		assertTrue(get("/frwk/nada").startsWith("404"));
		assertTrue(get("/frwk/resource/nada.js").startsWith("404"));
		String js = get("/frwk/resource/jquery-1.10.2.min.js");
		// The second line, null, means no WWW-Authenticate header was sent. The third line checks
		// the MIME type the file is served with.
		assertTrue(js.startsWith("200\nnull\napplication/javascript") && js.contains("jQuery v1.10.2"));
		assertTrue(get("/frwk/resource/smoothness/images/ui-icons_222222_256x240.png").startsWith("200\nnull\nimage/png"));
		// The form field is the URL-encoded form of <table></table>. The page returns it decoded
		// as the body, labelled as an Excel file.
		String excel = pedir("POST", "/frwk/excel", null, "exceldata=%3Ctable%3E%3C%2Ftable%3E", "application/x-www-form-urlencoded");
		assertTrue(excel, excel.startsWith("200\nnull\napplication/vnd.ms-excel") && excel.endsWith("<table></table>"));
	}

	@Test
	public void version() throws Exception {
		String version = get("/frwk/version");
		assertTrue(version, version.contains("artifactId=framework-core") && version.contains("Aplicacion: ejemplo"));
	}

	@Test
	public void testeoDeRecursos() throws Exception {
		String test = get("/frwk/test");
		assertTrue(test, test.contains("Resultado: OK"));
		for (String tester : new String[] { "fichero", "http", "sap", "dsFrameworkDefaultTester", "qcfFrameworkDefaultTester", "sesionCorreoDefaultTester",
				"com.prinevio.frwk.ldap.LdapDefaultTester", "com.prinevio.frwk.cics.LanzadorCicsDefaultTester" }) {
			// Each tester must appear as a name cell followed on the next line by an OK cell.
			assertTrue(tester, test.contains("<td>" + tester + "</td>\n<td>OK</td>"));
		}
	}

	@Test
	public void estadisticasDeLasPeticiones() throws Exception {
		get("/frwk/version");
		String stats = get("/frwk/stats");
		assertTrue(stats, stats.contains("First Level Transactions") && stats.contains(">/frwk:GET.SERVLET</a>"));
	}

	@Test
	public void gestionSoloConCredenciales() throws Exception {
		// Without credentials the reply is 401 with a Basic challenge. A wrong password also gets
		// 401, and the right pair gets 200 with the XML list of manageable services.
		String sin = pedir("POST", "/frwk/gestion/getServicios", null, null, null);
		assertTrue(sin, sin.startsWith("401\nBASIC realm=\"Frwk\""));
		assertTrue(pedir("POST", "/frwk/gestion/getServicios", "02fwkbuser:mala", null, null).startsWith("401"));
		String con = pedir("POST", "/frwk/gestion/getServicios", "02fwkbuser:02fwkbpass", null, null);
		assertTrue(con, con.startsWith("200") && con.contains("<serviciosGestionables>")
				&& con.contains("clase=\"com.prinevio.frwk.errores.impl.GestorErroresImpl\""));
	}
}
