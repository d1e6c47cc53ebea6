/*
 * Servlet filter that brackets each request with dispatcher statistics calls and asks for a login
 * on selected management paths under /frwk. For configured non-form content types, it wraps the
 * request so that headers, connection data and the raw body reach preProcess. The chain runs
 * between preProcess and postProcess, and the finally block calls fin. The Properties bean is
 * looked up once and cached.
 */
package com.prinevio.frwk.web.servlets;

import com.prinevio.frwk.dispatcher.DispatcherCapa;
import com.prinevio.frwk.dispatcher.FrwkDispatcher;
import com.prinevio.frwk.errores.FrwkInternalRuntimeException;
import com.prinevio.frwk.seguridad.DatosAutenticacionBasica;
import com.prinevio.frwk.seguridad.Seguridad;
import com.prinevio.frwk.servicefactory.ServiceFactory;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.DatatypeConverter;
import javax.xml.bind.JAXBContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationContext;

public class NewFrwkFiltro implements Filter {
	
	/**
	 * Layer suffix given to preProcess, which sets servlet calls apart from the STRUTS suffix used
	 * by the request processors.
	 */
	public static final String SUFIJO = "SERVLET";
	private static final String FORM_CONTENT_TYPE 	= "application/x-www-form-urlencoded";
	
	private Log log = LogFactory.getLog(NewFrwkFiltro.class);
	/**
	 * Username to password pairs fetched from Seguridad when container login fails; entries are
	 * overwritten on each such failure and never cleared.
	 */
	private HashMap<String, String> usuariosAdm = new HashMap<String,String>();
	/**
	 * Loaded from the Spring context on the first request that has a non-form Content-Type, then
	 * reused.
	 */
	private Properties props;
	
	@Override
	public void destroy() {
	}
	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		
		// Obtenemos el contexto de invocacion
		FrwkDispatcher df = ServiceFactory.getServicio(FrwkDispatcher.class);

		// Iniciamos las variables para controlar las estadisticas
		DispatcherCapa d = df.getDispatcherCapa();

		final HttpServletRequest httpReq = (HttpServletRequest) request;
		final HttpServletResponse httpRes = (HttpServletResponse) response;

		String clase = httpReq.getServletPath();
		String metodo = httpReq.getMethod();

		try {
			if (log.isDebugEnabled()) 
				log.debug("Interceptado Servlet: "+ clase+":"+metodo);
			
			//Control de autenticacion
			if(clase!=null && clase.equals("/frwk")){
				// Only the servlet path /frwk is checked: GET /jndi and /info, and POST /batch,
				// /batchService or any path info starting with /gestion. Other methods and paths
				// go on without a login. On a false result the 401 is already set, so the chain is
				// skipped.
				if(httpReq.getMethod().equals("GET")){
					if("/jndi".equals(httpReq.getPathInfo())){//servicio jndi
						if(!authenticate(httpReq,httpRes))
							return;
					}else if ("/info".equals(httpReq.getPathInfo())){//servicio info
						if(!authenticate(httpReq,httpRes))
							return;						
					}
				}else if(httpReq.getMethod().equals("POST")){
					if("/batch".equals(httpReq.getPathInfo())){
						if(!authenticate(httpReq,httpRes)) return;
					}else if("/batchService".equals(httpReq.getPathInfo())){
						if(!authenticate(httpReq, httpRes)) return;						
					}else if("/gestion".equals(httpReq.getPathInfo())){
						if(!authenticate(httpReq,httpRes)) return;						
					}else if (httpReq.getPathInfo() != null && httpReq.getPathInfo().indexOf("/gestion") == 0){ //Es posible bloquear otras operaciones exigiendo un prefijo '/gestion*'
						if(!authenticate(httpReq,httpRes)) return;						
					}
				}
			}
				
			boolean filtrar=false;
			final String contentType = httpReq.getHeader("Content-Type");
			HttpServletRequest finalRequest = httpReq;
			HashMap<String, String> mapa = null;
			//Nunca llamaremos aqui llamadas x-www-form-urlencoded
			if(contentType !=null && !contentType.contains(FORM_CONTENT_TYPE)){
				if(props==null){
					ApplicationContext ctx = ServiceFactory.getApplicationContext();
					props=(Properties)ctx.getBean("java.util.Properties");
				}
				final String filterContents=(String)props.get("filterContents");
				if(filterContents!=null){
					// StringTokenizer splits on each '|' character, so "json||xml" yields json and
					// xml with no empty token. A Content-Type of application/json matches the
					// first token and turns filtering on.
					StringTokenizer st1 = new StringTokenizer(filterContents,"||");
					while (st1.hasMoreTokens()){
						String param=st1.nextToken();
						if (contentType.contains(param)){
							filtrar=true;
							break;
						}
					}
				}
				//Filtramos
				if(filtrar){
					// The wrapper supplies the raw body through getRawData and replaces the
					// original request in the chain; the body joins the header map under
					// frwk_requestbody.
					FrwkServletRequestWrapper wrapRequest = new FrwkServletRequestWrapper(httpReq);
					mapa = new HashMap<String, String>();
					mapa = getParams(wrapRequest);
					final String requestBody = new String(wrapRequest.getRawData());
					mapa.put("frwk_requestbody", requestBody);
					finalRequest=wrapRequest;
				}
			}			
			// The operation key is servlet path plus method, e.g. /frwk:POST. mapa stays null
			// unless the content type matched a token.
			d.preProcess(finalRequest.getRemoteUser(), clase + ":" + metodo, mapa, SUFIJO, null);

			chain.doFilter(finalRequest, response);
			d.postProcess(null, null, 0);
		}
		catch (Throwable e) {
			if(d!=null) d.postProcess(null, e, 0);
			throw new ServletException(e);
		}
		finally{
			if(d!=null) d.fin();
		}
		if (log.isDebugEnabled()) log.debug("Fin de: "+ clase + ":" + metodo);
	}
 
	@Override
	public void init(FilterConfig fConfig) throws ServletException {
		try{
			// Creating a JAXB context for this class at startup turns any JAXB failure into an
			// init failure.
			JAXBContext.newInstance(getClass());
		}catch(Exception e){
			throw new FrwkInternalRuntimeException(e);
		}		
	}

	@SuppressWarnings("unchecked")
	private HashMap<String, String> getParams(HttpServletRequest request){
		HashMap<String, String> mapa = new HashMap<String, String>();
		
		// Each header is stored under frwk_header_ plus its name; for a repeated header getHeader
		// keeps only the first value.
		Enumeration<String> enheaders = request.getHeaderNames();
		while (enheaders.hasMoreElements()) {
			String name = enheaders.nextElement();
			mapa.put("frwk_header_" + name, request.getHeader(name));
		}
		mapa.put("frwk_ip", request.getRemoteAddr());
		mapa.put("frwk_protocol", request.getProtocol());
		mapa.put("frwk_method", request.getMethod());
		mapa.put("frwk_uri", request.getRequestURI());
		mapa.put("frwk_url", request.getRequestURL().toString());
		mapa.put("frwk_queryString", request.getQueryString());
		mapa.put("frwk_contentType", request.getContentType());
		
		return mapa;
	}

	
	/**
	 * Returns true once the caller is identified, storing the name in the request attribute
	 * usuario. Otherwise it sets 401 with a Basic challenge and returns false.
	 */
	private boolean authenticate(HttpServletRequest request, HttpServletResponse response) throws IOException {

		String authorization = request.getHeader("Authorization");

		if(request.getRemoteUser()!=null){
			request.setAttribute("usuario",request.getRemoteUser());
			return true;
		}else if (authorization != null && authorization.startsWith("Basic")) {
			// Authorization: Basic base64credentials
			String base64Credentials = authorization.substring("Basic".length()).trim();
			// The prefix check is case-sensitive. The rest is Base64-decoded as UTF-8 and split at
			// the first colon only, so "ana:pa:ss" gives user ana and password pa:ss.
			String credentials = new String(DatatypeConverter.parseBase64Binary(base64Credentials), Charset.forName("UTF-8"));
			// credentials = username:password
			final String[] values = credentials.split(":", 2);

			// Login using this authorization
			try {
				// Container login is tried first; a ServletException falls back to the accounts
				// held by Seguridad.
				request.login(values[0], values[1]);
				request.setAttribute("usuario", values[0]);
				return true;
			} catch (ServletException ex) {
				log.warn("request.Login failed for user: " + values[0], ex);
	            // Usuarios de gestion habilitados en el servicio de seguridad
				Seguridad seg = ServiceFactory.getServicio(Seguridad.class);
	            if(seg!=null){
					try {
						// Each fixed account is fetched separately, so a missing one only logs a
						// warning and the other can still match.
						DatosAutenticacionBasica dat = seg.getDatosAutenticacionBasica("s000727");
						usuariosAdm.put(dat.getUsuario(), dat.getPasswd());
					}catch (Exception e) {
						log.warn("No existe usuario: s000727");
					}
					try {
						DatosAutenticacionBasica dat = seg.getDatosAutenticacionBasica("02fwkbuser");
						usuariosAdm.put(dat.getUsuario(), dat.getPasswd());
					}catch (Exception e) {
						log.warn("No existe usuario: 02fwkbuser");
					}
					
					// An unknown user maps to null, and the comparison fails.
					if (values[1].equals(usuariosAdm.get(values[0]))){
						request.setAttribute("usuario", values[0]);
						return true;
					}
	            }
				response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
				response.setHeader("WWW-Authenticate", "BASIC realm=\"Frwk\"");
				return false;
			}
		}
		// Cabecera de seguridad
		response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
		response.setHeader("WWW-Authenticate", "BASIC realm=\"Frwk\"");
		log.error("No user information found in WS request");
		return false;
	}
}
