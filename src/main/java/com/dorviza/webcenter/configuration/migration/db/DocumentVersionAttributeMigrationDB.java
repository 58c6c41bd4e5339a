/*
 * Makes document-version attribute loading produce ResolvedDocumentVersionAttribute objects.
 * makeItem returns that type. loadAttributesByCategory passes a
 * DocumentVersionAttributeValueMigrationDB to the parent's five-argument overload, so value rows
 * are built as the same type.
 */
package com.dorviza.webcenter.configuration.migration.db;

import com.dorviza.webcenter.graph.data.ResolvedDocumentVersionAttribute;
import com.dorviza.webcenter.src.root.DocVerAttrMgrDB;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVerAttrValueDB;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.SQLException;
import java.util.Vector;
import java.util.concurrent.ExecutionException;

public class DocumentVersionAttributeMigrationDB extends DocVerAttrMgrDB {
    DocumentVersionAttributeMigrationDB() {
    }

    @Override
    protected DocVerAttrValue makeItem() {
        return new ResolvedDocumentVersionAttribute();
    }

    @Override
    public Vector<DocVerAttrValue> loadAttributesByCategory(AppContext context, String docId, String versionId, String categoryID) throws SQLException, ExecutionException {
        // A new value DB is created on each call and handed on, so the parent's loading uses that
        // class's makeItem instead of the one in DocVerAttrValueDB.
        DocVerAttrValueDB docVerAttrValueDB = new DocumentVersionAttributeValueMigrationDB();
        return loadAttributesByCategory(context, docId, versionId, categoryID, docVerAttrValueDB);
    }
}
