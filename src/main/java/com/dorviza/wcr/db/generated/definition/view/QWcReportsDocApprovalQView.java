/*
 * Describes the database view WcReports_DocApprovalQ as typed Querydsl column paths, letting
 * queries select and filter its columns through Java fields. Each field binds one view column name
 * to its position and to a value type chosen by the create method that builds it. The columns fall
 * into runs by prefix: Document at 1 to 6, DocVersion at 7 to 20, Project at 21 to 42,
 * ApprovalInfo at 43 to 47 and ApprovalStage at 48 to 53, followed by one more DocVersion column
 * at 54. The shared TABLE instance serves single uses, and an aliased instance is needed when the
 * view occurs twice in one query.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.DoubleColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

/**
 * QWcReportsDocApprovalQView is a Querydsl query type for the WcReports_DocApprovalQ view.
 */
public class QWcReportsDocApprovalQView extends WRelationalPath<QWcReportsDocApprovalQView> {

    /**
     * Fixed serialization version; changing it breaks reading instances serialized under the old
     * value.
     */
    private static final long serialVersionUID = 1L;
    /**
     * View name as written into SQL. It is a compile-time constant, so it already holds its value
     * when TABLE below is constructed during class initialization and the no-alias constructor
     * reads it.
     */
    public static final String TABLE_NAME = "WcReports_DocApprovalQ";
    /**
     * Default instance created once at class initialization. For a self-join, build a second
     * instance with the alias constructor so the two sides' columns differ.
     */
    public static final QWcReportsDocApprovalQView TABLE = new QWcReportsDocApprovalQView();

    /**
     * Every field names its column exactly as the view spells it, case included, and gives its
     * position with withIndex. Positions run 1 to 54 in declaration order with no gaps, so a new
     * or moved column shifts the index of every later field.
     */
    public final ObjectIDColumn documentID = createObjectIDColumn(ColumnMetadata.named("document_id").withIndex(1));

    public final StringColumn documentName = createStringColumn(ColumnMetadata.named("Document_Name").withIndex(2));

    public final StringColumn documentDescription = createStringColumn(ColumnMetadata.named("Document_Description").withIndex(3));

    public final StringColumn documentThumbnailUrl = createStringColumn(ColumnMetadata.named("Document_ThumbnailUrl").withIndex(4));

    /**
     * Counters such as this one and docVersionCounter are built with createSmallIntColumn, so
     * conditions on them take Java short values, limited to the range -32768 to 32767.
     */
    public final ShortColumn documentLastVersionIndex = createSmallIntColumn(ColumnMetadata.named("Document_LastVersionIndex").withIndex(5));

    public final ShortColumn documentLastRevision = createSmallIntColumn(ColumnMetadata.named("Document_LastRevision").withIndex(6));

    public final ObjectIDColumn docVersionID = createObjectIDColumn(ColumnMetadata.named("DocVersion_Id").withIndex(7));

    public final ShortColumn docVersionCounter = createSmallIntColumn(ColumnMetadata.named("DocVersion_Counter").withIndex(8));

    /**
     * File size is a DoubleColumn, as is approvalInfoDurationDays, so conditions on them take
     * double values, and equality tests on fractional values are subject to floating-point
     * rounding.
     */
    public final DoubleColumn docVersionFileSize = createDoubleColumn(ColumnMetadata.named("DocVersion_FileSize").withIndex(9));

    public final TimestampColumn docVersionCreatedDate = createTimestampColumn(ColumnMetadata.named("DocVersion_CreatedDate").withIndex(10));

    public final StringColumn docVersionDescription = createStringColumn(ColumnMetadata.named("DocVersion_Description").withIndex(11));

    public final ObjectIDColumn docVersionAuthorID = createObjectIDColumn(ColumnMetadata.named("DocVersion_AuthorId").withIndex(12));

    /**
     * The view exposes an identifier column and a text column for the same role, here
     * docVersionAuthorID at 12 and docVersionAuthor at 13. They are separate columns, so a
     * condition on one does not filter the other.
     */
    public final StringColumn docVersionAuthor = createStringColumn(ColumnMetadata.named("DocVersion_Author").withIndex(13));

    public final ObjectIDColumn docVersionDelegateID = createObjectIDColumn(ColumnMetadata.named("DocVersion_DelegateId").withIndex(14));

    public final StringColumn docVersionDelegate = createStringColumn(ColumnMetadata.named("DocVersion_Delegate").withIndex(15));

    public final StringColumn docVersionOrigFileName = createStringColumn(ColumnMetadata.named("DocVersion_OrigFileName").withIndex(16));

    /**
     * Built with createObjectIDColumn like the ID columns, although its name has no ID suffix. The
     * same holds for approvalInfoApprovalState at 46, so conditions on either take identifier
     * values rather than text.
     */
    public final ObjectIDColumn docVersionUploadDocType = createObjectIDColumn(ColumnMetadata.named("DocVersion_UploadDocType").withIndex(17));

    public final ObjectIDColumn docVersionApprovalStatusId = createObjectIDColumn(ColumnMetadata.named("DocVersion_ApprovalStatusId").withIndex(18));

    public final StringColumn docVersionApprovalStatus = createStringColumn(ColumnMetadata.named("DocVersion_ApprovalStatus").withIndex(19));

    public final ObjectIDColumn docVersionAttrCatID = createObjectIDColumn(ColumnMetadata.named("DocVersion_AttrCatId").withIndex(20));

    public final ObjectIDColumn projectID = createObjectIDColumn(ColumnMetadata.named("Project_Id").withIndex(21));

    public final StringColumn projectName = createStringColumn(ColumnMetadata.named("Project_Name").withIndex(22));

    public final StringColumn projectDescription = createStringColumn(ColumnMetadata.named("Project_Description").withIndex(23));

    public final StringColumn projectThumbnailUrl = createStringColumn(ColumnMetadata.named("Project_ThumbnailUrl").withIndex(24));

    public final TimestampColumn projectCreatedDate = createTimestampColumn(ColumnMetadata.named("Project_CreatedDate").withIndex(25));

    public final ObjectIDColumn projectCreatorID = createObjectIDColumn(ColumnMetadata.named("Project_CreatorId").withIndex(26));

    public final StringColumn projectCreator = createStringColumn(ColumnMetadata.named("Project_Creator").withIndex(27));

    public final ObjectIDColumn projectCreatorDelegateID = createObjectIDColumn(ColumnMetadata.named("Project_CreatorDelegateId").withIndex(28));

    public final StringColumn projectCreatorDelegate = createStringColumn(ColumnMetadata.named("Project_CreatorDelegate").withIndex(29));

    public final TimestampColumn projectDueDate = createTimestampColumn(ColumnMetadata.named("Project_DueDate").withIndex(30));

    public final TimestampColumn projectModifiedDate = createTimestampColumn(ColumnMetadata.named("Project_ModifiedDate").withIndex(31));

    public final ObjectIDColumn projectStatusID = createObjectIDColumn(ColumnMetadata.named("Project_StatusId").withIndex(32));

    public final StringColumn projectStatusName = createStringColumn(ColumnMetadata.named("Project_StatusName").withIndex(33));

    /**
     * Typed as a short, not a boolean, so a condition on it compares numbers.
     */
    public final ShortColumn projectIsActive = createSmallIntColumn(ColumnMetadata.named("Project_IsActive").withIndex(34));

    public final ObjectIDColumn projectCustomerID = createObjectIDColumn(ColumnMetadata.named("Project_CustomerId").withIndex(35));

    public final ObjectIDColumn projectCustomerLocationID = createObjectIDColumn(ColumnMetadata.named("Project_CustomerLocationId").withIndex(36));

    public final StringColumn projectCustomerLocation = createStringColumn(ColumnMetadata.named("Project_CustomerLocation").withIndex(37));

    public final StringColumn projectCustomerLocationShort = createStringColumn(ColumnMetadata.named("Project_CustomerLocationShort").withIndex(38));

    public final StringColumn projectCustomer = createStringColumn(ColumnMetadata.named("Project_Customer").withIndex(39));

    public final StringColumn projectCustomerLegalName = createStringColumn(ColumnMetadata.named("Project_CustomerLegalName").withIndex(40));

    public final ObjectIDColumn projectFolderID = createObjectIDColumn(ColumnMetadata.named("Project_FolderId").withIndex(41));

    public final StringColumn projectFolderName = createStringColumn(ColumnMetadata.named("Project_FolderName").withIndex(42));

    public final TimestampColumn approvalInfoStartedDate = createTimestampColumn(ColumnMetadata.named("ApprovalInfo_StartedDate").withIndex(43));

    public final TimestampColumn approvalInfoEndDate = createTimestampColumn(ColumnMetadata.named("ApprovalInfo_EndDate").withIndex(44));

    public final TimestampColumn approvalInfoDueDate = createTimestampColumn(ColumnMetadata.named("ApprovalInfo_DueDate").withIndex(45));

    public final ObjectIDColumn approvalInfoApprovalState = createObjectIDColumn(ColumnMetadata.named("ApprovalInfo_ApprovalState").withIndex(46));

    public final DoubleColumn approvalInfoDurationDays = createDoubleColumn(ColumnMetadata.named("ApprovalInfo_Duration_Days").withIndex(47));

    public final ObjectIDColumn approvalStageID = createObjectIDColumn(ColumnMetadata.named("ApprovalStage_Id").withIndex(48));

    public final ObjectIDColumn approvalStageApprovalRuleID = createObjectIDColumn(ColumnMetadata.named("ApprovalStage_ApprovalRuleId").withIndex(49));

    public final StringColumn approvalStageStageName = createStringColumn(ColumnMetadata.named("ApprovalStage_StageName").withIndex(50));

    public final ShortColumn approvalStageStageCounter = createSmallIntColumn(ColumnMetadata.named("ApprovalStage_StageCounter").withIndex(51));

    public final TimestampColumn approvalStageDueDate = createTimestampColumn(ColumnMetadata.named("ApprovalStage_DueDate").withIndex(52));

    public final IntColumn approvalStageLeadTime = createIntColumn(ColumnMetadata.named("ApprovalStage_LeadTime").withIndex(53));

    /**
     * Carries the DocVersion prefix but sits at position 54, after the ApprovalStage run, rather
     * than with DocVersion columns 7 to 20. Its index must stay 54 while it remains the last
     * column.
     */
    public final ShortColumn docVersionIsApproved = createSmallIntColumn(ColumnMetadata.named("DocVersion_IsApproved").withIndex(54));

    /**
     * Builds an instance under the caller's alias, for queries that use the view more than once;
     * columns are then qualified by that alias while the view name stays TABLE_NAME.
     */
    public QWcReportsDocApprovalQView(String alias) {
        super(QWcReportsDocApprovalQView.class, alias, TABLE_NAME);
    }

    /**
     * Builds an instance from the view name alone; TABLE is created this way.
     */
    public QWcReportsDocApprovalQView() {
        super(QWcReportsDocApprovalQView.class, TABLE_NAME);
    }

}
