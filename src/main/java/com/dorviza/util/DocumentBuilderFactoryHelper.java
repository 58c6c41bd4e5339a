package com.dorviza.util;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Hands out DOM parser factories. Looking up the JAXP implementation is costly, so getFactory keeps
 * one factory per thread; a factory is not safe to share between threads.
 */
public final class DocumentBuilderFactoryHelper {

    private static final ThreadLocal<DocumentBuilderFactory> FACTORY = ThreadLocal.withInitial(DocumentBuilderFactory::newInstance);

    private DocumentBuilderFactoryHelper() {
    }

    /**
     * The calling thread's factory. Callers must not change its settings.
     */
    public static DocumentBuilderFactory getFactory() {
        return FACTORY.get();
    }

    /**
     * A new factory of the caller's own.
     */
    public static DocumentBuilderFactory getFactoryNoCache() {
        return DocumentBuilderFactory.newInstance();
    }
}
