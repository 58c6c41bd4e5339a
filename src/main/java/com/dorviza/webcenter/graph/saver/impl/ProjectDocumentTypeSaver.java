package com.dorviza.webcenter.graph.saver.impl;

import com.dorviza.webcenter.src.root.DocTypeAutonaming;
import com.dorviza.webcenter.src.root.Project;

/**
 * Saves the document type auto-naming settings of an imported project, paired with the existing
 * ones by the document type.
 */
public class ProjectDocumentTypeSaver extends NestedRowSaver<Project, DocTypeAutonaming> {

    public ProjectDocumentTypeSaver() {
        super(Project::getDocTypeAutonamingSettingsList, (docType, project) -> docType.setProjectID(project.getObjectID()),
                DocTypeAutonaming::getDocTypeID);
    }

    public <T extends Project> boolean saveDocType(T project, T existing) {
        return saveRows(project, existing, this);
    }
}
