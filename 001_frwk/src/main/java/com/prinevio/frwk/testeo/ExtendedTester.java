package com.prinevio.frwk.testeo;

/**
 * A Tester that also names the resource it checks; the list methods store it under KEY_TIPO.
 */
public interface ExtendedTester extends Tester {
	/**
	 * Devuelve un identificador o informacion del Resource que pruebe
	 * Este dato se utilizará para dar información sobre el fallo que se produzca al hacer el test
	 * @return String con info sobre el fallo
	 */
	public String getResourceInfo();
}
