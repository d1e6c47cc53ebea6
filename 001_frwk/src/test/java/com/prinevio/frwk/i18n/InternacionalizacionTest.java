/*
 * Checks text lookup from INT_LITERAL through the shared internationalisation service: argument
 * substitution, fallback to another locale or a default text, short texts and lists per group, and
 * the cache modes set in INT_CACHE. The second test changes rows directly. Cached groups must keep
 * the old text until refrescarCache, while the sincache group sees the change at once.
 */
package com.prinevio.frwk.i18n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.prinevio.frwk.Contexto;
import com.prinevio.frwk.i18n.impl.InternacionalizacionImpl;
import com.prinevio.frwk.servicefactory.ServiceFactory;

import java.util.Locale;
import java.util.MissingResourceException;

import org.junit.Test;
import org.springframework.context.support.DefaultMessageSourceResolvable;

/**
 * Literales de INT_LITERAL: argumentos, localización alternativa, listas y modos de caché de INT_CACHE
 */
public class InternacionalizacionTest {

	private static final Locale ES_ES = new Locale("es", "ES");
	private static final Locale ES = new Locale("es");

	/**
	 * Changes the long text of the group's rows, matched on COD_DATO_CLAVE.
	 */
	private static void cambiar(String atributo, String texto) {
		Contexto.bd().update("UPDATE INT_LITERAL SET NOM_DESC_LARGA = ? WHERE COD_DATO_CLAVE = ?", texto, atributo);
	}

	@Test
	public void losLiteralesSeBuscanPorLocalizacionConArgumentos() {
		Contexto.get();
		InternacionalizacionImpl i18n = (InternacionalizacionImpl) ServiceFactory.getServicio(Internacionalizacion.class);
		// es_ES has its own text, which takes the name as argument.
		assertEquals("Hola Ana, desde España", i18n.getMessage("saludos.hola", new Object[] { "Ana" }, ES_ES));
		assertEquals("Hello Ana", i18n.getMessage("saludos.hola", new Object[] { "Ana" }, Locale.ENGLISH));
		assertEquals("Adiós", i18n.getMessage("saludos.adios", null, ES_ES));
		// French has no row of its own and falls back to the same text as es_ES.
		assertEquals("Adiós", i18n.getMessage("saludos.adios", null, Locale.FRENCH));
		// getShortMessage takes group and key apart and gives the short text, not the long one.
		assertEquals("Chao", i18n.getShortMessage("saludos", "adios", ES));
		// The given default is returned when the key is missing.
		assertEquals("no hay", i18n.getMessage("saludos.nada", null, "no hay", ES));
		// The codes are tried in order: the first is missing and the second gives the text.
		assertEquals("Adiós", i18n.getMessage(new DefaultMessageSourceResolvable(new String[] { "saludos.nada", "saludos.adios" }, (Object[]) null), ES_ES));
		try {
			// With no default text, a missing key throws MissingResourceException carrying that
			// key.
			i18n.getMessage("saludos.nada", null, ES);
			fail();
		} catch (MissingResourceException e) {
			assertEquals("saludos.nada", e.getKey());
		}
		StringBuilder lista = new StringBuilder();
		for (LabelValue lv : i18n.getMessageList("saludos", ES)) {
			lista.append(lv.getLabel()).append('=').append(lv.getValue()).append(';');
		}
		// The group has two entries for es.
		assertEquals(2, lista.toString().split(";").length);
		assertEquals("Chao", i18n.getShortMessageList("saludos", new String[] { "adios" }, ES).get(0));
	}

	@Test
	public void losModosDeCacheDeINT_CACHE() {
		Contexto.get();
		InternacionalizacionImpl i18n = (InternacionalizacionImpl) ServiceFactory.getServicio(Internacionalizacion.class);
		// Reads each group once, which fills any cache, then changes its row.
		for (String atributo : new String[] { "cacheado", "atributo", "valor", "sincache" }) {
			assertEquals("Uno", i18n.getMessage(atributo + ".uno", null, ES));
			cambiar(atributo, "Cambiado");
		}
		assertEquals("Uno", i18n.getMessage("cacheado.uno", null, ES));
		assertEquals("Uno", i18n.getMessage("atributo.uno", null, ES));
		assertEquals("Uno", i18n.getMessage("valor.uno", null, ES));
		// Only the uncached group sees the change.
		assertEquals("Cambiado", i18n.getMessage("sincache.uno", null, ES));
		// refrescarCache reloads the cache, so the fully cached group now shows the change.
		i18n.refrescarCache();
		assertEquals("Cambiado", i18n.getMessage("cacheado.uno", null, ES));
	}
}
