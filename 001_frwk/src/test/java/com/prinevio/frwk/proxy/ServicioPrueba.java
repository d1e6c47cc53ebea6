package com.prinevio.frwk.proxy;

import java.sql.SQLException;
import java.util.Map;

/**
 * Servicio de una aplicación, envuelto por el proxy del framework en los tests
 */
public interface ServicioPrueba {

	/**
	 * @return usuario, operación, idPeticion y operaciones de la traza del hilo
	 */
	Map<String, Object> contexto();

	/**
	 * Returns the text in upper case, so a result that crossed the proxy or launcher can be told
	 * from the input
	 */
	String eco(String texto);

	/**
	 * Llama a contexto() del servicio interno
	 */
	Map<String, Object> anidado();

	/**
	 * Always throws an SQLException carrying the given message and vendor code
	 */
	void fallarSql(String mensaje, int codigo) throws SQLException;

	/**
	 * Llama a fallarSql del servicio interno
	 */
	void fallarAnidado(String mensaje) throws SQLException;
}
