/*
 * Unchecked exception that CobolType throws when a negative value is written to an unsigned NUM
 * field.
 */
package com.prinevio.frwk.auditoria.impl;

public class IncorrectSignException extends RuntimeException {

	private static final long serialVersionUID = 7946295731920064217L;
	
	public IncorrectSignException() {
		super();				
	}
	
	public IncorrectSignException(String s) {
		super(s);		
	}
}
