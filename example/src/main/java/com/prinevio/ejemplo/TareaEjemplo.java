package com.prinevio.ejemplo;

import com.prinevio.frwk.batch.TareaBatch;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Tarea batch de la aplicación de ejemplo: cuenta las palabras de sus parámetros
 */
public class TareaEjemplo implements TareaBatch {

	private static Log log = LogFactory.getLog(TareaEjemplo.class);

	public String runBatch(String parametros) throws Exception {
		if (parametros == null || parametros.trim().isEmpty()) {
			throw new IllegalArgumentException("La tarea necesita parámetros");
		}
		log.info("Palabras en los parámetros: " + parametros.trim().split("\\s+").length);
		return "OK";
	}
}
