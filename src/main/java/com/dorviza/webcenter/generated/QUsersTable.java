/*
 * Declares the Users table's thirty columns as typed column objects, so queries can select and
 * filter user rows without raw SQL strings. Each field pairs a Java property name with the
 * database column name, its nullability, an optional size limit and its 1-based position. Fields
 * are declared in the same order as those positions. The shared TABLE instance serves queries that
 * need the table once, and the alias constructor creates another instance for queries that need it
 * twice.
 */
package com.dorviza.webcenter.generated;

import com.dorviza.webcenter.core.QDSLWebcenterTable;
import com.dorviza.webcenter.core.columns.BooleanColumn;
import com.dorviza.webcenter.core.columns.IntColumn;
import com.dorviza.webcenter.core.columns.ObjectIDColumn;
import com.dorviza.webcenter.core.columns.StringColumn;
import com.dorviza.webcenter.core.columns.TimestampColumn;
import com.querydsl.sql.ColumnMetadata;

public class QUsersTable extends QDSLWebcenterTable<QUsersTable> {

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "Users";
    /**
     * TABLE_NAME is a compile-time constant, so it is already available when this static instance
     * is constructed.
     */
    public static final QUsersTable TABLE = new QUsersTable();

    /**
     * Property names follow the SQL names only loosely: UserName becomes userName and LDAP_user
     * becomes lDAPUser. Use the Java name in code and the named() value when reading SQL.
     */
    public final ObjectIDColumn id = createObjectIDColumn("id", ColumnMetadata.named("Id").notNull().withIndex(1));
    public final BooleanColumn deleted = createBooleanColumn("deleted", ColumnMetadata.named("Deleted").withIndex(2));
    public final TimestampColumn lastModified = createTimestampColumn("lastModified", ColumnMetadata.named("Last_Modified").notNull().withIndex(3));
    /**
     * withSize(500) records the column width. userName, lastName and userKey are the only text
     * columns marked notNull.
     */
    public final StringColumn userName = createStringColumn("userName", ColumnMetadata.named("UserName").notNull().withSize(500).withIndex(4));
    /**
     * Pwrd is nullable with width 256, while Pwrd_Last_Modified and Hash_Version below are both
     * notNull. A row can therefore lack Pwrd but not those two values.
     */
    public final StringColumn pwrd = createStringColumn("pwrd", ColumnMetadata.named("Pwrd").withSize(256).withIndex(5));
    public final ObjectIDColumn locationId = createObjectIDColumn("locationId", ColumnMetadata.named("Location_Id").withIndex(6));
    public final StringColumn lastName = createStringColumn("lastName", ColumnMetadata.named("LastName").notNull().withSize(50).withIndex(7));
    public final StringColumn firstName = createStringColumn("firstName", ColumnMetadata.named("FirstName").withSize(50).withIndex(8));
    public final StringColumn email = createStringColumn("email", ColumnMetadata.named("Email").withSize(128).withIndex(9));
    public final StringColumn userKey = createStringColumn("userKey", ColumnMetadata.named("User_key").notNull().withSize(128).withIndex(10));
    public final BooleanColumn guaranteedAccess = createBooleanColumn("guaranteedAccess", ColumnMetadata.named("guaranteed_access").withIndex(11));
    public final TimestampColumn pwrdLastModified = createTimestampColumn("pwrdLastModified", ColumnMetadata.named("Pwrd_Last_Modified").notNull().withIndex(12));
    public final BooleanColumn pwrdForcedExpired = createBooleanColumn("pwrdForcedExpired", ColumnMetadata.named("Pwrd_Forced_Expired").withIndex(13));
    public final StringColumn phoneNumber = createStringColumn("phoneNumber", ColumnMetadata.named("PhoneNumber").withSize(50).withIndex(14));
    public final StringColumn mobileNumber = createStringColumn("mobileNumber", ColumnMetadata.named("MobileNumber").withSize(50).withIndex(15));
    public final StringColumn userFunction = createStringColumn("userFunction", ColumnMetadata.named("UserFunction").withSize(255).withIndex(16));
    public final BooleanColumn taskTypeCreator = createBooleanColumn("taskTypeCreator", ColumnMetadata.named("task_type_creator").withIndex(17));
    /**
     * The field is spelled lDAPUser with a lowercase first letter, and references elsewhere must
     * use that exact name.
     */
    public final BooleanColumn lDAPUser = createBooleanColumn("lDAPUser", ColumnMetadata.named("LDAP_user").withIndex(18));
    public final BooleanColumn userCreator = createBooleanColumn("userCreator", ColumnMetadata.named("User_Creator").withIndex(19));
    public final ObjectIDColumn ownerID = createObjectIDColumn("ownerID", ColumnMetadata.named("Owner_ID").withIndex(20));
    /**
     * Hash_Version, N_Consecutive_Failed_Logins and MaxSessions are notNull integers, whereas
     * Cons_Fail_Logins_Blocked_Date and Active_Until are nullable timestamps.
     */
    public final IntColumn hashVersion = createIntColumn("hashVersion", ColumnMetadata.named("Hash_Version").notNull().withIndex(21));
    public final IntColumn nConsecutiveFailedLogins = createIntColumn("nConsecutiveFailedLogins", ColumnMetadata.named("N_Consecutive_Failed_Logins").notNull().withIndex(22));
    public final TimestampColumn consFailLoginsBlockedDate = createTimestampColumn("consFailLoginsBlockedDate", ColumnMetadata.named("Cons_Fail_Logins_Blocked_Date").withIndex(23));
    public final IntColumn maxSessions = createIntColumn("maxSessions", ColumnMetadata.named("MaxSessions").notNull().withIndex(24));
    public final TimestampColumn activeUntil = createTimestampColumn("activeUntil", ColumnMetadata.named("Active_Until").withIndex(25));
    /**
     * AutoDeacAfterActivation is the one integer column without notNull, so code reading it must
     * handle null.
     */
    public final IntColumn autoDeacAfterActivation = createIntColumn("autoDeacAfterActivation", ColumnMetadata.named("AutoDeacAfterActivation").withIndex(26));
    public final BooleanColumn registeredUser = createBooleanColumn("registeredUser", ColumnMetadata.named("Registered_User").withIndex(27));
    /**
     * Avatar_Filename and Avatar_ID are separate nullable columns. As far as this metadata goes,
     * either, both or neither may be set.
     */
    public final StringColumn avatarFilename = createStringColumn("avatarFilename", ColumnMetadata.named("Avatar_Filename").withSize(256).withIndex(28));
    public final ObjectIDColumn avatarID = createObjectIDColumn("avatarID", ColumnMetadata.named("Avatar_ID").withIndex(29));
    /**
     * Support_User at position 30 is the last column, so a column added after it would take index
     * 31.
     */
    public final BooleanColumn supportUser = createBooleanColumn("supportUser", ColumnMetadata.named("Support_User").withIndex(30));

    /**
     * Builds an independently aliased instance so the Users table can appear more than once in one
     * query, for example in a self-join.
     */
    public QUsersTable(String alias) {
        super(QUsersTable.class, alias, TABLE_NAME);
    }

    public QUsersTable() {
        super(QUsersTable.class, TABLE_NAME);
    }
}
