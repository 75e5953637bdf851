package net.quarora.crm.corelib.util;

import java.io.Serializable;

/**
 * Carries any object, e.g. a map of selections, as one Serializable Intent extra. The object and
 * what it holds must themselves be serializable.
 */
public class SerializableParams<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Object params;

    public SerializableParams(Object params) {
        this.params = params;
    }

    /**
     * The object as the type the reader names.
     */
    @SuppressWarnings("unchecked")
    public T get() {
        return (T) params;
    }
}
