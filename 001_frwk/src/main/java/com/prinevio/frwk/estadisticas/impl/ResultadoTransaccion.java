package com.prinevio.frwk.estadisticas.impl;

import java.util.List;

/**
 * Encapsula los datos del resultado de una operacion registrada en las estadisticas
 */
class ResultadoTransaccion {

    /**
     * Path of nombre.tipo entries from outermost to innermost operation. The reference is stored
     * as given, so in finOperacion it is the same list held in the dispatcher.
     */
    private List<String> nombresTransaccion;
    private String usuario;
    /**
     * Duration in nanoseconds when set by finOperacion. registroTiempoOperacion stores the
     * caller's value unchanged.
     */
    private long tiempo;
    /**
     * A System.nanoTime reading set by registroTiempoOperacion. finOperacion leaves it at zero.
     */
    private long instanteEjecucion;
    private boolean correcto;
    private long tamano;

    /**
     * Correcto
     * 
     * @return boolean
     */
    public boolean isCorrecto() {
	return correcto;
    }

    /**
     * setCorrecto
     * 
     * @param c
     *            boolean
     */
    public void setCorrecto(boolean c) {
	this.correcto = c;
    }

    /**
     * getTamano
     * 
     * @return long
     */
    public long getTamano() {
	return tamano;
    }

    /**
     * setTamano
     * 
     * @param nbd
     *            long
     */
    public void setTamano(long nbd) {
	this.tamano = nbd;
    }

    /**
     * getTiempo
     * 
     * @return long
     */
    public long getTiempo() {
	return tiempo;
    }

    /**
     * setTiempo
     * 
     * @param t
     *            long
     */
    public void setTiempo(long t) {
	this.tiempo = t;
    }

    /**
     * getUsuario
     * 
     * @return String
     */
    public String getUsuario() {
	return usuario;
    }

    /**
     * setUsuario
     * 
     * @param u
     *            String
     */
    public void setUsuario(String u) {
	this.usuario = u;
    }

    /**
     * getInstanteEjecucion
     * 
     * @return long momento en que se ejecuto la operacion
     */
    public long getInstanteEjecucion() {
	return instanteEjecucion;
    }

    /**
     * setInstanteEjecucion
     * 
     * momento en que se ejecuto la operacion
     */
    public void setInstanteEjecucion(long ie) {
	this.instanteEjecucion = ie;
    }

    public List<String> getNombresTransaccion() {
	return nombresTransaccion;
    }

    public void setNombresTransaccion(List<String> nt) {
	this.nombresTransaccion = nt;
    }

}
