package com.prinevio.frwk.instrumentacion;

/**
 * Interfaz a implementar por los beans que quieran ser gestionados por el Framework.
 * 
 */
public interface Gestionable {

    /**
     * Obtiene el valor de la configuración temporal.
     * 
     * @return Devuelve el valor de la configuración temporal.
     */

    public String getConfiguracionTemporal();

    /**
     * Establece un nuevo valor de la configuración temporal.
     * 
     * @param configuracion El nuevo valor de la configuración.
     */
    public void setConfiguracionTemporal(String configuracion);

    /**
     * Obtiene el valor de la configuración persistente.
     * 
     * @return Devuelve el valor de la configuración persistente.
     */
    public java.lang.String getConfiguracionPersistente();

    /**
     * Establece un nuevo valor de la configuración persistente.
     * 
     * @param configuracion El nuevo valor de la configuración.
     */
    public void setConfiguracionPersistente(String configuracion);

    /**
     * Se invoca al invocar a operación gestionable refrescar configuración.
     */
    public void refrescarConfiguracion();

}
