/*
 * Declares the schema of the project_approver_list table, where each row pairs a project with a
 * user, a group or both, plus a small flag. foreignKeys links all three id columns to their owning
 * tables, indices adds one lookup index, and defaultData supplies no seed rows. Each instance,
 * aliased or not, builds the same columns in its field initialisers on top of the QIdTable base.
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
public class QProjectApproverListTable extends QIdTable<QProjectApproverListTable> {

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "project_approver_list";

    public static final QProjectApproverListTable TABLE = new QProjectApproverListTable();

    public final ObjectIDColumn projectID = objectIDColumn("Project_ID").build();

    public final ObjectIDColumn userID = objectIDColumn("User_ID").nullable().build();

    public final ObjectIDColumn groupID = objectIDColumn("Group_ID").nullable().build();

    /**
     * Defaults to 0, and the named check constraint limits stored values to 0, 1 and 2; the column
     * may still be null.
     */
    public final ShortColumn groupUserFlag = shortColumn("Group_User_Flag")
            .defaultValue(0)
            .restrictValues("proj_group_user__flag_cons", 0, 1, 2)
            .nullable().build();

    /**
     * Overrides the base hook to name sites.lastProjectApproverIndex as this table's column on the
     * sites table.
     */
    @Override
    protected IntColumn getSiteIndex(final QSitesTable sites) {
        return sites.lastProjectApproverIndex;
    }

    /**
     * Builds fresh target tables on each call and links each column to the target's id column;
     * userID and groupID are nullable, so a row may fill only one of them.
     */
    @Override
    public List<QLink> foreignKeys() {
        final QProjectsTable projects = new QProjectsTable();
        final QUsersTable users = new QUsersTable();
        final QGroupsTable groups = new QGroupsTable();

        return List.of(
                QLink.hardLink(projectID, projects.id).build(),
                QLink.hardLink(userID, users.id).build(),
                QLink.hardLink(groupID, groups.id).build());
    }

    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    /**
     * The index is not unique, so it does not stop the same (projectID, userID) pair from
     * occurring twice.
     */
    public List<QIndex> indices() {
        return List.of(
                QIndex.builder("projectapproverlist").columns(projectID, userID).build());
    }

    public QProjectApproverListTable(final String alias) {
        super(QProjectApproverListTable.class, alias, TABLE_NAME);
    }

    /**
     * TABLE is built through this constructor; the aliased form above passes the same TABLE_NAME
     * with a caller-chosen alias.
     */
    public QProjectApproverListTable() {
        super(QProjectApproverListTable.class, TABLE_NAME);
    }

}
