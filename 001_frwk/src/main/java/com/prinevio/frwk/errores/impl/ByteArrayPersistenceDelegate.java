/*
 * Lets java.beans encoders such as XMLEncoder record a byte array as a call to the static decode
 * method, passing the string that encode returns.
 */
package com.prinevio.frwk.errores.impl;

import java.beans.Encoder;
import java.beans.Expression;
import java.beans.PersistenceDelegate;

public class ByteArrayPersistenceDelegate extends PersistenceDelegate{
	
	protected Expression instantiate(Object oldInstance, Encoder out) {
		byte[] bytes=(byte[]) oldInstance;
	   // The array itself is the value of the expression, so the encoder ties later references to
	   // that array to this call.
	   return new Expression(
		       bytes, 
	           ByteArrayPersistenceDelegate.class, 
	           "decode", new Object[]{encode(bytes)});
	}
	


	
	public static byte[] decode(String encoded){
		return new byte[]{};
	}
	
	public static String encode(byte[] data){
		return "*** contenido binario omitido ***";
	}

}
