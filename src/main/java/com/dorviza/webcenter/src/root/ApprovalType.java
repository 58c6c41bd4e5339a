package com.dorviza.webcenter.src.root;


/**
 * An approval type.
 */
public class ApprovalType extends BaseObject {

    private static final long serialVersionUID = 1L;

    protected int _ApprovalLevel = 0;
    protected int _DisplayOrder = 0;
    protected String _Icon = "";
    protected String _LabelTag = "";
    protected String _TypeName = "";

    public int getApprovalLevel() {
        return _ApprovalLevel;
    }
    public void setApprovalLevel(int value) {
        _ApprovalLevel = value;
        _Modified = true;
    }
    public void setDisplayOrder(int value) {
        _DisplayOrder = value;
        _Modified = true;
    }
    public String getIcon() {
        return _Icon;
    }
    public void setIcon(String value) {
        _Icon = value;
        _Modified = true;
    }
    public String getLabelTag() {
        return _LabelTag;
    }
    public void setLabelTag(String value) {
        _LabelTag = value;
        _Modified = true;
    }
    public String getTypeName() {
        return _TypeName;
    }
    public void setTypeName(String value) {
        _TypeName = value;
        _Modified = true;
    }

    public int getDisplayOder() {
        return _DisplayOrder;
    }

    /**
     * True when approval status a outranks status b. Forced decisions rank highest, then a
     * rejection, approval with comments, approval, and last pending or anything unknown (such as
     * the status name "Pending").
     */
    public static boolean hasHigherPriority(String a, String b) {
        return statusRank(a) > statusRank(b);
    }

    private static int statusRank(String statusId) {
        if (statusId == null)
            return 0;
        switch (statusId) {
            case "00001_0000000004": // forced rejected
            case "00001_0000000005": // forced approved
            case "00001_0000000007": // forced approved with comments
                return 5;
            case "00001_0000000001": // rejected
                return 4;
            case "00001_0000000006": // approved with comments
                return 3;
            case "00001_0000000003": // approved
                return 2;
            default:
                return 0;
        }
    }
}
