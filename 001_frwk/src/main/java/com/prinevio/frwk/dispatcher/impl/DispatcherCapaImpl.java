/*
 * Tracks nested dispatcher calls on one thread so that entry and exit logic runs once per layer.
 * Each instance serves one call and is used in order: preProcess, then postProcess, then fin.
 * preProcess checks a per-thread map. If no user is stored there, the call is the entry point: it
 * stores the user, request id, start time and call trace, registers the map with the factory and
 * sets the log MDC. Otherwise it adds a frame to the existing trace. Both paths then start
 * statistics and audit and run the availability check. postProcess closes these, passes exceptions
 * between layers through the shared map, and clears the map only at the entry point.
 */
package com.prinevio.frwk.dispatcher.impl;

import com.prinevio.frwk.auditoria.Auditoria;
import com.prinevio.frwk.auditoria.AuditoriaServicio;
import com.prinevio.frwk.dispatcher.DatosLlamadaVO;
import com.prinevio.frwk.dispatcher.DispatcherCapa;
import com.prinevio.frwk.errores.GestorErrores;
import com.prinevio.frwk.estadisticas.Estadisticas;
import com.prinevio.frwk.estadisticas.Transaccion;
import com.prinevio.frwk.incompatibilidades.Incompatibilidades;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.MDC;

public class DispatcherCapaImpl implements DispatcherCapa {

	private static Log log = LogFactory.getLog(DispatcherCapaImpl.class);
	
	// Usuario que se asigna cuando no se recibe ninguno en un punto de entrada
	private static final String SINUSUARIO="UNAUTHENTICATED";

	// Informacion del thread
	private static ThreadLocal<HashMap<String, Object>> tl = new ThreadLocal<HashMap<String, Object>>() {
		@Override
		protected synchronized HashMap<String, Object> initialValue() {
			return new HashMap<String, Object>();
		}
	};

	/**
	 * Añade una valor al thread en cuestión
	 * @param key
	 * @param value
	 */
	public void put(String key, Object value) {
		// A null value removes the key rather than storing null, so a later get returns null
		// either way.
		if (value!=null) {
			tl.get().put(key,value);	
		}
		else {
			tl.get().remove(key);
		}
		
	}

	/**
	 * obtiene un valor al thread en cuestión
	 * @param key
	 */
	public Object get(Object key) {
		return tl.get().get(key);
	}

	/**
	 * Set by preProcess; postProcess uses it to decide whether to hand exceptions to the error
	 * manager and whether to clear the thread map.
	 */
	private boolean isSoyUnPuntoDeEntrada;
	private boolean finalizado;

	/**
	 * iniciado guards postProcess against running without preProcess; finalizado lets fin detect
	 * that postProcess was never called.
	 */
	private boolean iniciado;

	private DatosLlamadaVO datosLlamada;

	private Transaccion transaccion;

	private AuditoriaServicio auditoriaServicio;

	private FrwkDispatcherImpl dispatcherFactory;


	public DispatcherCapaImpl(FrwkDispatcherImpl dispatcher) {
		dispatcherFactory=dispatcher;
	}

	/**
	 * Preproceso sin usuario, para llamadas que no son punto de entrada.
	 */
	public void preProcessNoPuntoEntrada(String operacion, Object parametros, String tipo) {
		// Passing a null user does not force an intermediate call: with no outer layer on the
		// thread, this still becomes an entry point with the UNAUTHENTICATED user.
		preProcess(null,operacion,parametros,tipo);
	}

	/**
	 * Preproceso sin tipo y con identificador de peticion "?".
	 */
	public void preProcess(String usuario, String operacion, Object parametros) {
		// With "?" as the id, no request id is generated at an entry point.
		preProcess(usuario,operacion,parametros,null,"?");
	}

	/**
	 * Preproceso sin identificador de peticion.
	 */
	public void preProcess(String usuario, String operacion, Object parametros, String tipo) {
		preProcess(usuario,operacion,parametros,tipo,null);
	}
	
	/**
	 * @see com.prinevio.frwk.dispatcher.DispatcherCapa#preProcess(java.lang.String, java.lang.String, java.lang.Object, java.lang.String, java.lang.String)
	 */
	public void preProcess(String usuario, String operacion, Object parametros, String tipo, String idPeticion) {
		iniciado = true;

		String usuarioThread = (String) get(DispatcherCapa.USUARIO);

		// Entry-point status depends only on whether the thread map already holds a user, not on
		// the user passed in.
		isSoyUnPuntoDeEntrada = usuarioThread == null;
		if (isSoyUnPuntoDeEntrada) {  	// Punto de entrada al sistema
			if (log.isDebugEnabled()) {
				log.debug("Entrando en dispatcher en un punto de entrada usuario: " + usuario + " operacion: "
				        + operacion + " tipo: " + tipo + " idPeticion: " + idPeticion);
			}
			
			// Null and blank users both become UNAUTHENTICATED, so an entry point always stores a
			// non-null USUARIO, which inner layers rely on to see themselves as intermediate.
			if (usuario==null) {
				usuario=SINUSUARIO;
			} else if (usuario.trim().length()==0) {
				usuario=SINUSUARIO;
			}
			if (idPeticion==null) {
				// The generated id is the user followed by the hex of System.nanoTime(); for user
				// "u1" and nanoTime 255 it is "u1ff".
				idPeticion=usuario+Long.toHexString(System.nanoTime());
			}
			
			ArrayList<DatosLlamadaVO> stackTraza = new ArrayList<DatosLlamadaVO>();
			datosLlamada = new DatosLlamadaVO();
			datosLlamada.setOperacion(operacion);
			// Parameters are kept only when the factory's debugParam property is "S", compared
			// without case.
			if (dispatcherFactory.isParamDebugActive()) {
				datosLlamada.setParams(parametros);
			} else {
				datosLlamada.setParams(null);	
			}
			datosLlamada.setTipo(tipo);
			datosLlamada.setStartTime(new Date());
			stackTraza.add(datosLlamada);

			tl.get().put(DispatcherCapa.USUARIO, usuario);
			tl.get().put(DispatcherCapa.OPERACION, operacion);
			if (dispatcherFactory.isParamDebugActive()) {
				tl.get().put(DispatcherCapa.PARAMETROS,parametros);
			} else {
				// This goes through the HashMap directly, so it stores an explicit null entry
				// instead of removing the key as put() would.
				tl.get().put(DispatcherCapa.PARAMETROS,null);	
			}
			tl.get().put(DispatcherCapa.ID_PETICION, idPeticion);
			tl.get().put(DispatcherCapa.HORA_PETICION, new Long(System.currentTimeMillis()));
			tl.get().put(DispatcherCapa.TRAZA, stackTraza);

			// tl.get() returns the same map object for the whole life of the thread, so the first
			// registration keeps pointing at the live data.
			dispatcherFactory.getThreadInfos().putIfAbsent(new Long(Thread.currentThread().getId()), tl.get());
			if (usuario != null) {
				MDC.put("usuario", usuario);
			}
			MDC.put("operacion", operacion);
		} else {
			// A different user passed in is only logged; the inner layer always takes on the
			// thread's user.
			if (usuario != null && !usuario.equals(usuarioThread)) {
				log.warn("Problema en los datos del hilo? usuario = " + usuario + " != usuarioThread = " + usuarioThread);
			}
			
			usuario = usuarioThread;
			if (log.isDebugEnabled()) {
				log.debug("Entrando en dispatcher en un punto intermedio usuario: " + usuario + " operacion: "
				        + operacion + " tipo: " + tipo);
			}
			
			ArrayList<DatosLlamadaVO> stackTraza = (ArrayList<DatosLlamadaVO>) get(DispatcherCapa.TRAZA);
			if (stackTraza!=null){
				datosLlamada = new DatosLlamadaVO();
				datosLlamada.setOperacion(operacion);
				if (dispatcherFactory.isParamDebugActive()) {
					datosLlamada.setParams(parametros);
				} else {
					datosLlamada.setParams(null);	
				}
				datosLlamada.setTipo(tipo);
				datosLlamada.setStartTime(new Date());
				stackTraza.add(datosLlamada);
			}
		}

		// Estadisticas
		Estadisticas estadisticas = dispatcherFactory.getEstadisticas();
		if (estadisticas != null) {
			transaccion = estadisticas.getTransaccion();
			// transaccion and auditoriaServicio are kept on the instance so that postProcess can
			// close exactly the operations opened here.
			transaccion.inicioOperacion(operacion, tipo);
		}

		// Auditoria
		Auditoria auditor = dispatcherFactory.getAuditoria();
		if (auditor != null) {
			auditoriaServicio = auditor.getAuditoriaServicio();
			auditoriaServicio.inicioOperacion(usuario, tipo, operacion, parametros, idPeticion);
		}

		// Módulo de incompatibilidades
		Incompatibilidades incompatibilidades = dispatcherFactory.getIncompatibilidades();
		if (incompatibilidades!=null) {
			// Tiene la responsibilidad de lanzar una excepcion si la operacion no debe estar ejecutandose en este instante
			incompatibilidades.checkDisponible(tipo,operacion,parametros);
		}
	}

	/**
	 * @see com.prinevio.frwk.dispatcher.DispatcherCapa#postProcess(java.lang.Object, java.lang.Throwable, long)
	 */
	public void postProcess(Object retorno, Throwable thrown, long cantidadDatosTrasferidos) {
		postProcess(retorno,thrown,cantidadDatosTrasferidos,false);
	}
	
	/**
	 * @see com.prinevio.frwk.dispatcher.DispatcherCapa#postProcess(java.lang.Object, java.lang.Throwable, long, boolean)
	 */
	public void postProcess(Object retorno, Throwable thrown, long cantidadDatosTrasferidos, boolean borrarTrazasSiExcepcion) {
		if (log.isDebugEnabled()) {
			log.debug("Entrando en postProcess de dispatcher");
		}
		
		if (iniciado) {
			boolean correcto = true;
			if (thrown != null) {
				// Only RuntimeException counts as a failure for statistics; a checked exception
				// such as IOException leaves correcto true.
				correcto = !(thrown instanceof RuntimeException);
			}

			if (transaccion != null) {
				transaccion.finOperacion(correcto, cantidadDatosTrasferidos);
			}
			if (auditoriaServicio != null) {
				auditoriaServicio.finOperacion(retorno, thrown);
			}

			GestorErrores errores = dispatcherFactory.getGestorErrores();
			
			// Si provoco uan excepcion
			Throwable exceptionAnterior = (Throwable) get(DispatcherCapa.EXCEPCION);
			if (thrown != null) {
				// An earlier exception stored by an inner layer is about to be overwritten. It is
				// sent to the error manager now unless it is the same object or the direct cause
				// of the current one, so it is not reported twice.
				if (exceptionAnterior!=null && exceptionAnterior!=thrown && exceptionAnterior!=thrown.getCause()) {
					errores.tratarExcepcion(exceptionAnterior);
				}
				
				// Se guarda la excepcion en el thread
				put(DispatcherCapa.EXCEPCION, thrown);
				
				// Inner layers only record the exception in the map; the entry point is the one
				// that handles it.
				if (isSoyUnPuntoDeEntrada){ // Si soy un punto de entrada
					// Aqui se trata la excepcion (tal como ponga en gestor de errores
					errores.tratarExcepcion(thrown);
				}
				
			} else {
				// Si estoy en un punto de entrada y la excepcion no se ha tratado
				if (isSoyUnPuntoDeEntrada && exceptionAnterior!=null) {
					// Aqui se trata la excepcion (tal como ponga en gestor de errores
					errores.tratarExcepcion(exceptionAnterior);
				}
			}
			
			// On an exception without the flag, this call's frame stays in the trace list, where
			// outer layers still see it until the entry point clears the map.
			if (thrown == null || borrarTrazasSiExcepcion) {
				ArrayList<DatosLlamadaVO>stackTraza = (ArrayList<DatosLlamadaVO>) get(DispatcherCapa.TRAZA);
				if (stackTraza!=null){
					stackTraza.remove(datosLlamada);
				}
			}
			
		
			if (isSoyUnPuntoDeEntrada) {
				if (log.isDebugEnabled()) {
					log.debug("Limpiando thread");	
				}
				// Clearing removes USUARIO, so the next preProcess on this thread becomes an entry
				// point again. The map object itself stays registered in threadInfos.
				tl.get().clear();
			} else {
				if (log.isDebugEnabled()) {
					log.debug("No se limpia el thread");	
				}
			}
			
			finalizado = true;
		} else {
			log.warn("No se habia iniciado la instancia de dispatcher helper que se quiere finalizar!!");
		}
	}

	/**
	 * @see com.prinevio.frwk.dispatcher.DispatcherCapa#fin()
	 */
	public void fin() {
		if (!finalizado){
			// A RuntimeException is built so that postProcess records the call as failed; if
			// preProcess never ran, postProcess only logs a warning.
			Exception e=new RuntimeException("Se invococo a fin() en Dispatcher sin haber llamado a postProcess(), error en dispatcher?"); 
			log.warn(e);
			this.postProcess(null,e,0);
		}
	}

}
