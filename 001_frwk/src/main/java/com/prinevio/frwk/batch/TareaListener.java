package com.prinevio.frwk.batch;

public interface TareaListener {
	
	/**
	 * A listener returns nothing, so BatchImpl records OK for it unless it throws.
	 */
	@Deprecated
	public static final String OK="OK";
	@Deprecated
	public static final String ERROR="KO";

	/**
	 * Método que se llamará cuando ocurra un evento, como por ejemplo recibir un mensaje por JMS,
	 * @param parametros parametros de entrada
	 */
	public void runListener(String parametros) throws Exception;
	
}
