/*
 * Describes the database view wctask_typesQ as a set of typed Querydsl column paths, so queries
 * can select, filter and join on its columns through Java fields instead of raw names. Each public
 * final field pairs one view column name with its position and with a value type set by the create
 * method that builds it. The columns come in two runs: those prefixed WCTT at positions 1 to 33
 * and those prefixed U at 34 to 52. Callers use the shared TABLE instance, or an instance built
 * with its own alias when the view appears twice in one query.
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
 * QWCTaskTypesQView is a Querydsl query type for the wctask_typesQ view.
 */
public class QWCTaskTypesQView extends WRelationalPath<QWCTaskTypesQView> {

    /**
     * Fixed serialization version; changing it makes instances serialized under the old value
     * unreadable.
     */
    private static final long serialVersionUID = 1L;
    /**
     * View name as written into SQL, passed to the superclass by both constructors. As a
     * compile-time constant it already holds its value while TABLE below is built during class
     * initialization, whereas a non-constant field declared after TABLE would still be null at
     * that point.
     */
    public static final String TABLE_NAME = "wctask_typesQ";
    /**
     * Default instance, created once when the class is initialized, by the constructor without an
     * alias. A query that joins the view to itself cannot use this one for both sides and needs a
     * second instance from the alias constructor.
     */
    public static final QWCTaskTypesQView TABLE = new QWCTaskTypesQView();

    /**
     * Each field gives the column name exactly as the view spells it and its position through
     * withIndex. Positions run from 1 to 52 in declaration order with no gaps, so adding or moving
     * a view column means renumbering every later field. These initializers run in the constructor
     * after the superclass constructor, top to bottom.
     */
    public final ObjectIDColumn wcttID = createObjectIDColumn(ColumnMetadata.named("WCTT_Id").withIndex(1));

    public final BooleanColumn wcttDeleted = createBooleanColumn(ColumnMetadata.named("WCTT_Deleted").withIndex(2));

    public final TimestampColumn wcttLastModified = createTimestampColumn(ColumnMetadata.named("WCTT_Last_Modified").withIndex(3));

    public final StringColumn wcttTypeName = createStringColumn(ColumnMetadata.named("WCTT_type_Name").withIndex(4));

    public final StringColumn wcttDescription = createStringColumn(ColumnMetadata.named("WCTT_Description").withIndex(5));

    /**
     * Built with createSmallIntColumn, so this and every other ShortColumn field here is typed as
     * a short rather than a boolean, and a condition on it compares short values, not true or
     * false.
     */
    public final ShortColumn wcttFinishIfCompleted = createSmallIntColumn(ColumnMetadata.named("WCTT_Finish_if_Compeleted").withIndex(6));

    public final ShortColumn wcttApproximateLength = createSmallIntColumn(ColumnMetadata.named("WCTT_Approximate_Length").withIndex(7));

    public final ShortColumn wcttApproximateTime = createSmallIntColumn(ColumnMetadata.named("WCTT_Approximate_Time").withIndex(8));

    public final ObjectIDColumn wcttCreatorID = createObjectIDColumn(ColumnMetadata.named("WCTT_Creator_ID").withIndex(9));

    public final IntColumn wcttProperties = createIntColumn(ColumnMetadata.named("WCTT_Properties").withIndex(10));

    public final ObjectIDColumn wcttDefDocAttrCatID = createObjectIDColumn(ColumnMetadata.named("WCTT_def_doc_attr_cat_id").withIndex(11));

    public final StringColumn wcttDefDocFolderName = createStringColumn(ColumnMetadata.named("WCTT_def_doc_folder_name").withIndex(12));

    public final IntColumn wcttDocumentsPrefs = createIntColumn(ColumnMetadata.named("WCTT_documents_prefs").withIndex(13));

    public final IntColumn wcttDiscussionsPrefs = createIntColumn(ColumnMetadata.named("WCTT_discussions_prefs").withIndex(14));

    public final IntColumn wcttDiscussionContext = createIntColumn(ColumnMetadata.named("WCTT_Discussion_Context").withIndex(15));

    public final ShortColumn wcttShowDocumentDiscussions = createSmallIntColumn(ColumnMetadata.named("WCTT_Show_Document_Discussions").withIndex(16));

    public final StringColumn wcttIconURL = createStringColumn(ColumnMetadata.named("WCTT_Icon_URL").withIndex(17));

    public final StringColumn wcttHasWorkflow = createStringColumn(ColumnMetadata.named("WCTT_HasWorkflow").withIndex(18));

    public final BooleanColumn wcttRestrictAssignees = createBooleanColumn(ColumnMetadata.named("WCTT_restrict_assignees").withIndex(19));

    public final ObjectIDColumn wcttMainAssigneeID = createObjectIDColumn(ColumnMetadata.named("WCTT_Main_Assignee_ID").withIndex(20));

    public final BooleanColumn wcttEmptySpecCleanProjAttr = createBooleanColumn(ColumnMetadata.named("WCTT_Empty_Spec_Clean_ProjAttr").withIndex(21));

    public final ShortColumn wcttNotifyCreator = createSmallIntColumn(ColumnMetadata.named("WCTT_Notify_Creator").withIndex(22));

    public final ShortColumn wcttAutomaticallyDeleted = createSmallIntColumn(ColumnMetadata.named("WCTT_Automatically_Deleted").withIndex(23));

    public final ShortColumn wcttDeepValidation = createSmallIntColumn(ColumnMetadata.named("WCTT_Deep_Validation").withIndex(24));

    public final ObjectIDColumn wcttDueDateAttributeID = createObjectIDColumn(ColumnMetadata.named("WCTT_DueDate_Attribute_ID").withIndex(25));

    public final IntColumn wcttDueDateOffset = createIntColumn(ColumnMetadata.named("WCTT_DueDate_Offset").withIndex(26));

    public final ShortColumn wcttDueDateEditable = createSmallIntColumn(ColumnMetadata.named("WCTT_DueDate_Editable").withIndex(27));

    public final ShortColumn wcttPasswdReqOnCompletion = createSmallIntColumn(ColumnMetadata.named("WCTT_Passwd_Req_On_Completion").withIndex(28));

    public final ObjectIDColumn wcttDashboardID = createObjectIDColumn(ColumnMetadata.named("WCTT_Dashboard_ID").withIndex(29));

    public final ObjectIDColumn wcttCreationDashboardID = createObjectIDColumn(ColumnMetadata.named("WCTT_Creation_Dashboard_ID").withIndex(30));

    public final ObjectIDColumn wcttExecutionDashboardID = createObjectIDColumn(ColumnMetadata.named("WCTT_Execution_Dashboard_ID").withIndex(31));

    public final ShortColumn wcttExecutionDashboardOpensViewer = createSmallIntColumn(ColumnMetadata.named("WCTT_Execution_Dashboard_Opens_Viewer").withIndex(32));

    public final ShortColumn wcttLayoutXMLDirty = createSmallIntColumn(ColumnMetadata.named("WCTT_Layout_XML_Dirty").withIndex(33));

    /**
     * From position 34 the column names switch from the WCTT prefix to the U prefix, and the field
     * names keep that prefix too. This keeps look-alike pairs apart: wcttDeleted at 2 and uDeleted
     * at 35 are different columns, as are wcttLastModified at 3 and uLastModified at 36.
     */
    public final ObjectIDColumn uID = createObjectIDColumn(ColumnMetadata.named("U_Id").withIndex(34));

    public final BooleanColumn uDeleted = createBooleanColumn(ColumnMetadata.named("U_Deleted").withIndex(35));

    public final TimestampColumn uLastModified = createTimestampColumn(ColumnMetadata.named("U_Last_Modified").withIndex(36));

    public final StringColumn uUserName = createStringColumn(ColumnMetadata.named("U_UserName").withIndex(37));

    public final StringColumn uPwrd = createStringColumn(ColumnMetadata.named("U_Pwrd").withIndex(38));

    public final ObjectIDColumn uLocationID = createObjectIDColumn(ColumnMetadata.named("U_Location_Id").withIndex(39));

    public final StringColumn uLastName = createStringColumn(ColumnMetadata.named("U_LastName").withIndex(40));

    public final StringColumn uFirstName = createStringColumn(ColumnMetadata.named("U_FirstName").withIndex(41));

    public final StringColumn uEmail = createStringColumn(ColumnMetadata.named("U_Email").withIndex(42));

    public final BooleanColumn uGuaranteedAccess = createBooleanColumn(ColumnMetadata.named("U_Guaranteed_Access").withIndex(43));

    public final StringColumn uPhoneNumber = createStringColumn(ColumnMetadata.named("U_PhoneNumber").withIndex(44));

    public final StringColumn uMobileNumber = createStringColumn(ColumnMetadata.named("U_MobileNumber").withIndex(45));

    public final StringColumn uFunction = createStringColumn(ColumnMetadata.named("U_Function").withIndex(46));

    public final TimestampColumn uActiveUntil = createTimestampColumn(ColumnMetadata.named("U_Active_Until").withIndex(47));

    public final BooleanColumn uRegisteredUser = createBooleanColumn(ColumnMetadata.named("U_Registered_User").withIndex(48));

    public final StringColumn uAvatarFilename = createStringColumn(ColumnMetadata.named("U_Avatar_Filename").withIndex(49));

    public final ObjectIDColumn uAvatarID = createObjectIDColumn(ColumnMetadata.named("U_Avatar_ID").withIndex(50));

    public final StringColumn uTimezoneID = createStringColumn(ColumnMetadata.named("U_Timezone_Id").withIndex(51));

    public final TimestampColumn uCreationDate = createTimestampColumn(ColumnMetadata.named("U_Creation_Date").withIndex(52));

    /**
     * Builds an instance under the caller's alias, so the view can appear several times in one
     * query with each copy's columns qualified by its own alias; the view name stays TABLE_NAME.
     */
    public QWCTaskTypesQView(String alias) {
        super(QWCTaskTypesQView.class, alias, TABLE_NAME);
    }

    /**
     * Builds an instance from the view name alone, with no caller-given alias; TABLE is created
     * this way.
     */
    public QWCTaskTypesQView() {
        super(QWCTaskTypesQView.class, TABLE_NAME);
    }

}
