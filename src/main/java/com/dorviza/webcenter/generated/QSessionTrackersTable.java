/*
 * Describes the Session_Trackers table for QueryDSL SQL with 18 columns. Besides the id and the
 * timestamps, it holds string method and address fields and seven not-null IntColumn counters. Its
 * column order differs from most tables in the document: Last_Modified sits at index 12 and
 * Deleted at 13, not at 3 and 2. The static TABLE is the shared reference, and the alias
 * constructor makes further ones.
 */
package com.dorviza.webcenter.generated;

import com.dorviza.webcenter.core.QDSLWebcenterTable;
import com.dorviza.webcenter.core.columns.BooleanColumn;
import com.dorviza.webcenter.core.columns.IntColumn;
import com.dorviza.webcenter.core.columns.ObjectIDColumn;
import com.dorviza.webcenter.core.columns.StringColumn;
import com.dorviza.webcenter.core.columns.TimestampColumn;
import com.querydsl.sql.ColumnMetadata;

@SuppressWarnings("unused")
public class QSessionTrackersTable extends QDSLWebcenterTable<QSessionTrackersTable> {


    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "Session_Trackers";
    /**
     * Built during class initialization, reading the compile-time constant TABLE_NAME.
     */
    public static final QSessionTrackersTable TABLE = new QSessionTrackersTable();


    public final ObjectIDColumn id = createObjectIDColumn("id", ColumnMetadata.named("Id").notNull().withIndex(1));
    /**
     * Login_Time is not-null, while Logout_Time at index 3 is nullable.
     */
    public final TimestampColumn loginTime = createTimestampColumn("loginTime", ColumnMetadata.named("Login_Time").notNull().withIndex(2));
    public final TimestampColumn logoutTime = createTimestampColumn("logoutTime", ColumnMetadata.named("Logout_Time").withIndex(3));
    /**
     * User_Id, SSOI_Id and From_Id are the only object-id columns besides Id, and none is flagged
     * not-null.
     */
    public final ObjectIDColumn userId = createObjectIDColumn("userId", ColumnMetadata.named("User_Id").withIndex(4));
    public final ObjectIDColumn sSOIId = createObjectIDColumn("sSOIId", ColumnMetadata.named("SSOI_Id").withIndex(5));
    /**
     * Login_Method and IP_Adress are not-null and Logout_Method is nullable. All three have a
     * declared size of 50.
     */
    public final StringColumn loginMethod = createStringColumn("loginMethod", ColumnMetadata.named("Login_Method").notNull().withSize(50).withIndex(6));
    public final StringColumn logoutMethod = createStringColumn("logoutMethod", ColumnMetadata.named("Logout_Method").withSize(50).withIndex(7));
    public final StringColumn iPAdress = createStringColumn("iPAdress", ColumnMetadata.named("IP_Adress").notNull().withSize(50).withIndex(8));
    /**
     * Every IntColumn in this table is not-null: Editor_Lic_Used, Pow_Lic_Used, Conc_Lic_Used,
     * SDK_sessions, AdminPM_Users, Regular_Users and ProjectCreator_Users.
     */
    public final IntColumn editorLicUsed = createIntColumn("editorLicUsed", ColumnMetadata.named("Editor_Lic_Used").notNull().withIndex(9));
    public final IntColumn powLicUsed = createIntColumn("powLicUsed", ColumnMetadata.named("Pow_Lic_Used").notNull().withIndex(10));
    public final IntColumn concLicUsed = createIntColumn("concLicUsed", ColumnMetadata.named("Conc_Lic_Used").notNull().withIndex(11));
    /**
     * Last_Modified is at index 12 because withIndex records its position in this table, not a
     * fixed slot shared with other tables.
     */
    public final TimestampColumn lastModified = createTimestampColumn("lastModified", ColumnMetadata.named("Last_Modified").notNull().withIndex(12));
    public final BooleanColumn deleted = createBooleanColumn("deleted", ColumnMetadata.named("Deleted").withIndex(13));
    public final IntColumn sDKSessions = createIntColumn("sDKSessions", ColumnMetadata.named("SDK_sessions").notNull().withIndex(14));
    public final IntColumn adminPMUsers = createIntColumn("adminPMUsers", ColumnMetadata.named("AdminPM_Users").notNull().withIndex(15));
    public final IntColumn regularUsers = createIntColumn("regularUsers", ColumnMetadata.named("Regular_Users").notNull().withIndex(16));
    public final ObjectIDColumn fromId = createObjectIDColumn("fromId", ColumnMetadata.named("From_Id").withIndex(17));
    /**
     * ProjectCreator_Users is the last column, at index 18.
     */
    public final IntColumn projectCreatorUsers = createIntColumn("projectCreatorUsers", ColumnMetadata.named("ProjectCreator_Users").notNull().withIndex(18));



    public QSessionTrackersTable(String alias) {
        super(QSessionTrackersTable.class, alias, TABLE_NAME);
    }

    public QSessionTrackersTable() {
        super(QSessionTrackersTable.class, TABLE_NAME);
    }


}
