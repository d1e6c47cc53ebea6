/*
 * Drives the batch SOAP service in the embedded example application. It checks the WSDL,
 * successful and failing runs, Basic authentication, the query page listing the runs, and the
 * audit rows written to the H2 database. Requests go through lanzar, which fills the shared SOAP
 * template and posts it with Ejemplo.pedir. The query page and audit checks rely on runs made
 * earlier in the same test.
 */
package com.prinevio.ejemplo;

import static com.prinevio.ejemplo.Ejemplo.get;
import static com.prinevio.ejemplo.Ejemplo.pedir;
import static com.prinevio.ejemplo.EstadisticasPaginaTest.SOAP;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * Servicio SOAP que lanza tareas batch, página de consulta de ejecuciones y auditoría de las peticiones al servicio
 */
public class BatchServicioTest {

	/**
	 * Fills the two %s slots of SOAP with the task name and the parameters, in that order, and
	 * posts the result as text/xml. usuario is a user:password pair, or null to send no
	 * credentials. The return value is pedir's status, WWW-Authenticate, content type and body.
	 */
	private static String lanzar(String usuario, String tarea, String parametros) throws Exception {
		return pedir("POST", "/frwk/batchService", usuario, String.format(SOAP, tarea, parametros), "text/xml");
	}

	@Test
	public void elServicioLanzaLaTareaYResponde() throws Exception {
		String wsdl = get("/frwk/batchService?wsdl");
		// The WSDL address must match the running server's base URL, whose port Ejemplo picks when
		// it starts.
		assertTrue(wsdl, wsdl.contains("<soap:address location=\"" + Ejemplo.base() + "/frwk/batchService\"/>")
				&& wsdl.contains("<operation name=\"ejecutarBatch\">"));
		String ok = lanzar("batchsvcuser:batchpass", "ejemplo", "tres palabras juntas");
		assertTrue(ok, ok.startsWith("200") && ok.contains("<ns2:ejecutarBatchResponse xmlns:ns2=\"http://batch.web.frwk.prinevio.com/\"><return>OK</return>"));
		// The parameters are escaped inside the SOAP body, so the service receives the literal
		// text <b>con marcas</b>. Its result is checked later on the query page.
		lanzar("batchsvcuser:batchpass", "ejemplo", "&lt;b&gt;con marcas&lt;/b&gt;");
		String fallo = lanzar("batchsvcuser:batchpass", "ejemplo", "");
		assertTrue(fallo, fallo.contains("<SOAP-ENV:Fault>") && fallo.contains("<faultstring>La tarea necesita parámetros</faultstring>"));
		String noExiste = lanzar("batchsvcuser:batchpass", "noExiste", "x");
		assertTrue(noExiste, noExiste.contains("<faultstring>La tarea 'noExiste' no se ha registrado en el arranque de framework</faultstring>"));
		// Credentials that are accepted by the management pages are refused by this service with
		// 401.
		assertTrue(lanzar("02fwkbuser:02fwkbpass", "ejemplo", "x").startsWith("401"));
		// With no Authorization header, the second line of the result carries the Basic challenge.
		assertTrue(lanzar(null, "ejemplo", "x").startsWith("401\nBASIC realm=\"Frwk\""));

		// The query form takes MM/dd/yyyy dates. The range from today to now plus 86,400,000 ms
		// (one day) covers every run made above.
		SimpleDateFormat formato = new SimpleDateFormat("MM/dd/yyyy");
		String hoy = formato.format(new Date());
		String manana = formato.format(new Date(System.currentTimeMillis() + 86400000L));
		assertTrue(get("/frwk/batchConsulta").contains("<input type='text' name='fechaDesde' id='fechaDesde'/>"));
		String consulta = get("/frwk/batchConsulta?fechaDesde=" + hoy + "&fechaHasta=" + manana);
		assertTrue(consulta, consulta.contains("<td>ejemplo</td>") && consulta.contains("<td>tres palabras juntas</td><td>OK</td>")
				&& consulta.contains("<td>KO</td>") && consulta.contains("<td>La tarea necesita parámetros</td>"));
		// Los valores de la tabla se escapan en la página
		assertTrue(consulta, consulta.contains("<td>&lt;b&gt;con marcas&lt;/b&gt;</td>") && !consulta.contains("<b>con marcas</b>"));
	}

	@Test
	public void lasPeticionesAlServicioSeAuditanConElCuerpoCapturadoPorElFiltro() throws Exception {
		lanzar("batchsvcuser:batchpass", "ejemplo", "auditada por el filtro");
		JdbcTemplate bd = new JdbcTemplate(new DriverManagerDataSource("jdbc:h2:file:" + System.getProperty("ejemplo.bd")
						+ ";MODE=Oracle;AUTO_SERVER=TRUE"));
		// Joins each audit record to its fields and looks for a peticion field holding the body
		// just posted. AUTO_SERVER lets the test open the same file database the server is using.
		assertTrue(bd.queryForObject("SELECT COUNT(*) FROM FRWK_AUDIT_REG R, FRWK_AUDIT_CAMPO C WHERE R.COD_REGISTRO = C.COD_REGISTRO"
				+ " AND R.COD_SERVICIO = 'servicioBatch' AND C.NOM_CAMPO = 'peticion' AND C.VAL_CAMPO LIKE '%auditada por el filtro%'", Integer.class) > 0);
		assertTrue(bd.queryForObject("SELECT COUNT(*) FROM FRWK_AUDIT_CAMPO WHERE NOM_CAMPO = 'metodo' AND VAL_CAMPO = 'POST'", Integer.class) > 0);
	}
}
