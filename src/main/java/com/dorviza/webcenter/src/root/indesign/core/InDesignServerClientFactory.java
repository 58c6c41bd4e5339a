package com.dorviza.webcenter.src.root.indesign.core;

import com.adobe.ns.indesign.soap.RunScriptParameters;
import com.adobe.ns.indesign.soap.RunScriptResponse;
import com.adobe.ns.indesign.soap.client.ServiceStub;
import com.dorviza.webcenter.indesign.InDesignServerSettings;
import com.dorviza.webcenter.log.LogMgr;

import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.axis2.AxisFault;
import org.apache.axis2.client.Options;
import org.apache.axis2.client.ServiceClient;
import org.apache.axis2.context.ConfigurationContextFactory;

/**
 * A factory class to create instances of the InDesignServerClient.
 * Additionally this class maintains a static cache of server settings.
 */
public class InDesignServerClientFactory implements Supplier<InDesignServerSettings> {
    private static final Logger logger = LogMgr.getLogger(InDesignServerClientFactory.class);
    /**
     * Shared by all factory instances and keyed by server URL. A failed read is never stored, so
     * it is retried on the next lookup.
     */
    private static final ConcurrentHashMap<String, InDesignServerSettings> serverSettings = new ConcurrentHashMap<>();
    private static final String GET_SETTINGS_SCRIPT = ""
            + "var settings = app.serverSettings;\n"
            + "var xml =\n"
            + "<serverSettings>\n"
            + "<nonBlockingSessionSupport>{ settings.nonBlockingSessionSupport }</nonBlockingSessionSupport>\n"
            + "<sessionSupportLoggingEnabled>{ settings.sessionSupportLoggingEnabled }</sessionSupportLoggingEnabled>\n"
            + "<sessionSupportMaxWait>{ settings.sessionSupportMaxWait }</sessionSupportMaxWait>\n"
            + "<sessionTimeout>{ settings.sessionTimeout }</sessionTimeout>\n"
            + "<eskoExtensionsVersion>{ app.hasOwnProperty(\"eskoExtensionsVersion\") ? app.eskoExtensionsVersion : \"not installed\" }</eskoExtensionsVersion>\n"
            + "</serverSettings>;\n"
            + "xml.toString();\n";

    private String url;

    /**
     * Factory private constructor.
     */
    private InDesignServerClientFactory() {
    }

    /**
     * Creates a settings supplier for the given server URL.
     *
     * @param url The URL to the IndesignServer.
     */
    private InDesignServerClientFactory(String url) {
        this.url = url;
    }

    /**
     * Create a new client for the given URL.
     *
     * @param url URL of the server.
     * @return InDesignServer client instance.
     * @throws AxisFault In case of an object instance exception.
     */
    public static InDesignServerClient createClient(String url) throws AxisFault {
        ServiceStub stub = createStub(url);
        return new InDesignServerClientAxisImpl(stub,  new InDesignServerClientFactory(url));
    }

    /**
     * After clearing, the next client creation or settings lookup queries each server again.
     */
    public static void clearCache() {
        serverSettings.clear();
    }

    /**
     * Get InDesignServer settings for the given url (from the cache)
     *
     * @param url URL of the server.
     * @return Server settings (if available)
     */
    public static Optional<InDesignServerSettings> getSettings(String url) {
        return Optional.ofNullable(serverSettings.get(url) );
    }

    private static ServiceStub createStub(String url) throws AxisFault {
        Optional<InDesignServerSettings> optSettings = getSettings(url);
        // On a cache miss, the server is queried now. A failed query yields default settings
        // rather than null.
        InDesignServerSettings settings = optSettings.orElseGet(() -> new InDesignServerClientFactory(url).get());

        boolean useSessions = settings != null && settings.isNonBlockingSessionSupport();
        // Session-capable stubs are built only for servers that report non-blocking session
        // support.
        ServiceStub stub = (useSessions)
                    ? new ServiceStub(ConfigurationContextFactory.createConfigurationContextFromFileSystem(null, null), url)
                    : new ServiceStub(url);

        ServiceClient client = stub._getServiceClient();
        Options clientOptions = client.getOptions();
        // Stops the HTTP client from being reused between calls.
        clientOptions.setProperty("REUSE_HTTP_CLIENT", "false");
        clientOptions.setProperty("SO_TIMEOUT", InDesignServer.INDESIGN_SERVICE_TIMEOUT);

        if (useSessions) {
            clientOptions.setManageSession(true);
        }
        return stub;
    }

    /**
     * Solely fetches the server settings set in the InDesign Server.
     *
     * @return The server settings.
     */
    @Override
    public InDesignServerSettings get() {
        // cachedSettings may contain NULL
        InDesignServerSettings cachedSettings = serverSettings.computeIfAbsent(url, k -> {
            ServiceStub stub = null;
            try {
                // This probe uses its own plain stub with a fixed 30 s socket timeout instead of
                // the service timeout.
                stub = new ServiceStub(url);
                ServiceClient client = stub._getServiceClient();
                client.getOptions().setProperty("REUSE_HTTP_CLIENT", "false");
                // configure the default http timeout for the connection with the indesign server
                client.getOptions().setProperty("SO_TIMEOUT", 30000);
                RunScriptParameters runScriptParams = new RunScriptParameters();
                runScriptParams.setScriptLanguage("javascript");
                runScriptParams.setScriptText(GET_SETTINGS_SCRIPT);
                // Settings are read outside any session, so no session header is sent.
                RunScriptResponse response = stub.runScript(runScriptParams, null);
                if (response.getErrorNumber() == 0) {
                    // The script ends with xml.toString(), so the result data is the settings XML
                    // as a string.
                    InDesignServerSettings settings = InDesignServerSettings.fromXml((String) response.getScriptResult().getData());
                    return settings;
                } else {
                    logger.severe(() -> "Reading server settings from " + url + " failed with message (" + response.getErrorNumber() + ") " + response.getErrorString());
                }
            } catch (Exception e) {
                logger.log(Level.SEVERE, e, () -> "Unexpected exception when reading server settings from " + url);
            } finally {
                if (stub != null) {
                    try {
                        stub._getServiceClient().cleanupTransport();
                        stub._getServiceClient().cleanup();
                    } catch (AxisFault e) {
                        logger.log(Level.WARNING, e, () -> "Cleaning up the settings client for " + url + " failed");
                    }
                }
            }
            // Returning null leaves the URL without a cache entry.
            return null;
        });

        // Callers never receive null. Uncached defaults are returned when the server could not be
        // read.
        return cachedSettings == null ? new InDesignServerSettings() : cachedSettings;
    }

}
