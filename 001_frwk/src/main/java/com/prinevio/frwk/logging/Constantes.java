package com.prinevio.frwk.logging;

/**
 * Constantes del mecanismo de logging
 * 
 */
final class Constantes {
	
	/**
	 * Posicion relativa de la aplicacion/modulo en el nombre de la clase
	 */
		
	public static final int APLICACION = 3;
	
	/**
	 * Positions count from 1 over dot-separated segments: APLICACION is the third, MODULO the
	 * fourth.
	 */
	public static final int MODULO = 4;
		
	public static final String SEPARADOR_TOKEN = ".";
	
	public static final String CSV_SEPARADOR_DEFECTO = ",";
		
	/**
	 * El constructor es privado para evitar la creacion de instancias de la clase
	 */
	private Constantes() {
		
	}
}
