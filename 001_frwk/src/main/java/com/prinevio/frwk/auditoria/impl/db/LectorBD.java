/*
 * Loads one application's audit configuration from the database into two maps that the caller
 * supplies. The first map holds audited users, keyed by trimmed user id. The second holds audited
 * services, keyed by display name, and each service then gets its Java elements and its positional
 * COBOL-typed elements as arrays. readBD runs every query on one connection in a fixed order:
 * users, then services, then two child queries per service by service code. SQL errors become
 * FrwkInternalRuntimeException, and the connection is closed in finally whatever happens.
 */
package com.prinevio.frwk.auditoria.impl.db;

import com.prinevio.frwk.errores.FrwkInternalRuntimeException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LectorBD {

	private static Log log = LogFactory.getLog(LectorBD.class);	

	/**
	 * The application id bound here comes from nomAplicacion; the service query below uses the
	 * same filter.
	 */
	private static final String SENTENCIA_GET_USUARIOS = "SELECT USUARIO,OBLIGATORIO FROM FRWK_AUDIT_USU WHERE ID_APP=?";	
	private static final String SENTENCIA_GET_SRV = 
		"SELECT  COD_SERVICIO, IND_ACTIVO, TIPO_SERVICIO, VAL_NOM_SALIDA, IND_OBLIGATORIO, VAL_NOM_SERVICIO " +
		" FROM FRWK_AUDIT_SRV  WHERE ID_APP = ?";	
	/**
	 * This and the next child query run once per service in the map, bound to that service's
	 * COD_SERVICIO.
	 */
	private static final String SENTENCIA_GET_EL_JAVA = 
		"SELECT  COD_SERVICIO, COD_EL_JAVA, IND_ACTIVO, IND_ENTRADA, NUM_PARAMETRO, VAL_XPATH, VAL_NOM_SALIDA " +
		"FROM FRWK_AUDIT_EL_JAVA  WHERE COD_SERVICIO = ?";	
	private static final String SENTENCIA_GET_EL_CTG = 		
		"SELECT  COD_SERVICIO, COD_EL_CTG, IND_ACTIVO, IND_ENTRADA, VAL_POSICION, VAL_LONGITUD, VAL_DECIMALES, "+
		"VAL_NOM_SALIDA, TIPO_COBOL " +
		"FROM FRWK_AUDIT_EL_CTG  WHERE COD_SERVICIO = ?";

	private DataSource ds;
	private String nomAplicacion;
	
	public LectorBD(DataSource pDs, String pNomApp) {
		super();
		ds=pDs;
		nomAplicacion=pNomApp;
	}

	/**
	 * Fills both maps in place without clearing them, so a key already present is overwritten by
	 * put. Both maps and the DataSource must be non-null.
	 */
	public void readBD(HashMap<String,UsuarioValor> usuarios, HashMap<String,AuditSrvValor> operaciones){
		PreparedStatement ps=null;
		Connection conn=null;
		try{
			conn = ds.getConnection();
			ps = conn.prepareStatement(SENTENCIA_GET_USUARIOS); 
			ps.setString(1, nomAplicacion);
			ResultSet rs=ps.executeQuery();
			while (rs.next()){
				UsuarioValor usu=new UsuarioValor();
				// The trimmed id is the map key, so values differing only by spaces collapse into
				// one user. A null USUARIO makes trim throw NullPointerException, which is not
				// wrapped.
				usu.setId(rs.getString("USUARIO").trim());
				// Only an exact "S" gives true; null, "s" or "N" all give false.
				usu.setObligatorio("S".equals(rs.getString("OBLIGATORIO")));
				usuarios.put(usu.getId(),usu);
				log.info("Usuario auditado: "+usu);
			}
			rs.close();
			ps.close();
						
			ps=conn.prepareStatement(SENTENCIA_GET_SRV);
			ps.setString(1, nomAplicacion);
			rs=ps.executeQuery();
			AuditSrvValor auditSrvValor;
			while (rs.next()){							
				auditSrvValor=new AuditSrvValor();
				auditSrvValor.setCodServicio(rs.getString("COD_SERVICIO"));
				auditSrvValor.setActivo("S".equals(rs.getString("IND_ACTIVO")));
				auditSrvValor.setObligatorio("S".equals(rs.getString("IND_OBLIGATORIO")));
				auditSrvValor.setTipo(rs.getString("TIPO_SERVICIO"));
				auditSrvValor.setValNomServicio(rs.getString("VAL_NOM_SERVICIO"));
				auditSrvValor.setValNomSalida(rs.getString("VAL_NOM_SALIDA"));
				
				// A null or empty display name falls back to the service code, so the map key is
				// never null. Example: code "ALTA" with null name is stored under "ALTA". The
				// output name falls back only when null; an empty one is kept.
				if((auditSrvValor.getValNomServicio()==null)||"".equals(auditSrvValor.getValNomServicio()))
					auditSrvValor.setValNomServicio(auditSrvValor.getCodServicio());
				if(auditSrvValor.getValNomSalida()==null)
					auditSrvValor.setValNomSalida(auditSrvValor.getCodServicio());
				
				// When two rows share a display name, the later row replaces the earlier one,
				// whose child elements are then never loaded.
				operaciones.put(auditSrvValor.getValNomServicio(),auditSrvValor);

				if (log.isDebugEnabled()){
					log.debug("Servicio auditado: "+auditSrvValor);
				}
			}
			ps.close();
						
			// Iterates over every value in the map, including entries the caller put there before
			// the call, so those get their element arrays reloaded too.
			for (AuditSrvValor servicio: operaciones.values() ){
				ps=conn.prepareStatement(SENTENCIA_GET_EL_JAVA);
				ps.setString(1, servicio.getCodServicio());
				rs=ps.executeQuery();
				AuditElJavaValor auditElJavaValor;
				ArrayList<AuditElJavaValor> alElJavas=new ArrayList<AuditElJavaValor>();
				while (rs.next()){							
					auditElJavaValor=new AuditElJavaValor();
					auditElJavaValor.setCodElJava(rs.getString("COD_EL_JAVA"));
					auditElJavaValor.setCodServicio(rs.getString("COD_SERVICIO"));
					auditElJavaValor.setIndActivo(rs.getString("IND_ACTIVO"));
					auditElJavaValor.setIndEntrada(rs.getString("IND_ENTRADA"));
					auditElJavaValor.setValNomSalida(rs.getString("VAL_NOM_SALIDA"));
					auditElJavaValor.setEl(rs.getString("VAL_XPATH"));
					// A null output name defaults to the service code, not to the element code.
					if(auditElJavaValor.getValNomSalida()==null)
						auditElJavaValor.setValNomSalida(servicio.getCodServicio());
					alElJavas.add(auditElJavaValor);
					if (log.isDebugEnabled()){
						log.debug("Elemento java auditado: "+auditElJavaValor);
					}
				}
				ps.close();
				// Always replaces the array, leaving an empty one when the service has no Java
				// element rows.
				servicio.setAuditJavas(alElJavas.toArray(new AuditElJavaValor[]{}));				

				ps=conn.prepareStatement(SENTENCIA_GET_EL_CTG);
				ps.setString(1, servicio.getCodServicio());
				rs=ps.executeQuery();
				AuditElCtgValor auditElCtgValor;
				ArrayList<AuditElCtgValor> alElCtg=new ArrayList<AuditElCtgValor>();
				while (rs.next()){							
					auditElCtgValor=new AuditElCtgValor();
					auditElCtgValor.setCodServicio(rs.getString("COD_SERVICIO"));
					auditElCtgValor.setCodElCtg(rs.getString("COD_EL_CTG"));
					auditElCtgValor.setIndActivo(rs.getString("IND_ACTIVO"));
					auditElCtgValor.setIndEntrada(rs.getString("IND_ENTRADA"));
					// getInt returns 0 for SQL NULL, so a missing position, length or decimals
					// reads as 0.
					auditElCtgValor.setValPosicion(rs.getInt("VAL_POSICION"));
					auditElCtgValor.setValLongitud(rs.getInt("VAL_LONGITUD"));
					auditElCtgValor.setValDecimales(rs.getInt("VAL_DECIMALES"));
					auditElCtgValor.setValNomSalida(rs.getString("VAL_NOM_SALIDA"));
					auditElCtgValor.setTipoCobol(rs.getString("TIPO_COBOL"));
					// Unlike Java elements, a null output name is kept as null here.
					alElCtg.add(auditElCtgValor);
					if (log.isDebugEnabled()){
						log.debug("Elemento cobol auditado: "+auditElCtgValor);
					}
				}
				ps.close();
				servicio.setAuditCtgs(alElCtg.toArray(new AuditElCtgValor[]{}));				
			}			
		}catch(SQLException e){
			// The maps may already be partly filled when this is thrown.
			throw new FrwkInternalRuntimeException("Error al leer datos de Auditoria ",e);
		}finally{
			try{
				// Only the connection is closed here; statements and result sets were closed
				// inside the try.
				if(conn!=null) conn.close();
			}catch(SQLException ignore){
				log.error("Error al cerrar conexion", ignore);
			}
		}
	}

	public void updateDB(HashMap<String,UsuarioValor> usuarios, HashMap<String,OperacionValor> operaciones){
		throw new FrwkInternalRuntimeException("Metodo no implementado!");
	}
	
}
