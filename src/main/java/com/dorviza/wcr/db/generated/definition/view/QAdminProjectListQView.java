/*
 * Describes the 35 columns of the AdminProjectListQ view as typed QueryDSL paths so queries can
 * select and filter them. Each public field pairs a database column name with its 1-based position
 * and a column type. The static TABLE instance serves queries that need the view once. Columns 1
 * to 10 carry a U_ prefix, 11 and 12 a G_ prefix, and 13 to 35 a P_ prefix.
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

/**
 * QAdminProjectListQView is a Querydsl query type for the AdminProjectListQ view.
 */
public class QAdminProjectListQView extends WRelationalPath<QAdminProjectListQView> {

    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "AdminProjectListQ";
    /**
     * Shared instance made with the no-argument constructor, which passes no alias. Build another
     * with the alias constructor when a query needs its own name for the view.
     */
    public static final QAdminProjectListQView TABLE = new QAdminProjectListQView();

    /**
     * Positions run from 1 to 35 without gaps, in declaration order, so a new column takes the
     * next free index.
     */
    public final ObjectIDColumn uID = createObjectIDColumn(ColumnMetadata.named("U_ID").withIndex(1));

    /**
     * String columns sit at positions 2 to 4, 7, 9, 12, 15, 17 and 18.
     */
    public final StringColumn uUsername = createStringColumn(ColumnMetadata.named("U_USERNAME").withIndex(2));

    public final StringColumn uLastname = createStringColumn(ColumnMetadata.named("U_LASTNAME").withIndex(3));

    public final StringColumn uFirstname = createStringColumn(ColumnMetadata.named("U_FIRSTNAME").withIndex(4));

    /**
     * Timestamp columns sit at positions 5, 10, 14, 21, 22 and 26.
     */
    public final TimestampColumn uActiveUntil = createTimestampColumn(ColumnMetadata.named("U_Active_Until").withIndex(5));

    /**
     * Boolean columns sit at positions 6, 20 and 29.
     */
    public final BooleanColumn uRegisteredUser = createBooleanColumn(ColumnMetadata.named("U_Registered_User").withIndex(6));

    public final StringColumn uAvatarFilename = createStringColumn(ColumnMetadata.named("U_Avatar_Filename").withIndex(7));

    /**
     * Object-ID columns are the most common type here, 14 of the 35: positions 1, 8, 11, 13, 16,
     * 19, 23 to 25, 27 and 31 to 34.
     */
    public final ObjectIDColumn uAvatarID = createObjectIDColumn(ColumnMetadata.named("U_Avatar_ID").withIndex(8));

    public final StringColumn uTimezoneID = createStringColumn(ColumnMetadata.named("U_Timezone_Id").withIndex(9));

    public final TimestampColumn uCreationDate = createTimestampColumn(ColumnMetadata.named("U_Creation_Date").withIndex(10));

    public final ObjectIDColumn gID = createObjectIDColumn(ColumnMetadata.named("G_ID").withIndex(11));

    public final StringColumn gGroupName = createStringColumn(ColumnMetadata.named("G_GROUPNAME").withIndex(12));

    public final ObjectIDColumn pID = createObjectIDColumn(ColumnMetadata.named("P_ID").withIndex(13));

    public final TimestampColumn pLastModified = createTimestampColumn(ColumnMetadata.named("P_LAST_MODIFIED").withIndex(14));

    public final StringColumn pProjectName = createStringColumn(ColumnMetadata.named("P_PROJECTNAME").withIndex(15));

    public final ObjectIDColumn pManagerID = createObjectIDColumn(ColumnMetadata.named("P_MANAGER_ID").withIndex(16));

    public final StringColumn pDescription = createStringColumn(ColumnMetadata.named("P_DESCRIPTION").withIndex(17));

    public final StringColumn pThumbnailURL = createStringColumn(ColumnMetadata.named("P_THUMBNAIL_URL").withIndex(18));

    /**
     * The metadata name keeps the mixed case P_Thumbnail_FP_ID, while neighbouring names such as
     * P_THUMBNAIL_URL are upper case. Names are given exactly as written.
     */
    public final ObjectIDColumn pThumbnailFPID = createObjectIDColumn(ColumnMetadata.named("P_Thumbnail_FP_ID").withIndex(19));

    public final BooleanColumn pIsTemplate = createBooleanColumn(ColumnMetadata.named("P_ISTEMPLATE").withIndex(20));

    public final TimestampColumn pModifiedDate = createTimestampColumn(ColumnMetadata.named("P_MODIFIED_DATE").withIndex(21));

    public final TimestampColumn pCreatedDate = createTimestampColumn(ColumnMetadata.named("P_CREATED_DATE").withIndex(22));

    public final ObjectIDColumn pCreatorID = createObjectIDColumn(ColumnMetadata.named("P_Creator_Id").withIndex(23));

    public final ObjectIDColumn pCreatorDelegateID = createObjectIDColumn(ColumnMetadata.named("P_Creator_Delegate_Id").withIndex(24));

    public final ObjectIDColumn pStatusID = createObjectIDColumn(ColumnMetadata.named("P_STATUS_ID").withIndex(25));

    public final TimestampColumn pDueDate = createTimestampColumn(ColumnMetadata.named("P_DUE_DATE").withIndex(26));

    public final ObjectIDColumn pDueDateAttributeID = createObjectIDColumn(ColumnMetadata.named("P_DueDate_Attribute_ID").withIndex(27));

    /**
     * The only plain integer column of the view.
     */
    public final IntColumn pDueDateOffset = createIntColumn(ColumnMetadata.named("P_DueDate_Offset").withIndex(28));

    public final BooleanColumn pGroupPM = createBooleanColumn(ColumnMetadata.named("P_GROUP_PM").withIndex(29));

    /**
     * Small-integer columns are exposed as ShortColumn, holding Java short values from -32768 to
     * 32767. This column and position 35 use it.
     */
    public final ShortColumn pIsProjectStatusActive = createSmallIntColumn(ColumnMetadata.named("P_Is_project_status_active").withIndex(30));

    public final ObjectIDColumn pCustomerID = createObjectIDColumn(ColumnMetadata.named("P_Customer_Id").withIndex(31));

    public final ObjectIDColumn pLocationID = createObjectIDColumn(ColumnMetadata.named("P_Location_Id").withIndex(32));

    public final ObjectIDColumn pSalespersonID = createObjectIDColumn(ColumnMetadata.named("P_Salesperson_Id").withIndex(33));

    public final ObjectIDColumn pCategoryID = createObjectIDColumn(ColumnMetadata.named("P_Category_Id").withIndex(34));

    public final ShortColumn pProjectPriority = createSmallIntColumn(ColumnMetadata.named("P_Project_Priority").withIndex(35));

    /**
     * The alias string is passed to the superclass together with the view name.
     */
    public QAdminProjectListQView(String alias) {
        super(QAdminProjectListQView.class, alias, TABLE_NAME);
    }

    /**
     * Used for TABLE.
     */
    public QAdminProjectListQView() {
        super(QAdminProjectListQView.class, TABLE_NAME);
    }

}
