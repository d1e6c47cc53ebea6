/*
 * Holds a CICS ZC message as one header, an ordered set of repeated record groups and an optional
 * footer, each a Streamable kept by the concrete subclass and reached by reflection. The
 * subclass's setup() registers the classes, and build() then binds each one to the subclass's
 * public getter and setter whose names match the class's simple name, ignoring case. Marshaller
 * reads a message through getCabecera, getRepetitiva and getPie. It fills a reply through the
 * crea* methods, which create a record and store it through the bound setter or list getter. Group
 * indexes follow the order of the addRepetitiva calls.
 */
package com.prinevio.frwk.cics;

import com.prinevio.frwk.errores.FrwkInternalRuntimeException;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.resource.cci.Streamable;

/**
 * Esta clase representa un working.
 * 
 */
public abstract class WorkingZC {
    /**
     * Required: build() calls getSimpleName on it unconditionally, so setup must register a
     * header.
     */
    private Class<?> cabeceraClass;
    /**
     * Parallel lists: entry i of repetitivaTams is the byte size of a freshly built instance of
     * the class at entry i of repetitivaClasses.
     */
    private List<Class<?>> repetitivaClasses = new ArrayList<Class<?>>();
    private List<Integer> repetitivaTams = new ArrayList<Integer>();
    private Class<?> pieClass;

    /**
     * Keyed by the registered class; a group maps to the accessors of its list, while the header
     * and footer map to the accessors of their single record.
     */
    private Map<Class<?>, Method> getters = new HashMap<Class<?>, Method>();
    private Map<Class<?>, Method> setters = new HashMap<Class<?>, Method>();

    /**
     * Devuelve el número de occurs de una repetitiva así como de las entidades asociadas
     * 
     * @param repetitivaClass la clase de la repeptitiva
     * @return el número de ocurrencias que tendrá
     */
    public abstract int getOccurs(Class<?> repetitivaClass);

    /**
     * Registra las clases de cabecera, pie y repetitivas del working.
     */
    public abstract void setup();

    /**
     * setup() and build() run here, before any subclass field initializer or constructor body, so
     * setup may only register classes, and all registration must be done before build binds
     * accessors.
     */
    public WorkingZC() {
        setup();
        build();
    }

    // Vincula cada clase registrada con sus getters y setters por nombre
    private void build() {
        // getMethods also returns inherited public methods. A group class named Movimiento binds
        // to getMovimientos and setMovimientos. The else-if chain lets a method bind to one role
        // at most, checking header first, then footer, then groups.
        Method[] metodos = getClass().getMethods();
        for (Method metodo : metodos) {
            if (metodo.getName().equalsIgnoreCase("get" + cabeceraClass.getSimpleName())) {
                getters.put(cabeceraClass, metodo);
            } else if (metodo.getName().equalsIgnoreCase("set" + cabeceraClass.getSimpleName())) {
                setters.put(cabeceraClass, metodo);
            } else if ((pieClass != null) && metodo.getName().equalsIgnoreCase("get" + pieClass.getSimpleName())) {
                getters.put(pieClass, metodo);
            } else if ((pieClass != null) && metodo.getName().equalsIgnoreCase("set" + pieClass.getSimpleName())) {
                setters.put(pieClass, metodo);
            } else {
                for (Class<?> repetitiva : repetitivaClasses) {
                    if (metodo.getName().equalsIgnoreCase("get" + repetitiva.getSimpleName() + "s")) {
                        getters.put(repetitiva, metodo);
                    } else if (metodo.getName().equalsIgnoreCase("set" + repetitiva.getSimpleName() + "s")) {
                        setters.put(repetitiva, metodo);
                    }
                }
            }
        }
    }

    public void setCabecera(Class<?> cabecera) {
        this.cabeceraClass = cabecera;
    }

    public void addRepetitiva(Class<?> repetitiva) {
        this.repetitivaClasses.add(repetitiva);
        // The size is measured once, here, by writing an instance built with the no-argument
        // constructor; Marshaller compares it with the room left in a 1500-byte message.
        this.repetitivaTams.add(getTam(repetitiva));

    }

    private int getTam(Class<?> repetitivaClazz) {
        try {
            ByteArrayOutputStream ostream = new ByteArrayOutputStream();
            Streamable repetitiva = (Streamable) repetitivaClazz.newInstance();
            repetitiva.write(ostream);
            return ostream.size();
        } catch (Exception e) {
            throw new FrwkInternalRuntimeException(e);
        }
    }

    public void setPie(Class<?> pie) {
        this.pieClass = pie;
    }

    private Streamable getStreamable(Class<?> clazz) {
        try {
            Method method = getters.get(clazz);
            // When a class has no bound getter, method is null, and the resulting exception is
            // wrapped like any other reflection failure.
            return (Streamable) method.invoke(this, new Object[0]);
        } catch (Exception e) {
            throw new FrwkInternalRuntimeException(e);
        }
    }

    private void setStreamable(Streamable streamable) {
        try {
            // The setter is looked up by the record's exact runtime class, so an instance of a
            // subclass of the registered class finds no setter.
            Method method = setters.get(streamable.getClass());
            method.invoke(this, streamable);
        } catch (Exception e) {
            throw new FrwkInternalRuntimeException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private List<Streamable> getStreamables(Class<?> clazz) {
        try {
            Method method = getters.get(clazz);
            // addRepetitiva appends to whatever list comes back, so the subclass getter must
            // return the live, mutable, non-null list it holds.
            return (List<Streamable>) method.invoke(this, new Object[0]);
        } catch (Exception e) {
            throw new FrwkInternalRuntimeException(e);
        }
    }

    public Streamable getCabecera() {
        if (cabeceraClass != null) {
            return getStreamable(cabeceraClass);
        }
        return null;
    }

    /**
     * Package-private overload of the public setCabecera that registers a class; replies are
     * filled through creaCabecera, which calls this one.
     */
    void setCabecera(Streamable cabecera) {
        setStreamable(cabecera);
    }

    public Streamable getPie() {
        if (pieClass != null) {
            return getStreamable(pieClass);
        }
        return null;
    }

    void setPie(Streamable pie) {
        setStreamable(pie);
    }

    void addRepetitiva(Streamable repetitiva) {
        List<Streamable> streamables = getStreamables(repetitiva.getClass());
        streamables.add(repetitiva);
    }

    /**
     * numRepetitiva is the index in registration order; a value out of range throws
     * IndexOutOfBoundsException from the list.
     */
    public List<Streamable> getRepetitiva(int numRepetitiva) {
        return getStreamables(repetitivaClasses.get(numRepetitiva));
    }

    /**
     * Creates an empty header with its no-argument constructor, stores it in the subclass through
     * the bound setter and returns it for the caller to read bytes into; each call replaces the
     * previous header.
     */
    public Streamable creaCabecera() {
        Streamable cabecera;
        try {
            cabecera = (Streamable) cabeceraClass.newInstance();
        } catch (Exception e) {
            throw new FrwkInternalRuntimeException(e);
        }
        setCabecera(cabecera);
        return cabecera;
    }

    public Streamable creaPie() {
        // Returns null without touching the subclass when no footer is registered; unMarshall
        // relies on this to treat the last message as ordinary data.
        if (pieClass == null) {
            return null;
        }
        Streamable pie;
        try {
            pie = (Streamable) pieClass.newInstance();
        } catch (Exception e) {
            throw new FrwkInternalRuntimeException(e);
        }
        setPie(pie);
        return pie;
    }

    /**
     * Each call appends one more record to the group's list, so calling it occurs times adds
     * occurs entries after any already present.
     */
    public Streamable creaRepetitiva(int numRepetitiva) {
        Streamable repetitiva;
        try {
            repetitiva = (Streamable) repetitivaClasses.get(numRepetitiva).newInstance();
        } catch (Exception e) {
            throw new FrwkInternalRuntimeException(e);
        }
        addRepetitiva(repetitiva);
        return repetitiva;
    }

    public Class<?> getRepetitivaClass(int numRepetitiva) {
        return repetitivaClasses.get(numRepetitiva);
    }

    public int getNumRepetitivas() {
        return repetitivaClasses.size();
    }

    public int getTamRepetitiva(int numRepetitiva) {
        return repetitivaTams.get(numRepetitiva);
    }

}
