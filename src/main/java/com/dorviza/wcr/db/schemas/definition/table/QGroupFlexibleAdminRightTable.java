/*
 * Defines the Group_Flexible_Admin_Right table, which pairs a group with a right name. Unlike the
 * other tables here it extends QTable rather than QIdTable. It declares no getSiteIndex, and its
 * key is the composite primaryKey of both columns.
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

/**
 * Group_Flexible_Admin_Right Table definition file.
 *
 */
public class QGroupFlexibleAdminRightTable extends QTable<QGroupFlexibleAdminRightTable> {

	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "Group_Flexible_Admin_Right";
	public static final QGroupFlexibleAdminRightTable TABLE = new QGroupFlexibleAdminRightTable();

	/**
	 * reference to table Group
	 */
	public final ObjectIDColumn groupID = objectIDColumn("Group_ID").build();
	/**
	 * reference to table Flexible_Admin_Right
	 */
	public final StringColumn flexibleAdminRight = stringColumn("Flexible_Admin_Right").size(128).build();
	/**
	 * see {@link #defaultLastModifiedColumn() }
	 */
	public final TimestampColumn lastModified = defaultLastModifiedColumn();

	/**
	 * The pair groupID and flexibleAdminRight is the key, so a group holds each right string at
	 * most once.
	 */
	public List<IColumn<?, ?>> primaryKey() {

		return List.of(groupID, flexibleAdminRight);
	}

	/**
	 * Only groupID is linked; flexibleAdminRight is a plain string of up to 128 characters with no
	 * link defined here.
	 */
	@Override
	public List<QLink> foreignKeys() {

		final QGroupsTable groups = new QGroupsTable();
		return List.of(QLink.hardLink(groupID, groups).build());
	}

	public Optional<QDataList> defaultData() {
		return Optional.empty();
	}

	/**
	 * No extra indices are declared beyond the primary key.
	 */
	public List<QIndex> indices() {

		return Collections.emptyList();

	}

	public QGroupFlexibleAdminRightTable(String alias) {
		super(QGroupFlexibleAdminRightTable.class, alias, TABLE_NAME);
	}

	public QGroupFlexibleAdminRightTable() {
		super(QGroupFlexibleAdminRightTable.class, TABLE_NAME);
	}

}
