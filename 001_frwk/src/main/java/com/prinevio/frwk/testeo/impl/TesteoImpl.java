/*
 * Runs named checks kept in two registries, mandatory and optional, and reports each outcome
 * either as a single string or as a list of result maps. Spring injects the testers, properties,
 * error handler and environment through setters and then calls afterPropertiesSet, which folds the
 * detected testers into one of the two registries, so setDetectados must run before it. Each run
 * calls the tester's test method, passes any failure to the error handler and records OK, KO or
 * WARN. WARN marks only a failing optional tester.
 */
package com.prinevio.frwk.testeo.impl;

import com.prinevio.frwk.entorno.Entorno;
import com.prinevio.frwk.errores.GestorErrores;
import com.prinevio.frwk.testeo.ExtendedTester;
import com.prinevio.frwk.testeo.Testeo;
import com.prinevio.frwk.testeo.Tester;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.InitializingBean;

public class TesteoImpl implements Testeo, InitializingBean {

	private Log log = LogFactory
			.getLog(TesteoImpl.class.getName());
	
	/**
	 * A value of "S" in any letter case sends detected testers to the mandatory registry; any
	 * other value, or no value, sends them to the optional one.
	 */
	private static final String TESTEOS_DETECTADOS_OBLIGATORIOS = "testeosDetectadosObligatorios";
	
	/**
	 * Lookups by name check this map before opcionales, so a name in both maps resolves to the
	 * mandatory tester.
	 */
	private Map<String, Tester> obligatorios = new HashMap<String, Tester>();

	private Map<String, Tester> opcionales = new HashMap<String, Tester>();
	
	private Map<String, Tester> detectados = new HashMap<String, Tester>();

	private Properties properties;

	public void setProperties(Properties properties) {
		this.properties = properties;
	}

	/**
	 * Merges into the maps the setters installed, so injected maps are changed in place, and a
	 * detected name already present replaces that entry. Example: a value of "s" becomes "S" after
	 * toUpperCase, so the detected testers become mandatory.
	 */
	public void afterPropertiesSet() {
		if (properties != null) {
			// buscamos si esta configurado que los detectados se consideran obligatorios
			String detectObli = properties.getProperty(
					TESTEOS_DETECTADOS_OBLIGATORIOS, "N");
			if (detectObli.toUpperCase().equals("S")) {
				obligatorios.putAll(detectados);
			} else {
				opcionales.putAll(detectados);
			}
		} else {
			opcionales.putAll(detectados);
		}
	}
	

	

	public Map<String, Tester> getDetectados() {
		return detectados;
	}

	public void setDetectados(Map<String, Tester> detectados) {
		this.detectados = detectados;
	}



	/**
	 * Returns "OK", or "KO" followed by a not-found message or the exception text. Only Exception
	 * is caught, so an Error thrown by a tester propagates.
	 */
	public String testear(String id) {
		Tester tester = obligatorios.get(id);
		if (tester==null) tester = opcionales.get(id);
		String resultado;
		if (tester == null) {
			resultado = Testeo.KO + " No se encontró el test con nombre " + id;
			if (log.isDebugEnabled())
				log.debug("testeo incorrecto " + resultado);
		} else {
			try {
				if (log.isDebugEnabled())
					log.debug("lanzando testeo para tester: " + id);
				tester.test();
				resultado =Testeo.OK;
			} catch (Exception e) {
				// gestorErrores must be injected before any tester can fail.
				gestorErrores.tratarExcepcion(e);
				resultado = Testeo.KO + " " + e.toString();
				if (log.isDebugEnabled())
					log.debug("testeo incorrecto " + resultado);
			}
		}
		return resultado;

	}

	/**
	 * Mandatory results come first and optional results follow. Within each group the order is the
	 * map's iteration order, which is unspecified for the default HashMap. A tester registered in
	 * both maps runs twice.
	 */
	public List<HashMap<String, String>> testearTodo() {
		ArrayList<HashMap<String, String>> resultados = testearTodo(obligatorios, "N");
		resultados.addAll(testearTodo(opcionales, "S"));
		return resultados;
	}
	
	public List<HashMap<String, String>> testearObligatorios() {
		return testearTodo(obligatorios, "N");
	}

	/**
	 * Produces one result map per requested id, in request order, so a repeated id runs its tester
	 * again. An unknown id gets KO, never WARN.
	 */
	public List<HashMap<String, String>> testearAlgunos(List<String> tests) {
		ArrayList<HashMap<String, String>> resultados =  new ArrayList<HashMap<String, String>>();
		for (String id: tests) {	
			
			boolean opcional = false;
			Tester tester = obligatorios.get(id);
			HashMap<String,String> hm =new HashMap<String,String>();
			// Node and process both carry the server name, so entorno must be injected before any
			// run.
			hm.put(KEY_NODO, (entorno.getNombreServidor()));
			hm.put(KEY_PROCESO, (entorno.getNombreServidor()));
			hm.put(KEY_METODO, id);
			if (tester==null) {
				tester = opcionales.get(id);
				opcional=true;
			}			
			if (tester == null) {				
				hm.put(KEY_RESULTADO, KO);
				hm.put(KEY_EXCEPCION, " No se encontró el test con nombre " + id);				
				if (log.isDebugEnabled())
					log.debug("testeo incorrecto " + " No se encontró el test con nombre " + id);				
			} else {
				try {
					if (log.isDebugEnabled())
						log.debug("lanzando testeo para tester: " + id);
					tester.test();
					hm.put(KEY_RESULTADO,OK);					
					if (tester instanceof ExtendedTester) {
						hm.put(KEY_TIPO, ((ExtendedTester)tester).getResourceInfo());
					}
				} catch (Throwable e) {
					// Throwable is caught here, unlike in testear, so an Error from a tester also
					// becomes a result entry.
					hm.put(KEY_EXCEPCION, (e.toString()));
					if (tester instanceof ExtendedTester) {
						hm.put(KEY_TIPO, ((ExtendedTester)tester).getResourceInfo());
					}
					// Example: an id found only in opcionales whose tester throws is recorded as
					// WARN, while the same failure in obligatorios gives KO.
					if (opcional) {
						hm.put(KEY_RESULTADO, WARN);
					} else {
						hm.put(KEY_RESULTADO, KO);
					}
					gestorErrores.tratarExcepcion(e);
					if (log.isDebugEnabled())
						log.debug("testeo incorrecto con error " + e.toString());
				}
			}
			resultados.add(hm);
			
		}
		return resultados;
	}
	

	/**
	 * opcional is a flag string: "S" turns a failure into WARN and any other value into KO.
	 * testearTodo passes "N" for the mandatory map.
	 */
	private ArrayList<HashMap<String, String>> testearTodo(Map<String, Tester> todos, String opcional) {
		ArrayList<HashMap<String, String>> resultados =  new ArrayList<HashMap<String, String>>();
		for(Map.Entry<String, Tester> entry : todos.entrySet()) {	
			HashMap<String,String> hm =new HashMap<String,String>();
			hm.put(KEY_NODO, (entorno.getNombreServidor()));
			hm.put(KEY_PROCESO, (entorno.getNombreServidor()));
			hm.put(KEY_METODO, entry.getKey());			
			try {
				if (log.isDebugEnabled())
					log.debug("lanzando testeo para tester: " + entry.getKey());
				entry.getValue().test();
				hm.put(KEY_RESULTADO,OK);
				if (entry.getValue()  instanceof ExtendedTester) {
					hm.put(KEY_TIPO, ((ExtendedTester)entry.getValue()).getResourceInfo());
				}
				if (log.isDebugEnabled())
					log.debug("testeo correcto");
			} catch (Throwable e) {
				hm.put(KEY_EXCEPCION, (e.toString()));
				if ("S".equals(opcional))
					hm.put(KEY_RESULTADO, WARN);
				 else
					hm.put(KEY_RESULTADO, KO);
				if (entry.getValue() instanceof ExtendedTester) {
					hm.put(KEY_TIPO, ((ExtendedTester)entry.getValue()).getResourceInfo());
				}
				gestorErrores.tratarExcepcion(e);
				if (log.isDebugEnabled())
					log.debug("testeo incorrecto con error " + e.toString());
			}
			resultados.add(hm);
			
		}
		return resultados;
	}
	
	private GestorErrores gestorErrores;
	public void setGestorErrores(GestorErrores gestorErrores) {
		this.gestorErrores = gestorErrores;
	}
	public String obtenerConfiguracion() {

		return "No implementado";
	}

	public void writeXML(String configuracion) {

	}

	
	
	/**
	 * Names from obligatorios come first and names from opcionales follow; a name present in both
	 * maps is listed twice.
	 */
	public ArrayList<String> getTesteos() {
		ArrayList<String> nombres = new ArrayList<String> (); 
		for (String id:obligatorios.keySet())				
			nombres.add(id);
			
		for (String id:opcionales.keySet())				
			nombres.add(id);		
		
		return nombres;
	}
	
	
	/**
	 * Returns the live map, so changes made by callers alter what later runs execute.
	 */
	public Map<String, Tester> getObligatorios() {
		return obligatorios;
	}



	public Map<String, Tester> getOpcionales() {
		return opcionales;
	}

	/**
	 * Replaces the mandatory map exactly as setObligatorios does.
	 */
	@Deprecated	
	public void setTesters(Map<String, Tester> t) {		
		setObligatorios(t);
	}
	
		
	
	public void setObligatorios(Map<String, Tester> t) {		
		this.obligatorios = t;
	}
	
	public void setOpcionales(Map<String, Tester> t) {		
		this.opcionales = t;
	}
	
	private Entorno entorno;

	public void setEntorno(Entorno e) {
		this.entorno = e;		
	}
	
	

}
