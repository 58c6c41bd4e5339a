/*
 * Maps the view WCTask_Type_SpecificationsQ to a QueryDSL relational path with twenty typed
 * columns. The columns fall into two groups by prefix, WCTTA_ and ATTR_, and each group has its
 * own id, deleted flag and last-modified timestamp, so a query can filter on or read either
 * group's bookkeeping separately. TABLE is a shared unaliased instance, and the alias constructor
 * yields an independent instance when the view appears twice in one query.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

public class QWCTaskTypeSpecificationsQView extends WRelationalPath<QWCTaskTypeSpecificationsQView> {

	private static final long serialVersionUID = 1L;
	public static final String TABLE_NAME = "WCTask_Type_SpecificationsQ";
	public static final QWCTaskTypeSpecificationsQView TABLE = new QWCTaskTypeSpecificationsQView();
	
	
	
	public final ObjectIDColumn wcttaID = createObjectIDColumn(ColumnMetadata.named("WCTTA_Id").withIndex(1));

    public final BooleanColumn wcttaDeleted = createBooleanColumn(ColumnMetadata.named("WCTTA_Deleted").withIndex(2));

    public final TimestampColumn wcttaLastModified = createTimestampColumn(ColumnMetadata.named("WCTTA_Last_Modified").withIndex(3));

    /**
     * wcttaTaskTypeID and wcttaAttrID are declared as ObjectIDColumn, the same type as the id
     * columns such as attrID, so an expression comparing them type-checks without conversion.
     */
    public final ObjectIDColumn wcttaTaskTypeID = createObjectIDColumn(ColumnMetadata.named("WCTTA_Task_Type_ID").withIndex(4));

    public final ObjectIDColumn wcttaAttrID = createObjectIDColumn(ColumnMetadata.named("WCTTA_Attr_ID").withIndex(5));

    /**
     * WCTTA_Is_Required is a SMALLINT mapped through createSmallIntColumn to a ShortColumn rather
     * than to a BooleanColumn like the deleted flags, so predicates on it compare short values
     * instead of true or false.
     */
    public final ShortColumn wcttaIsRequired = createSmallIntColumn(ColumnMetadata.named("WCTTA_Is_Required").withIndex(6));

    public final IntColumn wcttaDisplayOrder = createIntColumn(ColumnMetadata.named("WCTTA_Display_Order").withIndex(7));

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
     * ATTR_RightToLeft is likewise a small-int column, not a boolean.
     */
    public final ShortColumn attrRightToLeft = createSmallIntColumn(ColumnMetadata.named("ATTR_RightToLeft").withIndex(18));

    public final ObjectIDColumn attrRefCategoryID = createObjectIDColumn(ColumnMetadata.named("ATTR_RefCategory_Id").withIndex(19));

    /**
     * The indexes run without gaps from 1 to 20 in declaration order, so a column added after this
     * one would take index 21.
     */
    public final ShortColumn attrDocRefMode = createSmallIntColumn(ColumnMetadata.named("ATTR_DocRefMode").withIndex(20));



	
	public QWCTaskTypeSpecificationsQView(String alias) {
		super(QWCTaskTypeSpecificationsQView.class, alias, TABLE_NAME);       
	}
	
	public QWCTaskTypeSpecificationsQView() {
		super(QWCTaskTypeSpecificationsQView.class, TABLE_NAME);        
	}
	
	
}
