/*
 * Describes a narrower view over attribute values as a typed query path with 24 column handles,
 * each built by an inherited factory from a column name and a 1-based position. It repeats the
 * DATTR_, BATTR_, DOCREF_ and DRPROP_ column names of the Doc_AttributeQ path but omits its V_,
 * ATTR_ and ATTRCAT_ groups and four DOCREF_ columns. Its id columns are typed as ObjectIDColumn
 * and its value columns as TextColumn where the larger path uses StringColumn. Because positions
 * here restart at 1, a column's index differs between the two classes even when its name matches.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.BinaryColumn;
import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.TextColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

public class QDocAttributeValuesQView extends WRelationalPath<QDocAttributeValuesQView> {

    private static final long serialVersionUID = 1L;

    /**
     * Passed by both constructors as the view name, and, as a constant, already available while
     * TABLE is built during class loading.
     */
    public static final String TABLE_NAME = "Doc_Attribute_ValuesQ";

    /**
     * Shared unaliased instance built when the class loads; a query that refers to this view twice
     * needs a second instance built with an alias.
     */
    public final static QDocAttributeValuesQView TABLE = new QDocAttributeValuesQView();


    //DATTR_DOC_ID, DATTR_VERSION_ID,
    //BATTR_ID, BATTR_DELETED, BATTR_LAST_MODIFIED, BATTR_ATTR_ID, BATTR_ATTR_VALUE, BATTR_ATTR_VALUE_XML, BATTR_USES_XML_VALUE,
    //DOCREF_ID, DOCREF_DELETED, DOCREF_LAST_MODIFIED, DOCREF_ORDER, DOCREF_DOCVERSION_ID, DOCREF_DOCATTR_ID, DOCREF_PROJATTR_ID,
    // DOCREF_TASKATTR_ID, DOCREF_SUBVERSIONATTR_ID,
    //DRPROP_ID, DRPROP_DOCREFATTRID, DRPROP_ATTR_ID, DRPROP_ATTR_VALUE, DRPROP_ATTR_VALUE_XML, DRPROP_USES_XML_VALUE

    public final ObjectIDColumn dattrDocID = createObjectIDColumn(ColumnMetadata.named("DATTR_Doc_Id").withIndex(1));

    /**
     * The DATTR_ columns take positions 1 and 2 here, while the same names sit at 34 and 35 in the
     * larger view, so indexes cannot be copied from one class to the other.
     */
    public final ObjectIDColumn dattrVersionID = createObjectIDColumn(ColumnMetadata.named("DATTR_Version_Id").withIndex(2));

    /**
     * The BATTR_ group takes positions 3 to 9, in the same column order as in the larger view.
     */
    public final ObjectIDColumn battrID = createObjectIDColumn(ColumnMetadata.named("BATTR_Id").withIndex(3));

    public final BooleanColumn battrDeleted = createBooleanColumn(ColumnMetadata.named("BATTR_Deleted").withIndex(4));

    public final TimestampColumn battrLastModified = createTimestampColumn(ColumnMetadata.named("BATTR_Last_Modified").withIndex(5));

    public final ObjectIDColumn battrAttrId = createObjectIDColumn(ColumnMetadata.named("BATTR_Attr_Id").withIndex(6));

    /**
     * Value columns here are TextColumn; the DRPROP_ value at position 22 follows the same
     * pattern.
     */
    public final TextColumn battrAttrValue = createTextColumn(ColumnMetadata.named("BATTR_Attr_Value").withIndex(7));

    public final BinaryColumn battrAttrValueXML = createBinaryColumn(ColumnMetadata.named("BATTR_Attr_Value_XML").withIndex(8));

    public final BooleanColumn battrUsesXMLValue = createBooleanColumn(ColumnMetadata.named("BATTR_Uses_XML_Value").withIndex(9));

    /**
     * The DOCREF_ group takes positions 10 to 18: nine columns, ending at the SubVersionAttr id,
     * with no name, status or type columns.
     */
    public final ObjectIDColumn docrefID = createObjectIDColumn(ColumnMetadata.named("DOCREF_Id").withIndex(10));

    public final BooleanColumn docrefDeleted = createBooleanColumn(ColumnMetadata.named("DOCREF_Deleted").withIndex(11));

    public final TimestampColumn docrefLastModified = createTimestampColumn(ColumnMetadata.named("DOCREF_Last_Modified").withIndex(12));

    public final ShortColumn docrefOrder = createSmallIntColumn(ColumnMetadata.named("DOCREF_Order").withIndex(13));

    public final ObjectIDColumn docrefDocVersionID = createObjectIDColumn(ColumnMetadata.named("DOCREF_DocVersion_Id").withIndex(14));

    public final ObjectIDColumn docrefDocAttrID = createObjectIDColumn(ColumnMetadata.named("DOCREF_DocAttr_Id").withIndex(15));

    public final ObjectIDColumn docrefProjAttrID = createObjectIDColumn(ColumnMetadata.named("DOCREF_ProjAttr_Id").withIndex(16));

    public final ObjectIDColumn docrefTaskAttrID = createObjectIDColumn(ColumnMetadata.named("DOCREF_TaskAttr_Id").withIndex(17));

    public final ObjectIDColumn docrefSubVersionAttrID = createObjectIDColumn(ColumnMetadata.named("DOCREF_SubVersionAttr_Id").withIndex(18));

    /**
     * The DRPROP_ group takes positions 19 to 24 and ends the view.
     */
    public final ObjectIDColumn drpropID = createObjectIDColumn(ColumnMetadata.named("DRPROP_Id").withIndex(19));

    public final ObjectIDColumn drpropDocRefAttrID = createObjectIDColumn(ColumnMetadata.named("DRPROP_DocRefAttrID").withIndex(20));

    public final ObjectIDColumn drpropAttrID = createObjectIDColumn(ColumnMetadata.named("DRPROP_Attr_Id").withIndex(21));

    public final TextColumn drpropAttrValue = createTextColumn(ColumnMetadata.named("DRPROP_Attr_Value").withIndex(22));

    public final BinaryColumn drpropAttrValueXML = createBinaryColumn(ColumnMetadata.named("DRPROP_Attr_Value_XML").withIndex(23));

    public final BooleanColumn drpropUsesXMLValue = createBooleanColumn(ColumnMetadata.named("DRPROP_Uses_XML_Value").withIndex(24));



    /**
     * Builds an aliased path over the same view so that several references in one query stay
     * distinct.
     */
    public QDocAttributeValuesQView(String alias) {
        super(QDocAttributeValuesQView.class, alias, TABLE_NAME);
    }

    /**
     * Builds a path under the default name; TABLE is created through this constructor.
     */
    public QDocAttributeValuesQView() {
        super(QDocAttributeValuesQView.class, TABLE_NAME);
    }

}
