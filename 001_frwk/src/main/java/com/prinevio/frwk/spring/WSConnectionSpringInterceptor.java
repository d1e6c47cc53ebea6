package com.prinevio.frwk.spring;

import com.prinevio.frwk.dispatcher.DatosLlamadaVO;
import com.prinevio.frwk.dispatcher.DispatcherCapa;
import com.prinevio.frwk.dispatcher.FrwkDispatcher;
import com.prinevio.frwk.entorno.Entorno;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.aspectj.lang.ProceedingJoinPoint;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Interceptor para el metodo getConnection de los procesos de la capa de
 * servicio
 * 
 *
 */
public class WSConnectionSpringInterceptor {

	private Log log;

	/** Plugin del Dispatcher del Framework. */
	@Autowired
	private FrwkDispatcher dispatcher;

	/** Plugin del entorno. */
	@Autowired(required = false)
	private Entorno entorno;

	/** Tipos Operacion */
	private HashSet<String> tiposOperacion;

	/**
	 * Constructor por defecto.
	 */
	public WSConnectionSpringInterceptor() {
		this.log = LogFactory.getLog(WSConnectionSpringInterceptor.class);
		// The defaults are EJB and EJBLAUNCHER. setTiposOperacion replaces the whole set.
		this.tiposOperacion = new HashSet<String>() {
			private static final long serialVersionUID = -4581934235130833989L;
			{
				add("EJB");
				add("EJBLAUNCHER");
			}
		};
	}

	public Object procesar(ProceedingJoinPoint pjp) throws Throwable {
		String methodName = pjp.getSignature().getName();
		Object[] arguments = pjp.getArgs();		
		
		// Solo se tratara un caso especial y es cuando se intente obtener una
		// conexion sin indicar explicitamente algun usuario y password, en cuyo
		// caso se informara el usuario en la informacion de conexion
		if (!methodName.equals("getConnection") || arguments.length != 0) {
			return pjp.proceed();
		}
		
		Object connection = pjp.proceed();
		// Results that are not a JDBC Connection are returned untouched and unwrapped.
		if (!(connection instanceof Connection)){
			return connection;
		}
		
		Connection conn = (Connection) connection;

			Properties props = new Properties();
		
		// Pongo el nombre de la maquina o dir
		String strEnt = "NO DISPONIBLE";
		if (entorno != null && entorno.getNombreServidor() != null) {
			strEnt = entorno.getNombreServidor();
			// Keeps the last 18 characters. For example, "abcdefghijklmnopqrst" (20) becomes
			// "cdefghijklmnopqrst".
			if (strEnt.length() > 18){
				strEnt = strEnt.substring(strEnt.length() - 18);
			}
		}
		
		props.setProperty("ClientHostname", strEnt);

		DispatcherCapa d = dispatcher.getDispatcherCapa();

		// Pongo datos del usuario
		if (d.get("usuario") != null) {
			// Assumes "usuario" is stored as a String. Any other type throws ClassCastException.
			props.setProperty("ClientUser", (String) d.get("usuario"));
		}
		
		String nomServicio = getServicio(d);
		if (nomServicio != null) {
			props.setProperty("ApplicationName", nomServicio);
		}

			// Informo del log en debug
			if (log.isDebugEnabled()) {
				log.debug("Inyectando a la conexion de base de datos los siguientes datos : " + props);
			}
		// Informo de los datos del cliente
		try {
			// setClientInfo(Properties) is part of JDBC 4.0. On any failure the plain connection
			// is returned without the proxy.
			conn.setClientInfo(props);
		} catch (Exception e) {
			log.warn("Error en setClientInfo",e);
			return connection;
		}
		
		// Wrapped only when client info was set successfully.
		return ConnectionProxy.newInstance(conn);
	}

	/**
	 * Info del servicio invocado obtenido a partir de stackTraza del
	 * dispatcher.
	 * 
	 * @param d
	 *            dispatcher
	 * @return nombre servicio
	 */
	private String getServicio(DispatcherCapa d) {
		String operacion = null;
		@SuppressWarnings("unchecked")
		ArrayList<DatosLlamadaVO> stackTraza = (ArrayList<DatosLlamadaVO>) d.get("traza");
		if (stackTraza != null) {
			for (DatosLlamadaVO datosLlamadaVO : stackTraza) {
				// Entries are checked in list order. The first one whose type is in tiposOperacion
				// decides the name.
				if (tiposOperacion.contains(datosLlamadaVO.getTipo())) {
					operacion = datosLlamadaVO.getOperacion();
					// Keeps the text after the last dot. For example, "a.b.Servicio" gives
					// "Servicio", and a value without a dot is kept whole. A null operation throws
					// NullPointerException.
					operacion = operacion.substring(operacion.lastIndexOf('.') + 1, operacion.length());
					break;
				}
			}
		}
		return operacion;
	}

	/**
	 * @return Gets the tiposOperacion
	 */
	public HashSet<String> getTiposOperacion() {
		return tiposOperacion;
	}

	/**
	 * Sets the tiposOperacion
	 * 
	 * @param operaciones
	 *            The operaciones to set
	 */
	public void setTiposOperacion(HashSet<String> operaciones) {
		this.tiposOperacion = operaciones;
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

	/**
	 * @param nuevoEntorno
	 *            entorno a establecer
	 */
	public void setEntorno(Entorno nuevoEntorno) {
		this.entorno = nuevoEntorno;
	}

}
