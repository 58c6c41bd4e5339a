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
}
