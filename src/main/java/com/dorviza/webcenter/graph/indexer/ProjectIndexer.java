/*
 * Supplies a Project's graph reference through the project entity type; the rest of its indexing
 * behavior is inherited from GenericProjectIndexer.
 */
package com.dorviza.webcenter.graph.indexer;

import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.src.root.Project;

public class ProjectIndexer extends GenericProjectIndexer<Project>  {

    @Override
    public EntityReference getReference(Project data) {
        return EntityTypes.project.reference(data);
    }

}
