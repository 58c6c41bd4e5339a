/*
 * Describes the category_AttributesQ view as a typed query path: a shared TABLE instance and
 * twenty-six column fields, each made by a WRelationalPath factory method from a column name and
 * index. Three prefix groups, ATTRCAT, ATTR and CAT, each begin with an ID, a deleted flag and a
 * last-modified timestamp, and indexes run 1 to 26 in declaration order. Queries address the view
 * through TABLE's fields or through an instance created with its own variable name.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.BinaryColumn;
import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

/**
 * Defines the BD passed in a database view.
 * 
 * View: category_AttributesQ
 */
public class QCategoryAttributesQView extends WRelationalPath<QCategoryAttributesQView> {

	/**
	 * Fixed value keeps the serialized version identifier the same across recompiles.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The database table / view name that this class represents.
	 */
	public static final String TABLE_NAME = "category_AttributesQ";

	/**
	 * The default instance of the view associated with this class
	 */
	public static final QCategoryAttributesQView TABLE = new QCategoryAttributesQView();

	/**
	 * ATTRCAT group, indexes 1 to 7; its category and attribute ID columns are ObjectID columns,
	 * like ATTR_Id and CAT_ID further down.
	 */
	public final ObjectIDColumn attrcatID = createObjectIDColumn(ColumnMetadata.named("ATTRCAT_Id").withIndex(1));
	public final BooleanColumn attrcatDeleted = createBooleanColumn(ColumnMetadata.named("ATTRCAT_Deleted").withIndex(2));
	public final TimestampColumn attrcatLastModified = createTimestampColumn(ColumnMetadata.named("ATTRCAT_Last_Modified").withIndex(3));
	public final ObjectIDColumn attrcatCategoryID = createObjectIDColumn(ColumnMetadata.named("ATTRCAT_Category_Id").withIndex(4));
	public final ObjectIDColumn attrcatAttrID = createObjectIDColumn(ColumnMetadata.named("ATTRCAT_Attr_Id").withIndex(5));
	/**
	 * Smallint, typed as ShortColumn via createSmallIntColumn, as are ATTR_Type, ATTR_RightToLeft
	 * and ATTR_DocRefMode.
	 */
	public final ShortColumn attrcatOrderField = createSmallIntColumn(ColumnMetadata.named("ATTRCAT_ORDER_FIELD").withIndex(6));
	public final ObjectIDColumn attrcatRefPropRestrictedAttrID = createObjectIDColumn(ColumnMetadata.named("ATTRCAT_Ref_Prop_Restricted_Attr_Id").withIndex(7));
	/**
	 * ATTR group, indexes 8 to 20, includes three further ObjectID references: ATTR_Unit_Type_id,
	 * ATTR_RSet_Id and ATTR_RefCategory_Id.
	 */
	public final ObjectIDColumn attrID = createObjectIDColumn(ColumnMetadata.named("ATTR_Id").withIndex(8));
	public final BooleanColumn attrDeleted = createBooleanColumn(ColumnMetadata.named("ATTR_Deleted").withIndex(9));
	public final TimestampColumn attrLastModified = createTimestampColumn(ColumnMetadata.named("ATTR_Last_Modified").withIndex(10));
	public final StringColumn attrAttributeName = createStringColumn(ColumnMetadata.named("ATTR_AttributeName").withIndex(11));
	public final StringColumn attrDescription = createStringColumn(ColumnMetadata.named("ATTR_Description").withIndex(12));
	public final ObjectIDColumn attrUnitTypeID = createObjectIDColumn(ColumnMetadata.named("ATTR_Unit_Type_id").withIndex(13));
	public final ObjectIDColumn attrRSetID = createObjectIDColumn(ColumnMetadata.named("ATTR_RSet_Id").withIndex(14));
	public final ShortColumn attrType = createSmallIntColumn(ColumnMetadata.named("ATTR_Type").withIndex(15));
	public final StringColumn attrDefExp = createStringColumn(ColumnMetadata.named("ATTR_defExp").withIndex(16));
	public final StringColumn attrLanguageTag = createStringColumn(ColumnMetadata.named("ATTR_languageTag").withIndex(17));
	/**
	 * Stored as smallint and exposed as ShortColumn, not as a BooleanColumn like the deleted
	 * flags.
	 */
	public final ShortColumn attrRightToLeft = createSmallIntColumn(ColumnMetadata.named("ATTR_RightToLeft").withIndex(18));
	public final ObjectIDColumn attrRefCategoryId = createObjectIDColumn(ColumnMetadata.named("ATTR_RefCategory_Id").withIndex(19));
	public final ShortColumn attrDocRefMode = createSmallIntColumn(ColumnMetadata.named("ATTR_DocRefMode").withIndex(20));
	/**
	 * CAT group, indexes 21 to 26.
	 */
	public final ObjectIDColumn catID = createObjectIDColumn(ColumnMetadata.named("CAT_ID").withIndex(21));
	public final BooleanColumn catDeleted = createBooleanColumn(ColumnMetadata.named("CAT_Deleted").withIndex(22));
	public final TimestampColumn catLastModified = createTimestampColumn(ColumnMetadata.named("CAT_last_modified").withIndex(23));
	public final StringColumn catCategoryName = createStringColumn(ColumnMetadata.named("CAT_CategoryName").withIndex(24));
	public final StringColumn catDescription = createStringColumn(ColumnMetadata.named("CAT_Description").withIndex(25));
	/**
	 * Created with createBinaryColumn, so this column is a BinaryColumn rather than a
	 * StringColumn.
	 */
	public final BinaryColumn catCategoryXML = createBinaryColumn(ColumnMetadata.named("CAT_CategoryXML").withIndex(26));

	/**
	 * Passes the variable, this class and TABLE_NAME to the superclass before the field
	 * initializers create the columns.
	 */
	public QCategoryAttributesQView(String variable) {
		super(QCategoryAttributesQView.class, variable, TABLE_NAME);
	}

	/**
	 * Used for TABLE; TABLE_NAME is a compile-time constant, so it is set even while static
	 * initialization is still running.
	 */
	public QCategoryAttributesQView() {
		super(QCategoryAttributesQView.class, TABLE_NAME);
	}
}
