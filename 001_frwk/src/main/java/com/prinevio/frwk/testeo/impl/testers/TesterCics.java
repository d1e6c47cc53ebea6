/*
 * Checks CICS by running transaction FWXX through the injected LanzadorCics with a new
 * ParametrosArq, a null third argument and a payload of 1000 spaces. Any exception from the call
 * propagates out of test() as the failure.
 */
package com.prinevio.frwk.testeo.impl.testers;

import com.prinevio.frwk.cics.LanzadorCics;
import com.prinevio.frwk.cics.ParametrosArq;
import com.prinevio.frwk.testeo.Tester;

import java.util.Arrays;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementación específica para tester de cics.
 *
 */
public class TesterCics implements Tester{

	private Log													logger		= LogFactory.getLog(TesterCics.class.getName());

	private LanzadorCics lanzadorCics;
	
	public void test() throws Exception {
		if (logger.isDebugEnabled()) {
			logger.debug("Lanzamos 'ejecutarTransaccion'...");
		}
		char[] datos = new char[1000];
		Arrays.fill(datos, ' ');
		
		// getBytes throws UnsupportedEncodingException if the JVM has no Cp1145 charset, and
		// test() passes that exception on.
		lanzadorCics.ejecutarTransaccion("FWXX", new ParametrosArq(), null, new String(datos).getBytes("Cp1145"));
		
		if (logger.isDebugEnabled()) {
			logger.debug("Transaccion lanzada");
		}
	}

	/**
	 * @param lanzadorCics the lanzadorCics to set
	 */
	public void setLanzadorCics(LanzadorCics lanzadorCics) {
		this.lanzadorCics = lanzadorCics;
	}	

}
