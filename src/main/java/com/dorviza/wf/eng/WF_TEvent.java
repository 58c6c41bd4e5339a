package com.dorviza.wf.eng;

/**
 * An event of the engine: its number, operation, the workflow, token and node it concerns, an
 * error message and a free datum.
 */
public class WF_TEvent {
    private final long iNr;
    private final String iOp;
    private final String iWFID;
    private final String iTKID;
    private final String iPCEID;
    private final String iErrorMsg;
    private final Object iData1;

    public WF_TEvent(long nr, String op, String wfId, String tkId, String pceId, String errorMsg, Object data1) {
        iNr = nr;
        iOp = op;
        iWFID = wfId;
        iTKID = tkId;
        iPCEID = pceId;
        iErrorMsg = errorMsg;
        iData1 = data1;
    }

    public long getNr() {
        return iNr;
    }

    public String getOp() {
        return iOp;
    }

    public String getWFID() {
        return iWFID;
    }

    public String getTKID() {
        return iTKID;
    }

    public String getPCEID() {
        return iPCEID;
    }

    public String getErrorMsg() {
        return iErrorMsg;
    }

    public Object getData1() {
        return iData1;
    }
}
