/*
 * Maps the view User_MembersQ onto typed QueryDSL column fields so queries can select and filter
 * its 25 columns through final fields. Positions 1 to 6 hold M_ columns and positions 7 to 25 hold
 * the same U_ column set used by other views in this package. The static TABLE instance serves
 * ordinary queries, and the alias constructor provides extra instances for self-joins.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

/**
 * User_MembersQDB view is a QueryDSL query type QUserMembersQ
 *
 */
@SuppressWarnings("serial")
public class QUserMembersQView extends WRelationalPath<QUserMembersQView> {
    private static final long serialVersionUID = 1L;

    /**
     * Both constructors hand this name to the base class, so it is the single place the view's
     * name is set.
     */
    public static final String TABLE_NAME = "User_MembersQ";

    /**
     * Built once during class initialization with no alias. Its final column fields are assigned
     * before the instance becomes reachable.
     */
    public static final QUserMembersQView TABLE = new QUserMembersQView();

    /**
     * Indexes count from 1 in field order and run without gaps up to 25. Inserting a field means
     * shifting every later withIndex value by one.
     */
    public final ObjectIDColumn mID = createObjectIDColumn(ColumnMetadata.named("M_Id").withIndex(1));
    public final BooleanColumn mDeleted = createBooleanColumn(ColumnMetadata.named("M_Deleted").withIndex(2));
    public final TimestampColumn mLastModified = createTimestampColumn(ColumnMetadata.named("M_Last_Modified").withIndex(3));
    /**
     * The lower-case "id" in M_Project_id is kept exactly as written, because the string is the
     * column identifier in the built SQL.
     */
    public final ObjectIDColumn mProjectID = createObjectIDColumn(ColumnMetadata.named("M_Project_id").withIndex(4));
    public final ObjectIDColumn mUserID = createObjectIDColumn(ColumnMetadata.named("M_User_Id").withIndex(5));
    /**
     * M_User_Id and M_Role_Id are ObjectIDColumn values like the other identifier fields, so they
     * can be compared with other ObjectIDColumn fields such as uID in query predicates.
     */
    public final ObjectIDColumn mRoleID = createObjectIDColumn(ColumnMetadata.named("M_Role_Id").withIndex(6));
    /**
     * The U_ group starts at position 7 here, while the same columns start at 1 in the
     * inherited-roles view and at 19 in the folder-permissions view.
     */
    public final ObjectIDColumn uID = createObjectIDColumn(ColumnMetadata.named("U_Id").withIndex(7));
    public final BooleanColumn uDeleted = createBooleanColumn(ColumnMetadata.named("U_Deleted").withIndex(8));
    public final TimestampColumn uLastModified = createTimestampColumn(ColumnMetadata.named("U_Last_Modified").withIndex(9));
    public final StringColumn uUserName = createStringColumn(ColumnMetadata.named("U_UserName").withIndex(10));
    public final StringColumn uPwrd = createStringColumn(ColumnMetadata.named("U_Pwrd").withIndex(11));
    public final ObjectIDColumn uLocationID = createObjectIDColumn(ColumnMetadata.named("U_Location_Id").withIndex(12));
    public final StringColumn uLastName = createStringColumn(ColumnMetadata.named("U_LastName").withIndex(13));
    public final StringColumn uFirstName = createStringColumn(ColumnMetadata.named("U_FirstName").withIndex(14));
    public final StringColumn uEmail = createStringColumn(ColumnMetadata.named("U_Email").withIndex(15));
    public final BooleanColumn uGuaranteedAccess = createBooleanColumn(ColumnMetadata.named("U_Guaranteed_Access").withIndex(16));
    public final StringColumn uPhoneNumber = createStringColumn(ColumnMetadata.named("U_PhoneNumber").withIndex(17));
    public final StringColumn uMobileNumber = createStringColumn(ColumnMetadata.named("U_MobileNumber").withIndex(18));
    public final StringColumn uFunction = createStringColumn(ColumnMetadata.named("U_Function").withIndex(19));
    public final TimestampColumn uActiveUntil = createTimestampColumn(ColumnMetadata.named("U_Active_Until").withIndex(20));
    public final BooleanColumn uRegisteredUser = createBooleanColumn(ColumnMetadata.named("U_Registered_User").withIndex(21));
    public final StringColumn uAvatarFilename = createStringColumn(ColumnMetadata.named("U_Avatar_Filename").withIndex(22));
    public final ObjectIDColumn uAvatarID = createObjectIDColumn(ColumnMetadata.named("U_Avatar_ID").withIndex(23));
    public final StringColumn uTimezoneID = createStringColumn(ColumnMetadata.named("U_Timezone_Id").withIndex(24));
    public final TimestampColumn uCreationDate = createTimestampColumn(ColumnMetadata.named("U_Creation_Date").withIndex(25));

    /**
     * Gives a separately aliased instance with its own column fields, for queries that reference
     * this view more than once.
     */
    public QUserMembersQView(String alias) {
        super(QUserMembersQView.class, alias, TABLE_NAME);
    }

    /**
     * Passes no alias to the base class; TABLE is created through this constructor.
     */
    public QUserMembersQView() {
        super(QUserMembersQView.class, TABLE_NAME);
    }
}
