package com.prinevio.frwk.instrumentacion.impl;

/**
 * Clase que representa la información recibida por la instrumentación.
 */
public class Mensaje {

    /**
     * Holds the four attributes of the root element plus the payload. A missing attribute arrives
     * as an empty string, not null. The same instance carries the request and then, with its data
     * replaced, the reply.
     */
    private String aplicacion;

    private String version;

    private String servicio;

    private String metodo;

    /**
     * Holds XMLEncoder text in both directions: the encoded argument on receipt and the encoded
     * result in the reply.
     */
    private String datosServcio;

    /**
     * @return the aplicacion
     */
    public String getAplicacion() {
        return aplicacion;
    }

    /**
     * @param nuevaAplicacion
     *            the aplicacion to set
     */
    public void setAplicacion(final String nuevaAplicacion) {
        this.aplicacion = nuevaAplicacion;
    }

    /**
     * @return the version
     */
    public String getVersion() {
        return version;
    }

    /**
     * @param nuevaVersion
     *            the version to set
     */
    public void setVersion(final String nuevaVersion) {
        this.version = nuevaVersion;
    }

    /**
     * @return the datosServcio
     */
    public String getDatosServcio() {
        return datosServcio;
    }

    /**
     * @param nuevosDatos
     *            the datosServcio to set
     */
    public void setDatosServcio(final String nuevosDatos) {
        this.datosServcio = nuevosDatos;
    }

    /**
     * @return the servicio
     */
    public String getServicio() {
        return servicio;
    }

    /**
     * @param nuevoServicio
     *            the servicio to set
     */
    public void setServicio(final String nuevoServicio) {
        this.servicio = nuevoServicio;
    }

    /**
     * @return the metodo
     */
    public String getMetodo() {
        return metodo;
    }

    /**
     * @param nuevoMetodo
     *            the metodo to set
     */
    public void setMetodo(final String nuevoMetodo) {
        this.metodo = nuevoMetodo;
    }

}
