package com.prinevio.frwk;

import com.prinevio.frwk.batch.TareaBatch;

/**
 * Tarea batch de la aplicación de los tests: devuelve OK, falla con "fallo"
 */
public class TareaPrueba implements TareaBatch {

	/**
	 * Only the exact text "fallo" fails. Null and any other value return OK.
	 */
	public String runBatch(String parametros) throws Exception {
		if ("fallo".equals(parametros)) {
			throw new IllegalStateException("la tarea falla");
		}
		return "OK";
	}
}
