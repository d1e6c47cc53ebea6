/*
 * Checked exception that records, besides the message and cause, the class given as its origin.
 */
package com.prinevio.frwk.errores;

/**
 * ApplicationException
 *  Mensajes de error
 */
@Deprecated
public class ApplicationException extends Exception
{
	private static final long serialVersionUID = -8604867589681233933L;

	/**
	 * Set once by every constructor; it is null if a null class is passed.
	 */
	private final Class<?> clase; 
	
	public ApplicationException(Class<?> c)
	{
		clase = c;
	}
	
	public ApplicationException(Class<?> c, String m)
	{
		super(m);
		clase = c;
	}

	public ApplicationException(Class<?> c, Throwable t)
	{
		super(t);
		clase = c;
	}

	public ApplicationException(Class<?> c, String m, Throwable t)
	{
		super(m, t);
		clase = c;
	}

	/**
	 * Same value as getCause, so it is null when no cause was given.
	 */
	public Throwable getOrigen()
	{
		return getCause();
	}

	public Class<?> getClaseOrigen()
	{
		return clase;
	}
}
