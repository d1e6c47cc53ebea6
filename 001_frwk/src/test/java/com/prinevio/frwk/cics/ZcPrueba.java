/*
 * A test ZC whose setup declares a Resumen header and a repeating Linea, and whose getOccurs turns
 * the header text into the line count, so the header has to be read before the lines. Every field
 * is fixed-width Cp1145 text.
 */
package com.prinevio.frwk.cics;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import javax.resource.cci.Streamable;

/**
 * Working ZC de la aplicación de los tests: una cabecera (Resumen) con el número de líneas y las líneas, sin pie
 */
public class ZcPrueba extends WorkingZC {

	private static final Charset EBCDIC = Charset.forName("Cp1145");

	/** Campo de texto de longitud fija */
	public static class Campo implements Streamable {
		private final int longitud;
		public String valor = "";

		protected Campo(int longitud) {
			this.longitud = longitud;
		}

		/**
		 * Reads exactly longitud bytes and trims them, so trailing spaces are lost: a value
		 * written as ab in a field of length 5 comes back as ab.
		 */
		public void read(InputStream is) throws IOException {
			valor = new String(is.readNBytes(longitud), EBCDIC).trim();
		}

		public void write(OutputStream os) throws IOException {
			// Left-aligns the value and pads it with spaces to longitud before encoding: ab in a
			// field of length 5 becomes ab followed by three spaces.
			os.write(String.format("%-" + longitud + "s", valor).getBytes(EBCDIC));
		}
	}

	public static class Resumen extends Campo {
		public Resumen() {
			super(5);
		}
	}

	public static class Linea extends Campo {
		public Linea() {
			super(20);
		}
	}

	private Resumen resumen;
	private List<Linea> lineas = new ArrayList<Linea>();

	@Override
	public void setup() {
		setCabecera(Resumen.class);
		addRepetitiva(Linea.class);
	}

	@Override
	public int getOccurs(Class<?> repetitivaClass) {
		// Uses the header value whatever the repeating class: 00003 gives 3, and an empty or
		// non-numeric header throws NumberFormatException.
		return Integer.parseInt(resumen.valor);
	}

	public Resumen getResumen() {
		return resumen;
	}

	public void setResumen(Resumen resumen) {
		this.resumen = resumen;
	}

	public List<Linea> getLineas() {
		return lineas;
	}

	public void setLineas(List<Linea> lineas) {
		this.lineas = lineas;
	}
}
