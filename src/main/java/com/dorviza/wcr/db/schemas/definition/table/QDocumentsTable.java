/*
 * Declares the Documents table: a required name, optional description and thumbnail URL, a
 * check-out owner and timestamp, version and revision counters, a URL flag with its name, and a
 * thumbnail file pointer. The owner column hard-links to the users table and the file pointer
 * soft-links to the file pointer table. Three non-unique indices support lookups by name, by the
 * inherited deleted column, and by deleted with owner.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

public class QDocumentsTable extends QIdTable<QDocumentsTable>
{

	private static final long serialVersionUID = 1L;
	public static final String TABLE_NAME = "Documents";
	public static final QDocumentsTable TABLE = new QDocumentsTable();

	/**
	 * DocName is required and indexed alone by the docname index, which is not unique, so two
	 * documents may share a name.
	 */
	public final StringColumn docName = stringColumn("DocName").size(256).build();
	public final StringColumn description = stringColumn("Description").size(256).nullable().build();
	/**
	 * Checked_Owner_Id and Checked_TS are both nullable, and nothing here ties one to the other.
	 */
	public final ObjectIDColumn checkedOwnerId = objectIDColumn("Checked_Owner_Id").nullable().build();
	public final TimestampColumn checkedTS = timestampColumn("Checked_TS").nullable().build();
	public final StringColumn thumbnailUrl = stringColumn("Thumbnail_Url").size(256).nullable().build();
	/**
	 * Last_Version_Index defaults to 1 and last_Revision to 0, both short columns that still
	 * accept null.
	 */
	public final ShortColumn lastVersionIndex = shortColumn("Last_Version_Index").defaultValue(1).nullable().build();

	/**
	 * isUrl is required while URLName is nullable, so a row can carry the flag without a URL name.
	 */
	public final BooleanColumn isUrl = booleanColumn("isUrl").build();
	public final StringColumn uRLName = stringColumn("URLName").size(256).nullable().build();
	public final ShortColumn lastRevision = shortColumn("last_Revision").defaultValue(0).nullable().build();

	public final ObjectIDColumn thumbnailFPID = objectIDColumn("Thumbnail_FP_ID").nullable().build();

	@Override
	protected IntColumn getSiteIndex(QSitesTable sites)
	{
		return sites.lastDocumentIndex;
	}

	@Override
	public List<QLink> foreignKeys()
	{
		QUsersTable users = new QUsersTable();
		QFilePointerTable filePointer = new QFilePointerTable();

		return List.of(
			QLink.hardLink(checkedOwnerId, users).build(),
			QLink.softLink(thumbnailFPID, filePointer).build()
		);
	}

	@Override
	public Optional<QDataList> defaultData()
	{
		return Optional.empty();
	}

	@Override
	public List<QIndex> indices() 
	{	
	    // The deleted column is not declared in this class but inherited; two indices lead with
	    // it, one alone and one followed by Checked_Owner_Id, so filtering by deleted alone or by
	    // deleted and owner can both use an index.
	    return List.of(
	    	QIndex.builder("docname").columns(docName).build(),
	    	QIndex.builder("docsdeletedindex").columns(deleted).build(),
	    	QIndex.builder("index_102_17_00").columns(deleted, checkedOwnerId).build()
		);
	}

	public QDocumentsTable(String alias)
	{
		super(QDocumentsTable.class, alias, TABLE_NAME);
	}

	public QDocumentsTable()
	{
		super(QDocumentsTable.class, TABLE_NAME);
	}

}
