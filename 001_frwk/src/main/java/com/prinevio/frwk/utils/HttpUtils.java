/*
 * Posts a text message to a URL through HttpURLConnection, optionally with Basic authentication,
 * and turns any failure or unaccepted status into an unchecked framework exception.
 */
package com.prinevio.frwk.utils;

import com.prinevio.frwk.errores.FrwkInternalRuntimeException;

import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.bind.DatatypeConverter;
import javax.xml.bind.JAXBContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HttpUtils {
	/**
	 * <code>Log</code> de la clase.
	 */
	private static Log logger = LogFactory.getLog(HttpUtils.class);
	
	public static void sendHttp(String uri, String user, String passwd, String mensaje, String contentType) {
		OutputStreamWriter out = null;
		try {
			final URL url = new URL (uri);
			final HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setDoInput(true);
			// Both timeouts are in milliseconds: one second to connect and two to read.
			con.setConnectTimeout(1000);
			con.setReadTimeout(2000);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", contentType);
			// The Authorization header is sent only when user is non-null, and a null passwd
			// becomes the text "null".
			if (user != null) {
				JAXBContext.newInstance(HttpUtils.class);
				String userPassword = user + ":" + passwd;
				
				// For example, user "a" and passwd "b" give "a:b", which encodes to "YTpi".
				String encoding = DatatypeConverter.printBase64Binary(userPassword.getBytes());
				
				con.setRequestProperty("Authorization", "Basic " + encoding);
			}
			out = new OutputStreamWriter(con.getOutputStream(), "UTF-8");
			if (logger.isDebugEnabled()) {
				logger.debug("Enviando a " + uri + ": " + mensaje);
			}
			out.write(mensaje);
			out.flush();
			out.close();

			final int respCode = con.getResponseCode();
			
			// Only 200, 201 and 202 count as success.
			if (respCode != 200 && respCode != 201 && respCode != 202) {
				logger.warn("Error http " + respCode + " al llamar a la url " + url);
				throw new FrwkInternalRuntimeException("Error http " + respCode + " al llamar a la url " + url);
			}
		} catch (Exception e) {
			// This also catches the exception thrown above, so callers get it wrapped again with
			// it as the cause.
			throw new FrwkInternalRuntimeException("Error al llamar a la url " + uri, e);
		}finally {
			// The writer is closed here when an error happens before it is closed above, and a
			// failure to close is only logged.
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				logger.info("Error al cerrar stream", e);
			}

		}
	}

}
