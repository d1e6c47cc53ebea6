package com.prinevio.frwk.spring;

import org.springframework.beans.factory.xml.NamespaceHandlerSupport;

/**
 * Handler para el espacio de nombres --config -- Será llamado por Spring para
 * registrar el BeanParser apropiado.
 * <p>
 * Dentro de una definición de contexto (application-context.xml) se puede
 * declarar un elemento config y usarlo:
 * </p>
 * 
 * <xmp>
 * <xml>
 * 		<config:config id="configuracion">
 * 			<config:passwordOracle idPassword="CAR" />
 * 		</config:config>
 * </xml>
 * </xmp>
 * 
 *
 */
public class FrameworkNamespaceHandler extends NamespaceHandlerSupport {

	/**
	 * Registra el BeanParser asociado al elemento config.
	 */
	public void init() {
		// Only the "config" element has a parser here, so Spring rejects any other element of this
		// namespace.
		registerBeanDefinitionParser("config", new FrameworkBeanDefinitionParser());
	}
}
