package com.prinevio.frwk.batch;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface Batch {

	/**
	 * Reports the outcome through the returned result code.
	 */
	String ejecutarBatch(String nombreBatch, String parametros);
	
	/**
	 * Variant that reports failures by throwing instead of returning them.
	 */
	String ejecutarBatchInfoError(String pNombreBatch, String pParametros) throws Exception;
	
	/** Obtiene un map con las tareas definidas ("nombreTarea" -> objetoTarea) */
	Map<String, Object> getTareas();

	/** Obtiene el resultado de las tareas a través de un rango de fechas */
	public List<RegistroBatchValor> getResultadoTareas(Date pFecIni, Date pFecFin);
}
