/*
 * Renders an HTML page of transaction metrics held by the Estadisticas service, and takes in
 * client statistics posted as XML. execute reads the tran path and the debug flag.
 * mostrarDatosEjecucion then filters the shared metrics map by that path and calls imprimirMetrica
 * for the selected entry and for its direct children. Each row links back with ?tran=, so one
 * click descends one level. doPost sends Tipo=ESTAD requests to tratarEstadisticasCliente, which
 * turns each estadisticasPeriodo element into its own map and hands it to the service. Both paths
 * use the Estadisticas and Entorno instances taken from ServiceFactory when the object is built.
 */
package com.prinevio.frwk.web.estadisticas;

import com.prinevio.frwk.entorno.Entorno;
import com.prinevio.frwk.estadisticas.Estadisticas;
import com.prinevio.frwk.estadisticas.MetricasTransaccion;
import com.prinevio.frwk.servicefactory.ServiceFactory;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.management.ManagementFactory;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * {@code StatsServlet} Clase utilizada por el servlet para mostrar mediante
 * el módulo de estadísticas del framework informes sobre las operaciones y 
 * llamadas realizadas por el servidor sobre los servicios que emplea.
 */
public class StatsServlet {

    /**
     * Log.
     */
    private static Log log = LogFactory.getLog(StatsServlet.class);
    /** Constante que define la serialUID */
    private static final long serialVersionUID = 2167991198651354400L;
    /** Cadena que sirve de separador en las peticiones entre transacciones. */
    private static final String SEPARADOR = "--";
    /** Constante que define el número empleado para dividir el tiempo de 
     * ejecución.*/
    private static final float DIVISOR = 1000000000F;
    /** Constante que define el String Formato, para el formateo del float. */
    private static final String FORMATO = "0.000";
    /** Servicio de estadísticas. */
    private Estadisticas estadisticas = ServiceFactory.getServicio(Estadisticas.class);
    /** Instancia del servicio de entorno. */
    private Entorno entorno = ServiceFactory.getServicio(Entorno.class);
        
    /**
     * Método invocado por el servlet
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @throws ServletException ServletException
     * @throws IOException IOException
     */
    public void execute(HttpServletRequest request,
          HttpServletResponse response) throws ServletException, IOException {
        // The no-cache headers stop the browser or a proxy from keeping a copy, so every visit
        // reads the live counters. Expires 0 is the epoch, which means the page is already out of
        // date when it arrives.
        response.setHeader("Cache-Control", "no-cache");
        response.setHeader("Pragma", "no-cache");
        response.setDateHeader ("Expires", 0);
        response.setHeader("Content-Type", "text/html");
        // Debug is on only for "s" or "S". A missing parameter gives null, and
        // equalsIgnoreCase(null) is false, so debug stays off.
        boolean debug = "s".equalsIgnoreCase(request.getParameter("debug"));
        // With no tran parameter the route stays null and the first-level view is drawn. An empty
        // tran gives an empty list instead, which takes the route-matching branch.
        String strTransacciones = request.getParameter("tran");
        List<String> transacciones = null;
        if (strTransacciones!=null) {
            // Example: "A--B" becomes [A, B]. With "--A", the leading empty piece is dropped and
            // the result is [A].
            transacciones = parsearTransacciones(strTransacciones);
        }

        // Obtenemos el Stream de salida para el navegador Web.
        PrintWriter out = response.getWriter();

        // Dibujamos la tabla con las métricas.
        mostrarDatosEjecucion(out, debug, transacciones, request);
    }

    /**
     * Método que parsea la cadena con el nombre de las transacciones y la
     * almacena en una lista.
     * @param transacciones String que contiene los nombres de las transacciones
     * @return List<String>
     */
    private List<String> parsearTransacciones(String transacciones) {
        // Empty pieces are skipped, so "A----B" gives [A, B] rather than [A, "", B], and the route
        // depth counts only real names.
        ArrayList<String> temp = new ArrayList<String>();
        // split takes a regex, but "--" has no special characters, so it splits on the literal
        // text. Trailing empty pieces are already removed by split.
        for (String transaccion : transacciones.split(SEPARADOR)) {
            if (transaccion.length() > 0) {
                temp.add(transaccion);
            }
        }

        return temp;
    }

    /**
     * Escapa los caracteres especiales de HTML de un texto.
     * @param texto String a escapar
     * @return String escapado
     */
    private static String escaparHtml(String texto) {
        // The ampersand is replaced first so that the entities added by the later replacements are
        // not escaped a second time. Example: "<a&b>" becomes "&lt;a&amp;b&gt;".
        return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    /**
     * Método que dibuja en el Stream del navegador las métricas, las dibuja
     * de modo que se ven las transacciones de primer nivel como los enlaces y
     * para ir mostrando más niveles habrá que pinchar. Si se pasan varios
     * niveles se ve el último nivel con sus hijos y el conjunto de estos forman
     * una lista para ir seleccionando.
     * @param out PrintWriter
     * @param debug boolean
     * @param rutaSeleccionada List<String>
     * @param request HttpServletRequest
     */
    private void mostrarDatosEjecucion(PrintWriter out, boolean debug,
                                       List<String> rutaSeleccionada, 
                                       HttpServletRequest request) {
        // Each key is the full path of names of a transaction, and the value holds its metrics.
        // The values are scanned once to collect the children of the selected route.
        Map<List<String>, MetricasTransaccion> htMetricas = estadisticas
                .getHtMetricas();
        Iterator<MetricasTransaccion> it =
                                        htMetricas.values().iterator();

        // These dd/MM/yyyy HH:mm:ss strings of the period bounds are only stored as request
        // attributes further down. The visible footer prints the Date objects directly.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        String strTiempoInicial = dateFormat.format(new Date(estadisticas
                .getTiempoInicialPeriodo()));
        String strTiempoFinal = dateFormat.format(new Date(estadisticas
                .getTiempoFinalPeriodo()));
        
        // Collects the rows for the lower table: the first-level entries, or the direct children
        // of the selected route.
        List<MetricasTransaccion> hijos = new ArrayList<MetricasTransaccion>();
        // Se buscan métricas hijo en función de la ruta seleccionada.
        while (it.hasNext()) {
            MetricasTransaccion datosTrans = it.next();
            List<String> operaciones = datosTrans.getNombresTransaccion();
            // With no route, only one-name paths are listed, unless debug is on; then every entry
            // in the map is listed, whatever its depth.
            if (rutaSeleccionada == null) {
                if (debug || operaciones.size() == 1) {
                    hijos.add(datosTrans);
                }
            } else {
                // A child must be exactly one name longer than the route and start with the same
                // names. For route [A, B]: [A, B, C] matches, while [A, B], [A, X, C] and [A, B,
                // C, D] do not.
                if (operaciones.size() == rutaSeleccionada.size() + 1) {
                    // Hay que verificar que contiene todos los nombres.
                    boolean encontrado = true;
                    // The loop condition also checks encontrado, so the scan stops at the first
                    // name that differs.
                    for (int i = 0;
                                 i < rutaSeleccionada.size() && encontrado; i++) {
                        if (!rutaSeleccionada.get(i)
                                .equals(operaciones.get(i))) {
                            encontrado = false;
                        }
                    }
                    if (encontrado) {
                        hijos.add(datosTrans);
                    }
                }
            }
        }
        // The page head loads jQuery, tablesorter and the Excel export plugin from the resource
        // folder, relative to this servlet's URL.
        out.println("<html><head><title>Framework Statistics - Execution Data</title>");
        out.println("<script type='text/javascript' src='resource/jquery-1.10.2.min.js'></script>");
        out.println("<script type='text/javascript' src='resource/jquery.tablesorter.min.js'></script>");
        out.println("<script type='text/javascript' src='resource/jquery.battatech.excelexport.js'></script>");
        out.println("<link rel='stylesheet' type='text/css' href='resource/theme.default.css'/>");
        // Every table is made sortable. The Export button turns the tables into data, puts it in
        // the hidden exceldata field and submits the exportexcel form, which is written near the
        // end of the page.
        out.println("<script> $(document).ready(function() {$('table').tablesorter();");
        out.println("$('#btnExport').click(function (){var rawexceldata =  $('table').btechco_excelexport({datatype: $datatype.Table});");
        out.println("$('#exceldata').val(rawexceldata);$('#exportexcel').submit();});});");
        out.println("</script><body><div id=\"cab\"><div id=\"logo\"><a href=\"#\"><img src=\"resource/images/logo_ib.png\" border=\"0\"/></a></div><div class=\"infoTitle\">Framework Statistics</div></div>");
        out.println("<form id=\"formStats\" class=\"formu\" action=\"stats\"><br>");
        // The server name comes from the Entorno service, so the page shows which node produced
        // these numbers.
        out.println("<table id=\"tableInfo\"><tr><td><b>Server " + entorno.getNombreServidor() + "</b></td></tr>");
            out.println("</table></td></tr></table>");
        
        if (rutaSeleccionada != null) {
            // This is an exact lookup by the whole list. List equality compares elements in order,
            // so the list parsed from the request finds the stored key with the same names.
            MetricasTransaccion datosTrans =
                                                   htMetricas.get(rutaSeleccionada);
            // Si no tenemos datos para esos nombres es preciso saberlo
            if (datosTrans == null) {
                // The route comes from the request parameter, so it is escaped before it goes into
                // the page.
                out.println("<p align='left'><h2>There is not transaction"
                            + " data " + escaparHtml(String.valueOf(rutaSeleccionada)) + "</h2></p>");
            } else {
                ArrayList<MetricasTransaccion> al =
                                                  new ArrayList<MetricasTransaccion>();
                // The single selected entry is wrapped in a list so that the same table printer
                // serves both the entry and its children.
                al.add(datosTrans);
                out.println("<h2>Transaction: "
                            + escaparHtml(String.valueOf(rutaSeleccionada)) + "</h2>");
                imprimirMetrica(al, out);

                out.println("<h2>Child Transactions:</h2>");
            }
        } else {
            // With no route, only the heading changes; the children table below then holds the
            // first-level entries gathered above.
            out.println("<h2>First Level Transactions:</h2>");
        }
        // The children table is printed even when the route has no entry of its own, so the deeper
        // paths under it can still be reached.
        imprimirMetrica(hijos, out);  
        // These attributes expose the server name and the formatted period bounds to whatever
        // handles the request after this method.
        request.setAttribute("nombreServidor", entorno.getNombreServidor());
        request.setAttribute("strTiempoInicial", strTiempoInicial);
        request.setAttribute("strTiempoFinal", strTiempoFinal);
        out.println("<button id='btnExport'>Export</button>");
        out.println("</form>");    
        out.println("<table border='0' cellspacing='8' cellpadding='0' style='font-size=12px;color:#424242;'><tr><td><a href='javascript:history.back();'>Back</a></td></tr><tr><td><b>Time in seconds</b></td></tr>");
        // The JVM start time comes from RuntimeMXBean in milliseconds since the epoch. It is the
        // start of the cumulative counters, while the period counters run between the bounds the
        // service reports.
        out.println("<tr><td colspan='3' style='font-size:12px'><b>Cumulative: cumulative data from server startup at " + new 
                Date(ManagementFactory.getRuntimeMXBean().getStartTime()) + "</b> </td></tr>");
        out.println("<tr><td colspan='3'style='font-size:12px'><b>Period: current period data from " + 
                new Date(estadisticas.getTiempoInicialPeriodo()) + " to " +
                new Date(estadisticas.getTiempoFinalPeriodo()) + "</b> </td></tr></table>");
        // The legend explains the abbreviated column headers used by imprimirMetrica.
        out.println("<table border='0' cellspacing='5' cellpadding='0' style='font-size=10px;color:#424242;margin-left:3px'>"
        		+ "<tr><td>C.Avg.T: Cumulative Average Time</td><td>C.Min.T: Cumulative Minimun Time</td>"
        		+ "<td>C.Max.T: Cumulative Maximun Time</td><td>C.Avg.B: Cumulative Average Bytes</td></tr>");
        out.println("<tr><td>C.Avg.B: Cumulative Average Bytes</td><td>C.Min.B: Cumulative Minimun Bytes </td>"
        		+ "<td>C.Max.B: Cumulative Maximun Bytes</td><td>C.Ex: Cumulative Executions  </td></tr>");
        out.println("<tr><td>C.Err: Cumulative Errors</td><td>P.Avg.T: Period Average Time</td><td>P.Min.T: Period Minimun Time</td></tr>"
        		+ "<tr><td>P.Max.T: Period Maximun Time </td><td>P.Avg.B: Period Average Bytes </td><td>P.Min.B: Period Minimun Bytes</td></tr>"
        		+ "<tr><td>P.Max.B: Period Maximun Bytes </td><td>P.Ex: Period Executions </td><td>P.Err: Period Errors</td></tr></table>");
        // This hidden form is the one the Export script fills and posts to the excel action.
        out.println("<div style='display:none'><form name=\"exportexcel\" id=\"exportexcel\" action=\"excel\" method=\"post\">");
        // Volver points at the servlet path with no tran parameter, so it always returns to the
        // first-level view.
        out.println("<input id=\"exceldata\" name=\"exceldata\" type=\"text\"/></form></div><br><center><a href='" + request.getContextPath() + request.getServletPath() + "'>Volver</a></center>");
        out.println("</body></html>");
        // Flushing and closing the writer ends the response, so nothing can be written after this
        // method returns.
        out.flush();
        out.close();
    }

    /**
     * Método que imprime las métricas en una tabla en el PrintWriter que 
     * se pasa como parámetro.
     * @param elementos Collection<MetricasTransaccion>
     * @param out PrintWriter
     */
    private void imprimirMetrica(Collection<MetricasTransaccion> elementos,
                                 PrintWriter out) {
        Iterator<MetricasTransaccion> it = elementos.iterator();
        int rowCount = 0;

        // FORMATO keeps three decimals. Example: 1500000000 divided by DIVISOR gives 1.5, printed
        // as "1.500".
        NumberFormat formatter = new DecimalFormat(FORMATO);

        // Writes the header row and then one row per element. Both hold 17 cells in the same
        // order, so a change to one must be made to the other.
        out.println("<p align='left'><table id=\"tableStats\" class=\"tablesorter\" ");        
        out.println("border=\"1\" cellspacing=\"0\" cellpadding=\"4\"><thead><tr>");

        out.println("<th>Transaction</th>");
        out.println("<th>C.Avg.T</th>");
        out.println("<th>C.Min.T</th>");
        out.println("<th>C.Max.T</th>");
        out.println("<th>C.Avg.B</th>");
        out.println("<th>C.Min.B</th>");
        out.println("<th>C.Max.B</th>");
        out.println("<th>C.Ex</th>");
        out.println("<th>C.Err</th>");
        out.println("<th>P.Avg.T</th>");
        out.println("<th>P.Min.T</th>");
        out.println("<th>P.Max.T</th>");
        out.println("<th>P.Avg.B</th>");
        out.println("<th>P.Min.B</th>");
        out.println("<th>P.Max.B</th>");
        out.println("<th>P.Ex</th>");
        out.println("<th>P.Err</th>");
		out.println("</tr></thead><tbody>");
		
        while (it.hasNext()) {
			rowCount++;
			out.println("<tr>");
            MetricasTransaccion datosTrans = it.next();
            // The link reopens the page with this entry as the route. For that to work, the
            // concatenated names must split on SEPARADOR back into the same list. The visible text
            // is only the last name of the path, and an empty name list would make the index -1
            // and throw.
            out.println("<td><a href='?tran="
                    + escaparHtml(String.valueOf(datosTrans.getNombresTransaccionConcatenados())) + "'>"
                    + escaparHtml(String.valueOf(datosTrans.getNombresTransaccion().get(datosTrans.getNombresTransaccion().size()-1))) + "</a></td>");
            // The time is cast to float and divided by DIVISOR to give seconds, matching the "Time
            // in seconds" legend, so very large totals keep only float precision.
            out.println("<td>" +  formatter.format((((float)datosTrans.getTiempoMedioAcum())/DIVISOR)) + "</td>");
            // Long.MAX_VALUE marks a minimum that has never been set, for example when there have
            // been no executions. It is shown as 0.000 instead of a huge number.
            if (datosTrans.getTiempoMinimoAcum() == Long.MAX_VALUE){
            	out.println("<td>" + formatter.format((long)0) + "</td>");
            }else{
            	out.println("<td>" +  formatter.format((((float)datosTrans.getTiempoMinimoAcum())/DIVISOR))+ "</td>");
            }
            out.println("<td>" +  formatter.format((((float)datosTrans.getTiempoMaximoAcum())/DIVISOR)) + "</td>");
            // Byte sizes are printed raw, without the formatter, so they appear as whole numbers.
            out.println("<td>" +  datosTrans.getTamanoMedioAcum() + "</td>");
            // The same Long.MAX_VALUE marker applies to minimum sizes; here it is shown as a plain
            // "0".
            if (datosTrans.getTamanoMinimoAcum() == Long.MAX_VALUE){
            	out.println("<td>" + "0" + "</td>");
            }else{
            	out.println("<td>" +  datosTrans.getTamanoMinimoAcum() + "</td>");
            }
            out.println("<td>" +  datosTrans.getTamanoMaximoAcum() + "</td>");
            out.println("<td>" +  datosTrans.getNumEjecucionesAcum() + "</td>");
            out.println("<td>" +  datosTrans.getNumErroresAcum() + "</td>");
            // The period columns repeat the cumulative logic, including the markers, but read the
            // counters of the current period.
            out.println("<td>" +  formatter.format((((float)datosTrans. getTiempoMedioPeriodo())/DIVISOR)) + "</td>");
            if (datosTrans.getTiempoMinimoPeriodo() == Long.MAX_VALUE){
            	out.println("<td>" +  formatter.format((long)0) + "</td>");
            }else{
            	out.println("<td>" +  formatter.format((((float)datosTrans.getTiempoMinimoPeriodo())/DIVISOR))+ "</td>");
            }
            out.println("<td>" +  formatter.format((((float)datosTrans.getTiempoMaximoPeriodo())/DIVISOR)) + "</td>");
            out.println("<td>" +  datosTrans.getTamanoMedioPeriodo() + "</td>");
            if (datosTrans.getTamanoMinimoPeriodo() == Long.MAX_VALUE){
            	out.println("<td>" + "0" + "</td>");
            }else{
            	out.println("<td>" +  datosTrans.getTamanoMinimoPeriodo() + "</td>");
            }
            out.println("<td>" +  datosTrans.getTamanoMaximoPeriodo() + "</td>");
            out.println("<td>" +  datosTrans.getNumEjecucionesPeriodo() + "</td>");
            out.println("<td>" +  datosTrans.getNumErroresPeriodo() + "</td>");
            out.println("</tr>");
        }
        // Closes the metrics table and adds an empty spacer table, which separates the selected
        // entry's table from the children table.
        out.println("</tbody></table>"
                + "<table id=\"tableStats\" class=\"tablesorter\" " 
                + "border=\"0\" cellspacing=\"0\" cellpadding=\"4\"><tbody>"
                + "<tr><td><br></td></tr></table>");
    }
    
    /**
     * Maneja las peticiones de estadísticas de cliente.
     * 
     * @param req 
     *            información de petición http
     * @param resp
     *            información de respuesta http
     * @throws ServletException
     *             excepción en servlet
     * @throws IOException
     *             si hay un problema de entrada salida
     */
    public void doPost(HttpServletRequest req, HttpServletResponse resp) 
    		                   throws ServletException, IOException {
    	
    	// A missing Tipo becomes an empty string, so the equals check below cannot hit a null.
    	String tipo = req.getParameter("Tipo") != null ? req.getParameter("Tipo") : "";

    	// Only ESTAD is handled. Any other type is just logged, and the response is left without a
    	// body.
    	if (tipo.equals("ESTAD")) {
    		try {
				tratarEstadisticasCliente(req, resp);
			} catch (Exception e) {
				// Any failure is wrapped in a ServletException and rethrown, including bad XML, a
				// bad date, a non-numeric attribute or a missing attribute (a null node). Periods
				// already stored before the failure stay stored.
				throw new ServletException(e);
			}
    	} else {
    		log.info("Type: " + tipo + " not available");
    	}
    }

    /**
     * Parsea las estadisticas del cliente y las almacena en la estructura
     * de estadisticas remotas.
     * 
     * @param req 
     *            información de petición http
     * @param resp
     *            información de respuesta http
     * @throws Exception
     *             si hay un problema al leer o procesar la petición
     */    
    public void tratarEstadisticasCliente(HttpServletRequest req, HttpServletResponse resp) throws Exception {
    	// Holds each attribute node in turn while one trans element is read.
    	Node miNodo;
    	
    	// Creamos un document builder factory object
    	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    	// Se impide la resolución de entidades externas en el xml recibido
    	factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    	// With external general and parameter entities, XInclude and entity expansion all turned
    	// off, the parser builds the tree only from the posted body itself.
    	factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    	factory.setXIncludeAware(false);
    	factory.setExpandEntityReferences(false);
    	// Obtenemos una instancia de esa factoría
    	DocumentBuilder builder = factory.newDocumentBuilder();
    	// Recogemos el resultado del stream y lo parseamos como xml
    	Document doc = builder.parse(req.getInputStream());
    	// Si esta activado el debug mostramos en log el arbol xml de consultas
    	if (log.isDebugEnabled()) {
    		// In debug mode the parsed tree is written back out, indented, through an identity
    		// Transformer so the log shows exactly what the client sent.
    		log.debug("Received from " + req.getRemoteAddr());
    		DOMSource source = new DOMSource(doc);
    		StringWriter sw = new StringWriter();
    		StreamResult result = new StreamResult(sw);
    		TransformerFactory tf = TransformerFactory.newInstance();
    		Transformer t = tf.newTransformer();
    		t.setOutputProperty(OutputKeys.INDENT, "yes");
    		t.transform (source, result);
    		log.debug(sw.toString());
    	}
    	
    	// Formato de obtencion del tiempo.
    	SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
    	
    	// Only direct children of the root are examined. Text nodes such as whitespace fail the
    	// name test and are skipped.
    	Element root = doc.getDocumentElement();
    	// desde el elemento raiz iremos recorriendo
    	for (Node child = root.getFirstChild(); child != null; child = child.getNextSibling()) {
    		if(child.getNodeName().equals("estadisticasPeriodo")) {
    			// A new map is built for each period element, so each call to
    			// setHtMetricasExternas gets only that period's transactions.
    			Map<List<String>, MetricasTransaccion> htMetricas =
						new HashMap<List<String>, MetricasTransaccion>();

    			NamedNodeMap attsPeriodo = child.getAttributes();
    			// The application and server attributes identify the source for the service. If
    			// either is missing, getNamedItem returns null and the whole request fails.
    			String aplicacion = attsPeriodo.getNamedItem("aplicacion").getNodeValue();
    			String servidor = attsPeriodo.getNamedItem("servidor").getNodeValue();
    			// The bounds are read as day/month/year hours:minutes, with no seconds, after
    			// trimming, and turned into epoch milliseconds.
    			long inicioPeriodo = dateFormat.parse(attsPeriodo.getNamedItem("inicioperiodo").getNodeValue().trim()).getTime();
    			long finPeriodo = dateFormat.parse(attsPeriodo.getNamedItem("finperiodo").getNodeValue().trim()).getTime();
    			
    			// Only the trans children of the period are read. Each one yields four metrics
    			// entries.
    			for (Node child2 = child.getFirstChild(); child2 != null; child2 = child2.getNextSibling()) {
    				if (child2.getNodeName().equals("trans")) {
    					NamedNodeMap myAtt = child2.getAttributes();
    					miNodo = myAtt.getNamedItem("nombre");
    					String nombre = miNodo.getNodeValue();
    					miNodo = myAtt.getNamedItem("tTotal");
    					// Every numeric attribute must be a valid long; otherwise Long.parseLong
    					// throws and the request is aborted.
    					long tiempoTotalPeriodo = Long.parseLong(miNodo.getNodeValue());
    					miNodo = myAtt.getNamedItem("tHttp");
    					long tiempoHttpPeriodo = Long.parseLong(miNodo.getNodeValue());
    					miNodo = myAtt.getNamedItem("tSer");
    					long tiempoSerializaPeriodo = Long.parseLong(miNodo.getNodeValue());
    					miNodo = myAtt.getNamedItem("tCon");
    					long tiempoConnectPeriodo = Long.parseLong(miNodo.getNodeValue());
    					miNodo = myAtt.getNamedItem("numEjec");
    					long numeroejecucionesperiodo = Long.parseLong(miNodo.getNodeValue()); 
    					miNodo = myAtt.getNamedItem("numErr");
    					long numeroerroresperiodo = Long.parseLong(miNodo.getNodeValue());
    					
    					// Each entry key is a one-name path made of the transaction name plus a
    					// suffix: .CLI for the total time, then .HTTP, .CONNECT and .SERIAL.
    					// Example: nombre "X" gives the key ["X.CLI"].
    					List<String> nombresTransaccion = new ArrayList<String>();
    			        nombresTransaccion.add(nombre + ".CLI");
    			        
    			        MetricasTransaccion metricasTransaccion = new MetricasTransaccion();
    			        metricasTransaccion.setNombresTransaccion(nombresTransaccion);
    					
    					// The client sends one time per period, so the average, minimum and
    					// maximum all take that same value. Example: tTotal=1200 gives
    					// avg=min=max=1200.
    					metricasTransaccion.setTiempoMedioPeriodo(tiempoTotalPeriodo);
    					metricasTransaccion.setTiempoMinimoPeriodo(tiempoTotalPeriodo);
    					metricasTransaccion.setTiempoMaximoPeriodo(tiempoTotalPeriodo);
    					// The execution and error counts are copied to all four entries, since the
    					// client reports them once for the whole transaction.
    					metricasTransaccion.setNumEjecucionesPeriodo(numeroejecucionesperiodo);
    					metricasTransaccion.setNumErroresPeriodo(numeroerroresperiodo);
    					
    					List<String> nombresTransaccion2 = new ArrayList<String>();
    			        nombresTransaccion2.add(nombre + ".HTTP");
    			        
    			        MetricasTransaccion metricasTransaccion2 = new MetricasTransaccion();
    			        metricasTransaccion2.setNombresTransaccion(nombresTransaccion2);
    					
    					metricasTransaccion2.setTiempoMedioPeriodo(tiempoHttpPeriodo);
    					metricasTransaccion2.setTiempoMinimoPeriodo(tiempoHttpPeriodo);
    					metricasTransaccion2.setTiempoMaximoPeriodo(tiempoHttpPeriodo);
    					metricasTransaccion2.setNumEjecucionesPeriodo(numeroejecucionesperiodo);
    					metricasTransaccion2.setNumErroresPeriodo(numeroerroresperiodo);
    					
    					List<String> nombresTransaccion3 = new ArrayList<String>();
    			        nombresTransaccion3.add(nombre + ".CONNECT");
    			        
    			        MetricasTransaccion metricasTransaccion3 = new MetricasTransaccion();
    			        metricasTransaccion3.setNombresTransaccion(nombresTransaccion3);
    					
    					metricasTransaccion3.setTiempoMedioPeriodo(tiempoConnectPeriodo);
    					metricasTransaccion3.setTiempoMinimoPeriodo(tiempoConnectPeriodo);
    					metricasTransaccion3.setTiempoMaximoPeriodo(tiempoConnectPeriodo);
    					metricasTransaccion3.setNumEjecucionesPeriodo(numeroejecucionesperiodo);
    					metricasTransaccion3.setNumErroresPeriodo(numeroerroresperiodo);
    					
    					List<String> nombresTransaccion4 = new ArrayList<String>();
    			        nombresTransaccion4.add(nombre + ".SERIAL");
    			        
    			        MetricasTransaccion metricasTransaccion4 = new MetricasTransaccion();
    			        metricasTransaccion4.setNombresTransaccion(nombresTransaccion4);
    					
    					metricasTransaccion4.setTiempoMedioPeriodo(tiempoSerializaPeriodo);
    					metricasTransaccion4.setTiempoMinimoPeriodo(tiempoSerializaPeriodo);
    					metricasTransaccion4.setTiempoMaximoPeriodo(tiempoSerializaPeriodo);
    					metricasTransaccion4.setNumEjecucionesPeriodo(numeroejecucionesperiodo);
    					metricasTransaccion4.setNumErroresPeriodo(numeroerroresperiodo);

    					// The entries are stored only after all attributes have been parsed. A
    					// repeated trans name within one period replaces the earlier four entries,
    					// because keys with equal content are equal.
    					htMetricas.put(nombresTransaccion, metricasTransaccion);
    					htMetricas.put(nombresTransaccion2, metricasTransaccion2);
    					htMetricas.put(nombresTransaccion3, metricasTransaccion3);
    					htMetricas.put(nombresTransaccion4, metricasTransaccion4);
    				}
    			}
    			// Called once per period element after its trans children are read. A period with
    			// no trans elements still passes an empty map with its bounds.
    			estadisticas.setHtMetricasExternas(servidor, aplicacion, htMetricas, inicioPeriodo, finPeriodo);
    		}
    	}
    }
}
