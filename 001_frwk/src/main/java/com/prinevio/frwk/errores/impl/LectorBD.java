/*
 * Reads and writes the error configuration as a single string, stored under the table name
 * FRWK_GEST_ERRORES through PersistenciaDB. The prefix and position constants name the parts of a
 * configuration key.
 */
package com.prinevio.frwk.errores.impl;

import com.prinevio.frwk.persistencia.PersistenciaDB;

import javax.sql.DataSource;

/**
 * Lector de parametrizacion de errores en base de datos.
 * 
 */
public class LectorBD {

	static final String FRWK_PREFIX = "frwk";

	static final String EXCEPCION_PREFIX = "excepcion";

	static final String LOG_PREFIX = "log";

	static final String SEVERIDAD_PREFIX = "severidad";

	static final String EVENTO_PREFIX = "evento";

	static final String MENSAJE_PREFIX = "mensaje";

	static final String PREF_MENSAJE_PREFIX = "prefMensaje";

	static final String HANDLER_PREFIX = "handler";

	/**
	 * Posicion del prefijo "frwk" en la clave
	 */
	static final int FRWK_POS = 0;

	static final int EXCEPCION_POS = 1;

	static final int ALIAS_POS = 2;

	static final int TIPO_POS = 3;

	static final int SUBTIPO_POS = 4;

	/**
	 * Same index as SUBTIPO_POS; the two names refer to the same key position.
	 */
	static final int RANGO_POS = 4;

	static final String TABLA_ERRORES = "FRWK_GEST_ERRORES";

	private PersistenciaDB persist;

	/**
	 * Each reader builds its own PersistenciaDB from the given data source and name.
	 */
	public LectorBD(DataSource dataSource, String nombre) {
		super();
		persist = new PersistenciaDB(dataSource, nombre);
	}

	public void writeBD(String configuracion) {
		persist.write(TABLA_ERRORES, configuracion);
	}

	public String readBD() {
		return persist.read(TABLA_ERRORES);
	}

}
