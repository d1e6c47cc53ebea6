/*
 * Stand-in del WebSphere Adapter for SAP (interfaz BeanMetadata de los beans generados).
 * Las anotaciones de objeto y de propiedad que describen un bean de negocio.
 */
package com.ibm.j2ca.extension.metadata.internal.bean;

import java.util.Map;
import java.util.Set;

@SuppressWarnings("rawtypes")
public interface BeanMetadata {

	Map getObjectAnnotations();

	Map getPropertyAnnotations();

	Set getSetAttributes();
}
