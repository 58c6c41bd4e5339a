/*
 * Declares the query path for the view "ProjTask_Spec_DocRef_ValuesQ", whose columns are the
 * project-attribute doc-ref view's set with PWCTATTR_Task_Id placed first. Because of that leading
 * column, every shared column sits one position later. For example, BATTR_Id is at index 3 here
 * against 2 there, and DRPROP_Uses_XML_Value is at index 30 against 29. Instances are created
 * either as the static TABLE or through the alias constructor for self-joins. All query building
 * is inherited from WRelationalPath.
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
 * The field names match the other doc-ref view one for one, so code written against one can switch
 * to this view by changing only its type and its extra task and project columns.
 */
public class QProjTaskSpecDocRefValuesQView extends WRelationalPath<QProjTaskSpecDocRefValuesQView> {

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "ProjTask_Spec_DocRef_ValuesQ";
    /**
     * A single shared instance, created at class load through the no-argument constructor, for
     * queries that use the view only once.
     */
    public static final QProjTaskSpecDocRefValuesQView TABLE = new QProjTaskSpecDocRefValuesQView();

    /**
     * This leading column is the difference from the project-attribute doc-ref view; it moves
     * every later withIndex up by one, so any column added before position 30 needs every index
     * after it renumbered.
     */
    public final ObjectIDColumn pwctattrTaskID = createObjectIDColumn(ColumnMetadata.named("PWCTATTR_Task_Id").withIndex(1));
    /**
     * Named with the PWCTATTR prefix rather than PATTR, so a join between the two doc-ref views
     * must pair this field with pattrProjectID by meaning, not by name.
     */
    public final ObjectIDColumn pwctattrProjectID = createObjectIDColumn(ColumnMetadata.named("PWCTATTR_Project_Id").withIndex(2));
    public final ObjectIDColumn battrID = createObjectIDColumn(ColumnMetadata.named("BATTR_Id").withIndex(3));
    public final BooleanColumn battrDeleted = createBooleanColumn(ColumnMetadata.named("BATTR_Deleted").withIndex(4));
    public final TimestampColumn battrLastModified = createTimestampColumn(ColumnMetadata.named("BATTR_Last_Modified").withIndex(5));
    public final ObjectIDColumn battrAttrID = createObjectIDColumn(ColumnMetadata.named("BATTR_Attr_Id").withIndex(6));
    /**
     * As in the other doc-ref view, the BATTR value appears as a text column, a binary column and
     * a boolean column, and DRPROP repeats the trio at positions 28 to 30.
     */
    public final TextColumn battrAttrValue = createTextColumn(ColumnMetadata.named("BATTR_Attr_Value").withIndex(7));
    public final BinaryColumn battrAttrValueXML = createBinaryColumn(ColumnMetadata.named("BATTR_Attr_Value_XML").withIndex(8));
    public final BooleanColumn battrUsesXMLValue = createBooleanColumn(ColumnMetadata.named("BATTR_Uses_XML_Value").withIndex(9));
    public final ObjectIDColumn docrefID = createObjectIDColumn(ColumnMetadata.named("DOCREF_Id").withIndex(10));
    public final BooleanColumn docrefDeleted = createBooleanColumn(ColumnMetadata.named("DOCREF_Deleted").withIndex(11));
    public final TimestampColumn docrefLastModified = createTimestampColumn(ColumnMetadata.named("DOCREF_Last_Modified").withIndex(12));
    /**
     * Created by the small-int factory and typed as ShortColumn, as are DOCREF_AppCycle and
     * DOCREF_VersionCounter at positions 22 and 23.
     */
    public final ShortColumn docrefOrder = createSmallIntColumn(ColumnMetadata.named("DOCREF_Order").withIndex(13));
    public final ObjectIDColumn docrefDocVersionID = createObjectIDColumn(ColumnMetadata.named("DOCREF_DocVersion_Id").withIndex(14));
    public final ObjectIDColumn docrefDocAttrID = createObjectIDColumn(ColumnMetadata.named("DOCREF_DocAttr_Id").withIndex(15));
    public final ObjectIDColumn docrefProjAttrID = createObjectIDColumn(ColumnMetadata.named("DOCREF_ProjAttr_Id").withIndex(16));
    public final ObjectIDColumn docrefTaskAttrID = createObjectIDColumn(ColumnMetadata.named("DOCREF_TaskAttr_Id").withIndex(17));
    public final ObjectIDColumn docrefSubVersionAttrID = createObjectIDColumn(ColumnMetadata.named("DOCREF_SubVersionAttr_Id").withIndex(18));
    /**
     * The lowercase "docname" in the database name is kept as is, because the string given to
     * named is the column name QueryDSL writes into SQL.
     */
    public final StringColumn docrefDocname = createStringColumn(ColumnMetadata.named("DOCREF_docname").withIndex(19));
    public final ObjectIDColumn docrefDocID = createObjectIDColumn(ColumnMetadata.named("DOCREF_DocId").withIndex(20));
    public final ObjectIDColumn docrefAppStatus = createObjectIDColumn(ColumnMetadata.named("DOCREF_AppStatus").withIndex(21));
    public final ShortColumn docrefAppCycle = createSmallIntColumn(ColumnMetadata.named("DOCREF_AppCycle").withIndex(22));
    public final ShortColumn docrefVersionCounter = createSmallIntColumn(ColumnMetadata.named("DOCREF_VersionCounter").withIndex(23));
    public final ObjectIDColumn docrefDocTypeID = createObjectIDColumn(ColumnMetadata.named("DOCREF_DocTypeId").withIndex(24));
    public final ObjectIDColumn drpropID = createObjectIDColumn(ColumnMetadata.named("DRPROP_Id").withIndex(25));
    public final ObjectIDColumn drpropDocRefAttrID = createObjectIDColumn(ColumnMetadata.named("DRPROP_DocRefAttrID").withIndex(26));
    public final ObjectIDColumn drpropAttrID = createObjectIDColumn(ColumnMetadata.named("DRPROP_Attr_Id").withIndex(27));
    public final TextColumn drpropAttrValue = createTextColumn(ColumnMetadata.named("DRPROP_Attr_Value").withIndex(28));
    public final BinaryColumn drpropAttrValueXML = createBinaryColumn(ColumnMetadata.named("DRPROP_Attr_Value_XML").withIndex(29));
    public final BooleanColumn drpropUsesXMLValue = createBooleanColumn(ColumnMetadata.named("DRPROP_Uses_XML_Value").withIndex(30));

    /**
     * Gives this path a variable name so the view can appear more than once in one query under
     * different aliases.
     */
    public QProjTaskSpecDocRefValuesQView(String variable) {
        super(QProjTaskSpecDocRefValuesQView.class, variable, TABLE_NAME);
    }

    public QProjTaskSpecDocRefValuesQView(){
        super(QProjTaskSpecDocRefValuesQView.class, TABLE_NAME);
    }
}
