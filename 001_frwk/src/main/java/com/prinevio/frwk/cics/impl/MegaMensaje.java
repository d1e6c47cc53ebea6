package com.prinevio.frwk.cics.impl;

import com.prinevio.frwk.errores.FrwkInternalRuntimeException;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * Clase utilizada para poder enviar/recibir varios mensajes CICS en un unico bloque de bytes.
 * 
 */
public class MegaMensaje {

    /**
     * Construye el megamensaje a partir del bloque de bytes recibido.
     * 
     * @param receivedBytes
     */
    public MegaMensaje(final byte[] receivedBytes) {
        super();
        setBytes(receivedBytes);
    }

    /**
     * Construye el megamensaje a partir de los mensajes CICS.
     * 
     * @param datos
     */
    public MegaMensaje(final byte[][] datos) {
        super();
        mensajesCics = datos;
    }

    /**
     * Retorna un array de bytes que representa un arreglo de mensajes de CICS.
     * 
     * @return bloque de bytes con la cabecera de longitudes seguida de los mensajes
     */
    public byte[] getBytes() {

        // The layout is a 5-digit message count, then a 5-digit length for each message,
        // zero-padded and encoded in Cp037, followed by the raw messages. Example: two messages of
        // 3 and 10 bytes give the header 00002 00003 00010 (15 bytes) and 28 bytes in total.
        final int numMensajes = mensajesCics.length;
        final byte[][] datos = new byte[numMensajes][];
        final int[] arrayLongDatos = new int[numMensajes];
        final int longCabecera = 5 + (5 * numMensajes); // 5 Bytes para saber el numero de mensajes, 5 bytes por mensaje
        // para saber la longitud de cada mensaje
        int longTotalDatos = 0;
        int pos;

        for (int i = 0; i < numMensajes; i++) {
            datos[i] = mensajesCics[i];
            // A null message is sent with length 0.
            if (datos[i] == null) {
                datos[i] = new byte[0];
            }
            arrayLongDatos[i] = datos[i].length;
            longTotalDatos += datos[i].length;
        }
        // The whole buffer, data area included, is filled with '0' and encoded. The data area is
        // then overwritten byte by byte, so only the header depends on the encoding.
        final char[] caracteres = new char[longCabecera + longTotalDatos];
        // Inicializamos la cabecera a 0
        Arrays.fill(caracteres, '0');
        final StringBuilder strBuffer = new StringBuilder(new String(caracteres));
        String strLong = String.valueOf(numMensajes);
        // The message count and every length must fit in 5 digits, at most 99999.
        strBuffer.replace(5 - strLong.length(), 5, strLong);
        // Mensaje[0] esta en la posicion 5
        pos = 5;
        for (int i = 0; i < numMensajes; i++) {
            strLong = String.valueOf(arrayLongDatos[i]);
            strBuffer.replace((pos + 5) - strLong.length(), pos + 5, strLong);
            pos = pos + 5;
        }

        final byte[] bytesMensaje;
        try {
            bytesMensaje = strBuffer.toString().getBytes("Cp037");
        } catch (final UnsupportedEncodingException e) {
            throw new FrwkInternalRuntimeException(e);
        }

        // pos now equals longCabecera, so the messages are laid out right after the header, in
        // their original order.
        for (int i = 0; i < numMensajes; i++) {
            System.arraycopy(datos[i], 0, bytesMensaje, pos, arrayLongDatos[i]);
            pos += arrayLongDatos[i];
        }

        return bytesMensaje;
    }

    /**
     * Asigna un array de bytes.
     * 
     * @param receivedBytes
     */
    public final void setBytes(final byte[] receivedBytes) {
        // Reverses getBytes. A non-digit header field throws NumberFormatException, and a block
        // shorter than its header announces throws an IndexOutOfBoundsException subtype. Only the
        // encoding error is wrapped, and bytes past the announced lengths are ignored.
        try {
            String strTemp = new String(receivedBytes, 0, 5, "Cp037");
            final int numMensajes = Integer.parseInt(strTemp);

            final int[] arrayLongDatos = new int[numMensajes];
            int pos = 5;
            for (int i = 0; i < numMensajes; i++) {
                strTemp = new String(receivedBytes, pos, 5, "Cp037");
                arrayLongDatos[i] = Integer.parseInt(strTemp);
                pos = pos + 5;
            }
            mensajesCics = new byte[numMensajes][];
            for (int i = 0; i < numMensajes; i++) {
                final byte[] datos = new byte[arrayLongDatos[i]];
                System.arraycopy(receivedBytes, pos, datos, 0, arrayLongDatos[i]);
                mensajesCics[i] = datos;
                pos = pos + arrayLongDatos[i];
            }

        } catch (final UnsupportedEncodingException e) {
            throw new FrwkInternalRuntimeException(e);
        }
    }

    /**
     * Retorna el volcado de los mensajes.
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        final StringBuilder ret = new StringBuilder();
        // mensajesCics must be set; null entries are dumped as empty lines.
        final int numMensajes = mensajesCics.length;
        for (int i = 0; i < numMensajes; i++) {
            ret.append(dumpBytes(mensajesCics[i]));
            ret.append("\n");
        }
        return ret.toString();
    }

    /**
     * Prints sixteen bytes per line: hex pairs first, then each byte decoded on its own in Cp1145.
     * The last padded line is always appended, so an empty array, or a length that is a multiple
     * of 16, ends with a blank padded line.
     */
    public String dumpBytes(byte[] datos) {
        final StringBuilder res = new StringBuilder();

        final Object[] textos;
        final Object[] hex;
        try {
            textos = new Object[16];
            hex = new Object[16];
            Arrays.fill(textos, "   ");
            Arrays.fill(hex, "   ");
            final byte[] bytes = datos == null ? new byte[0] : datos;
            final byte[] byteTemp = new byte[1];
            int j = 0;
            for (int i = 0; i < bytes.length; i++) {
                byteTemp[0] = bytes[i];
                textos[j] = new String(byteTemp, "Cp1145");
                String temp = Integer.toHexString(byteTemp[0] & 0xff).toUpperCase();
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                hex[j] = temp + " ";

                j++;
                if (((i + 1) % 16) == 0) {
                    j = 0;
                    for (int k = 0; k < 16; k++) {
                        res.append(hex[k]);
                    }
                    for (int k = 0; k < 16; k++) {
                        res.append(textos[k]);
                    }
                    res.append("\n");
                    Arrays.fill(hex, "   ");
                    Arrays.fill(textos, "   ");
                }
            }
            for (int k = 0; k < 16; k++) {
                res.append(hex[k]);
            }
            for (int k = 0; k < 16; k++) {
                res.append(textos[k]);
            }
            res.append("\n");
        } catch (final Exception e) {
            throw new FrwkInternalRuntimeException(e);
        }
        return res.toString();
    }

    private byte[][] mensajesCics;

    /**
     * @return the mensajesCics
     */
    public byte[][] getMensajesCics() {
        return mensajesCics;
    }

    /**
     * @param mc the mensajesCics to set
     */
    public void setMensajesCics(byte[][] mc) {
        this.mensajesCics = mc;
    }

}
