/*
 * Maps the Doc_Attr_DocRef_ValuesQ view's 30 columns to typed QueryDSL column fields, each built
 * from a column name and its 1-based position. The columns fall into four prefixed groups: DATTR,
 * BATTR, DOCREF and DRPROP. Both BATTR and DRPROP carry the same trio: a text value, a binary XML
 * value and a boolean flag. Queries use the static TABLE instance for plain access, or build an
 * aliased instance through the String constructor when the view must appear more than once.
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
 * Query view for Doc_Attr_DocRef_ValuesQ.
 */
public class QDocAttrDocRefValuesQView extends WRelationalPath<QDocAttrDocRefValuesQView> {

    private static final long serialVersionUID = 1L;
    
    /**
     * Compile-time constant, inlined, so it is available while TABLE is being constructed in the
     * static initializer.
     */
    public final static String TABLE_NAME                     = "Doc_Attr_DocRef_ValuesQ";
    /**
     * Static default instance without an alias, created once when the class loads.
     */
    public final static QDocAttrDocRefValuesQView TABLE = new QDocAttrDocRefValuesQView();
    /**
     * The index given to withIndex must match the column's position, running 1 to 30 without gaps
     * in declaration order, so inserting a column means renumbering all the fields after it.
     */
    public final ObjectIDColumn dattrDocID = createObjectIDColumn(ColumnMetadata.named("DATTR_Doc_Id").withIndex(1));
    public final ObjectIDColumn dattrVersionId = createObjectIDColumn(ColumnMetadata.named("DATTR_Version_Id").withIndex(2));
    public final ObjectIDColumn battrID = createObjectIDColumn(ColumnMetadata.named("BATTR_Id").withIndex(3));
    public final BooleanColumn battrDeleted = createBooleanColumn(ColumnMetadata.named("BATTR_Deleted").withIndex(4));
    public final TimestampColumn battrLastModified = createTimestampColumn(ColumnMetadata.named("BATTR_Last_Modified").withIndex(5));
    public final ObjectIDColumn battrAttrID = createObjectIDColumn(ColumnMetadata.named("BATTR_Attr_Id").withIndex(6));
    /**
     * The text value is declared as a TextColumn, separate from the shorter StringColumn used for
     * the document name further down.
     */
    public final TextColumn battrAttrValue = createTextColumn(ColumnMetadata.named("BATTR_Attr_Value").withIndex(7));
    /**
     * The XML value is held as binary data rather than text, so it maps to a BinaryColumn.
     */
    public final BinaryColumn battrAttrValueXML = createBinaryColumn(ColumnMetadata.named("BATTR_Attr_Value_XML").withIndex(8));
    /**
     * Boolean flag paired with the two value columns above; the code here only declares it and
     * does not pick between them.
     */
    public final BooleanColumn battrUsesXMLValue = createBooleanColumn(ColumnMetadata.named("BATTR_Uses_XML_Value").withIndex(9));
    public final ObjectIDColumn docrefID = createObjectIDColumn(ColumnMetadata.named("DOCREF_Id").withIndex(10));
    public final BooleanColumn docrefDeleted = createBooleanColumn(ColumnMetadata.named("DOCREF_Deleted").withIndex(11));
    public final TimestampColumn docrefLastModified = createTimestampColumn(ColumnMetadata.named("DOCREF_Last_Modified").withIndex(12));
    /**
     * createSmallIntColumn yields a ShortColumn, so order, cycle and counter values are read as
     * Java shorts.
     */
    public final ShortColumn docrefOrder = createSmallIntColumn(ColumnMetadata.named("DOCREF_Order").withIndex(13));
    public final ObjectIDColumn docrefDocVersionID = createObjectIDColumn(ColumnMetadata.named("DOCREF_DocVersion_Id").withIndex(14));
    public final ObjectIDColumn docrefDocAttrID = createObjectIDColumn(ColumnMetadata.named("DOCREF_DocAttr_Id").withIndex(15));
    public final ObjectIDColumn docrefProjAttrID = createObjectIDColumn(ColumnMetadata.named("DOCREF_ProjAttr_Id").withIndex(16));
    public final ObjectIDColumn docrefTaskAttrID = createObjectIDColumn(ColumnMetadata.named("DOCREF_TaskAttr_Id").withIndex(17));
    public final ObjectIDColumn docrefSubVersionAttrID = createObjectIDColumn(ColumnMetadata.named("DOCREF_SubVersionAttr_Id").withIndex(18));
    public final StringColumn docrefDocname = createStringColumn(ColumnMetadata.named("DOCREF_docname").withIndex(19));
    public final ObjectIDColumn docrefDocID = createObjectIDColumn(ColumnMetadata.named("DOCREF_DocId").withIndex(20));
    public final ObjectIDColumn docrefAppStatus = createObjectIDColumn(ColumnMetadata.named("DOCREF_AppStatus").withIndex(21));
    public final ShortColumn docrefAppCycle = createSmallIntColumn(ColumnMetadata.named("DOCREF_AppCycle").withIndex(22));
    public final ShortColumn docrefVersionCounter = createSmallIntColumn(ColumnMetadata.named("DOCREF_VersionCounter").withIndex(23));
    public final ObjectIDColumn docrefDocTypeID = createObjectIDColumn(ColumnMetadata.named("DOCREF_DocTypeId").withIndex(24));
    /**
     * The DRPROP group starts here at index 25 and takes positions 25 through 30.
     */
    public final ObjectIDColumn drpropID = createObjectIDColumn(ColumnMetadata.named("DRPROP_Id").withIndex(25));
    public final ObjectIDColumn drpropDocRefAttrID = createObjectIDColumn(ColumnMetadata.named("DRPROP_DocRefAttrID").withIndex(26));
    public final ObjectIDColumn drpropAttrID = createObjectIDColumn(ColumnMetadata.named("DRPROP_Attr_Id").withIndex(27));
    /**
     * Same text, binary-XML and flag trio as the BATTR group at indexes 7 to 9, repeated here at
     * 28 to 30.
     */
    public final TextColumn drpropAttrValue = createTextColumn(ColumnMetadata.named("DRPROP_Attr_Value").withIndex(28));
    public final BinaryColumn drpropAttrValueXML = createBinaryColumn(ColumnMetadata.named("DRPROP_Attr_Value_XML").withIndex(29));
    public final BooleanColumn drpropUsesXMLValue = createBooleanColumn(ColumnMetadata.named("DRPROP_Uses_XML_Value").withIndex(30));

    /**
     * Alias constructor: the variable name lets one query join this view more than once.
     */
    public QDocAttrDocRefValuesQView(String variable) {
        super(QDocAttrDocRefValuesQView.class, variable, TABLE_NAME);
    }

    /**
     * No-alias constructor backing TABLE, passing only the class and TABLE_NAME to the parent.
     */
    public QDocAttrDocRefValuesQView() {
        super(QDocAttrDocRefValuesQView.class, TABLE_NAME);
    }


}
