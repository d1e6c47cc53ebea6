package com.prinevio.frwk.recarga.impl;

import org.springframework.context.ApplicationEvent;

/**
 * Evento a ser notificado para reconstruir componentes que utilicen configuración basada en propiedades
 *  
 */
public class RecargaConfiguracionEvent extends ApplicationEvent {

	/**
	 * Constructor.
	 * @param source componente origen que dispara el evento
	 */
	public RecargaConfiguracionEvent(Object source) {
		// When Cargador publishes it, the source is that Cargador task.
		super(source);
	}
}
