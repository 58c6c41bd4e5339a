package com.barco.bg.core.server.bgtypes;

import java.util.Hashtable;

/**
 * Registry of the types a human-readable BG stream may hold: the name written in the stream is
 * mapped to the package of its class, and classes load through the class loader set here.
 */
public final class BG_TBGTypes {
    private static final Hashtable<String, String> sTypes = new Hashtable<String, String>();
    private static ClassLoader sLoader = BG_TBGTypes.class.getClassLoader();

    private BG_TBGTypes() {
    }

    public static void RegisterBGType(String name, String pkg) {
        sTypes.put(name, pkg);
    }

    public static void SetClassLoader(ClassLoader loader) {
        sLoader = loader;
    }

    /**
     * The name under which the stream writes the class: its simple name when registered, its
     * full name otherwise.
     */
    static String NameOf(Class<?> cl) {
        String simple = cl.getSimpleName();
        Package p = cl.getPackage();
        if (p != null && p.getName().equals(sTypes.get(simple))) {
            return simple;
        }
        return cl.getName();
    }

    static Class<?> ClassOf(String name) throws ClassNotFoundException {
        String pkg = sTypes.get(name);
        String full = pkg != null ? pkg + "." + name : name;
        return Class.forName(full, false, sLoader);
    }
}
