package com.prinevio.frwk.estadisticas;

import java.util.List;
import java.util.Map;

/**
 *  Bean que representa a una capa de estadísticas.
 */

public interface Estadisticas {
    /**
     * Devuelve la primera capa de transaccion
     */
    Transaccion getTransaccion();


    /**
     * Asigna los datos de las métricas externas recibidas en el mensaje
     */
    void setHtMetricasExternas(String servidor, String aplicacion, Map<List<String>, MetricasTransaccion> htMetricas, long timeIni, long timeFin);

    /**
     * Devuelve la tabla de métricas locales
     */
    Map<List<String>, MetricasTransaccion> getHtMetricas();

    /**
     * Devuelve el tiempo de inicio del periodo de obtención de métricas en curso
     */
    long getTiempoInicialPeriodo();

    /**
     * Devuelve el tiempo del final del período de obtención de métricas
     */
    long getTiempoFinalPeriodo();
}
