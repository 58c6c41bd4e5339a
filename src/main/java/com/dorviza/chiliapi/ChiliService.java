package com.dorviza.chiliapi;

import jakarta.xml.ws.Service;
import jakarta.xml.ws.WebEndpoint;
import jakarta.xml.ws.WebServiceClient;
import jakarta.xml.ws.WebServiceFeature;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.QName;

/**
 * The default WSDL is the relative URL "file:chili.wsdl", so it resolves against the process
 * working directory.
 */
@WebServiceClient(name = "main",
                  wsdlLocation = "file:chili.wsdl",
                  targetNamespace = "http://www.chili-publisher.com/")
public class ChiliService extends Service {

    public static final URL WSDL_LOCATION;

    public static final QName SERVICE = new QName("http://www.chili-publisher.com/", "main");
    /**
     * Port names used by the getters below; both ports return the same ChiliClient interface.
     */
    public static final QName MainSoap = new QName("http://www.chili-publisher.com/", "mainSoap");
    public static final QName MainSoap12 = new QName("http://www.chili-publisher.com/", "mainSoap12");
    static {
        // If the URL cannot be built, the failure is only logged and WSDL_LOCATION stays null. The
        // constructors without a URL then pass that null on.
        URL url = null;
        try {
            url = URI.create("file:chili.wsdl").toURL();
        } catch (MalformedURLException e) {
            Logger.getLogger(ChiliService.class.getName())
                .log(Level.INFO, "Can not initialize the default wsdl from {0}", "file:chili.wsdl");
        }
        WSDL_LOCATION = url;
    }

    /**
     * The caller picks the WSDL, but the service name is always SERVICE.
     */
    public ChiliService(URL wsdlLocation) {
        super(wsdlLocation, SERVICE);
    }

    public ChiliService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    /**
     * Depends on WSDL_LOCATION, which is null when the static block failed.
     */
    public ChiliService() {
        super(WSDL_LOCATION, SERVICE);
    }

    /**
     * Features apply to the service built from the default WSDL.
     */
    public ChiliService(WebServiceFeature ... features) {
        super(WSDL_LOCATION, SERVICE, features);
    }

    public ChiliService(URL wsdlLocation, WebServiceFeature ... features) {
        super(wsdlLocation, SERVICE, features);
    }

    public ChiliService(URL wsdlLocation, QName serviceName, WebServiceFeature ... features) {
        super(wsdlLocation, serviceName, features);
    }

    /**
     *
     * @return
     *     returns ChiliClient
     */
    @WebEndpoint(name = "mainSoap")
    public ChiliClient getMainSoap() {
        // mainSoap port without extra features.
        return super.getPort(MainSoap, ChiliClient.class);
    }

    /**
     *
     * @param features
     *     A list of {@link WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns ChiliClient
     */
    @WebEndpoint(name = "mainSoap")
    public ChiliClient getMainSoap(WebServiceFeature... features) {
        // Features not listed keep their default values, as the annotation states.
        return super.getPort(MainSoap, ChiliClient.class, features);
    }
    /**
     *
     * @return
     *     returns ChiliClient
     */
    @WebEndpoint(name = "mainSoap12")
    public ChiliClient getMainSoap12() {
        // mainSoap12 port, same interface as mainSoap.
        return super.getPort(MainSoap12, ChiliClient.class);
    }

    /**
     *
     * @param features
     *     A list of {@link WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns ChiliClient
     */
    @WebEndpoint(name = "mainSoap12")
    public ChiliClient getMainSoap12(WebServiceFeature... features) {
        return super.getPort(MainSoap12, ChiliClient.class, features);
    }

}
