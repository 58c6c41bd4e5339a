/*
 * Exposes the company_userQ view to Querydsl as 54 typed columns, grouped by the SQL name prefixes
 * C_, L_, U_ and O_ in that order. Each field is built from column metadata holding the SQL name
 * and a 1-based index that follows declaration order without gaps, and no column is flagged
 * notNull. Instance fields are initialized only after the WRelationalPath constructor returns, so
 * every instance, including the shared TABLE, gets its own column objects. Callers use TABLE
 * directly or the variable constructor for a second instance.
 */
package com.dorviza.wcr.db.generated.definition.view;

import static com.querydsl.sql.ColumnMetadata.named;

import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;

/**
 * Querydsl query type for the company_userQ view.
 */
public class QCompanyUserQView extends WRelationalPath<QCompanyUserQView> {

    /**
     * Fixes the serialization stream identifier, so Java serialization does not derive one from
     * the class shape, which would change whenever a column field is added or removed.
     */
    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "company_userQ";

    /**
     * Built during class initialization; TABLE_NAME is a compile-time constant, so the view name
     * is available here even though both fields are static.
     */
    public static final QCompanyUserQView TABLE = new QCompanyUserQView();

    /**
     * The C_ group spans indexes 1 to 6; each later group continues the count, so L_ starts at 7,
     * U_ at 21 and O_ at 48.
     */
    public final ObjectIDColumn cID = createObjectIDColumn(named("C_Id").withIndex(1));
    public final BooleanColumn cDeleted = createBooleanColumn(named("C_Deleted").withIndex(2));
    public final TimestampColumn cLastModified = createTimestampColumn(named("C_Last_Modified").withIndex(3));
    public final StringColumn cCompanyName = createStringColumn(named("C_CompanyName").withIndex(4));
    public final StringColumn cLegalName = createStringColumn(named("C_LegalName").withIndex(5));
    public final ObjectIDColumn cMenuID = createObjectIDColumn(named("C_Menu_ID").withIndex(6));
    public final ObjectIDColumn lID = createObjectIDColumn(named("L_Id").withIndex(7));
    public final BooleanColumn lDeleted = createBooleanColumn(named("L_Deleted").withIndex(8));
    public final TimestampColumn lLastModified = createTimestampColumn(named("L_Last_Modified").withIndex(9));
    public final StringColumn lLocationName = createStringColumn(named("L_LocationName").withIndex(10));
    public final StringColumn lLocationShortName = createStringColumn(named("L_LocationShortName").withIndex(11));
    public final StringColumn lAddr1 = createStringColumn(named("L_Addr1").withIndex(12));
    public final StringColumn lAddr2 = createStringColumn(named("L_Addr2").withIndex(13));
    public final StringColumn lCity = createStringColumn(named("L_City").withIndex(14));
    public final StringColumn lLocationState = createStringColumn(named("L_LocationState").withIndex(15));
    public final StringColumn lZip = createStringColumn(named("L_Zip").withIndex(16));
    public final StringColumn lCountry = createStringColumn(named("L_Country").withIndex(17));
    public final StringColumn lPhone = createStringColumn(named("L_Phone").withIndex(18));
    public final StringColumn lFax = createStringColumn(named("L_Fax").withIndex(19));
    /**
     * Like L_Id at index 7 this is an ObjectIDColumn; U_Location_Id at 26 and U_Owner_Id at 41
     * follow the same pattern inside the U_ group.
     */
    public final ObjectIDColumn lCompanyID = createObjectIDColumn(named("L_Company_Id").withIndex(20));
    public final ObjectIDColumn uID = createObjectIDColumn(named("U_Id").withIndex(21));
    public final BooleanColumn uDeleted = createBooleanColumn(named("U_Deleted").withIndex(22));
    public final TimestampColumn uLastModified = createTimestampColumn(named("U_Last_Modified").withIndex(23));
    public final StringColumn uUserName = createStringColumn(named("U_UserName").withIndex(24));
    public final StringColumn uPwrd = createStringColumn(named("U_Pwrd").withIndex(25));
    public final ObjectIDColumn uLocationID = createObjectIDColumn(named("U_Location_Id").withIndex(26));
    public final StringColumn uLastName = createStringColumn(named("U_LastName").withIndex(27));
    public final StringColumn uFirstName = createStringColumn(named("U_FirstName").withIndex(28));
    public final StringColumn uEmail = createStringColumn(named("U_Email").withIndex(29));
    public final BooleanColumn uGuaranteedAccess = createBooleanColumn(named("U_Guaranteed_Access").withIndex(30));
    public final StringColumn uPhoneNumber = createStringColumn(named("U_PhoneNumber").withIndex(31));
    public final StringColumn uMobileNumber = createStringColumn(named("U_MobileNumber").withIndex(32));
    public final BooleanColumn uLDAPUser = createBooleanColumn(named("U_LDAP_User").withIndex(33));
    public final BooleanColumn uTaskTypeCreator = createBooleanColumn(named("U_Task_Type_Creator").withIndex(34));
    public final StringColumn uFunction = createStringColumn(named("U_Function").withIndex(35));
    public final TimestampColumn uActiveUntil = createTimestampColumn(named("U_Active_Until").withIndex(36));
    public final BooleanColumn uRegisteredUser = createBooleanColumn(named("U_Registered_User").withIndex(37));
    public final StringColumn uAvatarFilename = createStringColumn(named("U_Avatar_Filename").withIndex(38));
    public final ObjectIDColumn uAvatarID = createObjectIDColumn(named("U_Avatar_ID").withIndex(39));
    public final BooleanColumn uUserCreator = createBooleanColumn(named("U_User_Creator").withIndex(40));
    public final ObjectIDColumn uOwnerID = createObjectIDColumn(named("U_Owner_Id").withIndex(41));
    /**
     * Indexes 42 and 44 are the only IntColumn fields in this view, read as Java int values.
     */
    public final IntColumn uNConsecutiveFailedLogins = createIntColumn(named("U_N_Consecutive_Failed_Logins").withIndex(42));
    public final TimestampColumn uConsFailLoginsBlockDate = createTimestampColumn(named("U_Cons_Fail_Logins_Block_Date").withIndex(43));
    public final IntColumn uMaxSessions = createIntColumn(named("U_MaxSessions").withIndex(44));
    public final BooleanColumn uSupportUser = createBooleanColumn(named("U_Support_User").withIndex(45));
    /**
     * Held as a StringColumn rather than an ObjectIDColumn, even though its SQL name ends in _Id.
     */
    public final StringColumn uTimezoneID = createStringColumn(named("U_Timezone_Id").withIndex(46));
    public final TimestampColumn uCreationDate = createTimestampColumn(named("U_Creation_Date").withIndex(47));
    /**
     * The O_ group repeats a subset of the U_ column names (deleted flag, user name, last and
     * first name, active-until date, registered flag) at indexes 48 to 54.
     */
    public final ObjectIDColumn oID = createObjectIDColumn(named("O_Id").withIndex(48));
    public final BooleanColumn oDeleted = createBooleanColumn(named("O_Deleted").withIndex(49));
    public final StringColumn oUserName = createStringColumn(named("O_UserName").withIndex(50));
    public final StringColumn oLastName = createStringColumn(named("O_LastName").withIndex(51));
    public final StringColumn oFirstName = createStringColumn(named("O_FirstName").withIndex(52));
    public final TimestampColumn oActiveUntil = createTimestampColumn(named("O_Active_Until").withIndex(53));
    /**
     * Index 54 is the last; a column appended after it takes 55.
     */
    public final BooleanColumn oRegisteredUser = createBooleanColumn(named("O_Registered_User").withIndex(54));

    /**
     * Passes the caller's variable together with the view name to WRelationalPath, for queries
     * that need an instance other than TABLE.
     */
    public QCompanyUserQView(String variable) {
        super(QCompanyUserQView.class, variable, TABLE_NAME);
    }

    public QCompanyUserQView() {
        super(QCompanyUserQView.class, TABLE_NAME);
    }
}
