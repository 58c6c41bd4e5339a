package com.dorviza.webcenter.graph.json.data;

import com.dorviza.webcenter.graph.EntityReference;

import java.util.Set;

/**
 * The JSON form of one entry of a graph's document reference warnings: a source project and the
 * document versions its document references point at that the graph does not carry.
 */
public class DocumentReferenceWarning {

    private final EntityReference sourceProject;
    private final Set<EntityReference> warnings;

    public DocumentReferenceWarning(EntityReference sourceProject, Set<EntityReference> warnings) {
        this.sourceProject = sourceProject;
        this.warnings = warnings;
    }

    public EntityReference getSourceProject() {
        return sourceProject;
    }

    public Set<EntityReference> getWarnings() {
        return warnings;
    }
}
