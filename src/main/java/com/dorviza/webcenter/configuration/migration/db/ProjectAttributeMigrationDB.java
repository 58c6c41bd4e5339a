/*
 * Overrides makeItem so that project attributes created through it are ResolvedProjectAttribute
 * instances.
 */
package com.dorviza.webcenter.configuration.migration.db;

import com.dorviza.webcenter.graph.data.ResolvedProjectAttribute;
import com.dorviza.webcenter.src.root.ProjectAttribute;
import com.dorviza.webcenter.src.root.ProjectAttributeMgrDB;

public class ProjectAttributeMigrationDB extends ProjectAttributeMgrDB {
    ProjectAttributeMigrationDB() {
    }

    @Override
    protected ProjectAttribute makeItem() {
        return new ResolvedProjectAttribute();
    }
}
