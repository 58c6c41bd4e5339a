/*
 * Describes the attributeUnits_ConversionsQ view as a typed query path: a shared TABLE instance
 * plus thirteen column fields, each built from a column name and index by factory methods
 * inherited from WRelationalPath. Queries reach the view's columns through TABLE's fields, or
 * through the fields of another instance made with a variable name.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.DoubleColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

/**
 * Defines the BD passed in a database view.
 * 
 * View: attributeUnits_ConversionsQ
 */
public class QAttributeUnitsConversionsQView extends WRelationalPath<QAttributeUnitsConversionsQView> {

	private static final long serialVersionUID = 1L;

	/**
	 * The database table / view name that this class represents.
	 */
	public static final String TABLE_NAME = "attributeUnits_ConversionsQ";

	/**
	 * The default instance of the view associated with this class
	 */
	public static final QAttributeUnitsConversionsQView TABLE = new QAttributeUnitsConversionsQView();

	/**
	 * Field initializers run after the superclass constructor returns, so each column is created
	 * on a path that already has its class and view name. named() holds the SQL column name, which
	 * the Java field name need not match.
	 */
	public final ObjectIDColumn auID = createObjectIDColumn(ColumnMetadata.named("AU_ID").withIndex(1));
	public final BooleanColumn auDeleted = createBooleanColumn(ColumnMetadata.named("AU_Deleted").withIndex(2));
	public final TimestampColumn auLastModified = createTimestampColumn(ColumnMetadata.named("AU_last_modified").withIndex(3));
	public final StringColumn auName = createStringColumn(ColumnMetadata.named("AU_Name").withIndex(4));
	public final ObjectIDColumn auImpID = createObjectIDColumn(ColumnMetadata.named("AU_Imp_Id").withIndex(5));
	public final ObjectIDColumn auMetID = createObjectIDColumn(ColumnMetadata.named("AU_Met_Id").withIndex(6));
	/**
	 * The smallint column comes from createSmallIntColumn and is typed as ShortColumn.
	 */
	public final ShortColumn auType = createSmallIntColumn(ColumnMetadata.named("AU_Type").withIndex(7));
	public final ObjectIDColumn convID = createObjectIDColumn(ColumnMetadata.named("CONV_ID").withIndex(8));
	public final BooleanColumn convDeleted = createBooleanColumn(ColumnMetadata.named("CONV_Deleted").withIndex(9));
	public final TimestampColumn convLastModified = createTimestampColumn(ColumnMetadata.named("CONV_last_modified").withIndex(10));
	public final StringColumn convFromTag = createStringColumn(ColumnMetadata.named("CONV_From_Tag").withIndex(11));
	public final StringColumn convToTag = createStringColumn(ColumnMetadata.named("CONV_To_Tag").withIndex(12));
	/**
	 * Indexes run 1 to 13 in declaration order, AU columns first, then CONV columns; this is the
	 * only DoubleColumn.
	 */
	public final DoubleColumn convFactor = createDoubleColumn(ColumnMetadata.named("CONV_Factor").withIndex(13));

	public QAttributeUnitsConversionsQView(String variable) {
		super(QAttributeUnitsConversionsQView.class, variable, TABLE_NAME);
	}

	/**
	 * Used to build TABLE; TABLE_NAME is a compile-time constant, so it is already set when this
	 * runs during static initialization.
	 */
	public QAttributeUnitsConversionsQView() {
		super(QAttributeUnitsConversionsQView.class, TABLE_NAME);
	}
}
