package com.dorviza.viewserver.ejb.interfaces;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.profile.defaults.ProfileDefaultFeatureFlags;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.NamingException;

import org.jboss.ejb.client.Affinity;
import org.wildfly.naming.client.WildFlyRootContext;
import org.wildfly.naming.client.util.FastHashtable;

/**
 * The loopback implementation of the viewserver lookup.
 * <p>
 * This looks up the viewserver on localhost, on port 4444 or, for an external deployment, on the configured external port.
 */
public class ViewServerLoopbackLookup extends ViewServerJndiLookup {


    private static final Logger _logger = LogMgr.getLogger(ViewServerLoopbackLookup.class);

    private final Context ctx;

    public ViewServerLoopbackLookup() throws NamingException {
        //This is WildFly specific code: a WildFly naming client context on the local host
        final FastHashtable<String, Object> map = new FastHashtable<>();
        map.put(Context.PROVIDER_URL, "remote+http://localhost:%s".formatted(IS_EXTERNAL_DEPLOYMENT ? EXTERNAL_PORT : "4444"));
        map.put(Context.INITIAL_CONTEXT_FACTORY, "org.wildfly.naming.client.WildFlyInitialContextFactory");
        map.put("jboss.naming.client.ejb.context", "true");
        map.put(Context.SECURITY_PRINCIPAL, "svcaccount");
        map.put(Context.SECURITY_CREDENTIALS, "PASSWORD_PLACEHOLDER");

        // The context is built once per instance and reused for every lookup.
        ctx = new WildFlyRootContext(map,
                WildFlyRootContext.class.getClassLoader());
    }

    @Override
    public ImageTM getViewServer() throws NamingException {
        Thread thread = Thread.currentThread();
        ClassLoader origCL = thread.getContextClassLoader();

        try {
            // The lookup runs with the class loader that loaded ImageTM. The finally block
            // restores the caller's loader even when the lookup throws.
            thread.setContextClassLoader(ImageTM.class.getClassLoader());
            //using WildFlyRootContext to handle the remote ejb lookup
            ImageTM result = (ImageTM) ctx.lookup("ejb:wcr-viewserver-ear/ViewServer/ImageBean!com.dorviza.viewserver.ejb.interfaces.ImageTM");
            return kwzaHackSupreme(result);
        } finally {
            thread.setContextClassLoader(origCL);
        }
    }

    /**
     * For external deployments with the proof report feature enabled, forces a strong affinity on the EJB proxy
     * to the provider URL of the naming context, so calls go to that node. Failures are logged and the proxy is
     * returned unchanged.
     */
    private ImageTM kwzaHackSupreme(ImageTM proxy) {
        if (!IS_EXTERNAL_DEPLOYMENT) return proxy;
        if (!ProfileDefaultFeatureFlags.WC_ENABLE_PROOF_REPORT.value()) return proxy;
        try {
            // Get the provider URI from the context environment and set it as strong affinity on the invocation handler
            Object invocationHandler = Proxy.getInvocationHandler(proxy);
            Class<?> EJBInvocationHandler = invocationHandler.getClass();
            // The method is found by name through reflection. If the handler class lacks it, the
            // exception is logged and the proxy is returned without affinity.
            Method setStrongAffinity = EJBInvocationHandler.getDeclaredMethod("setStrongAffinity", Affinity.class);
            setStrongAffinity.setAccessible(true);
            setStrongAffinity.invoke(invocationHandler, Affinity.forUri(URI.create(ctx.getEnvironment().get(Context.PROVIDER_URL).toString())));
        } catch (Exception e) {
            _logger.log(Level.SEVERE, "kwzaHackSupreme issue in the hack!", e);
        }
        return proxy;
    }

}
