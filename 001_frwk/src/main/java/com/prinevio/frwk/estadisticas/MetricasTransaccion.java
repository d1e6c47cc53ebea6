package com.prinevio.frwk.estadisticas;

import com.prinevio.frwk.estadisticas.impl.Constantes;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  Representa las métricas de una transacción, transacción secundaria o servicio
 */
public class MetricasTransaccion {

    // Nombres de transacciones, subtransacciones o servicios, formando el camino hasta donde se han calculado las métricas
    private List<String> nombresTransaccion;

    // Número de errores en la transacción desde el inicio
    private long numErroresAcum;

    // Número de ejecuciones de la transacción desde el inicio
    private long numEjecucionesAcum;

    // Número de errores en la transacción en el período actual
    private long numErroresPeriodo;

    // Número de ejecuciones en el período actual
    private long numEjecucionesPeriodo;

    // Tiempo mínimo de la transacción desde el inicio
    private long tiempoMinimoAcum = Long.MAX_VALUE;

    // Tiempo medio de la transacción desde el inicio
    private long tiempoMedioAcum;

    // Tiempo máximo de la transacción desde el inicio
    private long tiempoMaximoAcum;

    // Tiempo mínimo de la transacción en el período actual
    private long tiempoMinimoPeriodo = Long.MAX_VALUE;

    // Tiempo medio de la transacción en el período actual
    private long tiempoMedioPeriodo;

    // Tiempo máximo de la transacción en el período actual
    private long tiempoMaximoPeriodo;

    /**
     * Minimums start at Long.MAX_VALUE so that the first value recorded always becomes the
     * minimum.
     */
    private long tamanoMinimoPeriodo = Long.MAX_VALUE;
    private long tamanoMedioPeriodo;
    private long tamanoMaximoPeriodo;

    private long tamanoMinimoAcum = Long.MAX_VALUE;
    private long tamanoMedioAcum;
    private long tamanoMaximoAcum;


    
    /**
     * Joins the path with SEPARADOR_ESTADISTICAS, for example ["A","B","C"] gives "A--B--C". An
     * empty or null list throws NullPointerException, because the builder is never created.
     */
    public String getNombresTransaccionConcatenados() {
        StringBuilder nombreTransaccion = null;
        for (String nombre:nombresTransaccion) {
            // The builder is created on the first name, so the separator goes only between names
            // and never before the first.
            if (nombreTransaccion == null) {
                nombreTransaccion = new StringBuilder();
            } else {
                nombreTransaccion.append(Constantes.SEPARADOR_ESTADISTICAS);
            }
            nombreTransaccion.append(nombre);
        }
        return nombreTransaccion.toString();
    }

    /**
     * @return Devuelve el numeroEjecucionesAcum.
     */
    public long getNumEjecucionesAcum() {
        return numEjecucionesAcum;
    }

    /**
     * @return Devuelve el numErroresAcum.
     */
    public long getNumErroresAcum() {
        return numErroresAcum;
    }

    /**
     * @return Devuelve el tiempoMedioAcum.
     */
    public long getTiempoMedioAcum() {
        return tiempoMedioAcum;
    }

    /**
     * @param i El numeroEjecucionesAcum a establecer.
     */
    public void setNumEjecucionesAcum(long i) {
        numEjecucionesAcum = i;
    }

    /**
     * @param i El numErroresAcum a establecer.
     */
    public void setNumErroresAcum(long i) {
        numErroresAcum = i;
    }

    /**
     * @param i El tiempoMedioAcum a establecer.
     */
    public void setTiempoMedioAcum(long i) {
        tiempoMedioAcum = i;
    }


    /**
     * @return Devuelve el numeroEjecucionesPeriodo.
     */
    public long getNumEjecucionesPeriodo() {
        return numEjecucionesPeriodo;
    }

    /**
     * @return Devuelve el numErroresPeriodo.
     */
    public long getNumErroresPeriodo() {
        return numErroresPeriodo;
    }

    /**
     * @return Devuelve el tiempoMedioPeriodo.
     */
    public long getTiempoMedioPeriodo() {
        return tiempoMedioPeriodo;
    }

    /**
     * @param i El numeroEjecucionesPeriodo a establecer.
     */
    public void setNumEjecucionesPeriodo(long i) {
        numEjecucionesPeriodo = i;
    }

    /**
     * @param i El numErroresPeriodo a establecer.
     */
    public void setNumErroresPeriodo(long i) {
        numErroresPeriodo = i;
    }

    /**
     * @param i El tiempoMedioPeriodo a establecer.
     */
    public void setTiempoMedioPeriodo(long i) {
        tiempoMedioPeriodo = i;
    }

    /**
     * @return Devuelve el tiempoMaximoAcum.
     */
    public long getTiempoMaximoAcum() {
        return tiempoMaximoAcum;
    }

    /**
     * @return Devuelve el tiempoMaximoPeriodo.
     */
    public long getTiempoMaximoPeriodo() {
        return tiempoMaximoPeriodo;
    }

    /**
     * @return Devuelve el tiempoMinimoAcum.
     */
    public long getTiempoMinimoAcum() {
        return tiempoMinimoAcum;
    }

    /**
     * @return Devuelve el tiempoMinimoPeriodo.
     */
    public long getTiempoMinimoPeriodo() {
        return tiempoMinimoPeriodo;
    }

    /**
     * @param l El tiempoMaximoAcum a establecer.
     */
    public void setTiempoMaximoAcum(long l) {
        tiempoMaximoAcum = l;
    }

    /**
     * @param l El tiempoMaximoPeriodo a establecer.
     */
    public void setTiempoMaximoPeriodo(long l) {
        tiempoMaximoPeriodo = l;
    }

    /**
     * @param l El tiempoMinimoAcum a establecer.
     */
    public void setTiempoMinimoAcum(long l) {
        tiempoMinimoAcum = l;
    }

    /**
     * @param l El tiempoMinimoPeriodo a establecer.
     */
    public void setTiempoMinimoPeriodo(long l) {
        tiempoMinimoPeriodo = l;
    }


    /**
     * Serialización como Map incluyendo sólo métricas simples
     * @return Map a serializar
     */
    public Map<String, Object> toMap() {
        // Only the time and count metrics are put in the map, never the size ones. Minimum times
        // are Long.MAX_VALUE if nothing was recorded. nombresTransaccion must hold at least one
        // name before this is called.
        HashMap<String, Object> m = new HashMap<>();
         
        m.put("nombreTransaccion", getNombresTransaccionConcatenados());

        m.put("tiempoMedioAcum", new Long(tiempoMedioAcum));
        m.put("numErroresAcum", new Long(numErroresAcum));
        m.put("numEjecucionesAcum", new Long(numEjecucionesAcum));
        
        m.put("tiempoMedioPeriodo", new Long(tiempoMedioPeriodo));
        m.put("numErroresPeriodo", new Long(numErroresPeriodo));
        m.put("numEjecucionesPeriodo", new Long(numEjecucionesPeriodo));

        m.put("tiempoMinimoPeriodo", new Long(tiempoMinimoPeriodo));
        m.put("tiempoMaximoPeriodo", new Long(tiempoMaximoPeriodo));
        m.put("tiempoMinimoAcum", new Long(tiempoMinimoAcum));
        m.put("tiempoMaximoAcum", new Long(tiempoMaximoAcum));
        
        return m;
    }
    
    /**
     * @param nt Lista de nombres que definen el camino a estas estadística
     *           (transacciones y subtransacciones) o el servicio externo.
     */
    public void setNombresTransaccion(List<String> nt) {
        // The list is kept by reference, so later changes by the caller also change this path.
        nombresTransaccion = nt;
    }

    public List<String> getNombresTransaccion()  {
        return nombresTransaccion;
    }

    public long getTamanoMinimoPeriodo() {
        return tamanoMinimoPeriodo;
    }

    public void setTamanoMinimoPeriodo(long b) {
        this.tamanoMinimoPeriodo = b;
    }

    public long getTamanoMaximoPeriodo() {
        return tamanoMaximoPeriodo;
    }

    public void setTamanoMaximoPeriodo(long b) {
        this.tamanoMaximoPeriodo = b;
    }

    public long getTamanoMinimoAcum() {
        return tamanoMinimoAcum;
    }

    public void setTamanoMinimoAcum(long b) {
        this.tamanoMinimoAcum = b;
    }

    public long getTamanoMaximoAcum() {
        return tamanoMaximoAcum;
    }

    public void setTamanoMaximoAcum(long b) {
        this.tamanoMaximoAcum = b;
    }

    public long getTamanoMedioAcum() {
        return tamanoMedioAcum;
    }

    public void setTamanoMedioAcum(long b) {
        this.tamanoMedioAcum = b;
    }

    public long getTamanoMedioPeriodo() {
        return tamanoMedioPeriodo;
    }

    public void setTamanoMedioPeriodo(long b) {
        this.tamanoMedioPeriodo = b;
    }
}
