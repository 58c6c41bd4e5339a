/*
 * Exposes the view UserInheritedRolesQ as a typed QueryDSL path so its 29 columns can be used as
 * fields in queries. The columns form three prefixed groups: U_ at positions 1 to 19, UG_ at 20 to
 * 24 and GR_ at 25 to 29. Column fields are final and created per instance, so the static TABLE
 * and any aliased instance each carry a full set.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

@SuppressWarnings("serial")
public class QUserInheritedRolesQView extends WRelationalPath<QUserInheritedRolesQView> {

    private static final long serialVersionUID = 1L;

    /**
     * This compile-time constant names the view in both constructors and is available even while
     * TABLE is being initialized.
     */
    public static final String TABLE_NAME = "UserInheritedRolesQ";

    /**
     * The default shared instance. Queries that reference the view twice need a second instance
     * from the alias constructor instead.
     */
    public static final QUserInheritedRolesQView TABLE = new QUserInheritedRolesQView();

    /**
     * The U_ group sits at positions 1 to 19 and has the same names and types as the U_ columns in
     * the other views of this package. Only its positions differ, so an index change here does not
     * carry over to them.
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
     * The UG_ group starts at position 20. Its own ID, deleted flag and last-modified timestamp
     * repeat the pattern of the U_ group.
     */
    public final ObjectIDColumn ugID = createObjectIDColumn(ColumnMetadata.named("UG_Id").withIndex(20));
    public final BooleanColumn ugDeleted = createBooleanColumn(ColumnMetadata.named("UG_Deleted").withIndex(21));
    public final TimestampColumn ugLastModified = createTimestampColumn(ColumnMetadata.named("UG_Last_Modified").withIndex(22));
    /**
     * The string UG_USER_Id keeps its upper-case USER exactly as written. The Java field name
     * ugUserID does not reflect that casing, so go by the string when matching it to the view.
     */
    public final ObjectIDColumn ugUserID = createObjectIDColumn(ColumnMetadata.named("UG_USER_Id").withIndex(23));
    public final ObjectIDColumn ugGroupID = createObjectIDColumn(ColumnMetadata.named("UG_Group_Id").withIndex(24));
    /**
     * The GR_ group spells id, group_id and role_id in lower case. These strings are used as
     * written, so they must match the view's column names as given.
     */
    public final ObjectIDColumn grID = createObjectIDColumn(ColumnMetadata.named("GR_id").withIndex(25));
    public final BooleanColumn grDeleted = createBooleanColumn(ColumnMetadata.named("GR_Deleted").withIndex(26));
    public final TimestampColumn grLastModified = createTimestampColumn(ColumnMetadata.named("GR_Last_Modified").withIndex(27));
    public final ObjectIDColumn grGroupID = createObjectIDColumn(ColumnMetadata.named("GR_group_id").withIndex(28));
    public final ObjectIDColumn grRoleID = createObjectIDColumn(ColumnMetadata.named("GR_role_id").withIndex(29));

    /**
     * Use this constructor when the view appears more than once in a query, so each occurrence has
     * a distinct alias.
     */
    public QUserInheritedRolesQView(String alias) {
        super(QUserInheritedRolesQView.class, alias, TABLE_NAME);
    }

    /**
     * No alias is passed to the base class here; this is the form used to build TABLE.
     */
    public QUserInheritedRolesQView() {
        super(QUserInheritedRolesQView.class, TABLE_NAME);
    }

}
