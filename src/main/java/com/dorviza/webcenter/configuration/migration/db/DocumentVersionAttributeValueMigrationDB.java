/*
 * Overrides makeItem so that DocVerAttrValueDB builds ResolvedDocumentVersionAttribute instances.
 * DocumentVersionAttributeMigrationDB creates one of these for each category load.
 */
package com.dorviza.webcenter.configuration.migration.db;

import com.dorviza.webcenter.graph.data.ResolvedDocumentVersionAttribute;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVerAttrValueDB;

public class DocumentVersionAttributeValueMigrationDB extends DocVerAttrValueDB {
    DocumentVersionAttributeValueMigrationDB() {
    }

    @Override
    protected DocVerAttrValue makeItem() {
        return new ResolvedDocumentVersionAttribute();
    }
}
