/*
 * Unit checks of the error handlers, with no context: each plain handler tested takes an error
 * code from its exception type, and each chained handler tested returns the cause that its
 * exception type carries.
 */
package com.prinevio.frwk.errores.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.ibm.mq.MQException;
import com.prinevio.frwk.errores.handlers.chained.JdkExceptionHandler;
import com.prinevio.frwk.errores.handlers.chained.JmsExceptionHandler;
import com.prinevio.frwk.errores.handlers.chained.RemoteExceptionHandler;

import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.SQLException;

import javax.jms.JMSException;
import javax.resource.ResourceException;
import javax.resource.spi.CommException;

import org.junit.Test;

public class HandlersTest {

	@Test
	public void codigoDeErrorDeCadaHandler() {
		// The SQL handler gives the vendor code, 942, not the SQL state.
		assertEquals("942", new SQLExceptionHandler().getErrorCode(new SQLException("tabla", "42000", 942)));
		// The IO handler takes the text before the colon, E12; with no code in the message it
		// gives 0.
		assertEquals("E12", new IOExceptionHandler().getErrorCode(new IOException("E12: x")));
		assertEquals("0", new IOExceptionHandler().getErrorCode(new IOException("sin codigo")));
		// The message prefix followed directly by the error code -3 gives CTG9631E-3.
		assertEquals("CTG9631E-3", new CommExceptionHandler().getErrorCode(new CommException("CTG9631E: error", "-3")));
		// With no separate error code, only the message prefix is used.
		assertEquals("CTG0001E", new ResourceExceptionHandler().getErrorCode(new ResourceException("CTG0001E: x")));
		// The reason code, 2035, is used; the completion code 2 is not.
		assertEquals("2035", new MQExceptionHandler().getErrorCode(new MQException(2, 2035, this)));
		// An exception of another type gives 0 instead of failing.
		assertEquals("0", new SQLExceptionHandler().getErrorCode(new IOException("E12: x")));
	}

	@Test
	public void causaDeCadaHandlerEncadenado() {
		Exception causa = new IllegalStateException("causa");
		// The JDK handler returns the standard cause.
		assertSame(causa, new JdkExceptionHandler().getCause(new RuntimeException(causa)));
		JMSException jms = new JMSException("jms");
		jms.setLinkedException(causa);
		// The JMS handler returns the linked exception.
		assertSame(causa, new JmsExceptionHandler().getCause(jms));
		assertSame(causa, new RemoteExceptionHandler().getCause(new RemoteException("remota", causa)));
		assertSame(causa, new com.prinevio.frwk.errores.handlers.chained.ResourceExceptionHandler().getCause(new ResourceException(causa)));
		// An exception of another type gives null.
		assertNull(new JmsExceptionHandler().getCause(causa));
	}
}
