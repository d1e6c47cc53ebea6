/*
 * Checks the statistics page of the running example. It covers the top-level transaction list, the
 * drill-down into child operations created by a batch SOAP call, and forwarding of client-sent
 * statistics to a JMS queue. Each drill-down test first makes its own request so the transactions
 * it looks for exist. SOAP is the shared envelope template, also used by BatchServicioTest.
 */
package com.prinevio.ejemplo;

import static com.prinevio.ejemplo.Ejemplo.get;
import static com.prinevio.ejemplo.Ejemplo.pedir;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.jms.Connection;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.Test;

/**
 * Página de estadísticas: desglose por operación hija, exportación y estadísticas enviadas por los clientes
 */
public class EstadisticasPaginaTest {

	/**
	 * Template for an ejecutarBatch call, filled with String.format: the first %s is the task name
	 * and the second is the parameters.
	 */
	static final String SOAP = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:bat=\"http://batch.web.frwk.prinevio.com/\">"
			+ "<soapenv:Body><bat:ejecutarBatch><nombreTarea>%s</nombreTarea><parametros>%s</parametros></bat:ejecutarBatch></soapenv:Body></soapenv:Envelope>";

	@Test
	public void elDesgloseMuestraLasOperacionesHijas() throws Exception {
		pedir("POST", "/frwk/batchService", "batchsvcuser:batchpass", String.format(SOAP, "ejemplo", "uno dos"), "text/xml");
		String primerNivel = get("/frwk/stats");
		assertTrue(primerNivel, primerNivel.contains("<a href='?tran=/frwk:POST.SERVLET'>/frwk:POST.SERVLET</a>")
				&& primerNivel.contains("<button id='btnExport'>Export</button>") && primerNivel.contains("action=\"excel\" method=\"post\""));
		// The tran parameter selects one transaction so its children are shown. A child's name
		// joins the parent's name with --, as in /frwk:POST.SERVLET--ejemplo.BATCH.
		String desglose = get("/frwk/stats?tran=/frwk:POST.SERVLET");
		assertTrue(desglose, desglose.contains("<h2>Child Transactions:</h2>")
				&& desglose.contains("<a href='?tran=/frwk:POST.SERVLET--ejemplo.BATCH'>ejemplo.BATCH</a>"));
	}

	@Test
	public void laTareaInterceptadaPorSpringEsUnaOperacionDelBatch() throws Exception {
		pedir("POST", "/frwk/batchService", "batchsvcuser:batchpass", String.format(SOAP, "ejemplo", "tres"), "text/xml");
		// Two levels down, the batch operation shows the task's runBatch call with a SPRING
		// suffix.
		String desglose = get("/frwk/stats?tran=/frwk:POST.SERVLET--ejemplo.BATCH");
		assertTrue(desglose, desglose.contains(">com.prinevio.ejemplo.TareaEjemplo:runBatch.SPRING</a>"));
	}

	@Test
	public void lasEstadisticasDeLosClientesSeReenvianALaCola() throws Exception {
		// Only starts the server. The broker is reached in-VM with create=false, so it must
		// already exist inside this JVM.
		Ejemplo.base();
		Connection con = new ActiveMQConnectionFactory("vm://localhost?create=false").createConnection();
		try {
			con.start();
			Session sesion = con.createSession(false, Session.AUTO_ACKNOWLEDGE);
			javax.jms.MessageConsumer cola = sesion.createConsumer(sesion.createQueue("FWK.ESTADISTICAS.QL"));
			String estadisticas = "<estadisticas><estadisticasPeriodo aplicacion=\"escritorio\" servidor=\"PC01\" inicioperiodo=\"10/12/2026 10:00\""
					+ " finperiodo=\"10/12/2026 10:15\"><trans nombre=\"CONSULTA\" tTotal=\"120\" tHttp=\"80\" tSer=\"10\" tCon=\"30\" numEjec=\"4\""
					+ " numErr=\"1\"/></estadisticasPeriodo></estadisticas>";
			// Tipo=ESTAD marks the body as client statistics. No credentials are sent, and a 200
			// is required.
			assertTrue(pedir("POST", "/frwk/stats?Tipo=ESTAD", null, estadisticas, "text/xml").startsWith("200"));
			// Waits up to 10 seconds; on timeout receive returns null, which fails assertNotNull.
			TextMessage mensaje = (TextMessage) cola.receive(10000);
			assertNotNull(mensaje);
			String texto = mensaje.getText();
			// The forwarded message repeats the period with seconds added to the start time.
			assertTrue(texto, texto.contains("aplicacion=\"escritorio\" servidor=\"PC01\" inicioperiodo=\"10/12/2026 10:00:00\""));
			// Each client time becomes its own transaction, named with a metric suffix, with the
			// value as its mean. tTotal 120 becomes CONSULTA.CLI, tHttp 80 becomes HTTP, tCon 30
			// becomes CONNECT, and tSer 10 becomes SERIAL.
			for (String[] metrica : new String[][] { { "CLI", "120" }, { "HTTP", "80" }, { "CONNECT", "30" }, { "SERIAL", "10" } }) {
				int inicio = texto.indexOf("<transaccion nombre=\"CONSULTA." + metrica[0] + "\"");
				// Searches only from the start of that transaction element up to its closing />,
				// so an attribute on a different element cannot satisfy the check.
				assertTrue(texto, inicio >= 0 && texto.substring(inicio, texto.indexOf("/>", inicio)).contains(" tiempomedioperiodo=\"" + metrica[1] + "\""));
			}
		} finally {
			con.close();
		}
	}
}
