/*
 * Binds the Doc_SubVer_Attribute_ValuesQ view to typed Querydsl columns: two DSVATTR_ columns,
 * then the BATTR_, DOCREF_ and DRPROP_ groups, 24 in all. The view carries the same BATTR_ and
 * DRPROP_ value columns as the other attribute views, but a shorter DOCREF_ group, and its
 * positions differ from theirs. Instances come from the shared TABLE or from the alias
 * constructor. Every column field is created through a WRelationalPath create method after the
 * base constructor runs.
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

/**
 * QDocSubVerAttributeValuesQView is a Querydsl query type for the Doc_SubVer_Attribute_ValuesQ view.
 */
public class QDocSubVerAttributeValuesQView extends WRelationalPath<QDocSubVerAttributeValuesQView> {

    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "Doc_SubVer_Attribute_ValuesQ";
    /**
     * This instance is built during static initialization with the no-alias constructor and is
     * reused across callers.
     */
    public static final QDocSubVerAttributeValuesQView TABLE = new QDocSubVerAttributeValuesQView();

    /**
     * Positions count from 1 to 24 in declaration order. DSVATTR_Version_Id is 1 here but 23 in
     * QDocSubversionAttributeQView.
     */
    public final ObjectIDColumn dsvattrVersionID = createObjectIDColumn(ColumnMetadata.named("DSVATTR_Version_Id").withIndex(1));

    public final ObjectIDColumn dsvattrOwnerID = createObjectIDColumn(ColumnMetadata.named("DSVATTR_Owner_Id").withIndex(2));

    /**
     * The BATTR_ group occupies positions 3 to 9 here, two places earlier than its 5 to 11 in
     * QDocAttributeValuesAllQView, because only two columns precede it.
     */
    public final ObjectIDColumn battrID = createObjectIDColumn(ColumnMetadata.named("BATTR_Id").withIndex(3));

    public final BooleanColumn battrDeleted = createBooleanColumn(ColumnMetadata.named("BATTR_Deleted").withIndex(4));

    public final TimestampColumn battrLastModified = createTimestampColumn(ColumnMetadata.named("BATTR_Last_Modified").withIndex(5));

    public final ObjectIDColumn battrAttrID = createObjectIDColumn(ColumnMetadata.named("BATTR_Attr_Id").withIndex(6));

    public final TextColumn battrAttrValue = createTextColumn(ColumnMetadata.named("BATTR_Attr_Value").withIndex(7));

    public final BinaryColumn battrAttrValueXML = createBinaryColumn(ColumnMetadata.named("BATTR_Attr_Value_XML").withIndex(8));

    public final BooleanColumn battrUsesXMLValue = createBooleanColumn(ColumnMetadata.named("BATTR_Uses_XML_Value").withIndex(9));

    /**
     * The DOCREF_ group stops at DOCREF_SubVersionAttr_Id (18). The DocName, DocId, AppStatus,
     * AppCycle, VersionCounter and DocTypeId columns of the other attribute views have no field
     * here, so queries that need them must use those types.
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
     * The DRPROP_ columns follow directly at positions 19 to 24, with the same column types as in
     * the other attribute views.
     */
    public final ObjectIDColumn drpropID = createObjectIDColumn(ColumnMetadata.named("DRPROP_Id").withIndex(19));

    public final ObjectIDColumn drpropDocRefAttrID = createObjectIDColumn(ColumnMetadata.named("DRPROP_DocRefAttrID").withIndex(20));

    public final ObjectIDColumn drpropAttrID = createObjectIDColumn(ColumnMetadata.named("DRPROP_Attr_Id").withIndex(21));

    public final TextColumn drpropAttrValue = createTextColumn(ColumnMetadata.named("DRPROP_Attr_Value").withIndex(22));

    public final BinaryColumn drpropAttrValueXML = createBinaryColumn(ColumnMetadata.named("DRPROP_Attr_Value_XML").withIndex(23));

    public final BooleanColumn drpropUsesXMLValue = createBooleanColumn(ColumnMetadata.named("DRPROP_Uses_XML_Value").withIndex(24));

    /**
     * The alias is handed to the base class before any column field above is initialized.
     */
    public QDocSubVerAttributeValuesQView(String alias) {
        super(QDocSubVerAttributeValuesQView.class, alias, TABLE_NAME);
    }

    public QDocSubVerAttributeValuesQView() {
        super(QDocSubVerAttributeValuesQView.class, TABLE_NAME);
    }

}
