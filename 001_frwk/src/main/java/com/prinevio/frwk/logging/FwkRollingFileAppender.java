package com.prinevio.frwk.logging;

import com.prinevio.frwk.plataforma.impl.ServerResourceFactoryImpl;

import java.io.IOException;

import org.apache.log4j.Layout;
import org.apache.log4j.RollingFileAppender;

/**
 * Extiende de RollingFileAppender y permite añadir el nombre del servidor al nombre del fichero.
 * El nombre del servidor se añade después del último '/' del fichero.
 * 
 */
public class FwkRollingFileAppender extends RollingFileAppender {

    /**
     * Crea un nuevo FwkRollingFileAppender sin argumentos.
     */
    public FwkRollingFileAppender() {
    }
    
    /**
     * Crea un nuevo FwkRollingFileAppender a partir de un {@link Layout}, nombre de fichero y criterio de append.
     * El nombre del servidor se añadirá al nombre del fichero.
     * 
     * @param layout layout
     * @param filename nombre de fichero
     * @param append criterio de append
     */
    public FwkRollingFileAppender(Layout layout, String filename, boolean append) throws IOException {
        // The name is mapped before the parent opens the file, so the server-specific name is used
        // from the first write.
        super(layout, getServerFilename(filename), append);
    }

    /**
     * Crea un nuevo FwkRollingFileAppender a partir de un {@link Layout} y nombre de fichero.
     * El nombre del servidor se añadirá al nombre del fichero.
     * 
     * @param layout layout
     * @param filename nombre de fichero
     */
    public FwkRollingFileAppender(Layout layout, String filename) throws IOException {
        super(layout, getServerFilename(filename));
    }

    /**
     * Obtiene el nombre de fichero con el mapeo del nombre del servidor y se delega 
     * al método set del padre.
     */
    @Override
    public synchronized void setFile(String filename, boolean append, boolean bufferedIO, int bufferSize)
            throws IOException {
        // Names set through configuration get the same mapping as the constructors.
        super.setFile(getServerFilename(filename), append, this.bufferedIO, this.bufferSize);
    }

    /**
     * Obtiene el mapeo del nombre del servidor. Si el nombre de fichero ya contiene el nombre del servidor,
     * se deja el mismo nombre. El nombre del servidor se introduce después del último '/' del fichero.
     * Las barras del nombre del servidor se sustituyen por el símbolo '-'.
     * 
     * @param filename nombre de fichero
     * @return fichero mapeado
     */
    private static String getServerFilename(String filename) {
        String servidor = ServerResourceFactoryImpl.getServerName();
        // Slashes in the server name would otherwise add directory levels to the path.
        servidor = servidor.replace("/", "-");
        String newFilename = filename;
        
        // Any occurrence of the server name in the path leaves it as is. This keeps a name from
        // being prefixed twice when it passes through here again.
        if (newFilename.indexOf(servidor) == -1) {
            int posUltSepDir = newFilename.lastIndexOf("/");
            
            // Only "/" counts as a directory separator. With server "node/1", "app.log" becomes
            // "node-1-app.log" and "/logs/app.log" becomes "/logs/node-1-app.log".
            if (posUltSepDir == -1) {
                newFilename = servidor + "-" + newFilename;
            }
            else {
                newFilename = newFilename.substring(0, posUltSepDir + 1) + servidor + "-"
                    + newFilename.substring(posUltSepDir + 1);
            }
        }
        return newFilename;
    }
}
