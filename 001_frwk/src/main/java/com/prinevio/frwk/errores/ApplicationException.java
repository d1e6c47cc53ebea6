package com.prinevio.frwk.errores;

/**
 * ApplicationException
 *  Mensajes de error
 */
@Deprecated
public class ApplicationException extends Exception
{
	private static final long serialVersionUID = -8604867589681233933L;

	private final Class<?> clase = ApplicationException.class; 
	
	public ApplicationException(Class<?> c)
	{

	}
	
	public ApplicationException(Class<?> c, String m)
	{
		super(m);
	}

	public ApplicationException(Class<?> c, Throwable t)
	{
		super(t);
	}

	public ApplicationException(Class<?> c, String m, Throwable t)
	{
		super(m, t);
	}

	public Throwable getOrigen()
	{
		return getCause();
	}

	public Class<?> getClaseOrigen()
	{
		return clase;
	}
}
