/*
 * Declares a QueryDSL path for the view "Project_all_user_membersQ", with a P_ project column,
 * twenty U_-prefixed columns and two membership columns. Each field ties a Java column type to a
 * database name and a 1-based position, from P_id at 1 to M_Deleted at 22. Callers either use the
 * shared TABLE or create an aliased instance to join the view with itself. The view carries two
 * delete columns, U_Deleted and M_Deleted, and a query has to name whichever one it means.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

public class QProjectAllUserMembersQView extends WRelationalPath<QProjectAllUserMembersQView> {

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "Project_all_user_membersQ";
    public static final QProjectAllUserMembersQView TABLE = new QProjectAllUserMembersQView();

    /**
     * The database name is spelled "P_id" with a lowercase d, unlike "P_Id" in the group-members
     * view, and the field must keep this spelling to match the view.
     */
    public final ObjectIDColumn pID = createObjectIDColumn(ColumnMetadata.named("P_id").withIndex(1));
    public final ObjectIDColumn uID = createObjectIDColumn(ColumnMetadata.named("U_Id").withIndex(2));
    public final BooleanColumn uDeleted = createBooleanColumn(ColumnMetadata.named("U_Deleted").withIndex(3));
    public final TimestampColumn uLastModified = createTimestampColumn(ColumnMetadata.named("U_Last_Modified").withIndex(4));
    public final StringColumn uUserName = createStringColumn(ColumnMetadata.named("U_UserName").withIndex(5));
    /**
     * A plain StringColumn like the name and contact columns around it; the type gives it no
     * special handling.
     */
    public final StringColumn uPwrd = createStringColumn(ColumnMetadata.named("U_Pwrd").withIndex(6));
    public final ObjectIDColumn uLocationID = createObjectIDColumn(ColumnMetadata.named("U_Location_Id").withIndex(7));
    public final StringColumn uLastName = createStringColumn(ColumnMetadata.named("U_LastName").withIndex(8));
    public final StringColumn uFirstName = createStringColumn(ColumnMetadata.named("U_FirstName").withIndex(9));
    public final StringColumn uEmail = createStringColumn(ColumnMetadata.named("U_Email").withIndex(10));
    public final BooleanColumn uGuaranteedAccess = createBooleanColumn(ColumnMetadata.named("U_Guaranteed_Access").withIndex(11));
    public final StringColumn uPhoneNumber = createStringColumn(ColumnMetadata.named("U_PhoneNumber").withIndex(12));
    public final StringColumn uMobileNumber = createStringColumn(ColumnMetadata.named("U_MobileNumber").withIndex(13));
    public final StringColumn uFunction = createStringColumn(ColumnMetadata.named("U_Function").withIndex(14));
    /**
     * Together with U_Last_Modified and U_Creation_Date, one of three timestamp columns, so
     * comparisons against it take timestamp values rather than strings.
     */
    public final TimestampColumn uActiveUntil = createTimestampColumn(ColumnMetadata.named("U_Active_Until").withIndex(15));
    public final BooleanColumn uRegisteredUser = createBooleanColumn(ColumnMetadata.named("U_Registered_User").withIndex(16));
    public final StringColumn uAvatarFilename = createStringColumn(ColumnMetadata.named("U_Avatar_Filename").withIndex(17));
    public final ObjectIDColumn uAvatarID = createObjectIDColumn(ColumnMetadata.named("U_Avatar_ID").withIndex(18));
    public final StringColumn uTimezoneID = createStringColumn(ColumnMetadata.named("U_Timezone_Id").withIndex(19));
    public final TimestampColumn uCreationDate = createTimestampColumn(ColumnMetadata.named("U_Creation_Date").withIndex(20));
    /**
     * Typed as StringColumn, not BooleanColumn, so filters on it compare text values even though
     * the name reads like a flag.
     */
    public final StringColumn invitedDirectly = createStringColumn(ColumnMetadata.named("invited_directly").withIndex(21));
    /**
     * The only M_-prefixed column, and a separate delete column from U_Deleted at position 3.
     */
    public final BooleanColumn mDeleted = createBooleanColumn(ColumnMetadata.named("M_Deleted").withIndex(22));

    /**
     * The variable becomes this instance's alias, letting two copies of the view take part in one
     * query.
     */
    public QProjectAllUserMembersQView(String variable) {
        super(QProjectAllUserMembersQView.class, variable, TABLE_NAME);
    }

    public QProjectAllUserMembersQView(){
        super(QProjectAllUserMembersQView.class, TABLE_NAME);
    }
}
