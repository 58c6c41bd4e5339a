/*
 * Maps the Doc_SubVersion_AttrValueQ database view onto typed QueryDSL column paths, so queries
 * can select and filter its 44 columns through fields instead of name strings. Each field is built
 * once per instance from a ColumnMetadata that carries the exact column name and its 1-based
 * position. The class defines no query logic of its own. Callers either use the shared TABLE
 * instance or build an aliased instance when the view must appear more than once in a query.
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

public class QDocSubVersionAttrValueQView extends WRelationalPath<QDocSubVersionAttrValueQView> {

	/**
	 * Keep this value at 1L. Changing it makes path objects serialized under the old value
	 * unreadable.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * This is a compile-time constant, so it is already set when TABLE on the next line is built
	 * during class initialization. Both constructors pass it as the database object name.
	 */
	public static final String TABLE_NAME         	= "Doc_SubVersion_AttrValueQ";
	/**
	 * Shared default instance built by the no-alias constructor. Build a separate aliased instance
	 * when the view is referenced twice in one query.
	 */
	public static final QDocSubVersionAttrValueQView TABLE = new QDocSubVersionAttrValueQView();

    /**
     * Field initializers run after the superclass constructor, so each create call works on a path
     * whose class and table name are already set. Indexes run 1 to 44 in declaration order, and
     * each name string must match the view column exactly.
     */
    public final ObjectIDColumn vID = createObjectIDColumn(ColumnMetadata.named("V_ID").withIndex(1));
    public final ObjectIDColumn catID = createObjectIDColumn(ColumnMetadata.named("CAT_ID").withIndex(2));
    /**
     * Columns are grouped by name prefix: V, CAT, ATTRCAT, DSVATTR, BATTR, DOCREF and DRPROP. The
     * Java field lowercases the prefix and drops underscores, so CAT_last_modified becomes
     * catLastModified.
     */
    public final BooleanColumn catDeleted = createBooleanColumn(ColumnMetadata.named("CAT_Deleted").withIndex(3));
    public final TimestampColumn catLastModified = createTimestampColumn(ColumnMetadata.named("CAT_last_modified").withIndex(4));
    public final StringColumn catCategoryName = createStringColumn(ColumnMetadata.named("CAT_CategoryName").withIndex(5));
    public final StringColumn catDescription = createStringColumn(ColumnMetadata.named("CAT_Description").withIndex(6));
    /**
     * The XML column is mapped as a BinaryColumn, not a text column, so values come back as bytes.
     */
    public final BinaryColumn catCategoryXML = createBinaryColumn(ColumnMetadata.named("CAT_CategoryXML").withIndex(7));
    public final ObjectIDColumn attrcatID = createObjectIDColumn(ColumnMetadata.named("ATTRCAT_Id").withIndex(8));
    public final BooleanColumn attrcatDeleted = createBooleanColumn(ColumnMetadata.named("ATTRCAT_Deleted").withIndex(9));
    public final TimestampColumn attrcatLastModified = createTimestampColumn(ColumnMetadata.named("ATTRCAT_Last_Modified").withIndex(10));
    public final ObjectIDColumn attrcatCategoryID = createObjectIDColumn(ColumnMetadata.named("ATTRCAT_Category_Id").withIndex(11));
    public final ObjectIDColumn attrcatAttrID = createObjectIDColumn(ColumnMetadata.named("ATTRCAT_Attr_Id").withIndex(12));
    /**
     * SMALLINT columns are created through createSmallIntColumn but typed as ShortColumn. Their
     * values therefore fit a Java short, from -32768 to 32767.
     */
    public final ShortColumn attrcatOrderField = createSmallIntColumn(ColumnMetadata.named("ATTRCAT_ORDER_FIELD").withIndex(13));
    public final ObjectIDColumn attrcatRefPropRestrictedAttrID = createObjectIDColumn(ColumnMetadata.named("ATTRCAT_Ref_Prop_Restricted_Attr_Id").withIndex(14));
    public final ObjectIDColumn dsvattrVersionID = createObjectIDColumn(ColumnMetadata.named("DSVATTR_Version_Id").withIndex(15));
    public final ObjectIDColumn dsvattrOwnerID = createObjectIDColumn(ColumnMetadata.named("DSVATTR_Owner_Id").withIndex(16));
    public final ObjectIDColumn battrID = createObjectIDColumn(ColumnMetadata.named("BATTR_Id").withIndex(17));
    public final BooleanColumn battrDeleted = createBooleanColumn(ColumnMetadata.named("BATTR_Deleted").withIndex(18));
    public final TimestampColumn battrLastModified = createTimestampColumn(ColumnMetadata.named("BATTR_Last_Modified").withIndex(19));
    public final ObjectIDColumn battrAttrID = createObjectIDColumn(ColumnMetadata.named("BATTR_Attr_Id").withIndex(20));
    /**
     * Long attribute text uses TextColumn, while the shorter name and description columns above
     * use StringColumn.
     */
    public final TextColumn battrAttrValue = createTextColumn(ColumnMetadata.named("BATTR_Attr_Value").withIndex(21));
    public final BinaryColumn battrAttrValueXML = createBinaryColumn(ColumnMetadata.named("BATTR_Attr_Value_XML").withIndex(22));
    public final BooleanColumn battrUsesXMLValue = createBooleanColumn(ColumnMetadata.named("BATTR_Uses_XML_Value").withIndex(23));
    public final ObjectIDColumn docrefID = createObjectIDColumn(ColumnMetadata.named("DOCREF_Id").withIndex(24));
    public final BooleanColumn docrefDeleted = createBooleanColumn(ColumnMetadata.named("DOCREF_Deleted").withIndex(25));
    public final TimestampColumn docrefLastModified = createTimestampColumn(ColumnMetadata.named("DOCREF_Last_Modified").withIndex(26));
    public final ShortColumn docrefOrder = createSmallIntColumn(ColumnMetadata.named("DOCREF_Order").withIndex(27));
    public final ObjectIDColumn docrefDocVersionID = createObjectIDColumn(ColumnMetadata.named("DOCREF_DocVersion_Id").withIndex(28));
    public final ObjectIDColumn docrefDocAttrID = createObjectIDColumn(ColumnMetadata.named("DOCREF_DocAttr_Id").withIndex(29));
    public final ObjectIDColumn docrefProjAttrID = createObjectIDColumn(ColumnMetadata.named("DOCREF_ProjAttr_Id").withIndex(30));
    public final ObjectIDColumn docrefTaskAttrID = createObjectIDColumn(ColumnMetadata.named("DOCREF_TaskAttr_Id").withIndex(31));
    public final ObjectIDColumn docrefSubVersionAttrID = createObjectIDColumn(ColumnMetadata.named("DOCREF_SubVersionAttr_Id").withIndex(32));
    public final StringColumn docrefDocName = createStringColumn(ColumnMetadata.named("DOCREF_DocName").withIndex(33));
    public final ObjectIDColumn docrefDocID = createObjectIDColumn(ColumnMetadata.named("DOCREF_DocId").withIndex(34));
    /**
     * DOCREF_AppStatus is mapped as an ObjectIDColumn, so it is compared against IDs rather than
     * against strings or numbers.
     */
    public final ObjectIDColumn docrefAppStatus = createObjectIDColumn(ColumnMetadata.named("DOCREF_AppStatus").withIndex(35));
    /**
     * Like the order fields, the cycle and version counters use the SMALLINT-to-short mapping.
     */
    public final ShortColumn docrefAppCycle = createSmallIntColumn(ColumnMetadata.named("DOCREF_AppCycle").withIndex(36));
    public final ShortColumn docrefVersionCounter = createSmallIntColumn(ColumnMetadata.named("DOCREF_VersionCounter").withIndex(37));
    public final ObjectIDColumn docrefDocTypeID = createObjectIDColumn(ColumnMetadata.named("DOCREF_DocTypeId").withIndex(38));
    public final ObjectIDColumn drpropID = createObjectIDColumn(ColumnMetadata.named("DRPROP_Id").withIndex(39));
    public final ObjectIDColumn drpropDocRefAttrID = createObjectIDColumn(ColumnMetadata.named("DRPROP_DocRefAttrID").withIndex(40));
    public final ObjectIDColumn drpropAttrID = createObjectIDColumn(ColumnMetadata.named("DRPROP_Attr_Id").withIndex(41));
    /**
     * DRPROP indexes 41 to 44 repeat the BATTR layout of indexes 20 to 23: attribute ID, text
     * value, binary XML value and a Boolean flag.
     */
    public final TextColumn drpropAttrValue = createTextColumn(ColumnMetadata.named("DRPROP_Attr_Value").withIndex(42));
    public final BinaryColumn drpropAttrValueXML = createBinaryColumn(ColumnMetadata.named("DRPROP_Attr_Value_XML").withIndex(43));
    public final BooleanColumn drpropUsesXMLValue = createBooleanColumn(ColumnMetadata.named("DRPROP_Uses_XML_Value").withIndex(44));

    /**
     * Passes the caller's alias to the superclass together with the fixed TABLE_NAME. Give each
     * reference a distinct alias when the view is joined to itself.
     */
    public QDocSubVersionAttrValueQView( String alias ) {
        super( QDocSubVersionAttrValueQView.class, alias, TABLE_NAME );
    }

    /**
     * This is the constructor behind TABLE. It passes no alias, only the class and TABLE_NAME.
     */
    public QDocSubVersionAttrValueQView() {
        super( QDocSubVersionAttrValueQView.class, TABLE_NAME );
    }

}
