/*
 * Serves an HTML page with the framework version and the application info. Each is read from a
 * fixed classpath resource and copied line by line by printFile, followed by a link back to the
 * same servlet path.
 */
package com.prinevio.frwk.web.version;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class VersionServlet {

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		PrintWriter writer = response.getWriter();

		//Escribimos version framework 
		writer.print("<html>");
		writer.print("<b>Version Framework:</b></br>");
		// Maven places this properties file inside the framework-core jar, and its key=value lines
		// are printed unchanged.
		printFile("META-INF/maven/com.prinevio.frwk/framework-core/pom.properties", writer);
		
		//Escribimos version aplicacion
		writer.print("<b>Version Aplicacion:</b></br>");
		printFile("META-INF/prinevio/info.txt", writer);
		
		writer.print("<br><center><a href='" + request.getContextPath() + request.getServletPath()
				+ "'>Volver</a></center></html>");		
		writer.close();
	}
	
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
	}

	/**
	 * Muestra, linea a linea, el contenido de un recurso cargado desde el
	 * classpath.
	 */
	private void printFile(String url, PrintWriter writer) {
		BufferedReader input = null;
		try {
			// A missing resource gives a null stream and the reader constructor throws, so the
			// catch prints the not-found text. Any lines already written before an error stay on
			// the page.
			input = new BufferedReader(
					new InputStreamReader(getClass().getClassLoader().getResourceAsStream(url)));
			String strLine = null;
			while ((strLine = input.readLine()) != null) {
				writer.print(strLine);
				writer.print("</br>");
			}
		} catch (Exception e) {
			writer.print("Información no encontrada");
		} finally {
			// input stays null when construction failed, leaving nothing to close; errors while
			// closing are ignored.
			if (input != null)
				try {
					input.close();
				} catch (IOException e) {
				}
		}
	}
}
