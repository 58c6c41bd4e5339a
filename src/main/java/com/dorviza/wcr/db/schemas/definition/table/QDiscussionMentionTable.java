/*
 * Defines a mention record that ties a discussion message and its thread to one or more targets: a
 * user, a group, a project or a document. The message and thread columns are required, and the
 * four target columns are nullable. All six columns are declared as hard links to their tables,
 * and the table has no default rows and no indices. A shared TABLE instance and an aliasing
 * constructor follow the same pattern as the other table definitions.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * QDiscussionMentionTable implements the "Discussion_Mention" table.
 *
 */

@SuppressWarnings({ "unused", "UnnecessaryLocalVariable" })
public class QDiscussionMentionTable extends QIdTable<QDiscussionMentionTable> {

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "Discussion_Mention";

    public static final QDiscussionMentionTable TABLE = new QDiscussionMentionTable();

    public final ObjectIDColumn discussionMessageID = objectIDColumn("Discussion_Message_ID")
        .build();

    public final ObjectIDColumn discussionThreadID = objectIDColumn("Discussion_Thread_ID")
        .build();

    // The four target columns are all optional, and no constraint or index here requires that any
    // of them, or exactly one, is set.
    public final ObjectIDColumn userID = objectIDColumn("User_ID")
        .nullable()
        .build();

    public final ObjectIDColumn groupID = objectIDColumn("Group_ID")
        .nullable()
        .build();

    public final ObjectIDColumn projectID = objectIDColumn("Project_ID")
        .nullable()
        .build();

    public final ObjectIDColumn documentID = objectIDColumn("Document_ID")
        .nullable()
        .build();

    // This returns the sites counter column lastDiscussionMentionIndex.
    @Override
    protected IntColumn getSiteIndex(final QSitesTable sites) {
        return sites.lastDiscussionMentionIndex;
    }

    @Override
    public List<QLink> foreignKeys() {
        // Each call builds fresh table instances for the targets, so the QLink objects do not
        // share table objects between calls.
        final QDiscussionMessageTable discussionMessage = new QDiscussionMessageTable();
        final QDiscussionThreadTable discussionThread = new QDiscussionThreadTable();
        final QUsersTable users = new QUsersTable();
        final QGroupsTable groups = new QGroupsTable();
        final QProjectsTable projects = new QProjectsTable();
        final QDocumentsTable documents = new QDocumentsTable();
        return List.of(
            QLink.hardLink(discussionMessageID, discussionMessage)
                .build(),
            QLink.hardLink(discussionThreadID, discussionThread)
                .build(),
            QLink.hardLink(userID, users)
                .build(),
            QLink.hardLink(groupID, groups)
                .build(),
            QLink.hardLink(projectID, projects)
                .build(),
            QLink.hardLink(documentID, documents)
                .build()
        );
    }

    @Override
    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    @Override
    public List<QIndex> indices() {
        return Collections.emptyList();
    }

    public QDiscussionMentionTable(final String tableAlias) {
        super(QDiscussionMentionTable.class, tableAlias, TABLE_NAME);
    }

    public QDiscussionMentionTable() {
        super(QDiscussionMentionTable.class, TABLE_NAME);
    }

}
