package com.prinevio.frwk.web.gestion;

import com.prinevio.frwk.instrumentacion.Gestionable;
import com.prinevio.frwk.servicefactory.ServiceFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationContext;

/**
 * Servlet para Gestion de Servicios genericos.
 * 
 */
public class GestionServlet {
	private static Log log = LogFactory.getLog(GestionServlet.class);

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		response.setContentType("text/html");
		PrintWriter out = response.getWriter();

		out.println("<html><head>");
		out.println("<title>Gestión Servlet</title></head><body>");
		out.println("<h2>Gestión de servicios genéricos</h2>");
		out.println("<form method=\"post\" >");
		out.println("<input type=\"hidden\" name=\"desdeFormulario\" value=\"SI\">");
		out.println("<table border=\"0\"><tr><td valign=\"top\">");
		out.println("Nombre clase servicio (Implementación o Interfaz): </td>  <td valign=\"top\">");
		out.println("<input type=\"text\" name=\"servicio\" size=\"128\">");
		out.println("</td></tr><td valign=\"top\">");
		out.println("Método: </td>  <td valign=\"top\">");
		out.println("<input type=\"text\" name=\"metodo\" size=\"128\">");
		out.println("</td></tr><td valign=\"top\">");
		out.println("Parámetro: </td>  <td valign=\"top\">");
		out.println("<textarea name=\"parametroXml\" rows=\"20\" cols=\"100\"></textarea>");
		out.println("</td></tr><td valign=\"top\">");
		out.println("<input type=\"submit\" value=\"Ejecutar\"></td></tr>");
		out.println("</table></form><br><center><a href='" + request.getContextPath() + request.getServletPath() + "'>Volver</a></center>");
		out.println("</body></html>");

		out.close();
	}

	/*
	 * TIPOS DE LLAMADA POST:
	 * 
	 * - Desde el formulario: se reciben los parámetros "servicio", "metodo" y "parametroXml".
	 * 
	 * - Pedir lista de servicios genéricos disponibles: petición POST con URL servlet + "/xxx/getServicios".
	 * 
	 * - Llamar a método de servicio genérico: petición POST con URL servlet + "/xxx/nombreClase/metodo". El contenido del post es el parámetro
	 * que se pasa al método de la interfaz Gestionable de "nombreClase" (puede ir vacío).
	 * 
	 * Sólo el usuario 02fwkbuser puede realizar peticiones de gestión.
	 * */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		// The user is read from a request attribute, not from a parameter, so it must be set
		// before this servlet runs. A null user gets the same 401 as any other name.
		String usuarioConectado = (String) request.getAttribute("usuario");

		// Control acceso: Solo tiene acceso el usuario 02fwkbuser
		if (usuarioConectado == null || !usuarioConectado.toLowerCase().equals("02fwkbuser")) {
			response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
			log.error("User " + usuarioConectado + " does not have the rights to perform this action");
			response.getOutputStream().println("User " + usuarioConectado + " does not have the rights to perform this action");
			return;
		}

		String nombreClaseServicio = null;
		String metodo = null;
		String parametroXml = null;
		BufferedReader reader = null;
		String parametroRetornoXml = "";
		PrintWriter out = null;
		Gestionable gesti = null;
		ApplicationContext ctx = null;

		try {

			out = new PrintWriter(response.getOutputStream());

			ctx = ServiceFactory.getApplicationContext();

			// Any value of desdeFormulario selects form mode, even an empty one. Without it, the
			// request is routed by its path.
			if (request.getParameter("desdeFormulario") != null) {
				nombreClaseServicio = request.getParameter("servicio");
				metodo = request.getParameter("metodo");
				parametroXml = request.getParameter("parametroXml");
				gesti = (Gestionable) ctx.getBean(Class.forName(nombreClaseServicio) );
			} else {
				// The path is expected as "/x/com.foo.Servicio/refrescarConfiguracion": the first
				// segment is skipped, the second is the class or "getServicios", and the third is
				// the method. A missing segment or a null path throws, and the catch below turns
				// that into a 500.
				String pathInfo = request.getPathInfo();

				// Debe venir el nombre de la clase de implementación del servicio genérico
				StringTokenizer tokens = new StringTokenizer(pathInfo, "/");

				// Se descarta el primer segmento de la ruta
				tokens.nextToken();

				// El siguiente token es el nombre de la clase (completo, con paquetes)
				nombreClaseServicio = tokens.nextToken();

				// For getServicios no bean is looked up, so gesti stays null. Only the
				// getServicios branch below runs without it.
				if (nombreClaseServicio.equals("getServicios")) {
					// Método para obtener la lista de servicios genéricos disponibles en la aplicación
					metodo = "getServicios";
				} else {
					gesti = (Gestionable) ctx.getBean(Class.forName(nombreClaseServicio) );

					// Como mínimo debe recibir un token más: Nombre del método a ejecutar
					metodo = tokens.nextToken();

					// La cadena parametroXml puede ir vacía en caso de que el método genérico no necesite parámetros
					parametroXml = "";

					// Lectura del xml del parámetro del método a ejecutar
					StringBuilder sb = new StringBuilder();

					reader = new BufferedReader(new InputStreamReader(request.getInputStream()));
					String ln;

					// readLine drops line terminators, so the body lines are joined with no
					// separator between them.
					while ((ln = reader.readLine()) != null) {
						sb.append(ln);
					}
					reader.close();

					parametroXml = sb.toString();
				}
			}

			System.out.println("Usuario " + usuarioConectado + " solicita ejecución de : \"" + nombreClaseServicio + ":" + metodo );
			log.error("Usuario " + usuarioConectado + " solicita ejecución de : \"" + nombreClaseServicio + ":" + metodo );

			// Método para obtener la lista de servicios genéricos disponibles
			if (metodo.equals("getServicios")) {

				// The map keys are bean names and are written as the id attribute. The class
				// attribute is the runtime class of each bean.
				Map<String,Gestionable> elements = ctx.getBeansOfType(Gestionable.class);

				parametroRetornoXml = "<serviciosGestionables>";

				for (String aKey : elements.keySet()) {
					Gestionable aValue = elements.get(aKey);
					parametroRetornoXml += "<servicio id=\"" + aKey  + "\" clase=\"" + aValue.getClass().getName()+"\"/>";
				}

				parametroRetornoXml += "</serviciosGestionables>";
			} else if (metodo.equals("refrescarConfiguracion")) {
				gesti.refrescarConfiguracion();
				parametroRetornoXml = "Resultado: OK";
			} else if (metodo.equals("setConfiguracionTemporal")) {
				gesti.setConfiguracionTemporal(parametroXml);
				parametroRetornoXml = "Resultado: OK";
			} else if (metodo.equals("setConfiguracionPersistente")) {
				gesti.setConfiguracionPersistente(parametroXml);
				parametroRetornoXml = "Resultado: OK";
			} else if (metodo.equals("getConfiguracionTemporal")) {
				// Only the two get methods switch the type to XML. The other methods reply with
				// plain "Resultado: OK" under the container's default type.
				parametroRetornoXml = gesti.getConfiguracionTemporal();
				response.setContentType("text/xml");
			} else if (metodo.equals("getConfiguracionPersistente")) {
				parametroRetornoXml = gesti.getConfiguracionPersistente();
				response.setContentType("text/xml");
			} else {
				throw new IllegalArgumentException("No existe el método \"" + metodo + "\" en la clase \"" + nombreClaseServicio + "\"");
			}
			out.write(parametroRetornoXml);
			log.info("Ejecución correcta de : \"" + nombreClaseServicio + ":" + metodo );
		} catch (Exception e) {
			// Errors of any kind become a 500 whose body is the stack trace.
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);

			log.error("Error al ejecutar tarea de Gestión", e);
			try {
				// out is null if getOutputStream failed. The resulting exception is caught and
				// only logged.
				e.printStackTrace(out);
			} catch (Exception ex) {
				log.error("Error al escribir excepción", e);
			}
		} finally {
			// The reader may already be closed after the body was read. Closing it again here
			// covers failures that happen while reading.
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					log.error("Error al cerrar reader", e);
				}
			}
			// This PrintWriter does not flush automatically, so closing it is what sends the
			// buffered reply.
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					log.error("Error al cerrar out", e);
				}
			}
		}
	}
}
