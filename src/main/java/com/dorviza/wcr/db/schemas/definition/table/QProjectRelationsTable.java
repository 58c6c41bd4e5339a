/*
 * Describes the Project_Relations table, which pairs a required parent project ID with a required
 * child project ID. Both columns hard-link to the projects table. Two unique indexes cover the
 * pair in opposite column orders, so lookups can start from either the parent or the child. No
 * seed rows are supplied.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

public class QProjectRelationsTable extends QIdTable<QProjectRelationsTable> {
	
	private static final long serialVersionUID = 1L;
	public static final String TABLE_NAME = "Project_Relations";
	public static final QProjectRelationsTable TABLE = new QProjectRelationsTable();
	
	public QProjectRelationsTable(String alias) {
		super(QProjectRelationsTable.class, alias, TABLE_NAME);
	}

	public QProjectRelationsTable() {
		super(QProjectRelationsTable.class, TABLE_NAME);
	}

	@Override
	protected IntColumn getSiteIndex(QSitesTable sites) {
		return sites.lastProjectRelationsIndex;
	}
	
	/**
	 * The parent and child columns both refer to Project rows; which side a project ID goes in
	 * fixes the direction of the relation.
	 */
	public final ObjectIDColumn parentProjectId = objectIDColumn("Parent_Project_Id").build();
	public final ObjectIDColumn childProjectId = objectIDColumn("Child_Project_Id").build();

	@Override
	public List<QIndex> indices() {
		// Both indexes enforce uniqueness of the ordered pair: (P1, P2) may appear once, while
		// (P2, P1) is a different pair and is still accepted.
		return List.of(
				QIndex.builder("ProjectRelations_Parent_Index").columns(parentProjectId, childProjectId).unique().build(),
				QIndex.builder("ProjectRelations_Child_Index").columns(childProjectId, parentProjectId).unique().build());
	}

	@Override
	public List<QLink> foreignKeys() {
		// A single unaliased projects instance is the target of both links.
		QProjectsTable projects = new QProjectsTable();
		return List.of(
				QLink.hardLink(parentProjectId, projects).build(),
				QLink.hardLink(childProjectId, projects).build()
				);
	}

	@Override
	public Optional<QDataList> defaultData() {
		return Optional.empty();
	}

}
