/*
 * Declares the wf_waittriggers table, where each row names a workflow and a trigger by
 * 36-character IDs together with a required Wait_Until timestamp. Unlike the other wf_ tables here
 * it extends QIdTable, and so must name a sites-table column in getSiteIndex. It declares no
 * links, no indices and no default rows.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class QWfWaittriggersTable extends QIdTable<QWfWaittriggersTable> {

    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "wf_waittriggers";
    public static final QWfWaittriggersTable TABLE = new QWfWaittriggersTable();

    /**
     * Plain string of width 36, not NCHAR as the WFID columns of the other wf_ tables are.
     */
    public final StringColumn workflowID = stringColumn("Workflow_ID").size(36).build();

    public final StringColumn triggerID = stringColumn("Trigger_ID").size(36).build();

    public final TimestampColumn waitUntil = timestampColumn("Wait_Until").build();

    @Override
    protected IntColumn getSiteIndex(QSitesTable sites) {
        return sites.lastWaitTriggerIndex;
    }

    @Override
    public List<QLink> foreignKeys() {
        return Collections.emptyList();
    }

    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    public List<QIndex> indices() {
        return Collections.emptyList();
    }

    public QWfWaittriggersTable(String alias) {
        super(QWfWaittriggersTable.class, alias, TABLE_NAME);
    }

    public QWfWaittriggersTable() {
        super(QWfWaittriggersTable.class, TABLE_NAME);
    }
}
