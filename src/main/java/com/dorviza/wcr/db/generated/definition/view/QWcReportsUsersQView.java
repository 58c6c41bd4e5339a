/*
 * Describes the WcReports_UsersQ view as a typed query path. Its 31 public final fields each name
 * one view column and give its 1-based position. The fields are grouped by name prefix: user,
 * customer, location and menu, personal and contact fields, owner, permission and status flags,
 * and group. The static TABLE instance is the shared path to query, and the String constructor
 * makes further instances, each with its own column fields. The column types are ObjectIDColumn,
 * StringColumn, BooleanColumn and IntColumn.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

/**
 * QWcReportsUsersQView is a Querydsl query type for the WcReports_UsersQ view
 */
@SuppressWarnings("serial")
public class QWcReportsUsersQView extends WRelationalPath<QWcReportsUsersQView> {

    private static final long serialVersionUID = 1L;

    /**
     * The name of the database object.
     */
    public static final String TABLE_NAME = "WcReports_UsersQ";

    /**
     * The table/view we are mapping to.
     */
    public static final QWcReportsUsersQView TABLE = new QWcReportsUsersQView();

    /**
     * The following objects are representing the columns of the table/view in the database.
     */

    public final ObjectIDColumn userID = createObjectIDColumn(ColumnMetadata.named("User_Id").withIndex(1));
    /**
     * Indices run from 1 to 31 with no gaps and must match the view's column order, so adding a
     * column means renumbering every column after it.
     */
    public final StringColumn userName = createStringColumn(ColumnMetadata.named("User_Name").withIndex(2));

    /**
     * Positions 3 to 11 hold customer data. Customer, location and customer-menu ids are
     * ObjectIDColumns, and each is followed by its descriptive StringColumns.
     */
    public final ObjectIDColumn userCustomerID = createObjectIDColumn(ColumnMetadata.named("User_CustomerId")
            .withIndex(3));
    public final ObjectIDColumn userCustomerLocationID = createObjectIDColumn(ColumnMetadata
            .named("User_CustomerLocationId").withIndex(4));
    public final StringColumn userCustomerLocation = createStringColumn(ColumnMetadata
            .named("User_CustomerLocation").withIndex(5));
    public final StringColumn userCustomerLocationShort = createStringColumn(ColumnMetadata
            .named("User_CustomerLocationShort").withIndex(6));
    public final StringColumn userCustomer = createStringColumn(ColumnMetadata.named("User_Customer").withIndex(7));
    public final StringColumn userCustomerLegalName = createStringColumn(ColumnMetadata
            .named("User_CustomerLegalName").withIndex(8));

    public final ObjectIDColumn userCustomerMenuID = createObjectIDColumn(ColumnMetadata
            .named("User_CustomerMenuId").withIndex(9));
    public final StringColumn userCustomerMenuName = createStringColumn(ColumnMetadata
            .named("User_CustomerMenuName").withIndex(10));
    public final StringColumn userCustomerMenuDescription = createStringColumn(ColumnMetadata
            .named("User_CustomerMenuDescription").withIndex(11));

    /**
     * Positions 12 to 17 are all StringColumns, so any filtering on name, email or phone fields
     * uses string comparison.
     */
    public final StringColumn userFullName = createStringColumn(ColumnMetadata.named("User_FullName").withIndex(12));
    public final StringColumn userFirstName = createStringColumn(ColumnMetadata.named("User_FirstName")
            .withIndex(13));
    public final StringColumn userLastName = createStringColumn(ColumnMetadata.named("User_LastName").withIndex(14));
    public final StringColumn userEmail = createStringColumn(ColumnMetadata.named("User_Email").withIndex(15));
    public final StringColumn userPhoneNumber = createStringColumn(ColumnMetadata.named("User_PhoneNumber")
            .withIndex(16));
    public final StringColumn userMobileNumber = createStringColumn(ColumnMetadata.named("User_MobileNumber")
            .withIndex(17));

    /**
     * The owner is stored as an ObjectIDColumn id at 18 followed by its StringColumn name at 19.
     */
    public final ObjectIDColumn userOwnerID = createObjectIDColumn(ColumnMetadata.named("User_OwnerId")
            .withIndex(18));
    public final StringColumn userOwner = createStringColumn(ColumnMetadata.named("User_Owner").withIndex(19));

    public final StringColumn userFunction = createStringColumn(ColumnMetadata.named("User_Function")
            .withIndex(20));
    /**
     * Permission flags are BooleanColumns, so conditions on them take boolean values.
     */
    public final BooleanColumn userCanCreateTaskType = createBooleanColumn(ColumnMetadata
            .named("User_CanCreateTaskType").withIndex(21));
    public final BooleanColumn userCanCreateUser = createBooleanColumn(ColumnMetadata.named("User_CanCreateUser")
            .withIndex(22));

    /**
     * Unlike the view's other id columns, this one is typed as StringColumn, so conditions on it
     * take string values instead of ObjectID values. The user-menu name and description follow at
     * 24 and 25.
     */
    public final StringColumn userUserMenuID = createStringColumn(ColumnMetadata.named("User_UserMenuId")
            .withIndex(23));
    public final StringColumn userUserMenuName = createStringColumn(ColumnMetadata.named("User_UserMenuName")
            .withIndex(24));
    public final StringColumn userUserMenuDescription = createStringColumn(ColumnMetadata
            .named("User_UserMenuDescription").withIndex(25));

    /**
     * Three status flags at positions 26 to 28, all BooleanColumns.
     */
    public final BooleanColumn userIsActive = createBooleanColumn(ColumnMetadata.named("User_IsActive")
            .withIndex(26));
    public final BooleanColumn userIsRegistered = createBooleanColumn(ColumnMetadata.named("User_IsRegistered")
            .withIndex(27));
    public final BooleanColumn userIsSupport = createBooleanColumn(ColumnMetadata.named("User_IsSupport")
            .withIndex(28));

    /**
     * Here the group name comes before its id, the reverse of the id-then-name order used for
     * customer and owner.
     */
    public final StringColumn userGroupName = createStringColumn(ColumnMetadata.named("User_GroupName")
            .withIndex(29));
    public final ObjectIDColumn userGroupID = createObjectIDColumn(ColumnMetadata.named("User_GroupId")
            .withIndex(30));
    /**
     * This is the view's only IntColumn, so conditions on it compare integer values.
     */
    public final IntColumn userGroupManager = createIntColumn(ColumnMetadata.named("User_GroupManager")
            .withIndex(31));


    /**
     * Passes the caller's variable to the superclass with this class and the view name, producing
     * an instance separate from TABLE.
     */
    public QWcReportsUsersQView(String variable) {
        super(QWcReportsUsersQView.class, variable, TABLE_NAME);
    }

    /**
     * Passes no variable. TABLE is created with this constructor during class initialisation, when
     * the constant TABLE_NAME is already set.
     */
    public QWcReportsUsersQView() {
        super(QWcReportsUsersQView.class, TABLE_NAME);
    }


}
