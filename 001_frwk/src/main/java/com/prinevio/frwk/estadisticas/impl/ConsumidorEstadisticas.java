/*
 * Drains the statistics queue on a dedicated thread, passing each ResultadoTransaccion to
 * EstadisticasImpl.procesarResultadoTransaccion in the order it was queued.
 */
package com.prinevio.frwk.estadisticas.impl;

import java.util.concurrent.BlockingQueue;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ConsumidorEstadisticas implements Runnable {
    private static Log log = LogFactory.getLog(ConsumidorEstadisticas.class);

    private BlockingQueue<ResultadoTransaccion> estadQueue;
    private EstadisticasImpl estadisticas;

    public ConsumidorEstadisticas(BlockingQueue<ResultadoTransaccion> estadQ, EstadisticasImpl estad){
        estadQueue = estadQ;
        estadisticas = estad;
    }

    public void run() {
        try{
            while (true){
                try {
                    // take() blocks until a result arrives.
                    estadisticas.procesarResultadoTransaccion(estadQueue.take());
                } catch (RuntimeException e) {
                    // A runtime failure is caught inside the loop, so only that result is skipped
                    // and the thread keeps going.
                    log.warn("Error procesando estadísticas en asíncrono",e);
                }
            }
        } catch (InterruptedException ex) {
            // InterruptedException from take() escapes the inner try and ends the loop and the
            // thread.
            log.info("Parando consumidor de estadisticas");
        } catch(Exception e){
            // Any other checked exception also ends the thread after this warning.
            log.warn("Error procesando estadísticas en asíncrono",e);
        }
    }
}
