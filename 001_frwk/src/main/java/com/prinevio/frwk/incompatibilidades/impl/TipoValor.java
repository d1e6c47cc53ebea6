/*
 * Holds the blocks of one component type, keyed by component name, as built by LectorBD and read
 * by IncompatibilidadesImpl.
 */
package com.prinevio.frwk.incompatibilidades.impl;

import com.prinevio.frwk.incompatibilidades.IncompActivaValor;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class TipoValor {

	private String tipo;
	
	private Map<String, IncompActivaValor> elementos;
	
	public TipoValor() {
		this(null, null);
	}

	/**
	 * Only tipo is kept and the Date argument is not stored. Both constructors end here, so
	 * elementos always starts as an empty HashMap that callers can put into right away.
	 */
	public TipoValor(String tipo, Date timestamp) {
		super();
		this.tipo = tipo;
		this.elementos = new HashMap<String, IncompActivaValor>();
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public Map<String, IncompActivaValor> getElementos() {
		return elementos;
	}

	/**
	 * Replaces the map itself, so later getElementos calls return the caller's map rather than a
	 * copy.
	 */
	public void setElementos(Map<String, IncompActivaValor> elementos) {
		this.elementos = elementos;
	}

	
	public static void main(String args[]){
		
		TipoValor tipoValor = new TipoValor("tipo1", null);
		IncompActivaValor incompActivaValor = new IncompActivaValor();
		incompActivaValor.setNombre("servicio1");
		tipoValor.getElementos().put("prueba1", incompActivaValor);
		incompActivaValor = new IncompActivaValor();
		incompActivaValor.setNombre("servicio2");
		tipoValor.getElementos().put("prueba2", incompActivaValor);
		TipoValor tipoValor2 = new TipoValor("tipo2", null);
		incompActivaValor = new IncompActivaValor();
		incompActivaValor.setNombre("servicio1");
		tipoValor2.getElementos().put("prueba1", incompActivaValor);
		incompActivaValor = new IncompActivaValor();
		incompActivaValor.setNombre("servicio1");
		tipoValor2.getElementos().put("prueba2", incompActivaValor);

	}
}
