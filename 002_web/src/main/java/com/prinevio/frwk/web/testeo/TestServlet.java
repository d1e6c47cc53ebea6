/*
 * Runs the checks of the Testeo service and reports them as an HTML page, or lists the available
 * check ids as XML. doGet picks the mode from request parameters. In HTML mode it has
 * obtenerDatosTesteo write the result table into a buffer, then writes the page head and an OK/KO
 * verdict ahead of that table. Both services are looked up once in the constructor and every
 * request shares them. A failed run can also be reported as HTTP 500 when return500OnError is
 * true.
 */
package com.prinevio.frwk.web.testeo;

import com.prinevio.frwk.entorno.Entorno;
import com.prinevio.frwk.servicefactory.ServiceFactory;
import com.prinevio.frwk.testeo.Testeo;
import com.prinevio.frwk.testeo.impl.TesteoImpl;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Servlet para comprobar el testeo de los servicios
 * Para modificar la acción en caso de error usar el parametro
 * 
 * return500OnError=true|false
 * 
 * Esto generara un error 500
 */
public class TestServlet {

	private static Log log = LogFactory.getLog(TestServlet.class);

	private Testeo testeo;
	private Entorno entorno;

	/**
	 * Looks up both services from ServiceFactory once, so every request reuses the same instances
	 * instead of resolving them per call.
	 */
	public TestServlet() {
        testeo = ServiceFactory.getServicio(Testeo.class);
        entorno = ServiceFactory.getServicio(Entorno.class);		
	}


	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		PrintWriter writer = null;

		writer = response.getWriter();

		// Only the exact value S selects the XML listing; any other value, or no parameter, runs
		// the checks. The listing is read through the TesteoImpl type, so the service must be that
		// class here.
		if ("S".equals(request.getParameter("getTesteos"))) {
			TesteoImpl testImpl = (TesteoImpl) testeo;
			ArrayList<String> testeos = testImpl.getTesteos();
			String parametroRetornoXml = "<testeos>";
			for (String test : testeos) {
				// Each id becomes a test element inside testeos; an empty list yields just the
				// opening and closing testeos tags.
				parametroRetornoXml += "<test id=\"" + test + "\"/>";
			}
			parametroRetornoXml += "</testeos>";
			response.setContentType("text/xml");
			writer.print(parametroRetornoXml);
		} else {
			// Tells clients and proxies not to cache the page, so each load reruns the checks
			// rather than showing an old verdict.
			response.setHeader("Cache-Control", "no-cache");
			response.setHeader("Pragma", "no-cache");
			response.setDateHeader("Expires", 0);
			response.setHeader("Content-Type", "text/html");
			String tester = request.getParameter("tester");

			// The table goes into a buffer first because the OK/KO verdict printed above it is
			// only known once every row has been checked.
			StringWriter stringWriter = new StringWriter();
			PrintWriter printWriter = new PrintWriter(stringWriter);
			boolean correcto = obtenerDatosTesteo(request, printWriter, tester);
			printWriter.close();

			writer.print(
					"<html><head><title>:::Framework::: TestServlet</title><script>function show(){if(document.getElementById('boton').value == 'Ocultar'){var elem1=document.getElementsByName('show'); for (y=0;y<elem1.length;y++){elem1[y].style.display='none';}document.getElementById('boton').value=\"M\u00e1s Info\";}else{var elem=document.getElementsByName('show'); for (i=0;i<elem.length;i++){elem[i].style.display='';}document.getElementById('boton').value=\"Ocultar\";}}</script></head>");

			if (correcto == true)
				writer.print("Resultado: OK <br/><hr/>");
			else {
				// The 500 status only takes effect if the response has not been committed yet,
				// which holds here because only the page head has been written.
				if ("true".equalsIgnoreCase(request.getParameter("return500OnError"))) {
					response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				}
				writer.print("Resultado: KO <br/><hr/>");
			}
			writer.print(stringWriter.toString());
			writer.print("<br><center><a href='" + request.getContextPath() + request.getServletPath()
					+ "'>Volver</a></center></html>");
			writer.close();

		}

	}

	/**
	 * Prints the server name and current time, runs the chosen checks and writes one row per
	 * result. It returns false if any row is KO or forced to fail. A comma-separated tester value
	 * runs only those ids. Otherwise testearObligatorios=s, in any case, runs the mandatory set,
	 * and anything else runs all.
	 */
	public boolean obtenerDatosTesteo(HttpServletRequest request, PrintWriter out, String tester) {

		if (log.isDebugEnabled())
			log.debug("lanzando servlet de testeo...");

		boolean correcto = true;

		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		String strTiempo = dateFormat.format(new Date());

		out.println("<p align='left'>");
		out.println("Servidor <b>");
		out.println(entorno.getNombreServidor());
		out.println("</b>&nbsp;&nbsp;Hora <b>");
		out.println(strTiempo);
		out.println("&nbsp;&nbsp;<button type=\"button\" id=\"boton\" onclick=\"show()\">M\u00e1s Info</button>");
		out.println("</b></p>");

		// forzarFalloEn is a comma-separated id list, e.g. a,b gives the set {a, b}. Spaces are
		// not trimmed, so "a, b" holds " b" and will not match b.
		String forzarFalloEn = request.getParameter("forzarFalloEn");
		String[] listaDeFallos = null;
		Set<String> listaDeFallosS = null;
		if (forzarFalloEn != null) {
			listaDeFallos = forzarFalloEn.split(",");
			listaDeFallosS = new HashSet<String>(Arrays.asList(listaDeFallos));
		}

		List<HashMap<String, String>> resultado = null;

		if (tester != null) {
			String[] testers;
			testers = tester.split(",");
			resultado = testeo.testearAlgunos(Arrays.asList(testers));
		} else {
			if("s".equalsIgnoreCase(request.getParameter("testearObligatorios"))) 
				resultado = testeo.testearObligatorios();
			else
				resultado = testeo.testearTodo();
		}

		out.println("<p align='left'><table border=1 cellspacing=0 cellpadding=4>");
		out.println("<tr>");
		out.println("<th>Id</th>");
		out.println("<th>Resultado</th>");
		out.println("<th>Error</th>");
		// The description header and cells start hidden and are shown or hidden together by the
		// show() script, which finds them by the name show.
		out.println("<th name=\"show\" id=\"show\" style=\"display:none;\">Descripci\u00f3n</th>");
		out.println("</tr>");

		for (int i = 0; i < resultado.size(); i++) {
			HashMap<String, String> elemento = resultado.get(i);
			out.println("<tr>");
			out.println("<td>" + escaparHtml(elemento.get("metodo")) + "</td>");
			
			if(  listaDeFallosS!=null && listaDeFallosS.contains(elemento.get("metodo"))) {
				log.info("fallo forzado en "+elemento.get("metodo"));
				out.println("<td>KO</td>");			
				correcto = false;
			} else 
				out.println("<td>" + escaparHtml(elemento.get("resultado")) + "</td>");
			
			if (elemento.get("excepcion") != null)
				out.println("<td>" + escaparHtml(elemento.get("excepcion")) + "</td>");
			else
				out.println("<td>&nbsp;</td>");

			out.println("<td name=\"show\" id=\"show\" style=\"display:none;\">" + escaparHtml(elemento.get("tipo")) + "</td>");

			out.println("</tr>");

			// A real KO also fails the run, so forced and real failures affect the verdict the
			// same way.
			if ("KO".equals(elemento.get("resultado")))
				correcto = false;

		}
		out.println("</table></p>");

		if (log.isDebugEnabled())
			log.debug("fin de ejecucion el servlet.");

		return correcto;

	}

	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
	}

	/**
	 * Replaces the five HTML-special characters with entities, e.g. a<b becomes a&lt;b. Null stays
	 * null, which the callers' string concatenation prints as the text null.
	 */
	private static String escaparHtml(String texto) {
		if (texto == null)
			return null;
		StringBuilder sb = new StringBuilder(texto.length());
		for (int i = 0; i < texto.length(); i++) {
			char c = texto.charAt(i);
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
