/*
 * Defines User_Mail_Event_Ignore, which pairs a user with an event name and stamps each row with a
 * last-modified time. It extends QTable rather than QIdTable, so it has no getSiteIndex. Instead
 * it supplies its own primary key of userID and event, which lets each pair exist only once.
 * userID is hard-linked to the users table, while event is only soft-linked to the events table.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.qdsl.core.columns.IColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.tables.QTable;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

@SuppressWarnings("Serial")
public class QUserMailEventIgnoreTable extends QTable<QUserMailEventIgnoreTable> {

    private static final long serialVersionUID = 1L;

    public static final String  TABLE_NAME = "User_Mail_Event_Ignore";

    public static final QUserMailEventIgnoreTable TABLE = new QUserMailEventIgnoreTable();

    public final ObjectIDColumn userID          = objectIDColumn("UserID").build();
    /**
     * Event names are capped at 16 characters, and this column forms the second half of the
     * composite key.
     */
    public final StringColumn   event 	        = stringColumn("Event").size(16).build();

    /**
     * Built by an inherited helper rather than a column builder, unlike the other fields.
     */
    public final TimestampColumn lastModified  = defaultLastModifiedColumn();

    @Override
    public List<IColumn<?, ?>> primaryKey() {
        return List.of( userID, event );
    }

    @Override
    public List<QLink> foreignKeys() {
        QUsersTable usr = new QUsersTable();
        QWCEventsTable wce = new QWCEventsTable();
        // The two links use different kinds: hardLink for the user and softLink for the event.
        return List.of( QLink.hardLink(userID, usr).build(),
                        QLink.softLink(event,  wce).build() );            
    }

    @Override
    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    @Override
    public List<QIndex> indices() {
        return Collections.emptyList();
    }

    public QUserMailEventIgnoreTable(String subAlias) {
        super(QUserMailEventIgnoreTable.class, subAlias, TABLE_NAME);
    }

    public QUserMailEventIgnoreTable() {
        super(QUserMailEventIgnoreTable.class, TABLE_NAME);
    }

}
