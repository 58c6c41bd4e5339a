/*
 * Builds the checked-out documents view against an in-memory H2 database. The loaded schema
 * definitions supply each table the view depends on, and a local helper turns their column
 * metadata into create table statements. The view's own create statement must then run. The
 * columns a select over the view returns, upper-cased and in order, must match those the view's
 * generated class declares.
 */
package com.dorviza.wcr.qdsl.core.views;

import com.dorviza.wcr.db.definition.SchemaDefinitions;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.qdsl.core.DBType;
import com.dorviza.wcr.qdsl.core.tables.QTable;
import com.querydsl.core.types.Path;
import com.querydsl.sql.ColumnMetadata;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** A view of 008 rendered by 009's builders runs on H2 in SQL Server mode with the columns its generated class names. */
class ViewStatementH2Test {

    @Test
    void checkedOutDocumentsViewRunsOnH2() throws Exception {
        SchemaDefinitions schema = new SchemaDefinitions();
        schema.loadSchemas();
        QView view = ViewSpecification.CHECKED_OUT_DOCUMENTS_Q.getViewClass().getConstructor().newInstance();
        // The view renders its statements for the database type set here, which matches the
        // compatibility mode named in the connection URL below.
        view.databaseType = DBType.SQLSERVER;
        // A named in-memory database lasts only while a connection to it is open, so each run
        // starts from an empty one.
        try (Connection c = DriverManager.getConnection("jdbc:h2:mem:views;MODE=MSSQLServer");
             Statement st = c.createStatement()) {
            for (TableSpecification spec : view.tableDependencies()) {
                st.execute(createTable(schema.findTable(spec).orElseThrow()));
            }
            st.execute(view.createViewStatement());
            ResultSetMetaData md = st.executeQuery("select * from " + view.getName()).getMetaData();
            List<String> columns = new ArrayList<>();
            for (int i = 1; i <= md.getColumnCount(); i++) {
                // Labels are upper-cased on both sides, so a difference in the case of the
                // returned names does not fail the comparison.
                columns.add(md.getColumnLabel(i).toUpperCase());
            }
            List<String> expected = new ArrayList<>();
            view.getTable().getColumns().forEach(p -> expected.add(p.getMetadata().getName().toUpperCase()));
            assertEquals(expected, columns);
        }
    }

    /**
     * Maps each column's JDBC type to a column type the database accepts. Only names and types are
     * emitted, with no keys or nullability, which is enough for the view to be created and
     * queried.
     */
    private static String createTable(QTable<?> table) {
        StringBuilder b = new StringBuilder("create table ").append(table.getTableName()).append(" (");
        String sep = "";
        for (Path<?> p : table.getColumns()) {
            ColumnMetadata m = table.getMetadata(p);
            String type = switch (m.getJdbcType()) {
                // A varchar with no positive size falls back to 4000; for example, size 0 becomes
                // varchar(4000), and size 50 becomes varchar(50).
                case Types.VARCHAR -> "varchar(" + (m.getSize() > 0 ? m.getSize() : 4000) + ")";
                case Types.SMALLINT -> "smallint";
                case Types.INTEGER -> "int";
                case Types.DOUBLE -> "float";
                case Types.TIMESTAMP -> "datetime";
                case Types.CLOB -> "varchar(max)";
                // Every JDBC type not listed above becomes a binary column.
                default -> "varbinary(max)";
            };
            b.append(sep).append(m.getName()).append(' ').append(type);
            // The separator is empty before the first column and a comma afterwards, so the list
            // never gets a leading or trailing comma.
            sep = ", ";
        }
        return b.append(")").toString();
    }
}
