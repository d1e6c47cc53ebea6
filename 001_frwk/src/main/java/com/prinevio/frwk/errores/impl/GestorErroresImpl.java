package com.prinevio.frwk.errores.impl;

import com.prinevio.frwk.alarmas.Alarmas;
import com.prinevio.frwk.dispatcher.DatosLlamadaVO;
import com.prinevio.frwk.dispatcher.DispatcherCapa;
import com.prinevio.frwk.dispatcher.FrwkDispatcher;
import com.prinevio.frwk.errores.ChainedExceptionHandler;
import com.prinevio.frwk.errores.ExceptionHandler;
import com.prinevio.frwk.errores.FrwkInternalRuntimeException;
import com.prinevio.frwk.errores.GestorErrores;
import com.prinevio.frwk.instrumentacion.Gestionable;
import com.prinevio.frwk.plataforma.impl.ServerResourceFactoryImpl;
import com.prinevio.frwk.utils.XmlUtils;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.json.JettisonMappedXmlDriver;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.sql.DataSource;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Implementación del gestor de errores de la aplicación.
 * @see GestorErrores
 */
public class GestorErroresImpl implements GestorErrores, InitializingBean, Gestionable, DisposableBean  {

	/** Log para esta clase */
	private static Log log = LogFactory.getLog(GestorErroresImpl.class);

	/** Porte XML de configuracion de errores por defecto */	
	private static final String CONF_DEFECTO = "<excepciones><excepcion clase= \"java.lang.Exception\">"+
							"<log severidad=\"Error\" prefMensaje=\"Error de aplicación no recogido : valores por defecto\" />" + 
							"</excepcion></excepciones>";

	/** Tamaño máximo de la cola de errores */
	private static final int CONF_MAX_MENSAJES_COLA = 512;

	/** Pool de conexiones a base de datos */
	private DataSource dataSource;

	/** Pool de conexiones a base de datos de manejo de errores */
	private DataSource dsErrores;

	/** Cliente de servicios de gestión de alarmas remoto */
	private Alarmas alarmas;

	/** Cliente de servicios de ejecución remota y provisión de información contextual */
	private FrwkDispatcher dispatcher;
	
	/** Nombre de la aplicación */
	private String nomAplicacion;
	
	/** Session para mensajeria de correo */
	private Session mailSession;

  /** Tabla hash para guardar la configuracion de los errores que se recibe en XML. */
  private HashMap<String, DescripcionExcepcion> appExceptions;

	/** Configuracion XML de errores tal y como se ha cargado de base de datos */
	private String xmlConfig;
	
	/** Objeto accesor a base de datos */
	private LectorBD lector;
	
	/** Objeto accesor a base de datos */
	private EscritorBD escritor;

	/** Tamaño máximo de la cola de errores */
	private int tamBuffer = CONF_MAX_MENSAJES_COLA;

	/** Cola de errores para envio asíncrono de los mensajes de error */
	private BlockingQueue<MensajeError> colaErrores;
		
	/** Tipos de operación que identifican el servicio dentro de la traza de llamadas. */
	private HashSet<String> tiposOperacion = new HashSet<String>(){
		private static final long serialVersionUID = -4581934235130833989L;
	{
		add("EJB");
		add("EJBLAUNCHER");
		add("SERVICIO");
	}};	
	
	/** Servicio ejecutor de las Tareas a realizar.	 */
	private ExecutorService executorService;

	/** Procesador de la cola de errores. */
	private Procesador procesador;
	
  /** {@inheritDoc} */
	public void tratarExcepcion (Throwable t){
	  Throwable causa = t;
	  DescripcionExcepcion valores;
	  String codError = "";
	  try {
	    if (log.isDebugEnabled()) {
				log.debug("Inicio de tratarExcepcion...");
	    }
	    
		  valores = getDescripcionExcepcionJerarquia(causa);
	    // Only configured classes, or their subclasses, are handled. With the default
	    // configuration that is java.lang.Exception, so an Error is only logged here.
	    if (valores==null){
				log.error(causa);
	      return;
	    }
	    
	    //Comprobacion de contenedor.
	    while (valores.getClaseTratamientoContenedora()!=null) {
				ChainedExceptionHandler chainedExceptionHandler = valores.getClaseTratamientoContenedora();
				Throwable causaChained = chainedExceptionHandler.getCause(causa);
				if (causaChained == null){
					break;
				}
				causa = causaChained;
				DescripcionExcepcion valoresChained = getDescripcionExcepcionJerarquia(causaChained);
				//Si nos devuelve null no hay configuracion. Nos quedamos 
				//con la que ya tenemos.
				if (valoresChained != null) {
					valores = valoresChained;
				}
	    }
	    
	    //Devuelve el codigo de error. 
	    if (valores.getClaseTratamiento()!=null){
				if (log.isDebugEnabled()) {
					log.debug("Handler: "+valores.getClaseTratamiento() +" encontrado, buscando código de error...");
				}
		    // codError stays empty when no handler is configured, and the queued message carries
		    // that empty code.
		    codError = valores.getClaseTratamiento().getErrorCode(causa);
				if (log.isDebugEnabled()) {
					log.debug("Localizando rango para el código de error: " + codError);
				}
		    DescripcionExcepcion valoresRangos = obtenerDescripcionRango(codError, valores);
		    if (valoresRangos!=null){
		    	// The range description replaces the exception's one entirely. Anything the range
		    	// does not set (log, db, mail, event, imprimirParametros) is not inherited from
		    	// the enclosing exception.
		    	valores=valoresRangos;
		    } else {
					if (log.isDebugEnabled()) {
						log.debug("No ha encontrado un rango para : " + codError + " usando valores generales");
					}	    	
		    }
	    }

			if (log.isDebugEnabled()) {
				log.debug("Configuración de la excepcion " + t.toString() + " " + valores.toString());
			}
			
			//Obtenemos la informacion de logging y su manejador.
			DispatcherCapa dispatcherCapa = dispatcher.getDispatcherCapa();
			List<DatosLlamadaVO> datosLlamada = (List<DatosLlamadaVO>) dispatcherCapa.get("traza");
	    //Tratamiento Log
	    if (valores.getSeveridadLog()!=null) {
	      String mensaje = valores.getMensLog();
				if (valores.isPrintParameters()) {
					mensaje = addStackInformation(datosLlamada, valores.getMensLog(), true);
				}
		    generarLog(valores.getSeveridadLog(), mensaje, t);
	    }
	    
	    // A message is queued only when at least one channel is configured and its resource
	    // (escritor, alarmas, mailSession) exists.
	    boolean enviarMensaje = false;
			//Obtenemos la descripcion del error que le enviaremos al procesador de errores. Establecemos informacion comun...
	    MensajeError mensajeError = new MensajeError();
			mensajeError.setIdPeticion((String) dispatcherCapa.get("idPeticion"));
			mensajeError.setOperacion(getServicio());
			// Captured here because procesarMensaje runs later, on the executor's thread.
			mensajeError.setThreadName(Thread.currentThread().getName());
			mensajeError.setTimestamp(System.currentTimeMillis());
			mensajeError.setUsuario((String)dispatcherCapa.get("usuario"));
			mensajeError.setParametros(datosLlamada);
			mensajeError.setThrowable(t);
			mensajeError.setCodError(codError);
			// Taken from the final valores, so a matching range decides whether parameters are
			// printed.
			mensajeError.setImprimirParametros(valores.isPrintParameters());

			//Tratamiento DB
	    if (escritor != null &&
	        valores.getSeveridadDb() != null) {
				enviarMensaje = true;
				mensajeError.setSeveridadDb(valores.getSeveridadDb());
	    }
	    
	    //Tratamiento Evento.
	    if (alarmas != null &&
	        valores.getHelpId() != null) {
	      enviarMensaje = true;
				mensajeError.setHelpId(valores.getHelpId());
				mensajeError.setMensEvento(valores.getMensEventoAlarma());
				mensajeError.setSeveridadEvento(valores.getSeveridadEvento());
	    } 
	    
	    //Tratamiento Mail.
	    if (mailSession != null &&
	        valores.getEmail() != null) {
	    	enviarMensaje = true;
	    	mensajeError.setMail(valores.getEmail());
	    	mensajeError.setMensMail(valores.getMensEmail());
	    }
	    
	    //Insertamos mensaje en la cola.
	    if (enviarMensaje) {
				if (log.isDebugEnabled()) {
					log.debug("Enviando mensaje asincrono: " + mensajeError);
				}
	    	// offer() never blocks. When the queue already holds tamBuffer messages, this message
	    	// is dropped. If the exception was already written to the log above, the loss is
	    	// reported only at debug level.
	    	if (!colaErrores.offer(mensajeError)){
	    		if (valores.getSeveridadLog() == null) {
	    			log.error("No se pudo escribir en la cola interna de errores, ", t);
	    		} else {
	    			log.debug("No se pudo escribir en la cola interna de errores");
	    		}
	    	}
	    }
	    
			if (log.isDebugEnabled()) {
				log.debug("Fin de tratarExcepcion...");
			}
	  }
	  catch (Exception e){
	    log.error("Se ha producido un error en el modulo de tratamiento de excepciones",e);
	  }
	}

	/**
	 * Método para procesar el MensajeError. Enviará los datos indicados a los servicios que correspondan.
	 * @param mensajeError Mensaje de error a procesar.
	 * 
	 */
	void procesarMensaje(MensajeError mensajeError) {
		if (log.isDebugEnabled()) {
			log.debug("Procesando mensaje de error..");
		}
		
		//Insert DB
  	if (escritor != null && mensajeError.getSeveridadDb() != null) {
  		try {
				escritor.insertRegistro(mensajeError);
  		}
  		catch (Exception e) {
					log.debug("Error al escribir error en db", e);
				}
  	}
  	//Eviamos la alarma a la BMC
  	if (alarmas != null && mensajeError.getHelpId() != null) {
  		try {
				generarEvento(mensajeError.getMensEvento(),
											mensajeError.getOperacion(),
											mensajeError.getSeveridadEvento(),
											mensajeError.getHelpId(),
											mensajeError.getCodError(),
											mensajeError.getIdPeticion(),
											mensajeError.getThrowable());
  		}
  		catch (Exception e) {
					log.debug("Error enviando alarma a la BMC" , e);
				}
  	}
  	if (mailSession != null && mensajeError.getMail()!=null){
  		try {
				enviarEmail(mensajeError.getMail(), 
										mensajeError.getMensMail(),
										mensajeError.getThrowable());
  		}
  		catch (Exception e) {
					log.debug("Error enviando mail de error", e);
				}
  	}	
	}

	
	/**
	 * Metodo privado para el envio de correos
	 * @param para
	 * @param mensEmail
	 * @param t
	 */
	private void enviarEmail (String para,String mensEmail, Throwable t) throws Exception{
		MimeMessage msg = new MimeMessage(mailSession);
    // InternetAddress.parse accepts a comma-separated list, so "para" may name several recipients.
    msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(para));
    msg.setFrom(new InternetAddress(nomAplicacion+"@aplicacion.example"));
    msg.setSubject("Alarma: "+t.getClass().getName());
    MimeMultipart mp = new MimeMultipart();

    MimeBodyPart mbpMensaje = new MimeBodyPart();

    StringBuilder buffer = new StringBuilder(mensEmail);
    buffer.append("\n");
    //Obtenemos el stacktrace
    StringWriter stringWriter = new StringWriter();
    PrintWriter printWriter = new PrintWriter(stringWriter);
    t.printStackTrace(printWriter);
    printWriter.close();
    buffer.append(stringWriter.toString());
    mbpMensaje.setContent(buffer.toString(), "text/html");
    mp.addBodyPart(mbpMensaje);

    msg.setContent(mp);
    Transport.send(msg);
	}
	
	private DescripcionExcepcion getDescripcionExcepcionJerarquia(Throwable causa){

		DescripcionExcepcion valores = null;
		
		Class<?> causaClase = null;
		if(causa!=null){
			causaClase = causa.getClass();
		}else{
			causaClase = Exception.class;
		}
		
	  // Walks up the superclasses, so the most specific configured class wins. A null causa is
	  // looked up as Exception.
	  while(causaClase!=null){
	    if(appExceptions.containsKey(causaClase.getName())) {
	      valores=appExceptions.get(causaClase.getName());
	      causaClase=null;
	    } else {
	      causaClase=causaClase.getSuperclass();
	    }
	  }
	  return valores;
	}
	
	/**
	 * Generar un evento en la BMC
	 */
	private void generarEvento (String mensaje, String modulo, String severidad, String helpId, String codError, String idPeticion, Throwable t) {
    // Only the first letter of the severity counts, ignoring case. F and E send an error event, W
    // a warning, and anything else sends nothing.
    char temp = severidad.toUpperCase().charAt(0);
    switch (temp) {
      case 'F':
			case 'E':
				alarmas.enviaEvento(modulo, Alarmas.SEVERIDAD_ERROR, mensaje, helpId, codError, idPeticion, t);
				break;
      case 'W':
				alarmas.enviaEvento(modulo, Alarmas.SEVERIDAD_WARN, mensaje, helpId, codError, idPeticion, t);
        break;
      default:
        break;
    }
	}

	/**
	 * Generar Log de error
	 */
	private void generarLog (String severidad, String mensaje, Throwable t) {
    // Only the first letter of the severity counts, ignoring case. Unknown letters log nothing.
    char temp = severidad.toUpperCase().charAt(0);
    switch (temp) {
			case 'F':
				log.fatal(mensaje,t);
				break;
      case 'E':
        log.error(mensaje,t);
        break;
      case 'W':
        log.warn(mensaje, t);
        break;
      default:
        break;
    }
	}

	/**
	 *Obtiene el primer servicio encontrado de los datos del contexto 
	 */
	private String getServicio() {
    DispatcherCapa dispatcherCapa = dispatcher.getDispatcherCapa();
    ArrayList<DatosLlamadaVO> stackTraza = (ArrayList<DatosLlamadaVO>) dispatcherCapa.get("traza");
		if (stackTraza != null) {
  		for (DatosLlamadaVO datosLlamadaVO : stackTraza) {
				// The first trace entry whose tipo is in tiposOperacion names the service. Without
				// such an entry, the context's "operacion" value is used.
				if (tiposOperacion.contains(datosLlamadaVO.getTipo())) {
  			return datosLlamadaVO.getOperacion();
  		}
  	}
		}
    return (String) dispatcherCapa.get("operacion");
	}

	/**
	 * Obtenemos el contexto de los datos de llamada.
	 * @param stackTraza Lista de datos de llamada.
	 * @param mensaje Mensaje a completar con el contexto.
	 * @param todos Indicamos si queremos el contexto de todos los elementos o solamente
	 * 				al correspondiente con el tipo.
	 * @return Texto del contexto para el mensaje.
	 */
	String addStackInformation (List<DatosLlamadaVO> stackTraza, String mensaje, boolean todos) {
		StringBuilder sb = new StringBuilder(mensaje);
		if (stackTraza != null) {
	  	for (DatosLlamadaVO datosLlamadaVO : stackTraza) {
	  		if (todos || tiposOperacion.contains(datosLlamadaVO.getTipo())) {
	  			sb.append("\nOperación: "+ datosLlamadaVO.getOperacion());
	  			sb.append("\nHora Inicio: "+ datosLlamadaVO.getStartTime());
	  			sb.append("\nTipo: "+ datosLlamadaVO.getTipo());
	  			sb.append("\nParametros:\n");
	  			try {
						sb.append(beans2xml(datosLlamadaVO.getParams()));
					} catch (Exception ignored) {
						log.warn("Error al imprimir parámetros " + ignored.getMessage());
					}
	  		}
	  	}
	  	return sb.toString();
		}
		return mensaje;
	}


	/** {@inheritDoc} */
	public void afterPropertiesSet() {
		
		if (log.isInfoEnabled()) {
			log.info("Iniciando Servicio de Gestión de Errores");
		}
		// Without dataSource, lector stays null, so the persistent configuration methods return
		// null and write nothing.
		if (dataSource == null) {
		  //Si no tenemos dataSource nos quedamos con la configuracion por defecto.
		  log.info("No se ha informado datasource para la gestión de errores, continuando arranque con configuración por defecto...");
		  setConfiguracionTemporal(CONF_DEFECTO);
		}
		else {
				  //Cargamos la configuración de la BD.
		  try{
			  lector = new LectorBD (dataSource, nomAplicacion);
			  cargaConfiguracion();
		  }catch (Exception e){
				log.error("No se pudo cargar la configuración de errores, continuando arranque con configuración por defecto...", e);
			  setConfiguracionTemporal(CONF_DEFECTO);
		  }
		}
		// Capacity is fixed here from tamBuffer. The single-thread executor processes messages one
		// at a time, in queue order.
		colaErrores = new LinkedBlockingQueue<MensajeError>(tamBuffer);
		procesador = new Procesador(colaErrores, this);
		executorService = Executors.newSingleThreadExecutor();
		executorService.submit(procesador);

		String nomServidor = ServerResourceFactoryImpl.getServerName();

		// escritor is created after the processor task is submitted. procesarMensaje checks it for
		// null, so messages handled before this point skip the database.
		if (dsErrores != null){
			escritor = new EscritorBD(dsErrores, nomAplicacion, this, nomServidor);
		}
	}
	
	public void destroy() throws Exception {
		if (executorService != null) {
			// shutdown() stops new submissions but does not interrupt the procesador task already
			// running.
			executorService.shutdown();
		}
	}
	


	/*
	 * Método para obtener la configuracion del rango 
	 */
	private DescripcionExcepcion obtenerDescripcionRango(String codigoError, DescripcionExcepcion descripcionExcepcion) {
    DescripcionExcepcion resultado = null;
    HashMap<String, DescripcionExcepcion> rangos = descripcionExcepcion.getHmTratamiento();
    //Recoremos la coleccion.
    String valorRangos;
    Set<String> rangosKeySet = rangos.keySet();
    // The map key is the whole "code" attribute, which may list several comma-separated codes or
    // "low/high" ranges, e.g. "100/199,250". Keys are visited in HashMap order, so when two keys
    // cover the same code, either may win.
    for (Iterator<String> e = rangosKeySet.iterator(); e.hasNext(); ) {
      valorRangos = e.next();
      StringTokenizer st = new StringTokenizer(valorRangos, ",");
      int tokens = st.countTokens();
      for (int i = 0; i < tokens; i++) {
        String rango = st.nextToken();
        int posSeparador = rango.indexOf("/");
	      if (posSeparador != -1) {
	        String primero = rango.substring(0, posSeparador).trim(); 
	        String segundo = rango.substring(posSeparador + 1).trim();
	        // Codes and range bounds compare as strings, not numbers. "150" lies in "100/199", and
	        // so does "1000", because the comparison stops at the first differing character.
	        if ((primero.compareTo(codigoError) <= 0) &&
	            (segundo.compareTo(codigoError) >= 0)) {
	          if (rangos.containsKey(valorRangos)) {
	            resultado = rangos.get(valorRangos);
							log.debug("Rango: " + rango + " encontrado");
	          }
	          return resultado;
	        }
	      } else {
	        if (rango.trim().equals(codigoError)) {
	          if (rangos.containsKey(valorRangos)) {
	            resultado = rangos.get(valorRangos);
							log.debug("Código: " + rango + " encontrado");
	          }
	          return resultado;
	        }
	      }
      }
    }
    return null;
	}

	/**
	 * Inyeccion de dependencia para el cliente de user events
	 * @param nuevasAlarmas Referencia al gestor de alarmas.
	 */
	public void setAlarmas(Alarmas nuevasAlarmas) {
		this.alarmas = nuevasAlarmas;
	}

	/**
	 * Inyeccion de dependencia para el DataSource de la BBDD
	 * @param nuevoDataSource DataSource a utilizar en las operaciones de acceso a datos.
	 */
	public void setDataSource(DataSource nuevoDataSource) {
		this.dataSource = nuevoDataSource;
	}

	/**
	 * Inyección de dependencia para el DataSource de escritura en BBDD de errores.
	 * @param dsErrores
	 */
	public void setDsErrores(DataSource dsErrores) {
		this.dsErrores = dsErrores;
	}

	/**
	 * Inyeccion de dependencia para el nombre de la aplicacion
	 * @param nombreAplicacion Nombre de la aplicación donde se lanza el error.
	 */
	public void setNomAplicacion(String nombreAplicacion) {
		this.nomAplicacion = nombreAplicacion;
	}

	private void cargaConfiguracion(){
		try{
			String tempConfig = lector.readBD();
			if (tempConfig != null){
				setConfiguracionTemporal(tempConfig);
			}else{
				log.warn("No se encontro configuracion en la tabla para gestión de errores,  continuando arranque con configuración por defecto...");
				setConfiguracionTemporal(CONF_DEFECTO);
			}
		}catch (Exception e){
			log.warn("No se pudo cargar la configuración de errores!!",e);
			if (appExceptions == null) {
				setConfiguracionTemporal(CONF_DEFECTO);
			}
		}
	}

	/** {@inheritDoc} */
	public String getConfiguracionTemporal() {
		return this.xmlConfig;
	}
	/** {@inheritDoc} */
	public void setConfiguracionTemporal(String configuracion) {
		log.info("Cargando configuración de errores: \n"+configuracion);
		// The map is built before either field is assigned. XML that fails to parse or names an
		// unloadable handler therefore leaves both the map and the stored XML unchanged.
		this.appExceptions = xmlToHashMap(configuracion);
	 	this.xmlConfig = configuracion;
	}
	/** {@inheritDoc} */
	public String getConfiguracionPersistente() {
		if (lector!=null) {
			return lector.readBD();
		}
		return null;
	}
	/** {@inheritDoc} */
	public void setConfiguracionPersistente(String configuracion) {
		if (lector!=null) {
			lector.writeBD(configuracion);
		}
	}

	//GETTER Y SETTER

	/**
	 * Inyección de dependencia para el dispatcher.
	 * @param nuevoDispatcher
	 */
	public void setDispatcher(FrwkDispatcher nuevoDispatcher) {
		this.dispatcher = nuevoDispatcher;
	}

	/**
	 * Inyección de dependencia para la sesión de correo.
	 * @param sesionCorreo
	 */
	public void setMailSession(Session sesionCorreo) {
		this.mailSession = sesionCorreo;
	}

	/**
	 * Inyección de dependencia con la definición de los tipos de operación
	 * que identifican el servicio dentro de la traza de llamadas.
	 * @param tiposOperacion
	 */
	public void setTiposOperacion(HashSet<String> tiposOperacion) {
		// Replaces the whole set, including the three defaults.
		this.tiposOperacion = tiposOperacion;
	}

	/**
	 * Parse parameter object to XML.
	 * @param params Object with parameters to be parse and return as XML
	 * @return XML String with parameter sent
	 */
  private String beans2xml(Object params) {
      XStream xStream = new XStream(new JettisonMappedXmlDriver());
      return xStream.toXML(params);
  }
	
	////////////////////////////
	// Métodos de Gestionable //
	////////////////////////////

	public void guardarExcepciones(){
		setConfiguracionPersistente(getConfiguracionTemporal());
	}

	public void recargarExcepciones(){
		this.cargaConfiguracion();
	}

	public void recargarExcepciones(String xml){
		setConfiguracionTemporal(xml);
	}

	public String consultarExcepcionesBD(){
		return getConfiguracionPersistente();
	}

	public String consultarExcepcionesXML(){
		return getConfiguracionTemporal();
	}

	public void writeXML(String xml){
		setConfiguracionPersistente(xml);
	}
	
	/**
	 * Refrescar configuracion del gestor de errores.
	 * Si la configuración persistente difiere de la temporal, se carga la persistente.
	 */
	public void refrescarConfiguracion(){
		// Without lector, nothing is compared or reloaded.
		if (lector!=null) {
			String xmlPersist = getConfiguracionPersistente();
			String xmlTemp = getConfiguracionTemporal();
			if (!XmlUtils.areXmlEqual(xmlTemp, xmlPersist)) {
				setConfiguracionTemporal(xmlPersist);
				if (log.isDebugEnabled()) {
					log.debug("Configuración de errores refrescada");
				}				
			}
			else {
				if (log.isDebugEnabled()) {
					log.debug("La configuración de errores no ha cambiado, descartando refresco");
				}
			}
		}
	}

  /**
   * Convierte el XML representado por un String en una estructura HashMap.
   * Recibe como parámetro el String y devuelve el HashMap creado a partir
   * del xml indicado.
  */
	private HashMap<String, DescripcionExcepcion> xmlToHashMap(String tempConfig){
		Document doc;
		doc = parseString(tempConfig);
	  NodeList nl = doc.getDocumentElement().getElementsByTagName("excepcion");
	  int listaLong = nl.getLength();
	  Element nodoExcepcion;
	  Element nodoElementoExcepcion;
	  Element nodoElementoRango;
	  Element nodoRango;
	  DescripcionExcepcion descripcionExcepcion;
	  DescripcionExcepcion descripcionRango;
	  HashMap<String, DescripcionExcepcion> hmDescExceptiones = new HashMap<String, DescripcionExcepcion>();
	  HashMap<String, DescripcionExcepcion> hmDescRangos;
	  NodeList nlRangos;
	  NodeList nlElementosExcepcion;
	  NodeList nlElementosRango;
	  Node nodoElementoExcepcion1;
	  Node nodoElementoRango1;
	  for (int i = 0; i < listaLong; i++) {
	    nodoExcepcion = (Element) nl.item(i);
	    descripcionExcepcion = new DescripcionExcepcion();
	    //Nombre correspondiente al error.
	    descripcionExcepcion.setAlias(nodoExcepcion.getAttribute("nombre"));
	    //Clase de la exception para las que aplicamos 
	    //la configuración del manejador.
	    descripcionExcepcion.setClaseExcepcion(nodoExcepcion.getAttribute("clase"));
	    //Obtenemos la información relativa a error contenedor.
	    descripcionExcepcion.setContenedora(nodoExcepcion.getAttribute("contenedora"));
	    //Obtenemos la información acerca de si se tienen que imprimir los params o no.
			descripcionExcepcion.setPrintParameters(Boolean.valueOf(nodoExcepcion.getAttribute("imprimirParametros")));
	    //Obtenemos la información para:
	    //1 - Nombre clase manejador que nos devolverá el fragmento del mensaje.
	    //2 - Datos relativos al envio de mails.
	    //3 - Datos relativos a la comunicación con la BMC.
	    //4 - Datos relativos a la inserción en BD. 
	    nlElementosExcepcion = nodoExcepcion.getChildNodes();
	    int numElementosExcepcion = nlElementosExcepcion.getLength();
	    for (int k = 0; k < numElementosExcepcion; k++) {
	      nodoElementoExcepcion1 = nlElementosExcepcion.item(k);
	      // Only element children are read. Whitespace text and comments between elements are
	      // skipped.
	      if (nodoElementoExcepcion1.getNodeType() == Node.ELEMENT_NODE) {
	        nodoElementoExcepcion = (Element)nodoElementoExcepcion1;
	        if (nodoElementoExcepcion.getNodeName().equals("log")) { 
		        descripcionExcepcion.setSeveridadLog(nodoElementoExcepcion.getAttribute("severidad"));
		        if (nodoElementoExcepcion.hasAttribute("prefMensaje")) {
			        descripcionExcepcion.setMensLog(nodoElementoExcepcion.getAttribute("prefMensaje"));
		        }
		        // mensaje is checked after prefMensaje, so when both are present mensaje wins.
		        if (nodoElementoExcepcion.hasAttribute("mensaje")) {
			        descripcionExcepcion.setMensLog(nodoElementoExcepcion.getAttribute("mensaje"));
		        }
	        } else if (nodoElementoExcepcion.getNodeName().equals("mail")) { 
	          descripcionExcepcion.setEmail(nodoElementoExcepcion.getAttribute("para"));
		        if (nodoElementoExcepcion.hasAttribute("mensaje")) {
			        descripcionExcepcion.setMensEmail(nodoElementoExcepcion.getAttribute("mensaje"));
		        }
	        } else if (nodoElementoExcepcion.getNodeName().equals("db")) { 
		        descripcionExcepcion.setSeveridadDb(nodoElementoExcepcion.getAttribute("severidad"));
	        } else if (nodoElementoExcepcion.getNodeName().equals("evento")) {
		        descripcionExcepcion.setSeveridadEvento(nodoElementoExcepcion.getAttribute("severidad"));
		        // helpId is checked next, so when both attributes are present helpId wins over
		        // tipoError.
		        if (nodoElementoExcepcion.hasAttribute("tipoError")) {
			        descripcionExcepcion.setHelpId(nodoElementoExcepcion.getAttribute("tipoError"));
		        } if (nodoElementoExcepcion.hasAttribute("helpId")) {
			        descripcionExcepcion.setHelpId(nodoElementoExcepcion.getAttribute("helpId"));
		        }
		        if (nodoElementoExcepcion.hasAttribute("mensaje")) {
			        descripcionExcepcion.setMensEventoAlarma(nodoElementoExcepcion.getAttribute("mensaje"));
		        }
	        } else if (nodoElementoExcepcion.getNodeName().equals("handlerContenedor")) {
						String nombreClase = nodoElementoExcepcion.getAttribute("clase");
						Class<?> clase = null;
						ChainedExceptionHandler chainedExceptionHandler = null;
	        	try {
							clase = this.getClass().getClassLoader().loadClass(nombreClase);
							// The handler class needs an accessible no-argument constructor. Any
							// loading failure aborts the whole configuration load.
							chainedExceptionHandler = (ChainedExceptionHandler) clase.newInstance();
						} catch (IllegalAccessException e) {
							throw new FrwkInternalRuntimeException("Error al recuperar la clase de tratamiento contenedor'" + nombreClase + "'", e);
						} catch (InstantiationException e) {
							throw new FrwkInternalRuntimeException("Error al instanciar la clase tratamiento contenedor'" + nombreClase + "' ", e);
						} catch (ClassNotFoundException e) {
							throw new FrwkInternalRuntimeException("No existe la clase tratamiento '" + nombreClase + "' indicada en el fichero de excepciones", e);
						}
		        descripcionExcepcion.setClaseTratamientoContenedora(chainedExceptionHandler);
	        }
	        else if (nodoElementoExcepcion.getNodeName().equals("handler")) {
						String nombreClase = nodoElementoExcepcion.getAttribute("clase");
						Class<?> clase = null;
						ExceptionHandler exceptionHandler = null;
						try {
							clase = this.getClass().getClassLoader().loadClass(nombreClase);
							exceptionHandler = (ExceptionHandler) clase.newInstance();
				    } catch (IllegalAccessException e) {
							throw new FrwkInternalRuntimeException("Error al recuperar la clase de tratamiento '" + nombreClase + "'", e);
						} catch (InstantiationException e) {
							throw new FrwkInternalRuntimeException("Error al instanciar la clase tratamiento '" + nombreClase + "' ", e);
						} catch (ClassNotFoundException e) {
							throw new FrwkInternalRuntimeException("No existe la clase tratamiento '" + nombreClase + "' indicada en el fichero de excepciones", e);
						}
		        descripcionExcepcion.setClaseTratamiento(exceptionHandler);
		        //Código de error. 
		        //Puede haber más de un rango para el mismo handler.
		        //Obtenemos información para los errores devueltos por los handlers.
		        nlRangos = nodoExcepcion.getElementsByTagName("rango");
		        int numRangos = nlRangos.getLength();
		        hmDescRangos = new HashMap<String, DescripcionExcepcion>();
		        for (int j = 0; j < numRangos; j++) {
			        //En este caso el nombre es opcional. 
			        nodoRango = (Element) nlRangos.item(j);
			        descripcionRango = new DescripcionExcepcion();
			        descripcionRango.setRango(nodoRango.getAttribute("code"));
			        descripcionRango.setAlias(nodoRango.getAttribute("nombre"));
							// Only "true", ignoring case, turns parameter printing on. A missing
							// attribute gives false.
							descripcionRango.setPrintParameters(Boolean.valueOf(nodoRango.getAttribute("imprimirParametros")));
			        nlElementosRango = nodoRango.getChildNodes();
			        int numElementosRango = nlElementosRango.getLength();
			        for (int l = 0; l < numElementosRango; l++) {
				        nodoElementoRango1 = nlElementosRango.item(l);
				        if (nodoElementoRango1.getNodeType() == Node.ELEMENT_NODE) {
					        nodoElementoRango = (Element) nodoElementoRango1;
						  	if (nodoElementoRango.getNodeName().equals("log")) {
						  		descripcionRango.setSeveridadLog(nodoElementoRango.getAttribute("severidad"));
						  		if (nodoElementoRango.hasAttribute("prefMensaje")) {
						  			descripcionRango.setMensLog(nodoElementoRango.getAttribute("prefMensaje"));
						  		}
						  		if (nodoElementoRango.hasAttribute("mensaje")) {
						  			descripcionRango.setMensLog(nodoElementoRango.getAttribute("mensaje"));
						  		}
						    }
						    else if (nodoElementoRango.getNodeName().equals("mail")) {
						    	descripcionRango.setEmail(nodoElementoRango.getAttribute("para"));
						    	if (nodoElementoRango.hasAttribute("mensaje")) {
						    		descripcionRango.setMensEmail(nodoElementoRango.getAttribute("mensaje"));
						    	}
						    }
						    else if (nodoElementoRango.getNodeName().equals("db")) {
						    	descripcionRango.setSeveridadDb(nodoElementoRango.getAttribute("severidad"));
						    }
						    else if (nodoElementoRango.getNodeName().equals("evento")) {
						    	descripcionRango.setSeveridadEvento(nodoElementoRango.getAttribute("severidad"));
						    	if (nodoElementoRango.hasAttribute("tipoError")) {
						    		descripcionRango.setHelpId(nodoElementoRango.getAttribute("tipoError"));
						    	}
						    	if (nodoElementoRango.hasAttribute("helpId")) {
						    		descripcionRango.setHelpId(nodoElementoRango.getAttribute("helpId"));
						    	}
						    	if (nodoElementoRango.hasAttribute("mensaje")) {
						    		descripcionRango.setMensEventoAlarma(nodoElementoRango.getAttribute("mensaje"));
						    	}
						    }
					    }
					  }
			      // A repeated code attribute overwrites the earlier range with the same key.
			      hmDescRangos.put(descripcionRango.getRango(), descripcionRango);
					}
			    //Añadimos la descripción del rango.
			    descripcionExcepcion.setHmTratamiento(hmDescRangos);
			  }
		  }
	    }
		  // A repeated clase overwrites the earlier exception entry.
		  hmDescExceptiones.put(descripcionExcepcion.getClaseExcepcion(),descripcionExcepcion);
		}
    return hmDescExceptiones;
	}

  /**
   * Parsea un String y devuelve un Documento DOM que representa al fichero xml.
   * Recibe como parámetro el String y devuelve el Documento que representa al xml.
  */
	private Document parseString(String xml) {
		InputSource input = new InputSource (new StringReader(xml));
	  try { 
	    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	    //Sin resolución de entidades externas
	    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    factory.setXIncludeAware(false);
	    factory.setExpandEntityReferences(false);
	    DocumentBuilder builder = factory.newDocumentBuilder();
	    return builder.parse(input);
		} catch(ParserConfigurationException e){
			throw new FrwkInternalRuntimeException("Error en configuracion del Parser XML",e);
		} catch(SAXException e){
			throw new FrwkInternalRuntimeException("Error en configuracion del Parser XML",e);
	  } catch(IOException e){
			throw new FrwkInternalRuntimeException("En la lectura del fichero " + input,e);	  
	  }
	}	

}
