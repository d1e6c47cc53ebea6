/*
 * Stores asynchronous job records in the FRWK_TRAB_ASINC table through JDBC. insertTrabajo writes
 * the row when a job is submitted and leaves the processing times, result and response empty;
 * updateTrabajo later fills those four fields by id. getResultadoTrabajo reads a row back and
 * deserializes the stored response. Each call takes its own connection from the DataSource, closes
 * the statement and connection in finally, and turns SQL, I/O and class-loading errors into
 * FrwkInternalRuntimeException.
 */
package com.prinevio.frwk.asincrono.impl;

import com.prinevio.frwk.asincrono.TrabajoValor;
import com.prinevio.frwk.errores.FrwkInternalRuntimeException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *         <p>Implementación del servicio de persistencia de trabajos asíncronos</p>
 *
 */
public class Persistencia {
	private static Log log = LogFactory.getLog(Persistencia.class);

	private DataSource ds;

	/**
	 * Constructor de la clase persistencia. Debe configurarse un datasource.
	 * @param datasource
	 */
	public Persistencia(DataSource datasource) {
		ds = datasource;
	}

	/**
	 * Thirteen placeholders in column order; insertTrabajo binds them by index, so adding a column
	 * means renumbering those binds.
	 */
	private static final String SENTENCIA_INSERT_TRABAJO =
		"INSERT"
	+ " INTO FRWK_TRAB_ASINC"
	+ " (ID, ID_APP, USUARIO, HORA_PETICION, HORA_INI_PROCESO, HORA_FIN_PROCESO, "
	+ " CLASE, METODO, RESULTADO, COLA_RESPUESTA, CORRELATION, TIPO_RESPUESTA, RESPUESTA)"
	+ " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";

	/**
	 * Touches only the processing fields; the submit-time fields written by insertTrabajo keep
	 * their values.
	 */
	private static final String SENTENCIA_UPDATE_TRABAJO =
		"UPDATE FRWK_TRAB_ASINC set HORA_INI_PROCESO=?, HORA_FIN_PROCESO =?,"
	+ "RESULTADO=?, RESPUESTA=? where ID=? ";

	/**
	 * The column order here fixes the indexes 1 to 13 read in getResultadoTrabajo.
	 */
	private static final String SENTENCIA_SELECT_TRABAJO =
		"SELECT ID, ID_APP, USUARIO, HORA_PETICION, HORA_INI_PROCESO, HORA_FIN_PROCESO, CLASE, "
	+ "METODO, RESULTADO, COLA_RESPUESTA, CORRELATION, TIPO_RESPUESTA, RESPUESTA"
	+ " FROM FRWK_TRAB_ASINC"
	+ " WHERE id=?";

	/**
	 * Recupera el estado de un proceso asíncrono
	 * @param idTrabajo identificativo del proceso
	 * @return valor del trabajo
	 */
	public TrabajoValor getResultadoTrabajo(String idTrabajo) {
		PreparedStatement ps = null;
		Connection conn = null;
		TrabajoValor resultado = null;
		try {
			conn = ds.getConnection();
			ps = conn.prepareStatement(SENTENCIA_SELECT_TRABAJO);
			ps.setString(1, idTrabajo);

			ResultSet rs = ps.executeQuery();
			// Only the first matching row is read; with no match the method returns null.
			if (rs.next()) {
				resultado = new TrabajoValor();
				// The first three columns have surrounding blanks removed; the other text columns
				// are returned as stored.
				resultado.setId(rs.getString(1).trim());
				resultado.setIdApp(rs.getString(2).trim());
				resultado.setUsuario(rs.getString(3).trim());

				resultado.setFecEntrada(rs.getTimestamp(4));
				resultado.setFecInicioProceso(rs.getTimestamp(5));
				resultado.setFecFinProceso(rs.getTimestamp(6));

				resultado.setClase(rs.getString(7));
				resultado.setMetodo(rs.getString(8));
				resultado.setResultado(rs.getString(9));

				resultado.setColaRespuesta(rs.getString(10));
				resultado.setCorrelation(rs.getString(11));

				resultado.setTipoRespuesta(rs.getString(12));

				// A null stream means the job has not been processed yet. Otherwise the bytes hold
				// one Java-serialized object written by updateTrabajo, and its class must be
				// loadable here.
				InputStream bais = rs.getBinaryStream(13);
				if (bais != null) {
					ObjectInputStream ins = new ObjectInputStream(bais);
					resultado.setRespuesta(ins.readObject());
					ins.close();
					bais.close();
				}
			}
		} catch (ClassNotFoundException ex) {
			throw new FrwkInternalRuntimeException(ex);
		} catch (IOException ex) {
			throw new FrwkInternalRuntimeException(ex);
		} catch (SQLException ex) {
			throw new FrwkInternalRuntimeException(ex);
		} finally {
			try {
				if (ps != null) {
					ps.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException ignore) {
				log.error(ignore);
			}
		}

		return resultado;
	}

	/**
	 * Inserta un registro de trabajo en la tabla
	 * @param trabajo
	 */
	public void insertTrabajo(TrabajoValor trabajo) {

		PreparedStatement ps = null;
		Connection conn = null;

		try {
			conn = ds.getConnection();
			ps = conn.prepareStatement(SENTENCIA_INSERT_TRABAJO);
			ps.setString(1, trabajo.getId());
			ps.setString(2, trabajo.getIdApp());
			ps.setString(3, trabajo.getUsuario());

			// A null entry date is stored as SQL NULL rather than failing on getTime.
			Date fecha = trabajo.getFecEntrada();
			if (fecha != null) {
				ps.setTimestamp(4, new Timestamp(fecha.getTime()));
			} else {
				ps.setTimestamp(4, null);
			}

			// Processing start, end, result and response stay empty until updateTrabajo runs.
			ps.setTimestamp(5, null);
			ps.setTimestamp(6, null);

			ps.setString(7, trabajo.getClase());
			ps.setString(8, trabajo.getMetodo());
			ps.setString(9, null);

			ps.setString(10, trabajo.getColaRespuesta());
			ps.setString(11, trabajo.getCorrelation());
			ps.setString(12, trabajo.getTipoRespuesta());
			ps.setBytes(13, null);

			ps.executeUpdate();
			// The row is committed before the method returns, so the listener's later update and
			// read can find it.
			conn.commit();
		} catch (SQLException ex) {
			throw new FrwkInternalRuntimeException(ex);
		} finally {
			try {
				if (ps != null) {
					ps.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException ignore) {
				log.error(ignore);
			}
		}
	}


	/**
	 * Actualiza el registro con la información del procesamiento
	 * @param trabajo
	 */
	public void updateTrabajo(TrabajoValor trabajo) {
		PreparedStatement ps = null;
		Connection conn = null;

		try {
			conn = ds.getConnection();
			ps = conn.prepareStatement(SENTENCIA_UPDATE_TRABAJO);

			Date fecha = trabajo.getFecInicioProceso();
			if (fecha != null) {
				ps.setTimestamp(1, new Timestamp(fecha.getTime()));
			} else {
				ps.setTimestamp(1, null);
			}

			fecha = trabajo.getFecFinProceso();
			if (fecha != null) {
				ps.setTimestamp(2, new Timestamp(fecha.getTime()));
			} else {
				ps.setTimestamp(2, null);
			}

			ps.setString(3, trabajo.getResultado());

			// The response is Java-serialized into memory, so even a null response yields a short
			// non-empty array and the column is filled after any update. A non-serializable
			// response throws IOException here.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(trabajo.getRespuesta());
			oos.flush();
			oos.close();
			byte[] data = bos.toByteArray();
			ByteArrayInputStream bi = new ByteArrayInputStream(data);
			int longitud = data.length;

			// The byte length is passed so the driver knows the stream size before reading it.
			ps.setBinaryStream(4, bi, longitud);
			bos.close();
			bi.close();

			ps.setString(5, trabajo.getId());
			ps.executeUpdate();
			conn.commit();
		} catch (IOException ex) {
			throw new FrwkInternalRuntimeException(ex);
		} catch (SQLException ex) {
			throw new FrwkInternalRuntimeException(ex);
		} finally {
			try {
				if (ps != null) {
					ps.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException ignore) {
				log.error(ignore);
			}
		}
	}

}
