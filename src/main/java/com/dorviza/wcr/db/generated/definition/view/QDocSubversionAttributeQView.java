/*
 * Supplies typed Querydsl columns for the Doc_Subversion_AttributeQ view, the widest view here at
 * 55 columns. A row begins with DSV_ and ATTR_ columns, followed by the DSVATTR_, BATTR_ and
 * DOCREF_ groups, a partial ATTRCAT_ group and the DRPROP_ columns. Most attribute-value fields of
 * the two smaller attribute views therefore reappear here at later positions. Every field is
 * created in declaration order through a WRelationalPath create method. Callers reach the columns
 * through the shared TABLE instance or through an instance from the alias constructor.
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
 * QDocSubversionAttributeQView is a Querydsl query type for the Doc_Subversion_AttributeQ view.
 */
public class QDocSubversionAttributeQView extends WRelationalPath<QDocSubversionAttributeQView> {

    /**
     * Java serialization compares this number when it reads an instance back, so changing it
     * breaks reading of earlier serialized forms.
     */
    private static final long serialVersionUID = 1L;
    /**
     * This compile-time constant is passed as the view name by both constructors.
     */
    public static final String TABLE_NAME = "Doc_Subversion_AttributeQ";
    /**
     * This instance is built once at class initialization via the no-alias constructor. A second
     * reference to the view in one query needs an aliased instance.
     */
    public static final QDocSubversionAttributeQView TABLE = new QDocSubversionAttributeQView();

    /**
     * Positions run from 1 to 55 in declaration order. Appending a column means index 56, while
     * inserting one means renumbering every later field.
     */
    public final ObjectIDColumn dsvID = createObjectIDColumn(ColumnMetadata.named("DSV_Id").withIndex(1));

    public final BooleanColumn dsvDeleted = createBooleanColumn(ColumnMetadata.named("DSV_Deleted").withIndex(2));

    public final TimestampColumn dsvLastModified = createTimestampColumn(ColumnMetadata.named("DSV_Last_Modified").withIndex(3));

    /**
     * The DSV_ names mix capitalization, as in DSV_Doc_version_id. ColumnMetadata.named receives
     * them exactly as written, so edits must keep that spelling.
     */
    public final ObjectIDColumn dsvDocVersionID = createObjectIDColumn(ColumnMetadata.named("DSV_Doc_version_id").withIndex(4));

    public final ObjectIDColumn dsvPerspectiveTypeID = createObjectIDColumn(ColumnMetadata.named("DSV_Perspective_type_id").withIndex(5));

    public final ObjectIDColumn dsvOwnerID = createObjectIDColumn(ColumnMetadata.named("DSV_Owner_id").withIndex(6));

    public final StringColumn dsvName = createStringColumn(ColumnMetadata.named("DSV_Name").withIndex(7));

    public final StringColumn dsvDescription = createStringColumn(ColumnMetadata.named("DSV_Description").withIndex(8));

    public final ObjectIDColumn dsvCategoryID = createObjectIDColumn(ColumnMetadata.named("DSV_Category_id").withIndex(9));

    /**
     * The ATTR_ columns occupy positions 10 to 22. Of these, ATTR_Type, ATTR_RightToLeft and
     * ATTR_DocRefMode are smallint columns read as ShortColumn.
     */
    public final ObjectIDColumn attrID = createObjectIDColumn(ColumnMetadata.named("ATTR_Id").withIndex(10));

    public final BooleanColumn attrDeleted = createBooleanColumn(ColumnMetadata.named("ATTR_Deleted").withIndex(11));

    public final TimestampColumn attrLastModified = createTimestampColumn(ColumnMetadata.named("ATTR_Last_Modified").withIndex(12));

    public final StringColumn attrAttributeName = createStringColumn(ColumnMetadata.named("ATTR_AttributeName").withIndex(13));

    public final StringColumn attrDescription = createStringColumn(ColumnMetadata.named("ATTR_Description").withIndex(14));

    public final ObjectIDColumn attrUnitTypeID = createObjectIDColumn(ColumnMetadata.named("ATTR_Unit_Type_id").withIndex(15));

    public final ObjectIDColumn attrRSetID = createObjectIDColumn(ColumnMetadata.named("ATTR_RSet_Id").withIndex(16));

    public final ShortColumn attrType = createSmallIntColumn(ColumnMetadata.named("ATTR_Type").withIndex(17));

    /**
     * attrDefExp and attrLanguageTag map to ATTR_defExp and ATTR_languageTag, which start with
     * lower case, unlike the other ATTR_ names.
     */
    public final StringColumn attrDefExp = createStringColumn(ColumnMetadata.named("ATTR_defExp").withIndex(18));

    public final StringColumn attrLanguageTag = createStringColumn(ColumnMetadata.named("ATTR_languageTag").withIndex(19));

    public final ShortColumn attrRightToLeft = createSmallIntColumn(ColumnMetadata.named("ATTR_RightToLeft").withIndex(20));

    public final ObjectIDColumn attrRefCategoryID = createObjectIDColumn(ColumnMetadata.named("ATTR_RefCategory_Id").withIndex(21));

    public final ShortColumn attrDocRefMode = createSmallIntColumn(ColumnMetadata.named("ATTR_DocRefMode").withIndex(22));

    /**
     * The DSVATTR_ columns sit at positions 23 and 24 here but at 1 and 2 in
     * QDocSubVerAttributeValuesQView, so the same SQL column has a different index in each type.
     */
    public final ObjectIDColumn dsvattrVersionID = createObjectIDColumn(ColumnMetadata.named("DSVATTR_Version_Id").withIndex(23));

    public final ObjectIDColumn dsvattrOwnerID = createObjectIDColumn(ColumnMetadata.named("DSVATTR_Owner_Id").withIndex(24));

    /**
     * The BATTR_ columns at positions 25 to 31 keep the same order and types as in the other
     * attribute views. That order is identifier, deleted flag, timestamp, attribute id, text
     * value, binary value and boolean flag.
     */
    public final ObjectIDColumn battrID = createObjectIDColumn(ColumnMetadata.named("BATTR_Id").withIndex(25));

    public final BooleanColumn battrDeleted = createBooleanColumn(ColumnMetadata.named("BATTR_Deleted").withIndex(26));

    public final TimestampColumn battrLastModified = createTimestampColumn(ColumnMetadata.named("BATTR_Last_Modified").withIndex(27));

    public final ObjectIDColumn battrAttrID = createObjectIDColumn(ColumnMetadata.named("BATTR_Attr_Id").withIndex(28));

    public final TextColumn battrAttrValue = createTextColumn(ColumnMetadata.named("BATTR_Attr_Value").withIndex(29));

    public final BinaryColumn battrAttrValueXML = createBinaryColumn(ColumnMetadata.named("BATTR_Attr_Value_XML").withIndex(30));

    public final BooleanColumn battrUsesXMLValue = createBooleanColumn(ColumnMetadata.named("BATTR_Uses_XML_Value").withIndex(31));

    /**
     * This DOCREF_ group is the full one, at positions 32 to 46. It matches the group in
     * QDocAttributeValuesAllQView, including DOCREF_DocName through DOCREF_DocTypeId.
     */
    public final ObjectIDColumn docrefID = createObjectIDColumn(ColumnMetadata.named("DOCREF_Id").withIndex(32));

    public final BooleanColumn docrefDeleted = createBooleanColumn(ColumnMetadata.named("DOCREF_Deleted").withIndex(33));

    public final TimestampColumn docrefLastModified = createTimestampColumn(ColumnMetadata.named("DOCREF_Last_Modified").withIndex(34));

    public final ShortColumn docrefOrder = createSmallIntColumn(ColumnMetadata.named("DOCREF_Order").withIndex(35));

    public final ObjectIDColumn docrefDocVersionID = createObjectIDColumn(ColumnMetadata.named("DOCREF_DocVersion_Id").withIndex(36));

    public final ObjectIDColumn docrefDocAttrID = createObjectIDColumn(ColumnMetadata.named("DOCREF_DocAttr_Id").withIndex(37));

    public final ObjectIDColumn docrefProjAttrID = createObjectIDColumn(ColumnMetadata.named("DOCREF_ProjAttr_Id").withIndex(38));

    public final ObjectIDColumn docrefTaskAttrID = createObjectIDColumn(ColumnMetadata.named("DOCREF_TaskAttr_Id").withIndex(39));

    public final ObjectIDColumn docrefSubVersionAttrID = createObjectIDColumn(ColumnMetadata.named("DOCREF_SubVersionAttr_Id").withIndex(40));

    public final StringColumn docrefDocName = createStringColumn(ColumnMetadata.named("DOCREF_DocName").withIndex(41));

    public final ObjectIDColumn docrefDocID = createObjectIDColumn(ColumnMetadata.named("DOCREF_DocId").withIndex(42));

    public final ObjectIDColumn docrefAppStatus = createObjectIDColumn(ColumnMetadata.named("DOCREF_AppStatus").withIndex(43));

    public final ShortColumn docrefAppCycle = createSmallIntColumn(ColumnMetadata.named("DOCREF_AppCycle").withIndex(44));

    public final ShortColumn docrefVersionCounter = createSmallIntColumn(ColumnMetadata.named("DOCREF_VersionCounter").withIndex(45));

    public final ObjectIDColumn docrefDocTypeID = createObjectIDColumn(ColumnMetadata.named("DOCREF_DocTypeId").withIndex(46));

    /**
     * Only three ATTRCAT_ columns appear here, at positions 47 to 49. The Id, Last_Modified,
     * Category_Id and Attr_Id columns of QDocAttributeValuesAllQView are absent, and the fields
     * use the attrcat spelling rather than attrCat.
     */
    public final ShortColumn attrcatOrderField = createSmallIntColumn(ColumnMetadata.named("ATTRCAT_ORDER_FIELD").withIndex(47));

    public final ObjectIDColumn attrcatRefPropRestrictedAttrId = createObjectIDColumn(ColumnMetadata.named("ATTRCAT_Ref_Prop_Restricted_Attr_Id").withIndex(48));

    public final BooleanColumn attrcatDeleted = createBooleanColumn(ColumnMetadata.named("ATTRCAT_Deleted").withIndex(49));

    /**
     * The DRPROP_ columns close the row at positions 50 to 55, the highest index in this type.
     */
    public final ObjectIDColumn drpropID = createObjectIDColumn(ColumnMetadata.named("DRPROP_Id").withIndex(50));

    public final ObjectIDColumn drpropDocRefAttrID = createObjectIDColumn(ColumnMetadata.named("DRPROP_DocRefAttrID").withIndex(51));

    public final ObjectIDColumn drpropAttrID = createObjectIDColumn(ColumnMetadata.named("DRPROP_Attr_Id").withIndex(52));

    public final TextColumn drpropAttrValue = createTextColumn(ColumnMetadata.named("DRPROP_Attr_Value").withIndex(53));

    public final BinaryColumn drpropAttrValueXML = createBinaryColumn(ColumnMetadata.named("DRPROP_Attr_Value_XML").withIndex(54));

    public final BooleanColumn drpropUsesXMLValue = createBooleanColumn(ColumnMetadata.named("DRPROP_Uses_XML_Value").withIndex(55));

    /**
     * The alias and view name go to the base class, and all 55 column fields are then built on the
     * new instance.
     */
    public QDocSubversionAttributeQView(String alias) {
        super(QDocSubversionAttributeQView.class, alias, TABLE_NAME);
    }

    /**
     * TABLE is built through this form, which leaves the alias handling to the base class.
     */
    public QDocSubversionAttributeQView() {
        super(QDocSubversionAttributeQView.class, TABLE_NAME);
    }

}
