/*
 * Periodic task, scheduled by RecargaImpl, that reloads configuration while reload is active. It
 * refreshes the configuration service first, then every Gestionable bean in the Spring context
 * that is a GestorErrores, Estadisticas, Logging or Entorno, and then publishes a
 * RecargaConfiguracionEvent so listeners can rebuild from the new properties. A failure in one
 * refresh is logged and does not stop the others.
 */
package com.prinevio.frwk.recarga.impl;

import com.prinevio.frwk.entorno.Entorno;
import com.prinevio.frwk.errores.GestorErrores;
import com.prinevio.frwk.estadisticas.Estadisticas;
import com.prinevio.frwk.instrumentacion.Gestionable;
import com.prinevio.frwk.logging.Logging;
import com.prinevio.frwk.servicefactory.ServiceFactory;

import java.util.Date;
import java.util.Map;
import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationContext;

/**
 * Recarga periódica de configuración
 * 
 *
 */
public class Cargador extends TimerTask {
	
	private static Log log = LogFactory.getLog(Cargador.class);

	private RecargaImpl recargaImpl;

	public Cargador(RecargaImpl r) {
		recargaImpl = r;
	}

	@Override
	public void run() {
		try {
			if(log.isDebugEnabled())
				log.debug("Recargando configuración de los servicios del Framework");

			// The flag is read again on every run because RecargaImpl can replace its Config at
			// any time.
			if(recargaImpl.getConfig().getActivo()) {
				if(recargaImpl.getConfImpl()!=null) {
					try {
						// Recargamos las propiedades
						recargaImpl.getConfImpl().refrescarConfiguracion();
					} catch (Exception e) {
						log.warn("No se pudo recargar el servicio de configuración",e);
					}
				}
				
				ApplicationContext ctx = ServiceFactory.getApplicationContext();
				// Beans are looked up anew on each run, so the set of refreshed services follows
				// the current context.
				Map<String, Gestionable> gestiList = ctx.getBeansOfType(Gestionable.class);
	
				for(Map.Entry<String, Gestionable> e : gestiList.entrySet()) {
					Gestionable gest = e.getValue();
	
					try {
						if (gest instanceof GestorErrores ||
							gest instanceof Estadisticas ||
							gest instanceof Logging ||
							gest instanceof Entorno)
							gest.refrescarConfiguracion();
					} catch (Exception ex) {
						log.error("No se pudo recargar la configuración del servicio "+gest.getClass().getName(),ex);
					}
				}
				// The event is published even if some refreshes failed.
				recargaImpl.getPublisher().publishEvent(new RecargaConfiguracionEvent(this));
			} else {
				if(log.isDebugEnabled())
					log.debug("Recarga de configuración inactiva");
			}

			if(log.isDebugEnabled())
				log.debug("Recarga finalizada, siguiente recarga a las "+new Date(System.currentTimeMillis()+recargaImpl.getConfig().getPeriodo()));
		} catch (Exception ex) {
			log.error("Error en proceso de recarga", ex);
		}
	}
}
