/*
 * Turns a JMX AttributeList into a HashMap keyed by attribute name, with a typed getter for
 * reading values back.
 */
package com.prinevio.frwk.plataforma.impl;

import java.util.HashMap;
import java.util.List;

import javax.management.Attribute;
import javax.management.AttributeList;

/**
 * A partir de un AttributeList genere un mapa de atributos<br/>
 *
 */

public class AttributeMap extends HashMap<String, Object> {

	public AttributeMap() {
		super();
	}

	public AttributeMap(AttributeList attributeList) {
		super();
		convertAttributeListToAttributeMap(attributeList);
	}

	/**
	 * Entries are copied in list order, so if two attributes share a name, the later value
	 * replaces the earlier one.
	 */
	private void convertAttributeListToAttributeMap(AttributeList attributeList) {

		List<Attribute> listOfAttributes = attributeList.asList();
		for (Attribute attribute : listOfAttributes) {
			String name = attribute.getName();
			Object value = attribute.getValue();
			this.put(name, value);
		}

	}

	/**
	 * Returns null for a missing key, and throws ClassCastException when the stored value is not
	 * of the requested type.
	 */
	public <T> T get(String key, Class<T> type) {
		return type.cast(get(key));
	}
}
