/*
 * Describes the columns of the relational source named Project_AttributeQ as typed column objects,
 * so that Querydsl-style SQL queries can be built through WRelationalPath. Each public final field
 * is built once per instance by a create*Column factory from the superclass. Querydsl
 * ColumnMetadata gives each column its SQL name and its position, and marks it not-null unless it
 * is boolean. The 68 columns fall into groups by name prefix (P_, ATTR_, PATTR_, BATTR_, DOCREF_,
 * ATTRCAT_, DRPROP_), numbered 1 to 68 in declaration order. Callers use either the shared TABLE
 * instance or a separately aliased instance, for example to join the source to itself.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.BinaryColumn;
import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TextColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

/**
 *
 * This is a generated class.
 */
public class QProjectAttributeQView extends WRelationalPath<QProjectAttributeQView> {
	/**
	 * Fixed version number for Java serialization of instances; leave it unchanged unless
	 * compatibility with earlier serialized forms is meant to break.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Both constructors pass this name on, so aliased and unaliased instances all refer to the
	 * same source, and changing it here retargets every query built from this class.
	 */
	public static final String TABLE_NAME = "Project_AttributeQ";
	/**
	 * Shared unaliased instance, created through the no-argument constructor when the class is
	 * initialized. Because it is static final, callers can reuse one set of column objects instead
	 * of building 68 new ones per query.
	 */
	public static final QProjectAttributeQView TABLE = new QProjectAttributeQView();

	/**
	 * Columns 1 to 23 carry the P_ prefix. The withIndex values run without gaps and follow
	 * declaration order, so a column added in the middle requires renumbering every column after
	 * it to keep that rule.
	 */
	public final ObjectIDColumn pID = createObjectIDColumn(ColumnMetadata.named("P_Id").notNull().withIndex(1));

	/**
	 * Every BooleanColumn in this class is declared without notNull(), while every other column
	 * has it, so boolean flags are the only columns this metadata lets be null.
	 */
	public final BooleanColumn pDeleted = createBooleanColumn(ColumnMetadata.named("P_Deleted").withIndex(2));

	public final TimestampColumn pLastModified = createTimestampColumn(ColumnMetadata.named("P_Last_Modified").notNull().withIndex(3));

	public final StringColumn pProjectName = createStringColumn(ColumnMetadata.named("P_ProjectName").notNull().withIndex(4));

	public final ObjectIDColumn pManagerID = createObjectIDColumn(ColumnMetadata.named("P_Manager_Id").notNull().withIndex(5));

	public final StringColumn pDescription = createStringColumn(ColumnMetadata.named("P_Description").notNull().withIndex(6));

	public final StringColumn pThumbnailUrl = createStringColumn(ColumnMetadata.named("P_Thumbnail_Url").notNull().withIndex(7));

	public final ObjectIDColumn pThumbnailFPID = createObjectIDColumn(ColumnMetadata.named("P_Thumbnail_FP_ID").notNull().withIndex(8));

	public final BooleanColumn pIsTemplate = createBooleanColumn(ColumnMetadata.named("P_IsTemplate").withIndex(9));

	public final ObjectIDColumn pCustomerID = createObjectIDColumn(ColumnMetadata.named("P_Customer_Id").notNull().withIndex(10));

	public final ObjectIDColumn pLocationID = createObjectIDColumn(ColumnMetadata.named("P_Location_Id").notNull().withIndex(11));

	public final ObjectIDColumn pSalespersonID = createObjectIDColumn(ColumnMetadata.named("P_Salesperson_Id").notNull().withIndex(12));

	public final TimestampColumn pModifiedDate = createTimestampColumn(ColumnMetadata.named("P_Modified_date").notNull().withIndex(13));

	public final ObjectIDColumn pCategoryID = createObjectIDColumn(ColumnMetadata.named("P_Category_Id").notNull().withIndex(14));

	public final TimestampColumn pCreatedDate = createTimestampColumn(ColumnMetadata.named("P_Created_Date").notNull().withIndex(15));

	public final ObjectIDColumn pCreatorID = createObjectIDColumn(ColumnMetadata.named("P_Creator_Id").notNull().withIndex(16));

	public final ObjectIDColumn pCreatorDelegateID = createObjectIDColumn(ColumnMetadata.named("P_Creator_Delegate_Id").notNull().withIndex(17));

	public final ObjectIDColumn pStatusID = createObjectIDColumn(ColumnMetadata.named("P_Status_id").notNull().withIndex(18));

	public final TimestampColumn pDueDate = createTimestampColumn(ColumnMetadata.named("P_Due_date").notNull().withIndex(19));

	public final ObjectIDColumn pDueDateAttributeID = createObjectIDColumn(ColumnMetadata.named("P_DueDate_Attribute_ID").notNull().withIndex(20));

	/**
	 * The only IntColumn in the class; all other numeric columns are ShortColumn.
	 */
	public final IntColumn pDueDateOffset = createIntColumn(ColumnMetadata.named("P_DueDate_Offset").notNull().withIndex(21));

	public final BooleanColumn pGroupPM = createBooleanColumn(ColumnMetadata.named("P_Group_PM").withIndex(22));

	/**
	 * ShortColumn fields are built with createSmallIntColumn, so the field type and the factory
	 * name differ. The same pairing is used for every short-valued column below.
	 */
	public final ShortColumn pProjectPriority = createSmallIntColumn(ColumnMetadata.named("P_Project_Priority").notNull().withIndex(23));

	/**
	 * Columns 24 to 36 carry the ATTR_ prefix.
	 */
	public final ObjectIDColumn attrID = createObjectIDColumn(ColumnMetadata.named("ATTR_Id").notNull().withIndex(24));

	public final BooleanColumn attrDeleted = createBooleanColumn(ColumnMetadata.named("ATTR_Deleted").withIndex(25));

	public final TimestampColumn attrLastModified = createTimestampColumn(ColumnMetadata.named("ATTR_Last_Modified").notNull().withIndex(26));

	public final StringColumn attrAttributeName = createStringColumn(ColumnMetadata.named("ATTR_AttributeName").notNull().withIndex(27));

	public final StringColumn attrDescription = createStringColumn(ColumnMetadata.named("ATTR_Description").notNull().withIndex(28));

	public final ObjectIDColumn attrUnitTypeID = createObjectIDColumn(ColumnMetadata.named("ATTR_Unit_Type_id").notNull().withIndex(29));

	public final ObjectIDColumn attrRSetID = createObjectIDColumn(ColumnMetadata.named("ATTR_RSet_Id").notNull().withIndex(30));

	public final ShortColumn attrType = createSmallIntColumn(ColumnMetadata.named("ATTR_Type").notNull().withIndex(31));

	public final StringColumn attrDefExp = createStringColumn(ColumnMetadata.named("ATTR_defExp").notNull().withIndex(32));

	public final StringColumn attrLanguageTag = createStringColumn(ColumnMetadata.named("ATTR_languageTag").notNull().withIndex(33));

	public final ShortColumn attrRightToLeft = createSmallIntColumn(ColumnMetadata.named("ATTR_RightToLeft").notNull().withIndex(34));

	public final ObjectIDColumn attrRefCategoryID = createObjectIDColumn(ColumnMetadata.named("ATTR_RefCategory_Id").notNull().withIndex(35));

	public final ShortColumn attrDocRefMode = createSmallIntColumn(ColumnMetadata.named("ATTR_DocRefMode").notNull().withIndex(36));

	/**
	 * PATTR_Project_Id is the only PATTR_ column, at index 37. QProjectAttributeValuesQView
	 * declares a column of the same name at index 1.
	 */
	public final ObjectIDColumn pattrProjectID = createObjectIDColumn(ColumnMetadata.named("PATTR_Project_Id").notNull().withIndex(37));

	/**
	 * Columns 38 to 44 carry the BATTR_ prefix. QProjectAttributeValuesQView declares the same
	 * names at indices 2 to 8, so an index cannot be copied between the two classes.
	 */
	public final ObjectIDColumn battrID = createObjectIDColumn(ColumnMetadata.named("BATTR_Id").notNull().withIndex(38));

	public final BooleanColumn battrDeleted = createBooleanColumn(ColumnMetadata.named("BATTR_Deleted").withIndex(39));

	public final TimestampColumn battrLastModified = createTimestampColumn(ColumnMetadata.named("BATTR_Last_Modified").notNull().withIndex(40));

	public final ObjectIDColumn battrAttrID = createObjectIDColumn(ColumnMetadata.named("BATTR_Attr_Id").notNull().withIndex(41));

	/**
	 * This value column is a TextColumn rather than a StringColumn and sits next to a BinaryColumn
	 * and a boolean flag. The DRPROP_ group repeats the same three column types at indices 66 to
	 * 68.
	 */
	public final TextColumn battrAttrValue = createTextColumn(ColumnMetadata.named("BATTR_Attr_Value").notNull().withIndex(42));

	public final BinaryColumn battrAttrValueXML = createBinaryColumn(ColumnMetadata.named("BATTR_Attr_Value_XML").notNull().withIndex(43));

	public final BooleanColumn battrUsesXMLValue = createBooleanColumn(ColumnMetadata.named("BATTR_Uses_XML_Value").withIndex(44));

	/**
	 * Columns 45 to 59 carry the DOCREF_ prefix; only the first nine of them, up to
	 * DOCREF_SubVersionAttr_Id, also appear in QProjectAttributeValuesQView.
	 */
	public final ObjectIDColumn docrefID = createObjectIDColumn(ColumnMetadata.named("DOCREF_Id").notNull().withIndex(45));

	public final BooleanColumn docrefDeleted = createBooleanColumn(ColumnMetadata.named("DOCREF_Deleted").withIndex(46));

	public final TimestampColumn docrefLastModified = createTimestampColumn(ColumnMetadata.named("DOCREF_Last_Modified").notNull().withIndex(47));

	public final ShortColumn docrefOrder = createSmallIntColumn(ColumnMetadata.named("DOCREF_Order").notNull().withIndex(48));

	public final ObjectIDColumn docrefDocVersionID = createObjectIDColumn(ColumnMetadata.named("DOCREF_DocVersion_Id").notNull().withIndex(49));

	public final ObjectIDColumn docrefDocAttrID = createObjectIDColumn(ColumnMetadata.named("DOCREF_DocAttr_Id").notNull().withIndex(50));

	public final ObjectIDColumn docrefProjAttrID = createObjectIDColumn(ColumnMetadata.named("DOCREF_ProjAttr_Id").notNull().withIndex(51));

	public final ObjectIDColumn docrefTaskAttrID = createObjectIDColumn(ColumnMetadata.named("DOCREF_TaskAttr_Id").notNull().withIndex(52));

	public final ObjectIDColumn docrefSubVersionAttrID = createObjectIDColumn(ColumnMetadata.named("DOCREF_SubVersionAttr_Id").notNull().withIndex(53));

	public final StringColumn docrefDocName = createStringColumn(ColumnMetadata.named("DOCREF_DocName").notNull().withIndex(54));

	public final ObjectIDColumn docrefDocID = createObjectIDColumn(ColumnMetadata.named("DOCREF_DocId").notNull().withIndex(55));

	public final ObjectIDColumn docrefAppStatus = createObjectIDColumn(ColumnMetadata.named("DOCREF_AppStatus").notNull().withIndex(56));

	public final ShortColumn docrefAppCycle = createSmallIntColumn(ColumnMetadata.named("DOCREF_AppCycle").notNull().withIndex(57));

	public final ShortColumn docrefVersionCounter = createSmallIntColumn(ColumnMetadata.named("DOCREF_VersionCounter").notNull().withIndex(58));

	public final ObjectIDColumn docrefDocTypeID = createObjectIDColumn(ColumnMetadata.named("DOCREF_DocTypeId").notNull().withIndex(59));

	/**
	 * Columns 60 to 62 carry the ATTRCAT_ prefix.
	 */
	public final ShortColumn attrcatOrderField = createSmallIntColumn(ColumnMetadata.named("ATTRCAT_ORDER_FIELD").notNull().withIndex(60));

	public final ObjectIDColumn attrcatRefPropRestrictedAttrID = createObjectIDColumn(ColumnMetadata.named("ATTRCAT_Ref_Prop_Restricted_Attr_Id").notNull().withIndex(61));

	public final BooleanColumn attrcatDeleted = createBooleanColumn(ColumnMetadata.named("ATTRCAT_Deleted").withIndex(62));

	/**
	 * Columns 63 to 68 carry the DRPROP_ prefix and close the numbering at 68.
	 */
	public final ObjectIDColumn drpropID = createObjectIDColumn(ColumnMetadata.named("DRPROP_Id").notNull().withIndex(63));

	public final ObjectIDColumn drpropDocRefAttrID = createObjectIDColumn(ColumnMetadata.named("DRPROP_DocRefAttrID").notNull().withIndex(64));

	public final ObjectIDColumn drpropAttrID = createObjectIDColumn(ColumnMetadata.named("DRPROP_Attr_Id").notNull().withIndex(65));

	public final TextColumn drpropAttrValue = createTextColumn(ColumnMetadata.named("DRPROP_Attr_Value").notNull().withIndex(66));

	public final BinaryColumn drpropAttrValueXML = createBinaryColumn(ColumnMetadata.named("DRPROP_Attr_Value_XML").notNull().withIndex(67));

	public final BooleanColumn drpropUsesXMLValue = createBooleanColumn(ColumnMetadata.named("DRPROP_Uses_XML_Value").withIndex(68));

	/**
	 * Builds an instance under the given alias with the same source name, so the columns can be
	 * referenced through a second name in one query. Each call creates a fresh set of all 68
	 * column objects.
	 */
	public QProjectAttributeQView(final String alias) {
		super(QProjectAttributeQView.class, alias, TABLE_NAME);
	}

	/**
	 * Builds an instance without an alias; TABLE is created through this constructor.
	 */
	public QProjectAttributeQView() {
		super(QProjectAttributeQView.class, TABLE_NAME);
	}
}
