/*
 * Describes PageList_Page_Properties, one row per page of a document version, with a page name, an
 * approval status, source and sheet details, a blank flag and an annotation value. The unique
 * index on docVersionId plus versionPageIndex stops a version from holding two rows at the same
 * page index; for example, a second row for version V at index 3 is rejected. It extends QIdTable,
 * and its site index is lastPLPageApprovalIndex.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

public class QPageListPagePropertiesTable extends QIdTable<QPageListPagePropertiesTable> {

	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "PageList_Page_Properties";
	public static final QPageListPagePropertiesTable TABLE = new QPageListPagePropertiesTable();

	public final ObjectIDColumn docVersionId = objectIDColumn("DocVersion_Id").build();
	public final ObjectIDColumn approvalStatus = objectIDColumn("Approval_Status").build();
	public final StringColumn pageName = stringColumn("PageName").size(256).build();
	public final IntColumn versionPageIndex = intColumn("VersionPageIndex").defaultValue(0).build();
	public final StringColumn sourceID = stringColumn("SourceID").size(128).nullable().build();
	public final StringColumn sheetName = stringColumn("SheetName").size(128).nullable().build();
	public final StringColumn sheetSide = stringColumn("SheetSide").size(128).nullable().build();
	/**
	 * blank is a nullable short defaulting to 0, not a boolean column.
	 */
	public final ShortColumn blank = shortColumn("Blank").defaultValue(0).nullable().build();
	/**
	 * annotation defaults to -1 rather than 0 and is not nullable.
	 */
	public final IntColumn annotation = intColumn("annotation").defaultValue(-1).build();

	@Override
	protected IntColumn getSiteIndex(QSitesTable sites) {
		return sites.lastPLPageApprovalIndex;
	}

	@Override
	public List<QLink> foreignKeys() {
		QDocVersionTable docVersion = new QDocVersionTable();
		return List.of(
				QLink.hardLink(docVersionId, docVersion).build(),
				QLink.softLink(approvalStatus, new QApprovalStatusTable()).build());
	}

	public Optional<QDataList> defaultData() {
		return Optional.empty();
	}

	public List<QIndex> indices() {
		return List.of(
				QIndex.builder("pagelistpagepropertiesindex").columns(docVersionId, versionPageIndex).unique().build());
	}

	public QPageListPagePropertiesTable(String alias) {
		super(QPageListPagePropertiesTable.class, alias, TABLE_NAME);
	}

	public QPageListPagePropertiesTable() {
		super(QPageListPagePropertiesTable.class, TABLE_NAME);
	}
}
