package com.prinevio.frwk.persistencia;

import java.util.Properties;

/**
 * Persistencia de datos de configuracion
 *
 */
public interface Persistencia {

	/**
	 * Obtiene el xml serializado de una zona de persistencia
	 *
	 * @param tabla La tabla
	 * @return el xml como un string.
	 */
	public String read(String tabla);

	/**
	 * Escribe un xml sobre la zona de persistencia de configuracion
	 *
	 * @param tabla La tabla
	 * @param xml El documento a escribir en la zona de persistencia
	 */
	public void write(String tabla, String xml);



	/**
	 * Permite leer un java.util.Properties en vez de XML
	 *
	 * @param tabla La tabla
	 * @return valores
	 */
	public Properties readProps(String tabla);

	/**
	 * Permite guardar un java.util.Properties en la zona de persistencia
	 *
	 * @param tabla La tabla
	 * @param valores Los valores a escribir
	 */
	public void writeProps(String tabla, Properties valores);

}
