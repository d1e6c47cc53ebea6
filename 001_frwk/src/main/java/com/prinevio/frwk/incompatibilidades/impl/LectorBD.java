/*
 * Reads one application's active blocks and its per-type update timestamps from the database. Each
 * call opens its own connection and returns a newly built map, and IncompatibilidadesImpl calls
 * both methods on every load. SQL errors are wrapped in FrwkInternalRuntimeException, while a
 * failure to close the connection is only logged.
 */
package com.prinevio.frwk.incompatibilidades.impl;

import com.prinevio.frwk.errores.FrwkInternalRuntimeException;
import com.prinevio.frwk.incompatibilidades.IncompActivaValor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LectorBD {

	private static Log log = LogFactory.getLog(LectorBD.class);
	
	/**
	 * Returns one row per type, name and verification flag, with the latest estimated date among
	 * the matching blocks; COD_APP_BLOQUEADO is bound to nomAplicacion.
	 */
	private static final String SELECT_INCOMP_ACTIVA2 =
		"SELECT C.COD_TIP_COMPONENTE, C.VAL_NOM_COMPONENTE, MAX(FEH_HOR_ESTIMADA), IND_VERIF_ADI " +
		"FROM INCOMP_ACTIVA_2 I, FWK_COMPONENTE C " +
		"WHERE I.COD_COMP_BLOQUEADO = C.COD_COMPONENTE " +
		"AND COD_APP_BLOQUEADO = ? " +
		"GROUP BY C.COD_TIP_COMPONENTE, C.VAL_NOM_COMPONENTE, IND_VERIF_ADI";

	
	private static final String SELECT_INCOMP_TMSTAMP = 
		"SELECT TIP_COMPO_BLOQUE, FEH_ACTUALIZACION " +
		"FROM INCOMP_TSTAMP " +
		"WHERE COD_APP_BLOQUEADO = ?";
	
	private DataSource dataSource;
	
	private String nomAplicacion;

	public LectorBD(DataSource dataSource, String nomAplicacion) {
		super();
		this.dataSource = dataSource;
		this.nomAplicacion = nomAplicacion;
	}
	
	/**
	 * Obtencion de los datos desde BD
	 */
	public HashMap<String, TipoValor> obtenerIncompatibilidadesActivas(){
		HashMap<String, TipoValor> datos = new HashMap<String, TipoValor> ();
		PreparedStatement ps = null;
		Connection conn = null;
		try {
	    	conn = dataSource.getConnection();
	    	ps = conn.prepareStatement
	    						(SELECT_INCOMP_ACTIVA2);

	    	ps.setString(1, nomAplicacion);
			ResultSet rs = ps.executeQuery();
			while(rs.next()){
				IncompActivaValor incompActivaValor = new IncompActivaValor();
				String tipo = rs.getString(1);
				incompActivaValor.setTipo(tipo);
				
				incompActivaValor.setNombre(rs.getString(2));
				
				// Copies the timestamp into a plain java.util.Date holding the same millisecond
				// value.
				incompActivaValor.setFecHorEstimada(new Date(rs.getTimestamp(3).
						getTime()));
				
				// Only the exact value "S" sets the flag; any other value, or null, reads as
				// false.
				incompActivaValor.setVerificacionAdicional("S".equals(rs.getString(4)));
				if (log.isDebugEnabled()){
					log.debug("Leida incompatibilidad: "+incompActivaValor);
				}
				
				// Groups rows by type, creating the TipoValor the first time a type is seen. If a
				// name comes back with both flag values, two rows exist and whichever is read last
				// replaces the other.
				TipoValor tipoValor = datos.get(tipo);
				if (tipoValor == null){
					tipoValor = new TipoValor(tipo, null);
					datos.put(tipo, tipoValor);
				}
				tipoValor.getElementos().put(
						incompActivaValor.getNombre(),
						incompActivaValor);
			}
			ps.close();
		}
		catch (SQLException e){
			throw new FrwkInternalRuntimeException("Error al leer la tabla de incompatibilides activas", e);
		}
		finally{
	    	// Runs on success and on failure alike, so the connection is closed even when the
	    	// query throws.
	    	try{
	    		if (conn != null)
	    			conn.close();
	    	}
	    	catch(SQLException e){
	    		log.warn("No se pudo cerrar la conexi\ufffdn", e);
	    	}
	    }
		return datos;
	}

	public HashMap<String, Date> obtenerTimestamps(){
		HashMap<String, Date> datos = new HashMap<String, Date> ();
		PreparedStatement ps = null;
		Connection conn = null;
		try {
	    	conn = dataSource.getConnection();
	    	ps = conn.prepareStatement
	    						(SELECT_INCOMP_TMSTAMP);
	    	ps.setString(1, nomAplicacion);
			ResultSet rs = ps.executeQuery();
			while(rs.next()){
				String tipo = rs.getString(1);
				Date fecha = new Date(rs.getTimestamp(2).
						getTime());
				// Keeps one date per type code; a repeated type keeps the last row read.
				datos.put(tipo, fecha);
				if (log.isDebugEnabled()){
					log.debug("Leido timestamp tipo:"+tipo+" fecha: "+fecha);
				}				
			}
			ps.close();
		}
		catch (SQLException e){
			throw new FrwkInternalRuntimeException("Error al leer la tabla de timestamp de incompatibilidades", e);
		}
		finally{
	    	try{
	    		if (conn != null)
	    			conn.close();
	    	}
	    	catch(SQLException e){
	    		log.warn("No se pudo cerrar la conexi\ufffdn", e);
	    	}
	    }
		return datos;
	}

}
