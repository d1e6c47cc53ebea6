/*
 * Renders each log event as one logEvent XML element. Attributes come from the event and the
 * server name, while user, operation and parameters are read from the current layer's dispatcher.
 * Child elements then carry the message and stack trace in CDATA, plus an optional location
 * element. The StringBuffer and locationInfo flag are inherited from CommonLayout, so every call
 * clears and refills the same buffer before copying it out.
 */
package com.prinevio.frwk.logging;

import com.prinevio.frwk.dispatcher.DispatcherCapa;
import com.prinevio.frwk.dispatcher.FrwkDispatcher;
import com.prinevio.frwk.plataforma.impl.ServerResourceFactoryImpl;
import com.prinevio.frwk.servicefactory.ServiceFactory;

import org.apache.log4j.helpers.Transform;
import org.apache.log4j.spi.LocationInfo;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Formatea la información del evento de log como XML
 * 
 */
public class XMLLayout extends CommonLayout {
	
	public XMLLayout() {
		super();
	}
	
	/**
	 * Formatea la informacion del evento (XML)
	 * 
	 * @param event el evento de log
	 */
	public String format(LoggingEvent event) {
                
		// The dispatcher is looked up once per event and supplies the user, operation and
		// parameters instead of the event's MDC.
		DispatcherCapa dispatcher = ServiceFactory.getServicio(FrwkDispatcher.class).getDispatcherCapa();
		// A buffer grown past 2048 chars by a large event is swapped for a fresh 256-capacity one;
		// otherwise it is only emptied and reused.
		if(buf.capacity() > UPPER_LIMIT) {
            buf = new StringBuffer(DEFAULT_SIZE);
        } else {
            buf.setLength(0);
        }
        
        buf.append("<logEvent ");
          buf.append("aplicacion=\"");
          // The aplicacion attribute is always the literal "?" here, not the token taken from the
          // logger name.
          buf.append("?");
          buf.append("\" ");
          
          buf.append("clase=\"");
          buf.append(Transform.escapeTags(event.getLoggerName()));
          buf.append("\" ");
          
          // Servidor
          buf.append("servidor=\"");
          String servidor = ServerResourceFactoryImpl.getServerName();
          buf.append(Transform.escapeTags(servidor));
          buf.append("\" ");
          
          // Usuario
          buf.append("usuario=\"");
          String usuario = (String) dispatcher.get("usuario");
          if(usuario != null) {
        	  buf.append(Transform.escapeTags(usuario));
          }
          buf.append("\" ");
          
          // Timestamp
          buf.append("timestamp=\"");
          buf.append(event.timeStamp);
          buf.append("\" ");
          
          // Nivel
          buf.append("nivel=\"");
          buf.append(event.getLevel());
          buf.append("\" ");
          
          // Thread
          buf.append("thread=\"");
          buf.append(Transform.escapeTags(event.getThreadName()));
          buf.append("\" ");
          
          // Operacion
          buf.append("operacion=\"");
          String operacion = (String) dispatcher.get("operacion");
          if(operacion != null) {
        	  buf.append(Transform.escapeTags(operacion));
          }
          // Closes the start tag; the remaining fields are child elements.
          buf.append("\">\n");
          
          
          // Parametros
          Object[] p = (Object[]) dispatcher.get("parametros");
          // With no parameters the element is omitted entirely. For parameters {"a", null} the
          // output is one parametro with class java.lang.String and text a, then one with class
          // "???" and text null.
          if(p != null) {
        	  buf.append("<parametros>");
        	  
        	  for(int i=0; i<p.length; i++){
	        	  if(p[i]!=null) {
	        		  buf.append("<parametro clase=\"");
	        		  buf.append(p[i].getClass().getName());
	        		  buf.append("\">");
	        		  buf.append(Transform.escapeTags(String.valueOf(p[i])));
	        		  buf.append("</parametro>\n");
	        	  }
	        	  else {
	        		  buf.append("<parametro clase=\"???\">null</parametro>");
	        	  }
        	  }
        	  
        	  buf.append("</parametros>\n");
          }        
          
          // Mensaje
          buf.append("<mensaje><![CDATA[");
          // appendEscapingCDATA splits any "]]>" inside the message, so the CDATA section only
          // closes at the appended "]]>".
          Transform.appendEscapingCDATA(buf, event.getRenderedMessage());
          buf.append("]]></mensaje>\n");
          
          // Traza
          String[] s = event.getThrowableStrRep();
          if (s != null) {
        	  buf.append("<stackTrace><![CDATA[");
        	  // All stack lines share one CDATA section, one line each.
        	  for(int i=0; i<s.length; i++){
        		  Transform.appendEscapingCDATA(buf, s[i]);
        		  buf.append("\n");
        	  }
        	  buf.append("]]></stackTrace>\n");
          }
                    
          // Informacion de contexto
          if (this.locationInfo) {
        	  LocationInfo locationInfo = event.getLocationInformation();
        	  buf.append("<locationInfo ");
        	  
        	  buf.append("className=\"");
        	  buf.append(locationInfo.getClassName());
        	  buf.append("\" ");
        	  
        	  buf.append("method=\"");
        	  buf.append(Transform.escapeTags(locationInfo.getMethodName()));
        	  buf.append("\" ");
        	  
        	  buf.append("fileName=\"");
        	  buf.append(locationInfo.getFileName());
        	  buf.append("\" ");
        	  
        	  buf.append("lineNumber=\"");
        	  buf.append(locationInfo.getLineNumber());
        	  buf.append("\" ");
        	  
        	  buf.append("/>\n");
          }
          
          // The trailing newline puts each event's element on its own line.
          buf.append("</logEvent>\n");
		
		return buf.toString();
	}
}
