/*
 * Maps the database view Project_FoldersQ to typed column fields in the same way as the documents
 * view: each field is created during construction from a ColumnMetadata that gives the SQL name
 * and 1-based position. A shared TABLE instance sits beside an alias constructor. Columns run from
 * 1 to 31, with the F_ group first and the P_ group from index 9.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

public class QProjectFoldersQView extends WRelationalPath<QProjectFoldersQView> {

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "Project_FoldersQ";
    /**
     * Default unaliased instance, created once when the class is initialized and shared by every
     * query that uses the view only once.
     */
    public static final QProjectFoldersQView TABLE = new QProjectFoldersQView();

    /**
     * These F_ columns sit at indexes 1 to 7 here but at 27 to 33 in the documents view, so a
     * position belongs to one view and must not be copied across.
     */
    public final ObjectIDColumn fFolderID = createObjectIDColumn(ColumnMetadata.named("F_Folder_ID").withIndex(1));

    public final BooleanColumn fDeleted = createBooleanColumn(ColumnMetadata.named("F_Deleted").withIndex(2));

    public final TimestampColumn fLastModified = createTimestampColumn(ColumnMetadata.named("F_Last_Modified").withIndex(3));

    public final StringColumn fFolderName = createStringColumn(ColumnMetadata.named("F_FolderName").withIndex(4));

    public final StringColumn fDescription = createStringColumn(ColumnMetadata.named("F_Description").withIndex(5));

    public final StringColumn fThumbnailUrl = createStringColumn(ColumnMetadata.named("F_Thumbnail_Url").withIndex(6));

    public final ObjectIDColumn fThumbnailFPID = createObjectIDColumn(ColumnMetadata.named("F_Thumbnail_FP_ID").withIndex(7));

    /**
     * Not present in the documents view, which is why the P_ group here starts at index 9 rather
     * than 8.
     */
    public final ObjectIDColumn fPushThroughFolder = createObjectIDColumn(ColumnMetadata.named("F_PushThroughFolder").withIndex(8));

    public final ObjectIDColumn pID = createObjectIDColumn(ColumnMetadata.named("P_Id").withIndex(9));

    public final BooleanColumn pDeleted = createBooleanColumn(ColumnMetadata.named("P_Deleted").withIndex(10));

    public final TimestampColumn pLastModified = createTimestampColumn(ColumnMetadata.named("P_Last_Modified").withIndex(11));

    public final StringColumn pProjectName = createStringColumn(ColumnMetadata.named("P_ProjectName").withIndex(12));

    public final ObjectIDColumn pManagerID = createObjectIDColumn(ColumnMetadata.named("P_Manager_Id").withIndex(13));

    public final StringColumn pDescription = createStringColumn(ColumnMetadata.named("P_Description").withIndex(14));

    public final StringColumn pThumbnailUrl = createStringColumn(ColumnMetadata.named("P_Thumbnail_Url").withIndex(15));

    public final ObjectIDColumn pThumbnailFPID = createObjectIDColumn(ColumnMetadata.named("P_Thumbnail_FP_ID").withIndex(16));

    public final BooleanColumn pIsTemplate = createBooleanColumn(ColumnMetadata.named("P_IsTemplate").withIndex(17));

    public final ObjectIDColumn pCustomerID = createObjectIDColumn(ColumnMetadata.named("P_Customer_Id").withIndex(18));

    public final ObjectIDColumn pLocationID = createObjectIDColumn(ColumnMetadata.named("P_Location_Id").withIndex(19));

    public final ObjectIDColumn pSalespersonID = createObjectIDColumn(ColumnMetadata.named("P_Salesperson_Id").withIndex(20));

    public final TimestampColumn pModifiedDate = createTimestampColumn(ColumnMetadata.named("P_Modified_date").withIndex(21));

    public final ObjectIDColumn pCategoryID = createObjectIDColumn(ColumnMetadata.named("P_Category_Id").withIndex(22));

    public final TimestampColumn pCreatedDate = createTimestampColumn(ColumnMetadata.named("P_Created_Date").withIndex(23));

    public final ObjectIDColumn pCreatorID = createObjectIDColumn(ColumnMetadata.named("P_Creator_Id").withIndex(24));

    public final ObjectIDColumn pCreatorDelegateID = createObjectIDColumn(ColumnMetadata.named("P_Creator_Delegate_Id").withIndex(25));

    /**
     * P_Status_id and, below, P_Modified_date and P_Due_date keep lowercase parts in their SQL
     * names, and named() needs them exactly as spelled.
     */
    public final ObjectIDColumn pStatusID = createObjectIDColumn(ColumnMetadata.named("P_Status_id").withIndex(26));

    public final TimestampColumn pDueDate = createTimestampColumn(ColumnMetadata.named("P_Due_date").withIndex(27));

    public final ObjectIDColumn pDueDateAttributeID = createObjectIDColumn(ColumnMetadata.named("P_DueDate_Attribute_ID").withIndex(28));

    /**
     * The only IntColumn in this view, so offset values use Java int, which is wider than the
     * ShortColumn used for P_Project_Priority.
     */
    public final IntColumn pDueDateOffset = createIntColumn(ColumnMetadata.named("P_DueDate_Offset").withIndex(29));

    public final BooleanColumn pGroupPM = createBooleanColumn(ColumnMetadata.named("P_Group_PM").withIndex(30));

    public final ShortColumn pProjectPriority = createSmallIntColumn(ColumnMetadata.named("P_Project_Priority").withIndex(31));

    /**
     * Gives a separately aliased instance, so one query can refer to this view more than once;
     * each construction creates all 31 column objects again.
     */
    public QProjectFoldersQView(String alias) {
        super(QProjectFoldersQView.class, alias, TABLE_NAME);
    }

    /**
     * TABLE is built with this form, which passes only the view name.
     */
    public QProjectFoldersQView() {
        super(QProjectFoldersQView.class, TABLE_NAME);
    }

}
