/*
 * Maps the Project_WcTask_MessagesQ view to typed column fields for queries, with one final field
 * per column built from its name and 1-based position. The PWCTTM_ columns fill positions 1 to 11
 * and the UPWCTTM_ columns fill 12 to 16. TABLE is a shared default instance, and the alias
 * constructor makes a separately aliased copy for queries that use the view more than once.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

public class QProjectWcTaskMessagesQView extends WRelationalPath<QProjectWcTaskMessagesQView> {
    
	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "Project_WcTask_MessagesQ";

	public static final QProjectWcTaskMessagesQView TABLE = new QProjectWcTaskMessagesQView();

	public QProjectWcTaskMessagesQView(String alias) {
        super(QProjectWcTaskMessagesQView.class, alias, TABLE_NAME);
    }

    public QProjectWcTaskMessagesQView() {
    	super(QProjectWcTaskMessagesQView.class, TABLE_NAME);
    }
    
    /**
     * The positions given to withIndex run from 1 to 16 without gaps, in declaration order. A new
     * column should take 17 and be declared last.
     */
    public final ObjectIDColumn pwcttmID = createObjectIDColumn(ColumnMetadata.named("PWCTTM_Id").withIndex(1));
    
    /**
     * Unlike PE_Deleted in QProjectWcEventQView, which is a small integer, PWCTTM_Deleted is a
     * boolean column, so filters on it compare true or false.
     */
    public final BooleanColumn pwcttmDeleted = createBooleanColumn(ColumnMetadata.named("PWCTTM_Deleted").withIndex(2));
    
    public final TimestampColumn pwcttmLastModified = createTimestampColumn(ColumnMetadata.named("PWCTTM_Last_Modified").withIndex(3));
    
    public final ObjectIDColumn pwcttmProjectId = createObjectIDColumn(ColumnMetadata.named("PWCTTM_Project_Id").withIndex(4));
    
    public final ObjectIDColumn pwcttmTaskID = createObjectIDColumn(ColumnMetadata.named("PWCTTM_Task_Id").withIndex(5));
    
    public final ObjectIDColumn pwcttmThreadID = createObjectIDColumn(ColumnMetadata.named("PWCTTM_Thread_Id").withIndex(6));
    
    public final ObjectIDColumn pwcttmReplyID = createObjectIDColumn(ColumnMetadata.named("PWCTTM_Reply_Id").withIndex(7));
    
    public final StringColumn pwcttmMessage = createStringColumn(ColumnMetadata.named("PWCTTM_Message").withIndex(8));
    
    public final StringColumn pwcttmQuotedMessage = createStringColumn(ColumnMetadata.named("PWCTTM_Quoted_Message").withIndex(9));
    
    public final ObjectIDColumn pwcttmAuthorID = createObjectIDColumn(ColumnMetadata.named("PWCTTM_Author_Id").withIndex(10));
    
    public final TimestampColumn pwcttmPostedDate = createTimestampColumn(ColumnMetadata.named("PWCTTM_Posted_Date").withIndex(11));
    
    /**
     * The UPWCTTM_ block starts here at position 12. Its columns follow all the PWCTTM_ ones, so
     * each prefix stays in one contiguous run.
     */
    public final StringColumn upwcttmUserName = createStringColumn(ColumnMetadata.named("UPWCTTM_UserName").withIndex(12));
    
    public final StringColumn upwcttmFirstName = createStringColumn(ColumnMetadata.named("UPWCTTM_FirstName").withIndex(13));
    
    public final StringColumn upwcttmLastName = createStringColumn(ColumnMetadata.named("UPWCTTM_LastName").withIndex(14));
    
    /**
     * Like PWCTTM_Posted_Date at 11, this is a timestamp column, and its quoted name keeps the
     * view's exact capitalisation.
     */
    public final TimestampColumn upwcttmActiveUntil = createTimestampColumn(ColumnMetadata.named("UPWCTTM_Active_until").withIndex(15));
    
    public final BooleanColumn upwcttmRegisteredUser = createBooleanColumn(ColumnMetadata.named("UPWCTTM_Registered_User").withIndex(16));
}
