/*
 * Declares Project_Doc_Bom, which lists documents against a project with an optional fractional
 * count, an ordering number, a revision and a binary details blob. foreignKeys ties projectId to
 * projects and docId to documents. indices adds two non-unique indexes, one on the pair and one on
 * docId alone for lookups that start from a document. No seed rows are supplied.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.BinaryColumn;
import com.dorviza.wcr.qdsl.core.columns.DoubleColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

public class QProjectDocBomTable extends QIdTable<QProjectDocBomTable> {

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "Project_Doc_Bom";
    public static final QProjectDocBomTable TABLE = new QProjectDocBomTable();

    public final ObjectIDColumn projectId = objectIDColumn("Project_Id").build();

    public final ObjectIDColumn docId = objectIDColumn("Doc_id").build();

    /**
     * A nullable double, so counts such as 0.5 fit as well as whole numbers.
     */
    public final DoubleColumn fractionalCount = doubleColumn("FractionalCount").nullable().build();

    /**
     * Defaults to 0 but still accepts null, so readers must handle both.
     */
    public final IntColumn docOrder =intColumn("DocOrder").defaultValue(0).nullable().build();

    /**
     * Short-typed with a default of 0, and also nullable.
     */
    public final ShortColumn revision = shortColumn("Revision").defaultValue(0).nullable().build();

    public final BinaryColumn details = binaryColumn("Details").nullable().build();

    @Override
    protected IntColumn getSiteIndex(final QSitesTable sites) {
        return sites.lastProjDocBomIndex;
    }

    /**
     * Builds fresh projects and documents instances on every call and hard-links both required id
     * columns to them.
     */
    @Override
    public List<QLink> foreignKeys() {
        final QProjectsTable projects = new QProjectsTable();
        final QDocumentsTable documents = new QDocumentsTable();

        return List.of(
                QLink.hardLink(projectId, projects).build(),
                QLink.hardLink(docId, documents).build());
    }

    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    /**
     * Neither index is unique, so one document may appear more than once for a project;
     * IX_141_PROJECTDOCBOM1_1 covers queries filtering on docId alone, which the pair index, led
     * by projectId, does not serve.
     */
    public List<QIndex> indices() {
        return List.of(
                QIndex.builder("ProjDocBomIndex").columns(projectId, docId).build(),
                QIndex.builder("IX_141_PROJECTDOCBOM1_1").columns(docId).build());
    }

    public QProjectDocBomTable(final String alias) {
        super(QProjectDocBomTable.class, alias, TABLE_NAME);
    }

    public QProjectDocBomTable() {
        super(QProjectDocBomTable.class, TABLE_NAME);
    }

}
