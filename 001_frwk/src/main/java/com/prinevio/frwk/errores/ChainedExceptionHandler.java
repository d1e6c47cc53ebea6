package com.prinevio.frwk.errores;

/**
 * Interfaz para traducir una excepcion envuelta. Pensado para casos extraños en donde se 'mete' una
 * excepcion dentro de otra pero de una forma particular. En general, cuando se hace new Exception(t) 
 * no es necesario traducir la excepcion original ni crear un identificador especial, super(t) se encarga de todo.
 */
public interface ChainedExceptionHandler {

	/**
	 * Obtiene una excepcion envuelta dentro de otra. Generalmente si son un par,
	 * puede tomarse la convencion de devolver la 'externa' o
	 * la 'interna', depende de como se hubieran creado las excepciones.
	 * @param excepcion otro throwable que seguramente se pueda obtener tambien del mismo origen.
	 * @return una excepcion relacionada o null.
	 */
	Throwable getCause(Throwable excepcion);
}
