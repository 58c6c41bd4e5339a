/*
 * Describes the database view named by TABLE_NAME as a typed query path, with one column handle
 * per field for building type-checked queries. Each handle comes from an inherited create*Column
 * factory, given the view's column name and its 1-based position. These field initializers run
 * after the superclass constructor has received the class and view name, so every column is set up
 * on an already-named path. Columns fall into prefixed groups, V_, ATTR_, DATTR_, BATTR_, DOCREF_,
 * ATTRCAT_ and DRPROP_, numbered 1 to 66 without gaps and in the order of the name list in the
 * class.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.BinaryColumn;
import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.DoubleColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

public class QDocAttributeQView extends WRelationalPath<QDocAttributeQView> {

    /**
     * Fixes the serialized form's version for this path, which is serializable through its
     * superclass, so adding or reordering column fields does not by itself change the computed
     * identifier.
     */
    private static final long serialVersionUID = 1L;

    /**
     * A compile-time constant, so it is already set when TABLE below is built during class
     * loading, and both constructors pass it as the view name.
     */
    public static final String TABLE_NAME = "Doc_AttributeQ";

    /**
     * Shared, unaliased instance built once when the class loads through the no-argument
     * constructor. It suits queries that refer to the view once; a query that refers to the view
     * twice needs a second instance from the alias constructor so the two references get distinct
     * names.
     */
    public final static QDocAttributeQView TABLE = new QDocAttributeQView();


    //V_ID, V_DELETED, V_LAST_MODIFIED, V_DOC_ID, V_ENCODED_NAME, V_DOC_DATA_FP_ID, V_COMMENTS, V_CATEGORY_ID,
    //V_AUTHOR_ID, V_CREATED_DATE, V_ROMD, V_ROMD_DATA_FP_ID, V_VERSION_COUNTER, V_DOC_TYPE_ID, V_ORIG_FILE_NAME,
    //V_PDF_PROOFING, V_FILE_SIZE, V_APP_STATUS_ID, V_APP_CYCLE, V_REVISION,
    //ATTR_ID, ATTR_DELETED, ATTR_LAST_MODIFIED, ATTR_ATTRIBUTENAME, ATTR_DESCRIPTION, ATTR_UNIT_TYPE_ID, ATTR_RSET_ID, ATTR_TYPE,
    //ATTR_DEFEXP, ATTR_LANGUAGETAG, ATTR_RIGHTTOLEFT, ATTR_REFCATEGORY_ID, ATTR_DOCREFMODE,
    //DATTR_DOC_ID, DATTR_VERSION_ID,
    //BATTR_ID, BATTR_DELETED, BATTR_LAST_MODIFIED, BATTR_ATTR_ID, BATTR_ATTR_VALUE, BATTR_ATTR_VALUE_XML,
    // BATTR_USES_XML_VALUE,
    //DOCREF_ID, DOCREF_DELETED, DOCREF_LAST_MODIFIED, DOCREF_ORDER, DOCREF_DOCVERSION_ID, DOCREF_DOCATTR_ID, DOCREF_PROJATTR_ID,
    //DOCREF_TASKATTR_ID, DOCREF_SUBVERSIONATTR_ID, DOCREF_DOCNAME, DOCREF_DOCID, DOCREF_APPSTATUS, DOCREF_APPCYCLE,
    //DOCREF_VERSIONCOUNTER,
    //DOCREF_DOCTYPEID,
    //ATTRCAT_ORDER_FIELD, ATTRCAT_REF_PROP_RESTRICTED_ATTR_ID, ATTRCAT_DELETED,
    //DRPROP_ID, DRPROP_DOCREFATTRID, DRPROP_ATTR_ID, DRPROP_ATTR_VALUE, DRPROP_ATTR_VALUE_XML, DRPROP_USES_XML_VALUE

    public final StringColumn vID = createStringColumn(ColumnMetadata.named("V_Id").withIndex(1));

    /**
     * Indexes follow the comment list above without gaps: the V_ group takes positions 1 to 20, so
     * a column added here has to shift every later index to keep the numbering contiguous and in
     * list order.
     */
    public final BooleanColumn vDeleted = createBooleanColumn(ColumnMetadata.named("V_Deleted").withIndex(2));

    public final TimestampColumn vLastModified = createTimestampColumn(ColumnMetadata.named("V_Last_Modified").withIndex(3));

    public final StringColumn vDocID = createStringColumn(ColumnMetadata.named("V_Doc_Id").withIndex(4));

    public final StringColumn vEncodedName = createStringColumn(ColumnMetadata.named("V_Encoded_Name").withIndex(5));

    public final StringColumn vDocDataFPID = createStringColumn(ColumnMetadata.named("V_Doc_Data_FP_ID").withIndex(6));

    public final StringColumn vComments = createStringColumn(ColumnMetadata.named("V_Comments").withIndex(7));

    public final StringColumn vCategoryID = createStringColumn(ColumnMetadata.named("V_Category_Id").withIndex(8));

    public final StringColumn vAuthorID = createStringColumn(ColumnMetadata.named("V_Author_Id").withIndex(9));

    public final TimestampColumn vCreatedDate = createTimestampColumn(ColumnMetadata.named("V_Created_Date").withIndex(10));

    public final StringColumn vRomd = createStringColumn(ColumnMetadata.named("V_Romd").withIndex(11));

    public final StringColumn vRomdDataFPID = createStringColumn(ColumnMetadata.named("V_ROMD_Data_FP_ID").withIndex(12));

    /**
     * SMALLINT columns are created with createSmallIntColumn and typed as ShortColumn, so
     * expressions on them work with short values; the same pairing is used for every ShortColumn
     * in this class.
     */
    public final ShortColumn vVersionCounter = createSmallIntColumn(ColumnMetadata.named("V_Version_counter").withIndex(13));

    public final StringColumn vDocTypeID = createStringColumn(ColumnMetadata.named("V_doc_type_id").withIndex(14));

    public final StringColumn vOrigFileName = createStringColumn(ColumnMetadata.named("V_Orig_file_name").withIndex(15));

    public final ShortColumn vPDFProofing = createSmallIntColumn(ColumnMetadata.named("V_PDF_proofing").withIndex(16));

    /**
     * This is the only DoubleColumn in the view, so size comparisons here are made against a
     * floating-point value rather than an integer.
     */
    public final DoubleColumn vFileSize = createDoubleColumn(ColumnMetadata.named("V_File_Size").withIndex(17));

    public final StringColumn vAppStatusID = createStringColumn(ColumnMetadata.named("V_App_Status_ID").withIndex(18));

    public final ShortColumn vAppCycle = createSmallIntColumn(ColumnMetadata.named("V_App_Cycle").withIndex(19));

    public final ShortColumn vRevision = createSmallIntColumn(ColumnMetadata.named("V_Revision").withIndex(20));

    /**
     * The ATTR_ group begins here and takes positions 21 to 33, directly after the twenty V_
     * columns.
     */
    public final StringColumn attrID = createStringColumn(ColumnMetadata.named("ATTR_Id").withIndex(21));

    public final BooleanColumn attrDeleted = createBooleanColumn(ColumnMetadata.named("ATTR_Deleted").withIndex(22));

    public final TimestampColumn attrLastModified = createTimestampColumn(ColumnMetadata.named("ATTR_Last_Modified").withIndex(23));

    public final StringColumn attrAttributeName = createStringColumn(ColumnMetadata.named("ATTR_AttributeName").withIndex(24));

    public final StringColumn attrDescription = createStringColumn(ColumnMetadata.named("ATTR_Description").withIndex(25));

    public final StringColumn attrUnitTypeID = createStringColumn(ColumnMetadata.named("ATTR_Unit_Type_id").withIndex(26));

    public final StringColumn attrRSetID = createStringColumn(ColumnMetadata.named("ATTR_RSet_Id").withIndex(27));

    public final ShortColumn attrType = createSmallIntColumn(ColumnMetadata.named("ATTR_Type").withIndex(28));

    public final StringColumn attrDefExp = createStringColumn(ColumnMetadata.named("ATTR_defExp").withIndex(29));

    public final StringColumn attrLanguageTag = createStringColumn(ColumnMetadata.named("ATTR_languageTag").withIndex(30));

    public final ShortColumn attrRightToLeft = createSmallIntColumn(ColumnMetadata.named("ATTR_RightToLeft").withIndex(31));

    public final StringColumn attrRefCategoryID = createStringColumn(ColumnMetadata.named("ATTR_RefCategory_Id").withIndex(32));

    public final ShortColumn attrDocRefMode = createSmallIntColumn(ColumnMetadata.named("ATTR_DocRefMode").withIndex(33));

    /**
     * The two DATTR_ columns take positions 34 and 35, between the ATTR_ and BATTR_ groups.
     */
    public final StringColumn dattrDocID = createStringColumn(ColumnMetadata.named("DATTR_Doc_Id").withIndex(34));

    public final StringColumn dattrVersionID = createStringColumn(ColumnMetadata.named("DATTR_Version_Id").withIndex(35));

    /**
     * The BATTR_ group takes positions 36 to 42: seven columns ending with a binary value column
     * and a boolean flag.
     */
    public final StringColumn battrID = createStringColumn(ColumnMetadata.named("BATTR_Id").withIndex(36));

    public final BooleanColumn battrDeleted = createBooleanColumn(ColumnMetadata.named("BATTR_Deleted").withIndex(37));

    public final TimestampColumn battrLastModified = createTimestampColumn(ColumnMetadata.named("BATTR_Last_Modified").withIndex(38));

    public final StringColumn battrAttrID = createStringColumn(ColumnMetadata.named("BATTR_Attr_Id").withIndex(39));

    public final StringColumn battrAttrValue = createStringColumn(ColumnMetadata.named("BATTR_Attr_Value").withIndex(40));

    /**
     * Created as a BinaryColumn rather than a string column, so conditions on it compare byte
     * content; its text counterpart is the column at position 40.
     */
    public final BinaryColumn battrAttrValueXML = createBinaryColumn(ColumnMetadata.named("BATTR_Attr_Value_XML").withIndex(41));

    public final BooleanColumn battrUsesXMLValue = createBooleanColumn(ColumnMetadata.named("BATTR_Uses_XML_Value").withIndex(42));

    /**
     * The DOCREF_ group takes positions 43 to 57, fifteen columns, the largest group after the V_
     * columns.
     */
    public final StringColumn docrefID = createStringColumn(ColumnMetadata.named("DOCREF_Id").withIndex(43));

    public final BooleanColumn docrefDeleted = createBooleanColumn(ColumnMetadata.named("DOCREF_Deleted").withIndex(44));

    public final TimestampColumn docrefLastModified = createTimestampColumn(ColumnMetadata.named("DOCREF_Last_Modified").withIndex(45));

    public final ShortColumn docrefOrder = createSmallIntColumn(ColumnMetadata.named("DOCREF_Order").withIndex(46));

    public final StringColumn docrefDocVersionID = createStringColumn(ColumnMetadata.named("DOCREF_DocVersion_Id").withIndex(47));

    public final StringColumn docrefDocAttrID = createStringColumn(ColumnMetadata.named("DOCREF_DocAttr_Id").withIndex(48));

    public final StringColumn docrefProjAttrID = createStringColumn(ColumnMetadata.named("DOCREF_ProjAttr_Id").withIndex(49));

    public final StringColumn docrefTaskAttrID = createStringColumn(ColumnMetadata.named("DOCREF_TaskAttr_Id").withIndex(50));

    public final StringColumn docrefSubVersionAttrID = createStringColumn(ColumnMetadata.named("DOCREF_SubVersionAttr_Id").withIndex(51));

    public final StringColumn docrefDocName = createStringColumn(ColumnMetadata.named("DOCREF_DocName").withIndex(52));

    public final StringColumn docrefDocID = createStringColumn(ColumnMetadata.named("DOCREF_DocId").withIndex(53));

    public final StringColumn docrefAppStatus = createStringColumn(ColumnMetadata.named("DOCREF_AppStatus").withIndex(54));

    public final ShortColumn docrefAppCycle = createSmallIntColumn(ColumnMetadata.named("DOCREF_AppCycle").withIndex(55));

    public final ShortColumn docrefVersionCounter = createSmallIntColumn(ColumnMetadata.named("DOCREF_VersionCounter").withIndex(56));

    public final StringColumn docrefDocTypeID = createStringColumn(ColumnMetadata.named("DOCREF_DocTypeId").withIndex(57));

    /**
     * The ATTRCAT_ group takes positions 58 to 60, between the DOCREF_ and DRPROP_ groups.
     */
    public final StringColumn attrCatOrderField = createStringColumn(ColumnMetadata.named("ATTRCAT_ORDER_FIELD").withIndex(58));

    public final StringColumn attrCatRefPropRestrictedAttrId = createStringColumn(ColumnMetadata.named("ATTRCAT_Ref_Prop_Restricted_Attr_Id").withIndex(59));

    public final StringColumn attrCatDeleted = createStringColumn(ColumnMetadata.named("ATTRCAT_Deleted").withIndex(60));

    /**
     * The DRPROP_ group closes the view at positions 61 to 66; 20 + 13 + 2 + 7 + 15 + 3 + 6 gives
     * those 66 columns, so a column appended after this group would take index 67.
     */
    public final StringColumn drpropId = createStringColumn(ColumnMetadata.named("DRPROP_Id").withIndex(61));

    public final StringColumn drpropDocRefAttrID = createStringColumn(ColumnMetadata.named("DRPROP_DocRefAttrID").withIndex(62));

    public final StringColumn drpropAttrID = createStringColumn(ColumnMetadata.named("DRPROP_Attr_Id").withIndex(63));

    public final StringColumn drpropAttrValue = createStringColumn(ColumnMetadata.named("DRPROP_Attr_Value").withIndex(64));

    public final BinaryColumn drpropAttrValueXML = createBinaryColumn(ColumnMetadata.named("DRPROP_Attr_Value_XML").withIndex(65));

    public final BooleanColumn drpropUsesXMLValue = createBooleanColumn(ColumnMetadata.named("DRPROP_Uses_XML_Value").withIndex(66));


    /**
     * Builds an aliased path over the same view so that one query can refer to it more than once,
     * for example in a self-join, with each reference qualified by its own alias.
     */
    public QDocAttributeQView(String alias) {
        super(QDocAttributeQView.class, alias, TABLE_NAME);
    }

    /**
     * Builds a path under the default name; TABLE is created through this constructor, and every
     * column field is then initialized on the new instance.
     */
    public QDocAttributeQView() {
        super(QDocAttributeQView.class, TABLE_NAME);
    }

}
