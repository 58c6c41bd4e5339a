/*
 * Describes the columns of the database view Discussion_Last_Msg_PreCalcQ for typed queries, with
 * one typed column object per view column. Each column is built through factory methods inherited
 * from WRelationalPath from its SQL name and position. Its twenty column fields match those of the
 * Discussion_Last_MessageQ and Discussion_Message_ListQ view classes in name, type, SQL name and
 * index, so the three differ only in the view name they target.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.BinaryColumn;
import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

/**
 * QDiscussionLastMsgPreCalcQView is a view type
 * with indexed columns.
 */
public class QDiscussionLastMsgPreCalcQView extends WRelationalPath<QDiscussionLastMsgPreCalcQView> {

    /**
     * Version stamp that Java serialization compares on read; a mismatch makes deserialization
     * fail.
     */
    private static final long serialVersionUID = 1L;

    
    /** The table name (DDL) */
    public static final String TABLE_NAME = "Discussion_Last_Msg_PreCalcQ";
    
    /** Constant for an alias of this generated view type */
    public static final QDiscussionLastMsgPreCalcQView TABLE = new QDiscussionLastMsgPreCalcQView();


    // Mapping to the column names -->
    //
    
    	public final ObjectIDColumn dmID = createObjectIDColumn(ColumnMetadata.named("DM_ID").withIndex(1));
    	/**
    	 * Positions continue from DM_ID at 1 up to ADU_Registered_User at 20 without gaps. Keeping
    	 * them aligned with the matching view classes preserves their one-to-one correspondence.
    	 */
    	public final TimestampColumn dmLastModified = createTimestampColumn(ColumnMetadata.named("DM_Last_Modified").withIndex(2));
    	public final ObjectIDColumn dmDiscussionThreadID = createObjectIDColumn(ColumnMetadata.named("DM_Discussion_Thread_ID").withIndex(3));
    	public final ObjectIDColumn dmAuthorUserID = createObjectIDColumn(ColumnMetadata.named("DM_Author_User_ID").withIndex(4));
    	public final ObjectIDColumn dmAuthorDelegateID = createObjectIDColumn(ColumnMetadata.named("DM_Author_Delegate_ID").withIndex(5));
    	/**
    	 * The message content is the only column typed as binary here.
    	 */
    	public final BinaryColumn dmMessageContent = createBinaryColumn(ColumnMetadata.named("DM_Message_Content").withIndex(6));
    	public final TimestampColumn dmPostedDate = createTimestampColumn(ColumnMetadata.named("DM_Posted_Date").withIndex(7));
    	public final ObjectIDColumn dmMessageType = createObjectIDColumn(ColumnMetadata.named("DM_Message_Type").withIndex(8));
    	/**
    	 * Columns 9–14 (AU_) and 15–20 (ADU_) repeat the same six kinds in the same order, offset
    	 * by 6. For example, AU_Username is at 9 and ADU_Username is at 15.
    	 */
    	public final StringColumn auUsername = createStringColumn(ColumnMetadata.named("AU_Username").withIndex(9));
    	public final StringColumn auFirstName = createStringColumn(ColumnMetadata.named("AU_First_Name").withIndex(10));
    	public final StringColumn auLastName = createStringColumn(ColumnMetadata.named("AU_Last_Name").withIndex(11));
    	public final StringColumn auEmail = createStringColumn(ColumnMetadata.named("AU_Email").withIndex(12));
    	public final TimestampColumn auActiveUntil = createTimestampColumn(ColumnMetadata.named("AU_Active_Until").withIndex(13));
    	public final BooleanColumn auRegisteredUser = createBooleanColumn(ColumnMetadata.named("AU_Registered_User").withIndex(14));
    	public final StringColumn aduUsername = createStringColumn(ColumnMetadata.named("ADU_Username").withIndex(15));
    	public final StringColumn aduFirstName = createStringColumn(ColumnMetadata.named("ADU_First_Name").withIndex(16));
    	public final StringColumn aduLastName = createStringColumn(ColumnMetadata.named("ADU_Last_Name").withIndex(17));
    	public final StringColumn aduEmail = createStringColumn(ColumnMetadata.named("ADU_Email").withIndex(18));
    	public final TimestampColumn aduActiveUntil = createTimestampColumn(ColumnMetadata.named("ADU_Active_Until").withIndex(19));
    	public final BooleanColumn aduRegisteredUser = createBooleanColumn(ColumnMetadata.named("ADU_Registered_User").withIndex(20));
    // <--

 
    /**
     * Create a new view instance
     *
     * @param alias The alias to use for the view
     */
    public QDiscussionLastMsgPreCalcQView(String alias) {
        // Combines the caller's alias with TABLE_NAME. The field initializers then create this
        // instance's own column objects after super returns.
        super(QDiscussionLastMsgPreCalcQView.class, alias, TABLE_NAME);
    }
    
    /**
     * Create a new TABLE view instance (i.e. the fixed TABLE object)
     */
    public QDiscussionLastMsgPreCalcQView() {
        // Creates the TABLE instance. TABLE_NAME is a compile-time constant, so it is available
        // during static initialization.
        super(QDiscussionLastMsgPreCalcQView.class, TABLE_NAME);
    }

}
