/*
 * Defines a database view that pairs each document version with its attribute values, the
 * attribute definitions, any referenced document version and document, and per-category display
 * settings. getQuery builds an inner select that maps source columns onto the generated view's
 * columns and wraps it in a common table expression named x. An outer select then reads every
 * column of x back through the WithX path and keeps only rows with a non-null category order.
 * getTable names the generated target type, and the three dependency methods list the tables and
 * the view that the query reads.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QDocAttributeQView;
import com.dorviza.wcr.db.generated.definition.view.QDocAttributeValuesQView;
import com.dorviza.wcr.db.schemas.definition.table.QAttributeCategoryMapTable;
import com.dorviza.wcr.db.schemas.definition.table.QAttributesTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocVersionTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocumentsTable;
import com.dorviza.wcr.qdsl.core.columns.BinaryColumn;
import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.DoubleColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.core.types.QList;
import com.querydsl.sql.ColumnMetadata;

import java.util.Collections;
import java.util.List;

/**
 * View definition whose shape comes from the generated QDocAttributeQView type and whose rows come
 * from the query built in getQuery.
 */
public class DocAttributeQView extends QView {

    /**
     * Returns the shared generated instance, so getQuery's target columns and any caller's view
     * columns refer to the same object.
     */
    @Override
    public QDocAttributeQView getTable() {
        return QDocAttributeQView.TABLE;
    }

    /**
     * Builds the inner select, attaches it as common table expression x, and returns an outer
     * select of all of x's columns. Rows are filtered on the category order.
     */
    @Override
    protected WCRQuery<?> getQuery() {
        // The target side of every pair added below comes from this generated view, so each source
        // value is emitted under the view's own column name.
        QDocAttributeQView q = this.getTable();
        // Created before the inner query is built so the outer select can list all of its columns
        // and filter on one of them. It is built without an alias, so it is referred to by its
        // table name x.
        final WithX withX = new WithX();
        // The document version table appears twice in this query, so each instance gets its own
        // alias. Without separate aliases the two joins would render the same table name, and
        // column references would be ambiguous.
        QDocVersionTable docVersionTable = new QDocVersionTable("Doc_VersionTable");
        QAttributesTable attributes = new QAttributesTable();
        QDocAttributeValuesQView vDocAttributeValuesQ = new QDocAttributeValuesQView();
        QDocumentsTable documents = new QDocumentsTable();
        // Second alias of the version table, used only for the version a document reference points
        // to. It is left-joined, so all of its columns are null when a value has no referenced
        // version.
        QDocVersionTable docRefVersionTable = new QDocVersionTable("DocRef_VersionTable");
        // One aliased instance serves all three correlated subqueries below. Each subquery has its
        // own FROM scope, so the shared alias does not clash between them.
        QAttributeCategoryMapTable acatmap = new QAttributeCategoryMapTable("acatmap");
        // Each add pairs a source expression with the view column it fills, as source first and
        // target second. The groups come from the current version, the attribute definition, the
        // attribute values view, the referenced document and its version, three category-map
        // lookups, and the values view's DRPROP columns. Changing a target here changes the column
        // name that the outer select expects to find in x.
        QList selection = list()
                .add(docVersionTable.id, q.vID)
                .add(docVersionTable.deleted, q.vDeleted)
                .add(docVersionTable.lastModified, q.vLastModified)
                .add(docVersionTable.docId, q.vDocID)
                .add(docVersionTable.encodedName, q.vEncodedName)
                .add(docVersionTable.docDataFPID, q.vDocDataFPID)
                .add(docVersionTable.comments, q.vComments)
                .add(docVersionTable.categoryId, q.vCategoryID)
                .add(docVersionTable.authorId, q.vAuthorID)
                .add(docVersionTable.createdDate, q.vCreatedDate)
                .add(docVersionTable.romd, q.vRomd)
                .add(docVersionTable.rOMDDataFPID, q.vRomdDataFPID)
                .add(docVersionTable.versionCounter, q.vVersionCounter)
                .add(docVersionTable.uploadDocTypeId, q.vDocTypeID)
                .add(docVersionTable.origFileName, q.vOrigFileName)
                .add(docVersionTable.pDFProofing, q.vPDFProofing)
                .add(docVersionTable.fileSize, q.vFileSize)
                .add(docVersionTable.appStatusID, q.vAppStatusID)
                .add(docVersionTable.appCycle, q.vAppCycle)
                .add(docVersionTable.revision, q.vRevision)
                .add(attributes.id, q.attrID)
                .add(attributes.deleted, q.attrDeleted)
                .add(attributes.lastModified, q.attrLastModified)
                .add(attributes.attributeName, q.attrAttributeName)
                .add(attributes.description, q.attrDescription)
                .add(attributes.unitTypeId, q.attrUnitTypeID)
                .add(attributes.rSetId, q.attrRSetID)
                .add(attributes.attrType, q.attrType)
                .add(attributes.defExp, q.attrDefExp)
                .add(attributes.languageTag, q.attrLanguageTag)
                .add(attributes.rightToLeft, q.attrRightToLeft)
                .add(attributes.referenceCategoryId, q.attrRefCategoryID)
                .add(attributes.docReferenceMode, q.attrDocRefMode)
                .add(vDocAttributeValuesQ.dattrDocID, q.dattrDocID)
                .add(vDocAttributeValuesQ.dattrVersionID, q.dattrVersionID)
                .add(vDocAttributeValuesQ.battrID, q.battrID)
                .add(vDocAttributeValuesQ.battrDeleted, q.battrDeleted)
                .add(vDocAttributeValuesQ.battrLastModified, q.battrLastModified)
                .add(vDocAttributeValuesQ.battrAttrId, q.battrAttrID)
                .add(vDocAttributeValuesQ.battrAttrValue, q.battrAttrValue)
                .add(vDocAttributeValuesQ.battrAttrValueXML, q.battrAttrValueXML)
                .add(vDocAttributeValuesQ.battrUsesXMLValue, q.battrUsesXMLValue)
                .add(vDocAttributeValuesQ.docrefID, q.docrefID)
                .add(vDocAttributeValuesQ.docrefDeleted, q.docrefDeleted)
                .add(vDocAttributeValuesQ.docrefLastModified, q.docrefLastModified)
                .add(vDocAttributeValuesQ.docrefOrder, q.docrefOrder)
                .add(vDocAttributeValuesQ.docrefDocVersionID, q.docrefDocVersionID)
                .add(vDocAttributeValuesQ.docrefDocAttrID, q.docrefDocAttrID)
                .add(vDocAttributeValuesQ.docrefProjAttrID, q.docrefProjAttrID)
                .add(vDocAttributeValuesQ.docrefTaskAttrID, q.docrefTaskAttrID)
                .add(vDocAttributeValuesQ.docrefSubVersionAttrID, q.docrefSubVersionAttrID)
                .add(documents.docName, q.docrefDocName)
                .add(documents.id, q.docrefDocID)
                .add(docRefVersionTable.appStatusID, q.docrefAppStatus)
                .add(docRefVersionTable.appCycle, q.docrefAppCycle)
                .add(docRefVersionTable.versionCounter, q.docrefVersionCounter)
                .add(docRefVersionTable.uploadDocTypeId, q.docrefDocTypeID)
                .add(query()
                        .select(list()
                                .add(acatmap.displayOrder, "display_order")
                                .build())
                        .from(acatmap)
                        .where(
                                acatmap.categoryId.eq(docVersionTable.categoryId)
                                .and(acatmap.attrId.eq(vDocAttributeValuesQ.battrAttrId))),
                        q.attrCatOrderField)
                .add(query()
                        .select(list()
                                .add(acatmap.refPropRestrictedAttrId, "Ref_Prop_Restricted_Attr_Id")
                                .build())
                        .from(acatmap)
                        .where(acatmap.categoryId.eq(docVersionTable.categoryId)
                                .and(acatmap.attrId.eq(vDocAttributeValuesQ.battrAttrId))),
                        q.attrCatRefPropRestrictedAttrId)
                .add(query()
                        .select(list()
                                .add(acatmap.deleted, "deleted")
                                .build())
                        .from(acatmap)
                        .where(acatmap.categoryId.eq(docVersionTable.categoryId)
                                .and(acatmap.attrId.eq(vDocAttributeValuesQ.battrAttrId))),
                        q.attrCatDeleted)
                .add(vDocAttributeValuesQ.drpropID, q.drpropId)
                .add(vDocAttributeValuesQ.drpropDocRefAttrID, q.drpropDocRefAttrID)
                .add(vDocAttributeValuesQ.drpropAttrID, q.drpropAttrID)
                .add(vDocAttributeValuesQ.drpropAttrValue, q.drpropAttrValue)
                .add(vDocAttributeValuesQ.drpropAttrValueXML, q.drpropAttrValueXML)
                .add(vDocAttributeValuesQ.drpropUsesXMLValue, q.drpropUsesXMLValue)
                .build();
        // Inner joins keep only versions that have attribute values, and only values whose
        // attribute id matches an attribute row. The left joins keep a value row even when its
        // document reference is null. Because documents is joined through
        // docRefVersionTable.docId, the document columns are null whenever the referenced version
        // is missing. For example, a value whose DOCREF_DocVersion_Id is null still appears, with
        // DOCREF_DocName, DOCREF_DocId and the referenced version columns all null.
        WCRQuery<?> select = query()
                .select(selection)
                .from(docVersionTable)
                .join(vDocAttributeValuesQ).on(docVersionTable.id.eq(vDocAttributeValuesQ.dattrVersionID))
                .join(attributes).on(vDocAttributeValuesQ.battrAttrId.eq(attributes.id))
                .leftJoin(docRefVersionTable).on(vDocAttributeValuesQ.docrefDocVersionID.eq(docRefVersionTable.id))
                .leftJoin(documents).on(docRefVersionTable.docId.eq(documents.id));
        // Wraps the inner select as "WITH x AS (...)" and selects every WithX column from x. The
        // name passed to alias must equal WithX's table name, or the outer FROM would point at a
        // name the WITH clause never defines. The null test on the order column drops every row
        // whose subquery found no mapping row for the version's category and the value's
        // attribute. It also drops rows whose mapping exists but whose display_order is null.
        return query().with(alias("x"), select).select(list().addAll(withX).build()).from(withX)
                .where(withX.aTTRCATORDERFIELD.isNotNull());
    }

    /**
     * Typed column path over the common table expression x. The outer query in getQuery reads the
     * inner select's output through these columns. Each column name must equal the name the inner
     * selection gives that value, because the outer SQL refers to x's columns by these names.
     */
    public final class WithX extends WRelationalPath<WithX> {
        private static final long serialVersionUID = 1L;
        /**
         * Must match the alias("x") used for the WITH clause in getQuery, since the no-argument
         * constructor renders this name as the FROM target.
         */
        private static final String TABLE_NAME = "x";

        /**
         * Columns copied from the current document version row, prefixed V_. They are filled from
         * docVersionTable in the inner selection.
         */
        public final ObjectIDColumn vId;
        public final BooleanColumn vDeleted;
        public final TimestampColumn vLastModified;
        public final ObjectIDColumn vDocId;
        public final StringColumn vEncodedName;
        public final ObjectIDColumn vDocDataFPID;
        public final StringColumn vComments;
        public final ObjectIDColumn vCategoryId;
        public final ObjectIDColumn vAuthorId;
        public final TimestampColumn vCreatedDate;
        public final StringColumn vRomd;
        public final ObjectIDColumn vROMDDataFPID;
        public final ShortColumn vVersionCounter;
        public final ObjectIDColumn vDocTypeId;
        public final StringColumn vOrigFileName;
        public final ShortColumn vPDFProofing;
        public final DoubleColumn vFileSize;
        public final ObjectIDColumn vAppStatusID;
        public final ShortColumn vAppCycle;
        public final ShortColumn vRevision;
        /**
         * Columns from the attribute definition row, prefixed ATTR_. The inner join makes them
         * non-null for any row whose attribute id matched.
         */
        public final ObjectIDColumn aTTRId;
        public final BooleanColumn aTTRDeleted;
        public final TimestampColumn aTTRLastModified;
        public final StringColumn aTTRAttributeName;
        public final StringColumn aTTRDescription;
        public final ObjectIDColumn aTTRUnitTypeId;
        public final ObjectIDColumn aTTRRSetId;
        public final ShortColumn aTTRType;
        public final StringColumn aTTRDefExp;
        public final StringColumn aTTRLanguageTag;
        public final ShortColumn aTTRRightToLeft;
        public final ObjectIDColumn aTTRRefCategoryId;
        public final ShortColumn aTTRDocRefMode;
        /**
         * Version and document ids of the attribute value rows, taken from the values view.
         * DATTR_Version_Id is the column the inner join matches against the current version's id.
         */
        public final ObjectIDColumn dATTRDocId;
        public final ObjectIDColumn dATTRVersionId;
        /**
         * Attribute value fields from the values view. BATTR_Attr_Id links a value to its
         * attribute definition and is also the attribute key used by the category-map lookups.
         */
        public final ObjectIDColumn bATTRId;
        public final BooleanColumn bATTRDeleted;
        public final TimestampColumn bATTRLastModified;
        public final ObjectIDColumn bATTRAttrId;
        public final StringColumn bATTRAttrValue;
        public final BinaryColumn bATTRAttrValueXML;
        public final BooleanColumn bATTRUsesXMLValue;
        /**
         * Document-reference fields from the values view. DOCREF_DocVersion_Id drives the left
         * join to the referenced version.
         */
        public final ObjectIDColumn dOCREFId;
        public final BooleanColumn dOCREFDeleted;
        public final TimestampColumn dOCREFLastModified;
        public final ShortColumn dOCREFOrder;
        public final ObjectIDColumn dOCREFDocVersionId;
        public final ObjectIDColumn dOCREFDocAttrId;
        public final ObjectIDColumn dOCREFProjAttrId;
        public final ObjectIDColumn dOCREFTaskAttrId;
        public final ObjectIDColumn dOCREFSubVersionAttrId;
        /**
         * Referenced document name and id, followed by the referenced version's status, cycle,
         * counter and type. All of them are null when the left joins find no referenced version.
         */
        public final StringColumn dOCREFDocName;
        public final ObjectIDColumn dOCREFDocId;
        public final ObjectIDColumn dOCREFAppStatus;
        public final ShortColumn dOCREFAppCycle;
        public final ShortColumn dOCREFVersionCounter;
        public final ObjectIDColumn dOCREFDocTypeId;
        /**
         * Holds the display_order found by the first correlated subquery. getQuery filters on this
         * column being non-null, so it decides which rows the view returns.
         */
        public final ShortColumn aTTRCATORDERFIELD;
        /**
         * Holds the restricted attribute id that the second subquery looks up, using the same
         * category and attribute match as the order field.
         */
        public final ObjectIDColumn aTTRCATRefPropRestrictedAttrId;
        /**
         * Deleted flag of the matching category-map row, taken from the third subquery. It can be
         * null only on rows that the order filter removes when no mapping row exists.
         */
        public final BooleanColumn aTTRCATDeleted;
        /**
         * DRPROP_ columns passed through unchanged from the values view. They are placed after the
         * category columns to follow the order used in the inner selection.
         */
        public final ObjectIDColumn dRPROPId;
        public final ObjectIDColumn dRPROPDocRefAttrID;
        public final ObjectIDColumn dRPROPAttrId;
        public final StringColumn dRPROPAttrValue;
        public final BinaryColumn dRPROPAttrValueXML;
        public final BooleanColumn dRPROPUsesXMLValue;

        /**
         * Aliased form of the path, for queries that need to refer to x under another name. It
         * must create the same columns as the no-argument constructor. Each final field must be
         * assigned in both constructors, so a column added to only one of them will not compile.
         */
        public WithX(String alias) {
            // Passes the class, the caller's alias and the table name x to WRelationalPath before
            // any column is created, so each column is built against this path.
            super(WithX.class, alias, TABLE_NAME);
            // Each call registers one column under its exact SQL name. The create method sets its
            // type: ShortColumn fields use createSmallIntColumn, and the XML value fields use
            // createBinaryColumn.
            vId = createObjectIDColumn(ColumnMetadata.named("V_Id"));
            vDeleted = createBooleanColumn(ColumnMetadata.named("V_Deleted"));
            vLastModified = createTimestampColumn(ColumnMetadata.named("V_Last_Modified"));
            vDocId = createObjectIDColumn(ColumnMetadata.named("V_Doc_Id"));
            vEncodedName = createStringColumn(ColumnMetadata.named("V_Encoded_Name"));
            vDocDataFPID = createObjectIDColumn(ColumnMetadata.named("V_Doc_Data_FP_ID"));
            vComments = createStringColumn(ColumnMetadata.named("V_Comments"));
            vCategoryId = createObjectIDColumn(ColumnMetadata.named("V_Category_Id"));
            vAuthorId = createObjectIDColumn(ColumnMetadata.named("V_Author_Id"));
            vCreatedDate = createTimestampColumn(ColumnMetadata.named("V_Created_Date"));
            vRomd = createStringColumn(ColumnMetadata.named("V_Romd"));
            vROMDDataFPID = createObjectIDColumn(ColumnMetadata.named("V_ROMD_Data_FP_ID"));
            // The lowercase "counter" in this name is used as written. Because the outer SQL
            // refers to columns by name, it has to match the name given to this value in the inner
            // selection.
            vVersionCounter = createSmallIntColumn(ColumnMetadata.named("V_Version_counter"));
            vDocTypeId = createObjectIDColumn(ColumnMetadata.named("V_doc_type_id"));
            vOrigFileName = createStringColumn(ColumnMetadata.named("V_Orig_file_name"));
            vPDFProofing = createSmallIntColumn(ColumnMetadata.named("V_PDF_proofing"));
            vFileSize = createDoubleColumn(ColumnMetadata.named("V_File_Size"));
            vAppStatusID = createObjectIDColumn(ColumnMetadata.named("V_App_Status_ID"));
            vAppCycle = createSmallIntColumn(ColumnMetadata.named("V_App_Cycle"));
            vRevision = createSmallIntColumn(ColumnMetadata.named("V_Revision"));
            aTTRId = createObjectIDColumn(ColumnMetadata.named("ATTR_Id"));
            aTTRDeleted = createBooleanColumn(ColumnMetadata.named("ATTR_Deleted"));
            aTTRLastModified = createTimestampColumn(ColumnMetadata.named("ATTR_Last_Modified"));
            aTTRAttributeName = createStringColumn(ColumnMetadata.named("ATTR_AttributeName"));
            aTTRDescription = createStringColumn(ColumnMetadata.named("ATTR_Description"));
            aTTRUnitTypeId = createObjectIDColumn(ColumnMetadata.named("ATTR_Unit_Type_id"));
            aTTRRSetId = createObjectIDColumn(ColumnMetadata.named("ATTR_RSet_Id"));
            aTTRType = createSmallIntColumn(ColumnMetadata.named("ATTR_Type"));
            aTTRDefExp = createStringColumn(ColumnMetadata.named("ATTR_defExp"));
            aTTRLanguageTag = createStringColumn(ColumnMetadata.named("ATTR_languageTag"));
            aTTRRightToLeft = createSmallIntColumn(ColumnMetadata.named("ATTR_RightToLeft"));
            aTTRRefCategoryId = createObjectIDColumn(ColumnMetadata.named("ATTR_RefCategory_Id"));
            aTTRDocRefMode = createSmallIntColumn(ColumnMetadata.named("ATTR_DocRefMode"));
            dATTRDocId = createObjectIDColumn(ColumnMetadata.named("DATTR_Doc_Id"));
            dATTRVersionId = createObjectIDColumn(ColumnMetadata.named("DATTR_Version_Id"));
            bATTRId = createObjectIDColumn(ColumnMetadata.named("BATTR_Id"));
            bATTRDeleted = createBooleanColumn(ColumnMetadata.named("BATTR_Deleted"));
            bATTRLastModified = createTimestampColumn(ColumnMetadata.named("BATTR_Last_Modified"));
            bATTRAttrId = createObjectIDColumn(ColumnMetadata.named("BATTR_Attr_Id"));
            bATTRAttrValue = createStringColumn(ColumnMetadata.named("BATTR_Attr_Value"));
            bATTRAttrValueXML = createBinaryColumn(ColumnMetadata.named("BATTR_Attr_Value_XML"));
            bATTRUsesXMLValue = createBooleanColumn(ColumnMetadata.named("BATTR_Uses_XML_Value"));
            dOCREFId = createObjectIDColumn(ColumnMetadata.named("DOCREF_Id"));
            dOCREFDeleted = createBooleanColumn(ColumnMetadata.named("DOCREF_Deleted"));
            dOCREFLastModified = createTimestampColumn(ColumnMetadata.named("DOCREF_Last_Modified"));
            dOCREFOrder = createSmallIntColumn(ColumnMetadata.named("DOCREF_Order"));
            dOCREFDocVersionId = createObjectIDColumn(ColumnMetadata.named("DOCREF_DocVersion_Id"));
            dOCREFDocAttrId = createObjectIDColumn(ColumnMetadata.named("DOCREF_DocAttr_Id"));
            dOCREFProjAttrId = createObjectIDColumn(ColumnMetadata.named("DOCREF_ProjAttr_Id"));
            dOCREFTaskAttrId = createObjectIDColumn(ColumnMetadata.named("DOCREF_TaskAttr_Id"));
            dOCREFSubVersionAttrId = createObjectIDColumn(ColumnMetadata.named("DOCREF_SubVersionAttr_Id"));
            dOCREFDocName = createStringColumn(ColumnMetadata.named("DOCREF_DocName"));
            dOCREFDocId = createObjectIDColumn(ColumnMetadata.named("DOCREF_DocId"));
            dOCREFAppStatus = createObjectIDColumn(ColumnMetadata.named("DOCREF_AppStatus"));
            dOCREFAppCycle = createSmallIntColumn(ColumnMetadata.named("DOCREF_AppCycle"));
            dOCREFVersionCounter = createSmallIntColumn(ColumnMetadata.named("DOCREF_VersionCounter"));
            dOCREFDocTypeId = createObjectIDColumn(ColumnMetadata.named("DOCREF_DocTypeId"));
            // This name has to match the column that q.attrCatOrderField produces in the inner
            // selection. Otherwise both the outer select and its non-null filter would refer to a
            // column that x does not have.
            aTTRCATORDERFIELD = createSmallIntColumn(ColumnMetadata.named("ATTRCAT_ORDER_FIELD"));
            aTTRCATRefPropRestrictedAttrId = createObjectIDColumn(
                    ColumnMetadata.named("ATTRCAT_Ref_Prop_Restricted_Attr_Id"));
            aTTRCATDeleted = createBooleanColumn(ColumnMetadata.named("ATTRCAT_Deleted"));
            dRPROPId = createObjectIDColumn(ColumnMetadata.named("DRPROP_Id"));
            dRPROPDocRefAttrID = createObjectIDColumn(ColumnMetadata.named("DRPROP_DocRefAttrID"));
            dRPROPAttrId = createObjectIDColumn(ColumnMetadata.named("DRPROP_Attr_Id"));
            dRPROPAttrValue = createStringColumn(ColumnMetadata.named("DRPROP_Attr_Value"));
            dRPROPAttrValueXML = createBinaryColumn(ColumnMetadata.named("DRPROP_Attr_Value_XML"));
            dRPROPUsesXMLValue = createBooleanColumn(ColumnMetadata.named("DRPROP_Uses_XML_Value"));
        }

        /**
         * Form used by getQuery. Without an alias, the path is referred to by its table name x,
         * which ties it to the WITH clause named by alias("x").
         */
        public WithX() {
            // Uses the table name as the only identifier, so columns render against x directly.
            super(WithX.class, TABLE_NAME);
            // Repeats the column list of the aliased constructor one for one. Any rename or type
            // change has to be made in both lists.
            vId = createObjectIDColumn(ColumnMetadata.named("V_Id"));
            vDeleted = createBooleanColumn(ColumnMetadata.named("V_Deleted"));
            vLastModified = createTimestampColumn(ColumnMetadata.named("V_Last_Modified"));
            vDocId = createObjectIDColumn(ColumnMetadata.named("V_Doc_Id"));
            vEncodedName = createStringColumn(ColumnMetadata.named("V_Encoded_Name"));
            vDocDataFPID = createObjectIDColumn(ColumnMetadata.named("V_Doc_Data_FP_ID"));
            vComments = createStringColumn(ColumnMetadata.named("V_Comments"));
            vCategoryId = createObjectIDColumn(ColumnMetadata.named("V_Category_Id"));
            vAuthorId = createObjectIDColumn(ColumnMetadata.named("V_Author_Id"));
            vCreatedDate = createTimestampColumn(ColumnMetadata.named("V_Created_Date"));
            vRomd = createStringColumn(ColumnMetadata.named("V_Romd"));
            vROMDDataFPID = createObjectIDColumn(ColumnMetadata.named("V_ROMD_Data_FP_ID"));
            vVersionCounter = createSmallIntColumn(ColumnMetadata.named("V_Version_counter"));
            vDocTypeId = createObjectIDColumn(ColumnMetadata.named("V_doc_type_id"));
            vOrigFileName = createStringColumn(ColumnMetadata.named("V_Orig_file_name"));
            vPDFProofing = createSmallIntColumn(ColumnMetadata.named("V_PDF_proofing"));
            vFileSize = createDoubleColumn(ColumnMetadata.named("V_File_Size"));
            vAppStatusID = createObjectIDColumn(ColumnMetadata.named("V_App_Status_ID"));
            vAppCycle = createSmallIntColumn(ColumnMetadata.named("V_App_Cycle"));
            vRevision = createSmallIntColumn(ColumnMetadata.named("V_Revision"));
            aTTRId = createObjectIDColumn(ColumnMetadata.named("ATTR_Id"));
            aTTRDeleted = createBooleanColumn(ColumnMetadata.named("ATTR_Deleted"));
            aTTRLastModified = createTimestampColumn(ColumnMetadata.named("ATTR_Last_Modified"));
            aTTRAttributeName = createStringColumn(ColumnMetadata.named("ATTR_AttributeName"));
            aTTRDescription = createStringColumn(ColumnMetadata.named("ATTR_Description"));
            aTTRUnitTypeId = createObjectIDColumn(ColumnMetadata.named("ATTR_Unit_Type_id"));
            aTTRRSetId = createObjectIDColumn(ColumnMetadata.named("ATTR_RSet_Id"));
            aTTRType = createSmallIntColumn(ColumnMetadata.named("ATTR_Type"));
            aTTRDefExp = createStringColumn(ColumnMetadata.named("ATTR_defExp"));
            aTTRLanguageTag = createStringColumn(ColumnMetadata.named("ATTR_languageTag"));
            aTTRRightToLeft = createSmallIntColumn(ColumnMetadata.named("ATTR_RightToLeft"));
            aTTRRefCategoryId = createObjectIDColumn(ColumnMetadata.named("ATTR_RefCategory_Id"));
            aTTRDocRefMode = createSmallIntColumn(ColumnMetadata.named("ATTR_DocRefMode"));
            dATTRDocId = createObjectIDColumn(ColumnMetadata.named("DATTR_Doc_Id"));
            dATTRVersionId = createObjectIDColumn(ColumnMetadata.named("DATTR_Version_Id"));
            bATTRId = createObjectIDColumn(ColumnMetadata.named("BATTR_Id"));
            bATTRDeleted = createBooleanColumn(ColumnMetadata.named("BATTR_Deleted"));
            bATTRLastModified = createTimestampColumn(ColumnMetadata.named("BATTR_Last_Modified"));
            bATTRAttrId = createObjectIDColumn(ColumnMetadata.named("BATTR_Attr_Id"));
            bATTRAttrValue = createStringColumn(ColumnMetadata.named("BATTR_Attr_Value"));
            bATTRAttrValueXML = createBinaryColumn(ColumnMetadata.named("BATTR_Attr_Value_XML"));
            bATTRUsesXMLValue = createBooleanColumn(ColumnMetadata.named("BATTR_Uses_XML_Value"));
            dOCREFId = createObjectIDColumn(ColumnMetadata.named("DOCREF_Id"));
            dOCREFDeleted = createBooleanColumn(ColumnMetadata.named("DOCREF_Deleted"));
            dOCREFLastModified = createTimestampColumn(ColumnMetadata.named("DOCREF_Last_Modified"));
            dOCREFOrder = createSmallIntColumn(ColumnMetadata.named("DOCREF_Order"));
            dOCREFDocVersionId = createObjectIDColumn(ColumnMetadata.named("DOCREF_DocVersion_Id"));
            dOCREFDocAttrId = createObjectIDColumn(ColumnMetadata.named("DOCREF_DocAttr_Id"));
            dOCREFProjAttrId = createObjectIDColumn(ColumnMetadata.named("DOCREF_ProjAttr_Id"));
            dOCREFTaskAttrId = createObjectIDColumn(ColumnMetadata.named("DOCREF_TaskAttr_Id"));
            dOCREFSubVersionAttrId = createObjectIDColumn(ColumnMetadata.named("DOCREF_SubVersionAttr_Id"));
            dOCREFDocName = createStringColumn(ColumnMetadata.named("DOCREF_DocName"));
            dOCREFDocId = createObjectIDColumn(ColumnMetadata.named("DOCREF_DocId"));
            dOCREFAppStatus = createObjectIDColumn(ColumnMetadata.named("DOCREF_AppStatus"));
            dOCREFAppCycle = createSmallIntColumn(ColumnMetadata.named("DOCREF_AppCycle"));
            dOCREFVersionCounter = createSmallIntColumn(ColumnMetadata.named("DOCREF_VersionCounter"));
            dOCREFDocTypeId = createObjectIDColumn(ColumnMetadata.named("DOCREF_DocTypeId"));
            // Same order column as in the aliased constructor. getQuery's filter reaches it
            // through the instance built here.
            aTTRCATORDERFIELD = createSmallIntColumn(ColumnMetadata.named("ATTRCAT_ORDER_FIELD"));
            aTTRCATRefPropRestrictedAttrId = createObjectIDColumn(
                    ColumnMetadata.named("ATTRCAT_Ref_Prop_Restricted_Attr_Id"));
            aTTRCATDeleted = createBooleanColumn(ColumnMetadata.named("ATTRCAT_Deleted"));
            dRPROPId = createObjectIDColumn(ColumnMetadata.named("DRPROP_Id"));
            dRPROPDocRefAttrID = createObjectIDColumn(ColumnMetadata.named("DRPROP_DocRefAttrID"));
            dRPROPAttrId = createObjectIDColumn(ColumnMetadata.named("DRPROP_Attr_Id"));
            dRPROPAttrValue = createStringColumn(ColumnMetadata.named("DRPROP_Attr_Value"));
            dRPROPAttrValueXML = createBinaryColumn(ColumnMetadata.named("DRPROP_Attr_Value_XML"));
            dRPROPUsesXMLValue = createBooleanColumn(ColumnMetadata.named("DRPROP_Uses_XML_Value"));
        }

    }

    /**
     * Lists the four tables the query reads: the version table (used under two aliases),
     * documents, attributes and the attribute-category map. Keep this list in step with the tables
     * referenced in getQuery.
     */
    @Override
    public List<TableSpecification> tableDependencies() {
        // DOCUMENT_VERSION appears once even though the query joins that table under two aliases.
        return List.of(TableSpecification.DOCUMENT_VERSION, TableSpecification.DOCUMENTS,
                TableSpecification.ATTRIBUTES, TableSpecification.ATTRIBUTE_CATEGORY_MAP);
    }

    /**
     * The attribute values view is the only view this query reads, and it supplies most of the
     * DATTR, BATTR, DOCREF and DRPROP columns.
     */
    @Override
    public List<ViewSpecification> viewDependencies() {
        return List.of(ViewSpecification.DOC_ATTRIBUTE_VALUES_Q);
    }

    /**
     * The query calls no stored procedures, so an empty list is returned.
     */
    @Override
    public List<ProcedureSpecification> procedureDependencies() {
        return Collections.emptyList();
    }
}
