/*
 * Describes project_approval_rules, which ties a project id to five short notification flags:
 * cycle started, cycle finished, user rejection, user state change and user approval. Each flag
 * defaults to 0 yet is nullable, so a reader has to handle both 0 and null. It extends the id
 * table base, supplies its sites-table counter column, links to projects and declares no seed rows
 * or indices. The class is marked deprecated.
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

@Deprecated
public class QProjectApprovalRulesTable extends QIdTable<QProjectApprovalRulesTable> {

    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "project_approval_rules";

//==================================================================================================
    public static final QProjectApprovalRulesTable TABLE = new QProjectApprovalRulesTable();
//==================================================================================================

    public final ObjectIDColumn projectID = objectIDColumn("Project_ID").build();
    /**
     * An insert that omits a flag gets 0, while an explicit null is still accepted.
     */
    public final ShortColumn notifyAppCycleStarted = shortColumn("Notify_AppCycleStarted").defaultValue(0).nullable().build();
    public final ShortColumn notifyAppCycleFinished = shortColumn("Notify_AppCycleFinished").defaultValue(0).nullable().build();
    public final ShortColumn notifyUserRejection = shortColumn("Notify_UserRejection").defaultValue(0).nullable().build();
    public final ShortColumn notifyUserStateChange = shortColumn("Notify_UserStateChange").defaultValue(0).nullable().build();
    public final ShortColumn notifyUserApproval = shortColumn("Notify_UserApproval").defaultValue(0).nullable().build();

    @Override
    protected IntColumn getSiteIndex(QSitesTable sites) {
        return sites.lastProjAprlRuleIndex;
    }

    @Override
    public List<QLink> foreignKeys() {
        final QProjectsTable projects = new QProjectsTable();
        // Unlike the other links in these tables, this one targets the projects.id column rather
        // than the table itself.
        return List.of(
                QLink.hardLink(projectID, projects.id).build()
        );
    }

    @Override
    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    @Override
    public List<QIndex> indices() {
        // With no unique index on projectID, several rule rows may point at the same project.
        return Collections.emptyList();
    }

    public QProjectApprovalRulesTable(String alias) {
        super(QProjectApprovalRulesTable.class, alias, TABLE_NAME);
    }

    public QProjectApprovalRulesTable() {
        super(QProjectApprovalRulesTable.class, TABLE_NAME);
    }
}
