/*
 * Builds JDK dynamic proxies over a service object and sends each interface call through a
 * per-call DispatcherCapa taken from the dispatcher. The order is fixed: preProcess runs before
 * the call, then postProcess runs with the result and its size or with the unwrapped exception,
 * and fin always runs last. Each handler copies the dispatcher reference when its proxy is built,
 * so setDispatcher on this class affects only proxies made afterwards.
 */
package com.prinevio.frwk.proxy.impl;

import com.prinevio.frwk.dispatcher.DispatcherCapa;
import com.prinevio.frwk.dispatcher.FrwkDispatcher;
import com.prinevio.frwk.proxy.FrwkProxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementacion del patron proxy
 */
public class FrwkProxyImpl implements FrwkProxy {

	protected FrwkDispatcher dispatcher;

	public FrwkDispatcher getDispatcher() {
		return dispatcher;
	}

	public void setDispatcher(FrwkDispatcher d) {
		dispatcher = d;
	}

	@SuppressWarnings({ "unchecked" })
	public <T> T wrapService(Class<T> interfaz, Object serv, String tipo) {

		// The proxy implements only the given interface and is defined in this class's loader; the
		// target and the tipo label are fixed in the handler.
		return (T) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { interfaz }, new FrwkInvocationHandler(interfaz, serv, tipo, dispatcher));
	}

	public static class FrwkInvocationHandler implements InvocationHandler {

		private Log log = LogFactory.getLog(FrwkProxyImpl.class);
		private FrwkDispatcher dispatcher;
		private Class<?> interfaz;
		private Object target;
		private String tipo;

		public FrwkInvocationHandler(Class<?> interfaz, Object target, String tipo, FrwkDispatcher dispatcher) {
			this.target = target;
			this.interfaz = interfaz;
			this.tipo = tipo;
			this.dispatcher = dispatcher;
		}

		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

			// Object methods skip the dispatcher. equals compares identity, so a proxy is equal
			// only to itself, while hashCode and toString go straight to the target.
			if (method.getDeclaringClass() == Object.class) {
				return "equals".equals(method.getName()) ? proxy == args[0] : method.invoke(target, args);
			}

			if (log.isDebugEnabled()) {
				log.debug("Interceptado Bean: " + target.getClass().getName() + ":" + method.getName());
			}

			String idPeticion = null;
			DispatcherCapa d = dispatcher.getDispatcherCapa();
			Object result = null;

			try {

				// The operation key joins the interface name and method name, such as
				// "com.x.Servicio:buscar".
				d.preProcess(null, interfaz.getName() + ":" + method.getName(), args, tipo, idPeticion);

				result = method.invoke(target, args);

				long tamano = 0;

				// The size passed to postProcess is 0 for null, the element count for a Collection
				// (a three-element list gives 3), and 1 for any other object.
				if (result == null)
					tamano = 0;
				else if (result instanceof Collection<?>)
					tamano = ((Collection<?>) result).size();
				else
					tamano = 1;

				d.postProcess(result, null, tamano);
			} catch (Throwable e) {
				// Method.invoke wraps the target's exceptions in InvocationTargetException, so
				// unwrapping lets callers see the original type. An exception from postProcess in
				// the try block also lands here, so postProcess then runs a second time with that
				// error.
				Throwable t = e;

				if (e instanceof InvocationTargetException) {
					t = ((InvocationTargetException) e).getTargetException();
				}

				if (d != null)
					d.postProcess(null, t, 0);

				throw t;
			} finally {
				// fin runs on both success and failure, always after postProcess.
				if (d != null)
					d.fin();
			}

			if (log.isDebugEnabled()) {
				log.debug("Fin de: " + target.getClass().getName() + ":" + method.getName());

			}
			return result;
		}

		public String getTipo() {
			return tipo;
		}

		public void setTipo(String t) {
			tipo = t;
		}

		public void setDispatcher(FrwkDispatcher d) {
			dispatcher = d;
		}
	}
}
