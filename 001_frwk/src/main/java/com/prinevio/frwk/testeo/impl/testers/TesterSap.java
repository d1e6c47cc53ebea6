package com.prinevio.frwk.testeo.impl.testers;

import com.prinevio.frwk.sap.LanzadorSap;
import com.prinevio.frwk.testeo.Tester;

/**
 * Implementación específica para tester de SAP.
 *
 */
public class TesterSap implements Tester{

	private LanzadorSap lanzadorSap;
	
	public void test() throws Exception {
		SapObjetoTestSapWrapper input = new SapObjetoTestSapWrapper();
		// The test passes if the call does not throw. No result is checked.
		lanzadorSap.lanzaBapi("Create", input);
	}

	/**
	 * @param lanzadorSap the lanzadorSap to set
	 */
	public void setLanzadorSap(LanzadorSap lanzadorSap) {
		this.lanzadorSap = lanzadorSap;
	}	

}
