/*
 * EJBException subtype for system errors that also records an origin class, which stays
 * SystemException itself unless a deprecated constructor sets it.
 */
package com.prinevio.frwk.errores;

import javax.ejb.EJBException;

/**
 * SystemException
 * Mensajes de error del sistema
 *
 */
public class SystemException extends EJBException
{
	private static final long serialVersionUID = -6011309236844626011L;

	/**
	 * Default origin, replaced only by the deprecated constructors.
	 */
	private Class<?> clase = SystemException.class;
	
	public SystemException()
	{

	}
	
    public SystemException(String message, Exception cause) {
        super(message, cause);
    }

    public SystemException(Exception cause) {
        super(cause);
    }
    
    public SystemException(String mensaje) {
    	super (mensaje);
    }
    

	@Deprecated
	public SystemException(Class<?> c, String m)
	{
		super(m);
		clase = c;
	}

	@Deprecated
	public SystemException(Class<?> c, Throwable t)
	{
		// EJBException takes only an Exception cause, so t is wrapped in a new Exception; the
		// stored cause is that wrapper, with t as the wrapper's cause.
		super(new Exception(t)); 
		clase = c;
	}

	@Deprecated
	public SystemException(Class<?> c, String m, Throwable t)
	{
		super(m,new Exception(t));
		clase = c;
	}

	@Deprecated
	public Class<?> getClaseOrigen()
	{
		return clase;
	}
}
