/*
 * Holds one lazily created JNDI context, built from the viewserver.jndi.properties resource, and
 * uses it to look up the ImageTM view server bean and to read the port from the provider URL.
 * getInstance uses double-checked locking on a volatile field. If construction fails, the error is
 * logged, null is returned and the next call tries again.
 */
package com.dorviza.viewserver.ejb.interfaces;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.ejb.JndiObjectFinder;

import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class ViewServerJndiLookup {
	
    private static final Logger _logger = LogMgr.getLogger(ViewServerJndiLookup.class);
	
    private static final String VIEWSERVER_JNDI_PROPERTIES = "viewserver.jndi.properties";
    private static final Object INITIALCONTEXTGUARD = new Object();
    private static volatile ViewServerJndiLookup instance;
    private Context ctx;
    
    
    public static ViewServerJndiLookup getInstance()
    {
		if (instance==null) {
			synchronized (INITIALCONTEXTGUARD) {
				try {
					if (instance==null) {
						instance = new ViewServerJndiLookup();
					}
				} catch (Exception e) {
					_logger.log(Level.SEVERE, "ViewServerJndiLookup:getInstance", e);
				}
			}
		}
		return instance;
    }
    
    private ViewServerJndiLookup() throws Exception {
    	Properties jndiProperties = new Properties();
        // The resource is read through JndiObjectFinder's class loader; when it is absent,
        // Properties.load receives null and throws, and getInstance logs that failure.
        try (InputStream in = JndiObjectFinder.class.getClassLoader().getResourceAsStream(VIEWSERVER_JNDI_PROPERTIES)) {
            jndiProperties.load(in);
        }
        this.ctx = new InitialContext(jndiProperties);
    }
    
	public ImageTM getViewServerBean() throws NamingException {
		return (ImageTM) ctx.lookup("ViewServer/ImageBean!com.dorviza.viewserver.ejb.interfaces.ImageTM");
	}
	
	public String getViewServerPort() throws NamingException{
		String providerURL = ctx.getEnvironment().get("java.naming.provider.url").toString();
		// Returns the text after the last colon of the provider URL, so a URL that ends in a port
		// yields that port.
		String[] splittedURL = providerURL.split(":");
		return splittedURL[splittedURL.length-1];
	}

}
