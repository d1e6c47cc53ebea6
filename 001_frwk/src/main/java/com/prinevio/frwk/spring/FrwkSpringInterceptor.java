package com.prinevio.frwk.spring;

import com.prinevio.frwk.dispatcher.DispatcherCapa;
import com.prinevio.frwk.dispatcher.FrwkDispatcher;

import java.util.Collection;

import javax.jms.Message;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.aspectj.lang.ProceedingJoinPoint;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Este Aspect para comunicar Spring con el dispatcher
 * 
 * <p>
 * En la configuracion
 * </p>
 * 
 * <xmp>
 * <xml>
 * <bean id="frwkLogging" class="com.prinevio.frwk.spring.FrwkSpringInterceptor"> </bean>
 * <aop:config>
 * <aop:aspect ref="frwkLogging">
 * <aop:pointcut id="interceptorPos" expression="execution(* com.prinevio.frwk.testeo.Testeo.registrarBeans(..))" />
 * <aop:around method="procesar" pointcut-ref="interceptorPos" />
 * </aop:aspect>
 * </aop:config>
 * </xml>
 * </xmp>
 * 
 * 
 *
 */
public class FrwkSpringInterceptor {

	private String tipo;

	private Log log;

	/** Plugin del Dispatcher del Framework. */
	@Autowired
	private FrwkDispatcher dispatcher;

	/**
	 * Constructor por defecto.
	 */
	public FrwkSpringInterceptor() {
		this.tipo = "SPRING";
		this.log = LogFactory.getLog(FrwkSpringInterceptor.class);
	}

	/**
	 * Every intercepted call opens a dispatcher layer with preProcess. It is always closed with
	 * fin, whether proceed returns or throws.
	 */
	public Object procesar(ProceedingJoinPoint pjp) throws Throwable {

		if (this.log.isDebugEnabled()) this.log.debug("Interceptado Bean: " + pjp.getTarget().getClass().getName() + ":" + pjp.getSignature().getName());

		String idPeticion = null;
		// The JMS message id is the request id only when the first argument is a Message.
		// Otherwise preProcess receives null.
		if (pjp.getArgs().length > 0 && pjp.getArgs()[0] instanceof Message) {
			Message m = (Message) pjp.getArgs()[0];
			idPeticion = m.getJMSMessageID();
		}
		DispatcherCapa d = dispatcher.getDispatcherCapa();

		Object result = null;
		try {
			d.preProcess(null, pjp.getTarget().getClass().getName() + ":" + pjp.getSignature().getName(), pjp.getArgs(), tipo, idPeticion);
			result = pjp.proceed();
			// Size passed to postProcess: 0 for null, the element count for a Collection, 1 for
			// anything else. For example, a List of 3 gives 3 and an array gives 1.
			long tamano = 0L;
			if (result == null) {
				tamano = 0L;
			} else if (result instanceof Collection) {
				tamano = ((Collection<?>) result).size();
			} else {
				tamano = 1L;
			}
			d.postProcess(result, null, tamano);

		} catch (Throwable t) {
			// Also reached when postProcess in the try block throws, so postProcess then runs
			// again with that error. If getDispatcherCapa returned null, the NullPointerException
			// is rethrown without postProcess or fin.
			if (d != null) d.postProcess(null, t, 0L);
			throw t;
		} finally {
			if (d != null) d.fin();
		}
		if (this.log.isDebugEnabled()) this.log.debug("Fin de: " + pjp.getTarget().getClass().getName() + ":" + pjp.getSignature().getName());

		return result;
	}

	public String getTipo() {
		return this.tipo;
	}

	public void setTipo(String nuevoTipo) {
		this.tipo = nuevoTipo;
	}

	/**
	 * Metodo para setear el plugin del dispatcher del fw.
	 * 
	 * @param frwkDispatcher
	 *            the Dispatcher to set
	 */
	public void setDispatcher(FrwkDispatcher frwkDispatcher) {
		this.dispatcher = frwkDispatcher;
	}

}
