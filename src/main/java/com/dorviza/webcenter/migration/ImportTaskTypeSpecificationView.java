package com.dorviza.webcenter.migration;

import com.dorviza.webcenter.src.root.WcTaskTypeSpecification;

import java.io.Serializable;

/**
 * A specification of an imported task type: the attribute behind it and its settings on the task
 * type.
 */
public class ImportTaskTypeSpecificationView implements Serializable {

    private static final long serialVersionUID = 1L;
    private ImportAttribute attribute;
    private WcTaskTypeSpecification taskTypeSpecification;

    public ImportAttribute getAttribute() {
        return attribute;
    }

    public WcTaskTypeSpecification getTaskTypeSpecification() {
        return taskTypeSpecification;
    }
}
