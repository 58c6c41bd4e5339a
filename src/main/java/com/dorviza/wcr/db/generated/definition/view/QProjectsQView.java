/*
 * Maps the ProjectsQ view onto typed column objects for building queries. Its 63 columns fall into
 * prefixed groups: U_ at positions 1 to 19, G_ at 20 to 23, P_ plus one PS_ at 24 to 57, and C_ at
 * 58 to 63. Each field is built during instance initialization through a factory inherited from
 * WRelationalPath, from the exact column name and its 1-based position. TABLE is the shared
 * unaliased instance. The String constructor gives aliased instances, whose columns are created by
 * that instance's own initializers.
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

public class QProjectsQView extends WRelationalPath<QProjectsQView> {

    /**
     * Because this is a compile-time constant, TABLE can read it during class initialization
     * whatever the order of the static declarations.
     */
    public static final String TABLE_NAME = "ProjectsQ";

    /**
     * A single instance made when the class is initialized and reused by every caller that
     * references TABLE.
     */
    public static final QProjectsQView TABLE = new QProjectsQView();

    private static final long serialVersionUID = 1L;

    /**
     * The U_ group fills positions 1 to 19, matching declaration order. When adding or moving a
     * field, keep each withIndex equal to the column's place.
     */
    public final ObjectIDColumn uID = createObjectIDColumn(ColumnMetadata.named("U_Id").withIndex(1));
    public final BooleanColumn uDeleted = createBooleanColumn(ColumnMetadata.named("U_Deleted").withIndex(2));
    public final TimestampColumn uLastModified = createTimestampColumn(ColumnMetadata.named("U_Last_Modified").withIndex(3));
    public final StringColumn uUserName = createStringColumn(ColumnMetadata.named("U_UserName").withIndex(4));
    public final StringColumn uPwrd = createStringColumn(ColumnMetadata.named("U_Pwrd").withIndex(5));
    /**
     * U_Location_Id here and P_Location_Id at 34 are separate columns from two groups; the prefix,
     * not the field suffix, tells them apart.
     */
    public final ObjectIDColumn uLocationID = createObjectIDColumn(ColumnMetadata.named("U_Location_Id").withIndex(6));
    public final StringColumn uLastName = createStringColumn(ColumnMetadata.named("U_LastName").withIndex(7));
    public final StringColumn uFirstName = createStringColumn(ColumnMetadata.named("U_FirstName").withIndex(8));
    public final StringColumn uEmail = createStringColumn(ColumnMetadata.named("U_Email").withIndex(9));
    public final BooleanColumn uGuaranteedAccess = createBooleanColumn(ColumnMetadata.named("U_Guaranteed_Access").withIndex(10));
    public final StringColumn uPhoneNumber = createStringColumn(ColumnMetadata.named("U_PhoneNumber").withIndex(11));
    public final StringColumn uMobileNumber = createStringColumn(ColumnMetadata.named("U_MobileNumber").withIndex(12));
    public final StringColumn uFunction = createStringColumn(ColumnMetadata.named("U_Function").withIndex(13));
    public final TimestampColumn uActiveUntil = createTimestampColumn(ColumnMetadata.named("U_Active_Until").withIndex(14));
    public final BooleanColumn uRegisteredUser = createBooleanColumn(ColumnMetadata.named("U_Registered_User").withIndex(15));
    public final StringColumn uAvatarFilename = createStringColumn(ColumnMetadata.named("U_Avatar_Filename").withIndex(16));
    public final ObjectIDColumn uAvatarID = createObjectIDColumn(ColumnMetadata.named("U_Avatar_ID").withIndex(17));
    public final StringColumn uTimezoneID = createStringColumn(ColumnMetadata.named("U_Timezone_Id").withIndex(18));
    public final TimestampColumn uCreationDate = createTimestampColumn(ColumnMetadata.named("U_Creation_Date").withIndex(19));
    /**
     * The G_ group starts at position 20, right after the last U_ column at 19, and runs to 23.
     */
    public final ObjectIDColumn gID = createObjectIDColumn(ColumnMetadata.named("G_Id").withIndex(20));
    public final BooleanColumn gDeleted = createBooleanColumn(ColumnMetadata.named("G_Deleted").withIndex(21));
    public final TimestampColumn gLastModified = createTimestampColumn(ColumnMetadata.named("G_Last_Modified").withIndex(22));
    public final StringColumn gGroupName = createStringColumn(ColumnMetadata.named("G_GroupName").withIndex(23));
    /**
     * The P_ group starts at 24. The name here is P_Id rather than the P_ID spelling in
     * QProjectsIManageQView, and each view keeps the spelling shown in its own string.
     */
    public final ObjectIDColumn pID = createObjectIDColumn(ColumnMetadata.named("P_Id").withIndex(24));
    public final BooleanColumn pDeleted = createBooleanColumn(ColumnMetadata.named("P_Deleted").withIndex(25));
    public final TimestampColumn pLastModified = createTimestampColumn(ColumnMetadata.named("P_Last_Modified").withIndex(26));
    public final StringColumn pProjectName = createStringColumn(ColumnMetadata.named("P_ProjectName").withIndex(27));
    public final ObjectIDColumn pManagerID = createObjectIDColumn(ColumnMetadata.named("P_Manager_Id").withIndex(28));
    public final StringColumn pDescription = createStringColumn(ColumnMetadata.named("P_Description").withIndex(29));
    public final StringColumn pThumbnailUrl = createStringColumn(ColumnMetadata.named("P_Thumbnail_Url").withIndex(30));
    public final ObjectIDColumn pThumbnailFPID = createObjectIDColumn(ColumnMetadata.named("P_Thumbnail_FP_ID").withIndex(31));
    /**
     * Spelled P_IsTemplate here and P_isTemplate in QProjectsIManageQView; each field carries its
     * own string unchanged.
     */
    public final BooleanColumn pIsTemplate = createBooleanColumn(ColumnMetadata.named("P_IsTemplate").withIndex(32));
    public final ObjectIDColumn pCustomerID = createObjectIDColumn(ColumnMetadata.named("P_Customer_Id").withIndex(33));
    public final ObjectIDColumn pLocationID = createObjectIDColumn(ColumnMetadata.named("P_Location_Id").withIndex(34));
    public final ObjectIDColumn pSalespersonID = createObjectIDColumn(ColumnMetadata.named("P_Salesperson_Id").withIndex(35));
    public final TimestampColumn pModifiedDate = createTimestampColumn(ColumnMetadata.named("P_Modified_date").withIndex(36));
    public final ObjectIDColumn pCategoryID = createObjectIDColumn(ColumnMetadata.named("P_Category_Id").withIndex(37));
    public final TimestampColumn pCreatedDate = createTimestampColumn(ColumnMetadata.named("P_Created_Date").withIndex(38));
    public final ObjectIDColumn pCreatorID = createObjectIDColumn(ColumnMetadata.named("P_Creator_Id").withIndex(39));
    public final ObjectIDColumn pCreatorDelegateID = createObjectIDColumn(ColumnMetadata.named("P_Creator_Delegate_Id").withIndex(40));
    public final ObjectIDColumn pStatusID = createObjectIDColumn(ColumnMetadata.named("P_Status_id").withIndex(41));
    /**
     * Java code uses the field name pSDisplayOrder, while the metadata carries the column name
     * PS_Display_Order with its PS_ prefix. It sits at 42, inside the P_ range.
     */
    public final ShortColumn pSDisplayOrder = createSmallIntColumn(ColumnMetadata.named("PS_Display_Order").withIndex(42));
    public final TimestampColumn pDueDate = createTimestampColumn(ColumnMetadata.named("P_Due_date").withIndex(43));
    public final ObjectIDColumn pDueDateAttributeID = createObjectIDColumn(ColumnMetadata.named("P_DueDate_Attribute_ID").withIndex(44));
    public final IntColumn pDueDateOffset = createIntColumn(ColumnMetadata.named("P_DueDate_Offset").withIndex(45));
    public final BooleanColumn pGroupPM = createBooleanColumn(ColumnMetadata.named("P_Group_PM").withIndex(46));
    /**
     * Created through createSmallIntColumn but declared as ShortColumn, like pDocLibTemplateType,
     * the auto-name fields and pProjectPriority below.
     */
    public final ShortColumn pIsProjectStatusActive = createSmallIntColumn(ColumnMetadata.named("P_Is_project_status_active").withIndex(47));
    public final StringColumn pProjectCreationForm = createStringColumn(ColumnMetadata.named("P_Project_Creation_Form").withIndex(48));
    /**
     * Upper-case names such as P_SRC_PROJECT_ID go into the metadata unchanged, while the Java
     * field uses camel case.
     */
    public final ObjectIDColumn pSrcProjectID = createObjectIDColumn(ColumnMetadata.named("P_SRC_PROJECT_ID").withIndex(49));
    public final ObjectIDColumn pSrcTemplateID = createObjectIDColumn(ColumnMetadata.named("P_SRC_TEMPLATE_ID").withIndex(50));
    public final ObjectIDColumn pDocLibTemplateID = createObjectIDColumn(ColumnMetadata.named("P_DOC_LIB_TEMPLATE_ID").withIndex(51));
    public final ShortColumn pDocLibTemplateType = createSmallIntColumn(ColumnMetadata.named("P_Doc_Lib_Template_Type").withIndex(52));
    public final StringColumn pAutoNamePrefix = createStringColumn(ColumnMetadata.named("P_AutoName_Prefix").withIndex(53));
    public final StringColumn pAutoNameSuffix = createStringColumn(ColumnMetadata.named("P_AutoName_Suffix").withIndex(54));
    public final ShortColumn pAutoNameCounterLength = createSmallIntColumn(ColumnMetadata.named("P_AutoName_Counter_Length").withIndex(55));
    public final ShortColumn pAutoNameOption = createSmallIntColumn(ColumnMetadata.named("P_AutoName_Option").withIndex(56));
    public final ShortColumn pProjectPriority = createSmallIntColumn(ColumnMetadata.named("P_Project_Priority").withIndex(57));
    /**
     * The C_ group occupies positions 58 to 63, the last ones, so a column appended after cMenuID
     * would take 64.
     */
    public final ObjectIDColumn cID = createObjectIDColumn(ColumnMetadata.named("C_Id").withIndex(58));
    public final BooleanColumn cDeleted = createBooleanColumn(ColumnMetadata.named("C_Deleted").withIndex(59));
    public final TimestampColumn cLastModified = createTimestampColumn(ColumnMetadata.named("C_Last_Modified").withIndex(60));
    public final StringColumn cCompanyName = createStringColumn(ColumnMetadata.named("C_CompanyName").withIndex(61));
    public final StringColumn cLegalName = createStringColumn(ColumnMetadata.named("C_LegalName").withIndex(62));
    public final ObjectIDColumn cMenuID = createObjectIDColumn(ColumnMetadata.named("C_Menu_ID").withIndex(63));


    /**
     * Forwards the alias with the class and TABLE_NAME, so this instance reads the same view under
     * another name, with its column fields created afresh for it.
     */
    public QProjectsQView(String alias) {
        super(QProjectsQView.class, alias, TABLE_NAME);
    }

    /**
     * The unaliased form, used to build TABLE.
     */
    public QProjectsQView() {
        super(QProjectsQView.class, TABLE_NAME);
    }
}
