/*
 * Decides which service calls get audited and records them, either through the database writer or
 * by posting JSON to a remote endpoint. afterPropertiesSet wires the reader and writer, loads the
 * user and operation tables through LectorBD, and starts a Procesador on a single-thread executor
 * over a bounded queue. Each MensajeAuditoria passed to auditar is filtered by call type and
 * matched against the user and operation tables. It is then either handled by procesarMensaje on
 * the caller's thread, for mandatory entries, or offered to the queue. The management methods read
 * or replace the two configuration maps at runtime.
 */
package com.prinevio.frwk.auditoria.impl;

import com.prinevio.frwk.auditoria.Auditoria;
import com.prinevio.frwk.auditoria.AuditoriaServicio;
import com.prinevio.frwk.auditoria.impl.db.AuditCampoValor;
import com.prinevio.frwk.auditoria.impl.db.AuditElCtgValor;
import com.prinevio.frwk.auditoria.impl.db.AuditElJavaValor;
import com.prinevio.frwk.auditoria.impl.db.AuditRegistroValor;
import com.prinevio.frwk.auditoria.impl.db.AuditSrvValor;
import com.prinevio.frwk.auditoria.impl.db.EscritorBD;
import com.prinevio.frwk.auditoria.impl.db.LectorBD;
import com.prinevio.frwk.auditoria.impl.db.OperacionValor;
import com.prinevio.frwk.auditoria.impl.db.UsuarioValor;
import com.prinevio.frwk.entorno.Entorno;
import com.prinevio.frwk.errores.FrwkInternalRuntimeException;
import com.prinevio.frwk.errores.GestorErrores;
import com.prinevio.frwk.instrumentacion.Gestionable;
import com.prinevio.frwk.seguridad.DatosAutenticacionBasica;
import com.prinevio.frwk.utils.HttpUtils;
import com.prinevio.frwk.utils.XmlUtils;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.json.JettisonMappedXmlDriver;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Pattern;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

/**
 * 
 Esta clase es la implementación del servicio de auditoría.
 */

public class AuditoriaImpl implements Auditoria, InitializingBean, Gestionable, DisposableBean{

	private static Log log = LogFactory.getLog(AuditoriaImpl.class);
	private static final String SINUSUARIO = "SINUSUARIO";
	/**
	 * Default queue capacity, used unless setTamBuffer changes it before afterPropertiesSet builds
	 * the queue.
	 */
	private static final int CONF_MAX_MENSAJES_COLA = 512;
	/**
	 * Keys looked up in the environment at startup: the alias for basic-auth credentials and the
	 * name of the remote endpoint URL.
	 */
	private static final String DEFAULT_ALIAS_JCA = "fwkAuditJ2C";
	private static final String DEFAULT_URL = "fwkAuditURL";
	/**
	 * Allowed element, class and method names for configuration XML, passed to the validation in
	 * fromXML before decoding.
	 */
	private static final Set<String> ELEMENTOS_CONFIGURACION = new HashSet<String>(Arrays.asList(
			"java", "object", "void", "array", "string", "null", "boolean", "int", "long"));
	private static final Set<String> CLASES_CONFIGURACION = new HashSet<String>(Arrays.asList(XMLDecoder.class.getName(),
			ArrayList.class.getName(), HashMap.class.getName(), UsuarioValor.class.getName(), AuditSrvValor.class.getName(),
			AuditElJavaValor.class.getName(), AuditElCtgValor.class.getName()));
	private static final Set<String> METODOS_CONFIGURACION = new HashSet<String>(Arrays.asList("add", "put"));
	/**
	 * Live configuration maps. The operation map is looked up by exact key when usaWildCards is
	 * off; otherwise each value's service name is used as a pattern. cargaConfiguracion and
	 * setConfiguracionTemporal replace the whole map reference rather than editing it.
	 */
	private HashMap<String, UsuarioValor> usuarios;
	private HashMap<String, AuditSrvValor> operaciones;

	private ExecutorService executorService;
	private Procesador procesador;
	private BlockingQueue<MensajeAuditoria> colaAuditoria;
	private DataSource dsAudit;
	private DataSource dataSource;
	private String nomAplicacion;
	/**
	 * Credentials for the remote HTTP endpoint, not the audited user. auditar shadows this field
	 * with a local variable of the same name.
	 */
	private String usuario;
	private String passwd;
	private String url;
	private Entorno entorno;
	private boolean usaWildCards;
	private int tamBuffer = CONF_MAX_MENSAJES_COLA;

	private GestorErrores gestorErrores;

	/**
	 * Default call types that pass the first filter in auditar. "SERVLET" and "INVCOBOLMM" are not
	 * in the default set, so the servlet and multi-part branches only apply after
	 * setTiposOperacion adds them.
	 */
	private HashSet<String> tiposOperacion = new HashSet<String>()
	{

		private static final long serialVersionUID = -4581934235130833989L;

		{
			add("EJB");
			add("SERVICIO");
			add("EJBLAUNCHER");
		}
	};

	
	private LectorBD lectorBD;
	
	private EscritorBD escritorBD;
		
	private AuditoriaJavaEL auditoriaJavaEL = new AuditoriaJavaEL();
	
	private AuditoriaJavaXPath auditoriaJavaXPath = new AuditoriaJavaXPath();

	private AuditoriaServlet auditoriaServlet = new AuditoriaServlet();
	
	private AuditoriaCTG auditoriaCTG = new AuditoriaCTG();
	
	/**
	 * @param ts the tamBuffer to set
	 */
	public void setTamBuffer(int ts) {
		this.tamBuffer = ts;
	}
	
	/**
	 * @param errores the gestorErrores to set
	 */
	public void setGestorErrores(GestorErrores errores) {
		this.gestorErrores = errores;
	}

	/**
	 * Decide si el mensaje se audita y, en tal caso, lo procesa directamente (obligatorio) o lo encola.
	 * @param mens mensaje de auditoria
	 */
	void auditar(MensajeAuditoria mens){
		boolean isAuditable = false;
		boolean isObligatorio = false;
		AuditSrvValor auditSrvValor = null;

		// No se audita si no es de un tipo especificado
		String tipo = mens.getTipo(); 
		
		if (log.isDebugEnabled()) 
			log.debug("Auditando: " + mens.getOperacion() + " tipo: " + tipo);
		
		if (!isAuditable(tipo)){
			if (log.isDebugEnabled()) 
				log.debug("Tipo: " + tipo + " no configurado como auditable");
			return;
		}
		
		Object params = mens.getParametros();
		String usuario = mens.getUsuario();
		String operacion = mens.getOperacion();
		
		// Tratamiento especial del objeto servlet.
		Object resultado = mens.getResultado();

		// Only for servlet entry calls, meaning parameters are present and there is no result yet.
		// The operation name is then taken from the request map's "frwk_uri" entry for the
		// wildcard matching below.
		if (params != null && resultado == null && "SERVLET".equals(tipo) && usaWildCards){
			// Es la entrada de un servlet
			@SuppressWarnings("unchecked")
			Map<String, String> request = (Map<String, String>)params;
			operacion = request.get("frwk_uri");
		}
		
		// Buscar en usuarios Y en operaciones. Si está en alguno de los dos, auditar la operación.
		UsuarioValor usuarioValor = null;

		if (usuarios.containsKey(usuario)){
			isAuditable = true;
			usuarioValor = usuarios.get(usuario);
			isObligatorio = usuarioValor.isObligatorio();
			if (log.isDebugEnabled()) 
				log.debug("Usuario " + usuario + " marcado para auditar");
		}

		// Para buscar los parametros del servicio, es complicado si se usan * con métodos sobrecargados.
		// Hay Que encontrar el servicio cuyo patrón coincida, por orden. Si el patrón tuviera menos WildCards que otro patrón ya encontrado más adelante,
		// tendría que manejar esa opción... Hay que refactorizar todo esto.
		
		if (usaWildCards){
			// Every pattern is tried and the last match found is kept. With several matching
			// patterns, the chosen AuditSrvValor therefore follows HashMap iteration order.
			for(AuditSrvValor auditSrvValor2 : operaciones.values()){
				if (wildCardMatch(operacion, auditSrvValor2.getValNomServicio())){
					isAuditable = true;
					isObligatorio = auditSrvValor2.isObligatorio();
					// Es el primero? Servicios mas restrictivos van donde?
					auditSrvValor = auditSrvValor2;
					if (log.isDebugEnabled()) 
						log.debug("Servicio marcado para auditar");
				}
			}
		}else{
			if (operaciones.containsKey(operacion)){
				isAuditable = true;
				auditSrvValor = operaciones.get(operacion);
				isObligatorio = auditSrvValor.isObligatorio();
				if (log.isDebugEnabled()) 
					log.debug("Servicio marcado para auditar");
			}
		}

		// Añadir el mensaje a la cola de procesamiento
		if (isAuditable){
			// auditSrvValor stays null when only the user matched, and procesarMensaje then builds
			// a default. Null or blank users are recorded as SINUSUARIO.
			mens.setAuditSrvValor(auditSrvValor);
			if (usuario != null && usuario.trim().length() != 0)
				mens.setUsuario(usuario);
			else
				mens.setUsuario(SINUSUARIO);
			
			try{
				if (isObligatorio){
					procesarMensaje(mens);
				}
				else{
					// offer never blocks. When the queue already holds tamBuffer messages it
					// returns false and this message is not audited.
					if (!colaAuditoria.offer(mens))
						log.warn("No se pudo escribir en la cola interna de auditoria");
				}
			}catch(Throwable t){
				if (isObligatorio)
					throw new FrwkInternalRuntimeException("Se produjo un error al auditar un servicio obligatorio", t);
				else
					log.warn("Se produjo un error al auditar un servicio no obligatorio", t);
			}
		}
		else
			if (log.isDebugEnabled()) 
				log.debug("Ni el servicio ni el usuario se han marcado para auditar");
	}

	/**
	 * A '*' matches any run of characters, including none, and cards must appear left to right
	 * without overlapping. Example: text "getCliente" with pattern "get*te" gives cards "get" and
	 * "te". The prefix and suffix checks pass, "get" is found at 0 leaving "Cliente", and "te" is
	 * found leaving "", so the result is true.
	 */
	public static boolean wildCardMatch(String text, String pattern){
		
		// Divide the pattern into cards using split() and try to find each
		// card in the text in the correct order.
		
		String[] cards = pattern.split("\\*");
		
		// Without a star at its start or end, the text must start or end with the first or last card.
		if ((!pattern.startsWith("*") && !text.startsWith(cards[0]))
				|| (!pattern.endsWith("*") && !text.endsWith(cards[cards.length - 1]))) {
			return false;
		}
		
	    // Each card is searched only in the text after the previous match. Example: "x*b*a*y"
	    // against "xaby" finds "x" and then "b", but no "a" remains after it, so the result is
	    // false.
	    for (String card : cards) {
	        int idx = text.indexOf(card);
	        
	        // Not found?
	        if (idx == -1) {
	            return false;
	        }
	        
	        // Trim characters leading up to and including the matching card.
		        text = text.substring(idx + card.length());
		    }
	    
		    return true;
		}
	
	/**
	 * A null tipo gives false with the default set, since that set holds no null.
	 */
	boolean isAuditable(String tipo) {
		return tiposOperacion.contains(tipo);
	}
	
	/**
	 * Without service configuration, a default AuditSrvValor is built here with only activo and
	 * the operation name set. Inactive services are skipped without recording anything.
	 */
	void procesarMensaje(MensajeAuditoria ma){
		
		if (log.isDebugEnabled()) 
			log.debug("Procesando mensaje..");
		
		String operacion = ma.getOperacion();
		AuditSrvValor auditSrv = ma.getAuditSrvValor(); 
		
		if (auditSrv == null){
			if (log.isDebugEnabled()) 
				log.debug("No se encontró parametrización específica de servicio");
			auditSrv = new AuditSrvValor();
			auditSrv.setActivo(true);
			auditSrv.setValNomSalida(operacion);
		}
		
		if (!auditSrv.isActivo()){
			if (log.isDebugEnabled()) 
				log.debug("Servicio no activo");
		}
		else{
		
			String tipo = auditSrv.getTipo();
			if (log.isDebugEnabled()) 
				log.debug("Servicio de tipo " + tipo);
			
			// Envio del registro en JSON al servicio remoto de auditoria
			if ("C".equalsIgnoreCase(tipo)){
			    if(url != null){
					//Hay que separar el usuario y el servicio
					AuditInfo auditInfo = new AuditInfo();
					auditInfo.setCodUsuario(ma.getUsuario());
					auditInfo.setFecHora(ma.getHora());
					auditInfo.setTiempo(ma.getTiempo());
					auditInfo.setNomAplicacion(nomAplicacion);
					auditInfo.setCodServicio(auditSrv.getValNomSalida());
					// String.valueOf turns a missing exception into the text "null" rather than a
					// null field.
					auditInfo.setExcepcion(String.valueOf(ma.getExcepcion()));
					auditInfo.setIdPeticion(ma.getIdPeticion());
					auditInfo.setParametros(ma.getParametros());
					auditInfo.setResultado(ma.getResultado());
					XStream xStream = new XStream(new JettisonMappedXmlDriver());
					HttpUtils.sendHttp(url, usuario, passwd, xStream.toXML(auditInfo), "application/json");
				}


			}else{
				// Crear el auditRegistroValor
				AuditRegistroValor auditRegistroValor = new AuditRegistroValor();
			
				auditRegistroValor.setCodUsuario(ma.getUsuario());
				auditRegistroValor.setFecHora(ma.getHora());
				auditRegistroValor.setTiempo(ma.getTiempo());
				auditRegistroValor.setNomAplicacion(nomAplicacion);
				auditRegistroValor.setCodServicio(auditSrv.getValNomSalida());
				auditRegistroValor.setExcepcion(String.valueOf(ma.getExcepcion()));
				auditRegistroValor.setIdPeticion(ma.getIdPeticion());
				
				// Auditar entrada
				List<AuditCampoValor> listaCampos = null;
			
				// "S" audits the parameters through EL, passing true, and the result, passing
				// false, but the result only when no exception was recorded. "J" uses XPath, "U"
				// the servlet extractor and "T" the COBOL decoder. Any other code leaves
				// listaCampos null, and the row is still inserted without fields.
				if ("S".equalsIgnoreCase(tipo)){
					listaCampos = auditoriaJavaEL.auditar(auditSrv, ma.getParametros(), true);
					// Auditar salida
					if (ma.getExcepcion() == null)
						listaCampos.addAll(auditoriaJavaEL.auditar(auditSrv, ma.getResultado(), false));
			
				}else
					if ("J".equalsIgnoreCase(tipo)){
						listaCampos = auditoriaJavaXPath.auditar(auditSrv, ma.getParametros());
					}else if ("U".equalsIgnoreCase(tipo))
								listaCampos = auditoriaServlet.auditar(auditSrv, ma.getParametros());
							  else if ("T".equalsIgnoreCase(tipo)){
								  boolean isMegamensaje = false;
								  // Only the "INVCOBOLMM" call type is decoded as a multi-part
								  // message.
								  if ("INVCOBOLMM".equals(ma.getTipo()))
									  isMegamensaje = true;
								  listaCampos = auditoriaCTG.auditar(auditSrv, ma.getParametros(), isMegamensaje); 
							  }
			
				auditRegistroValor.setCampos(listaCampos);
				escritorBD.insertRegistro(auditRegistroValor);
			}				
		}
		if (log.isDebugEnabled()) 
			log.debug("Fin auditoria..");
	}

	public void setDataSource(DataSource ds){
		this.dataSource = ds;
	}
	
	public void setNomAplicacion(String nomApp){
		this.nomAplicacion = nomApp;
	}
	
	/**
	 * Must run after all setters, because it reads entorno, the data sources, tamBuffer and the
	 * injected reader and writer. A failed credentials lookup only logs a warning, leaving usuario
	 * and passwd null while url stays set.
	 */
	public void afterPropertiesSet() {
		
		if (log.isInfoEnabled()) 
			log.info("Iniciando el servicio de Auditoria");

		if (entorno != null){
			url = entorno.getEnvServer().getUriServiceUrl(DEFAULT_URL);
			if (url != null){
				try{
					DatosAutenticacionBasica datBas = entorno.getEnvServer().
							getDatosAutenticacionBasica(DEFAULT_ALIAS_JCA); // Default
					usuario = datBas.getUsuario();
					passwd = datBas.getPasswd();
				}catch(Exception e){
					log.warn("No se encuentra el alias " + DEFAULT_ALIAS_JCA);
				}
			}
		}
		
		
		// Exactly one of dataSource and lectorBD must be given. When dataSource is given, a
		// LectorBD is built for nomAplicacion.
		if (dataSource == null && lectorBD == null ||
				dataSource != null && lectorBD != null)
			throw new IllegalArgumentException("No se ha configurado correctamente el datasource de auditoría");
		else
			if (dataSource != null)
				lectorBD = new LectorBD(dataSource, nomAplicacion);
		
		// The writer falls back to dataSource when neither dsAudit nor escritorBD is set;
		// otherwise exactly one of them must be given. Example: with only escritorBD injected,
		// both error checks fail and the injected writer is kept.
		if (dsAudit == null && escritorBD == null && dataSource != null){
			dsAudit = dataSource;
			escritorBD = new EscritorBD(dsAudit);
		}
		else
			if (dsAudit == null && escritorBD == null ||
					dsAudit != null && escritorBD != null)
				throw new IllegalArgumentException("No se ha configurado correctamente el datasource de escritura de auditoría");
			else
				if (dsAudit != null)
					escritorBD = new EscritorBD(dsAudit);
	
		// Configuration is loaded before the queue and worker exist, so the maps are filled before
		// the Procesador starts.
		cargaConfiguracion();
		
		colaAuditoria = new LinkedBlockingQueue<MensajeAuditoria>(tamBuffer);
		procesador = new Procesador(colaAuditoria, this);
		
	    executorService = Executors.newSingleThreadExecutor();
	    executorService.submit(procesador);
	    
	}

	void compilarExpresionesRegulares(HashMap<String,AuditSrvValor> temp){

		for(AuditSrvValor auditSrvValor : temp.values()){
			auditSrvValor.setPattern(Pattern.compile(auditSrvValor.getValNomServicio()));
		}
	}

	
	/**
	 * shutdown stops new submissions but neither waits for nor interrupts the running Procesador.
	 */
	public void destroy() throws Exception {
		executorService.shutdown();
	}	

	/**
	 * Reads into fresh maps and assigns them only after readBD returns. A reader failure therefore
	 * leaves the previous configuration in place, and auditar never sees a half-filled map.
	 */
	private void cargaConfiguracion() {
		HashMap<String, UsuarioValor> tempUsuarios = new HashMap<String, UsuarioValor>();
		HashMap<String, AuditSrvValor> tempOperaciones = new HashMap<String, AuditSrvValor>();

		lectorBD.readBD(tempUsuarios, tempOperaciones);

		usuarios = tempUsuarios;
		operaciones = tempOperaciones;
	}
	
	public void refrescarConfiguracion() {
		cargaConfiguracion();
	}

	/**
	 * Serializes the live maps as an XMLEncoder list of usuarios followed by operaciones;
	 * setConfiguracionTemporal expects that same order.
	 */
	public String getConfiguracionTemporal() {
		// Convertir a xml.
		ArrayList<Object> lista = new ArrayList<Object>();
		lista.add(usuarios);
		lista.add(operaciones);

		return toXML(lista);
	}

	@SuppressWarnings("unchecked")
	public void setConfiguracionTemporal(String configuracion) {
		// The document must decode to a list whose first entry is the user map and whose second is
		// the operation map. Other shapes fail with ClassCastException or
		// IndexOutOfBoundsException. Only live memory changes, not the database.
		ArrayList<Object> lista = (ArrayList<Object>)fromXML(configuracion); 

		usuarios = (HashMap<String, UsuarioValor>)lista.get(0);
		operaciones = (HashMap<String, AuditSrvValor>)lista.get(1);
	}

	/**
	 * Same format as getConfiguracionTemporal, but read fresh from the database without touching
	 * the live maps.
	 */
	public String getConfiguracionPersistente() {
		HashMap<String, UsuarioValor> tempUsuarios = new HashMap<String, UsuarioValor>();
		HashMap<String, AuditSrvValor> tempOperaciones = new HashMap<String, AuditSrvValor>();

		lectorBD.readBD(tempUsuarios, tempOperaciones);
		// Convertir a xml.
		ArrayList<Object> lista = new ArrayList<Object>();
		lista.add(tempUsuarios);
		lista.add(tempOperaciones);

		return toXML(lista);
	}

	public void setConfiguracionPersistente(String configuracion) {
		throw new FrwkInternalRuntimeException("Un voluntario para implementar este metodo?");
	}

	public void anyadirOperacion(String nuevaOperacion, boolean obligatorio, boolean sincrono) {
		
	}
	
	/**
	 * Adds or replaces an entry, keyed by id, in the live user map only. The next
	 * cargaConfiguracion discards it.
	 */
	public void anyadirUsuario(String nuevoUsuario, boolean obligatorio, boolean sincrono) {
		
		UsuarioValor usu = new UsuarioValor();
		usu.setId(nuevoUsuario);
		usu.setObligatorio(obligatorio);
		usuarios.put(usu.getId(), usu);
	}

	public void recargarDatos(){
		cargaConfiguracion();
	}

	public void eliminarOperacion(String operacion) {
		operaciones.remove(operacion);
	}

	public void eliminarUsuario(String usuario) {
		usuarios.remove(usuario);
	}

	public void guardarDatos(){
		
	}
	
	public HashMap<String, OperacionValor> getOperaciones() {
		return null;
	}
	
	public HashMap<String, UsuarioValor> getUsuarios() {
		return usuarios;
	}

	public void setDsAudit(DataSource dsAuditoria) {
		this.dsAudit = dsAuditoria;
	}
	
	public void setLectorBD(LectorBD lbd){
		this.lectorBD = lbd;
	}

	public void setEscritorBD(EscritorBD ebd){
		this.escritorBD = ebd;
	}

	/**
	 * Each call returns a new AuditoriaServicioImpl bound to this instance.
	 */
	public AuditoriaServicio getAuditoriaServicio() {
		return new AuditoriaServicioImpl(this);
	}
	
	/**
	 * Replaces the default type set entirely rather than adding to it.
	 */
	public void setTiposOperacion(HashSet<String> to){
		this.tiposOperacion = to;
	}
	
	public void setUsaWildCards(boolean uwc){
		usaWildCards = uwc;
	}

	private String toXML(Object o){
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		XMLEncoder encoder = new XMLEncoder(out);
		encoder.writeObject(o);
		encoder.close();
		
		// XMLEncoder writes UTF-8 by default, which matches the charset used here to build the
		// String.
		return out.toString(StandardCharsets.UTF_8);
	}
	
	private Object fromXML(String xml){
		try{
			byte[] bytesXml = xml.getBytes("UTF8");
			// The bytes and the three allowed-name sets go to validarXMLEncoder before XMLDecoder
			// reads the document.
			XmlUtils.validarXMLEncoder(bytesXml, ELEMENTOS_CONFIGURACION, CLASES_CONFIGURACION, METODOS_CONFIGURACION);
			InputStream is = new ByteArrayInputStream(bytesXml);

			XMLDecoder decoder = new XMLDecoder(is);
			Object o = decoder.readObject();
			decoder.close();
			return o;
		}catch(UnsupportedEncodingException e){
			throw new FrwkInternalRuntimeException(e);
		}
	}

	public void setEntorno(Entorno e) {
		this.entorno = e;
	}

}
