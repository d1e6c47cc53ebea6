package com.prinevio.frwk.web.struts;

import com.prinevio.frwk.i18n.Internacionalizacion;
import com.prinevio.frwk.servicefactory.ServiceFactory;

import java.util.Locale;

import org.apache.struts.util.MessageResources;
import org.apache.struts.util.MessageResourcesFactory;

/**
 * These Struts message resources delegate every lookup to the Internacionalizacion service, which
 * is fetched on each call. The config name only reaches the superclass.
 */
public class InternacionalizacionMessageResources extends MessageResources {


	private static final long serialVersionUID = 893876134213384133L;
		
		public InternacionalizacionMessageResources(MessageResourcesFactory factory, String config){
			super(factory,config);
		}

		public InternacionalizacionMessageResources(MessageResourcesFactory factory, String config, boolean returnNull){
			super(factory,config, returnNull);
		}
		/**
		 * Return the message
		 * 
		 * @param locale
		 *            The desired Locale for the message
		 * @param atributo
		 *            Key to look up for this message
		 */
		public String getMessage(Locale locale, String atributo) {
			Internacionalizacion internacionalizacion = ServiceFactory.getServicio(Internacionalizacion.class);
			// No arguments are passed, so the key is resolved without placeholder substitution.
			// The returnNull flag is not consulted here.
			return internacionalizacion.getMessage(atributo,null,locale);
		}


		/**
		 * Return the message
		 * 
		 * @param locale
		 *            The desired Locale for the message
		 * @param atributo
		 *            Key to look up for this message
		 * @param args
		 *            the String Arrays of arguments for parameter substitution
		 */
		public String getMessage(Locale locale, String atributo, Object[] args) {
			Internacionalizacion internacionalizacion = ServiceFactory.getServicio(Internacionalizacion.class);
			return internacionalizacion.getMessage(atributo,args,locale);
		}
}
