/*
 * Describes the database view Project_ThreadsQ to the query layer. Each public final field pairs a
 * column name and position, taken from ColumnMetadata, with a typed column object made by a
 * factory method of WRelationalPath. Queries build their select lists and conditions from these
 * fields, read either from the shared TABLE instance or from an instance made with an alias. The
 * 31 columns fall into four prefix groups, PT, U, PTM and UPTM, numbered in one running sequence
 * from 1 to 31.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

public class QProjectThreadsQView extends WRelationalPath<QProjectThreadsQView> {
    /**
     * A fixed serialization id keeps the serialized form off the computed default id, which would
     * change whenever the class's fields change.
     */
    private static final long serialVersionUID = 1L;

    /**
     * This is a compile-time constant, so it is already set when TABLE below is built during class
     * initialization. Both constructors pass it to the base class as the table name, so it has to
     * equal the view's name in the database.
     */
    public static final String TABLE_NAME = "Project_ThreadsQ";
    /**
     * One shared instance is made at class load. A query that refers to the view twice needs a
     * second instance from the alias constructor so the two references can be told apart.
     */
    public static final QProjectThreadsQView TABLE = new QProjectThreadsQView();

    /**
     * Positions start at 1 and follow the view's column order; the PT group spans positions 1 to
     * 9, ending at PT_Created_Date.
     */
    public final TimestampColumn ptLastUpdatedDate =
            createTimestampColumn(ColumnMetadata.named("PT_Last_Updated_Date").withIndex(1));
    public final ObjectIDColumn ptID =
            createObjectIDColumn(ColumnMetadata.named("PT_Id").withIndex(2));
    public final BooleanColumn ptDeleted =
            createBooleanColumn(ColumnMetadata.named("PT_Deleted").withIndex(3));
    public final TimestampColumn ptLastModified =
            createTimestampColumn(ColumnMetadata.named("PT_Last_Modified").withIndex(4));
    public final ObjectIDColumn ptProjectID =
            createObjectIDColumn(ColumnMetadata.named("PT_Project_Id").withIndex(5));
    public final StringColumn ptTitle =
            createStringColumn(ColumnMetadata.named("PT_Title").withIndex(6));
    public final ObjectIDColumn ptAuthorID =
            createObjectIDColumn(ColumnMetadata.named("PT_Author_Id").withIndex(7));
    public final IntColumn ptTotalMessages =
            createIntColumn(ColumnMetadata.named("PT_Total_Messages").withIndex(8));
    public final TimestampColumn ptCreatedDate =
            createTimestampColumn(ColumnMetadata.named("PT_Created_Date").withIndex(9));
    /**
     * The U group takes positions 10 to 19. Unlike the member views it has no U_Id, and its name
     * columns are U_UserFirstName and U_UserLastName rather than U_FirstName and U_LastName, so
     * code shared across views cannot rely on one spelling.
     */
    public final BooleanColumn uDeleted =
            createBooleanColumn(ColumnMetadata.named("U_Deleted").withIndex(10));
    public final StringColumn uUserName =
            createStringColumn(ColumnMetadata.named("U_UserName").withIndex(11));
    public final StringColumn uUserFirstName =
            createStringColumn(ColumnMetadata.named("U_UserFirstName").withIndex(12));
    public final StringColumn uUserLastName =
            createStringColumn(ColumnMetadata.named("U_UserLastName").withIndex(13));
    public final TimestampColumn uActiveUntil =
            createTimestampColumn(ColumnMetadata.named("U_Active_Until").withIndex(14));
    public final BooleanColumn uRegisteredUser =
            createBooleanColumn(ColumnMetadata.named("U_Registered_User").withIndex(15));
    public final StringColumn uAvatarFilename =
            createStringColumn(ColumnMetadata.named("U_Avatar_Filename").withIndex(16));
    public final ObjectIDColumn uAvatarID =
            createObjectIDColumn(ColumnMetadata.named("U_Avatar_ID").withIndex(17));
    public final StringColumn uTimezoneID =
            createStringColumn(ColumnMetadata.named("U_Timezone_Id").withIndex(18));
    public final TimestampColumn uCreationDate =
            createTimestampColumn(ColumnMetadata.named("U_Creation_Date").withIndex(19));
    /**
     * The PTM group takes positions 20 to 25.
     */
    public final ObjectIDColumn ptmID =
            createObjectIDColumn(ColumnMetadata.named("PTM_Id").withIndex(20));
    public final BooleanColumn ptmDeleted =
            createBooleanColumn(ColumnMetadata.named("PTM_Deleted").withIndex(21));
    public final TimestampColumn ptmLastModified =
            createTimestampColumn(ColumnMetadata.named("PTM_Last_Modified").withIndex(22));
    public final StringColumn ptmMessage =
            createStringColumn(ColumnMetadata.named("PTM_Message").withIndex(23));
    public final ObjectIDColumn ptmAuthorID =
            createObjectIDColumn(ColumnMetadata.named("PTM_Author_Id").withIndex(24));
    public final TimestampColumn ptmPostedDate =
            createTimestampColumn(ColumnMetadata.named("PTM_Posted_Date").withIndex(25));
    /**
     * The UPTM group takes positions 26 to 31 and has its own name columns, UPTM_FirstName and
     * UPTM_LastName; a column appended after it would take position 32.
     */
    public final BooleanColumn uptmDeleted =
            createBooleanColumn(ColumnMetadata.named("UPTM_Deleted").withIndex(26));
    public final StringColumn uptmUserName =
            createStringColumn(ColumnMetadata.named("UPTM_UserName").withIndex(27));
    public final StringColumn uptmFirstName =
            createStringColumn(ColumnMetadata.named("UPTM_FirstName").withIndex(28));
    public final StringColumn uptmLastName =
            createStringColumn(ColumnMetadata.named("UPTM_LastName").withIndex(29));
    public final TimestampColumn uptmActiveUntil =
            createTimestampColumn(ColumnMetadata.named("UPTM_Active_Until").withIndex(30));
    public final BooleanColumn uptmRegisteredUser =
            createBooleanColumn(ColumnMetadata.named("UPTM_Registered_User").withIndex(31));


    /**
     * Java runs super first and the field initializers after it, so each instance builds its own
     * 31 column objects on a base path that already holds the class, alias and table name.
     */
    public QProjectThreadsQView(String alias) {
        super(QProjectThreadsQView.class, alias, TABLE_NAME);
    }

    /**
     * No alias is passed here, and TABLE above is created through this constructor.
     */
    public QProjectThreadsQView() {
        super(QProjectThreadsQView.class, TABLE_NAME);
    }
}
