/*
 * Writes and reads batch run records in FRWK_REG_BATCH for one application name. insertRegistro
 * stores one row per run and logs any error instead of throwing, so a registry failure never
 * changes the task's result. getTareas reads the rows whose start time falls in a window, newest
 * request first, filling in default bounds; its errors are wrapped in
 * FrwkInternalRuntimeException. Each call opens and closes its own connection.
 */
package com.prinevio.frwk.batch.impl;

import com.prinevio.frwk.batch.RegistroBatchValor;
import com.prinevio.frwk.errores.FrwkInternalRuntimeException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Clase de acceso a la base de datos para persistir informacion de tareas de batch
 *
 */
public class PersistenciaBD {

	private static Log log = LogFactory.getLog(PersistenciaBD.class);	

	private String nomAplicacion;


	private static final String SENTENCIA_INSERT_TAREA =
		"INSERT INTO FRWK_REG_BATCH " +
		"(ID_PETICION, ID_APP, ID_TAREA, COD_USUARIO, PARAMETROS," +
		"HORA_PETICION, HORA_INI_PROCESO, HORA_FIN_PROCESO, RESULTADO, INFO_ERROR) " +
		"VALUES (?,?,?,?,?,?,?,?,?,?)";
	/**
	 * The window is half-open: start inclusive, end exclusive.
	 */
	private static final String SENTENCIA_GET_TAREAS =
		"SELECT  ID_PETICION, ID_TAREA, COD_USUARIO, PARAMETROS," +
		"HORA_PETICION, HORA_INI_PROCESO, HORA_FIN_PROCESO, RESULTADO, INFO_ERROR " +
		"FROM FRWK_REG_BATCH " +
		"WHERE ID_APP = ? and HORA_INI_PROCESO >= ? and HORA_INI_PROCESO < ? " +
		"ORDER BY HORA_PETICION DESC";

	private DataSource ds;
	
	public PersistenciaBD(DataSource pDs, String pNomApp) {
		super();
		ds=pDs;
		nomAplicacion=pNomApp;
	}
	
	/**
	 * Needs non-null start and end dates; a null one throws NullPointerException, which is caught
	 * and only logged.
	 */
	public void insertRegistro(RegistroBatchValor regBatch) {
		PreparedStatement ps=null;
		Connection conn=null;
		try{
			conn = ds.getConnection();
			if (log.isDebugEnabled()){
				log.debug("Insertando registro en tabla tareas batch: "+regBatch.getNombreTarea());
			}
			ps = conn.prepareStatement(SENTENCIA_INSERT_TAREA);
			// ID_PETICION, ID_APP, ID_TAREA, COD_USUARIO, PARAMETROS,
			//HORA_PETICION, HORA_INI_PROCESO, HORA_FIN_PROCESO, RESULTADO, INFO_ERROR
			ps.setString(1, regBatch.getId());	
			ps.setString(2, nomAplicacion);	
			ps.setString(3, regBatch.getNombreTarea());	
			ps.setString(4, regBatch.getUsuario());	
			ps.setString(5, regBatch.getParametros());	
			// HORA_PETICION and HORA_INI_PROCESO both receive the start time, so a stored row
			// keeps no separate request time.
			ps.setTimestamp(6, new Timestamp(regBatch.getFecInicioProceso().getTime()));	
			ps.setTimestamp(7, new Timestamp(regBatch.getFecInicioProceso().getTime()));	
			ps.setTimestamp(8, new Timestamp(regBatch.getFecFinProceso().getTime()));	
			ps.setString(9, regBatch.getResultado());	
			ps.setString(10, regBatch.getInfoError());
			ps.executeUpdate();
			ps.close();
			// The explicit commit makes the row persist when the connection is not in auto-commit
			// mode.
			conn.commit();
		}catch(Throwable e){
			// Catches Throwable, so even Errors from the insert are only logged.
			log.error("Error ignorado al insertar datos de Batch",e);
		}finally{
			try{
				// The statement may be closed a second time here; JDBC treats closing a closed
				// statement as a no-op.
				if(ps!=null) ps.close();
				if(conn!=null) conn.close();
			}catch(Exception e){
				log.error("Error ignorado al cerrar conexión de Batch", e);
			}
		}
	}

	public List<RegistroBatchValor> getTareas(Date pFecIni, Date pFecFin) {
		
		PreparedStatement ps=null;
		Connection conn=null;
		List<RegistroBatchValor> regs=new ArrayList<RegistroBatchValor>();
		try{
			conn = ds.getConnection();
			ps = conn.prepareStatement(SENTENCIA_GET_TAREAS); 
			ps.setString(1, nomAplicacion);
			
			Calendar cal=Calendar.getInstance();
			
			// A null start defaults to ten days before now; called at 10:00 on the 20th, the
			// window starts at 10:00 on the 10th. A null end defaults to now.
			if(pFecIni == null){
				cal.setTime(new Date());
				cal.add(Calendar.DAY_OF_YEAR, -10);
				pFecIni = cal.getTime();
			}
			ps.setTimestamp(2,new Timestamp(pFecIni.getTime()));
			if(pFecFin == null){
				pFecFin = new Date();
			}
			ps.setTimestamp(3,new Timestamp(pFecFin.getTime()));

			ResultSet rs=ps.executeQuery();
			
			while (rs.next()){
				RegistroBatchValor regBatch=new RegistroBatchValor();
				regBatch.setId(rs.getString("ID_PETICION"));
				// The timestamps come back as java.sql.Timestamp, which is a Date subclass, and
				// are stored as such.
				regBatch.setFecFinProceso(rs.getTimestamp("HORA_FIN_PROCESO"));
				regBatch.setFecInicioProceso(rs.getTimestamp("HORA_INI_PROCESO"));
				regBatch.setInfoError(rs.getString("INFO_ERROR"));
				regBatch.setNombreTarea(rs.getString("ID_TAREA"));
				regBatch.setParametros(rs.getString("PARAMETROS"));
				regBatch.setResultado(rs.getString("RESULTADO"));
				regBatch.setUsuario(rs.getString("COD_USUARIO"));
				regs.add(regBatch);
			}
			rs.close();
			ps.close();

		}catch(Exception e){
			// Every exception, including one from getConnection, is wrapped in
			// FrwkInternalRuntimeException.
			throw new FrwkInternalRuntimeException(e);
		}finally{
			try{
				if(ps!=null) ps.close();
				if(conn!=null) conn.close();
			}catch(SQLException ignore){
				log.error("Error ignorado al cerrar conexión", ignore);
			}
		}
		return regs;
	}
}
