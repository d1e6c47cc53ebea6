package com.prinevio.frwk;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * El contexto de Spring de los tests, arrancado una sola vez por JVM
 */
public final class Contexto {

	private static ClassPathXmlApplicationContext ctx;

	private Contexto() {
	}

	public static synchronized ClassPathXmlApplicationContext get() {
		if (ctx == null) {
			ctx = new ClassPathXmlApplicationContext("frwk-test.xml");
		}
		return ctx;
	}
}
