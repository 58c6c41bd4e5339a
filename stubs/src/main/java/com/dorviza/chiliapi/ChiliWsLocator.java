/*
 * Each port is a dynamic proxy over ChiliWsApi and Stub, and every call on it goes to answer,
 * chosen by method name alone. Stub properties sit in that proxy's own map, seeded with the
 * endpoint address. Changing the address alters only what toString shows, since no request is ever
 * sent.
 */
package com.dorviza.chiliapi;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.time.OffsetDateTime;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.Stub;
import javax.xml.rpc.encoding.TypeMappingRegistry;
import javax.xml.rpc.handler.HandlerRegistry;

/**
 * Stand-in (stubs/) for the SOAP service locator generated from the CHILI Publisher server's WSDL.
 * CHILI Publisher is an outside server that cannot run here. The port this locator hands out
 * answers as a CHILI server that holds no environment, user or document: it tells its date,
 * refuses to generate an API key, and refuses every other operation, since none can carry a key it
 * issued. Dynamic calls (createCall) are not served.
 */
public class ChiliWsLocator implements ChiliWs {

    private static final String NAMESPACE = "http://www.chili-publisher.com/";

    private final String address;

    public ChiliWsLocator() {
        this("http://localhost/CHILI/main.asmx");
    }

    public ChiliWsLocator(String address) {
        this.address = address;
    }

    public String getmainSoapAddress() {
        return address;
    }

    public ChiliWsApi getmainSoap() throws ServiceException {
        return port(address);
    }

    public ChiliWsApi getmainSoap(URL portAddress) throws ServiceException {
        return port(portAddress.toString());
    }

    public Remote getPort(QName portName, Class serviceEndpointInterface) throws ServiceException {
        return getPort(serviceEndpointInterface);
    }

    public Remote getPort(Class serviceEndpointInterface) throws ServiceException {
        if (!ChiliWsApi.class.equals(serviceEndpointInterface)) {
            throw new ServiceException("No port for " + serviceEndpointInterface);
        }
        return getmainSoap();
    }

    public Call[] getCalls(QName portName) throws ServiceException {
        // A JAX-RPC Service normally builds a Call for dynamic invocation. Here getCalls always
        // throws, and each createCall overload indexes its result, so every one of them throws
        // this ServiceException too.
        throw new ServiceException("Dynamic calls are not served by the CHILI stand-in");
    }

    public Call createCall(QName portName) throws ServiceException {
        return getCalls(portName)[0];
    }

    public Call createCall(QName portName, QName operationName) throws ServiceException {
        return getCalls(portName)[0];
    }

    public Call createCall(QName portName, String operationName) throws ServiceException {
        return getCalls(portName)[0];
    }

    public Call createCall() throws ServiceException {
        return getCalls(null)[0];
    }

    public QName getServiceName() {
        return new QName(NAMESPACE, "main");
    }

    public Iterator getPorts() throws ServiceException {
        return List.of(new QName(NAMESPACE, "mainSoap")).iterator();
    }

    public URL getWSDLDocumentLocation() {
        return null;
    }

    public TypeMappingRegistry getTypeMappingRegistry() {
        throw new UnsupportedOperationException("No type mapping on the CHILI stand-in");
    }

    public HandlerRegistry getHandlerRegistry() {
        throw new UnsupportedOperationException("No handlers on the CHILI stand-in");
    }

    private static ChiliWsApi port(String address) {
        Map<String, Object> properties = new HashMap<>();
        properties.put(Stub.ENDPOINT_ADDRESS_PROPERTY, address);
        InvocationHandler server = (proxy, method, args) -> answer(properties, proxy, method, args);
        return (ChiliWsApi) Proxy.newProxyInstance(ChiliWsLocator.class.getClassLoader(),
                new Class<?>[] { ChiliWsApi.class, Stub.class }, server);
    }

    private static Object answer(Map<String, Object> properties, Object proxy, Method method, Object[] args)
            throws RemoteException {
        switch (method.getName()) {
            case "_setProperty":
                properties.put((String) args[0], args[1]);
                return null;
            case "_getProperty":
                return properties.get((String) args[0]);
            case "_getPropertyNames":
                return properties.keySet().iterator();
            case "getServerDate":
                return "<date value=\"" + OffsetDateTime.now() + "\"/>";
            case "generateApiKey":
            case "generateApiKeyWithSettings":
                return "<apiKey succeeded=\"false\" errorMessage=\"Unknown environment or user\"/>";
            case "hashCode":
                return System.identityHashCode(proxy);
            case "equals":
                return proxy == args[0];
            case "toString":
                return "CHILI stand-in port at " + properties.get(Stub.ENDPOINT_ADDRESS_PROPERTY);
            default:
                throw new RemoteException(method.getName() + " refused: invalid API key");
        }
    }
}
