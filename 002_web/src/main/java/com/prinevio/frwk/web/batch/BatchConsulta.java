/*
 * Serves an HTML page for querying batch execution records between two dates. A GET without both
 * date parameters renders a form whose jQuery UI datepickers post back to the same URL. A GET
 * carrying both dates, or a POST, asks the Batch service from ServiceFactory for matching
 * RegistroBatchValor records and renders them as a table. Request values and record text pass
 * through escaparHtml before being written, and any failure is reported inside the page, which
 * always ends with a link back to the form.
 */
package com.prinevio.frwk.web.batch;

import com.prinevio.frwk.batch.Batch;
import com.prinevio.frwk.batch.RegistroBatchValor;
import com.prinevio.frwk.servicefactory.ServiceFactory;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Página que facilita consultas a la tabla FRWK_REG_BATCH
 *
 */
public class BatchConsulta {

	private static Log log = LogFactory.getLog(BatchConsulta.class);
	
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Both parameters must be present, even if empty, for a GET to be treated as a query and
		// produce the same result page as submitting the form.
		if(((request.getParameter("fechaDesde") != null) && (request.getParameter("fechaHasta") != null))) {
			doPost(request, response);
		} else {
			response.setContentType("text/html");
			PrintWriter out = response.getWriter();
			out.println("<html><head>");
			out.println("<script type='text/javascript' src='resource/jquery-1.10.2.min.js'></script>");
			out.println("<script type='text/javascript' src='resource/jquery-ui-1.10.3.custom.min.js'></script>");
			out.println("<script type='text/javascript' src='resource/jquery.tablesorter.min.js'></script>");
			out.println("<link rel='stylesheet' type='text/css' href='resource/smoothness/jquery-ui-1.10.3.custom.min.css'/>");
			out.println("<link rel='stylesheet' type='text/css' href='resource/theme.default.css'/>");
			out.println("<script>$(document).ready(function(){ $('#tableBatch').tablesorter(); ");
			out.println("$('#fechaDesde').datepicker({inline: true, autoSize: true});$('#fechaHasta').datepicker({inline: true, autoSize: true});");
			// Presets fechaDesde to today and fechaHasta to one day later, since 1000*60*60*24 is
			// 86,400,000 ms.
			out.println("$('#fechaDesde').datepicker('setDate', new Date());var date = $('#fechaDesde').datepicker('getDate');date.setTime(date.getTime() + (1000*60*60*24));");
			out.println("$('#fechaHasta').datepicker('setDate',date); });</script>");
			out.println("<title>Batch Consulta</title></head><body>" + "<div id=\"cab\"><div id=\"logo\"><a href=\"#\"><img src=\"resource/images/logo_ib.png\" border=\"0\"/></a></div></div>");
			out.println("<br><h2>Consultar ejecuciones Batch BD (FRWK_REG_BATCH)</h2>");
			// With no action attribute the form posts back to the current URL, which reaches
			// doPost.
			out.println("<form method=\"post\">");
			out.println("<table id='tableInfo'><tr><td>Desde</td><td><input type='text' name='fechaDesde' id='fechaDesde'/></td>");
			out.println("<td>&nbsp;</td><td>Hasta</td><td><input type='text' name='fechaHasta' id='fechaHasta'/></td></tr></table>");
			out.println("<br><input type=\"submit\" value=\"Consultar\">");			
			out.println("</form><br></body></html>");
			out.close();
		}
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// The writer is obtained outside the try so the catch block and the closing link can keep
		// writing to the same page.
		PrintWriter out = response.getWriter();
		try {
			List<RegistroBatchValor> lTareas = null;
			
			String fechaDesde = request.getParameter("fechaDesde");
			String fechaHasta = request.getParameter("fechaHasta");						
			log.debug("Consultar FRWK_REG_BATCH desde " + fechaDesde + " hasta " + fechaHasta);			
			response.setContentType("text/html");			
			out.println("<html><head>");			
			out.println("<title>Batch Consulta</title></head><body>" + "<div id=\"cab\"><div id=\"logo\"><a href=\"#\"><img src=\"resource/images/logo_ib.png\" border=\"0\"/></a></div></div>");
			out.println("<p><table id=\"tableInfo\"><tr><td><b>Consulta tabla FRWK_REG_BATCH entre " + escaparHtml(fechaDesde) + " y " + escaparHtml(fechaHasta) + " </b></td></tr>");
			out.println("</table></td></tr></table></p>");			
			
			Batch b = ServiceFactory.getServicio(Batch.class);
			
			// Only when both fields are empty does the service receive null bounds; if only one is
			// empty, parsing the empty string throws and the error is shown by the catch block
			// below.
			if("".equals(fechaDesde) && "".equals(fechaHasta)) {
				lTareas = b.getResultadoTareas(null,null);	
			} else {	
				// Month/day/four-digit-year, the same shape the default jQuery UI datepicker
				// writes into the form fields.
				SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
				lTareas = b.getResultadoTareas(sdf.parse(fechaDesde),sdf.parse(fechaHasta));	
			}

			// A null or empty list both produce the "no results" message instead of an empty
			// table.
			if(lTareas != null && !lTareas.isEmpty()) {															
				out.println("<p align='left'><table id=\"tableBatch\" class=\"tablesorter\" ");
				out.println("border=\"1\" cellspacing=\"0\" cellpadding=\"4\"><thead><tr>");
				out.println("<th>ID_TAREA</th>");
				out.println("<th>USUARIO</th>");
				out.println("<th>PARAMS</th>");
				out.println("<th>RTDO</th>");
				out.println("<th>INFO ERROR</th>");
				out.println("<th>H INICIO</th>");				
				out.println("<th>H FIN</th>");
				out.println("</tr></thead><tbody>");

				for(RegistroBatchValor l:lTareas) {
					out.println("<tr><td>" + escaparHtml(l.getNombreTarea()) + "</td>" +										
							"<td>" + escaparHtml(l.getUsuario()) + "</td><td>" + escaparHtml(l.getParametros()) + "</td>"
							+ "<td>" + escaparHtml(l.getResultado()) + "</td>");
					// The start and end timestamps are written through their default string form,
					// while the other columns are escaped.
					out.println("<td>" + 
							escaparHtml(l.getInfoError()) + "</td>" + "<td>" + l.getFecInicioProceso() + "</td>" +
							"<td>" + l.getFecFinProceso() + "</td></tr>");					
				}
				out.println("</tbody></table>");		
			} else {									
				out.println("No se han encontrado resultados...");
			}			
		} catch (Exception e) {			
			// Any exception, including a date parse failure, is printed as escaped text in place
			// of the table.
			out.println("Excepcion:" + escaparHtml(String.valueOf(e)));
		}
		// The back link is built from the context and servlet paths plus /batchConsulta.
		out.println("<br><br><center><a href='" + request.getContextPath() + 
				request.getServletPath() + "/batchConsulta'>Volver</a></center></body></html>");
	}

	/**
	 * Escapa los caracteres especiales de HTML de un texto.
	 */
	private static String escaparHtml(String texto) {
		// Null passes through as null, so string concatenation writes the literal "null" into the
		// cell.
		if (texto == null) {
			return null;
		}
		// The initial capacity is only a hint; the builder grows as characters expand into
		// entities.
		StringBuilder sb = new StringBuilder(texto.length());
		// Each of the five special characters becomes an entity and everything else is copied, so
		// "a<b & c" becomes "a&lt;b &amp; c".
		for (char c : texto.toCharArray()) {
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
