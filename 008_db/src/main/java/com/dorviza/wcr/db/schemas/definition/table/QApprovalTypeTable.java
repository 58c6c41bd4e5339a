package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Lookup table whose ids are stored in approval_status.Approval_Status.
 */
public class QApprovalTypeTable extends QIdTable<QApprovalTypeTable> {

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "approval_type";
    public static final QApprovalTypeTable TABLE = new QApprovalTypeTable();

    /**
     * Type names must be unique (see indices) and no longer than 20 characters.
     */
    public final StringColumn typeName = stringColumn("Type_Name").size(20).build();

    public final StringColumn labelTag = stringColumn("Label_Tag").size(20).build();

    public final ShortColumn approvalLevel = shortColumn("Approval_Level").build();

    public final ShortColumn displayOrder = shortColumn("Display_Order").build();

    public final StringColumn icon = stringColumn("Icon").size(20).build();

    @Override
    protected IntColumn getSiteIndex(QSitesTable sites) {
        return sites.lastApprovalTypeIndex;
    }

    @Override
    public List<QLink> foreignKeys() {
        // Has no outgoing links; approval_status depends on this table, not the other way round.
        return Collections.emptyList();
    }

    @Override
    public Optional<QDataList> defaultData() {
        // No rows are seeded here, so approval types must be inserted before any approval status
        // row can refer to them.
        return Optional.empty();
    }

    @Override
    public List<QIndex> indices() {
        return List.of(
                QIndex.builder("approvalTypeNameIndex").columns(typeName).unique().build()
        );
    }

    public QApprovalTypeTable(String alias) {
        super(QApprovalTypeTable.class, alias, TABLE_NAME);
    }

    public QApprovalTypeTable() {
        super(QApprovalTypeTable.class, TABLE_NAME);
    }
}
