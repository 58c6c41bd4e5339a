package com.dorviza.wcr.ssoapi;

import com.dorviza.webcenter.log.LogMgr;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class SSOAPI {
    private static final Logger log = LogMgr.getLogger(SSOAPI.class);

    /**
     * Retrieve all SSO providers that can be found using {@link ServiceLoader}. Providers that fail to load are
     * logged and skipped.
     *
     * @param cl the classloader that should be used to resolve SSO providers.
     * @return A list of {@link SSOProvider} which were found using {@link ServiceLoader}. If there are no providers
     * found this list will be empty
     */
    public static List<SSOProvider> getProviders(final ClassLoader cl) {
        final List<SSOProvider> helper=new ArrayList<>();
        final Iterator<SSOProvider> iter=ServiceLoader.load(SSOProvider.class,cl).iterator();

        while (true) {
            // hasNext(), next() and name() all sit inside the try. ServiceLoader reports a broken provider
            // as ServiceConfigurationError, which is an Error, so Throwable is caught rather than
            // Exception. A provider whose name() throws is skipped the same way.
            try {
                if (!iter.hasNext()) {
                    break;
                }
                final SSOProvider provider=iter.next();
                log.info("found: "+provider.getClass()+"; providing: "+provider.name());
                helper.add(provider);
            } catch (Throwable e) {
                // log the failing provider and continue with the next one
                log.log(Level.SEVERE,"issue when loading SSO provider",e);
            }
        }

        return helper;
    }


    /**
     * Calls {@link SSOAPI#getProviders(ClassLoader)} with the classloader of the SSOAPI class
     *
     * @return A list of {@link SSOProvider} which were found using {@link ServiceLoader}. If there are no providers
     * found this list will be empty
     */
    public static List<SSOProvider> getProviders() {
        // Each call builds a new ServiceLoader, so providers are instantiated again on every call.
        return getProviders(SSOAPI.class.getClassLoader());
    }
}
