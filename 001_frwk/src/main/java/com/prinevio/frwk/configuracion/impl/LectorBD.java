package com.prinevio.frwk.configuracion.impl;

import com.prinevio.frwk.persistencia.Persistencia;
import com.prinevio.frwk.persistencia.PersistenciaDB;
import com.prinevio.frwk.persistencia.PersistenciaProperties;

import java.util.Properties;

import javax.sql.DataSource;

/**
 * Clase que se encarga de conectarse a la base de datos para leer y salvar las propiedades
 *
 *
 */
public class LectorBD {
	private static final String TABLA_CONFIG="FRWK_CONFIG";
	private Persistencia persist;
	
	/**
	 * 
	 * @param dataSource
	 * @param nombreAplicacion
	 */
	public LectorBD(DataSource dataSource, String nombreAplicacion){
		this.persist=new PersistenciaDB(dataSource, nombreAplicacion);
	}

	/**
	 * 
	 * @param props
	 */
	public LectorBD(Properties props){
		this.persist = new PersistenciaProperties(props);
	}
	
	/**
	 * Lee todas las propiedades de la persistencia configurada
	 * @return Devuelve todas las properties obtenidas
	 */
	public Properties cargar() {
		return persist.readProps(TABLA_CONFIG);
	}
	
	/**
	 * Guarda las properties en la persistencia configurada
	 * @param datos La configuracion de las properties que se quiere persistir
	 */
	public void salvar(Properties datos) {
		persist.writeProps(TABLA_CONFIG,datos);	
	}}
