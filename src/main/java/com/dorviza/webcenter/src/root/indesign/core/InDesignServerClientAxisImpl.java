/*
 * Wraps an InDesign Server SOAP stub so callers can run inline or server-side JavaScript and get
 * back an error number, an error string and result data. Each script call first goes through
 * checkSession. It begins a server session only when the supplied settings report non-blocking
 * session support, and it puts the session id into the SOAP header. The call then sends the script
 * and stamps the last-contact time. sendKeepAlive uses that timestamp to ping shortly before the
 * server's session timeout, and close ends the session and strips the headers. The session id and
 * timestamp are mutable instance state, and only checkSession is synchronized.
 */
package com.dorviza.webcenter.src.root.indesign.core;

import com.adobe.ns.indesign.soap.RunScriptParameters;
import com.adobe.ns.indesign.soap.RunScriptResponse;
import com.adobe.ns.indesign.soap.SessionID;
import com.adobe.ns.indesign.soap.SessionIDE;
import com.adobe.ns.indesign.soap.client.ServiceStub;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.indesign.InDesignServerErrorTag;
import com.dorviza.webcenter.indesign.InDesignServerSettings;
import com.dorviza.webcenter.log.LogMgr;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.QName;

import org.apache.axis2.AxisFault;

/**
 * Soap client wrapper for Adobe InDesign Server.
 */
public class InDesignServerClientAxisImpl implements InDesignServerClient {
	private static final Logger logger = LogMgr.getLogger(InDesignServerClientAxisImpl.class);
    private static final String SESSION_ID_NS = "http://ns.adobe.com/InDesign/soap/";
    private static final String SESSION_ID_PART = "sessionID";

    private final ServiceStub stub;
    private final Supplier<InDesignServerSettings> settingsSupplier;
    /**
     * Null means no open session; checkSession sets it, endSession clears it, and getSessionIDE
     * and the SOAP header both derive from it.
     */
    private SessionID sessionID = null;
    /**
     * Starts at construction, so the first keep-alive countdown runs from client creation rather
     * than from the first script.
     */
    private long lastSessionCheck = System.currentTimeMillis();

    /**
     * Constructor.
     *
     * @param stub           Soap client stub.
     * @param settingsSupplier Supplier for InDesignServer settings.
     */
    public InDesignServerClientAxisImpl(ServiceStub stub, Supplier<InDesignServerSettings> settingsSupplier) {
        this.stub = stub;
        this.settingsSupplier = settingsSupplier;
    }

    @Override
    public void close() throws IOException {
    	endSession();
    }

    @Override
    public SessionID getSessionID() {
        return sessionID;
    }

    @Override
    public InDesignScriptResponse runScript(String scriptText, InDesignScriptArgsBuilder arguments) throws RemoteException {
        RunScriptParameters params = buildParameters(arguments);
        params.setScriptText(scriptText);
        return runScript(params);
    }

    @Override
    public InDesignScriptResponse runRemoteScript(String scriptName, InDesignScriptArgsBuilder arguments) throws RemoteException {
        RunScriptParameters params = buildParameters(arguments);
        params.setScriptFile(scriptName);
        return runScript(params);
    }

    @Override
    public void sendKeepAlive() {
        //ping the server 45 seconds before timeout occurs
        if (sessionID != null) {
            try {
                InDesignServerSettings settings = settingsSupplier.get();
                // Elapsed seconds are compared with the session timeout. With a timeout of 600, a
                // ping fires at 555 seconds (555 + 45 = 600) but not at 554.
                if (this.secondsSinceLastCheck() + 45 >= settings.getSessionTimeout()) {
                    // The timestamp is set before the ping, so a ping that throws still waits a
                    // full interval before the next attempt.
                    updateLastSessionCheck();
                    runScript("/* [PING] */\nalert(\"Session " + sessionID + " PING\");", new InDesignScriptArgsBuilder());
                }
            } catch (RemoteException remoteException) {
                // Keep-alive failures are only logged, so a dead session surfaces on the next real
                // script call instead.
                logger.log(Level.WARNING, remoteException, () -> "Unexpected exception sending keep-alive for session " + sessionID);
            }
        }
    }

    @Override
    public boolean isEskoExtensionsInstalled() {
        return StringUtils.checkForValue(settingsSupplier.get().getEskoExtensionsVersion());
    }

    /**
     * Builds running script parameters.
     *
     * @param arguments Script arguments.
     * @return New RunScriptParameters instance.
     */
    private RunScriptParameters buildParameters(InDesignScriptArgsBuilder arguments) {
        RunScriptParameters params = new RunScriptParameters();
        params.setScriptArgs(arguments.build());
        // Both public run methods share this, so every script runs as JavaScript. The caller then
        // sets either the script text or the script file name.
        params.setScriptLanguage("javascript");
        return params;
    }

    private InDesignScriptResponse runScript(RunScriptParameters runScriptParameters) throws RemoteException {
        // This must run before getSessionIDE. Otherwise the first call would send no session
        // element even when sessions are supported.
        checkSession();
        RunScriptResponse soapResponse = stub.runScript(runScriptParameters, getSessionIDE());
        // The timer is refreshed only after a successful SOAP round trip, because a
        // RemoteException from the stub skips this line.
        updateLastSessionCheck();
        // A missing script result yields null data rather than a NullPointerException.
        return new InDesignScriptResponseImpl(soapResponse.getErrorNumber(), soapResponse.getErrorString(), soapResponse.getScriptResult() == null ? null : soapResponse.getScriptResult().getData());
    }

    /**
     * Task ended, close session.
     */
    private void endSession() throws RemoteException {
        if (sessionID != null) {
            try {
                stub.endSession(sessionID, getSessionIDE());
            } catch (NullPointerException e) {
                // ignored, the session is cleared below
            } catch (AxisFault ex) {
                logger.log(Level.SEVERE, ex, () -> "Unexpected error when ending session " + sessionID);
            } finally {
                // The finally block clears the id and headers on every path, so the next
                // checkSession begins a fresh session. A RemoteException other than AxisFault
                // still propagates after this cleanup.
                sessionID = null;
                clearSessionSOAPHeader();
            }
        }
    }

    /**
     * Make sure that the session is initiated.
     *
     */
    private synchronized void checkSession() throws RemoteException {
        InDesignServerSettings settings = settingsSupplier.get();
        if (sessionID == null) {
            // Without non-blocking session support, sessionID stays null and each call runs
            // sessionless. Settings are fetched again on every call, so this is re-evaluated each
            // time.
            if (settings.isNonBlockingSessionSupport()) {
                // Old headers are removed first so a stale session header is not sent with the
                // beginSession request.
                clearSessionSOAPHeader();
                sessionID = stub.beginSession();
                updateSessionSOAPHeader();
            }
        }
    }

    /**
     * Keeps track of when the last communication with the InDesign server was done.
     */
    private void updateLastSessionCheck() {
        this.lastSessionCheck = System.currentTimeMillis();
    }

    private long secondsSinceLastCheck() {
        // Integer division truncates, so 1999 ms counts as 1 second.
        return (System.currentTimeMillis() - this.lastSessionCheck) / 1000;
    }

    /**
     * Remove saved session information from SOAP header.
     */
    private void clearSessionSOAPHeader() {
        stub._getServiceClient().removeHeaders();
    }

    /**
     * Get the session object used by Axis2 for SOAP calls.
     *
     * @return null if there is no session, open session otherwise.
     */
    private SessionIDE getSessionIDE() {
        // Returning null tells the stub calls to send no session element.
        if (sessionID != null) {
            SessionIDE sessionIDE = new SessionIDE();
            sessionIDE.setSessionID(sessionID);
            return sessionIDE;
        }
        return null;
    }

    /**
     * Update InDesign server session id stored in SOAP header.
     */
    private void updateSessionSOAPHeader() {
        try {
            stub._getServiceClient().removeHeaders();
            // Any earlier header is replaced by a single string header holding the session id. An
            // AxisFault is rethrown as the unchecked WebCenterRemoteException tagged
            // UNKNOWN_EXCEPTION, because this method declares no checked exceptions.
            stub._getServiceClient().addStringHeader(new QName(SESSION_ID_NS, SESSION_ID_PART), sessionID.getSessionID().toString());
        } catch (AxisFault e) {
            throw new WebCenterRemoteException(InDesignServerErrorTag.UNKNOWN_EXCEPTION, e);
        }
    }

    /**
     * An immutable holder that copies the three response fields out of the SOAP response.
     */
    private static class InDesignScriptResponseImpl implements InDesignScriptResponse {
        private final int errorNumber;
        private final String errorString;
        private final Object data;

        public InDesignScriptResponseImpl(int errorNumber, String errorString, Object data) {
            this.errorNumber = errorNumber;
            this.errorString = errorString;
            this.data = data;
        }

        @Override
        public int getErrorNumber() {
            return errorNumber;
        }

        @Override
        public String getErrorString() {
            return errorString;
        }

        @Override
        public Object getData() {
            return data;
        }
    }
}
