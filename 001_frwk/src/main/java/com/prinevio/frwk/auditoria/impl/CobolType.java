/*
 * Converts Java values to and from fixed-width host record fields inside a byte array, choosing
 * the layout by an integer format code. Writers (fromBigDecimal, fromLong, fromString) first turn
 * the value into either a sign-plus-digits char array or a padded text. They then encode it as
 * zoned digits, packed decimal, big-endian two's-complement binary or EBCDIC text in a scratch
 * array, and only then copy it into data at inicio. Readers (toBigDecimal, toLong, toString) copy
 * the field out and reverse the same steps. Callers must pass an inicio and longitud that fit
 * within data, or System.arraycopy throws IndexOutOfBoundsException.
 */
package com.prinevio.frwk.auditoria.impl;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;

public final class CobolType {
	
	/**
	 * Format codes matched by the switch statements below; a code matching none of them makes
	 * fromBigDecimal and fromLong write nothing, toBigDecimal and toLong return null and
	 * getCobolFieldSize return 0.
	 */
	public static final int STR = 12;
	public static final int NUM = 14;
	public static final int SNUM = 15;
	public static final int CMP = 16;
	public static final int C3 = 18;
	public static final int ED = 20;
	
	private CobolType() {		
	}
	
	/**
	 * Renders value as plain text right-aligned in cobolSize characters. The scale is cut to
	 * decimalPosition (or 0) by truncation toward zero, then spaces are prepended. Example: 12.345
	 * with 2 decimals and size 8 gives "12.34", padded to "   12.34". A text longer than cobolSize
	 * raises OverflowException.
	 */
	private static char[] convertBigDecimalToEditado(final BigDecimal value, final boolean decimal, final int cobolSize, final int decimalPosition) {
		String tmp = value.setScale((decimal?decimalPosition:0), BigDecimal.ROUND_DOWN).toString();
		if (cobolSize > tmp.length()) {
			StringBuilder strBuf = new StringBuilder(tmp);
			for (int i = 0; i < cobolSize - tmp.length(); i++) {
				strBuf.insert(0, " ");
			}
			tmp = strBuf.toString();
		} else if (cobolSize < tmp.length()) {
            throw new OverflowException("El valor '" + tmp + "' es demasiado grande para enviarlo en el campo host");
		}
		return tmp.toCharArray();
	}

	/**
	 * Produces a sign character followed by exactly cobolSize digits, the value scaled to an
	 * integer with decimalPosition implied decimals. With decimal set, the unscaled value is
	 * reread at scale minus decimalPosition, or multiplied up when the value has fewer decimals.
	 * So 12.34 at 2 becomes 1234 and 12.3 becomes 1230, while 12.345 keeps scale 1 and raises
	 * OverflowException.
	 */
	private static char[] convertBigDecimalToIntNts(final BigDecimal value, final boolean decimal, final int cobolSize, final int decimalPosition) {
        BigDecimal intValue = null;
        if (decimal) {
            BigInteger intVal = value.unscaledValue();
            int escala = value.scale();
            if (escala >= decimalPosition) {
                intValue = new BigDecimal(intVal, escala - decimalPosition);
            } else {
                intValue = new BigDecimal(intVal.multiply(BigInteger.valueOf(10).pow(decimalPosition - escala)), 0);
			}
		} else {
            intValue = value;
		}
        if (intValue.scale() > 0) {
            throw new OverflowException("Overflow, valor '" + value.toString() + "' incorrecto, el campo host s\ufffdlo admite " + decimalPosition + " decimales");
        }
        String tmp = intValue.toString();

        // BigDecimal.toString gives '-' for negatives but no sign otherwise, so '+' is added to
        // keep a sign at index 0, where intNtsToSignTrailing and intNtsToPackedDecimal read it.
        if (!tmp.startsWith("+") && !tmp.startsWith("-")) {
            StringBuilder strBuf = new StringBuilder(tmp);
            strBuf.insert(0, "+");
            tmp = strBuf.toString();
        }

        int pos = tmp.length();
        int index = tmp.indexOf(".");
        if (index != -1) {
            pos = index;
        }

        // Zeros go in after the sign until the length is cobolSize + 1: "+1234" with cobolSize 6
        // has pos 5 and gets 2 zeros, giving "+001234". More digits than cobolSize overflow
        // instead.
        if (cobolSize + 1 >= pos) {
            tmp = tmp.substring(0, pos);
            StringBuilder strBuf = new StringBuilder(tmp);
            for (int i = 0; i < cobolSize - pos + 1; i++) {
				strBuf.insert(1, "0");
			}
            tmp = strBuf.toString();
        } else {
            throw new OverflowException("El valor '" + value.toString() + "' es demasiado grande para enviarlo en el campo host");
		}
		return tmp.toCharArray();
	}
	
	/**
	 * Decodes with the EBCDIC code page Cp1145 when sicEbcdic is set, Cp037 otherwise;
	 * UnsupportedEncodingException arises if the runtime lacks that charset.
	 */
	private static String convertFromByteArrayToString(final byte[] recordBuffer,
			final boolean sicEbcdic) throws UnsupportedEncodingException {
		if (sicEbcdic) {
			return new String(recordBuffer, "Cp1145");
		}
		return new String(recordBuffer, "Cp037");
	}
	
	/**
	 * Reads the first eight bytes as a big-endian long. Each shifted byte is masked to its own
	 * lane because casting a negative byte to long sign-extends it, which would otherwise set
	 * every higher bit.
	 */
	private static long convertFromByteToLong(final byte[] bytes) {
		return (((long) bytes[0] << 56) & 0xFF00000000000000L)
				| (((long) bytes[1] << 48) & 0x00FF000000000000L)
				| (((long) bytes[2] << 40) & 0x0000FF0000000000L)
				| (((long) bytes[3] << 32) & 0x000000FF00000000L)
				| (((long) bytes[4] << 24) & 0x00000000FF000000L)
				| (((long) bytes[5] << 16) & 0x0000000000FF0000L)
				| (((long) bytes[6] << 8) & 0x000000000000FF00L)
				| (((long) bytes[7]) & 0x00000000000000FFL);
	}
	
	/**
	 * Left-justifies texto in a field of longitud spaces and encodes it; null yields all spaces
	 * and text longer than longitud raises OverflowException. Both code pages are single-byte, so
	 * the result has longitud bytes, matching the callers' arraycopy length.
	 */
	private static byte[] convertFromStringToByteArray(final String texto,
			final int longitud, final boolean sicEbcdic) throws UnsupportedEncodingException {
		char[] blanks = new char[longitud];
		Arrays.fill(blanks, ' ');
		StringBuilder strBuffer = new StringBuilder(new String(blanks));
		if (texto != null) {
			if (texto.length() > longitud) {
                throw new OverflowException("El valor '" + texto + "' es demasiado grande para enviarlo en el campo host");
			}
			strBuffer.replace(0, texto.length(), texto);
		}
		if (sicEbcdic) {
			return strBuffer.toString().getBytes("Cp1145");
		}
		return strBuffer.toString().getBytes("Cp037");
	}

	/**
	 * Inverse of convertFromByteToLong: splits value into eight bytes, most significant first.
	 */
	private static byte[] convertToByte(final long value){
		byte[] bytes = new byte[8];
		bytes[0] = (byte) ((value & 0xFF00000000000000L) >>> 56);
		bytes[1] = (byte) ((value & 0x00FF000000000000L) >>> 48);
		bytes[2] = (byte) ((value & 0x0000FF0000000000L) >>> 40);
		bytes[3] = (byte) ((value & 0x000000FF00000000L) >>> 32);
		bytes[4] = (byte) ((value & 0x00000000FF000000L) >>> 24);
		bytes[5] = (byte) ((value & 0x0000000000FF0000L) >>> 16);
		bytes[6] = (byte) ((value & 0x000000000000FF00L) >>> 8);
		bytes[7] = (byte) ((value & 0x00000000000000FFL));	
		return bytes;
	}
	
	/**
	 * Writes dato into data from inicio for longitud bytes, with decimales implied decimal places
	 * for NUM, SNUM and C3 and printed ones for ED. A sign or overflow exception is raised before
	 * the copy, so data stays unchanged. STR and CMP write nothing.
	 */
	public static void fromBigDecimal(byte[] data, final int formato, final BigDecimal dato,
			final int inicio, final int longitud, final int decimales)
			throws UnsupportedEncodingException, OverflowException, IncorrectSignException {
		byte[] host;
		char[] intNts;
		switch (formato) {
		case STR:
			break;
		case NUM:
			// NUM is unsigned, so negatives are rejected here and the case then falls through to
			// the SNUM code; formato == SNUM below picks the F zone for NUM and a C or D sign for
			// SNUM.
			if (dato.signum() < 0) {
                throw new IncorrectSignException("El dato " + dato.toString() + " no puede ser negativo");
			}
		case SNUM:
			host = new byte[longitud];
			intNts = convertBigDecimalToIntNts(dato, true, longitud, decimales);
			intNtsToSignTrailing(intNts, host, formato == SNUM);
			System.arraycopy(host, 0, data, inicio, longitud);
			break;			
		case C3:
			host = new byte[longitud];			
			// A packed field of longitud bytes has 2 * longitud nibbles, one of them holding the
			// sign, so it takes 2 * longitud - 1 digits: 3 bytes hold 5 digits.
			intNts = convertBigDecimalToIntNts(dato, true, longitud * 2 - 1, decimales);			
			intNtsToPackedDecimal(intNts, host, true);
            System.arraycopy(host, 0, data, inicio, longitud);
			break;
		case ED:
			// ED text is encoded with Cp037; this method takes no code-page flag.
			intNts = convertBigDecimalToEditado(dato, true, longitud, decimales);
			host = convertFromStringToByteArray(new String(intNts), longitud, false);
			System.arraycopy(host, 0, data, inicio, longitud);
			break;
		}
	}
	
	/**
	 * Applies the same layouts as fromBigDecimal to whole numbers: the Long passes through its
	 * decimal string into convertBigDecimalToIntNts with no implied decimals. CMP is handled here
	 * as well.
	 */
	public static void fromLong(byte[] data, final int formato, final Long dato, 
			final int inicio, final int longitud)
	throws UnsupportedEncodingException, OverflowException, IncorrectSignException 
	{
		byte[] host;
		char[] intNts;
		switch (formato) {
		case STR:
			break;			
		case NUM:
			if (dato < 0) {
                throw new IncorrectSignException("El dato " + dato.toString() + " no puede ser negativo");
			}
		case SNUM:
			host = new byte[longitud];
			intNts = convertBigDecimalToIntNts(new BigDecimal(dato.toString()), false, longitud, 0);
			intNtsToSignTrailing(intNts, host, formato == SNUM);
			System.arraycopy(host, 0, data, inicio, longitud);
			break;	
		case CMP:
			host = new byte[longitud];
			// CMP stores the value as big-endian two's-complement bytes. The 8-byte form is
			// right-aligned into longitud bytes, so for longitud below 8 only the low-order bytes
			// are kept: 300 in 2 bytes becomes 01 2C.
			byte[] int2c = convertToByte(dato);
			xtrInt2cToInt2c (int2c, host);
			System.arraycopy(host, 0, data, inicio, longitud);			
			break;
		case C3:
			host = new byte[longitud];
			intNts = convertBigDecimalToIntNts(new BigDecimal(dato.toString()), false, longitud * 2 - 1, 0);			
			intNtsToPackedDecimal(intNts, host, true);
            System.arraycopy(host, 0, data, inicio, longitud);
			break;
		case ED:
			intNts = convertBigDecimalToEditado(new BigDecimal(dato.toString()),false, longitud, 0) ;
			host = convertFromStringToByteArray(new String(intNts), longitud, false);
			System.arraycopy(host, 0, data, inicio, longitud);
			break;
		}
	}	
	
	/**
	 * Writes dato left-justified and space-padded in the chosen EBCDIC code page; an overflow
	 * throws before data is touched.
	 */
	public static void fromString(byte[] data, final int formato, final String dato, final int inicio, final int longitud, final boolean sicEbcdic) throws UnsupportedEncodingException, OverflowException  {
		byte[] host = convertFromStringToByteArray(dato,
				longitud,
				sicEbcdic);
		System.arraycopy(host, 0, data, inicio, longitud);
	}
	
	/**
	 * Returns how many bytes a field of longitud digits or characters occupies. CMP uses 2 bytes
	 * up to 4 digits, 8 from 10 digits and 4 in between, so 9 digits take 4 bytes. C3 packs two
	 * digits per byte plus a sign nibble, so both 5 and 4 digits take 3 bytes.
	 */
	public static int getCobolFieldSize(int formato, int longitud, int decimales) {	
		switch (formato) {		
		case STR:
			return longitud;
		case NUM:
			return longitud;
		case SNUM:
			return longitud;
		case CMP:			
			return (longitud <= 4 ? 2 : longitud >= 10 ? 8 : 4 );
		case C3:
			return (longitud / 2 + 1);			
		case ED:
			return longitud;
		}	
		return 0;
	}	
	
	/**
	 * Packs sign-plus-digits text into target from the right. The last byte holds the last digit
	 * in its high nibble and the sign in its low one: D when aSign is set and the text starts with
	 * '-', F otherwise. Earlier bytes take two digits each, so "-00123" into 3 bytes gives 00 12
	 * 3D.
	 */
	private static void intNtsToPackedDecimal(char[] source, byte[] target, boolean aSign) {
		int sourceIndex = source.length - 1;
		target[target.length - 1] = (byte) (Character.digit(source[sourceIndex], 16) << 4);
		if (aSign) {
			if (source[0] == '-') {				
				target[target.length - 1] |= 0x0D;
			} else {
				target[target.length - 1] |= 0x0F;
			}
		} else {
			target[target.length - 1] |= 0x0F;
		}
		sourceIndex--;
		for (int i = target.length - 2; i >= 0; i--) {
			target[i] = (byte) Character.digit(source[sourceIndex], 16);
			sourceIndex--;			
			// Character.digit returns -1 for a sign character, so this check keeps the sign from
			// being OR-ed into a high nibble.
			if ((source[sourceIndex] != '-') && (source[sourceIndex] != '+')) {
				target[i] |= Character.digit(source[sourceIndex], 16) << 4;
				sourceIndex--;
			}
		}
	}
	
	/**
	 * Writes zoned digits: each byte is F0 plus its digit, except the last, whose zone carries the
	 * sign (C for '+', D for '-', or F when hasSign is false). source is one char longer than
	 * target and its sign char is never copied. "+001234" into 6 bytes gives F0 F0 F1 F2 F3 C4.
	 */
	private static void intNtsToSignTrailing(char[] source, byte[] target, boolean hasSign) {
		int targetIndex = target.length - 1;
		int sourceIndex = source.length - 1;
		int value = Character.digit(source[sourceIndex], 16);
				
		if (hasSign) {
			if (source[0] == '+') {
				target[targetIndex] = (byte) 0xC0;			
			} else {
				target[targetIndex] = (byte) 0xD0;
			} 
		} else {			
			target[targetIndex] = (byte) 0xF0;
		} 		
		target[targetIndex] += value;	
		sourceIndex--;
		targetIndex--;
		while (targetIndex >= 0) {
			
			target[targetIndex] =  (byte) (Character.digit(source[sourceIndex], 16) | 0xF0);
			targetIndex--;		
			sourceIndex--;
		}
	}
	
	/**
	 * Reverse of intNtsToPackedDecimal. target[0] gets '-' only for a D sign nibble and '+' for
	 * any other, and digits fill from the right, one from the last byte and two from each earlier
	 * one, so 00 12 3D gives "-00123". A nibble above 9 becomes a hex letter, which the later
	 * BigDecimal or Long parse rejects with NumberFormatException. Positions left over when target
	 * is longer than 2 * source.length become '0'.
	 */
	private static void packedDecimalToIntNts(byte[] source, char[] target) {
		int targetIndex = target.length - 1;
		int sourceIndex = source.length -1;
		target[targetIndex] = Character.forDigit((
	        (source[sourceIndex] >> 4) & 0x0F), 16);
		targetIndex--;
		sourceIndex--;
		while (sourceIndex >=0) {							
			target[targetIndex] = Character.forDigit(
		        (source[sourceIndex] & 0x0F), 16);
			targetIndex--;			
			target[targetIndex] = Character.forDigit(
			        ((source[sourceIndex] >> 4) & 0x0F), 16);
			targetIndex--;		
			sourceIndex--;
		}
		if ((source[source.length - 1] & 0x0F) == 0x0D) {
			target[0] = '-';
		} else {
			target[0] = '+';
		}
		while (targetIndex > 0) {
			target[targetIndex] = Character.forDigit(0, 16);
			targetIndex--;
		}
	}
	
	/**
	 * Reverse of intNtsToSignTrailing: the sign is '-' only when the last byte's zone is D, and
	 * each byte's low nibble becomes one right-aligned digit, so F0 F1 D2 gives "-012". The 0xF0
	 * mask works on the sign-extended int because it keeps only the low eight bits.
	 */
	private static void signTrailingToIntNts(byte[] source, char[] target) {
		int sourceIndex = source.length -1;
		int targetIndex = target.length - 1;
		if ((source[source.length - 1] & 0xF0) == 0xD0) {			
			target[0] = '-';
		} else {
			target[0] = '+';
		}
		while (sourceIndex >=0) {							
			target[targetIndex] = Character.forDigit(
		        (source[sourceIndex] & 0xF), 16);
			targetIndex--;			
			sourceIndex--;
		}
		while (targetIndex > 0) {
			target[targetIndex] = '0';
			targetIndex--;
		}		
	}

	/**
	 * Reads a field back as BigDecimal. NUM, SNUM and C3 are decoded to sign-plus-digits text,
	 * with '+' replaced by '0' so only '-' remains as a sign, and the point is then moved left by
	 * decimales. For example, F0 F1 F2 C3 with 2 decimals gives "00123", then 123, then 1.23. STR,
	 * CMP and unknown codes return null.
	 */
	public static BigDecimal toBigDecimal(final byte[] data, final int formato, final int inicio, 
			final int longitud, final int decimales) throws UnsupportedEncodingException {		
		
		char[] intNts;
		byte[] host;
		BigDecimal ret;
		switch (formato) {
		case STR:			
			break;
		case NUM:
		case SNUM:
			
			intNts = new char[longitud + 1];
			host = new byte[longitud];
			System.arraycopy(data, inicio, host, 0, longitud);
			
			signTrailingToIntNts(host, intNts);
			intNts[0] = intNts[0] == '+' ? '0' : intNts[0];			
			ret = new BigDecimal(new String(intNts));
			ret = ret.movePointLeft(decimales);
			return ret;					
		case CMP:
			break;
		case C3:
			intNts = new char[longitud * 2];
			host = new byte[longitud];
			System.arraycopy(data, inicio, host, 0, longitud);
			
			packedDecimalToIntNts(host, intNts);
			intNts[0] = intNts[0] == '+' ? '0' : intNts[0];			
			ret = new BigDecimal(new String(intNts));
			ret = ret.movePointLeft(decimales);
			return ret;		
		case ED:			
			host = new byte[longitud];
			System.arraycopy(data, inicio, host, 0, longitud);
			// ED is decoded with Cp037, trimmed and parsed as written, without applying decimales,
			// so the text's own point sets the scale; a blank field trims to an empty string and
			// fails with NumberFormatException.
			ret = new BigDecimal(convertFromByteArrayToString(host, false).trim());
			return ret; 
		}
		return null;
	}
	
	/**
	 * Decodes like toBigDecimal but without implied decimals, and also reads CMP: the field is
	 * sign-extended to eight bytes and read big-endian, so FF FE gives -2. Values beyond the long
	 * range fail with NumberFormatException.
	 */
	public static Long toLong(final byte[] data, final int formato, final int inicio, 
			final int longitud) throws UnsupportedEncodingException {		
		
		char[] intNts;
		byte[] host;
		Long ret;
		switch (formato) {
		case STR:			
			break;
		case NUM:
		case SNUM:
			
			intNts = new char[longitud + 1];
			host = new byte[longitud];
			System.arraycopy(data, inicio, host, 0, longitud);
			
			signTrailingToIntNts(host, intNts);
			intNts[0] = intNts[0] == '+' ? '0' : intNts[0];			
			ret = new Long(new String(intNts));
			return ret;										
		case CMP:			
			host = new byte[longitud];
			System.arraycopy(data, inicio, host, 0, longitud);			
			byte [] int2c = new byte[8];
			xtrInt2cToInt2c(host, int2c);
			ret = new Long(convertFromByteToLong(int2c));
			return ret;
		case C3:
			intNts = new char[longitud * 2];
			host = new byte[longitud];
			System.arraycopy(data, inicio, host, 0, longitud);
			
			packedDecimalToIntNts(host, intNts);
			intNts[0] = intNts[0] == '+' ? '0' : intNts[0];			
			ret = new Long(new String(intNts));
			return ret;
					
		case ED:			
			host = new byte[longitud];
			System.arraycopy(data, inicio, host, 0, longitud);
			ret = new Long(convertFromByteArrayToString(host, false).trim());
			return ret;
		}
		return null;
	}	
	
	/**
	 * Copies the field out and decodes it whole, keeping trailing spaces.
	 */
	public static String toString(final byte[] data, final int formato, 
			int inicio, final int longitud, final boolean sicEbcdic) 
		throws UnsupportedEncodingException {
		
		byte[] host = new byte[longitud];
		System.arraycopy(data, inicio, host, 0, longitud);
		return convertFromByteArrayToString(host, sicEbcdic);
	}

	/**
	 * Right-aligns source into target. When target is longer, the remaining high-order bytes
	 * become FF if source's top bit is set and 00 otherwise, keeping the two's-complement value,
	 * so 80 01 into 4 bytes gives FF FF 80 01. When source is longer, only its last target.length
	 * bytes are copied.
	 */
	private static void xtrInt2cToInt2c(byte[] source, byte[] target) {
		int i;
		byte filler = 0; 
		for (i = target.length - 1;
		     i >= 0 && (source.length - (target.length - i)) >= 0 ; 
		     i--) {
			target[i] = source[source.length - (target.length -i)];
		}
		if (i >= 0) {
			if ((source[0] & 0x80) != 0 ) {
				filler = (byte) 0xFF;
			}
			while (i >= 0) {
				target[i--] = filler;
			}
		}						
	}
}
