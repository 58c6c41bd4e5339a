/*
 * Overrides makeItem so that ProjectDocMgrDB creates ResolvedProjectDoc objects; @Vetoed keeps CDI
 * from treating this class as a bean.
 */
package com.dorviza.webcenter.configuration.migration.db;

import com.dorviza.webcenter.graph.data.ResolvedProjectDoc;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectDocMgrDB;

import jakarta.enterprise.inject.Vetoed;

@Vetoed
public class ProjectDocMigrationDB extends ProjectDocMgrDB {
    @Override
    protected ProjectDoc makeItem() {
        return new ResolvedProjectDoc();
    }
}
