/*
 * Declares the Delegation_Restrictions table on the base id table. Each row pairs a delegator and
 * a delegate with a required type code. Both ids refer to the users table, but only the delegator
 * link is hard. getSiteIndex returns lastDelegationIndex, the same sites column that the
 * Delegations table returns.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class QDelegationRestrictionsTable extends QIdTable<QDelegationRestrictionsTable> {

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "Delegation_Restrictions";

    public static final QDelegationRestrictionsTable TABLE = new QDelegationRestrictionsTable();

    /**
     * All three columns are required. Delegate_Type is a short, with no default value and no
     * enumeration declared here.
     */
    public final ObjectIDColumn delegatorId = objectIDColumn("Delegator_Id").build();
    public final ObjectIDColumn delegateId = objectIDColumn("Delegate_Id").build();
    public final ShortColumn delegateType = shortColumn("Delegate_Type").build();

    /**
     * Shares lastDelegationIndex with QDelegationsTable. Any change to that column in the sites
     * table affects both tables.
     */
    @Override
    protected IntColumn getSiteIndex(QSitesTable sites) {
        return sites.lastDelegationIndex;
    }

    /**
     * Both links target the same fresh users instance. Delegator_Id uses a hard link, while
     * Delegate_Id uses softLink, so the builder handles the two references differently.
     */
    @Override
    public List<QLink> foreignKeys() {
        QUsersTable users = new QUsersTable();

        return List.of(
                QLink.hardLink(delegatorId, users).build(),
                QLink.softLink(delegateId, users).build());
    }

    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    /**
     * No index, so duplicate delegator and delegate pairs are not prevented by this definition.
     */
    public List<QIndex> indices() {
        return Collections.emptyList();
    }

    public QDelegationRestrictionsTable(String alias) {
        super(QDelegationRestrictionsTable.class, alias, TABLE_NAME);
    }

    public QDelegationRestrictionsTable() {
        super(QDelegationRestrictionsTable.class, TABLE_NAME);
    }
}
