/*
 * Stand-in (stubs/) for the SOAP client generated from the InDesign Server WSDL, which is not in
 * the tree; the InDesign Server cannot run here. Only the members the program calls.
 */
package com.adobe.ns.indesign.soap;

/**
 * The session element sent with a call that runs inside a session.
 */
public class SessionIDE {
    private SessionID sessionID;

    public SessionID getSessionID() {
        return sessionID;
    }

    public void setSessionID(SessionID sessionID) {
        this.sessionID = sessionID;
    }
}
