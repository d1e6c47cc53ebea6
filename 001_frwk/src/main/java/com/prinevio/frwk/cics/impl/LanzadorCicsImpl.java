/*
 * Sends CICS transactions through a JCA/ECI connector and returns the host's reply. The main
 * byte-array path builds a 150-byte ARQ header from ParametrosArq and the dispatcher context,
 * prepends it and the application header to the data, and runs a synchronous ECI call in channel
 * or commarea mode. It records CTG and host timings in Estadisticas and strips both headers from
 * the reply. The Streamable, megamessage and WorkingZC variants convert their input to bytes,
 * reuse that path and convert the result back. A per-transaction table, loaded from the database
 * in afterPropertiesSet, supplies commarea lengths and flags; it can be reloaded or replaced from
 * XML that is checked against allowlists before decoding.
 */
package com.prinevio.frwk.cics.impl;

import com.prinevio.frwk.cics.LanzadorCics;
import com.prinevio.frwk.cics.ParametrosArq;
import com.prinevio.frwk.cics.WorkingZC;
import com.prinevio.frwk.dispatcher.DatosLlamadaVO;
import com.prinevio.frwk.dispatcher.DispatcherCapa;
import com.prinevio.frwk.dispatcher.FrwkDispatcher;
import com.prinevio.frwk.entorno.Entorno;
import com.prinevio.frwk.errores.FrwkInternalRuntimeException;
import com.prinevio.frwk.estadisticas.Estadisticas;
import com.prinevio.frwk.estadisticas.Transaccion;
import com.prinevio.frwk.instrumentacion.Gestionable;
import com.ibm.connector2.cics.ECIChannelRecord;
import com.ibm.connector2.cics.ECIInteractionSpec;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.jms.Queue;
import javax.jms.QueueConnectionFactory;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionFactory;
import javax.resource.cci.Interaction;
import javax.resource.cci.Streamable;
import javax.sql.DataSource;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.InitializingBean;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Implementacion de la clase LanzadorCics, funciona como fachada para el
 * servicio de Cics. Encapsula el conector de Cics y el envio del megamensaje,
 * el uso es por injeccion:
 * 
 * <pre>
 * &lt;bean id=&quot;lanzadorCics&quot;
 * 	class=&quot;com.prinevio.frwk.cics.impl.LanzadorCicsImpl&quot;&gt;
 * 	&lt;property name=&quot;dataSource&quot; ref=&quot;dataSource&quot;/&gt;
 * 	&lt;property name=&quot;connectionFactory&quot; ref=&quot;connectionFactory&quot;/&gt;
 * 	&lt;property name=&quot;colaRespuestaCics&quot; ref=&quot;colaRespuestaCics&quot;/&gt;
 * &lt;/bean&gt;
 * </pre>
 *
 * @see LanzadorCics
 */
public class LanzadorCicsImpl implements LanzadorCics, InitializingBean, Gestionable {

	/** 
	 * Configuracion del programa por defecto, si no se indica nada, FWTX010.
	 */
	private static final String CONF_CICS_PROG_DEFECTO = "accCicsProgramaDefecto";

	private static final String DEF_CICS_PROG_DEFECTO = "FWTX010";
	
	private static final String SUFIJO_CTG = "CTG";
	
	private static final String SUFIJO_HOST = "HOST";
	
	private static final String SUFIJO_INV = "INVCOBOL";
	
	private static final String SUFIJO_MM = "INVCOBOLMM";
	
	private static final String NOMBRE_CANAL = "CANAL01";
	
	private static final String NOMBRE_CONTAINER = "CONTAINER01";
	
	private static final String CHANNEL_CONTAINERS = "R";
	
	private static final String VERSION_DISPATCHER = "D10";
	
	private static final String ENCODING = "Cp1145";
	
	private static final int TAM_CABECERA_ARQ = 150;

	public static final String TRAN_CICS= "tranCics";

	/**
	 * Classes that a class attribute in configuration XML may name; validarXML rejects any other
	 * non-empty class attribute before XMLDecoder runs.
	 */
	private static final Set<String> CLASES_CONFIGURACION = new HashSet<String>(Arrays.asList(
			"java.beans.XMLDecoder", HashMap.class.getName(), TransaccionCicsValor.class.getName()));

	/**
	 * Tag names allowed anywhere in configuration XML; validarXML rejects any element whose tag is
	 * not in this set.
	 */
	private static final Set<String> ELEMENTOS_CONFIGURACION = new HashSet<String>(Arrays.asList(
			"java", "object", "void", "string", "null", "boolean", "byte", "char", "short", "int",
			"long", "float", "double"));
	
	private static Log log = LogFactory.getLog(LanzadorCicsImpl.class);

	private DataSource dataSource;

	private ConnectionFactory connectionFactory;

	private Properties properties;

	private Estadisticas estadisticas;

	private FrwkDispatcher dispatcher;
	
	private Entorno entorno;
	
	/**
	 * Transaction code to CICS settings, as loaded by LectorBD or set from XML. Only
	 * non-megamessage calls look up entries here, so a megamessage to a code not in the table
	 * still runs.
	 */
	private HashMap<String,TransaccionCicsValor> listaTransacciones;

	private String nomAplicacion;

	private LectorBD lectorBD;

	/**
	 * Trace entry types that getServicio accepts when it fills the InfoExtraPeticion header field.
	 * The setter replaces this default set.
	 */
	private HashSet<String> tiposOperacion = new HashSet<String>() {
		private static final long serialVersionUID = -4581934235130833989L;

		{
			add("EJB");
			add("EJBLAUNCHER");
			add("SERVICIO");
		}
	};

	public void setTiposOperacion(HashSet<String> tiposOperacion) {
		this.tiposOperacion = tiposOperacion;
	}
	
	public void setNomAplicacion(String nomAplicacion) {
		this.nomAplicacion = nomAplicacion;
	}

	/**
	 * Ejecuta la transaccion anteponiendo la cabecera ARQ y la cabecera de
	 * aplicacion a los datos, y devuelve la respuesta sin cabeceras.
	 * 
	 * @see LanzadorCics#ejecutarTransaccion(String, ParametrosArq, byte[], byte[])
	 */
	public byte[] ejecutarTransaccion(String transaccion, ParametrosArq paramArq, byte[] cabeceraAplic, byte[] buffer) {

		// Only transaccion, paramArq and buffer are required. A null application header becomes an
		// empty array, so later length sums and copies work unchanged.
		if (transaccion == null) {
			throw new IllegalArgumentException("El parametro transaccion no puede ser nulo");
		}
		if(paramArq == null){
			throw new IllegalArgumentException("El parametro paramArq no puede ser nulo");
		}
		if(buffer == null){
			throw new IllegalArgumentException("El parametro buffer no puede ser nulo");
		}
		if(cabeceraAplic == null){
			cabeceraAplic = new byte[0];
		}
		if (log.isDebugEnabled()) {
			log.debug("Inicio ejecutarTransaccion transaccion: " + transaccion + " paramArq: " + paramArq
					+ " tam cabecera app: " + cabeceraAplic.length
					+ " tam datos: " + buffer.length);
		}
				
		// The ARQ header always goes first, because the host reads fixed offsets from byte 0 and
		// eliminarCabeceraDeSalida removes the same 150 bytes from the reply.
		byte[] cabeceraARQ = informarCabeceraARQ(paramArq, transaccion);
		
		// Layout is ARQ header, then application header, then data. For example, 150 + 20 + 100
		// gives a 270-byte input buffer.
		byte[] bufferEntrada = new byte[cabeceraARQ.length + cabeceraAplic.length + buffer.length] ;
		System.arraycopy(cabeceraARQ, 0, bufferEntrada, 0, cabeceraARQ.length);
		
		System.arraycopy(cabeceraAplic, 0, bufferEntrada, cabeceraARQ.length, cabeceraAplic.length);
		
		System.arraycopy(buffer, 0, bufferEntrada, cabeceraARQ.length + cabeceraAplic.length, buffer.length);
		

		// Name of the host program to call: property accCicsProgramaDefecto, or FWTX010 if it is
		// absent.
		String functionName = properties.getProperty(CONF_CICS_PROG_DEFECTO,
		DEF_CICS_PROG_DEFECTO);
		Connection eciConn = null;
		Interaction eciInt = null;
		DispatcherCapa d = dispatcher.getDispatcherCapa();
		Transaccion teCTG = estadisticas.getTransaccion();
		String operacion = null;
		// The operation label only tells megamessage calls from plain calls in the dispatcher's
		// preProcess bookkeeping.
		if (paramArq.isIndMegaMensaje()) {
			operacion = SUFIJO_MM;
		}else {
			operacion = SUFIJO_INV;
		}
		try {

			// preProcess gets the caller's data without headers, not the assembled buffer.
			d.preProcess(null, transaccion, buffer, operacion, null);
			
			// The transaction sent as TPN and tran name can differ from the one in the header.
			// When an earlier call in the same dispatcher context has already stored one, that
			// earlier transaction is used.
			String transaccionContenedora = getTransaccionContenedora(transaccion);

			// Megamessages always travel in a channel, so they skip the table lookup. Other calls
			// need a table entry, and getTransaccion throws if it is missing.
			TransaccionCicsValor infoTrans = null;
			if (paramArq.isIndMegaMensaje()) {
				infoTrans = new TransaccionCicsValor();
				infoTrans.setModoEnvioRecepcion(CHANNEL_CONTAINERS);
			}else {
				infoTrans = this.getTransaccion(transaccion);
			}
			
			if (log.isDebugEnabled()) {
				log
						.debug("Lanzando transaccion: " + transaccion 
								+ " contenedora: " + transaccionContenedora
								+ " programa: " + functionName 
								+ " cabeceraARQ+datos: " + new String(bufferEntrada, ENCODING));
			}

			ECIInteractionSpec eSpec = new ECIInteractionSpec();
			// Both names are upper-cased. The header keeps the code exactly as passed.
			eSpec.setTPNName(transaccionContenedora.toUpperCase());
			eSpec.setTranName(transaccionContenedora.toUpperCase());
			eSpec.setFunctionName(functionName);
			eSpec.setInteractionVerb(ECIInteractionSpec.SYNC_SEND_RECEIVE);
			eciConn = connectionFactory.getConnection();
			eciInt = eciConn.createInteraction();
			
			teCTG.inicioOperacion(transaccion.toUpperCase(),SUFIJO_CTG);
			byte[] bufferSalida = null;
			
			// Channel mode puts the whole input into one named container and reads the reply from
			// that container. The commarea branch sets the length from the table entry instead.
			if(CHANNEL_CONTAINERS.equalsIgnoreCase(infoTrans.getModoEnvioRecepcion())) {
				if (log.isDebugEnabled()) {  log.debug("Usando channel " + NOMBRE_CANAL + " container: " + NOMBRE_CONTAINER);}
				ECIChannelRecord canal = new ECIChannelRecord(NOMBRE_CANAL);
				canal.put(NOMBRE_CONTAINER,bufferEntrada);
				eciInt.execute(eSpec, canal, canal);
				bufferSalida = (byte[])canal.get(NOMBRE_CONTAINER);
			} else {
				if (log.isDebugEnabled()) {  log.debug("Llamada sin channel containers long commarea: " + infoTrans.getLongitudCommArea());}
				
				GenericRecord record = new GenericRecord(bufferEntrada);
				eSpec.setCommareaLength(infoTrans.getLongitudCommArea());
				eciInt.execute(eSpec,record,record);
				bufferSalida = record.getCommarea();
			}
			
			if (log.isDebugEnabled()) {
				log.debug("Respuesta de host transaccion: " + transaccion + " tamaño: " + bufferSalida.length);
			}

//			 Recuperar el tiempo de ejecucion del host
			// Tiempo de host en la posicion 10, X(9)
			byte[] tiempoHost = new byte[9];
			// Bytes 10 to 18 of the reply must be digits in the Cp1145 encoding. Any other content
			// makes parseLong throw, and the catch below turns that into a failed call.
			System.arraycopy(bufferSalida, 10, tiempoHost, 0, tiempoHost.length);
			long tiempoLong = Long.parseLong(new String(tiempoHost,ENCODING));

			// The parsed value is multiplied by 1,000,000 before it is stored. For example,
			// "000000250" is recorded as 250,000,000 under the HOST suffix.
			estadisticas.getTransaccion().registroTiempoOperacion(
				transaccion.toUpperCase(),
				SUFIJO_HOST,
				tiempoLong * 1000000,
				true, 0);
			teCTG.finOperacion(true, bufferSalida.length);
			
			// Modo de devolucion en la posicion 19, X(1)
			byte[] modoDevolucion = new byte[1];
			// Byte 19 of the reply is copied here, but nothing later in the method reads it.
			System.arraycopy(bufferSalida, 19, modoDevolucion, 0, 1);
			
			if(log.isDebugEnabled()){
				log.debug("Datos obtenidos: " + new String(bufferSalida, ENCODING));				
			}
			
			// Removes 150 bytes plus the application header length. A 500-byte reply with a
			// 20-byte application header gives 330 data bytes.
			byte[] bufferSalidaSinCabecera = eliminarCabeceraDeSalida(bufferSalida, cabeceraAplic);
			
			// Reports the full reply length, headers included, to the dispatcher.
			d.postProcess(null, null, bufferSalida.length);
			return bufferSalidaSinCabecera;

		} catch (Exception e) {
			// Any failure, including a bad timing field or a failed ECI call, closes the CTG
			// operation as failed with size 0. The dispatcher gets the wrapped exception, and that
			// same wrapper is thrown.
			if (teCTG != null) {
				teCTG.finOperacion(false, 0);
			}
			RuntimeException r = new RuntimeException(e);
			if (d != null) {
				d.postProcess(null, r, 0);
			}
			throw r;

		}

		finally {
			// The finally block ends the statistics transaction, closes the interaction before its
			// connection and ends the dispatcher layer, on success or failure. Close errors are
			// only logged, so they never replace the result or the original exception.
			if (teCTG != null) {
				teCTG.fin();
			}
			if (eciInt != null) {
				try {
					eciInt.close();
				} catch (Exception e) {
					log.warn("Error al cerrar conexion", e);
				}
			}
			if (eciConn != null) {
				try {
					eciConn.close();
				} catch (Exception e) {
					log.warn("Error al cerrar conexion", e);
				}
			}
			if (d != null) {
				d.fin();
			}
		}
	}

	/**
	 * Informa la cabecera fija de arquitectura (ARQ) de 150 posiciones que se
	 * antepone a la cabecera de aplicacion y a los datos.
	 * @return una cabecera con los datos correspondientes al cliente del servicio.
	 * @param paramArq <code>ParametrosArq</code> indica los parametros que se usaran en construir la cabecera.
	 * @param transaccion <code>String</code> identificador de la transaccion que va a ejecutar el servicio
	 */
	private byte[] informarCabeceraARQ(ParametrosArq paramArq, String transaccion) {
		
		// Version servicio
		String versionServicio = paramArq.getVersionServicio();
		// Missing fields fall back to context values. The service version defaults to S10.
		if(versionServicio == null){
			versionServicio = "S10";
		}
		// IdFisicoOrigen 
		String idFisicoOrigen = paramArq.getIdFisicoOrigen();
		// A default origin ID is "server:application". Only the text after its last slash is kept,
		// then at most the last 20 characters. For example, "cell/node/srv01" with application
		// "app" becomes "srv01:app".
		if(idFisicoOrigen == null){
			idFisicoOrigen = entorno.getNombreServidor();
			if(nomAplicacion != null) { 
				idFisicoOrigen = idFisicoOrigen + ":" + nomAplicacion;
			}
			int posBarra = idFisicoOrigen.lastIndexOf("/");
			if(posBarra != -1) {
				idFisicoOrigen = idFisicoOrigen.substring(posBarra + 1);
			}
			if(idFisicoOrigen.length() > 20){
				idFisicoOrigen = idFisicoOrigen.substring(idFisicoOrigen.length() - 20);
			}
		}

		DispatcherCapa dh = dispatcher.getDispatcherCapa();
		// IdLogicoOperacion 
		String idLogicoPeticion =  paramArq.getIdLogicoPeticion();
		// If the caller gives no logical ID, the "usuario" value stored in the dispatcher context
		// is used.
		if(idLogicoPeticion == null){
			idLogicoPeticion = (String) dh.get("usuario");
		}

		// InfoExtraPeticion
		String infoExtraPeticion = paramArq.getInfoExtraPeticion();
		if(infoExtraPeticion == null){

			// If not given, this is taken from the first matching call in the dispatcher trace and
			// keeps only its last 20 characters so it fits the X(20) field.
			infoExtraPeticion = getServicio(dh);
			if (infoExtraPeticion != null && infoExtraPeticion.length() > 20) {
				infoExtraPeticion = infoExtraPeticion.substring(infoExtraPeticion.length() - 20);
			}
		}
		// IdPeticion
		String idPeticion = (String) dh.get("idPeticion");
		// A leading "ID:" is removed before the request ID is written at offset 74. For example,
		// "ID:4F2A" becomes "4F2A".
		if (idPeticion != null && idPeticion.startsWith("ID:")) {
			idPeticion = idPeticion.substring(3);
		}

		// Starts from 150 spaces. Each replace overwrites exactly as many characters as it
		// inserts, so any field left empty stays blank.
		char[] cabecera = new char[TAM_CABECERA_ARQ];
		Arrays.fill(cabecera, ' ');
		StringBuilder strBuffer = new StringBuilder(new String(cabecera));

		// 000 Version dispatcher X(3)
		strBuffer.replace(0, VERSION_DISPATCHER.length(), VERSION_DISPATCHER);
		// 003 CodigoTransaccion X(4)
		strBuffer.replace(3, 3 + transaccion.length(), transaccion);
		// 007 Version Servicio X(3) 'S10' si no informado
		if (versionServicio != null) {
			// The version is never null here, because it was defaulted above.
			strBuffer.replace(7, 7 + versionServicio.length(), versionServicio);
		}
		// 010 IdFisicoOriegn X(20) Nombre servidor 
		if (idFisicoOrigen != null) {
			strBuffer.replace(10, 10 + idFisicoOrigen.length(), idFisicoOrigen);
		}
		// 030 IdLogicoOperacion X(20) USUARIO
		if (idLogicoPeticion != null) {
			strBuffer.replace(30, 30 + idLogicoPeticion.length(), idLogicoPeticion);
		}
		// 050 InfoExtraPeticion X(20) SERVICIO
		if (infoExtraPeticion != null) {
			strBuffer.replace(50, 50 + infoExtraPeticion.length(), infoExtraPeticion);
		}
		// 074 IdPeticion
		if (idPeticion != null) {
			strBuffer.replace(74, 74 + idPeticion.length(), idPeticion);
		}
		// Offset 122 carries S for a megamessage call and N for a plain one. Offset 149 always
		// ends the header with ':'.
		String indMegamensaje = paramArq.isIndMegaMensaje() ? "S" : "N";
		// 122 Indicador Megamensaje X(1) (S/N)
		strBuffer.replace(122, 123, indMegamensaje);
		// 149 ':' al final de la cabecera
		strBuffer.replace(149, 150, ":");

		if(log.isDebugEnabled()) { log.debug("Cabecera byte[]: " + strBuffer.toString()); }
		
		byte[] cab = null;
		try {
			// Converted with the same Cp1145 encoding that is used to read the host's reply.
			cab = strBuffer.toString().getBytes(ENCODING);
		} catch (UnsupportedEncodingException e) {
			throw new FrwkInternalRuntimeException(e);
		}
		
		return cab;
	}
	
	/**
	 * Elimina de la respuesta la cabecera ARQ y la cabecera de aplicacion.
	 * @param bytesMessageOutput respuesta completa del host
	 * @param bytesMessageCabeceraAplic cabecera de aplicacion enviada
	 * @return los datos de la respuesta sin cabeceras
	 */
	private byte[] eliminarCabeceraDeSalida(byte[] bytesMessageOutput, byte[] bytesMessageCabeceraAplic){
				
		// A null application header counts as zero length, so only the 150-byte ARQ header is
		// removed.
		int cabeceraTotal = 0;
		if(bytesMessageCabeceraAplic != null){
			cabeceraTotal = TAM_CABECERA_ARQ + bytesMessageCabeceraAplic.length;
		}else{
			cabeceraTotal = TAM_CABECERA_ARQ;
		}
		// The result holds everything after both headers. The reply must be at least as long as
		// the two headers combined, or the array allocation throws.
		byte[] bytesMessageOutputDATOS = new byte[bytesMessageOutput.length 
		                                          -  cabeceraTotal];
				
		System.arraycopy(bytesMessageOutput, cabeceraTotal, bytesMessageOutputDATOS, 0, bytesMessageOutputDATOS.length);
				
		return bytesMessageOutputDATOS;
	}
	
	/**
	 * Looks up the settings for a non-megamessage call. Lookup uses the code exactly as passed,
	 * though the error message shows it in upper case.
	 */
	private TransaccionCicsValor getTransaccion(String transaccion){

		TransaccionCicsValor unTransaccionCicsValor = listaTransacciones.get(transaccion);
				
		if (unTransaccionCicsValor == null ){
			throw new FrwkInternalRuntimeException("No se encuentra la transaccion: " + transaccion.toUpperCase() + " en la tabla MAESTRA_ARQ");
		}
		
		return unTransaccionCicsValor;
	}

	/**
	 * Writes the input Streamable into a byte array and runs the byte-array path. The header-free
	 * reply is then fed to salida through an input stream. IO errors on either side become
	 * FrwkInternalRuntimeException.
	 */
	public void ejecutarTransaccion(String transaccion, ParametrosArq paramArq,
			byte[] cabeceraAplic, Streamable entrada, Streamable salida) {
		
		// Sacar de origen los bytes
		byte[] buffer = null;
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			entrada.write(byteArrayOutputStream);
			byteArrayOutputStream.flush();
			buffer = byteArrayOutputStream.toByteArray();
		} catch (IOException e) {
			throw new FrwkInternalRuntimeException(e);
		}
		
		byte[] bytesMessageOutput = this.ejecutarTransaccion(transaccion, paramArq, cabeceraAplic, buffer);
		
		// Volcar los bytes al destino
		ByteArrayInputStream bytesMensajeSalida = new ByteArrayInputStream(bytesMessageOutput);
		
		try {
			salida.read(bytesMensajeSalida);
		} catch (IOException e) {
			throw new FrwkInternalRuntimeException(e);
		}
	}
	/**
	 * The first call in a dispatcher context stores its own code under tranCics. Later calls in
	 * that context get the stored code back. For example, after "ab12", a call for "cd34" is sent
	 * as AB12.
	 */
	private String getTransaccionContenedora(String tranActual) {

		DispatcherCapa dh = dispatcher.getDispatcherCapa();
		String tranAnt = (String) dh.get(TRAN_CICS);
		if (tranAnt == null) {
			dh.put(TRAN_CICS, tranActual);
			tranAnt = tranActual;
		}

		return tranAnt;
	}

	/**
	 * Returns true only when the table entry's flag is exactly "S". Any other value gives false,
	 * and an unknown transaction throws.
	 */
	public boolean getIndAreaComun(String transaccion) {

		TransaccionCicsValor unaTransaccionCicsValor = listaTransacciones.get(transaccion);
		if(unaTransaccionCicsValor != null){
			return "S".equals(unaTransaccionCicsValor.getIndAreaComun());
		}
		throw new FrwkInternalRuntimeException("No se ha encontrado la transaccion: " + transaccion);
	}

	/**
	 * Returns true only for ProgramaMigrado "S". An unknown transaction throws instead of
	 * returning false.
	 */
	public boolean getModoConvivencia(String transaccion) {

		TransaccionCicsValor unaTransaccionCicsValor = listaTransacciones.get(transaccion);
		if(unaTransaccionCicsValor != null){
			return "S".equals(unaTransaccionCicsValor.getProgramaMigrado());
		}
		throw new FrwkInternalRuntimeException("No se ha encontrado la transaccion: " + transaccion);
	}

	/**
	 * Runs once after injection. The connector and Entorno are required, and the transaction table
	 * is loaded from the data source right away, so a database failure stops startup.
	 */
	public void afterPropertiesSet() {

		if (log.isInfoEnabled()) {
			log.info("Iniciando el servicio de CICS");
		}
		if (connectionFactory == null) {
			throw new IllegalArgumentException(
					"No se ha configurado el conector JCA de Cics");
		}
		if(entorno == null){
			throw new IllegalArgumentException("Es necesario informar el bean Entorno");
		}
		// The reader is built here, so the reload and getConfiguracionPersistente methods only
		// work after initialization.
		lectorBD = new LectorBD(dataSource);
		this.cargaConfiguracion();
	}

	public void destroy() {
	}

	/**
	 * @deprecated
	 */
	@Deprecated
	public void setQueueConnectionFactory(QueueConnectionFactory qcf) {
	}

	public void setDataSource(DataSource ds) {

		this.dataSource = ds;
	}

	public void setEstadisticas(Estadisticas e) {

		this.estadisticas = e;
	}

	public void setDf(FrwkDispatcher df) {

		this.dispatcher = df;
	}

	/**
	 * Recoge los parametros de las transacciones de Cics para el host, carga lo datos en memoria
	 */
	private void cargaConfiguracion(){
		// Replaces the whole map with a fresh read from the database, so changes made with
		// setConfiguracionTemporal are lost.
		listaTransacciones = lectorBD.obtenerTransacciones();
	}
	
	/**
	 * Refresca la configuracion desde la base de datos.
	 * @see Gestionable#getConfiguracionPersistente()
	 * @see Gestionable#setConfiguracionPersistente(String)
	 * @see Gestionable#getConfiguracionTemporal()
	 * @see Gestionable#setConfiguracionTemporal(String)
	 * @see Gestionable#refrescarConfiguracion()
	 */
	public void refrescarConfiguracion() {

		this.cargaConfiguracion();
	}

	/**
	 * Obtiene la configuracion en memoria en formato XML
	 * @see Gestionable#getConfiguracionPersistente()
	 * @see Gestionable#setConfiguracionPersistente(String)
	 * @see Gestionable#getConfiguracionTemporal()
	 * @see Gestionable#setConfiguracionTemporal(String)
	 * @see Gestionable#refrescarConfiguracion()
	 */
	public String getConfiguracionTemporal() {
				
		return toXML(listaTransacciones);
	}

	/**
	 * Establece la configuracion en memoria a partir de un XML
	 * @see Gestionable#getConfiguracionTemporal()
	 * @see Gestionable#refrescarConfiguracion()
	 * @see Gestionable#getConfiguracionPersistente()
	 * @see Gestionable#setConfiguracionPersistente(String)
	 * @see Gestionable#setConfiguracionTemporal(String)
	 */
	@SuppressWarnings("unchecked")
	public void setConfiguracionTemporal(String configuracion) {
		
		// Replaces the in-memory table with the decoded map. Validation rejects disallowed XML
		// before any object is created.
		listaTransacciones = (HashMap<String, TransaccionCicsValor>) fromXML(configuracion);
	}

	/**
	 * Obtiene la configuracion persistente como XML
	 * @see Gestionable#getConfiguracionTemporal()
	 * @see Gestionable#refrescarConfiguracion()
	 * @see Gestionable#setConfiguracionTemporal(String)
	 * @see Gestionable#setConfiguracionPersistente(String)
	 */
	public String getConfiguracionPersistente() {
		// Reads the table straight from the database each time, without touching the in-memory
		// copy.
		HashMap<String,TransaccionCicsValor> listaTransaccionesBD = lectorBD.obtenerTransacciones();
		
		return toXML(listaTransaccionesBD);
	}

	/**
	 * No implementado
	 * @throws FrwkInternalRuntimeException siempre
	 * @see Gestionable#getConfiguracionTemporal()
	 * @see Gestionable#refrescarConfiguracion()
	 * @see Gestionable#setConfiguracionTemporal(String)
	 * @see Gestionable#getConfiguracionPersistente()
	 * @see Gestionable#setConfiguracionPersistente(String)
	 */
	public void setConfiguracionPersistente(String configuracion) {

		throw new FrwkInternalRuntimeException("Metodo no implementado!");
	}
	
	/**
	 * Same reload as refrescarConfiguracion, but synchronized on this instance.
	 */
	public synchronized void recargarTransacciones(){
		listaTransacciones = lectorBD.obtenerTransacciones();
	}

	/**
	 * @deprecated
	 */
	@Deprecated
	public void setColaRespuestaCics(Queue c) {
	}

	public void setConnectionFactory(ConnectionFactory c) {

		this.connectionFactory = c;
	}

	public void setDispatcher(FrwkDispatcher d) {
		this.dispatcher = d;
	}

	public void setProperties(Properties p) {
		properties = p;
	}

	/**
	 * Obtiene por injeccion un objeto con los datos del entorno.
	 * @param e objeto con los datos del entorno
	 */
	public void setEntorno(Entorno e){
		entorno = e;
	}
	
	/**
	 * Uses XMLEncoder, so the output uses the element vocabulary that validarXML and fromXML
	 * accept.
	 */
	private String toXML(Object o){
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		XMLEncoder encoder = new XMLEncoder(out);
		encoder.writeObject(o);
		encoder.close();
		// Encoded as UTF-8, the same charset fromXML uses to turn the text back into bytes.
		return out.toString(StandardCharsets.UTF_8);
	}

	private Object fromXML(String xml){
		
		try {
			byte[] bytesXml = xml.getBytes("UTF8");
			// The check runs on the same bytes that XMLDecoder reads next. Any rejection throws
			// before decoding starts.
			validarXML(bytesXml);
			InputStream is = new ByteArrayInputStream(bytesXml);
			XMLDecoder decoder = new XMLDecoder(is);
			Object o = decoder.readObject();
			decoder.close();
			return o;
		} catch (UnsupportedEncodingException e) {
			throw new FrwkInternalRuntimeException(e);
		}
	}

	/**
	 * Parses the XML to a DOM with external entities and external DTD loading turned off, then
	 * checks every element. Parse errors become FrwkInternalRuntimeException.
	 */
	private void validarXML(byte[] xml) {
		NodeList nodos;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbf.setExpandEntityReferences(false);
			nodos = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getElementsByTagName("*");
		} catch (ParserConfigurationException e) {
			throw new FrwkInternalRuntimeException(e);
		} catch (SAXException e) {
			throw new FrwkInternalRuntimeException(e);
		} catch (IOException e) {
			throw new FrwkInternalRuntimeException(e);
		}
		// Each element must use an allowed tag, have no field attribute and have no property named
		// "class". Any class attribute must be in CLASES_CONFIGURACION, and any method attribute
		// must be "put".
		for (int i = 0; i < nodos.getLength(); i++) {
			Element el = (Element) nodos.item(i);
			String clase = el.getAttribute("class");
			String metodo = el.getAttribute("method");
			if (!ELEMENTOS_CONFIGURACION.contains(el.getTagName()) || el.hasAttribute("field")
					|| "class".equals(el.getAttribute("property"))
					|| (clase.length() > 0 && !CLASES_CONFIGURACION.contains(clase))
					|| (metodo.length() > 0 && !"put".equals(metodo))) {
				throw new FrwkInternalRuntimeException("Configuracion no valida en el elemento: " + el.getTagName());
			}
		}
	}
	
	/**
	 * @see LanzadorCics#ejecutarMegamensaje(String, ParametrosArq, byte[], byte[][])
	 */
	public byte[][] ejecutarMegamensaje(String transaccion, 
				ParametrosArq paramArq, byte[] cabeceraAplic, byte[][] megamensaje) {
				
		// Sets the flag on the caller's object, and it stays set after the call. Because of this,
		// the call uses channel mode and marks the header with S.
		paramArq.setIndMegaMensaje(true);
		MegaMensaje mm = new MegaMensaje(megamensaje);
		byte[] entrada = mm.getBytes();
		
		// The messages are packed into one buffer by MegaMensaje and sent through the normal path.
		// The header-free reply is then split back into messages.
		byte[] salida = this.ejecutarTransaccion(transaccion, paramArq, cabeceraAplic, entrada);
		
		MegaMensaje mm2 = new MegaMensaje(salida);
		return mm2.getMensajesCics();
	}

	/**
	 * Returns the part after the last dot of the first trace entry whose type is in
	 * tiposOperacion. For example, "a.b.Servicio.alta" gives "alta", and a name with no dot comes
	 * back whole. With no trace or no match, it returns null.
	 */
	@SuppressWarnings("unchecked")
	private String getServicio(DispatcherCapa d) {
		ArrayList<DatosLlamadaVO> stackTraza = (ArrayList<DatosLlamadaVO>) d.get("traza");
		if (stackTraza != null) {
			for (DatosLlamadaVO datosLlamadaVO : stackTraza) {
				if(tiposOperacion.contains(datosLlamadaVO.getTipo())) {
					String operacion = datosLlamadaVO.getOperacion();  
					return operacion.substring(operacion.lastIndexOf('.') + 1, operacion.length());
				}
			}
		}
		return null;
	}
	
	/**
	 * Raw-buffer variant that uses the transaction itself as the container transaction.
	 */
	public byte[] ejecutarTransaccion(String transaccion, boolean channelContainer, byte[] buffer) {
		return ejecutarTransaccion(transaccion, transaccion, channelContainer, buffer);
	}

	/**
	 * Unlike the header-building path, this sends the buffer as given and returns the full reply
	 * without removing anything. It still reads the host time at offsets 10 to 18, so the reply
	 * must follow the ARQ header layout.
	 */
	public byte[] ejecutarTransaccion(String transaccionContenedora, String transaccion, boolean channelContainer, byte[] buffer) {
		if (transaccion == null) {
			throw new IllegalArgumentException(
					"El parametro transaccion no puede ser nulo");
		}
		if(buffer == null){
			throw new IllegalArgumentException(
					"El parametro buffer no puede ser nulo");
		}
		if (log.isDebugEnabled()) {
			log.debug("Inicio ejecutarTransaccionBuffer transaccion: " + transaccion
					+ " tam datos: " + buffer.length);
		}

		String functionName = properties.getProperty(CONF_CICS_PROG_DEFECTO,
		DEF_CICS_PROG_DEFECTO);
		Connection eciConn = null;
		Interaction eciInt = null;
		DispatcherCapa d = dispatcher.getDispatcherCapa();
		Transaccion teCTG = estadisticas.getTransaccion();
		try {

			// It does not read or set tranCics; the caller passes the container transaction
			// directly.
			d.preProcess(null, transaccion, buffer, "INVCOBOLBUFFER", null);
				
			TransaccionCicsValor infoTrans = null;
			// Channel mode here comes from the argument, not from ParametrosArq. Commarea calls
			// still need a table entry.
			if (channelContainer) {
				infoTrans = new TransaccionCicsValor();
				infoTrans.setModoEnvioRecepcion(CHANNEL_CONTAINERS);
			}else {
				infoTrans = this.getTransaccion(transaccion);
			}
			
			if (log.isDebugEnabled()) {
				log	.debug("Lanzando ejecutarTransaccionBuffer: " + transaccion 
								+ " programa: " + functionName 
								+ " datos: " + new String(buffer, ENCODING));
			}

			ECIInteractionSpec eSpec = new ECIInteractionSpec();
			// TPN and tran name come from the explicit container transaction. The transaction
			// argument is used for the table lookup and for statistics.
			eSpec.setTPNName(transaccionContenedora.toUpperCase());
			eSpec.setTranName(transaccionContenedora.toUpperCase());
			eSpec.setFunctionName(functionName);
			eSpec.setInteractionVerb(ECIInteractionSpec.SYNC_SEND_RECEIVE);
			eciConn = connectionFactory.getConnection();
			eciInt = eciConn.createInteraction();
			
			teCTG.inicioOperacion(transaccion.toUpperCase(),"CTG");
			byte[] bufferSalida = null;
			
			// The same channel and container names as the header-building path. Here the branch is
			// chosen by the boolean directly.
			if(channelContainer) {
				if (log.isDebugEnabled()) {  log.debug("Usando channel " + NOMBRE_CANAL + " container: " + NOMBRE_CONTAINER);}
				ECIChannelRecord canal = new ECIChannelRecord(NOMBRE_CANAL);
				canal.put(NOMBRE_CONTAINER,buffer);
				eciInt.execute(eSpec, canal, canal);
				bufferSalida = (byte[])canal.get(NOMBRE_CONTAINER);
			} else {
				if (log.isDebugEnabled()) {  log.debug("Llamada sin channel containers long commarea: " + infoTrans.getLongitudCommArea());}
				
				GenericRecord record = new GenericRecord(buffer);
				eSpec.setCommareaLength(infoTrans.getLongitudCommArea());
				eciInt.execute(eSpec,record,record);
				bufferSalida = record.getCommarea();
			}
			
			if (log.isDebugEnabled()) {
				log.debug("Respuesta de host transaccion: " + transaccion + " tamaño: " + bufferSalida.length);
			}

//			 Recuperar el tiempo de ejecucion del host
			// Tiempo de host en la posicion 10, X(9)
			byte[] tiempoHost = new byte[9];
			// Same timing extraction and scaling as the header-building path. A non-numeric value
			// fails the call.
			System.arraycopy(bufferSalida, 10, tiempoHost, 0, tiempoHost.length);
			long tiempoLong = Long.parseLong(new String(tiempoHost,ENCODING));

			estadisticas.getTransaccion().registroTiempoOperacion(
				transaccion.toUpperCase(),
				SUFIJO_HOST,
				tiempoLong * 1000000,
				true, 0);
			teCTG.finOperacion(true, bufferSalida.length);
			
			// Modo de devolucion en la posicion 19, X(1)
			byte[] modoDevolucion = new byte[1];
			System.arraycopy(bufferSalida, 19, modoDevolucion, 0, 1);
			
			if(log.isDebugEnabled()){
				log.debug("Datos obtenidos: " + new String(bufferSalida, ENCODING));				
			}
			
			d.postProcess(null, null, bufferSalida.length);
			// The reply includes every header the host returned.
			return bufferSalida;

		} catch (Exception e) {
			if (teCTG != null) {
				teCTG.finOperacion(false, 0);
			}
			RuntimeException r = new RuntimeException(e);
			if (d != null) {
				d.postProcess(null, r, 0);
			}
			throw r;

		}

		finally {
			if (teCTG != null) {
				teCTG.fin();
			}
			if (eciInt != null) {
				try {
					eciInt.close();
				} catch (Exception e) {
					log.warn("Error al cerrar conexion", e);
				}
			}
			if (eciConn != null) {
				try {
					eciConn.close();
				} catch (Exception e) {
					log.warn("Error al cerrar conexion", e);
				}
			}
			if (d != null) {
				d.fin();
			}
		}
	}

	@Override
	public void ejecutarZC(String transaccion, ParametrosArq paramArq, byte[] cabeceraAplic, WorkingZC entrada,
			WorkingZC salida) {

		Marshaller marshaller;
		try {
			// Marshaller turns the WorkingZC into an array of messages and fills salida from the
			// reply. This always goes through the megamessage path, so channel mode is used.
			marshaller = new Marshaller();
			byte[][] mensajeEntrada = marshaller.marshall(entrada);
			byte[][] mensajeSalida = this.ejecutarMegamensaje(transaccion, paramArq, cabeceraAplic, mensajeEntrada);
			marshaller.unMarshall(mensajeSalida,salida);
		} catch (IOException e) {
			throw new FrwkInternalRuntimeException(e);
		}

	}

	@Override
	public byte[] relanzarTransaccionTablaErrores(String idPeticion) {
		try {
			ErrorCicsValor errCics = lectorBD.getErrorCics(idPeticion);
			// Re-sends a stored failed call. EIBTRNID is the container transaction, characters 3
			// to 6 of the stored input (the header's transaction code field) are the transaction,
			// and ChaCont "S" picks channel mode. The stored input is encoded as Cp1047 and sent
			// unchanged, without new headers.
			return this.ejecutarTransaccion(
						errCics.getEibtrnid(), 
						errCics.getBufferEntrada().substring(3,7), 
						"S".equals(errCics.getChaCont()), 
						errCics.getBufferEntrada().getBytes("Cp1047")
					);
		} catch (UnsupportedEncodingException e) {
			throw new FrwkInternalRuntimeException(e);
		}
	}
}
