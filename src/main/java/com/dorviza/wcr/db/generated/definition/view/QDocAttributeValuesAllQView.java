/*
 * Provides typed Querydsl columns for the Doc_Attribute_Values_AllQ view, whose 39 columns fall
 * into V_, DATTR_, BATTR_, DOCREF_, DRPROP_ and ATTRCAT_ groups. Attribute values appear twice,
 * once in the BATTR_ group and once in the DRPROP_ group, each time as a text column, a binary
 * column and a boolean flag. The same BATTR_, DOCREF_ and DRPROP_ names recur in the two
 * Doc_SubVer and Doc_Subversion views at other positions. Fields must therefore not be copied
 * between these types with their indices unchanged. Instances come from the shared TABLE or from
 * the alias constructor.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.BinaryColumn;
import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TextColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

/**
 * QDocAttributeValuesAllQView is a Querydsl query type for the Doc_Attribute_Values_AllQ view.
 */
public class QDocAttributeValuesAllQView extends WRelationalPath<QDocAttributeValuesAllQView> {

    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "Doc_Attribute_Values_AllQ";
    /**
     * This shared default instance is created during static initialization. TABLE_NAME is a
     * compile-time constant, so it is already available at that point.
     */
    public static final QDocAttributeValuesAllQView TABLE = new QDocAttributeValuesAllQView();

    /**
     * Positions follow declaration order from 1 to 39, so a column appended at the end takes index
     * 40.
     */
    public final ObjectIDColumn vID = createObjectIDColumn(ColumnMetadata.named("V_Id").withIndex(1));

    public final ObjectIDColumn vDocID = createObjectIDColumn(ColumnMetadata.named("V_Doc_Id").withIndex(2));

    public final ObjectIDColumn dattrDocID = createObjectIDColumn(ColumnMetadata.named("DATTR_Doc_Id").withIndex(3));

    public final ObjectIDColumn dattrVersionID = createObjectIDColumn(ColumnMetadata.named("DATTR_Version_Id").withIndex(4));

    /**
     * BATTR_Id is position 5 here, but 3 in QDocSubVerAttributeValuesQView and 25 in
     * QDocSubversionAttributeQView. Each type's index therefore belongs only to its own view.
     */
    public final ObjectIDColumn battrID = createObjectIDColumn(ColumnMetadata.named("BATTR_Id").withIndex(5));

    public final BooleanColumn battrDeleted = createBooleanColumn(ColumnMetadata.named("BATTR_Deleted").withIndex(6));

    public final TimestampColumn battrLastModified = createTimestampColumn(ColumnMetadata.named("BATTR_Last_Modified").withIndex(7));

    public final ObjectIDColumn battrAttrID = createObjectIDColumn(ColumnMetadata.named("BATTR_Attr_Id").withIndex(8));

    /**
     * The value is declared both as a TextColumn (BATTR_Attr_Value) and as a BinaryColumn
     * (BATTR_Attr_Value_XML), beside the boolean BATTR_Uses_XML_Value. This type only declares the
     * three columns and leaves the choice between them to query code.
     */
    public final TextColumn battrAttrValue = createTextColumn(ColumnMetadata.named("BATTR_Attr_Value").withIndex(9));

    public final BinaryColumn battrAttrValueXML = createBinaryColumn(ColumnMetadata.named("BATTR_Attr_Value_XML").withIndex(10));

    public final BooleanColumn battrUsesXMLValue = createBooleanColumn(ColumnMetadata.named("BATTR_Uses_XML_Value").withIndex(11));

    public final ObjectIDColumn docrefID = createObjectIDColumn(ColumnMetadata.named("DOCREF_Id").withIndex(12));

    public final BooleanColumn docrefDeleted = createBooleanColumn(ColumnMetadata.named("DOCREF_Deleted").withIndex(13));

    public final TimestampColumn docrefLastModified = createTimestampColumn(ColumnMetadata.named("DOCREF_Last_Modified").withIndex(14));

    /**
     * DOCREF_Order, DOCREF_AppCycle and DOCREF_VersionCounter are smallint columns read as
     * ShortColumn.
     */
    public final ShortColumn docrefOrder = createSmallIntColumn(ColumnMetadata.named("DOCREF_Order").withIndex(15));

    public final ObjectIDColumn docrefDocVersionID = createObjectIDColumn(ColumnMetadata.named("DOCREF_DocVersion_Id").withIndex(16));

    public final ObjectIDColumn docrefDocAttrID = createObjectIDColumn(ColumnMetadata.named("DOCREF_DocAttr_Id").withIndex(17));

    public final ObjectIDColumn docrefProjAttrID = createObjectIDColumn(ColumnMetadata.named("DOCREF_ProjAttr_Id").withIndex(18));

    public final ObjectIDColumn docrefTaskAttrID = createObjectIDColumn(ColumnMetadata.named("DOCREF_TaskAttr_Id").withIndex(19));

    public final ObjectIDColumn docrefSubVersionAttrID = createObjectIDColumn(ColumnMetadata.named("DOCREF_SubVersionAttr_Id").withIndex(20));

    /**
     * DOCREF_DocName through DOCREF_DocTypeId (positions 21 to 26) exist here and in
     * QDocSubversionAttributeQView, but not in QDocSubVerAttributeValuesQView.
     */
    public final StringColumn docrefDocName = createStringColumn(ColumnMetadata.named("DOCREF_DocName").withIndex(21));

    public final ObjectIDColumn docrefDocID = createObjectIDColumn(ColumnMetadata.named("DOCREF_DocId").withIndex(22));

    /**
     * DOCREF_AppStatus is typed as an ObjectIDColumn, so conditions compare it against identifiers
     * rather than text or numbers.
     */
    public final ObjectIDColumn docrefAppStatus = createObjectIDColumn(ColumnMetadata.named("DOCREF_AppStatus").withIndex(23));

    public final ShortColumn docrefAppCycle = createSmallIntColumn(ColumnMetadata.named("DOCREF_AppCycle").withIndex(24));

    public final ShortColumn docrefVersionCounter = createSmallIntColumn(ColumnMetadata.named("DOCREF_VersionCounter").withIndex(25));

    public final ObjectIDColumn docrefDocTypeID = createObjectIDColumn(ColumnMetadata.named("DOCREF_DocTypeId").withIndex(26));

    public final ObjectIDColumn drpropID = createObjectIDColumn(ColumnMetadata.named("DRPROP_Id").withIndex(27));

    public final ObjectIDColumn drpropDocRefAttrID = createObjectIDColumn(ColumnMetadata.named("DRPROP_DocRefAttrID").withIndex(28));

    public final ObjectIDColumn drpropAttrID = createObjectIDColumn(ColumnMetadata.named("DRPROP_Attr_Id").withIndex(29));

    /**
     * The DRPROP_ value columns repeat the BATTR_ pattern of a text column, a binary column and a
     * boolean flag, here at positions 30 to 32.
     */
    public final TextColumn drpropAttrValue = createTextColumn(ColumnMetadata.named("DRPROP_Attr_Value").withIndex(30));

    public final BinaryColumn drpropAttrValueXML = createBinaryColumn(ColumnMetadata.named("DRPROP_Attr_Value_XML").withIndex(31));

    public final BooleanColumn drpropUsesXMLValue = createBooleanColumn(ColumnMetadata.named("DRPROP_Uses_XML_Value").withIndex(32));

    /**
     * The Java names here use attrCat, while QDocSubversionAttributeQView spells the same SQL
     * columns attrcat. Code that works with both types must use each type's own spelling.
     */
    public final ObjectIDColumn attrCatID = createObjectIDColumn(ColumnMetadata.named("ATTRCAT_Id").withIndex(33));

    public final BooleanColumn attrCatDeleted = createBooleanColumn(ColumnMetadata.named("ATTRCAT_Deleted").withIndex(34));

    public final TimestampColumn attrCatLastModified = createTimestampColumn(ColumnMetadata.named("ATTRCAT_Last_Modified").withIndex(35));

    public final ObjectIDColumn attrCatCategoryID = createObjectIDColumn(ColumnMetadata.named("ATTRCAT_Category_Id").withIndex(36));

    public final ObjectIDColumn attrCatAttrID = createObjectIDColumn(ColumnMetadata.named("ATTRCAT_Attr_Id").withIndex(37));

    public final ShortColumn attrCatOrderField = createSmallIntColumn(ColumnMetadata.named("ATTRCAT_ORDER_FIELD").withIndex(38));

    public final ObjectIDColumn attrCatRefPropRestrictedAttrId = createObjectIDColumn(ColumnMetadata.named("ATTRCAT_Ref_Prop_Restricted_Attr_Id").withIndex(39));

    /**
     * The alias goes to the base class, and the 39 column fields are created on this instance
     * after the call returns.
     */
    public QDocAttributeValuesAllQView(String alias) {
        super(QDocAttributeValuesAllQView.class, alias, TABLE_NAME);
    }

    public QDocAttributeValuesAllQView() {
        super(QDocAttributeValuesAllQView.class, TABLE_NAME);
    }

}
