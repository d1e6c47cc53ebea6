/*
 * Turns a raw COBOL commarea byte array into a list of named field values for one audited service.
 * auditar casts the parameters to byte[], optionally cuts a multi-part message down to its first
 * part, then walks the service's AuditElCtgValor definitions in order. It hands each definition,
 * with the message, to auditarElemento, which reads the field at its configured position and
 * length through CobolType and returns it as a trimmed string. The class keeps no per-call state
 * between calls.
 */
package com.prinevio.frwk.auditoria.impl;

import com.prinevio.frwk.auditoria.impl.db.AuditCampoValor;
import com.prinevio.frwk.auditoria.impl.db.AuditElCtgValor;
import com.prinevio.frwk.auditoria.impl.db.AuditSrvValor;
import com.prinevio.frwk.errores.FrwkInternalRuntimeException;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Clase que provoca que se audite un COMMAREA
 */
public class AuditoriaCTG {
	private static Log log = LogFactory.getLog(AuditoriaCTG.class);

	public AuditoriaCTG(){
		
	}

	/**
	 * Returns one AuditCampoValor per configured element, in configuration order. The list is
	 * empty when the service has no CTG elements or a multi-part message declares zero parts.
	 * parametros must be a byte[], otherwise the cast throws ClassCastException.
	 */
	public ArrayList<AuditCampoValor> auditar(AuditSrvValor auditSrv, Object parametros, boolean isMegamensaje) {
		if (log.isDebugEnabled())
			log.debug("Auditando mensaje de tipo ctg.");

		byte[] mensaje = (byte[])parametros;

		if (log.isDebugEnabled())
		{
			try{
				// The Cp1145 decoding is only for the debug trace; the bytes passed on are not
				// changed.
				log.debug("Megamensaje?: " + isMegamensaje + " datos: " + new String(mensaje,"Cp1145"));
			}catch(UnsupportedEncodingException ex){
				throw new FrwkInternalRuntimeException(ex);
			}
		}

		// Si es megamensaje coger solo el primer trozo de datos
		if (isMegamensaje){
			String strTemp = null;
			try{
				// Multi-part layout read here: five Cp037 digits with the part count, then five
				// digits per part length, then the part data back to back. Example: a header of
				// "00002", "00010", "00020" gives numMensajes 2, pos ends at 15, and bytes 15..24
				// become the new message. A non-numeric header makes Integer.parseInt throw
				// NumberFormatException out of this method.
				strTemp = new String(mensaje, 0, 5, "Cp037");
			}catch(UnsupportedEncodingException ex){
				throw new FrwkInternalRuntimeException(ex);
			}
			int numMensajes = Integer.parseInt(strTemp);
			if (log.isDebugEnabled())
				log.debug("mensajes: " + numMensajes);
			int arrayLongDatos[] = new int[numMensajes];
			int pos = 5;
				
			for (int i = 0; i < numMensajes; i++){
				try{
					strTemp = new String(mensaje, pos, 5, "Cp037");
				}catch(UnsupportedEncodingException ex){
					throw new FrwkInternalRuntimeException(ex);
				}	
				arrayLongDatos[i] = Integer.parseInt(strTemp);
				pos += 5;
			}
			// With zero parts mensaje becomes null, so the loop below adds no fields.
			if (numMensajes > 0){
				byte[] datos = new byte[arrayLongDatos[0]];
				// Only the first part's length is copied from pos, so later parts are ignored. A
				// declared length larger than the bytes left makes arraycopy throw
				// IndexOutOfBoundsException.
				System.arraycopy(mensaje, pos, datos, 0, arrayLongDatos[0]);
				mensaje = datos;
			}else
				mensaje = null;
		}

		ArrayList<AuditCampoValor> campos = new ArrayList<AuditCampoValor>();
		
		AuditElCtgValor[] auditElCtgValores = auditSrv.getAuditCtgs();
		// Skipped when either is null, which yields an empty list rather than null.
		if (auditElCtgValores != null && mensaje != null){
			for (int i = 0; i < auditElCtgValores.length; i++){
				AuditElCtgValor auditElCtgValor = auditElCtgValores[i];
				campos.add(auditarElemento(auditElCtgValor, mensaje));
			}
		}			
		return campos;

	}

	/**
	 * Decodes one field from the slice given by getValPosicion and getValLongitud. Any failure,
	 * including a position outside the message, is rethrown as FrwkInternalRuntimeException, so
	 * one bad element aborts the whole audit of the message.
	 */
	private AuditCampoValor auditarElemento(AuditElCtgValor auditElCtgValor, byte[] mensaje) {
		try{
			if (log.isDebugEnabled())
				log.debug("Auditando elemento "+auditElCtgValor.getValNomSalida() + " tipo " + auditElCtgValor.getTipoCobol());
			
			// An unrecognized type code leaves tipo at 0. If no case below matches, the stored
			// value stays "DESCONOCIDO".
			int tipo = 0;
				
			if("STR".equals(auditElCtgValor.getTipoCobol()))  tipo = CobolType.STR; // Campo header
				
			else if("NUM".equals(auditElCtgValor.getTipoCobol()))  tipo = CobolType.NUM; // Campo zoned 9(iz)v9(der) negativo al final
					
			else if("SNUM".equals(auditElCtgValor.getTipoCobol()))  tipo = CobolType.SNUM; // Campo zoned S9(iz)v9(der) negativo al final
					
			else if("CMP".equals(auditElCtgValor.getTipoCobol()))  tipo = CobolType.CMP; // Campo COMP. binario.
					
			else if("C3".equals(auditElCtgValor.getTipoCobol()))  tipo = CobolType.C3; // Campo COMP-3. packed decimal.
					
			else if("ED".equals(auditElCtgValor.getTipoCobol()))  tipo = CobolType.ED; // Campo zoned -9(iz).9(der) leading separate sign.

			// Bien el tipo de dato, trabajar.
			String valor = "DESCONOCIDO";
			if(mensaje != null){
				switch (tipo){
				case CobolType.STR :										// Tipo Exa
					valor = CobolType.toString(mensaje, 
												tipo,
												auditElCtgValor.getValPosicion(),
												auditElCtgValor.getValLongitud(),
												true);
					break;
				case CobolType.NUM:										// Tipo Zoned	
				case CobolType.SNUM:										// Tipo Zoned	
				case CobolType.CMP:										// Tipo COMP		
				case CobolType.C3:										// Tipo COMP-3	
				case CobolType.ED:                  // Campo COBOL tipo PIC -9(x).99 leading separate sign
					// Numeric types choose their form from getValDecimales. Zero or negative
					// decimals decode to a Long; otherwise the decimals count is passed to
					// toBigDecimal. Example: a C3 field with 2 decimals takes the BigDecimal path.
					if(auditElCtgValor.getValDecimales() <= 0){														// Si no tiene decimales, devolver en Long.
						Long longDato = CobolType.toLong(	mensaje, 
								  									  tipo,
								  									  auditElCtgValor.getValPosicion(),
								  									  auditElCtgValor.getValLongitud());
						valor = String.valueOf(longDato);
					} else {
						BigDecimal bigDecDato = CobolType.toBigDecimal(mensaje, 
								  														         tipo,
																				             auditElCtgValor.getValPosicion(),
																				             auditElCtgValor.getValLongitud(), 
																				             auditElCtgValor.getValDecimales());
						valor = String.valueOf(bigDecDato);
					}
					break;
				default :
					break;
				}
				// Padding is removed before storing, so a value such as "ABC  " is recorded as
				// "ABC".
				valor = valor.trim();
			}
		  AuditCampoValor auditCampo = new AuditCampoValor();
		  auditCampo.setNomCampo(auditElCtgValor.getValNomSalida());
		  auditCampo.setValCampo(valor);
		  if (log.isDebugEnabled())
			  log.debug(auditElCtgValor.getValNomSalida() + "=" + valor);
		  return auditCampo;
		}catch(Exception ex){
			throw new FrwkInternalRuntimeException(ex);
		}
	}

}
