/*
 * Defines the Categories table and seeds it with six fixed categories. defaultData turns each
 * entry of the private defaultValues list into one QValue carrying the id, name and description
 * columns, in list order, and returns them as a single data list. The XML columns are not set in
 * those values. The unique index on categoryName means seeded and user-created names must not
 * clash.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.BinaryColumn;
import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;
import com.dorviza.wcr.qdsl.core.tables.data.QValue;
import lombok.val;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class QCategoriesTable extends QIdTable<QCategoriesTable> {

	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "Categories";
	public static final QCategoriesTable TABLE = new QCategoriesTable();

	public final StringColumn categoryName = stringColumn("CategoryName").size(40).build();
	public final StringColumn description = stringColumn("Description").size(250).nullable().build();
	public final BinaryColumn categoryXML = binaryColumn("CategoryXML").nullable().build();
	public final BooleanColumn categoryXMLDirty = booleanColumn("CategoryXMLDirty").build();

	@Override
	protected IntColumn getSiteIndex(QSitesTable sites)
	{
		return sites.lastCategoryIndex;
	}

	@Override
	public List<QLink> foreignKeys()
	{
		return Collections.emptyList();
	}

	public Optional<QDataList> defaultData()
	{
		val builder = QDataList.builder();
		defaultValues.forEach(d ->
			builder.addValue(QValue
				.builder()
				.add(id, d.id())
				.add(categoryName, d.categoryName())
				.add(description, d.description())
				.build())
		);
		// Always returns a present Optional, unlike the other tables here, which seed nothing.
		return Optional.of(builder.build());
	}

	/**
	 * Holds one seed row; its fields feed the id, categoryName and description columns in
	 * defaultData.
	 */
	private record Data(String id, String categoryName, String description) {
	}

	/**
	 * TABLE is created earlier in static initialization than this list, so the list is still null
	 * while TABLE's constructor runs; it is read only when defaultData is called. Each name must
	 * fit the 40-character categoryName column and stay unique.
	 */
	private final static List<Data> defaultValues = List.of(
		new Data("00001_0000000001","DEFAULT DESIGN CATEGORY","Default category for designs. Do not delete!"),
		new Data("00001_0000000002","DEFAULT MANUFACTURING CATEGORY","Default category for manufacturing. Do not delete!"),
		new Data("00001_0000000003","DEFAULT A3D CATEGORY","Default category for a3d. Do not delete!"),
		new Data("00001_0000000004","DEFAULT CANVAS CATEGORY","Default category for acd. Do not delete!"),
		new Data("00001_0000000005","CANVAS REFERENCE CATEGORY","Property category for CANVAS PARTS REFS attribute. Do not delete!"),
		new Data("00001_0000000006","DEFAULT ASSEMBLY CATEGORY","Default category for Assembly documents. Do not delete!")
	);

	public List<QIndex> indices()
	{
		return List.of(
			QIndex.builder("categoryname").columns(categoryName).unique().build()
		);
	}

	public QCategoriesTable(String alias)
	{
		super(QCategoriesTable.class, alias, TABLE_NAME);
	}

	public QCategoriesTable()
	{
		super(QCategoriesTable.class, TABLE_NAME);
	}
}
