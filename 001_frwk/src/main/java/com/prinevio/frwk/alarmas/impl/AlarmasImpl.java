/*
 * Sends framework events to a remote console over HTTP as XML. afterPropertiesSet reads the
 * console URL and credentials from the server environment, and enables sending only when a URL is
 * found. enviaEvento builds ALARM events, and onApplicationEvent turns Spring context start, stop
 * and configuration-reload events into START, STOP and REFRESCO events. Both feed
 * sendEventToConsole, which adds server details and the application name, serializes the event
 * with XStream and posts it. The iniciado flag, set once at startup, gates every send, so
 * setEntorno must be called before afterPropertiesSet.
 */
package com.prinevio.frwk.alarmas.impl;

import com.prinevio.frwk.alarmas.Alarmas;
import com.prinevio.frwk.alarmas.AppEventInfo;
import com.prinevio.frwk.entorno.Entorno;
import com.prinevio.frwk.plataforma.ServerResourceFactory;
import com.prinevio.frwk.recarga.impl.RecargaConfiguracionEvent;
import com.prinevio.frwk.seguridad.DatosAutenticacionBasica;
import com.prinevio.frwk.seguridad.Seguridad;
import com.prinevio.frwk.utils.HttpUtils;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.net.URL;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextStartedEvent;
import org.springframework.context.event.ContextStoppedEvent;

/**
 *         <p>Implementación de alarmas programáticas</p>
 *
 */
public class AlarmasImpl implements
		Alarmas,
		InitializingBean,
		ApplicationListener<ApplicationEvent> {

	private static Log log = LogFactory.getLog(AlarmasImpl.class);

	/**
	 * Fixed keys looked up in the server environment at startup: the first gives the user and
	 * password, the second gives the console URL.
	 */
	private static final String DEFAULT_ALIAS_JCA = "fwkBmcJ2C";
	private static final String DEFAULT_URL = "fwkBmcURL";

	private String nomAplicacion;
	private String url;
	private String imname;
	private String aliasJ2C;
	private String configString;
	private String usuario;
	private String password;
	private Seguridad seguridad;
	private Entorno entorno;
	/**
	 * True only after startup found a non-null URL; while it is false, every event is dropped
	 * without any log entry.
	 */
	private boolean iniciado;

	@Override
	public void afterPropertiesSet() throws Exception {
		// Starts disabled so that any failure below, including a null entorno, leaves sending off
		// instead of aborting bean creation.
		iniciado = false;
		DatosAutenticacionBasica datBas;
		try {
			datBas = entorno.getEnvServer().getDatosAutenticacionBasica(DEFAULT_ALIAS_JCA);
			// A successful lookup replaces any URL injected through setUrl. If the credential
			// lookup just above throws, the injected URL stays but sending remains disabled.
			this.url = entorno.getEnvServer().getUriServiceUrl(DEFAULT_URL);
			this.usuario = datBas.getUsuario();
			this.password = datBas.getPasswd();
			if (this.url != null) {
				iniciado = true;
			}
		} catch (Throwable e) {
			log.warn("No se encuentran datos genéricos de configuración de alarmas, se desactiva el envío");
		}

		// Trazas
		if(log.isDebugEnabled()) {
			log.debug("url: " + this.url + " usuario: " + this.usuario + " password: oculta" + 
					" imname: " + this.imname);
		}
	}

    public void setNomAplicacion(String nomApp){
        this.nomAplicacion = nomApp;
    }

    /**
     * Keeps the URL as text; u must not be null or this throws NullPointerException.
     */
    public void setUrl (URL u) {
        this.url = u.toString();
    }

    public void setConfigString (String c) {
        this.configString = c;
    }

    public void setImname(String i) {
    	this.imname = i;
    }

    public void setSeguridad (Seguridad seguridad) {
    	this.seguridad = seguridad;
    }

    public void setAliasJ2C(String aliasJ2C) {
    	this.aliasJ2C = aliasJ2C;
    }

    /* (non-Javadoc)
     * @see com.prinevio.frwk.alarmas.Alarmas#enviaEvento(java.lang.String, int, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.Throwable)
     */
    public void enviaEvento (String modulo, int severidad, String mensaje, String helpId,
                                    String codError, String idPeticion, Throwable t) {

    	AppEventInfo info = new AppEventInfo();
        info.setEvento("ALARM");
        info.setFecha(new Date());
        info.setHelpId(helpId);
        info.setCodError(codError);
        info.setIdPeticion(idPeticion);
        // Only the throwable's toString text is kept, for example its class name followed by its
        // message, not its stack trace.
        info.setExcepcion(t != null ? t.toString() : null);
        info.setModulo(modulo);
        info.setMensaje(mensaje);

        this.sendEventToConsole(info);

    }

    public void setEntorno(Entorno e) {
    	this.entorno = e;
    }

    /* (non-Javadoc)
     * @see org.springframework.context.ApplicationListener#onApplicationEvent(org.springframework.context.ApplicationEvent)
     */
    @Override
    public void onApplicationEvent(final ApplicationEvent event) {

        AppEventInfo info = new AppEventInfo();

        // Only these three event types are forwarded; any other application event returns before
        // anything is built or sent.
        if (event instanceof ContextStoppedEvent) {
            info.setEvento("STOP");
        } else if (event instanceof ContextStartedEvent) {
            info.setEvento("START");
        } else if (event instanceof RecargaConfiguracionEvent) {
        	info.setEvento("REFRESCO");
        } else {
        	return;
        }

        // Uses the time the event was created, not the time it is handled here.
        info.setFecha(new Date(event.getTimestamp()));
        this.sendEventToConsole(info);

    }


    private void sendEventToConsole(AppEventInfo info) {
    	// With sending disabled the event is discarded and nothing is logged.
    	if (iniciado) {
			try {
				ServerResourceFactory res = entorno.getEnvServer();
				info.setHttpPort(res.getHttpPort());
				info.setHttpsPort(res.getHttpsPort());
				info.setIp(res.getIp());
				info.setUri(res.getUri());
				info.setNombreEntorno(res.getNombreEntorno());
				info.setNombreServidor(res.getNombreServidor());
				info.setTipoServidor(res.getTipoServidor());
				info.setVersion(res.getVersion());
				info.setNombreAplicacion(this.nomAplicacion);
				// A new XStream with a DOM driver is built for each send; the XML structure
				// follows AppEventInfo's class and field names.
				XStream xStream = new XStream(new DomDriver());
				String infoXml = xStream.toXML(info);
				if (log.isDebugEnabled()) {
					log.debug("Enviando a consolas: " + infoXml);
				}
				HttpUtils.sendHttp(url, usuario, password, infoXml, "text/xml");
			} catch (Exception e) {
				log.error("Error al enviar evento a consolas frwk: (" + e.getMessage() + ")", e);
			}
		}
    }

}
