package com.prinevio.frwk.testeo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs named Tester checks and reports each one as a map keyed by the KEY_ constants.
 * KEY_RESULTADO holds OK, KO or WARN. WARN is used only when a tester from the optional group
 * fails; a mandatory tester that fails, or an unknown name, gives KO. testear returns a single
 * String that starts with OK or KO, and on KO carries the reason. The list methods return one map
 * per tester they run.
 */
public interface Testeo {
	
	/**
	 * Campo del Map resultante de los tests, identifíca el nodo
	 */
	public static final String KEY_NODO = "nodo";
	/**
	 * Campo del Map resultante de los tests, identifíca el proceso
	 */
	public static final String KEY_PROCESO = "proceso";
	/**
	 * Campo del Map resultante de los tests, identifíca el método del test
	 */
	public static final String KEY_METODO = "metodo";
	/**
	 * Campo del Map resultante de los tests,  indica el resultado del test: {@link Testeo#OK}, {@link Testeo#KO}, {@link Testeo#WARN}
	 */
	public static final String KEY_RESULTADO = "resultado";
	/**
	 * Campo del Map resultante de los tests, indica la excepción producida en caso de que la hubiera
	 */
	public static final String KEY_EXCEPCION = "excepcion";
	/**
	 * Campo del Map resultante de los tests, indica el identificador del recurso
	 */
	public static final String KEY_TIPO = "tipo";

	/**
	 * Valor resultado del campo KEY_RESULTADO, indica que el test se ejecutó sin problemas 
	 */
	public static final String OK = "OK";
	/**
	 * Valor resultado del campo KEY_RESULTADO, indica que ha habido un error al ejecutar el test 
	 */
	public static final String KO = "KO";
	/**
	 * Valor resultado del campo KEY_RESULTADO, indica que ha fallado un Tester declarado como opcional 
	 */
	public static final String WARN = "WARN";
	/**
	 * 
	 * @param metodo método del test
	 * @return resultado del test  KO o OK y excepción en caso de que la hubiere
	 */
	public abstract String testear(String metodo);

	/**
	 * Se utiliza el resultado de la auto-detección más lo especificado en los Tester
	 * opcionales y obligatorios. Se prueban todos los Tester
	 * autodetectados tanto en obligatorios como opcionales
	 * @return resultado del test  KO o OK y excepción en caso de que la hubiere
	 */
	public abstract List<HashMap<String, String>> testearTodo();


	/**
	 * Se ejecutan sólo los obligatorios
	 * @return resultado del test  KO o OK y excepción en caso de que la hubiere
	 */
			
	public abstract List<HashMap<String, String>> testearObligatorios();
	
	
	/**
	 * Se ejecutan sólo los testers que se pasan por parametro
	 * @return resultado del test  KO o OK y excepción en caso de que la hubiere
	 */
	public abstract List<HashMap<String, String>> testearAlgunos(List<String> tests);

	/**
	 * Lista todos los testers obligatorios como opcionales
	 * @return List<String> con el nombre de todos los testers
	 */
	public abstract ArrayList<String> getTesteos();

	/**
	 * Devuelve el Map con los testers declarados como obligatorios
	 */
	public abstract Map<String, Tester> getObligatorios();

	/**
	 * Devuelve el Map con los testers declarados como opcionales
	 */
	public abstract Map<String, Tester> getOpcionales();

	/**
	 * Devuelve el Map con los testers detectados automáticamente en el arranque
	 */
	public abstract Map<String, Tester> getDetectados();
}
