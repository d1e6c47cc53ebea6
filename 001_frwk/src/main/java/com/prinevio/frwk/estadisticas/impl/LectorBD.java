/*
 * Builds a Config from an XML string, and reads and writes that XML in the FRWK_ESTADISTICAS table
 * through PersistenciaDB. readBD returns the stored XML. When nothing is stored and Properties
 * were given, it returns an XML string built from those Properties instead. xmlToConfig then
 * parses either form into a Config. configToString and leerProperties serve only that fallback,
 * and parseString serves only xmlToConfig; writeBD needs a DataSource passed to the constructor.
 */
package com.prinevio.frwk.estadisticas.impl;

import com.prinevio.frwk.errores.FrwkInternalRuntimeException;
import com.prinevio.frwk.persistencia.PersistenciaDB;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.sql.DataSource;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Carga un objeto Config a partir de un XML que contiene dicha informacion
 */
public class LectorBD {
    private static Log log = LogFactory.getLog(LectorBD.class);
    /**
     * Key handed to PersistenciaDB for both read and write, so readBD sees what writeBD stored.
     */
    final static String TABLA_ESTADISTICAS = "FRWK_ESTADISTICAS";
    /**
     * Element and attribute names shared by xmlToConfig, which reads them, and configToString,
     * which writes the five root attributes, so both sides stay in step only while these match.
     */
    final static String ELEMENTO_ESTADISTICAS = "estadisticas";
    final static String ELEMENTO_TIPO = "tipo";
    final static String ELEMENTO_PATH = "ruta";
    final static String ELEMENTO_COND_LOG = "condicionesLog";
    final static String ATRIBUTO_COND_TAMANO = "tamano";
    final static String ATRIBUTO_COND_TIEMPO = "tiempo";
    final static String ELEMENTO_OPERACION = "operacion";
    final static String ATRIBUTO_NOMBRE = "nombre";
    final static String ATRIBUTO_NIVEL_ESTADISTICAS = "nivel";
    final static String ATRIBUTO_PERIODO_ENVIO = "periodoEnvioMq";
    final static String ATRIBUTO_PERIODO_ENVIO_WS = "periodoEnvioWs";
    final static String ATRIBUTO_TOMA_METRICAS = "periodoTomaMetricas";
    final static String ATRIBUTO_TIEMPO_EXCESIVO = "tiempoExcesivoOperacion";
    final static String ATRIBUTO_TIPO = "tipo";
    final static String ELEMENTO_TIPO_OPE = "tipoOperacion";

    private static final String APLICACION_DEFECTO = "default";
    /**
     * Fallback source for readBD; when null, readBD builds no fallback and can return null.
     */
    private Properties properties;

    /**
     * Null when the constructor gets no DataSource; readBD then skips the database and writeBD
     * throws.
     */
    private PersistenciaDB persist = null;

    public LectorBD(DataSource d, String nomApp, Properties p) {
	if (d != null) {
	    persist = new PersistenciaDB(d, nomApp);
	}
	this.properties = p;
    }

    /**
     * Carga Config de un XML contenido como un String
     */
    public Config xmlToConfig(String tempConfig) {
	// Any setting whose attribute or elements are missing is never set, so it keeps whatever a new
	// Config holds.
	Config config = new Config();
	Document doc = parseString(tempConfig);
	String temp = null;

	// nivel estadisticas
	temp = doc.getDocumentElement().getAttribute(ATRIBUTO_NIVEL_ESTADISTICAS);
	// getAttribute returns an empty string for an absent attribute, so absent and empty both skip
	// the setter; any other non-numeric text throws NumberFormatException out of this method, and
	// the same holds for the attributes below.
	if (!temp.equals("")) {
	    config.setNivelEstadisticas(Integer.parseInt(temp));
	}

	// periodo envio mensajes MQ
	temp = doc.getDocumentElement().getAttribute(ATRIBUTO_PERIODO_ENVIO);
	if (!temp.equals("")) {
	    config.setPeriodoEnvioMq(Integer.parseInt(temp));
	}

	// periodo envio WS
	temp = doc.getDocumentElement().getAttribute(ATRIBUTO_PERIODO_ENVIO_WS);
	if (!temp.equals("")) {
	    config.setPeriodoEnvioWs(Integer.parseInt(temp));
	}

	// periodo toma metricas
	temp = doc.getDocumentElement().getAttribute(ATRIBUTO_TOMA_METRICAS);
	if (!temp.equals("")) {
	    config.setPeriodoTomaMetricas(Integer.parseInt(temp));
	}

	// tiempo excesivo de operacion, en segundos (se guarda en nanosegundos)
	temp = doc.getDocumentElement().getAttribute(ATRIBUTO_TIEMPO_EXCESIVO);
	if (!temp.equals("")) {
	    // The XML value is in seconds: "3" is stored as 3 × Config.NANOSEGUNDOS, and
	    // configToString divides by the same factor to write seconds back.
	    config.setTiempoExcesivoOperacion(Long.parseLong(temp) * Config.NANOSEGUNDOS);
	}

	// leer los tipos de estadisticas que se soportan
	NodeList nl = doc.getDocumentElement().getElementsByTagName(ELEMENTO_TIPO);
	int listaLong = nl.getLength();
	Set<String> tipos = new HashSet<String>();
	for (int i = 0; i < listaLong; i++) {
	    Element nodo = (Element) nl.item(i);
	    // The set drops duplicate names; a tipo without nombre adds the empty string.
	    tipos.add(nodo.getAttribute(ATRIBUTO_NOMBRE));
	}
	// An empty set is not passed on, so a document with no tipo elements leaves the Config's type
	// filter as it was.
	if (tipos.size() > 0) {
	    config.setTiposEstadisticas(tipos);
	}

	// leer las rutas activas
	nl = doc.getDocumentElement().getElementsByTagName(ELEMENTO_PATH);
	listaLong = nl.getLength();
	Set<List<String>> paths = new HashSet<List<String>>();
	for (int i = 0; i < listaLong; i++) {
	    Element nodoOps = (Element) nl.item(i);
	    NodeList nlOps = nodoOps.getElementsByTagName(ELEMENTO_OPERACION);
	    int listaOps = nlOps.getLength();
	    List<String> ops = new ArrayList<String>();
	    for (int j = 0; j < listaOps; j++) {
		Element nodo = (Element) nlOps.item(j);
		// Each entry has the form nombre.tipo, the same form TransaccionImpl builds, e.g.
		// <operacion nombre="alta" tipo="bd"/> gives "alta.bd"; the order of operacion elements is
		// kept, and identical ruta lists collapse into one in the set.
		ops.add(nodo.getAttribute(ATRIBUTO_NOMBRE) + "." + nodo.getAttribute(ATRIBUTO_TIPO));
	    }
	    paths.add(ops);
	}
	if (paths.size() > 0) {
	    config.setRutasActivas(paths);
	}

	// leer las condiciones a cumplir para loguear operaciones
	nl = doc.getDocumentElement().getElementsByTagName(ELEMENTO_COND_LOG);
	listaLong = nl.getLength();
	Map<String, CondicionLog> condLogs = new HashMap<String, CondicionLog>();
	for (int i = 0; i < listaLong; i++) {
	    Element nodoCond = (Element) nl.item(i);
	    NodeList nlTipos = nodoCond.getElementsByTagName(ELEMENTO_TIPO_OPE);
	    int listaTipos = nlTipos.getLength();
	    for (int j = 0; j < listaTipos; j++) {
		Element nodo = (Element) nlTipos.item(j);
		// Each tipoOperacion gets its own CondicionLog; a missing tamano or tiempo leaves that
		// limit as a new CondicionLog holds it.
		CondicionLog cond = new CondicionLog();
		if (!"".equals(nodo.getAttribute(ATRIBUTO_COND_TAMANO))) {
		    cond.setTamanoMaximo(Long.parseLong(nodo.getAttribute(ATRIBUTO_COND_TAMANO)));
		}
		if (!"".equals(nodo.getAttribute(ATRIBUTO_COND_TIEMPO))) {
		    cond.setTiempoMaximo(Long.parseLong(nodo.getAttribute(ATRIBUTO_COND_TIEMPO)));
		}
		// Keyed by nombre across every condicionesLog block, so a repeated name keeps the last one
		// read.
		condLogs.put(nodo.getAttribute(ATRIBUTO_NOMBRE), cond);
	    }
	}
	if (condLogs.size() > 0) {
	    config.setCondicionesLog(condLogs);
	}
	return config;
    }

    /**
     * Stores the raw XML string, unparsed; with no DataSource it throws NullPointerException
     * before any database access.
     */
    public void writeBD(String configuracion) {
	if (persist == null) {
	    throw new NullPointerException("No se ha configurado un datasource para el servicio de estadisticas");
	}
	persist.write(TABLA_ESTADISTICAS, configuracion);
    }

    /**
     * Any Throwable from the database read is logged and treated as "no value", so the Properties
     * fallback also covers a failing database; null comes back only when there is neither a stored
     * value nor Properties.
     */
    public String readBD() {
	String retorno = null;
	if (persist != null) {
	    try {
		retorno = persist.read(TABLA_ESTADISTICAS);
	    } catch (Throwable e) {
		log.error("Error al leer valor de " + TABLA_ESTADISTICAS, e);
	    }
	}
	// The fallback XML carries only the five root attributes, so types, routes and log conditions
	// are absent and xmlToConfig leaves them unset.
	if (retorno == null && properties != null) {
	    configToString(leerProperties());
	    retorno = configToString(leerProperties());
	}
	return retorno;
    }

    /**
     * With the Properties defaults this yields <estadisticas nivel="1" periodoEnvioMq="0"
     * periodoEnvioWs="0" periodoTomaMetricas="15" tiempoExcesivoOperacion="0" />; the excessive
     * time is divided by Config.NANOSEGUNDOS to return to the seconds xmlToConfig expects.
     */
    private String configToString(Config c) {
	return String.format("<" + ELEMENTO_ESTADISTICAS + " " + ATRIBUTO_NIVEL_ESTADISTICAS + "=\"" + "%d" + "\" "
		+ ATRIBUTO_PERIODO_ENVIO + "=\"" + "%d" + "\" " + ATRIBUTO_PERIODO_ENVIO_WS + "=\""
		+ "%d" + "\" " + ATRIBUTO_TOMA_METRICAS + "=\"" + "%d" + "\" "
		+ ATRIBUTO_TIEMPO_EXCESIVO + "=\"" + "%d" + "\" />", c.getNivelEstadisticas(),
		c.getPeriodoEnvioMq(), c.getPeriodoEnvioWs(), c.getPeriodoTomaMetricas(), (c.getTiempoExcesivoOperacion() / Config.NANOSEGUNDOS));
    }

    /**
     * parseae un String en XML y lo devuelve como un objeto Document
     */
    private Document parseString(String xml) {
	InputSource input = new InputSource(new StringReader(xml));

	try {
	    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	    // no se admiten DOCTYPE para evitar entidades externas
	    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	    DocumentBuilder builder = factory.newDocumentBuilder();
	    // Malformed XML (SAXException) and read failures (IOException) both leave this method as
	    // FrwkInternalRuntimeException, so callers get no Document and no partial Config.
	    return builder.parse(input);
	} catch (ParserConfigurationException e) {
	    throw new FrwkInternalRuntimeException("Error en configuracion del Parser XML", e);
	} catch (SAXException e) {
	    throw new FrwkInternalRuntimeException("Error en configuracion del Parser XML", e);
	} catch (IOException e) {
	    throw new FrwkInternalRuntimeException("En la lectura del fichero " + input, e);
	}
    }

    /**
     * Reads the keys nivelEstadisticas, periodoTomaMetricas, periodoEnvioMq, periodoEnvioWs and
     * tiempoExcesivoOperacion, using 1, 15, 0, 0 and 0 when a key is absent. A present but
     * non-numeric value only logs a warning and skips its setter, so that field stays as a new
     * Config holds it, not at the listed default.
     */
    private Config leerProperties() {
	// temporal
	Config tempConfig = new Config();

	// obtiene los atributos
	String temp = properties.getProperty("nivelEstadisticas", "1");
	try {
	    tempConfig.setNivelEstadisticas(Integer.parseInt(temp));
	} catch (NumberFormatException e) {
	    log.warn("valor de nivelEstadisticas no numérico!");
	}
	temp = properties.getProperty("periodoTomaMetricas", "15");
	try {
	    tempConfig.setPeriodoTomaMetricas(Integer.parseInt(temp));
	} catch (NumberFormatException e) {
	    log.warn("valor de periodoTomaMetricas no numérico!");
	}
	temp = properties.getProperty("periodoEnvioMq", "0");
	try {
	    tempConfig.setPeriodoEnvioMq(Integer.parseInt(temp));
	} catch (NumberFormatException e) {
	    log.warn("valor de periodoEnvioMq no numérico!");
	}
	temp = properties.getProperty("periodoEnvioWs", "0");
	try {
	    tempConfig.setPeriodoEnvioWs(Integer.parseInt(temp));
	} catch (NumberFormatException e) {
	    log.warn("valor de periodoEnvioWs no numérico!");
	}
	temp = properties.getProperty("tiempoExcesivoOperacion", "0");
	try {
	    // Seconds scaled to nanoseconds, as in xmlToConfig, so configToString can divide back.
	    tempConfig.setTiempoExcesivoOperacion(Long.parseLong(temp) * Config.NANOSEGUNDOS);
	} catch (NumberFormatException e) {
	    log.warn("valor de tiempoExcesivoOperacion no numérico!");
	}

	return tempConfig;
    }
}
