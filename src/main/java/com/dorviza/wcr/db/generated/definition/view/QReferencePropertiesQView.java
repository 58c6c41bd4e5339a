/*
 * Maps the referencePropertiesQ view onto typed column objects: ATTR_ columns at positions 1 to
 * 13, then REFPROP_ columns at 14 to 20. Each field gets its exact column name and 1-based
 * position and is built during instance initialization by a factory inherited from
 * WRelationalPath. TABLE is the shared unaliased instance, and the String constructor makes
 * aliased ones.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

public class QReferencePropertiesQView extends WRelationalPath<QReferencePropertiesQView> {

    /**
     * Starts with a lower-case letter and is passed to the superclass exactly as written. Being a
     * compile-time constant, it is ready before TABLE is built.
     */
    public static final String TABLE_NAME = "referencePropertiesQ";

    public static final QReferencePropertiesQView TABLE = new QReferencePropertiesQView();

    private static final long serialVersionUID = 1L;

    /**
     * The ATTR_ columns keep declaration order equal to their withIndex values, 1 through 13.
     */
    public final ObjectIDColumn attrID = createObjectIDColumn(ColumnMetadata.named("ATTR_Id").withIndex(1));
    public final BooleanColumn attrDeleted = createBooleanColumn(ColumnMetadata.named("ATTR_Deleted").withIndex(2));
    public final TimestampColumn attrLastModified = createTimestampColumn(ColumnMetadata.named("ATTR_Last_Modified").withIndex(3));
    public final StringColumn attrAttributeName = createStringColumn(ColumnMetadata.named("ATTR_AttributeName").withIndex(4));
    public final StringColumn attrDescription = createStringColumn(ColumnMetadata.named("ATTR_Description").withIndex(5));
    public final ObjectIDColumn attrUnitTypeID = createObjectIDColumn(ColumnMetadata.named("ATTR_Unit_Type_id").withIndex(6));
    public final ObjectIDColumn attrRSetID = createObjectIDColumn(ColumnMetadata.named("ATTR_RSet_Id").withIndex(7));
    /**
     * Created by createSmallIntColumn yet declared as ShortColumn, as are attrRightToLeft,
     * attrDocRefMode and refpropOrderField.
     */
    public final ShortColumn attrType = createSmallIntColumn(ColumnMetadata.named("ATTR_Type").withIndex(8));
    public final StringColumn attrDefExp = createStringColumn(ColumnMetadata.named("ATTR_defExp").withIndex(9));
    public final StringColumn attrLanguageTag = createStringColumn(ColumnMetadata.named("ATTR_languageTag").withIndex(10));
    public final ShortColumn attrRightToLeft = createSmallIntColumn(ColumnMetadata.named("ATTR_RightToLeft").withIndex(11));
    public final ObjectIDColumn attrRefCategoryID = createObjectIDColumn(ColumnMetadata.named("ATTR_RefCategory_Id").withIndex(12));
    public final ShortColumn attrDocRefMode = createSmallIntColumn(ColumnMetadata.named("ATTR_DocRefMode").withIndex(13));
    /**
     * The REFPROP_ group begins at 14, straight after attrDocRefMode at 13.
     */
    public final ObjectIDColumn refpropID = createObjectIDColumn(ColumnMetadata.named("REFPROP_Id").withIndex(14));
    public final BooleanColumn refpropDeleted = createBooleanColumn(ColumnMetadata.named("REFPROP_Deleted").withIndex(15));
    public final TimestampColumn refpropLastModified = createTimestampColumn(ColumnMetadata.named("REFPROP_Last_Modified").withIndex(16));
    public final ObjectIDColumn refpropCategoryID = createObjectIDColumn(ColumnMetadata.named("REFPROP_Category_Id").withIndex(17));
    public final ObjectIDColumn refpropAttrID = createObjectIDColumn(ColumnMetadata.named("REFPROP_Attr_Id").withIndex(18));
    public final ShortColumn refpropOrderField = createSmallIntColumn(ColumnMetadata.named("REFPROP_ORDER_FIELD").withIndex(19));
    /**
     * The last column, at position 20. Its field name is the prefix plus the camel-cased rest of
     * REFPROP_Ref_Prop_Restricted_Attr_Id.
     */
    public final ObjectIDColumn refpropRefPropRestrictedAttrID = createObjectIDColumn(ColumnMetadata.named("REFPROP_Ref_Prop_Restricted_Attr_Id").withIndex(20));


    /**
     * Makes an aliased instance over the same view name, with its own column fields.
     */
    public QReferencePropertiesQView(String alias) {
        super(QReferencePropertiesQView.class, alias, TABLE_NAME);
    }

    /**
     * The unaliased constructor, the one TABLE uses.
     */
    public QReferencePropertiesQView() {
        super(QReferencePropertiesQView.class, TABLE_NAME);
    }
}
