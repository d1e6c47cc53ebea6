package com.prinevio.frwk.cics.impl;

/**
 * Clase asociada con los datos de los errores de las transacciones CICS.
 *
 */
public class ErrorCicsValor {
    // Datos generales
    private String bufferEntrada;
    /**
     * LectorBD.getErrorCics fills only bufferEntrada, eibtrnid and chaCont, so bloqueEib stays
     * null when read from there.
     */
    private String eibtrnid;
    private String chaCont;
    private char[] bloqueEib;

    /**
     * @return the eibtrnid
     */
    public String getEibtrnid() {
        return eibtrnid;
    }

    /**
     * @param eibtrnid the eibtrnid to set
     */
    public void setEibtrnid(String eibtrnid) {
        this.eibtrnid = eibtrnid;
    }

    /**
     * @return the chaCont
     */
    public String getChaCont() {
        return chaCont;
    }

    /**
     * @param chaCont the chaCont to set
     */
    public void setChaCont(String chaCont) {
        this.chaCont = chaCont;
    }

    /**
     * @return the bloqueEib
     */
    public char[] getBloqueEib() {
        // Returns the stored array itself, so changes made by the caller are seen by this object.
        return bloqueEib;

    }

    /**
     * @param bloqueEib the bloqueEib to set
     */
    public void setBloqueEib(char[] bloqueEib) {
        this.bloqueEib = bloqueEib;
    }

    /**
     * @return the bufferEntrada
     */
    public String getBufferEntrada() {
        return bufferEntrada;
    }

    /**
     * @param bufferEntrada the bufferEntrada to set
     */
    public void setBufferEntrada(String bufferEntrada) {
        this.bufferEntrada = bufferEntrada;
    }
}
