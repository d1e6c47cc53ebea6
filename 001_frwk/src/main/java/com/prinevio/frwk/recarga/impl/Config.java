package com.prinevio.frwk.recarga.impl;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Configuracion XML de la recarga de configuración
 */
@XmlRootElement
public class Config {

	/**
	 * Milliseconds, because the scheduler uses TimeUnit.MILLISECONDS. 300000 ms is 5 minutes.
	 * activo defaults to false.
	 */
	private long periodo = 300000; // Por defecto 5 minutos
	private boolean activo;

	@XmlElement
	public long getPeriodo() {
		return periodo;
	}

	public void setPeriodo(long p) {
		periodo = p;
	}

	@XmlElement
	public boolean getActivo() {
		return activo;
	}

	public void setActivo(boolean a) {
		activo = a;
	}
}
