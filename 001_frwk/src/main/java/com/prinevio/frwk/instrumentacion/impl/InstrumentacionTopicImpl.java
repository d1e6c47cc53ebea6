/*
 * Receives JMS text messages, runs the bean method they name and sends the result to the message's
 * reply queue. onMessage parses the XML envelope into a Mensaje and ignores messages addressed to
 * another application. It then passes the payload through ejecutar, which validates it and decodes
 * it with XMLDecoder, invokes the Spring bean by reflection and encodes the result with
 * XMLEncoder. Finally it rebuilds the envelope with crearXML and sends it through responder. The
 * bean factory, application name and connection factory come from setters and must be set before
 * the first message arrives.
 */
package com.prinevio.frwk.instrumentacion.impl;

import com.prinevio.frwk.errores.FrwkInternalRuntimeException;
import com.prinevio.frwk.utils.XmlUtils;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Implementación de la instrumentación por topic. Se encarga de recibir
 * mensajes e invocar el método correspondiente
 */
public class InstrumentacionTopicImpl implements MessageListener,
        BeanFactoryAware {

    /**
     * Log.
     */
    private static Log                  log = LogFactory.getLog(InstrumentacionTopicImpl.class);

    /** Elementos de XMLEncoder admitidos en los datos: valores simples, sin objetos ni llamadas a métodos. */
    private static final Set<String>    ELEMENTOS_DATOS = new HashSet<String>(Arrays.asList("java", "string",
            "null", "boolean", "byte", "char", "short", "int", "long", "float", "double"));

    /** Nombre de la aplicación. */
    private String                      nomAplicacion;

    /** Factoría de conexiones JMS. */
    private QueueConnectionFactory      qcf;

    /**
     * BeanFactory.
     */
    private BeanFactory                 beanFactory;

    @Override
    public void onMessage(final Message message) {
        try {
            // The cast assumes a TextMessage; any other message type throws ClassCastException,
            // which the catch below logs.
            String strMensaje = TextMessage.class.cast(message).getText();
            Mensaje mensajeXml = parseXML(strMensaje);
            // nomAplicacion must be non-null here. A missing aplicacion attribute arrives as an
            // empty string and matches no non-empty name. Returning sends no reply.
            if (!nomAplicacion.equals(mensajeXml.getAplicacion())) {
                return;
            }
            String datosServcio = ejecutar(mensajeXml.getServicio(), mensajeXml
                    .getMetodo(), mensajeXml.getDatosServcio());
            // Only the payload is replaced; aplicacion, servicio, metodo and version are echoed
            // back unchanged.
            mensajeXml.setDatosServcio(datosServcio);
            String respuesta = crearXML(mensajeXml);
            responder(message, respuesta);
        } catch (Exception e) {
            // Every failure, wrapped or not, ends here and is only logged, so nothing is rethrown
            // to the JMS provider.
            log.warn("Error al procesar el mensaje de instrumentaci\u00f3n", e);
        }
    }

    /**
     * Envía la respuesta del servicio a la cola de respuesta del mensaje.
     * 
     * @param message
     *            Mensaje entrada
     * @param respuesta
     *            respuesta servicio
     * @throws JMSException
     *             excepcion
     */
    private void responder(final Message message, final String respuesta)
            throws JMSException {
        // A new connection is opened for each reply. Only the connection is closed in finally, and
        // closing a JMS connection also closes its sessions and senders.
        QueueConnection queueConnection = null;
        QueueSession queueSession = null;
        QueueSender queueSender = null;
        try {
            queueConnection = qcf.createQueueConnection();
            queueSession = queueConnection.createQueueSession(false,
                    Session.AUTO_ACKNOWLEDGE);
            // The requester must set a Queue as JMSReplyTo; any other Destination type fails this
            // cast with ClassCastException rather than JMSException.
            queueSender = queueSession.createSender((Queue) message
                    .getJMSReplyTo());
            queueConnection.start();
            TextMessage mensaje = queueSession.createTextMessage();
            mensaje.setText(respuesta);
            queueSender.send(mensaje);
        } catch (JMSException e) {
            // Wrapped as an unchecked exception so onMessage can log it with the other failures.
            throw new FrwkInternalRuntimeException(e);
        } finally {
            if (queueConnection != null) {
                try {
                    queueConnection.close();
                } catch (JMSException e) {
                    log.error("Error al cerrar la conexi\ufffdn", e);
                }
            }
        }

    }

    /**
     * Invoca al metodo correspondiente y devuelve la respuesta.
     * 
     * @param servicio
     *            nombre servicio
     * @param metodo
     *            metodo
     * @param datos
     *            parametros
     * @return respuesta del método
     */
    public String ejecutar(final String servicio, final String metodo,
            final String datos) {
        // Exactly one argument travels in the payload. For example, a payload encoding the string
        // x decodes to a String, so the target method must take one String parameter.
        Object objetoDatos = deserializar(datos);
        Object result = invocarServicio(servicio, metodo, objetoDatos);
        return serializar(result);
    }

    /**
     * Invoca por reflexión el método indicado del bean del servicio.
     * 
     * @param servicio
     *            nombre servicio
     * @param metodo
     *            metodo
     * @param args
     *            parametros
     * @return respuesta del método
     */
    private Object invocarServicio(final String servicio, final String metodo,
            final Object args) {
        try {
            Object bean = beanFactory.getBean(servicio);
            // getMethod matches the argument's exact runtime class among public methods only. An
            // Integer payload does not find a method declared with int or Object, and a null
            // argument fails with NullPointerException here.
            Method metodoInvocado = bean.getClass().getMethod(metodo,
                    args.getClass());
            // Exceptions thrown by the target method arrive as InvocationTargetException and are
            // wrapped like lookup errors.
            return metodoInvocado.invoke(bean, args);
        } catch (Exception e) {
            throw new FrwkInternalRuntimeException(e);
        }
    }

    /**
     * Serializa el objeto en formato XML.
     * 
     * @param objeto
     *            el objeto a serializar.
     * @return la cadena en formato XML
     */
    private String serializar(final Object objeto) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLEncoder encoder = new XMLEncoder(out);
        encoder.writeObject(objeto);
        // close writes the closing tags and flushes, so the buffer is complete only after this
        // call; XMLEncoder writes UTF-8, matching the decoding below.
        encoder.close();
        return out.toString(StandardCharsets.UTF_8);
    }

    /**
     * Deserializa el texto para obtener un objeto.
     * 
     * @param xml
     *            la cadena a deserializar.
     * @return el objeto construido
     */
    private Object deserializar(final String xml) {
        try {
            // The charset name is checked at run time, so the checked UnsupportedEncodingException
            // has to be caught.
            byte[] bytesXml = xml.getBytes("UTF8");
            // The check runs on the same byte array that is decoded next, so both see identical
            // input; the allowed elements are the simple values in ELEMENTOS_DATOS.
            XmlUtils.validarXMLEncoder(bytesXml, ELEMENTOS_DATOS, Collections.singleton(XMLDecoder.class.getName()),
                    Collections.<String>emptySet());
            InputStream is = new ByteArrayInputStream(bytesXml);
            XMLDecoder decoder = new XMLDecoder(is);
            // Only the first encoded object is read. A payload with none makes XMLDecoder throw
            // ArrayIndexOutOfBoundsException, which onMessage logs.
            Object o = decoder.readObject();
            decoder.close();
            return o;
        } catch (UnsupportedEncodingException e) {
            throw new FrwkInternalRuntimeException(e);
        }
    }

    /**
     * Procesa el mensaje de entrada.
     * 
     * @param xml
     *            xml de entrada
     * @return mensaje
     */
    private Mensaje parseXML(final String xml) {
        try {
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory
                    .newInstance();
            builderFactory.setNamespaceAware(false);
            // Evita la resolución de entidades externas
            builderFactory.setFeature(
                    "http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder builder = builderFactory.newDocumentBuilder();
            StringReader sr = new StringReader(xml);
            InputSource fuente = new InputSource(sr);
            Document doc = builder.parse(fuente);
            Mensaje mensaje = new Mensaje();
            // getAttribute returns an empty string, not null, for an absent attribute, so every
            // Mensaje field is non-null.
            mensaje.setAplicacion(doc.getDocumentElement().getAttribute(
                    "aplicacion"));
            mensaje.setServicio(doc.getDocumentElement().getAttribute(
                    "servicio"));
            mensaje.setMetodo(doc.getDocumentElement().getAttribute("metodo"));
            mensaje.setVersion(doc.getDocumentElement().getAttribute("version"));
            // The payload must be the root's first child and is read as text: the XMLEncoder
            // document travels escaped, as crearXML produces it. A root with no children makes
            // getFirstChild return null and fails here.
            mensaje.setDatosServcio(doc.getDocumentElement().getFirstChild()
                    .getTextContent());
            return mensaje;
        } catch (Exception e) {
            throw new FrwkInternalRuntimeException(e);
        }
    }

    /**
     * Crea el xml de respuesta.
     * 
     * @param mensaje
     *            mensaje a crear XML
     * @return respuesta
     */
    private String crearXML(final Mensaje mensaje) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory
                    .newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.newDocument();
            Element elemento = doc.createElement("message");
            elemento.setAttribute("aplicacion", mensaje.getAplicacion());
            elemento.setAttribute("servicio", mensaje.getServicio());
            elemento.setAttribute("metodo", mensaje.getMetodo());
            elemento.setAttribute("version", mensaje.getVersion());
            // A text node escapes the encoded result, so parseXML on the receiving side reads it
            // back whole with getFirstChild.
            Node n = doc.createTextNode(mensaje.getDatosServcio());
            elemento.appendChild(n);
            doc.appendChild(elemento);
            DOMSource domSource = new DOMSource(doc);
            Writer out = new StringWriter();
            StreamResult streamResult = new StreamResult(out);
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer serializer = tf.newTransformer();
            serializer.setOutputProperty(OutputKeys.INDENT, "yes");
            serializer.transform(domSource, streamResult);
            out.close();
            return out.toString();
        } catch (Exception e) {
            throw new FrwkInternalRuntimeException(e);
        }
    }

    /**
     * Spring calls this as a BeanFactoryAware bean; the servicio attribute is looked up here by
     * bean name.
     */
    @Override
    public void setBeanFactory(final BeanFactory fabrica) {
        beanFactory = fabrica;
    }

    /**
     * Compared with the aplicacion attribute of every incoming message.
     */
    public void setNomAplicacion(final String nombreAplicacion) {
        nomAplicacion = nombreAplicacion;
    }

    /**
     * Used by responder to open one connection for each reply.
     */
    public void setQcf(final QueueConnectionFactory queueConnectionFactory) {
        qcf = queueConnectionFactory;
    }

}
