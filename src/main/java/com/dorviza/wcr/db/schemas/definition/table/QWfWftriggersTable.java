/*
 * Declares the wf_wftriggers table, where each row ties an external trigger ID to a token ID and a
 * workflow ID with a one-character armed flag. It extends QTable directly, with no primary key, no
 * links and no default rows.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.qdsl.core.columns.IColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.tables.QTable;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class QWfWftriggersTable extends QTable<QWfWftriggersTable> {

    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "wf_wftriggers";
    public static final QWfWftriggersTable TABLE = new QWfWftriggersTable();

    public final StringColumn extTriggerID = stringColumn("ExtTriggerID").size(36).asNChar().build();

    public final StringColumn tokenID = stringColumn("TokenID").size(20).asNChar().build();

    public final StringColumn wFID = stringColumn("WFID").size(36).asNChar().build();

    /**
     * Required, unlike the nullable one-character Paused and Typ columns of the other wf_ tables.
     */
    public final StringColumn armed = stringColumn("Armed").size(1).asNChar().build();

    public List<IColumn<?, ?>> primaryKey() {
        return Collections.emptyList();
    }

    @Override
    public List<QLink> foreignKeys() {
        return Collections.emptyList();
    }

    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    /**
     * Only i1 is unique: trigger X may be stored for tokens A and B, but a second (X, A) row is
     * rejected; i2 and i3 allow duplicates.
     */
    public List<QIndex> indices() {
        return List.of(
                QIndex.builder("wf_wftriggers_i3").columns(wFID, extTriggerID).build(),
                QIndex.builder("wf_wftriggers_i2").columns(tokenID, armed, extTriggerID).build(),
                QIndex.builder("wf_wftriggers_i1").columns(extTriggerID, tokenID).unique().build());
    }

    public QWfWftriggersTable(String alias) {
        super(QWfWftriggersTable.class, alias, TABLE_NAME);
    }

    public QWfWftriggersTable() {
        super(QWfWftriggersTable.class, TABLE_NAME);
    }
}
