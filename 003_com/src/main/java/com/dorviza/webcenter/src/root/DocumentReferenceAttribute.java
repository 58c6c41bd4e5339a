package com.dorviza.webcenter.src.root;


/**
 * A document reference attribute value: the referenced document version and its count.
 */
public class DocumentReferenceAttribute extends BaseObject {

    private static final long serialVersionUID = 1L;

    protected int _BomCount = 0;
    protected String _DocVersionID = "";
    protected String _ParentObjectID = "";
    protected int _ParentType = 0;
    protected int _Order = 0;

    public int getBomCount() {
        return _BomCount;
    }
    public String getDocVersionID() {
        return _DocVersionID;
    }
    public String getParentObjectID() {
        return _ParentObjectID;
    }
    public int getParentType() {
        return _ParentType;
    }
    public int getOrder() {
        return _Order;
    }
    public void setOrder(int order) {
        _Order = order;
        _Modified = true;
    }
}
