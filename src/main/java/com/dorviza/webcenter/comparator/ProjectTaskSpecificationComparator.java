package com.dorviza.webcenter.comparator;

import com.dorviza.webcenter.src.root.ProjectWcTaskSpecification;

import java.util.Objects;

public interface ProjectTaskSpecificationComparator extends BaseAttrValueComparator<ProjectWcTaskSpecification> {
    @Override
    default void compare(ProjectWcTaskSpecification obj1, ProjectWcTaskSpecification obj2) {
        // The base attribute checks run first, so a project-ID difference is reported after them.
        BaseAttrValueComparator.super.compare(obj1, obj2);

        if (!Objects.equals(obj1.getProjectID(), obj2.getProjectID())) {
            handleProjectDifference(obj1, obj2);
        }
    }

    /**
     * The owner is the task ID. The project ID is compared separately.
     */
    default String getOwnerId(ProjectWcTaskSpecification obj) {
        return obj.getTaskID();
    }

    void handleProjectDifference(ProjectWcTaskSpecification obj1, ProjectWcTaskSpecification obj2);

}
