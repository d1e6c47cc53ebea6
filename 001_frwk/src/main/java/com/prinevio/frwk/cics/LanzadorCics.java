package com.prinevio.frwk.cics;

import javax.resource.cci.Streamable;

/**
 * Interfaz del servicio CICS.
 * 
 */
public interface LanzadorCics {
    /**
     * Ejecuta una transaccion CICS con los Streamable de entrada y salida.
     * 
     * @param transaccion Nombre de la transaccion CICS a ejecutar
     * @param paramsArq Parámetros de la arquitectura
     * @param commareaCics Etiqueta a usar para escribir en el la commarea CICS
     * @param entrada Mensaje de entrada a la transaccion CICS
     * @param salida Mensaje de salida de la transaccion CICS
     */
    void ejecutarTransaccion(String transaccion, ParametrosArq paramsArq, byte[] commareaCics, Streamable entrada,
            Streamable salida);

    /**
     * Ejecuta una transaccion CICS con un buffer de entrada y devuelve el buffer de salida.
     * 
     * @param transaccion Nombre de la transaccion CICS a ejecutar
     * @param paramsArq Parámetros de la arquitectura
     * @param commareaCics Etiqueta a usar para escribir en el la commarea CICS
     * @param buffer Byte array con el contenido del mensaje completo a enviar a la commarea.
     * @return Byte array con el contenido del mensaje completo devuelto por la transaccion CICS
     */
    byte[] ejecutarTransaccion(String transaccion, ParametrosArq paramsArq, byte[] commareaCics, byte[] buffer);

    /**
     * Ejecuta una transaccion CICS ZC con los WorkingZC de entrada y salida.
     * 
     * @param transaccion Nombre de la transaccion CICS ZC a ejecutar
     * @param paramsArq Parámetros de la arquitectura
     * @param cabeceraAplic bloque de bytes de la transaccion CICS ZC
     * @param entrada Mensaje de entrada a la transaccion CICS ZC
     * @param salida Mensaje de salida de la transaccion CICS ZC
     */
    void ejecutarZC(String transaccion, ParametrosArq paramsArq, byte[] cabeceraAplic, WorkingZC entrada,
            WorkingZC salida);

    /**
     * Ejecuta una transaccion CICS mediante el envio de un bloque de bytes y devuelve el arreglo de bytes de salida.
     * 
     * @param transaccion nombre de la transaccion CICS
     * @param paramsArq Parámetros de la arquitectura
     * @param cabeceraAplic bloque de bytes de la transaccion CICS
     * @param megamensaje mensajes de entrada de la transaccion CICS
     * @return arreglo de bytes con la salida de la transaccion CICS
     */
    byte[][] ejecutarMegamensaje(String transaccion, ParametrosArq paramsArq, byte[] cabeceraAplic,
            byte[][] megamensaje);

    /**
     * Funcion que nos devuelve el indicador para saber si la transaccion es en modo convivencia o no.
     * 
     * @param transaccion Nombre de la transaccion CICS a ejecutar
     * @return boolean indicador;
     */
    boolean getModoConvivencia(String transaccion);

    /**
     * Funcion que nos devuelve el indicador para saber si la transaccion usa el area comun CICS para grabar los
     * parametros de la commarea arquitectura.
     * 
     * @param transaccion
     * @return indicador area comun cics o no.
     */
    boolean getIndAreaComun(String transaccion);

    /**
     * Recarga las transacciones de MAESTRA_ARQ en memoria.
     */
    void recargarTransacciones();

    /**
     * Vuelve a lanzar una transacción que ha provocado un error.
     * 
     * @param idPeticion id petición para identificar en BBDD la información del error.
     * @return Arreglo de bytes con la respuesta de la transacción.
     */
    byte[] relanzarTransaccionTablaErrores(String idPeticion);
}
