package com.prinevio.frwk.utils;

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
		xml1 = xml1.replaceAll("( |\\r|\\n)", "");
		xml2 = xml2.replaceAll("( |\\r|\\n)", "");
		return xml1.equals(xml2);
	}

}
