/*
 * Maps the columns of the Discussion_ParticipantQ view to typed QueryDSL column fields so queries
 * can refer to them by field instead of by name. Each field pairs a view column name with its
 * 1-based position and a value type, and the columns fall into participant (DP_), user (U_) and
 * group (G_) prefixes. The static TABLE instance serves unaliased use, and the String constructor
 * gives a named alias, for example for a self-join.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

/**
 * Query view for Discussion_ParticipantQ.
 */
public class QDiscussionParticipantQView extends WRelationalPath<QDiscussionParticipantQView> {

    /**
     * Version stamp for Java serialization of the path object.
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * As a compile-time String constant it is inlined, so it is already set when the static TABLE
     * below is built during class initialization.
     */
    public final static String TABLE_NAME                     = "Discussion_ParticipantQ";
    /**
     * Shared default instance built with the no-argument constructor, so it carries no alias of
     * its own.
     */
    public final static QDiscussionParticipantQView TABLE = new QDiscussionParticipantQView();
    /**
     * Indexes run from 1 to 17 without gaps in declaration order, so an inserted column must
     * renumber every later field.
     */
    public final ObjectIDColumn dpID = createObjectIDColumn(ColumnMetadata.named("DP_ID").withIndex(1));
    public final TimestampColumn dpLastModified = createTimestampColumn(ColumnMetadata.named("DP_Last_Modified").withIndex(2));
    public final ObjectIDColumn dpDiscussionThreadID = createObjectIDColumn(ColumnMetadata.named("DP_Discussion_Thread_ID").withIndex(3));
    public final ObjectIDColumn dpUserID = createObjectIDColumn(ColumnMetadata.named("DP_User_ID").withIndex(4));
    public final ObjectIDColumn dpGroupID = createObjectIDColumn(ColumnMetadata.named("DP_Group_ID").withIndex(5));
    /**
     * User columns from here on are typed by content: names and ids as strings, dates as
     * timestamps, and the registered flag as a boolean.
     */
    public final StringColumn uUserName = createStringColumn(ColumnMetadata.named("U_UserName").withIndex(6));
    public final StringColumn uFirstName = createStringColumn(ColumnMetadata.named("U_First_Name").withIndex(7));
    public final StringColumn uLastName = createStringColumn(ColumnMetadata.named("U_Last_Name").withIndex(8));
    public final StringColumn uEmail = createStringColumn(ColumnMetadata.named("U_Email").withIndex(9));
    public final TimestampColumn uActiveUntil = createTimestampColumn(ColumnMetadata.named("U_Active_Until").withIndex(10));
    public final BooleanColumn uRegisteredUser = createBooleanColumn(ColumnMetadata.named("U_Registered_User").withIndex(11));
    public final StringColumn uAvatarFilename = createStringColumn(ColumnMetadata.named("U_Avatar_Filename").withIndex(12));
    public final ObjectIDColumn uAvatarID = createObjectIDColumn(ColumnMetadata.named("U_Avatar_ID").withIndex(13));
    public final StringColumn uTimezoneID = createStringColumn(ColumnMetadata.named("U_Timezone_Id").withIndex(14));
    public final TimestampColumn uCreationDate = createTimestampColumn(ColumnMetadata.named("U_Creation_Date").withIndex(15));
    /**
     * The two group columns close the index range at 17.
     */
    public final StringColumn gGroupName = createStringColumn(ColumnMetadata.named("G_GroupName").withIndex(16));
    public final BooleanColumn gIsRole = createBooleanColumn(ColumnMetadata.named("G_IsRole").withIndex(17));

    /**
     * Takes an alias name, which lets two instances of the view take part in one query.
     */
    public QDiscussionParticipantQView(String variable) {
        super(QDiscussionParticipantQView.class, variable, TABLE_NAME);
    }

    /**
     * Used by TABLE and passes no alias, only the class and TABLE_NAME.
     */
    public QDiscussionParticipantQView() {
        super(QDiscussionParticipantQView.class, TABLE_NAME);
    }


}
