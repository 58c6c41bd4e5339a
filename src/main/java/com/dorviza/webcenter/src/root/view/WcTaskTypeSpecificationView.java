/*
 * Pairs a task type specification with an attribute. Both are created empty, so the getters and
 * getObjectID work before any setter is called.
 */
package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.WcTaskTypeSpecification;

/**
 * A specification of a task type with its attribute.
 */
public class WcTaskTypeSpecificationView implements java.io.Serializable {

    protected WcTaskTypeSpecification _TaskTypeSpecification = new WcTaskTypeSpecification();
    protected Attribute _Specification = new Attribute();

    public WcTaskTypeSpecification getTaskTypeSpecification() {
        return _TaskTypeSpecification;
    }

    public void setTaskTypeSpecification(WcTaskTypeSpecification value) {
        _TaskTypeSpecification = value;
    }

    public Attribute getSpecification() {
        return _Specification;
    }

    public void setSepcification(Attribute value) {
        _Specification = value;
    }


    /**
     * The view's id is the specification's id, so after setTaskTypeSpecification(null) this call
     * throws NullPointerException.
     */
    public String getObjectID() {
        return _TaskTypeSpecification.getObjectID();
    }
}
