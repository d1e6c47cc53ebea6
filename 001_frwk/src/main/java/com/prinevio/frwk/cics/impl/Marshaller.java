/*
 * Converts a WorkingZC to and from the array of separate messages exchanged with a ZC transaction.
 * The header goes in the first message, each repeated group is packed into messages of at most
 * 1500 bytes of records, and the footer goes in the last message. unMarshall walks a reply in the
 * same order, taking each group's count from the working's getOccurs and creating records through
 * its crea* methods.
 */
package com.prinevio.frwk.cics.impl;

import com.prinevio.frwk.cics.WorkingZC;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.resource.cci.Streamable;

public class Marshaller {

    /**
     * A null working gives an array with no messages, while a working with nothing to write still
     * gives one empty message.
     */
    public byte[][] marshall(WorkingZC entrada) throws IOException {
        if (entrada != null) {
            List<byte[]> mensajes = new ArrayList<byte[]>();
            ByteArrayOutputStream ostream = new ByteArrayOutputStream();
            Streamable cabecera = entrada.getCabecera();
            if (cabecera != null) {
                cabecera.write(ostream);
                mensajes.add(ostream.toByteArray());
            }

            for (int i = 0; i < entrada.getNumRepetitivas(); i++) {
                // Each group starts a fresh message, so records of two groups never share one.
                ostream = new ByteArrayOutputStream();
                List<Streamable> repetitivas = entrada.getRepetitiva(i);
                if (repetitivas != null) {
                    for (Streamable repetitiva : repetitivas) {
                        // Cada mensaje admite como maximo 1500 bytes de repetitivas
                        if ((entrada.getTamRepetitiva(i) > (1500 - ostream.size()))) {
                            // With 400-byte records, three writes leave 1200 bytes; the fourth
                            // record needs 400, more than the 300 left, so those three are flushed
                            // and a new message begins.
                            mensajes.add(ostream.toByteArray());
                            ostream = new ByteArrayOutputStream();
                        }
                        repetitiva.write(ostream);
                    }
                    if ((ostream.size() > 0)) {
                        mensajes.add(ostream.toByteArray());
                    }
                }
            }

            ostream = new ByteArrayOutputStream();
            Streamable pie = entrada.getPie();
            if (pie != null) {
                pie.write(ostream);
                mensajes.add(ostream.toByteArray());
            }

            if (mensajes.size() == 0) {
                mensajes.add(new byte[0]);
            }
            return mensajes.toArray(new byte[0][]);
        } else {
            return new byte[0][0];
        }
    }

    public void unMarshall(byte[][] bufferSalida, WorkingZC salida) throws IOException {
        if ((bufferSalida != null) && (salida != null)) {
            int totMessages = bufferSalida.length;
            int numMensaje;
            // The first message is always read as the header, even when it is the only one.
            if (totMessages > 0) {
                Streamable cabecera = salida.creaCabecera();
                ByteArrayInputStream istream = new ByteArrayInputStream(bufferSalida[0]);
                cabecera.read(istream);
                if (totMessages > 1) {
                    Streamable pie = salida.creaPie();
                    if (pie != null) {
                        // With a footer registered and more than one message, the last message is
                        // the footer and is dropped from the count, so group data comes only from
                        // messages 1 to totMessages-1; with three messages, that is message 1
                        // alone.
                        istream = new ByteArrayInputStream(bufferSalida[totMessages - 1]);
                        pie.read(istream);
                        totMessages--;
                    }
                    numMensaje = 1;
                    if (numMensaje == totMessages) {
                        return;
                    }
                    istream = new ByteArrayInputStream(bufferSalida[numMensaje]);
                    for (int i = 0; i < salida.getNumRepetitivas(); i++) {
                        int occurs = salida.getOccurs(salida.getRepetitivaClass(i));
                        for (int j = 0; j < occurs; j++) {
                            // A new message is opened only when the current one is fully consumed.
                            // When messages run out, reading stops even if fewer than occurs
                            // records were created, and later groups get none.
                            if (istream.available() == 0) {
                                numMensaje++;
                                if (numMensaje == totMessages) {
                                    return;
                                }
                                istream = new ByteArrayInputStream(bufferSalida[numMensaje]);
                            }
                            Streamable repetitiva = salida.creaRepetitiva(i);
                            repetitiva.read(istream);
                        }
                    }
                }
            }
        }

    }
}
