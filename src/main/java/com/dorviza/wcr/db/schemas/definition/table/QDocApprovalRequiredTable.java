/*
 * Describes the deprecated doc_approval_required table as a set of columns and constraints: one
 * short value per project and document pair, with both IDs hard-linked to their parent tables and
 * no seed rows. The shared TABLE instance and both constructors pass the class and table name to
 * QIdTable, which also provides the inherited columns.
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
public class QDocApprovalRequiredTable extends QIdTable<QDocApprovalRequiredTable>{

	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "doc_approval_required";
	
	public static final QDocApprovalRequiredTable TABLE = new QDocApprovalRequiredTable();

	public final ObjectIDColumn projectID = objectIDColumn("Project_ID").build();

	public final ObjectIDColumn docID = objectIDColumn("Doc_ID").build();

	/**
	 * Short value that defaults to 0 and may also be null, unlike the two ID columns.
	 */
	public final ShortColumn required = shortColumn("Required").defaultValue(0).nullable().build();

	/**
	 * Throws UnsupportedOperationException on every call, so any code that asks this table for its
	 * site index column fails for this table.
	 */
	@Override
	protected IntColumn getSiteIndex(QSitesTable sites) {
		throw new UnsupportedOperationException("Deprecated table, no site index available.");
	}

	@Override
	public List<QLink> foreignKeys() {
		QProjectsTable projects = new QProjectsTable();
		QDocumentsTable documents = new QDocumentsTable();
		return List.of(
			QLink.hardLink(projectID, projects).build(),
			QLink.hardLink(docID, documents).build()
		);
	}

	@Override
	public Optional<QDataList> defaultData() {
		return Optional.empty();
	}

	@Override
	public List<QIndex> indices() {
		// The unique index allows at most one row for each project and document pair; a second row
		// for the same pair is rejected by the database.
		return List.of(
			QIndex.builder("docApprovalInfoRequired").columns(projectID, docID).unique().build()
		);
	}

	public QDocApprovalRequiredTable(String alias) {
		super(QDocApprovalRequiredTable.class, alias, TABLE_NAME);
	}
	
	public QDocApprovalRequiredTable() {
		super(QDocApprovalRequiredTable.class, TABLE_NAME);
	}
}
