/*
 * Describes the Project_Thread_Messages table: each message belongs to a project and a thread, has
 * an author, a posting time, text and optional quoted text, and may reply to another message in
 * this same table. Four columns are hard-linked, one of them back to this table, and a single
 * non-unique index covers Project_Id. No default rows are seeded, and getSiteIndex supplies
 * lastProjThreadMesgIndex.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import static com.dorviza.wcr.qdsl.core.tables.data.QLink.hardLink;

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

@Deprecated public class QProjectThreadMessagesTable extends QIdTable<QProjectThreadMessagesTable> {

	private static final long serialVersionUID = 1L;
	public static final String TABLE_NAME = "Project_Thread_Messages";
	public static final QProjectThreadMessagesTable TABLE = new QProjectThreadMessagesTable();

	public final ObjectIDColumn projectId = objectIDColumn("Project_Id").build();
	public final ObjectIDColumn threadId = objectIDColumn("Thread_Id").build();
	/**
	 * Reply_Id is nullable, so a message that replies to nothing stores null, and the self-link
	 * does not check that row.
	 */
	public final ObjectIDColumn replyId = objectIDColumn("Reply_Id").nullable().build();
	/**
	 * Message and Quoted_Message share the size 800, but only Quoted_Message may be null.
	 */
	public final StringColumn message = stringColumn("Message").size(800).build();
	public final StringColumn quotedMessage = stringColumn("Quoted_Message").size(800).nullable().build();
	public final ObjectIDColumn authorId = objectIDColumn("Author_Id").build();
	public final TimestampColumn postedDate = timestampColumn("Posted_Date").defaultCurrentDate().build();

	@Override
	protected IntColumn getSiteIndex(QSitesTable sites) {
		return sites.lastProjThreadMesgIndex;
	}

	@Override
	public List<QLink> foreignKeys() {
		QProjectsTable projects = new QProjectsTable();
		QProjectThreadsTable projectThreads = new QProjectThreadsTable();
		// A new instance of this same class is built here for the self-referencing Reply_Id link.
		// This works inside a method; moved into a field initializer, each construction would
		// start another one and the recursion would never end.
		QProjectThreadMessagesTable projectThreadMessages = new QProjectThreadMessagesTable();
		QUsersTable users = new QUsersTable();
		
		return List.of(
				hardLink(projectId, projects).build(),
				hardLink(threadId, projectThreads).build(),
				hardLink(replyId, projectThreadMessages).build(),
				hardLink(authorId, users).build()
			);
	}

	public Optional<QDataList> defaultData() {
		return Optional.empty();
	}

	public List<QIndex> indices() {
		// The only index is on projectId, so no index is declared for thread or author lookups.
		return List.of(
				QIndex.builder("projthread_project_index").columns(projectId).build()
				);
	}

	public QProjectThreadMessagesTable(String alias) {
		super(QProjectThreadMessagesTable.class, alias, TABLE_NAME);
	}
	public QProjectThreadMessagesTable() {
		super(QProjectThreadMessagesTable.class, TABLE_NAME);
	}

}
