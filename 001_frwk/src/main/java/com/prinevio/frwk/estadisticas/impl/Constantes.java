/*
 * Holds the constants for statistics messages: XML tag pieces and attribute names for each metric,
 * a queue limit, and the separator that MetricasTransaccion.getNombresTransaccionConcatenados puts
 * between path names, so ["A","B"] becomes "A--B". The XML constants are package-private and can
 * be used only from this package.
 */
package com.prinevio.frwk.estadisticas.impl;

/**
 * Proporciona las constantes necesarias para las estadísticas con mensajes XML
 */
public final class Constantes {

    // n registros en la cola antes de parar estadísticas
    public static final int MAXREGQUEUE = 512;
    
    /**
     * The private constructor stops instances; the class is final and has only static members.
     */
    private Constantes() {
    }

    /**
     * XML_C_TAG closes an opening tag that was started elsewhere, while application and server
     * names have full opening and closing element pairs.
     */
    static final String XML_C_TAG = ">";
    static final String APP_NAME_I_TAG = "<app_name>";
    static final String APP_NAME_C_TAG = "</app_name>";
    static final String SRV_NAME_I_TAG = "<srv_name>";
    static final String SRV_NAME_C_TAG = "</srv_name>";

    /**
     * Unlike the tag pairs above, these element names have no angle brackets, so whoever writes
     * the XML must add them.
     */
    static final String TRANSS_TAG = "transacciones";
    static final String TRANS_TAG = "transaccion";

    /**
     * Attribute names are all lowercase and come in acum/periodo pairs, one pair for each time,
     * count and size metric in MetricasTransaccion.
     */
    static final String TRANS_NAME_ATRIB = "nombre";
    static final String TIEMPO_MEDIO_ACUM_ATRIB = "tiempomedioacum";
    static final String TIEMPO_MIN_ACUM_ATRIB = "tiempominimoacum";
    static final String TIEMPO_MAX_ACUM_ATRIB = "tiempomaximoacum";
    static final String TIEMPO_MEDIO_PER_ATRIB = "tiempomedioperiodo";
    static final String TIEMPO_MIN_PER_ATRIB = "tiempominimoperiodo";
    static final String TIEMPO_MAX_PER_ATRIB = "tiempomaximoperiodo";
    static final String NUM_EJEC_ACUM_ATRIB = "numeroejecucionesacum";
    static final String NUM_EJEC_PER_ATRIB = "numeroejecucionesperiodo";
    static final String NUM_ERRORES_ACUM_ATRIB = "numeroerroresacum";
    static final String NUM_ERRORES_PER_ATRIB = "numeroerroresperiodo";
    static final String NOM_APLI_ATRIB = "aplicacion";
    static final String NOM_SERVIDOR_ATRIB = "servidor";
    static final String TIEMPO_INICIAL_PERIODO_ATRIB = "inicioperiodo";
    static final String TIEMPO_FINAL_PERIODO_ATRIB = "finperiodo";
    static final String TIMEZONE = "timezone";
    /**
     * SIN_USUARIO is text written as a value, not an attribute name.
     */
    static final String SIN_USUARIO = "No asignado";
    static final String TAMANO_MEDIO_ACUM_ATRIB = "tamanomedioacum";
    static final String TAMANO_MIN_ACUM_ATRIB = "tamanominimoacum";
    static final String TAMANO_MAX_ACUM_ATRIB = "tamanomaximoacum";
    static final String TAMANO_MEDIO_PER_ATRIB = "tamanomedioperiodo";
    static final String TAMANO_MIN_PER_ATRIB = "tamanominimoperiodo";
    static final String TAMANO_MAX_PER_ATRIB = "tamanomaximoperiodo";
    
    // Separador entre partes de las estadisticas enviadas (ruta apilamientos)
    public static final String SEPARADOR_ESTADISTICAS = "--";

}
