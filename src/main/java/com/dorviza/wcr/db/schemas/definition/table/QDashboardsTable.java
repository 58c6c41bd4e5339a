/*
 * Declares the Dashboards table on the base id table. Each row holds a required binary
 * configuration and optional owner, name, context and task type columns. Foreign keys link the row
 * to users, companies and task types. Of these, the task type link is marked delayed while the
 * other two are not. Two plain indices cover the owner columns. There is no seed data, and
 * getSiteIndex returns lastDashboardIndex from the sites table.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.BinaryColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

public class QDashboardsTable extends QIdTable<QDashboardsTable> {

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "Dashboards";

    public static final QDashboardsTable TABLE = new QDashboardsTable();

    /**
     * Configuration is the only required column. Every other column here, including both owner
     * ids, may be null.
     */
    public final BinaryColumn configuration = binaryColumn("Configuration").build();
    public final ObjectIDColumn userID = objectIDColumn("User_ID").nullable().build();
    public final ObjectIDColumn companyID = objectIDColumn("Company_ID").nullable().build();
    /**
     * Name is nullable and has no unique index, unlike the name columns of the script and
     * connection tables.
     */
    public final StringColumn name = stringColumn("Name").size(200).nullable().build();
    public final StringColumn context = stringColumn("Context").size(200).nullable().build();
    public final ObjectIDColumn tasktypeID = objectIDColumn("Tasktype_ID").nullable().build();

    @Override
    protected IntColumn getSiteIndex(QSitesTable sites) {
        return sites.lastDashboardIndex;
    }

    /**
     * Instantiates the three referenced tables afresh on each call. Only the Tasktype_ID link
     * calls delayed(), so the builder treats that link differently from the two owner links.
     */
    @Override
    public List<QLink> foreignKeys() {
        QUsersTable users = new QUsersTable();
        QCompaniesTable companies = new QCompaniesTable();
        QWCTaskTypeTable wCTaskType = new QWCTaskTypeTable();

        return List.of(
                QLink.hardLink(userID, users).build(),
                QLink.hardLink(companyID, companies).build(),
                QLink.hardLink(tasktypeID, wCTaskType).delayed().build());
    }

    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    /**
     * Two non-unique indices, one each for User_ID and Company_ID. Context and Tasktype_ID are not
     * indexed.
     */
    public List<QIndex> indices() {
        return List.of(
                QIndex.builder("IX_DASHBOARDUSERID").columns(userID).build(),
                QIndex.builder("IX_DASHBOARDCOMPANYID").columns(companyID).build());
    }

    public QDashboardsTable(String alias) {
        super(QDashboardsTable.class, alias, TABLE_NAME);
    }

    public QDashboardsTable() {
        super(QDashboardsTable.class, TABLE_NAME);
    }
}
