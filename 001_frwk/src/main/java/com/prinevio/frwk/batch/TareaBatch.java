package com.prinevio.frwk.batch;

public interface TareaBatch {

	/**
	 * BatchImpl.OK and BatchImpl.ERROR hold the same values and are the ones it compares.
	 */
	@Deprecated
	public static final String OK="OK";
	@Deprecated
	public static final String ERROR="KO";

	/**
	 * Método para ejecutar la tarea
	 * @param parametros parametros de entrada
	 * @return resultado de la ejecucion
	 */
	public String runBatch(String parametros) throws Exception;
	
}
