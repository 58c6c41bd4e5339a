/*
 * Looks up the view server ImageTM bean through an InitialContext built from the jndi.properties
 * classpath resource. The constructor loads the properties and rejects an empty set or a missing
 * provider URL. For external deployments, it then swaps the port in the URL before creating the
 * context. getViewServer performs a fresh lookup on that one shared context on every call.
 */
package com.dorviza.viewserver.ejb.interfaces;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.shared.ejb.JndiObjectFinder;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * The remote implementation of the {@link ViewServerJndiLookup}. The view server is looked up through the naming
 * context configured in jndi.properties.
 */
public class ViewServerRemoteLookup extends ViewServerJndiLookup {

    private final Context ctx;

    public ViewServerRemoteLookup() throws IOException, NamingException {
        Properties jndiProperties = new Properties();
        // The resource is read through the class loader of JndiObjectFinder, not this class, and
        // try-with-resources closes the stream once it has been loaded.
        try (InputStream jndiStream = JndiObjectFinder.class.getClassLoader().getResourceAsStream("jndi.properties")) {
            jndiProperties.load(jndiStream);
        }

        // Checked before the provider URL, so an empty file gets its own error message.
        if (jndiProperties.isEmpty()) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "JNDI properties should not be empty");
        }

        String providerURL = jndiProperties.getProperty("java.naming.provider.url");
        if (!StringUtils.checkForValue(providerURL)) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "The jndi properties do not have a key for the provider URL, "
                    + "are you certain the jndi properties file is correct?");
        }

        if (IS_EXTERNAL_DEPLOYMENT) {
            jndiProperties.put("java.naming.provider.url", providerURL.replace("4444", EXTERNAL_PORT));
        }

        ctx = new InitialContext(jndiProperties);
    }

    @Override
    public ImageTM getViewServer() throws NamingException {
        return (ImageTM) ctx.lookup("ejb:wcr-viewserver-ear/ViewServer/ImageBean!com.dorviza.viewserver.ejb.interfaces.ImageTM");
    }
}
