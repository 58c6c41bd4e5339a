/*
 * Defines the schema of a table of suggested words, each with a language, creation time, creator,
 * status and type, plus optional comment, context and approval fields. Every column is made
 * through the builders inherited from QIdTable, and its name and options are fixed when the
 * instance is built. The shared TABLE instance serves plain references, and the alias constructor
 * gives a second, separately named reference to the same table within one query. The table
 * declares two soft links to users, no default rows and no indices.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * QDictionarySuggestionsTable implements the "Dictionary_Suggestions" table.
 *
 */

@SuppressWarnings({ "unused", "UnnecessaryLocalVariable" })
public class QDictionarySuggestionsTable extends QIdTable<QDictionarySuggestionsTable> {

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "Dictionary_Suggestions";

    // Built once at class load, after all the instance column fields below have been initialized
    // through the superclass builders.
    public static final QDictionarySuggestionsTable TABLE = new QDictionarySuggestionsTable();

    // Capped at 50 characters, and required because the builder chain omits nullable().
    public final StringColumn word = stringColumn("Word")
        .size(50)
        .build();

    public final StringColumn language = stringColumn("Language")
        .size(50)
        .build();

    public final TimestampColumn createdDate = timestampColumn("Created_Date")
        .build();

    public final StringColumn suggestionComment = stringColumn("Suggestion_Comment")
        .size(512)
        .nullable()
        .build();

    public final ObjectIDColumn creatorID = objectIDColumn("Creator_ID")
        .build();

    // The meaning of the short status and type codes is not defined here, and neither column has a
    // default, so every insert must supply both.
    public final ShortColumn status = shortColumn("Status")
        .build();

    public final ShortColumn type = shortColumn("Type")
        .build();

    public final StringColumn suggestionContext = stringColumn("Suggestion_Context")
        .size(256)
        .nullable()
        .build();

    public final StringColumn contextType = stringColumn("Context_Type")
        .size(50)
        .nullable()
        .build();

    public final ObjectIDColumn approverID = objectIDColumn("Approver_ID")
        .nullable()
        .build();

    public final StringColumn approvalComment = stringColumn("Approval_comment")
        .size(512)
        .nullable()
        .build();

    // Sized 512, unlike language at 50, so values copied between the two can be too long for
    // language.
    public final StringColumn approvalLanguage = stringColumn("Approval_Language")
        .size(512)
        .nullable()
        .build();

    // Each table hands back its own counter column from the sites table. This one uses
    // lastDictionarySuggestionsIndex.
    @Override
    protected IntColumn getSiteIndex(final QSitesTable sites) {
        return sites.lastDictionarySuggestionsIndex;
    }

    @Override
    public List<QLink> foreignKeys() {
        // A single users instance is shared by both links. Creator is required, while approver is
        // nullable and only filled once a suggestion is approved.
        final QUsersTable users = new QUsersTable();
        return List.of(
            QLink.softLink(creatorID, users)
                .build(),
            QLink.softLink(approverID, users)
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

    // Use this when the table appears twice in one query; the alias keeps the two references'
    // columns apart.
    public QDictionarySuggestionsTable(final String tableAlias) {
        super(QDictionarySuggestionsTable.class, tableAlias, TABLE_NAME);
    }

    public QDictionarySuggestionsTable() {
        super(QDictionarySuggestionsTable.class, TABLE_NAME);
    }

}
