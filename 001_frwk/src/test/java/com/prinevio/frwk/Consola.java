package com.prinevio.frwk;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Servidor HTTP de los tests en esta máquina: hace de consola de operación, de receptor de auditoría y de
 * estadísticas. Guarda cada POST como "ruta|usuario:password|cuerpo".
 */
public final class Consola {

	private static HttpServer servidor;
	private static final List<String> recibidos = new ArrayList<String>();

	private Consola() {
	}

	/**
	 * Creates the server only on the first call, then reuses it. It listens on loopback with port
	 * 0, so the OS picks a free port. The method is synchronized so two first callers can't start
	 * two servers.
	 */
	public static synchronized String url() throws IOException {
		if (servidor == null) {
			servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			servidor.createContext("/", intercambio -> {
				String auth = intercambio.getRequestHeaders().getFirst("Authorization");
				// The header is taken to be "Basic " plus Base64. The first 6 characters are
				// dropped before decoding to "user:password". With no header the credentials part
				// is empty, giving "ruta||cuerpo".
				String credenciales = auth == null ? "" : new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8);
				synchronized (recibidos) {
					recibidos.add(intercambio.getRequestURI().getPath() + "|" + credenciales + "|"
							+ new String(intercambio.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
					// Wakes every thread blocked in esperar so each one rescans the list.
					recibidos.notifyAll();
				}
				// Length -1 means the response has no body.
				intercambio.sendResponseHeaders(200, -1);
				intercambio.close();
			});
			servidor.start();
		}
		return "http://127.0.0.1:" + servidor.getAddress().getPort();
	}

	/**
	 * Espera (hasta ms milisegundos) un POST a la ruta cuyo cuerpo contenga el texto, y lo retira
	 */
	public static String esperar(String ruta, String texto, long ms) throws InterruptedException {
		long limite = System.currentTimeMillis() + ms;
		synchronized (recibidos) {
			while (true) {
				for (String r : recibidos) {
					// Appending "|" anchors the match to the whole path, so "/bmc" never picks up
					// "/bmcx".
					if (r.startsWith(ruta + "|") && r.contains(texto)) {
						// Removing inside the for-each is safe only because the method returns
						// right after. The removal keeps a later wait from getting the same POST.
						recibidos.remove(r);
						return r;
					}
				}
				long espera = limite - System.currentTimeMillis();
				if (espera <= 0) {
					return null;
				}
				// wait releases the lock so the handler can add entries. Any wake-up loops back,
				// rescans, and recomputes the time left. Returns null once the deadline passes.
				recibidos.wait(espera);
			}
		}
	}
}
