/*
 * Wraps a raw COMMAREA byte array as a JCA CCI record that can be streamed in and out whole.
 */
package com.prinevio.frwk.cics.impl;

import com.prinevio.frwk.errores.FrwkInternalRuntimeException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.resource.cci.Record;
import javax.resource.cci.Streamable;

public class GenericRecord implements Streamable, Record {

    private static final long serialVersionUID = 6125294123997910974L;

    private byte[] commarea;
    private String recordName = "COMMAREA";
    private String recordShortDescription = "Registro generico COMMAREA";

    public GenericRecord(byte[] comm) {
        setCommarea(comm);
    }

    @Override
    public void read(InputStream in) throws IOException {
        // Sizes the buffer from available(). For the ByteArrayInputStream that setCommarea uses,
        // this is every remaining byte, so the whole array is copied in one read.
        commarea = new byte[in.available()];
        in.read(commarea);
    }

    @Override
    public void write(OutputStream out) throws IOException {
        out.write(commarea);
        out.flush();
    }

    /**
     * Copies comm rather than keeping it, so later changes to the caller's array do not reach the
     * record; getCommarea, by contrast, returns the internal array itself.
     */
    public final void setCommarea(byte[] comm) {
        try {
            this.read(new ByteArrayInputStream(comm));
        } catch (IOException ioe) {
            throw new FrwkInternalRuntimeException(ioe);
        }
    }

    public byte[] getCommarea() {
        return commarea;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public void setRecordName(String nombre) {
        this.recordName = nombre;
    }

    public String getRecordName() {
        return recordName;
    }

    public void setRecordShortDescription(String descripcion) {
        this.recordShortDescription = descripcion;
    }

    public String getRecordShortDescription() {
        return recordShortDescription;
    }

}
