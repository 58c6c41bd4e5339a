/*
 * Maps the WcReports_DocVersionQ view to a typed query path with 52 columns covering Document_,
 * DocVersion_ and Project_ fields, including BOM and folder columns. Each public final field is
 * built by an inherited factory method from its SQL column name and its 1-based position. These
 * fields are set after the WRelationalPath constructor returns, in declaration order. Queries
 * reach the view through the shared TABLE instance or through an aliased instance. Five ID columns
 * share their names and the ObjectIDColumn type with QWcReportsDocVersionAttrQView, and three of
 * them with QWcReportsDocumentCharQView, so rows can be matched on those columns.
 */
package com.dorviza.wcr.db.generated.definition.view;

import static com.querydsl.sql.ColumnMetadata.named;

import com.dorviza.wcr.qdsl.core.columns.BinaryColumn;
import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.DoubleColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;

public class QWcReportsDocVersionQView extends WRelationalPath<QWcReportsDocVersionQView> {
    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "WcReports_DocVersionQ";
    /**
     * TABLE_NAME is a compile-time constant, so it is already set when this shared instance is
     * built during class initialization.
     */
    public static final QWcReportsDocVersionQView TABLE = new QWcReportsDocVersionQView();

    /**
     * Positions 1 to 52 follow field order with no gaps: the Document_ columns take 1 to 6, the
     * DocVersion_ columns 7 to 21 and the Project_ columns 22 to 52.
     */
    public final ObjectIDColumn documentID = createObjectIDColumn(named("Document_Id").withIndex(1));
    public final StringColumn documentName = createStringColumn(named("Document_Name").withIndex(2));
    public final StringColumn documentDescription = createStringColumn(named("Document_Description").withIndex(3));
    public final StringColumn documentThumbnailUrl = createStringColumn(named("Document_ThumbnailUrl").withIndex(4));
    /**
     * The last version index and last revision are smallint columns exposed as ShortColumn, as are
     * the version counter and revision at positions 8 and 9.
     */
    public final ShortColumn documentLastVersionIndex = createSmallIntColumn(named("Document_LastVersionIndex").withIndex(5));
    public final ShortColumn documentLastRevision = createSmallIntColumn(named("Document_LastRevision").withIndex(6));
    public final ObjectIDColumn docVersionID = createObjectIDColumn(named("DocVersion_Id").withIndex(7));
    public final ShortColumn docVersionCounter = createSmallIntColumn(named("DocVersion_Counter").withIndex(8));
    public final ShortColumn docVersionRevision = createSmallIntColumn(named("DocVersion_Revision").withIndex(9));
    /**
     * The file size is a double, not an integer column, so size filters compare floating-point
     * values.
     */
    public final DoubleColumn docVersionFileSize = createDoubleColumn(named("DocVersion_FileSize").withIndex(10));
    public final TimestampColumn docVersionCreatedDate = createTimestampColumn(named("DocVersion_CreatedDate").withIndex(11));
    public final StringColumn docVersionDescription = createStringColumn(named("DocVersion_Description").withIndex(12));
    public final ObjectIDColumn docVersionAuthorID = createObjectIDColumn(named("DocVersion_AuthorId").withIndex(13));
    public final StringColumn docVersionAuthor = createStringColumn(named("DocVersion_Author").withIndex(14));
    public final ObjectIDColumn docVersionAuthorOwnerID = createObjectIDColumn(named("DocVersion_AuthorOwnerId").withIndex(15));
    public final ObjectIDColumn docVersionDelegateID = createObjectIDColumn(named("DocVersion_DelegateId").withIndex(16));
    public final StringColumn docVersionDelegate = createStringColumn(named("DocVersion_Delegate").withIndex(17));
    public final StringColumn docVersionOrigFileName = createStringColumn(named("DocVersion_OrigFileName").withIndex(18));
    /**
     * Despite its name, this column is an ObjectIDColumn, so it is compared as an ID, not as text.
     */
    public final ObjectIDColumn docVersionUploadDocType = createObjectIDColumn(named("DocVersion_UploadDocType").withIndex(19));
    public final ObjectIDColumn docVersionApprovalStatusID = createObjectIDColumn(named("DocVersion_ApprovalStatusId").withIndex(20));
    public final ObjectIDColumn docVersionAttrCatID = createObjectIDColumn(named("DocVersion_AttrCatId").withIndex(21));
    public final ObjectIDColumn projectID = createObjectIDColumn(named("Project_Id").withIndex(22));
    public final StringColumn projectName = createStringColumn(named("Project_Name").withIndex(23));
    public final StringColumn projectDescription = createStringColumn(named("Project_Description").withIndex(24));
    public final StringColumn projectThumbnailUrl = createStringColumn(named("Project_ThumbnailUrl").withIndex(25));
    public final TimestampColumn projectCreatedDate = createTimestampColumn(named("Project_CreatedDate").withIndex(26));
    public final ObjectIDColumn projectCreatorID = createObjectIDColumn(named("Project_CreatorId").withIndex(27));
    public final StringColumn projectCreator = createStringColumn(named("Project_Creator").withIndex(28));
    public final ObjectIDColumn projectCreatorDelegateID = createObjectIDColumn(named("Project_CreatorDelegateId").withIndex(29));
    public final StringColumn projectCreatorDelegate = createStringColumn(named("Project_CreatorDelegate").withIndex(30));
    public final TimestampColumn projectModifiedDate = createTimestampColumn(named("Project_ModifiedDate").withIndex(31));
    public final TimestampColumn projectDueDate = createTimestampColumn(named("Project_DueDate").withIndex(32));
    public final ObjectIDColumn projectStatusID = createObjectIDColumn(named("Project_StatusId").withIndex(33));
    public final StringColumn projectStatusName = createStringColumn(named("Project_StatusName").withIndex(34));
    /**
     * The active flag is a smallint ShortColumn, while the ManagerIsGroup flag below is a
     * BooleanColumn. The two are therefore tested differently: this one against a number, the
     * other against true or false.
     */
    public final ShortColumn projectIsActive = createSmallIntColumn(named("Project_IsActive").withIndex(35));
    public final BooleanColumn projectManagerIsGroup = createBooleanColumn(named("Project_ManagerIsGroup").withIndex(36));
    public final ObjectIDColumn projectManagerID = createObjectIDColumn(named("Project_ManagerId").withIndex(37));
    public final StringColumn projectManager = createStringColumn(named("Project_Manager").withIndex(38));
    public final ObjectIDColumn projectSalesPersonID = createObjectIDColumn(named("Project_SalesPersonId").withIndex(39));
    public final StringColumn projectSalesPerson = createStringColumn(named("Project_SalesPerson").withIndex(40));
    public final ObjectIDColumn projectCustomerID = createObjectIDColumn(named("Project_CustomerId").withIndex(41));
    /**
     * The location columns sit at 42 to 44, before the customer name at 45, so index order doesn't
     * follow the grouping of the names.
     */
    public final ObjectIDColumn projectCustomerLocationID = createObjectIDColumn(named("Project_CustomerLocationId").withIndex(42));
    public final StringColumn projectCustomerLocation = createStringColumn(named("Project_CustomerLocation").withIndex(43));
    public final StringColumn projectCustomerLocationShort = createStringColumn(named("Project_CustomerLocationShort").withIndex(44));
    public final StringColumn projectCustomer = createStringColumn(named("Project_Customer").withIndex(45));
    public final StringColumn projectCustomerLegalName = createStringColumn(named("Project_CustomerLegalName").withIndex(46));
    /**
     * The BOM columns use four different types: an ID, an int order, a double count and binary
     * details.
     */
    public final ObjectIDColumn projectBOMID = createObjectIDColumn(named("Project_BOM_Id").withIndex(47));
    public final IntColumn projectBOMOrder = createIntColumn(named("Project_BOM_Order").withIndex(48));
    public final DoubleColumn projectBOMCount = createDoubleColumn(named("Project_BOM_Count").withIndex(49));
    public final BinaryColumn projectBOMDetails = createBinaryColumn(named("Project_BOM_Details").withIndex(50));
    public final ObjectIDColumn projectFolderID = createObjectIDColumn(named("Project_FolderId").withIndex(51));
    public final StringColumn projectFolderName = createStringColumn(named("Project_FolderName").withIndex(52));

    /**
     * Takes an alias, for queries that name this view more than once, where each use needs a
     * distinct name.
     */
    public QWcReportsDocVersionQView(String alias) {
        super(QWcReportsDocVersionQView.class, alias, TABLE_NAME);
    }

    /**
     * This no-argument form is the one used to build TABLE.
     */
    public QWcReportsDocVersionQView() {
        super(QWcReportsDocVersionQView.class, TABLE_NAME);
    }
}
