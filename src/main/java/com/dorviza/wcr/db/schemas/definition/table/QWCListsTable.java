/*
 * Describes WC_Lists, a QIdTable whose rows name a list and record its input type, optional source
 * and log-file documents, a data location, flags, a target WCR table name, a binary column-info
 * payload, a creator and an optional last document version. getSiteIndex maps it to the sites
 * table's lastWcListIndex column. Four hard links tie the document, creator and version columns to
 * their tables, and a unique index keeps list names distinct.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.BinaryColumn;
import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

public class QWCListsTable extends QIdTable<QWCListsTable> {

	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "WC_Lists";
	public static final QWCListsTable TABLE = new QWCListsTable();

	/**
	 * Limited to 50 characters and made unique through wclistindex below, so two lists cannot
	 * share a name.
	 */
	public final StringColumn name = stringColumn( "Name" ).size( 50 ).build();
	public final StringColumn description = stringColumn( "Description" ).size( 256 ).nullable().build();
	public final BooleanColumn inputType = booleanColumn( "Input_Type" ).build();
	public final ObjectIDColumn sourceDocumentID = objectIDColumn( "Source_Document_ID" ).nullable().build();
	public final ObjectIDColumn logFileDocumentID = objectIDColumn( "Log_File_Document_ID" ).nullable().build();
	public final StringColumn dataLocation = stringColumn( "Data_Location" ).size( 50 ).nullable().build();
	public final BooleanColumn flushData = booleanColumn( "Flush_Data" ).build();
	public final BooleanColumn pWReqOnDelete = booleanColumn( "PW_Req_On_Delete" ).build();
	/**
	 * Required, and also capped at 50 characters.
	 */
	public final StringColumn wCRDatabaseTable = stringColumn( "WCR_Database_Table" ).size( 50 ).build();
	public final BinaryColumn columnInfoXML = binaryColumn( "Column_Info_XML" ).build();
	public final ObjectIDColumn creatorID = objectIDColumn( "Creator_ID" ).build();
	public final ObjectIDColumn lastDocVersion = objectIDColumn( "Last_Doc_Version" ).nullable().build();

	@Override
	protected IntColumn getSiteIndex( final QSitesTable sites ) {
		return sites.lastWcListIndex;
	}

	@Override
	public List<QLink> foreignKeys() {
		// One QDocumentsTable instance serves as the target of both the source and log-file links.
		final QDocumentsTable documents = new QDocumentsTable();
		final QUsersTable users = new QUsersTable();
		final QDocVersionTable docVersion = new QDocVersionTable();
		// sourceDocumentID, logFileDocumentID and lastDocVersion are nullable while creatorID is
		// not, so only the creator link must be filled on every row.
		return List.of( QLink.hardLink( this.sourceDocumentID, documents ).build(),
				QLink.hardLink( this.logFileDocumentID, documents ).build(),
				QLink.hardLink( this.creatorID, users ).build(),
				QLink.hardLink( this.lastDocVersion, docVersion ).build() );
	}

	@Override
	public Optional<QDataList> defaultData() {
		return Optional.empty();
	}

	@Override
	public List<QIndex> indices() {
		return List.of( QIndex.builder( "wclistindex" ).columns( this.name ).unique().build() );
	}

	public QWCListsTable( final String alias ) {
		super( QWCListsTable.class, alias, TABLE_NAME );
	}

	public QWCListsTable() {
		super( QWCListsTable.class, TABLE_NAME );
	}

}
