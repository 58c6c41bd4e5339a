/*
 * Defines a view that lists the tables and views of the webcenter schema, with Is_View set to 0
 * for tables and 1 for views. Instead of building a query through getQuery, which here throws,
 * selectDefinition returns hand-written SQL chosen by the database type.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QWCRTablesQView;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;

import java.util.Collections;
import java.util.List;

public class WcrTablesQView extends QView{

    @Override
    protected WRelationalPath<?> getTable() {
        return QWCRTablesQView.TABLE;
    }

    @Override
    public String selectDefinition() {
        // Each database keeps its object list in a different system catalog, so the SQL text is
        // picked per dialect.
        return switch(this.databaseType) {
            case SQLSERVER  -> sqlServerSyntax();
            case ORACLE     -> oracleSyntax();
            case POSTGRESQL -> postgresSyntax();
        };
    }

    private String sqlServerSyntax() {
        // sysobjects holds many kinds of objects. The where clause keeps only 'U' (user table) and
        // 'V' (view) rows owned by the webcenter schema, so the CASE always has a matching branch.
        return """
           SELECT
    name,
    CASE
        WHEN xtype = 'U' THEN 0
        WHEN xtype = 'V' THEN 1
    END AS Is_View
FROM dbo.sysobjects
    where uid = (select schema_id from sys.Schemas where name = 'webcenter')
    and (xtype = 'U' or xtype = 'V')
""";
    }

    private String oracleSyntax() {
        // Oracle keeps tables and views in separate catalog views, so the two lists are combined
        // with UNION ALL. The owner is compared in upper case because Oracle stores unquoted names
        // that way.
        return """
           SELECT
    table_name AS Name,
    0 AS Is_View -- 0 for tables
FROM sys.ALL_TABLES
WHERE owner = 'WEBCENTER'
UNION ALL
SELECT
    view_name AS Name,
    1 AS Is_View -- 1 for views
FROM sys.ALL_VIEWS
WHERE owner = 'WEBCENTER'
""";
    }

    private String postgresSyntax() {
        throw new UnsupportedOperationException("Dialect not yet implemented");
    }

    @Deprecated
    @Override
    /** This implementation is an exception to the rule,
       it does not build a qdsl query*/
    protected WCRQuery<?> getQuery() {
        throw new UnsupportedOperationException("This implementation is an exception to the rule,"
                                + " it does not build a qdsl query");
    }

    @Override
    public List<TableSpecification> tableDependencies() {
        // The SQL reads only system catalogs, so no application table, view or function is listed.
        return Collections.emptyList();
    }

    @Override
    public List<ViewSpecification> viewDependencies() {
        return Collections.emptyList();
    }

    @Override
    public List<ProcedureSpecification> procedureDependencies() {
        return Collections.emptyList();
    }
}
