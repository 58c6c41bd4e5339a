/*
 * Maps the User_ToDo_List table into typed column objects for building SQL queries. Thirteen
 * columns are declared in table order with withIndex 1 to 13. Id, Last_Modified, Doc_Version_ID,
 * Project_ID and Is_Approval_Made are marked notNull, and the rest may be null. The static TABLE
 * serves ordinary queries, while the alias constructor gives a second, separately named instance
 * for joins against the same table.
 */
package com.dorviza.webcenter.generated;

import com.dorviza.webcenter.core.QDSLWebcenterTable;
import com.dorviza.webcenter.core.columns.BooleanColumn;
import com.dorviza.webcenter.core.columns.ObjectIDColumn;
import com.dorviza.webcenter.core.columns.TimestampColumn;
import com.querydsl.sql.ColumnMetadata;

public class QUserToDoListTable extends QDSLWebcenterTable<QUserToDoListTable> {

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "User_ToDo_List";
    /**
     * Built during class initialization; TABLE_NAME is a compile-time constant, so it is already
     * set when this constructor runs.
     */
    public static final QUserToDoListTable TABLE = new QUserToDoListTable();

    public final ObjectIDColumn id = createObjectIDColumn("id", ColumnMetadata.named("Id").notNull().withIndex(1));
    public final BooleanColumn deleted = createBooleanColumn("deleted", ColumnMetadata.named("Deleted").withIndex(2));
    public final TimestampColumn lastModified = createTimestampColumn("lastModified", ColumnMetadata.named("Last_Modified").notNull().withIndex(3));
    public final ObjectIDColumn docVersionID = createObjectIDColumn("docVersionID", ColumnMetadata.named("Doc_Version_ID").notNull().withIndex(4));
    /**
     * User_ID has no notNull, unlike Doc_Version_ID and Project_ID above, so a row may leave it
     * empty.
     */
    public final ObjectIDColumn userID = createObjectIDColumn("userID", ColumnMetadata.named("User_ID").withIndex(5));
    public final ObjectIDColumn projectID = createObjectIDColumn("projectID", ColumnMetadata.named("Project_ID").notNull().withIndex(6));
    /**
     * Approved_date is nullable while Is_Approval_Made is required, so the boolean can be read
     * without a null check but the date cannot.
     */
    public final TimestampColumn approvedDate = createTimestampColumn("approvedDate", ColumnMetadata.named("Approved_date").withIndex(7));
    public final BooleanColumn isApprovalMade = createBooleanColumn("isApprovalMade", ColumnMetadata.named("Is_Approval_Made").notNull().withIndex(8));
    public final ObjectIDColumn groupID = createObjectIDColumn("groupID", ColumnMetadata.named("Group_ID").withIndex(9));
    public final ObjectIDColumn approverId = createObjectIDColumn("approverId", ColumnMetadata.named("Approver_Id").withIndex(10));
    public final ObjectIDColumn approverGroupId = createObjectIDColumn("approverGroupId", ColumnMetadata.named("Approver_Group_Id").withIndex(11));
    public final ObjectIDColumn forwardedApproverID = createObjectIDColumn("forwardedApproverID", ColumnMetadata.named("Forwarded_Approver_ID").withIndex(12));
    public final ObjectIDColumn stageApproverID = createObjectIDColumn("stageApproverID", ColumnMetadata.named("Stage_Approver_ID").withIndex(13));

    /**
     * Gives a separate instance under its own alias, needed when this table is joined more than
     * once in one query.
     */
    public QUserToDoListTable(String alias) {
        super(QUserToDoListTable.class, alias, TABLE_NAME);
    }

    public QUserToDoListTable() {
        super(QUserToDoListTable.class, TABLE_NAME);
    }
}
