package com.dorviza.webcenter.graph.saver.impl;

import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectCharacteristic;

/**
 * Saves the characteristics of an imported project, paired with the existing ones by the
 * characteristic.
 */
public class ProjectCharacteristicSaver extends NestedRowSaver<Project, ProjectCharacteristic> {

    public ProjectCharacteristicSaver() {
        super(project -> project.getCharacteristicList().orElse(null), (pc, project) -> pc.setProjectID(project.getObjectID()),
                ProjectCharacteristic::getCharacteristicID);
    }

    public <T extends Project> boolean saveProjectCharacteristics(T project, T existing) {
        return saveRows(project, existing, this);
    }
}
