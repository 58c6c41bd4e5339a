/*
 * Stand-in (stubs/) for the SOAP client generated from the InDesign Server WSDL, which is not in
 * the tree; the InDesign Server cannot run here. Only the members the program calls.
 */
package com.adobe.ns.indesign.soap.client;

import com.adobe.ns.indesign.soap.RunScriptParameters;
import com.adobe.ns.indesign.soap.RunScriptResponse;
import com.adobe.ns.indesign.soap.SessionID;
import com.adobe.ns.indesign.soap.SessionIDE;

import java.net.ConnectException;

import org.apache.axis2.AxisFault;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.ServiceClient;
import org.apache.axis2.client.Stub;
import org.apache.axis2.context.ConfigurationContext;

/**
 * Client stub of the InDesign SOAP service. No InDesign Server answers here: every call fails
 * with the AxisFault a client gets when its connection to the server is refused. The Axis2
 * service client (options, SOAP headers) is the real one.
 */
public class ServiceStub extends Stub implements Service {

    public ServiceStub(ConfigurationContext configurationContext, String targetEndpoint) throws AxisFault {
        _serviceClient = new ServiceClient(configurationContext, null);
        _serviceClient.getOptions().setTo(new EndpointReference(targetEndpoint));
    }

    public ServiceStub(String targetEndpoint) throws AxisFault {
        this(null, targetEndpoint);
    }

    @Override
    public SessionID beginSession() throws AxisFault {
        throw unreachable();
    }

    @Override
    public RunScriptResponse runScript(RunScriptParameters params, SessionIDE sessionIDE) throws AxisFault {
        throw unreachable();
    }

    @Override
    public int endSession(SessionID syncSessionID, SessionIDE syncSessionIDE) throws AxisFault {
        throw unreachable();
    }

    private AxisFault unreachable() {
        return AxisFault.makeFault(new ConnectException("Connection refused"));
    }
}
