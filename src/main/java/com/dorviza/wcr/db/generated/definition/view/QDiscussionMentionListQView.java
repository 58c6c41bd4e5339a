/*
 * Declares typed, named column handles for the Discussion_Mention_ListQ database view, so that
 * Querydsl SQL queries can select and filter its rows without raw column strings. Each row
 * combines DM_ columns with U_, G_, P_ and D_ columns in one flat list of 26. Callers use the
 * shared TABLE instance or build another with the alias constructor. Both constructors pass the
 * view name to WRelationalPath, and every column field is then built through create methods
 * inherited from that base.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

/**
 * QDiscussionMentionListQView is a Querydsl query type for the Discussion_Mention_ListQ view.
 */
public class QDiscussionMentionListQView extends WRelationalPath<QDiscussionMentionListQView> {

    /**
     * Java serialization checks this number when it reads an instance back, so changing it stops
     * earlier serialized forms from loading.
     */
    private static final long serialVersionUID = 1L;
    /**
     * This is a compile-time constant, so it is already set when TABLE is built during static
     * initialization.
     */
    public static final String TABLE_NAME = "Discussion_Mention_ListQ";
    /**
     * This shared instance is made with the no-alias constructor. A query that needs this view
     * twice must build a second instance with the alias constructor.
     */
    public static final QDiscussionMentionListQView TABLE = new QDiscussionMentionListQView();

    /**
     * Field initializers run in declaration order after the base constructor returns. Their
     * withIndex values follow that order, from 1 here to 26 at dDeleted, so a new column takes the
     * next free index.
     */
    public final ObjectIDColumn dmID = createObjectIDColumn(ColumnMetadata.named("DM_ID").withIndex(1));

    public final TimestampColumn dmLastModified = createTimestampColumn(ColumnMetadata.named("DM_Last_Modified").withIndex(2));

    public final ObjectIDColumn dmDiscussionThreadID = createObjectIDColumn(ColumnMetadata.named("DM_Discussion_Thread_ID").withIndex(3));

    public final ObjectIDColumn dmDiscussionMessageID = createObjectIDColumn(ColumnMetadata.named("DM_Discussion_Message_ID").withIndex(4));

    public final ObjectIDColumn dmUserID = createObjectIDColumn(ColumnMetadata.named("DM_User_ID").withIndex(5));

    public final ObjectIDColumn dmGroupID = createObjectIDColumn(ColumnMetadata.named("DM_Group_ID").withIndex(6));

    public final ObjectIDColumn dmProjectID = createObjectIDColumn(ColumnMetadata.named("DM_Project_ID").withIndex(7));

    public final ObjectIDColumn dmDocumentID = createObjectIDColumn(ColumnMetadata.named("DM_Document_ID").withIndex(8));

    /**
     * Field names need not match the SQL names exactly: uUsername reads U_USERNAME, and
     * dDocumentName below reads D_DocName.
     */
    public final StringColumn uUsername = createStringColumn(ColumnMetadata.named("U_USERNAME").withIndex(9));

    public final StringColumn uFirstName = createStringColumn(ColumnMetadata.named("U_FirstName").withIndex(10));

    public final StringColumn uLastName = createStringColumn(ColumnMetadata.named("U_LastName").withIndex(11));

    public final StringColumn uEmail = createStringColumn(ColumnMetadata.named("U_Email").withIndex(12));

    public final TimestampColumn uActiveUntil = createTimestampColumn(ColumnMetadata.named("U_Active_Until").withIndex(13));

    public final BooleanColumn uDeleted = createBooleanColumn(ColumnMetadata.named("U_Deleted").withIndex(14));

    public final BooleanColumn uRegisteredUser = createBooleanColumn(ColumnMetadata.named("U_Registered_User").withIndex(15));

    public final StringColumn uAvatarFilename = createStringColumn(ColumnMetadata.named("U_Avatar_Filename").withIndex(16));

    public final ObjectIDColumn uAvatarID = createObjectIDColumn(ColumnMetadata.named("U_Avatar_ID").withIndex(17));

    public final StringColumn uTimezoneID = createStringColumn(ColumnMetadata.named("U_Timezone_Id").withIndex(18));

    public final TimestampColumn uCreationDate = createTimestampColumn(ColumnMetadata.named("U_Creation_Date").withIndex(19));

    public final StringColumn gGroupName = createStringColumn(ColumnMetadata.named("G_GroupName").withIndex(20));

    public final BooleanColumn gIsRole = createBooleanColumn(ColumnMetadata.named("G_IsRole").withIndex(21));

    public final BooleanColumn gDeleted = createBooleanColumn(ColumnMetadata.named("G_Deleted").withIndex(22));

    public final StringColumn pProjectName = createStringColumn(ColumnMetadata.named("P_ProjectName").withIndex(23));

    public final BooleanColumn pDeleted = createBooleanColumn(ColumnMetadata.named("P_Deleted").withIndex(24));

    public final StringColumn dDocumentName = createStringColumn(ColumnMetadata.named("D_DocName").withIndex(25));

    public final BooleanColumn dDeleted = createBooleanColumn(ColumnMetadata.named("D_Deleted").withIndex(26));

    /**
     * The alias reaches the base class before the column fields are initialized, and each instance
     * gets its own set of fields.
     */
    public QDiscussionMentionListQView(String alias) {
        super(QDiscussionMentionListQView.class, alias, TABLE_NAME);
    }

    public QDiscussionMentionListQView() {
        super(QDiscussionMentionListQView.class, TABLE_NAME);
    }

}
