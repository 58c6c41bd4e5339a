/*
 * Describes the database view Project_WCtask_SpecificationQ as a typed query path, so queries can
 * select and filter on its fifty columns through Java fields instead of strings. Each column
 * object is built from a ColumnMetadata that carries the view's exact SQL column name and a
 * position index, and the chosen create method fixes the Java column type. The shared TABLE
 * instance covers queries that use the view once, and the alias constructor gives a separately
 * named instance when the view has to appear more than once. Columns are instance fields, so Java
 * builds a fresh set for every instance, and only after the WRelationalPath constructor has
 * received the class, alias and view name.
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
 * The database view Project_WCtask_SpecificationQ
 * 
 */
public class QProjectWCtaskSpecificationQView extends WRelationalPath<QProjectWCtaskSpecificationQView> {

	/**
	 * Java serialization uses this identifier to check that a stored instance matches the loaded
	 * class, and a fixed value keeps that check from changing on recompilation.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Both constructors pass this name to WRelationalPath, and because it is a compile-time
	 * constant its value is already in place when TABLE on the next line is constructed.
	 */
	public static final String TABLE_NAME = "Project_WCtask_SpecificationQ";
	/**
	 * Shared instance built with the no-argument constructor, so it is created without an alias;
	 * code that needs the view twice in one query must create an aliased instance instead of
	 * reusing this one.
	 */
	public static final QProjectWCtaskSpecificationQView TABLE = new QProjectWCtaskSpecificationQView();
	
	/**
	 * The string passed to named must match the view's column spelling exactly, and withIndex
	 * records its position: indices here run from 1 to 50 in declaration order with no gaps, so a
	 * new column follows the same pattern.
	 */
	public final ObjectIDColumn wcttaID = createObjectIDColumn(ColumnMetadata.named("WCTTA_Id").withIndex(1));
	/**
	 * Deleted flags are read as BooleanColumn, while other flag-like columns in this view use
	 * ShortColumn, so comparisons must use the type each field declares.
	 */
	public final BooleanColumn wcttaDeleted = createBooleanColumn(ColumnMetadata.named("WCTTA_Deleted").withIndex(2));
	public final TimestampColumn wcttaLastModified = createTimestampColumn(ColumnMetadata.named("WCTTA_Last_Modified").withIndex(3));
	/**
	 * Indices 1 to 7 all carry the WCTTA_ prefix.
	 */
	public final ObjectIDColumn wcttaTaskTypeID = createObjectIDColumn(ColumnMetadata.named("WCTTA_Task_Type_ID").withIndex(4));
	public final ObjectIDColumn wcttaAttrID = createObjectIDColumn(ColumnMetadata.named("WCTTA_Attr_ID").withIndex(5));
	/**
	 * createSmallIntColumn yields a ShortColumn, so WCTTA_Is_Required is compared against short
	 * values such as 0 or 1, not true or false.
	 */
	public final ShortColumn wcttaIsRequired = createSmallIntColumn(ColumnMetadata.named("WCTTA_Is_Required").withIndex(6));
	public final IntColumn wcttaDisplayOrder = createIntColumn(ColumnMetadata.named("WCTTA_Display_Order").withIndex(7));
	/**
	 * ATTR_ columns occupy indices 8 to 20; ATTR_Id is a separate column from WCTTA_Attr_ID at
	 * index 5, and both are exposed.
	 */
	public final ObjectIDColumn attrID = createObjectIDColumn(ColumnMetadata.named("ATTR_Id").withIndex(8));
	public final BooleanColumn attrDeleted = createBooleanColumn(ColumnMetadata.named("ATTR_Deleted").withIndex(9));
	public final TimestampColumn attrLastModified = createTimestampColumn(ColumnMetadata.named("ATTR_Last_Modified").withIndex(10));
	public final StringColumn attrAttributeName = createStringColumn(ColumnMetadata.named("ATTR_AttributeName").withIndex(11));
	public final StringColumn attrDescription = createStringColumn(ColumnMetadata.named("ATTR_Description").withIndex(12));
	/**
	 * The SQL name keeps its lower-case "id" ending exactly as the view spells it, while the Java
	 * field name uses ID like its neighbours.
	 */
	public final ObjectIDColumn attrUnitTypeID = createObjectIDColumn(ColumnMetadata.named("ATTR_Unit_Type_id").withIndex(13));
	public final ObjectIDColumn attrRSetID = createObjectIDColumn(ColumnMetadata.named("ATTR_RSet_Id").withIndex(14));
	public final ShortColumn attrType = createSmallIntColumn(ColumnMetadata.named("ATTR_Type").withIndex(15));
	public final StringColumn attrDefExp = createStringColumn(ColumnMetadata.named("ATTR_DefExp").withIndex(16));
	public final StringColumn attrLanguageTag = createStringColumn(ColumnMetadata.named("ATTR_languageTag").withIndex(17));
	public final ShortColumn attrRightToLeft = createSmallIntColumn(ColumnMetadata.named("ATTR_RightToLeft").withIndex(18));
	public final ObjectIDColumn attrRefCategoryID = createObjectIDColumn(ColumnMetadata.named("ATTR_RefCategory_Id").withIndex(19));
	public final ShortColumn attrDocRefMode = createSmallIntColumn(ColumnMetadata.named("ATTR_DocRefMode").withIndex(20));
	/**
	 * The PWCTATTR_ prefix covers only indices 21 and 22.
	 */
	public final ObjectIDColumn pwctattrTaskID = createObjectIDColumn(ColumnMetadata.named("PWCTATTR_Task_Id").withIndex(21));
	public final ObjectIDColumn pwctattrProjectID = createObjectIDColumn(ColumnMetadata.named("PWCTATTR_Project_Id").withIndex(22));
	/**
	 * BATTR_ columns take indices 23 to 29.
	 */
	public final ObjectIDColumn battrID = createObjectIDColumn(ColumnMetadata.named("BATTR_Id").withIndex(23));
	public final BooleanColumn battrDeleted = createBooleanColumn(ColumnMetadata.named("BATTR_Deleted").withIndex(24));
	public final TimestampColumn battrLastModified = createTimestampColumn(ColumnMetadata.named("BATTR_Last_Modified").withIndex(25));
	public final ObjectIDColumn battrAttrID = createObjectIDColumn(ColumnMetadata.named("BATTR_Attr_Id").withIndex(26));
	/**
	 * A value is exposed in two forms, as text through TextColumn here and as binary XML through
	 * BinaryColumn next, with the BATTR_Uses_XML_Value boolean at index 29 beside them.
	 */
	public final TextColumn battrAttrValue = createTextColumn(ColumnMetadata.named("BATTR_Attr_Value").withIndex(27));
	public final BinaryColumn battrAttrValueXML = createBinaryColumn(ColumnMetadata.named("BATTR_Attr_Value_XML").withIndex(28));
	public final BooleanColumn battrUsesXMLValue = createBooleanColumn(ColumnMetadata.named("BATTR_Uses_XML_Value").withIndex(29));
	/**
	 * DOCREF_ columns take indices 30 to 44, the longest run in this view.
	 */
	public final ObjectIDColumn docrefID = createObjectIDColumn(ColumnMetadata.named("DOCREF_Id").withIndex(30));
	public final BooleanColumn docrefDeleted = createBooleanColumn(ColumnMetadata.named("DOCREF_Deleted").withIndex(31));
	public final TimestampColumn docrefLastModified = createTimestampColumn(ColumnMetadata.named("DOCREF_Last_Modified").withIndex(32));
	public final ShortColumn docrefOrder = createSmallIntColumn(ColumnMetadata.named("DOCREF_Order").withIndex(33));
	public final ObjectIDColumn docrefDocVersionID = createObjectIDColumn(ColumnMetadata.named("DOCREF_DocVersion_Id").withIndex(34));
	public final ObjectIDColumn docrefDocAttrID = createObjectIDColumn(ColumnMetadata.named("DOCREF_DocAttr_Id").withIndex(35));
	public final ObjectIDColumn docrefProjAttrID = createObjectIDColumn(ColumnMetadata.named("DOCREF_ProjAttr_Id").withIndex(36));
	public final ObjectIDColumn docrefTaskAttrID = createObjectIDColumn(ColumnMetadata.named("DOCREF_TaskAttr_Id").withIndex(37));
	public final ObjectIDColumn docrefSubVersionAttrID = createObjectIDColumn(ColumnMetadata.named("DOCREF_SubVersionAttr_Id").withIndex(38));
	public final StringColumn docrefDocName = createStringColumn(ColumnMetadata.named("DOCREF_DocName").withIndex(39));
	public final ObjectIDColumn docrefDocID = createObjectIDColumn(ColumnMetadata.named("DOCREF_DocId").withIndex(40));
	/**
	 * DOCREF_AppStatus is typed as an ObjectIDColumn, so it is compared as an identifier and not
	 * as a number or a string.
	 */
	public final ObjectIDColumn docrefAppStatus = createObjectIDColumn(ColumnMetadata.named("DOCREF_AppStatus").withIndex(41));
	public final ShortColumn docrefAppCycle = createSmallIntColumn(ColumnMetadata.named("DOCREF_AppCycle").withIndex(42));
	public final ShortColumn docrefVersionCounter = createSmallIntColumn(ColumnMetadata.named("DOCREF_VersionCounter").withIndex(43));
	public final ObjectIDColumn docrefDocTypeID = createObjectIDColumn(ColumnMetadata.named("DOCREF_DocTypeId").withIndex(44));
	/**
	 * DRPROP_ columns close the view at indices 45 to 50 and repeat the BATTR_ layout of a text
	 * value, a binary XML value and a boolean.
	 */
	public final ObjectIDColumn drpropID = createObjectIDColumn(ColumnMetadata.named("DRPROP_Id").withIndex(45));
	public final ObjectIDColumn drpropDocRefAttrID = createObjectIDColumn(ColumnMetadata.named("DRPROP_DocRefAttrID").withIndex(46));
	public final ObjectIDColumn drpropAttrID = createObjectIDColumn(ColumnMetadata.named("DRPROP_Attr_Id").withIndex(47));
	public final TextColumn drpropAttrValue = createTextColumn(ColumnMetadata.named("DRPROP_Attr_Value").withIndex(48));
	public final BinaryColumn drpropAttrValueXML = createBinaryColumn(ColumnMetadata.named("DRPROP_Attr_Value_XML").withIndex(49));
	public final BooleanColumn drpropUsesXMLValue = createBooleanColumn(ColumnMetadata.named("DRPROP_Uses_XML_Value").withIndex(50));

	/**
	 * The alias goes to WRelationalPath together with the class and view name, so for example new
	 * QProjectWCtaskSpecificationQView("spec2") can stand beside TABLE in one query.
	 */
	public QProjectWCtaskSpecificationQView(String alias) {
		super(QProjectWCtaskSpecificationQView.class, alias, TABLE_NAME);
	}
	
	/**
	 * Builds an instance with no alias; TABLE is created through this constructor.
	 */
	public QProjectWCtaskSpecificationQView() {
		super(QProjectWCtaskSpecificationQView.class, TABLE_NAME);
	}
}
