package com.prinevio.frwk.i18n.impl;

import com.prinevio.frwk.errores.FrwkInternalRuntimeException;
import com.prinevio.frwk.i18n.Internacionalizacion;
import com.prinevio.frwk.i18n.LabelValue;
import com.prinevio.frwk.instrumentacion.Gestionable;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.Set;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.MessageSourceResolvable;
import org.springframework.context.NoSuchMessageException;

/**
 * <p>
 * <strong>Descripción:</strong> Clase que implementa el servicio de
 * internacionalización. Utiliza una caché interna que mantiene valores
 * para todos los idiomas que los que se utilizarán en una aplicación.
 * Además utiliza una caché dinámica que se reduce /amplia dependiendo de las
 * peticiones de traducción de atributos y valores.
 * </p>
 * 
 */
public class InternacionalizacionImpl implements Internacionalizacion, InitializingBean, Gestionable {

	/**
	 * These keys are read from the injected Properties. The language falls back to "es" and the
	 * country to "ES" when the key is absent.
	 */
	private static final String IDIOMA_DEFECTO = "idiomaDefecto";
    private static final String PAIS_DEFECTO = "paisDefecto";
    private static final String COD_PAIS_MAYUSCULAS = "codPaisMayusculas";

    /**
	 * Log de la clase
	 */
	private static Log log = LogFactory.getLog(InternacionalizacionImpl.class);

    /**
     * Cache de los atributos de la aplicación de la cual queremos cargar los datos, la clave
     * es el idioma y el pais
     */
    private HashMap<String, HashMap<String, CacheValor>> hsCacheables;
    
    /**
     * Cache con los encodings de los idiomas
     */
    private HashMap<String, String> hsIdiomas;
    
    /**
     * Translations keyed by locale string ("es" or "es_ES", the Locale.toString() form), then by
     * attribute, then by value key. Entries with encontrado false record a lookup that found
     * nothing. After startup, reads and writes lock on this.
     */
    private HashMap<String, HashMap<String, HashMap<String, AtributoValor>>> hsTraducciones;
	
	/**
	 * Origen de datos
	 */
	private DataSource dataSource;
	
	/**
	 * Nombre de la aplicación
	 */
	private String nomAplicacion;
	
	/**
	 * Properties de la internacionalización
	 */
	private Properties properties;
	
	/**
	 * Implementación de la persistencia
	 */
	private Persistencia persistencia;
	
	
	/**
	 * Carga inicial
	 */
	
	public void cargaInicial () {
		if (log.isDebugEnabled()) {
			log.debug("Iniciando carga inicial");
		}
		
		// Comprobamos parámetros
		if (dataSource == null) {
			// All three of dataSource, properties and nomAplicacion are required. Any missing one
			// aborts the load with IllegalArgumentException.
			throw new IllegalArgumentException("No se ha configurado un DataSource para internacionalizaci\ufffdn (propiedad datasource)");
		}
		if (properties == null) {
			throw new IllegalArgumentException("No se ha configurado un servicio de configuraci\ufffdn (propiedad properties)");	
		}
		if (nomAplicacion == null) {
			throw new IllegalArgumentException("No se ha configurado el nombre de la aplicaci\ufffdn (propiedad nomAplicaci\ufffdn)" );
		}
		
		if (log.isDebugEnabled()) {
			log.debug("Valores: dataSource " + dataSource + " properties: " + properties + " nomAplicacion: " + nomAplicacion);
		}
		
		// Implementamos la persistencia
		persistencia = new Persistencia(dataSource, properties.getProperty(COD_PAIS_MAYUSCULAS, "N"));
					
		// Buscamos los charsets
		List<CharsetValor> colIdiomas = persistencia.getCharsets();
		hsIdiomas = new HashMap<String, String>();
		for (CharsetValor charsetValor: colIdiomas) {
			hsIdiomas.put(charsetValor.getCod_idioma(), charsetValor.getVal_charset());
		}
		
		if (log.isDebugEnabled()) {
			log.debug("Charsets: " + hsIdiomas );
		}

		
		// Buscamos los datos cacheables
		List<CacheValor> colCacheables = persistencia.getCaches(nomAplicacion);

		// Construir el HashMap con la informacion de las traducciones marcadas como cacheables
		hsCacheables = new HashMap<String, HashMap<String,CacheValor>>();
		// Cache rows must arrive grouped by locale. A group is flushed only when the locale
		// changes, so a locale that reappears after another one replaces the map built from its
		// earlier rows.
		HashMap<String,CacheValor> hsAtributosCacheables= new HashMap<String,CacheValor>();
		
		String localeStrAnt = "";
		for (CacheValor cacheableValor: colCacheables) {
			// Extraemos los valores
			String atributo = cacheableValor.getCod_dato_clave().trim();
			String idioma = cacheableValor.getCod_idioma();
			String pais = cacheableValor.getCod_pais();
			
			// Construimos la localización
			String localeStr = idioma;
			// A null, empty or "ZZ" country means language only. ("es","ZZ") becomes "es" and
			// ("es","ES") becomes "es_ES", matching the Locale.toString() form used for lookups.
			if ((pais != null) && (!pais.equals("")) && (!pais.equals("ZZ"))) {
				localeStr = idioma + "_" + pais;
			}
			if (!localeStr.equals(localeStrAnt) && (!localeStrAnt.equals(""))) {
				hsCacheables.put(localeStrAnt,hsAtributosCacheables);
				hsAtributosCacheables = new HashMap<String,CacheValor>(); 
			}
			hsAtributosCacheables.put(atributo , cacheableValor);
			localeStrAnt = localeStr;
		}
		// Flushes the last group. With no cache rows, an empty map is still stored under the
		// initial localeStrAnt.
		hsCacheables.put(localeStrAnt, hsAtributosCacheables);
		
		if (log.isDebugEnabled()) {
			log.debug("Cache: " + hsCacheables);
		}
		
		
		if (log.isDebugEnabled()) {
			log.debug("Cargando atributos marcados para cargar al inicio");
		}
		
		// Cargamos la informacion de las traducciones
		List<LiteralValor> colTraducciones = persistencia.getLiteralesInicial(nomAplicacion);

		// Construir el HashMap con la informacion de las traducciones
		hsTraducciones = new HashMap<String, HashMap<String,HashMap<String,AtributoValor>>>();
		HashMap<String, HashMap<String,AtributoValor>> hsAtributos = new HashMap<String, HashMap<String,AtributoValor>>();
		HashMap<String,AtributoValor> hsValores = new HashMap<String,AtributoValor>();
		
		// A later row with the same locale, attribute and value key overwrites the earlier one.
		for (LiteralValor literalValor: colTraducciones) {
			AtributoValor atributoValor = new AtributoValor();
			// Inicializamos el objeto atributoValor
			atributoValor.setDescripcion(literalValor.getNom_desc_larga());
			atributoValor.setDescripcionCorta(literalValor.getNom_desc_corta());
			atributoValor.setEncontrado(true);
			
			// Extraemos los valores
			String idioma = literalValor.getCod_idioma();
			String pais = literalValor.getCod_pais();
			String atributo = literalValor.getCod_dato_clave();
			String valorAtributo = literalValor.getCod_valor_clave();
			
			// Construimos la localización
			String localeStr = idioma;
			if ((pais != null) && (!pais.equals("")) && (!pais.equals("ZZ"))) {
				localeStr = idioma + "_" + pais;
			}
			
			// Buscamos el HashMap de atributos para esa localización
			hsAtributos = hsTraducciones.get(localeStr);
			if (hsAtributos == null) {
				hsAtributos = new HashMap<String,HashMap<String,AtributoValor>>();
				// Asignamos el valor al HashMap de traducción
				hsTraducciones.put(localeStr,hsAtributos);
			}
			
			// Buscamos el HashMap de valores para ese atributo
			hsValores = hsAtributos.get(atributo);
			if (hsValores == null) {
				hsValores = new HashMap<String,AtributoValor>();
				// Asignamos el valor al HashMap de atributos
				hsAtributos.put(atributo,hsValores);
			}
			// Asignamos el valor al HashMap de valores
			hsValores.put(valorAtributo, atributoValor);
		}
		if (log.isDebugEnabled()) {
			log.debug("Fin de inicio");
		}
	}
	
	/**
	 * Carga todos los valores para un atributo de un idioma
	 * @param atributo Clave del atributo
	 * @param locale Localización
	 */
	private void cargarAtributoEnCache (String atributo, Locale locale) {
		
		if (log.isDebugEnabled()) {
			log.debug("Cargando atributo " + atributo + " en cache");
		}

		// This is the same lock used by getValorFromCache and getListaFromCache, so a reader never
		// sees these HashMaps mid-update.
		synchronized(this) {
			// Cargamos la informacion de las traducciones
			ArrayList<LiteralValor> colTraducciones = (ArrayList<LiteralValor>)persistencia.getLiterales(atributo, locale.getLanguage(), locale.getCountry());
			
			// Buscamos el HashMap de los atributos para cada locale
			HashMap<String,HashMap<String,AtributoValor>> hsAtributos = null;
			if (hsTraducciones.containsKey(locale.toString())) {
				hsAtributos = hsTraducciones.get(locale.toString());
			} else {
				hsAtributos = new HashMap<String,HashMap<String,AtributoValor>>();
			}

			// Construir el HashMap con la informacion de las traducciones
			HashMap<String,AtributoValor> hsValores = new HashMap<String, AtributoValor>();
			for (int i=0; i < colTraducciones.size(); i++) {
				LiteralValor literalValor = colTraducciones.get(i);
				AtributoValor atributoValor = new AtributoValor();
				// Inicializamos el objeto atributoValor
				atributoValor.setDescripcion(literalValor.getNom_desc_larga());
				atributoValor.setDescripcionCorta(literalValor.getNom_desc_corta());
				atributoValor.setEncontrado(true);
				
				// Extraemos los valores
				String valorAtributo = literalValor.getCod_valor_clave();
				
				// Asignamos el valor al HashMap de valores
				hsValores.put(valorAtributo, atributoValor);
			}
			// An empty result leaves the cache untouched, so the next miss queries the database
			// again.
			if (colTraducciones.size() > 0) {
				hsAtributos.put(atributo, hsValores);
				hsTraducciones.put(locale.toString(), hsAtributos);
			}
			
		}
	}
	
	
	/**
	 * Carga un valor concreto de un atributo para una localización
	 * @param attid Clave del atributo
	 * @param key Clave del valor del atributo
	 * @param locale Localización
	 */
	private void cargarValorEnCache (String attid, String key, Locale locale) 
			throws RuntimeException {
		
		if (log.isDebugEnabled()) {
			log.debug("Cargando atributo" + attid + " y valor " + key + " en cache");
		}

		synchronized(this) {
			// Cargamos la informacion de las traducciones
			LiteralValor unaTraduccion = persistencia.getLiteral(attid, key, locale.getLanguage(), locale.getCountry());
			
			// Buscamos el HashMap de los atributos para cada locale
			HashMap<String,HashMap<String,AtributoValor>> hsAtributos = null;
			if (hsTraducciones.containsKey(locale.toString())) {
				hsAtributos = hsTraducciones.get(locale.toString());
			} else {
				hsAtributos = new HashMap<String,HashMap<String,AtributoValor>>();
			}
			
			// Buscamos el HashMap de los valores para el atributo
			HashMap<String,AtributoValor> hsValores = null;
			if (hsAtributos.containsKey(attid)) {
				hsValores = hsAtributos.get(attid);
			} else {
				hsValores = new HashMap<String,AtributoValor>();
			}

			// Construir el HashMap con la informacion de las traducciones
			if (unaTraduccion != null) {
				 AtributoValor retorno = new AtributoValor();
				// Inicializamos el objeto retorno
				retorno.setDescripcion(unaTraduccion.getNom_desc_larga());
				retorno.setDescripcionCorta(unaTraduccion.getNom_desc_corta());
				retorno.setEncontrado(true);
				
				// Asignamos el valor al HashMap de valores
				hsValores.put(key, retorno);
				
				// Asignamos el valor al HashMap de atributos
				hsAtributos.put(attid, hsValores);
				
				// Asignamos el valor al HashMap de traducciones
				hsTraducciones.put(locale.toString(), hsAtributos);
			}
			
		}
	}

	
	
	/**
	 * Devuelve el idioma por defecto configurado para la aplicación
	 * @return Idioma por defecto
	 */
	private String getIdiomaDefecto() throws RuntimeException {
		return properties.getProperty(IDIOMA_DEFECTO, "es");
			
	}
	
	
	/**
	 * Devuelve el país por defecto configurado para la aplicación
	 * @return País por defecto
	 */
	private String getPaisDefecto() {
		return properties.getProperty(PAIS_DEFECTO, "ES");
	}
	  

	@Override
	public List<LabelValue> getMessageList(String attid) {
		// Uses the JVM default locale, not the configured idiomaDefecto and paisDefecto.
		return getMessageList(attid, Locale.getDefault());
	}

	@Override
	public List<LabelValue> getMessageList(String attid, Locale locale) {
		return getMessageTraducidoList(attid, locale, false);
	}

	public List<String> getMessageList(String attid, String[] keys) {
		return getMessageList (attid, keys, Locale.getDefault());
	}

	public List<String> getMessageList(String attid, String[] keys, Locale locale) {
		ArrayList<String> retorno = new ArrayList<String>();

		for (int i=0; i < keys.length; i++) {
			// Any missing key aborts the whole list with MissingResourceException. No partial
			// result is returned.
			retorno.add(getMessageTraducido(attid, keys[i], locale).getDescripcion());
		}

		return retorno;
	}

	
	/**
	 * Obtiene la configuración de caché del atributo para la localización,
	 * o la genérica ("ZZ") si no la hay
	 */
	private CacheValor getInfoCache(String attid, Locale locale) {
		// Checks the exact locale string, then the "ZZ" entry. There is no language-only step, so
		// es_AR never uses the "es" configuration. This method never returns null.
		if (log.isDebugEnabled()) {
			log.debug("getInfoCache atributo:" + attid + " locale " + locale);
		}
		
		CacheValor tipoCacheo = null;
		
	    HashMap<String,CacheValor> hsAtributosCacheables = hsCacheables.get(locale.toString());
		if (hsAtributosCacheables != null) {
			tipoCacheo = hsAtributosCacheables.get(attid);
		} 
		if (tipoCacheo == null) {
			hsAtributosCacheables = hsCacheables.get("ZZ");
			if (hsAtributosCacheables != null) {
				tipoCacheo = hsAtributosCacheables.get(attid);
			}
		}
		if (tipoCacheo == null) {
			tipoCacheo = new CacheValor();
		}
		if (log.isDebugEnabled()) {
			log.debug("tipoCache:" + tipoCacheo);
		}
	
		return tipoCacheo;
	}
	
	
	private synchronized AtributoValor getValorFromCache(String attid, String key, Locale locale) {
		if (log.isDebugEnabled()) {
			log.debug("getValorFromCache atributo:" + attid + " key " + key + " locale " + locale);
		}
		
		AtributoValor atributoValor = null;
		
		HashMap<String,HashMap<String,AtributoValor>> hsAtributos = hsTraducciones.get(locale.toString());
		if (hsAtributos != null) {
			HashMap<String,AtributoValor> hsValores = hsAtributos.get(attid);
			if (hsValores != null) {
				atributoValor  = hsValores.get(key);
			}
		}
		if (log.isDebugEnabled()) {
			log.debug("atributoValor: " + atributoValor);
		}
	
		return atributoValor;
	}
	
	private synchronized List<LabelValue> getListaFromCache(String attid, Locale locale, boolean isCorto) {
		if (log.isDebugEnabled()) {
			log.debug("getListaFromCache atributo:" + attid + " locale " + locale);
		}
		
		List<LabelValue> lista  = null;
		
		HashMap<String,HashMap<String,AtributoValor>> hsAtributos = hsTraducciones.get(locale.toString());
		if (hsAtributos != null) {
			HashMap<String,AtributoValor> hsValores = hsAtributos.get(attid);
			if (hsValores != null) {
				lista  = obtenerLista(hsValores, isCorto);
			}
		}
		if (log.isDebugEnabled()) {
			log.debug("lista: " + lista );
		}
	
		return lista;
	}
	
	
	/**
	 * Stores under the requested locale even when the value came from a fallback locale. For
	 * example, es_AR caches the es text, and later hits skip the fallback chain.
	 */
	private void storeOnCache (String attid, String key, Locale locale, AtributoValor atributoValor) {
		if (log.isDebugEnabled()) {
			log.debug("storeOnCache atributo:" + attid + " key " + key + " locale " + locale);
		}
		synchronized(this) {
			// Buscamos el HashMap de atributos para la localizacion
			HashMap<String,HashMap<String,AtributoValor>> hsAtributos = hsTraducciones.get(locale.toString());
			if (hsAtributos == null) {
				hsAtributos = new HashMap<String, HashMap<String,AtributoValor>>();
				hsTraducciones.put(locale.toString(), hsAtributos);
			}
			
			// Buscamos el HashMap de valores para el atributo
			HashMap<String,AtributoValor> hsValores = hsAtributos.get(attid);
			if (hsValores == null) {
				hsValores = new HashMap<String,AtributoValor>();
				hsAtributos.put(attid, hsValores);
			}
			
			// Asignar el valor 
			hsValores.put(key, atributoValor);
		}
	}
	
	/**
	 * Obtiene la traducción de un valor según el tipo de caché del atributo,
	 * recurriendo a localizaciones alternativas si no se encuentra
	 */
	private AtributoValor getMessageTraducido(String attid, String key, Locale locale) {
		// Dispatch order matters: ind_cargaInicial "S" wins over ind_cacheable "T", which wins
		// over ind_cargaInicial "P". Anything else reads the database on every call and caches
		// nothing.
		if (log.isDebugEnabled()) {
			log.debug("getMessageTraducido atributo:" + attid + " key " + key + " locale " + locale);
		}
		
		AtributoValor retorno = null;
		
		// Buscamos el tipo de caché
		CacheValor tipoCacheo = getInfoCache(attid, locale);
		if (log.isDebugEnabled()) {
			log.debug("tipoCacheo:" + tipoCacheo);
		}
		
		
		if ("S".equalsIgnoreCase(tipoCacheo.getInd_cargaInicial())) {
			// Obtenemos el valor de la caché
			retorno = getValorFromCache(attid, key, locale);
			// Preloaded attributes never query the database on a miss. They go straight to the
			// fallback chain.
			if (retorno == null) {
				retorno =tratarNoEncontrado(attid, locale, key);
			}
		} else if ("T".equalsIgnoreCase(tipoCacheo.getInd_cacheable())) {
			// Obtenemos el valor de la caché
			retorno = getValorFromCache(attid, key, locale);
			// Si no lo encuentra, recargamos el atributo
			if (retorno == null) {
				cargarAtributoEnCache(attid, locale);
				// Buscamos el valor
				retorno = getValorFromCache(attid, key, locale);
				if (retorno == null) {
					retorno = tratarNoEncontrado(attid, locale, key);
					// Caches the result, found or not, so repeated lookups of a missing key
					// neither hit the database nor repeat the fallback.
					storeOnCache(attid, key, locale, retorno);
				}
			}
		} else if ("P".equalsIgnoreCase(tipoCacheo.getInd_cargaInicial())) {
			// Obtenemos el valor de la caché
			retorno = getValorFromCache(attid, key, locale);
			// Si no lo encuentra, recargamos el valor
			if (retorno == null) {
				cargarValorEnCache(attid, key, locale);
				retorno = getValorFromCache(attid, key, locale);
				if (retorno == null) {
					retorno = tratarNoEncontrado(attid, locale, key);
					storeOnCache(attid, key, locale, retorno);
				}
			}
		} else {
			// Buscamos el valor
			LiteralValor unaTraduccion = persistencia.getLiteral(attid, key, locale.getLanguage(), locale.getCountry());
			
			// Si no lo encontramos, tratamos el caso de no encontrado
			if (unaTraduccion == null) {
				retorno = tratarNoEncontrado(attid, locale, key);
			} else {
				retorno = new AtributoValor();
				retorno.setDescripcion(unaTraduccion.getNom_desc_larga());
				retorno.setDescripcionCorta(unaTraduccion.getNom_desc_corta());
				retorno.setEncontrado(true);
			}
		}
		
		// Comprobamos que hemos encontrado el valor
		if (!retorno.isEncontrado()) {    
		    throw new MissingResourceException("No se ha encontrado la traducci\ufffdn para el atributo.valor: " + attid + "." + key, this.getClass().toString(), attid + "." + key);
		}
		
		return retorno;

	}
	
	
	private List<LabelValue> getMessageTraducidoList(String attid, Locale locale, boolean isCorto) {
		List<LabelValue> retorno;
		
		// Buscamos el tipo de caché
		CacheValor tipoCacheo = getInfoCache(attid, locale);
		
		// Si hemos cargado el atributo entero en caché, entonces directamente hacemos get
		if ("S".equals(tipoCacheo.getInd_cargaInicial())) {
			retorno = getListaFromCache(attid, locale, isCorto);
			if (retorno == null) {
				retorno = tratarNoEncontradoLista(attid, locale,isCorto);
			}
			
		} else if ("T".equalsIgnoreCase(tipoCacheo.getInd_cacheable())) {
			// Obtenemos la lista de la caché
			retorno = getListaFromCache(attid, locale, isCorto);
			// Si no los encuentra, recargamos el atributo
			if (retorno == null) {
				cargarAtributoEnCache(attid, locale);
				// Buscamos el valor
				retorno = getListaFromCache(attid, locale, isCorto);
				if (retorno == null) {
					retorno = tratarNoEncontradoLista(attid, locale, isCorto);
				}
			}
		} else if ("P".equalsIgnoreCase(tipoCacheo.getInd_cargaInicial())) {
			// Mutates the shared CacheValor held in hsCacheables, so later list and single lookups
			// of this attribute take the "T" branch. If the entry came from "ZZ", every locale
			// resolved through it is affected.
			tipoCacheo.setInd_cacheable("T");
			cargarAtributoEnCache(attid, locale);
			// Buscamos el valor
			retorno = getListaFromCache(attid, locale, isCorto);
			if (retorno == null) {
				retorno = tratarNoEncontradoLista(attid, locale, isCorto);
		    }
		} else {
			// Cargamos la informacion de las traducciones
			ArrayList<LiteralValor> colTraducciones = (ArrayList<LiteralValor>)persistencia.getLiterales(attid, locale.getLanguage(), locale.getCountry());

			// An empty result goes to the fallback chain. Results from this branch are not cached.
			if (colTraducciones.size() == 0) {
				retorno = tratarNoEncontradoLista(attid, locale,isCorto);
			} else {
				retorno = obtenerLista(colTraducciones, isCorto);
			}

		} 
		
		return retorno;
	}
	
	
	public String getShortMessage(String attid, String key) {
		return getShortMessage (attid, key, Locale.getDefault());
	}

	public String getShortMessage(String attid, String key, Locale locale) {
		return getMessageTraducido(attid, key, locale).getDescripcionCorta();
	}

	public List<LabelValue> getShortMessageList(String attid) {
		return getShortMessageList(attid, Locale.getDefault());
	}

	public List<LabelValue> getShortMessageList(String attid, Locale locale) {
		return getMessageTraducidoList(attid, locale, true);
	}

	public List<String> getShortMessageList(String attid, String[] keys) {
		return getShortMessageList (attid, keys, Locale.getDefault());
	}

	public List<String> getShortMessageList(String attid, String[] keys, Locale locale) {
		ArrayList<String> retorno = new ArrayList<String>();

		for (int i=0; i < keys.length; i++) {
			retorno.add(getShortMessage(attid, keys[i], locale));
		}

		return retorno;
	}

	
	/**
	 * Construye la lista de traducciones de un atributo a partir de la colección de valores devueltos por la BBDD
	 * @param colTraducciones Colección de valores que define un atributo
	 * @param isCorto Indica si utilizamos la versión de la descripción corta
	 * @return Lista de objetos LabelValue que define la traducción de un atributo
	 */
	private List<LabelValue> obtenerLista (ArrayList<LiteralValor> colTraducciones, boolean isCorto) {
		// Keeps the row order returned by the database.
		ArrayList<LabelValue> retorno = new ArrayList<LabelValue>();
		
		for (int i=0; i < colTraducciones.size() ; i++) {
			LiteralValor literalValor = colTraducciones.get(i);
			LabelValue labelValue = new LabelValue();
			labelValue.setLabel(literalValor.getCod_valor_clave());
			if (!isCorto) {
				labelValue.setValue(literalValor.getNom_desc_larga());
			} else {
				labelValue.setValue(literalValor.getNom_desc_corta());
			}
			retorno.add(labelValue);
		}
		
		return retorno;
	}
	
	
	
	/**
	 * Construye la lista de traducciones de un atributo a partir de los valores guardados en caché
	 * @param hsValores Colección de valores que define un atributo
	 * @param isCorto Indica si utilizamos la versión de la descripción corta
	 * @return Lista de objetos LabelValue que define la traducción de un atributo
	 */
	private List<LabelValue> obtenerLista (HashMap<String, AtributoValor> hsValores, boolean isCorto) {
		// Order follows HashMap iteration, which is unspecified and need not match database order.
		ArrayList<LabelValue> retorno = new ArrayList<LabelValue>();
		
		Set<String> sAtributos = hsValores.keySet();
		Iterator<String> itAtributos = sAtributos.iterator();
		while (itAtributos.hasNext()) {
			// Obtenemos el código de atributo
			String codAtributo = itAtributos.next();
			
			// Construimos la pareja label - value
			AtributoValor atributoValor = hsValores.get(codAtributo);
			LabelValue labelValue = new LabelValue();
			labelValue.setLabel(codAtributo);
			if (!isCorto) {
				labelValue.setValue(atributoValor.getDescripcion());
			} else {
				labelValue.setValue(atributoValor.getDescripcionCorta());
			}
			retorno.add(labelValue);
		}
		
		return retorno;
	}


	public void refrescarCache() throws RuntimeException {
		
		// Rebuilds every cache from the database, dropping dynamically loaded values and recorded
		// misses. It fails like startup if configuration is missing.
		cargaInicial();
		
	}

	
	
	/**
	 * Trata de conseguir los valores para un idioma inferior, o en último caso para el idioma por defecto.
	 * @param attid Clave del atributo
	 * @param key Clave del valor del atributo
	 * @param locale Localización
	 * @return Valor del atributo
	 * @throws RuntimeException Excepción en tiempo de ejecución
	 */
	private AtributoValor tratarNoEncontrado (String attid, Locale locale, String key) 
			throws RuntimeException {
		
		// Fallback chain, with default es/ES and a request for fr_CA: fr_CA, then fr, then es_ES,
		// then es. At es a not-found marker is returned. Recursion stops once a language-only
		// locale equals idiomaDefecto.
		if (log.isDebugEnabled()) {
			log.debug("tratarNoEncontrado atributo:" + attid + " key " + key + " locale " + locale);
		}
		
		// Trata de buscar el atributo ignorando el país
		if (!locale.getCountry().equals("")) {
			// Drops the country and any variant, then retries the whole lookup, including the
			// cache policy of the new locale.
			return getMessageTraducido(attid, key, new Locale(locale.getLanguage(),""));
		}
		// Al no encontrarlo, retorna no encontrado si es el idioma por defecto
		else if (locale.getLanguage().equals(getIdiomaDefecto())) {
			AtributoValor retorno = new AtributoValor();
			retorno.setEncontrado(false);
			return retorno;
		}
		// Trata de buscar el atributo en el idioma por defecto
		else {
			return getMessageTraducido(attid, key, new Locale(getIdiomaDefecto(), getPaisDefecto()));
		}
	}
	
	
	/**
	 * Trata de conseguir los valores para un idioma inferior, o en último caso para el idioma por defecto.
	 * @param attid Clave del atributo
	 * @param locale Localización
	 * @param corto Indica si utilizamos la versión de la descripción corta
	 * @return Lista de valores del atributo
	 * @throws RuntimeException Excepción en tiempo de ejecución
	 */
	private List<LabelValue> tratarNoEncontradoLista (String attid, Locale locale, boolean corto) 
			throws RuntimeException {
		
		// Trata de buscar el atributo ignorando el país
		if (!locale.getCountry().equals("")) {
			return getMessageTraducidoList(attid, new Locale(locale.getLanguage(),""), corto);
		} 
		// Al no encontrarlo, lanza la excepción si es el idioma por defecto
		else if (locale.getLanguage().equals(getIdiomaDefecto())) {
			// The list variant throws instead of returning a marker, so list misses are never
			// cached.
			throw new MissingResourceException("No se ha encontrado la traducci\ufffdn para el atributo: " + attid, this.getClass().toString(), attid);
		} 
		// Trata de buscar el atributo en el idioma por defecto
		else {
			return getMessageTraducidoList(attid, new Locale(getIdiomaDefecto(), getPaisDefecto()), corto);
		}
	}

	
	/**
	 * Método llamado al acabar de inicializar el componente
	 *
	 */
	public void afterPropertiesSet() {
		// Al cargar el bean se comprueba que esta bien definido y se carga la caché inicial
		cargaInicial();
	}

	
	/**
	 * @param nomAplicacion el nomAplicacion a asignar.
	 */
	public void setNomAplicacion(String nomAplicacion) {
		this.nomAplicacion = nomAplicacion;
	}

	/**
	 * @param dataSource El dataSource a asignar.
	 */
	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	
	public String getMessage(MessageSourceResolvable resolvable, Locale locale) throws NoSuchMessageException {
		String[] codes = resolvable.getCodes();
		if (codes == null) {
			codes = new String[0];
		}
		for (int i = 0; i < codes.length; i++) {
			// A null default makes this return null on a miss, so each code is tried in order and
			// the first found wins. Codes without a dot are skipped.
			String msg = getMessage(codes[i], resolvable.getArguments(), null, locale);
			if (msg != null) {
				return msg;
			}
		}
		if (resolvable.getDefaultMessage() != null) {
			// The default message is formatted with the same arguments. With neither a code nor a
			// default, the exception carries a null code.
			MessageFormat format = new MessageFormat(resolvable.getDefaultMessage());
			return format.format(resolvable.getArguments());
		}
		throw new NoSuchMessageException(codes.length > 0 ? codes[codes.length - 1] : null, locale);
	}

	
	@Override
	public String getMessage(String code, Object[] args, Locale locale) throws NoSuchMessageException {
		// The code is split at the first dot, so "menu.alta.titulo" gives attribute "menu" and key
		// "alta.titulo". getAtributo runs first, so a code without a dot throws before getKey is
		// reached.
		String formatString = getMessageTraducido(getAtributo(code), getKey(code), locale).getDescripcion();
		// The long description is a MessageFormat pattern: {0} takes args[0], and a single quote
		// starts quoting, so literal apostrophes must be doubled.
		MessageFormat format = new MessageFormat(formatString);
		return format.format(args);
	}

	
	@Override
	public String getMessage(String code, Object[] args, String defaultMessage, Locale locale) {
		String resultado = defaultMessage;
		// Only missing translations and malformed codes fall back to defaultMessage. Database and
		// formatting errors propagate.
		try {
			resultado = getMessage(code, args, locale);
		} catch (MissingResourceException e) {
		} catch (NoSuchMessageException e) {
		}		
		return resultado;
	}


	/**
	 * @param code Clave con todos los datos del atributo en el formato atributo.key
	 * @return Extrae el atributo
	 */
	private String getAtributo(String code) {
		if (code.indexOf(".") == -1) {
			throw new NoSuchMessageException(code);
		}
		return code.substring(0, code.indexOf("."));
	}


	/**
	 * @param code Clave con todos los datos del atributo en el formato atributo.key
	 * @return Extrae la clave del key
	 */
	private String getKey(String code) {
		// Without a dot, indexOf gives -1 and the whole code is returned. Callers rely on
		// getAtributo having rejected that case.
		return code.substring(code.indexOf(".") + 1);
	}


	/**
	 * @return Devuelve las propiedades.
	 */
	public Properties getProperties() {
		return properties;
	}

	/**
	 * @param properties El properties a asignar.
	 */
	public void setProperties(Properties properties) {
		this.properties = properties;
	}
	

	@Override
	public void setConfiguracionPersistente(String configuracion) {
		throw new FrwkInternalRuntimeException("Metodo no implementado!!");
	}

	@Override
	public void setConfiguracionTemporal(String configuracion) {
		throw new FrwkInternalRuntimeException("Metodo no implementado!!");
	}

	@Override
	public String getConfiguracionPersistente() {
		throw new FrwkInternalRuntimeException("Metodo no implementado!!");
	}

	@Override
	public String getConfiguracionTemporal() {
		throw new FrwkInternalRuntimeException("Metodo no implementado!!");
	}

	@Override
	public void refrescarConfiguracion() {
		// Reloads every cache from the database.
		refrescarCache();
	}

	
	
}
