/*
 * Describes the deprecated Ticket_Parameters table, which holds named parameters for each task
 * along with a restricted type code. The structure is still declared, with a hard link to the task
 * id and a unique index. However, getSiteIndex refuses to answer, so any path that asks this table
 * for its sites-table column fails at run time.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

@SuppressWarnings("Serial")
@Deprecated
public class QTicketParametersTable extends QIdTable<QTicketParametersTable> {
    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "Ticket_Parameters";

    public static final QTicketParametersTable TABLE = new QTicketParametersTable();

    public final ObjectIDColumn taskId = objectIDColumn("Task_Id").build();

    public final StringColumn paramName = stringColumn("Param_Name").size(256).build();
    public final StringColumn paramLabelTag = stringColumn("Param_Label_Tag").size(256).build();
    /**
     * Only 1, 2, 3 or 4 are accepted, and a row given no value gets 1; the first argument is
     * passed through as the constraint name.
     */
    public final ShortColumn paramType = shortColumn("Param_Type").defaultValue(1).restrictValues("CK__Ticket_Pa__Param__61F08603", new int[] { 1, 2, 3, 4 }).build();

    @Override
    protected IntColumn getSiteIndex(QSitesTable s) {
        // Thrown on every call, whatever s is.
        throw new UnsupportedOperationException("Table not in use.");
    }

    @Override
    public List<QLink> foreignKeys() {
        QTasksTable tas = new QTasksTable();
        // The target is named explicitly as the id column, whereas the other links in these tables
        // pass only the table.
        return List.of( QLink.hardLink( taskId, tas.id )
                            .build() );
    }

    @Override
    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    @Override
    public List<QIndex> indices() {
        // Unique over taskId and paramName, so one task cannot hold two parameters with the same
        // name.
        return List.of( QIndex.builder("TicketParamsIndex")
                        .columns( taskId, paramName )
                        .unique()
                    .build() );
    }

    public QTicketParametersTable(String subAlias) {
        super(QTicketParametersTable.class, subAlias, TABLE_NAME);
    }

    public QTicketParametersTable() {
        super(QTicketParametersTable.class, TABLE_NAME);
    }

}
