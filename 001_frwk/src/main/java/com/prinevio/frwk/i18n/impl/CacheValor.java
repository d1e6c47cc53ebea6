/*
 * Carries six text fields as a plain mutable bean, with a getter and a setter for each and no
 * validation, so a caller fills it through the setters and reads it back through the getters.
 */
package com.prinevio.frwk.i18n.impl;

/**
 * <p>Title: CacheValor</p>
 * <p>Description: Para devolver campos de la tabla de Cache</p>
 */

public class CacheValor {

  /**
   * Every field stays null until its setter is called.
   */
  public CacheValor() {

  }

  public String getCod_aplicacion() {
	return cod_aplicacion;
  }

  public String getCod_idioma() {
	return cod_idioma;
  }

  public String getCod_pais() {
	return cod_pais;
  }

  /**
   * The indicator is kept as raw text and not parsed into a boolean, so callers must compare the
   * string themselves.
   */
  public String getInd_cacheable() {
	return ind_cacheable;
  }

  public String getInd_cargaInicial() {
	return ind_cargaInicial;
  }

  public void setCod_aplicacion(String cod_aplicacion) {
	this.cod_aplicacion = cod_aplicacion;
  }

  public void setCod_idioma(String cod_idioma) {
	this.cod_idioma = cod_idioma;
  }

  public void setCod_pais(String cod_pais) {
	this.cod_pais = cod_pais;
  }

  public void setInd_cacheable(String ind_cacheable) {
	this.ind_cacheable = ind_cacheable;
  }

  public void setInd_cargaInicial(String ind_cargaInicial) {
	this.ind_cargaInicial = ind_cargaInicial;
  }

public String getCod_dato_clave() {
	return cod_dato_clave;
}

public void setCod_dato_clave(String cod_dato_clave) {
	this.cod_dato_clave = cod_dato_clave;
}

@Override
public String toString() {
	// A field that was never set prints as "null" in this text.
	return "cod_aplicacion "+cod_aplicacion+" cod_dato_clave "+cod_dato_clave+" cod_idioma "+cod_idioma+" cod_pais "+cod_pais+" ind_cacheable "+ind_cacheable+" ind_cargaInicial "+ind_cargaInicial;
}

private String cod_aplicacion;
  private String cod_dato_clave;
  private String cod_idioma;
  private String cod_pais;
  private String ind_cacheable;
  private String ind_cargaInicial;

}
