/*
 * Declares the Delegations table on the base id table. Each row holds a user, a delegate, an
 * integer start and optional end, a description and a notify flag. Both id columns are hard links
 * into the users table. No indices or seed rows are defined. getSiteIndex returns
 * lastDelegationIndex, which it shares with the restrictions table.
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

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class QDelegationsTable extends QIdTable<QDelegationsTable> {

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "Delegations";

    public static final QDelegationsTable TABLE = new QDelegationsTable();

    public final ObjectIDColumn userId = objectIDColumn("User_Id").build();
    public final ObjectIDColumn delegateId = objectIDColumn("Delegate_Id").build();
    /**
     * Start_Date and End_Date are int columns, not timestamps. Start is required, while End may be
     * null, which leaves a delegation without an end value.
     */
    public final IntColumn startDate = intColumn("Start_Date").build();
    public final IntColumn endDate = intColumn("End_Date").nullable().build();
    public final StringColumn description = stringColumn("Description").size(256).nullable().build();
    /**
     * Notify_Delegate defaults to 0, so inserts that omit it still satisfy the non-null column.
     */
    public final ShortColumn notifyDelegate = shortColumn("Notify_Delegate").defaultValue(0).build();

    @Override
    protected IntColumn getSiteIndex(QSitesTable sites) {
        return sites.lastDelegationIndex;
    }

    /**
     * Two hard links to one new users instance, one for User_Id and one for Delegate_Id. Unlike
     * the restrictions table, neither link is soft.
     */
    @Override
    public List<QLink> foreignKeys() {
        QUsersTable users = new QUsersTable();

        return List.of(
                QLink.hardLink(userId, users).build(),
                QLink.hardLink(delegateId, users).build());
    }

    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    /**
     * No index is declared on User_Id or Delegate_Id, so lookups by either get no index from this
     * definition.
     */
    public List<QIndex> indices() {
        return Collections.emptyList();
    }

    public QDelegationsTable(String alias) {
        super(QDelegationsTable.class, alias, TABLE_NAME);
    }

    public QDelegationsTable() {
        super(QDelegationsTable.class, TABLE_NAME);
    }
}
