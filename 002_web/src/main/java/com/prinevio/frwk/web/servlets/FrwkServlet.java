/*
 * Dispatches each request by its path info. Known page names go to six page handlers created in
 * init, "/" lists them as links, "/resource/..." streams a classpath file located through
 * ubicaciones.properties, and a POST to "/excel" echoes posted table data as an Excel download.
 * init must run before service, which relies on the handlers and the loaded locations.
 */
package com.prinevio.frwk.web.servlets;

import com.prinevio.frwk.web.batch.BatchConsulta;
import com.prinevio.frwk.web.batch.BatchService;
import com.prinevio.frwk.web.estadisticas.StatsServlet;
import com.prinevio.frwk.web.gestion.GestionServlet;
import com.prinevio.frwk.web.testeo.TestServlet;
import com.prinevio.frwk.web.version.VersionServlet;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet frontal de las páginas de administración del framework (mapeado a /frwk/*). La página se elige por
 * el path info; /resource/... sirve los ficheros estáticos de las páginas y /excel devuelve como Excel la tabla
 * exportada desde la página de estadísticas.
 */
public class FrwkServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/**
	 * Carpeta del classpath con los ficheros estáticos propios de las páginas
	 */
	private static final String RECURSOS = "com/prinevio/frwk/web/resource/";

	/**
	 * Each row is {path after the servlet, link text}; the path may carry a query string, as
	 * batchService?wsdl does.
	 */
	private static final String[][] PAGINAS = { { "version", "Versión" }, { "test", "Testeo de recursos" },
			{ "stats", "Estadísticas" }, { "batchConsulta", "Ejecuciones batch" }, { "batchService?wsdl", "Servicio batch (WSDL)" },
			{ "gestion", "Gestión de servicios" } };

	private VersionServlet version;
	private TestServlet test;
	private StatsServlet stats;
	private BatchConsulta batchConsulta;
	private BatchService batchService;
	private GestionServlet gestion;

	/**
	 * Ubicación en el classpath de los ficheros que vienen de webjars (nombre o prefijo -> ruta)
	 */
	private Properties ubicaciones = new Properties();

	/**
	 * Crea las páginas, una vez arrancado el contexto de Spring
	 */
	@Override
	public void init() throws ServletException {
		// The handlers are built with new and are never given this servlet's config; they only
		// receive the calls that service forwards.
		version = new VersionServlet();
		test = new TestServlet();
		stats = new StatsServlet();
		batchConsulta = new BatchConsulta();
		batchService = new BatchService();
		gestion = new GestionServlet();
		// A read error here becomes a ServletException, so the servlet does not start without its
		// file locations.
		try (InputStream is = getClass().getClassLoader().getResourceAsStream(RECURSOS + "ubicaciones.properties")) {
			ubicaciones.load(is);
		} catch (IOException e) {
			throw new ServletException(e);
		}
	}

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// A request to the servlet path itself, without a trailing slash, has null path info and
		// gets the index.
		String ruta = request.getPathInfo() == null ? "/" : request.getPathInfo();
		// Only the exact method POST goes to doPost; GET, HEAD, PUT and every other method take
		// the GET branch.
		boolean post = "POST".equals(request.getMethod());

		if ("/".equals(ruta)) {
			indice(request, response);
		} else if ("/version".equals(ruta)) {
			if (post) version.doPost(request, response); else version.doGet(request, response);
		} else if ("/test".equals(ruta)) {
			if (post) test.doPost(request, response); else test.doGet(request, response);
		} else if ("/stats".equals(ruta)) {
			if (post) stats.doPost(request, response); else stats.execute(request, response);
		} else if ("/batchConsulta".equals(ruta)) {
			if (post) batchConsulta.doPost(request, response); else batchConsulta.doGet(request, response);
		} else if ("/batchService".equals(ruta)) {
			if (post) batchService.doPost(request, response); else batchService.doGet(request, response);
		} else if ("/gestion".equals(ruta) || ruta.startsWith("/gestion/")) {
			if (post) gestion.doPost(request, response); else gestion.doGet(request, response);
		} else if (ruta.startsWith("/resource/")) {
			recurso(ruta.substring("/resource/".length()), response);
		} else if ("/excel".equals(ruta) && post) {
			// Reached only by POST, so a GET to /excel gets 404. The exceldata parameter is
			// written back unchanged, and a missing one prints the text null.
			response.setContentType("application/vnd.ms-excel;charset=UTF-8");
			response.setHeader("Content-Disposition", "attachment; filename=\"estadisticas.xls\"");
			response.getWriter().print(request.getParameter("exceldata"));
		} else {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
		}
	}

	private void indice(HttpServletRequest request, HttpServletResponse response) throws IOException {
		response.setContentType("text/html;charset=UTF-8");
		PrintWriter out = response.getWriter();
		// With context /app and servlet path /frwk, the base is /app/frwk/, giving links such as
		// /app/frwk/batchService?wsdl.
		String base = request.getContextPath() + request.getServletPath() + "/";
		out.println("<html><head><title>Framework</title></head><body><h2>Framework</h2><ul>");
		for (String[] pagina : PAGINAS) {
			out.println("<li><a href='" + base + pagina[0] + "'>" + pagina[1] + "</a></li>");
		}
		out.println("</ul></body></html>");
	}

	/**
	 * Sirve un fichero estático de las páginas desde el classpath
	 */
	private void recurso(String nombre, HttpServletResponse response) throws IOException {
		// The lookup tries the exact name first, then the name's folder prefix with its trailing
		// slash, then the framework's own resource folder. For lib/x.js with only lib/ mapped to
		// P, the file read is P + x.js.
		String ubicacion = ubicaciones.getProperty(nombre);
		if (ubicacion == null && nombre.indexOf('/') != -1) {
			String prefijo = nombre.substring(0, nombre.lastIndexOf('/') + 1);
			ubicacion = ubicaciones.getProperty(prefijo) == null ? null : ubicaciones.getProperty(prefijo) + nombre.substring(prefijo.length());
		}
		if (ubicacion == null) {
			ubicacion = RECURSOS + nombre;
		}
		// Any name containing .. is refused with 404 before the classpath is read, whichever
		// location was chosen.
		InputStream is = nombre.contains("..") ? null : getClass().getClassLoader().getResourceAsStream(ubicacion);
		if (is == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		// The type comes from the container's mime mapping for the file name, and unknown types
		// are sent as application/octet-stream.
		String tipo = getServletContext().getMimeType(nombre);
		response.setContentType(tipo != null ? tipo : "application/octet-stream");
		try (InputStream fichero = is) {
			fichero.transferTo(response.getOutputStream());
		}
	}
}
