/*
 * Writes an AuditRegistroValor to the database in one transaction. It assigns the record a code,
 * inserts the record row, then inserts one field row per entry in campos. It commits only if every
 * insert succeeded and otherwise rolls back. Each call takes its own connection from the
 * DataSource given at construction and closes it before returning. SQL errors surface as
 * FrwkInternalRuntimeException.
 */
package com.prinevio.frwk.auditoria.impl.db;

import com.prinevio.frwk.errores.FrwkInternalRuntimeException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EscritorBD {

	private static Log log = LogFactory.getLog(EscritorBD.class);

	private static final String SENTENCIA_INSERT_REGISTRO = "INSERT INTO FRWK_AUDIT_REG "
			+ "(COD_REGISTRO, FEC_HORA, COD_USUARIO, COD_SERVICIO, ID_PETICION, VAL_TIEMPO, VAL_EXCEPCION, ID_APP) "
			+ "VALUES (?,?,?,?,?,?,?,?)";

	private static final String SENTENCIA_INSERT_CAMPO = "INSERT INTO FRWK_AUDIT_CAMPO "
			+ "(COD_REGISTRO, NOM_CAMPO, VAL_CAMPO, FEC_HORA) VALUES " + "(?,?,?,?)";

	private DataSource ds;

	public EscritorBD(DataSource ds) {
		this.ds = ds;
	}

	public void insertRegistro(AuditRegistroValor auditRegistroValor) {
		PreparedStatement ps = null;
		Connection conn = null;
		boolean insertado = false;
		try {
			conn = ds.getConnection();
			// Auto-commit is off so the record row and its field rows commit or roll back together
			// in the finally block.
			conn.setAutoCommit(false);

			// The code is System.nanoTime() in hex, so 1000 ns gives "3e8". It is written back
			// into the record so the field rows can reuse it.
			auditRegistroValor.setCodRegistro(Long.toHexString(System.nanoTime()));
			if (log.isDebugEnabled()) {
				log.debug("Insertando registro " + auditRegistroValor.getCodRegistro() + " de servicio " + auditRegistroValor.getCodServicio());
			}

			ps = conn.prepareStatement(SENTENCIA_INSERT_REGISTRO);
			ps.setString(1, auditRegistroValor.getCodRegistro());
			ps.setTimestamp(2, new Timestamp(auditRegistroValor.getFecHora().getTime()));
			ps.setString(3, auditRegistroValor.getCodUsuario());
			ps.setString(4, auditRegistroValor.getCodServicio());
			ps.setString(5, auditRegistroValor.getIdPeticion());
			ps.setLong(6, auditRegistroValor.getTiempo());
			ps.setString(7, auditRegistroValor.getExcepcion());
			ps.setString(8, auditRegistroValor.getNomAplicacion());

			ps.executeUpdate();
			ps.close();

			if (auditRegistroValor.getCampos() != null) {
				for (int i = 0; i < auditRegistroValor.getCampos().size(); i++) {
					// A statement is prepared and closed for each field. Every field row carries
					// the parent's code and fecHora, not the field's own codRegistro.
					ps = conn.prepareStatement(SENTENCIA_INSERT_CAMPO);

					AuditCampoValor auditCampoValor = auditRegistroValor.getCampos().get(i);
					ps.setString(1, auditRegistroValor.getCodRegistro());
					ps.setString(2, auditCampoValor.getNomCampo());
					ps.setString(3, auditCampoValor.getValCampo());
					ps.setTimestamp(4, new Timestamp(auditRegistroValor.getFecHora().getTime()));

					ps.executeUpdate();
					ps.close();
				}
			}
			// Set only after every insert has returned. Any exception before this point leaves it
			// false and triggers the rollback.
			insertado = true;

		} catch (SQLException e) {
			throw new FrwkInternalRuntimeException("Error al insertar datos de auditoría", e);
		} finally {
			try {
				if (conn != null) {
					if (insertado) {
						conn.commit();
					} else {
						conn.rollback();
					}
				}
			} catch (SQLException e) {
				// This is thrown from finally, so it replaces any exception already propagating
				// from the catch above.
				throw new FrwkInternalRuntimeException("Error en commit al insertar datos de auditoría", e);
			} finally {
				try {
					// ps may already be closed at this point. Closing an already closed JDBC
					// Statement has no effect.
					if (ps != null) {
						ps.close();
					}
					if (conn != null) {
						conn.close();
					}
				} catch (SQLException e) {
					// Close failures are only logged, so they never change the outcome of the
					// insert.
					log.error("Error en close", e);
				}
			}
		}
	}

}
