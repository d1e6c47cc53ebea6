/*
 * Runs a BAPI through LanzadorSap against the stub SAP system and checks the returned wrapper bean
 * is filled from the response, including system info and the names of the attributes that were
 * set. An unknown operation name must fail with FrwkInternalRuntimeException.
 */
package com.prinevio.frwk.sap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.prinevio.frwk.Contexto;
import com.prinevio.frwk.errores.FrwkInternalRuntimeException;
import com.prinevio.frwk.testeo.impl.testers.SapObjetoTestSapWrapper;
import com.prinevio.frwk.testeo.impl.testers.SapRfcSystemInfo;

import java.net.InetAddress;

import org.junit.Test;

/**
 * BAPIs por el lanzador SAP contra el sistema SAP de stubs: el bean generado se enlaza con la respuesta
 */
public class LanzadorSapTest {

	@Test
	public void laBapiDevuelveElBeanRellenoYUnaOperacionIncorrectaFalla() throws Exception {
		LanzadorSap sap = Contexto.get().getBean(LanzadorSap.class);
		// The result is cast back to the wrapper type that was passed in.
		SapObjetoTestSapWrapper respuesta = (SapObjetoTestSapWrapper) sap.lanzaBapi(LanzadorSap.CREATE, new SapObjetoTestSapWrapper());
		SapRfcSystemInfo info = respuesta.getSapRfcSystemInfo();
		// The stub is expected to answer with the local processor count and, below, the local host
		// name.
		assertEquals(Integer.valueOf(Runtime.getRuntime().availableProcessors()), info.getSeeStructureRfcsi());
		assertEquals("FRW", info.getSapRfcsiExport().getSistemaSapNombreDelSistemaSap());
		assertEquals(InetAddress.getLocalHost().getHostName(), info.getSapRfcsiExport().getCampoCharacterLongitud8());
		// The wrapper records which attributes the response set.
		assertTrue(respuesta.getSetAttributes().contains("SapRfcSystemInfo"));
		try {
			sap.lanzaBapi("Borrar", new SapObjetoTestSapWrapper());
			fail();
		} catch (FrwkInternalRuntimeException e) {
			// The cause's message must name the rejected operation.
			assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains("Borrar"));
		}
	}
}
