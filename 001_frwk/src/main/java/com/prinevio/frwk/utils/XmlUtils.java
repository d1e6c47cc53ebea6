package com.prinevio.frwk.utils;

import com.prinevio.frwk.errores.FrwkInternalRuntimeException;

import java.io.ByteArrayInputStream;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XmlUtils {
	
	/** Verifica si dos xml son iguales. La comparativa es de igualdad simple de cadenas, sin tener en cuenta espacios
	 *  ni saltos de línea.
	 */
	public static boolean areXmlEqual(String xml1, String xml2) {
		if (xml1 == null && xml2 == null) {
			return true;
		}
		if (xml1 == null || xml2 == null) {
			return false;
		}
		// This strips every space, CR and LF, including those inside text values; tabs are kept.
		xml1 = xml1.replaceAll("( |\\r|\\n)", "");
		xml2 = xml2.replaceAll("( |\\r|\\n)", "");
		return xml1.equals(xml2);
	}

	/**
	 * Comprueba que un XML de XMLEncoder sólo usa los elementos, las clases y los métodos indicados, antes de leerlo
	 * con XMLDecoder, que crea los objetos e invoca los métodos que diga el XML.
	 * @throws FrwkInternalRuntimeException si el XML no se puede leer o usa algo no admitido
	 */
	public static void validarXMLEncoder(byte[] xml, Set<String> elementos, Set<String> clases, Set<String> metodos) {
		NodeList nodos;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Any DOCTYPE makes parsing fail, so the XML cannot declare a DTD or entities.
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			// This returns every element in document order, the root included.
			nodos = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getElementsByTagName("*");
		} catch (Exception e) {
			throw new FrwkInternalRuntimeException(e);
		}
		for (int i = 0; i < nodos.getLength(); i++) {
			Element el = (Element) nodos.item(i);
			String clase = el.getAttribute("class");
			String metodo = el.getAttribute("method");
			// getAttribute returns "" when the attribute is absent, hence the length checks. An
			// element with a "field" attribute or with property "class" is refused whatever the
			// sets hold.
			if (!elementos.contains(el.getTagName()) || el.hasAttribute("field") || "class".equals(el.getAttribute("property"))
					|| (clase.length() > 0 && !clases.contains(clase)) || (metodo.length() > 0 && !metodos.contains(metodo))) {
				throw new FrwkInternalRuntimeException("XML no valido en el elemento: " + el.getTagName());
			}
		}
	}

}
