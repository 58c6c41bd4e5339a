/*
 * Holds one link between a task type and a specification attribute, with a required flag and a
 * display order. Each setter also sets the inherited _Modified flag, and clear() first runs the
 * base reset and then puts the four fields back to their defaults.
 */
package com.dorviza.webcenter.src.root;

/**
 * An attribute used as specification of a task type (WCTask_Type_Specification_Map).
 */
public class WcTaskTypeSpecification extends BaseObject implements java.io.Serializable {

    protected String _TaskTypeID = "";
    protected String _SpecificationID = "";
    protected boolean _IsRequired = false;
    /**
     * A plain ordering value. The loader in WcTaskTypeSpecificationMgrDB sorts by the view's
     * display order column and then by ID.
     */
    protected int _DisplayOrder = 0;

    @Override
    public void clear() {
        super.clear();
        _TaskTypeID = "";
        _SpecificationID = "";
        _IsRequired = false;
        _DisplayOrder = 0;
    }

    public String getTaskTypeID() {
        return _TaskTypeID;
    }

    public void setTaskTypeID(String value) {
        _TaskTypeID = value;
        _Modified = true;
    }

    public String getSpecificationID() {
        return _SpecificationID;
    }

    public void setSpecificationID(String value) {
        _SpecificationID = value;
        _Modified = true;
    }

    public boolean isRequired() {
        return _IsRequired;
    }

    public void setIsRequired(boolean value) {
        _IsRequired = value;
        _Modified = true;
    }

    public int getDisplayOrder() {
        return _DisplayOrder;
    }

    public void setDisplayOrder(int value) {
        _DisplayOrder = value;
        _Modified = true;
    }

}
