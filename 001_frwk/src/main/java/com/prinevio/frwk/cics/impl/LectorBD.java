/*
 * Reads the per-transaction configuration table MAESTRA_ARQ and single rows of the FWT_ERRORES
 * error table through a supplied DataSource, mapping them to TransaccionCicsValor and
 * ErrorCicsValor. Each call opens its own connection and closes it in a finally block. A failure
 * on close is logged, not propagated. Query failures surface as FrwkInternalRuntimeException.
 */
package com.prinevio.frwk.cics.impl;

import com.prinevio.frwk.errores.FrwkInternalRuntimeException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Clase que lee datos de la base de datos necesarios para el parseo de la commarea.
 * 
 */
public class LectorBD {
    private static Log log = LogFactory.getLog(LectorBD.class);

    /**
     * Datasource del que se leen las transacciones y los errores.
     */
    private DataSource ds;

    /**
     * Only the reference is stored; each call takes its connection from it, so the DataSource must
     * stay usable for as long as this object is used.
     */
    public LectorBD(DataSource dataSource) {
        this.ds = dataSource;

    }

    /**
     * Obtenemos los datos de la tabla MAESTRA_ARQ.
     * 
     * @return Map<String, TransaccionCicsValor> map con la transaccionCics y su contenido.
     */
    public HashMap<String, TransaccionCicsValor> obtenerTransacciones() {
        if (log.isDebugEnabled()) {
            log.debug("Cargando datos de MAESTRA_ARQ");
        }

        HashMap<String, TransaccionCicsValor> listaTransacciones = new HashMap<String, TransaccionCicsValor>();
        PreparedStatement ps = null;
        Connection conn = null;
        try {
            conn = ds.getConnection();
            ps = conn.prepareStatement(SENTENCIA_SELECT_TRANSACCIONES);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                // Keys are trimmed and a null name becomes the empty string, so callers must look
                // up trimmed names; when two rows trim to the same name, only the later one stays
                // in the map.
                String tran = rs.getString(TRANSACCION) == null ? "" : rs.getString(TRANSACCION).trim();
                TransaccionCicsValor transaccionCicsValor = new TransaccionCicsValor();
                // getInt yields 0 for a SQL NULL size.
                transaccionCicsValor.setLongitudCommArea(rs.getInt(TAMANIO_COMMAREA));
                transaccionCicsValor.setModoEnvioRecepcion(rs.getString(MODO_ENVIO_RECEP));
                transaccionCicsValor.setProgramaMigrado(rs.getString(IND_PROG_MIGRADO));
                transaccionCicsValor.setIndAreaComun(rs.getString(IND_AREA_COMUN));
                if (log.isDebugEnabled()) {
                    log.debug("Leida transaccion: " + tran + " datos: " + transaccionCicsValor);
                }
                listaTransacciones.put(tran, transaccionCicsValor);
            }
            ps.close();
        } catch (SQLException e) {
            throw new FrwkInternalRuntimeException("Error al leer las transacciones de MAESTRA_ARQ", e);
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException ignore) {
                log.error("Error ignorado en close", ignore);
            }
        }
        // An empty table is not an error: the caller receives an empty map, and only this warning
        // points at a misconfigured datasource.
        if (listaTransacciones.isEmpty()) {
            log.warn("No se encontr\u00f3 ninguna transacci\u00f3n en MAESTRA_ARQ, verifica el datasource del servicio CICS.");
        }
        return listaTransacciones;
    }

    /**
     * Lee el contenido del error cics.
     * 
     * @param id String con la identificacion de peticion del error cics.
     * @return ErrorCicsValor con la informacion del error.
     */
    public ErrorCicsValor getErrorCics(String id) {
        PreparedStatement ps = null;
        Connection conn = null;
        // Stays null when no row matches id, and that null is what the caller receives.
        ErrorCicsValor resultado = null;
        try {
            conn = ds.getConnection();
            ps = conn.prepareStatement(SENTENCIA_SELECT_ERRORES);
            ps.setString(1, id);
            ResultSet rs = ps.executeQuery();
            // Only the first matching row is read. Columns are taken by position: 1 to 3 are
            // DES_COMM_ENT, EIBTRNID and CHA_CONT in the select list.
            if (rs.next()) {
                resultado = new ErrorCicsValor();
                resultado.setBufferEntrada(rs.getString(1));
                resultado.setEibtrnid(rs.getString(2));
                resultado.setChaCont(rs.getString(3));
            }
            ps.close();

        } catch (SQLException ex) {
            throw new FrwkInternalRuntimeException(ex);
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException ignore) {
                log.error("Error ignorado en close", ignore);
            }
        }

        return resultado;
    }

    /**
     * These labels both build the select and read results, so each must match a MAESTRA_ARQ column
     * name.
     */
    private static final String TRANSACCION = "TRANSACCION";
    private static final String TAMANIO_COMMAREA = "TAMANIO_COMMAREA";
    private static final String MODO_ENVIO_RECEP = "MODO_ENVIO_RECEP";
    private static final String IND_PROG_MIGRADO = "IND_PROG_MIGRADO";
    private static final String IND_AREA_COMUN = "IND_AREA_COMUN";
    private static final String SENTENCIA_SELECT_TRANSACCIONES = "SELECT " + TRANSACCION //
            + ", " + "PROGRAMA" //
            + ", " + TAMANIO_COMMAREA //
            + ", " + MODO_ENVIO_RECEP //
            + ", " + IND_PROG_MIGRADO //
            + ", " + IND_AREA_COMUN //
            + " FROM MAESTRA_ARQ";

    /**
     * Results are read by position, so the first three columns of this list must keep their order.
     */
    private static final String SENTENCIA_SELECT_ERRORES = "SELECT  DES_COMM_ENT, EIBTRNID, CHA_CONT, " //
            + "COD_PROGRAMA, FEC_ERROR, IND_BATCH_ONLINE, COD_RGT_ERRONE, COD_PGM_ERRONE, COD_RETORN_PGM_ERN, " //
            + "DES_PARRAF_ERN,IND_ERROR, DES_ENTIDA_ERN, COD_DSQLCA, BLOQUE_EIB, COD_OPERAC_FICHER, COD_RETORN_FICHER," +
            " COD_COMPCODE_MQ, COD_REASON_MQ,FEC_TSTAMP, DES_RGT_ERRONE, IDEN_FISICO_ORIGEN, IDEN_LOGICO_PETICION, INFO_EXTRA_PETICION, IDEN_PETICION,COMMIT_EJB " //
            + "FROM FWT_ERRORES " + "WHERE IDEN_PETICION = ?";

}
