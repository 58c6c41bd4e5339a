/*
 * Describes the WC_Statuses table of named statuses. Each status has a display order, a type code
 * and an optional translation tag, plus an icon URL, an icon reference, both or neither. The
 * optional Icon_ID column is a hard link to the icon table. A unique index on the status name
 * keeps names distinct. QWCTaskTypeStatusTable refers to rows here through its Status_ID column.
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

public class QWCStatusesTable extends QIdTable<QWCStatusesTable> {

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "WC_Statuses";
    public static final QWCStatusesTable TABLE = new QWCStatusesTable();

    public final StringColumn statusName = stringColumn("Status_Name").size(255)
            .build();

    /**
     * Icon_URL and Icon_ID are separate nullable columns; nothing here requires either one to be
     * set or prevents both.
     */
    public final StringColumn iconURL = stringColumn("Icon_URL").size(256)
            .nullable()
            .build();

    public final ShortColumn displayOrder = shortColumn("Display_Order")
            .defaultValue(0)
            .build();

    public final StringColumn translationTag = stringColumn("Translation_Tag").size(100)
            .nullable()
            .build();

    /**
     * Defaults to 1, unlike the other short columns in these definitions, which default to 0.
     */
    public final ShortColumn statusType = shortColumn("Status_Type")
            .defaultValue(1)
            .build();

    /**
     * Nullable hard link: a status with no icon holds null here.
     */
    public final ObjectIDColumn iconID = objectIDColumn("Icon_ID")
            .nullable()
            .build();

    /** @noinspection SameParameterValue*/
    public QWCStatusesTable(String alias) {
        super(QWCStatusesTable.class, alias, TABLE_NAME);
    }

    public QWCStatusesTable() {
        super(QWCStatusesTable.class, TABLE_NAME);
    }

    @Override
    protected IntColumn getSiteIndex(QSitesTable sitesTable) {
        return sitesTable.lastWcStatusIndex;
    }

    @Override
    public List<QLink> foreignKeys() {
        QIconTable iconTable = new QIconTable();

        return List.of(
                QLink.hardLink(iconID, iconTable).build()
        );
    }

    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    public List<QIndex> indices() {
        // Only statusName is indexed, so two statuses with the same name but different statusType
        // values still collide.
        return List.of(
                QIndex.builder("wcstatusindex")
                    .columns(statusName)
                    .unique()
                    .build()
        );
    }
}
