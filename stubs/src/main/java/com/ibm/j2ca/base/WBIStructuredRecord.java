/*
 * Stand-in del WebSphere Adapter for SAP (clase WBIStructuredRecord).
 * Un registro con los campos de una estructura SAP, por nombre de campo SAP. Pasa sus valores a un bean
 * generado (y a los beans que contiene) según las anotaciones FieldName y ContainedType del bean, y los lee de él.
 */
package com.ibm.j2ca.base;

import com.ibm.despi.exception.DESPIException;
import com.ibm.j2ca.extension.dataexchange.bean.DEFactoryJavaBean;
import com.ibm.j2ca.extension.metadata.internal.bean.BeanMetadata;

import commonj.connector.runtime.RecordHolder;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.resource.cci.Record;

public class WBIStructuredRecord implements Record {

	private static final long serialVersionUID = 1L;

	private Map<String, Object> valores;
	private transient Object bean;
	private String recordName;
	private String recordShortDescription;

	public WBIStructuredRecord() {
		this(new LinkedHashMap<String, Object>());
	}

	/**
	 * @param valores valores de la estructura por nombre de campo SAP; una estructura contenida es otro Map
	 */
	public WBIStructuredRecord(Map<String, Object> valores) {
		this.valores = valores;
	}

	public Map<String, Object> getValores() {
		return valores;
	}

	/**
	 * Lee los campos del bean enlazado (entrada hacia SAP)
	 */
	public void initializeInput(DEFactoryJavaBean factory, Object metadata) throws DESPIException {
		valores = leer(factory.getBoundObject());
	}

	/**
	 * Enlaza el bean que recibirá los campos (salida desde SAP)
	 */
	public void initializeOutput(DEFactoryJavaBean factory, Object metadata) throws DESPIException {
		bean = factory.getBoundObject();
	}

	/**
	 * Pasa los valores del registro al bean enlazado
	 */
	public boolean getNext(boolean copiar) throws DESPIException {
		if (bean == null) {
			return false;
		}
		try {
			Map<?, ?> anotaciones = ((BeanMetadata) bean).getPropertyAnnotations();
			for (Map.Entry<?, ?> e : anotaciones.entrySet()) {
				Map<?, ?> anotacion = (Map<?, ?>) e.getValue();
				Object valor = valores.get(anotacion.get("FieldName"));
				if (valor == null) {
					continue;
				}
				Method setter = buscar(bean.getClass(), "set" + e.getKey());
				Class<?> tipo = setter.getParameterTypes()[0];
				Class<?> contenido = (Class<?>) anotacion.get("ContainedType");
				if (contenido != null) {
					Object hijo = contenido.getDeclaredConstructor().newInstance();
					((RecordHolder) hijo).setRecord(new WBIStructuredRecord(castMap(valor)));
					valor = hijo;
				} else if (tipo == Integer.class && !(valor instanceof Integer)) {
					valor = Integer.valueOf(valor.toString().trim());
				} else if (tipo == String.class) {
					valor = valor.toString();
				}
				setter.invoke(bean, valor);
			}
			return true;
		} catch (Exception e) {
			throw new DESPIException(e);
		}
	}

	private static Map<String, Object> leer(Object objeto) throws DESPIException {
		Map<String, Object> campos = new LinkedHashMap<String, Object>();
		if (!(objeto instanceof BeanMetadata)) {
			return campos;
		}
		try {
			Map<?, ?> anotaciones = ((BeanMetadata) objeto).getPropertyAnnotations();
			for (Map.Entry<?, ?> e : anotaciones.entrySet()) {
				Object valor = buscar(objeto.getClass(), "get" + e.getKey()).invoke(objeto);
				if (valor != null) {
					campos.put((String) ((Map<?, ?>) e.getValue()).get("FieldName"), valor instanceof BeanMetadata ? leer(valor) : valor);
				}
			}
			return campos;
		} catch (Exception e) {
			throw new DESPIException(e);
		}
	}

	private static Method buscar(Class<?> clase, String nombre) throws NoSuchMethodException {
		for (Method m : clase.getMethods()) {
			if (m.getName().equals(nombre)) {
				return m;
			}
		}
		throw new NoSuchMethodException(clase.getName() + "." + nombre);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> castMap(Object valor) {
		return (Map<String, Object>) valor;
	}

	public String getRecordName() {
		return recordName;
	}
	public void setRecordName(String name) {
		this.recordName = name;
	}
	public String getRecordShortDescription() {
		return recordShortDescription;
	}
	public void setRecordShortDescription(String description) {
		this.recordShortDescription = description;
	}
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
