/*
 * Round-trips each CobolType format through a shared byte buffer and checks the overflow and sign
 * errors. In the first test the fields sit one after another, at offsets 0, 6, 11, 17, 21, 24, 27
 * and 33, so a write that went past its length would change the value read back from the next
 * field.
 */
package com.prinevio.frwk.auditoria.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.math.BigDecimal;

import org.junit.Test;

public class CobolTypeTest {

	@Test
	public void cadaFormatoSeCodificaYDecodifica() throws Exception {
		byte[] data = new byte[40];
		CobolType.fromString(data, CobolType.STR, "HOLA", 0, 6, true);
		// With padding on, the string comes back space-filled to its length of 6.
		assertEquals("HOLA  ", CobolType.toString(data, CobolType.STR, 0, 6, true));
		CobolType.fromLong(data, CobolType.NUM, 123L, 6, 5);
		assertEquals(Long.valueOf(123), CobolType.toLong(data, CobolType.NUM, 6, 5));
		CobolType.fromBigDecimal(data, CobolType.SNUM, new BigDecimal("-12.34"), 11, 6, 2);
		assertEquals(new BigDecimal("-12.34"), CobolType.toBigDecimal(data, CobolType.SNUM, 11, 6, 2));
		CobolType.fromLong(data, CobolType.CMP, -300L, 17, 4);
		assertEquals(Long.valueOf(-300), CobolType.toLong(data, CobolType.CMP, 17, 4));
		CobolType.fromLong(data, CobolType.C3, -1234L, 21, 3);
		assertEquals(Long.valueOf(-1234), CobolType.toLong(data, CobolType.C3, 21, 3));
		CobolType.fromBigDecimal(data, CobolType.C3, new BigDecimal("5.5"), 24, 3, 2);
		// Decimals come back at the given scale: 5.5 written with 2 decimals reads as 5.50.
		assertEquals(new BigDecimal("5.50"), CobolType.toBigDecimal(data, CobolType.C3, 24, 3, 2));
		CobolType.fromBigDecimal(data, CobolType.ED, new BigDecimal("3.5"), 27, 6, 2);
		assertEquals(new BigDecimal("3.50"), CobolType.toBigDecimal(data, CobolType.ED, 27, 6, 2));
		CobolType.fromLong(data, CobolType.ED, 42L, 33, 6);
		assertEquals(Long.valueOf(42), CobolType.toLong(data, CobolType.ED, 33, 6));
	}

	@Test
	public void valoresQueNoCabenOConSignoIncorrecto() throws Exception {
		byte[] data = new byte[10];
		try {
			// 123456 has six digits and does not fit in a length of 3.
			CobolType.fromLong(data, CobolType.NUM, 123456L, 0, 3);
			fail();
		} catch (OverflowException e) {
		}
		try {
			// 1.234 at scale 2 in a length of 5 is rejected with OverflowException rather than
			// rounded.
			CobolType.fromBigDecimal(data, CobolType.NUM, new BigDecimal("1.234"), 0, 5, 2);
			fail();
		} catch (OverflowException e) {
		}
		try {
			// A nine-character string in three bytes is an overflow, not a truncation.
			CobolType.fromString(data, CobolType.STR, "DEMASIADO", 0, 3, false);
			fail();
		} catch (OverflowException e) {
		}
		try {
			// 1234 in a 2-byte C3 field overflows, while 3 bytes held -1234 above.
			CobolType.fromLong(data, CobolType.C3, 1234L, 0, 2);
			fail();
		} catch (OverflowException e) {
		}
		try {
			// A NUM field rejects -1 with IncorrectSignException, while the SNUM field above takes
			// a negative value.
			CobolType.fromLong(data, CobolType.NUM, -1L, 0, 3);
			fail();
		} catch (IncorrectSignException e) {
		}
	}
}
