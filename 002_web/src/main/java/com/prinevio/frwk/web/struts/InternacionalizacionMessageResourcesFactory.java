package com.prinevio.frwk.web.struts;

import org.apache.struts.util.MessageResources;
import org.apache.struts.util.PropertyMessageResourcesFactory;

/**
 * Struts uses this factory so that every resource bundle it creates is served by the
 * Internacionalizacion service.
 */
public class InternacionalizacionMessageResourcesFactory extends PropertyMessageResourcesFactory {


	private static final long serialVersionUID = -164225875312112234L;

	/**
	 * <p>Create resources using the specified information.</p>
     *
     * @param config Configuration parameter (treated as a resource name
     *  by the default factory)
	 */
	public MessageResources createResources(String config) {
		return new InternacionalizacionMessageResources(this, config);
	
	}
}
