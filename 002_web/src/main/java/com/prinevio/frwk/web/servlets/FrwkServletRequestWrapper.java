package com.prinevio.frwk.web.servlets;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * Wrapper de la petición que lee el cuerpo una sola vez y lo vuelve a servir, de forma que el servlet
 * que atiende la petición después del filtro pueda leerlo de nuevo
 */
public class FrwkServletRequestWrapper extends HttpServletRequestWrapper {

	private final byte[] rawData;

	/**
	 * Lee el cuerpo de la petición
	 * 
	 * @param request petición original
	 * @throws IOException
	 */
	public FrwkServletRequestWrapper(HttpServletRequest request) throws IOException {
		super(request);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		InputStream is = request.getInputStream();
		byte[] buffer = new byte[4096];
		int leidos;
		while ((leidos = is.read(buffer)) != -1) {
			baos.write(buffer, 0, leidos);
		}
		rawData = baos.toByteArray();
	}

	/**
	 * @return el cuerpo de la petición
	 */
	public byte[] getRawData() {
		return rawData;
	}

	@Override
	public ServletInputStream getInputStream() throws IOException {
		final ByteArrayInputStream bais = new ByteArrayInputStream(rawData);
		return new ServletInputStream() {
			public int read() throws IOException {
				return bais.read();
			}

			public boolean isFinished() {
				return bais.available() == 0;
			}

			public boolean isReady() {
				return true;
			}

			public void setReadListener(ReadListener readListener) {
				throw new UnsupportedOperationException();
			}
		};
	}

	@Override
	public BufferedReader getReader() throws IOException {
		String encoding = getCharacterEncoding() != null ? getCharacterEncoding() : "ISO-8859-1";
		return new BufferedReader(new InputStreamReader(getInputStream(), encoding));
	}
}
