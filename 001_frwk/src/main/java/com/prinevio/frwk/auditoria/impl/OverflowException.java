/*
 * Unchecked exception that CobolType throws when a value needs more characters, digits or decimals
 * than its field holds.
 */
package com.prinevio.frwk.auditoria.impl;

public class OverflowException extends RuntimeException {

	private static final long serialVersionUID = -6684813633378929120L;
	
	public OverflowException() {
		super();				
	}
	
	public OverflowException(String s) {
		super(s);		
	}	

}
