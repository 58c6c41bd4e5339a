/*
 * Declares the Project_Characteristics table, a plain link table pairing a project with a
 * characteristic through two required id columns. foreignKeys ties each column to its target
 * table, indices makes each pair unique and adds an index on the inherited deleted column, and
 * defaultData supplies no seed rows.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

public class QProjectCharacteristicsTable extends QIdTable<QProjectCharacteristicsTable> {

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "Project_Characteristics";
    public static final QProjectCharacteristicsTable TABLE = new QProjectCharacteristicsTable();

    public final ObjectIDColumn projectId = objectIDColumn("Project_Id").build();

    public final ObjectIDColumn charId = objectIDColumn("Char_Id").build();

    /**
     * Overrides the base hook to name sites.lastProjCharIndex as this table's column on the sites
     * table.
     */
    @Override
    protected IntColumn getSiteIndex(final QSitesTable sites) {
        return sites.lastProjCharIndex;
    }

    /**
     * Creates fresh target table instances on every call and links each id column to the whole
     * target table.
     */
    @Override
    public List<QLink> foreignKeys() {
        final QProjectsTable projects = new QProjectsTable();
        final QCharacteristicsTable characteristics = new QCharacteristicsTable();

        return List.of(
                QLink.hardLink(projectId, projects).build(),
                QLink.hardLink(charId, characteristics).build());
    }

    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    /**
     * The unique projchar index allows each characteristic at most once per project: project 3 may
     * hold characteristic 8 once, while project 4 may hold it too.
     */
    public List<QIndex> indices() {
        return List.of(
                QIndex.builder("projcharsdeletedindex").columns(deleted).build(),
                QIndex.builder("projchar").columns(projectId, charId).unique().build());
    }

    public QProjectCharacteristicsTable(final String alias) {
        super(QProjectCharacteristicsTable.class, alias, TABLE_NAME);
    }

    public QProjectCharacteristicsTable() {
        super(QProjectCharacteristicsTable.class, TABLE_NAME);
    }

}
