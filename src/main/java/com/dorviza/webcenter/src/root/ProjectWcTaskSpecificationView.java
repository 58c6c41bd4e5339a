/*
 * Extends a task specification value with a required flag and a display order, and can copy itself
 * back to a plain value or be picked out of a list by attribute ID.
 */
package com.dorviza.webcenter.src.root;

import java.util.List;

/**
 * A task specification value with the required flag and display order of its task type.
 */
public class ProjectWcTaskSpecificationView extends ProjectWcTaskSpecification {

    protected boolean _IsRequired = false;
    protected int _DisplayOrder = 0;

    @Override
    public void clear() {
        super.clear();
        _IsRequired = false;
        _DisplayOrder = 0;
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


    /** The plain specification value of this view, for saving. */
    public ProjectWcTaskSpecification getProjectWcTaskSpecificationObj() {
        ProjectWcTaskSpecification spec = new ProjectWcTaskSpecification();
        // The IDs are set after copy and setModified comes last, so the modified marking done by
        // the ID setters does not change the result; the required flag and display order are not
        // carried over.
        spec.copy(this);
        spec.setProjectID(getProjectID());
        spec.setTaskID(getTaskID());
        spec.setLoaded(isLoaded());
        spec.setModified(isModified());
        return spec;
    }

    public static ProjectWcTaskSpecificationView lookUpTaskSpecView(List<ProjectWcTaskSpecificationView> specs, String attributeID) {
        // Returns the first match in list order; a null list or no match gives null, and equals is
        // called on each element's attribute ID, so those must not be null.
        if (specs != null) {
            for (ProjectWcTaskSpecificationView spec : specs) {
                if (spec.getAttributeID().equals(attributeID)) {
                    return spec;
                }
            }
        }
        return null;
    }
}
