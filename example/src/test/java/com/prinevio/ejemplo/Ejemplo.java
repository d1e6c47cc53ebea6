/*
 * Starts the example web application once per JVM in embedded Jetty and gives the tests a small
 * HTTP client. base() picks free ports and publishes them, along with the database path, as system
 * properties before the server starts, then caches the URL. pedir calls base() itself, so
 * whichever test sends the first request triggers the start. Responses come back flattened into
 * one string so tests can assert with startsWith and contains.
 */
package com.prinevio.ejemplo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.plus.webapp.EnvConfiguration;
import org.eclipse.jetty.plus.webapp.PlusConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.MetaInfConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;

/**
 * La aplicación de ejemplo en un Jetty embebido, arrancada una vez por JVM, y un cliente HTTP mínimo
 */
public final class Ejemplo {

	/**
	 * Null until a start succeeds. It is read and written only inside the synchronized base(),
	 * which is what keeps the start to once per JVM.
	 */
	private static String base;

	private Ejemplo() {
	}

	/**
	 * base is assigned only after server.start() returns, so if the start throws, the next call
	 * tries again.
	 */
	public static synchronized String base() throws Exception {
		if (base == null) {
			// Each property gets its own probed port. The values are set before server.start() so
			// anything read during startup sees them.
			System.setProperty("ldap.puerto", String.valueOf(puertoLibre()));
			System.setProperty("smtp.puerto", String.valueOf(puertoLibre()));
			System.setProperty("pop3.puerto", String.valueOf(puertoLibre()));
			System.setProperty("jms.puerto", String.valueOf(puertoLibre()));
			System.setProperty("ejemplo.bd", "./target/bd-test/frwk");
			int puerto = puertoLibre();
			System.setProperty("ejemplo.url", "http://localhost:" + puerto + "/ejemplo");
			Server server = new Server(puerto);
			WebAppContext wac = new WebAppContext("src/main/webapp", "/ejemplo");
			// An explicit list of configurations. EnvConfiguration and PlusConfiguration add JNDI
			// environment support.
			wac.setConfigurations(new Configuration[] { new WebInfConfiguration(), new WebXmlConfiguration(), new MetaInfConfiguration(),
					new EnvConfiguration(), new PlusConfiguration(), new JettyWebXmlConfiguration() });
			// JSP con los TLD de struts-taglib
			wac.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/struts-taglib-[^/]*\\.jar$");
			// The Jasper initializer and the instance manager let JSP pages compile. The starter
			// bean runs the initializers when the context starts.
			wac.setAttribute("org.eclipse.jetty.containerInitializers", Arrays.asList(new ContainerInitializer(new JettyJasperInitializer(), null)));
			wac.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
			wac.addBean(new ServletContainerInitializersStarter(wac), true);
			// Parent-first loading shares classes with the test classpath. This is what lets tests
			// reach the application's beans through static ServiceFactory calls.
			wac.setParentLoaderPriority(true);
			// A failure during webapp startup then throws from server.start() instead of leaving
			// an unavailable context running.
			wac.setThrowUnavailableOnStartupException(true);
			server.setHandler(wac);
			server.start();
			base = System.getProperty("ejemplo.url");
		}
		return base;
	}

	/**
	 * Binding port 0 lets the operating system choose a free port. The socket is closed before the
	 * number is returned.
	 */
	private static int puertoLibre() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/**
	 * Petición a la aplicación; devuelve "código\ncabecera WWW-Authenticate\ncuerpo"
	 */
	public static String pedir(String metodo, String ruta, String usuario, String cuerpo, String tipo) throws Exception {
		// Calls base() first, which starts the server if no test has done so yet.
		HttpURLConnection con = (HttpURLConnection) new URL(base() + ruta).openConnection();
		con.setRequestMethod(metodo);
		// usuario is user:password, for example batchsvcuser:batchpass, encoded in UTF-8 and then
		// Base64 for Basic authentication.
		if (usuario != null) {
			con.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(usuario.getBytes(StandardCharsets.UTF_8)));
		}
		// A null body sends no body and no Content-Type, so tipo is used only when there is a
		// body.
		if (cuerpo != null) {
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", tipo);
			try (OutputStream os = con.getOutputStream()) {
				os.write(cuerpo.getBytes(StandardCharsets.UTF_8));
			}
		}
		int codigo = con.getResponseCode();
		// Status 400 and above are read from getErrorStream, which can return null when there is
		// no body; hence the null check below.
		InputStream is = codigo < 400 ? con.getInputStream() : con.getErrorStream();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		if (is != null) {
			is.transferTo(baos);
		}
		// String.valueOf turns a missing Content-Type into "null". The charset is the text after
		// "charset=", otherwise ISO-8859-1 for text/html and UTF-8 for anything else. For example,
		// "text/xml;charset=utf-8" decodes as utf-8.
		String respuesta = String.valueOf(con.getContentType());
		String juego = respuesta.contains("charset=") ? respuesta.substring(respuesta.indexOf("charset=") + 8)
				: respuesta.startsWith("text/html") ? "ISO-8859-1" : "UTF-8";
		// The result has four lines: status, WWW-Authenticate, Content-Type, then the body. A
		// missing header prints as null, so "200\nnull\napplication/javascript" matches a 200 with
		// no challenge.
		return codigo + "\n" + con.getHeaderField("WWW-Authenticate") + "\n" + con.getContentType() + "\n" + baos.toString(juego);
	}

	public static String get(String ruta) throws Exception {
		return pedir("GET", ruta, null, null, null);
	}
}
