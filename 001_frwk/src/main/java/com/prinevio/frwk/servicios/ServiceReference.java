/*
 * Holds a looked-up service object with its id, two type flags and a table from method name to
 * Method, which callers fill through getMetodos and then query by name.
 */
package com.prinevio.frwk.servicios;

import com.prinevio.frwk.errores.FrwkInternalRuntimeException;

import java.lang.reflect.Method;
import java.util.Hashtable;

public class ServiceReference {

	private String id;
	private Object impl;
	private boolean isTresCero;
	private boolean isPojo;
	/**
	 * Keyed by method name only, so overloaded methods share one entry; the constructor leaves it
	 * empty.
	 */
	private Hashtable<String, Method> metodos = new Hashtable<String, Method>();

	public ServiceReference(Object i, String in, boolean itc, boolean ip) {
		impl = i;
		id = in;
		isTresCero = itc;
		isPojo = ip;
	}

	/**
	 * Busca y devuelve un metodo de un servicio
	 * @param methodName
	 * @return Method
	 */
	public Method getMethod(String methodName) {
		// An unknown name fails here with a runtime exception rather than returning null, so
		// callers never get a null Method back.
		Method result = metodos.get(methodName);
		if (result == null) {
			throw new FrwkInternalRuntimeException("No se encontr\u00f3 el m\u00e9todo " + methodName);
		}
		return result;
	}

	public Object getImpl() {
		return impl;
	}

	public void setImpl(Object i) {
		impl = i;
	}

	public boolean isTresCero() {
		return isTresCero;
	}

	public void setTresCero(boolean itc) {
		isTresCero = itc;
	}

	public Hashtable<String, Method> getMetodos() {
		return metodos;
	}

	public boolean isPojo() {
		return isPojo;
	}

	public void setPojo(boolean p) {
		isPojo = p;
	}

	public String getId() {
		return id;
	}

	public void setId(String in) {
		id = in;
	}

	@Override
	public String toString() {
		return "id: " + id + " Object impl: " + impl + " isTresCero: " + isTresCero + " isPojo: " + isPojo + " metodos: "
				+ metodos;
	}
}
