/*
 * Describes View_Location rows, each tying a document version id and an accessor id to a location
 * reference string of up to 256 characters. The class extends QIdTable, so its key comes from that
 * base class, and getSiteIndex points it at the sites table's lastViewFileLocationIndex column.
 * Both id columns are hard-linked to their tables, and docVersionID is indexed.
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

public class QViewLocationTable extends QIdTable<QViewLocationTable> {

	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "View_Location";
	public static final QViewLocationTable TABLE = new QViewLocationTable();

	public final ObjectIDColumn docVersionID = objectIDColumn( "Doc_Version_ID" ).build();
	public final ObjectIDColumn accessorID = objectIDColumn( "Accessor_ID" ).build();
	/**
	 * Not nullable, so each row needs a location reference.
	 */
	public final StringColumn locationRef = stringColumn( "Location_Ref" ).size( 256 ).build();

	@Override
	protected IntColumn getSiteIndex( final QSitesTable sites ) {
		return sites.lastViewFileLocationIndex;
	}

	@Override
	public List<QLink> foreignKeys() {
		// Fresh unaliased table instances are created on each call to serve as link targets.
		final QDocVersionTable docVersion = new QDocVersionTable();
		final QFileAccessorTable fileAccessor = new QFileAccessorTable();
		return List.of( QLink.hardLink( this.docVersionID, docVersion ).build(),
				QLink.hardLink( this.accessorID, fileAccessor ).build() );
	}

	@Override
	public Optional<QDataList> defaultData() {
		return Optional.empty();
	}

	@Override
	public List<QIndex> indices() {
		// The index is not unique because there is no unique() call, so one document version may
		// have several location rows.
		return List.of( QIndex.builder( "idx_viewlocation_docver" ).columns( this.docVersionID ).build() );
	}

	public QViewLocationTable( final String alias ) {
		super( QViewLocationTable.class, alias, TABLE_NAME );
	}

	public QViewLocationTable() {
		super( QViewLocationTable.class, TABLE_NAME );
	}

}
