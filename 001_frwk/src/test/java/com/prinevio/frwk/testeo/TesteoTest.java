/*
 * Runs the Testeo service over all resource testers, over the mandatory ones, and over a named
 * subset. It compares each list of results against a fixed string. resultados flattens each list
 * into a sorted map from method to result.
 */
package com.prinevio.frwk.testeo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prinevio.frwk.Contexto;
import com.prinevio.frwk.servicefactory.ServiceFactory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

/**
 * Testeo de los recursos detectados en el contexto y de los declarados en &lt;testeo&gt;
 */
public class TesteoTest {

	/**
	 * Builds one entry per result row, keyed by its KEY_METODO value. TreeMap sorts the keys so
	 * toString is stable. A repeated method name keeps the last row's result.
	 */
	private static Map<String, String> resultados(List<HashMap<String, String>> lista) {
		Map<String, String> resultados = new TreeMap<String, String>();
		for (HashMap<String, String> r : lista) {
			resultados.put(r.get(Testeo.KEY_METODO), r.get(Testeo.KEY_RESULTADO));
		}
		return resultados;
	}

	@Test
	public void losTestersDetectadosYDeclaradosDanSuResultado() {
		Contexto.get();
		Testeo testeo = ServiceFactory.getServicio(Testeo.class);
		Map<String, String> todos = resultados(testeo.testearTodo());
		// Names ending in DefaultTester belong to testers detected in the context, and the rest
		// are declared ones. The expected string follows TreeMap key order.
		assertEquals("{caido=KO, com.prinevio.frwk.cics.LanzadorCicsDefaultTester=OK, com.prinevio.frwk.ldap.LdapDefaultTester=OK,"
				+ " dsClienteMysqlDefaultTester=WARN, dsClienteOracleDefaultTester=WARN, dsFrameworkDefaultTester=OK, fichero=OK, http=OK, qcfFrameworkDefaultTester=OK, qcfTrabajosDefaultTester=OK,"
				+ " roto=WARN, sap=OK, sesionCorreoDefaultTester=OK}", todos.toString());
		assertEquals("{caido=KO, http=OK, sap=OK}", resultados(testeo.testearObligatorios()).toString());
		// A name with no tester still yields a row with KO instead of being dropped.
		assertEquals("{noExiste=KO, sap=OK}", resultados(testeo.testearAlgunos(Arrays.asList("sap", "noExiste"))).toString());
		assertEquals(Testeo.OK, testeo.testear("http"));
		// A failed single test returns KO followed by the exception text, here a
		// FileNotFoundException.
		assertTrue(testeo.testear("roto").startsWith(Testeo.KO + " java.io.FileNotFoundException"));
	}
}
