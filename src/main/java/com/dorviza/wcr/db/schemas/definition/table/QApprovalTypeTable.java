/*
 * Defines the approval_type lookup table and seeds it with seven fixed rows, one per approval
 * outcome. defaultData turns the static defaultValues list into a QDataList, mapping each record
 * field to its matching column. The unique index on typeName keeps names distinct.
 * QApprovalStatusTable rows point here through their Approval_Status column.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;
import com.dorviza.wcr.qdsl.core.tables.data.QValue;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class QApprovalTypeTable extends QIdTable<QApprovalTypeTable> {

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "approval_type";
    public static final QApprovalTypeTable TABLE = new QApprovalTypeTable();

    /**
     * Unique through indices; the longest seed name, Forced App Comments, is 19 of the 20
     * characters allowed.
     */
    public final StringColumn typeName = stringColumn("Type_Name").size(20).build();

    /**
     * Twenty characters is the tightest fit in the seed data: APPROVAL_FORCED_COMM is exactly 20
     * long, so a longer tag needs a larger size here.
     */
    public final StringColumn labelTag = stringColumn("Label_Tag").size(20).build();

    /**
     * Seed values are passed as ints but run only from 0 to 5, well inside the short range.
     */
    public final ShortColumn approvalLevel = shortColumn("Approval_Level").build();

    public final ShortColumn displayOrder = shortColumn("Display_Order").build();

    /**
     * The longest seed icon names, such as forced-rejected.png, use 19 of the 20 characters.
     */
    public final StringColumn icon = stringColumn("Icon").size(20).build();

    @Override
    protected IntColumn getSiteIndex(QSitesTable sites) {
        return sites.lastApprovalTypeIndex;
    }

    @Override
    public List<QLink> foreignKeys() {
        return Collections.emptyList();
    }

    /**
     * One seed row: the fixed approval status ids the code names (ApprovalStatuses). The level is
     * the rank of ApprovalType.hasHigherPriority; names and tags fit the 20-character columns.
     */
    private record Data(String id, String typeName, String labelTag, int approvalLevel, int displayOrder, String icon) {
    }

    /**
     * Ids are fixed strings, so other data can refer to a type by id. displayOrder follows list
     * order from 1 to 7. The three forced types share approvalLevel 5, so level alone cannot tell
     * them apart.
     */
    private static final List<Data> defaultValues = List.of(
            new Data("00001_0000000001", "Rejected", "APPROVAL_REJECTED", 4, 1, "rejected.png"),
            new Data("00001_0000000002", "Pending", "APPROVAL_PENDING", 0, 2, "pending.png"),
            new Data("00001_0000000003", "Approved", "APPROVAL_APPROVED", 2, 3, "approved.png"),
            new Data("00001_0000000004", "Forced Rejected", "APPROVAL_FORCED_REJ", 5, 4, "forced-rejected.png"),
            new Data("00001_0000000005", "Forced Approved", "APPROVAL_FORCED_APP", 5, 5, "forced-approved.png"),
            new Data("00001_0000000006", "Approved Comments", "APPROVAL_APPR_COMM", 3, 6, "approved-comm.png"),
            new Data("00001_0000000007", "Forced App Comments", "APPROVAL_FORCED_COMM", 5, 7, "forced-app-comm.png"));

    @Override
    public Optional<QDataList> defaultData() {
        // A new list is built on every call from the static records, so callers never share a
        // builder.
        QDataList.Builder builder = QDataList.builder();
        for (Data data : defaultValues) {
            // Adds one row per record; id is the column inherited from QIdTable.
            builder.addValue(QValue.builder()
                    .add(id, data.id())
                    .add(typeName, data.typeName())
                    .add(labelTag, data.labelTag())
                    .add(approvalLevel, data.approvalLevel())
                    .add(displayOrder, data.displayOrder())
                    .add(icon, data.icon())
                    .build());
        }
        return Optional.of(builder.build());
    }

    @Override
    public List<QIndex> indices() {
        // Unique on typeName. Each seed name differs, and any new seed row must use a name not
        // already listed.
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
