package com.prinevio.frwk.incompatibilidades;

import java.util.Date;

/**
 * Verificación adicional de la aplicación de los tests: bloquea las llamadas cuyo primer parámetro es "bloqueado"
 */
public class IncompCheckerPrueba implements IncompChecker {

	/**
	 * Only blocks when the parameters are an Object[] whose first element is "bloqueado". Null or
	 * empty arrays pass. The estimated date is the epoch.
	 */
	public void checkDisponible(String tipo, String nombre, Object parametros) {
		Object[] args = (Object[]) parametros;
		if (args != null && args.length > 0 && "bloqueado".equals(args[0])) {
			throw new ServicioBloqueadoException("Bloqueado por la aplicacion", new Date(0));
		}
	}
}
