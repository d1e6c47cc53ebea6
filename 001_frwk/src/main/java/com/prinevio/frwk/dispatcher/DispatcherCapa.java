package com.prinevio.frwk.dispatcher;

/**
 * Hook run around each layer: preProcess on entry, postProcess on exit, and fin at the very end.
 */
public interface DispatcherCapa {

	/**
	 * Keys of the per-thread map. In the implementation, the presence of USUARIO marks that an
	 * entry point is already active on the thread.
	 */
	public static final String USUARIO = "usuario";
	
	public static final String OPERACION = "operacion";
	
	public static final String PARAMETROS = "parametros";
	
	public static final String TRAZA = "traza";

	public static final String EXCEPCION = "excepcion";
	
	public static final String ID_PETICION = "idPeticion";
	
	public static final String HORA_PETICION = "horaPeticion";

	/**
	 * Lógica común que se ejecuta a la entrada de cada capa.
	 * 
	 * @param usuario
	 * @param operacion
	 * @param parametros
	 */
	void preProcess(String usuario, String operacion, Object parametros, String tipo, String idPeticion);

	/**
	 * Lógica común que se ejecuta a la salida de cada capa.
	 * 
	 * @param retorno
	 * @param thrown
	 * @param cantidadDatosTrasferidos
	 */
	void postProcess(Object retorno, Throwable thrown, long cantidadDatosTrasferidos);

	/**
	 * Lógica común que se ejecuta a la salida de cada capa.
	 * 
	 * @param retorno
	 * @param thrown
	 * @param cantidadDatosTrasferidos
	 * @param borrarTrazasSiExcepcion Indica si debe borrarse la traza en caso de haber lanzado una excepción
	 */
	void postProcess(Object retorno, Throwable thrown, long cantidadDatosTrasferidos,
			boolean borrarTrazasSiExcepcion);

	/**
	 * Finaliza el componente. Se ponde al final para poder capturar excepcioens que
	 * están fuera del programa.
	 */
	void fin();

	/**
	 * Añade una valor al thread en cuestión
	 * @param key
	 * @param value
	 */
	public void put(String key, Object value);

	/**
	 * obtiene un valor al thread en cuestión
	 * @param key
	 */
	public Object get(Object key);

}
