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
    public void setDocVersionID(String docVersionID) {
        _DocVersionID = docVersionID;
        _Modified = true;
    }
    /**
     * The kind of value holding the reference (0 project, 1 document, 2 task, 3 sub version
     * attribute) and that value's id.
     */
    public void setTypeAndParent(int parentType, String parentObjectID) {
        _ParentType = parentType;
        _ParentObjectID = parentObjectID;
        _Modified = true;
    }
}
