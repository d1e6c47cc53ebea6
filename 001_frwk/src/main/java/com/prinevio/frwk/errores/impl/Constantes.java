/*
 * Holds package-private constant values shared by the error manager implementation: tag names,
 * file suffixes, token counts and one-letter severity codes. The class is final and has a private
 * constructor, so it is used only through its static fields.
 */
package com.prinevio.frwk.errores.impl;

/**
 * Constantes utilizadas por el Gestor de errores.
 * 
 */
final class Constantes {

  /**
   * Private so that no instance is ever created; every member is static.
   */
  private Constantes() {
    super();
  }

  static final String GLOBAL_BUNDLE = "GLOBAL";
  static final int NUM_TOKEN_APLICACION = 3;
  static final int NUM_TOKEN_MODULO = 4;
  static final int NUM_TOKEN_FICHERO = 1;
  /**
   * Severity codes are single chars, so they are compared as char values, not as strings.
   */
  static final char WARN = 'W';
  static final char FATAL = 'F';
  static final char ERROR = 'E';
  static final String TAG_EXCEPCION = "excepcion";
  static final String TAG_ERROR = "error";
  static final String TAG_CODIGO_MENSAJE = "codigoMensaje";
  static final String TAG_LOG = "log";
  static final String TAG_SEVERIDAD = "severidad";
  static final String TAG_TIPO_ERROR = "tipoError";
  static final String TAG_HELP_ID = "helpId";
  static final String TAG_MENSAJE = "mensaje";
  static final String TAG_EVENTO = "evento";
  static final String TAG_CLASE = "clase";
  static final String TAG_RANGO = "rango";
  static final String TAG_NOMBRE = "nombre";
  static final String TAG_PREF_MENSAJE = "prefMensaje";
  static final String TAG_TRATAMIENTO = "handler";
  static final String TAG_TRATAMIENTO_CONTENEDOR = "handlerContenedor";
  static final String TAG_CONTENEDORA = "contenedora";
  static final String NOM_GLOBAL_EXCEPTION = "global";
  /**
   * Both suffixes begin with a dash and end in .xml; neither one includes a base name.
   */
  static final String SUFIJO_ERROR = "-errors.xml";
  static final String SUFIJO_EXCEPCION = "-exceptions.xml";
  static final String VALOR_DEFECTO = "valorDefecto";
  static final String TAG_DEF_ERRORES = "errores";
  static final String TAG_DEF_EXCEPCIONES = "excepciones";
  static final String TAG_CODE = "code";
  static final String TAG_MAIL = "mail";
  static final String TAG_PARA = "para";
  static final String TAG_DB = "db";
  static final String TAG_PRINT_PARAMETERS = "imprimirParametros";
  
}
