/*
 * Timer task that asks EstadisticasImpl to send the collected metrics to MQ each time the Timer
 * fires.
 */
package com.prinevio.frwk.estadisticas.impl;

import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Tarea que envia las metricas de estadisticas a MQ
 */
public class TareaEnvioMq extends TimerTask {

    private static Log logger = LogFactory.getLog(TareaEnvioMq.class);
    private EstadisticasImpl estadisticas;

    public TareaEnvioMq(EstadisticasImpl e) {
	this.estadisticas = e;
    }

    @Override
    public void run() {
	// Exceptions are logged, not thrown, because an exception escaping run would end the Timer's
	// thread and cancel later sends.
	try {
	    estadisticas.enviarMetricasAMQ();
	} catch (Exception e) {
	    logger.error("Error a enviar estadisticas a MQ", e);
	}
    }
}
