/*
 * Gives queries typed access to the Own_ProjectsQ view. It defines 43 columns in a U_ block
 * (positions 1 to 19) and a P_ block (20 to 43), plus a shared TABLE and an alias constructor.
 * Both constructors pass the class and TABLE_NAME to WRelationalPath, and the column fields are
 * built after that, in declaration order, each with its view name and position. The U_ block has
 * the same 19 names and Java types as the U_ blocks of the approvers and report views, though at
 * different positions in each.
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
 * QOwnProjectsQView is a Querydsl query type for the Own_ProjectsQ view.
 */
public class QOwnProjectsQView extends WRelationalPath<QOwnProjectsQView> {

    /**
     * A fixed value that keeps the serialized form stable across recompiles with the same fields.
     */
    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "Own_ProjectsQ";
    /**
     * Shared instance built at class load through the no-alias constructor. TABLE_NAME, a
     * compile-time constant, is already set when it runs.
     */
    public static final QOwnProjectsQView TABLE = new QOwnProjectsQView();

    /**
     * Position 1. The positions in this class follow declaration order with no gaps, from 1 to 43.
     */
    public final ObjectIDColumn uID = createObjectIDColumn(ColumnMetadata.named("U_Id").withIndex(1));

    public final BooleanColumn uDeleted = createBooleanColumn(ColumnMetadata.named("U_Deleted").withIndex(2));

    public final TimestampColumn uLastModified = createTimestampColumn(ColumnMetadata.named("U_Last_Modified").withIndex(3));

    public final StringColumn uUserName = createStringColumn(ColumnMetadata.named("U_UserName").withIndex(4));

    public final StringColumn uPwrd = createStringColumn(ColumnMetadata.named("U_Pwrd").withIndex(5));

    public final ObjectIDColumn uLocationID = createObjectIDColumn(ColumnMetadata.named("U_Location_Id").withIndex(6));

    public final StringColumn uLastName = createStringColumn(ColumnMetadata.named("U_LastName").withIndex(7));

    public final StringColumn uFirstName = createStringColumn(ColumnMetadata.named("U_FirstName").withIndex(8));

    public final StringColumn uEmail = createStringColumn(ColumnMetadata.named("U_Email").withIndex(9));

    /**
     * One of three Boolean U_ columns, with U_Deleted and U_Registered_User. The other U_ columns
     * are id, string or timestamp columns.
     */
    public final BooleanColumn uGuaranteedAccess = createBooleanColumn(ColumnMetadata.named("U_Guaranteed_Access").withIndex(10));

    public final StringColumn uPhoneNumber = createStringColumn(ColumnMetadata.named("U_PhoneNumber").withIndex(11));

    public final StringColumn uMobileNumber = createStringColumn(ColumnMetadata.named("U_MobileNumber").withIndex(12));

    public final StringColumn uFunction = createStringColumn(ColumnMetadata.named("U_Function").withIndex(13));

    public final TimestampColumn uActiveUntil = createTimestampColumn(ColumnMetadata.named("U_Active_Until").withIndex(14));

    public final BooleanColumn uRegisteredUser = createBooleanColumn(ColumnMetadata.named("U_Registered_User").withIndex(15));

    public final StringColumn uAvatarFilename = createStringColumn(ColumnMetadata.named("U_Avatar_Filename").withIndex(16));

    /**
     * The avatar is exposed twice: as a file name string at 16 and as an object id here at 17.
     */
    public final ObjectIDColumn uAvatarID = createObjectIDColumn(ColumnMetadata.named("U_Avatar_ID").withIndex(17));

    public final StringColumn uTimezoneID = createStringColumn(ColumnMetadata.named("U_Timezone_Id").withIndex(18));

    public final TimestampColumn uCreationDate = createTimestampColumn(ColumnMetadata.named("U_Creation_Date").withIndex(19));

    /**
     * First P_ column. Its position 20 follows directly on U_Creation_Date at 19.
     */
    public final ObjectIDColumn pID = createObjectIDColumn(ColumnMetadata.named("P_Id").withIndex(20));

    public final BooleanColumn pDeleted = createBooleanColumn(ColumnMetadata.named("P_Deleted").withIndex(21));

    public final TimestampColumn pLastModified = createTimestampColumn(ColumnMetadata.named("P_Last_Modified").withIndex(22));

    public final StringColumn pProjectName = createStringColumn(ColumnMetadata.named("P_ProjectName").withIndex(23));

    public final ObjectIDColumn pManagerID = createObjectIDColumn(ColumnMetadata.named("P_Manager_Id").withIndex(24));

    public final StringColumn pDescription = createStringColumn(ColumnMetadata.named("P_Description").withIndex(25));

    public final StringColumn pThumbnailUrl = createStringColumn(ColumnMetadata.named("P_Thumbnail_Url").withIndex(26));

    public final ObjectIDColumn pThumbnailFPID = createObjectIDColumn(ColumnMetadata.named("P_Thumbnail_FP_ID").withIndex(27));

    public final BooleanColumn pIsTemplate = createBooleanColumn(ColumnMetadata.named("P_IsTemplate").withIndex(28));

    public final ObjectIDColumn pCustomerID = createObjectIDColumn(ColumnMetadata.named("P_Customer_Id").withIndex(29));

    public final ObjectIDColumn pLocationID = createObjectIDColumn(ColumnMetadata.named("P_Location_Id").withIndex(30));

    public final ObjectIDColumn pSalespersonID = createObjectIDColumn(ColumnMetadata.named("P_Salesperson_Id").withIndex(31));

    /**
     * P_Modified_date and P_Last_Modified are separate timestamp columns, at 32 and 22.
     */
    public final TimestampColumn pModifiedDate = createTimestampColumn(ColumnMetadata.named("P_Modified_date").withIndex(32));

    public final ObjectIDColumn pCategoryID = createObjectIDColumn(ColumnMetadata.named("P_Category_Id").withIndex(33));

    public final TimestampColumn pCreatedDate = createTimestampColumn(ColumnMetadata.named("P_Created_Date").withIndex(34));

    public final ObjectIDColumn pCreatorID = createObjectIDColumn(ColumnMetadata.named("P_Creator_Id").withIndex(35));

    public final ObjectIDColumn pCreatorDelegateID = createObjectIDColumn(ColumnMetadata.named("P_Creator_Delegate_Id").withIndex(36));

    public final ObjectIDColumn pStatusID = createObjectIDColumn(ColumnMetadata.named("P_Status_id").withIndex(37));

    /**
     * The due date spans three columns at 38 to 40: this timestamp, an attribute object id and an
     * int offset.
     */
    public final TimestampColumn pDueDate = createTimestampColumn(ColumnMetadata.named("P_Due_date").withIndex(38));

    public final ObjectIDColumn pDueDateAttributeID = createObjectIDColumn(ColumnMetadata.named("P_DueDate_Attribute_ID").withIndex(39));

    public final IntColumn pDueDateOffset = createIntColumn(ColumnMetadata.named("P_DueDate_Offset").withIndex(40));

    /**
     * P_Group_PM is Boolean, while the two columns after it are smallints read as Short.
     */
    public final BooleanColumn pGroupPM = createBooleanColumn(ColumnMetadata.named("P_Group_PM").withIndex(41));

    public final ShortColumn pProjectPriority = createSmallIntColumn(ColumnMetadata.named("P_Project_Priority").withIndex(42));

    /**
     * A smallint, not a Boolean, so its values come back as Short numbers.
     */
    public final ShortColumn pIsProjectStatusActive = createSmallIntColumn(ColumnMetadata.named("P_Is_project_status_active").withIndex(43));

    /**
     * Aliased instance for a query that names the view twice. The alias reaches the superclass
     * before the columns are built.
     */
    public QOwnProjectsQView(String alias) {
        super(QOwnProjectsQView.class, alias, TABLE_NAME);
    }

    /**
     * Used by TABLE, and passes only the class and TABLE_NAME.
     */
    public QOwnProjectsQView() {
        super(QOwnProjectsQView.class, TABLE_NAME);
    }

}
