/*
 * Maps the Doc_Thread_MessagesQ view onto 15 typed QueryDSL column paths. Indexes 1 to 10 are DTM
 * columns and 11 to 15 are UPTM columns holding user name and status fields. Each field comes from
 * a ColumnMetadata with the exact column name and its 1-based position. The shared TABLE instance
 * serves single references, and the alias constructor serves repeated references in one query.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

public class QDocThreadMessagesQView extends WRelationalPath<QDocThreadMessagesQView> {

	private static final long serialVersionUID = 1L;
	/**
	 * This is a compile-time constant, so it is already set when TABLE on the next line is created
	 * during class initialization.
	 */
	public static final String TABLE_NAME = "Doc_Thread_MessagesQ";
	public static final QDocThreadMessagesQView TABLE = new QDocThreadMessagesQView();

	/**
	 * This line is indented with a tab and the others with spaces, but the index sequence is
	 * unbroken: 1 to 15 in declaration order.
	 */
	public final ObjectIDColumn dtmID = createObjectIDColumn(ColumnMetadata.named("DTM_Id").withIndex(1));
    public final BooleanColumn dtmDeleted = createBooleanColumn(ColumnMetadata.named("DTM_Deleted").withIndex(2));
    public final TimestampColumn dtmLastModified = createTimestampColumn(ColumnMetadata.named("DTM_Last_Modified").withIndex(3));
    public final ObjectIDColumn dtmDocID = createObjectIDColumn(ColumnMetadata.named("DTM_Doc_Id").withIndex(4));
    public final ObjectIDColumn dtmThreadID = createObjectIDColumn(ColumnMetadata.named("DTM_Thread_Id").withIndex(5));
    /**
     * The thread and reply IDs are independent ObjectIDColumns, and this mapping records no link
     * between them.
     */
    public final ObjectIDColumn dtmReplyID = createObjectIDColumn(ColumnMetadata.named("DTM_Reply_Id").withIndex(6));
    /**
     * Message bodies use StringColumn here, whereas the sibling attribute views map long values to
     * TextColumn.
     */
    public final StringColumn dtmMessage = createStringColumn(ColumnMetadata.named("DTM_Message").withIndex(7));
    public final StringColumn dtmQuotedMessage = createStringColumn(ColumnMetadata.named("DTM_Quoted_Message").withIndex(8));
    public final ObjectIDColumn dtmAuthorID = createObjectIDColumn(ColumnMetadata.named("DTM_Author_Id").withIndex(9));
    public final TimestampColumn dtmPostedDate = createTimestampColumn(ColumnMetadata.named("DTM_Posted_Date").withIndex(10));
    public final StringColumn uptmUserName = createStringColumn(ColumnMetadata.named("UPTM_UserName").withIndex(11));
    public final StringColumn uptmFirstName = createStringColumn(ColumnMetadata.named("UPTM_FirstName").withIndex(12));
    public final StringColumn uptmLastName = createStringColumn(ColumnMetadata.named("UPTM_LastName").withIndex(13));
    /**
     * The activity limit is a TimestampColumn, so filters compare it with timestamps, not dates or
     * strings.
     */
    public final TimestampColumn uptmActiveUntil = createTimestampColumn(ColumnMetadata.named("UPTM_Active_Until").withIndex(14));
    /**
     * The registration flag is a BooleanColumn, like the deleted flag at index 2.
     */
    public final BooleanColumn uptmRegisteredUser = createBooleanColumn(ColumnMetadata.named("UPTM_Registered_User").withIndex(15));

    /**
     * Passes the alias and the fixed TABLE_NAME to the superclass. Use a distinct alias for each
     * reference within one query.
     */
    public QDocThreadMessagesQView( String alias ) {
        super( QDocThreadMessagesQView.class, alias, TABLE_NAME );
    }

    /**
     * Unaliased constructor used to build TABLE.
     */
    public QDocThreadMessagesQView() {
        super( QDocThreadMessagesQView.class, TABLE_NAME );
    }

}
