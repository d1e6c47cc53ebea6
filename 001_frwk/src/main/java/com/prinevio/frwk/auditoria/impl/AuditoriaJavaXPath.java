/*
 * Extracts audit values from the arguments of a Java call by serialising them to XML and querying
 * the result with XPath. auditar builds an empty DOM document, lets XStream marshal the arguments
 * into it, and passes it to auditarMensaje, which walks the service's configured elements. Every
 * active element, whatever its input flag, goes to auditarElemento. That method runs the element's
 * expression as XPath and records the text of the first match under the element's output name.
 */
package com.prinevio.frwk.auditoria.impl;

import com.prinevio.frwk.auditoria.impl.db.AuditCampoValor;
import com.prinevio.frwk.auditoria.impl.db.AuditElJavaValor;
import com.prinevio.frwk.auditoria.impl.db.AuditSrvValor;
import com.prinevio.frwk.errores.FrwkInternalRuntimeException;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomWriter;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Utilidades de auditoria para parametros de llamadas java.
 */

class AuditoriaJavaXPath {

	private static Log log = LogFactory.getLog(AuditoriaJavaXPath.class);

	AuditoriaJavaXPath() {

	}

	/**
	 * Convierte los parametros de la llamada java a DOM mediante XStream y evalua sobre
	 * el las expresiones xpath configuradas para obtener los valores a auditar.
	 */

	public List<AuditCampoValor> auditar(AuditSrvValor auditSrv, Object parametros) {
		if (log.isDebugEnabled()) log.debug("Mensaje de tipo java.");
		if (log.isDebugEnabled()) log.debug("Convirtiendo mensaje a DOM.");
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder;
		try {
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			// Parser configuration failures are rethrown unchecked, so callers see no checked
			// exception.
			throw new FrwkInternalRuntimeException("Error al crear un nuevo DOM", e);
		}
		Document document = builder.newDocument();
		DomWriter domWriter = new DomWriter(document);
		XStream xStream = new XStream();
		// The configured XPath expressions are evaluated against this document, so they must match
		// the XML layout XStream produces for the arguments.
		xStream.marshal(parametros, domWriter);
		return auditarMensaje(auditSrv, document);
	}
	
	private List<AuditCampoValor> auditarMensaje(AuditSrvValor auditSrv, Node mensaje) {
		if (log.isDebugEnabled()) log.debug("Comprobando configuraci\ufffdn para el mensaje recibido.");
		ArrayList<AuditCampoValor> campos = new ArrayList<AuditCampoValor>();
		AuditElJavaValor[] auditJavas = auditSrv.getAuditJavas();
		if (auditJavas != null) {
			for (int i=0;i<auditJavas.length;i++) {
				AuditElJavaValor auditJava = auditJavas[i];
				// The active flag is compared ignoring case, so "s" and "S" both enable an
				// element.
				if ("S".equalsIgnoreCase(auditJava.getIndActivo())) {
					campos.add(auditarElemento(auditJava, mensaje));
				} else {
					if (log.isDebugEnabled()) log.debug("Elemento no activo.");
				}
			}
		}
		return campos;
	}
	
	private AuditCampoValor auditarElemento(AuditElJavaValor auditJava, Node mensaje) {
		if (log.isDebugEnabled()) log.debug("Auditando elemento " + auditJava.getValNomSalida() + " xpath " + auditJava.getEl());
		NodeList nodeList;
		try {
			XPath xpath = XPathFactory.newInstance().newXPath();
			// A fresh XPath object is created for each element, and an invalid expression becomes
			// an unchecked framework exception.
			nodeList = (NodeList) xpath.evaluate(auditJava.getEl(),
					mensaje, XPathConstants.NODESET);
		} catch (XPathExpressionException e) {
			throw new FrwkInternalRuntimeException(
					"Error al realizar la busqueda XPath", e);
		}
		// There are three outcomes: no matching node gives "DESCONOCIDO", a matching node without
		// children gives an empty string, and otherwise the value of its first child is used, e.g.
		// the text "42" for <id>42</id>. Later matches are ignored.
		String valor = "DESCONOCIDO";
		if (nodeList.getLength() > 0) {
			Node nodo = nodeList.item(0);
			valor = nodo.getFirstChild() != null ? nodo.getFirstChild().getNodeValue() : "";
		}
		AuditCampoValor auditCampo = new AuditCampoValor();
		auditCampo.setNomCampo(auditJava.getValNomSalida());
		auditCampo.setValCampo(valor);
		if (log.isDebugEnabled()) log.debug(auditJava.getValNomSalida() + "=" + valor);
		return auditCampo;
	}
	
}
