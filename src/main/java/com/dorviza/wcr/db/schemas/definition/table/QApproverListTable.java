/*
 * Declares the approver_list table, marked deprecated, which ties a document and project to a
 * user, a group, or both; both of those columns are nullable. It declares links and a lookup index
 * but no seed rows. It also refuses to supply a site index.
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

@Deprecated
public class QApproverListTable extends QIdTable<QApproverListTable> {

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "approver_list";
    public static final QApproverListTable TABLE = new QApproverListTable();

    public final ObjectIDColumn documentID = objectIDColumn("Document_ID").build();
    public final ObjectIDColumn userID = objectIDColumn("User_ID").nullable().build();
    public final ObjectIDColumn projectID = objectIDColumn("Project_ID").build();
    public final ObjectIDColumn groupID = objectIDColumn("Group_ID").nullable().build();
    /**
     * Nullable and defaults to 0; the constraint group_user__flag_cons limits stored values to 0,
     * 1 or 2.
     */
    public final ShortColumn groupUserFlag = shortColumn("Group_User_Flag").defaultValue(0).restrictValues("group_user__flag_cons",0,1,2).nullable().build();

    @Override
    protected IntColumn getSiteIndex(QSitesTable sites) {
        // Any caller asking this table for its site index gets an UnsupportedOperationException,
        // so code that calls getSiteIndex across tables must skip this one.
        throw new UnsupportedOperationException("Table not in use");
    }

    @Override
    public List<QLink> foreignKeys() {
        QDocumentsTable documents = new QDocumentsTable();
        QUsersTable users = new QUsersTable();
        QProjectsTable projects = new QProjectsTable();
        QGroupsTable groups = new QGroupsTable();

        // Unlike QApprovalStatusTable, the project link here passes the whole projects table
        // rather than its id column.
        return List.of(
                QLink.hardLink(documentID, documents).build(),
                QLink.hardLink(userID, users).build(),
                QLink.hardLink(projectID, projects).build(),
                QLink.hardLink(groupID, groups).build()
        );
    }

    @Override
    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    @Override
    public List<QIndex> indices() {
        // Non-unique index over project, document and user in that order, so the same triple may
        // appear more than once.
        return List.of(
                QIndex.builder("approverlist").columns(projectID,documentID,userID).build()
        );
    }

    public QApproverListTable(String alias) {
        super(QApproverListTable.class, alias, TABLE_NAME);
    }

    public QApproverListTable() {
        super(QApproverListTable.class, TABLE_NAME);
    }
}
