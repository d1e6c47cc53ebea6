package com.prinevio.frwk.errores;

/**
 * Interfaz para traducir un error, suele implementarse a nivel de capa, generalmente
 * se utiliza el gestor de errores. Todas las excepciones que el sistema utilice 
 * devolveran un error traducido (en el elemento de errores de la respuesta)
 * 
 * Implementarlo con prudencia. Una respuesta particularizada para cada excepcion es dificil
 * de gestionar (y se carga el DRY o el normalizado para las excepciones). Para las mas habituales ya esta el FRWK_XXXXX
  */
public interface ExceptionHandler {
	/**
	 * Obtiene el mensaje de la excepcion original. Obligatoriamente debe traducirse y acabar devolviendo uno 
	 * llamando al handler de vuelta o devolviendo el final. Para devolver el mensaje 'crudo' de la excepcion original 
	 * hay que llamar directamente a throwable.getMessage()
 	 * @param excepcion excepcion de la que se debe obtener la cadena asociada
	 * @return una cadena explicando el mensaje de error.
	 */
	String getErrorCode(Throwable excepcion);
}
