package com.prinevio.frwk.i18n;

import java.util.List;
import java.util.Locale;

/**
 * <p>Descripción: permite recuperar valores internacionalizados</p>
 */

public interface Internacionalizacion {

	/**
	 * Busca el mensaje internacionalizado para el código y el idioma solicitado
	 * @param codigo código del mensaje
	 * @param args los argumentos del mensaje
	 * @param mensajePorDefecto el mensaje por defecto
	 * @param idioma el idioma solicitado
	 * @return el mensaje (en modo texto) literal internacionalizado
	 */
	 String getMessage(String codigo, Object[] args, String mensajePorDefecto, Locale idioma);

	/**
	 * Busca el mensaje internacionalizado para el código y el idioma solicitado
	 * @param codigo código del mensaje
	 * @param args los argumentos del mensaje
	 * @param idioma el idioma solicitado
	 * @return el mensaje (en modo texto) literal internacionalizado
	 */
	 String getMessage(String codigo, Object[] args, Locale idioma);

	/**
	 * Obtiene la lista de traducciones de un código
	 * @param codigo el código a partir del cual se recuperará la lista de traducciones
	 * @return la lista de traducciones
	 */
	 List<LabelValue> getMessageList(String codigo);

	/**
	 * Obtiene la lista de traducciones de un código para un idioma
	 * @param codigo el código a partir del cual se recuperará la lista de traducciones
	 * @param idioma el idioma a usar en la recuperación de las traducciones
	 * @return la lista de traducciones
	 */
	 List<LabelValue> getMessageList(String codigo, Locale idioma);

 }
