/*
 * Runs on its own thread and takes queued MensajeError objects one at a time, handing each to
 * GestorErroresImpl.procesarMensaje so errors are recorded asynchronously.
 */
package com.prinevio.frwk.errores.impl;

import java.util.concurrent.BlockingQueue;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Hilo encargado de procesar los mensajes dejados en la cola asíncrona de la
 * clase GestorErroresImpl.
 */
public class Procesador implements Runnable{
    private static Log log = LogFactory.getLog(Procesador.class);

    private BlockingQueue <MensajeError> queue;
    private GestorErroresImpl gestorErroresImpl;

    public Procesador (BlockingQueue <MensajeError> q, GestorErroresImpl gestorErroresImpl){
        queue = q;
        this.gestorErroresImpl = gestorErroresImpl;
    }

    public void run(){
        while (true){
            try{
                // take() blocks while the queue is empty, so the thread waits without polling.
                MensajeError ma = queue.take();
                if (log.isDebugEnabled()) log.debug("Procesando mensaje asincrono...");
                gestorErroresImpl.procesarMensaje(ma);
            } catch (InterruptedException e){
                // Interruption is the only way out of the loop; returning ends the thread.
                log.info("Parando Procesador de gestion de errores");
                return;
            } catch (Exception e){
                // Any other failure is only logged, so that message is dropped and the loop goes
                // on with the next one.
                log.warn("No se pudo escribir un registro de errores en asíncrono", e);
            }
        }
    }
}
