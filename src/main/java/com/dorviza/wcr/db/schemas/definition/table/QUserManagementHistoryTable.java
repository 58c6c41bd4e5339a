/*
 * Defines User_Management_History, which logs an event id, the affected user id, an operator id
 * and an optional delegator id. Each row also holds a timestamp that defaults to the current date
 * and optional old and new values. eventId and delegatorId are hard links, while eventUserId and
 * operatorId are soft links, and all three user references target one users-table instance. Two
 * non-unique single-column indexes cover operatorId and eventUserId.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

@SuppressWarnings("Serial")
public class QUserManagementHistoryTable extends QIdTable<QUserManagementHistoryTable> {

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "User_Management_History";

    public static final QUserManagementHistoryTable TABLE = new QUserManagementHistoryTable();

    public final ObjectIDColumn   eventUserId = objectIDColumn( "Event_user_id" ).build();
    public final ObjectIDColumn   eventId     = objectIDColumn( "Event_id"      ).build();
    public final ObjectIDColumn   operatorId  = objectIDColumn( "Operator_id"   ).build();
    /**
     * Rows inserted without a date take the current date.
     */
    public final TimestampColumn  eventDate   = timestampColumn( "Event_Date" ).defaultCurrentDate().build();
    /**
     * Both value columns are nullable and hold at most 256 characters, so a row may carry only one
     * side of a change, or neither.
     */
    public final StringColumn     oldValue    = stringColumn("Old_Value").size(256).nullable().build();
    public final StringColumn     newValue    = stringColumn("New_Value").size(256).nullable().build();


    /**
     * The only nullable id column, yet it is the one user reference declared as a hard link.
     */
    public final ObjectIDColumn   delegatorId = objectIDColumn( "Delegator_Id").nullable().build();

    @Override
    protected IntColumn getSiteIndex(QSitesTable s) {
        return s.lastUserMgmntHistoryIndex;
    }

    @Override
    public List<QLink> foreignKeys() {
        QWCEventsTable eve = new QWCEventsTable();
        QUsersTable    usr = new QUsersTable();
        // The same usr instance serves as the target of three different links.
        return List.of( QLink.hardLink(eventId,     eve).build(),                    
                        QLink.softLink(eventUserId, usr).build(),
                        QLink.softLink(operatorId,  usr).build(),
                        QLink.hardLink(delegatorId, usr).build());
    }

    @Override
    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }
    
    @Override
    public List<QIndex> indices() {        
        // Neither index is unique, so one operator or one affected user may appear in any number
        // of rows.
        return List.of( QIndex.builder("usermgmnthistoryindex2").columns(operatorId).build(),
                        QIndex.builder("usermgmnthistoryindex1").columns(eventUserId).build() );
    }
    public QUserManagementHistoryTable(String subAlias) {
        super(QUserManagementHistoryTable.class, subAlias, TABLE_NAME);
    }

    public QUserManagementHistoryTable() {
        super(QUserManagementHistoryTable.class, TABLE_NAME);
    }
}
