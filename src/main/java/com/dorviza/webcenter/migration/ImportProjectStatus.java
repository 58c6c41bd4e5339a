package com.dorviza.webcenter.migration;

import com.dorviza.webcenter.src.root.CustomProjectStatus;

import java.io.Serializable;

/**
 * A project status of a migration package, with the name of its due date attribute and its due
 * date offset as written in the package. Its status is the project status itself, so it does not
 * take the import status code of ImportObject.
 */
public class ImportProjectStatus implements Serializable {

    private static final long serialVersionUID = 1L;
    private CustomProjectStatus status;
    private String dueDateAttributeName;
    private String dueDateOffset;
    /** Set for a package written before project statuses carried due dates. */
    private boolean legacyXML;

    public CustomProjectStatus getStatus() {
        return status;
    }

    public String getDueDateAttributeName() {
        return dueDateAttributeName;
    }

    public String getDueDateOffset() {
        return dueDateOffset;
    }

    public boolean isLegacyXML() {
        return legacyXML;
    }
}
