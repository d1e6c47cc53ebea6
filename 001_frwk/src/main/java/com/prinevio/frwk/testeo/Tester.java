/*
 * Contract for one runnable check, which reports failure by throwing.
 */
package com.prinevio.frwk.testeo;

public interface Tester {
	public void test() throws Exception;
}
