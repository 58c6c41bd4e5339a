/*
 * Keeps DocVersionDB's behaviour but empties saveSubitems, so saving a document version through
 * this class writes no subitems.
 */
package com.dorviza.webcenter.configuration.migration.db;

import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.SQLException;

public class DocumentVersionMigrationDB extends DocVersionDB {
    DocumentVersionMigrationDB() {
    }

    @Override
    protected void saveSubitems(AppContext ctx, DocVersion object) throws SQLException, Exception {

    }
}
