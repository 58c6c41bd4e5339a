/*
 * Describes the annotation_comment table to the qdsl layer. Each column is a public final field
 * built through the QIdTable builders, and foreignKeys links the document-version column, the
 * project column and both user columns to their tables. indices adds one composite index, and
 * defaultData supplies no seed rows. Queries on the default table name can share the TABLE
 * instance, while the alias constructor gives a separate instance when the table must appear twice
 * in one query.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

public class QAnnotationCommentTable extends QIdTable<QAnnotationCommentTable> {

	private static final long serialVersionUID = 1L;
	
	// ==================================

	public static final String TABLE_NAME = "annotation_comment";

	public static final QAnnotationCommentTable TABLE = new QAnnotationCommentTable();

	// ==================================
	
	public final ObjectIDColumn docVersionID = objectIDColumn("Doc_Version_ID").build();
	public final ObjectIDColumn userID = objectIDColumn("User_ID").build();
	public final ObjectIDColumn projectID = objectIDColumn("Project_ID").build();
	public final StringColumn annotationFile = stringColumn("Annotation_File").size(256).nullable().build();
	public final StringColumn annotationText = stringColumn("Annotation_Text").size(1024).nullable().build();
	/**
	 * Rows inserted without a page index get -1 rather than 0, and the column is not nullable, so
	 * -1 is the stored value whenever none is given.
	 */
	public final IntColumn versionPageIndex = intColumn("Version_Page_Index").defaultValue(-1).build();
	/**
	 * Nullable, unlike userID, yet foreignKeys points it at the same users table.
	 */
	public final ObjectIDColumn delegateId = objectIDColumn("Delegate_Id").nullable().build();
	
	// ==================================
	
	@Override
	protected IntColumn getSiteIndex(QSitesTable sites) {
		return sites.lastDocVerAnnotationIndex;
	}
	
	// ==================================
	
	@Override
	public List<QLink> foreignKeys() {
		// Fresh instances with default table names are built on every call, and the single users
		// instance serves both the userID and the delegateId links.
		QDocVersionTable docVersion = new QDocVersionTable();
		QUsersTable users = new QUsersTable();
		QProjectsTable projects = new QProjectsTable();
		return List.of(
				QLink.hardLink(docVersionID, docVersion).build(),
				QLink.hardLink(userID, users).build(),
				QLink.hardLink(projectID, projects).build(),
				QLink.hardLink(delegateId, users).build()
				);
	}

	@Override
	public Optional<QDataList> defaultData() {
		return Optional.empty();
	}
	
	@Override
	public List<QIndex> indices() {
		// Column order matters here. A lookup filtering on docVersionID alone, or on docVersionID
		// with projectID, can use this index, while one filtering only on userID generally cannot.
		return List.of(
				
			QIndex.builder("docVerAnnotationIndex")
			.columns(docVersionID, projectID, userID)
			.build()
		);
	}

	// ==================================
	
	/**
	 * Table with the given alias
	 */
	public QAnnotationCommentTable(String alias) {
		super(QAnnotationCommentTable.class, alias, TABLE_NAME);
	}

	/**
	 * Table with default tablename
	 */
	public QAnnotationCommentTable() {
		super(QAnnotationCommentTable.class, TABLE_NAME);
	}

}
