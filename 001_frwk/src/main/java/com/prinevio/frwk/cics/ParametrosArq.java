package com.prinevio.frwk.cics;

import java.io.Serializable;

/**
 * Esta clase tiene los parámetros de la arquitectura que acompañan a cada petición CICS.
 * 
 */
public class ParametrosArq implements Serializable {
    /**
     * Changing this value makes instances serialized with the current value unreadable.
     */
    private static final long serialVersionUID = -8204898747260750454L;

    /**
     * All fields start null and indMegaMensaje starts false; nothing here validates or requires
     * any of them.
     */
    private String versionServicio;
    private String idFisicoOrigen; // Id fisico que hizo la petición
    private String idLogicoPeticion; // id lógico
    private String infoExtraPeticion; // En caso de ser una nota se envía el código, en caso de hacerlo de cliente/ccc o
                                      // nif se enviara el tipo.
    private boolean indMegaMensaje;

    public String getIdFisicoOrigen() {
        return idFisicoOrigen;
    }

    public String getIdLogicoPeticion() {
        return idLogicoPeticion;
    }

    public void setIdFisicoOrigen(String idFisico) {
        this.idFisicoOrigen = idFisico;
    }

    public void setIdLogicoPeticion(String idLogico) {
        this.idLogicoPeticion = idLogico;
    }

    public String getInfoExtraPeticion() {
        return infoExtraPeticion;
    }

    /**
     * @return the versionServicio
     */
    public String getVersionServicio() {
        return versionServicio;
    }

    public void setInfoExtraPeticion(String infoExtra) {
        this.infoExtraPeticion = infoExtra;
    }

    /**
     * @param version the versionServicio to set
     */
    public void setVersionServicio(String version) {
        this.versionServicio = version;
    }

    /**
     * @return the indMegaMensaje
     */
    public boolean isIndMegaMensaje() {
        return indMegaMensaje;
    }

    /**
     * @param indMega the indMegaMensaje to set
     */
    public void setIndMegaMensaje(boolean indMega) {
        this.indMegaMensaje = indMega;
    }

    /**
     * Fields that were never set are printed as 'null', and indMegaMensaje is printed as true or
     * false.
     */
    @Override
    public String toString() {
        return new StringBuilder().append("ParametrosArq: ").append("idfisico '").append(idFisicoOrigen).append("'")
                .append(" idlogico '").append(idLogicoPeticion).append("'").append(" infoExtra '")
                .append(infoExtraPeticion).append("'").append(" versionServicio '").append(versionServicio).append("'")
                .append(" indMegaMensaje '").append(indMegaMensaje).append("'").toString();
    }

}
