/*
 * Declares a typed query model of the database view "Proj_Attr_DocRef_ValuesQ" so that queries can
 * name its columns as Java fields instead of strings. Each public field is built once per instance
 * from the base class's column factories, using a name and a 1-based position. The static TABLE
 * instance serves callers who need one default path. A second instance, made through the alias
 * constructor, lets the same view appear twice in one query. The class holds no behaviour of its
 * own; filtering, joining and result mapping all happen in the WRelationalPath base and in
 * QueryDSL.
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
 * The self-referencing type parameter lets methods inherited from WRelationalPath return this
 * concrete view type, so its column fields stay reachable without casts.
 */
public class QProjAttrDocRefValuesQView extends WRelationalPath<QProjAttrDocRefValuesQView> {

    private static final long serialVersionUID = 1L;

    /**
     * This exact string is passed to every super constructor, so each instance maps to the same
     * view, and a typo here would surface only when the SQL runs.
     */
    public static final String TABLE_NAME = "Proj_Attr_DocRef_ValuesQ";
    /**
     * Built by the no-argument constructor during class initialization and shared by all callers;
     * the column fields are final, so sharing does not let one caller change another's columns.
     */
    public static final QProjAttrDocRefValuesQView TABLE = new QProjAttrDocRefValuesQView();

    /**
     * The withIndex values run 1 to 29 in the same order as the fields, and each field is created
     * while its instance is being constructed, so every instance, TABLE included, carries all 29
     * columns.
     */
    public final ObjectIDColumn pattrProjectID = createObjectIDColumn(ColumnMetadata.named("PATTR_Project_Id").withIndex(1));
    public final ObjectIDColumn battrID = createObjectIDColumn(ColumnMetadata.named("BATTR_Id").withIndex(2));
    public final BooleanColumn battrDeleted = createBooleanColumn(ColumnMetadata.named("BATTR_Deleted").withIndex(3));
    public final TimestampColumn battrLastModified = createTimestampColumn(ColumnMetadata.named("BATTR_Last_Modified").withIndex(4));
    public final ObjectIDColumn battrAttrID = createObjectIDColumn(ColumnMetadata.named("BATTR_Attr_Id").withIndex(5));
    /**
     * The BATTR value is stored three ways, as a text column, a binary column and a boolean column
     * next to them, and the same trio appears again for DRPROP at positions 27 to 29.
     */
    public final TextColumn battrAttrValue = createTextColumn(ColumnMetadata.named("BATTR_Attr_Value").withIndex(6));
    public final BinaryColumn battrAttrValueXML = createBinaryColumn(ColumnMetadata.named("BATTR_Attr_Value_XML").withIndex(7));
    public final BooleanColumn battrUsesXMLValue = createBooleanColumn(ColumnMetadata.named("BATTR_Uses_XML_Value").withIndex(8));
    public final ObjectIDColumn docrefID = createObjectIDColumn(ColumnMetadata.named("DOCREF_Id").withIndex(9));
    public final BooleanColumn docrefDeleted = createBooleanColumn(ColumnMetadata.named("DOCREF_Deleted").withIndex(10));
    public final TimestampColumn docrefLastModified = createTimestampColumn(ColumnMetadata.named("DOCREF_Last_Modified").withIndex(11));
    /**
     * Built with the small-int factory and typed as ShortColumn, so values compared against it are
     * Java shorts, as for DOCREF_AppCycle and DOCREF_VersionCounter.
     */
    public final ShortColumn docrefOrder = createSmallIntColumn(ColumnMetadata.named("DOCREF_Order").withIndex(12));
    public final ObjectIDColumn docrefDocVersionID = createObjectIDColumn(ColumnMetadata.named("DOCREF_DocVersion_Id").withIndex(13));
    public final ObjectIDColumn docrefDocAttrID = createObjectIDColumn(ColumnMetadata.named("DOCREF_DocAttr_Id").withIndex(14));
    public final ObjectIDColumn docrefProjAttrID = createObjectIDColumn(ColumnMetadata.named("DOCREF_ProjAttr_Id").withIndex(15));
    public final ObjectIDColumn docrefTaskAttrID = createObjectIDColumn(ColumnMetadata.named("DOCREF_TaskAttr_Id").withIndex(16));
    public final ObjectIDColumn docrefSubVersionAttrID = createObjectIDColumn(ColumnMetadata.named("DOCREF_SubVersionAttr_Id").withIndex(17));
    /**
     * The only plain StringColumn in this view; the database name keeps its lowercase "docname",
     * and the string passed to ColumnMetadata.named must match the view's column exactly.
     */
    public final StringColumn docrefDocname = createStringColumn(ColumnMetadata.named("DOCREF_docname").withIndex(18));
    public final ObjectIDColumn docrefDocID = createObjectIDColumn(ColumnMetadata.named("DOCREF_DocId").withIndex(19));
    public final ObjectIDColumn docrefAppStatus = createObjectIDColumn(ColumnMetadata.named("DOCREF_AppStatus").withIndex(20));
    public final ShortColumn docrefAppCycle = createSmallIntColumn(ColumnMetadata.named("DOCREF_AppCycle").withIndex(21));
    public final ShortColumn docrefVersionCounter = createSmallIntColumn(ColumnMetadata.named("DOCREF_VersionCounter").withIndex(22));
    public final ObjectIDColumn docrefDocTypeID = createObjectIDColumn(ColumnMetadata.named("DOCREF_DocTypeId").withIndex(23));
    /**
     * The DRPROP group begins here, and every DOCREF and DRPROP column from DOCREF_Id onwards sits
     * one position lower than in the ProjTask spec view, which starts with an extra task column.
     */
    public final ObjectIDColumn drpropID = createObjectIDColumn(ColumnMetadata.named("DRPROP_Id").withIndex(24));
    public final ObjectIDColumn drpropDocRefAttrID = createObjectIDColumn(ColumnMetadata.named("DRPROP_DocRefAttrID").withIndex(25));
    public final ObjectIDColumn drpropAttrID = createObjectIDColumn(ColumnMetadata.named("DRPROP_Attr_Id").withIndex(26));
    public final TextColumn drpropAttrValue = createTextColumn(ColumnMetadata.named("DRPROP_Attr_Value").withIndex(27));
    public final BinaryColumn drpropAttrValueXML = createBinaryColumn(ColumnMetadata.named("DRPROP_Attr_Value_XML").withIndex(28));
    public final BooleanColumn drpropUsesXMLValue = createBooleanColumn(ColumnMetadata.named("DRPROP_Uses_XML_Value").withIndex(29));

    /**
     * The variable becomes the alias of this path, so two instances with different variables can
     * join the view to itself.
     */
    public QProjAttrDocRefValuesQView(String variable) {
        super(QProjAttrDocRefValuesQView.class, variable, TABLE_NAME);
    }

    /**
     * No alias is passed here, so the WRelationalPath base decides how this instance is named in
     * SQL; TABLE is created through this constructor.
     */
    public QProjAttrDocRefValuesQView(){
        super(QProjAttrDocRefValuesQView.class, TABLE_NAME);
    }
}
