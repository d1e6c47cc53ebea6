package com.prinevio.frwk.i18n.impl;

/**
 * <p>Title: AtributoValor</p>
 * <p>Description: Para devolver el valor de un literal internacionalizado</p>
 */

class AtributoValor {

  public AtributoValor() {
  }

  /**
   * @return the encontrado
   */
  public boolean isEncontrado() {
	return encontrado;
  }

  /**
   * @return the descripcion
   */
  public String getDescripcion() {
	return descripcion;
  }

  /**
   * @return the descripcionCorta
   */
  public String getDescripcionCorta() {
	return descripcionCorta;
  }

  /**
   * @param encontrado to set
   */
  public void setEncontrado(boolean encontrado) {
	this.encontrado = encontrado;
  }

  /**
   * @param descripcion to set
   */
  public void setDescripcion(String descripcion) {
	this.descripcion = descripcion;
  }

  /**
   * @param descripcionCorta to set
   */
  public void setDescripcionCorta(String descripcionCorta) {
	this.descripcionCorta = descripcionCorta;
  }

  @Override
  public String toString() {
	return "descripcion " + descripcion + " descripcionCorta" + descripcionCorta + " encontrado" + encontrado;
  }

  /**
   * Both descriptions stay null until set, and toString then prints them as "null".
   */
  private String descripcion;
  private String descripcionCorta;
  /**
   * Defaults to false, so a new instance reads as not found until setEncontrado(true) is called.
   */
  private boolean encontrado;

}
