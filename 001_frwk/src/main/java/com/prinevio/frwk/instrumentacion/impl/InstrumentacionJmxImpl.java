package com.prinevio.frwk.instrumentacion.impl;

import com.prinevio.frwk.entorno.Entorno;
import com.prinevio.frwk.errores.FrwkInternalRuntimeException;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;
import javax.management.modelmbean.InvalidTargetObjectTypeException;
import javax.management.modelmbean.ModelMBean;
import javax.management.modelmbean.ModelMBeanInfo;
import javax.management.modelmbean.ModelMBeanInfoSupport;
import javax.management.modelmbean.ModelMBeanOperationInfo;
import javax.management.modelmbean.RequiredModelMBean;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

/**
 * Implementación de la instrumentación JMX. Se encarga de registrar los bean
 * configurados en el servidor de aplicaciones
 */
public final class InstrumentacionJmxImpl implements DisposableBean,
        InitializingBean {

    /**
     * Log.
     */
    private static Log log = LogFactory.getLog(InstrumentacionJmxImpl.class);

    /**
     * MBeanServer a utilizar para publicar los MBeans.
     */
    private MBeanServer server;

    /**
     * Lista de objetos a publicar por JMX.
     */
    private List<Object> objetos;

    /** Nombre de la aplicación. */
    private String nomAplicacion;

    /** Informacion del entorno. */
    private Entorno entorno;

    /**
     * Estrategia de nomenclatura para los bean de instrumentación.
     */
    private FrwkObjectNamingStrategy namingStrategy;

    /**
     * obtiene la representación a registrar como MBean.
     * 
     * @param nombreAplicacion Nombre de la aplicación
     * @param objeto Objeto implementación que se desea instrumentar
     */
    public void createMBeansByInstrospection(String nombreAplicacion, final Object objeto) {
        // Every public method becomes a JMX operation named after the method, including those
        // inherited from Object. Overloads share a name. Any failure here aborts startup with the
        // cause wrapped.
        try {
            // obtiene los métodos a instrumentar
            final Method[] metodos = objeto.getClass().getMethods();
            final ArrayList<ModelMBeanOperationInfo> lista = new ArrayList<ModelMBeanOperationInfo>();
            for (Method metodo : metodos) {
                lista.add(new ModelMBeanOperationInfo(metodo.getName(), metodo));
            }
            // asocia las operaciones añadidas con el MBeaninfo
            ModelMBeanInfo modelMBeanInfo = new ModelMBeanInfoSupport(objeto.getClass().getName(),
                    "Servicio de Framework", null, null, lista
                            .toArray(new ModelMBeanOperationInfo[lista.size()]), null);
            // creación del RequiredModelMBean
            ModelMBean miModelBean = new RequiredModelMBean(modelMBeanInfo);
            // "objectReference" is the resource type every RequiredModelMBean must support.
            // Operations are invoked directly on this same object.
            miModelBean.setManagedResource(objeto, "objectReference");
            // registra el MBean en el servidor de aplicaciones
            ObjectName objectName = createName(objeto.getClass().getName());
            if (log.isDebugEnabled()) {
                log.debug("Creando MBean " + objectName);
            }
            // Two listed objects whose simple class names match once "Impl" is removed map to the
            // same ObjectName, so the second registration throws InstanceAlreadyExistsException.
            server.registerMBean(miModelBean, objectName);
        } catch (final MBeanException e) {
            throw new FrwkInternalRuntimeException("Error en el inicio de la instrumentacion", e);
        } catch (final InstanceNotFoundException e) {
            throw new FrwkInternalRuntimeException("Error en el inicio de la instrumentacion", e);
        } catch (final InvalidTargetObjectTypeException e) {
            throw new FrwkInternalRuntimeException("Error en el inicio de la instrumentacion", e);
        } catch (final InstanceAlreadyExistsException e) {
            throw new FrwkInternalRuntimeException("Error en el inicio de la instrumentacion", e);
        } catch (final NotCompliantMBeanException e) {
            throw new FrwkInternalRuntimeException("Error en el inicio de la instrumentacion", e);
        }
    }

    /**
     * Borra los MBeans de un objeto que se destruye.
     * 
     * @param nombreAplicacion Nombre de la aplicación.
     * @param objeto Objeto implementación que se desea instrumentar
     */
    public void deleteMBeans(String nombreAplicacion, final Object objeto) {
        try {
            // The name is rebuilt from the class, so it matches the registered one only while
            // namingStrategy and entorno are unchanged.
            final ObjectName objectName = createName(objeto.getClass().getName());
            if (log.isDebugEnabled()) {
                log.debug("Borrando MBean " + objectName);
            }
            server.unregisterMBean(objectName);
        } catch (final MBeanRegistrationException e) {
            throw new FrwkInternalRuntimeException("Error en la destrucci\ufffdn ", e);
        } catch (final InstanceNotFoundException e) {
            throw new FrwkInternalRuntimeException("Error en la destrucci\ufffdn ", e);
        }

    }

    /**
     * Crea el nombre del objeto JMX en función del nombre de la clase.
     * 
     * @param nombreClase nombre de la clase.
     * @return objeto nombre del bean.
     */
    private ObjectName createName(final String nombreClase) {
        try {
            // Removemos la parte con el nombre del paquete.
            final String key = nombreClase.substring(nombreClase.lastIndexOf('.') + 1).replace("Impl",
                    "");
            // Creamos el objeto nombre de beans.
            return namingStrategy.getObjectName(null, key);
        } catch (final MalformedObjectNameException e) {
            throw new FrwkInternalRuntimeException("Error al crear el nombre del bean", e);
        }

    }

    /**
     * Obtiene el servidor donde registrar objetos MBeans.
     */
    private void createServer() {
        @SuppressWarnings("rawtypes")
        ArrayList servidores = MBeanServerFactory.findMBeanServer(null);
        if (servidores != null && servidores.size() > 0) {
            server = (MBeanServer) servidores.get(0);
        } else {
            throw new FrwkInternalRuntimeException("No se encontro el MBeanServer");
        }
    }

    /**
     * Establece la lista de objetos a registrar en JMX.
     * 
     * @param listaObjetos la lista de objetos a registrar.
     */
    public void setObjetos(final List<Object> listaObjetos) {
        objetos = listaObjetos;
    }

    /**
     * Spring has set entorno and nomAplicacion before this call, which the strategy needs. The
     * server must be found before any registration. If one object fails, the earlier ones stay
     * registered. objetos must not be null.
     */
    @Override
    public void afterPropertiesSet() throws Exception {
        // Esta estrategia es directamente dependiente de esta clase.
        namingStrategy = new FrwkObjectNamingStrategy();
        namingStrategy.setEntorno(entorno);
        namingStrategy.setNomAplicacion(this.nomAplicacion);
        createServer();
        for (Object o : objetos) {
            createMBeansByInstrospection(nomAplicacion, o);
        }

    }

    @Override
    public void destroy() throws Exception {
        // The first MBean that is not found throws, and the objects after it stay registered.
        for (Object o : objetos) {
            deleteMBeans(nomAplicacion, o);
        }
    }

    /**
     * @param nombreAplicacion the nomAplicacion to set
     */
    public void setNomAplicacion(String nombreAplicacion) {
        this.nomAplicacion = nombreAplicacion;
    }

    /**
     * @param nuevoEntorno the entorno to set
     */
    public void setEntorno(Entorno nuevoEntorno) {
        this.entorno = nuevoEntorno;
    }

}
