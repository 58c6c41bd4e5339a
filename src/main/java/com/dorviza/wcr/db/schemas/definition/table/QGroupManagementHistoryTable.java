package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Group_Management_History Table definition file.
 *
 */
public class QGroupManagementHistoryTable extends QIdTable<QGroupManagementHistoryTable> {

	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "Group_Management_History";
	public static final QGroupManagementHistoryTable TABLE = new QGroupManagementHistoryTable();

	/**
	 * Reference to the group that has been modified.
	 */
	public final ObjectIDColumn groupId = objectIDColumn("Group_id").build();
	/**
	 * Reference to the event that has been done (add user, activate/deactivate,
	 * ...)
	 */
	public final ObjectIDColumn eventId = objectIDColumn("Event_id").build();
	/**
	 * Reference to the user that has modified the group
	 */
	public final ObjectIDColumn operatorId = objectIDColumn("Operator_id").build();
	/**
	 * The delegator id if the operator did the change as delegate of another user,
	 * null if the operator did the change on its own behalf
	 */
	public final ObjectIDColumn delegatorId = objectIDColumn("Delegator_id").nullable().build();
	/**
	 * Event_Date defaults to the current date on insert, so writers need not supply it.
	 */
	public final TimestampColumn eventDate = timestampColumn("Event_Date").defaultCurrentDate().build();
	/**
	 * The old value of the field that has been updated (name, description, ...) The
	 * value will be null when a new user has been added to the group, or when a
	 * user has been removed from the group
	 */
	public final StringColumn oldValue = stringColumn("Old_Value").size(256).nullable().build();
	/**
	 * The new value of the field that has been updated (name, description, ...) The
	 * value will be null when the group has been deactivated or when a user has
	 * been removed from group
	 */
	public final StringColumn newValue = stringColumn("New_Value").size(256).nullable().build();
	/**
	 * The affected user if a user has been added or removed from the group,
	 * otherwise the value of this column is null
	 */
	public final ObjectIDColumn userId = objectIDColumn("User_id").nullable().build();

	@Override
	protected IntColumn getSiteIndex(QSitesTable sites) {
		// This table uses its own counter column in the sites table.
		return sites.lastGroupMgmntHistoryIndex;
	}

	@Override
	public List<QLink> foreignKeys() {

		final QGroupsTable groups = new QGroupsTable();
		final QWCEventsTable wCEvents = new QWCEventsTable();
		final QUsersTable users = new QUsersTable();
		// All five references are hard links. Delegator and affected user are nullable and stay
		// empty when there is no delegate or no user change. Group, event and operator are always
		// required.
		return List.of(QLink.hardLink(groupId, groups).build(), QLink.hardLink(eventId, wCEvents).build(),
				QLink.hardLink(operatorId, users).build(), QLink.hardLink(delegatorId, users).build(),
				QLink.hardLink(userId, users).build());
	}

	public Optional<QDataList> defaultData() {
		return Optional.empty();
	}

	public List<QIndex> indices() {

		// No secondary indices are declared for this history table.
		return Collections.emptyList();

	}

	public QGroupManagementHistoryTable(String alias) {
		super(QGroupManagementHistoryTable.class, alias, TABLE_NAME);
	}

	public QGroupManagementHistoryTable() {
		super(QGroupManagementHistoryTable.class, TABLE_NAME);
	}

}
