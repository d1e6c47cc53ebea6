package com.prinevio.frwk.i18n.impl;

/**
 * <p>Title: CharsetValor</p>
 * <p>Description: Para devolver el charset de un idioma</p>
 */

public class CharsetValor {

  public CharsetValor() {
  }

  /**
   * @return the cod_idioma
   */
  public String getCod_idioma() {
	return cod_idioma;
  }

  /**
   * @return the val_charset
   */
  public String getVal_charset() {
	return val_charset;
  }

  /**
   * @param cod_idioma to set
   */
  public void setCod_idioma(String cod_idioma) {
	this.cod_idioma = cod_idioma;
  }

  /**
   * @param val_charset to set
   */
  public void setVal_charset(String val_charset) {
	this.val_charset = val_charset;
  }

  private String cod_idioma;
  /**
   * Kept as a plain String. Nothing here checks that it names a valid charset, and it stays null
   * until set.
   */
  private String val_charset;
}
