package com.prinevio.frwk.logging;

import com.prinevio.frwk.persistencia.PersistenciaDB;

import javax.sql.DataSource;

/**
 * Clase encargada de leer y escribir en la base de datos
 * 
 */
class LectorBD {
	
	/**
	 * Configuration is always read from and written to this table through PersistenciaDB, which
	 * also gets the application name.
	 */
	private static final String TABLA_LOG = "FRWK_LOGGING"; 
	
	private PersistenciaDB persist;

	public LectorBD(DataSource dataSource, String nombreAplicacion) {
		persist = new PersistenciaDB(dataSource, nombreAplicacion);
	}
	
	/**
	 * Leemos de BBDD
	 * @return la configuracion leida
	 */
	public String readXML() {
		return persist.read(TABLA_LOG);
	}
	
	/**
	 * Escribir en BBDD
	 * @param config, configuracion
	 */ 
	public void writeBD(String config){
		persist.write(TABLA_LOG, config);
	}	
	
}
