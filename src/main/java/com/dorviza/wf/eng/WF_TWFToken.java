package com.dorviza.wf.eng;

import org.w3c.dom.Element;

/**
 * A token standing in a node of a running workflow. Its place is the node's name, with "@Inp"
 * added while it waits in front of a join. States: F (ready to run), L (ran, waiting for
 * triggers), C (consumed), E (reached an end state).
 */
public class WF_TWFToken {
    static final int sFlagImport = 1;
    static final String sInputSuffix = "@Inp";

    private final WF_TWF iWF;
    private final String iID;
    private final String iPlaceID;
    private final WF_TWFTokenData iData;
    private final int iFlags;
    private String iState;
    private boolean iConsumed = false;

    WF_TWFToken(WF_TWF wf, String id, String placeId, WF_TWFTokenData data, String state, int flags) {
        iWF = wf;
        iID = id;
        iPlaceID = placeId;
        iData = data;
        iState = state;
        iFlags = flags;
    }

    public String getID() {
        return iID;
    }

    public String getWFID() {
        return iWF.getID();
    }

    public WF_TWF getWF() {
        return iWF;
    }

    public WF_TWFTokenData getData() {
        return iData;
    }

    String getPlaceID() {
        return iPlaceID;
    }

    String getState() {
        return iState;
    }

    void setState(String state) {
        iState = state;
    }

    int getFlags() {
        return iFlags;
    }

    /** The name of the node the token stands in. */
    public String getPCEID() {
        return isInInputPlace() ? iPlaceID.substring(0, iPlaceID.length() - sInputSuffix.length()) : iPlaceID;
    }

    Element getPCE() {
        return iWF.getNode(getPCEID());
    }

    /** The type of the node the token stands in; an end state's type for end tokens. */
    public String getPCEType() {
        Element pce = getPCE();
        return pce != null ? WF_TWF.NodeType(pce) : WF_TEngine.ImplicitEndType(getPCEID());
    }

    /** The output context ("outctxt") of the end state the token reached, or null. */
    public String getPCEOutputContextDefinition() {
        Element pce = getPCE();
        if (pce == null) {
            return WF_TEngine.ImplicitEndContext(getPCEID());
        }
        String ctx = pce.getAttribute("outctxt");
        return ctx.length() == 0 ? null : ctx;
    }

    /** Whether the token was brought in from a report when the workflow was resubmitted. */
    public boolean isImport() {
        return (iFlags & sFlagImport) != 0;
    }

    public boolean isInInputPlace() {
        return iPlaceID.endsWith(sInputSuffix);
    }

    /** Whether its node has run it. */
    public boolean isProcessed() {
        return !"F".equals(iState);
    }

    public void setConsumed() {
        iConsumed = true;
    }

    boolean isConsumed() {
        return iConsumed;
    }
}
