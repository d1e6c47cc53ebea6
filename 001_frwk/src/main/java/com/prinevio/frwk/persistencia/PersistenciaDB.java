package com.prinevio.frwk.persistencia;

import com.prinevio.frwk.errores.FrwkInternalRuntimeException;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Nombre de tabla debe ser de la forma: [esquema].[nombreTabla], por ejemplo:
 * vui.vui_config
 *
 */
public class PersistenciaDB implements Persistencia {
	
	private static Log log = LogFactory.getLog(PersistenciaDB.class);

	/**
	 * Valor de la aplicacion de por defecto (si no hay opciones para una aplicación se usan estas)
	 */
	private final static String APLICACION_DEFECTO="default";

	/**
	 * El datasource del framework
	 */
	private DataSource dsFramework;
	
	/**
	 * El nombre de la aplicacion actual
	 */
	private String nomAplicacion;

	/**
	 * Constructor
	 * @param ds El dataSource de framework
	 * @param nomApp El nombre de la aplicacion (por defecto) para buscar las opciones
	 */
	public PersistenciaDB(DataSource ds, String nomApp) {
		dsFramework = ds;
		nomAplicacion  = nomApp;
	}
	
	
	/**
	 * Escribe un xml sobre la zona de persistencia de configuracion
	 * @param tabla La tabla en donde se guarda el xml de configuracion
	 * @param xml El documento a escribir en la zona de persistencia
	 */
	public void write(String tabla, String xml) {		
		
		// reintentar either returns true or throws, so the loop ends on success or with an
		// exception. A stale connection is retried at most three times, which gives four attempts
		// in total.
		boolean retry = false;
		int numOfRetries = 0;
		
		do {			
			try {
				writeInterno(tabla, xml);
				retry = false;
				
			} catch (SQLException e) {
				if (reintentar(e, numOfRetries)) {
					retry = true;
					numOfRetries++;
					log.error("Error stale, intento "+numOfRetries+", reintentamos otra vez", e);						
				}
			}		
			
		} while (retry);	
	}
	
	/**
	 * Obtiene el xml serializado de una zona de persistencia
	 * @param tabla La tabla
	 * @return el xml como un string.
	 */
	public String read(String tabla) {
		
		boolean retry = false;
		int numOfRetries = 0;
		String xml = null;
		
		do {			
			try {
				xml = readInterno(tabla);
				retry = false;
			} catch (SQLException e) {

				if (reintentar(e, numOfRetries)) {
					retry = true;
					numOfRetries++;
					log.error("Error stale, intento "+numOfRetries+", reintentamos otra vez", e);										
				}				
			}			
		} while (retry);
		
		return xml;
	}


	
	/**
	 * Permite leer un java.util.Properties en vez de XML
	 * @param tabla La tabla
	 */	
	public Properties readProps(String tabla) {
		
		boolean retry = false;
		int numOfRetries = 0;
		Properties datos = new Properties();
		
		do {			
			try {
				datos = readPropsInterno(tabla);
				retry = false;
			} catch (SQLException e) {

				if (reintentar(e, numOfRetries)) {
					retry = true;
					numOfRetries++;
					log.error("Error stale, intento "+numOfRetries+", reintentamos otra vez", e);				
				}
			}
			
		} while (retry);
		
		return datos;
	}

	/**
	 * Permite guardar un java.util.Properties en la zona de persistencia
	 * @param tabla La tabla
	 * @param valores Los valores a escribir
	 */	
	public void writeProps(String tabla, Properties valores) {
		
		boolean retry = false;
		int numOfRetries = 0;
		
		do {			
			try {
				writePropsInterno(tabla, valores);
				retry = false;
			} catch (SQLException e) {
				
				if (reintentar(e, numOfRetries)) {
					retry = true;
					numOfRetries++;
					log.error("Error stale, intento "+numOfRetries+", reintentamos otra vez", e);									
				}			
			}
			
		} while (retry);	
	}

	
	
	/************************************************************************************************************************************************************************
	 * PRIVADOS
	 */
	
	/**
	 * Escribe un xml sobre la zona de persistencia de configuracion
	 * @param tabla El nombre de la tabla en donde se guarda el xml
	 * @param valor El documento a escribir en la zona de persistencia
	 */
	private void writeInterno(String tabla, String valor) throws SQLException{		
		
		// comprobar si hay dsFramework
		if (dsFramework == null) {
			throw new FrwkInternalRuntimeException("No se ha configurado un datasource para el servicio de persistencia en BD");
		}

		PreparedStatement ps 		 = null;
		Connection 		  conn 	     = null;

		try {			

			conn = dsFramework.getConnection();
			// Autocommit is off so that the delete and insert run as one transaction: either both
			// apply or neither does.
			conn.setAutoCommit(false);
			
			// borrar registro de la aplicacion si existe
			ps = conn.prepareStatement("DELETE FROM "+tabla+" WHERE ID_APP=?");
			ps.setString(1, nomAplicacion);
			ps.executeUpdate();
			ps.close();
			
			// There is no column list, so the values bind by the table's column order: the xml
			// first, then ID_APP.
			ps = conn.prepareStatement("INSERT INTO "+tabla+" VALUES(?,?)");
			ps.setString(1, valor);
			ps.setString(2,nomAplicacion);
			
			ps.executeUpdate();
			conn.commit();
								
		} finally {
			
			try {
				if (ps != null){
					ps.close();
				}
			} catch (SQLException ignore) {
				log.error("Error ignorado al cerrar conexión", ignore);
			}
			
			try {
				if (conn != null){
					// After a commit the rollback has nothing to undo. On failure it discards the
					// delete. Autocommit is restored before the connection is closed.
					conn.rollback();
					conn.setAutoCommit(true);
					conn.close();
				}
			} catch (SQLException e2) {
				log.error("Error ignorado al cerrar la conexion en update de configuracion", e2);			
			}			
		}
	}	
	
	
	/**
	 * Obtiene el xml serializado de una zona de persistencia
	 * @param tabla El nombre de la tabla en donde se guarda el xml
	 * @return el xml como un string. Si no se encuentra registro devuelve null
	 */
	private String readInterno(String tabla) throws SQLException{
				
		PreparedStatement ps 		 = null;
		Connection 		  conn 	     = null;
		String 			  xml = null;

		// comprobar si hay dsFramework
		if (dsFramework == null) {
			throw new FrwkInternalRuntimeException("No se ha configurado un datasource para el servicio de persistencia en BD");
		}

		try {			

			// buscar por instancia concreta
			InetAddress addr = InetAddress.getLocalHost();
			String hostname = addr.getHostName();				
			String buscarPor = nomAplicacion + hostname;				
			log.debug("Buscando configuracion personalizada en " + tabla + " para " + buscarPor);
			
			conn = dsFramework.getConnection();
			
			ps = conn.prepareStatement("SELECT VALOR FROM "+tabla+" WHERE ID_APP=?");
			ps.setString(1, buscarPor);
							
			ResultSet rs = ps.executeQuery();
			// si hay resultado lo leemos
			if (rs.next()){
				xml = rs.getString("VALOR");
				rs.close();
			} else	{
				rs.close();

				log.debug("No se encontro registro para configuracion personalizada en " + tabla + " por hostname: " + hostname);
				// buscar por aplcacion concreta
				ps.setString(1,nomAplicacion);

				rs = ps.executeQuery();
				// si hay resultado lo leemos
				if (rs.next()){
					xml = rs.getString("VALOR");
					rs.close();
				} else {
					log.warn("No se encontro configuracion en " + tabla + " para la aplicacion, buscando valores por defecto...");

					rs.close();
					// buscar por instancia por defecto
					ps.setString(1,PersistenciaDB.APLICACION_DEFECTO);
					rs = ps.executeQuery();
					if (rs.next()){
						xml = rs.getString("VALOR");
					}
					rs.close();
				}								
			}
								
		} catch (UnknownHostException e) {
			// A hostname failure is wrapped as a runtime exception and never goes through the
			// stale retry.
			throw new FrwkInternalRuntimeException("Error al leer las opciones de " + tabla, e);
		} finally {
			
			try {
				if (ps != null){
					ps.close();
				}
			} catch (SQLException ignore) {
				log.error("Error ignorado al cerrar conexión", ignore);
			}
			
			try {
				if (conn != null){
					conn.close();					
				}
			} catch (SQLException ignore) {
				// Unlike the other close failures, this one is thrown rather than logged, so the
				// caller gets no value.
				throw new FrwkInternalRuntimeException("Error ignorado al cerrar la conexion en read de "+tabla, ignore);	
			}						
		}		

		return xml;
	}

	
	/**
	 * Permite leer un java.util.Properties en vez de XML
	 * @param tabla El nombre de la tabla de donde se leen las opciones
	 */	
	private Properties readPropsInterno(String tabla) throws SQLException {

		Properties datos = new Properties();
		
		PreparedStatement ps 		 = null;
		Connection 		  conn 	     = null;
		
		try {			
			
			conn = dsFramework.getConnection();
			
			ps = conn.prepareStatement("SELECT CLAVE, VALOR FROM "+tabla+" WHERE ID_APP=?");
			ps.setString(1, nomAplicacion);
								
			ResultSet rs = ps.executeQuery();
			
			// Only rows for nomAplicacion are read, with no hostname or "default" fallback. No
			// rows gives an empty Properties.
			while (rs.next()){
				
				String key = rs.getString("CLAVE");
				String value = rs.getString("VALOR");
				if (value != null){
					// Properties rejects null values, hence the empty string for a null VALOR.
					value = value.trim();
				} else {
					// un valor nulo se guarda como string vacio
					value = "";
				}
				key = key.trim();
				
				log.debug("Cargado dato de configuracion: clave: " + key + " valor: " + value);
				// guardar opcion
				datos.setProperty(key, value);				

			}
			
			rs.close();
			
		} finally {
			
			try {
				if (ps != null){
					ps.close();
				}
			} catch (SQLException ignore) {
				log.error("Error ignorado al cerrar conexión", ignore);
			}
			
			try {
				if (conn != null){
					conn.close();
				}
			} catch (SQLException ignore) {
				log.error("Error ignorado al cerrar conexión", ignore);
			}						
		}
		
		return datos;
	}

	/**
	 * Permite guardar un java.util.Properties en la zona de persistencia
	 * @param tabla El nombre de la tabla
	 * @param valores Los valores a escribir
	 */	
	private void writePropsInterno(String tabla, Properties valores) throws SQLException {
		
		PreparedStatement ps 		 = null;
		Connection 		  conn 	     = null;

		try {			
			
			conn = dsFramework.getConnection();
			conn.setAutoCommit(false);
			
			// borrar registros de la aplicacion
			ps = conn.prepareStatement("DELETE FROM "+tabla+" WHERE ID_APP=?");
			ps.setString(1, nomAplicacion);					
			ps.executeUpdate();
			ps.close();
	
			// Keys must be Strings; any other key raises ClassCastException, and the rollback in
			// finally undoes the delete.
			Iterator<Object> itClave = valores.keySet().iterator();
			// recorrer la lista de claves a guardar para guardar todo
			// IS_FRWK indica si es la clave del framework
			ps = conn.prepareStatement("INSERT INTO "+tabla+" (CLAVE, VALOR, ID_APP, IS_FRWK) VALUES (?,?,?,?)");
			while (itClave.hasNext()){			
				String clave = (String)itClave.next();
				
				ps.setString(1, clave);
				ps.setObject(2, valores.get(clave));
				ps.setString(3, nomAplicacion);
				ps.setString(4, "N");
								
				ps.executeUpdate();
			}
			conn.commit();
								
		} finally {
			
			try {
				if (ps != null){
					ps.close();
				}
			} catch (SQLException ignore) {
				log.error("Error ignorado al cerrar conexión", ignore);
			}
			
			try {
				if (conn != null){
					conn.rollback();
					conn.setAutoCommit(true);
					conn.close();
				}
			} catch (SQLException ignore) {
				log.error("Error ignorado al cerrar conexión", ignore);
			}						
		}				
	}
	

	
	
	private boolean reintentar(SQLException e, int numOfRetries) {
		
		// Only a SQLException whose cause is a StaleConnectionException is retried. It is matched
		// by class name, so no WebSphere classes are needed at compile time.
		Throwable t = e.getCause();		
		if (t != null) {
			// Calls with numOfRetries 0, 1 and 2 return true; at 3 the error is thrown.
			if ((t.getClass().getName().equals("com.ibm.websphere.ce.cm.StaleConnectionException")) && (numOfRetries < 3)) {				
				log.error("Error stale, intento "+numOfRetries+", reintentamos otra vez", e);					
				return true; // reintentar
			}
		}
		// Every other SQLException, and a stale error past the limit, ends here wrapped as
		// FrwkInternalRuntimeException.
		throw new FrwkInternalRuntimeException(e); 
				
	}	
}
