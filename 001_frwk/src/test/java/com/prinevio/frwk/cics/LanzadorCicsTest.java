/*
 * Drives LanzadorCics against the stub CICS host from the Spring context, whose getUltimaPeticion
 * returns the bytes of the last request, decoded here as EBCDIC. The tests cover the ARQ header
 * and data layout of a single COMMAREA call, channel calls, megamessages, ZC workings with header,
 * repeating lines and footer, raw calls, relaunching from FWT_ERRORES, and reloading the
 * transaction master table. Positions in the request are checked as fixed offsets into the buffer
 * the launcher builds.
 */
package com.prinevio.frwk.cics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.prinevio.frwk.Contexto;
import com.prinevio.frwk.cics.impl.LanzadorCicsImpl;
import com.prinevio.frwk.estadisticas.Estadisticas;
import com.prinevio.frwk.servicefactory.ServiceFactory;

import java.nio.charset.Charset;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import stubs.cics.HostCicsConnectionFactory;

/**
 * Llamadas CICS a través del host de stubs: cabecera ARQ, COMMAREA o canal, megamensajes, ZC, llamadas en bruto
 */
public class LanzadorCicsTest {

	private static final Charset EBCDIC = Charset.forName("Cp1145");

	private LanzadorCics cics;
	private HostCicsConnectionFactory host;

	@Before
	public void lanzador() {
		// The host factory and the launcher come from the shared context, so recibido() returns
		// whatever the most recent call in this JVM sent.
		host = Contexto.get().getBean(HostCicsConnectionFactory.class);
		cics = ServiceFactory.getServicio(LanzadorCics.class);
	}

	private String recibido() {
		return new String(host.getUltimaPeticion(), EBCDIC);
	}

	@Test
	public void laTransaccionLlevaLaCabeceraArqYDevuelveLosDatos() throws Exception {
		ParametrosArq arq = new ParametrosArq();
		arq.setIdLogicoPeticion("USUARIO1");
		byte[] respuesta = cics.ejecutarTransaccion("TR01", arq, "APLIC".getBytes(EBCDIC), "DATOS DE ENTRADA".getBytes(EBCDIC));
		String peticion = recibido();
		// The request begins with D10TR01S10 and carries the logical request id, space-padded, in
		// characters 30 to 50.
		assertTrue(peticion, peticion.startsWith("D10TR01S10") && peticion.substring(30, 50).trim().equals("USUARIO1"));
		// N at position 122 for a single message; the megamessage test expects S there.
		assertEquals("N", peticion.substring(122, 123));
		// From position 149 the application area follows a colon, and the data follows it
		// directly.
		assertEquals(":APLICDATOS DE ENTRADA", peticion.substring(149, 171));
		// The reply is 145 bytes (300 minus 155): the echoed data followed by padding that trim
		// removes.
		assertEquals(300 - 155, respuesta.length);
		assertEquals("DATOS DE ENTRADA", new String(respuesta, EBCDIC).trim());
		boolean ctg = false, hostMedido = false;
		// A fixed 300 ms pause gives the metrics time to be registered before the CTG and HOST
		// paths are looked up by their last element.
		Thread.sleep(300);
		for (List<String> ruta : ServiceFactory.getServicio(Estadisticas.class).getHtMetricas().keySet()) {
			ctg |= ruta.get(ruta.size() - 1).equals("TR01.CTG");
			hostMedido |= ruta.get(ruta.size() - 1).equals("TR01.HOST");
		}
		assertTrue(ctg && hostMedido);

		// Canal y contenedor: la respuesta no se rellena hasta una COMMAREA
		assertEquals("POR CANAL", new String(cics.ejecutarTransaccion("TRCH", new ParametrosArq(), null, "POR CANAL".getBytes(EBCDIC)), EBCDIC));
		assertTrue(cics.getIndAreaComun("TRCH") && !cics.getModoConvivencia("TRCH") && cics.getModoConvivencia("TR01"));

		// NOEX is unknown to the launcher and TRER fails in the host with a message containing
		// CTG9631E; both come back as RuntimeException.
		for (String transaccion : new String[] { "NOEX", "TRER" }) {
			try {
				cics.ejecutarTransaccion(transaccion, new ParametrosArq(), null, new byte[10]);
				fail();
			} catch (RuntimeException e) {
				assertTrue(e.getMessage(), e.getMessage().contains("NOEX".equals(transaccion) ? "No se encuentra la transaccion: NOEX" : "CTG9631E"));
			}
		}
	}

	@Test
	public void megamensajesYZcSeEmpaquetanYDesempaquetan() throws Exception {
		byte[][] mensajes = { "UNO".getBytes(EBCDIC), "DOS".getBytes(EBCDIC), new byte[0] };
		// Three messages, the last one empty, come back as three parts, with the middle one
		// unchanged.
		byte[][] respuesta = cics.ejecutarMegamensaje("TR01", new ParametrosArq(), null, mensajes);
		assertEquals(3, respuesta.length);
		assertArrayEquals(mensajes[1], respuesta[1]);
		assertEquals("S", recibido().substring(122, 123));
		// The expected prefix is built in Cp037 and decoded with Cp1145, so the comparison is made
		// on the bytes the host received.
		assertTrue(recibido().substring(150).startsWith(new String("00003000030000300000".getBytes("Cp037"), EBCDIC)));

		// The input ZC has header 00003, which getOccurs reads as the line count, and three
		// 20-character lines added through creaRepetitiva(0).
		ZcPrueba entrada = new ZcPrueba();
		((ZcPrueba.Resumen) entrada.creaCabecera()).valor = "00003";
		for (String texto : new String[] { "primera", "segunda", "tercera" }) {
			((ZcPrueba.Linea) entrada.creaRepetitiva(0)).valor = texto;
		}
		ZcPrueba salida = new ZcPrueba();
		// The stub echoes the data, so the output ZC is filled from it: the header, three lines
		// read by the header count, and no footer, since ZcPrueba declares none.
		cics.ejecutarZC("TR01", new ParametrosArq(), null, entrada, salida);
		assertEquals("00003", salida.getResumen().valor);
		assertEquals(3, salida.getLineas().size());
		assertEquals("tercera", salida.getLineas().get(2).valor);
		assertNull(salida.getPie());

		// Respuesta con cabecera y pie, sin repetitivas
		ZcConPie conPie = new ZcConPie();
		((ZcPrueba.Resumen) conPie.creaCabecera()).valor = "00002";
		((ZcConPie.Total) conPie.creaPie()).valor = "00009";
		// Header 00002 is set but no lines are created; the output still reads the five-character
		// footer and keeps an empty line list.
		ZcConPie salidaConPie = new ZcConPie();
		cics.ejecutarZC("TR01", new ParametrosArq(), null, conPie, salidaConPie);
		assertEquals("00009", salidaConPie.getTotal().valor);
		assertTrue(salidaConPie.getLineas().isEmpty());
	}

	/** Working ZC de los tests con pie */
	public static class ZcConPie extends ZcPrueba {
		/**
		 * Five-character footer field read after the header.
		 */
		public static class Total extends Campo {
			public Total() {
				super(5);
			}
		}

		private Total total;

		@Override
		public void setup() {
			super.setup();
			setPie(Total.class);
		}

		public Total getTotal() {
			return total;
		}

		public void setTotal(Total total) {
			this.total = total;
		}
	}

	@Test
	public void llamadasEnBrutoYRelanzamientoDesdeLaTablaDeErrores() throws Exception {
		// The raw call sends the buffer as given and returns the whole 300-byte reply; characters
		// 10 to 18 come back as nine digits in place of the dots, and the data from 19 is echoed.
		byte[] bruto = ((LanzadorCicsImpl) cics).ejecutarTransaccion("TR01", false, "D10TR01S10.........EN BRUTO".getBytes(EBCDIC));
		assertEquals(300, bruto.length);
		assertTrue(new String(bruto, 10, 9, EBCDIC).matches("[0-9]{9}"));
		assertEquals("EN BRUTO", new String(bruto, 19, 8, EBCDIC));
		String buffer = "D10TR01S10.........PETICION FALLIDA";
		// The row in FWT_ERRORES holds the whole failed buffer; relaunching by its id P1 sends
		// exactly those bytes, compared here in Cp1047.
		Contexto.bd().update("INSERT INTO FWT_ERRORES (IDEN_PETICION, DES_COMM_ENT, EIBTRNID, CHA_CONT) VALUES ('P1', ?, 'TR01', 'N')", buffer);
		byte[] relanzada = cics.relanzarTransaccionTablaErrores("P1");
		assertEquals(300, relanzada.length);
		// The relaunched reply is read in Cp1047, the same encoding the stored buffer is compared
		// in.
		assertEquals("PETICION FALLIDA", new String(relanzada, 19, 16, "Cp1047"));
		assertArrayEquals(buffer.getBytes("Cp1047"), host.getUltimaPeticion());

		// A transaction inserted straight into MAESTRA_ARQ is unknown until recargarTransacciones
		// runs, so the first lookup throws.
		Contexto.bd().update("INSERT INTO MAESTRA_ARQ VALUES ('TRNU', 'PGM09', 100, 'C', 'S', 'S')");
		try {
			cics.getModoConvivencia("TRNU");
			fail();
		} catch (RuntimeException e) {
		}
		cics.recargarTransacciones();
		assertTrue(cics.getModoConvivencia("TRNU") && cics.getIndAreaComun("TRNU"));
	}
}
