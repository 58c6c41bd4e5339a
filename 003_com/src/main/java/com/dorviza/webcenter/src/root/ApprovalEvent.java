package com.dorviza.webcenter.src.root;


/**
 * An approval given on a document version stage, passed to the notification events.
 */
public class ApprovalEvent implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    protected String _DocVersionID = "";

    public String getDocVersionID() {
        return _DocVersionID;
    }

    protected String _StageID = "";
    protected String _PageRange = "";
    protected boolean _SignedApproval = false;

    public ApprovalEvent(String docVersionID, String stageID, String pageRange, boolean signedApproval) {
        _DocVersionID = docVersionID;
        _StageID = stageID;
        _PageRange = pageRange;
        _SignedApproval = signedApproval;
    }
}
