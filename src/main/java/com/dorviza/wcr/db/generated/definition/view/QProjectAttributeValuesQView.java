/*
 * Describes the 23 columns of the relational source named Project_Attribute_ValuesQ as typed
 * column objects for Querydsl-style queries through WRelationalPath. Its columns have the same SQL
 * names as the PATTR_, BATTR_ and DRPROP_ columns of QProjectAttributeQView and as the first nine
 * of its DOCREF_ columns. Here they are renumbered 1 to 23, and none is marked notNull. Callers
 * reach them through the shared TABLE instance or through an aliased instance from the
 * one-argument constructor.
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
 *
 * This is a generated class.
 */
public class QProjectAttributeValuesQView extends WRelationalPath<QProjectAttributeValuesQView> {
	private static final long serialVersionUID = 1L;
	/**
	 * Both constructors pass this name to the superclass, so every instance targets the same
	 * source.
	 */
	public static final String TABLE_NAME = "Project_Attribute_ValuesQ";
	public static final QProjectAttributeValuesQView TABLE = new QProjectAttributeValuesQView();

	/**
	 * No column in this class calls notNull(), so each one may be null under this metadata, unlike
	 * the identically named columns in QProjectAttributeQView. Indices run 1 to 23 without gaps,
	 * in declaration order.
	 */
	public final ObjectIDColumn pattrProjectID = createObjectIDColumn(ColumnMetadata.named("PATTR_Project_Id").withIndex(1));

	public final ObjectIDColumn battrID = createObjectIDColumn(ColumnMetadata.named("BATTR_Id").withIndex(2));

	public final BooleanColumn battrDeleted = createBooleanColumn(ColumnMetadata.named("BATTR_Deleted").withIndex(3));

	public final TimestampColumn battrLastModified = createTimestampColumn(ColumnMetadata.named("BATTR_Last_Modified").withIndex(4));

	public final ObjectIDColumn battrAttrID = createObjectIDColumn(ColumnMetadata.named("BATTR_Attr_Id").withIndex(5));

	public final TextColumn battrAttrValue = createTextColumn(ColumnMetadata.named("BATTR_Attr_Value").withIndex(6));

	public final BinaryColumn battrAttrValueXML = createBinaryColumn(ColumnMetadata.named("BATTR_Attr_Value_XML").withIndex(7));

	public final BooleanColumn battrUsesXMLValue = createBooleanColumn(ColumnMetadata.named("BATTR_Uses_XML_Value").withIndex(8));

	/**
	 * Only the nine DOCREF_ columns from DOCREF_Id to DOCREF_SubVersionAttr_Id are declared here,
	 * at indices 9 to 17.
	 */
	public final ObjectIDColumn docrefID = createObjectIDColumn(ColumnMetadata.named("DOCREF_Id").withIndex(9));

	public final BooleanColumn docrefDeleted = createBooleanColumn(ColumnMetadata.named("DOCREF_Deleted").withIndex(10));

	public final TimestampColumn docrefLastModified = createTimestampColumn(ColumnMetadata.named("DOCREF_Last_Modified").withIndex(11));

	public final ShortColumn docrefOrder = createSmallIntColumn(ColumnMetadata.named("DOCREF_Order").withIndex(12));

	public final ObjectIDColumn docrefDocVersionID = createObjectIDColumn(ColumnMetadata.named("DOCREF_DocVersion_Id").withIndex(13));

	public final ObjectIDColumn docrefDocAttrID = createObjectIDColumn(ColumnMetadata.named("DOCREF_DocAttr_Id").withIndex(14));

	public final ObjectIDColumn docrefProjAttrID = createObjectIDColumn(ColumnMetadata.named("DOCREF_ProjAttr_Id").withIndex(15));

	public final ObjectIDColumn docrefTaskAttrID = createObjectIDColumn(ColumnMetadata.named("DOCREF_TaskAttr_Id").withIndex(16));

	public final ObjectIDColumn docrefSubVersionAttrID = createObjectIDColumn(ColumnMetadata.named("DOCREF_SubVersionAttr_Id").withIndex(17));

	/**
	 * The DRPROP_ group takes indices 18 to 23 and ends the numbering.
	 */
	public final ObjectIDColumn drpropID = createObjectIDColumn(ColumnMetadata.named("DRPROP_Id").withIndex(18));

	public final ObjectIDColumn drpropDocRefAttrID = createObjectIDColumn(ColumnMetadata.named("DRPROP_DocRefAttrID").withIndex(19));

	public final ObjectIDColumn drpropAttrID = createObjectIDColumn(ColumnMetadata.named("DRPROP_Attr_Id").withIndex(20));

	public final TextColumn drpropAttrValue = createTextColumn(ColumnMetadata.named("DRPROP_Attr_Value").withIndex(21));

	public final BinaryColumn drpropAttrValueXML = createBinaryColumn(ColumnMetadata.named("DRPROP_Attr_Value_XML").withIndex(22));

	public final BooleanColumn drpropUsesXMLValue = createBooleanColumn(ColumnMetadata.named("DRPROP_Uses_XML_Value").withIndex(23));

	/**
	 * Builds an aliased instance over the same source name, with its own set of 23 column objects,
	 * so the source can appear under a second name in one query.
	 */
	public QProjectAttributeValuesQView(final String alias) {
		super(QProjectAttributeValuesQView.class, alias, TABLE_NAME);
	}

	/**
	 * Builds an instance without an alias; TABLE is created through this constructor.
	 */
	public QProjectAttributeValuesQView() {
		super(QProjectAttributeValuesQView.class, TABLE_NAME);
	}
}
