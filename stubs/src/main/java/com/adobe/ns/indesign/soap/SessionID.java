/*
 * Stand-in (stubs/) for the SOAP client generated from the InDesign Server WSDL, which is not in
 * the tree; the InDesign Server cannot run here. Only the members the program calls.
 */
package com.adobe.ns.indesign.soap;

/**
 * Identifier of an InDesign Server session.
 */
public class SessionID {
    private Long sessionID;

    public Long getSessionID() {
        return sessionID;
    }

    public void setSessionID(Long sessionID) {
        this.sessionID = sessionID;
    }
}
