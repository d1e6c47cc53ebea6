package com.prinevio.frwk.auditoria.impl.db;

/**
 * Element definition of a service. String setters trim and keep null. The int fields are never
 * range-checked and stay 0 until set.
 */
public class AuditElCtgValor {
	private String codServicio;
	private String codElCtg;
	private String indActivo;
	private String indEntrada;
	 /** posición en el cats*/
	private int valPosicion;
	/**
	 * Paired with valPosicion, and stored as given.
	 */
	private int valLongitud;
	/**decimales: número de decimales*/
	private int valDecimales;
	 /**nombre de salida*/
	private String valNomSalida;
	/**
	 * Kept trimmed like the other strings. Nothing here checks it against a fixed set of values.
	 */
	private String tipoCobol;
	 /**
	  * @return the codElCtg
	  */
	public String getCodElCtg() {
		return codElCtg;
	}
	 /**
	  * @return the codServicio
	  */
	public String getCodServicio() {
		return codServicio;
	}
	 /**
	  * @return the indActivo
	  */
	public String getIndActivo() {
		return indActivo;
	}
	 /**
	  * @return the indEntrada
	  */
	public String getIndEntrada() {
		return indEntrada;
	}
	 /**
	  * @return the tipoCobol
	  */
	public String getTipoCobol() {
		return tipoCobol;
	}
	 /**
	  * @return the valLongitud
	  */
	public int getValLongitud() {
		return valLongitud;
	}
	 /**
	  * @return the valNomSalida
	  */
	public String getValNomSalida() {
		return valNomSalida;
	}
	 /**
	  * @return the valPosicion
	  */
	public int getValPosicion() {
		return valPosicion;
	}
	 /**
	  * @param valor the codElCtg to set
	  */
	public void setCodElCtg(String valor) {
		this.codElCtg = valor != null ? valor.trim() : null;
	}
	 /**
	  * @param valor the codServicio to set
	  */
	public void setCodServicio(String valor) {
		this.codServicio = valor != null ? valor.trim() : null;
	}
	 /**
	  * @param valor the indActivo to set
	  */
	public void setIndActivo(String valor) {
		this.indActivo = valor != null ? valor.trim() : null;
	}
	 /**
	  * @param valor the indEntrada to set
	  */
	public void setIndEntrada(String valor) {
		this.indEntrada = valor != null ? valor.trim() : null;
	}
	 /**
	  * @param valor the tipoCobol to set
	  */
	public void setTipoCobol(String valor) {
		this.tipoCobol = valor != null ? valor.trim() : null;
	}
	 /**
	  * @param valLongitud the valLongitud to set
	  */
	public void setValLongitud(int valLongitud) {
		// Negative or zero values are accepted unchanged.
		this.valLongitud = valLongitud;
	}
	 /**
	  * @param valor the valNomSalida to set
	  */
	public void setValNomSalida(String valor) {
		this.valNomSalida = valor != null ? valor.trim() : null;
	}
	 /**
	  * @param valPosicion the valPosicion to set
	  */
	public void setValPosicion(int valPosicion) {
		this.valPosicion = valPosicion;
	}
	/**
	 * get decimales. número de decimales
	 * @return the valDecimales
	 */
	public int getValDecimales() {
		return valDecimales;
	}
	/**
	 *Set decimales. número de decimales
	 * @param valDecimales the valDecimales to set
	 */
	public void setValDecimales(int valDecimales) {
		this.valDecimales = valDecimales;
	}

}
