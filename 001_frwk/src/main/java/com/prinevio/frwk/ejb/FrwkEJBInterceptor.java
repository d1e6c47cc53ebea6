/*
 * Wraps each intercepted EJB business call in the framework layer dispatcher. It takes the
 * caller's principal from the EJB context and calls preProcess with the user, a target:method key,
 * the arguments, the EJB suffix and, when the first argument is a JMS message, that message's ID.
 * It then runs the call and reports the result, with a size count, to postProcess. The dispatcher
 * service is fetched once per interceptor instance and cached in a field, and fin is called in a
 * finally block whenever a layer dispatcher was obtained.
 */
package com.prinevio.frwk.ejb;

import com.prinevio.frwk.dispatcher.DispatcherCapa;
import com.prinevio.frwk.dispatcher.FrwkDispatcher;
import com.prinevio.frwk.servicefactory.ServiceFactory;

import java.util.Collection;

import javax.ejb.EJBContext;
import javax.interceptor.AroundInvoke;
import javax.interceptor.InvocationContext;
import javax.jms.Message;
import javax.naming.InitialContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Interceptor que se encarga de la comunicacion entre el Interceptor de entrada en la capa EJB y la Capa de Servicio
 */

public class FrwkEJBInterceptor {

	public final static String SUFIJO = "EJB";
	
	private Log log = LogFactory.getLog(FrwkEJBInterceptor.class);
	
	private FrwkDispatcher df;
	
	// ---------------------------------------------------------------------------
	// Metodos
	//
	
	
	
	/**
	 * Punto de acceso
	 * 
	 * @throws Exception
	 */
	@AroundInvoke
	public Object procesar(InvocationContext invCtx) throws Exception {
		if (log.isDebugEnabled()) {
			log.debug("Interceptado EJB: " + invCtx.getTarget().getClass().getName()+":"+invCtx.getMethod().getName());
		}
		// Extraemos el ejbContext y el parametro
		String idPeticion= null;
		// A JMS message as the first argument supplies its message ID as the request id; any other
		// call passes null.
		if ( invCtx.getParameters().length > 0 && invCtx.getParameters()[0] instanceof Message)
		{
    		Message m= (Message)invCtx.getParameters()[0];
    		idPeticion = m.getJMSMessageID();
		}

		InitialContext ic = new InitialContext();
		// The EJB context is looked up through JNDI on every call, before the try block, so a
		// lookup failure propagates without any postProcess or fin call.
		EJBContext ctx = (EJBContext) ic.lookup("java:comp/EJBContext");

		// Lazy cache of the dispatcher service; the first call through this instance fills it.
		if (df == null) {
			df = 	ServiceFactory.getServicio(FrwkDispatcher.class);
		}
		DispatcherCapa d= df.getDispatcherCapa();

		Object result= null;
		try
		{
			//Recuperamos el usuario
			String usuario = ctx.getCallerPrincipal().getName();

			// The operation key is the target's fully qualified class name, a colon and the method
			// name, for example com.x.Svc:buscar.
			d.preProcess(usuario, invCtx.getTarget().getClass().getName() + ":" + invCtx.getMethod().getName(), invCtx.getParameters(), SUFIJO, idPeticion);
			result = invCtx.proceed();
			
			// Size reported to postProcess: 0 for a null result, the element count for a
			// Collection (a list of 3 gives 3), and 1 for any other object.
			long tamano = 0; 
			if (result == null) {
				tamano=0;
			}
			else if (result instanceof Collection)		
			{
				tamano = ((Collection<?>)result).size();
			}	
			else {
				tamano =1;
			}
			
			d.postProcess(result,null, tamano);
			
		} catch(Throwable t)
		{
			
			if (d != null) {
				// On failure postProcess receives the throwable instead of a result, with a size
				// of 0.
				d.postProcess(null,t, 0);
			}
			
			// Exceptions are rethrown unchanged; Errors and other non-Exception throwables are
			// wrapped in a new Exception to fit the throws clause.
			if ( t instanceof Exception) 
				throw (Exception)t;
			else 
				throw new Exception(t);
		}
		finally
		{
			if (d != null)
			{
				d.fin(); // Liberamos los recursos del interceptor
			}
		}

		if (log.isDebugEnabled()) {
			log.debug("Fin de: " + invCtx.getTarget().getClass().getName()+":"+invCtx.getMethod().getName());
		}
		return result;
	}

}
