package com.prinevio.frwk.errores.handlers.chained;

import com.prinevio.frwk.errores.ChainedExceptionHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Clase que obtiene la causa de un error del sistema que se produce 
 * en una excepción java.rmi.RemoteException.
 * 
 */
public class RemoteExceptionHandler implements ChainedExceptionHandler {

	/**
	 * Logger
	 */
	private static Log log = LogFactory
			.getLog(RemoteExceptionHandler.class);

	/**
	 * Proporciona la causa de error del sistema que se produce en una
	 * excepción <code>java.rmi.RemoteException</code><br>
	 * <br>
	 * Detalles del comportamiento: <br>
	 * <li>La escepción <code>excepcion</code> es convertida en una
	 * <code>java.rmi.RemoteException</code><br>
	 * <li>Se devuelve el vínculo correspondiente.<br>
	 * 
	 * @param excepcion
	 *            Excepción a tratar. Debe ser (subtipo de)
	 *            <code>java.rmi.RemoteException</code>.
	 * @return Excepción que contiene la causa del error
	 * 
	 */
	public Throwable getCause(Throwable excepcion) {

        Throwable resultado = null;
        Method metodo = null;
        Class<?>[] parametros = new Class[] {};

        // Wrong types are logged and yield null.
        if (!(excepcion instanceof RemoteException)) {
            log.warn("Se ha recibido una excepción de tipo inesperado: " + excepcion.getClass().getName()
            		+ " con java.rmi.RemoteException");
            return null;
        }

        RemoteException remoteException = (RemoteException) excepcion;

        //Se obtiene la causa invocando getCause por reflexión.
        try {
			// getMethod looks up a public no-argument getCause on the runtime class of the
			// exception.
			metodo = remoteException.getClass().getMethod("getCause", parametros);
			resultado = (Throwable) metodo.invoke(remoteException);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

        return resultado;
	}

}
