/*
 * Exposes batch execution as a SOAP endpoint. A GET with query string "wsdl" in any letter case
 * streams the bundled WSDL with its address rewritten to the current request URL; other GETs
 * return a fixed text. A POST first checks the request's "usuario" attribute against an admin set
 * built from two fixed names plus the semicolon-separated adminUsers property. It then parses the
 * SOAP request, runs Batch.ejecutarBatchInfoError with the nombreTarea and parametros values, and
 * returns the result in an ejecutarBatchResponse element. Any Throwable in POST is turned into a
 * SOAP fault.
 */
package com.prinevio.frwk.web.batch;

import com.prinevio.frwk.batch.Batch;
import com.prinevio.frwk.servicefactory.ServiceFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationContext;
import org.w3c.dom.NodeList;

/**
 * Expone el servicio Batch del framework como servicio web SOAP y permite lanzar batch's.
 */
public class BatchService {
	
	/**
	 * LOG 
	 */
	private static Log log = LogFactory.getLog(BatchService.class); 
	
	/**
	 * The reader is declared outside the try so the finally block can close it whether or not the
	 * WSDL was found.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		BufferedReader input = null;
		response.setContentType("text/xml");
		PrintWriter writer = response.getWriter();
		try {
			// The null check comes first because getQueryString returns null when the URL has no
			// query.
			if(request.getQueryString()!=null && "wsdl".equals(request.getQueryString().toLowerCase())){		
				if("wsdl".equals(request.getQueryString().toLowerCase())){				
					String url="com/prinevio/frwk/web/wsdl/BatchService.wsdl";
					input=new BufferedReader(new InputStreamReader(this.getClass().getClassLoader().getResourceAsStream(url)));
					String strLine=null;
					while((strLine = input.readLine()) != null) {
						if(strLine.trim().startsWith("<soap:address")){
							strLine="<soap:address location=\""+request.getScheme()+"://"+request.getServerName()+":"+request.getServerPort()+request.getContextPath()+request.getServletPath()+request.getPathInfo()+"\"/>";
						}
						// print adds no line separator, so the WSDL lines are concatenated into a
						// single line of output.
						writer.print(strLine);
					}			
				} 
			}else{
				writer.print("Enhorabuena ha encontrado el web service del servicio Batch del Framework Prinevio");
			}
		} catch (Exception e) {
			// An exception's string form is written in place of the WSDL.
			writer.print(e);
		}finally{
			// Failures while closing the reader are ignored so the writer still gets closed.
			if(input!=null){
				try {
					input.close();
				} catch (IOException e) {
					// Se ignora el error al cerrar.
				}
			}
			if(writer!=null){
				writer.close();
			}
		}
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		response.setContentType("text/xml");
		try {
			ApplicationContext ctx = ServiceFactory.getApplicationContext();
			// The Properties bean is looked up by the name "java.util.Properties" in the Spring
			// context.
			Properties p = (Properties)ctx.getBean("java.util.Properties");
		
		    // The user comes from a request attribute, not from a parameter or header.
		    String usuarioConectado = (String)request.getAttribute("usuario");
		    
		    Set<String> usuariosAdm = new HashSet<String>();
		    usuariosAdm.add("batchsvcuser");
		    usuariosAdm.add("x000001");
			String configUsers = (String)p.get("adminUsers");
			if(configUsers != null) {
				// StringTokenizer skips empty tokens, so "a;b;;c" adds a, b and c; tokens are
				// neither trimmed nor lowercased.
				StringTokenizer st1 = new StringTokenizer(configUsers,";");
				while (st1.hasMoreTokens()) {
					usuariosAdm.add(st1.nextToken());
				}
			}
		    // Only the connected user is lowercased, so configured names match only if written in
		    // lowercase.
		    if (!usuariosAdm.contains(usuarioConectado.toLowerCase())) {
		    	// The 401 body is plain text written to the output stream, although the content
		    	// type is still text/xml.
		    	response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
				log.error("User " + usuarioConectado + " does not have the rights to perform this action");
		    	response.getOutputStream().println("User " + usuarioConectado + " does not have the rights to perform this action");
		    } else {
				// All HTTP headers are copied so SAAJ can read the request's Content-Type; for a
				// repeated header only the first value returned by getHeader is kept.
				MimeHeaders mimeHeaders = new MimeHeaders(); 
				Enumeration<String> enums =  request.getHeaderNames();
				while (enums.hasMoreElements()){
					String headerName = enums.nextElement();
					String headerValue = request.getHeader(headerName);
					mimeHeaders.addHeader(headerName,headerValue);
				}
				
				MessageFactory messageFactory = MessageFactory.newInstance();
				SOAPMessage msg = messageFactory.createMessage(mimeHeaders, request.getInputStream());
				SOAPPart soappartReq = msg.getSOAPPart();
				SOAPEnvelope envelopeReq = soappartReq.getEnvelope();
				SOAPBody bodyReq = envelopeReq.getBody();
				
				String nombreBatch=null;
				String args=null;
				// Only the first nombreTarea element is read; if none exists the batch name stays
				// null.
				NodeList nodos=bodyReq.getElementsByTagName("nombreTarea");
				if(nodos.item(0)!=null){
					nombreBatch=nodos.item(0).getFirstChild().getNodeValue();
				}
				nodos=bodyReq.getElementsByTagName("parametros");
				// A missing or empty parametros element leaves args null.
				if(nodos.item(0)!=null && nodos.item(0).getFirstChild()!=null){
					args=nodos.item(0).getFirstChild().getNodeValue();
				}
				Batch batch = ServiceFactory.<Batch>getServicio(Batch.class);
				String resultado = batch.ejecutarBatchInfoError(nombreBatch, args); 
				SOAPMessage outgoingMessage = messageFactory.createMessage();
				SOAPPart soappartRes = outgoingMessage.getSOAPPart();
				SOAPEnvelope envelopeRes = soappartRes.getEnvelope();			
				SOAPBody body = envelopeRes.getBody();			
				
				// The response element uses prefix ns2 with the service namespace, and the result
				// string becomes the text of its return child.
				SOAPBodyElement elResponse = body.addBodyElement(envelopeRes.createName("ejecutarBatchResponse", "ns2", "http://batch.web.frwk.prinevio.com/"));
				elResponse.addChildElement("return").addTextNode(resultado);
				outgoingMessage.writeTo(response.getOutputStream());
		    }
		} catch (Throwable ex) {			
			// The fault code is the exception class's toString in the SOAP envelope namespace, and
			// the fault string is the exception message.
			try {
				MessageFactory messageFactory = MessageFactory.newInstance();
				SOAPMessage soapMessage = messageFactory.createMessage();
				SOAPPart soapPart = soapMessage.getSOAPPart();
				SOAPEnvelope envelope = soapPart.getEnvelope();
				SOAPBody body = envelope.getBody();
				SOAPFault fault = body.addFault();
				Name faultCode = envelope.createName(ex.getClass().toString(), "soap", "http://schemas.xmlsoap.org/soap/envelope/");
				fault.setFaultCode(faultCode);
				fault.setFaultActor("http://batch.web.frwk.prinevio.com/");
				fault.setFaultString(ex.getMessage());
				soapMessage.writeTo(response.getOutputStream());
			} catch (IOException ioException) {
				// If even the fault cannot be built or written, the error escapes as an unchecked
				// exception.
				throw new RuntimeException(ioException);
			} catch (SOAPException soapException) {
				throw new RuntimeException(soapException);
			}
		}
	}
	
}
