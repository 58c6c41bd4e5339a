/*
 * Chooses a CadX implementation from the key given by the authorisation supplier, then asks that
 * implementation's Guice injector for a CadxFactory and returns what it creates. Each constant
 * memoizes its injector, so its module class is loaded and instantiated on the first load call for
 * that constant, and the same injector is reused afterwards.
 */
package com.dorviza.webcenter.cadxserver;

import com.dorviza.webcenter.external.classloader.DirectoryClassLoaderProvider;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;

import java.io.File;

public enum CadXImplementation {

    NATIVE("com.dorviza.webcenter.cadx.guice.NativeCadXGuiceModule"),
    CLOUD("com.dorviza.webcenter.cadx.guice.CloudCadXGuiceModule");

    /**
     * Resolves to "cadx" under the jboss.home property, or under ".." relative to the working
     * directory when the property is unset.
     */
    private static final File CADX_DIR = new File(new File(System.getProperty("jboss.home", "..")).getAbsoluteFile(), "cadx");

    /**
     * Enum constants are built before this static field, but the loader is only read inside the
     * memoized supplier, so it is already set by then.
     */
    private static ClassLoader CADX_LOADER = DirectoryClassLoaderProvider.buildClassLoader(CADX_DIR);

    private final Supplier<Injector> dependencyInjector;

    CadXImplementation(final String moduleClassFQN) {
        dependencyInjector = Suppliers.memoize(new Supplier<Injector>() {

            @Override
            public Injector get() {
                try {
                    final Class<? extends Module> module = Class.forName(moduleClassFQN, true, CADX_LOADER)
                            .asSubclass(Module.class);
                    return Guice.createInjector(module.newInstance());
                } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
                    throw new IllegalStateException(String.format("The expected module class %s for implementation %s cannot be found on the classpath",
                            moduleClassFQN, this), e);
                }
            }
        });
    }

    public static CadXInterface load(final CadXAuthorisationSupplier authSupplier) {
        CadXImplementation impl = NATIVE;
        try {
            // Unknown names are caught; a null key keeps the NATIVE default.
            final String key = authSupplier.getCadxImplementationKey();
            if (key != null) {
                // valueOf is case-sensitive: "CLOUD" selects CLOUD, while "cloud" throws and keeps
                // NATIVE.
                impl = valueOf(key);
            }
        } catch (IllegalArgumentException e) {
            // fall-back to default
        }

        // The first call per constant creates the injector here and may throw
        // IllegalStateException.
        CadxFactory factory = impl.dependencyInjector.get().getInstance(CadxFactory.class);
        return factory.create(authSupplier);

    }
}
