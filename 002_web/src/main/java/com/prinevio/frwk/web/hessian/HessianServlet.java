package com.prinevio.frwk.web.hessian;

import com.caucho.hessian.io.HessianInput;
import com.caucho.hessian.io.HessianOutput;
import com.prinevio.frwk.dispatcher.DispatcherCapa;
import com.prinevio.frwk.dispatcher.FrwkDispatcher;
import com.prinevio.frwk.entorno.Entorno;
import com.prinevio.frwk.incompatibilidades.IncompActivaValor;
import com.prinevio.frwk.incompatibilidades.Incompatibilidades;
import com.prinevio.frwk.notificaciones.Notificacion;
import com.prinevio.frwk.notificaciones.Notificaciones;
import com.prinevio.frwk.servicefactory.ServiceFactory;
import com.prinevio.frwk.servicios.ServiceLauncher;
import com.prinevio.frwk.servicios.ServiceReference;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.UnavailableException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * Servlet que llama a métodos de controladores remotos por Hessian. Interpreta peticiones de Hessian en función
 * del servicio al que se hace referencia y lo ejecuta.
 * 
 */

public class HessianServlet extends HttpServlet {

	private static final String SINEJB = "SINEJB";
	private static final String SINMETODO = "SINMETODO";
	private static final String SUFIJO = "EJBSERVLET";
	private static final long serialVersionUID = -319743841100774735L;

	private static Log log = LogFactory.getLog(HessianServlet.class);
	private ServiceLauncher launcher;
	private Notificaciones notificaciones;
	private Incompatibilidades incompatibilidades;
	private String nomServidorAplicaciones;
	private FrwkDispatcher df;

	@Override
	public void init() throws ServletException {
		super.init();
		try {
			// Only the launcher is required: without it the servlet is marked unavailable.
			// Notifications, incompatibilities and Entorno are optional and stay null on failure.
			launcher = ServiceFactory.getServicio(ServiceLauncher.class);
		} catch (Exception e) {
			log.error("No se pudo cargar el servicio EJBLauncher" , e);
			throw new UnavailableException("No se pudo cargar el servicio EJBLauncher "+ e.getMessage());
		}

		try {
			notificaciones = ServiceFactory.getServicio(Notificaciones.class);
		} catch (Exception e) {
			log.warn("No se ha cargado el servicio de notificaciones...");
		}

		try {
			incompatibilidades = ServiceFactory.getServicio(Incompatibilidades.class);
		} catch (Exception e) {
			log.warn("No se ha cargado el servicio de incompatibilidades...");
		}
		
		try {
			Entorno entorno = ServiceFactory.getServicio(Entorno.class);
			nomServidorAplicaciones = entorno.getNombreServidor();
		} catch (Exception e) {
			log.warn("No se ha cargado el servicio de 'Entorno'...");
		}
		
		df = ServiceFactory.getServicio(FrwkDispatcher.class);
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		response.getWriter().write("Enhorabuena, ha encontrado el servlet de Hessian!!");
		if (log.isDebugEnabled()) {
			log.debug("Enhorabuena, ha encontrado el servlet de Hessian!!");
		}
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		if(log.isDebugEnabled()) {
			log.debug("URL: " + request.getRequestURL() + " queryString: "+request.getQueryString());
		}

		// The path without its leading slash is the service id, or SINEJB when there is no path.
		// Because of this, procesar never receives null from here.
		String ejb = request.getPathInfo() != null ? request.getPathInfo().substring(1) : SINEJB;

		// Metodo only labels the call for the dispatcher. The method actually invoked is read from
		// the Hessian stream.
		String metodo = request.getParameter("Metodo") != null ? request.getParameter("Metodo") : SINMETODO;

		DispatcherCapa d = df.getDispatcherCapa();

		int numBytes = 0;

		try {
			d.preProcess(request.getRemoteUser(), ejb + ":" + metodo, null, SUFIJO, null);

			InputStream is = request.getInputStream();
			OutputStream os = response.getOutputStream();
			HessianInput in = new HessianInput(is);
			CounterOutputStream counter = new CounterOutputStream(os);
			HessianOutput out = new HessianOutput(counter);

			// Read after preProcess so the id comes from the dispatcher state set for this call.
			String idPeticion = (String) d.get("idPeticion");
			Throwable e = procesar(ejb, in, out, request.getRemoteUser(), idPeticion);

			// Taken before closing so it covers the whole reply written through the counter.
			numBytes = counter.getNumBytes();
			// Cerramos las entradas y salidas
			is.close();
			os.close();

			// Failures inside procesar come back as a value, not thrown, so the client has already
			// received a Hessian fault. The dispatcher still gets the error here.
			d.postProcess(null, e, numBytes);
		} catch (Throwable e) {
			if (d != null) {
				d.postProcess(null, e, numBytes);
			}

			// Only failures outside procesar's own handling reach this point. In that case
			// numBytes may still be 0, and fin always runs in the finally.
			throw new ServletException(e);
		} finally {
			if (d != null) {
				d.fin();
			}
		}
	}

	/**
	 * Este método ejecuta el flujo expuesto por Hessian. Inicialmente se obtiene una referencia por el identificador pasado. Se leen las cabeceras
	 * enviadas por el cliente, el nombre del método y sus parámetros según los tipos del método de la referencia. Con dicho método se invoca el
	 * servicio y el resultado (o el error) se serializa sobre la salida correspondiente.
	 * 
	 * @param serviceId Identificador del servicio
	 * @param in Entrada con la lectura de lo enviado por Hessian
	 * @param out Salida con la respuesta a lo enviado por hessian
	 * @param usuario Usuario del contexto (usado para las notificaciones)
	 * @param idPeticion Id de la petición
	 * @return throwable con información sobre la excepción, o null si no hubo error
	 * @throws IOException
	 */
	private Throwable procesar(String serviceId, HessianInput in, HessianOutput out, String usuario, String idPeticion) throws IOException {
		if (serviceId == null) {
			out.startReply();
			out.writeFault("ServiceException", "No se recibi\ufffd un ServiceId", null);
			out.completeReply();

			throw new IllegalArgumentException("No se recibi\ufffd un ServiceId");
		}

		ServiceReference serviceReference = null;

		Object[] parametros = null;
		String metodo = null;
		Object result = null;

		CabeceraPeticion cabIn = null;
		CabeceraRespuesta cabOut = null;

		try {

			// An id with a slash is resolved in the application namespace: "modulo/Servicio"
			// becomes "java:app/modulo/Servicio".
			if (serviceId.contains("/")) {
				serviceId = "java:app/"+serviceId;
			}

			serviceReference = launcher.getReference(serviceId);

			in.readCall();

			boolean llegaCabecera = false;
			Object header;

			// Leemos la cabecera enviada por el cliente
			while ((header = in.readHeader()) != null) {
				llegaCabecera = true;

				header = in.readObject();

				if (header instanceof CabeceraPeticion) {
					cabIn = (CabeceraPeticion) header;
				}
			}

			// Fijamos la cabecera de respuesta
			if (llegaCabecera) {
				cabOut = crearCabeceraRespuesta(usuario, cabIn, idPeticion);
			}

			// Obtenemos el nombre del método
			metodo = in.readMethod();

			// Obtenemos el método
			Method method = serviceReference.getMethod(metodo);

			// Obtenemos los tipos de los parámetros de dicho método
			Class<?>[] paramTypes = method.getParameterTypes();

			// Obtenemos los parámetros específicos de la llamada
			parametros = new Object[paramTypes.length];
			// Parameters are read in declaration order, each decoded to the declared type. The
			// method is resolved by name only.
			for (int i = 0; i < paramTypes.length; i++) {
				parametros[i] = in.readObject(paramTypes[i]);
			}

			// Completamos la llamada
			in.completeCall();
		} catch (Exception e) {
			// Failures while resolving or decoding reply with a fault and never reach the service.
			out.startReply();

			if (cabOut != null) {
				out.writeHeader("cabeceraRespuesta");
				out.writeObject(cabOut);
			}
			out.writeFault("ServiceException", e.getLocalizedMessage(), e);
			out.completeReply();
			return e;
		}

		try {
			// Ejecutamos
			result = launcher.processRemoteCall(serviceReference, metodo, parametros);
		} catch (Throwable e) {
			out.startReply();

			if (cabOut != null) {
				out.writeHeader("cabeceraRespuesta");
				out.writeObject(cabOut);
			}

			out.writeFault("ServiceException", e.getLocalizedMessage(), e);
			out.completeReply();
			return e;
		}

		out.startReply();

		if (cabOut != null) {
			out.writeHeader("cabeceraRespuesta");
			out.writeObject(cabOut);
		}

		out.writeObject(result);
		out.completeReply();
		return null;
	}

	private CabeceraRespuesta crearCabeceraRespuesta(String usuario, CabeceraPeticion cabIn, String idPeticion) {
		CabeceraRespuesta cabOut = new CabeceraRespuesta();
		// Any failure is only logged. The header is then returned with at least the server and
		// request id.
		try {
			cabOut.setServidor(nomServidorAplicaciones);
			cabOut.setIdPeticion(idPeticion);
			if (notificaciones != null) {
				HashMap<String, Notificacion> notifActivas = notificaciones.getNotificaciones(usuario, cabIn.getServidorOficina());

				if (notifActivas != null) {
					ArrayList<Notificacion> notifLista = new ArrayList<Notificacion>();
					for (Map.Entry<String, Notificacion> entryNotif : notifActivas.entrySet()) {
						Notificacion notif = entryNotif.getValue();

						if (notificacionNecesaria(notif, cabIn)) {
							notifLista.add(notif);

							// These two notification ids also attach the matching unavailability
							// list to the response.
							if (notif.getId().equals("NotifProcIncompatibles")) {
								List<IncompActivaValor> incomp = incompatibilidades.getIndisponibles("P");
								cabOut.setProcIncompatibles(incomp.toArray(new IncompActivaValor[incomp.size()]));
							}

							if (notif.getId().equals("NotifAccUsuIncompatibles")) {
								List<IncompActivaValor> incomp = incompatibilidades.getIndisponibles("A");
								cabOut.setAccUsuIncompatibles(incomp.toArray(new IncompActivaValor[incomp.size()]));
							}
						}

					}

					// Kept null rather than an empty array when nothing has to be sent.
					if (notifLista.size() > 0) {
						cabOut.setNotificaciones(notifLista.toArray(new Notificacion[notifLista.size()]));
					}
				}
			}
		} catch (Exception ignored) {
			log.error(ignored);
		}
		return cabOut;
	}

	/**
	 * A notification is needed unless the client already holds one with the same id and the same
	 * fechaHora. For example, if the client has X at 10:00 and the server has X at 10:05, X is
	 * sent again.
	 */
	private boolean notificacionNecesaria(Notificacion nuevaNotif, CabeceraPeticion cab) {
		if ((cab == null) || (cab.getNotificaciones() == null)) {
			return true;
		} else {
			Notificacion[] notifs = cab.getNotificaciones();
			int numElems = notifs.length;

			for (int i = 0; i < numElems; i++) {
				Notificacion notifCliente = notifs[i];

				if (nuevaNotif.getId().equals(notifCliente.getId())) {
					return !nuevaNotif.getFechaHora().equals(notifCliente.getFechaHora());
				}
			}

			return true;
		}
	}

}
