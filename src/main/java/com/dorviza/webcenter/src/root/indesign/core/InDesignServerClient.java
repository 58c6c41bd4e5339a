package com.dorviza.webcenter.src.root.indesign.core;

import com.adobe.ns.indesign.soap.SessionID;

import java.io.Closeable;
import java.rmi.RemoteException;

/**
 * This interface describes common methods of the InDesign SOAP service
 *
 */
public interface InDesignServerClient extends Closeable {

    /**
     * The ID of the session from the SOAP service for tracking purposes
     *
     * @return The current session id
     */
    SessionID getSessionID();

    /**
     * Check if the Esko InDesign extensions are installed.
     *
     * @return true if the Esko InDesign extensions are installed, false otherwise
     */
    boolean isEskoExtensionsInstalled();

    /**
     * Runs a script on the server maintaining state with the working document via a doc Id
     *
     * @param script    String script
     * @param arguments InDesignScriptArgsBuilder arguments
     * @return InDesignScriptResponse
     * @throws RemoteException RemoteException
     */
    InDesignScriptResponse runScript(String script, InDesignScriptArgsBuilder arguments) throws RemoteException;

    /**
     * Runs a script on the server
     *
     * @param script    String script
     * @param arguments InDesignScriptArgsBuilder arguments
     * @return InDesignScriptResponse
     * @throws RemoteException RemoteException
     */
    InDesignScriptResponse runRemoteScript(String script, InDesignScriptArgsBuilder arguments) throws RemoteException;

    /**
     * Sends a keep-alive to the server session.
     */
    void sendKeepAlive();
}
