/*
 * Describes the Notification_Center_Event table for the query DSL: each row ties a message to an
 * event and a recipient user, with a creation time and two optional timestamps. The shared TABLE
 * instance covers ordinary use, and the alias constructor lets a query name the table differently,
 * for instance when joining it twice. As a QIdTable subclass it declares no id column of its own.
 * getSiteIndex tells the base class which QSitesTable column belongs to this table.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.TextColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

public class QNotificationCenterEventTable extends QIdTable<QNotificationCenterEventTable> {

	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "Notification_Center_Event";
	public static final QNotificationCenterEventTable TABLE = new QNotificationCenterEventTable();

	public final ObjectIDColumn eventID = objectIDColumn("Event_ID").build();
	public final ObjectIDColumn recipientUserID = objectIDColumn("Recipient_User_ID").build();
	public final TextColumn message = textColumn("Message").build();
	public final TimestampColumn createdDate = timestampColumn("Created_Date").build();
	/**
	 * Both lastRead and lastDisplayed are nullable, so a row can exist before either time is set.
	 */
	public final TimestampColumn lastRead = timestampColumn("Last_Read").nullable().build();
	public final TimestampColumn lastDisplayed = timestampColumn("Last_Displayed").nullable().build();

	@Override
	protected IntColumn getSiteIndex(QSitesTable sites) {
		return sites.lastNotificationCenterEventIndex;
	}

	@Override
	public List<QLink> foreignKeys() {
		QWCEventsTable wCEvents = new QWCEventsTable();
		QUsersTable users = new QUsersTable();
		return List.of(
				QLink.hardLink(eventID, wCEvents).build(),
				QLink.hardLink(recipientUserID, users).build());
	}

	public Optional<QDataList> defaultData() {
		return Optional.empty();
	}

	public List<QIndex> indices() {
		// The index on recipientUserID is not unique, so one user may have many event rows.
		return List.of(
				QIndex.builder("idx_notificationcenterevent_userid").columns(recipientUserID).build());
	}

	public QNotificationCenterEventTable(String alias) {
		super(QNotificationCenterEventTable.class, alias, TABLE_NAME);
	}

	public QNotificationCenterEventTable() {
		super(QNotificationCenterEventTable.class, TABLE_NAME);
	}
}
