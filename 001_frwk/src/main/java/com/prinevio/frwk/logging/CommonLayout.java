package com.prinevio.frwk.logging;

import java.util.StringTokenizer;

import org.apache.log4j.Layout;
import org.apache.log4j.helpers.Transform;
import org.apache.log4j.spi.LocationInfo;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Clase base para formatear los datos de log. Lo hara de forma posicional
 * 
 */
class CommonLayout extends Layout {

	protected static final int DEFAULT_SIZE = 256;
    protected static final int UPPER_LIMIT = 2048;
    
    /**
     * Shared by every format call on this instance. Subclasses reset it the same way before
     * writing.
     */
    protected StringBuffer buf = new StringBuffer(DEFAULT_SIZE);

    /**
     * Off unless set. When true, every event also carries its class, method, file and line.
     */
    protected boolean locationInfo;

  	public void setLocationInfo(boolean flag) {
  	    this.locationInfo = flag;
  	  }

  	  
  	 /**
  	   The <b>LocationInfo</b> option takes a boolean value. By
  	   default, it is set to false which means there will be no location
  	   information output by this layout. If the the option is set to
  	   true, then the file name and line number of the statement at the
  	   origin of the log statement will be output.

  	   <p>If you are embedding this layout within an {@link
  	   org.apache.log4j.net.SMTPAppender} then make sure to set the
  	   <b>LocationInfo</b> option of that appender as well.
  	   */
  	  public boolean getLocationInfo() {
  	    return locationInfo;
  	  }
  	  
  	  
  	/**
  	 * <p>Este layout no tiene opciones. Por ello, este metodo esta vacio.
  	 * */
  	public void activateOptions() {
  	    // nothing to do.
  	}

  	/**
  	   Formatea el evento de log como un conjunto de lineas "log:campo - valor".
  	 */
  	public String format(LoggingEvent event) {
  	    
  		// A buffer that one large event pushed past UPPER_LIMIT is replaced by a fresh
  		// DEFAULT_SIZE one so its memory is not kept for good. Smaller ones are just emptied.
  		if(buf.capacity() > UPPER_LIMIT) {
            buf = new StringBuffer(DEFAULT_SIZE);
        } else {
            buf.setLength(0);
        }
        
        // Clase donde se ha lanzado el evento
        buf.append("log:class - ");
        buf.append(event.getLoggerName());
        buf.append("\r\n");
        
        // Obtener aplicacion: por defecto se usa la tercera posicion del nombre de la clase
        buf.append("log:application - ");
        buf.append(getValor(event.getLoggerName(), Constantes.APLICACION));
        buf.append("\r\n");

        // Obtener modulo: por defecto se usa la cuarta posicion del nombre de la clase
        buf.append("log:module - ");
        buf.append(getValor(event.getLoggerName(), Constantes.MODULO));
        buf.append("\r\n");
        
        // Usuario
        buf.append("log:user - ");
        String userInfo = event.getNDC();
        if(userInfo != null) {
        	buf.append(userInfo);
        }
        buf.append("\r\n");
        
        // Timestamp
        buf.append("log:timestamp - ");
        // Milliseconds since the epoch, written as a raw number.
        buf.append(event.timeStamp);
        buf.append("\r\n");
                
        // Nivel
        buf.append("log:level - ");
        buf.append(event.getLevel());
        buf.append("\r\n");
        
        // Thread
        buf.append("log:thread - ");
        buf.append(event.getThreadName());
        buf.append("\r\n");

        // Mensaje
        buf.append("log:message - ");
        Transform.appendEscapingCDATA(buf, event.getRenderedMessage());
        buf.append("\r\n");
        
        // Traza
        String[] s = event.getThrowableStrRep();
        if (s != null) {
        	buf.append("log:throwable - ");
            int len = s.length;
            for (int i = 0; i < len; i++) {
            	buf.append(s[i]);
                buf.append("\r\n");
            }
            buf.append("\r\n");
        }
        
        if (this.locationInfo) {
            LocationInfo li = event.getLocationInformation();
            buf.append("log:locationInfo \r\n");
            
            buf.append("log:class - ");
            buf.append(li.getClassName());
            buf.append("\r\n");
            
            buf.append("log:method - ");
            buf.append(Transform.escapeTags(li.getMethodName()));
            buf.append("\r\n");
            
            buf.append("log:file - ");
            buf.append(li.getFileName());
            buf.append("\r\n");
            
            buf.append("log:line - ");
            buf.append(li.getLineNumber());
            buf.append("\r\n");
            buf.append("\r\n");
          }
        
        buf.append("\r\n");
        buf.append("\r\n");
        return buf.toString();
  	}
  	
  	/**
  	   The CommonLayout handles the throwable contained within
  	   {@link org.apache.log4j.spi.LoggingEvent LoggingEvents}. Thus, it
  	   returns <code>false</code>.
  	 */
  	public boolean ignoresThrowable() {
  	    // Returning false tells appenders that this layout already writes the stack trace, so they
  	    // must not print it again.
  	    return false;
  	}
  	
  	/**
	 * Obtiene el token que ocupa la posicion indicada en el nombre de la clase
	 * 
	 * @param nombreClase el nombre de la clase
	 * @param campo la posicion del token que hay que obtener de la clase
	 * @return el valor del token
	 */
	protected String getValor(String nombreClase, int campo) {
		
		// Tokens are counted from 1. With campo 3, "com.prinevio.frwk.logging.CSVLayout" gives
		// "frwk", and campo 4 gives "logging".
		String salida = "";
		int posicion = campo;
		posicion--;
		
		if(nombreClase != null && !nombreClase.equals("")) {
			StringTokenizer strTok = new StringTokenizer(nombreClase, Constantes.SEPARADOR_TOKEN);
			// Names with fewer tokens than campo, as well as null or empty names, give an empty
			// string, never null.
			if (strTok.countTokens() <= posicion) {
				return salida;
			}
			// The loop keeps only the last token read, which is the one at position campo.
			for(int i = 0; strTok.hasMoreTokens() && i<=posicion; i++) {
				salida = strTok.nextToken();
			}
		}
		
		return salida;
	}
}
