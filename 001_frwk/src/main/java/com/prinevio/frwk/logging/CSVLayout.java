package com.prinevio.frwk.logging;

import org.apache.log4j.helpers.Transform;
import org.apache.log4j.spi.LocationInfo;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Formatea la información del evento de log como CSV
 * 
 */
public class CSVLayout extends CommonLayout {

	/**
	 * Defaults to a comma. Any string is accepted, and the same value also decides which messages
	 * get quoted below.
	 */
	private String separador = Constantes.CSV_SEPARADOR_DEFECTO;
	
	public CSVLayout() {
		super();
	}

	/**
	 * Establece el separador de la information
	 * 
	 * @param caracter el caracter para separar
	 */
	public void setSeparador(String caracter) {
		separador = caracter;
	}
	
	/**
	 * Obtiene el caracter para separar la informacion
	 * 
	 * @return el caracter para separar la informacion
	 */
	public String getSeparador() {
		return separador;
	}
	
	/**
	 * Formatea la información del evento (ordenacion posicional)
	 * 
	 * @param event el evento de log
	 */
	public String format(LoggingEvent event) {
        
		// The buffer lives in the instance and is reused on every call, so a single layout must
		// not format two events at once.
		if(buf.capacity() > UPPER_LIMIT) {
            buf = new StringBuffer(DEFAULT_SIZE);
        } else {
            buf.setLength(0);
        }
        
        // Nombre de la clase
        buf.append(event.getLoggerName());
        buf.append(separador);
        
        // Aplicacion
        buf.append(getValor(event.getLoggerName(), Constantes.APLICACION));
        buf.append(separador);

        // Modulo
        buf.append(getValor(event.getLoggerName(), Constantes.MODULO));
        buf.append(separador);
        
        // Usuario
        String userInfo = event.getNDC();
        if(userInfo != null) {
        	buf.append(userInfo);
        }
        buf.append(separador);
        
        // Timestamp
        buf.append(event.timeStamp);
        buf.append(separador);
        
        // Nivel
        buf.append(event.getLevel());
        buf.append(separador);
                
        // Thread
        buf.append(event.getThreadName());
        buf.append(separador);
              
        // Mensaje, entre comillas si contiene el separador, comillas o saltos de linea
        String mensaje = event.getRenderedMessage();
        // Messages holding the separator, a quote or a line break are wrapped in quotes with inner
        // quotes doubled. With ",", say "hi", x becomes "say ""hi"", x".
        if (mensaje != null && (mensaje.contains(separador) || mensaje.contains("\"") || mensaje.contains("\n") || mensaje.contains("\r"))) {
        	mensaje = "\"" + mensaje.replace("\"", "\"\"") + "\"";
        }
        Transform.appendEscapingCDATA(buf, mensaje);
        buf.append(separador);
        
        // Traza
        String[] s = event.getThrowableStrRep();
        if (s != null) {
        	// The stack trace starts on its own line after the message field, one trace line per
        	// row, unquoted.
        	buf.append("\r\n");
            int len = s.length;
            for (int i = 0; i < len; i++) {
            	buf.append(s[i]);
                buf.append("\r\n");
            }
            buf.append("\r\n");
        }
        
        // Informacion de contexto
        if (this.locationInfo) {
            LocationInfo locationInfo = event.getLocationInformation();
            buf.append(locationInfo.getClassName());
            buf.append(separador);
            buf.append(Transform.escapeTags(locationInfo.getMethodName()));
            buf.append(separador);
            buf.append(locationInfo.getFileName());
            buf.append(separador);
            buf.append(locationInfo.getLineNumber());
          }
		
        // Each record ends with a blank line.
        buf.append("\r\n");
        buf.append("\r\n");
		
		return buf.toString();
	}
}
