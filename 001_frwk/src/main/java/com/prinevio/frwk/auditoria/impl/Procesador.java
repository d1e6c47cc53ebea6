/*
 * Consumer loop that takes audit messages from a shared BlockingQueue, waiting while it is empty,
 * and processes each through AuditoriaImpl.procesarMensaje on the running thread. Interruption
 * while waiting ends the loop.
 */
package com.prinevio.frwk.auditoria.impl;

import java.util.concurrent.BlockingQueue;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class Procesador implements Runnable {

	private static Log log = LogFactory.getLog(Procesador.class);

	private BlockingQueue<MensajeAuditoria> queue;
	private AuditoriaImpl auditoriaImpl;

	public Procesador(BlockingQueue<MensajeAuditoria> queue,
			AuditoriaImpl auditoriaImpl) {
		super();
		this.queue = queue;
		this.auditoriaImpl = auditoriaImpl;
	}

	@Override
	public void run() {
		while (true) {
			try {
				MensajeAuditoria ma = queue.take();
				if (log.isDebugEnabled()) {
					log.debug("Procesando mensaje asincrono...");
				}
				auditoriaImpl.procesarMensaje(ma);
			} catch (InterruptedException e) {
				log.info("Parando Procesador de auditor\u00eda");
				break;
			} catch (Exception e) {
				log.warn("No se pudo escribir un registro de auditor\u00eda en as\u00edncrono: "
						+ e.getMessage());
			}
		}
	}

}
