package com.prinevio.frwk.errores.impl;

import com.prinevio.frwk.errores.FrwkInternalRuntimeException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Clase encargada de la persistencia del log de errores.
 * 
 */
public class EscritorBD {

  private static Log log = LogFactory.getLog(EscritorBD.class);
  /**
   * There are eleven placeholders, and fillInsertValues must set them in this exact column order.
   */
  private static final String SQL_INSERT = "insert into frwk_log (USUARIO, TSTAM, ID_APP, "
      + "SERVIDOR, THREAD, OPERACION, CLASE, NIVEL, MENSAJE, STACKTRACE, IDPETICION) "
      + "values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

  private DataSource ds;

  private String nomAplicacion;

  private String servidor;

  private GestorErroresImpl gestorErroresImpl;
  
  /**
   * Crea un nuevo EscritorBD. Constructor por defecto.
   * 
   * @param dataSource data source.
   * @param nomAplicacion nombre de la aplicacion.
   * @param gestorErroresImpl gestor de errores.
   * @param nomServidor el nombre del servidor.
   * 
   */
  public EscritorBD(DataSource dataSource, String nomAplicacion,
      GestorErroresImpl gestorErroresImpl, String nomServidor) {
    super();
    this.ds = dataSource;
    this.nomAplicacion = nomAplicacion;
    this.gestorErroresImpl = gestorErroresImpl;
    servidor = nomServidor;
  }

  /**
   * Escribe un registro en la BD.
   * 
   * @param mensajeError mensaje de error.
   * 
   */
  public void insertRegistro(MensajeError mensajeError) {

    Connection con = null;
    PreparedStatement stmt = null;
    if (log.isDebugEnabled()) {
      log.debug("Escribiendo registro de error en BD " + mensajeError);
    }
    try {
      // A new connection is taken for each record and closed in finally, so nothing is held
      // between calls.
      con = ds.getConnection();

      stmt = con.prepareStatement(SQL_INSERT);
      fillInsertValues(stmt, mensajeError);
      stmt.executeUpdate();
      // The commit is explicit. Any SQLException from connecting to committing is rethrown
      // unchecked, with the record's toString in the message.
      con.commit();

    } catch (SQLException e) {  
      throw new FrwkInternalRuntimeException(
          "Error al insertar el resgistro de error en la tabla de errores. Registro: "+mensajeError, e);
    } finally {
      // The statement is closed before the connection. Close failures are only logged, so they do
      // not replace an exception from the try block.
      if (stmt != null) {
        try {
          stmt.close();
        } catch (SQLException ignored) {
          log.error("Error", ignored);
        }
      }

      if (con != null) {
        try {
          con.close();
        } catch (SQLException ignored) {
          log.error("Error", ignored);
        }
      }
    }
  }

  /**
   * Fill in prepared statement insert values.
   * 
   * @param stmt prepared statement.
   * @param mensajeError mensaje de error.
   * 
   * @throws SQLException if SQLException occurs.
   */
  private void fillInsertValues(final PreparedStatement stmt,
      final MensajeError mensajeError) throws SQLException {

    // USUARIO
    String usuario;
    // TSTAM
    // ID_APP
    // SERVIDOR
    // THREAD
    // Clase del error
    // NIVEL
    // MENSAJE
    // STACKTRACE
    // IDPETICION
    usuario = mensajeError.getUsuario();
    String operacion = mensajeError.getOperacion();
    String idPeticion = mensajeError.getIdPeticion();
    StringWriter stringWriter = new StringWriter();
    PrintWriter printWriter = new PrintWriter(stringWriter);

    // throwable must be set. Its full stack trace, causes included, is captured as text.
    Throwable t = mensajeError.getThrowable();
    t.printStackTrace(printWriter);
    printWriter.close();
    String stacktrace;
    stacktrace = stringWriter.toString();
    // Traces over 28000 characters keep their first 27999, so a 30000-character trace is cut to
    // 27999.
    if (stacktrace.length() > 28000) {
      stacktrace = stacktrace.substring(0, 27999);
    }
    
    // MENSAJE stays empty unless parameters are to be printed. When they are, text over 5000
    // characters keeps its first 4999.
    String mensaje="";
    
    if (mensajeError.isImprimirParametros()) {
    	mensaje = gestorErroresImpl.addStackInformation(mensajeError.getParametros(),
            "", true);	
    	if (mensaje.length() > 5000) {
          mensaje = mensaje.substring(0, 4999);
        }	
	}

    
    stmt.setString(1, usuario);
    // getTimestamp is read as milliseconds since the epoch.
    stmt.setTimestamp(2, new Timestamp(mensajeError.getTimestamp()));
    stmt.setString(3, nomAplicacion);
    stmt.setString(4, servidor);
    stmt.setString(5, mensajeError.getThreadName());
    stmt.setString(6, operacion);
    stmt.setString(7, mensajeError.getThrowable().getClass().getName());
    stmt.setString(8, mensajeError.getSeveridadDb());
    stmt.setString(9, mensaje);
    stmt.setString(10, stacktrace);
    stmt.setString(11, idPeticion);

  }

}
