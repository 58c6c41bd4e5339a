package com.adobe.ns.indesign.soap.client;

import com.adobe.ns.indesign.soap.RunScriptParameters;
import com.adobe.ns.indesign.soap.RunScriptResponse;
import com.adobe.ns.indesign.soap.SessionID;
import com.adobe.ns.indesign.soap.SessionIDE;

import java.rmi.RemoteException;

/**
 * InDesign SOAP Server
 * 
 * Locate the indesign soap server wsdl, then generate the client java stubs: UNIX (e.g. Solaris / Linux): wsdl2java -o
 * build -p com.adobe.ns.indesign.soap.client -all &lt;soap server wsdl url&gt;
 * 
 */
public interface Service {
    /**
     * Starts a server session. runScript and endSession take the session identifiers that belong
     * to it.
     */
    SessionID beginSession() throws java.rmi.RemoteException;

    com.adobe.ns.indesign.soap.RunScriptResponse runScript(com.adobe.ns.indesign.soap.RunScriptParameters params,
            SessionIDE SessionIDE) throws java.rmi.RemoteException;

    /**
     * Ends the session named by both identifiers and returns the server's int result.
     */
    int endSession(SessionID syncSessionID, SessionIDE syncSessionIDE) throws java.rmi.RemoteException;

}
