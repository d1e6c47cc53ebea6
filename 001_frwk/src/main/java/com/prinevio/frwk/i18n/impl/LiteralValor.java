package com.prinevio.frwk.i18n.impl;

/**
 * Bean para el literal buscado
 */
public class LiteralValor {
	
	/**
	 * These codes are used verbatim as map keys, so surrounding whitespace makes them differ from
	 * the codes callers pass. A null, empty or "ZZ" cod_pais is treated as language only.
	 * cod_valor_clave becomes the label in lists.
	 */
	private String cod_dato_clave;
	private String cod_valor_clave;
	private String cod_idioma;
	private String cod_pais;
	private String nom_desc_larga;
	private String nom_desc_corta;

	/**
	 * @return Devuelve cod_idioma.
	 */
	public String getCod_idioma() {
		return cod_idioma;
	}
	/**
	 * @return Devuelve cod_pais.
	 */
	public String getCod_pais() {
		return cod_pais;
	}
	/**
	 * @return Devuelve nom_desc_corta.
	 */
	public String getNom_desc_corta() {
		return nom_desc_corta;
	}
	/**
	 * @return Devuelve nom_desc_larga.
	 */
	public String getNom_desc_larga() {
		return nom_desc_larga;
	}
	/**
	 * @param codIdioma a asignar a cod_idioma.
	 */
	public void setCod_idioma(String codIdioma) {
		cod_idioma = codIdioma;
	}
	/**
	 * @param codPais a asignar a cod_pais.
	 */
	public void setCod_pais(String codPais) {
		cod_pais = codPais;
	}
	/**
	 * @param nomDescCorta a asignar a nom_desc_corta.
	 */
	public void setNom_desc_corta(String nomDescCorta) {
		nom_desc_corta = nomDescCorta;
	}
	/**
	 * @param nomDescLarga a asignar a nom_desc_larga.
	 */
	public void setNom_desc_larga(String nomDescLarga) {
		nom_desc_larga = nomDescLarga;
	}
	/**
	 * @return Devuelve cod_dato_clave.
	 */
	public String getCod_dato_clave() {
		return cod_dato_clave;
	}
	/**
	 * @param codDatoClave a asignar a cod_dato_clave.
	 */
	public void setCod_dato_clave(String codDatoClave) {
		cod_dato_clave = codDatoClave;
	}
	/**
	 * @return Devuelve cod_valor_clave.
	 */
	public String getCod_valor_clave() {
		return cod_valor_clave;
	}
	/**
	 * @param codValorClave a asignar a cod_valor_clave.
	 */
	public void setCod_valor_clave(String codValorClave) {
		cod_valor_clave = codValorClave;
	}
	
}
