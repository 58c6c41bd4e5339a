/*
 * Describes the WCTask_Type_Specification_Map table, which attaches attributes to task types, each
 * with a required flag and a display order. The task type column is a hard link to a new
 * QWCTaskTypeTable. The attribute column is a soft link to QAttributesTable.TABLE. A unique index
 * on the pair allows each attribute at most once per task type.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

public class QWCTaskTypeSpecificationMapTable  extends QIdTable<QWCTaskTypeSpecificationMapTable> {

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "WCTask_Type_Specification_Map";
    public static final QWCTaskTypeSpecificationMapTable TABLE = new QWCTaskTypeSpecificationMapTable();

    public final ObjectIDColumn taskTypeID = objectIDColumn("Task_Type_ID")
            .build();

    public final ObjectIDColumn attrID = objectIDColumn("Attr_ID")
            .build();

    /**
     * Nullable yet defaulting to 0, so a row can hold 0, another short value or null; it is a
     * short column, not a boolean one.
     */
    public final ShortColumn isRequired = shortColumn("Is_Required")
            .defaultValue(0)
            .nullable()
            .build();

    /**
     * An int column here, whereas the other display-order columns in these definitions are shorts.
     */
    public final IntColumn displayOrder = intColumn("Display_Order")
            .defaultValue(0)
            .build();

    /** @noinspection SameParameterValue*/
    public QWCTaskTypeSpecificationMapTable(String alias) {
        super(QWCTaskTypeSpecificationMapTable.class, alias, TABLE_NAME);
    }

    public QWCTaskTypeSpecificationMapTable() {
        super(QWCTaskTypeSpecificationMapTable.class, TABLE_NAME);
    }

    @Override
    protected IntColumn getSiteIndex(QSitesTable sitesTable) {
        return sitesTable.lastWcTaskTypeSpecIndex;
    }

    @Override
    public List<QLink> foreignKeys() {
        QWCTaskTypeTable wcTaskTypeTable = new QWCTaskTypeTable();

        return List.of(
                QLink.hardLink(taskTypeID, wcTaskTypeTable).build(),
                QLink.softLink(attrID, QAttributesTable.TABLE).build()
        );
    }

    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    public List<QIndex> indices() {
        return List.of(
                QIndex.builder("wctasktypespecindex")
                        .columns(taskTypeID, attrID)
                        .unique()
                        .build()
        );
    }
}
