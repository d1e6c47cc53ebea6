package com.prinevio.frwk.estadisticas.impl;

/**
 * Representa una condicion que deben cumplir las operaciones para ser grabadas
 * en el log de operaciones. Por el momento se evaluará únicamente el tamaño
 * de la respuesta o el tiempo de ejecución
 */
public class CondicionLog {

	private long tamanoMaximo=0;
	private long tiempoMaximo=0;
	
	public long getTamanoMaximo() {
		return tamanoMaximo;
	}

	public void setTamanoMaximo(long tamanoMaximo) {
		this.tamanoMaximo = tamanoMaximo;
	}

	public long getTiempoMaximo() {
		return tiempoMaximo;
	}

	public void setTiempoMaximo(long tiempoMaximo) {
		this.tiempoMaximo = tiempoMaximo;
	}

	/**
	 * Called when Config.toString prints the condicionesLog map, so this format appears wherever
	 * the configuration is logged.
	 */
	public String toString() {
		return "tamañoMáximo: "+tamanoMaximo+" tiempoMáximo: "+tiempoMaximo;
	}
}
