/*
 * Finds a service through JNDI by trying several name forms in turn, wraps the found object in a
 * ServiceReference with its public methods indexed by name, and caches it per id in a static table
 * shared by all instances. Calls then go by method name through reflection: references flagged 3.x
 * are invoked directly, while the rest are wrapped in the dispatcher's preProcess, postProcess and
 * fin hooks. The public methods build a ServiceDefinition from the interface name. setDispatcher
 * must be called before any call on a non-3.x reference, since that path reads the dispatcher
 * without a null check.
 */
package com.prinevio.frwk.servicios.impl;

import com.prinevio.frwk.dispatcher.DispatcherCapa;
import com.prinevio.frwk.dispatcher.FrwkDispatcher;
import com.prinevio.frwk.errores.FrwkInternalRuntimeException;
import com.prinevio.frwk.servicios.ServiceLauncher;
import com.prinevio.frwk.servicios.ServiceReference;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Hashtable;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

public class ServiceLauncherImpl implements ServiceLauncher {

	private static Log log = LogFactory.getLog(ServiceLauncherImpl.class);

	/**
	 * Static, so every instance shares the cached references; the shown code only adds entries and
	 * never removes them.
	 */
	private static Hashtable<String, ServiceReference> serviceCache = new Hashtable<String, ServiceReference>();

	private static final String SUFIJOESTADISTICAS = "EJBLAUNCHER";

	private FrwkDispatcher dispatcher;

	/**
	 * Optional JNDI context injected under the qualifier contextJNDI; when absent, the first cache
	 * miss creates a default InitialContext and keeps it for later lookups.
	 */
	@Autowired(required = false)
	@Qualifier("contextJNDI")
	private Context context;

	public ServiceLauncherImpl() {
	}

	/**
	 * Get the service reference of the support interface
	 * 
	 * @param serviceDefinition
	 * @return
	 */
	private ServiceReference getReference(ServiceDefinition serviceDefinition) {
		ServiceReference result;
		if (log.isDebugEnabled()) {
			log.debug("Buscando servicio en cache " + serviceDefinition);
		}
		// A cache hit skips every JNDI lookup, so a service resolved once is reused on later
		// calls.
		result = serviceCache.get(serviceDefinition.getId());

		if (result != null) {
			if (log.isDebugEnabled()) {
				log.debug("Encontrada referencia en la cache: " + result);
			}
		} else {
			Object impl = null;
			// Stays true for the 3.1, 3.0 and 3.0-with-Home lookups; only the local and remote 2.1
			// home lookups clear it, which routes later calls through the dispatcher.
			boolean isTresCero = true;

			if (context == null) {
				try {
					context = new InitialContext();

				} catch (NamingException e1) {
					throw new FrwkInternalRuntimeException(e1);
				}
			}

			// Each NamingException moves on to the next name form. For id a.b.C the order is
			// a.b.C, then ejblocal:a.b.C, then local:ejb/ejb/a/b/CHome, then
			// ejblocal:ejb/a/b/CHome, then ejb/a/b/CHome.
			try {
				if (log.isDebugEnabled()) {
					log.debug("Buscando EJB 3.1 con jndi: " + serviceDefinition.getJndiName31());
				}
				impl = context.lookup(serviceDefinition.getJndiName31());
				if (log.isDebugEnabled()) {
					log.debug("Encontrado EJB 3.1");
				}
			} catch (NamingException ignored1) {
				try {
					if (log.isDebugEnabled()) {
						log.debug("Buscando EJB 3.0 con jndi: " + serviceDefinition.getJndiName30());
					}
					impl = context.lookup(serviceDefinition.getJndiName30());
					if (log.isDebugEnabled()) {
						log.debug("Encontrado EJB 3.0");
					}
				} catch (NamingException ignored) {
					if (log.isDebugEnabled()) {
						log.debug("No encontrado EJB 3.0");
					}
					EJBLocalHome ejbLocalHome = null;
					EJBHome ejbHome = null;
					try {
						if (log.isDebugEnabled()) {
							log.debug("Buscando EJB 2.1 con jndi: " + serviceDefinition.getJndiName20());
						}

						ejbLocalHome = (EJBLocalHome) context.lookup(serviceDefinition.getJndiName20());
						isTresCero = false;
						if (log.isDebugEnabled()) {
							log.debug("Encontrado EJB 2.1");
						}
					} catch (NamingException ignored2) {
						try {
							if (log.isDebugEnabled()) {
								log.debug("No encontrado EJB 2.1");
								log.debug("Buscando EJB 3.0 con Home con jndi: " + serviceDefinition.getJndiName25());
							}
							ejbLocalHome = (EJBLocalHome) context.lookup(serviceDefinition.getJndiName25());
							if (log.isDebugEnabled()) {
								log.debug("Encontrado EJB 3.0 con Home");
							}
						} catch (NamingException causa) {
							try {
								if (log.isDebugEnabled()) {
									log.debug("No encontrado EJB 3.0 con Home");
									log.debug("Buscando EJB remoto con jndi: " + serviceDefinition.getJndiNameRemote20());
								}
								ejbHome = (EJBHome) context.lookup(serviceDefinition.getJndiNameRemote20());
								isTresCero = false;
								log.warn("Encontrado EJB 2.1 remoto, debe crearse una interfaz local!!!");

							} catch (NamingException ignored4) {
								if (log.isDebugEnabled()) {
									log.debug("No encontrado EJB 2.1 remoto");
								}
								// When every form fails, the exception kept as cause is the one
								// from the 3.0-with-Home lookup.
								throw new FrwkInternalRuntimeException("No se ha encontrado el servicio " + serviceDefinition, causa);
							}

						}

					}
					// Home lookups return a factory, so its no-argument create is invoked
					// reflectively to get the service itself; ejbHome is set whenever ejbLocalHome
					// is null, because the remote branch either assigns it or throws.
					try {
						if (ejbLocalHome != null) {
							Method createMethod = ejbLocalHome.getClass().getMethod("create", (Class[]) null);
							impl = createMethod.invoke(ejbLocalHome, (Object[]) null);
						} else {
							Method createMethod = ejbHome.getClass().getMethod("create", (Class[]) null);
							impl = createMethod.invoke(ejbHome, (Object[]) null);
						}
					} catch (Exception e) {
						throw new FrwkInternalRuntimeException("Error al ejecutar el create en EJB " + serviceDefinition, e);
					}

				}
			}

			// getMethods lists public methods, inherited ones included.
			Method[] methodList = impl.getClass().getMethods();

			result = new ServiceReference(impl, serviceDefinition.getId(), isTresCero, false);

			for (int i = 0; i < methodList.length; i++) {
				Method method = methodList[i];

				// Only the first method seen for each name is kept, so for overloaded names the
				// one stored depends on the order getMethods returns.
				if (result.getMetodos().get(method.getName()) == null) {
					result.getMetodos().put(method.getName(), method);
				}
			}

			serviceCache.put(serviceDefinition.getId(), result);
			if (log.isDebugEnabled()) {
				log.debug("Referencia guardada en cache: " + result);
			}

		}
		return result;
	}

	public ServiceReference getReference(String nombreInterfazLocal) {
		return this.getReference(new ServiceDefinition(nombreInterfazLocal));
	}

	public Object processRemoteCall(ServiceReference sr, String metodo, Object[] parametros) throws Throwable {

		// An unknown method name throws here, before any dispatcher hook runs.
		Method method = sr.getMethod(metodo);

		Object o = null;

		if (sr.isTresCero()) {
			try {
				if (log.isDebugEnabled()) {
					log.debug("Invocamos al EJB 3.x: " + sr.getId() + " metodo: " + metodo);
				}
				o = method.invoke(sr.getImpl(), parametros);
				if (log.isDebugEnabled()) {
					log.debug("Fin correcto del EJB 3.x: " + sr.getId() + " metodo: " + metodo);
				}
			} catch (Throwable e) {
				// Reflection wraps exceptions thrown by the service in InvocationTargetException;
				// unwrapping rethrows the service's own exception to the caller.
				Throwable e1 = e;
				if (e1 instanceof InvocationTargetException) {
					e1 = ((InvocationTargetException) e1).getTargetException();
				}
				if (log.isDebugEnabled()) {
					log.debug("Fin con error del EJB: " + sr.getId() + " metodo: " + metodo);
				}
				throw e1;
			}

		}
		else {

			DispatcherCapa dh = dispatcher.getDispatcherCapa();

			try {

				if (log.isDebugEnabled()) {
					log.debug("Invocamos al EJB: " + sr.getId() + " metodo: " + metodo);
				}
				// The operation is labelled as id and method joined by a colon, for example
				// a.b.C:find.
				dh.preProcess(null, sr.getId() + ":" + metodo, parametros, SUFIJOESTADISTICAS, null);
				o = method.invoke(sr.getImpl(), parametros);

				// Size passed to postProcess: a null result counts 0, a Collection its size (a
				// list of three gives 3), and any other object 1.
				long tamano = 0;
				if (o == null) {
					tamano = 0;
				} else if (o instanceof Collection) {
					tamano = ((Collection) o).size();
				} else {
					tamano = 1;
				}

				dh.postProcess(o, null, tamano);

				if (log.isDebugEnabled()) {
					log.debug("Fin correcto del EJB: " + sr.getId() + " metodo: " + metodo);
				}
			} catch (Throwable e) {
				Throwable e1 = e;
				if (e1 instanceof InvocationTargetException) {
					e1 = ((InvocationTargetException) e1).getTargetException();
				}
				// dh is assigned before the try, so this check and the one in finally only skip
				// the hooks when getDispatcherCapa returned null.
				if (dh != null) {
					dh.postProcess(null, e1, 0);
				}
				if (log.isDebugEnabled()) {
					log.debug("Fin con error del EJB: " + sr.getId() + " metodo: " + metodo);
				}
				throw e1;
			} finally {
				// fin runs after postProcess on both success and failure.
				if (dh != null) {
					dh.fin();
				}
			}

		}
		return o;
	}

	/**
	 * A new ServiceDefinition is built on each call, but the cache keyed by id avoids repeating
	 * the JNDI lookups.
	 */
	public Object processRemoteCall(String nombreInterfazLocal, String metodo, Object[] parametros) throws Throwable {
		return this.processRemoteCall(this.getReference(new ServiceDefinition(nombreInterfazLocal)), metodo, parametros);
	}

	/**
	 * @param df
	 *            The df to set.
	 */
	public void setDispatcher(FrwkDispatcher df) {
		dispatcher = df;
	}

}
