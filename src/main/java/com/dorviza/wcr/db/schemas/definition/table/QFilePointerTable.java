package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.DoubleColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

/**
 * File_Pointer table definition file
 *
 */
public class QFilePointerTable extends QIdTable<QFilePointerTable> {

	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "File_Pointer";
	public static final QFilePointerTable TABLE = new QFilePointerTable();
	/**
	 * The pointer.
	 */
	public final StringColumn locationRef = stringColumn("Location_ref").size(256).build();
	/**
	 * The file accessor.
	 */
	public final ObjectIDColumn accessorID = objectIDColumn("Accessor_ID").build();
	/**
	 * The name doesn't need to be unique.
	 */
	public final StringColumn name = stringColumn("Name").size(256).build();
	/**
	 * The actual type of the file. (0:regular asset, 1:preview)
	 */
	public final ShortColumn assetType = shortColumn("Asset_Type").defaultValue(0).nullable()
			.build();
	/**
	 * The hash of the content of the file (hash provided by the file accessor)
	 */
	public final StringColumn fileHash = stringColumn("File_Hash").size(64).defaultValue("0").nullable().build();
	/**
	 * The size of the file. For an image, this is the size on disk of the whole
	 * file with all previews included !<br>
	 * A negative size means 'unknown' size.
	 */
	public final DoubleColumn fileSize = doubleColumn("File_Size").defaultValue(-1.0).build();

	@Override
	protected IntColumn getSiteIndex(QSitesTable sites) {
		// Each table here returns a different counter column of the sites table.
		return sites.lastFilePointerIndex;
	}

	@Override
	public List<QLink> foreignKeys() {
		final QFileAccessorTable fileAccessor = new QFileAccessorTable();
		// Accessor_ID uses a hard link to File_Accessor. A fresh table instance is built for each
		// call.
		return List.of(QLink.hardLink(accessorID, fileAccessor).build());

	}

	public Optional<QDataList> defaultData() {
		return Optional.empty();
	}

	public List<QIndex> indices() {
		// Location_ref is unique per accessor: one location may appear under several accessors,
		// but a second row with the same Location_ref and Accessor_ID pair is rejected by this
		// index.
		return List.of(QIndex.builder("UNIQ_FILES_LOC_ACC").columns(locationRef, accessorID).unique().build());

	}

	public QFilePointerTable(String alias) {
		super(QFilePointerTable.class, alias, TABLE_NAME);
	}

	public QFilePointerTable() {
		super(QFilePointerTable.class, TABLE_NAME);
	}

}
