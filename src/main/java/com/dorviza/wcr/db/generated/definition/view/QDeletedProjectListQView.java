/*
 * Describes the columns of the database view DeletedProjectListQ so queries can refer to them as
 * typed objects rather than raw strings. Each instance builds one typed column object per view
 * column through factory methods inherited from WRelationalPath, passing the SQL name and a
 * position starting at 1. Callers can use the shared TABLE instance or construct their own
 * instance with an alias. The 35 columns fall into three prefixed groups: U_ at positions 1–10, G_
 * at 11–12 and P_ at 13–35.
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
 * QDeletedProjectListQView is a view type
 * with indexed columns.
 */
public class QDeletedProjectListQView extends WRelationalPath<QDeletedProjectListQView> {

    /**
     * Version stamp that Java serialization compares when reading an instance back; if it differs
     * from the stored value, deserialization fails.
     */
    private static final long serialVersionUID = 1L;

    
    /** The table name (DDL) */
    public static final String TABLE_NAME = "DeletedProjectListQ";
    
    /** Constant for an alias of this generated view type */
    public static final QDeletedProjectListQView TABLE = new QDeletedProjectListQView();


    // Mapping to the column names -->
    //
    
    	public final ObjectIDColumn uID = createObjectIDColumn(ColumnMetadata.named("U_ID").withIndex(1));
    	/**
    	 * Each field pairs a Java name with an SQL column name, and the string is used exactly as
    	 * written. Renaming a field leaves the generated SQL unchanged, while editing the string
    	 * changes which column is queried. Indexes run from 1 to 35 in declaration order with no
    	 * gaps or repeats, so inserting a column mid-list means renumbering every column after it
    	 * to keep that sequence.
    	 */
    	public final StringColumn uUsername = createStringColumn(ColumnMetadata.named("U_USERNAME").withIndex(2));
    	public final StringColumn uLastname = createStringColumn(ColumnMetadata.named("U_LASTNAME").withIndex(3));
    	public final StringColumn uFirstname = createStringColumn(ColumnMetadata.named("U_FIRSTNAME").withIndex(4));
    	/**
    	 * The factory that is called decides the typed column class, and the declared field type
    	 * has to match what that factory returns, here TimestampColumn.
    	 */
    	public final TimestampColumn uActiveUntil = createTimestampColumn(ColumnMetadata.named("U_Active_Until").withIndex(5));
    	public final BooleanColumn uRegisteredUser = createBooleanColumn(ColumnMetadata.named("U_Registered_User").withIndex(6));
    	public final StringColumn uAvatarFilename = createStringColumn(ColumnMetadata.named("U_Avatar_Filename").withIndex(7));
    	public final ObjectIDColumn uAvatarID = createObjectIDColumn(ColumnMetadata.named("U_Avatar_ID").withIndex(8));
    	public final StringColumn uTimezoneID = createStringColumn(ColumnMetadata.named("U_Timezone_Id").withIndex(9));
    	public final TimestampColumn uCreationDate = createTimestampColumn(ColumnMetadata.named("U_Creation_Date").withIndex(10));
    	/**
    	 * Positions 11 and 12 hold the G_ columns, between the U_ block ending at 10 and the P_
    	 * block starting at 13.
    	 */
    	public final ObjectIDColumn gID = createObjectIDColumn(ColumnMetadata.named("G_ID").withIndex(11));
    	public final StringColumn gGroupName = createStringColumn(ColumnMetadata.named("G_GROUPNAME").withIndex(12));
    	public final ObjectIDColumn pID = createObjectIDColumn(ColumnMetadata.named("P_ID").withIndex(13));
    	public final TimestampColumn pLastModified = createTimestampColumn(ColumnMetadata.named("P_LAST_MODIFIED").withIndex(14));
    	public final StringColumn pProjectName = createStringColumn(ColumnMetadata.named("P_PROJECTNAME").withIndex(15));
    	public final ObjectIDColumn pManagerID = createObjectIDColumn(ColumnMetadata.named("P_MANAGER_ID").withIndex(16));
    	public final StringColumn pDescription = createStringColumn(ColumnMetadata.named("P_DESCRIPTION").withIndex(17));
    	public final StringColumn pThumbnailURL = createStringColumn(ColumnMetadata.named("P_THUMBNAIL_URL").withIndex(18));
    	public final ObjectIDColumn pThumbnailFPID = createObjectIDColumn(ColumnMetadata.named("P_Thumbnail_FP_ID").withIndex(19));
    	public final BooleanColumn pIsTemplate = createBooleanColumn(ColumnMetadata.named("P_ISTEMPLATE").withIndex(20));
    	public final TimestampColumn pModifiedDate = createTimestampColumn(ColumnMetadata.named("P_MODIFIED_DATE").withIndex(21));
    	public final TimestampColumn pCreatedDate = createTimestampColumn(ColumnMetadata.named("P_CREATED_DATE").withIndex(22));
    	public final ObjectIDColumn pCreatorID = createObjectIDColumn(ColumnMetadata.named("P_Creator_Id").withIndex(23));
    	public final ObjectIDColumn pCreatorDelegateID = createObjectIDColumn(ColumnMetadata.named("P_Creator_Delegate_Id").withIndex(24));
    	public final ObjectIDColumn pStatusID = createObjectIDColumn(ColumnMetadata.named("P_STATUS_ID").withIndex(25));
    	public final TimestampColumn pDueDate = createTimestampColumn(ColumnMetadata.named("P_DUE_DATE").withIndex(26));
    	public final ObjectIDColumn pDueDateAttributeID = createObjectIDColumn(ColumnMetadata.named("P_DueDate_Attribute_ID").withIndex(27));
    	/**
    	 * The only int-valued column in this view, built with createIntColumn.
    	 */
    	public final IntColumn pDueDateOffset = createIntColumn(ColumnMetadata.named("P_DueDate_Offset").withIndex(28));
    	public final BooleanColumn pGroupPM = createBooleanColumn(ColumnMetadata.named("P_GROUP_PM").withIndex(29));
    	/**
    	 * createSmallIntColumn yields a ShortColumn, so this column is read as a short even though
    	 * its name reads like a yes/no value; pIsTemplate and pGroupPM use createBooleanColumn
    	 * instead.
    	 */
    	public final ShortColumn pIsProjectStatusActive = createSmallIntColumn(ColumnMetadata.named("P_Is_project_status_active").withIndex(30));
    	public final ObjectIDColumn pCustomerID = createObjectIDColumn(ColumnMetadata.named("P_Customer_Id").withIndex(31));
    	public final ObjectIDColumn pLocationID = createObjectIDColumn(ColumnMetadata.named("P_Location_Id").withIndex(32));
    	public final ObjectIDColumn pSalespersonID = createObjectIDColumn(ColumnMetadata.named("P_Salesperson_Id").withIndex(33));
    	public final ObjectIDColumn pCategoryID = createObjectIDColumn(ColumnMetadata.named("P_Category_Id").withIndex(34));
    	/**
    	 * Last column, at index 35; it is also a ShortColumn created through createSmallIntColumn.
    	 */
    	public final ShortColumn pProjectPriority = createSmallIntColumn(ColumnMetadata.named("P_Project_Priority").withIndex(35));
    // <--

 
    /**
     * Create a new view instance
     *
     * @param alias The alias to use for the view
     */
    public QDeletedProjectListQView(String alias) {
        // Passes the alias on together with TABLE_NAME, so an aliased instance still targets
        // DeletedProjectListQ but gets its own column objects. The field initializers create those
        // objects after this super call returns.
        super(QDeletedProjectListQView.class, alias, TABLE_NAME);
    }
    
    /**
     * Create a new TABLE view instance (i.e. the fixed TABLE object)
     */
    public QDeletedProjectListQView() {
        // Used to build the static TABLE. TABLE_NAME is a compile-time constant, so it is already
        // available while TABLE is being created during class initialization.
        super(QDeletedProjectListQView.class, TABLE_NAME);
    }

}
